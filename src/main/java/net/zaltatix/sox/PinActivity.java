/*
 * Collects a new PIN, checks that it is non-empty, at least four characters long and positive,
 * then stores String.valueOf of the parsed number, passed through cipher.encrypt, under "pin" in
 * the private "Configuracion" preferences before moving on to PrincipalActivity.
 * PinvalidarActivity uses the same preference file, key string and cipher setup to read the value
 * back.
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
import android.widget.Toast;

public class PinActivity extends Activity {
	ImageButton btnAceptar;
	ImageButton btnCancelar;
	EditText edtPIN;
	int pin = 0;
	int valorpin = 0;
	SharedPreferences preftelcel;
	SharedPreferences.Editor editortelcel;
	String pinencriptado;
	/**
	 * Both PIN activities pass this same string to cipher.setKey before they call encrypt or
	 * decrypt.
	 */
	private static final String ALPHA_VERSION = "YOUR_16_CHAR_KEY";
	cipherSF cipher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.pin);

		btnAceptar = (ImageButton) findViewById(R.id.btnAceptar);
		btnCancelar = (ImageButton) findViewById(R.id.btnCancelar);
		edtPIN = (EditText) findViewById(R.id.edtPIN);
		preftelcel = getSharedPreferences("Configuracion", MODE_PRIVATE);
		editortelcel = preftelcel.edit();
		cipher = new cipherSF();
		cipher.setKey(ALPHA_VERSION);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PinActivity.this.finish();
			}
		});
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (edtPIN.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "No puede ser Vacio.", Toast.LENGTH_SHORT).show();
				} else {
					// Only a minimum length is checked, so entries longer than four characters go
					// on to parsing.
					if (edtPIN.getText().length() < 4) {
						Toast.makeText(getApplicationContext(), "Su PIN debe ser de 4 Digitos", Toast.LENGTH_SHORT)
								.show();
					} else {
						valorpin = Integer.parseInt((edtPIN.getText().toString()));
						if (valorpin <= 0) {
							Toast.makeText(getApplicationContext(), "No puede ser Cero o Menor que Cero.",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(PinActivity.this,

							PrincipalActivity.class);
							// The parsed number is stored, not the raw text, so leading zeros are
							// lost: "0042" parses to 42 and is saved as "42".
							pinencriptado = cipher.encrypt(String.valueOf(valorpin));
							editortelcel.putString("pin", pinencriptado);
							// commit writes synchronously, so the preference is saved before
							// PrincipalActivity starts and this screen finishes.
							editortelcel.commit();
							startActivity(intent);
							PinActivity.this.finish();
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
