/*
 * Drives ListPairedDevices and BluetoothPrinting against Robolectric's Bluetooth shadows. Before
 * each test the adapter is enabled, BLUETOOTH_CONNECT is granted and two bonded devices are set in
 * insertion order. getPairedDevice runs on a worker thread while the test thread idles the main
 * looper, so the dialogs it posts can show and be clicked.
 */
package com.sf.upos.reader.idtech.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The Bluetooth helpers, with Robolectric's adapter and a paired printer. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	/**
	 * The bonded device named Impresora, kept so the printing test can read back what was sent to
	 * it.
	 */
	private BluetoothDevice printer;

	private static BluetoothDevice paired(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	@Before
	public void pairDevices() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		printer = paired("00:11:22:33:44:55", "Impresora");
		// LinkedHashSet keeps insertion order, so the printer is the second of the two.
		Set<BluetoothDevice> devices = new LinkedHashSet<BluetoothDevice>();
		devices.add(paired("00:11:22:33:44:66", "Auricular"));
		devices.add(printer);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
	}

	@Test
	public void theUserPicksOneOfThePairedDevices() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListPairedDevices list = new ListPairedDevices(activity, android.R.string.dialog_alert_title);
		Thread worker = new Thread(list::getPairedDevice);
		worker.start();
		while (worker.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				// Clicks the item labelled Impresora; with no such item indexOf gives -1.
				shadowOf(dialog).clickOnItem(java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf("Impresora"));
			}
			// Lets the worker run between passes; the loop ends only when getPairedDevice returns.
			Thread.sleep(50);
		}
		assertTrue(list.isbSelectDevice());
		assertEquals("Impresora", list.getsDevice());
	}

	@Test
	public void printsTheTextOnThePairedPrinter() throws Exception {
		assertTrue(new BluetoothPrinting().sendPrint("Impresora", "VENTA APROBADA $50.00"));
		InputStream printed = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Reads the sink one byte at a time until end of stream.
		for (int b; (b = printed.read()) >= 0; ) {
			text.write(b);
		}
		// The printed text arrives followed by a newline.
		assertEquals("VENTA APROBADA $50.00\n", text.toString("US-ASCII"));
	}

	@Test
	public void withoutPairedDevicesTheSearchEnds() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<BluetoothDevice>());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListPairedDevices list = new ListPairedDevices(activity, android.R.string.dialog_alert_title);
		Thread worker = new Thread(list::getPairedDevice);
		worker.start();
		// A ten-second cap, so a worker that never returns fails the assertion below instead of
		// hanging the test.
		for (long end = System.currentTimeMillis() + 10000; worker.isAlive() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(worker.isAlive());
		// The error code the list keeps once the search has ended with no bonded device.
		assertEquals(-1, list.getiError());
	}
}
