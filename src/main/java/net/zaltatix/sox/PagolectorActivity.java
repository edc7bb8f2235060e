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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

/**
 * Payment screen. The line is read with the barcode scanner, typed or pasted. Amount, line and
 * partner code are then passed as extras to ConfirmacionpagoActivity.
 */
public class PagolectorActivity extends Activity {
	// Cadenas para Companias Telefonicas
	String companiaServicio;
	String socio;
	// Botones
	ImageButton btnScan;
	ImageButton btnContinuar;
	ImageButton btnCancelar;
	// Campos

	EditText edtMonto;
	EditText edtTelefono;
	Spinner spCompaniaServicio;
	TextView txtScanResultado;
	AlertDialog.Builder dialogo;
	StringBuilder texto = new StringBuilder("");
	// Banderas

	Boolean monto = true;
	Boolean camposVaciosRecargas = false;
	Boolean validarMontos = false;
	Boolean verificarMontos = false;
	Boolean validarLongitud = false;
	// Variables para el Popup
	private PopupWindow mDropdown = null;

	// Zxing
	IntentIntegrator intentIntegrator;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagolector);
		// Comenzamos los campos
		edtMonto = (EditText) findViewById(R.id.edtMonto);
		edtTelefono = (EditText) findViewById(R.id.edtTelefono);
		spCompaniaServicio = (Spinner) findViewById(R.id.spinner1);
		txtScanResultado = (TextView) findViewById(R.id.txtScanResultado);

		dialogo = new AlertDialog.Builder(this);
		// Botones

		btnContinuar = (ImageButton) findViewById(R.id.btnContinuar);
		btnCancelar = (ImageButton) findViewById(R.id.btnCancelar);
		// ZXing
		intentIntegrator = new IntentIntegrator(this);

		// Arreglo del Spinner de Compañias
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sociosservicios,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCompaniaServicio.setAdapter(adapter);
		spCompaniaServicio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// SpinnerCompaniaListener
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Seleccion de la Cadena
				companiaServicio = parent.getItemAtPosition(position).toString();
				// socio is sent as the "socio" extra. Only "TELMEX" and "CFE" assign it; any other
				// entry leaves the previous value in place.
				if (companiaServicio.equals("TELMEX")) {
					socio = "42";
				}
				if (companiaServicio.equals("CFE")) {
					socio = "44";
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				PagolectorActivity.this.finish();

			}
		});
		edtTelefono.setOnLongClickListener(new View.OnLongClickListener() {

			@SuppressLint("NewApi")
			public boolean onLongClick(View arg1) {
				initiatePopupWindow();
				// Returning false leaves the long click unconsumed, so the field's own long-press
				// handling still runs alongside the popup.
				return false;

			}

			@SuppressLint("NewApi")
			private void initiatePopupWindow() {
				{
					try {
						// We need to get the instance of the LayoutInflater,use the context of this activity
						LayoutInflater inflater = (LayoutInflater) PagolectorActivity.this
								.getApplicationContext().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						// Inflate the view from a predefined XML layout
						View layout = inflater.inflate(R.layout.popup_pegar, null,
								false);
						TextView itempegar = (TextView) layout
								.findViewById(R.id.ItemPegar);
						ImageView itemb = (ImageView) layout
								.findViewById(R.id.ivpegar);
						// Measuring with zero specs (UNSPECIFIED) gives the layout its natural
						// size before the WRAP_CONTENT popup is built from it.
						layout.measure(0, 0);

						// Creating the PopupWindow
						mDropdown = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, true);

						Drawable background = getResources().getDrawable(
								android.R.drawable.editbox_dropdown_dark_frame);
						mDropdown.setBackgroundDrawable(background);
						mDropdown.showAsDropDown(edtTelefono, 5, 5);

						// The label and the icon both paste into the line field. funcionpegar2
						// also closes this popup.
						itempegar.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								edtTelefono.setText(funcionpegar2(PagolectorActivity.this));

							}

						});
						itemb.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								edtTelefono.setText(funcionpegar2(PagolectorActivity.this));
							}

						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		// Comienzo de Click Listeners
		// Listener del Boton Continuar
		btnContinuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// En primera Instancia validamos que los campos esten completos
				camposVaciosRecargas = validarCamposVaciosRecargas();
				// Order matters: the empty check runs first, then the per-company length check.
				// The confirmation screen starts only when both pass.
				if (camposVaciosRecargas) {
					// Validamos que sea un telmex o CFE correcto
					validarLongitud = validarLongitudSocios();
					if (validarLongitud) {

						Intent intent = new Intent(PagolectorActivity.this,

								ConfirmacionpagoActivity.class);
						intent.putExtra("monto", edtMonto.getText().toString());
						intent.putExtra("telefono", edtTelefono.getText().toString());
						intent.putExtra("socio", socio);
						startActivity(intent);
					} else {
						// Error por la Longitud del Socio
						dialogo.setTitle("ERROR");
						dialogo.setMessage("La Linea no es Correcta");
						dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

							}
						});
						dialogo.show();

					}

				} else {
					// Campos hubieron para llenado recargar
					dialogo.setTitle("ERROR");
					dialogo.setMessage("Favor de Completar el Monto y el Linea");
					dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					});
					dialogo.show();

				}
			}

			// TELMEX needs exactly 20 characters; any other selection, CFE included, needs exactly
			// 30. A 19- or 21-character TELMEX line fails.
			private Boolean validarLongitudSocios() {
				if (companiaServicio.equals("TELMEX")) {
					if (edtTelefono.getText().length() == 20) {
						return true;
					} else {
						return false;
					}
				}

				else {
					if (edtTelefono.getText().length() == 30) {
						return true;
					} else {
						return false;
					}
				}

			}

			// Accepts only 20, 30, 50, 100, 150, 200, 300 or 500. Text that does not parse as an
			// int, such as "50.00" or "", gives false.
			private Boolean validarMontosTelcel(String cadena) {
				Boolean resultado = true;
				try {
					int montodecimal = Integer.parseInt(cadena);

					switch (montodecimal) {
					case 20:
						resultado = true;
						break;
					case 30:
						resultado = true;
						break;
					case 50:
						resultado = true;
						break;
					case 100:
						resultado = true;
						break;
					case 150:
						resultado = true;
						break;
					case 200:
						resultado = true;
						break;
					case 300:
						resultado = true;
						break;
					case 500:
						resultado = true;
						break;
					default:
						resultado = false;

					}

				} catch (Exception e) {
					resultado = false;
				}
				return resultado;

			}

			private Boolean validarCamposVaciosRecargas() {

				// Only empty text counts as missing, so a field holding only spaces passes.
				if (edtMonto.getText().toString().equals("") || edtTelefono.getText().toString().equals("")) {
					return false;
				} else {
					return true;
				}

			}

		});

	}

	// Funcion Lector
	public void Lector(View v) {
		// Takes a View so it can act as a click handler. If the scanner cannot be launched, the
		// error shows as a short toast.
		try {
			intentIntegrator.initiateScan();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
		}

	}

	// Funcion onAcivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Null means the result belongs to another request code, not the scanner's.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null && scanResult.getContents() != null) {
			// handle scan result
			Log.i("SCAN", "scan result: " + scanResult);
			txtScanResultado.setText("Lectura de Codigo Correcta");
			edtTelefono.setText(scanResult.getContents());

		} else {
			Log.e("SCAN", "Sorry, the scan was unsuccessful...");
			txtScanResultado.setText("Problemas con el Lector de Codigos.");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@SuppressLint("NewApi")
	private String funcionpegar2(Context context) {
		String textopastebin = "";
		// Below API 11 only android.text.ClipboardManager exists. From 11 on, the clipboard holds
		// ClipData items.
		if (Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.getText() != null) {
				textopastebin = clipboard.getText().toString();
			}
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			context.getContentResolver();

			ClipData primaryClip = clipboard.getPrimaryClip();
			if (primaryClip != null) {
				String s = null;
				final int N = 1;

				// Only the first clip item is used.
				ClipData.Item item = primaryClip.getItemAt(0);
				Uri pasteUri = item.getUri();
				if (s == null && N == 1) {
					s = coerceToText(context, item).toString();
				}
				// se hace disappear el menu de copiar
				if (mDropdown.isShowing()) {
					mDropdown.dismiss();
				}

				textopastebin = s;
			} else {
				if (mDropdown.isShowing()) {
					mDropdown.dismiss();
				}
				textopastebin = "";

			}

		}
		return textopastebin;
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
				AssetFileDescriptor descr = context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*",
						null);
				stream = descr.createInputStream();
				InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

				// Got it... copy the stream into a local string and return it.
				StringBuilder builder = new StringBuilder(128);
				char[] buffer = new char[8192];
				int len;
				// Reads in 8192-char chunks until read returns -1.
				while ((len = reader.read(buffer)) > 0) {
					builder.append(buffer, 0, len);
				}
				return builder.toString();

			} catch (FileNotFoundException e) {
				// Unable to open content URI as text... not really an
				// error, just something to ignore.

			} catch (IOException e) {
				// Something bad has happened.
				return e.toString();

			} finally {
				// Closes the stream on every path, including the early returns above.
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
			return intent.toUri(Intent.URI_INTENT_SCHEME);
		}

		return "";
	}

}
