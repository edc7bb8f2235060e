/*
 * Collects a payment amount and a line number for a chosen supplier, then passes them to the
 * confirmation screen. Both text fields refuse the system keyboard. Input comes from an on-screen
 * digit pad, a delete key and a next key, which all act on whichever field has focus. It also
 * comes from clipboard pasting through a popup on the line field, and from a barcode scan that
 * fills the line field. A spinner maps the chosen supplier name to a socio code, and the continue
 * button sends amount, line and socio as extras once neither field is empty.
 */
package net.zaltatix.sox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class PagoProveedorActivity extends Activity {
	
	/**
	 * One builder reused for every validation error; each failed continue sets its title, message
	 * and button again before showing a new dialog.
	 */
	AlertDialog.Builder dialogo;
	
	EditText edtMonto;
	EditText edtTelefono;
	
	Button btnEliminar;
	Button btnSiguiente;
	
	ImageButton btnCancelar;
	ImageButton btnContinuar;

	/**
	 * Paste popup, created anew on each long press of the line field; funcionpegar2 dismisses it
	 * after reading the clipboard on API 11 and above.
	 */
	private PopupWindow mDropdown = null;

	Button btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btnScan;

	
	/**
	 * Scratch buffer for key presses; every digit handler empties it before appending, so it never
	 * holds more than the last digit, while the focused field holds the accumulated text.
	 */
	StringBuilder texto = new StringBuilder("");

	String companiaServicio;
	/**
	 * Supplier code sent to the confirmation screen; it stays null until a mapped supplier is
	 * selected, and keeps its last value when an unmapped one is chosen.
	 */
	String socio ;

	/**
	 * True while the amount field is the input target, false for the line field; every handler
	 * that moves focus updates it.
	 */
	Boolean monto = true;
	Boolean camposVaciosRecargas = false;
	Boolean validarMontos = false;
	Boolean verificarMontos =false;
	Boolean validarLongitud = false;

	Spinner spCompaniaServicio;
	

	IntentIntegrator intentIntegrator;
	
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagoproveedor);

		
		edtMonto = (EditText)findViewById(R.id.edtMonto);
		edtTelefono = (EditText)findViewById(R.id.edtTelefono);
		spCompaniaServicio = (Spinner)findViewById(R.id.spinner1);		
		dialogo = new AlertDialog.Builder(this);
		intentIntegrator = new IntentIntegrator(this);

		
		// TYPE_NULL keeps the soft keyboard from opening for these fields, so the digit pad and
		// paste popup are the ways to edit them.
		edtMonto.setInputType(android.text.InputType.TYPE_NULL);
		edtTelefono.setInputType(android.text.InputType.TYPE_NULL);
		texto.append("").toString();
		
		// Picks the starting target: the amount field if it already has focus, otherwise the line
		// field is focused. Either way the key buffer starts empty.
		if(this.edtMonto.isFocused()){
			monto = true;
			edtMonto.setInputType(android.text.InputType.TYPE_NULL);
			edtMonto.setEnabled(true);
			edtTelefono.setEnabled(true);
			edtMonto.requestFocus();
			edtMonto.setFocusable(true);
			texto.delete(0, texto.length());
			

			
		}else{
			edtTelefono.setInputType(android.text.InputType.TYPE_NULL);
			monto = false;
			edtMonto.setEnabled(true);
			edtTelefono.setEnabled(true);
			edtTelefono.requestFocus();
			edtTelefono.setFocusable(true);
			texto.delete(0, texto.length());
			
		}
		
		texto.delete(0, texto.length());
		btn0 = (Button)findViewById(R.id.button0);
		btn1 = (Button)findViewById(R.id.button1);
		btn2 = (Button)findViewById(R.id.button2);
		btn3 = (Button)findViewById(R.id.button3);
		btn4 = (Button)findViewById(R.id.button4);
		btn5 = (Button)findViewById(R.id.button5);
		btn6 = (Button)findViewById(R.id.button6);
		btn7 = (Button)findViewById(R.id.button7);
		btn8 = (Button)findViewById(R.id.button8);
		btn9 = (Button)findViewById(R.id.button9);
		btnEliminar = (Button)findViewById(R.id.buttonEli);
		btnSiguiente = (Button)findViewById(R.id.buttonSig);
		
		btnContinuar = (ImageButton)findViewById(R.id.btnContinuar);
		btnCancelar =(ImageButton)findViewById(R.id.btnCancelar);

		
		// Replaces the buffer with a fresh instance; the listeners below reach it through the
		// activity field, so they all use this one.
		texto = new StringBuilder();
		
		//llenado del spinner que esta el scrollview en el layout
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,		    		
				R.array.proveedores, android.R.layout.simple_spinner_item);		
		// Especificar el layout a usar cuando la lista de opciones aparece
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Aplicar el adaptador al spinner
		spCompaniaServicio.setAdapter(adapter);
		
		
		spCompaniaServicio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				companiaServicio= parent.getItemAtPosition(pos).toString();
				// Only these two names set a code, GRUPO MODELO to 10 and MONDELEZ to 20; any
				// other selection leaves socio unchanged.
				if(companiaServicio.equals("GRUPO MODELO"))
				{
					socio ="10";
				}
				if(companiaServicio.equals("MONDELEZ"))
				{
					socio = "20";	
				}
			}          
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// Each digit key follows the same pattern: reset the buffer to that single digit, then
		// append it to the focused field through imprimirTexto.
		btn0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				texto.setLength(0);
				texto.append("0");
				imprimirTexto(texto);
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				texto.setLength(0);
				texto.append("1");
				imprimirTexto(texto);
				
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				texto.setLength(0);
				texto.append("2");
				imprimirTexto(texto);
				
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				texto.setLength(0);
				texto.append("3");
				imprimirTexto(texto);
			}
		});
		
		btn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				texto.setLength(0);
				texto.append("4");
				imprimirTexto(texto);
			}
		});
		
		btn5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				texto.setLength(0);
				texto.append("5");
				imprimirTexto(texto);
			}
		});
		
		btn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				texto.setLength(0);
				texto.append("6");
				imprimirTexto(texto);
			}
		});
		
		btn7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				texto.setLength(0);
				texto.append("7");
				imprimirTexto(texto);
			}
		});
		
		btn8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				texto.setLength(0);
				texto.append("8");
				imprimirTexto(texto);
			}
		});
		
		btn9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				texto.setLength(0);
				texto.append("9");
				imprimirTexto(texto);
			}
		});
		
		btnEliminar.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				// Deletes the last character of the focused field. Example: "123" gives ultimo 2,
				// and the copy becomes "12". An empty field gives ultimo -1, so nothing changes.
				int ultimo = 0; 
				StringBuilder eliminarultimo = new StringBuilder("");
				if(edtMonto.isFocused()){
					ultimo = edtMonto.getText().length()-1;					
					if (ultimo >= 0) {
						eliminarultimo.append(edtMonto.getText().toString());
						eliminarultimo.deleteCharAt(ultimo);
						eliminarimprimirTexto(eliminarultimo);
					}
				}else{
					 ultimo = edtTelefono.getText().length()-1;
					 if (ultimo >= 0) {		
							eliminarultimo.append(edtTelefono.getText().toString());
							eliminarultimo.deleteCharAt(ultimo);
							eliminarimprimirTexto(eliminarultimo);
							}
				}
				
			}
		});
		
		btnSiguiente.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Toggles focus between the two fields and clears the key buffer, so the next
				// digit goes to the newly focused field.
				if(edtMonto.isFocused()){
					monto = false;
					edtTelefono.requestFocus();
					edtTelefono.setInputType(android.text.InputType.TYPE_NULL);
					edtMonto.setEnabled(true);
					edtTelefono.setEnabled(true);
					
				}else{
					monto = true;
					edtMonto.requestFocus();
					edtMonto.setInputType(android.text.InputType.TYPE_NULL);
					edtMonto.setEnabled(true);
					edtTelefono.setEnabled(true);
					
				}
				texto.delete(0, texto.length());
							
			}
		});
		
		edtMonto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the amount field makes it the target explicitly, re-applying TYPE_NULL
				// so the keyboard stays closed.
				monto = true;
				edtMonto.setInputType(android.text.InputType.TYPE_NULL);
				edtMonto.setEnabled(true);
				edtTelefono.setEnabled(true);
				edtMonto.requestFocus();
				edtMonto.setFocusable(true);
				texto.delete(0, texto.length());
				
			}
		});
		
		edtTelefono.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	

					edtTelefono.setInputType(android.text.InputType.TYPE_NULL);
					monto = false;
					edtMonto.setEnabled(true);
					edtTelefono.setEnabled(true);
					edtTelefono.requestFocus();
					edtTelefono.setFocusable(true);
					texto.delete(0, texto.length());

			}
		}); 
		
		// A long press first makes the line field the target, like a tap, then opens the paste
		// popup below it.
		edtTelefono.setOnLongClickListener(new View.OnLongClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View v) {
				edtTelefono.setInputType(android.text.InputType.TYPE_NULL);
				monto = false;
				edtMonto.setEnabled(true);
				edtTelefono.setEnabled(true);
				edtTelefono.requestFocus();
				edtTelefono.setFocusable(true);
				texto.delete(0, texto.length());
				initiatePopupWindow();
				// Returning false leaves the long press unconsumed, so the view's default
				// long-press handling can still run.
				return false;
			}
			
			 // Inflates the paste layout into a focusable popup; the text item and its icon both
			 // paste the clipboard into whichever field has focus.
			 private void initiatePopupWindow() {

				 try{
		            	//Retrieve the LayoutInflater
		            	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            	 View layout = inflater.inflate(R.layout.popup_pegar, null);
		            	   
		            	 TextView itempegar = (TextView) layout.findViewById(R.id.ItemPegar);
		            	 ImageView itemb = (ImageView) layout.findViewById(R.id.ivpegar);
		            	
		                   
		                    // Measuring with UNSPECIFIED lets the layout report its natural size
		                    // before it is placed in the popup.
		                    layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		                    // -2 is the WRAP_CONTENT value, so the popup sizes to its content;
		                    // true makes it focusable so it can take touches.
		                    mDropdown = new PopupWindow(layout, -2, -2, true);
		                    
		                    Drawable background = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
		                    mDropdown.setBackgroundDrawable(background);
		                    // Anchors the popup 5 pixels right of and below the line field's
		                    // bottom-left corner.
		                    mDropdown.showAsDropDown(edtTelefono, 5, 5);
		                    
		                    
		                    itempegar.setOnClickListener(new View.OnClickListener() {
		        				
		        				@Override
		        				public void onClick(View v) {
		        					if(edtMonto.isFocused()){
		        						edtMonto.setText(funcionpegar2(PagoProveedorActivity.this));
		        					}else{
		        						edtTelefono.setText(funcionpegar2(PagoProveedorActivity.this));
		        					}
		        					
		        				}
		        			});
		                    
		                    itemb.setOnClickListener(new View.OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					if(edtMonto.isFocused()){
		        						edtMonto.setText(funcionpegar2(PagoProveedorActivity.this));
		        					}else{
		        						edtTelefono.setText(funcionpegar2(PagoProveedorActivity.this));
		        					}
		        				}
		        			});

		                   
		                } catch (Exception e) {
		                 e.printStackTrace();
		                }
               
		    }
		});

		
		btnContinuar.setOnClickListener(new View.OnClickListener() {
			
	
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the amount and line go to the next screen as
				// typed.
				camposVaciosRecargas = validarCamposVaciosRecargas();
				if(camposVaciosRecargas){
						Intent intent = new Intent(PagoProveedorActivity.this, ConfirmacionpagoproveedorActivity.class);
						intent.putExtra("monto", edtMonto.getText().toString());
						intent.putExtra("telefono", edtTelefono.getText().toString());
						// socio may still be null here if no mapped supplier was selected.
						intent.putExtra("socio", socio);

					
							startActivity(intent);
		
			}else{						
						dialogo.setTitle("ERROR");
						dialogo.setMessage("Favor de Completar el Monto y el Linea");
						dialogo.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								
							}
						});
						dialogo.show();		
			}
				}
			
			
			
			// Requires the line text to be exactly 20 characters for TELMEX and exactly 30 for any
			// other supplier.
			private Boolean validarLongitudSocios() {	
				Boolean bol = false;
				if(companiaServicio.equals("TELMEX")){
					if(edtTelefono.getText().length() == 20){
						bol = true;
					}
						
				}else{
					if(edtTelefono.getText().length() == 30){
						bol = true;
					}
				}
				return bol;
			}

			
			// Accepts only the listed amounts. Example: "100" gives true, "25" gives false.
			// Non-numeric text leaves valor at 0, which matches no case, so the result is false.
			private Boolean validarMontosTelcel(String cadena) {
				Boolean bol = false;
				  int valor = 0;
				  try
				  {
					valor = Integer.parseInt(cadena);
				    
				  }
				  catch (Exception ex)
				  {
				  bol = false;
				  }
				  
				  switch (valor) {
					case 30: bol = true; break;
					case 20: bol = true; break;
					case 50: bol = true; break;
					case 100: bol = true; break;
					case 150: bol = true; break;
					case 200: bol = true; break;
					case 300: bol = true; break;
					case 500: bol = true; break;
					
				}
					return bol;
			}
			
			private Boolean validarCamposVaciosRecargas() {
		
				// True only when both fields hold at least one character; whitespace counts as
				// content.
				return ((!edtMonto.getText().toString().equals("")) && (!edtTelefono.getText().toString().equals("")));
			}
		});
	}

	/**
	 * Appends the buffer to the focused field's current text. Example: field "12" with buffer "3"
	 * becomes "123". Focus on neither field sends the text to the line field.
	 */
	protected void imprimirTexto(StringBuilder t) {
		String nuevo;
		if(edtMonto.isFocused()){

			nuevo = edtMonto.getText().toString()+t;
			edtMonto.setText(nuevo);
			

		

	
		}else{
			
			nuevo = edtTelefono.getText().toString()+t;
			edtTelefono.setText(nuevo);
			
		}
	}

	/**
	 * Writes the already-shortened copy back to the focused field, or to the line field when the
	 * amount field lacks focus.
	 */
	protected void eliminarimprimirTexto(StringBuilder t) {

		if(edtMonto.isFocused()){					
			
			edtMonto.setText(t);
					
			}else{					
					
			edtTelefono.setText(t);
		}		
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		 super.onCreateContextMenu(menu, v, menuInfo);
		    // The view's id becomes the menu item id, so the item can be traced back to the view
		    // that opened the menu.
		    menu.add(Menu.NONE, v.getId(), 0, "Pegar");
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		 
		 if(item.getTitle()=="Pegar"){}
		    else return false;
		    return true;
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu has no entries of its own.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is marked as handled without doing anything; other items go to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Reads the clipboard as plain text. Below API 11 it uses the legacy text clipboard. From API
	 * 11 it reads the primary clip and also dismisses the paste popup. An empty clipboard gives
	 * "".
	 */
	@SuppressLint("NewApi")
	private String funcionpegar2(Context context) {
		String valor ="";
		if (Build.VERSION.SDK_INT < 11) {
		    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);												                
		    valor = clipboard.getText() == null ? "" : clipboard.getText().toString(); 
			} 
			else {
		    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		    ClipData clip = clipboard.getPrimaryClip();																							
		    if(clip!=null)
		    	{
		    	 // Only the first item of a multi-item clip is pasted.
		    	 ClipData.Item item = clip.getItemAt(0);
		    	 valor = coerceToText(context, item).toString(); 
		    	  if (mDropdown.isShowing())
		                mDropdown.dismiss();
		    	}
		    else{
		    	if (mDropdown.isShowing())
	                mDropdown.dismiss();
		    	valor = "";
		    	}
			}	   
			return valor;
		
	}
	
	/**
	 * Turns a clip item into text. It tries, in order, the item's own text, the content behind its
	 * URI read as UTF-8, and its intent as a URI string. If the item has none of these, it returns
	 * "".
	 */
	@SuppressLint("NewApi")
	public CharSequence coerceToText(Context context, ClipData.Item item) {
        // If this Item has an explicit textual value, simply return that.
        CharSequence text = item.getText();
        if (text != null) {
            return text;
        }
        
        // If this Item has a URI value, try using that.
        Uri uri = item.getUri();
        if (uri != null) {
            
            FileInputStream stream = null;
            try {
                AssetFileDescriptor descr = context.getContentResolver()
                    .openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = descr.createInputStream();
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                
                // Got it...  copy the stream into a local string and return it.
                StringBuilder builder = new StringBuilder(128);
                char[] buffer = new char[8192];
                int len;
                // Copies in chunks of up to 8192 chars until read reports no more data.
                while ((len = reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, len);
                }
                return builder.toString();
                
            } catch (FileNotFoundException e) {
                // Unable to open content URI as text...  not really an
                // error, just something to ignore.

            } catch (IOException e) {
                // Something bad has happened.
                return e.toString();
            } finally {
                if (stream != null) {
                    try {
                        // Closing is attempted on every path that opened the stream, and close
                        // errors are ignored so they cannot replace the result.
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Reached when the URI could not be opened as text; the URI itself is pasted.
            return uri.toString();
        }
        
        // If this Item has an explicit Intent value, simply return that.
        Intent intent = item.getIntent();
        if (intent != null) {
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }
        
        // Nothing usable in this Item.
        return "";
    }
	
	/**
	 * Starts a ZXing barcode scan; the result comes back through onActivityResult. The View
	 * parameter gives it the signature of a click handler.
	 */
	public void Lector(View view) {
		  
		  try{
			 // escanear información usando Zxing Intent Integrator
			  intentIntegrator.initiateScan();
			  
		  }catch(Exception e){
			  // A failure to start the scan is reported to the user as a short toast with the
			  // exception message.
			  Toast toast = Toast.makeText(getApplicationContext(),e.getMessage().toString(),
			  Toast.LENGTH_SHORT);
			  toast.show();
		  }
	}


	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
	    	
	    	 // parseActivityResult gives null for results that are not from the scan request, so
	    	 // other activity results fall to the else branch.
	    	 IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	    	 
	         if (scanResult != null) {     
	        	 
	           // status de los datos
	        	 Log.i("SCAN","scan result: "+scanResult);
	        	// escuchamos los datos y colgamos en la caja de texto para poder leer el código
	        	 if (scanResult.getContents() != null) {
	        		 // Scanned contents always go to the line field, whatever field has focus; a
	        		 // scan with no contents leaves the field unchanged.
	        		 edtTelefono.setText(scanResult.getContents());
	        	 }
	         }
	         else{
	            Log.e("SCAN", "Sorry, the scan was unsuccessful...");
	         }
	    }
	
}
