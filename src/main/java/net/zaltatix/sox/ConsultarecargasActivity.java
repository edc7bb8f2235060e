/*
 * Lists the top-up records stored in the local RECARGAS SQLite table in a five-column grid under a
 * grid of fixed titles, and shows one record's details in a popup when a cell is tapped.
 * ExecuteSearchTransactions hides the grids behind a progress dialog. Its onPostExecute reads
 * every row newest first and splits each pipe-delimited record into arrTransacciones (five cells
 * per record) and arrDetailTxns (one comma-joined string per record), then calls populateGrid.
 * populateGrid maps a tapped cell back to its record by dividing its position by five.
 * showDetalleRecarga splits that record again to fill the popup and hides both grids until the
 * popup's back button closes it.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.StringTokenizer;

public class ConsultarecargasActivity extends Activity {
	// Constant(s)
	private static final String TAG = ConsultarecargasActivity.class.getSimpleName();
	
	private static final String PREF_TRANSACTION_SEQUENCE = "transaction_sequence";
	
	// Layouts Inflater
	private LayoutInflater layoutInflater;
	
	// UI Control(s)
	private ImageView ivSearch;
	private ImageButton ibVenta, ibDevolucion, ibCancelacion, ibConsulta, ibInformacion;
	private GridView gvTransacciones;
	private GridView gvTitulos;
	
	private View popupView;
	private PopupWindow popupWindow;
	
	// Variable(s)
	private final String[] arrTitles = {"N\u00famero", "Autorizaci\u00f3n", "Tel\u00e9fono", "Compa\u00f1ia", "Monto"};
	/**
	 * Flat cell array with five entries per record: number, authorization, phone, company, amount.
	 */
	private String[] arrTransacciones;
	//Configuracion
	private boolean bTransactions = false;
	private String m_user = "";
	private String m_cardNumber;
	
	private Window myWindow;
	private View myView;
	private Intent myIntent;

	private String m_userName = "";
	private String m_authorizationNumber;
	private String errorDescription = "";
	private int errorCode = 0;
	
	//OriginalHeight of GridView
	private int originalHeight = 0;
	private String m_amount;
	private String m_tracingNumber,sAutNumberNew = "000000";
	private String m_transactionID="";
	private String m_telefono = "";
	private String m_autorizado = "";
	private String m_transaccion = "";
	private String m_monto = "";
	private String m_fecha = "";
	private String m_santes = "";
	private String m_sdespues = "";
	private String m_compania = "";
	/**
	 * One entry per record, with fields in the order clave, authorization, transaction, amount,
	 * date, balance before, balance after, phone, company; showDetalleRecarga reads them by these
	 * indexes.
	 */
	private String[] arrDetailTxns;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "== onCreate() ==");
		setContentView(R.layout.consultarecargas);
		
		setUIControls();
		makeUpUI();
	
		setLocalEnvironment();

			// setLocalEnvironment must run before this, because onPreExecute checks popupWindow,
			// which that method creates.
			new ExecuteSearchTransactions().execute();

	}
	
	
	
	/* Load UI Controls */
	private void setUIControls() {
		Log.d(TAG, "== setUIControls() ==");
		//Anchor view for the popup window
		myView = getWindow().getDecorView();
		gvTransacciones = (GridView)findViewById(R.id.gvTransacciones);
		gvTitulos = (GridView)findViewById(R.id.gvTitulos);
		
		//set Titles
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.grid_titles, arrTitles);
		gvTitulos.setAdapter(adapter);
	}	
	
	/* Load UI Data */ 
	private void makeUpUI() {
		Log.d(TAG, "== makeUpUI() ==");
		// Both grids stay hidden until the search task fills them.
		gvTransacciones.setVisibility(View.INVISIBLE);
		gvTitulos.setVisibility(View.INVISIBLE);
	}

	/* Use Layout inflater to Inflate Controls in More/PopUp Layout */
	private void setLocalEnvironment()  {
		Log.d(TAG, "== setLocalEnvironment() ==");

		layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated once; showDetalleRecarga reuses this view and window for every record.
		popupView = layoutInflater.inflate(R.layout.popup_recargas, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hideKeyboard();

	}


	private void hideKeyboard() {
		myWindow = this.getWindow();
	}
	
	
	
	public void showDetalleRecarga(int iIndice) {
	
		//hide Titles & Buttons
		gvTitulos.setVisibility(View.INVISIBLE);
		gvTransacciones.setVisibility(View.INVISIBLE);
		
		// The split assumes no field contains a comma, since the fixed indexes below would shift
		// otherwise; a row needs at least nine fields.
		String[] currentRow = arrDetailTxns[iIndice].split(",");
		// The body uses i only in the log, so each of the nine passes sets the same views and
		// shows the same popup.
		for (int i = 0; i < currentRow.length; i++) {
			Log.d(TAG, "DetailTxns : " + currentRow[i] + " index : " + i );
			Button btnRegresar = (Button)popupView.findViewById(R.id.btnRegresar);
			TextView tvNumero= (TextView)popupView.findViewById(R.id.tvReferencia);
			TextView tvAutorizacion= (TextView)popupView.findViewById(R.id.tvFecha);
			TextView tvTransaccion= (TextView)popupView.findViewById(R.id.tvEstatus);
			TextView tvTelefono= (TextView)popupView.findViewById(R.id.tvTarjeta);
			TextView tvMonto= (TextView)popupView.findViewById(R.id.tvMonto);
			TextView tvCompania= (TextView)popupView.findViewById(R.id.tvAutorizacion);
			TextView tvFecha= (TextView)popupView.findViewById(R.id.textView2);
			TextView tvSaldoAntes= (TextView)popupView.findViewById(R.id.textView5);
			TextView tvSaldoDespues= (TextView)popupView.findViewById(R.id.textView8);
			
			m_telefono = currentRow[7];
			m_autorizado = currentRow[1];
			m_transaccion = currentRow[2];
			m_monto = currentRow[3];
			m_fecha = currentRow[4];
			m_santes = currentRow[5];
			m_sdespues = currentRow[6];
			m_compania = currentRow[8];
			
			tvNumero.setText(currentRow[0]);
			tvAutorizacion.setText(currentRow[1]);
			tvTransaccion.setText(currentRow[2]);
			// A ten-digit phone is grouped, e.g. 5512345678 becomes (551)-234-5678; other lengths
			// are shown as stored.
			if (currentRow[7].length() == 10) {
				tvTelefono.setText("(" + currentRow[7].substring(0, 3) + ")-" + currentRow[7].substring(3, 6) + "-" + currentRow[7].substring(6, 10));
			} else {
				tvTelefono.setText(currentRow[7]);
			}
			tvMonto.setText(currentRow[3]);
			tvCompania.setText(currentRow[8]);
			tvFecha.setText(currentRow[4]);
			tvSaldoAntes.setText("$ " + Comma(currentRow[5]));
			tvSaldoDespues.setText("$ " + Comma(currentRow[6]));
			
			btnRegresar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The grids are restored only while the popup is still open.
					if (popupWindow.isShowing()) {
						//show Titles & Buttons
						gvTitulos.setVisibility(View.VISIBLE);
						gvTransacciones.setVisibility(View.VISIBLE);
						
						popupWindow.dismiss();
					}
					
				}
			});
			popupWindow.showAtLocation(myView, Gravity.CENTER, 0, 0);
	
		}
	}
	

		/* Format String Amount to Obtain Comma Separators */
	public String Comma(String str) {
		// DEC counts the decimal point plus the digits after it, so "1234567.89" gives 3 and a
		// string with no point gives 0.
		int DEC = 0;  //Decimals

		if ( str.indexOf(".") > -1) {
			/* Calculate Decimal Numbers */
			DEC = (str.length() - str.indexOf("."));
		}
		// a counts the commas needed: the integer digits minus one, divided by three, excluding a
		// minus sign; e.g. "-1234" has four digits, so one comma, giving "-1,234".
		int a = ((str.length()- DEC - 1)-  (str.indexOf("-") > -1 ? 1 : 0)) / 3;
		for ( int j = 0; j < a; j++ ) {
			// Each inserted comma lengthens the string by one, so the next slot lies four
			// characters further from the end. For "1234567.89", the first comma goes at 4
			// ("1234,567.89") and the second at 1 ("1,234,567.89").
			int i = str.length() - (j * 4) - 3 - DEC;
			str = str.substring(0,i)+","+ str.substring(i,str.length());
		}
	
	return str;	
	}
	/* Set-up GridView */
	private void populateGrid() {
		Log.d(TAG, "== populateGrid() ==");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.grid_list, arrTransacciones);
		gvTransacciones.setAdapter(adapter);
		gvTransacciones.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// Five cells per record, so position 7 belongs to record 1.
				int index_small = position / 5;
				Log.d(TAG, "position : " + position);
				Log.d(TAG, "position / 5: " + position / 5);
				Log.d(TAG, "arrDetailTxns[position] : " + arrDetailTxns[index_small]);
				
				showDetalleRecarga(index_small);				
			}
		});
		
		
		
		int small_height_item;
		//Allow small gridview height of first time
		if (originalHeight == 0) {
			// Measured once and kept, so later calls scale from the first height instead of an
			// already shrunken one.
			originalHeight = gvTransacciones.getHeight();
		}
		System.out.println("<-- originalHeight : " + originalHeight);
		ViewGroup.LayoutParams params = gvTransacciones.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		small_height_item = originalHeight / 5;
		// Gives each record one fifth of the original height: 500 pixels with three records gives
		// 300, and no records gives 0.
		params.height = (small_height_item) * (arrTransacciones.length / 5);
	
		gvTransacciones.requestLayout();
		gvTransacciones.setVisibility(View.VISIBLE);
	}
	
	/*** ASYNCTASKS LOCATION *****************************************/
	private class ExecuteSearchTransactions extends AsyncTask<Void, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(ConsultarecargasActivity.this);
		
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "== ExecuteSearchTransactions.onPreExecute() ==");
			// Hide PopupWindow if visible on screen
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Hide Previous GridView data
			gvTransacciones.setVisibility(View.INVISIBLE);
			gvTitulos.setVisibility(View.INVISIBLE);
			
			dialog.setMessage("Ejecutando la consulta, por favor espere!");
			dialog.setCancelable(false);
			dialog.setTitle("Importante");
			/* Display Progress Dialog */
			dialog.show();
			
		}

		@Override
		protected Void doInBackground(Void... param) {
			Log.d(TAG, "== ExecuteSearchTransactions.doInBackground() ==");
			
		
			
			
			// Nothing runs off the main thread; the query happens in onPostExecute.
			return null;
		}

		
		@Override
		protected void onPostExecute(Void param) {
			
			Log.d(TAG, "== ExecuteSearchTransactions.onPostExecute() ==");
			//Close Progress Dialog
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			int i = 0;
			int j = 0;
			
			// Opens version 1 of the RECARGAS database through recargasDbHelper.
			recargasDbHelper recargasdatos = new recargasDbHelper(ConsultarecargasActivity.this, "RECARGAS", null, 1);
			SQLiteDatabase db  = recargasdatos.getWritableDatabase();
			if(db == null)
			{
				Toast.makeText(getApplicationContext(),"Problemas con la Base de Datos",Toast.LENGTH_SHORT).show();
			}
			
			//Create Records
			Cursor c = db.rawQuery(" SELECT * FROM RECARGAS ORDER BY _id DESC" , null);
			// Sized from the row count, e.g. four rows give four detail strings and twenty cells.
			arrDetailTxns = new String[c.getCount()]; 
			
			//*5 because of the five grid columns
			arrTransacciones = new String[c.getCount()*5];
			
			if(c.moveToFirst()) {
			  
		
				do {
					int clave= c.getInt(0);
					String str = c.getString(1);
					// Each stored value holds nine pipe-separated fields. StringTokenizer skips
					// empty fields, so an empty field shifts the later ones, and a missing field
					// throws NoSuchElementException.
					StringTokenizer tokens = new StringTokenizer(str, "|");
					String telefono = tokens.nextToken();
					String autorizado = tokens.nextToken();
					String transaccion = tokens.nextToken();
					String monto = tokens.nextToken();
					String fecha = tokens.nextToken();
					String santes = tokens.nextToken();
					String sdespues = tokens.nextToken();
					String compania = tokens.nextToken();
					tokens.nextToken();// estatus
					 
						// The phone moves from first place in storage to index 7, and the row id
						// is added in front.
						arrDetailTxns[i] = String.valueOf(clave) + "," + autorizado + "," + transaccion + "," 
								+ monto + ","+ fecha + "," + santes + "," + sdespues+ "," + telefono + ","+ compania; 
						arrTransacciones[j] = " " + String.valueOf(clave); j++;
						arrTransacciones[j] = " " + autorizado; j++;
						arrTransacciones[j] = " " + telefono; j++;
						arrTransacciones[j] = " " + compania; j++;
						arrTransacciones[j] = "  " + monto; j++;	
					i++;
				} while (c.moveToNext());
			} else { 
				// With no rows both arrays are empty, and populateGrid gives the grid zero height.
				Toast.makeText(getApplicationContext(), "No hay recargas registradas!", Toast.LENGTH_SHORT).show();
			}
			
			c.close();
			db.close();
			
			// Runs after the cursor and database are closed, since it only reads the arrays.
			populateGrid();
		
			//show Titles & Buttons
			gvTransacciones.setVisibility(View.VISIBLE);
			gvTitulos.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	


	
	
	}
