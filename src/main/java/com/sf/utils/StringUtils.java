package com.sf.utils;

import com.sf.upos.reader.idtech.kernel.UtilsHelper;

/**
 * Text helpers of the readers.
 */
public class StringUtils {

    /**
     * Each character as its ASCII code in hex, as the card expects an authorisation response code:
     * "00" gives "3030".
     */
    public static String translatedToAsciiInHex(String text) {
        return UtilsHelper.stringToHex(text).toUpperCase();
    }
}
