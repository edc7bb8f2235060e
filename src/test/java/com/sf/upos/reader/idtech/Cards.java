package com.sf.upos.reader.idtech;

import com.zallatia.unimagsdk.StandInCard;

import java.util.Locale;

/** Cards the tests hand the reader stand-ins. */
final class Cards {

	static final String PAN = "5413330089604111";
	static final String TRACK = "%B" + PAN + "^PRUEBA/TARJETA^30122011234500000000?;" + PAN + "=30122011234500000?";
	static final String MC_AID = "A0000000041010";

	static String tlv(String tag, String value) {
		return tag + String.format(Locale.US, "%02X", value.length() / 2) + value;
	}

	static String ascii(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(String.format(Locale.US, "%02X", (int) c));
		}
		return sb.toString();
	}

	/** A MasterCard chip card: one application, PDOL, CVM list, CDOL1 with 9F1E, CDOL2 after the host. */
	static StandInCard masterCard() {
		String fci = tlv("6F", tlv("84", MC_AID) + tlv("A5", tlv("50", ascii("MasterCard")) + tlv("87", "01")
				+ tlv("9F38", "9F02069F1A025F2A029F3704")));
		String gpo = tlv("77", tlv("82", "1C00") + tlv("94", "0801020010010100"));
		String rec11 = tlv("70", tlv("57", PAN + "D301220112345000000F") + tlv("5F20", ascii("PRUEBA/TARJETA")));
		String rec12 = tlv("70", tlv("5A", PAN) + tlv("5F24", "301231") + tlv("5F25", "200101") + tlv("5F28", "0484")
				+ tlv("5F34", "01") + tlv("9F07", "FF00") + tlv("8E", "000000000000000042031E031F03")
				+ tlv("9F0D", "0000000000") + tlv("9F0E", "0000000000") + tlv("9F0F", "0000000000")
				+ tlv("8C", "9F02069F03069F1A0295055F2A029A039C019F37049F1E08")
				+ tlv("8D", "8A029F02069F03069F1A0295055F2A029A039C019F3704"));
		String rec21 = tlv("70", tlv("9F08", "0002") + tlv("9F42", "0484"));
		return new StandInCard(TRACK, "3B6800000073C84013009000")
				.reply("00A4040007" + MC_AID, fci + "9000")
				.reply("80A8", gpo + "9000")
				.reply("00B2010C", rec11 + "9000")
				.reply("00B2020C", rec12 + "9000")
				.reply("00B20114", rec21 + "9000");
	}
}
