package com.mirivo.audioreaderemv.util;

import com.zallatia.unipay.usb.sdk.Common;

/**
 * Hex text and bytes, as the reader's TLV data is logged and written.
 */
public class HexUtil {

	public static String byteArrayToHexString(byte[] data) {
		return Common.base16Encode(data);
	}

	/**
	 * Pairs of hex digits, the separator between them (if any) left out.
	 */
	public static byte[] hexStringToByteArray(String s, char separator) {
		return Common.base16Decode(s.replace(String.valueOf(separator), ""));
	}
}
