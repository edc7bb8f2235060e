/*
 * Collects a phone number, a company and an amount, then passes all three to ConfirmacionActivity.
 * The number is typed with on-screen digit buttons or pasted, and the other two values come from
 * two spinners. Choosing a company sets a code in socio and swaps the amount spinner to that
 * company's list, and picking an amount stores its label in montoseleccionado. The digit, delete
 * and paste handlers write only while edtTelefono has focus. On continue, the number must be
 * non-empty and the parsed amount must appear in the fixed list for the selected company,
 * otherwise an error dialog is shown.
 */
package net.zaltatix.sox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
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

public class RecargaActivity extends Activity {
	EditText edtTelefono;
	Spinner spCompaniaRecarga,spMontoRecarga;
	/**
	 * companiaRecargas holds the chosen company label, socio holds the code derived from it and
	 * montoseleccionado holds the chosen amount label. Only the spinner listeners set them and the
	 * continue handler reads them, so each stays null until its spinner first reports a selection.
	 */
	String companiaRecargas,socio,montoseleccionado;
	AlertDialog.Builder dialogo;
	
	Button btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btnEliminar,btnSiguiente;
	ImageButton btnContinuar,btnCancelar;
	/**
	 * Holds only the most recent digit: every digit handler clears it before appending, and the
	 * text field itself accumulates the number.
	 */
	StringBuilder texto = new StringBuilder("");
	/**
	 * camposVaciosRecargas and validarMontos keep the results of the most recent continue press.
	 * monto is set to false by the field's tap and long-press handlers and to true by the next
	 * button.
	 */
	Boolean monto = true,camposVaciosRecargas=false,validarMontos=false,verificarMontos=false;
	/**
	 * The amount parsed from montoseleccionado at the most recent continue press.
	 */
	int montoOtros = 0;
	
	//PegarContexto
	private PopupWindow mDropdown = null;

	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recarga);
		edtTelefono = (EditText)findViewById(R.id.edtTelefono);
		spCompaniaRecarga = (Spinner)findViewById(R.id.spinner1);
		spMontoRecarga = (Spinner)findViewById(R.id.spinner2);
		// TYPE_NULL keeps the soft keyboard from opening, so the on-screen digit buttons and paste
		// are the only ways to enter text, while the field can still take focus.
		edtTelefono.setInputType(InputType.TYPE_NULL);
		texto.append("").toString();
		// Applies the same setup as tapping the field, but only if the field already holds focus
		// at this point.
		if (edtTelefono.isFocused()) {
			edtTelefono.setInputType(InputType.TYPE_NULL);
			monto = false;
			edtTelefono.setEnabled(true);
			edtTelefono.requestFocus();
			edtTelefono.setFocusable(true);
			texto.delete(0, texto.length());
		} 
		texto.delete(0, texto.length());
		//dialogo
		dialogo = new AlertDialog.Builder(this);
		
		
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
		texto  = new StringBuilder();
		
		// Builds the company list and all six amount lists once, up front. The company listener
		// captures the amount adapters and swaps them into spMontoRecarga rather than creating new
		// ones on each selection.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.socioscomerciales, R.layout.textospinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spCompaniaRecarga.setAdapter(adapter);
		//Movistar
		ArrayAdapter<CharSequence> adaptermovistar = ArrayAdapter.createFromResource(this,R.array.movistar, R.layout.textospinner); adaptermovistar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Iusacell
		ArrayAdapter<CharSequence> adapteriusacell = ArrayAdapter.createFromResource(this,R.array.iusacell, R.layout.textospinner); adapteriusacell.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Nextel
		ArrayAdapter<CharSequence> adapternextel = ArrayAdapter.createFromResource(this,R.array.nextel, R.layout.textospinner); adapternextel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Telcel
		ArrayAdapter<CharSequence> adaptertelcel = ArrayAdapter.createFromResource(this,R.array.telcel, R.layout.textospinner); adaptertelcel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Virgin
		ArrayAdapter<CharSequence> adaptervirgin = ArrayAdapter.createFromResource(this,R.array.virgin, R.layout.textospinner); adaptervirgin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Unefon
		ArrayAdapter<CharSequence> adapterunefon = ArrayAdapter.createFromResource(this,R.array.unefon, R.layout.textospinner); adapterunefon.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
		
		spCompaniaRecarga.setOnItemSelectedListener(new OnItemSelectedListener() {	
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The checks are separate ifs, so the last one that matches wins, though the
				// labels differ enough that at most one applies. A label that matches none of them
				// leaves socio and the amount adapter as they were. For example, an exact match on
				// the first literal gives socio "00" and attaches adaptermovistar.
				companiaRecargas = parent.getItemAtPosition(position).toString();
				if (companiaRecargas.equals("MOVISTAR")){
					socio = "00";
					spMontoRecarga.setAdapter(adaptermovistar);
					
				}
				// This check and the next use contains, so a label that merely includes the word
				// also matches; the remaining checks need an exact match.
				if (companiaRecargas.contains("IUSACELL")){
					socio = "02";
					spMontoRecarga.setAdapter(adapteriusacell);
				}

				if (companiaRecargas.contains("NEXTEL")){
					socio = "03";
					spMontoRecarga.setAdapter(adapternextel);
				}

				if(companiaRecargas.equals("TELCEL")){
					socio = "01";
					spMontoRecarga.setAdapter(adaptertelcel);
				}
				if (companiaRecargas.equals("VIRGIN")){
					socio = "20";
					spMontoRecarga.setAdapter(adaptervirgin);
				}
				if (companiaRecargas.equals("UNEFON")){
					// socio is a String, so a code with a letter such as "02U" travels in the
					// intent like the purely numeric ones.
					socio = "02U";
					spMontoRecarga.setAdapter(adapterunefon);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}	
		});
		
		spMontoRecarga.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only this listener updates montoseleccionado, so after a company swap it follows
				// whichever amount the newly attached list reports as selected.
				montoseleccionado = parent.getItemAtPosition(position).toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		btnCancelar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen without sending any data onward.
				finish();
				
			}
		});

		//Numeros
				btn0.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Resets texto to this single digit, and imprimirTexto appends it to the
						// field's current text: with "55" shown, pressing this key gives "550".
						// The other nine digit keys follow the same steps.
						texto.setLength(0);
						texto.append("0");
						imprimirTexto(texto);
					}
				});

				btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same steps as the 0 key, with only this digit appended.
						texto.setLength(0);
						texto.append("1");
						imprimirTexto(texto);
					}
				});

				btn2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						texto.setLength(0);
						texto.append("2");
						imprimirTexto(texto);
					}
				});

				btn3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						texto.setLength(0);
						texto.append("3");
						imprimirTexto(texto);

					}
				});

				btn4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						texto.setLength(0);
						texto.append("4");
						imprimirTexto(texto);

					}
				});

				btn5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						texto.setLength(0);
						texto.append("5");
						imprimirTexto(texto);

					}
				});

				btn6.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						texto.setLength(0);
						texto.append("6");
						imprimirTexto(texto);

					}
				});

				btn7.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						texto.setLength(0);
						texto.append("7");
						imprimirTexto(texto);

					}
				});

				btn8.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						texto.setLength(0);
						texto.append("8");
						imprimirTexto(texto);

					}
				});

				btn9.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						texto.setLength(0);
						texto.append("9");
						imprimirTexto(texto);

					}
				});

				//Boton Eliminar
				btnEliminar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Works on a copy of the field's text, because the field itself is
						// replaced only through eliminarimprimirTexto.
						StringBuilder eliminarultimo = new StringBuilder("");		
							if (edtTelefono.isFocused()) {
							// Index of the last character: "553" gives 2 and leaves "55". An empty
							// field gives -1, so nothing changes.
							int ultimo  = (edtTelefono.getText().length()-1);
							if (ultimo >= 0) {
								eliminarultimo.append(edtTelefono.getText().toString());
								eliminarultimo.deleteCharAt(ultimo);					
								eliminarimprimirTexto(eliminarultimo);
							}

						} 
					}
				});

				btnSiguiente.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sets monto and clears the digit buffer. The field text is left as it is.
						if (edtTelefono.isFocused()) {
							monto = true;
							edtTelefono.setEnabled(true);
						} 
						texto.delete(0, texto.length());			
					}
				});
				
				edtTelefono.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the field is how it gains the focus that the digit, delete and
						// paste handlers require. The keyboard stays suppressed and the digit
						// buffer is cleared.
						edtTelefono.setInputType(InputType.TYPE_NULL);
						monto = false;
						edtTelefono.setEnabled(true);
						edtTelefono.requestFocus();
						edtTelefono.setFocusable(true);
						texto.delete(0, texto.length());
						
						
					}
				});

				edtTelefono.setOnLongClickListener(new OnLongClickListener() {
					
					@SuppressLint("NewApi")
					@Override
					public boolean onLongClick(View v) {
						// Repeats the tap setup so the field has focus before the paste popup
						// appears.
						edtTelefono.setInputType(InputType.TYPE_NULL);
						monto = false;
						edtTelefono.setEnabled(true);
						edtTelefono.requestFocus();
						edtTelefono.setFocusable(true);
						texto.delete(0, texto.length());
						initiatePopupWindow();
						// Returning false leaves the long press unconsumed, so the platform's own
						// long-press handling may also run.
						return false;
					}
					private void initiatePopupWindow() {
						try {
								// Inflates the popup layout with no parent. The paste label and
								// its icon are looked up in it to receive click handlers.
								LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
								View layout = inflater.inflate(R.layout.popup_pegar,null);
								TextView itempegar = (TextView)layout.findViewById(R.id.ItemPegar);
								ImageView itemb = (ImageView)layout.findViewById(R.id.ivpegar);
								// Measures the layout with no size limits so that the WRAP_CONTENT
								// popup knows its content size before it is shown.
								layout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
								// The last argument makes the popup focusable, so it takes key
								// input and a touch outside it closes it.
								mDropdown = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
								// A background drawable is set because on older platform versions
								// a PopupWindow needs one to close on outside touches or the back
								// key.
								Drawable background = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
								mDropdown.setBackgroundDrawable(background);
								// Shows the popup just below the field, offset 5 pixels right and
								// 5 pixels down.
								mDropdown.showAsDropDown(edtTelefono,5,5);		
							    
							    // The label and the icon both paste. The text replaces the whole
							    // field rather than being appended, and only while the field has
							    // focus.
							    itempegar.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (edtTelefono.isFocused()) {
											edtTelefono.setText(funcionpegar2(RecargaActivity.this));
										}
									}
								});
							    itemb.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (edtTelefono.isFocused()) {
											edtTelefono.setText(funcionpegar2(RecargaActivity.this));
										}
									}
								});
							
						} catch (Exception e) {
							// Any failure while building or showing the popup is only printed, so
							// the long press otherwise continues normally.
							e.printStackTrace();
						}
						}
				});
				btnContinuar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checks the phone field first. The amount is parsed and checked only when
						// the field is non-empty, and the next screen starts only when both checks
						// pass.
						camposVaciosRecargas = validarCamposVaciosRecargas();
						if (camposVaciosRecargas == true) {
							// Integer.parseInt needs the selected amount label to be a plain
							// integer such as "100". It throws NumberFormatException for anything
							// else, including null.
							montoOtros = Integer.parseInt(montoseleccionado);
							validarMontos = validarMontosTelcel(companiaRecargas,montoOtros);
								if (validarMontos == true) {
									// Sends the raw amount label, the phone text and the company
									// code as string extras under the keys "monto", "telefono" and
									// "socio".
									Intent intent = new Intent(RecargaActivity.this, ConfirmacionActivity.class);
									intent.putExtra("monto", montoseleccionado);
									intent.putExtra("telefono", edtTelefono.getText().toString());
									intent.putExtra("socio", socio);
									startActivity(intent);
									
								}else{
									// The same builder is reused for every error. Each call resets
									// its title, message and button before show creates a new
									// dialog.
									dialogo.setTitle("ERROR");
									dialogo.setMessage("Montos no Validos");
									dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialogo, int which) {
											dialogo.cancel();
											
										}
									});
									dialogo.show();
								}		
						}else{
							dialogo.setTitle("ERROR");
							dialogo.setMessage("Favor de Completar el Monto y el Numero Telefonico");
							dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									
								}
							});
							dialogo.show();
						}
						
						
					}

					// Reads the companiaRecargas field and maps it to a number from 1 to 6 that
					// picks one amount list. Any label not matched by the first five checks,
					// including the first company in the spinner's list, falls to 3 and uses the
					// validarMovistar list.
					private Boolean validarMontosTelcel(String compania,int montoOtros) {
						Boolean validarMontos;
						int valorCompania;
						
						if (companiaRecargas.contains("IUSACELL")){
							valorCompania = 1;
						}else if (companiaRecargas.contains("NEXTEL")) {
							valorCompania = 2;
						}else if (companiaRecargas.equals("TELCEL")) {
							valorCompania = 4;
						}else if (companiaRecargas.equals("VIRGIN")) {
							valorCompania = 5;
						}else if (companiaRecargas.equals("UNEFON")) {
							valorCompania = 6;
						}else {
							valorCompania = 3;
						}
						// Each case returns true only when the amount is one of that list's fixed
						// values.
						switch (valorCompania) {
						case 1:
							validarMontos  = validarIusacell(montoOtros);
							break;
						case 2:
							validarMontos = validarNextel(montoOtros);
							break;
						case 3:
							validarMontos = validarMovistar(montoOtros);
							break;
						case 4:
							validarMontos = validarTelcel(montoOtros);
							break;
						case 5:
							validarMontos = validarVirgin(montoOtros);
							break;
						case 6:
							validarMontos = validarUnefon(montoOtros);
							break;
						default:
							validarMontos = false;
							break;
						}
						return validarMontos;
						
					}
					
					// Accepts 20, 30, 50, 100, 150, 200, 300 and 500. A value of 10 returns false.
					private Boolean validarVirgin(int montoOtros) {
						Boolean validarMontos ;
						switch (montoOtros) {
						case 20:
							validarMontos = true;
							break;
						case 30:
							validarMontos = true;
							break;
						case 50:
							validarMontos = true;
							break;
						case 100:
							validarMontos = true;
							break;
						case 150:
							validarMontos = true;
							break;
						case 200:
							validarMontos = true;
							break;
						case 300:
							validarMontos = true;
							break;
						case 500:
							validarMontos = true;
							break;
						default:
							validarMontos = false;
							break;
						}
						return validarMontos;
					}

					// Accepts 10, 20, 30, 50, 100, 150, 200, 300 and 500. A value such as 70
					// returns false.
					private Boolean validarTelcel(int montoOtros) {
						Boolean validarMontos ;
						switch (montoOtros) {
						case 10:
							validarMontos = true;
							break;
						case 20:
							validarMontos = true;
							break;
						case 30:
							validarMontos = true;
							break;
						case 50:
							validarMontos = true;
							break;
						case 100:
							validarMontos = true;
							break;
						case 150:
							validarMontos = true;
							break;
						case 200:
							validarMontos = true;
							break;
						case 300:
							validarMontos = true;
							break;
						case 500:
							validarMontos = true;
							break;
						default:
							validarMontos = false;
							break;
						}
						return validarMontos;
					}

					// Accepts 10, 20, 30, 50, 60, 100, 120, 150, 200, 250, 300 and 500.
					private Boolean validarMovistar(int montoOtros) {
						Boolean validarMontos;
						switch (montoOtros) {
						case 10:
							validarMontos = true;
							break;
						case 20:
							validarMontos = true;
							break;
						case 30:
							validarMontos = true;
							break;
						case 50:
							validarMontos = true;
							break;
						case 60:
							validarMontos = true;
							break;
						case 100:
							validarMontos = true;
							break;
						case 120:
							validarMontos = true;
							break;
						case 150:
							validarMontos = true;
							break;
						case 200:
							validarMontos = true;
							break;
						case 250:
							validarMontos = true;
							break;
						case 300:
							validarMontos = true;
							break;
						case 500:
							validarMontos = true;
							break;
						default:
							validarMontos = false;
							break;
						}
						return validarMontos;
					}

					// Accepts 10, 20, 30, 50, 70, 100, 200, 500 and 1000. A value of 150 returns
					// false.
					private Boolean validarNextel(int montoOtros) {
						Boolean validarMontos;
						switch (montoOtros) {
						case 10:
							validarMontos = true;
							break;
						case 20:
							validarMontos = true;
							break;
						case 30:
							validarMontos = true;
							break;
						case 50:
							validarMontos = true;
							break;
						case 70:
							validarMontos = true;
							break;
						case 100:
							validarMontos = true;
							break;
						case 200:
							validarMontos = true;
							break;
						case 500:
							validarMontos = true;
							break;
						case 1000:
							validarMontos = true;
							break;
						default:
							validarMontos = false;
							break;
						}
						return validarMontos;
					}

					// Accepts 10, 20, 30, 50, 70, 100, 150, 200, 300, 500 and 1000, the same list
					// as validarUnefon.
					private Boolean validarIusacell(int montoOtros) {
						Boolean validarMontos ;
						switch (montoOtros) {
						case 10:
							validarMontos = true;
							break;
						case 20:
							validarMontos = true;
							break;
						case 30:
							validarMontos = true;
							break;
						case 50:
							validarMontos = true;
							break;
						case 70:
							validarMontos = true;
							break;
						case 100:
							validarMontos = true;
							break;
						case 150:
							validarMontos = true;
							break;
						case 200:
							validarMontos = true;
							break;
						case 300:
							validarMontos = true;
							break;
						case 500:
							validarMontos = true;
							break;
						case 1000:
							validarMontos = true;
							break;
						default:
							validarMontos = false;
							break;
						}
						return validarMontos;
					}
					
					private Boolean validarUnefon(int montoOtros) {
						Boolean validarMontos ;
						switch (montoOtros) {
						case 10:
							validarMontos = true;
							break;
						case 20:
							validarMontos = true;
							break;
						case 30:
							validarMontos = true;
							break;
						case 50:
							validarMontos = true;
							break;
						case 70:
							validarMontos = true;
							break;
						case 100:
							validarMontos = true;
							break;
						case 150:
							validarMontos = true;
							break;
						case 200:
							validarMontos = true;
							break;
						case 300:
							validarMontos = true;
							break;
						case 500:
							validarMontos = true;
							break;
						case 1000:
							validarMontos = true;
							break;
						default:
							validarMontos = false;
							break;
						}
						return validarMontos;
						
					}

					// Returns true when the phone field holds at least one character and false
					// when it is empty. The amount is not looked at here.
					private Boolean validarCamposVaciosRecargas() {
						if (edtTelefono.getText().toString().equals("")) {
							return false;
						}else{
							return true;
						}
		
					}
				});
	}
	//Metodo imprimir en EditText
	protected void imprimirTexto(StringBuilder t){
		// Appends the digit buffer to the field's current text and writes the result back. Nothing
		// changes while the field lacks focus.
		if (edtTelefono.isFocused()) {
			//Recupera el valor del EditText e imprime
			String nuevo = new StringBuilder(String.valueOf(edtTelefono.getText().toString())).append(t).toString();
			edtTelefono.setText(nuevo);

		} 	
	}
	
	/**
	 * Replaces the field's text with the already-shortened copy, but only while the field has
	 * focus.
	 */
	protected void eliminarimprimirTexto(StringBuilder t){
		if (edtTelefono.isFocused()) {
			edtTelefono.setText(t);
		}		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Adds a single "Pegar" item whose item id is the id of the view the menu opened for.
		menu.add(0, v.getId(), 0, "Pegar");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A matching title is reported as handled with no further action. Any other item returns
		// false so that other handlers can process it.
		if (item.getTitle()=="Pegar"){
			
		}else {
			return false;
		}
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown, though no items are added to it.
		return true;
	}
	
	@SuppressLint("NewApi")
	private String funcionpegar2(Context context){
		String textpega ;
		// Below HONEYCOMB only the older text-only clipboard service exists. Its getText may
		// return null, which is mapped to an empty string.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence pegado = clipboard.getText();
			textpega = pegado != null ? pegado.toString() : "";
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			context.getContentResolver();
			// Only the first item of the primary clip is used, and coerceToText turns it into
			// text.
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null) {
				String text = null;
				ClipData.Item item = clip.getItemAt(0);
				item.getUri();
				if (text == null) {
					text = coerceToText(context, item).toString();	

				}
				textpega = text;
				
				// The popup is closed in both branches so that it goes away once the paste
				// finishes.
				if (mDropdown.isShowing()) mDropdown.dismiss();	
			} else {
				if (mDropdown.isShowing()) mDropdown.dismiss();	
				textpega= "";
			}
	    }
		return textpega;
	}
	
	
	//*****************Pon el Contenido en Forma de Texto
	@SuppressLint("NewApi")
	public CharSequence coerceToText(Context context, ClipData.Item item) {
        // If this Item has an explicit textual value, simply return that.
        CharSequence text = item.getText();
        // The checks run in order: text first, then URI, then intent, and the first one present
        // decides the result.
        if (text != null) {
            return text;
        }

        // If this Item has a URI value, try using that.
        Uri uri = item.getUri();
        if (uri != null) {

            FileInputStream stream = null;
            try {
                AssetFileDescriptor descr = context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = descr.createInputStream();
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

                // Got it...  copy the stream into a local string and return it.
                StringBuilder builder = new StringBuilder(128);
                // Reads in chunks of up to 8192 characters until read returns -1 at end of stream,
                // appending each chunk to the builder.
                char[] buffer = new char[8192];
                int len;
                while ((len=reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, len);
                }
                return builder.toString();

            } catch (FileNotFoundException e) {
                // Unable to open content URI as text...  not really an error, just
                // something to ignore.

            } catch (IOException e) {
                // Something bad has happened.
                return e.toString();

            } finally {
                // Closes the stream on every path out of the try, including the early returns, and
                // ignores any error while closing.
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
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }

        // No text, URI or Intent to convert
        return "";
    }
	
	 /**
	  * Requests a fixed screen orientation that matches how the device is currently held. It
	  * combines the configuration's portrait or landscape value with the display rotation to
	  * choose the normal or reverse variant.
	  */
	 public static void lockOrientation(Activity activity) {
	        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        int rotation = display.getRotation();
	        int tempOrientation = activity.getResources().getConfiguration().orientation;
	        // 0 is the value of SCREEN_ORIENTATION_LANDSCAPE, so a configuration that is neither
	        // landscape nor portrait requests landscape.
	        int orientation = 0;
	        switch(tempOrientation) {
	        case Configuration.ORIENTATION_LANDSCAPE:
	            // Landscape at rotation 0 or 90 keeps normal landscape. At 180 or 270, for example
	            // a device turned the other way, it chooses reverse landscape.
	            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
	                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	            else
	                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	            break;
	        case Configuration.ORIENTATION_PORTRAIT:
	            // Portrait at rotation 0 or 270 keeps normal portrait. At 90 or 180 it chooses
	            // reverse portrait.
	            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
	                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	            else
	                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	            break;
	    }
	    activity.setRequestedOrientation(orientation);
	}
}
