/*
 * Shows a payment confirmation for an amount, phone line and partner code passed in the intent,
 * and on acceptance sends the payment to a SOAP service. onCreate fills the labels and wires the
 * buttons; the accept button checks for a connected network, builds a clsPago from decrypted
 * stored credentials, then starts PagoTask. PagoTask locks the screen orientation, shows pDialog,
 * calls validarRecarga off the UI thread, and in onPostExecute releases the orientation and turns
 * the reply into a dialog. A confirmed reply is saved to the local RECARGAS table when the user
 * accepts its dialog.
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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.StringTokenizer;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConfirmacionpagoActivity extends Activity {
	ImageButton btnAceptar,btnCancelar;
	TextView txtMonto,txtTelefono,txtCompania;
	SharedPreferences preftelcel;
	Boolean validarInternet =false;
	clsServicios servicio;
	clsPago recarga;
	/**
	 * monto and socio come from the intent extras; socioc is the company name shown; the three
	 * desencriptado strings are filled only when a payment is sent.
	 */
	String movistar = "",monto,socio,socioc,serialdesencriptado,usuariodesencriptado,passwordesencriptado;
	ProgressDialog pDialog,pd = null;
	AlertDialog.Builder dialogo,builder;
	cipherSF cipher;
	PagoTask tarea;
	
	//constantes para Encriptacion
		private static final String ALPHA_VERSION = "978n71M54h37211r";	
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.confirmacionpago);

		//relacion de controles
		txtMonto  = (TextView) findViewById(R.id.txtDatoMonto);
		txtTelefono = (TextView) findViewById(R.id.txtDatoTelefono);
		txtCompania = (TextView) findViewById(R.id.txtDatoCompania);
		btnAceptar = (ImageButton) findViewById(R.id.btnAceptar);
		btnCancelar = (ImageButton) findViewById(R.id.btnCancelar);
		
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		preftelcel = getSharedPreferences("Configuracion",Context.MODE_PRIVATE);
		
		// Encriptar y desencriptar
		
		cipher = new cipherSF();
		// This one cipher instance, keyed once here, later decrypts the stored usuario,
		// contrasenia and serie values.
		cipher.setKey(ALPHA_VERSION);
		
		//Progreso
	    pDialog = new ProgressDialog(this); 
	    pDialog.setMessage("Enviando Informacion ...");
	    pDialog.setTitle("Espere un Momento ...");
		// Not cancelable, so the back key does not dismiss it while the request runs.
		pDialog.setCancelable(false);
		
		//Dialogos
		dialogo = new AlertDialog.Builder(this);
		builder = new AlertDialog.Builder(this);
		
		//Telefono
		TelephonyManager telefono = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			
		// getExtras is read without a null check, so the launching intent must carry monto,
		// telefono and socio, and monto must parse as an int when the payment is sent.
		Bundle parametros = this.getIntent().getExtras();
		txtMonto.setText("$ " + parametros.getString("monto"));
		monto = parametros.getString("monto");
		txtTelefono.setText(parametros.getString("telefono"));
		socio = parametros.getString("socio");

		// Only partner codes 42 and 44 map to a company name; any other code leaves socioc unset.
		if (socio.equals("42"))
			socioc = "TELMEX";
			
		if (socio.equals("44"))
			socioc = "CFE";

		txtCompania.setText(socioc);
	
		btnCancelar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ConfirmacionpagoActivity.this,
						PrincipalActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		

		
		btnAceptar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				validarInternet = validarInternetCel();
				
				if  (validarInternet == true ){
					

					recarga = new clsPago();
					
					// Encriptar y desencriptar
					usuariodesencriptado = cipher.decrypt (String.valueOf(preftelcel.getInt("usuario", 1)));
					passwordesencriptado = cipher.decrypt(preftelcel.getString("contrasenia", "contrasenia"));
					recarga.setUsuario(Integer.parseInt(usuariodesencriptado));
					recarga.setPassword(passwordesencriptado);
					// The operation code is fixed at "01" for every payment sent from this screen.
					recarga.setOperacion("01");
					recarga.setSociocomercial(socio);
					recarga.setMonto(Integer.parseInt(monto));
					recarga.setLinea(txtTelefono.getText().toString());
					
					// A new PagoTask is made per click because an AsyncTask can run only once; its
					// request reads the recarga field filled just above.
					tarea = new PagoTask();
					tarea.execute();
					
					
				}
				else {
					dialogo.setTitle("ERROR");
					dialogo.setMessage("No se puede Enviar. No tiene Internet");
					dialogo.setPositiveButton("OK",
							new Dialog.OnClickListener() {

								
								public void onClick(DialogInterface dialogo,
										int which) {
									dialogo.cancel();
									
								}
							});
					dialogo.show();
				}
			}
			
			private Boolean validarInternetCel() {
				
				Boolean bConectado = false;
				
				// conMan is the ConnectivityManager captured from onCreate; the result is true as
				// soon as any one network reports CONNECTED.
				NetworkInfo[] redes = conMan.getAllNetworkInfo();
				
				// Every entry of getAllNetworkInfo is checked.
				for (int i = 0; i < redes.length; i++) {
					
					if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
						bConectado = true;
					}
				}
				
				return bConectado;

				
			}
		});
		

	}
	
	/**
	 * Sends the request synchronously, so it must run off the UI thread, as it does from
	 * PagoTask.doInBackground, and only after recarga is filled. Any failure in the call or in the
	 * response cast yields the fixed text "Problemas con la Informacion"; that text has no "|", so
	 * onPostExecute fails to split it and shows a toast.
	 */
	public String validarRecarga() {
		servicio = new clsServicios();
		
		SoapObject request = new SoapObject(servicio.getNAMESPACE(),
				servicio.getMETHODNAMEPAGO());
		
		//Recuperar Serie
		serialdesencriptado = cipher.decrypt (preftelcel.getString("serie", "12345678"));
		
		request.addProperty("usuario", recarga.getUsuario());
		request.addProperty("contrasenia", recarga.getPassword());
		request.addProperty("operacion", recarga.getOperacion());
		request.addProperty("sociocomercial", recarga.getSociocomercial());
		request.addProperty("monto", recarga.getMonto());
		request.addProperty("linea", recarga.getLinea());
		request.addProperty("serie", serialdesencriptado);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Makes ksoap2 encode the request in the style .NET services expect.
		envelope.dotNet = true;
		
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(servicio.getURLPRUEBA());
		
		String respuesta;
		try {
			
			androidHttpTransport.call(servicio.getSOAPACTIONPAGO(), envelope);
			// The reply must be a simple value; a complex reply throws ClassCastException, which
			// the catch below turns into the error text.
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			respuesta = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
			respuesta = "Problemas con la Informacion";
		}
		return respuesta;
		
	
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Toast.makeText(getApplicationContext(), "USSD: " +requestCode + " " + resultCode+" "+data, Toast.LENGTH_SHORT).show();	
	}
	
		
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * Fixes the orientation to the one currently shown, combining the configuration with the
	 * display rotation. For example, portrait with rotation 180 gives
	 * SCREEN_ORIENTATION_REVERSE_PORTRAIT, and landscape with rotation 90 gives
	 * SCREEN_ORIENTATION_LANDSCAPE.
	 */
	public static void lockOrientation(Activity activity) { 
	    Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    int rotation = display.getRotation(); 
	    int tempOrientation = activity.getResources().getConfiguration().orientation; 
	    // If the configuration is neither landscape nor portrait, 0 is kept, which is the value of
	    // SCREEN_ORIENTATION_LANDSCAPE.
	    int orientation = 0; 
	    switch(tempOrientation) {  
	    case Configuration.ORIENTATION_LANDSCAPE:  
	        if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90){  
	            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; 
	        } 
	        else 
	            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; 
	        break; 
	    case Configuration.ORIENTATION_PORTRAIT:  
	        if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270){  
	            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
	        } 
	        else 
	            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; 
	    } 
	    activity.setRequestedOrientation(orientation); 
	} 
	/**
	 * SENSOR lets the screen follow the device rotation again after the task ends.
	 */
	private void unlockScreenOrientation() { 
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
	} 
	private class PagoTask  extends AsyncTask<Void, Integer, String> { 


        @Override 
        protected String doInBackground(Void... params) { 
            // Realiza un bucle que simula una carga del proceso de 1 hasta 5000 
            for (int i=1; i<=5000; i++) {
            	
            	publishProgress(i*10);
                if(isCancelled()) { break; }
               
            } 
            return validarRecarga(); 
        } 


        /**
         * Runs on the UI thread for each publishProgress call; only the first value is used.
         */
        @Override 
        protected void onProgressUpdate(Integer... values) {
        	
            // Obtiene el progreso 
            int progreso = values[0].intValue(); 
             
            // Actualiza el ProgressDialog 
            pDialog.setProgress(progreso); 
            
        } 


        @Override 
        protected void onPreExecute() {
        	
        	lockOrientation(ConfirmacionpagoActivity.this); //se bloque el giro de pantalla mientras se ejecuta la tarea
        	// cancel(true) on the task makes onCancelled run in place of onPostExecute.
        	pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
                // Configura el evento OnCancelListener
                public void onCancel(DialogInterface dialog) { 
                    PagoTask.this.cancel(true); 
                    
                    
                } 
            }); 
	        pDialog.setProgress(0); 
            pDialog.show();
          
        } 


        /**
         * Runs on the UI thread with the text from validarRecarga; the dialog is dismissed and
         * rotation released before any result dialog is shown.
         */
        @Override
        protected void onPostExecute(String result) {
        	
            // Se ejecuta cuando se ha completado la tarea 
        	pDialog.dismiss();
        	unlockScreenOrientation();
        	// "ERRORU" sends the user back to PrincipalActivity with CLEAR_TOP, so activities
        	// above it in the stack are closed.
        	if (result.equals("ERRORU")) {

				builder.setTitle("ERROR");
				builder.setMessage("Error con el Usuario. Favor de Cambiar su Contaseña en Ajustes.");
				builder.setPositiveButton("OK",
						new Dialog.OnClickListener() {

							
							public void onClick(DialogInterface builder,
									int which) {

								Intent intent = new Intent(getBaseContext(),PrincipalActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
								builder.cancel();
								
								
							}
						});
				builder.show();
			}

			else if (result.equals("ERROR1")) {

				// "ERROR1" only closes this screen once OK is pressed.
				builder.setTitle("ERROR");
				builder.setMessage("Error con el Pago");
				builder.setPositiveButton("OK",
						new Dialog.OnClickListener() {

							
							public void onClick(DialogInterface builder,
									int which) {

								finish();
								builder.cancel();
								
								
							}
						});
				builder.show();
			}
        	else 
			try {

				String telefono, autorizado, monto, santes, sdespues, compañia,estatus,mensajefinal;
				
				// A reply must have at least ten "|" fields, for example
				// "L|A|x|M|y|SA|SD|C|CONFIRMADA|msg": fields three and five are skipped and fields
				// nine and ten are the status and final message. StringTokenizer merges
				// consecutive delimiters, so an empty field shifts every later field. Too few
				// fields throw NoSuchElementException, which the catch at the end turns into a
				// toast.
				StringTokenizer tokens = new StringTokenizer(result,"|");
	
				//Separar los datos por token
				telefono = tokens.nextToken();
				autorizado = tokens.nextToken();
				tokens.nextToken();
				monto = tokens.nextToken();
				tokens.nextToken();
				santes = tokens.nextToken();
				sdespues = tokens.nextToken();
				compañia = tokens.nextToken();
				estatus = tokens.nextToken();
				mensajefinal = tokens.nextToken();
				
			
				String str = "Linea: " + telefono + "\n" + "Autorizacion: "
						+ autorizado + "\n" + "Monto: " + monto + "\n"
						+ "S.A: " + santes + "\n" + "S.D: " + sdespues + "\n" + compañia;
				
				
			// Only the exact status "CONFIRMADA" counts as success; any other status shows
			// mensajefinal.
			if (estatus.equals("CONFIRMADA")) {

				
				builder.setTitle("Exitosa");
				builder.setMessage(str);
				builder.setPositiveButton("OK",
						new Dialog.OnClickListener() {

							
							public void onClick(DialogInterface builder,
									int which) {
								// The raw reply text is saved before navigating away, so only
								// payments the user accepts with OK are stored.
								guardarEnBaseDeDatos(result);
								Intent intent = new Intent(getBaseContext(),
										PrincipalActivity.class);// Abrir
																	// activity
																	// principal
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
								builder.cancel();
							}

							// Keeps a capped history of raw replies: counts existing rows, and
							// once the count reaches the cap it drops and recreates the table
							// before inserting.
							private void guardarEnBaseDeDatos(String resultData) {
								
								
								int cont = 1;
								String crear = "CREATE TABLE RECARGAS( _id INTEGER PRIMARY KEY AUTOINCREMENT,datos TEXT)";

								recargasDbHelper recargasdatos = new recargasDbHelper(
										ConfirmacionpagoActivity.this, "RECARGAS",
										null, 1);

								SQLiteDatabase db = recargasdatos
										.getWritableDatabase();
								Cursor c = db
										.rawQuery(
												" SELECT * FROM RECARGAS",
												null);

								// cont starts at 1 and grows by one per row, so it equals rows
								// plus one. With 49 rows cont reaches 50, the table is dropped and
								// recreated, and it then holds just the new row, so it never holds
								// more than 49.
								if (c.moveToFirst()) {
									do {
										cont = cont + 1;
									} while (c.moveToNext());

								} // if
								c.close();

								// Si llego a 50 o es mayor a 50
								if (cont >= 50) {
									// eliminar la tabla, la vuelvo a crear e
									// insertar el registro
									db.execSQL("DROP TABLE IF EXISTS RECARGAS");
									db.execSQL(crear);
									// insertar resultado en basededatos
									db.execSQL("INSERT INTO RECARGAS (datos) VALUES (?)",
											new Object[] { resultData });

								}

								else {
									db.execSQL("INSERT INTO RECARGAS (datos) VALUES (?)",
											new Object[] { resultData });

								}
								db.close();
							}
						});
				builder.show();

			}

			else {

				// Failed payments show the server's final message and close this screen on OK
				// without saving anything.
				builder.setTitle("No Exitosa");
				builder.setMessage(mensajefinal);
				builder.setPositiveButton("OK",
						new Dialog.OnClickListener() {

							
							public void onClick(DialogInterface builder,
									int which) {

								finish();
								builder.cancel();
								
								
							}
						});
				builder.show();

			}
			}
			catch (Exception e) {
			
				Toast.makeText(getApplicationContext(), "Error con la Informacion Recibida",Toast.LENGTH_LONG).show();
			
			}
        } 
        /**
         * Runs on the UI thread after cancel(true); no result dialog is shown and the screen stays
         * open.
         */
        @Override
        protected void onCancelled() {
        
            // Se ejecuta si se ha cancelado la tarea 
            Toast.makeText(ConfirmacionpagoActivity.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
        } 

    } 

}
