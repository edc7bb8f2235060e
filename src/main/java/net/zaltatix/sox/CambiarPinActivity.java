/*
 * Lets the user replace the stored PIN after confirming the current one. onCreate reads the
 * encrypted value under "pin" from the private "Configuracion" preferences, decrypts it with
 * cipherSF keyed by ALPHA_VERSION and keeps it as an int. The accept listener compares the typed
 * old PIN with that int and, on a match, encrypts the new text with the same cipher object and
 * commits it under the same key. Each failed check shows a Toast and leaves the screen open.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class CambiarPinActivity extends Activity {
	/**
	 * Key given to cipherSF.setKey; one cipher object both decrypts the stored PIN and encrypts
	 * the replacement, so both directions use this key.
	 */
	private static final String ALPHA_VERSION = "YOUR_16_CHAR_KEY";

	EditText edtPINAnterior, edtPIN;
	ImageButton btnAceptar, btnCancelar;
	
	SharedPreferences preftelcel;
	SharedPreferences.Editor editortelcel;

	String pindesencriptado, pinencriptado;

	cipherSF cipher;

	/**
	 * Decrypted current PIN, set once in onCreate and compared numerically in the accept listener.
	 */
	int pin = 0;
	int valorpin = 0;
	int valorpinanterior = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		setContentView(R.layout.cambiarpin);

		btnAceptar = (ImageButton) findViewById(R.id.btnAceptar);
		btnCancelar = (ImageButton) findViewById(R.id.btnCancelar);

		edtPINAnterior = (EditText) findViewById(R.id.edtPINAnterior);
		edtPIN = (EditText) findViewById(R.id.edtPIN);

		preftelcel = getSharedPreferences("Configuracion",	Context.MODE_PRIVATE);
		editortelcel = preftelcel.edit();

		cipher = new cipherSF();
		cipher.setKey(ALPHA_VERSION);
		// The stored value is decrypted and parsed just below; Integer.parseInt throws
		// NumberFormatException if the decrypted text is not a decimal integer, and nothing here
		// catches it.
		pindesencriptado = preftelcel.getString("pin", "1");

		// ////////desencrytamos
		pin = Integer.parseInt(cipher.decrypt(pindesencriptado));
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!edtPIN.getText().toString().equals("")
						&& !edtPINAnterior.getText().toString().equals("")) {

					// Only lengths under four are rejected; longer entries go on to parsing.
					if(edtPIN.getText().length()<4)
					{
						Toast.makeText(getApplicationContext(),"Su PIN debe ser de 4 Digitos", Toast.LENGTH_SHORT).show();	
					}
					else
					{
						valorpin = Integer.parseInt(edtPIN.getText().toString());
						 valorpinanterior =
						 Integer.parseInt(edtPINAnterior.getText().toString());

						// The comparison is numeric: typing "0123" as the old PIN matches a stored
						// 123, while "0000" parses to 0 and is refused here.
						if (valorpin > 0 && valorpinanterior > 0) {
							if (pin == valorpinanterior) {
								// The raw text, not valorpin, is encrypted, so leading zeros are
								// kept in storage; a saved "0123" later decrypts and parses back
								// to 123.
								pinencriptado = cipher.encrypt(edtPIN.getText()
										.toString());
								editortelcel.putString("pin", pinencriptado);
								editortelcel.commit();		
								Toast.makeText(getApplicationContext(),	"El PIN Se ha Cambiado Correctamente.",	Toast.LENGTH_SHORT).show();
								finish();
							} 
							else
							{
								Toast.makeText(getApplicationContext(),"El PIN Anterior No es Correcto. Favor de Verificarlo.", Toast.LENGTH_SHORT).show();	
							}
						} 
						else
						{
							Toast.makeText(getApplicationContext(),	"No puede ser Cero o Menor que Cero.", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "No puede ser Vacio.",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
