/*
 * Builds random strings of a given length from letters, digits or any given set of characters,
 * using one shared SecureRandom.
 */
package com.sf.string.utils;

import java.security.SecureRandom;

/**
 * Random filler text: letters, digits, or characters drawn from a given seed.
 */
public class RandomValues {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String DIGITS = "0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String getRandomString(int length) {
		return getCustomizedString(length, LETTERS);
	}

	public static String getRandomNumber(int length) {
		return getCustomizedString(length, DIGITS);
	}

	/**
	 * Each character is drawn on its own and uniformly from seed, so repeats can occur; a length
	 * of zero or less gives "" and an empty seed throws.
	 */
	public static String getCustomizedString(int length, String seed) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(seed.charAt(random.nextInt(seed.length())));
		}
		return sb.toString();
	}
}
