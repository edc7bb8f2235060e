/*
 * Decodes the first byte of a four-hex-digit Application Interchange Profile into eight boolean
 * flags. setAppInterchangeProf clears the flags and expands the hex text to a zero-padded binary
 * string with stringHextoBinary. It then sets each flag whose binary character is '1', and callers
 * read the result through the isBitN getters.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

import java.math.BigInteger;

public class AppInterProfHelper {
	
	private static final String TAG = AppInterProfHelper.class.getSimpleName();

	private boolean bit1;
	private boolean bit2;
	private boolean bit3;
	private boolean bit4;
	private boolean bit5;
	private boolean bit6;
	private boolean bit7;
	private boolean bit8;
	
	/**
	 * Clearing first means a new value never keeps flags from an earlier call, and an input of the
	 * wrong length leaves all eight false.
	 */
	private void initBits()
	{
		setBit8(false);
		setBit7(false);
		setBit6(false);
		setBit5(false);
		
		setBit4(false);
		setBit3(false);
		setBit2(false);
		setBit1(false);
	}
	
	/*
	 * AIP (Application Interchange Profile), given as 4 hex digits.
	 * Only the first byte is split into bits 8 (most significant) to 1.
	 */
	public void setAppInterchangeProf( String vaip) {
		initBits();

		// Only the first eight binary characters, which come from the first two hex digits, are
		// read; the second byte never affects a flag.
		if( vaip.length() == 4){			
			System.out.println( "mi vaip vale: "+ vaip);
			
			String aipBin = stringHextoBinary(vaip);
			
			Log.d(TAG, "aipBin: "+aipBin );				
			
			// Index 0 is the most significant bit and maps to bit8, and index 7 maps to bit1; for
			// "5800" the string is "0101100000000000", so only bit7, bit5 and bit4 come out true.
			if (aipBin.substring(0,1).equals("1")){
				setBit8(true);
			}

			if (aipBin.substring(1,2).equals("1")){
				setBit7(true);
			}

			if (aipBin.substring(2,3).equals("1")){
				setBit6(true);
			}

			if (aipBin.substring(3,4).equals("1")){
				setBit5(true);
			}

			if (aipBin.substring(4,5).equals("1")){
				setBit4(true);
			}

			if (aipBin.substring(5,6).equals("1")){
				setBit3(true);
			}

			if (aipBin.substring(6,7).equals("1")){
				setBit2(true);
			}

			if (aipBin.substring(7,8).equals("1")){
				setBit1(true);
			}

		}	
	}
	
	// Converts a hex string into a binary string left-padded with zeros to 4 bits per hex digit
	private String stringHextoBinary(String s) {
		String sBinario = "";
		String sAuxiliar = "0000000000000000";
		
		if (s.length()>0){
			int iLongitud = s.length()*4;
			System.out.println("Longitud del string: "+s.length());
			// BigInteger throws NumberFormatException on non-hex characters, and toString(2) drops
			// leading zeros; the prefix cut from sAuxiliar restores them so there are four bits
			// per digit, e.g. "5800" gives 15 binary digits plus one zero.
			BigInteger myInt = new BigInteger(s, 16);
			String myBinary = myInt.toString(2);
			System.out.println("myBinary: "+myBinary);
			
			sBinario = sAuxiliar.substring(0, iLongitud- myBinary.length())+myBinary;
		}
		
		return sBinario;
	}

	public boolean isBit8() {
		return bit8;
	}

	private void setBit8(boolean bit8) {
		this.bit8 = bit8;
	}

	public boolean isBit7() {
		return bit7;
	}

	private void setBit7(boolean bit7) {
		this.bit7 = bit7;
	}

	public boolean isBit6() {
		return bit6;
	}

	private void setBit6(boolean bit6) {
		this.bit6 = bit6;
	}

	public boolean isBit5() {
		return bit5;
	}

	private void setBit5(boolean bit5) {
		this.bit5 = bit5;
	}

	public boolean isBit4() {
		return bit4;
	}

	private void setBit4(boolean bit4) {
		this.bit4 = bit4;
	}

	public boolean isBit3() {
		return bit3;
	}

	private void setBit3(boolean bit3) {
		this.bit3 = bit3;
	}

	public boolean isBit2() {
		return bit2;
	}

	private void setBit2(boolean bit2) {
		this.bit2 = bit2;
	}

	public boolean isBit1() {
		return bit1;
	}

	private void setBit1(boolean bit1) {
		this.bit1 = bit1;
	}
	
}
