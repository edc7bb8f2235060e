/*
 * Registration screen that collects user number, password, company, contact, email and phone and
 * sends them to a SOAP web service through RegistrarTask. On start it shows an information dialog.
 * The register button runs its checks in order: device identifiers, empty fields, field types,
 * then available network. The first failure shows an error dialog; otherwise a clsRegistro is
 * filled and the task started. The task calls validarRegistro in the background, and on a "true"
 * answer it opens PrincipalActivity and saves the user's data and the chosen network into the
 * "Configuracion" preferences. The fields serial, opcion and registro are set in the click handler
 * and read later by validarRegistro and onPostExecute.
 */
package net.zaltatix.sox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegistrarActivity extends Activity {
	/**
	 * Recreated by validarRegistro on each call.
	 */
	HttpTransportSE androidHttpTransport;
	SoapSerializationEnvelope envelope;
	
	TelephonyManager tm;
	ConnectivityManager conMan ;
	SharedPreferences preftelcel;
	SharedPreferences.Editor editortelcel;
	
	ImageButton btnRegistrar;
	ImageButton btnCancelar;
	AlertDialog.Builder dialogo2;
	Dialog dialogo;
	
	String errorCelular;
	String errorCamposVacios;
	String errorTipoCampos;
	EditText edtUsuario;
	EditText edtContrasenia;
	EditText edtEmpresa;
	EditText edtContacto;
	EditText edtCorreo;
	EditText edtTelefono;
		
	RegistrarTask tarea;
	 ProgressDialog pDialog;
	 SoapObject request;
	 clsRegistro registro;
	 SoapPrimitive resultado;
	 clsServicios servicio; 
	 ProgressDialog barra ; 
	 	 
	 String empresa ="";
	 String contacto ="";
	 String correo ="";
	 String telefono ="";
	 String opcion ="";
	 /**
	  * Filled by validacionDatosCelular; of these only serial is sent and saved.
	  */
	 String imei="";
	 String numerotelefono="";
	 String simserial="";
	 String serial="";
	 String operador="";
	 ProgressDialog pd = null;

		    
	 @SuppressLint("NewApi")
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       setContentView(R.layout.registrar);
	     
		//SE PERMITE EL ACCESO A LA RED DESDE EL HILO PRINCIPAL
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

	
	 btnRegistrar = (ImageButton)findViewById(R.id.btnRegistrar);
	 btnCancelar = (ImageButton)findViewById(R.id.btnCancelar);
	 edtUsuario = (EditText)findViewById(R.id.edtUsuario);
	 edtContrasenia = (EditText)findViewById(R.id.edtContrasenia);
	 edtEmpresa = (EditText)findViewById(R.id.edtEmpresa);
	 edtContacto = (EditText)findViewById(R.id.edtContacto);
	 edtCorreo = (EditText)findViewById(R.id.edtCorreo);
	 edtTelefono = (EditText)findViewById(R.id.edtTelefono);
	 tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	 dialogo2 = new AlertDialog.Builder(this);
	 dialogo = new Dialog(this);
	 dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 dialogo.setCancelable(false);
		preftelcel = getSharedPreferences("Configuracion", MODE_PRIVATE);
		// Kept for writing the session data after a successful registration in onPostExecute.
		editortelcel = preftelcel.edit();
		
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Enviando Informacion ...");
		pDialog.setTitle("Espere un Momento ...");
		pDialog.setCancelable(false);

   
	 conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
     
     // The information dialog appears on every onCreate and, being non-cancelable, closes only
     // through its btnAviso button.
     dialogo.setContentView(R.layout.informacion);
     ImageButton btnAviso = (ImageButton)dialogo.findViewById(R.id.btnAviso);
     btnAviso.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {
          dialogo.dismiss();
         }

   });
    dialogo.show();

		 btnCancelar.setOnClickListener(new View.OnClickListener() {

   public void onClick(View v) {
// Ends the whole process rather than only this activity.
System.runFinalization();
System.exit(0); 
       }
		 });
		 
	//SE INICIA EL PROCESO CUANDO SE PRESIONA REGISTRAR
      
	        btnRegistrar.setOnClickListener(new View.OnClickListener() {

       public void onClick(View v) {
      //VALIDAR INFORMACION DE CEL
    	   errorCelular = validacionDatosCelular();	 
    	   if (errorCelular.equals("ERROR")){    				 
				dialogo2.setTitle("Error");
				dialogo2.setMessage("Error con el Celular");
				dialogo2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo2, int which) {
					dialogo2.cancel();
					}
				});
				dialogo2.show();
	    		}else{
       //VALIDAR CAMPOS VACIOS
    	   errorCamposVacios = validacionCamposVacios();
	    	if(errorCamposVacios.equals("VALIDO")){
	    		//VALIDAR TIPOS DE CAMPOS
	    		errorTipoCampos = validacionTipoCampos();
	    		if(errorTipoCampos.equals("VALIDO")){
	    			//VALIDO ENTONCES STRING OPCION CONTIENE LA RED UTILIZADA PARA EL REGISTRO
	    			opcion = verificarRed();
	    			registro = new clsRegistro();
	    			//SI NO HAY RED
	  	    	  if(opcion=="USSD"){	  	    		  
				dialogo2.setTitle("Error");
				dialogo2.setMessage("No tiene Datos para enviar el Registro");
				dialogo2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo2, int which) {
					dialogo2.cancel();
					}
				});
				dialogo2.show();
	    		  }else{
	      		// This parse succeeds here because validacionTipoCampos already parsed the same
	      		// text into a nonzero int.
	      		registro.setUsuario(Integer.parseInt(edtUsuario.getText().toString()));
	      		registro.setPassword(edtContrasenia.getText().toString());
	      		registro.setEmpresa(edtEmpresa.getText().toString());
	      		registro.setContacto(edtContacto.getText().toString());
	      		registro.setEmail(edtCorreo.getText().toString());
	      		registro.setTelefono(edtTelefono.getText().toString());
	      		// serial holds the device id read in validacionDatosCelular.
	      		registro.setSerial(serial);
	      		tarea = new RegistrarTask();
	      		tarea.execute();
	    		  }
	    		}else{
					dialogo2.setTitle("Error");
					dialogo2.setMessage(errorTipoCampos);
					dialogo2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialogo2, int which) {
					dialogo2.cancel();
	    			}			
					});
					dialogo2.show();
	    		}
	    		}else{
					dialogo2.setTitle("Error");
					dialogo2.setMessage("Favor de Llenar Todos los Campos");
					dialogo2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialogo2, int which) {
					dialogo2.cancel();
	    			}			
					});
					dialogo2.show();
	    		}
	    		
	    	}
       }
	    	//VERIFICAR RED DISPONIBLE
	    	
	    	private String verificarRed() {
	    		
	    		// A null NetworkInfo for a type counts as DISCONNECTED. Mobile data is preferred,
	    		// so with both up the result is "DATOS"; CONNECTING counts as available, and
	    		// "USSD" means neither type is connected or connecting.
	    		NetworkInfo.State internet_movil = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : NetworkInfo.State.DISCONNECTED; // DATOS MOVILES
	    		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : NetworkInfo.State.DISCONNECTED; // WIFI
	    			
	    			if (internet_movil == NetworkInfo.State.CONNECTED
	    					|| internet_movil == NetworkInfo.State.CONNECTING) {
	    				return "DATOS";
	    			} else {
	    				if (wifi == NetworkInfo.State.CONNECTED
	    						|| wifi == NetworkInfo.State.CONNECTING) {
	    					return "WIFI";
	    				} else {
	    					return "USSD";
	    				}
	    			}
	    		}
	    //VALIDA QUE LOS CAMPOS TENGAN EL TIPO VALIDO
		private String validacionTipoCampos() {
			Boolean correoValido = false;
			String mensajeTipos = "VALIDO";
			String emailPattern = "^[\\w\\-\\_]+(\\.[\\w\\-\\_]+)*@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$";			
			
			int usuario = 0;
			 // A non-numeric or out-of-range user number leaves usuario at 0, so it takes the same
			 // branch as an entered 0.
			 try {
				 usuario = Integer.parseInt(edtUsuario.getText().toString());
			        } catch(Exception e){
			        }
			
			
  		
			if(edtCorreo.getText().toString().trim().matches(emailPattern)) {
				correoValido = true;
			  }
		
			// The user number is checked first: zero or unparsable returns the numbers-only
			// message even if the email is also bad, and only a nonzero number goes on to the
			// email check.
			if(usuario!=0){
				if(correoValido){
					mensajeTipos = "VALIDO";
				}else{
					mensajeTipos = "EL CORREO ES INVALIDO";
				}
			}else{
				mensajeTipos = "SOLO SE ACEPTAN NUMEROS EN TELEFONO";
			}
			return mensajeTipos;
		}
		
		//VERIFICAR SI LOS CAMPOS ESTAN BACIOS
		private String validacionCamposVacios() {
			// Becomes "VALIDO" only if all six fields are non-empty; whitespace counts as content.
			String TRegistro ="ERROR";
	
			// SE VALIDA PARA DETERMINAR SI LOS CAMPOS ESTAN VACIOS 

				if(edtUsuario.getText().toString().equals("")||edtContrasenia.getText().toString().equals("")
						||edtEmpresa.getText().toString().equals("")||edtContacto.getText().toString().equals("")
						||edtCorreo.getText().toString().equals("")||edtTelefono.getText().toString().equals("")){
					
				}else{
	
					TRegistro ="VALIDO";
				}
	
			return TRegistro;
		}
	    	//VALIDACION CELULARES
	      	private String validacionDatosCelular(){
	    		// Any exception from the TelephonyManager calls, such as a SecurityException
	    		// without the phone-state permission, leaves "ERROR". Fields assigned before the
	    		// failure keep their new values.
	    		String validarCelular = "ERROR";
				// SE OBTIENE LA INFORMACION DEL CELULAR
				try{
					imei = tm.getDeviceId();
					numerotelefono = tm.getLine1Number();
					simserial = tm.getSimSerialNumber();
					// The device id becomes the serial sent to the service and saved in
					// preferences.
					serial = imei;
					validarCelular = "VALIDO";
					
					}catch(Exception e){
						
					}
				return validarCelular;
	    	}
});
       		}
	//FORMA PARA VALIDAR REGISTRO DE USUARIO 

	public String validarRegistro(){

		// Runs on RegistrarTask's background thread, reading the registro object built by the
		// click handler, and sends its seven values plus tipo "ANDROID" in a SOAP 1.1 request.
		servicio = new clsServicios(); 
		request = new SoapObject(servicio.getNAMESPACE(),
				servicio.getMETHODNAMEREGISTRO());
		
		request.addProperty("usuario", registro.getUsuario());
		request.addProperty("contrasenia", registro.getPassword());
		request.addProperty("empresa", registro.getEmpresa());
		request.addProperty("contacto", registro.getContacto());
		request.addProperty("email", registro.getEmail());
		request.addProperty("telefono", registro.getTelefono());
		request.addProperty("serie", registro.getSerial());
		request.addProperty("tipo", "ANDROID");
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;		
		envelope.setOutputSoapObject(request);
		androidHttpTransport = new HttpTransportSE(
				servicio.getURLPRUEBA());
		String respuestawebserver;
		// Any failure in the call or the response cast returns "Problemas con la Informacion",
		// which onPostExecute treats as a failed registration.
		try {
			androidHttpTransport.call(servicio.getSOAPACTIONREGISTRO(), envelope);
			resultado = (SoapPrimitive) envelope.getResponse();
			
			respuestawebserver = resultado.toString();
		} catch (Exception e) {
			e.printStackTrace();
			respuestawebserver = "Problemas con la Informacion";
		}
		
return respuestawebserver;
}
@Override
public void onConfigurationChanged(Configuration newConfig) {
    // Android calls this instead of recreating the activity only for the configuration changes the
    // manifest declares.
    super.onConfigurationChanged(newConfig);
}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	   
	  private class RegistrarTask extends AsyncTask<Void, Integer, String> {
 		 
   	  protected String doInBackground(Void... params) {
   	    // Same progress loop as the recovery task: 5000 values, leaving early once cancelled.
   	    for (int i = 1; i <= 5000; i++) {
   	      publishProgress(i*10);
   	      if (isCancelled())
   	        break;
   	    }
   	    return validarRegistro();
   	  }
   	  protected void onProgressUpdate(Integer... values) {
       int progreso = values[0].intValue();
       pDialog.setProgress(progreso);
   	  }
   	  protected void onPreExecute() {
   	    pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
   	      public void onCancel(DialogInterface dialog) {
   	    	  RegistrarTask.this.cancel(true);
   	      }
   	    });
         pDialog.setProgress(0);
         pDialog.show();
   	  }
   	  protected void onPostExecute(String result) {
   		
   		  pDialog.dismiss();
   		 	// Only the exact answer "true" counts as success; any other answer shows a generic
   		 	// failure toast and leaves the form open for another try.
   		 	if(result.equals("true")){
				Toast.makeText(getApplicationContext(),
						"Se Ha Registrado Correctamente", Toast.LENGTH_LONG).show();	    				
				Intent next = new Intent(RegistrarActivity.this, PrincipalActivity.class);
					startActivity(next);
				 
					// Saves the session: inicio and session get the fixed values 2 and 5, red the
					// network from verificarRed, and the rest come from registro. commit writes
					// synchronously before finish.
					editortelcel.putInt("inicio", 2);
					editortelcel.putInt("session", 5);
					editortelcel.putString("red", opcion);
					editortelcel.putInt("usuario", registro.getUsuario());
					editortelcel.putString("contrasenia", registro.getPassword());
					editortelcel.putString("email", registro.getEmail());
					editortelcel.putString("serie", registro.getSerial());
					editortelcel.commit();  
					finish();
			}else{
				Toast.makeText(getApplicationContext(),
						"No se Ha Podido Registrar Intente de Nuevo", Toast.LENGTH_LONG).show();
			}
   	  }
   	  /**
   	   * Called instead of onPostExecute when the task was cancelled.
   	   */
   	  protected void onCancelled() {
   	    Toast.makeText(RegistrarActivity.this, "Tarea cancelada!",
   	        Toast.LENGTH_SHORT).show();
   	  }
   	}
  
}
