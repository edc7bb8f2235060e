/*
 * Drives the walker reader through a swiped sale with a CVV and a signature. The card data is set
 * on EmvSwipeController, the transaction is started, and the TransactionData callback is taken
 * from the base class's queue. The SWIPE action then runs with the customer's email: a short CVV
 * is refused and a full one accepted. The test waits for the progress dialog to give way to an
 * approved result, opens the signature dialog from it, draws a stroke and waits for the success
 * toast. until() lets dialogs and toasts posted to the UI thread appear while the test thread
 * waits.
 */
package com.mirivo.audioreaderemv.actions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bbpos.emvswipe.EmvSwipeController;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.idtech.ReaderTestBase;

import net.zaltatix.sox.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwipeActionTest extends ReaderTestBase {

	/**
	 * Checks the condition up to 400 times, idling the main looper and sleeping 50 ms after each
	 * miss: about 20 s in all. It then asserts the condition one last time, so a timeout fails the
	 * test.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void swipedSaleWithCvvApprovedThenSigned() throws Exception {
		IHALReader walker = ReaderMngr.getReader("walker");
		// The sale has chip reading off (sale's second argument), an amount of 80.00 and a
		// location.
		TransactionDataRequest request = sale("80.00", false);
		request.setLatitud("19.4326");
		request.setLongitud("-99.1332");
		// Sets the track data the controller reports before the transaction starts.
		EmvSwipeController.swipe("%B4111111111111111^PEREZ/JUAN^2512101000000000000?", ";4111111111111111=25121010000000000000?");
		walker.startTransaction(activity, request, 30000, callback);
		// Waits up to 20 s for the swiped-card callback; a result arriving instead fails next()'s
		// type check.
		TransactionData card = next(TransactionData.class, 20);

		Actions.getAction(Actions.SWIPE).execute(activity, walker, card, "cliente@correo.mx");
		final AlertDialog cvvDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) cvvDialog.findViewById(R.id.edtCVV)).setText("12");
		// A two-digit CVV only brings a toast and leaves the dialog open, so the same dialog takes
		// the three-digit retry.
		cvvDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Verificar los Digitos no pueden ser menores a 3 Digitos.", ShadowToast.getTextOfLatestToast());
		((EditText) cvvDialog.findViewById(R.id.edtCVV)).setText("123");
		cvvDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The progress dialog shown while the sale is sent must be replaced before the result can
		// be read.
		until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog resultDialog = ShadowAlertDialog.getLatestAlertDialog();
		String shown = ((TextView) resultDialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(shown, shown.contains("APROBADA"));

		// The result dialog's neutral button leads to the signature dialog; idling the looper lets
		// it appear.
		resultDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog signDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the last four digits of the PAN are shown.
		assertEquals("Tarjeta: ************1111", ((TextView) signDialog.findViewById(R.id.tvSignPAN)).getText().toString());
		ArrayList<GesturePoint> trazo = new ArrayList<>();
		// Ten points from (0,0) to (90,45), with times 0 to 9, give the overlay a non-empty
		// stroke.
		for (int i = 0; i < 10; i++) trazo.add(new GesturePoint(10 * i, 5 * i, i));
		Gesture firma = new Gesture();
		firma.addStroke(new GestureStroke(trazo));
		((GestureOverlayView) signDialog.findViewById(R.id.gestures)).setGesture(firma);
		signDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Read from resources once; the wait ends only when the latest toast equals this text.
		final String sent = activity.getString(R.string.opt_sign_successfull_msg);
		until(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
	}
}
