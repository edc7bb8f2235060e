/*
 * Drives the app's first-run screens under Robolectric. Each test first calls
 * Arranque.menuPrincipal with its own user number, then relaunches the launcher activity and
 * follows the screens it opens. The tests share state in two places: the "Configuracion"
 * preferences (keys inicio, serie, pin, usuario) and the server-side user records in
 * servidores.soap.usuarios. Separate numbers keep one test's records away from another's. Results
 * that show up later, such as toasts, the login notice or a screen finishing, are polled with
 * esperar instead of being asserted at once.
 */
package net.zaltatix.sox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;


/** The start, registration, PIN, login and the main menu, each reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest extends Arranque {

	/** The program's start (README's start command runs this): prints what the first screen shows. */
	@Test
	public void arranque() throws Exception {
		// The launcher is expected to hand over to RegistrarActivity here, so siguiente is asked
		// for that class.
		Activity primera = Arranque.lanzador();
		RegistrarActivity registro = siguiente(primera, RegistrarActivity.class);
		String pantalla = Arranque.textos(registro.getWindow().getDecorView());
		// Prints the registration window's texts and then those of the latest dialog shown over
		// it, so the start command shows both on standard output.
		System.out.println("== Primera pantalla: " + registro.getTitle() + "\n" + pantalla + "== Aviso:\n"
				+ Arranque.textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// The assertion message is the whole screen text, so a failure shows what the screen held
		// instead of the label.
		assertTrue(pantalla, pantalla.contains("[Usuario]"));
	}

	@Test
	public void registroGuardaElUsuarioYAbreElMenu() throws Exception {
		// The checks below show what menuPrincipal(1001) must leave behind: inicio set to 2, the
		// series, the user label and the password on the server.
		PrincipalActivity menu = Arranque.menuPrincipal(1001);
		SharedPreferences pref = menu.getSharedPreferences("Configuracion", Activity.MODE_PRIVATE);
		// The default of 0 makes a missing key fail the check instead of passing.
		assertEquals(2, pref.getInt("inicio", 0));
		assertEquals(Arranque.SERIE, pref.getString("serie", ""));
		assertEquals("Usuario 1001", ((TextView) menu.findViewById(R.id.txtUsuario)).getText().toString());
		// The later login tests type "clave1", so they depend on this password being stored for
		// their users.
		assertEquals("clave1", servidores.soap.usuarios.get(1001).contrasenia);
	}

	@Test
	public void registroRechazadoOIncompletoDaSuMensaje() throws Exception {
		Arranque.menuPrincipal(1002);
		// Clearing the preferences makes the launcher start at registration again, although user
		// 1002 already exists on the server.
		getPreferencias().edit().clear().commit();
		final RegistrarActivity registro = siguiente(Arranque.lanzador(), RegistrarActivity.class);
		// With every field empty, the click must stop at the validation dialog.
		registro.findViewById(R.id.btnRegistrar).performClick();
		assertEquals("Favor de Llenar Todos los Campos", mensajeDeDialogo());
		// Every field except the e-mail gets "1002", the number menuPrincipal registered above,
		// and the test expects the server to refuse that registration.
		for (int id : new int[] { R.id.edtUsuario, R.id.edtContrasenia, R.id.edtEmpresa, R.id.edtContacto,
				R.id.edtTelefono }) {
			escribir(registro, id, "1002");
		}
		escribir(registro, R.id.edtCorreo, "otro@correo.mx");
		registro.findViewById(R.id.btnRegistrar).performClick();
		esperar(() -> "No se Ha Podido Registrar Intente de Nuevo".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the screen stays open, so the user can correct the fields and retry.
		assertTrue(!registro.isFinishing());
	}

	@Test
	public void pinSeFijaSeValidaYSeCambia() throws Exception {
		Arranque.menuPrincipal(1003);
		// A registered user with no PIN is expected to reach PinActivity from the launcher.
		PinActivity pin = siguiente(Arranque.lanzador(), PinActivity.class);
		escribir(pin, R.id.edtPIN, "4321");
		pin.findViewById(R.id.btnAceptar).performClick();
		siguiente(pin, PrincipalActivity.class);
		// The assertion only requires that the stored value does not hold the four digits as
		// typed.
		assertTrue(!getPreferencias().getString("pin", "").contains("4321"));

		PinvalidarActivity validar = siguiente(Arranque.lanzador(), PinvalidarActivity.class);
		escribir(validar, R.id.edtPIN, "1111");
		validar.findViewById(R.id.btnAceptar).performClick();
		// With the wrong PIN 1111 no activity is started, so the user stays on the validation
		// screen.
		assertEquals(null, org.robolectric.Shadows.shadowOf(validar).getNextStartedActivity());
		escribir(validar, R.id.edtPIN, "4321");
		validar.findViewById(R.id.btnAceptar).performClick();
		PrincipalActivity menu = siguiente(validar, PrincipalActivity.class);

		menu.findViewById(R.id.btnConfiguracion).performClick();
		CambiarPinActivity cambiar = siguiente(menu, CambiarPinActivity.class);
		// The change needs the current PIN in edtPINAnterior; the relaunch below proves that 8765
		// replaced 4321.
		escribir(cambiar, R.id.edtPINAnterior, "4321");
		escribir(cambiar, R.id.edtPIN, "8765");
		cambiar.findViewById(R.id.btnAceptar).performClick();
		validar = siguiente(Arranque.lanzador(), PinvalidarActivity.class);
		escribir(validar, R.id.edtPIN, "8765");
		validar.findViewById(R.id.btnAceptar).performClick();
		siguiente(validar, PrincipalActivity.class);
	}

	@Test
	public void pinOlvidadoLlevaAlLoginYAlRecuperar() throws Exception {
		Arranque.menuPrincipal(1004);
		// The PIN is forced to 1234 and usuario to 0, so the launcher asks for a PIN and a
		// successful login must write 1004 back.
		getPreferencias().edit().putString("pin", "1234").putInt("usuario", 0).commit();
		PinvalidarActivity validar = siguiente(Arranque.lanzador(), PinvalidarActivity.class);
		validar.findViewById(R.id.txtOlvidoPIN).performClick();
		final LoginActivity login = siguiente(validar, LoginActivity.class);

		escribir(login, R.id.edtUsuario, "1004");
		escribir(login, R.id.edtContrasenia, "mala");
		login.findViewById(R.id.btnEntrar).performClick();
		final TextView aviso = (TextView) login.findViewById(R.id.txtAviso);
		// Waits for any text first; the exact message is checked once the server's answer has
		// arrived.
		esperar(() -> aviso.length() > 0);
		assertEquals("Usuario o contrasenia incorrectos", aviso.getText().toString());

		escribir(login, R.id.edtContrasenia, "clave1");
		login.findViewById(R.id.btnEntrar).performClick();
		esperar(() -> login.isFinishing());
		siguiente(login, PinActivity.class);
		assertEquals(1004, getPreferencias().getInt("usuario", 0));

		// The finished login instance is reused: its forgot-password link still opens
		// RecuperarActivity.
		login.findViewById(R.id.txtOlvido).performClick();
		final RecuperarActivity recuperar = siguiente(login, RecuperarActivity.class);
		escribir(recuperar, R.id.edtUsuario, "1004");
		escribir(recuperar, R.id.edtCorreo, "lupita@correo.mx");
		recuperar.findViewById(R.id.btnEnviar).performClick();
		esperar(() -> recuperar.isFinishing());
		siguiente(recuperar, LoginActivity.class);
	}

	/**
	 * Reads the same preferences file the activities use, through the application context.
	 */
	private static SharedPreferences getPreferencias() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Configuracion",
				Activity.MODE_PRIVATE);
	}

	private static String mensajeDeDialogo() {
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
