/*
 * Exercises the purchase screens end to end with Arranque's helpers. Each test registers a user,
 * opens a screen from the main menu, fills fields and clicks, then checks both the totals shown
 * and what the REST service recorded in its cabeceras, detalles and clientes lists. esperar idles
 * the main looper until a background reply lands, which is why checks that follow network calls go
 * through it. The last test writes the preferences file itself, to start a screen with no
 * registration earlier in the same run.
 */
package net.zaltatix.sox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;


/**
 * Purchases from the main menu: the cart, the e-wallet credit and the purchase history, as users 1001 (fixed
 * charge) and 1002 (percentage), the REST stand-in's clients.
 */
@RunWith(RobolectricTestRunner.class)
public class CompraTest extends Arranque {

	@Test
	public void carritoAgregaQuitaYPaga() throws Exception {
		final CompraActivity compra = abrir(Arranque.menuPrincipal(1002), CompraActivity.class);
		final CheckBox tp = (CheckBox) compra.findViewById(R.id.checkBox1);
		// Waiting until the checkbox is visible keeps the clicks below from running before the
		// screen is ready.
		esperar(() -> tp.getVisibility() == View.VISIBLE);
		tp.setChecked(true);
		agregar(compra, "150");
		tp.setChecked(false);
		((CheckBox) compra.findViewById(R.id.checkBox2)).setChecked(true);
		agregar(compra, "200");
		// Subtotal, commission and sum: 150 + 200 = 350, and 350 + 12.00 = 362.00.
		assertEquals("350 12.00 362.00", totales(compra));
		// Removes the 200 line, leaving 150 + 5.00 = 155.00; lineas later confirms that only the
		// 150 line was sent.
		compra.findViewById(R.id.imageView4).performClick();
		assertEquals("150 5.00 155.00", totales(compra));

		compra.findViewById(R.id.btnIniciar).performClick();
		WebActivity web = siguiente(compra, WebActivity.class);
		// The first header the REST service received; its Clave links the web screen and the
		// payment URL.
		JSONObject cabecera = servidores.rest.cabeceras.get(0);
		assertEquals("155.0", cabecera.getString("Total"));
		assertEquals("Clave de compra: " + cabecera.getString("Clave"), texto(web, R.id.txttexto));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl()
				.endsWith("/epaax/pago?clave=" + cabecera.getString("Clave")));
		// The commission travels as its own detail line after the product.
		assertEquals("TP-0001 Telefonia 150 | ENS-COMISION Comision 5.0", lineas());
	}

	@Test
	public void monederoConsultaSaldoEligeOtraCantidadYPaga() throws Exception {
		final NuevaCompraActivity nueva = abrir(Arranque.menuPrincipal(1002), NuevaCompraActivity.class);
		// Waits for the balance and for the loading dialog to close.
		esperar(() -> texto(nueva, R.id.txtSaldoConsulta).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Saldo: $5000.00", texto(nueva, R.id.txtSaldoConsulta));
		nueva.findViewById(R.id.btnCompra500).performClick();
		assertEquals("500 18.00 518.00", totales(nueva));

		nueva.findViewById(R.id.btnCompraOtro).performClick();
		AlertDialog otro = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) otro.findViewById(R.id.edt_Input_dialogo)).setText("99999999999");
		otro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An oversized amount is refused with a toast, and the same dialog then takes a valid one.
		assertEquals("Por favor escriba una cantidad de venta", ShadowToast.getTextOfLatestToast());
		((TextView) otro.findViewById(R.id.edt_Input_dialogo)).setText("300");
		otro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 300 + 11.00 = 311.00; for this user, 500 gave 18.00 above.
		assertEquals("300 11.00 311.00", totales(nueva));

		boton(nueva, "PDF").performClick();
		// Opening the PDF screen leaves the purchase screen usable for the payment that follows.
		siguiente(nueva, pdfActivity.class);
		nueva.findViewById(R.id.btnIniciar).performClick();
		siguiente(nueva, WebActivity.class);
		assertEquals("FW-0002 MON3 300.0 | ENS-COMISION Comision 11.0", lineas());
	}

	@Test
	public void consultaListaLasComprasYSuDetalle() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(1002);
		// Rows added straight to the REST lists before the query screen opens are what that screen
		// lists.
		servidores.rest.cabeceras.add(new JSONObject("{ID:'1',Clave:'c1',Estatus:'PAGADA',NumeroCliente:'1002',"
				+ "Total:'518.0',Fecha:'02/01/2026 10:00:00'}"));
		servidores.rest.detalles.add(new JSONObject("{IDdetalle:'1',IDcabecera:'1',NumeroTarjeta:'5002',PuntoVenta:"
				+ "'FW-0002',Asunto:'Lupita',CodigoVenta:'MON3',Telefono:'9991110002',CantidadVenta:'500.0',"
				+ "NumeroCliente:'1002',Estatus:'PAGADA',Fecha:'02/01/2026 10:00:00'}"));
		ConsultacompraActivity consulta = abrir(menu, ConsultacompraActivity.class);
		ListView lista = (ListView) consulta.findViewById(R.id.lstRecarga);
		// Each list item joins the header's client number, total and status.
		assertEquals("Numero: 1002\nTotal: 518.0\nEstatus : PAGADA", lista.getAdapter().getItem(0));
		assertEquals("02/01/2026 10:00:00", consulta.listaencabezado.get(0).getFecha());

		// Clicking row 0 opens the detail of that header.
		lista.performItemClick(null, 0, 0);
		ConsultaDetalleActivity detalle = siguiente(consulta, ConsultaDetalleActivity.class);
		assertEquals("Tipo: MON3\nMonto: 500.0\nEstatus: PAGADA",
				((ListView) detalle.findViewById(R.id.lstRecarga)).getAdapter().getItem(0));
	}

	@Test
	public void clienteOCompraRechazadosMuestranElError() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(1001);
		CompraActivity compra = abrir(menu, CompraActivity.class);
		final CheckBox tp = (CheckBox) compra.findViewById(R.id.checkBox1);
		esperar(() -> tp.getVisibility() == View.VISIBLE);
		tp.setChecked(true);
		agregar(compra, "150");
		// User 1001 has a fixed charge of 10, shown without decimals.
		assertEquals("150 10 160", totales(compra));
		// With no clients the purchase is refused and no header is stored.
		servidores.rest.clientes.clear();
		compra.findViewById(R.id.btnIniciar).performClick();
		assertEquals("Cliente no registrado", mensaje());
		assertTrue(servidores.rest.cabeceras.isEmpty());

		// Opening the cart again shows the same refusal on arrival.
		abrir(menu, CompraActivity.class);
		assertEquals("Cliente no registrado", mensaje());
		abrir(menu, NuevaCompraActivity.class);
		esperar(() -> ShadowToast.showedToast("Error en consultar los datos del cliente"));
		abrir(menu, ConsultacompraActivity.class);
		assertEquals("No tiene compras registradas", ShadowToast.getTextOfLatestToast());

		// The SOAP record for 1001 no longer holds the serial this device reports (SERIE), so the
		// balance query shows Error.
		servidores.soap.usuarios.get(1001).serie = "otro";
		final NuevaCompraActivity otroEquipo = abrir(menu, NuevaCompraActivity.class);
		esperar(() -> "Error".equals(texto(otroEquipo, R.id.txtSaldoConsulta)));
	}

	/**
	 * Android may restore the cart into a new process, where it is the first to open the preferences: those
	 * an earlier process saved when user 1001 registered.
	 */
	@Test
	public void carritoAbiertoEnUnProcesoNuevoCargaElCliente() throws Exception {
		// Written into the app's data directory before any activity runs, so the preferences are
		// read from disk, as a new process would read them.
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/Configuracion.xml");
		prefs.getParentFile().mkdirs();
		Files.write(prefs.toPath(), "<map><int name=\"usuario\" value=\"1001\" /></map>".getBytes("UTF-8"));
		final CompraActivity compra = Robolectric.buildActivity(CompraActivity.class).setup().get();
		// The checkbox appearing shows the customer was loaded from those preferences.
		esperar(() -> compra.findViewById(R.id.checkBox1).getVisibility() == View.VISIBLE);
	}

	private static void agregar(CompraActivity compra, String monto) {
		// Idles the main looper first, so work posted by earlier steps is done before typing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		escribir(compra, R.id.editText1, monto);
		compra.findViewById(R.id.imageView3).performClick();
	}

	private static String totales(Activity pantalla) {
		return texto(pantalla, R.id.txtdTotal) + " " + texto(pantalla, R.id.txtdComision) + " "
				+ texto(pantalla, R.id.txtdSumaTotal);
	}

	/** The purchase lines the REST service keeps: point of sale, code and amount. */
	private String lineas() throws Exception {
		StringBuilder texto = new StringBuilder();
		for (JSONObject linea : servidores.rest.detalles) {
			// Lines joined by ' | ', each as point of sale, code and amount, in the order stored.
			texto.append(texto.length() > 0 ? " | " : "").append(linea.getString("PuntoVenta")).append(" ")
					.append(linea.getString("CodigoVenta")).append(" ").append(linea.getString("CantidadVenta"));
		}
		return texto.toString();
	}

	private static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	private static View boton(Activity pantalla, String texto) {
		java.util.ArrayList<View> vistas = new java.util.ArrayList<View>();
		pantalla.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		// The first view carrying the text; throws if no view does.
		return vistas.get(0);
	}

	/** The message of the last alert shown, once one other than a progress dialog shows. */
	private static String mensaje() throws Exception {
		esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
