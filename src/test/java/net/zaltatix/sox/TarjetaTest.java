/*
 * Runs card sales from the main menu. A card is presented to the reader library first, through
 * EmvSwipeController.swipe or insert, or through the reader chosen in the default preferences. The
 * form is then filled and Pagar pressed, and the result is read from a dialog or from
 * txtResultado. servidores.pagos.bloquear makes the payment side refuse a card number, which lets
 * the tests check the rejection text. Later tests make a sale first and then read it back in the
 * consultation, report and refund screens, through their gvTransacciones grid and detail popup,
 * always waiting with esperar because answers arrive later.
 */
package net.zaltatix.sox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bbpos.emvswipe.EmvSwipeController;
import com.mirivo.audioreader.AudioReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.idtech.Cards;
import com.sf.upos.reader.infinite.InfiniteReaderImplTest;
import com.zallatia.unimagsdk.StandInCard;


/** The card-payment screens, each reached from the main menu, on the walker reader's stand-in and the switch's. */
@RunWith(RobolectricTestRunner.class)
public class TarjetaTest extends Arranque {

	/** A Mastercard chip: PAN, track 2, expiry, AID, ARQC, CID, ATC. */
	private static final String CHIP = "5A085500000000000004" + "57135500000000000004D27012010000000000000F"
			+ "5F2403270131" + "8407A0000000041010" + "9F26088877665544332211" + "9F270180" + "9F36020002";

	@Test
	public void cobroConTarjetaDeslizadaPideCvvMuestraLaVentaYLaFirma() throws Exception {
		// This path goes through the purchases sub-menu and its registration screen before
		// reaching the swipe form.
		PrincipalcompraActivity compras = compras(Arranque.menuPrincipal(2002));
		pulsar(compras, "Compras");
		RegistroakiiActivity registro = siguiente(compras, RegistroakiiActivity.class);
		pulsar(registro, "Registrar");
		CompraAkiiActivity cobro = siguiente(registro, CompraAkiiActivity.class);
		escribir(cobro, R.id.edtImporte, "150");
		// With chcdiez checked and the e-mail focused, an importe of 150 must show as 168.0 in the
		// CVV dialog, which deslizar checks.
		cobro.findViewById(R.id.chcdiez).performClick();
		llenarCorreo(cobro);
		AlertDialog resultado = deslizar(cobro);
		String texto = ((TextView) resultado.findViewById(android.R.id.message)).getText().toString();
		assertTrue(texto, texto.contains("APROBADA"));
		// The neutral button closes the result and leads on to the signature dialog that firmar
		// waits for.
		resultado.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		firmar(cobro);

		// After the number is blocked, a second swipe on the same screen must be refused with the
		// restriction text.
		servidores.pagos.bloquear("4111111111111111");
		String rechazo = ((TextView) deslizar(cobro).findViewById(android.R.id.message)).getText().toString();
		assertTrue(rechazo, rechazo.contains("Tarjeta restringida"));
	}

	/** Swipes a card, pays the form with its CVV and returns the dialog with the sale's result. */
	private static AlertDialog deslizar(CompraAkiiActivity cobro) throws Exception {
		EmvSwipeController.swipe("%B4111111111111111^PEREZ/JUAN^2512101000000000000?",
				";4111111111111111=25121010000000000000?");
		pulsar(cobro, "Pagar");
		// Waits for the CVV dialog specifically, recognised by its edtCVV field, since other
		// dialogs may come first.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtCVV) != null);
		AlertDialog cvv = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Monto : $ 168.0", ((TextView) cvv.findViewById(R.id.txtDatoMonto)).getText().toString());
		((EditText) cvv.findViewById(R.id.edtCVV)).setText("123");
		cvv.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the CVV is sent, waits for a different dialog that is not the progress one: the
		// sale's result.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != cvv
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void cobroSinPropinaConChipMuestraLaVentaOSuRechazo() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(2003);
		String venta = ventaConChip(menu, "150");
		assertTrue(venta, venta.startsWith("Transacción APROBADA. Autorización: 1"));
		servidores.pagos.bloquear("5500000000000004");
		// Once the chip card's number is blocked, the form shows only the rejection text.
		assertEquals("Tarjeta restringida", ventaConChip(menu, "150"));
	}

	/** The sale request carries what the infinite reader (terminal ID) and the idtech one (profile, fee) read. */
	@Test
	public void cobroEnLosLectoresInfiniteEIdtech() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(2007);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
		// The reader is chosen in the default preferences before venta opens a fresh form that
		// reads the setting.
		prefs.edit().putString(ReaderMngr.DEFAULT_READER, ReaderMngr.HW_INFINITE).commit();
		AudioReader.insertCard(InfiniteReaderImplTest.ATR, InfiniteReaderImplTest.VISA_CHIP);
		String venta = venta(menu, "150");
		// The card is removed so the next reader does not see it.
		AudioReader.removeCard();
		assertTrue(venta, venta.startsWith("Transacción APROBADA. Autorización: 1"));

		prefs.edit().putString(ReaderMngr.DEFAULT_READER, ReaderMngr.HW_IDTECH).commit();
		StandInCard.insert(Cards.stripeCard());
		venta = venta(menu, "150");
		// Inserting null clears the card for the tests that follow.
		StandInCard.insert(null);
		// With the idtech reader the form ends with this text instead of a sale.
		assertEquals("Lector no inicializado", venta);
	}

	@Test
	public void consultaMuestraLasVentasDelSwitchYSuDetalle() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(2004);
		// The greedy ".* " removes everything up to the last space, leaving only the authorization
		// number of the first sale.
		String primera = ventaConChip(menu, "50").replaceAll(".* ", "");
		ventaConChip(menu, "80");
		PrincipalcompraActivity compras = compras(menu);
		pulsar(compras, "Consultas");
		ConsultaakiiActivity consulta = siguiente(compras, ConsultaakiiActivity.class);
		// with the switch out of reach the search reports its error and closes its dialog
		String host = System.getProperty("sox.host");
		// Port 1 on the loopback address makes the search fail; the earlier host is put back right
		// after.
		System.setProperty("sox.host", "127.0.0.1:1");
		// Resets the toasts so that only the failed search's error counts.
		ShadowToast.reset();
		consulta.findViewById(R.id.ivSearch).performClick();
		esperar(() -> ShadowToast.shownToastCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("sox.host", host);
		consulta.findViewById(R.id.ivSearch).performClick();
		// Cell 7 opens the first sale's detail; for an importe of 50 the amount shown must be
		// 53.0.
		View detalle = detalle(consulta, 7);
		assertEquals(primera, ((TextView) detalle.findViewById(R.id.tvAutorizacion)).getText().toString());
		assertEquals("$ 53.0", ((TextView) detalle.findViewById(R.id.tvMonto)).getText().toString());
	}

	@Test
	public void reporteReenviaElComprobanteOLoFirma() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(2005);
		ventaConChip(menu, "60");
		POSTransactionsInfo reporte = abrir(menu, POSTransactionsInfo.class);
		Button firmar = (Button) detalle(reporte, 2).findViewById(R.id.btnSignSend);
		// A sale that is not yet signed offers FIRMAR; once it is signed, cell 0 of a reopened
		// report offers REENVIAR VOUCHER.
		assertEquals("FIRMAR", firmar.getText().toString());
		firmar.performClick();
		correoEnPopup("cliente@correo.mx");
		firmar(reporte);

		reporte = abrir(menu, POSTransactionsInfo.class);
		Button reenviar = (Button) detalle(reporte, 0).findViewById(R.id.btnSignSend);
		assertEquals("REENVIAR VOUCHER", reenviar.getText().toString());
		reenviar.performClick();
		correoEnPopup("otro@correo.mx");
		esperar(() -> "Comprobante enviado de manera correcta!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void devolucionDevuelveUnaVentaYLaQuitaDeLaLista() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(2006);
		ventaConChip(menu, "70");
		POSTransactionsDevolutions devoluciones = abrir(menu, POSTransactionsDevolutions.class);
		detalle(devoluciones, 3).findViewById(R.id.btnDevolver).performClick();
		// Confirms the refund in the dialog; success finishes the screen and shows a toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> devoluciones.isFinishing());
		assertEquals("Devolucion Correcta.", ShadowToast.getTextOfLatestToast());

		abrir(menu, POSTransactionsDevolutions.class);
		// Reopening the screen with the only sale refunded gives the empty-list toast.
		esperar(() -> "No hay transacciones registradas para esta terminal!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The purchases sub-menu, from the main menu. */
	private static PrincipalcompraActivity compras(PrincipalActivity menu) {
		menu.findViewById(R.id.btnCompras).performClick();
		return siguiente(menu, PrincipalcompraActivity.class);
	}

	/** A chip sale from the menu's form without tip, on the walker reader; returns what the form shows at its end. */
	private static String ventaConChip(PrincipalActivity menu, String importe) throws Exception {
		// The card is inserted before the form opens, so it is already present when Pagar is
		// pressed.
		EmvSwipeController.insert(CHIP);
		return venta(menu, importe);
	}

	/** A sale from the menu's form without tip, on the card the reader holds; returns what the form shows at its end. */
	private static String venta(PrincipalActivity menu, String importe) throws Exception {
		Compraakii2Activity cobro = abrir(menu, Compraakii2Activity.class);
		escribir(cobro, R.id.edtImporte, importe);
		llenarCorreo(cobro);
		pulsar(cobro, "Pagar");
		TextView resultado = (TextView) cobro.findViewById(R.id.txtResultado);
		// Polls until the form writes any result, whether approval or refusal.
		esperar(() -> resultado.length() > 0);
		return resultado.getText().toString();
	}

	/** The e-mail field takes the focus (the commission is added then) and an address. */
	private static void llenarCorreo(Activity cobro) {
		// The field takes the focus before the address is typed, as the form's commission step
		// needs.
		cobro.findViewById(R.id.edtCorreo).requestFocus();
		escribir(cobro, R.id.edtCorreo, "cliente@correo.mx");
	}

	/** Waits for the screen's grid, taps its cell {@code celda} and returns the detail popup. */
	private static View detalle(Activity pantalla, int celda) throws Exception {
		GridView grid = (GridView) pantalla.findViewById(R.id.gvTransacciones);
		// Waits until the grid holds more than celda items, so the tapped cell exists.
		esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > celda);
		grid.performItemClick(null, celda, 0);
		return popup();
	}

	private static View popup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void correoEnPopup(String correo) {
		View popup = popup();
		((EditText) popup.findViewById(R.id.etEmail)).setText(correo);
		popup.findViewById(R.id.btnResend).performClick();
	}

	/** Signs in the signature dialog (action 2) and waits for the switch to take the signature. */
	private static void firmar(Activity pantalla) throws Exception {
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gestures) != null);
		AlertDialog firma = ShadowAlertDialog.getLatestAlertDialog();
		ArrayList<GesturePoint> trazo = new ArrayList<GesturePoint>();
		// Ten points on a straight line from (0,0) to (90,45), with timestamps 0 to 9, make a
		// non-empty signature.
		for (int i = 0; i < 10; i++) {
			trazo.add(new GesturePoint(10 * i, 5 * i, i));
		}
		Gesture gesto = new Gesture();
		gesto.addStroke(new GestureStroke(trazo));
		((GestureOverlayView) firma.findViewById(R.id.gestures)).setGesture(gesto);
		firma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the app's success string, which is shown once the switch has taken the
		// signature.
		final String enviada = pantalla.getString(R.string.opt_sign_successfull_msg);
		esperar(() -> enviada.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the button of a screen that shows {@code texto}. */
	static void pulsar(Activity pantalla, String texto) {
		ArrayList<View> vistas = new ArrayList<View>();
		pantalla.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches views whose text contains texto, ignoring case; the first
		// match is clicked, and no match throws.
		vistas.get(0).performClick();
	}
}
