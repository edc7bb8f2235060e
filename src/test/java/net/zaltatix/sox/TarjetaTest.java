package net.zaltatix.sox;

import static net.zaltatix.sox.Arranque.siguiente;

import java.util.ArrayList;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.zaltatix.stubs.Servidores;

/** The card-payment screens, each reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class TarjetaTest {

	private Servidores servidores;

	@Before
	public void iniciar() throws Exception {
		servidores = Arranque.servidores();
	}

	@After
	public void detener() {
		servidores.detener();
	}

	@Test
	public void submenuDeComprasLlevaAlCobroYALaConsulta() throws Exception {
		PrincipalActivity menu = Arranque.menuPrincipal(2001);
		menu.findViewById(R.id.btnCompras).performClick();
		PrincipalcompraActivity compras = siguiente(menu, PrincipalcompraActivity.class);
		pulsar(compras, "Compras");
		RegistroakiiActivity registro = siguiente(compras, RegistroakiiActivity.class);
		pulsar(registro, "Registrar");
		siguiente(registro, CompraAkiiActivity.class);
		pulsar(compras, "Consultas");
		siguiente(compras, ConsultaakiiActivity.class);
	}

	/** Taps the button of a screen that shows {@code texto}. */
	static void pulsar(Activity pantalla, String texto) {
		ArrayList<View> vistas = new ArrayList<View>();
		pantalla.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		vistas.get(0).performClick();
	}
}
