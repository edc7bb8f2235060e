/*
 * Confirms a top-up for one of three carrier codes and sends it either over SOAP or, with no
 * connection, by dialing a USSD code. With connectivity, accepting fills a clsRecargas from the
 * stored preferences exactly as saved. It then shows a ring dialog and starts a worker thread that
 * waits five seconds, closes the dialog, calls the recharge service and posts a result dialog to
 * the UI thread. When the user presses OK on a reply containing "CONFIRMADA", that reply is saved
 * in the local RECARGAS table. Without connectivity, the USSD route is offered and is dialed only
 * when the network operator name matches.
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
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ConfirmarotrasActivity extends Activity {
	
	clsRecargas recarga;
	clsServicios servicio;
	
	TextView txtMonto, txtTelefono, txtCompania;
	Button btnAceptar, btnCancelar;
	Boolean validarInternet = false;
	String socio, socioc, monto, movistar = "";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.confirmarotras);
		
		// From API level 10 upward, the thread policy is set to permit everything, so disk or
		// network work on the main thread is neither flagged nor blocked.
		if (Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		txtMonto = (TextView) findViewById(R.id.txtDatoMonto);
		txtTelefono = (TextView) findViewById(R.id.txtDatoTelefono);
		txtCompania = (TextView) findViewById(R.id.txtDatoCompania);
		btnAceptar = (Button) findViewById(R.id.btnAceptar);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
	   	// Declared final so the anonymous listeners and the worker thread can read it.
	   	final SharedPreferences preftelcel = getSharedPreferences("Configuracion", Context.MODE_PRIVATE);
	   	
		final AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		
		
		Bundle parametros = this.getIntent().getExtras();
		txtMonto.setText("$ " + parametros.getString("monto"));
		monto = parametros.getString("monto");
		txtTelefono.setText(parametros.getString("telefono"));
		
		socio = parametros.getString("socio");
		
		// Only "00", "02" and "03" set socioc; any other code leaves it null and the company label
		// blank.
		if (socio.equals("00")) {
			socioc = "Movistar";
		}
		
		if (socio.equals("02")) {
			socioc = "Iusacell";
		}
		
		if (socio.equals("03")) {
			socioc = "Nextel";
		}
		
		txtCompania.setText(socioc);

		// Cancel only finishes this screen, which returns to the caller.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        			ConfirmarotrasActivity.this.finish();
	               }
	           });
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        			validarInternet = validarInternetCel();
	        			if (validarInternet) {
	        				
	        				recarga = new clsRecargas();
	        				// Credentials are sent exactly as stored, with no decryption; the
	        				// defaults 1 and "contrasenia" apply when nothing is saved.
	        				recarga.setUsuario(preftelcel.getInt("usuario", 1));
	        				recarga.setPassword(preftelcel.getString("contrasenia", "contrasenia"));
	        				recarga.setOperacion("01");
	        				recarga.setSociocomercial(socio);
	        				// parseInt throws NumberFormatException for a non-integer "monto"
	        				// before any dialog or thread starts.
	        				recarga.setMonto(Integer.parseInt(monto));
	        				recarga.setTelefono(txtTelefono.getText().toString());

	        			
	        				 // Indeterminate and cancelable: Back dismisses it, but nothing stops
	        				 // the worker thread, which still sends the request.
	        				 final ProgressDialog myPd_ring = ProgressDialog.show(ConfirmarotrasActivity.this, "Espere un Momento", "Enviando Información .......", true);
	        			     myPd_ring.setCancelable(true);
	        			     new Thread(new Runnable(){
	        	                 public void run() {
	        	                       try {
	        	                             // The request always waits five seconds; an interrupt
	        	                             // only ends the wait early.
	        	                             Thread.sleep(5000);
	        	                        } catch (Exception e) {
	        	                        }
	        	                        myPd_ring.dismiss();

	        	                        // The request runs on this thread; only the dialogs go to
	        	                        // the UI thread, and none once the screen has finished.
	        	                            	  servicio = new clsServicios();
	        	        	        					SoapObject request = new SoapObject(servicio.getNAMESPACE(), servicio.getMETHODNAMERECARGA());
	        	        	        					request.addProperty("usuario", recarga.getUsuario());
	        	        	        					request.addProperty("contrasenia", recarga.getPassword());
	        	        	        					request.addProperty("operacion", recarga.getOperacion());
	        	        	        					request.addProperty("sociocomercial", recarga.getSociocomercial());
	        	        	        					request.addProperty("monto", recarga.getMonto());
	        	        	        					request.addProperty("telefono",  recarga.getTelefono());
	        	        	        					// The serial is sent exactly as stored, with "serie"
	        	        	        					// as the default when none is saved.
	        	        	        					request.addProperty("serie",  preftelcel.getString("serie", "serie"));
	        	                                        
	        	        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

	        	        				envelope.dotNet = true;

	        	        				envelope.setOutputSoapObject(request);
	        	        				
                                             HttpTransportSE androidHttpTransport = new HttpTransportSE(servicio.getURLPRUEBA());

                                             try {
        	        					// Blocks this worker thread until the service replies or
        	        					// the I/O fails.
        	        					androidHttpTransport.call(servicio.getSOAPACTIONRECARGA(), envelope);
        	        					
        	        					SoapPrimitive result = (SoapPrimitive)envelope.getResponse();

                                      // Copied into a final local so the UI Runnable can read it.
                                      final String resultData = result.toString();
	        	                        ConfirmarotrasActivity.this.runOnUiThread(new Runnable() {
	        	                              public void run() {
	        	                              // Once the screen is finishing, no dialog is built,
	        	                              // because showing one on a finishing activity would
	        	                              // fail.
	        	                              if (isFinishing()) return;
                                 		// Success is a substring test: any reply that contains
                                 		// "CONFIRMADA" takes this branch, and the full reply text
                                 		// is shown.
                                 		if (resultData.contains("CONFIRMADA")) {
                                 			builder.setTitle("Exitosa");
                                 			builder.setMessage(resultData);  
                                              builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                  public void onClick(DialogInterface builder, int which) {
                                                	  // The reply is stored only when the user taps OK;
                                                	  // the screen finishes right after.
                                                	  guardarEnBaseDeDatos(resultData);
                                                	  ConfirmarotrasActivity.this.finish();
                                                      builder.cancel();
                                                  }
                                                  // Stores the result; the table is recreated once it holds 49 or more rows
                                                  private void guardarEnBaseDeDatos(String resultData) {
                                                	  // i starts at 1 and grows by one per existing row,
                                                	  // so it ends at rows + 1. With 49 rows i is 50, so
                                                	  // the table is dropped, recreated and given only the
                                                	  // new row. With 48 rows i is 49, so the row is
                                                	  // appended and the table reaches 49 rows.
                                                	  int i = 1;
                                                	  String sql =  "CREATE TABLE RECARGAS( _id INTEGER PRIMARY KEY AUTOINCREMENT,datos TEXT)";
                                                	  // Opens the database named "RECARGAS" at version 1;
                                                	  // the SELECT that follows expects the RECARGAS table
                                                	  // to exist already.
                                                	  recargasDbHelper recargasdatos = new recargasDbHelper(ConfirmarotrasActivity.this, "RECARGAS", null, 1);
                                                	  SQLiteDatabase db = recargasdatos.getWritableDatabase();
                                                	  Cursor c = db.rawQuery(" SELECT * FROM RECARGAS", null);
                                                	  
                                                	  if (c.moveToFirst()) {
                                                			  do {
                                                				  i++;
                                                			  } while(c.moveToNext());
                                                	  }
                                                	  
                                                	  c.close();
                                                	  
                                                	  if (i>=50) {
                                                		      // Dropping discards every stored reply; the table is
                                                		      // rebuilt from sql and keeps only the new one.
                                                		      db.execSQL("DROP TABLE IF EXISTS RECARGAS");
                                                		  	  db.execSQL(sql);
                                                		  	  // The reply is bound as a parameter, so quotes in
                                                		  	  // its text cannot break the INSERT.
                                                		  	  db.execSQL("INSERT INTO RECARGAS (datos) VALUES (?)", new Object[] { resultData });
                                                	  }else {
                                                		  db.execSQL("INSERT INTO RECARGAS (datos) VALUES (?)", new Object[] { resultData });
                                                	  }
                                                	  db.close();
                                                	  
                                                  }
                                              });
                                              builder.show();    
                                 		}else{
                                 			builder.setTitle("No Exitosa");
                                 			builder.setMessage(resultData);  
                                              builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                  public void onClick(DialogInterface builder, int which) {
                                                	  ConfirmarotrasActivity.this.finish();
                                                      builder.cancel();
                                                  }
                                              });
                                              builder.show();   
                                 		}
	        	                              }
	        	                        });
                                      
                                             } catch (XmlPullParserException | IOException e) {
	        	                        // Transport and XML parse failures only show a toast; no
	        	                        // dialog is shown and nothing is saved.
	        	                        ConfirmarotrasActivity.this.runOnUiThread(new Runnable() {
	        	                              public void run() {
                                      Toast.makeText(getApplicationContext(), "Error con el Envio de Informacion", Toast.LENGTH_LONG).show();
	        	                              }
	        	                        });
                                             }
	        	                  }
	        	            }).start();

	        			}else {
	        				
	        					dialogo.setTitle("ERROR");
						    dialogo.setMessage("No Tiene Internet. ¿Desea enviarlo por USSD?");
						
						    dialogo.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            		// The operator name is compared case-sensitively with a
					            		// fixed lowercase name; any other name, or different
					            		// casing, leads to the error dialog.
					            		movistar = tm.getNetworkOperatorName();
					            		if (movistar.equals("movistar")) {
					            			
					            			// '#' is written as %23 so that Uri.parse keeps it in
					            			// the number instead of starting a URI fragment.
					            			call("%23%23192*03%23");
					            			
						            	} else {
						            		builder.setTitle("Error");
						  					builder.setMessage("No es Movistar no se puede realizar");  
						  					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							                     public void onClick(DialogInterface builder, int which) {
							                         builder.cancel();
							                     }
						  					});
						  					builder.show();  
						            	}
					            }					            
					            // ACTION_CALL needs the CALL_PHONE permission; a
					            // SecurityException, or no app able to handle the call, is caught
					            // and shown as a toast. Request code 1 is what onActivityResult
					            // later reports.
					            private void call(String phoneNumber) {
									try {
										startActivityForResult(
									    new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)), 1);
										
									} catch (Exception e) {
										Toast.makeText(getApplicationContext(), "ERROR POR ENVIO USSD", Toast.LENGTH_SHORT).show();
									}
								}
					        });
				
						    dialogo.setNegativeButton("No", new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						                dialog.cancel();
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
						if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
							bConectado = true;
						}
					}
					return bConectado;
				}
	           });
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    // Shows the request code (1 when it comes from the USSD call), the result code and the
	    // returned Intent.
	    Toast.makeText(getApplicationContext(), "USSD: "+requestCode+" "+resultCode+ " " + data, Toast.LENGTH_SHORT).show(); 
	    
	}  
	
	/**
	 * Android calls this only for the configuration changes the manifest declares as handled by
	 * the activity; for any other change the activity is recreated.
	 */
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	}
}
