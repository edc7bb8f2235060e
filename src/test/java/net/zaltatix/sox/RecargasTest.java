/*
 * Exercises the money-moving screens reached from the main menu. Most tests open a screen with
 * abrir, fill it through spinners and the on-screen keypad, confirm, and then check three things:
 * the server's answer dialog, the user's balance in servidores.soap.usuarios and the rows written
 * to the local RECARGAS table. The assertions imply a starting balance of 5000 for each user: a
 * 100 top-up leaves 4900, a 350 payment 4650 and a 1200 supplier payment 3800. Answers arrive
 * later, so respuesta polls until a new AlertDialog that is not a ProgressDialog is the latest
 * one. Some tests build the confirmation activities directly with the extras monto, telefono and
 * socio, to reach particular server replies without the capture screens.
 */
package net.zaltatix.sox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


/** Top-ups, bill and supplier payments, Cinemex tickets and the local history, each from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class RecargasTest extends Arranque {

	/**
	 * A pipe-separated record in the shape the confirmation screens store. The two consulta tests
	 * read its fields back, for example 100001 as a grid cell and 4900.00 shown as "$ 4,900.00" in
	 * the detail.
	 */
	private static final String RESPUESTA = "9991234567|100001|1|100|01/02/2026 10:00:00|5000.00|4900.00|TELCEL|CONFIRMADA|Operacion exitosa";

	@Test
	public void recargaConfirmadaSeCobraYSeGuarda() throws Exception {
		RecargaActivity recarga = abrir(Arranque.menuPrincipal(3001), RecargaActivity.class);
		elegir(recarga, R.id.spinner1, "TELCEL");
		elegir(recarga, R.id.spinner2, "100");
		recarga.findViewById(R.id.edtTelefono).performClick();
		// Eleven digits are typed and buttonEli removes the last one, leaving 9991234567, which is
		// what the saved record must start with.
		teclear(recarga, "99912345670");
		recarga.findViewById(R.id.buttonEli).performClick();
		recarga.findViewById(R.id.btnContinuar).performClick();
		ConfirmacionActivity confirmacion = siguiente(recarga, ConfirmacionActivity.class);
		// The spinner shows the upper-case name, while the confirmation screen shows it
		// capitalised.
		assertEquals("Telcel", texto(confirmacion, R.id.txtDatoCompania));
		AlertDialog respuesta = exitosa(confirmacion.findViewById(R.id.btnAceptar));
		aceptar(respuesta);
		assertTrue(confirmacion.isFinishing());
		// 5000 − 100 = 4900, and a delta of 0 demands the exact amount.
		assertEquals(4900, servidores.soap.usuarios.get(3001).saldo, 0);
		String guardada = guardadas().get(0);
		// Only a reply with CONFIRMADA is stored, so the first row must carry the phone and that
		// status.
		assertTrue(guardada, guardada.startsWith("9991234567|") && guardada.contains("|TELCEL|CONFIRMADA|"));
	}

	/** Other carriers: the carrier's code reaches the confirmation; with no network it offers the USSD call. */
	@Test
	public void recargaOtrasSinRedOfreceUssd() throws Exception {
		RecargaotrasActivity recarga = abrir(Arranque.menuPrincipal(3002), RecargaotrasActivity.class);
		elegir(recarga, R.id.spinner1, "IUSACELL");
		teclear(recarga, "9991234567");
		// buttonSig moves the keypad to the amount: the 150 typed after it ends up as "$ 150" on
		// the confirmation.
		recarga.findViewById(R.id.buttonSig).performClick();
		teclear(recarga, "150");
		recarga.findViewById(R.id.btnContinuar).performClick();
		ConfirmarotrasActivity confirmacion = siguiente(recarga, ConfirmarotrasActivity.class);
		assertEquals("Iusacell", texto(confirmacion, R.id.txtDatoCompania));
		assertEquals("$ 150", texto(confirmacion, R.id.txtDatoMonto));

		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is marked disconnected, so pressing Aceptar takes the screen's no-network
		// branch instead of calling the server.
		for (NetworkInfo info : red.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		// The operator name is set before the click; the dial string asserted below is the one
		// expected for this operator and the chosen carrier.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("movistar");
		confirmacion.findViewById(R.id.btnAceptar).performClick();
		aceptar(ShadowAlertDialog.getLatestAlertDialog());
		Intent llamada = shadowOf(confirmacion).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		// The # signs of the code appear as %23 in the encoded tel: URI.
		assertEquals("tel:%23%23192*03%23", llamada.getDataString());
	}

	@Test
	public void pagoDeServicioSeCobraYSeGuarda() throws Exception {
		PagoActivity pago = abrir(Arranque.menuPrincipal(3003), PagoActivity.class);
		// capturar types the amount first and then the line, tapping each field before typing.
		capturar(pago, "350", "12345678901234567890");
		ConfirmacionpagoActivity confirmacion = siguiente(pago, ConfirmacionpagoActivity.class);
		assertEquals("TELMEX", texto(confirmacion, R.id.txtDatoCompania));
		AlertDialog respuesta = exitosa(confirmacion.findViewById(R.id.btnAceptar));
		aceptar(respuesta);
		siguiente(confirmacion, PrincipalActivity.class);
		// 5000 − 350 = 4650.
		assertEquals(4650, servidores.soap.usuarios.get(3003).saldo, 0);
		assertTrue(guardadas().get(0).startsWith("12345678901234567890|"));
	}

	/** The line comes from the barcode scanner app, answered here through Robolectric. */
	@Test
	public void pagoConLectorTomaLaLineaDelEscaner() throws Exception {
		ResolveInfo escaner = new ResolveInfo();
		escaner.activityInfo = new android.content.pm.ActivityInfo();
		escaner.activityInfo.packageName = "com.google.zxing.client.android";
		escaner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// Registers an activity for the scanner's SCAN intent, so the screen's
		// startActivityForResult finds a target that can be answered.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), escaner);
		PagolectorActivity pago = abrir(Arranque.menuPrincipal(3004), PagolectorActivity.class);
		elegir(pago, R.id.spinner1, "CFE");
		escribir(pago, R.id.edtMonto, "420");
		pago.findViewById(R.id.btnScan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(pago).getNextStartedActivityForResult();
		String linea = "123456789012345678901234567890";
		// Answers the recorded request as if the scanner returned RESULT_OK with the 30-digit line
		// in SCAN_RESULT.
		shadowOf(pago).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", linea));
		assertEquals("Lectura de Codigo Correcta", texto(pago, R.id.txtScanResultado));
		pago.findViewById(R.id.btnContinuar).performClick();
		ConfirmacionpagoActivity confirmacion = siguiente(pago, ConfirmacionpagoActivity.class);
		// The scanned line goes on to the confirmation in the phone field.
		assertEquals(linea, texto(confirmacion, R.id.txtDatoTelefono));
		assertEquals("CFE", texto(confirmacion, R.id.txtDatoCompania));
	}

	@Test
	public void pagoPinSeCobra() throws Exception {
		PagoPinActivity pago = abrir(Arranque.menuPrincipal(3005), PagoPinActivity.class);
		capturar(pago, "200", "5512345678");
		ConfirmacionpagopinActivity confirmacion = siguiente(pago, ConfirmacionpagopinActivity.class);
		AlertDialog respuesta = exitosa(confirmacion.findViewById(R.id.btnAceptar));
		assertTrue(mensaje(respuesta).endsWith("PAGO PIN"));
		assertEquals(4800, servidores.soap.usuarios.get(3005).saldo, 0);
	}

	/** The supplier payment reaches the server (it used to answer success without sending). */
	@Test
	public void pagoAProveedorLlegaAlServidor() throws Exception {
		PagoProveedorActivity pago = abrir(Arranque.menuPrincipal(3006), PagoProveedorActivity.class);
		elegir(pago, R.id.spinner1, "MONDELEZ");
		capturar(pago, "1200", "778899");
		ConfirmacionpagoproveedorActivity confirmacion = siguiente(pago, ConfirmacionpagoproveedorActivity.class);
		assertEquals("MONDELEZ", texto(confirmacion, R.id.txtDatoCompania));
		// respuesta is used instead of exitosa because this screen titles its answer "PAGO DE
		// PROVEEDOR" rather than "Exitosa".
		AlertDialog respuesta = respuesta(confirmacion.findViewById(R.id.btnAceptar));
		assertEquals("PAGO DE PROVEEDOR", shadowOf(respuesta).getTitle().toString());
		// 5000 − 1200 = 3800, which proves the payment reached the server.
		assertEquals(3800, servidores.soap.usuarios.get(3006).saldo, 0);

		// a payment the server refuses (unknown supplier) is not reported as done
		Intent intent = new Intent().putExtra("monto", "100").putExtra("telefono", "778899").putExtra("socio", "99");
		// setup() runs the activity through create, start and resume with the given extras.
		confirmacion = Robolectric.buildActivity(ConfirmacionpagoproveedorActivity.class, intent).setup().get();
		assertEquals("Error con el Pago", mensaje(respuesta(confirmacion.findViewById(R.id.btnAceptar))));
		// The refused payment with socio 99 leaves the balance at 3800.
		assertEquals(3800, servidores.soap.usuarios.get(3006).saldo, 0);
	}

	@Test
	public void boletosCinemexSeCobran() throws Exception {
		CinemexActivity cinemex = abrir(Arranque.menuPrincipal(3007), CinemexActivity.class);
		elegir(cinemex, R.id.spinner1, "TELCEL");
		elegir(cinemex, R.id.spinner2, "150");
		cinemex.findViewById(R.id.edtTelefono).performClick();
		teclear(cinemex, "9997654321");
		cinemex.findViewById(R.id.btnContinuar).performClick();
		ConfirmacioncinemexActivity confirmacion = siguiente(cinemex, ConfirmacioncinemexActivity.class);
		assertEquals("TELCEL", texto(confirmacion, R.id.txtDatoCompania));
		AlertDialog respuesta = exitosa(confirmacion.findViewById(R.id.btnAceptar));
		assertTrue(mensaje(respuesta).endsWith("CINEMEX"));
		assertEquals(4850, servidores.soap.usuarios.get(3007).saldo, 0);
	}

	@Test
	public void pegarPoneElNumeroDelPortapapeles() throws Exception {
		RecargaActivity recarga = abrir(Arranque.menuPrincipal(3008), RecargaActivity.class);
		((ClipboardManager) recarga.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("numero", "9990001122"));
		// The long press opens a popup whose ItemPegar entry pastes the clipboard's text into
		// edtTelefono.
		recarga.findViewById(R.id.edtTelefono).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ItemPegar)
				.performClick();
		assertEquals("9990001122", texto(recarga, R.id.edtTelefono));
	}

	@Test
	public void consultaListaLoGuardado() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(3009);
		// The row is inserted before the screen is opened, so the list finds it when it is built.
		guardar(RESPUESTA);
		ConsultaActivity consulta = abrir(menu, ConsultaActivity.class);
		ListView lista = (ListView) consulta.findViewById(R.id.lstRecarga);
		// getView builds the first row directly from the adapter, with no layout pass.
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("9991234567 TELCEL 100001 100 5000.00 4900.00",
				String.join(" ", texto(fila, R.id.textView1), texto(fila, R.id.textView2), texto(fila, R.id.textView4),
						texto(fila, R.id.textView9), texto(fila, R.id.textView6), texto(fila, R.id.textView8)));
	}

	@Test
	public void consultaRecargasMuestraElDetalle() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(3010);
		guardar(RESPUESTA);
		ConsultarecargasActivity consulta = abrir(menu, ConsultarecargasActivity.class);
		final GridView grid = (GridView) consulta.findViewById(R.id.gvTransacciones);
		esperar(() -> grid.getAdapter() != null);
		// The grid's adapter holds the cells one after another; item 1 is the reference, with a
		// leading space.
		assertEquals(" 100001", grid.getAdapter().getItem(1));
		// Tapping cell 3 opens the detail popup, where the phone is grouped as (999)-123-4567 and
		// the balance gets a thousands separator.
		grid.performItemClick(null, 3, 3);
		View detalle = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("(999)-123-4567", texto(detalle, R.id.tvTarjeta));
		assertEquals("$ 4,900.00", texto(detalle, R.id.textView8));
	}

	/** The replies ConfirmacionpagoActivity tells apart: ERRORU, ERROR1, not CONFIRMADA, and a short one. */
	@Test
	public void pagoRespuestasDelServidor() throws Exception {
		Arranque.menuPrincipal(3011);
		// A password the server does not accept gives the user-error message that points to the
		// settings.
		preferencias().edit().putString("contrasenia", "otra").commit();
		AlertDialog respuesta = respuesta(pago("100", "42").findViewById(R.id.btnAceptar));
		assertEquals("Error con el Usuario. Favor de Cambiar su Contaseña en Ajustes.", mensaje(respuesta));
		preferencias().edit().putString("contrasenia", "clave1").commit();
		// An amount of 0 gives the generic payment error.
		assertEquals("Error con el Pago", mensaje(respuesta(pago("0", "42").findViewById(R.id.btnAceptar))));
		// A balance of 50 cannot cover 100, so the server refuses and the balance must stay at 50.
		servidores.soap.usuarios.get(3011).saldo = 50;
		assertEquals("Saldo insuficiente", mensaje(respuesta(pago("100", "44").findViewById(R.id.btnAceptar))));
		assertEquals(50, servidores.soap.usuarios.get(3011).saldo, 0);
		// With socio 99 the reply is one the screen cannot read; it reports this with a toast
		// instead of a dialog.
		pago("100", "99").findViewById(R.id.btnAceptar).performClick();
		esperar(() -> "Error con la Informacion Recibida".equals(ShadowToast.getTextOfLatestToast()));
		// None of the four replies above may be stored.
		assertTrue(guardadas().isEmpty());
	}

	/** ConfirmarotrasActivity: a reply without CONFIRMADA is shown and not stored. */
	@Test
	public void recargaNoConfirmadaNoSeGuarda() throws Exception {
		Arranque.menuPrincipal(3012);
		// A balance of 20 cannot cover the 100 top-up, so the reply is RECHAZADA.
		servidores.soap.usuarios.get(3012).saldo = 20;
		Intent intent = new Intent().putExtra("monto", "100").putExtra("telefono", "9991234567").putExtra("socio", "03");
		ConfirmarotrasActivity confirmacion = Robolectric.buildActivity(ConfirmarotrasActivity.class, intent).setup().get();
		AlertDialog respuesta = respuesta(confirmacion.findViewById(R.id.btnAceptar));
		assertEquals("No Exitosa", shadowOf(respuesta).getTitle().toString());
		// The dialog shows the whole reply, so its tail holds the carrier, the status and the
		// reason.
		assertTrue(mensaje(respuesta).endsWith("|NEXTEL|RECHAZADA|Saldo insuficiente"));
		aceptar(respuesta);
		assertTrue(guardadas().isEmpty());

		// the request is sent while the UI thread waits; the user cancels the wait and leaves, and
		// the reply opens no dialog on the closed screen
		servidores.soap.usuarios.get(3012).saldo = 500;
		confirmacion = Robolectric.buildActivity(ConfirmarotrasActivity.class, intent).setup().get();
		confirmacion.findViewById(R.id.btnAceptar).performClick();
		// Cancels the progress dialog and closes the screen while the request is still under way.
		ShadowDialog.getLatestDialog().cancel();
		confirmacion.finish();
		// Polls for up to 200 × 50 ms = 10 s until the server has debited 500 to 400, which proves
		// the request went through.
		for (int i = 0; i < 200 && servidores.soap.usuarios.get(3012).saldo != 400; i++) {
			Thread.sleep(50);
		}
		assertEquals(400, servidores.soap.usuarios.get(3012).saldo, 0);
		// Leaves time for the reply, then runs the main looper, so that any dialog it posted would
		// now be the latest.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// The latest alert being still the progress dialog shows that no result dialog was opened.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	/**
	 * Builds the bill confirmation for a fixed 20-digit line, so each call varies only the amount
	 * and the socio.
	 */
	private static ConfirmacionpagoActivity pago(String monto, String socio) {
		Intent intent = new Intent().putExtra("monto", monto).putExtra("telefono", "12345678901234567890")
				.putExtra("socio", socio);
		return Robolectric.buildActivity(ConfirmacionpagoActivity.class, intent).setup().get();
	}

	/** Types amount and line on the keypad, tapping each field first, and presses Continuar. */
	private static void capturar(Activity pantalla, String monto, String linea) {
		pantalla.findViewById(R.id.edtMonto).performClick();
		teclear(pantalla, monto);
		pantalla.findViewById(R.id.edtTelefono).performClick();
		teclear(pantalla, linea);
		pantalla.findViewById(R.id.btnContinuar).performClick();
	}

	/** Presses the on-screen keypad's digits. */
	private static void teclear(Activity pantalla, String digitos) {
		int[] teclas = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
				R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		for (char c : digitos.toCharArray()) {
			// c − '0' turns '0'..'9' into indexes 0..9; any other character falls outside the
			// array and throws.
			pantalla.findViewById(teclas[c - '0']).performClick();
		}
	}

	private static void elegir(Activity pantalla, int id, String opcion) {
		Spinner spinner = (Spinner) pantalla.findViewById(id);
		// There is no break, so a repeated option ends on its last match, and an option that is
		// missing leaves the selection unchanged.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(opcion)) {
				spinner.setSelection(i);
			}
		}
		// Runs the main looper so the spinner's selection listener has run before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks {@code boton} and waits for the dialog with the server's answer. */
	private static AlertDialog respuesta(View boton) throws InterruptedException {
		// The dialog that was already showing is remembered, so it is not taken for the answer.
		final AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		boton.performClick();
		esperar(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The ProgressDialog is skipped because it is an AlertDialog too and is shown while
			// the request is pending.
			return d != antes && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks {@code boton} and checks that the server's answer is a success. */
	private static AlertDialog exitosa(View boton) throws InterruptedException {
		AlertDialog respuesta = respuesta(boton);
		// The failure message is the dialog body, which holds the server's text.
		assertEquals(mensaje(respuesta), "Exitosa", shadowOf(respuesta).getTitle().toString());
		return respuesta;
	}

	private static void aceptar(AlertDialog dialogo) {
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks the button posted, such as finishing the screen or starting the next one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String mensaje(AlertDialog dialogo) {
		return shadowOf(dialogo).getMessage().toString();
	}

	private static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	private static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	private static android.content.SharedPreferences preferencias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Configuracion", Context.MODE_PRIVATE);
	}

	private static void guardar(String datos) {
		// Uses the app's helper with the same name and version, so the table exists; the value is
		// bound as a parameter.
		new recargasDbHelper(RuntimeEnvironment.getApplication(), "RECARGAS", null, 1).getWritableDatabase()
				.execSQL("INSERT INTO RECARGAS (datos) VALUES (?)", new Object[] { datos });
	}

	private static List<String> guardadas() {
		List<String> filas = new ArrayList<String>();
		// Every stored row in the order the query returns it; an empty list means nothing was
		// saved.
		Cursor c = new recargasDbHelper(RuntimeEnvironment.getApplication(), "RECARGAS", null, 1)
				.getReadableDatabase().rawQuery("SELECT datos FROM RECARGAS", null);
		while (c.moveToNext()) {
			filas.add(c.getString(0));
		}
		c.close();
		return filas;
	}
}
