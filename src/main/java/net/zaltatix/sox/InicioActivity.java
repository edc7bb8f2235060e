package net.zaltatix.sox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Start of the program. Reads "inicio" (2 once RegistrarActivity has registered the device) and "pin"
 * from the "Configuracion" preferences: not registered -> RegistrarActivity; registered with a PIN ->
 * PinvalidarActivity; registered without one -> PinActivity.
 */
public class InicioActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inicio);
		SharedPreferences pref = getSharedPreferences("Configuracion", MODE_PRIVATE);
		Class<?> siguiente;
		if (pref.getInt("inicio", 0) != 2) {
			siguiente = RegistrarActivity.class;
		} else if (pref.contains("pin")) {
			siguiente = PinvalidarActivity.class;
		} else {
			siguiente = PinActivity.class;
		}
		startActivity(new Intent(this, siguiente));
		finish();
	}
}
