package com.mirivo.audioreaderemv.backend;

import com.mirivo.audioreaderemv.tlv.BerTlv;
import com.mirivo.audioreaderemv.util.HexUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Encodes the terminal data handed to the reader and names its result codes and states.
 */
public class EMVProcessorHelper {

	/** An odd count of digits is right-justified with a leading zero, as EMV's numeric format n is. */
	public static BerTlv createTlv(int tag, String hexValue) {
		return new BerTlv(tag, HexUtil.hexStringToByteArray(hexValue.length() % 2 == 0 ? hexValue : "0" + hexValue, ' '));
	}

	/** 9F41, n 8: the sequence number as eight decimal digits. */
	public static String encodeTransactionSequence(int sequence) {
		return String.format("%08d", sequence % 100000000);
	}

	/** 81, binary: the amount in cents as four bytes, e.g. "150.00" gives 00003A98. */
	public static String encodeAmount(String amount) {
		return String.format("%08X", new BigDecimal(amount).movePointRight(2).longValue());
	}

	/** 9A: YYMMDD. */
	public static String encodeTransactionDate(Calendar calendar) {
		return new SimpleDateFormat("yyMMdd").format(calendar.getTime());
	}

	/** 9F21: HHMMSS. */
	public static String encodeTransactionTime(Calendar calendar) {
		return new SimpleDateFormat("HHmmss").format(calendar.getTime());
	}

	public static int decodeInt(byte[] value) {
		int result = 0;
		for (byte b : value) result = (result << 8) | (b & 0xFF);
		return result;
	}

	public static String getMessageResultDescription(int result) {
		switch (result) {
			case 0: return "Operaci\u00f3n exitosa";
			case 1: return "No se detect\u00f3 la tarjeta, ins\u00e9rtela y reintente";
			case 2: return "La tarjeta no responde";
			case 3: return "Tiempo de espera agotado";
			case 4: return "El lector no est\u00e1 listo para esta operaci\u00f3n";
			case 5: return "Aplicaci\u00f3n de la tarjeta no soportada";
			default: return "Resultado desconocido: " + result;
		}
	}

	public static String getReaderStateDescription(int state) {
		switch (state) {
			case ReaderState.BORN: return "BORN";
			case ReaderState.CONFIGURATION_IN_PROGRESS: return "CONFIGURATION_IN_PROGRESS";
			case ReaderState.IDLE: return "IDLE";
			case ReaderState.SELECTION: return "SELECTION";
			case ReaderState.FINAL_SELECT: return "FINAL_SELECT";
			case ReaderState.CARD_HOLDER: return "CARD_HOLDER";
			case ReaderState.TRANSACTION: return "TRANSACTION";
			case ReaderState.PAN_CHECK: return "PAN_CHECK";
			case ReaderState.ONLINE: return "ONLINE";
			case ReaderState.COMPLETION: return "COMPLETION";
			default: return "UNKNOWN (" + state + ")";
		}
	}
}
