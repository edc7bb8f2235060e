/*
 * Pads a string on the left or right with one repeated character up to a target length, building
 * the padding in getPad.
 */
package com.sf.string.utils;

public class StringUtils {

	/**
	 * Values already at or past requiredLength come back unchanged and are never truncated. For
	 * example, "7", 3, '0' gives "007".
	 */
	public static String padLeft(String valueToPad, int requiredLength,
			char padChar) {
		if (valueToPad.length() < requiredLength) {
			String pad = getPad(requiredLength - valueToPad.length(), padChar);
			return pad + valueToPad;
		}
		return valueToPad;
	}

	public static String padRight(String valueToPad, int requiredLength,
			char padChar) {
		if (valueToPad.length() < requiredLength) {
			String pad = getPad(requiredLength - valueToPad.length(), padChar);
			return valueToPad + pad;
		}
		return valueToPad;
	}

	/**
	 * Appends padChar requiredLength times; a count of zero or less gives an empty string.
	 */
	private static String getPad(int requiredLength, char padChar) {
		String pad = "";
		for (int i = 0; i < requiredLength; i++) {
			pad += padChar;
		}
		return pad;
	}

}
