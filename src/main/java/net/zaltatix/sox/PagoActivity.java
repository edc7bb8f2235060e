/*
 * Builds a payment-entry screen where an amount and a line number are typed with on-screen digit
 * buttons instead of the soft keyboard, a spinner picks a service, and a continue button checks
 * the input and passes amount, line and socio code to ConfirmacionpagoActivity. onCreate wires
 * every listener, and they share the activity's fields. Whichever EditText has focus receives
 * digits, deletions and pasted text, and monto follows which field is active. Each digit press
 * sets texto to that one digit, and imprimirTexto appends it to the focused field. A long press on
 * the line field opens a paste popup that reads the clipboard through funcionpegar2 and
 * coerceToText.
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
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class PagoActivity extends Activity {
	
	EditText edtMonto, edtTelefono ;
	Spinner spCompaniaServicio;
	
	Button btn0, btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btnEliminar,btnSiguiente;
	ImageButton btnContinuar, btnCancelar;
	/**
	 * Scratch buffer for digit presses. Each digit handler resets it to one character before
	 * appending, so it never holds more than the latest digit, and focus changes also clear it.
	 */
	StringBuilder texto = new StringBuilder("");
	/**
	 * monto is true while the amount field is the input target and false for the line field.
	 * camposVaciosRecargas and validarLongitud keep the latest results computed by the continue
	 * handler.
	 */
	Boolean monto = true, camposVaciosRecargas = false, validarMontos = false, verificarMontos= false, validarLongitud = false;
	AlertDialog.Builder dialogo ;
	/**
	 * companiaServicio holds the spinner's current item text and socio holds the code sent to the
	 * confirmation screen. Both stay null until the spinner reports a selection.
	 */
	String companiaServicio,socio;
	
	 /**
	  * Paste popup. It stays null until the first long press on the line field, and each later
	  * long press replaces it with a new window.
	  */
	 private PopupWindow mDropdown = null;
	
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.pago);
		
		edtMonto = (EditText) findViewById(R.id.edtMonto);
		edtTelefono = (EditText) findViewById(R.id.edtTelefono);
		spCompaniaServicio = (Spinner)findViewById(R.id.spinner1);
		
		dialogo = new AlertDialog.Builder(this);
	
				// TYPE_NULL stops the soft keyboard from opening, so input comes only from the
				// on-screen buttons and the paste popup.
				edtMonto.setInputType(InputType.TYPE_NULL);
				edtTelefono.setInputType(InputType.TYPE_NULL);
				texto.append("").toString();
		
				// Chooses the first input target from whichever field has focus after inflation,
				// sets monto to match and empties the buffer.
				if(edtMonto.isFocused())
				{
					monto = true;
					edtMonto.setInputType(InputType.TYPE_NULL);
					edtMonto.setEnabled(true);
					edtTelefono.setEnabled(true);
					edtMonto.requestFocus();
					edtMonto.setFocusable(true);
					texto.delete(0, texto.length());
				}
				else
				{
					edtTelefono.setInputType(InputType.TYPE_NULL);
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
				btnCancelar = (ImageButton)findViewById(R.id.btnCancelar);
				
				
				// Swaps in a fresh buffer. The listeners below reach texto through the activity
				// instance, so they all use this new object rather than the one created at field
				// initialisation.
				texto = new StringBuilder();
			
				// Create an ArrayAdapter using the string array and a default spinner layout
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sociosservicios, android.R.layout.simple_spinner_item);
				// Specify the layout to use when the list of choices appears
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
				spCompaniaServicio.setAdapter(adapter);
				
				spCompaniaServicio.setOnItemSelectedListener(
				        new OnItemSelectedListener() {
				        public void onItemSelected(AdapterView<?> arg0, View arg1,
				                int arg2, long arg3) {
				        	// Maps the chosen item text to a socio code. Only two entries are
				        	// matched, so picking any other entry leaves socio at its previous
				        	// value.
				        	companiaServicio =  arg0.getItemAtPosition(arg2).toString(); 
				        	if(companiaServicio.equals("TELMEX"))
				        	{
				        		socio="42";
				        	}
				        	if (companiaServicio.equals("CFE"))
				        	{
				        		socio="44";
				        	}
				        	}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
				        });
				
				
				btnCancelar.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						// Closes this screen without passing any data on.
						finish();			
					}
				});
				
				
				// Every digit button follows the same steps: reset texto to its digit, then let
				// imprimirTexto append it to the focused field. For example, pressing 7 while the
				// field shows "12" gives "127".
				btn0.setOnClickListener(new OnClickListener() 
				{
					public void onClick(View v) {
						texto.setLength(0);
						texto.append("0");
						imprimirTexto(texto);			
					}
				});
				
				btn1.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						texto.setLength(0);
						texto.append("1");
						imprimirTexto(texto);			
					}
				});
				
				btn2.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						texto.setLength(0);
						texto.append("2");
						imprimirTexto(texto);			
					}
				});
				
				btn3.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						texto.setLength(0);
						texto.append("3");
						imprimirTexto(texto);			
					}
				});
				
				btn4.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						texto.setLength(0);
						texto.append("4");
						imprimirTexto(texto);			
					}
				});
				
				btn5.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						texto.setLength(0);
						texto.append("5");
						imprimirTexto(texto);			
					}
				});
				
				btn6.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						texto.setLength(0);
						texto.append("6");
						imprimirTexto(texto);			
					}
				});
				
				btn7.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) {
						texto.setLength(0);
						texto.append("7");
						imprimirTexto(texto);			
					}
				});
				
				btn8.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						texto.setLength(0);
						texto.append("8");
						imprimirTexto(texto);			
					}
				});
				
				btn9.setOnClickListener(new OnClickListener() 
				{
					public void onClick(View v) 
					{
						texto.setLength(0);
						texto.append("9");
						imprimirTexto(texto);			
					}
				});
				
				btnEliminar.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						// Backspace rebuilds the focused field's text without its last character,
						// so "127" becomes "12". An empty field gives ultimo = -1, and the field
						// is left unchanged.
						StringBuilder eliminarultimo = new StringBuilder("");
						int ultimo;
						// Only the amount field is tested for focus, so every other focus state
						// edits the line field.
						if (edtMonto.isFocused()==true)
						{	
							
							ultimo = edtMonto.getText().length()-1;
							
							if (ultimo>=0)
							{
							eliminarultimo.append(edtMonto.getText().toString());
							eliminarultimo.deleteCharAt(ultimo);	
							eliminarimprimirTexto(eliminarultimo);
							}
						}
						else
						{
							
							ultimo =  edtTelefono.getText().length()-1;
														
							if (ultimo >=0)
							{
							eliminarultimo.append(edtTelefono.getText().toString());
							eliminarultimo.deleteCharAt(ultimo);	
							eliminarimprimirTexto(eliminarultimo);
							}
						}					
					}
				});
				
				// Moves focus to the other field and sets monto to match, so the next digit lands
				// there. Clearing texto afterwards keeps no digit from the previous field.
				btnSiguiente.setOnClickListener(new OnClickListener() 
				{
					public void onClick(View v) 
					{
						if(edtMonto.isFocused()==true)
						{
							monto = false;
							edtTelefono.requestFocus();
							edtTelefono.setInputType(InputType.TYPE_NULL);
							edtMonto.setEnabled(true);
							edtTelefono.setEnabled(true);
							
						}
						else
						{
							monto = true;
							edtMonto.requestFocus();
							edtMonto.setInputType(InputType.TYPE_NULL);
							edtMonto.setEnabled(true);
							edtTelefono.setEnabled(true);
						}
						texto.delete(0,texto.length());				
					}
				});
				
				// Tapping the amount field makes it the target and empties the buffer, the same
				// steps onCreate uses when that field starts with focus.
				edtMonto.setOnClickListener(new OnClickListener() 
				{
					public void onClick(View v)
					{
						monto = true;
						edtMonto.setInputType(InputType.TYPE_NULL);
						edtMonto.setEnabled(true);
						edtTelefono.setEnabled(true);
						edtMonto.requestFocus();
						edtMonto.setFocusable(true);
						texto.delete(0, texto.length());
						}
				});
				
				edtTelefono.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						// Tapping the line field makes it the target, mirroring the amount field's
						// tap handler with monto set to false.
						edtTelefono.setInputType(InputType.TYPE_NULL);
						monto = false;
						edtMonto.setEnabled(true);
						edtTelefono.setEnabled(true);
						edtTelefono.requestFocus();
						edtTelefono.setFocusable(true);
						texto.delete(0, texto.length());
					}
				});
				
				edtTelefono.setOnLongClickListener(new OnLongClickListener() 
				{
					@SuppressLint("NewApi")
					public boolean onLongClick(View v)
					{
						// Makes the line field the target just as a tap does, then shows the paste
						// popup. Returning false leaves the long press unconsumed, so other
						// long-press handling can still run.
						edtTelefono.setInputType(InputType.TYPE_NULL);
						monto = false;
						edtMonto.setEnabled(true);
						edtTelefono.setEnabled(true);
						edtTelefono.requestFocus();
						edtTelefono.setFocusable(true);
						texto.delete(0, texto.length());
						initiatePopupWindow();
						return false;
					}
					// Inflates popup_pegar and anchors it 5 pixels right of and below the line
					// field; the true argument makes the window focusable. Any exception during
					// setup is only printed.
					private void initiatePopupWindow() 
					{
						try 
						{
						        //We need to get the instance of the LayoutInflater
						        LayoutInflater inflater = (LayoutInflater) PagoActivity.this
						                        .getApplicationContext()
						                        .getSystemService(LAYOUT_INFLATER_SERVICE);
						        View layout = inflater.inflate(R.layout.popup_pegar, null);
						        TextView itempegar = (TextView)layout.findViewById(R.id.ItemPegar);
						        ImageView itemb = (ImageView)layout.findViewById(R.id.ivpegar);
						        layout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
						        int popupWidth = LayoutParams.WRAP_CONTENT;
						        int popupHeight = LayoutParams.WRAP_CONTENT;
						        
						        mDropdown = new PopupWindow(layout, popupWidth, popupHeight, true);
						        
						        Drawable background = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
						        mDropdown.setBackgroundDrawable(background);
						        mDropdown.showAsDropDown(edtTelefono, 5, 5);
	
						        itempegar.setOnClickListener(new OnClickListener()
						        {
						        	public void onClick(View v)
						        	{
						        		
						        		// setText replaces the focused field's whole content with
						        		// the clipboard text instead of appending to it. On API 11
						        		// and above, funcionpegar2 also dismisses the popup.
						        		if(edtMonto.isFocused() == true)
						        		{
						        			edtMonto.setText(funcionpegar2(PagoActivity.this));
						        		}
						        		else
						        		{
						        			edtTelefono.setText(funcionpegar2(PagoActivity.this));        				
						        		}
						        		
						        	}
						        });
						
						        // The icon does exactly what the text item above does, so either
						        // one pastes.
						        itemb.setOnClickListener(new OnClickListener()
						        {
						        	public void onClick(View v)
						        	{
						        		if(edtMonto.isFocused() == true)
						        		{
						        			edtMonto.setText(funcionpegar2(PagoActivity.this));
						        		}
						        		else
						        		{
						        			edtTelefono.setText(funcionpegar2(PagoActivity.this));        				
						        		}
						        		
						        	}
						        });
						}
						catch (Exception e) 
						{
						        e.printStackTrace();
						}
					}
				});
							
						btnContinuar.setOnClickListener(new OnClickListener() 
						{
							public void onClick(View v) 
							{
								// The checks run in order. Both fields must be non-empty, then the
								// line length must fit the selected service. Only when both pass
								// are the amount, line and socio sent as string extras.
								camposVaciosRecargas = validarCamposVaciosRecargas();
								if (camposVaciosRecargas)
								{
										validarLongitud = validarLongitudSocios();
										if (validarLongitud)
										{
											Intent intent = new Intent(PagoActivity.this,ConfirmacionpagoActivity.class);
											intent.putExtra("monto", edtMonto.getText().toString());
											intent.putExtra("telefono", edtTelefono.getText().toString());
											intent.putExtra("socio",socio);
											startActivity(intent);
										}
										else
										{
											// The one shared builder is reconfigured before each
											// show, so each dialog takes the title, message and
											// button set just before it.
											dialogo.setTitle("ERROR");
											dialogo.setMessage("La Linea no es Correcta");
											dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which) 
												{
													dialog.cancel();	
												}
											});
											dialogo.show();
										}
								}
								else
								{
									// Shown when either field is still empty, before any length
									// check runs.
									dialogo.setTitle("ERROR");
									dialogo.setMessage("Favor de Completar el Monto y el Linea");
									dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which) 
										{
											dialog.cancel();					
										}
									});
									dialogo.show();				
								}											
							}

							// the required length of the line depends on the selected service
							private Boolean validarLongitudSocios() 
							{
								Boolean t;
								if(companiaServicio.equals("TELMEX"))
								{
									if(edtTelefono.getText().length()==20)
										t = true;
									else
										t = false;
								}
								else
								{
									if(edtTelefono.getText().length()==30)
										t = true;
									else
										t = false;
								}
								return t;
							}

							// Accepts only strings that parse to one of the listed amounts. "50"
							// passes, while "60", "" and "5a" fail, since parse errors are caught
							// and give false.
							private Boolean validarMontosTelcel(String i)
							{		
								Boolean t  ;
								
								try
								{
									int valor = Integer.parseInt(i);
									switch(valor)
									{
										case 20:	t=true; break;
										case 30:	t=true; break;
										case 50:	t=true; break;
										case 100:	t=true; break;
										case 150:	t=true; break;
										case 200:	t=true; break;
										case 300:	t=true; break;
										case 500:	t=true; break;
										default:	t = false;
									}
									
								}
								catch (Exception e)
								{
									t = false;
								}
									
									return t;
									
							}

							// Returns true only when both fields hold at least one character.
							// Whitespace counts as content.
							private Boolean validarCamposVaciosRecargas() 
							{
								Boolean t = false;
								if ( edtMonto.getText().toString().equals("") || edtTelefono.getText().toString().equals(""))
								{
									t = false;
								}
								else
								{
									t = true;
								}
								return t;
							}							
				}); 
	
	}

	
	/**
	 * Appends t to the focused field's text. When the amount field lacks focus, the line field
	 * receives the text, so exactly one field changes.
	 */
	protected void imprimirTexto(StringBuilder t)
	{
		if(edtMonto.isFocused())
		{
			String nuevo;
			nuevo = edtMonto.getText().toString()+t;
			edtMonto.setText(nuevo);					
		}
		else
		{
			String nuevo;
			nuevo = edtTelefono.getText().toString()+t;
			edtTelefono.setText(nuevo);
		}
	}
	
	/**
	 * Overwrites the focused field with t. Backspace passes in the text with its last character
	 * already removed.
	 */
	protected void eliminarimprimirTexto(StringBuilder t)
	{
		if(edtMonto.isFocused())
		{
			edtMonto.setText(t);		
		}
		else
		{
			edtTelefono.setText(t);
		}
	}
	
	
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) 
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			// Adds a single "Pegar" item whose id is the pressed view's id.
			menu.add(Menu.NONE, v.getId(), 0,"Pegar");
		}//creamos un menu de popup
	
		@Override
		public boolean onContextItemSelected(MenuItem item) //selecciona una opcion del menu de popup
		{
			// Reports the item as handled when its title matches, but takes no paste action
			// itself. Pasting happens through the popup instead.
			if(item.getTitle() == "Pegar")
				return true;
			else
				return false;
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Returning true without inflating any menu resource leaves the options menu empty.
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			// action_settings is consumed with no action, and any other item goes to the default
			// handling.
			if (id == R.id.action_settings) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		
		@SuppressLint("NewApi")
		private String  funcionpegar2(Context context)//obtenemos el texto del portapapeles
		{
	        String texto;
	        
	        
	        // Below API 11 the older text ClipboardManager gives plain text only. From API 11 on,
	        // the first item of the primary clip is converted to text by coerceToText.
	        if(Build.VERSION.SDK_INT < 11)
	            {
	            	ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	            	texto = clipboard.hasText() ? clipboard.getText().toString() : "";
	            }
	            else 
	            {
	            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	            ClipData cd = clipboard.getPrimaryClip();
	            if (cd != null) 
	            {
	                ClipData.Item item = cd.getItemAt(0);
	                texto = coerceToText(context, item).toString();
	                
	                // On API 11 and above, the popup is dismissed whether or not the clipboard has
	                // content, so any paste attempt closes it.
	                if(mDropdown.isShowing())
	    	        {
	    	        	mDropdown.dismiss();
	    	        }
	            }else
	            {
	            	if(mDropdown.isShowing())
		    	        {
		    	        	mDropdown.dismiss();
		    	        }
	            	texto = "";
	            	
	            }
	           
	            }
	
	            // Returns an empty string when there is nothing to paste, so the target field is
	            // cleared.
	            return texto;
		}
		
		@SuppressLint("NewApi")
		public  CharSequence coerceToText(Context context, ClipData.Item item)
			{
		        // If this Item has an explicit textual value, simply return that.
		        CharSequence text = item.getText();
		        if (text != null) {
		                return text;
		        }
		
		        // If this Item has a URI value, try using that.
		        Uri uri = item.getUri();
		        if (uri != null) {
		
		                // First see if the URI can be opened as a plain text stream
		                // (of any sub-type).  If so, this is the best textual
		                // representation for it.
		                FileInputStream stream = null;
		                try {
		                        // Ask for a stream of the desired type.
		                        AssetFileDescriptor descr = context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
		                        stream = descr.createInputStream();
		                        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
		
		                        // Got it...  copy the stream into a local string and return it.
		                        StringBuilder builder = new StringBuilder(128);
		                        // Reads the stream 8192 chars at a time into the builder until
		                        // read signals end of stream.
		                        char[] buffer = new char[8192];
		                        int len;
		                        while ((len=reader.read(buffer)) > 0) {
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
		                        // The finally block closes the stream on every path, including the
		                        // early returns above. Errors from close are ignored.
		                        if (stream != null) {
		                                try {
		                                        stream.close();
		                                } catch (IOException e) {
		                                }
		                        }
		                }
		
		                // If we couldn't open the URI as a stream, then the URI itself
		                // probably serves fairly well as a textual representation.
		                return uri.toString();
		        }
		
		        // Finally, if all we have is an Intent, then we can just turn that
		        // into text.  Not the most user-friendly thing, but it's something.
		        Intent intent = item.getIntent();
		        if (intent != null) {
		        	// Converts the intent to an intent-scheme URI string as the last non-empty
		        	// fallback.
		        	return intent.toUri(Intent.URI_INTENT_SCHEME);
		        }
		
		        return "";
		}
		
		
}
