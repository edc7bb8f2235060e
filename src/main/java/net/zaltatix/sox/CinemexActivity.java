/*
 * Collects a phone number and a partner and ticket choice, then hands them to
 * ConfirmacioncinemexActivity. The number field takes no typed input; digit buttons put one
 * character in the shared texto buffer and imprimirTexto appends it, while the delete button
 * rebuilds the text minus its last character, and both change the field only while it has focus. A
 * long press opens a popup whose items paste clipboard text through funcionpegar2 and
 * coerceToText; funcionpegar2 also dismisses that popup through mDropdown, so the popup must exist
 * first. Continue checks that the number is non-empty and starts the confirmation screen, or shows
 * an error dialog.
 */
package net.zaltatix.sox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class CinemexActivity extends Activity {

	EditText edtTelefono;
	Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0,
			btnEliminar, btnSiguiente;
	ImageButton btnContinuar, btnCancelar;

	AlertDialog.Builder dialogo;

	/**
	 * socio holds the partner spinner position as a two-digit code and companiaRecargas its label;
	 * boletosobtener holds the ticket spinner label and is sent as the "monto" extra.
	 */
	Spinner spCompaniaRecarga, spBoletos;
	String boletosobtener;
	String boletos;
	String socio;
	String companiaRecargas;

	/**
	 * Holds at most the one digit of the latest button press; each digit listener empties it
	 * before appending.
	 */
	StringBuilder texto = new StringBuilder("");
	/**
	 * Set false when the number field is tapped or long-pressed, and true by btnSiguiente while
	 * the field has focus.
	 */
	Boolean monto = true;
	Boolean camposVaciosRecargas = false;
	Boolean validarMontos = false;
	Boolean verificarMontos = false;

	int montoOtros = 0;

	/**
	 * Android calls this only for configuration changes the manifest declares as handled, instead
	 * of recreating the activity; this override just sets the layout again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setContentView(R.layout.cinemex);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cinemex);

		edtTelefono = (EditText) findViewById(R.id.edtTelefono);
		spCompaniaRecarga = (Spinner) findViewById(R.id.spinner1);
		spBoletos = (Spinner) findViewById(R.id.spinner2);

		// TYPE_NULL makes the field non-editable as text input, so digits reach it through the
		// button grid and paste rather than a soft keyboard.
		edtTelefono.setInputType(InputType.TYPE_NULL);

		texto.append("").toString();

		// Applies the same setup as a tap on the field when it already holds focus at creation.
		if (edtTelefono.isFocused()) {
			edtTelefono.setInputType(InputType.TYPE_NULL);

			monto = false;
			edtTelefono.setEnabled(true);
			edtTelefono.requestFocus();
			edtTelefono.setFocusable(true);
			texto.delete(0, texto.length());
		}

		texto.delete(0, texto.length());

		dialogo = new AlertDialog.Builder(this);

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

		btnContinuar = (ImageButton) findViewById(R.id.btnContinuar);
		btnCancelar = (ImageButton) findViewById(R.id.btnCancelar);

		// The listeners below read the field texto when they run, so they all use this fresh
		// builder.
		texto = new StringBuilder();
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.socioscomercialescinemex,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spCompaniaRecarga.setAdapter(adapter);

		spCompaniaRecarga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				companiaRecargas = arg0.getItemAtPosition(arg2).toString();
				// Position 0 becomes "00" and position 7 becomes "07"; a position of 100 or more
				// would give three digits.
				socio = String.format("%02d", arg2); // the array lists the carriers in the order of their codes

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		
		ArrayAdapter<CharSequence> adapterboletos = ArrayAdapter.createFromResource(
				this, R.array.boletoscinemex,
				android.R.layout.simple_spinner_item);

		adapterboletos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spBoletos.setAdapter(adapterboletos);

		spBoletos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				boletosobtener = arg0.getItemAtPosition(arg2).toString();
	
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every digit button follows this pattern: texto is reset to the one digit and
				// imprimirTexto appends it, so a field holding "55" plus a tap on 7 gives "557".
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
				
				StringBuilder eliminarultimo = new StringBuilder("");
				
				// For "557" ultimo is 2 and the text becomes "55"; an empty field gives -1 and
				// nothing changes.
				int ultimo = edtTelefono.getText().length() - 1;
				
				if (ultimo >= 0) {
					eliminarultimo.append(edtTelefono.getText().toString());
					eliminarultimo.deleteCharAt(ultimo);
					eliminarimprimirTexto(eliminarultimo);
				}
			}
		});

		btnSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside focus this only empties the digit buffer; the field text stays as it is.
				if (edtTelefono.isFocused()) {
					monto = true;
					edtTelefono.setEnabled(true);
				} else {
					texto.delete(0, texto.length());
				}
			}
		});

		edtTelefono.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtTelefono.setInputType(InputType.TYPE_NULL);
				monto = false;
				edtTelefono.setEnabled(true);
				edtTelefono.requestFocus();
				edtTelefono.setFocusable(true);
				texto.delete(0, texto.length());
			}
		});

		// Prepares the field exactly as a tap does, then opens the paste popup under it.
		edtTelefono.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View v) {

				edtTelefono.setInputType(InputType.TYPE_NULL);

				monto = false;
				edtTelefono.setEnabled(true);
				edtTelefono.requestFocus();
				edtTelefono.setFocusable(true);
				texto.delete(0, texto.length());

				initiatePopupWindow();

				// Returning false leaves the long press unconsumed, so the view's own long-press
				// handling can still run after the popup appears.
				return false;
			}

			private void initiatePopupWindow() {

				try {

					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);

					View layout = inflater.inflate(R.layout.popup_pegar, null);

					TextView itempegar = (TextView) layout	.findViewById(R.id.ItemPegar);
					ImageView itemb = (ImageView) layout.findViewById(R.id.ivpegar);

					// A zero spec is MeasureSpec UNSPECIFIED, so the content is measured at its
					// natural size before the wrap-content popup is built.
					layout.measure(0, 0);

					// The focusable popup is kept in mDropdown, which funcionpegar2 dismisses
					// after reading the clipboard.
					mDropdown = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
					Drawable background = getResources()	.getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
					mDropdown.setBackgroundDrawable(background);

					// Anchored below the number field, offset 5 pixels right and 5 down.
					mDropdown.showAsDropDown(edtTelefono, 5, 5);

					// The text item and the icon both replace the field's whole text with the
					// clipboard content.
					itempegar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							edtTelefono.setText(funcionpegar2(CinemexActivity.this));

						}
					});

					itemb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							edtTelefono.setText(funcionpegar2(CinemexActivity.this));

						}
					});

				} catch (Exception e) {
					// Any failure while building the popup is printed and swallowed; the long
					// press still completes.
					e.printStackTrace();
				}

		}
	});
		btnContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
				
				// Only the number is checked here; the ticket and partner values are passed as
				// whatever the spinners last reported.
				camposVaciosRecargas = validarCamposVaciosRecargas();      

			      if (camposVaciosRecargas) 
			      {
			    	  Intent intent = new Intent(CinemexActivity.this, ConfirmacioncinemexActivity.class);
						
			    	  // The ticket label goes under the "monto" key, alongside the number and the
			    	  // two-digit partner code.
			    	  intent.putExtra("monto", boletosobtener);
			    	  intent.putExtra("telefono", edtTelefono.getText().toString());
			    	  intent.putExtra("socio", socio);
			    	  
					  startActivity(intent);
					
			      } else {
			    	  
			    	  dialogo.setTitle("ERROR");
					     dialogo.setMessage("Favor de Completar el Monto y el Numero Telefonico");
					     dialogo.setPositiveButton("OK" ,new DialogInterface.OnClickListener() {
						   	 public void onClick(DialogInterface dialog, int which) {
						   		 	dialog.cancel();
						   	 }														
						});
					     dialogo.show();	
			       }
		   }
		
			// Maps the carrier label to a branch: IUSACELL 1, NEXTEL 2, TELCEL 4, and any other
			// label 3, which uses the Movistar list. For "TELCEL" with 150 the result is true,
			// with 10 it is false.
			private Boolean validarMontosTelcel(String valor,int montoOtros)
			{
				int valorCompania;
				Boolean cantidad = false;
				
				if(companiaRecargas.equals("IUSACELL"))
				{
					valorCompania =1;
				}
				else
				{
					if(companiaRecargas.equals("NEXTEL"))
					{
						valorCompania =2;
					}
					else
					{
						if(companiaRecargas.equals("TELCEL"))
						{
							valorCompania =4;
						}
						else
						{
							valorCompania =3;
						}
					}
				}
				
					switch(valorCompania)
					{
					case 1:
						cantidad = validarIusacell(montoOtros);		
						break;
					case 2: 
						cantidad = validarNextel(montoOtros);
						break;
					case 3: 
						cantidad = validarMovistar(montoOtros);
						break;
					case 4: 
						cantidad = validarTelcel(montoOtros);
						break;
					}
					
				return cantidad;
			}
			
			// Each validar table returns true only for its listed amounts and false otherwise, so
			// 0, negatives and unlisted values such as 25 fail.
			private Boolean validarTelcel(int montoOtros)
			{
				Boolean cantidad;
				
				switch (montoOtros) 
				{					
				case 20: return cantidad = true;
				case 30: return cantidad = true;
				case 50: return cantidad = true;
				case 100: return cantidad = true;
				case 150: return cantidad = true;
				case 200: return cantidad = true;
				case 300: return cantidad = true;
				case 500: return cantidad = true;
				default: return cantidad = false;		
				}
			}
			
			private Boolean validarMovistar(int montoOtros)
			{
				Boolean cantidad;
				
				switch (montoOtros) 
				{
				case 10: return cantidad = true;
				case 20: return cantidad = true;
				case 30: return cantidad = true;
				case 50: return cantidad = true;
				case 60: return cantidad = true;
				case 100: return cantidad = true;
				case 120: return cantidad = true;
				case 150: return cantidad = true;
				case 200: return cantidad = true;
				case 300: return cantidad = true;
				case 500: return cantidad = true;					
				default: return cantidad = false;		
				}
			}
			
			private Boolean validarNextel(int montoOtros)
			{
				Boolean cantidad;
				
				switch (montoOtros) 
				{				
				case 30: return cantidad = true;
				case 50: return cantidad = true;
				case 100: return cantidad = true;
				case 200: return cantidad = true;
				case 500: return cantidad = true;					
				default: return cantidad = false;		
				}
			}
			
			private Boolean validarIusacell(int montoOtros)
			{
				Boolean cantidad;
				
				switch (montoOtros) 
				{				
				case 50: return cantidad = true;
				case 100: return cantidad = true;
				case 150: return cantidad = true;
				case 200: return cantidad = true;
				case 300: return cantidad = true;
				case 500: return cantidad = true;	
				case 1000: return cantidad = true;	
				default: return cantidad = false;		
				}
			}
			
			// True exactly when the number field is non-empty; a single digit passes.
			private Boolean validarCamposVaciosRecargas()
			{
				return (edtTelefono.getText().toString().equals("")) ?  false: true;
			}
		});
	}

	/**
	 * Appends t only while the field has focus; a press while focus is elsewhere is dropped,
	 * though texto keeps the digit until the next press clears it.
	 */
	protected void imprimirTexto(StringBuilder t) {

		if (edtTelefono.isFocused()) {
			String nuevo = edtTelefono.getText().toString() + t;
			edtTelefono.setText(nuevo);
		}
	}

	/**
	 * Replaces the whole field text with t, again only while the field has focus.
	 */
	protected void eliminarimprimirTexto(StringBuilder t) {
		if (edtTelefono.isFocused()) {
			edtTelefono.setText(t);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Android calls this only for views registered for a context menu; it adds a single Pegar
		// entry with the view's id as the item id.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, v.getId(), 0, "Pegar");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean valor = false;

		// Uses ==, so the match depends on the title being the same String object as this literal;
		// only the handled flag is returned, and no paste is done here.
		if (item.getTitle() == "Pegar") {
			valor = true;
		}
		return valor;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean valor = false;
		switch (item.getItemId()) {
		// The settings item is reported handled without further action; other items go to the
		// superclass.
		case R.id.action_settings:
			valor = true;
			break;

		default:
			valor = super.onOptionsItemSelected(item);
			break;
		}
		return valor;
	}

	/**
	 * Set by the long-press popup; funcionpegar2 calls isShowing on it on API 11 and above, so
	 * that path expects the popup to have been created.
	 */
	private PopupWindow mDropdown = null;
	@SuppressLint("NewApi")
	private String funcionpegar2(Context context) {

		String pastetxt;
		ClipboardManager clipboard = null;
		android.content.ClipboardManager clipboard2 = null;

		// Below API 11 only the text clipboard exists; a null clip text gives an empty string, and
		// the popup is not dismissed on this path.
		if (Build.VERSION.SDK_INT < 11) {
			clipboard = (ClipboardManager) context	.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence clipText = clipboard.getText();
			pastetxt = (clipText != null) ? clipText.toString() : "";
		} else {
			clipboard2 = (android.content.ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE);

			context.getContentResolver();

			ClipData clip = clipboard2.getPrimaryClip();

			if (clip != null) {

				pastetxt = null;

				// Only the first clip item is read; coerceToText turns it into text.
				ClipData.Item item = clip.getItemAt(0);
				Uri pasteUri = item.getUri();

				String mText = null;

				if (mText == null) {
					mText = coerceToText(context, item).toString();
				}

				pastetxt = mText;

				// The popup is closed whether or not a clip was found.
				if (mDropdown.isShowing()) {
					mDropdown.dismiss();
				}
			} else {
				if (mDropdown.isShowing()) {
					mDropdown.dismiss();
				}
				pastetxt = "";
			}

		}

		return pastetxt;
	}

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
			// An IOException while reading returns the exception's own text, which then becomes
			// the pasted value; a FileNotFoundException falls through to the URI string.
			try {
				AssetFileDescriptor descr = context.getContentResolver()
						.openTypedAssetFileDescriptor(uri, "text/*", null);
				stream = descr.createInputStream();
				InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

				// Got it...  copy the stream into a local string and return it.

				StringBuilder builder = new StringBuilder(128);
				// The UTF-8 reader is drained in 8192-char chunks until read returns -1 at the end
				// of the stream.
				char[] buffer = new char[8192];
				int len;

				while ((len = reader.read(buffer)) > 0) {
					builder.append(buffer, 0, len);
				}

				return builder.toString();

			} catch (FileNotFoundException e) {
				// Unable to open content URI as text...  not really an error,
				// just something to ignore.
			} catch (IOException e) {
				// Something bad has happened.
				return e.toString();
			} finally {
				// Runs on every exit from the try, including the returns, and ignores close
				// errors.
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
		// into text.
		Intent intent = item.getIntent();
		if (intent != null) {
			return intent.toUri(Intent.URI_INTENT_SCHEME);
		}
		return "";
	}
}
