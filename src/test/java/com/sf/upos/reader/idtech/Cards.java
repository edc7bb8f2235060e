package com.sf.upos.reader.idtech;

import com.zallatia.unimagsdk.StandInCard;

import java.util.Locale;

/** Cards the tests hand the reader stand-ins, built from EMV records. */
public final class Cards {

	public static final String PAN = "5413330089604111";
	public static final String MASTERCARD = "A0000000041010", MAESTRO = "A0000000043060";
	/** Amount, other amount, country, TVR, currency, date, type, UN, CVM results, reader serial. */
	public static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F37049F34039F1E08";
	public static final String CDOL2 = "910A8A0295059F3704";
	public static final String SIGNATURE_CVM = "000000000000000042031E031F03";

	private Cards() {
	}

	public static String tlv(String tag, String value) {
		return tag + String.format(Locale.US, "%02X", value.length() / 2) + value;
	}

	public static String ascii(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(String.format(Locale.US, "%02X", (int) c));
		}
		return sb.toString();
	}

	/** Magnetic stripe of the card; service code 201 says it has a chip, 101 that it has none. */
	public static String track(String serviceCode) {
		return "%B" + PAN + "^PRUEBA/TARJETA^3012" + serviceCode + "1234500000000?;" + PAN + "=3012" + serviceCode + "12345000000?";
	}

	/** SELECT answer: the application, its label and priority, and a PDOL. */
	public static String fci(String aid, String label, String priority) {
		return tlv("6F", tlv("84", aid) + tlv("A5", tlv("50", ascii(label)) + tlv("87", priority)
				+ tlv("9F38", "9F02069F1A025F2A029F3704"))) + "9000";
	}

	/** Record 2 of SFI 1: PAN, dates, CVM list, issuer action codes (denial as given), DOLs given. */
	public static String record12(String cvmList, String iacDenial, String dols) {
		return tlv("70", tlv("5A", PAN) + tlv("5F24", "301231") + tlv("5F25", "200101") + tlv("5F28", "0484")
				+ tlv("5F34", "01") + tlv("9F07", "FF00") + tlv("8E", cvmList) + tlv("9F0D", "0000000000")
				+ tlv("9F0E", iacDenial) + tlv("9F0F", "0000000000") + dols) + "9000";
	}

	/**
	 * A MasterCard chip card: AIP with cardholder verification, terminal risk management and issuer
	 * authentication; AFL SFI 1 records 1-2 and SFI 2 record 1.
	 */
	public static StandInCard masterCard() {
		return new StandInCard(track("201"), "3B6800000073C84013009000")
				.reply("00A4040007" + MASTERCARD, fci(MASTERCARD, "MasterCard", "01"))
				.reply("80A8", tlv("77", tlv("82", "1C00") + tlv("94", "0801020010010100")) + "9000")
				.reply("00B2010C", tlv("70", tlv("57", PAN + "D301220112345000000F")
						+ tlv("5F20", ascii("PRUEBA/TARJETA"))) + "9000")
				.reply("00B2020C", record12(SIGNATURE_CVM, "0000000000", tlv("8C", CDOL1) + tlv("8D", CDOL2)))
				.reply("00B20114", tlv("70", tlv("9F08", "0002") + tlv("9F42", "0484")) + "9000")
				.reply("0082", "9000");
	}

	/** A card with a magnetic stripe only. */
	public static StandInCard stripeCard() {
		return new StandInCard(track("101"), null);
	}
}
