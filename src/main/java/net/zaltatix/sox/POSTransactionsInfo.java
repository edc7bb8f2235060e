/*
 * Lists the terminal user's card transactions in a five-column grid and lets the user sign a row
 * or resend its voucher by email. onCreate decrypts the stored user, builds the grids and a first
 * popup, then runs ExecuteSearchTransactions. Its onPostExecute parses the JSON report into the
 * display array arrTransacciones, the comma-joined detail rows arrDetailTxns and three maps keyed
 * by 1-based row. A grid tap maps the cell to its row and opens showTransactionDetail, which fills
 * the current* fields that processSignSend, sendSign and sendVoucher read afterwards. Signing runs
 * the SIGN action, resending goes through ExecuteSend on a worker thread, and run with its
 * listener records a location fix into sLatitude and sLongitude.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivo.audioreaderemv.actions.Action;
import com.mirivo.audioreaderemv.actions.Actions;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;

public class POSTransactionsInfo extends Activity {

	private final static String ALPHA_VERSION="REPLACE_WITH_KEY";
	
	// Debugging
	private static final String TAG = POSTransactionsInfo.class.getSimpleName();

	// Local Controls
	private GridView gvTransacciones;
	private GridView gvTitulos;
	private ImageButton ibVenta;
	private ImageButton ibCancelacion;
	private ImageButton ibDevolucion;
	private ImageButton ibConsulta;
	private ImageButton ibInformacion;
	private ImageView ivSearch;
    SharedPreferences preftelcel;
	/**
	 * Keyed in onCreate, then used by parseIntentParameters to decrypt the stored user, so it must
	 * be keyed before that call.
	 */
	cipherSF cipher;
    String usuariodesencriptado;
	// Local Variables
	private final String[] arrTitles = { "  Operación", "  Autorización", "       Estatus", "      Importe", "       Fecha" };
	/**
	 * One comma-joined row per transaction in the order RRC ext, long date, authorization, status,
	 * card, amount; index i matches grid row i.
	 */
	private String[] arrDetailTxns;
	/**
	 * Grid cells, five per transaction in header order, so transaction i fills indexes 5i to 5i+4.
	 */
	private String[] arrTransacciones;
	/**
	 * Set when any transaction is read; chooses between the no-transactions toast and the debug
	 * dump in onPostExecute.
	 */
	private boolean bTransactions = false;
	private String m_user = "";
	private String m_reportDate = "";
	private String m_userName = "";
	private String errorDescription = "";
	private int errorCode = 0;
	/**
	 * Grid height measured on the first populateGrid call and reused afterwards, so later calls
	 * scale from that first height rather than from the resized grid.
	 */
	private int originalHeight = 0;
	
	/**
	 * Labels for the detail popup's action button, picked from the row's signed flag in
	 * showTransactionDetail.
	 */
	private static final String FIRMAR = "FIRMAR";
	private static final String REENVIAR = "REENVIAR VOUCHER";
	
	// feature popup
	private LayoutInflater layoutInflater;
	private PopupWindow popupWindow;
	private PopupWindow popupResend;
	private Window myWindow;
	private View popupView;
	private View myView;
	private View viewResend;
	/**
	 * Full RRC ext from hmCurrentRRCExt, not the six-character value shown in the grid; it is sent
	 * as the tracing number.
	 */
	private String currentRrcExt;
	private String currentAuthorizationNumber;
	private String currentCardNumber;
	private String currentAmount;
	/**
	 * 1-based key into the hmCurrent maps: the grid row index plus one, matching the keys
	 * onPostExecute writes after incrementing its counter.
	 */
	private int currentPosition;
	/**
	 * All three maps are rebuilt on each successful search and keyed by 1-based row:
	 * hmCurrentResults holds the signed flag, hmCurrentRRCExt the full RRC ext, hmCurrentReceipt
	 * the printing info.
	 */
	private HashMap<Integer, String> hmCurrentRRCExt;
	private HashMap<Integer, String> hmCurrentReceipt;
	private HashMap<Integer, Integer> hmCurrentResults;
	
	//GPS Information
	private SharedPreferences mPrefs;
	private MyLocationListener mLocationListener;
	private LocationManager mLocationManager;
	private Location currentLocation = null;
	/**
	 * Coordinates are kept as strings; these defaults stay until the location listener or
	 * handlerGPS overwrites them.
	 */
	private String sLatitude = "20.994222";
	private String sLongitude = "-89.612509";
	int transaccion = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "== onCreate() ==");
		setContentView(R.layout.activity_postransactions_info);
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		cipher = new cipherSF(); cipher.setKey(ALPHA_VERSION);
		
		// setUIControls must run first because makeUpUI and the popups use the grids and decor
		// view it looks up; setLocalEnvironment creates popupWindow, which the search task's
		// onPreExecute checks, so it must come before execute.
		setUIControls();
		parseIntentParameters();
		makeUpUI();
		setLocalEnvironment();
		
		// load the transaction report
		ExecuteSearchTransactions exec = new ExecuteSearchTransactions();
		exec.execute();
	}
	
	private void makeUpUI() {
		Log.d(TAG, "== makeUpUI() ==");
		// Both grids stay hidden until a successful search reaches onPostExecute, which shows
		// them.
		gvTransacciones.setVisibility(GridView.INVISIBLE);
		gvTitulos.setVisibility(GridView.INVISIBLE);
		
		// Five titles in the title grid give one header row lined up with the five data cells of
		// each transaction.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(POSTransactionsInfo.this, R.layout.grid_titles, arrTitles);
		gvTitulos.setAdapter(adapter);
	}
	
	private void setLocalEnvironment() {
		Log.d(TAG, "== setLocalEnvironment() ==");
		layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; this first popup only needs to exist for onPreExecute's
		// isShowing check, since showTransactionDetail builds a fresh one each time.
		popupView = layoutInflater.inflate(R.layout.popup_detail_transaction,
				null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		hideKeyboard();
	}

	private void hideKeyboard() {
		Log.d(TAG, "== hideKeyboard() ==");
		myWindow = getWindow();
	}
	
	private void setUIControls() {
		Log.d(TAG, "== setUIControls() ==");
		// Decor view used as the anchor for every popup through showAtLocation.
		myView = getWindow().getDecorView();
		gvTransacciones = (GridView) findViewById(R.id.gvTransacciones);
		gvTitulos = (GridView) findViewById(R.id.gvTitulos);
	}

	private void parseIntentParameters() {
		Log.d(TAG, "== parseIntentParameters() ==");	
        preftelcel=getSharedPreferences("Configuracion", MODE_PRIVATE);
        // The stored user is an int; if the preference is missing, the default 1 is passed to
        // decrypt, which returns it unchanged.
        usuariodesencriptado = cipher.decrypt(String.valueOf(preftelcel.getInt("usuario",1)));
        // m_user is sent with both the report request and the voucher request.
        m_user = usuariodesencriptado;

		Log.d(TAG, "<-- user : " + m_user);
		Log.d(TAG, "<-- name : " + m_userName);
	}
	
	public void showTransactionDetail(int iPosition) {
		Log.d(TAG, "== showTransactionDetail() ==");
		// Grids stay hidden while a popup is open; the back button restores them, while sign/send
		// leaves them hidden until the email popup's cancel or resend restores them.
		gvTitulos.setVisibility(GridView.INVISIBLE);
		gvTransacciones.setVisibility(GridView.INVISIBLE);
		
		// Needs six comma-free fields, because the indexes below depend on their order. Example:
		// "567890,d,123456,s,c,100.0" gives strCurrentRow[2] = "123456", shown as the
		// authorization.
		String[] strCurrentRow = arrDetailTxns[iPosition].split(",");
		
		// Check values
		for(int i=0;i < strCurrentRow.length;i++)
			Log.d(TAG, "DetailTxns : " + strCurrentRow[i] + " index : " + i);
		
		// Based on transaction info
		layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.popup_detail_transaction, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Local variables		
		Button btnBack_Pop = (Button) popupView.findViewById(R.id.btnRegresar);
		Button btnSignSend_Pop = (Button) popupView.findViewById(R.id.btnSignSend);
		TextView tvRef_Pop = (TextView) popupView.findViewById(R.id.tvReferencia);
		TextView tvFecha_Pop = (TextView) popupView.findViewById(R.id.tvFecha);
		TextView tvEstatus_Pop = (TextView) popupView.findViewById(R.id.tvEstatus);
		TextView tvTarjeta_Pop = (TextView) popupView.findViewById(R.id.tvTarjeta);
		TextView tvMonto_Pop = (TextView) popupView.findViewById(R.id.tvMonto);
		TextView tvNoAut_Pop = (TextView) popupView.findViewById(R.id.tvAutorizacion);
		TextView textView1_Pop = (TextView) popupView.findViewById(R.id.tvExit);
		TextView TextView01_Pop = (TextView) popupView.findViewById(R.id.tvSalir);
		TextView TextView02_Pop = (TextView) popupView.findViewById(R.id.tvMaskedCard);
		TextView TextView03_Pop = (TextView) popupView.findViewById(R.id.TextView03);
		TextView TextView04_Pop = (TextView) popupView.findViewById(R.id.TextView04);
		TextView TextView10_Pop = (TextView) popupView.findViewById(R.id.TextView10);
		
		TextView textViews[] = {tvRef_Pop, 
				tvFecha_Pop, tvEstatus_Pop, tvTarjeta_Pop, tvMonto_Pop,
				tvNoAut_Pop, textView1_Pop, TextView01_Pop, TextView02_Pop,
				TextView03_Pop, TextView04_Pop, TextView10_Pop};
		
		tvRef_Pop.setText(strCurrentRow[0]);
		tvFecha_Pop.setText(strCurrentRow[1]);
		tvEstatus_Pop.setText(strCurrentRow[3]);
		tvTarjeta_Pop.setText(strCurrentRow[4]);
		tvMonto_Pop.setText(strCurrentRow[5]);
		tvNoAut_Pop.setText(strCurrentRow[2]);
		// Values are read back from the views, so the authorization number is the six-character
		// form and the amount is the string built in onPostExecute.
		currentAuthorizationNumber = tvNoAut_Pop.getText().toString();
		currentCardNumber = tvTarjeta_Pop.getText().toString();
		currentPosition = iPosition + 1;
		currentAmount = tvMonto_Pop.getText().toString();
		
		// If the row has no entry, the button keeps its layout text and currentRrcExt is not
		// updated.
		if ( hmCurrentResults.containsKey(currentPosition) ) {
			currentRrcExt = hmCurrentRRCExt.get(currentPosition);
			// A signed flag of 0 offers signing; any other value offers resending. processSignSend
			// branches on the same value.
			if(hmCurrentResults.get(currentPosition) == 0) {
				btnSignSend_Pop.setText(FIRMAR);
			}
			else {
				btnSignSend_Pop.setText(REENVIAR);
			}
		} else {
			Log.d(TAG, "--> ContainsKey was false : " + iPosition );
		}		
				
		btnBack_Pop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					gvTitulos.setVisibility(GridView.VISIBLE);
					gvTransacciones.setVisibility(GridView.VISIBLE);
					popupWindow.dismiss();
				}
			}
		});
		
		btnSignSend_Pop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Runs after the detail popup is dismissed; it opens the email popup matching the
				// row's signed flag.
				processSignSend();				
			}
		});
				
		popupWindow.showAtLocation(myView, Gravity.CENTER, 0, 0);		
	}
	
	private void populateGrid() {
		Log.d(TAG, "== populateGrid() ==");
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (POSTransactionsInfo.this, R.layout.grid_list, arrTransacciones);
		gvTransacciones.setAdapter(adapter);

		gvTransacciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// Converts a cell index into a row index. Example: tapping cell 7 gives 7 / 5 = 1,
				// the second row. Cells 0 to 4 give row 0.
				int iCurrentPosition = 0;
				
				// each row of the grid holds 5 cells
				if(position != 0)
					iCurrentPosition = position / 5;
				
				Log.d(TAG, "position : " + position);
				Log.d(TAG, "position / 5: " + (iCurrentPosition));
				Log.d(TAG, "arrDetailTxns[position] : " + arrDetailTxns[iCurrentPosition]);
				
				showTransactionDetail(iCurrentPosition);
			}
		});
		
		// On the first call the height may still be the one laid out before any data was set;
		// later calls reuse it.
		if(originalHeight == 0)
			originalHeight = gvTransacciones.getHeight();
		
		Log.d(TAG, "originalHeigth : " + originalHeight);
		
		android.view.ViewGroup.LayoutParams params = gvTransacciones.getLayoutParams();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;	
		// Scales the height to the number of rows. Example: originalHeight 500 and three
		// transactions (15 cells) give (500 / 5) * (15 / 5) = 300. An empty report gives 0.
		params.height = (originalHeight / 5) * (arrTransacciones.length/5);
		gvTransacciones.requestLayout();
		gvTransacciones.setVisibility(GridView.VISIBLE);
	}
		
	protected String getsError() {
		return errorDescription;
	}

	private void setErrorDescription(String sError) {
		errorDescription = sError;				
	}

	protected int getiError() {
		return errorCode;
	}

	private void setErrorCode(int iError) {
		errorCode = iError;				
	}
	
	private void processSignSend() {
		// Signed flag 0 leads to signing; any other flag leads to resending the voucher. Both ask
		// for an email first.
		if(hmCurrentResults.get(currentPosition) == 0) {
			signTransaction();
		}
		else {
			sendVoucher();
		}
	}
		
	private void signTransaction() {
		Log.d(TAG, "== signTransaction() ==");
		// Same email layout as sendVoucher. The fourth constructor argument makes the popup
		// focusable, so the email field can take keyboard input.
		viewResend = layoutInflater.inflate(R.layout.popup_resend_mail, null);
		popupResend = new PopupWindow(viewResend, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		Button btnCancel_Pop = (Button) viewResend.findViewById(R.id.btnCancel);		
		btnCancel_Pop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "== btnCancel_Pop.onClick() ==");
				if (popupResend.isShowing()) {
					gvTitulos.setVisibility(GridView.VISIBLE);
					gvTransacciones.setVisibility(GridView.VISIBLE);
					popupResend.dismiss();				}
			}
		});	

		Button btnResend_Pop = (Button) viewResend.findViewById(R.id.btnResend);		
		btnResend_Pop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "== btnResend_Pop.onClick() ==");
				EditText et = (EditText) viewResend.findViewById(R.id.etEmail);
				
				// An invalid address only shows a toast and refocuses the field; the popup stays
				// open.
				if(isValidEmailAddress(et.getText().toString()) == false) {
					Toast toast = Toast.makeText(getApplicationContext(), "Debe ingresar una dirección de correo electrónico válida!",
							Toast.LENGTH_SHORT);
					toast.show();
					et.requestFocus();
				}
				else {
					// sendSign runs before the popup is dismissed and the grids are shown again.
					sendSign(et.getText().toString());
					if (popupResend.isShowing()) {
						gvTitulos.setVisibility(GridView.VISIBLE);
						gvTransacciones.setVisibility(GridView.VISIBLE);
						popupResend.dismiss();
					}					
				}				
			}
		});
		
		popupResend.showAtLocation(myView, Gravity.CENTER, 0, 0);
	}
	
	private void sendSign(String sEmail) {
		Log.d(TAG, "== sendVoucher(email) ==");
		Log.d(TAG, "--> email:" + sEmail);
		Log.d(TAG, "--> user:" + m_user);
		Log.d(TAG, "--> amount:" + currentAmount);
		Log.d(TAG, "--> AuthNumber:" + currentAuthorizationNumber);
		Log.d(TAG, "--> cn:" + currentCardNumber);
		Log.d(TAG, "--> RrcExt:" + currentRrcExt);

		// The result object only carries the selected row's fields to the SIGN action; no
		// transaction ran to produce it.
		TransactionDataResult result = new TransactionDataResult();
		result.setAmount(currentAmount);
		result.setAuthorizationNumber(currentAuthorizationNumber);
		result.setMaskedPAN(currentCardNumber);
		result.setTracingNumber(currentRrcExt);
		// The row's receipt, as SwipeAction hands on a sale's: action 2 takes the sale's user from it.
		result.setResponseCodeDescription(hmCurrentReceipt.get(currentPosition));
		
		// Uses the HW_WALKER reader directly, not the DEFAULT_READER preference that the async
		// tasks read.
		Action action = Actions.getAction(Actions.SIGN);
        IHALReader reader = ReaderMngr.getReader(ReaderMngr.HW_WALKER);      
        action.execute(this, reader, result, sEmail);            	
	}	
	
	private void sendVoucher() {
		Log.d(TAG, "== sendVoucher() ==");
		viewResend = layoutInflater.inflate(R.layout.popup_resend_mail, null);
		popupResend = new PopupWindow(viewResend, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		Button btnCancel_Pop = (Button) viewResend.findViewById(R.id.btnCancel);		
		btnCancel_Pop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "== btnCancel_Pop.onClick() ==");
				if (popupResend.isShowing()) {
					gvTitulos.setVisibility(GridView.VISIBLE);
					gvTransacciones.setVisibility(GridView.VISIBLE);
					popupResend.dismiss();				}
			}
		});	

		Button btnResend_Pop = (Button) viewResend.findViewById(R.id.btnResend);		
		btnResend_Pop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "== btnResend_Pop.onClick() ==");
				EditText et = (EditText) viewResend.findViewById(R.id.etEmail);
				
				if(isValidEmailAddress(et.getText().toString()) == false) {
					Toast toast = Toast.makeText(getApplicationContext(), "Debe ingresar una dirección de correo electrónico válida!",
							Toast.LENGTH_SHORT);
					toast.show();
					et.requestFocus();
				}
				else {
					sendVoucher(et.getText().toString());
					if (popupResend.isShowing()) {
						gvTitulos.setVisibility(GridView.VISIBLE);
						gvTransacciones.setVisibility(GridView.VISIBLE);
						popupResend.dismiss();
					}					
				}				
			}
		});
		
		popupResend.showAtLocation(myView, Gravity.CENTER, 0, 0);
	}
	
	private void sendVoucher(String sEmail) {
		Log.d(TAG, "== sendVoucher(email) ==");
		Log.d(TAG, "--> email:" + sEmail);
		Log.d(TAG, "--> user:" + m_user);
		Log.d(TAG, "--> amount:" + currentAmount);
		Log.d(TAG, "--> AuthNumber:" + currentAuthorizationNumber);
		Log.d(TAG, "--> cn:" + currentCardNumber);
		Log.d(TAG, "--> RrcExt:" + currentRrcExt);
		
		// The request carries the email, the six-character authorization number, the user and the
		// full RRC ext.
		TransactionDataRequest req = new TransactionDataRequest();
		req.setEmail(sEmail);
		req.setAuthorizationNumber(currentAuthorizationNumber);
		req.setUser(m_user);
		req.setTracingNumber(currentRrcExt);
		
		ExecuteSend exec = new ExecuteSend();
		exec.execute(req);
	}

	private boolean isValidEmailAddress(String email) {
		// Only checks for a non-empty string containing '@'. Example: "a@" passes and "abc" fails.
		if(("").equals(email) || (email.indexOf("@")) == -1) {
			return false;
		}		
		return true;
	}

	private class ExecuteSearchTransactions extends AsyncTask<String, Long, TransactionDataResult> {
		/**
		 * Each task instance owns its dialog; an AsyncTask runs only once, so every search or send
		 * creates a new task.
		 */
		private final ProgressDialog dialog = new ProgressDialog(POSTransactionsInfo.this);
		
		// can use UI thread here
		protected void onPreExecute() {
			Log.d(TAG, "== ExecuteSearchTransactions.onPreExecute() ==");
			// Relies on popupWindow already existing, which setLocalEnvironment guarantees when
			// this runs from onCreate.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			
			// Clears any earlier error so getsError and getiError reflect only this search.
			setErrorCode(0);
			setErrorDescription("");
			
			gvTransacciones.setVisibility(GridView.INVISIBLE);
			gvTitulos.setVisibility(GridView.INVISIBLE);
	       
			this.dialog.setMessage("Ejecutando la consulta, por favor espere!");
	        this.dialog.setCancelable(false);
	        this.dialog.setTitle("Importante");
	        this.dialog.show();
		}

		// automatically done on worker thread (separate from UI thread)
		protected TransactionDataResult doInBackground(String... args) {
			Log.d(TAG, "== ExecuteSearchTransactions.doInBackground() ==");
			
	        // Reader type comes from the default preferences and falls back to HW_WALKER. The cast
	        // requires a GenericReader, and the context must be set on its connector before the
	        // report call.
	        String readerType = PreferenceManager.getDefaultSharedPreferences(POSTransactionsInfo.this).getString(
	    			ReaderMngr.DEFAULT_READER, ReaderMngr.HW_WALKER);
	        IHALReader reader = ReaderMngr.getReader(readerType);
        	((GenericReader)reader).getSwitchConnector().setContext(POSTransactionsInfo.this);

        	TransactionDataRequest req = new TransactionDataRequest();
    		req.setReportDate(m_reportDate);
    		req.setUser(m_user);
    		return ((GenericReader)reader).getSwitchConnector().getReportTransaction(req);
		}

		// can use UI thread here
		protected void onPostExecute(TransactionDataResult result) {
			Log.d(TAG, "== ExecuteSearchTransactions.onPostExecute() ==");
			if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
			
			// On success the JSON report arrives in the response code description, not in a
			// dedicated field.
			if(result.getResponseCode() == TransactionDataResult.RESP_CODE_OK) {
				SimpleDateFormat formatter = new SimpleDateFormat(getResources().getString(R.string.val_FormatDate));
				SimpleDateFormat formatterShort = new SimpleDateFormat(getResources().getString(R.string.val_FormatDateShort));
				AuthDetailList lsLastResult = new AuthDetailList();
				int iCounter = 0;
				
				lsLastResult.fromJSON(result.getResponseCodeDescription());

				// define screen matrix
				arrDetailTxns = new String[lsLastResult.getList().size()];				
				arrTransacciones = new String[(lsLastResult.getList().size()) * 5];

				// An empty report stores error -1 and its message for getsError; the visible toast
				// comes later from the bTransactions check.
				if(arrDetailTxns.length == 0) {
					setErrorCode(-1);
					setErrorDescription("No hay trasacciones que cumplan con su criterio de búsqueda");
				}

				// Rows follow the iteration order of getOrderedList's values, which therefore sets
				// the grid order.
				Collection<?> c = lsLastResult.getOrderedList().values();
				Iterator<?> itr = c.iterator();				
				
				hmCurrentResults = new HashMap<Integer, Integer>();
				hmCurrentRRCExt = new HashMap<Integer, String>();
				hmCurrentReceipt = new HashMap<Integer, String>();
				
				while(itr.hasNext()) {					
					bTransactions = true;
										
					AuthDetail authDetail = (AuthDetail)itr.next();

					// Keeps only the last six characters. Example: "1234567890" becomes "567890",
					// while shorter values stay as they are. The maps below still store the full
					// value.
					String sTempRRCExt = authDetail.getAuthorizationRRCExt();
					if(sTempRRCExt.length() > 6)
						sTempRRCExt = sTempRRCExt.substring(sTempRRCExt.length() - 6);
						
					String sTempAuthNumber = authDetail.getAuthorizationNumber();		
					if(sTempAuthNumber.length() > 6)
						sTempAuthNumber = sTempAuthNumber.substring(sTempAuthNumber.length() - 6, sTempAuthNumber.length());
					
					String sTempCardNumber = authDetail.getCardNumber();
					String sTempAuthAmount = String.valueOf(authDetail.getAuthorizationAmount());
					String sTempStatus = authDetail.getStatusDescription();
					String sDateTransaction = formatter.format(authDetail.getDateTransaction());
					String sDateTransactionShort = formatterShort.format(authDetail.getDateTransaction());
					
					// Field order here fixes the split indexes used in showTransactionDetail.
					arrDetailTxns[iCounter] = sTempRRCExt + "," + sDateTransaction + "," + sTempAuthNumber + "," + sTempStatus + "," +  sTempCardNumber + "," +  sTempAuthAmount;					
					arrTransacciones[(iCounter*5)] = " " + sTempRRCExt;
					arrTransacciones[(iCounter*5)+1] = " " + sTempAuthNumber;
					arrTransacciones[(iCounter*5)+2] = " " + sTempStatus.toUpperCase();
					arrTransacciones[(iCounter*5)+3] = " " + sTempAuthAmount;
					arrTransacciones[(iCounter*5)+4] = "  " + sDateTransactionShort;
					// The counter increments before the map puts, so row 0 is stored under key 1,
					// matching currentPosition = iPosition + 1.
					iCounter++;

					hmCurrentResults.put(iCounter, authDetail.getIsSigned());
					hmCurrentRRCExt.put(iCounter, authDetail.getAuthorizationRRCExt());
					hmCurrentReceipt.put(iCounter, authDetail.getPrintingInfo());
				}

				if(bTransactions == false) {
					Toast toast = Toast.makeText(getApplicationContext(), "No hay transacciones registradas para esta terminal!",
							Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					// Revisar la informacion mostrada
					for(int i=0;i<arrTransacciones.length;i++) {
						Log.d(TAG, "arrTransacciones[" + i + "] : " + arrTransacciones[i]);
					}
				}
				
				// Runs for an empty report too, which leaves an empty grid of height 0 under
				// visible headers.
				populateGrid();
				gvTransacciones.setVisibility(GridView.VISIBLE);
				gvTitulos.setVisibility(GridView.VISIBLE);
			}
			else {
				// Display Error on screen
				Toast toast = Toast.makeText(getApplicationContext(), result.getResponseCodeDescription(), Toast.LENGTH_SHORT);
				toast.show();				
			}
		}			
	}
	
	private class ExecuteSend extends AsyncTask<TransactionDataRequest, Void, TransactionDataResult> {
		private final ProgressDialog dialog = new ProgressDialog(POSTransactionsInfo.this);
		
		// can use UI thread here
		protected void onPreExecute() {
			Log.d(TAG, "== ExecuteSend.onPreExecute() ==");
			this.dialog.setMessage("Enviando correo electronico, espere por favor!");
	        this.dialog.setCancelable(false);
	        this.dialog.setTitle("Importante.");
	        this.dialog.show();
		}
		
		@Override
		protected TransactionDataResult doInBackground(TransactionDataRequest... r) {
			Log.d(TAG, "== ExecuteSend.doInBackground() ==");
			
	        String readerType = PreferenceManager.getDefaultSharedPreferences(POSTransactionsInfo.this).getString(
	    			ReaderMngr.DEFAULT_READER, ReaderMngr.HW_WALKER);
	        IHALReader reader = ReaderMngr.getReader(readerType);
        	((GenericReader)reader).getSwitchConnector().setContext(POSTransactionsInfo.this);
        	
        	// Sends the request through the connector's signTransaction with a null first
        	// argument; the request carries the email for the voucher.
        	return ((GenericReader)reader).getSwitchConnector().signTransaction(null, r[0]);
		}

		// can use UI thread here
		protected void onPostExecute(TransactionDataResult result) {
			Log.d(TAG, "== ExecuteSend.onPostExecute() ==");
			if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
			
			// Response code 0 counts as sent; any other code shows the returned description.
			if(result.getResponseCode() != 0) {
				// Display Error on screen
				Toast toast = Toast.makeText(getApplicationContext(), result.getResponseCodeDescription(), Toast.LENGTH_SHORT);
				toast.show();
			}
			else {
				Toast toast = Toast.makeText(getApplicationContext(), "Comprobante enviado de manera correcta!", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	
	private void setCurrentLocation(Location location) {
		this.currentLocation = location;
	}
	
	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * the activity.
	 */
	private Handler handlerGPS = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "== Handler.handleMessage()");
			// Removing updates on the first message stops listening after a fix has been
			// delivered.
			mLocationManager.removeUpdates(mLocationListener);

			if(currentLocation != null) {
				sLatitude = String.valueOf(currentLocation.getLatitude());
				sLongitude = String.valueOf(currentLocation.getLongitude());
				System.out.println("Mi latitud es: " + sLatitude);
				System.out.println("Mi longitud es: " + sLongitude);
			}		
		}
	};

	/**
	 * Takes the first enabled provider in the order network, GPS, passive, and blocks in
	 * Looper.loop while waiting for updates.
	 */
	public void run() {
		Log.d(TAG, "== this.run() ==");
		mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		// Looper.prepare gives the calling thread a looper so the listener's callbacks can be
		// delivered to it.
		Looper.prepare();
		mLocationListener = new MyLocationListener();

		if( mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
			Log.d(TAG, "--> Network provider enabled");

			// Asks for updates every 1 ms and every 1 m of movement, so the first available fix
			// arrives as soon as possible.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, mLocationListener);

			// loop blocks until the looper quits; the quit call after it only runs once loop has
			// returned.
			Looper.loop();
			Looper.myLooper().quit();
		}
		else if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {		
			Log.d(TAG, "--> GPS provider enabled");

			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, mLocationListener);

			Looper.loop();
			Looper.myLooper().quit();
		}
		else if(mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {		
			Log.d(TAG, "--> Passive provider enabled");

			mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1, 1, mLocationListener);

			Looper.loop();
			Looper.myLooper().quit();
		}
		else {
			// With no enabled provider, no updates are requested and the default coordinates stay
			// in place.
			Log.d(TAG, "--> None provider enabled");
			Toast.makeText(getBaseContext(), "Señal de GPS no encontrada. Compruebe el estado del GPS", Toast.LENGTH_LONG).show();
		}
	}	

	private class MyLocationListener implements LocationListener {

		/**
		 * A non-null fix is stored and copied into the coordinate strings, then the handler is
		 * signalled so that it stops updates; a null fix is ignored.
		 */
		public void onLocationChanged(Location loc) {			
			Log.d(TAG, "== onLocationChanged() ==");
			Log.d(TAG, "--> loc = " + loc);			
			if (loc != null) {
				setCurrentLocation(loc);
				sLatitude = String.valueOf(loc.getLatitude());
				sLongitude = String.valueOf(loc.getLongitude());
				handlerGPS.sendEmptyMessage(0);
			}
		}

		/**
		 * The provider and status callbacks only log.
		 */
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "== onProviderDisabled() ==");
		}

		public void onProviderEnabled(String provider) {
			Log.d(TAG, "== onProviderEnabled() ==");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG, "== onStatusChanged() ==");
		}
	}
}
