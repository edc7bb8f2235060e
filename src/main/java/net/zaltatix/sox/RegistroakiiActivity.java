/*
 * Runs a registration screen that talks to a remote service. onCreate reads the stored user and
 * password from the "Configuracion" preferences, gets the telephony, connectivity and location
 * services, and prepares a spinner progress dialog. RegistroTask shows that dialog, calls
 * validarRegistro on a background thread, and in onPostExecute turns the returned code into a
 * toast or a move to CompraAkiiActivity. validarRegistro sends jsonenviar as a query parameter and
 * leaves datos or error in fields that onPostExecute reads afterwards, so those fields only mean
 * something once the task has finished. The validation helpers report their outcome as marker
 * strings and do not throw.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RegistroakiiActivity extends Activity {
	EditText edtUsuario;
	EditText edtContrasenia;
	String contrasenia;
	EditText edtEmpresa;
	String empresa="";
	EditText edtContacto;
	String contacto="";
	EditText edtCorreo;
	String correo="";
	EditText edtTelefono;
	String telefono="";
	String opcion="";
	String imei="";
	String numerotelefono="";
	String simserial="";
	String serial="";
	String operador="";
	String error="";
	String valor="";
	String datos="";
	String usuario;
	String errorTipoCampos;
	String errorCamposVacios;
	String errorCelular;
	String jsonenviar="";
	TextView txtDispositivo;
	public LocationManager locationManager;
	Intent pantalla;
	TelephonyManager tm;
	ConnectivityManager conMan;
	clsDatosAkii akii;
	clsServicios servicio;
	RegistroTask tarea;
	ProgressDialog pDialog;
	SharedPreferences preftelcel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registroakii);
		try {
			txtDispositivo=(TextView)findViewById(R.id.txtDispositivo);
			akii=new clsDatosAkii();
			tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			servicio=new clsServicios();
			preftelcel=getSharedPreferences("Configuracion", MODE_PRIVATE);
			// The user is stored as an int, so it is turned into text here; 123456 is used when no
			// value has been saved.
			usuario=String.valueOf(preftelcel.getInt("usuario", 123456));
			contrasenia=preftelcel.getString("contrasenia", "contrasenia");
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
	        pDialog = new ProgressDialog(this);
	        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pDialog.setMessage("Procesando...");
	        // Cancelling the dialog is wired in RegistroTask.onPreExecute, where it cancels the
	        // running task.
	        pDialog.setCancelable(true);
	        pDialog.setMax(100);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Opens CompraAkiiActivity directly and finishes this activity, so pressing Back does not
	 * return to this screen.
	 */
	public void Registrar(View view){
		pantalla=new Intent().setClass(this, CompraAkiiActivity.class);
		startActivity(pantalla);
		finish();
	}
	public void Cancelar(View view){
		try{
			finish();
		}	
		catch(Exception ex){
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Returns "1" when the server marks the data valid, returns the reply's own valido text for
	 * other outcomes, and returns "2" on any exception such as a network, read or JSON error;
	 * onPostExecute branches on these codes.
	 */
	public String validarRegistro(){
		Boolean registro=true;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		InputStream stream = null;
		try   {       
			String metodo="datos=";
			// The request has no body: the JSON payload travels URL-encoded after "datos=" in the
			// query string appended to the service address.
			HttpGet request = new HttpGet(servicio.getRegistroakii()+metodo+Uri.encode(jsonenviar));
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpResponse response = httpClient.execute(request);
			HttpEntity responseEntity = response.getEntity();
			stream = responseEntity.getContent();  
			InputStreamReader reader = new InputStreamReader(stream);
			StringBuilder texto = new StringBuilder();
			char[] buffer = new char[1024];
			int leidos;
			// Reads the whole response in chunks of 1024 chars until read returns -1 at the end of
			// the stream.
			while ((leidos = reader.read(buffer)) != -1) {
				texto.append(buffer, 0, leidos);
			}
			stream.close();
			// The reply is nested: the outer object carries RegistrarAkiiResult as a string, and
			// that string holds a second JSON object with valido, datos and error.
			JSONObject respuesta = new JSONObject(texto.toString());
			String resultado=respuesta.getString("RegistrarAkiiResult");
			JSONObject resobj= new JSONObject(new String(resultado));
			valor=resobj.getString("valido");
			if (valor.equals("1")){
				datos=resobj.getString("datos");
				// registro is set to true above, so a valid reply leaves datos as "3", which
				// onPostExecute treats as success.
				if (registro){
					datos="3";	
				}else{
					datos="4";
				}
			}else{
				// Kept in a field so that onPostExecute can show the server's message when the
				// code is neither "1" nor "2".
				error=resobj.getString("error");	
			}
			return valor;
		}catch(Exception e){
			e.printStackTrace();
			return "2";
		}finally{
			// Closing again after the normal close covers the paths where an exception skipped the
			// first close.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
			// A new client is created on each call, so its connection manager is shut down here to
			// release its connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
	/**
	 * Mobile data wins over Wi-Fi when both are connected or connecting, and a missing network
	 * type counts as disconnected; for example, mobile DISCONNECTED with Wi-Fi CONNECTED gives
	 * "WIFI".
	 */
	public String verificarRed() {
        NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : NetworkInfo.State.DISCONNECTED;  
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : NetworkInfo.State.DISCONNECTED; 
        String modo="";
        /**
         * modo
         * DATOS red de internet conexion de datos
         * WIFI red de wifi conexion de datos
         * USSD no hay red de internet se realiza conexion por ussd
         */
        if ((mobile == NetworkInfo.State.CONNECTED) || (mobile == NetworkInfo.State.CONNECTING)) {
        	modo="DATOS";        	
        }else if((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)){
        	modo="WIFI";
        }else{
        	modo="USSD";
        }
        return modo;
    }
	/**
	 * Returns "VALIDO" only when the user field parses as an int, so "12a" or a number above
	 * Integer.MAX_VALUE gives "NOVALIDO".
	 */
	public String validacionTipoCampos(){
		String bandera="NOVALIDO";
		try{
			Integer.parseInt(edtUsuario.getText().toString());
			bandera="VALIDO";
		}catch(Exception e){
			bandera="NOVALIDO";
		}
		return bandera;
	}
	@Override
    protected void onDestroy() {
        // Debemos dejar limpios los recursos para una correcta destruction
        // de es esta activity, sobre todo al ProgressDialog.
        // Si estuviera en ejecucion la AsynkTask la cancelamos.
        if ( pDialog != null &&	pDialog.isShowing()) {
        	pDialog.cancel();
        }
        super.onDestroy();
    }
	/**
	 * Only the user field is checked, and text made of spaces counts as filled.
	 */
	public String validacionCamposVacios(){
		String bandera="";
			if (edtUsuario.getText().toString().equals("")){
				bandera="ERROR";
			}else{
				bandera="VALIDO";	
			}
		return bandera;
	}
	/**
	 * Fills imei, numerotelefono, simserial and serial from the telephony service, with serial set
	 * to the imei value; any exception, such as a missing permission, yields "ERROR".
	 */
	public String validacionDatosCelular(){
		String bandera="ERROR";
		try{
			imei=tm.getDeviceId();
			numerotelefono=tm.getLine1Number();
			simserial=tm.getSimSerialNumber();
			serial=imei;
			bandera="VALIDO";
		}catch(Exception e){
			bandera="ERROR";
		}
		return bandera;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything shows an empty menu.
		return true;
	}
	
	private class RegistroTask extends AsyncTask<Void,Integer,String>{
    	
		@Override
		protected String doInBackground(Void... params) {
			// Publishes 5000 progress values, from 10 to 50000, before the request is made, and
			// stops early once the dialog's cancel listener has cancelled the task.
			for (int i=1; i<=5000; i++){
				publishProgress(i*10);
				if (isCancelled())
					break;
			}
			return validarRegistro();
		}
	    protected void onProgressUpdate(Integer...progreso){
			pDialog.setProgress(progreso[0]);
		}
		protected void onPreExecute(){
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
	        	@Override
	        	public void onCancel(DialogInterface arg0) {
	        		// Once the task is cancelled, isCancelled becomes true in the loop and
	        		// completion goes to onCancelled instead of onPostExecute.
	        		RegistroTask.this.cancel(true);
	        	}
			});
			pDialog.setProgress(0);
			pDialog.show();	        
		}
		protected void onPostExecute(String result){	
			try{
				pDialog.dismiss();
				// "1" means the server accepted the data, and datos then decides which toast
				// appears; "2" means validarRegistro failed; any other code shows the server's
				// error text.
				if(result.equals("1")){
					if(datos.equals("3")){
						Toast.makeText(getApplicationContext(),"Se Registro Correctamente", Toast.LENGTH_SHORT).show();
						pantalla=new Intent().setClass(RegistroakiiActivity.this, CompraAkiiActivity.class);
					   	startActivity(pantalla);
					}else{
						Toast.makeText(getApplicationContext(), "No Se Registro Correctamente con Akii", Toast.LENGTH_SHORT).show();
					}
				}else if (result.equals("2")){
					Toast.makeText(getApplicationContext(), "No Se Registro Correctamente", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}  	
		  	}catch(Exception e){
		  		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		  	}        				
		}
		@Override 
		protected void onCancelled() {  
			Toast.makeText(RegistroakiiActivity.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show(); 
		}
    }

}
