/*
 * Shows the user's balance, loads the customer's account data, lets the user pick a purchase
 * amount plus a commission, and sends the purchase to a web service. onCreate checks connectivity
 * and calls m_ConsultaOperacion, which builds the credentials in objDatos and starts
 * ConsultaSaldoTask to run the SOAP balance call in m_SolicitaSaldo. A well-formed balance reply
 * fills the three labels and starts ClienteTask, whose datosCliente fills cliente, listacontratos
 * and listaequipos; its onPostExecute then copies eligible devices into listaequiposmon3. The
 * amount handlers m_Venta200, m_Venta500, m_Venta1000 and m_VentaOtro work only once that list has
 * a device, and they share the selection flags, suma and the subtotal, commission and total text
 * views. Pago reads those text views and the first eligible device, sends the purchase and opens
 * WebActivity, so it depends on both tasks having finished first.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("ResourceAsColor")
public class NuevaCompraActivity extends Activity {

	/**
	 * Kept so the anonymous dialog listeners in m_VentaOtro can inflate views and build dialogs
	 * from the activity.
	 */
	final Context context = this;

	/**
	 * The four flags form a one-of set: every branch that sets one to true clears the other three,
	 * and every reset clears all four, so at most one amount is selected at a time.
	 */
	boolean bSeleccion200 = false;
	boolean bSeleccion500 = false;
	boolean bSeleccion1000 = false;
	boolean bSeleccionOtro = false;

	ConnectivityManager conMan;

	/**
	 * Credentials and device serial built in m_ConsultaOperacion; m_SolicitaSaldo reads them on
	 * the background thread, so this must be assigned before ConsultaSaldoTask is executed.
	 */
	clsLogin objDatos;

	/**
	 * Sample of the reply shape ConsultaSaldoTask.onPostExecute splits: nine space-separated
	 * words, with the date at index 5, the time at 6, the meridiem at 7 and the amount at 8.
	 */
	String cadenaRespuesta = "Consulta de saldo del dia 21/11/2014 09:38:45 a.m. $1000";
	// clave para encriptar y desencriptar los datos de configuracion
	private static final String ALPHA_VERSION = "CIPHER_KEY_PLACEHOLDER";
	Boolean validarInternet = false;

	// variables para conectar con el servicio
	cipherSF cipher;
	clsServicios servicio;

	/**
	 * Decrypted user number; shown in the "Cliente:" label and appended as the user parameter of
	 * the customer query in datosCliente.
	 */
	String usuariodesencriptado;
	String passwordesencriptado;
	String serialdesencriptado;

	SharedPreferences preftelcel;// para obtener los datos de configuracion de
									// la app
	SharedPreferences.Editor editortelcel;

	clsDetalle detalles;
	
	// variables para obtener los datos del celular
	TelephonyManager tm;
	String imei = "", numerotelefono = "", simserial = "", serial = "";
	String imea;
	WifiManager wifiManager;

	// -----------------------------
	String valor;

	String error;

	String datos;
	/**
	 * Filled field by field in datosCliente on the background thread; the amount handlers read its
	 * charge type, fixed charge and percentage to work out the commission.
	 */
	clsCliente cliente;
	ArrayList<clsContratos> listacontratos;
	clsContratos contrato;

	ArrayList<clsEquipos> listaequipos;
	clsEquipos equipo;

	// -----------------
	ArrayList<clsDetalle> listaDetalles;

	// --------------------
	String[] arrayCadenaRespuesta;

	/**
	 * Devices whose series contains "FW", copied in ClienteTask.onPostExecute when the customer
	 * has a "BIIS" contract; an empty list blocks every amount selection, and Pago sends its first
	 * entry.
	 */
	ArrayList<clsEquipos> listaequiposmon3;
	ArrayAdapter<String> dataAdaptermon3;
	ArrayList<String> arraymon3;

	ArrayList<clsEquipos> listaequipostp;
	ArrayAdapter<String> dataAdaptertp;
	ArrayList<String> arraytp;

	Button btn200;
	Button btn500;
	Button btn1000;

	Button btnOtro;

	TextView txtUsuario;
	TextView txtSaldo;
	TextView txtFecha;
	TextView subtotal;
	TextView subtotaldato;
	TextView comision;
	TextView comisiondato;

	TextView total;
	TextView totaldato;

	ProgressDialog pDialog;
	ConsultaSaldoTask objConsultaSaldoTask;
	ClienteTask tarea;

	// -----------------

	// para generar una clave random
	UUID uuid;
	/**
	 * Created anew on each Pago call; it is sent as "Clave" in the purchase JSON and passed to
	 * WebActivity under "clave", so the service and the next screen get the same key.
	 */
	String randomUUIDString;

	String jsonenviar;

	/**
	 * Holds the subtotal of the current selection (200, 500, 1000 or the typed amount); resets do
	 * not clear it, so the text views, not suma, carry the displayed state that Pago reads.
	 */
	int suma, restar;
	int valorpin = 0, valorpinanterior = 0, clickCounter = 0;
	ArrayAdapter<String> adapterdetalle;
	ArrayList<String> listitems;
	ArrayList<clsDetalle> itemsRecargas;

	String datospago;
	String equiposeleccionado, tipo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nueva_compra);

		subtotal = (TextView) findViewById(R.id.txtTotal);
		subtotaldato = (TextView) findViewById(R.id.txtdTotal);

		comision = (TextView) findViewById(R.id.txtComision);
		comisiondato = (TextView) findViewById(R.id.txtdComision);

		total = (TextView) findViewById(R.id.txtSumaTotal);
		totaldato = (TextView) findViewById(R.id.txtdSumaTotal);

		txtUsuario = (TextView) findViewById(R.id.txtNumeroUsuario);
		txtSaldo = (TextView) findViewById(R.id.txtSaldoConsulta);
		txtFecha = (TextView) findViewById(R.id.txtFechaHora);

		btn200 = (Button) findViewById(R.id.btnCompra200);
		btn500 = (Button) findViewById(R.id.btnCompra500);
		btn1000 = (Button) findViewById(R.id.btnCompra1000);

		btnOtro = (Button) findViewById(R.id.btnCompraOtro);

		// Every button starts grey; naranjado_4 marks the selected amount and grisClaro the rest.
		btn200.setBackgroundResource(R.color.grisClaro);
		btn500.setBackgroundResource(R.color.grisClaro);
		btn1000.setBackgroundResource(R.color.grisClaro);
		btnOtro.setBackgroundResource(R.color.grisClaro);

		txtUsuario.setText("");
		txtSaldo.setText("");
		txtFecha.setText("");

		// variables para los parametros de configuracion
		this.conMan = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// variable para las datos del celular y obtencion del key
		preftelcel = getSharedPreferences("Configuracion",
				Context.MODE_PRIVATE);
		cipher = new cipherSF();
		cipher.setKey(ALPHA_VERSION);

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

		tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// One dialog is shared by both tasks; each task's onPreExecute replaces its cancel
		// listener, so cancelling the dialog cancels whichever task last showed it.
		pDialog = new ProgressDialog(this);
		// ESTABLECER ESTILO HORIZONTAL O CIRCULAR
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("Procesando...");
		pDialog.setCancelable(true);
		pDialog.setMax(100);

		// validar si tiene internet
		validarInternet = validarInternetCel();

		// Only a connected device starts the balance query; without it no customer data is loaded,
		// listaequiposmon3 stays empty and every amount button reports that there is no article.
		if (validarInternet) {

			m_ConsultaOperacion(PrincipalActivity.opType.CONSULTASALDO);

		} else {

			Toast.makeText(getApplicationContext(), "No Tiene Internet",
					Toast.LENGTH_SHORT).show();
		}

	}

	// ------------------------------------------
	// metodo para realizar el cobro de la cantidad especifica
	// ------------------------------------------

	public void m_Venta200(View v) {
		// Toggles the 200 amount: a first press selects it when an eligible device exists, greys
		// the other buttons and fills subtotal, commission and total; a second press, or an empty
		// device list, resets the three fields to "0" and clears every flag.
		Double montototal = 0.0;
		Double restamontoporcentaje = 0.0;
		Double totaldecimal = 0.0;
		// variable para saber si selecciona o deselecciona
		try {

			if (bSeleccion200 == false) {

				if (listaequiposmon3.size() == 0) {
					Toast.makeText(getBaseContext(),
							"No tiene articulo para realizar la compra",
							Toast.LENGTH_SHORT).show();

					btn200.setBackgroundResource(R.color.grisClaro);

					subtotaldato.setText("0");

					comisiondato.setText("0");

					totaldato.setText("0");

					bSeleccion200 = false;
					bSeleccion500 = false;
					bSeleccion1000 = false;
					bSeleccionOtro = false;

				} else {

					btn200.setBackgroundResource(R.color.naranjado_4);

					subtotaldato.setText("200");

					bSeleccion200 = true;
					this.suma = 200;

					btn500.setBackgroundResource(R.color.grisClaro);
					btn1000.setBackgroundResource(R.color.grisClaro);
					btnOtro.setBackgroundResource(R.color.grisClaro);
					bSeleccion500 = false;
					bSeleccion1000 = false;
					bSeleccionOtro = false;

					// ----------funcion para obtener el resultado de total
					// venta
					if (cliente.getTipoCargo().equals("1")) {

						// Charge type "1" adds the fixed CargoMonto: with CargoMonto 15 the
						// commission shows 15 and the total 215.
						comisiondato.setText((cliente.getCargoMonto()) + "");

						totaldato.setText((suma + cliente.getCargoMonto())
								+ "");

					} else {

						// Any other charge type multiplies by the percentage and rounds the
						// commission to a whole amount before adding it: 200 × 0.035 = 7.0, so the
						// commission is 7.00 and the total 207.00. String.format uses the default
						// locale, so the decimal separator may be a comma; Pago reads these fields
						// back with the same default locale.
						restamontoporcentaje = (Double
								.valueOf((suma * cliente.getCargoPorcentaje())));
						restamontoporcentaje = (double) Math
								.round(restamontoporcentaje);
						montototal = suma + restamontoporcentaje;
						comisiondato.setText(String.format("%.2f",
								restamontoporcentaje));
						totaldato.setText(String.format("%.2f", montototal));

					}
				}
			} else {

				btn200.setBackgroundResource(R.color.grisClaro);

				subtotaldato.setText("0");

				comisiondato.setText("0");

				totaldato.setText("0");

				bSeleccion200 = false;
				bSeleccion500 = false;
				bSeleccion1000 = false;
				bSeleccionOtro = false;

			}

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error con los datos",
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Same toggle as m_Venta200 for 500; the three fixed-amount handlers differ only in the amount
	 * and in which button they highlight.
	 */
	public void m_Venta500(View v) {
		Double montototal = 0.0;
		Double restamontoporcentaje = 0.0;
		Double totaldecimal = 0.0;

		// variable para saber si selecciona o deselecciona

		try {

			if (bSeleccion500 == false) {

				if (listaequiposmon3.size() == 0) {
					Toast.makeText(getBaseContext(),
							"No tiene anticulo para realizar la compra",
							Toast.LENGTH_SHORT).show();

					btn500.setBackgroundResource(R.color.grisClaro);

					subtotaldato.setText("0");

					comisiondato.setText("0");

					totaldato.setText("0");

					bSeleccion500 = false;
					bSeleccion200 = false;
					bSeleccion1000 = false;
					bSeleccionOtro = false;

				} else {

					btn500.setBackgroundResource(R.color.naranjado_4);

					subtotaldato.setText("500");

					this.suma = 500;

					bSeleccion500 = true;

					btn200.setBackgroundResource(R.color.grisClaro);
					btn1000.setBackgroundResource(R.color.grisClaro);
					btnOtro.setBackgroundResource(R.color.grisClaro);
					bSeleccion200 = false;
					bSeleccion1000 = false;
					bSeleccionOtro = false;

					// ----------funcion para obtener el resultado de total
					// venta
					
					if (cliente.getTipoCargo().equals("1")) {

						comisiondato.setText((cliente.getCargoMonto()) + "");

						totaldato.setText((suma + cliente.getCargoMonto())
								+ "");

					} else {

						// Worked case: 500 × 0.035 = 17.5, which Math.round turns into 18, giving
						// commission 18.00 and total 518.00.
						restamontoporcentaje = (Double
								.valueOf((suma * cliente.getCargoPorcentaje())));
						restamontoporcentaje = (double) Math
								.round(restamontoporcentaje);
						montototal = suma + restamontoporcentaje;
						comisiondato.setText(String.format("%.2f",
								restamontoporcentaje));
						totaldato.setText(String.format("%.2f", montototal));

					}
				}
			} else {

				btn500.setBackgroundResource(R.color.grisClaro);

				subtotaldato.setText("0");

				comisiondato.setText("0");

				totaldato.setText("0");

				bSeleccion500 = false;
				bSeleccion200 = false;
				bSeleccion1000 = false;
				bSeleccionOtro = false;

			}

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error con los datos",
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Same toggle as m_Venta200 for 1000.
	 */
	public void m_Venta1000(View v) {
		Double montototal = 0.0;
		Double restamontoporcentaje = 0.0;
		Double totaldecimal = 0.0;
		// variable para saber si selecciona o deselecciona
		try {

			if (bSeleccion1000 == false) {

				if (listaequiposmon3.size() == 0) {
					Toast.makeText(getBaseContext(),
							"No tiene anticulo para realizar la compra",
							Toast.LENGTH_SHORT).show();

					btn1000.setBackgroundResource(R.color.grisClaro);

					subtotaldato.setText("0");

					comisiondato.setText("0");

					totaldato.setText("0");

					bSeleccion1000 = false;
					bSeleccion200 = false;
					bSeleccion500 = false;
					bSeleccionOtro = false;

				} else {

					btn1000.setBackgroundResource(R.color.naranjado_4);

					subtotaldato.setText("1000");

					this.suma = 1000;

					bSeleccion1000 = true;

					btn200.setBackgroundResource(R.color.grisClaro);
					btn500.setBackgroundResource(R.color.grisClaro);
					btnOtro.setBackgroundResource(R.color.grisClaro);
					bSeleccion200 = false;
					bSeleccion500 = false;
					bSeleccionOtro = false;

					// ----------funcion para obtener el resultado de total
					// venta
					
					if (cliente.getTipoCargo().equals("1")) {

						comisiondato.setText((cliente.getCargoMonto()) + "");

						totaldato.setText((suma + cliente.getCargoMonto())
								+ "");

					} else {

						// Worked case: 1000 × 0.035 = 35.0, giving commission 35.00 and total
						// 1035.00.
						restamontoporcentaje = (Double
								.valueOf((suma * cliente.getCargoPorcentaje())));
						restamontoporcentaje = (double) Math
								.round(restamontoporcentaje);
						montototal = suma + restamontoporcentaje;
						comisiondato.setText(String.format("%.2f",
								restamontoporcentaje));
						totaldato.setText(String.format("%.2f", montototal));
					}

				}
			} else {

				btn1000.setBackgroundResource(R.color.grisClaro);

				subtotaldato.setText("0");

				comisiondato.setText("0");

				totaldato.setText("0");

				bSeleccion1000 = false;
				bSeleccion200 = false;
				bSeleccion500 = false;
				bSeleccionOtro = false;

			}
		} catch (Exception e) {

			Toast.makeText(getApplicationContext(), "Error con los datos",
					Toast.LENGTH_SHORT).show();

		}
	}

	public void m_VentaOtro(View v) {

		try {

			// llenamos el minimo
			final Double minimo = cliente.getSaldoMon3();

			// The minimum for a typed amount comes from the customer's MON3 balance field and is
			// shown as a toast before the dialog opens.
			Toast.makeText(getApplicationContext(), "" + minimo,
					Toast.LENGTH_SHORT).show();

			// instanciamos el xml con el dado puede seleccionar la cantidad
			// deseada
			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(
					R.layout.dialogo_venta_monedero, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);

			alertDialogBuilder.setView(promptsView);

			final EditText userInput = (EditText) promptsView
					.findViewById(R.id.edt_Input_dialogo);

			// se verifica la informacion obtiene un falso
			Boolean newItemAdded = false;

			// se crean los botones para realizar la accion que el usuario
			// desea
			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// se reemplaza despues de mostrar el dialogo
									// para que no se cierre con datos invalidos
								}
							})
					.setNegativeButton("Cancelar",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									btnOtro.setBackgroundResource(R.color.grisClaro);

									subtotaldato.setText("0");

									comisiondato.setText("0");

									totaldato.setText("0");

									bSeleccionOtro = false;
									bSeleccion200 = false;
									bSeleccion500 = false;
									bSeleccion1000 = false;

									dialog.cancel();

								}

							});

			final AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

			// The positive button's click handling is set after show() because getButton returns
			// the button only once the dialog has been shown; this listener replaces the default
			// one that would close the dialog.
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// aqui se compara que el monto sea mayor al minimo

							if (userInput.getText().toString().equals("")) {
								Toast.makeText(
										getApplicationContext(),
										"Por favor escriba una cantidad de venta",
										Toast.LENGTH_SHORT).show();
							} else {
								int montocompra;
								try {
									montocompra = Integer.parseInt(userInput
											.getText().toString());
								} catch (NumberFormatException e) {
									// Too large for an int: asked again, as for an empty entry.
									Toast.makeText(
											getApplicationContext(),
											"Por favor escriba una cantidad de venta",
											Toast.LENGTH_SHORT).show();
									return;
								}

								// Checks run in this order: non-positive, equal to a fixed amount
								// (those have their own buttons), no eligible device, then below
								// the minimum. With a minimum of 100: -5 is rejected as
								// non-positive, 500 as an existing option, 80 as below the
								// minimum, and 150 is accepted.
								if (montocompra<=0) {

									Toast.makeText(
											getApplicationContext(),
											"Por favor escriba una cantidad mayor a cero",
											Toast.LENGTH_SHORT).show();
									
								}else
								
								if (montocompra == 200 || montocompra == 500
										|| montocompra == 1000) {

									Toast.makeText(
											getApplicationContext(),
											"Por favor escriba otra cantidad. Hay opcion con esa cantidad",
											Toast.LENGTH_SHORT).show();
								} else {
									if (listaequiposmon3.size() == 0) {
										Toast.makeText(
												getBaseContext(),
														"No tiene anticulo para realizar la compra",
														Toast.LENGTH_SHORT)
												.show();

										btnOtro.setBackgroundResource(R.color.grisClaro);

										subtotaldato.setText("0");

										comisiondato.setText("0");

										totaldato.setText("0");

										bSeleccionOtro = false;
										bSeleccion200 = false;
										bSeleccion500 = false;
										bSeleccion1000 = false;

									} else {

										// The int amount is compared with the unboxed Double
										// minimum, so with a minimum of 100.0 an amount of 100
										// passes.
										if (montocompra >= minimo) {

											Double montototal = 0.0;
											Double restamontoporcentaje = 0.0;
											Double totaldecimal = 0.0;

											btnOtro.setBackgroundResource(R.color.naranjado_4);

											subtotaldato.setText(""+ montocompra);

											suma = montocompra;

											bSeleccionOtro = true;

											btn200.setBackgroundResource(R.color.grisClaro);
											btn500.setBackgroundResource(R.color.grisClaro);
											btn1000.setBackgroundResource(R.color.grisClaro);

											bSeleccion200 = false;
											bSeleccion500 = false;
											bSeleccion1000 = false;

											if (cliente.getTipoCargo().equals(
													"1")) {

												comisiondato
														.setText((cliente
																.getCargoMonto())
																+ "");

												totaldato
														.setText((suma + cliente
																.getCargoMonto())
																+ "");

											} else {

												restamontoporcentaje = (Double
														.valueOf((suma * cliente
																.getCargoPorcentaje())));
												restamontoporcentaje = (double) Math
														.round(restamontoporcentaje);
												montototal = suma
														+ restamontoporcentaje;
												comisiondato.setText(String
														.format("%.2f",
																restamontoporcentaje));
												totaldato.setText(String
														.format("%.2f",
																montototal));

											}

										
										} else {

											Toast.makeText(
													getApplicationContext(),
													"No es el monto Minimo Valido para Compra.",
													Toast.LENGTH_SHORT).show();

										}

									}

								}

							}

							// The dialog is dismissed only when bSeleccionOtro is true after the
							// checks: the accepted branch sets it, the no-device branch clears it,
							// and the other rejections leave it unchanged.
							if (bSeleccionOtro == true) {
								alertDialog.dismiss();

							}
						}
					});
		} catch (Exception e) {

			Toast.makeText(getApplicationContext(), "Error con los datos",
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Looks only at the first two entries returned by getAllNetworkInfo (fewer if the array is
	 * shorter) and reports true if either is CONNECTED; it uses conMan, so it needs onCreate to
	 * have fetched that service first.
	 */
	public Boolean validarInternetCel() {
		// para validar si hay o no conexion de internet en el celular
		boolean bConectado = false;
		ConnectivityManager connec = conMan;
		NetworkInfo[] redes = connec.getAllNetworkInfo();

		for (int i = 0; i < 2 && i < redes.length; i++) {
			if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
				bConectado = true;
			}
		}

		return bConectado;
	}

	// metodo que valida el imei del celular
	// se toma como clave de acceso
	public String validacionDatosCelular() {

		// Returns the device id, or the Wi-Fi MAC address when the id is null; "ERROR" comes back
		// only when a call throws, and m_ConsultaOperacion treats that string as failure. The
		// phone number and SIM serial are stored in fields but are not part of the result.
		String s = "ERROR";
		try {

			// obtenemos datos del celular
			imei = tm.getDeviceId();

			numerotelefono = tm.getLine1Number();

			simserial = tm.getSimSerialNumber();

			// Sustituir por la MAC del wifi si imei es nulo
			serial = imei;
			
			if (serial == null) {
				WifiInfo wInfo = wifiManager.getConnectionInfo();

				serial = wInfo.getMacAddress();

			}

			s =  serial;
		} catch (Exception e) {
		}
		return s;
	}

	// ------------------------------------------
	// CONSULTA DE SALDO DEL USUARIO
	// ------------------------------------------
	private void m_ConsultaOperacion(PrincipalActivity.opType popOperacion) {
		// Steps run in order: device serial, connectivity, stored credentials into objDatos, then
		// the task; objDatos has to be complete here before m_EjecutaAccion starts
		// ConsultaSaldoTask, which reads it off the UI thread.
		String sSerial = validacionDatosCelular();
		if (!(sSerial.equals("ERROR"))) {
			if (validarInternetCel() == true) {
				// Stored values go through decrypt with the key set on cipher in onCreate. The user
				// is stored as an int; plain values and the defaults "1" and "contrasenia" come
				// back unchanged.
				preftelcel = getSharedPreferences("Configuracion",
								Context.MODE_PRIVATE);
				//desencriptan los datos 
				usuariodesencriptado = cipher.decrypt(String.valueOf(preftelcel.getInt(
						"usuario", 1)));
				passwordesencriptado = cipher.decrypt(preftelcel.getString(
						"contrasenia", "contrasenia"));
				//mandamos la informacion a enviar para la respuesta del servicio
				objDatos = new clsLogin();
				objDatos.setUsuario(Integer.parseInt(usuariodesencriptado));
				objDatos.setPassword(passwordesencriptado);
				// The serial returned above is what m_SolicitaSaldo sends as psSerie.
				objDatos.setSerial(sSerial);
				
				// Only CONSULTASALDO is handled; any other operation does nothing.
				switch (popOperacion) {
				case CONSULTASALDO:
					m_EjecutaAccion(PrincipalActivity.opType.CONSULTASALDO);
					break;
								
				}
			} else {
				m_Message("Error",
						"No se puede realizar consulta. Sin conexi\u00f3n a Internet",
						PrincipalActivity.msgType.ERROR);
			}
		} else {
			m_Message("Error", "Error al consultar datos del celular",
					PrincipalActivity.msgType.ERROR);
		}
	}

	private void m_EjecutaAccion(PrincipalActivity.opType popAccion) {
		switch (popAccion) {
			case CONSULTASALDO:
				// A new task object is created for each run because an AsyncTask instance can be
				// executed only once.
				objConsultaSaldoTask = new ConsultaSaldoTask();
				objConsultaSaldoTask.execute();
				break;
							
			default:
				break;
		}
}
	/**
	 * Shows pDialog, runs the SOAP balance call off the UI thread and, on a well-formed reply,
	 * fills the labels; ClienteTask is started only from here, so the customer query always
	 * follows a balance reply that split into nine words.
	 */
	private class ConsultaSaldoTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The loop publishes 5000 progress values (10, 20 … 50000) before the request;
			// cancelling ends the loop early, but m_SolicitaSaldo is still called after the break.
			for (int i = 1; i <= 5000; i++) {
				// Actualizamos el progreso
				publishProgress(i * 10);

				if (isCancelled())
					break;
			}

			return m_SolicitaSaldo();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progreso = values[0].intValue();
			pDialog.setProgress(progreso);
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog, which setCancelable(true) allows, cancels this task;
			// AsyncTask then calls onCancelled instead of onPostExecute, so the labels are not
			// updated.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ConsultaSaldoTask.this.cancel(true);
				}
			});
			pDialog.setProgress(0);
			pDialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			pDialog.dismiss();
			if (!result.equals("")) {

				// A reply such as the sample in cadenaRespuesta splits into nine words, giving the
				// balance at index 8 and date, time and meridiem at 5 to 7. Error text from
				// m_SolicitaSaldo usually has another word count and ends in the "Error" branch.
				arrayCadenaRespuesta = result.split(" ");

				//si se tiene el numero correcto de cadena para separa
				if (arrayCadenaRespuesta.length == 9) {

					txtUsuario.setText("Cliente: " + usuariodesencriptado );
					txtSaldo.setText("Saldo: "+ arrayCadenaRespuesta[8].toString());

					txtFecha.setText("Actualizado el "+ arrayCadenaRespuesta[5].toString() + " "
									+ arrayCadenaRespuesta[6].toString()+ " "+ arrayCadenaRespuesta[7].toString());
				
					tarea = new ClienteTask();
					tarea.execute();
	
				} else {

					txtUsuario.setText("Error");
					txtSaldo.setText("Error");
					txtFecha.setText("Error");

				}

			} else {
				m_Message("Saldo", "No se obtuvo respuesta al consultar el saldo",
						PrincipalActivity.msgType.WARNING);
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(NuevaCompraActivity.this, "Tarea cancelada!",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Builds a SOAP 1.1 request with dotNet set and the three login values, then calls the service
	 * URL from clsServicios. Transport and response failures are returned as text rather than
	 * thrown, so onPostExecute receives them like a reply.
	 */
	public String m_SolicitaSaldo() {
		servicio = new clsServicios();
		SoapObject request = new SoapObject(servicio.getNAMESPACE(),
				servicio.getMETHODNAMECONSULTASALDO());
		request.addProperty("piUsuario", objDatos.getUsuario());
		request.addProperty("psContrasenia", objDatos.getPassword());
		request.addProperty("psSerie", objDatos.getSerial());
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				servicio.getURLPRUEBA());
		String sResp;
		try {
			androidHttpTransport.call(servicio.getSOAPACTIONCONSULTASALDO(),
					envelope);
			// La respuesta se obtiene con getResponse()
			SoapPrimitive resultado = (SoapPrimitive) envelope.getResponse();
			sResp = resultado.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			sResp = "Error al solicitar saldo: " + ex.getMessage();
		}
		// An empty reply is replaced by error text, so the caller gets a non-empty string from
		// this path.
		if (sResp.equals("")) {
			sResp = "Error sin clasificar m_SolicitaSaldo()";
		}

		return sResp;
	}

	/**
	 * Shows a dialog with an icon chosen by message type; OK only closes it, and the caller does
	 * not wait for it.
	 */
	private void m_Message(String psTitle, String psMessage, PrincipalActivity.msgType piMsgType) {
		AlertDialog.Builder dialogoMsg = new AlertDialog.Builder(this);
		dialogoMsg.setTitle(psTitle);
		dialogoMsg.setMessage(psMessage);
		switch (piMsgType) {
		case INFO:
			dialogoMsg.setIcon(R.drawable.info);
			break;
		case WARNING:
			dialogoMsg.setIcon(R.drawable.warning);
			break;
		case ERROR:
			dialogoMsg.setIcon(R.drawable.error);
			break;
		}
		dialogoMsg.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogoError, int which) {
						dialogoError.cancel();
					}
				});
		dialogoMsg.show();
	}
	
	/**
	 * Fetches the customer data in the background: datosCliente fills cliente, listacontratos and
	 * listaequipos off the UI thread, and onPostExecute then reads them on the UI thread, because
	 * AsyncTask runs doInBackground before onPostExecute.
	 */
	private class ClienteTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Publishes 10000 progress values before the request; as in ConsultaSaldoTask,
			// cancelling only shortens the loop.
			for (int i = 1; i <= 10000; i++) {
				//Actualizamos el progreso
				publishProgress(i * 10);

				if (isCancelled())
					break;
			}

			return datosCliente();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progreso = values[0].intValue();
			pDialog.setProgress(progreso);
		}

		@Override
		protected void onPreExecute() {
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
					ClienteTask.this.cancel(true);
				}
		});
		pDialog.setProgress(0);
		pDialog.show();
		}


		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// "1" is the service's valido value; any other value, including the problem text
			// datosCliente returns on an exception, only shows the error toast.
			if (result.equals("1")) {
				
				//validamos que tenga el contrato y seleccionamos los objetos que son compatibles
				String valoresBIIS="NO";

				// A contract named exactly "BIIS" enables the device filter; without one,
				// listaequiposmon3 stays empty and the amount buttons refuse every purchase.
				for (int i = 0; i < listacontratos.size(); i++) {
					
					if (listacontratos.get(i).getContrato().equals("BIIS")) {
						valoresBIIS="SI";
					}
					
				}

				if (valoresBIIS.equals("SI")) {
					
					for (int i = 0; i < listaequipos.size(); i++) {
						// Only devices whose series contains "FW" are copied, for example "FW123"
						// is kept and "AB456" skipped; arraymon3 receives their series in the same
						// order as listaequiposmon3.
						if (listaequipos.get(i).getSerie().contains("FW")) {

							clsEquipos mon3 = new clsEquipos();
							mon3.setNumeroTarjeta(listaequipos.get(i).getNumeroTarjeta());
							mon3.setSerie(listaequipos.get(i).getSerie());
							mon3.setTelefono(listaequipos.get(i).getTelefono());
							mon3.setSaldoTP(listaequipos.get(i).getSaldoTP());

							listaequiposmon3.add(mon3);
							arraymon3.add(listaequipos.get(i).getSerie());

						}

					}

				} else {
					
					Toast.makeText(getApplicationContext(),"No tiene el contrato",Toast.LENGTH_SHORT).show();

				}

			}else{
				
				Toast.makeText(getApplicationContext(),"Error en consultar los datos del cliente",Toast.LENGTH_SHORT).show();
				
			}
			
		}
		/**
		 * Reads the customer query as JSON: the outer object's "ConsultaResult" is a string
		 * holding JSON with "valido", and when that is "1", "datos" is another JSON string with
		 * the customer fields, articles and devices. Returns valor, or the problem text on any
		 * exception.
		 */
		public String datosCliente(){
			String respuesta;
			try
			{
			
			 //Use any GET/POST methods to retrieve your data.
			 //Once the data is retrieved, this data can later be 
			 //diplayed in the postexecute.

			
			 DefaultHttpClient httpClient = new DefaultHttpClient();
			 HttpGet request = new HttpGet(servicio.getConsulta() + "user=" + usuariodesencriptado);
			 request.setHeader("Accept", "application/json");
			 request.setHeader("Content-type", "application/json");
			 HttpResponse response = httpClient.execute(request); 
			 HttpEntity responseEntity = response.getEntity();

			 // The body is read to its end, whether or not Content-Length is given.
			 JSONObject obj = new JSONObject(CompraActivity.leerRespuesta(responseEntity)); 
			 String resultado = obj.getString("ConsultaResult");
			 
			 // The result arrives as a string containing JSON, so it is parsed a second time;
			 // "datos" below is nested the same way.
			 JSONObject resobj = new JSONObject(new String(resultado));
			 
			 valor = resobj.getString("valido");
			 
			 if (valor.equals("1")) {
				 
				 datos = resobj.getString("datos");
				 
				 JSONObject resobjdatos = new JSONObject(new String(datos));
				 
				 cliente.setNumeroCliente(resobjdatos.getString("Numero"));
				 cliente.setNombreCliente(resobjdatos.getString("Cliente"));
				 // Numeric fields arrive as strings and are parsed here; a non-numeric value
				 // throws, the method returns the problem text, and cliente is left partly filled.
				 cliente.setSaldoSame(Double.parseDouble(resobjdatos.getString("SaldoSame")));
				 cliente.setSaldoBiis(Double.parseDouble(resobjdatos.getString("SaldoGycse")));
				 cliente.setSaldoTP(Double.parseDouble(resobjdatos.getString("TP")));
				 cliente.setSaldoMon3(Double.parseDouble(resobjdatos.getString("MON3")));
				 
				 cliente.setTipoCargo(resobjdatos.getString("TipoCargo"));
				 cliente.setCargoMonto(Integer.parseInt(resobjdatos.getString("CargoMonto")));
				 cliente.setCargoPorcentaje(Double.parseDouble(resobjdatos.getString("CargoPorcentaje")));
							 
				 JSONArray listart = resobjdatos.getJSONArray("Articulos");
				 
				 
				 // Contracts and devices are appended, not cleared, so each run adds to whatever
				 // the lists already hold.
				 for (int i = 0; i < listart.length(); i++) {
					 
					 JSONObject articulo = listart.getJSONObject(i);
					 
					 clsContratos contratojson = new clsContratos();
					 
					 contratojson.setContrato(articulo.getString("Contrato"));
					 contratojson.setDescripcion(articulo.getString("Descripcion"));
					 
					 listacontratos.add(contratojson);
				}
				 
				 
				JSONArray listequip = resobjdatos.getJSONArray("Equipos");
				 
				 
				 for (int i = 0; i < listequip.length(); i++) {
	 
					 JSONObject equipos = listequip.getJSONObject(i);
					 
					 clsEquipos equiposjson = new clsEquipos();
					 
					 equiposjson.setNumeroTarjeta(equipos.getString("NumeroTarjeta"));
					 equiposjson.setSerie(equipos.getString("Serie"));
					 equiposjson.setTelefono(equipos.getString("Telefono"));
					 equiposjson.setSaldoTP(Double.parseDouble(equipos.getString("SaldoTP")));

					 listaequipos.add(equiposjson);
				 }
				 
			 }
			 else {
				 
				 // When valido is not "1", the service's error text is kept in error, and valor is
				 // returned so onPostExecute shows the failure toast.
				 error = resobj.getString("error");
			}
			 respuesta = valor;
			 
			}
			catch(Exception e)
			{
			 e.printStackTrace();
			 respuesta = "Problemas con la Informacion";
			}
			return respuesta;
			 }		
	}

	/**
	 * Sends the selected purchase: it checks connectivity and a non-zero total, builds the
	 * purchase JSON, sends it, and opens WebActivity with the returned page when the service
	 * accepts it.
	 */
	public void Pago(View v) {
		validarInternet = validarInternetCel();

		if (validarInternet) {
			
			// Every reset writes exactly "0" to totaldato, while a selection writes values such as
			// "215" or "518.00", so this test tells whether an amount is selected.
			if (totaldato.getText().toString().equals("0")) {
				
				Toast.makeText(getApplicationContext(), "No se Puede Comprar.",
						Toast.LENGTH_SHORT).show();
			}else{
				try {
					
					//para las comillas dobles del json
					String comilladoble = "\"";
					
					// para generar un alave random
					uuid = UUID.randomUUID();
					// The JSON is built by hand: JSONObject.quote escapes the customer and device
					// strings, while Total and Cantidad are parsed from the text views and written
					// as quoted double strings. For a 500 purchase with an 18.00 commission, Total
					// is "518.0", the MON3 detail (first eligible device) has Cantidad "500.0" and
					// the fixed commission detail has "18.0".
					randomUUIDString = uuid.toString();

					// variable de la cadena json que se enviara al servicio
				jsonenviar = "{" 
					+ comilladoble+"Numero"+comilladoble+":"+JSONObject.quote(cliente.getNumeroCliente().toString())+","
					+ comilladoble+"Nombre"+comilladoble+":"+JSONObject.quote(cliente.getNombreCliente().toString())+","
					+ comilladoble+"Clave"+comilladoble+":"+comilladoble+randomUUIDString+comilladoble+","
					+ comilladoble+"Total"+comilladoble+":"
					+ comilladoble
					+ (sGetDecimalStringAnyLocaleAsDouble(totaldato
							.getText().toString())) 
							+ comilladoble + ","
				 + comilladoble+"Detalles"+comilladoble+":"+"[";

					// -------recicla para todas las recargas
				jsonenviar = jsonenviar 
					+ "{"
					+ comilladoble+"NumeroTarjeta"+comilladoble+":"+ JSONObject.quote(listaequiposmon3.get(0).getNumeroTarjeta().toString()) + ","
					+ comilladoble+"SPuntoVenta"+comilladoble+":"+ JSONObject.quote(String.valueOf(listaequiposmon3.get(0).getSerie())) +  ","
					+ comilladoble+"CodigoVenta"+comilladoble+":"+comilladoble+"MON3"+comilladoble+","
					+ comilladoble+"Telefono"+comilladoble+":"+ JSONObject.quote(listaequiposmon3.get(0).getTelefono().toString()) + ","
					+ comilladoble+"Origen"+comilladoble+":"+comilladoble+"13"+comilladoble+","
					+ comilladoble+"Cantidad"+comilladoble+":"+comilladoble+ (sGetDecimalStringAnyLocaleAsDouble(subtotaldato.getText().toString()))+ comilladoble 
					+ "},"
					+ "{"
					+ comilladoble+"NumeroTarjeta"+comilladoble+":"+comilladoble+"999999"+comilladoble+","
					+ comilladoble+"SPuntoVenta"+comilladoble+":"+comilladoble+"ENS-COMISION"+comilladoble+","
					+ comilladoble+"CodigoVenta"+comilladoble+":"+comilladoble+"Comision"+comilladoble+","
					+ comilladoble+"Telefono"+comilladoble+":"+comilladoble+"9999999999"+comilladoble+","
					+ comilladoble+"Origen"+comilladoble+":"+comilladoble+"13"+comilladoble+","
					+ comilladoble+"Cantidad"+comilladoble+":"+comilladoble+ (sGetDecimalStringAnyLocaleAsDouble(comisiondato.getText().toString())) + comilladoble
					+ "}"
					+"]}";

					//enviamos el JSON al Servicio
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// The whole JSON string is URL-encoded and passed as the datos query parameter of
				// a GET.
				HttpGet request = new HttpGet(servicio.getComprar()+"datos="+Uri.encode(jsonenviar)); //para eliminar los caracteres no validos
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				//recibimos los datos del servicio
				HttpResponse response = httpClient.execute(request);
				HttpEntity responseEntity = response.getEntity();

				//leemos los datos que nos da el servicio
				JSONObject obj = new JSONObject(CompraActivity.leerRespuesta(responseEntity));
				String resultado = obj.getString("GuardarCompraResult");
							
				JSONObject resobj = new JSONObject(new String(resultado));
							
				// Both "valido" and "error" must be present; a missing key throws and is reported
				// by the catch toast below.
				this.valor = resobj.getString("valido");
				
				this.error = resobj.getString("error");
													
				// On "1", the returned "datos" page and the same key sent as "Clave" go to
				// WebActivity, and finish() closes this screen.
				if (valor.equals("1")) { 
					
					this.datospago=resobj.getString("datos");

					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("clave", randomUUIDString);
					intent.putExtra("pagina", datospago);
					startActivity(intent);
					finish();
					
				}else{
					
					Toast.makeText(getBaseContext(),"Problemas con la Pagina", Toast.LENGTH_SHORT).show();
				}
								
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Problemas con el Envio de Informacion de Compra",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "No Tiene Internet",
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Parses with the default-locale NumberFormat, so "18,00" under a comma-decimal locale and
	 * "18.00" under a dot-decimal locale both give 18.0; the catch branch replaces commas with
	 * dots and parses with Double.valueOf.
	 */
	public static double sGetDecimalStringAnyLocaleAsDouble(String value)
			throws ParseException {
		Locale theLocale = Locale.getDefault();
		NumberFormat numberFormat = DecimalFormat.getInstance(theLocale);
		Number theNumber = null;
		double doubleValue;
		try {
			theNumber = numberFormat.parse(value);
			doubleValue = theNumber.doubleValue();
		} catch (android.net.ParseException e) {
			String valueWithDot = "";
			valueWithDot = value.replaceAll(",", ".");
			doubleValue = Double.valueOf(valueWithDot).doubleValue();
		}
		return doubleValue;

	}

	/**
	 * Closes the screen without sending anything.
	 */
	public void Cancelar(View v) {
		finish();
	}

	// para abrir el pdf actividad
		public void PDF(View v) {

			// Opens pdfActivity with no extras; this screen stays underneath it.
			Intent intent = new Intent(this, pdfActivity.class);
			startActivity(intent);

		}
	
}
