/*
 * Stand-in for the card in the reader (a device, not code): the card the test or the start hands
 * the reader stand-ins (UniMagManager for the audio reader; the USB test device). It holds the
 * magnetic stripe text a swipe reads, the ATR of a power-on (none: no chip), the chip's replies
 * keyed by the start of the C-APDU they answer, and the log of the C-APDUs it got. GENERATE AC it works out itself unless a reply is given: the
 * cryptogram type the terminal asked for, an ATC that counts up, and an AC hashed from the data
 * sent. Other commands get the ISO 7816 "not found" or "not supported" status.
 */
package com.zallatia.unimagsdk;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInCard {

	/** Serial number the attached reader reports. */
	public static volatile String readerSerial = "60123456";

	private static volatile StandInCard inserted;

	private final String track;
	private final String atr;
	private final Map<String, String> replies = new LinkedHashMap<String, String>();
	private final List<String> commands = new ArrayList<String>();
	private static final String ISSUER_APP_DATA = "0110A00003220000000000000000000000FF";
	private int atc;

	public StandInCard(String track, String atr) {
		this.track = track;
		this.atr = atr;
	}

	/** The card now in the reader (inserted or being swiped); null takes it out. */
	public static void insert(StandInCard card) {
		inserted = card;
	}

	public static StandInCard inserted() {
		return inserted;
	}

	/** Answers every C-APDU starting with commandPrefix (hex, any case) with the given R-APDU. */
	public StandInCard reply(String commandPrefix, String response) {
		replies.put(commandPrefix.toUpperCase(Locale.US), response.toUpperCase(Locale.US));
		return this;
	}

	public String getTrack() {
		return track;
	}

	public String getAtr() {
		return atr;
	}

	/** The C-APDUs the card has answered, in order, in upper-case hex. */
	public synchronized List<String> commands() {
		return new ArrayList<String>(commands);
	}

	/** The R-APDU (data and status word, upper-case hex) for a C-APDU in hex. */
	public synchronized String answer(String capdu) {
		String command = capdu.toUpperCase(Locale.US);
		commands.add(command);
		String best = null;
		for (String prefix : replies.keySet()) {
			if (command.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		if (best != null) {
			return replies.get(best);
		}
		String ins = command.length() >= 4 ? command.substring(2, 4) : "";
		if (ins.equals("AE")) {
			return generateAC(command);
		}
		if (ins.equals("A4")) {
			return "6A82";
		}
		if (ins.equals("CA")) {
			return "6A88";
		}
		return "6D00";
	}

	/**
	 * 80 AE P1 00 Lc data, answered in template 80: the cryptogram type asked for in P1 (bits 8-7),
	 * ATC, AC, issuer application data.
	 */
	private String generateAC(String command) {
		String cid = command.length() >= 6 ? Integer.toHexString(Integer.parseInt(command.substring(4, 6), 16) & 0xC0) : "0";
		cid = (cid.length() == 1 ? "0" : "") + cid.toUpperCase(Locale.US);
		atc++;
		String counter = String.format(Locale.US, "%04X", atc & 0xFFFF);
		String ac = hex(sha1(command.length() > 10 ? command.substring(10) : "")).substring(0, 16);
		String body = cid + counter + ac + ISSUER_APP_DATA;
		return "80" + String.format(Locale.US, "%02X", body.length() / 2) + body + "9000";
	}

	private static byte[] sha1(String hexData) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(hexData.getBytes("US-ASCII"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
