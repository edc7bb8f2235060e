/*
 * Main menu that shows the saved user number and opens screens by class name. abrir and Salir are
 * public onClick handlers for the layout's buttons.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Main menu. Each button names in its tag the screen it opens (onClick "abrir").
 */
public class PrincipalActivity extends Activity {

	public enum opType {
		CONSULTASALDO
	}

	public enum msgType {
		INFO, WARNING, ERROR
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);
		TextView txtUsuario = (TextView) findViewById(R.id.txtUsuario);
		// Shows 0 when no user has been saved.
		txtUsuario.setText(getString(R.string.usuario) + " "
				+ getSharedPreferences("Configuracion", MODE_PRIVATE).getInt("usuario", 0));
	}

	public void abrir(View v) {
		// The tag is a bare class name appended to the package name, so the tag "LoginActivity"
		// opens net.zaltatix.sox.LoginActivity.
		startActivity(new Intent().setClassName(this, getPackageName() + "." + v.getTag()));
	}

	public void Salir(View v) {
		finish();
	}
}
