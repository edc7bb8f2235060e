/*
 * Stand-in for the DUKPT decryption SOAP service behind org.tempuri.Service1 (namespace
 * http://tempuri.org/, operation getData(sData, sKSN, sIPEK) -> getDataResult), served by Servidores
 * at PATH: derives the transaction key from the IPEK and the KSN (ANSI X9.24 DUKPT, data
 * variant), decrypts sData (hex, TDES-CBC, zero IV) and answers the plain data as hex, or a text
 * starting "Error" when it cannot.
 */
package net.zaltatix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DukptServer implements HttpHandler {

	public static final String PATH = "/Service1.asmx";
	private static final String NS = "http://tempuri.org/";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String result;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			result = decrypt(text(request, "sData"), text(request, "sKSN"), text(request, "sIPEK"));
		} catch (Exception e) {
			result = "Error: " + e.getMessage();
		}
		SwitchServer.send(exchange, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<getDataResponse xmlns=\"" + NS + "\"><getDataResult>" + result + "</getDataResult></getDataResponse>"
				+ "</soap:Body></soap:Envelope>");
	}

	private static String text(Document document, String name) {
		return document.getElementsByTagNameNS(NS, name).item(0).getTextContent().trim();
	}

	/** What the service does: the plain data, as hex, of data encrypted under the KSN's key. */
	public static String decrypt(String data, String ksn, String ipek) throws Exception {
		return hex(tdes(Cipher.DECRYPT_MODE, dataKey(bytes(ipek), bytes(ksn)), bytes(data)));
	}

	/** What a reader does: encrypts data (hex) under the key of the KSN, for tests and readers. */
	public static String encrypt(String data, String ksn, String ipek) throws Exception {
		return hex(tdes(Cipher.ENCRYPT_MODE, dataKey(bytes(ipek), bytes(ksn)), bytes(data)));
	}

	/** The transaction key: the IPEK run through each counter bit of the KSN, data variant. */
	private static byte[] dataKey(byte[] ipek, byte[] ksn) throws Exception {
		byte[] register = new byte[8];
		System.arraycopy(ksn, ksn.length - 8, register, 0, 8);
		int counter = ((register[5] & 0x1F) << 16) | ((register[6] & 0xFF) << 8) | (register[7] & 0xFF);
		register[5] &= (byte) 0xE0;
		register[6] = 0;
		register[7] = 0;
		byte[] key = ipek;
		for (int bit = 0x100000; bit > 0; bit >>= 1) {
			if ((counter & bit) != 0) {
				register[5] |= (byte) (bit >> 16);
				register[6] |= (byte) (bit >> 8);
				register[7] |= (byte) bit;
				key = nextKey(key, register);
			}
		}
		byte[] variant = key.clone();
		variant[5] ^= (byte) 0xFF;
		variant[13] ^= (byte) 0xFF;
		return variant;
	}

	private static byte[] nextKey(byte[] key, byte[] register) throws Exception {
		byte[] next = new byte[16];
		byte[] mask = { (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, 0, 0, 0, 0 };
		for (int half = 0; half < 2; half++) {
			byte[] left = new byte[8], right = new byte[8], message = new byte[8];
			for (int i = 0; i < 8; i++) {
				left[i] = (byte) (key[i] ^ (half == 0 ? mask[i] : 0));
				right[i] = (byte) (key[i + 8] ^ (half == 0 ? mask[i] : 0));
				message[i] = (byte) (register[i] ^ right[i]);
			}
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(left, "DES"));
			byte[] out = des.doFinal(message);
			for (int i = 0; i < 8; i++) {
				next[(half == 0 ? 0 : 8) + i] = (byte) (out[i] ^ right[i]);
			}
		}
		return next;
	}

	private static byte[] tdes(int mode, byte[] key, byte[] data) throws Exception {
		byte[] key24 = new byte[24];
		System.arraycopy(key, 0, key24, 0, 16);
		System.arraycopy(key, 0, key24, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(new byte[8]));
		return cipher.doFinal(data);
	}

	private static byte[] bytes(String hex) {
		byte[] raw = new BigInteger("10" + hex, 16).toByteArray();
		byte[] out = new byte[hex.length() / 2];
		System.arraycopy(raw, raw.length - out.length, out, 0, out.length);
		return out;
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
