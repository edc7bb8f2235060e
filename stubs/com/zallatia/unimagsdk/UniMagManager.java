/*
 * Stand-in for the audio reader SDK's manager (com.zallatia.unimagsdk, not served by any
 * registry), i.e. the UniPay audio-jack reader behind it. Only the members
 * com.zallatia.unipay.UniPayReader calls. Like the device it answers later, on its own thread,
 * through UniPayReaderMsg: it connects once a configuration XML file or a profile is set, answers
 * framed commands (02 len-lo len-hi body LRC SUM 03; replies 06 = ACK, 15 = NAK) from the card
 * StandInCard holds (power on/off, APDU exchange, serial number, swipe), and auto-configures by
 * trying the baud rates the waveform classes know until the reader answers.
 */
package com.zallatia.unimagsdk;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zallatia.unipay.UniPayReader;
import com.zallatia.unipay.UniPayReaderMsg;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UniMagManager {

	public enum TaskStartRet { SUCCESS, NOT_CONNECTED, BUSY }

	public enum TaskType { Connect, Swipe, Command, AutoConfig }

	/** Baud rate the reader itself talks at; auto-configuration must find it. */
	private static final int READER_BAUD_RATE = 4800;
	private static final int[] BAUD_RATES = {9600, 4800, 2400};
	private static final long DEVICE_DELAY_MS = 30;
	/** Reader error code "no card seated". */
	private static final String NO_CARD = "2C06";

	private final UniPayReaderMsg listener;
	private final ExecutorService device = Executors.newSingleThreadExecutor();
	private volatile boolean registered;
	private volatile boolean connected;
	private volatile TaskType runningTask;
	private String configPath;
	private boolean configLoaded;
	private StructConfigParameters profile;

	public UniMagManager(UniPayReaderMsg listener, Context context) {
		this.listener = listener;
	}

	public void setCfg_connectReaderWithCommand(boolean connectReaderWithCommand) {
	}

	public void listener_register() {
		registered = true;
		if (configLoaded || profile != null) {
			connect();
		}
	}

	public void listener_unregister() {
		registered = false;
	}

	public void release() {
		connected = false;
		registered = false;
		device.shutdownNow();
	}

	public String getInfo_SDKVersionString() {
		return "stand-in 1.0";
	}

	public String getInfo_loadedXmlVersion() {
		return configLoaded ? "1.0" : "";
	}

	public String getInfo_Manufacturer() {
		return Build.MANUFACTURER;
	}

	public String getInfo_Model() {
		return Build.MODEL;
	}

	public void log_setEnableVerbose(boolean enable) {
	}

	public void log_setEnableSave(boolean enable) {
	}

	public int log_delete() {
		return 0;
	}

	public void config_setPath(String path) {
		configPath = path;
	}

	/** Reads the configuration XML set by config_setPath; the reader connects once it is loaded. */
	public boolean config_load(boolean forceLoading) {
		configLoaded = configPath != null && new File(configPath).length() > 0;
		if (configLoaded && registered) {
			connect();
		}
		return configLoaded;
	}

	public boolean setCfg_config(StructConfigParameters config) {
		profile = config;
		return config != null;
	}

	public TaskStartRet task_start_connect() {
		if (profile == null && !configLoaded) {
			return TaskStartRet.NOT_CONNECTED;
		}
		connect();
		return TaskStartRet.SUCCESS;
	}

	public boolean getState_isConnected() {
		return connected;
	}

	public TaskType getState_getRunningTask() {
		return runningTask;
	}

	public void task_stop() {
		runningTask = null;
	}

	public boolean setCfg_swipeTimeout(int timeoutSeconds) {
		return timeoutSeconds > 0;
	}

	/** Swipe: the card's stripe, as text, when a card is there; nothing before the timeout else. */
	public TaskStartRet task_start_swipe() {
		if (!connected) {
			return TaskStartRet.NOT_CONNECTED;
		}
		runningTask = TaskType.Swipe;
		later(new Runnable() {
			public void run() {
				listener.onReceiveMsgToSwipeCard();
				StandInCard card = StandInCard.inserted();
				if (card != null && card.getTrack() != null && runningTask == TaskType.Swipe) {
					runningTask = null;
					listener.onReceiveMsgCardData((byte) 0, card.getTrack().getBytes());
				}
			}
		});
		return TaskStartRet.SUCCESS;
	}

	public TaskStartRet task_start_command(byte[] frame, final int cmdID) {
		if (!connected) {
			return TaskStartRet.NOT_CONNECTED;
		}
		final String body = hex(frame).substring(6, frame.length * 2 - 6);
		later(new Runnable() {
			public void run() {
				listener.onReceiveMsgCommandResult(cmdID, unhex(answer(cmdID, body)));
			}
		});
		return TaskStartRet.SUCCESS;
	}

	public TaskStartRet task_start_commandTest() {
		return task_start_command(unhex(frame("7831")), UniPayReaderMsg.cmdTestCommand);
	}

	/** Tries each baud rate in turn; the one the reader answers at makes the profile. */
	public TaskStartRet task_start_autoConfig(String xmlFileName) {
		runningTask = TaskType.AutoConfig;
		later(new Runnable() {
			public void run() {
				for (int i = 0; i < BAUD_RATES.length && runningTask == TaskType.AutoConfig; i++) {
					listener.onReceiveMsgAutoConfigProgress((i + 1) * 100 / BAUD_RATES.length);
					if (BAUD_RATES[i] == READER_BAUD_RATE) {
						StructConfigParameters found = new StructConfigParameters();
						found.setModelNumber(Build.MODEL);
						found.setFrequenceOutput(48000);
						found.setBaudRate(BAUD_RATES[i]);
						runningTask = null;
						listener.onReceiveMsgAutoConfigCompleted(found);
						return;
					}
				}
				runningTask = null;
				listener.onReceiveMsgFailureInfo(0, "No se encontro un perfil para el lector");
			}
		});
		return TaskStartRet.SUCCESS;
	}

	public UniPayReader.ReaderType getState_readerType() {
		return connected ? UniPayReader.ReaderType.UNIPAY : null;
	}

	public TaskStartRet task_start_getReaderType() {
		return connected ? TaskStartRet.SUCCESS : TaskStartRet.NOT_CONNECTED;
	}

	public UniPayReader.SupportStatus getInfo_supportStatus(UniPayReader.ReaderType type) {
		return type == UniPayReader.ReaderType.UNIPAY ? UniPayReader.SupportStatus.SUPPORTED
				: UniPayReader.SupportStatus.UNSUPPORTED;
	}

	private void connect() {
		later(new Runnable() {
			public void run() {
				listener.onReceiveMsgToConnect();
				connected = true;
				listener.onReceiveMsgConnected();
			}
		});
	}

	/** The reader's reply frame to one command body. */
	private String answer(int cmdID, String body) {
		StandInCard card = StandInCard.inserted();
		if (card != null && card.getAtr() == null) {
			card = null; // a stripe-only card: nothing in the chip slot
		}
		switch (cmdID) {
			case UniPayReaderMsg.cmdPowerOnICC:
				return card == null ? frame("15" + NO_CARD) : frame("06" + card.getAtr());
			case UniPayReaderMsg.cmdExchangeAPDUPlaintext:
				return card == null ? frame("15" + NO_CARD) : frame("0600" + card.answer(body.substring(6)));
			case UniPayReaderMsg.cmdGetSerialNumber:
				return frame("06" + hex(StandInCard.readerSerial.getBytes()));
			default:
				return frame("06");
		}
	}

	private void later(final Runnable r) {
		if (device.isShutdown()) {
			return;
		}
		device.execute(new Runnable() {
			public void run() {
				try {
					TimeUnit.MILLISECONDS.sleep(DEVICE_DELAY_MS);
				} catch (InterruptedException e) {
					return;
				}
				try {
					if (registered) {
						r.run();
					}
				} catch (RuntimeException e) {
					Log.e("UniMagManager", "callback failed", e);
				}
			}
		});
	}

	/** The reader's frame around a command or reply body (hex): 02, length, body, LRC, SUM, 03. */
	public static String frame(String body) {
		byte[] b = unhex(body);
		int lrc = 0, sum = 0;
		for (byte x : b) {
			lrc ^= x;
			sum += x;
		}
		return String.format(Locale.US, "02%02X%02X", b.length & 0xFF, (b.length >> 8) & 0xFF) + body
				+ String.format(Locale.US, "%02X%02X03", lrc & 0xFF, sum & 0xFF);
	}

	public static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
