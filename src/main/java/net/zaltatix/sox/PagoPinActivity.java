/*
 * Runs a screen where the user keys an amount and a phone line on an on-screen digit pad, then
 * opens ConfirmacionpagopinActivity with both values. Both fields use TYPE_NULL, so the system
 * keyboard does not appear for them. The digit, delete and next buttons act on whichever field has
 * focus, through imprimirTexto and eliminarimprimirTexto. A long press on the phone field opens a
 * popup whose paste items read the clipboard through funcionpegar2 and coerceToText. The listeners
 * share the texto buffer, the monto flag and the mDropdown popup.
 */
package net.zaltatix.sox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class PagoPinActivity extends Activity {
	ImageButton btnCancelar, btnContinuar;
	Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
			btnEliminar, btnSiguiente;
	AlertDialog.Builder dialogo;
	EditText edtMonto, edtTelefono;
	StringBuilder texto = new StringBuilder("");
	Boolean monto = true;
	Boolean camposVaciosRecargas = false;
	Boolean validarMontos = false;
	Boolean verificarMontos = false;
	Boolean validarLongitud = false;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagopin);
		edtMonto = (EditText) findViewById(R.id.edtMonto);
		edtTelefono = (EditText) findViewById(R.id.edtTelefono);
		dialogo = new AlertDialog.Builder(this);
		// TYPE_NULL keeps the soft keyboard from opening, so text reaches these fields only
		// through the pad, paste, setText or Teclado.
		edtMonto.setInputType(InputType.TYPE_NULL);
		edtTelefono.setInputType(InputType.TYPE_NULL);
		texto.append("").toString();

		// If the amount field already holds focus it keeps it; otherwise the phone field is
		// focused, so the first digits go to the phone line.
		if (edtMonto.isFocused()) {

			monto = true;
			edtMonto.setInputType(InputType.TYPE_NULL);
			edtMonto.setEnabled(true);
			edtTelefono.setEnabled(true);
			edtMonto.requestFocus();
			edtMonto.setFocusable(true);
			texto.delete(0, texto.length());

		} else {

			edtTelefono.setInputType(InputType.TYPE_NULL);
			monto = false;
			edtMonto.setEnabled(true);
			edtTelefono.setEnabled(true);
			edtTelefono.requestFocus();
			edtTelefono.setFocusable(true);
			texto.delete(0, texto.length());
		}
		texto.delete(0, texto.length());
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
		texto = new StringBuilder();

		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: the focused field shows "12", so pressing 0 sets texto to "0" and
				// imprimirTexto writes "120".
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
				// Copies the focused field's text and removes its last index. For example "5512"
				// gives ultimo 3 and becomes "551". An empty field gives ultimo -1, so nothing
				// changes.
				StringBuilder eliminarultimo = new StringBuilder("");
				int ultimo = 0;
				if (edtMonto.isFocused()) {
					ultimo = edtMonto.getText().length() - 1;

					// si ya no hay nada que eliminar, no llegar aquí
					if (ultimo >= 0) {
						eliminarultimo.append(edtMonto.getText().toString());
						eliminarultimo.deleteCharAt(ultimo);
						eliminarimprimirTexto(eliminarultimo);
					}

				} else {
					ultimo = edtTelefono.getText().length() - 1;
					// si ya no hay nada que eliminar, no llegar aquí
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
				// cambiar de campo seleccionado
				if (edtMonto.isFocused()) {
					monto = false;
					edtTelefono.requestFocus();
					edtTelefono.setInputType(InputType.TYPE_NULL);
					edtMonto.setEnabled(true);
					edtTelefono.setEnabled(true);

				} else {

					monto = true;
					edtMonto.requestFocus();
					edtMonto.setInputType(InputType.TYPE_NULL);
					edtMonto.setEnabled(true);
					edtTelefono.setEnabled(true);

				}
				texto.delete(0, texto.length());

			}
		});

		// Tapping the amount field focuses it so that later digits are appended there, and clears
		// the key buffer.
		edtMonto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cuando se aplica click en el campo Monto, mandamos al
				// background al campo Telefono y establecemos
				// la variable monto a true

				monto = true;
				edtMonto.setInputType(InputType.TYPE_NULL);
				edtMonto.setEnabled(true);
				edtTelefono.setEnabled(true);
				edtMonto.requestFocus();
				edtMonto.setFocusable(true);

				texto.delete(0, texto.length());
			}
		});

		// Mirrors the amount field's click handler for the phone field, so that digit presses
		// append to the phone line.
		edtTelefono.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cuando se aplica click en el campo telefono, mandamos al
				// background al campo Monto y establecemos
				// la variable monto a false
				edtTelefono.setInputType(InputType.TYPE_NULL);
				monto = false;
				edtMonto.setEnabled(true);
				edtTelefono.setEnabled(true);
				edtTelefono.requestFocus();
				edtTelefono.setFocusable(true);
				texto.delete(0, texto.length());
			}
		});

		// A long press focuses the phone field and opens the paste popup. Returning false leaves
		// the long click unconsumed, so the view's default long-click handling can still run.
		edtTelefono.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View v) {
				// cuando se aplica click en el campo telefono, mandamos al
				// background al campo Monto y establecemos
				// la variable monto a false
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

			// Builds a new popup on every long press and stores it in mDropdown, which
			// funcionpegar2 later dismisses.
			private void initiatePopupWindow() {
				try {

					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout;
					layout = inflater.inflate(R.layout.popup_pegar, null);
					TextView itempegar = (TextView) layout
							.findViewById(R.id.ItemPegar);

					ImageView itemb = (ImageView) layout
							.findViewById(R.id.ivpegar);
					// Measuring with unspecified specs lets the inflated layout compute its own
					// size before the WRAP_CONTENT popup is created. The true argument makes the
					// popup focusable.
					layout.measure(0, 0);
					mDropdown = new PopupWindow(layout,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, true);

					Drawable background = getResources().getDrawable(
							android.R.drawable.editbox_dropdown_dark_frame);
					mDropdown.setBackgroundDrawable(background);

					// Anchors the popup below the phone field, shifted 5 pixels right and 5 down.
					mDropdown.showAsDropDown(edtTelefono, 5, 5);
					itempegar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (edtMonto.isFocused()) {
								edtMonto.setText(funcionpegar2(PagoPinActivity.this));
							} else {

								edtTelefono
										.setText(funcionpegar2(PagoPinActivity.this));
							}
						}
					});

					// The icon does the same as the text item: it pastes the clipboard text into
					// the focused field, replacing its content.
					itemb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (edtMonto.isFocused()) {
								edtMonto.setText(funcionpegar2(PagoPinActivity.this));
							} else {

								edtTelefono
										.setText(funcionpegar2(PagoPinActivity.this));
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
				// The only check before continuing is that both fields are non-empty; the value of
				// the amount is not checked here.
				camposVaciosRecargas = validarCamposVaciosRecargas();
				if (camposVaciosRecargas == true) {

					final Intent intent = new Intent(PagoPinActivity.this,
							ConfirmacionpagopinActivity.class);
					// Both values are passed as strings under the extras "monto" and "telefono".
					intent.putExtra("monto", edtMonto.getText().toString());
					intent.putExtra("telefono",
							edtTelefono.getText().toString());
					startActivity(intent);
				} else {
					// The same builder is reused, so every failed attempt sets the same title,
					// message and button again and shows a new dialog.
					dialogo.setTitle("ERROR");
					dialogo.setMessage("Favor de Completar el Monto y el Linea");
					dialogo.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					dialogo.show();
				}
			}

			// Parses the string and returns true only for 20, 30, 50, 100, 150, 200, 300 or 500.
			// Any other number gives false. An empty or non-numeric string throws inside the try
			// and also gives false.
			private Boolean validarMontosTelcel(String i) {
				Boolean b;
				int valor = 0;
				try {

					valor = Integer.parseInt(i);
					switch (valor) {
					case 20:
						b = true;
						break;
					case 30:
						b = true;
						break;
					case 50:
						b = true;
						break;
					case 100:
						b = true;
						break;
					case 150:
						b = true;
						break;
					case 200:
						b = true;
						break;
					case 300:
						b = true;
						break;
					case 500:
						b = true;
						break;

					default:
						b = false;
						break;
					}
				} catch (Exception e) {
					b = false;
				}

				return b;
			}

			// Compares against "" only, so a field holding just spaces counts as filled.
			private Boolean validarCamposVaciosRecargas() {
				if (edtMonto.getText().toString().equals("") == false
						&& edtTelefono.getText().toString().equals("") == false) {
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Appends t to the focused field's current text and writes the whole string back with setText.
	 * If the amount field is not focused, the phone field receives it.
	 */
	protected void imprimirTexto(StringBuilder t) {
		String nuevo;
		if (edtMonto.isFocused()) {

			nuevo = edtMonto.getText().toString() + t;
			edtMonto.setText(nuevo);
		} else {
			nuevo = edtTelefono.getText().toString() + t;
			edtTelefono.setText(nuevo);
		}
	}

	/**
	 * Unlike imprimirTexto, this replaces the focused field's text with t instead of appending to
	 * it.
	 */
	protected void eliminarimprimirTexto(StringBuilder t) {
		if (edtMonto.isFocused()) {

			edtMonto.setText(t);
		} else {
			edtTelefono.setText(t);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Adds an item titled "Pegar" that uses the view's id as its item id.
		menu.add(0, v.getId(), 0, "Pegar");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return item.getTitle() == "Pegar";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean r = true;
		// action_settings is consumed with no action and returns true; every other item goes to
		// the default handling.
		switch (id) {
		case R.id.action_settings:

			break;
		default:
			r = super.onOptionsItemSelected(item);
			break;
		}

		return r;
	}

	// Circuitos pegar

	private PopupWindow mDropdown = null;

	/**
	 * Below API 11 it reads the legacy text clipboard, and null text gives "". From API 11 on it
	 * converts the first clip item with coerceToText, or gives "" when there is no clip. In both
	 * of those paths it dismisses mDropdown, so on API 11 and later it needs the popup to have
	 * been created first, as it is when called from the popup's listeners.
	 */
	@SuppressLint("NewApi")
	private String funcionpegar2(Context context) {
		String s;
		CharSequence text = "";
		if (Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			s = clipboard.getText() == null ? "" : clipboard.getText().toString();
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ContentResolver cr = context.getContentResolver();
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null) {
				text = null;
				int itemCount = 1;
				// itemCount is fixed at 1, so only item 0 is read, even when the clip holds more
				// items.
				for (int i = 0; i < itemCount; i++) {
					ClipData.Item item = clip.getItemAt(i);

					Uri uri = item.getUri();
					if (text == null) {
						text = coerceToText(context, item).toString();
					}

				}
				if (mDropdown.isShowing()) {
					mDropdown.dismiss();
				}

			} else {
				if (mDropdown.isShowing()) {
					mDropdown.dismiss();
				}
				text = "";

			}
			// The cast holds because text is either the result of toString() or the literal "".
			s = (String) text;
		}
		return s;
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

			// First see if the URI can be opened as a plain text stream
			// (of any sub-type). If so, this is the best textual
			// representation for it.
			FileInputStream stream = null;
			try {
				// Ask for a stream of the desired type.
				AssetFileDescriptor descr = context.getContentResolver()
						.openTypedAssetFileDescriptor(uri, "text/*", null);
				// The stream is decoded as UTF-8 and copied in chunks of up to 8192 chars into a
				// builder that grows as needed.
				stream = descr.createInputStream();
				InputStreamReader reader = new InputStreamReader(stream,
						"UTF-8");

				// Got it... copy the stream into a local string and return it.
				StringBuilder builder = new StringBuilder(128);
				char[] buffer = new char[8192];
				int len;
				// read returns -1 at end of stream, which ends the loop. A read of 0 would end it
				// too.
				while ((len = reader.read(buffer)) > 0) {
					builder.append(buffer, 0, len);
				}
				// The finally block still closes the stream after this return, and after every
				// other exit from the try.
				return builder.toString();

			} catch (FileNotFoundException e) {
				// Unable to open content URI as text... not really an
				// error, just something to ignore.

			} catch (IOException e) {
				// Something bad has happened.
				return e.toString();

			} finally {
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
		// into text. Not the most user-friendly thing, but it's something.
		Intent intent = item.getIntent();
		if (intent != null) {
			// URI_INTENT_SCHEME turns the intent into a single "intent:" string holding its
			// action, data and extras.
			return intent.toUri(Intent.URI_INTENT_SCHEME);
		}

		// Shouldn't get here, but just in case...
		return "";
	}

	/**
	 * Takes a View, the signature an XML onClick handler needs. It forces the soft keyboard open
	 * or closed, which TYPE_NULL otherwise suppresses. Any failure is shown as a short toast
	 * carrying the exception message.
	 */
	public void Teclado(View v) {
		try {

			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(),
					Toast.LENGTH_SHORT).show();

		}
	}

}
