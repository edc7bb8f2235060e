/*
 * Stand-in for the BBPOS EmvSwipeController (audio-jack swipe/EMV reader SDK, not served).
 * The test or the start presents a card: swipe(track1, track2) hands the magnetic tracks,
 * insert(tlv) the chip's data (BER-TLV hex). checkCard decodes the swipe (tracks handed on
 * unencrypted, as hex) or starts the EMV flow: terminal time, online request with card and
 * terminal data, completion by the host's tag 8A. Every answer comes on the controller's own
 * thread, as the device's do.
 */
package com.bbpos.emvswipe;

import android.content.Context;

import com.mirivo.audioreaderemv.tlv.BerTlv;
import com.mirivo.audioreaderemv.util.HexUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmvSwipeController {

	public enum CheckCardResult { NONE, BAD_SWIPE, NO_RESPONSE, MCR, TRACK2_ONLY, ICC }
	public enum TransactionType { PAYMENT }
	public enum EmvOption { START }
	public enum DisplayText { PLEASE_WAIT, INSERT_CARD, REMOVE_CARD, APPROVED, DECLINED }
	public enum StartEmvResult { SUCCESS }
	public enum TransactionResult { APPROVED, DECLINED }
	public enum BatteryStatus { LOW }
	public enum Error { TIMEOUT }

	private static final Object slot = new Object();
	private static String track1, track2, chipData;
	private static int ksnCounter;

	private final EmvSwipeControllerListener listener;
	private final ExecutorService device = Executors.newSingleThreadExecutor();
	private String amount, currency, terminalTime, chip;

	public static void swipe(String t1, String t2) {
		present(t1, t2, null);
	}

	public static void insert(String tlvHex) {
		present(null, null, tlvHex);
	}

	private static void present(String t1, String t2, String chipTlv) {
		synchronized (slot) {
			track1 = t1;
			track2 = t2;
			chipData = chipTlv;
			slot.notifyAll();
		}
	}

	public EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
		this.listener = listener;
	}

	public void startAudio() {
		device.execute(new Runnable() {
			public void run() {
				listener.onDevicePlugged();
			}
		});
	}

	/**
	 * An empty body here, while the SDK call stops the audio link to the reader; nothing in this
	 * stub depends on it.
	 */
	public void stopAudio() {
	}

	public void resetEmvSwipeController() {
		device.shutdownNow();
	}

	public void checkCard() {
		device.execute(new Runnable() {
			public void run() {
				listener.onWaitingForCard();
				String t1, t2;
				synchronized (slot) {
					long end = System.currentTimeMillis() + 30000;
					try {
						while (track2 == null && chipData == null && System.currentTimeMillis() < end)
							slot.wait(end - System.currentTimeMillis());
					} catch (InterruptedException e) {
						return;
					}
					t1 = track1;
					t2 = track2;
					chip = chipData;
					track1 = track2 = chipData = null;
				}
				if (chip != null) {
					listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
				} else if (t2 == null) {
					listener.onReturnCheckCardResult(CheckCardResult.NONE, new Hashtable<String, String>());
				} else {
					Hashtable<String, String> data = decodeTracks(t1, t2);
					listener.onReturnCheckCardResult(data == null ? CheckCardResult.BAD_SWIPE
							: t1 == null ? CheckCardResult.TRACK2_ONLY : CheckCardResult.MCR, data);
				}
			}
		});
	}

	/** Track 2 ";PAN=YYMMSSS...?", track 1 "%BPAN^NAME^YYMMSSS...?". */
	private static Hashtable<String, String> decodeTracks(String t1, String t2) {
		Matcher m2 = Pattern.compile(";?(\\d{12,19})=(\\d{4})(\\d{3}).*").matcher(t2);
		if (!m2.matches()) return null;
		String pan = m2.group(1);
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("maskedPAN", pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll("\\d", "X") + pan.substring(pan.length() - 4));
		data.put("expiryDate", m2.group(2));
		data.put("serviceCode", m2.group(3));
		Matcher m1 = Pattern.compile("%?B\\d+\\^([^^]*)\\^.*").matcher(t1 == null ? "" : t1);
		data.put("cardholderName", m1.matches() ? m1.group(1).trim() : "");
		synchronized (slot) {
			// The KSN is a fixed prefix plus a counter shared by all controllers in the process,
			// rather than one taken from a key held in a reader.
			data.put("ksn", String.format("FFFF9876543210E%05X", ++ksnCounter));
		}
		data.put("encTrack1", t1 == null ? "" : HexUtil.byteArrayToHexString(t1.getBytes()));
		data.put("encTrack2", HexUtil.byteArrayToHexString(t2.getBytes()));
		return data;
	}

	/**
	 * The cashback amount and the transaction type are ignored here; only the amount and the
	 * currency code reach the online data.
	 */
	public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
		this.amount = amount;
		this.currency = currencyCode;
	}

	public void startEmv(EmvOption option) {
		device.execute(new Runnable() {
			public void run() {
				listener.onRequestDisplayText(DisplayText.PLEASE_WAIT);
				listener.onRequestTerminalTime();
			}
		});
	}

	/**
	 * An empty body: this stub never calls onRequestSelectApplication, so the index is never used.
	 */
	public void selectApplication(int index) {
	}

	/**
	 * An empty body; the connectivity flag changes nothing in this stub.
	 */
	public void sendServerConnectivity(boolean connected) {
	}

	public void sendTerminalTime(String time) {
		terminalTime = time;
		device.execute(new Runnable() {
			public void run() {
				listener.onRequestOnlineProcess(onlineData());
			}
		});
	}

	/** The chip's data and the terminal's: amount, currency, date, time, type, random, TVR. */
	private String onlineData() {
		long cents = new java.math.BigDecimal(amount).movePointRight(2).longValue();
		byte[] un = new byte[4];
		new Random().nextBytes(un);
		return chip
				+ "9F0206" + String.format("%012d", cents)
				+ "5F2A02" + String.format("%4s", currency).replace(' ', '0')
				+ "9A03" + terminalTime.substring(0, 6)
				+ "9F2103" + terminalTime.substring(6, 12)
				+ "9C0100"
				+ "9F3704" + HexUtil.byteArrayToHexString(un)
				+ "95050000000000";
	}

	public void sendOnlineProcessResult(String tlv) {
		BerTlv arc = BerTlv.find(HexUtil.hexStringToByteArray(tlv, ' '), 0x8A);
		final boolean approved = arc != null && "3030".equals(arc.getValueAsHexString());
		device.execute(new Runnable() {
			public void run() {
				listener.onRequestDisplayText(approved ? DisplayText.APPROVED : DisplayText.DECLINED);
				listener.onReturnTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
			}
		});
	}

	/**
	 * An empty body; this stub never asks for a final confirmation.
	 */
	public void sendFinalConfirmResult(boolean confirmed) {
	}

	public interface EmvSwipeControllerListener {
		void onWaitingForCard();
		void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);
		void onReturnEncryptPinResult(String epb, String ksn);
		void onReturnEncryptDataResult(String encryptedData, String ksn);
		void onReturnStartEmvResult(StartEmvResult result, String ksn);
		void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);
		void onReturnTransactionResult(TransactionResult result);
		void onReturnBatchData(String tlv);
		void onReturnTransactionLog(String transactionLog);
		void onReturnReversalData(String reversalData);
		void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
		void onReturnPowerOffIccResult(boolean isSuccess);
		void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);
		void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);
		void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
		void onReturnPowerOnNfcResult(boolean isSuccess, String nfcCardUid, int cardNumber);
		void onReturnPowerOffNfcResult(boolean isSuccess);
		void onReturnNfcDataResult(boolean isSuccess, String recvData, int recvDataLength);
		void onReturnKsn(Hashtable<String, String> ksnTable);
		void onRequestSelectApplication(ArrayList<String> applicationList);
		void onRequestSetAmount();
		void onRequestPinEntry();
		void onRequestCheckServerConnectivity();
		void onRequestOnlineProcess(String tlv);
		void onRequestTerminalTime();
		void onRequestDisplayText(DisplayText displayText);
		void onRequestClearDisplay();
		void onRequestReferProcess(String referData);
		void onRequestAdviceProcess(String adviceData);
		void onRequestFinalConfirm();
		void onBatteryLow(BatteryStatus batteryStatus);
		void onNoDeviceDetected();
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onDeviceHere(boolean isHere);
		void onError(Error errorState);
		void onPowerDown();
	}
}
