package net.zaltatix.sox;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Symmetric cipher for the values kept in the preferences: AES with the first 16 bytes of the key, text in
 * Base64. A value that is not a ciphertext of this key (a plain default such as "1") is returned as given.
 */
public class cipherSF {
	private SecretKeySpec key;

	public void setKey(String key) {
		this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}

	public String encrypt(String texto) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String texto) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(texto, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return texto;
		}
	}
}
