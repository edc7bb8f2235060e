/*
 * Holds one card read: three track buffers, each with its own valid length, plus text fields and
 * status bytes. The fields have package access and no setters, so they are filled from within the
 * package. The getters expose them read-only, and track getters return copies trimmed to the
 * recorded length.
 */
package com.zallatia.unipay.usb.sdk;

public class Encrypted_CardData {
    /**
     * Each length counts the valid bytes at the start of its 512-byte buffer and must stay between
     * 0 and 512, or the track getters' arraycopy throws.
     */
    int track1DataLength   ; 
    int track2DataLength   ; 
    int track3DataLength   ; 

    byte cardType ;
    byte codeStatus ;
    byte encryptedType ;
    
    byte[] track1Data      ;
    byte[] track2Data      ;
    byte[] track3Data      ;
    
    String cardHolderName      ;
    String expiryDate          ;
    String serialNumber        ;
    String redactedNumber      ;
    
    String track1EncryptedData ;
    String track2EncryptedData ;
    String track3EncryptedData ;
    
    String trackKSN            ;

	public Encrypted_CardData() {
		// Fixed capacity of 512 bytes per track; the buffers are never resized.
		track1Data      = new byte[512];
		track2Data      = new byte[512];
		track3Data      = new byte[512];
		track1DataLength = 0;
		track2DataLength = 0;
		track3DataLength = 0;
		// The strings start empty rather than null, so the getters return "" until they are set.
		cardHolderName = "";
		expiryDate = "";
		serialNumber = "";
		redactedNumber = "";
		track1EncryptedData = "";
		track2EncryptedData = "";
		track3EncryptedData = "";
		trackKSN = "";
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public byte[] getTrack1Data() {
		// Returns a new array, so callers can't alter the internal buffer. With a length of 0 it
		// is an empty array.
		byte[] temp = new byte[track1DataLength];
		if (track1DataLength != 0) {
			System.arraycopy(track1Data, 0, temp, 0, track1DataLength);
		}
		return temp;
	}

	public byte[] getTrack2Data() {
		byte[] temp = new byte[track2DataLength];
		if (track2DataLength != 0) {
			System.arraycopy(track2Data, 0, temp, 0, track2DataLength);
		}
		return temp;
	}

	public byte[] getTrack3Data() {
		byte[] temp = new byte[track3DataLength];
		if (track3DataLength != 0) {
			System.arraycopy(track3Data, 0, temp, 0, track3DataLength);
		}
		return temp;
	}

	public String getTrack1EncryptedData() {
		return track1EncryptedData;
	}

	public String getTrack2EncryptedData() {
		return track2EncryptedData;
	}

	public String getTrack3EncryptedData() {
		return track3EncryptedData;
	}

	public String getTrackKSN() {
		return trackKSN;
	}

	public int getTrack1Length() {
		return track1DataLength;
	}

	public int getTrack2Length() {
		return track2DataLength;
	}

	public int getTrack3Length() {
		return track3DataLength;
	}

	public byte getCardType() {
		return cardType;
	}

	public byte getCodeStatus() {
		return codeStatus;
	}

	public byte getEncryptedType() {
		return encryptedType;
	}

	public String getRedactedNumber() {
		return redactedNumber;
	}

}
