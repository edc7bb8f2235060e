package com.mirivo.audioreaderemv.util;

import com.sf.upos.reader.idtech.kernel.UtilsHelper;

public class StringUtils {

	/**
	 * Hex pairs to characters, e.g. the cardholder name of tag 5F20.
	 */
	public static String convertHexToString(String hex) {
		return new UtilsHelper(null).convertHexToString(hex);
	}
}
