/*
 * Plays a USB card reader for Robolectric: attach registers a device with one HID interface, and
 * this shadow answers transfers on its connection. Each write to the OUT endpoint is unpacked,
 * parsed as one framed command and answered at once by queueing a framed reply, plus the inserted
 * card's stripe after one command. Each read from the IN endpoint takes the oldest queued element,
 * so data only appears after a write has produced it.
 */
package com.sf.upos.reader.idtech;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.zallatia.unimagsdk.StandInCard;
import com.zallatia.unimagsdk.UniMagManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The UniPay USB reader behind Robolectric's USB shadows: what the reader code writes to the OUT
 * endpoint are its framed commands; the IN endpoint gives the reader's framed replies, and after
 * "enable swipe" the stripe of the card StandInCard holds, as 64-byte HID reports.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUniPayUsb extends ShadowUsbDeviceConnection {

	/**
	 * Reply to the ATR and card commands when StandInCard has no inserted card with an ATR.
	 */
	private static final String NAK_NO_CARD = "152C06";
	/**
	 * Filled by send and drained by IN transfers, oldest first.
	 */
	private final LinkedBlockingQueue<byte[]> in = new LinkedBlockingQueue<byte[]>();

	/** Plugs the reader (VID 0x0ACD, PID 0x3110) in, with the permission granted. */
	public static void attach(Context context) throws ClassNotFoundException {
		// The reflective UsbDevice constructor needs an IUsbSerialReader, so that hidden type is
		// loaded by name and given a proxy whose every method returns null.
		Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
		// Address USB_DIR_IN | 1 is 0x81; getDirection masks this bit, which is what bulkTransfer
		// tests.
		UsbEndpoint inEndpoint = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
		UsbEndpoint outEndpoint = new UsbEndpoint(2, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
		UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
		hid.setEndpoints(new Parcelable[] {inEndpoint, outEndpoint});
		UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 50);
		configuration.setInterfaces(new Parcelable[] {hid});
		// 2765 and 12560 are 0x0ACD and 0x3110, the IDs named in the comment above.
		UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
				ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 2765),
				ClassParameter.from(int.class, 12560), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
				ClassParameter.from(String.class, "ID TECH"), ClassParameter.from(String.class, "UniPay"),
				ClassParameter.from(String.class, "1.0"),
				ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] {configuration}),
				ClassParameter.from(serialReader, Proxy.newProxyInstance(serialReader.getClassLoader(),
						new Class<?>[] {serialReader}, (proxy, method, args) -> null)),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false));
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		// A write is handled synchronously and always reported as fully sent.
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			command(Arrays.copyOfRange(buffer, offset, offset + length));
			return length;
		}
		byte[] report;
		try {
			// Waits up to timeout milliseconds, with no wait when it is zero or less; an interrupt
			// or a still-empty queue gives -1, as a failed transfer.
			report = in.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return -1;
		}
		if (report == null) {
			return -1;
		}
		System.arraycopy(report, 0, buffer, offset, Math.min(report.length, length));
		return report.length;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	/** Each 64-byte report starts with a length or continuation byte; the rest is the frame. */
	private void command(byte[] reports) {
		// Drops the first byte of every 64-byte chunk, so 128 bytes written keep bytes 1-63 and
		// 65-127, a 126-byte frame.
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		for (int i = 0; i < reports.length; i++) {
			if (i % 64 != 0) {
				frame.write(reports[i]);
			}
		}
		String hex = UniMagManager.hex(frame.toByteArray());
		// Two hex digits per byte; frame bytes 1 and 2 give the body length low byte first, so 0A
		// 00 means 10 bytes, the 20 hex digits from index 6.
		int length = Integer.parseInt(hex.substring(2, 4), 16) | Integer.parseInt(hex.substring(4, 6), 16) << 8;
		String body = hex.substring(6, 6 + 2 * length);
		StandInCard card = StandInCard.inserted();
		boolean chip = card != null && card.getAtr() != null;
		String reply = "06";
		if (body.startsWith("72466E")) {
			reply = chip ? "06" + card.getAtr() : NAK_NO_CARD;
		} else if (body.startsWith("724641")) {
			// The card answers the body that follows its three-byte prefix.
			reply = chip ? "0600" + card.answer(body.substring(6)) : NAK_NO_CARD;
		} else if (body.startsWith("784602")) {
			reply = "06" + UniMagManager.hex(StandInCard.readerSerial.getBytes());
		}
		send(UniMagManager.unhex(UniMagManager.frame(reply)));
		// Queued after the reply, so the reader gets the acknowledgement first; any inserted card,
		// with or without an ATR, gives a stripe.
		if (body.startsWith("73465130") && card != null) {
			byte[] stripe = ("\0" + card.getTrack()).getBytes();
			send(stripe);
		}
	}

	/** One report for a short message; else 63-byte pieces, all but the last headed 0xBF. */
	private void send(byte[] data) {
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// Under 64 bytes one length byte leads the data; otherwise 63-byte pieces, so 130 bytes
		// split 63, 63 and 4, headed 0xBF, 0xBF and 4.
		if (data.length < 64) {
			report.write(data.length);
			report.write(data, 0, data.length);
		} else {
			for (int i = 0; i < data.length; i += 63) {
				int n = Math.min(63, data.length - i);
				report.write(i + 63 < data.length ? 0xBF : n);
				report.write(data, i, n);
			}
		}
		in.add(report.toByteArray());
	}
}
