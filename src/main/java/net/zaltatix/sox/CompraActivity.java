/*
 * Loads a customer's account from a web service, lets the user build a list of recharge items for
 * the customer's devices, and submits that list as a purchase. onCreate wires the views and starts
 * ClienteTask, whose background call to datosCliente fills cliente, listacontratos and
 * listaequipos. Its onPostExecute then shows one checkbox per known contract and splits the
 * devices into the spinner sources arraytp and arraymon3. Checking a box sets tipo and binds the
 * spinner. AgregarArticulo and EliminarArticulo keep adapterdetalle, listaDetalles, suma and the
 * subtotal, commission and total views in step. Pago serializes listaDetalles and the displayed
 * totals to JSON, sends them, and on success opens WebActivity.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CompraActivity extends Activity {

	ImageView btnAgregar, btnEliminar;
	Intent intent;
	Spinner spEquipo;

	/**
	 * montodatotp is the amount entry that AgregarArticulo reads; each checkbox listener clears it
	 * when its box is checked.
	 */
	EditText montodatotp, montodatosbiis;

	CheckBox cbtp, cbbiis;
	TextView comision, comisiondato, subtotal, subtotaldato, total,
			totaldato, montotp, montobiis, saldosame, saldobiis;
	ListView lv;
	TextView equipotxt, nombre, numero;

	/**
	 * Each checkbox listener builds a new spinner adapter every time its box is checked, over
	 * arraytp or arraymon3 respectively.
	 */
	ArrayAdapter<String> dataAdaptertp, dataAdaptermon3;
	ArrayAdapter<String> adapterdetalle;

	/**
	 * arraymon3 and arraytp hold device serials in the same order as listaequiposmon3 and
	 * listaequipostp; onPostExecute fills them and they feed the spinner.
	 */
	ArrayList<String> arraymon3;
	ArrayList<String> arraytp;

	/**
	 * equiposeleccionado is the serial text of the current spinner row. tipo is "Telefonia
	 * Publica", "Monedero Electronico" or "", and AgregarArticulo uses it to pick the minimum
	 * amount and the sale code.
	 */
	String equiposeleccionado, tipo, usuario, usuarioconsulta;

	ArrayList<clsEquipos> listaequiposmon3, listaequipostp;

	/**
	 * listaequipos holds every device the server returned. AgregarArticulo looks up the selected
	 * serial here, not in the split lists.
	 */
	ArrayList<clsEquipos> listaequipos;

	ArrayList<clsContratos> listacontratos;

	/**
	 * listaDetalles gets one entry per row added to adapterdetalle, in the same order, so
	 * EliminarArticulo can drop the last of each together.
	 */
	ArrayList<clsDetalle> listaDetalles;

	ArrayList<clsDetalle> itemsRecargas;

	ArrayList<String> listitems;

	clsEquipos equipo;
	clsDetalle detalles;
	clsServicios servicio;
	clsCliente cliente;
	clsContratos contrato;
	ProgressDialog pDialog;
	ProgressDialog pDialog2;
	ProgressDialog pd;
	ConnectivityManager conMan;
	SharedPreferences preftelcel;
	Boolean validarInternet = false;
	int clickCounter = 0;
	/**
	 * suma is the running subtotal as an int, and restar is the amount of the last item added or
	 * removed.
	 */
	int suma;
	int restar;
	/**
	 * This is the key handed to cipherSF before the stored user value is decrypted.
	 */
	private static final String ALPHA_VERSION = "978n71M54h37211r";
	cipherSF cipher;

	/**
	 * valor, error and datospago are written by the network methods and read afterwards on the UI
	 * thread; error becomes the message of the shared builder dialog.
	 */
	String usuariodesencriptado, datos, valor, error, datospago, jsonenviar;
	ClienteTask tarea;
	PagoTask tareapago;
	/**
	 * A new UUID is generated on each Pago call; it is sent as "Clave" and passed to WebActivity
	 * under "clave".
	 */
	String randomUUIDString;
	UUID uuid;
	ItemDetalleCompra adapter;
	/**
	 * One builder is reused for every error dialog. Its message is replaced right before each
	 * show().
	 */
	AlertDialog.Builder builder;
	DialogInterface.OnClickListener checkBoxListenertp, checkBoxListenerbiis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compra);
		// If any step in this block throws, a toast is shown and the remaining steps, including
		// the client lookup, are skipped.
		try {
			// The stored user is an int (1 when missing); decrypt returns its text unchanged. That
			// value is what datosCliente sends as "user".
			preftelcel = getSharedPreferences("Configuracion", MODE_PRIVATE);
			cipher = new cipherSF();
			cipher.setKey(ALPHA_VERSION);
			usuariodesencriptado = cipher.decrypt(String.valueOf(preftelcel.getInt("usuario",
					1)));

			// datosCliente sends usuarioconsulta as the "user" query parameter.
			usuarioconsulta = usuariodesencriptado;

			lv = (ListView) findViewById(R.id.lstArticulo);

			cbtp = (CheckBox) findViewById(R.id.checkBox1);
			cbbiis = (CheckBox) findViewById(R.id.checkBox2);
			montotp = (TextView) findViewById(R.id.textView1);

			subtotal = (TextView) findViewById(R.id.txtTotal);
			subtotaldato = (TextView) findViewById(R.id.txtdTotal);
			comision = (TextView) findViewById(R.id.txtComision);
			comisiondato = (TextView) findViewById(R.id.txtdComision);
			total = (TextView) findViewById(R.id.txtSumaTotal);
			totaldato = (TextView) findViewById(R.id.txtdSumaTotal);
			equipotxt = (TextView) findViewById(R.id.textView4);

			montodatotp = (EditText) findViewById(R.id.editText1);

			spEquipo = (Spinner) findViewById(R.id.spinner1);

			btnAgregar = (ImageView) findViewById(R.id.imageView3);
			btnEliminar = (ImageView) findViewById(R.id.imageView4);

			conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// Each listener unchecks the other box, which fires that box's listener whenever its
			// state actually changes.
			cbtp.setOnCheckedChangeListener(new myCheckChangeTpListener());
			cbbiis.setOnCheckedChangeListener(new myCheckChangeBiisListener());

			spEquipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// AgregarArticulo compares this serial text with getSerie() on listaequipos
					// and listaDetalles.
					equiposeleccionado = parent.getItemAtPosition(position)
							.toString();

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			pd = new ProgressDialog(this);
			pd.setMessage("Espere un Momento ...");
			pd.setTitle("Procesando");
			pd.setCancelable(false);

			// The neutral "Aceptar" button only cancels the dialog. Callers set the message before
			// calling show().
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Error")
					.setCancelable(false)

					.setNeutralButton("Aceptar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			builder.create();

			

			// pDialog belongs to ClienteTask and pDialog2 to PagoTask. Both can be cancelled, and
			// each task's onPreExecute turns that cancellation into cancel(true) on the task.
			pDialog = new ProgressDialog(this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("Procesando...");
			pDialog.setCancelable(true);
			pDialog.setMax(100);

			pDialog2 = new ProgressDialog(this);
			pDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog2.setMessage("Procesando...");
			pDialog2.setCancelable(true);
			pDialog2.setMax(100);

			servicio = new clsServicios();

			cliente = new clsCliente();

			listacontratos = new ArrayList<clsContratos>();
			contrato = new clsContratos();

			listaequipos = new ArrayList<clsEquipos>();

			equipo = new clsEquipos();

			listaDetalles = new ArrayList<clsDetalle>();

			listaequiposmon3 = new ArrayList<clsEquipos>();
			arraymon3 = new ArrayList<String>();

			listaequipostp = new ArrayList<clsEquipos>();
			arraytp = new ArrayList<String>();

			// adapterdetalle wraps listitems, so its add and remove calls change this list and the
			// visible rows.
			listitems = new ArrayList<String>();
			adapterdetalle = new ArrayAdapter<String>(getApplicationContext(),
					android.R.layout.simple_list_item_1, listitems);
			lv.setAdapter(adapterdetalle);

			// The task starts last so that cliente and all the lists exist before doInBackground
			// and onPostExecute touch them.
			tarea = new ClienteTask();
			tarea.execute();

		} catch (Exception e) {

			Toast.makeText(getBaseContext(),
					"Error al Cargar el Modulo de Compras", Toast.LENGTH_SHORT)
					.show();

		}

	}

	/**
	 * Runs datosCliente off the UI thread. The result is "1" on success, the server's other
	 * "valido" value, or "Problemas con la Informacion" when an exception occurs.
	 */
	private class ClienteTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			// A cancel request only ends this loop early; datosCliente is still called. AsyncTask
			// then calls onCancelled instead of onPostExecute, so the lists are not applied to the
			// screen.
			for (int i = 1; i <= 10000; i++) {
				// Se actualiza el progreso mediante el método onProgressUpdate
				publishProgress(i * 10);
				// Controlamos si se cancela la tarea
				if (isCancelled())
					break;
			}
			// Retornamos el resultado de la consulta del cliente
			return datosCliente();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progreso = values[0].intValue();
			pDialog.setProgress(progreso);
		}

		/**
		 * onPreExecute runs on the UI thread before doInBackground, so the dialog is visible and
		 * cancellable before any work starts.
		 */
		@Override
		protected void onPreExecute() {
			// Configuramos el diálogo de progreso
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ClienteTask.this.cancel(true);
				}
			});
			// Establecemos el progreso del diálogo a 0
			// y lo mostramos
			pDialog.setProgress(0);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// Cerramos el diálogo de progreso
			pDialog.dismiss();

			// Each flag turns to "SI" if at least one contract carries the matching code.
			String valoresTP = "NO";
			String valoresBIIS = "NO";
			
			if (result.equals("1")) {

				// Contract "CON1" enables the telephony checkbox and "BIIS" enables the wallet
				// checkbox. Other codes are ignored, and a box without a matching contract keeps
				// its layout visibility.
				for (int i = 0; i < listacontratos.size(); i++) {

					if (listacontratos.get(i).getContrato().equals("CON1")) {

						valoresTP = "SI";

					} else if (listacontratos.get(i).getContrato()
							.equals("BIIS")) {

						valoresBIIS = "SI";

					}

				}

				if (valoresTP.equals("SI")) {

					cbtp.setVisibility(View.VISIBLE);

				}

				if (valoresBIIS.equals("SI")) {

					cbbiis.setVisibility(View.VISIBLE);

				}

				// Devices are sorted by substrings of the serial, checked in this order. "FW" goes
				// to the wallet list. "CE", "AF" and "AG" show a toast and are left out. Anything
				// else goes to the telephony list. For example, "FW12" lands in arraymon3, "XY9"
				// in arraytp, and "AF7" in neither.
				for (int i = 0; i < listaequipos.size(); i++) {

					if (listaequipos.get(i).getSerie().contains("FW")) {
						clsEquipos mon3 = new clsEquipos();
						mon3.setNumeroTarjeta(listaequipos.get(i)
								.getNumeroTarjeta());
						mon3.setSerie(listaequipos.get(i).getSerie());
						mon3.setTelefono(listaequipos.get(i).getTelefono());
						mon3.setSaldoTP(listaequipos.get(i).getSaldoTP());
						listaequiposmon3.add(mon3);
						arraymon3.add(listaequipos.get(i).getSerie());
					} else if (listaequipos.get(i).getSerie().contains("CE")) {

						Toast.makeText(CompraActivity.this, "NINGUNO",
								Toast.LENGTH_SHORT).show();
					} else if (listaequipos.get(i).getSerie().contains("AF")) {

						Toast.makeText(CompraActivity.this, "NINGUNO",
								Toast.LENGTH_SHORT).show();

					} else if (listaequipos.get(i).getSerie().contains("AG")) {

						Toast.makeText(CompraActivity.this, "NINGUNO",
								Toast.LENGTH_SHORT).show();

					} else {
						clsEquipos tp = new clsEquipos();
						tp.setNumeroTarjeta(listaequipos.get(i)
								.getNumeroTarjeta());
						tp.setSerie(listaequipos.get(i).getSerie());
						tp.setTelefono(listaequipos.get(i).getTelefono());
						tp.setSaldoTP(listaequipos.get(i).getSaldoTP());
						listaequipostp.add(tp);
						arraytp.add(listaequipos.get(i).getSerie());
					}
				}
			} else {
				// When the server's "valido" was not "1", datosCliente stored the server's "error"
				// text in error, which is shown here.
				builder.setMessage(error);
				builder.show();
			}
		}

		@Override
		protected void onCancelled() {

			// Notificamos la cancelación en un mensaje
			Toast.makeText(CompraActivity.this, "Tarea cancelada!",
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Mirrors ClienteTask but calls datosPago, which sends jsonenviar, so jsonenviar must already
	 * be built. On "1" it opens WebActivity with the UUID key and the returned page, then finishes
	 * this activity.
	 */
	private class PagoTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			for (int i = 1; i <= 10000; i++) {
				// Se actualiza el progreso mediante el método onProgressUpdate
				publishProgress(i * 10);
				// Controlamos si se cancela la tarea
				if (isCancelled())
					break;
			}
			// Retornamos el resultado del envio del pago
			return datosPago();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progreso = values[0].intValue();
			pDialog2.setProgress(progreso);
		}

		@Override
		protected void onPreExecute() {
			// Configuramos el diálogo de progreso
			pDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					PagoTask.this.cancel(true);
				}
			});
			// Establecemos el progreso del diálogo a 0
			// y lo mostramos
			pDialog2.setProgress(0);
			pDialog2.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// Cerramos el diálogo de progreso
			pDialog2.dismiss();

			if (result.equals("1")) {

				Intent intent = new Intent(CompraActivity.this, WebActivity.class);
				intent.putExtra("clave", randomUUIDString);
				intent.putExtra("pagina", datospago);
				startActivity(intent);
				finish();

			} else {
				builder.setMessage(error);
				builder.show();
			}
		}

		@Override
		protected void onCancelled() {

			// Notificamos la cancelación en un mensaje
			Toast.makeText(CompraActivity.this, "Tarea cancelada!",
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Returns true without adding any items, so the options menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * This is a click handler taking the tapped View. It checks connectivity, refuses an empty
	 * purchase, builds the purchase JSON, sends it and handles the reply within this call.
	 */
	public void Pago(View v) {

		validarInternet = validarInternetCel();
		if (validarInternet) {

			// comprobando que se haya agregado algun articulo
			if (totaldato.getText().toString().equals("0")) {

				Toast.makeText(getApplicationContext(),
						"No se Puede Comprar. Necesita Agregar Un articulo.",
						Toast.LENGTH_SHORT).show();

			} else {

				try {

					// The body is assembled by string concatenation as an object with Numero,
					// Nombre, Clave, Total and a Detalles array. Every value, amounts included, is
					// written as a JSON string.
					StringBuilder json = new StringBuilder("");
					String comilladoble = "\"";

					uuid = UUID.randomUUID();
					randomUUIDString = uuid.toString();
					json.append("{");
					json.append(comilladoble + "Numero" + comilladoble + ":"
							+ comilladoble
							+ cliente.getNumeroCliente().toString()
							+ comilladoble + ",");
					json.append(comilladoble + "Nombre" + comilladoble + ":"
							+ comilladoble
							+ cliente.getNombreCliente().toString()
							+ comilladoble + ",");
					json.append(comilladoble + "Clave" + comilladoble + ":"
							+ comilladoble + randomUUIDString + comilladoble
							+ ",");
					// Total is read back from the displayed text with the default-locale parser,
					// so a formatted "155.00" becomes 155.0 and is written as "155.0".
					json.append(comilladoble + "Total" + comilladoble + ":"
							+ comilladoble
							+ sGetDecimalStringAnyLocaleAsDouble(totaldato
									.getText().toString()) + comilladoble + ",");
					json.append(comilladoble + "Detalles" + comilladoble + ":"
							+ "[");

					// Both branches append the same text, each entry ending in "},". The trailing
					// comma stays valid because the fixed commission entry is always appended
					// after the loop. With one item the array reads [{item},{commission}].
					for (int p = 0; p < listaDetalles.size(); p++) {

						if (p == listaDetalles.size() - 1) {

							json.append("{" + comilladoble + "NumeroTarjeta"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getNumerotarjeta()
											.toString() + comilladoble + ",");
							json.append(comilladoble + "SPuntoVenta"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getSpuntoventa()
											.toString() + comilladoble + ",");
							json.append(comilladoble + "CodigoVenta"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getCodigoventa()
											.toString() + comilladoble + ",");
							json.append(comilladoble + "Telefono"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getTelefono()
											.toString() + comilladoble + ",");
							json.append(comilladoble + "Origen" + comilladoble
									+ ":" + comilladoble + "13" + comilladoble
									+ ",");
							json.append(comilladoble + "Cantidad"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getCantidad()
											.toString() + comilladoble + "},");

						} else {

							json.append("{" + comilladoble + "NumeroTarjeta"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getNumerotarjeta()
											.toString() + comilladoble + ",");
							json.append(comilladoble + "SPuntoVenta"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getSpuntoventa()
											.toString() + comilladoble + ",");
							json.append(comilladoble + "CodigoVenta"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getCodigoventa()
											.toString() + comilladoble + ",");
							json.append(comilladoble + "Telefono"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getTelefono()
											.toString() + comilladoble + ",");
							json.append(comilladoble + "Origen" + comilladoble
									+ ":" + comilladoble + "13" + comilladoble
									+ ",");
							json.append(comilladoble + "Cantidad"
									+ comilladoble + ":" + comilladoble
									+ listaDetalles.get(p).getCantidad()
											.toString() + comilladoble + "},");

						}

					}
					// The last array entry carries the commission, using fixed card, sale-point
					// and phone values and the displayed commission as Cantidad.
					json.append("{" + comilladoble + "NumeroTarjeta"
							+ comilladoble + ":" + comilladoble + "999999"
							+ comilladoble + ",");
					json.append(comilladoble + "SPuntoVenta" + comilladoble
							+ ":" + comilladoble + "ENS-COMISION" + comilladoble
							+ ",");
					json.append(comilladoble + "CodigoVenta" + comilladoble
							+ ":" + comilladoble + "Comision" + comilladoble
							+ ",");
					json.append(comilladoble + "Telefono" + comilladoble + ":"
							+ comilladoble + "9999999999" + comilladoble + ",");
					json.append(comilladoble + "Origen" + comilladoble + ":"
							+ comilladoble + "13" + comilladoble + ",");
					json.append(comilladoble + "Cantidad" + comilladoble + ":"
							+ comilladoble
							+ sGetDecimalStringAnyLocaleAsDouble(comisiondato
									.getText().toString()) + comilladoble + "}");

					json.append("]");

					json.append("}");

					jsonenviar = json.toString();

					// The whole JSON is percent-encoded with Uri.encode and appended right after
					// the base from servicio.getComprar(), so that base must already end where a
					// query parameter can begin.
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet(servicio.getComprar()
							+ "datos=" + Uri.encode(jsonenviar));
					request.setHeader("Accept", "application/json");
					request.setHeader("Content-type", "application/json");
					HttpResponse response = httpClient.execute(request);
					HttpEntity responseEntity = response.getEntity();
					// GuardarCompraResult holds a JSON document as a string, which is why it is
					// parsed a second time.
					JSONObject obj = new JSONObject(leerRespuesta(responseEntity));

					String resultado = obj.getString("GuardarCompraResult");

					JSONObject resobj = new JSONObject(new String(resultado));

					// getString throws JSONException when a key is missing, so a reply without
					// "valido" or "error" ends in the catch below.
					valor = resobj.getString("valido");
					error = resobj.getString("error");

					// On success the activity is finished after starting WebActivity, so going
					// back does not return to this screen.
					if (valor.equals("1")) {

						datospago = resobj.getString("datos");
						Intent intent = new Intent(CompraActivity.this,
								WebActivity.class);
						intent.putExtra("clave", randomUUIDString);
						intent.putExtra("pagina", datospago);
						startActivity(intent);
						finish();

					} else {

						builder.setMessage(error);
						builder.show();

					}

				} catch (Exception e) {

					Toast.makeText(
							getApplicationContext(),
							"Problemas con el Envio de Informacion de Compra",
							Toast.LENGTH_SHORT).show();

				}
			}

		} else {
			Toast.makeText(getApplicationContext(), "No Tiene Internet",
					Toast.LENGTH_SHORT).show();
		}

	}

	public class myCheckChangeTpListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (cbtp.isChecked()) {
				montotp.setVisibility(View.VISIBLE);
				montodatotp.setText("");
				montodatotp.setVisibility(View.VISIBLE);
				equipotxt.setVisibility(View.VISIBLE);
				spEquipo.setVisibility(View.VISIBLE);
				btnAgregar.setVisibility(View.VISIBLE);
				btnEliminar.setVisibility(View.VISIBLE);

				dataAdaptertp = new ArrayAdapter<String>(
						getApplicationContext(),
						android.R.layout.simple_spinner_item, arraytp);
				dataAdaptertp
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spEquipo.setAdapter(dataAdaptertp);

				tipo = "Telefonia Publica";
				cbbiis.setChecked(false);
			} else {
				montotp.setVisibility(View.INVISIBLE);
				montodatotp.setVisibility(View.INVISIBLE);
				equipotxt.setVisibility(View.INVISIBLE);
				spEquipo.setVisibility(View.INVISIBLE);
				btnAgregar.setVisibility(View.INVISIBLE);
				btnEliminar.setVisibility(View.INVISIBLE);
				tipo = "";
				cbbiis.setChecked(false);
			}
		}
	}

	public class myCheckChangeBiisListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (cbbiis.isChecked()) {
				montotp.setVisibility(View.VISIBLE);
				montodatotp.setText("");
				montodatotp.setVisibility(View.VISIBLE);
				btnAgregar.setVisibility(View.VISIBLE);
				btnEliminar.setVisibility(View.VISIBLE);

				dataAdaptermon3 = new ArrayAdapter<String>(
						getApplicationContext(),
						android.R.layout.simple_spinner_item, arraymon3);
				dataAdaptermon3
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spEquipo.setAdapter(dataAdaptermon3);

				tipo = "Monedero Electronico";
				cbtp.setChecked(false);
			} else {
				montotp.setVisibility(View.INVISIBLE);
				montodatotp.setVisibility(View.INVISIBLE);
				equipotxt.setVisibility(View.INVISIBLE);
				btnAgregar.setVisibility(View.INVISIBLE);
				spEquipo.setVisibility(View.INVISIBLE);
				btnEliminar.setVisibility(View.INVISIBLE);
				tipo = "";
				cbtp.setChecked(false);

			}
		}
	}

	/**
	 * Looks only at the first two entries returned by getAllNetworkInfo and returns true if either
	 * of them is CONNECTED. An empty array gives false.
	 */
	public Boolean validarInternetCel() {
		Boolean bConectado = false;
		NetworkInfo[] redes = conMan.getAllNetworkInfo();
		for (int i = 0; i < 2 && i < redes.length; i++) {
			if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
				bConectado = true;
			}
		}
		return bConectado;
	}

	public void Cancelar(View v) {

		finish();

	}

	/**
	 * The first branch runs when the list is empty and skips the duplicate check. The second first
	 * rejects a serial that is already in listaDetalles. In both, the amount must be above zero
	 * and at least the customer's minimum for tipo.
	 */
	public void AgregarArticulo(View v) {

		boolean existe = false;

		if (listaDetalles.size() == 0) {

			if (montodatotp.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Agregue una Cantidad.", Toast.LENGTH_SHORT).show();
			} else {

				// Parsing throws NumberFormatException on text that is not a number, and nothing
				// in this method catches it.
				Double minimo = Double
						.parseDouble(montodatotp.getText().toString());

				if (minimo > 0) {

					if (tipo.equals("Telefonia Publica")) {

						// Telephony amounts are checked against cliente.getSaldoTP(); every other
						// tipo uses getSaldoMon3() in the else branch below.
						if (minimo >= cliente.getSaldoTP()) {

							adapterdetalle.add(tipo + " " + " $"
									+ montodatotp.getText().toString());
							// suma is an int, and Integer.parseInt here needs the amount text to
							// be a whole number.
							suma = Integer.parseInt(montodatotp.getText()
									.toString())
									+ suma;
							restar = Integer.parseInt(montodatotp.getText()
									.toString());
							subtotaldato.setText("" + suma);

							// TipoCargo "1" means a flat fee: with suma 150 and CargoMonto 10, the
							// commission shows "10" and the total "160". Otherwise suma is
							// multiplied by CargoPorcentaje and rounded to a whole number: 150 ×
							// 0.035 = 5.25 becomes 5, so the views show "5.00" and "155.00" in the
							// default locale.
							if (cliente.getTipoCargo().equals("1")) {

								comisiondato.setText(""
										+ cliente.getCargoMonto());
								totaldato.setText("" + (suma + cliente.getCargoMonto()));

							} else {

								Double montoporcentaje = suma
										* cliente.getCargoPorcentaje();
								Double restamontoporcentaje = new Double(
										Math.round(montoporcentaje));
								Double montototal = suma
										+ restamontoporcentaje;

								comisiondato.setText(String.format("%.2f",
										restamontoporcentaje));
								totaldato.setText(String.format("%.2f",
										montototal));

							}

							adapterdetalle.notifyDataSetChanged();
							Helper.getListViewSize(lv);

							// Builds the detail from the device in listaequipos whose serial
							// matches the spinner selection. The sale code is "Telefonia" for
							// telephony and "Monedero Electronico" otherwise.
							for (int i = 0; i < listaequipos.size(); i++) {
								if (listaequipos.get(i).getSerie().toString()
										.equals(equiposeleccionado)) {

									detalles = new clsDetalle();
									detalles.setNumerotarjeta(listaequipos
											.get(i).getNumeroTarjeta()
											.toString());
									detalles.setSpuntoventa(listaequipos.get(i)
											.getSerie().toString());
									detalles.setTelefono(listaequipos.get(i)
											.getTelefono().toString());
									String codigo = "";

									if (tipo.equals("Telefonia Publica")) {
										codigo = "Telefonia";
									} else {
										codigo = "Monedero Electronico";
									}

									detalles.setCodigoventa(codigo);
									detalles.setCantidad(montodatotp.getText()
											.toString());
								}
							}
							// Adding to listaDetalles right after adapterdetalle keeps the two
							// lists index-aligned for EliminarArticulo.
							listaDetalles.add(detalles);
							montodatotp.setText("");

						} else {
							Toast.makeText(getApplicationContext(),
									"No es el monto Minimo Valido de Telefonia",
									Toast.LENGTH_SHORT).show();
						}
					}

					else {

						if (minimo >= cliente.getSaldoMon3()) {

							adapterdetalle.add(tipo + " " + " $"
									+ montodatotp.getText().toString());
							suma = Integer.parseInt(montodatotp.getText()
									.toString())
									+ suma;
							restar = Integer.parseInt(montodatotp.getText()
									.toString());
							subtotaldato.setText("" + suma);

							if (cliente.getTipoCargo().equals("1")) {

								comisiondato.setText(""
										+ cliente.getCargoMonto());
								totaldato.setText("" + (suma + cliente.getCargoMonto()));

							} else {

								Double montoporcentaje = suma
										* cliente.getCargoPorcentaje();
								Double restamontoporcentaje = new Double(
										Math.round(montoporcentaje));
								Double montototal = suma
										+ restamontoporcentaje;

								comisiondato.setText(String.format("%.2f",
										restamontoporcentaje));
								totaldato.setText(String.format("%.2f",
										montototal));

							}

							adapterdetalle.notifyDataSetChanged();
							Helper.getListViewSize(lv);

							for (int i = 0; i < listaequipos.size(); i++) {
								if (listaequipos.get(i).getSerie().toString()
										.equals(equiposeleccionado)) {

									detalles = new clsDetalle();
									detalles.setNumerotarjeta(listaequipos
											.get(i).getNumeroTarjeta()
											.toString());
									detalles.setSpuntoventa(listaequipos.get(i)
											.getSerie().toString());
									detalles.setTelefono(listaequipos.get(i)
											.getTelefono().toString());
									String codigo = "";

									if (tipo.equals("Telefonia Publica")) {
										codigo = "Telefonia";
									} else {
										codigo = "Monedero Electronico";
									}

									detalles.setCodigoventa(codigo);
									detalles.setCantidad(montodatotp.getText()
											.toString());
								}
							}
							listaDetalles.add(detalles);
							montodatotp.setText("");

						} else {
							Toast.makeText(getApplicationContext(),
									"No es el monto Minimo Valido de Monedero",
									Toast.LENGTH_SHORT).show();
						}

					}

				} else {

					Toast.makeText(getApplicationContext(),
							"Coloque Valores mayores a Cero", Toast.LENGTH_SHORT)
							.show();

				}
			}
		}

		else {

			if (montodatotp.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Agregue una Cantidad.", Toast.LENGTH_SHORT).show();
			} else {

				// Items are unique per device serial. For example, if "FW12" is already listed,
				// selecting it again only shows "Ya Existe el Articulo."
				for (int j = 0; j < listaDetalles.size(); j++) {

					if (listaDetalles.get(j).getSpuntoventa().toString()
							.equals(equiposeleccionado)) {
						existe = true;
					}
				}
				if (existe) {

					Toast.makeText(getApplicationContext(),
							"Ya Existe el Articulo.", Toast.LENGTH_SHORT)
							.show();

				} else {

					// From here the steps match the empty-list path above: same validation, totals
					// and detail construction.
					Double minimo = Double
							.parseDouble(montodatotp.getText().toString());

					if (minimo > 0) {

						if (tipo.equals("Telefonia Publica")) {

							if (minimo >= cliente.getSaldoTP()) {

								adapterdetalle.add(tipo + " " + " $"
										+ montodatotp.getText().toString());
								suma = Integer.parseInt(montodatotp.getText()
										.toString())
										+ suma;
								restar = Integer.parseInt(montodatotp.getText()
										.toString());
								subtotaldato.setText("" + suma);

								if (cliente.getTipoCargo().equals("1")) {

									comisiondato.setText(""
											+ cliente.getCargoMonto());
									totaldato.setText("" + (suma + cliente.getCargoMonto()));

								} else {

									Double montoporcentaje = suma
											* cliente.getCargoPorcentaje();
									Double restamontoporcentaje = new Double(
											Math.round(montoporcentaje));
									Double montototal = suma
											+ restamontoporcentaje;

									comisiondato.setText(String.format("%.2f",
											restamontoporcentaje));
									totaldato.setText(String.format("%.2f",
											montototal));

								}

								adapterdetalle.notifyDataSetChanged();
								Helper.getListViewSize(lv);

								for (int i = 0; i < listaequipos.size(); i++) {
									if (listaequipos.get(i).getSerie()
											.toString()
											.equals(equiposeleccionado)) {

										detalles = new clsDetalle();
										detalles.setNumerotarjeta(listaequipos
												.get(i).getNumeroTarjeta()
												.toString());
										detalles.setSpuntoventa(listaequipos
												.get(i).getSerie().toString());
										detalles.setTelefono(listaequipos
												.get(i).getTelefono()
												.toString());
										String codigo = "";

										if (tipo.equals("Telefonia Publica")) {
											codigo = "Telefonia";
										} else {
											codigo = "Monedero Electronico";
										}

										detalles.setCodigoventa(codigo);
										detalles.setCantidad(montodatotp
												.getText().toString());
									}
								}
								listaDetalles.add(detalles);
								montodatotp.setText("");

							} else {
								Toast.makeText(
										getApplicationContext(),
										"No es el monto Minimo Valido de Telefonia",
										Toast.LENGTH_SHORT).show();
							}
						}

						else {

							if (minimo >= cliente.getSaldoMon3()) {

								adapterdetalle.add(tipo + " " + " $"
										+ montodatotp.getText().toString());
								suma = Integer.parseInt(montodatotp.getText()
										.toString())
										+ suma;
								restar = Integer.parseInt(montodatotp.getText()
										.toString());
								subtotaldato.setText("" + suma);

								if (cliente.getTipoCargo().equals("1")) {

									comisiondato.setText(""
											+ cliente.getCargoMonto());
									totaldato.setText("" + (suma + cliente.getCargoMonto()));

								} else {

									Double montoporcentaje = suma
											* cliente.getCargoPorcentaje();
									Double restamontoporcentaje = new Double(
											Math.round(montoporcentaje));
									Double montototal = suma
											+ restamontoporcentaje;

									comisiondato.setText(String.format("%.2f",
											restamontoporcentaje));
									totaldato.setText(String.format("%.2f",
											montototal));

								}

								adapterdetalle.notifyDataSetChanged();
								Helper.getListViewSize(lv);

								for (int i = 0; i < listaequipos.size(); i++) {
									if (listaequipos.get(i).getSerie()
											.toString()
											.equals(equiposeleccionado)) {

										detalles = new clsDetalle();
										detalles.setNumerotarjeta(listaequipos
												.get(i).getNumeroTarjeta()
												.toString());
										detalles.setSpuntoventa(listaequipos
												.get(i).getSerie().toString());
										detalles.setTelefono(listaequipos
												.get(i).getTelefono()
												.toString());
										String codigo = "";

										if (tipo.equals("Telefonia Publica")) {
											codigo = "Telefonia";
										} else {
											codigo = "Monedero Electronico";
										}

										detalles.setCodigoventa(codigo);
										detalles.setCantidad(montodatotp
												.getText().toString());
									}
								}
								listaDetalles.add(detalles);
								montodatotp.setText("");

							} else {
								Toast.makeText(
										getApplicationContext(),
										"No es el monto Minimo Valido de Monedero",
										Toast.LENGTH_SHORT).show();
							}

						}

					} else {

						Toast.makeText(getApplicationContext(),
								"Coloque Valores mayores a Cero",
								Toast.LENGTH_SHORT).show();

					}

				}
			}
		}

	}

	/**
	 * Undoes the last addition only. The last display row and the last detail are removed, and the
	 * subtotal, commission and total are recomputed with the same fee rules as AgregarArticulo.
	 */
	public void EliminarArticulo(View v) {

		if (listaDetalles.size() == 0) {

			Toast.makeText(getApplicationContext(), "No tiene Nada la Lista",
					Toast.LENGTH_SHORT).show();

		} else {
			adapterdetalle.remove(adapterdetalle.getItem(adapterdetalle
					.getCount() - 1));

			restar = Integer.parseInt(listaDetalles
					.get(listaDetalles.size() - 1).getCantidad());
			// The new subtotal comes from the displayed subtotal text minus the last item's
			// Cantidad. For example, 150 − 50 = 100, and a negative result is clamped to 0.
			suma = Integer.parseInt(subtotaldato.getText().toString()) - restar;

			if (suma < 0) {
				suma = 0;
				subtotaldato.setText(""+ suma);
				
			} else {

				subtotaldato.setText("" + suma);
				

			}

			if (cliente.getTipoCargo().equals("1")) {

				comisiondato.setText("" + cliente.getCargoMonto());
				totaldato.setText("" + (suma + cliente.getCargoMonto()));

			} else {

				Double montoporcentaje = suma * cliente.getCargoPorcentaje();
				Double restamontoporcentaje = new Double(
						Math.round(montoporcentaje));
				Double montototal = suma + restamontoporcentaje;

				comisiondato.setText(String.format("%.2f",
						restamontoporcentaje));
				totaldato.setText(String.format("%.2f", montototal));

			}

			adapterdetalle.notifyDataSetChanged();
			Helper.getListViewSize(lv);

			// The detail is removed only at the end, because its Cantidad was read earlier to
			// compute restar.
			listaDetalles.remove(listaDetalles.size() - 1);

		}

	}

	/**
	 * Runs in ClienteTask's background thread. The local valor shadows the field, while this.valor
	 * is the field that Pago also writes.
	 */
	public String datosCliente() {

		String valor;

		try {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The user value is percent-encoded and appended directly after the base from
			// servicio.getConsulta().
			HttpGet request = new HttpGet(servicio.getConsulta() + "user="
					+ Uri.encode(usuarioconsulta));
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpResponse response = httpClient.execute(request);
			HttpEntity responseEntity = response.getEntity();
			JSONObject obj = new JSONObject(leerRespuesta(responseEntity));

			// ConsultaResult is a JSON document stored as a string, and its "datos" field is one
			// more string-encoded JSON, so there are three parse steps in all.
			String resultado = obj.getString("ConsultaResult");

			JSONObject resobj = new JSONObject(new String(resultado));

			this.valor = resobj.getString("valido");

			if (this.valor.equals("1")) {

				datos = resobj.getString("datos");
				JSONObject resobjdatos = new JSONObject(new String(datos));

				// Numeric fields arrive as strings and are parsed here. Any malformed number
				// throws and ends in the catch, which returns the fixed error text instead of "1".
				cliente.setNumeroCliente(resobjdatos.getString("Numero"));
				cliente.setNombreCliente(resobjdatos.getString("Cliente"));
				cliente.setSaldoSame(Double.parseDouble(resobjdatos
						.getString("SaldoSame")));
				cliente.setSaldoBiis(Double.parseDouble(resobjdatos
						.getString("SaldoGycse")));
				cliente.setSaldoTP(Double.parseDouble(resobjdatos
						.getString("TP")));
				cliente.setSaldoMon3(Double.parseDouble(resobjdatos
						.getString("MON3")));
				cliente.setTipoCargo(resobjdatos.getString("TipoCargo"));
				cliente.setCargoMonto(Integer.parseInt(resobjdatos
						.getString("CargoMonto")));
				cliente.setCargoPorcentaje(Double.parseDouble(resobjdatos
						.getString("CargoPorcentaje")));

				clsContratos contratojson;

				JSONArray listart = resobjdatos.getJSONArray("Articulos");

				// Contracts and devices are appended to the existing lists, which nothing in this
				// method clears.
				for (int i = 0; i < listart.length(); i++) {

					JSONObject articulo = listart.getJSONObject(i);

					contratojson = new clsContratos();
					contratojson.setContrato(articulo.getString("Contrato"));
					contratojson.setDescripcion(articulo
							.getString("Descripcion"));

					listacontratos.add(contratojson);

				}

				clsEquipos equiposjson;

				JSONArray listequip = resobjdatos.getJSONArray("Equipos");

				for (int i = 0; i < listequip.length(); i++) {

					JSONObject equipos = listequip.getJSONObject(i);

					equiposjson = new clsEquipos();
					equiposjson.setNumeroTarjeta(equipos
							.getString("NumeroTarjeta"));
					equiposjson.setSerie(equipos.getString("Serie"));
					equiposjson.setTelefono(equipos.getString("Telefono"));
					equiposjson.setSaldoTP(Double.parseDouble(equipos
							.getString("SaldoTP")));

					listaequipos.add(equiposjson);

				}

			}

			else {

				error = resobj.getString("error");

			}

			valor = this.valor;

		} catch (Exception e) {
			e.printStackTrace();

			valor = "Problemas con la Informacion";

		}

		return valor;
	}

	/**
	 * Sends jsonenviar to the purchase endpoint and parses the nested GuardarCompraResult. "datos"
	 * is read only when "valido" is "1", while "error" is read in either case.
	 */
	public String datosPago() {

		String valor;

		try {

			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpGet request = new HttpGet(servicio.getComprar() + "datos="
					+ Uri.encode(jsonenviar));
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpResponse response = httpClient.execute(request);
			HttpEntity responseEntity = response.getEntity();
			JSONObject obj = new JSONObject(leerRespuesta(responseEntity));

			String resultado = obj.getString("GuardarCompraResult");

			JSONObject resobj = new JSONObject(new String(resultado));

			this.valor = resobj.getString("valido");

			if (this.valor.equals("1")) {

				datospago = resobj.getString("datos");

			}

			error = resobj.getString("error");

			valor = this.valor;

		} catch (Exception e) {
			e.printStackTrace();

			valor = "Problemas con la Informacion";

		}

		return valor;
	}

	/**
	 * Parses with the default locale so that text written by String.format with that locale reads
	 * back correctly, for example "155.00" under en-US as 155.0. NumberFormat.parse reads from the
	 * start and may stop early, so "12abc" yields 12. It reports failure with
	 * java.text.ParseException, which this method declares.
	 */
	public static double sGetDecimalStringAnyLocaleAsDouble(String value)
			throws ParseException {
		double doubleValue;
		Locale theLocale = Locale.getDefault();
		NumberFormat numberFormat = DecimalFormat.getInstance(theLocale);
		try {
			Number theNumber = numberFormat.parse(value);
			doubleValue = theNumber.doubleValue();
		} catch (android.net.ParseException e) {
			String valueWithDot = value.replaceAll(",", ".");
			doubleValue = Double.valueOf(valueWithDot);
		}

		return doubleValue;
	}

	/**
	 * Reads the whole entity body with the platform default charset in 4096-char chunks. The
	 * finally block closes the stream even when a read throws.
	 */
	static String leerRespuesta(HttpEntity entity) throws IOException {
		InputStream stream = entity.getContent();
		try {
			InputStreamReader reader = new InputStreamReader(stream);
			StringBuilder contenido = new StringBuilder();
			char[] buffer = new char[4096];
			int leidos;
			while ((leidos = reader.read(buffer)) != -1) {
				contenido.append(buffer, 0, leidos);
			}
			return contenido.toString();
		} finally {
			stream.close();
		}
	}

	/**
	 * Returns a new empty list on every call.
	 */
	private ArrayList<clsDetalle> obtenerItems() {
		ArrayList<clsDetalle> items = new ArrayList<clsDetalle>();

		return items;
	}

	/**
	 * Cancels the client-lookup dialog if it is still showing so it is not left attached to a
	 * destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.cancel();
		}
	}

	/**
	 * Android calls this only for configuration changes the manifest declares as handled. Both
	 * checks have empty bodies, so the change is simply passed to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
	}

}
