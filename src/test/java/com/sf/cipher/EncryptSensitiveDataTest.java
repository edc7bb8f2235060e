/*
 * Tests EncryptSensitiveData in two ways. Its own card-number and track II methods must round-trip
 * with no server. On the DUKPT path, a track encrypted under a known key and KSN is sent through
 * the SOAP test server and must come back as PAN and track in clear.
 */
package com.sf.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileWriter;

import net.zaltatix.stubs.DukptServer;
import net.zaltatix.stubs.Servidores;

import org.junit.Test;

public class EncryptSensitiveDataTest {

	private static final String PAN = "4111111111111111", TRACK = "4111111111111111D25121010000000000";

	@Test
	public void ownMethodHidesAndRestoresCardNumberAndTrack() {
		EncryptSensitiveData cipher = new EncryptSensitiveData();
		String card = cipher.encryptCardNumber(PAN), track = cipher.encryptTrackII("25121010000");
		assertNotEquals(PAN, card);
		assertEquals(PAN, cipher.decryptCardNumber(card));
		// With an empty KSN, decryption returns the PAN, and the PAN joined to the track tail with
		// "=".
		assertArrayEquals(new String[] { PAN, PAN + "=25121010000" }, cipher.decryptSensitiveData(card, track, ""));
	}

	@Test
	public void dukptDecryptsTrackThroughTheSoapService() throws Exception {
		Servidores servidores = Servidores.iniciar();
		try {
			String ipek = "6AC292FAA1315B4D858AB3A3D7D5933A", ksn = "FFFF9876543210E00003";
			File props = File.createTempFile("dukpt", ".properties");
			props.deleteOnExit();
			try (FileWriter out = new FileWriter(props)) {
				// Writes the service address, built from sox.host and the server's path, and the
				// key into a temporary properties file for the constructor below.
				out.write("client.id=http://" + System.getProperty("sox.host") + DukptServer.PATH + "\nclient.idle=" + ipek + "\n");
			}
			// The track is framed with a leading "B" and a trailing "F000000000000" before
			// encryption; the decrypted result must come back as PAN and bare track, without them.
			String encrypted = DukptServer.encrypt("B" + TRACK + "F000000000000", ksn, ipek);
			String[] data = new EncryptSensitiveData(props.getPath()).decryptSensitiveData(null, encrypted, ksn);
			assertArrayEquals(new String[] { PAN, TRACK }, data);
		} finally {
			// Stops the servers even when an assertion fails.
			servidores.detener();
		}
	}
}
