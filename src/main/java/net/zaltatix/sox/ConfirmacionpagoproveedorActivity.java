/*
 * Shows a confirmation screen for a supplier payment, built from the launching Intent's "monto",
 * "telefono" and "socio" extras, and sends the payment as a SOAP request when the user accepts.
 * The accept handler checks connectivity, decrypts the stored credentials from the "Configuracion"
 * preferences with cipherSF, fills a clsPago and starts a PagoTask. PagoTask shows the progress
 * dialog and locks orientation on the UI thread, then calls validarRecarga in the background. In
 * onPostExecute it restores orientation and picks a result dialog from the returned string.
 * recarga and cipher must be set before the task runs, because validarRecarga reads both from the
 * worker thread.
 */
package net.zaltatix.sox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConfirmacionpagoproveedorActivity extends Activity {
	
	/**
	 * Key given to cipherSF in onCreate; the stored usuario, contrasenia and serie values are all
	 * decrypted with it.
	 */
	private static final String ALPHA_VERSION = "978n71M54h37211r";
	
	/**
	 * Filled by the accept handler just before a PagoTask starts, then read by validarRecarga on
	 * the background thread.
	 */
	clsPago recarga;
	clsServicios servicio;
	
	TextView txtMonto, txtTelefono, txtCompania;
	ImageButton btnAceptar, btnCancelar;
	Boolean validarInternet = false;
	String socio, socioc, monto, usuariodesencriptado, passwordesencriptado,serialdesencriptado, movistar = "";
	AlertDialog.Builder dialogo, builder;
	SharedPreferences preftelcel;
	cipherSF cipher ;
	
	/**
	 * pDialog is built once in onCreate and reused by every PagoTask run; pd stays null here.
	 */
	ProgressDialog pDialog, pd = null;
	PagoTask tarea;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the call throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
		setContentView(R.layout.confirmacionpagoproveedor);
		
		txtMonto = (TextView) findViewById(R.id.txtDatoMonto);
		txtTelefono = (TextView) findViewById(R.id.txtDatoTelefono);
		txtCompania = (TextView) findViewById(R.id.txtDatoCompania);
		btnAceptar = (ImageButton) findViewById(R.id.btnAceptar);
		btnCancelar = (ImageButton) findViewById(R.id.btnCancelar);
		
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
	   	preftelcel = getSharedPreferences("Configuracion", Context.MODE_PRIVATE);
	   	
	   	cipher = new cipherSF();
        cipher.setKey(ALPHA_VERSION);
        
        
        pDialog = new ProgressDialog(ConfirmacionpagoproveedorActivity.this);
        pDialog.setMessage("Enviando Informacion ...");
        pDialog.setTitle("Espere un Momento ...");
        pDialog.setCancelable(false);
        
		dialogo = new AlertDialog.Builder(this);
		builder = new AlertDialog.Builder(this);
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		
		
		// The extras must include "socio", since socio.equals below throws on null; "monto" is
		// parsed as an int when the user accepts.
		Bundle parametros = this.getIntent().getExtras();
		txtMonto.setText("$ " + parametros.getString("monto"));
		monto = parametros.getString("monto");
		txtTelefono.setText(parametros.getString("telefono"));
		
		socio = parametros.getString("socio");
		
		// Only "10" and "20" set socioc; any other code leaves it null, so the company label is
		// blank.
		if (socio.equals("10")) {
			socioc = "GRUPO MODELO";
		}
		
		if (socio.equals("20")) {
			socioc = "MONDELEZ";
		}
		
		txtCompania.setText(socioc);

		// Cancel opens PrincipalActivity and finishes this screen, so Back does not come back to
		// the confirmation.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        			Intent i = new Intent(ConfirmacionpagoproveedorActivity.this,PrincipalActivity.class);
	        			startActivity(i);
	        			finish();
	               }
	           });
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        			validarInternet = validarInternetCel();
	        			if (validarInternet) {
	        				
	        				recarga = new clsPago();
	        				// The user is stored as an int, the password as text; both go through
	        				// decrypt, which returns a value that is not its ciphertext unchanged.
	        				usuariodesencriptado = cipher.decrypt(String.valueOf(preftelcel.getInt("usuario", 1)));
			        		passwordesencriptado = cipher.decrypt(preftelcel.getString("contrasenia", "contrasenia"));
			        		
			        		// parseInt throws NumberFormatException if the decrypted user or the
			        		// "monto" extra is not a whole number, for example "10.50"; nothing
			        		// here catches it.
			        		recarga.setUsuario(Integer.parseInt(usuariodesencriptado));
	        				recarga.setPassword(passwordesencriptado);
	        				// Operation code "01" is fixed for every payment sent from this
	        				// screen.
	        				recarga.setOperacion("01");
	        				recarga.setSociocomercial(socio);
	        				recarga.setMonto(Integer.parseInt(monto));
	        				recarga.setLinea(txtTelefono.getText().toString());
	        				
	        				// A new task is created on each tap, because an AsyncTask instance can
	        				// be executed only once.
	        				tarea = new PagoTask();
	        				tarea.execute();
	        				
	        			}else {
	        				
	        					dialogo.setTitle("ERROR");
	        					dialogo.setMessage("No se puede Enviar. No tiene Internet");
						
	        					dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialogo, int which) {
						                dialogo.cancel();
						            }
						        });
					
	        					dialogo.show();
						
	        			}
	        			
	               }

				// Every network reported is checked
				private Boolean validarInternetCel() {
					boolean bConectado = false;
					
					NetworkInfo[] redes = conMan.getAllNetworkInfo();
					
					for (int i = 0; i < redes.length; i++) {

						// Any connected entry from getAllNetworkInfo counts as internet.
						if (redes[i].getState() == NetworkInfo.State.CONNECTED) {

							bConectado = true;

						}
					}
					return bConectado;
				}
	           });
		
		
	}
	
	
	 private class PagoTask extends AsyncTask<Void, Integer, String> {
		 
		 @Override
		 protected String doInBackground(Void... params) {
			 
			 
			 // Publishes 5000 progress values (10, 20 … 50000) before the request. Cancelling
			 // breaks the loop early, but validarRecarga is still called after it.
			 for (int i = 1; i <= 5000; i++) {
				 
				 
				publishProgress(i*10);
				
				if(isCancelled()) {
				break;
				}
			 }
				// The reply string returned here becomes the result passed to onPostExecute.
				return validarRecarga();
	 }
		
		 @Override
		 protected void onProgressUpdate(Integer... values) {
			 // Runs on the UI thread, so it can update the dialog directly.
			 int progreso = values[0].intValue();
			 pDialog.setProgress(progreso);
		}
		 
		 
			@Override
			protected void onPreExecute() {
					// Orientation is pinned while the request runs, so a rotation does not
					// recreate the activity under the task; onPostExecute releases it.
					lockOrientation(ConfirmacionpagoproveedorActivity.this);
					// Cancelling the dialog cancels the task with interruption; after that,
					// onCancelled runs instead of onPostExecute.
					pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
								PagoTask.this.cancel(true);
							}
					});
	
			pDialog.setProgress(0);
			pDialog.show();
			}
		 
		 
		@Override
		protected void onPostExecute(String result) {
				pDialog.dismiss();
				unlockScreenOrientation();
			
				// Only "ERRORU" and "ERROR1" are matched exactly; every other reply text goes to
				// the success branch. "ERROR1" is also what validarRecarga returns when the SOAP
				// call throws.
				if (result.equals("ERRORU")) {
			
					builder.setTitle("ERROR");
					builder.setMessage("Error con el Usuario. Favor de Cambiar su Contaseña en Ajustes.");  
	                 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface builder, int which) {
	                    	 
	                   	  // FLAG_ACTIVITY_CLEAR_TOP reuses an existing PrincipalActivity in the
	                   	  // task and closes the activities above it.
	                   	  Intent i = new Intent(getBaseContext(),PrincipalActivity.class);
	                   	  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                  	  startActivity(i);
	                  	  finish();
	                  	  builder.cancel();
	                     }
	                 });
	                 builder.show();   
			
				}else if(result.equals("ERROR1")){
	
					builder.setTitle("ERROR");
					builder.setMessage("Error con el Pago");  
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface builder, int which) {
	                   	  // On a payment error only this screen finishes, which returns to
	                   	  // whatever started it.
	                   	  ConfirmacionpagoproveedorActivity.this.finish();
	                         builder.cancel();
	                     }
					});
					builder.show();  

				}else {
					
					builder.setTitle("PAGO DE PROVEEDOR");
					builder.setMessage("Se ha Efectuado el Pago de Proveedor Exitosamente.");  
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface builder, int which) {
								Intent i = new Intent(getBaseContext(),PrincipalActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
								builder.cancel();
						}
					});
					builder.show();  
				
			}
		
		}
	
			@Override
			protected void onCancelled() {
					Toast.makeText(ConfirmacionpagoproveedorActivity.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
			}
	
	 }
	
	 /**
	  * Builds the request from recarga plus the decrypted stored serial and returns the service's
	  * reply text, or "ERROR1" for any exception. It runs on PagoTask's worker thread, so it must
	  * not touch views.
	  */
	 public String validarRecarga() {
		 servicio = new clsServicios();
		 SoapObject request = new SoapObject(servicio.getNAMESPACE(), servicio.getMETHODNAMEPAGO());
		
		 // When no "serie" is saved, the default string is passed through decrypt in the same way
		 // as a stored value.
		 serialdesencriptado = cipher.decrypt(preftelcel.getString("serie", "12345678"));
		 request.addProperty("usuario", recarga.getUsuario());
		 request.addProperty("contrasenia", recarga.getPassword());
		 request.addProperty("operacion", recarga.getOperacion());
		 request.addProperty("sociocomercial", recarga.getSociocomercial());
		 request.addProperty("monto", recarga.getMonto());
		 request.addProperty("linea",  recarga.getLinea());
		 request.addProperty("serie",  serialdesencriptado);
        
		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		 // dotNet = true makes ksoap2 encode the request in the form .NET web services expect.
		 envelope.dotNet = true;

		 envelope.setOutputSoapObject(request);
        
         HttpTransportSE androidHttpTransport = new HttpTransportSE(servicio.getURLPRUEBA());
		 String respuesta;
        
         try {
        	
        	androidHttpTransport.call(servicio.getSOAPACTIONPAGO(), envelope);
        	// The cast expects a primitive reply; a complex reply throws ClassCastException, which
        	// the catch below turns into "ERROR1".
        	SoapPrimitive result = (SoapPrimitive)envelope.getResponse();
        	
        	respuesta = result.toString();
         } catch (Exception e) {
        	e.printStackTrace();
        	respuesta = "ERROR1";
         }
		
		return respuesta;
		
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    Toast.makeText(getApplicationContext(), "USSD: "+requestCode+" "+resultCode+ " " + data, Toast.LENGTH_SHORT).show(); 
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Turns the current configuration and the display rotation into a fixed orientation. For
	 * example, landscape at ROTATION_270 gives REVERSE_LANDSCAPE, and portrait at ROTATION_180
	 * gives REVERSE_PORTRAIT. Any other configuration value leaves 0, which is
	 * SCREEN_ORIENTATION_LANDSCAPE.
	 */
	public static void lockOrientation(Activity activity) {
	    Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int rotation = display.getRotation();
	    int tempOrientation = activity.getResources().getConfiguration().orientation;
	    int orientation = 0;
	    switch(tempOrientation) {
	        case Configuration.ORIENTATION_LANDSCAPE:
	            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	            else
	                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	            break;
	        case Configuration.ORIENTATION_PORTRAIT:
	            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	            else
	                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	            break;
	    }

	    activity.setRequestedOrientation(orientation);
	}
	
	/**
	 * Releases the lock by handing orientation to the sensor, rather than restoring whatever was
	 * requested before.
	 */
	private void unlockScreenOrientation() {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	

}
