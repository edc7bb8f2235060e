package net.zaltatix.sox;

import android.os.Bundle;

/**
 * Confirms a top-up for the main carriers (RecargaActivity): ConfirmarotrasActivity's job (SOAP EnviarRecarga,
 * reply stored in RECARGAS), naming also the carriers that screen does not.
 */
public class ConfirmacionActivity extends ConfirmarotrasActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (socio.equals("01")) {
			socioc = "Telcel";
		}
		if (socio.equals("20")) {
			socioc = "Virgin";
		}
		if (socio.equals("02U")) {
			socioc = "Unefon";
		}
		txtCompania.setText(socioc);
	}
}
