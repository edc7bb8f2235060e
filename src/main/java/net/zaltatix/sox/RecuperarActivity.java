/*
 * Screen that asks for a user number and, once the field is filled and a network is connected,
 * sends that number to a SOAP web service on a background task. The send handler builds a
 * clsRecuperar holding the number and starts RecuperarTask. That task shows the progress dialog
 * and locks the orientation, then makes the call off the main thread. On the UI thread it then
 * unlocks the orientation and either returns to LoginActivity when the service answers "true" or
 * shows the answer as a toast. The fields recuperar and servicio are shared between the click
 * handler and the task.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RecuperarActivity extends Activity {
	private static final String ALPHA_VERSION = "978n71M54h37211r";
	ConnectivityManager conMan ;
	SharedPreferences preftelcel;

	EditText edtUsuario;
	EditText edtCorreo;
	

	ImageButton btnEnviar;
	ImageButton btnCancelar;
	
	RecuperarTask tarea;
	AlertDialog.Builder builder;
	/**
	 * Results of the latest checks, overwritten on each press of the send button.
	 */
	Boolean verificaCampos = false;
	Boolean validarInternet = false;
	
	 ProgressDialog pDialog;
	 clsRecuperar recuperar;
	 clsServicios servicio; 
	 String respuesta = "si";
	 String con = "";
	 ProgressDialog pd = null;

	 @SuppressLint("NewApi")
	@Override
	        protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.recuperar);
	  //SE PERMITE EL ACCESO A LA RED DESDE EL HILO PRINCIPAL
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

	
	    btnCancelar = (ImageButton)findViewById(R.id.btnCancelar);
	    btnEnviar = (ImageButton)findViewById(R.id.btnEnviar);
	    edtCorreo = (EditText)findViewById(R.id.edtCorreo);
	    edtUsuario = (EditText)findViewById(R.id.edtUsuario);
	    builder = new AlertDialog.Builder(this);
 		preftelcel = getSharedPreferences("Configuracion", MODE_PRIVATE);
	    conMan =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	 
	    
		// One dialog is built here and reused by every RecuperarTask run; being non-cancelable, it
		// closes through dismiss in onPostExecute.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Enviando Informacion ...");
		pDialog.setTitle("Espere un Momento ...");
		pDialog.setCancelable(false);

		
	    
	    
     btnCancelar.setOnClickListener(new View.OnClickListener() {

          public void onClick(View v) {
        	  finish();
           }
        });
   
 btnEnviar.setOnClickListener(new View.OnClickListener() {

     public void onClick(View v) {
     
    	 // Only emptiness is checked here; Integer.parseInt below throws NumberFormatException for
    	 // text that is not a decimal int, such as "12a" or "3000000000".
    	 verificaCampos = verificarCamposVacios();
    	 
    	 if(verificaCampos){
    	     //VALIDA SI EXISTE ALGUN TIPO DE CONEXION 
    	    	
    	    	validarInternet = validarInternetCel();
        	if(validarInternet){
        		recuperar = new clsRecuperar();
        	           	// Only the user number reaches the service; RecuperarContrasenia sends
        	           	// just the usuario property, and the other fields get the text "NO".
        	           	recuperar.setUsuario(Integer.parseInt(edtUsuario.getText().toString()));
        	           	recuperar.setPassword("NO");
        	           	recuperar.setEmail("NO");
        	           	recuperar.setSerial("NO");
        	           	// A new task is created per click because an AsyncTask instance can be
        	           	// executed only once.
        	           	tarea = new RecuperarTask();
        	           	tarea.execute();
    		}else{
    			// The single builder is reused for every error, so title, message and button are
    			// set again before each show().
    			builder.setTitle("Error");
    			builder.setMessage("No tiene Datos o no esta conectado por WIFI");
    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
    			builder.show();
    		}
    	 }else{
    		 builder.setTitle("Error");
				builder.setMessage("Favor de Colocar su Numero de Usuario");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show(); 
    	 }
      }
   /******************VALIDACION DE INTERNET DE CELULAR**************************/
   private Boolean validarInternetCel() {
   	boolean bConectado = false;
           NetworkInfo[] redes = conMan.getAllNetworkInfo();

           // Only the first two entries of getAllNetworkInfo are examined, and any CONNECTED one
           // makes the result true. Entries [DISCONNECTED, CONNECTED] give true at i=1, a
           // connected third entry is ignored, and an empty array gives false.
           for(int i=0; i<2 && i<redes.length; i++){
         	  if(redes[i].getState() == NetworkInfo.State.CONNECTED){
         		  bConectado = true;
         	  }
           }

           return bConectado;
}
   private Boolean verificarCamposVacios(){
	   // Empty text gives false; whitespace such as " " counts as filled.
	   if (edtUsuario.getText().toString().equals("")){
		   return false;
	   }else{
		   return true;
	   }	
   }
   });


}
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }
	 /******************BLOQUEA LA ROTACION DE PANTALLA EN LA ORIENTACION ACTUAL************************/
	 public static void lockOrientation(Activity activity) {
		  // Fixes the activity to the orientation it is showing by combining the configuration's
		  // portrait or landscape flag with the display rotation.
		  Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		      int rotation     = display.getRotation();
		      int tempOrientation = activity.getResources().getConfiguration().orientation;
		      int orientation  = 0;

		      switch (tempOrientation) {
		    case Configuration.ORIENTATION_PORTRAIT:
		        // In portrait, rotation 0 or 270 maps to normal portrait and 90 or 180 to reverse
		        // portrait.
		        if  (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
		            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		        else
		            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		        break;
		      case Configuration.ORIENTATION_LANDSCAPE:
		        // In landscape, rotation 0 or 90 maps to normal landscape and 180 or 270 to
		        // reverse landscape.
		        if  (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
		            orientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		        else
		            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		        break;
		    // For any other configuration value orientation stays 0, the value of
		    // SCREEN_ORIENTATION_LANDSCAPE, so landscape is requested.
		    default:
		        break;
		    }
		    activity.setRequestedOrientation(orientation);
		}
	 /*************** *******************************PROCEDIMIENTO PARA RECUPERAR LA CONTRASENIA DEL USUARIO ************/
	     private class RecuperarTask extends AsyncTask<Void, Integer, String> {

	    	  protected String doInBackground(Void... params) {
	    	    // Publishes 5000 values 10, 20, … 50000 to onProgressUpdate, leaving the loop
	    	    // early once cancel has been requested.
	    	    for (int i = 1; i <= 5000; i++) {
	    	      publishProgress(i*10);
	    	      if (isCancelled())
	    	        break;
	    	    }
	    	    // The returned string goes to onPostExecute, or to onCancelled instead if the task
	    	    // was cancelled.
	    	    return RecuperarContrasenia();
	    	  }
	    	  public String RecuperarContrasenia(){

				// Builds a SOAP 1.1 request for the service's recovery method with one usuario
				// property, read from the recuperar object set by the click handler.
				servicio = new clsServicios(); 
				SoapObject request = new SoapObject(servicio.getNAMESPACE(),
						servicio.getMETHODNAMERECUPERAR());
				request.addProperty("usuario", recuperar.getUsuario());
				
				//ENVIAR INFORMACION AL WEBSERVICE

				// CREA EL SOBRE DE LA PRIMITIVA SOAP
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// dotNet = true switches ksoap2 to the serialization style it uses for .NET web
				// services.
				envelope.dotNet = true;
				// LE AGREGAMOS LA PETICION DE DESTINO
				envelope.setOutputSoapObject(request);
				// MEDIO DE TRANSPORTE DESTINO (DIRECCION DEL SERVICIO)
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						servicio.getURLPRUEBA());
				// ENVIAR LA INFORMACION DE LA PRIMITIVA HACIA EL OBJETO ENVELOPE
				
				
				String respuestawebserver;
				// Any exception from the transport or the cast is caught and the fixed text
				// "Problemas con la Informacion" is returned, which onPostExecute shows as a
				// toast.
				try {
						androidHttpTransport.call(servicio.getSOAPACTIONRECUPERAR(), envelope);
					// The answer must be a primitive; a complex response makes this cast throw,
					// handled below.
					SoapPrimitive s = (SoapPrimitive) envelope.getResponse();
					respuestawebserver = s.toString();
				} catch (Exception e) {
					e.printStackTrace();
					respuestawebserver = "Problemas con la Informacion";
				}
				return respuestawebserver.toString();
}
	    	  protected void onProgressUpdate(Integer... values) {
	        int progreso = values[0].intValue();
	        // Runs on the UI thread for each value from publishProgress.
	        pDialog.setProgress(progreso);
	    	  }
	    	  protected void onPreExecute() {
		  		  // Locks the orientation for the length of the request; onPostExecute releases
		  		  // it.
		  		  lockOrientation(RecuperarActivity.this);
	    	    pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	      public void onCancel(DialogInterface dialog) {
	    	    	  // cancel(true) also interrupts the background thread.
	    	    	  RecuperarTask.this.cancel(true);
	    	      }
	    	    });
	          pDialog.setProgress(0);
	          pDialog.show();
	    	  }
	    	  protected void onPostExecute(String result) {
	    		
	    		  pDialog.dismiss();
	    		  // Releases the lock set in onPreExecute so the system chooses the orientation
	    		  // again.
	    		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    			// Only the exact string "true" counts as success; any other answer, including
	    			// the error text, is shown as it is.
	    			if(result.equals("true")){
	    				Toast.makeText(getApplicationContext(),
	    						"Se Enviado el Correo. Favor De Verificarlo", Toast.LENGTH_LONG).show();	    				
	    				Intent next = new Intent(RecuperarActivity.this, LoginActivity.class);
							startActivity(next);
							// Closing this screen keeps it out of the back stack behind
							// LoginActivity.
							finish();	    				
	    				
	    			}else{
	    				Toast.makeText(getApplicationContext(),
	    						"" + result, Toast.LENGTH_LONG).show();
	    			}
	    	  }
	    	  protected void onCancelled() {
	    	    Toast.makeText(RecuperarActivity.this, "Tarea cancelada!",
	    	        Toast.LENGTH_SHORT).show();
	    	  }
	    	}
	
}
