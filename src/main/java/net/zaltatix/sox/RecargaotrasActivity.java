/*
 * Collects a top-up amount and a phone number through an on-screen digit pad, checks the amount
 * against a fixed list for the carrier picked in the spinner, and passes amount, phone and a
 * carrier code to ConfirmarotrasActivity. The digit, delete and next buttons all edit one shared
 * buffer, texto, and imprimirTexto copies that buffer into whichever field the monto flag marks as
 * active. The next button and the touch listeners on both fields flip monto and empty the buffer,
 * so the first digit typed after a switch replaces that field's whole content.
 */
package net.zaltatix.sox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class RecargaotrasActivity extends Activity {
	//VARIABLES DE RECARGA

	StringBuilder texto = new StringBuilder("");
	Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnEliminar, btnSiguiente, btnContinuar, btnCancelar;
    EditText edtMonto, edtTelefono;
    
    /**
     * Amount parsed when Continuar is pressed; it falls back to 0 when the text is not a valid
     * int, and 0 is in no carrier list, so such input is always rejected.
     */
    int montoOtros=0;
    
    /**
     * True while digits go to edtMonto, false while they go to edtTelefono; imprimirTexto reads it
     * on every redraw.
     */
    Boolean monto=true;
    Boolean camposVaciosRecargas=false;
    Boolean validarMontos=false;
    Boolean verificarMontos=false;
    
    /**
     * One builder is reused for both error dialogs; each use sets title, message and button again
     * before show().
     */
    AlertDialog.Builder dialogo;
    
    Spinner spCompaniaRecarga;
    
    /**
     * Text of the chosen spinner entry; it stays null until onItemSelected first runs, and socio
     * is derived from it.
     */
    String companiaRecargas;
        
    //Variables Socios
    String socio;
    
    @Override
   	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
		
	}
    @SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, otherwise the window
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.recargaotras);
		
		//SE PERMITEN OPERACIONES DE RED EN EL HILO PRINCIPAL
				if (Build.VERSION.SDK_INT> 9 ) {
					// On API levels above 9 every StrictMode check is lifted for the main thread.
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
				
		//Conexion con las cajas de texto
		
		edtMonto=(EditText)findViewById(R.id.edtMonto);
		edtTelefono=(EditText)findViewById(R.id.edtTelefono);
		
		spCompaniaRecarga=(Spinner)findViewById(R.id.spinner1);
		
		dialogo=new AlertDialog.Builder(this);
		
		//SE DESACTIVA EL TECLADO DEL SISTEMA EN LOS CAMPOS
		
		 edtMonto.setInputType(InputType.TYPE_NULL);
		 // TYPE_NULL keeps the system keyboard from opening, so input only arrives through the
		 // on-screen buttons.
		 edtTelefono.setInputType(InputType.TYPE_NULL);
		
		// Iniciar Telefono
		 texto.append("").toString();
	       // If edtMonto has no focus, phone mode starts. The active field is disabled and the
	       // other enabled because a disabled view's touch listener is not called, so only a touch
	       // on the inactive field reaches its listener and switches mode.
	       if (!edtMonto.isFocused()) {
	    	    monto = false;
	        	edtTelefono.requestFocus();
	            edtTelefono.setInputType(InputType.TYPE_NULL);
	        	 edtMonto.setEnabled(true);
	    		 edtTelefono.setEnabled(false);
	        } else {
	        	monto = true;
	        	edtMonto.requestFocus();
	        	 edtMonto.setInputType(InputType.TYPE_NULL);
	        	edtMonto.setEnabled(false);
	        	edtTelefono.setEnabled(true);
	        }
	       texto.delete(0, texto.length());
	       
	       //TECLADO
		btn0 = (Button) findViewById(R.id.button0);
		btn1 = (Button) findViewById(R.id.button1);
		btn2 = (Button) findViewById(R.id.button2);
		btn3 = (Button) findViewById(R.id.button3);
		btn4 = (Button) findViewById(R.id.button4);
		btn5 = (Button) findViewById(R.id.button5);
		btn6 = (Button) findViewById(R.id.button6);
		btn7 = (Button) findViewById(R.id.button7);
		btn8 = (Button) findViewById(R.id.button8);
		btn9 = (Button) findViewById(R.id.button9);
		btnEliminar = (Button) findViewById(R.id.buttonEli);
		btnSiguiente = (Button) findViewById(R.id.buttonSig);
		btnContinuar = (Button) findViewById(R.id.btnContinuar);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		
		// The buffer is replaced here, and the listeners below read the field, so they all share
		// this new instance.
		texto = new StringBuilder();
		
		// Cargar datos del spinner SocioComerciales
		
		ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(this, R.array.socioscomerciales, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCompaniaRecarga.setAdapter(adapter);
		
		spCompaniaRecarga.setOnItemSelectedListener(new OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only three names set socio: MOVISTAR gives "00", IUSACELL "02", NEXTEL "03"; any
				// other entry leaves the previous value in place.
				companiaRecargas=parent.getItemAtPosition(position).toString();		
				if(companiaRecargas.equals("MOVISTAR")){
					socio="00";
				}
				if (companiaRecargas.equals("IUSACELL")){
					socio="02";
				}
				if (companiaRecargas.equals("NEXTEL")){
					socio="03";
				}
					
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
					
			}
			
		});
		
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		btn0.setOnClickListener(new OnClickListener() {
			  // Each digit button appends its digit and redraws the active field; pressing 1 then
			  // 0 in amount mode leaves texto as "10" and edtMonto showing 10.
			  public void onClick(View arg0) {
				  texto.append("0");
			  	  imprimirTexto(texto);
				}
			});
	
	
		btn1.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  texto.append("1");
			  	  imprimirTexto(texto);
				}
			});
	
		
		btn2.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  texto.append("2");
			  	  imprimirTexto(texto);
				}
			});
	
		
		btn3.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  texto.append("3");
			  	  imprimirTexto(texto);
				}
			});
	
		
		btn4.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  texto.append("4");
			  	  imprimirTexto(texto);
				}
			});
	
		
		btn5.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  texto.append("5");
			  	  imprimirTexto(texto);
				}
			});
	
		
		btn6.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  texto.append("6");
			  	  imprimirTexto(texto);
				}
			});
	
		
		btn7.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  texto.append("7");
			  	  imprimirTexto(texto);
				}
			});
	
		
		btn8.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  texto.append("8");
			  	  imprimirTexto(texto);
				}
			});
	
		
		btn9.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  texto.append("9");
			  	  imprimirTexto(texto);
				}
			});
	
		btnEliminar.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {
				  // On an empty buffer ultimo is -1, so nothing is deleted and the field is not
				  // redrawn.
				  int ultimo = texto.length() - 1;
				  if (ultimo >= 0) {
				   texto.deleteCharAt(ultimo);
				  	imprimirTexto(texto);
				   }
				}
			});
		
		
		btnSiguiente.setOnClickListener(new OnClickListener() {
			  public void onClick(View arg0) {				  
				  // Toggles between amount and phone mode and empties the buffer; the newly active
				  // field keeps its old text until the next digit replaces it.
				  if (monto) {
			        	monto = false;
			        	 edtTelefono.requestFocus();
			            edtTelefono.setInputType(InputType.TYPE_NULL);
			        	 edtMonto.setEnabled(true);
			    		 edtTelefono.setEnabled(false);
			        } else {
			        	monto = true;
			        	 edtMonto.requestFocus();
			        	 edtMonto.setInputType(InputType.TYPE_NULL);
			        	edtMonto.setEnabled(false);
			        	edtTelefono.setEnabled(true);
			        }
			        texto.delete(0, texto.length());
				}
			});
		
	
		//Cuando se de click al campo del importe
		
		 edtMonto.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	// Returning true consumes the touch, so the field never handles it itself and
		        	// input stays with the pad.
		        	monto = true;
		        	 edtMonto.setInputType(InputType.TYPE_NULL);
		        	edtMonto.setEnabled(false);
		        	edtTelefono.setEnabled(true);
		        	edtMonto.requestFocus();
		        	edtMonto.setFocusable(true);
		            texto.delete(0, texto.length());
		            return true;
		        }
		    });
		
		//Cuando se de click al campo del telefono
		
		edtTelefono.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	       	 		edtTelefono.setInputType(InputType.TYPE_NULL);
	       	 		monto = false;
	       	 		edtMonto.setEnabled(true);
	       	 		edtTelefono.setEnabled(false);       	 		
	                edtTelefono.requestFocus();
	                edtTelefono.setFocusable(true);
	                texto.delete(0, texto.length());               
	                return true;
	        }
	    });	
		
		btnContinuar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
							
				// Continues only when both fields hold text, then the amount must be in the list
				// for the selected carrier.
				camposVaciosRecargas=validarCamposVaciosRecargas();
				
				if(camposVaciosRecargas){
					try {
						// Amounts with too many digits to fit an int also throw here and end as 0.
						montoOtros=Integer.parseInt(edtMonto.getText().toString());
					} catch (NumberFormatException e) {
						montoOtros=0;
					}
																	
					validarMontos=validarMontosTelcel(companiaRecargas,montoOtros);
					if (validarMontos){
						// Extras carry the raw field strings, such as "50", rather than the parsed
						// int; finish() removes this screen, so Back from the confirmation does
						// not return to it.
						Intent intent=new Intent(RecargaotrasActivity.this,ConfirmarotrasActivity.class);
						intent.putExtra("monto",edtMonto.getText().toString());
						intent.putExtra("telefono",edtTelefono.getText().toString());				
						intent.putExtra("socio",socio);
						startActivity(intent);
						finish();
					}
					else{
						dialogo.setTitle("ERROR");
				    	dialogo.setMessage("Montos no Validos");
				    	dialogo.setPositiveButton("OK", new Dialog.OnClickListener(){
				        	public void onClick (DialogInterface dialog,int which){
				        		dialog.cancel();
				        	}
				        });
				        dialogo.show();
					}					
				}
				else{
					dialogo.setTitle("ERROR");
			    	dialogo.setMessage("Favor de Completar el Monto y el Numero Telefonico");
			    	dialogo.setPositiveButton("OK", new Dialog.OnClickListener(){
			        	public void onClick (DialogInterface dialog,int which){
			        		dialog.cancel();
			        	}
			        });
			        dialogo.show();						
				}				
			}
			
			
			// Reads the companiaRecargas field rather than the compania argument, and any name
			// other than IUSACELL or NEXTEL is checked against the MOVISTAR list. Example: NEXTEL
			// with 60 returns false, since 60 appears only in the MOVISTAR list.
			private Boolean validarMontosTelcel(String compania,int montoOtros) {
				//Verificar La compañia
				
				int valorCompania;
				
				
				if(companiaRecargas.equals("IUSACELL")){valorCompania=1;}
				else if(companiaRecargas.equals("NEXTEL")){valorCompania=2;}
				else {valorCompania=3;}
				
				Boolean validar;
				switch(valorCompania){ 
				case 1:
					validar=validarIusacell(montoOtros); 
		    		break;		    		
		    	case 2:
		    		validar=validarNextel(montoOtros);
		    		break;
		    	case 3:
		    		validar=validarMovistar(montoOtros); 
		    		break;
		    	default:
		    		validar=false;
		    		break;
		    	}

				return validar;
			}

			// Accepts exactly 10, 20, 30, 50, 60, 100, 120, 150, 200, 300 or 500.
			private Boolean validarMovistar(int montoOtros) {
				Boolean validar = false;
				int valor=montoOtros;
				
				switch(valor){
				case 10:validar=true;break;
				case 20:validar=true;break;
				case 30:validar=true;break;
				case 50:validar=true;break;
				case 60:validar=true;break;
				case 100:validar=true;break;
				case 120:validar=true;break;
				case 150:validar=true;break;
				case 200:validar=true;break;
				case 300:validar=true;break;
				case 500:validar=true;break;
				default:validar=false;}
				
				return validar;
			}

			// Accepts exactly 30, 50, 100, 200 or 500.
			private Boolean validarNextel(int montoOtros) {
				Boolean validar = false;
				int valor=montoOtros;
				
				switch(valor){
				case 30:validar=true;break;
				case 50:validar=true;break;
				case 100:validar=true;break;
				case 200:validar=true;break;
				case 500:validar=true;break;
				default:validar=false;}
				
				return validar;
			}

			// Accepts exactly 50, 100, 150, 200, 300, 500 or 1000; 10 is valid for MOVISTAR but
			// not here.
			private Boolean validarIusacell(int montoOtros) {
				Boolean validar = false;
				int valor=montoOtros;
				
				switch(valor){
				case 50:validar=true;break;
				case 100:validar=true;break;
				case 150:validar=true;break;
				case 200:validar=true;break;
				case 300:validar=true;break;
				case 500:validar=true;break;
				case 1000:validar=true;break;
				default:validar=false;}
				
				return validar;
			}

			// Checks only that both fields are non-empty; a phone number of any length passes.
			private Boolean validarCamposVaciosRecargas() {
				Boolean validar = false;
				
				if (edtMonto.getText().toString().equals("") || edtTelefono.getText().toString().equals("")){
					validar=false;
				}
				else{
					validar=true;
				}
				
				return validar;
			}
		});
			
	}
	
	/**
	 * Writes the whole buffer, not just the newest digit, into edtMonto when monto is true,
	 * otherwise into edtTelefono.
	 */
	protected void imprimirTexto(StringBuilder t) {
		  if (monto) {
			  edtMonto.setText(t);
		  } else {
			  edtTelefono.setText(t);
		  }
		 }

	/**
	 * Returning true with nothing inflated leaves the options menu empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
