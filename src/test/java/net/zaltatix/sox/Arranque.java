package net.zaltatix.sox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.function.BooleanSupplier;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.zaltatix.stubs.Servidores;

/**
 * Base of the screens' tests: starts the program as a user would, stand-in servers up before each test, the
 * launcher from the manifest, then screen by screen.
 */
public abstract class Arranque {

	public static final String SERIE = "356938035643809";

	protected Servidores servidores;

	/** The stand-in servers, with the device's serial set (Robolectric plays the telephone). */
	@Before
	public void iniciarServidores() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(SERIE);
		servidores = Servidores.iniciar();
	}

	@After
	public void detenerServidores() {
		servidores.detener();
	}

	/** The activity the manifest names as launcher, started. */
	public static Activity lanzador() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> lanzadores = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0);
		Class<? extends Activity> clase = Class.forName(lanzadores.get(0).activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** The screen that {@code desde} started last, started in turn; fails if it is not of class {@code clase}. */
	public static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertTrue("no se abrio " + clase.getSimpleName(), intent != null
				&& intent.getComponent().getClassName().equals(clase.getName()));
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Presses the main menu's button for {@code clase} and returns the screen it opened. */
	public static <T extends Activity> T abrir(PrincipalActivity menu, Class<T> clase) {
		menu.getWindow().getDecorView().findViewWithTag(clase.getSimpleName()).performClick();
		return siguiente(menu, clase);
	}

	/** Runs the main looper until the condition holds (a background reply has arrived), for 10 s at most. */
	public static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("sin respuesta", condicion.getAsBoolean());
	}

	public static void escribir(Activity pantalla, int id, String texto) {
		((EditText) pantalla.findViewById(id)).setText(texto);
	}

	/** Registers user {@code usuario} from the launcher and returns the main menu it opens. */
	public static PrincipalActivity menuPrincipal(int usuario) throws Exception {
		final RegistrarActivity registro = siguiente(lanzador(), RegistrarActivity.class);
		escribir(registro, R.id.edtUsuario, String.valueOf(usuario));
		escribir(registro, R.id.edtContrasenia, "clave1");
		escribir(registro, R.id.edtEmpresa, "Abarrotes Lupita");
		escribir(registro, R.id.edtContacto, "Lupita");
		escribir(registro, R.id.edtCorreo, "lupita@correo.mx");
		escribir(registro, R.id.edtTelefono, "9991234567");
		registro.findViewById(R.id.btnRegistrar).performClick();
		esperar(() -> registro.isFinishing());
		return siguiente(registro, PrincipalActivity.class);
	}

	/** What a screen shows: the texts and hints of its views, in order. */
	public static String textos(View vista) {
		StringBuilder texto = new StringBuilder();
		if (vista instanceof TextView) {
			TextView tv = (TextView) vista;
			CharSequence t = tv.getText().length() == 0 && tv.getHint() != null ? "[" + tv.getHint() + "]" : tv.getText();
			texto.append(t).append(t.length() > 0 ? "\n" : "");
		} else if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				texto.append(textos(((ViewGroup) vista).getChildAt(i)));
			}
		}
		return texto.toString();
	}
}
