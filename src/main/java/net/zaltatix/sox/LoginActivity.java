/*
 * btnEntrar checks its inputs in order: numeric user, then password, then device id. The first
 * failure stops with a message in txtAviso and sends no request. LoginTask calls validarUsuario in
 * the background and handles its reply on the UI thread. The login field is shared: the click
 * handler fills it, validarUsuario reads it, and onPostExecute saves it.
 */
package net.zaltatix.sox;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Login: SOAP ValidacionUsuario with user, password and the device serial. On "true" the user, password and
 * serial are saved in the "Configuracion" preferences and PinActivity opens to set the PIN; otherwise the
 * reply shows in txtAviso. txtOlvido opens RecuperarActivity.
 */
public class LoginActivity extends Activity {
	EditText edtUsuario;
	EditText edtContrasenia;
	TextView txtAviso;
	clsLogin login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		edtUsuario = (EditText) findViewById(R.id.edtUsuario);
		edtContrasenia = (EditText) findViewById(R.id.edtContrasenia);
		txtAviso = (TextView) findViewById(R.id.txtAviso);
		findViewById(R.id.txtOlvido).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RecuperarActivity.class));
			}
		});
		findViewById(R.id.btnEntrar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login = new clsLogin();
				try {
					// The user must parse as an int; for example, "12a" stops here.
					login.setUsuario(Integer.parseInt(edtUsuario.getText().toString()));
				} catch (NumberFormatException e) {
					txtAviso.setText("El usuario debe ser numerico");
					return;
				}
				login.setPassword(edtContrasenia.getText().toString());
				try {
					// Any exception from the telephony lookup stops the login before a request is
					// made.
					login.setSerial(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
				} catch (Exception e) {
					txtAviso.setText("Error con el Celular");
					return;
				}
				// Android does not allow network calls on the main thread, so the SOAP call runs
				// in the AsyncTask.
				new LoginTask().execute();
			}
		});
	}

	public String validarUsuario() {
		clsServicios servicio = new clsServicios();
		SoapObject request = new SoapObject(servicio.getNAMESPACE(), servicio.getMETHODNAMELOGIN());
		request.addProperty("usuario", login.getUsuario());
		request.addProperty("contrasenia", login.getPassword());
		request.addProperty("serie", login.getSerial());
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		try {
			new HttpTransportSE(servicio.getURLPRUEBA()).call(servicio.getSOAPACTIONLOGIN(), envelope);
			// The reply is expected to be a simple value. Any other type throws, and the catch
			// below turns it into the fixed error text.
			return ((SoapPrimitive) envelope.getResponse()).toString();
		} catch (Exception e) {
			return "Problemas con la Informacion";
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... params) {
			return validarUsuario();
		}

		protected void onPostExecute(String result) {
			// Only the exact reply "true" logs in. The fixed error text and any other reply are
			// shown in txtAviso.
			if (result.equals("true")) {
				SharedPreferences.Editor editor = getSharedPreferences("Configuracion", MODE_PRIVATE).edit();
				editor.putInt("usuario", login.getUsuario());
				editor.putString("contrasenia", login.getPassword());
				editor.putString("serie", login.getSerial());
				// commit writes synchronously, so the values are stored before the next screen
				// starts.
				editor.commit();
				startActivity(new Intent(LoginActivity.this, PinActivity.class));
				// Removes the login screen from the back stack.
				finish();
			} else {
				txtAviso.setText(result);
			}
		}
	}
}
