package com.sf.string.utils;

public class StringUtils {

	/**
	 * Values already at or past requiredLenght come back unchanged and are never truncated. For
	 * example, "7", 3, '0' gives "007".
	 */
	public static String padLeft(String valueToPad, int requiredLenght,
			char padChar) {
		if (valueToPad.length() < requiredLenght) {
			String pad = getPad(requiredLenght - valueToPad.length(), padChar);
			return pad + valueToPad;
		}
		return valueToPad;
	}

	public static String padRight(String valueToPad, int requiredLenght,
			char padChar) {
		if (valueToPad.length() < requiredLenght) {
			String pad = getPad(requiredLenght - valueToPad.length(), padChar);
			return valueToPad + pad;
		}
		return valueToPad;
	}

	/**
	 * A length of zero or less gives an empty pad.
	 */
	private static String getPad(int requiredLenght, char padChar) {
		String pad = "";
		for (int i = 0; i < requiredLenght; i++) {
			pad += padChar;
		}
		return pad;
	}

}
