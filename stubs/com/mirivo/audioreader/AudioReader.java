/*
 * Stand-in for the Mirivo audio-jack EMV card reader (device SDK, not served). The test or the
 * start inserts a card (its ATR and the data its chip application gives, BER-TLV); the reader
 * waits for it, powers it and hands its data to EMVProcessor. Calls block as the device's do.
 */
package com.mirivo.audioreader;

import android.content.Context;

import java.io.IOException;

public class AudioReader {

	private static final Object slot = new Object();
	private static byte[] cardAtr;
	private static byte[] cardData;

	/** The serial printed on this reader. */
	private static final String SERIAL = "MRV0000000001";
	private boolean powered;

	public static void insertCard(byte[] atr, byte[] data) {
		synchronized (slot) {
			cardAtr = atr;
			cardData = data;
			slot.notifyAll();
		}
	}

	public static void removeCard() {
		synchronized (slot) {
			cardAtr = null;
			cardData = null;
		}
	}

	public AudioReader(Context context) {
	}

	public String getSerialNumber() throws IOException {
		return SERIAL;
	}

	/** Result 0 with a powered card; 1 when no card came within the wait; 2 for a mute card. */
	public CardResetResponse waitForCardAndEMVReset(int timeoutMs) throws IOException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (slot) {
			try {
				while (cardAtr == null && System.currentTimeMillis() < end)
					slot.wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				throw new IOException("interrupted");
			}
			CardResetResponse r = new CardResetResponse();
			if (cardAtr == null) {
				r.result = 1;
				return r;
			}
			r.available = true;
			if (cardAtr.length < 2) {
				r.result = 2;
				return r;
			}
			powered = true;
			r.powered = true;
			r.atr = cardAtr;
			// T0's high bit says TD1 follows after TA1..TC1; its low nibble is the protocol
			int t0 = cardAtr[1] & 0xFF;
			int td1 = 2 + Integer.bitCount(t0 & 0x70);
			r.protocol = (t0 & 0x80) != 0 && td1 < cardAtr.length ? cardAtr[td1] & 0x0F : 0;
			return r;
		}
	}

	/** The chip data of the powered card, for the EMV processing. */
	public byte[] readCardData() throws IOException {
		synchronized (slot) {
			if (!powered || cardData == null) throw new IOException("Tarjeta no presente");
			return cardData;
		}
	}

	public boolean isCardPresent() {
		synchronized (slot) {
			return cardAtr != null;
		}
	}

	public CardStatusResponse performCardPowerOff() throws IOException {
		powered = false;
		CardStatusResponse r = new CardStatusResponse();
		r.available = isCardPresent();
		return r;
	}

	public void cancel() throws IOException {
		powered = false;
	}

	public static class CardStatusResponse {
		public int result;
		boolean available;
		boolean powered;
		int protocol;

		public boolean isCardAvailable() {
			return available;
		}

		public boolean isCardPowered() {
			return powered;
		}

		public boolean isUnknownProtocol() {
			return protocol > 1;
		}

		public int getProtocol() {
			return protocol;
		}
	}

	public static class CardResetResponse extends CardStatusResponse {
		public byte[] atr;
	}
}
