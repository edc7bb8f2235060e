/*
 * Lets the user into PrincipalActivity only with the PIN saved by PinActivity. onCreate reads the
 * "pin" preference, decrypts it with the same key string and parses it once into pin. Each Aceptar
 * click then parses the typed text and compares the two integers. The forgotten-PIN link sends the
 * user to LoginActivity, and Cancelar ends the whole process rather than just closing this screen.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class PinvalidarActivity extends Activity {
	ImageButton btnAceptar;
	ImageButton btnCancelar;
	EditText edtPIN;
	TextView txtOlvidarPin;
	int pin = 0;
	int valorpin = 0;
	SharedPreferences preftelcel;
	SharedPreferences.Editor editortelcel;
	String pindesencriptado;
	private static final String ALPHA_VERSION = "YOUR_16_CHAR_KEY";
	cipherSF cipher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.pinvalidar);
		txtOlvidarPin = (TextView) findViewById(R.id.txtOlvidoPIN);
		btnAceptar = (ImageButton) findViewById(R.id.btnAceptar);
		btnCancelar = (ImageButton) findViewById(R.id.btnCancelar);
		edtPIN = (EditText) findViewById(R.id.edtPIN);
		preftelcel = getSharedPreferences("Configuracion", MODE_PRIVATE);
		editortelcel = preftelcel.edit();
		cipher = new cipherSF();
		cipher.setKey(ALPHA_VERSION);
		// When no "pin" entry exists yet, "1" is the value handed to decrypt.
		pindesencriptado = preftelcel.getString("pin", "1");
		// The stored PIN is parsed only here, so a PIN saved while this activity is alive is not
		// seen until the activity is recreated.
		pin = Integer.parseInt(cipher.decrypt(pindesencriptado));
		txtOlvidarPin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PinvalidarActivity.this,
				LoginActivity.class);
				startActivity(intent);
				// Finishing this screen means Back from LoginActivity does not return to the PIN
				// prompt.
				PinvalidarActivity.this.finish();
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// killProcess ends every activity of the app running in this process, not only
				// this one.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (edtPIN.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "No puede ser Vacio.", Toast.LENGTH_SHORT).show();
				} else {
					valorpin = Integer.parseInt((edtPIN.getText().toString()));
					if (valorpin <= 0) {
						Toast.makeText(getApplicationContext(), "No puede ser Cero o Menor que Cero.",
								Toast.LENGTH_SHORT).show();
					} else {
						// Integers are compared rather than strings, so typing "0042" matches a
						// stored 42.
						if (pin == valorpin) {
							Intent intent = new Intent(PinvalidarActivity.this, PrincipalActivity.class);
							startActivity(intent);
							PinvalidarActivity.this.finish();
						} else {
							Toast.makeText(getApplicationContext(), "El PIN No es Correcto", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
