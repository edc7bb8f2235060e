/*
 * Lists the transactions returned by the payment switch's transaction report and shows one in a
 * popup when it is tapped. The search icon starts ExecuteSearchTransactions, which runs on a
 * worker thread for the stored user and fills two parallel arrays. arrTransacciones gets five grid
 * cells per transaction, and arrDetailTxns gets one comma-joined detail string per transaction.
 * onPostExecute then calls populateGrid, which binds the cells, sizes the grid to the row count
 * and maps a tapped cell back to its transaction for showTransactionDetail. The popup fields and
 * the current* values come from splitting that detail string.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.TransactionDataRequest;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;

/**
 * Transaction list: a title grid of five columns, and below it five cells per transaction, filled
 * from the switch's transaction report in ExecuteSearchTransactions.
 */
public class ConsultaakiiActivity extends Activity {

	public static final String 	EMPTY_STRING 					= "";
	
	public static final String 	USER        					= "app.ralmelin.akiipago.USER";
	public static final String 	USERNAME        				= "app.ralmelin.akiipago.USERNAME";	
	
	private static final String TAG								= ConsultaakiiActivity.class.getSimpleName();
	final private String sSrc 									= "AkiiPago";
	/**
	 * Column titles, in the same order as the five cells each transaction writes: reference,
	 * authorization, status, amount, date.
	 */
	final private String[] arrTitles							= {"  Operación",
																   "  Autorización",
																   "       Estatus", 
																   "      Importe", 
																   "       Fecha"};
	private boolean bTransactions								= false;
	private String user											= "";
	private String sFechaSearch 								= "";
	private String userName										= "";
	private String macAddress;
	private String currentRrcExt;
	private String currentAuthorizationNumber;
	private String currentAmount;
	private String currentEmail;
	private String currentCardNumber;
	private int currentPosition;
	private String errorDescription								= "";
	private int errorNumber										= 0;
	private String[] arrDetailTxns;
	private String[] arrTransacciones;
	/**
	 * Grid height taken on the first populateGrid call that measures it, then reused. Later
	 * resizes scale from this height, not from a height already changed.
	 */
	private int iHeightOrig										= 0;	
	private static final String REENVIAR						= "REENVIAR VOUCHER";
	private static final String FIRMAR							= "FIRMAR";
	private Window myWindow;	
	private View myView;
	private ImageView ivSearch;
	private GridView gvTransacciones;
	private GridView gvTitulos;
	private HashMap<Integer, String> hmCurrentRRCExt;
	private HashMap<Integer, Integer> hmCurrentResults;
	
	private ImageButton ibCancelacion;
	private ImageButton ibConsulta;
	private ImageButton ibDevolucion;
	private ImageButton ibInformacion;
	private ImageButton ibVenta;
	
	private TextView tvCancelMnu;
	private TextView tvConsultaMnu;
	private TextView tvDevMnu;
	private TextView tvExit;
	private TextView tvInfoMnu;
	private TextView tvVentaMnu;
	private TextView tvUserData;
	
	private LayoutInflater layoutInflater;
	private View popupView;
	private PopupWindow popupWindow;
	private PopupWindow popupResend;
	private View viewResend;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultaakii);		
		getIntent();
		// The user id is stored as an int under "usuario" in the "Configuracion" preferences; with
		// nothing stored it becomes "0".
		user = String.valueOf(getSharedPreferences("Configuracion", MODE_PRIVATE).getInt("usuario", 0));
	        
		myView 																= getWindow().getDecorView();
		
		
		
		Log.d(TAG, "user : " + user); 
        Log.d(TAG, "userName : " + userName); 
                                                     	
		/**Obtener componentes del layout de transacciones */
		ivSearch 														= (ImageView) findViewById(R.id.ivSearch);
		// Each tap starts a new search task, because an AsyncTask instance can be executed only
		// once.
		ivSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				new ExecuteSearchTransactions().execute();
			}
		});
		
		gvTransacciones 												= (GridView) findViewById(R.id.gvTransacciones);
		gvTitulos 														= (GridView) findViewById(R.id.gvTitulos);
		ArrayAdapter<String> adapter 									= new ArrayAdapter<String>(this, 
																							R.layout.grid_titles,                         
																							arrTitles);
		gvTitulos.setAdapter(adapter);
				
		// A popup is created here so popupWindow is not null when the search task checks
		// isShowing. showTransactionDetail replaces it with a fresh popup each time.
		layoutInflater 													= (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);		
		popupView 														= layoutInflater.inflate(R.layout.popup_detail_transaction, null);
		popupWindow 													= new PopupWindow(popupView, 
				                                                                      		ViewGroup.LayoutParams.WRAP_CONTENT ,  
				                                                                      		ViewGroup.LayoutParams.WRAP_CONTENT);
		myWindow 														= getWindow();							
	}
	
	@Override
	protected void onStart() 
	{		
		super.onStart();		
	}
	
	
	
	/**
	 * Deplegar detalle de la transaccion
	 */
	public void showTransactionDetail(int iIndice)
	{			
		// The detail string holds six comma-separated fields: reference, date, authorization,
		// status, card, amount. A field that itself contains a comma shifts every later field, and
		// fewer than six fields throws ArrayIndexOutOfBoundsException below.
		String[] arrLocal 												= arrDetailTxns[iIndice].split(",");
		
		for(int i = 0; i < arrLocal.length; i++)
		{
			Log.v(sSrc, "Mi valor es: " + arrLocal[i]);
		}
				
		layoutInflater 													= (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);		
		popupView 														= layoutInflater.inflate(R.layout.popup_detail_transaction, null);
		popupWindow 													= new PopupWindow(popupView, 
				                                                                      		ViewGroup.LayoutParams.WRAP_CONTENT ,  
				                                                                      		ViewGroup.LayoutParams.WRAP_CONTENT);
			
		Button btnBack_Pop 												= (Button)popupView.findViewById(R.id.btnRegresar);
		Button btnSignSend_Pop 											= (Button)popupView.findViewById(R.id.btnSignSend);
		
		TextView tvRef_Pop 												= (TextView)popupView.findViewById(R.id.tvReferencia);
		TextView tvFecha_Pop 											= (TextView)popupView.findViewById(R.id.tvFecha);
		TextView tvEstatus_Pop 											= (TextView)popupView.findViewById(R.id.tvEstatus);
		TextView tvTarjeta_Pop 											= (TextView)popupView.findViewById(R.id.tvTarjeta);
		TextView tvMonto_Pop 											= (TextView)popupView.findViewById(R.id.tvMonto);
		TextView tvNoAut_Pop 											= (TextView)popupView.findViewById(R.id.tvAutorizacion);
		
		TextView textView1_Pop 											= (TextView)popupView.findViewById(R.id.tvExit);
		TextView TextView01_Pop 										= (TextView)popupView.findViewById(R.id.tvSalir);
		TextView TextView02_Pop 										= (TextView)popupView.findViewById(R.id.tvMaskedCard);
		TextView TextView03_Pop 										= (TextView)popupView.findViewById(R.id.TextView03);
		TextView TextView04_Pop 										= (TextView)popupView.findViewById(R.id.TextView04);
		TextView TextView10_Pop 										= (TextView)popupView.findViewById(R.id.TextView10);
		
		TextView[] arrLabels 											= {tvRef_Pop, tvFecha_Pop, tvEstatus_Pop, 
				                                                           tvTarjeta_Pop, tvMonto_Pop, tvNoAut_Pop,
				                                                           textView1_Pop, TextView01_Pop, TextView02_Pop,
				                                                           TextView03_Pop, TextView04_Pop, TextView10_Pop};
						
		// The indices follow the order written in ExecuteSearchTransactions, so the authorization
		// is index 2 even though it is set last.
		tvRef_Pop.setText(arrLocal[0]);
		tvFecha_Pop.setText(arrLocal[1]);
		tvEstatus_Pop.setText(arrLocal[3]);
		tvTarjeta_Pop.setText(arrLocal[4]);
		tvMonto_Pop.setText(arrLocal[5]);
		tvNoAut_Pop.setText(arrLocal[2]);
		
		// The current* fields keep the values of the transaction now shown. currentPosition is
		// 1-based, so index 0 gives 1.
		currentAuthorizationNumber 										= tvNoAut_Pop.getText().toString();
		currentCardNumber 												= tvTarjeta_Pop.getText().toString();
		currentPosition 												= (iIndice + 1);
		currentAmount 													= tvMonto_Pop.getText().toString();
						
		btnBack_Pop.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				if (popupWindow.isShowing()) 
				{
					// The back button restores both grids before closing the popup; the
					// sign-and-send button only closes it.
					gvTitulos.setVisibility(View.VISIBLE);
					gvTransacciones.setVisibility(View.VISIBLE);
					popupWindow.dismiss();
					
				}
			}
		});
		
		btnSignSend_Pop.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) {
				if (popupWindow.isShowing()) 
				{
					popupWindow.dismiss();	
				}
			}
		});		

		// Centered over the window's decor view captured in onCreate.
		popupWindow.showAtLocation(myView, Gravity.CENTER, 0, 0);
	}
	
	

	
	
	/**
	 * Poblando el grid de transacciones
	 */
	private void populateGrid()
	{
		try
		{
			// Binds one cell per string, so with five columns each run of five consecutive
			// positions is one transaction.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
	                								      R.layout.grid_list,                         
	                								      arrTransacciones);

			gvTransacciones.setAdapter(adapter);
			gvTransacciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, 
						                View v, int position, long id) 
				{
					int iPos = 0;
					
					// Position 0 is taken as it is, and every other position is divided by 5; both
					// give the row. For example, position 7 gives 7/5 = 1, the second transaction
					// and arrDetailTxns[1].
					if(position == 0)
					{
						iPos = position;
					}
					else
					{
						iPos = (position/5);
					}										
										
					Log.w(sSrc, "Mi posicion real es: " + position);
					Log.w(sSrc, "Mi posicion calculada es: " + iPos);
										
					Log.w(sSrc, "Los valores son: " + arrDetailTxns[iPos]);
					showTransactionDetail(iPos);
				}
			});
			
			// Agregando tamaño al gridview
			if(iHeightOrig == 0)
			{
				// getHeight returns 0 before the grid has been laid out, and in that case the
				// height is taken again on the next call.
				iHeightOrig = gvTransacciones.getHeight();					
			}
			
			System.out.println("Mi Height original es: " + iHeightOrig);
			ViewGroup.LayoutParams params = gvTransacciones.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;                
            // The height is one fifth of the original times the number of transactions. For
            // example, an original 500 px with 15 cells gives 100 * 3 = 300 px, and with no
            // transactions the height becomes 0.
            params.height = (iHeightOrig/5) * (arrTransacciones.length/5);
            gvTransacciones.requestLayout();
            
            gvTransacciones.setVisibility(View.VISIBLE);						
		}
		catch(Exception ex)
		{
			// Any failure while binding or sizing is shown as a short toast with the exception
			// message, which reads "null" when the exception has none.
			Toast.makeText(getApplicationContext(), String.valueOf(ex.getMessage()), Toast.LENGTH_SHORT).show();
		}		
	}
	

	
	/**
	 * Obteniendo la descripcion del error de la transaccion
	 */
	protected String getsError()
	{
		return errorDescription;
	}
	private void setsError(String sError)
	{
		this.errorDescription = sError;
	}
	
	
	protected int getiError()
	{
		return errorNumber;
	}
	private void setiError(int iError)
	{
		this.errorNumber = iError;
	}
	
	/**Clase asincrona para consultar las transacciones*/
	private class ExecuteSearchTransactions extends AsyncTask<String, Long, Void>
	{
		/**
		 * Built when the task object is created, which happens on the UI thread inside the search
		 * click listener.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ConsultaakiiActivity.this);
		
		/**
         * Antes de comenzar el procesamiento en 2do plano
         */
        protected void onPreExecute()
        {
        	Log.d(TAG, "== ExecSearchTransactions.onPreExecute() ==");  
        	// Closes a detail popup left open from an earlier search, since its index may not
        	// match the new results.
        	if (popupWindow.isShowing()) 
        		 {
        			 popupWindow.dismiss();	
        			}
           // iniciamos el dialogo de progreso
            this.dialog.setMessage("Ejecutando la consulta, por favor espere!");
            // Not cancelable, so the user waits until the search finishes.
            dialog.setCancelable(false);
            dialog.setTitle("Importante");
            this.dialog.show();
        }
		
		@Override
		protected Void doInBackground(String... args)
		{
			Log.d(TAG, "== ExecSearchTransactions.doInBackground() ==");
			
			try
			{
				// The day's report from the switch, through the connector of the reader the
				// preference names, as POSTransactionsInfo gets it.
				IHALReader reader 										= ReaderMngr.getReader(PreferenceManager.getDefaultSharedPreferences(
																		  ConsultaakiiActivity.this).getString(ReaderMngr.DEFAULT_READER, ReaderMngr.HW_WALKER));
				((GenericReader)reader).getSwitchConnector().setContext(ConsultaakiiActivity.this);
				TransactionDataRequest req 								= new TransactionDataRequest();
				// sFechaSearch and user are sent as the report date and user; this class never
				// assigns sFechaSearch after its declaration.
				req.setReportDate(sFechaSearch);
				req.setUser(user);
				AuthDetailList lsResult 								= new AuthDetailList();
				// The report arrives as JSON inside the response code description. AuthDetailList
				// parses it, and the values of its ordered map give the transactions in the order
				// the grid shows them.
				lsResult.fromJSON(((GenericReader)reader).getSwitchConnector().getReportTransaction(req).getResponseCodeDescription());
				Object sArrResults[] 									= lsResult.getOrderedList().values().toArray();
				// The date pattern comes from the val_FormatDateShort string resource.
				SimpleDateFormat formatter 								= new SimpleDateFormat(getString(R.string.val_FormatDateShort));
				
				// One detail string and five cells per transaction.
				arrDetailTxns 											= new String[sArrResults.length];
				// Both arrays are replaced before the loop, so a failure part way through leaves
				// null entries after the last completed transaction. For example, three results
				// give 3 detail strings and 15 cells, with transaction j in cells 5j to 5j+4.
				arrTransacciones 										= new String[sArrResults.length * 5];
				
				int i 													= 0;
				String sFecha 											= "";
				String sEstatus 										= "";
				String sMonto 											= "";
				String sRrcExt 											= "123456";
				String sNoAut 											= "7891012";
				String sNumOp 											= "123****456";
				  
				for(int j = 0; j < sArrResults.length; j++)
				{
					AuthDetail detalle 									= (AuthDetail) sArrResults[j];
					sRrcExt 											= detalle.getAuthorizationRRCExt();
					sNoAut 												= detalle.getAuthorizationNumber();
					sNumOp 												= detalle.getCardNumber();
					sEstatus 											= detalle.getStatusDescription();
					sMonto 												= "$ " + detalle.getAuthorizationAmount();
					sFecha 												= formatter.format(detalle.getDateTransaction());
					
					arrDetailTxns[j] 									=  sRrcExt + "," + sFecha + "," +
																		   sNoAut + "," + sEstatus + "," +
																		   sNumOp + "," + sMonto;
					
					arrTransacciones[i++] 								= " " + sRrcExt;
					arrTransacciones[i++] 								= " " + sNoAut;
					// Status is upper-cased in the grid but kept as received in the detail string.
					arrTransacciones[i++] 								= " " + sEstatus.toUpperCase();
					arrTransacciones[i++] 								= " " + sMonto;				
					arrTransacciones[i++] 								= "  " + sFecha;				
				}
				
				
			}
			catch(final Exception ex)
			{
				// This runs on the task's worker thread, so the toast is shown from the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), String.valueOf(ex.getMessage()), Toast.LENGTH_SHORT).show();
					}
				});
			}			
			
			// The results pass through the activity fields, not the return value, and populateGrid
			// reads them there.
			return null;
		}
		
		/**
         * Cuando acaba el procesamiento en 2do plano
         */
        protected void onPostExecute(final Void unused)
        {       
            // cerramos el dialogo
            if(this.dialog.isShowing())
            {
                this.dialog.dismiss();
            }
            
            // populateGrid runs even after a failure. If the failure came before the arrays were
            // replaced, the grid shows the previous search's results; on the first search the
            // arrays are still null.
            populateGrid();
            System.out.println("Entro a ocultar el teclado");
        }		
	}
}
