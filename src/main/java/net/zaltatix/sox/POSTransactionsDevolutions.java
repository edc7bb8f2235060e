/*
 * Lists the current user's devolution transactions and lets the user send a devolution for one of
 * them. At creation, a background search asks the reader's switch connector for type "D"
 * transactions and fills two arrays from the JSON reply. One array holds five display cells per
 * transaction and the other holds one comma-joined detail string per transaction. Tapping a grid
 * cell maps it back to its row and opens a popup built from that row's detail string. Confirming
 * in the popup sends a devolution request in the background, and a successful reply closes the
 * activity. An optional location listener can replace the default latitude and longitude sent with
 * the request.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.sf.upos.reader.TransactionDataResult;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;

public class POSTransactionsDevolutions extends Activity {
    /**
     * Tag for every log line, and the key under which the last used transaction sequence number is
     * stored in the default shared preferences.
     */
    private static final String TAG = POSTransactionsDevolutions.class.getSimpleName();
    private static final String PREF_TRANSACTION_SEQUENCE = "transaction_sequence";
    /**
     * Key given to cipherSF in onCreate before any call to decrypt.
     */
    private static final String ALPHA_VERSION =  "YOUR_16_CHAR_KEY";
    private LayoutInflater layoutInflater;
    private GridView gvTransacciones, gvTitulos;
    private ImageButton ibDevolucion, ibVenta, ibCancelacion, ibConsulta, ibInformacion;
    /**
     * Five column headers, matching the five cells that the search result writes for each
     * transaction in arrTransacciones.
     */
    private final String[] arrTitles = {"  Operaci\u00f3n", "  Autorizaci\u00f3n", "  " +
            "     Estatus", "      Importe", "       Fecha"};
    /**
     * arrTransacciones holds five display cells per transaction and arrDetailTxns one comma-joined
     * detail string per transaction, so detail index n matches cells 5n to 5n+4. Both stay null
     * until a search succeeds.
     */
    private String[] arrTransacciones, arrDetailTxns;
    private Intent myIntent;
    private boolean bTransactions = false;
    private String m_user = "", m_userName = "", errorDescription = "";
    private View myView;
    private int errorCode = 0, originalHeight = 0;
    int transaccion = 0;
    private Window myWindow;
    private String sAutNumberNew = "000000";
    String usuariodesencriptado;
    private ImageView ivSearch;
    /**
     * Set from the selected row in showTransactionDevolution and read by the confirmation dialog
     * to build the devolution request.
     */
    private String m_authorizationNumber, m_amount, m_transactionID = "", m_tracingNumber;
    private Location currentLocation = null;
    private LocationManager mLocationManager;
    /**
     * Defaults sent with a devolution when no location fix has arrived; MyLocationListener and
     * handlerGPS overwrite them.
     */
    private String sLatitude="20.994222", sLongitude="-89.612509";
    private MyLocationListener mLocationListener;
    private SharedPreferences mPrefs;
    cipherSF cipher;
    SharedPreferences preftelcel;
    private PopupWindow popupWindow;
    private View popupView;
    private String m_cardNumber;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the activity, and its messages run there. Each message from MyLocationListener stops
     * further updates, so only the first fix is used.
     */
    private Handler handlerGPS = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "== Handler.handleMessage()" );
            // Stop to listen
            mLocationManager.removeUpdates(mLocationListener);
            if (currentLocation != null) {
                sLatitude = String.valueOf(currentLocation.getLatitude());
                sLongitude = String.valueOf(currentLocation.getLongitude());
                System.out.println("Mi latitud es: "+sLatitude);
                System.out.println("Mi longitud es: " +sLongitude);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "== onCreate() ==");
        // Order matters here: the cipher must be keyed before parseIntentParameters decrypts the
        // user, and setLocalEnvironment must create popupWindow before the search task's
        // onPreExecute calls popupWindow.isShowing().
        setContentView(R.layout.activity_postransactions_devolutions);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        cipher=new cipherSF();
        cipher.setKey(ALPHA_VERSION);
        setUIControls();
        parseIntentParameters();
        makeUpUI();
        setLocalEnvironment();
        new ExecuteSearchTransactions().execute();
    }

    private void setUIControls() {
        Log.d(TAG, "== setUIControls() ==" );
        myView = findViewById(android.R.id.content);
        gvTransacciones = (GridView) findViewById(R.id.gvTransacciones);
        gvTitulos = (GridView) findViewById(R.id.gvTitulos);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.grid_titles,
                arrTitles);
        // The titles grid gets its adapter once here, and only its visibility changes later.
        gvTitulos.setAdapter(adapter);
    }

     private void parseIntentParameters() {
         Log.d(TAG, "== parseIntentParameters() ==");
         preftelcel = getSharedPreferences("Configuracion", Context.MODE_PRIVATE);
         // Reads the int stored under "usuario" in the private "Configuracion" preferences, with 1
         // if absent, turns it into its decimal string and decrypts that. The result becomes the
         // user for both the search and the devolution requests. m_userName stays empty.
         usuariodesencriptado=cipher.decrypt(String.valueOf(preftelcel.getInt("usuario",1)));
         m_user=usuariodesencriptado;
         Log.d(TAG, "<-- user : " + m_user);
         Log.d(TAG, "<-- name : " + m_userName);

    }

    private void makeUpUI() {
        Log.d(TAG, "== makeUpUI() ==" );
        // Both grids stay hidden until the search result has been shown.
        gvTransacciones.setVisibility(View.INVISIBLE);
        gvTitulos.setVisibility(View.INVISIBLE);
    }

    private void setLocalEnvironment() {
        Log.d(TAG, "== setLocalEnvironment() ==" );
        // This array is not used after it is built.
        ImageButton[] buttons = new ImageButton[]{ibVenta, ibCancelacion, ibConsulta, ibInformacion, null};

        layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup view is inflated once and reused for every selected row.
        // showTransactionDevolution only rewrites its texts and click listeners.
        popupView = layoutInflater.inflate(R.layout.popup_dev_transaction, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);

        hideKeyboard();
    }

    private void hideKeyboard(){
        myWindow = this.getWindow();
    }

    /**
     * iIndice is a row index into arrDetailTxns, not a grid cell position. The grids are hidden
     * while the popup is open and shown again only by the popup's return button.
     */
    public void showTransactionDevolution(int iIndice){
        gvTitulos.setVisibility(View.INVISIBLE);
        gvTransacciones.setVisibility(View.INVISIBLE);

        // Fields are split on commas in the order written by the search result: 0 reference, 1
        // long date, 2 shortened authorization, 3 status, 4 card number, 5 amount.
        String[] currentRow = (arrDetailTxns[iIndice]).split(",");
        for (int i = 0; i < currentRow.length; i++) {
            Log.d(TAG, "DetailTxns : " + currentRow[i] + " index : " + i);
        }

        Button btnRegresar = (Button) popupView.findViewById(R.id.btnRegresar);
        Button btnDevolver = (Button) popupView.findViewById(R.id.btnDevolver);

        TextView tvRef_Pop = (TextView) popupView.findViewById(R.id.tvReferencia);
        TextView tvFecha_Pop = (TextView) popupView.findViewById(R.id.tvFecha);
        TextView tvEstatus_Pop = (TextView) popupView.findViewById(R.id.tvEstatus);
        TextView tvTarjeta_Pop = (TextView) popupView.findViewById(R.id.tvTarjeta);
        TextView tvMonto_Pop = (TextView) popupView.findViewById(R.id.tvMonto);
        TextView tvNoAut_Pop = (TextView) popupView.findViewById(R.id.tvAutorizacion);

        m_tracingNumber = currentRow[0];
        m_authorizationNumber = currentRow[2];
        // Strips the dollar sign and spaces so the amount is sent as a bare number. For example,
        // "$ 150.00" becomes "150.00", while a value such as "150.0" from String.valueOf passes
        // through unchanged.
        m_amount = currentRow[5].replace("$","").replace(" ","");
        m_cardNumber = currentRow[4];
        String sRefShort = currentRow[0];
        // Only the last six characters of the reference are shown. For example, "0012345678" is
        // displayed as "345678", and references of six characters or fewer are shown whole.
        if (sRefShort.length() > 6){
            sRefShort = currentRow[0].substring(currentRow[0].length() - 6);
        }else
            sRefShort = currentRow[0];
        tvRef_Pop.setText(sRefShort);
        tvFecha_Pop.setText(currentRow[1]);
        tvEstatus_Pop.setText(currentRow[3]);
        tvTarjeta_Pop.setText(currentRow[4]);
        tvMonto_Pop.setText(currentRow[5]);
        tvNoAut_Pop.setText(currentRow[2]);

        // Listeners are reassigned on every call, so each button acts on the row most recently
        // selected.
        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow.isShowing()) {
                    gvTitulos.setVisibility(View.VISIBLE);
                    gvTransacciones.setVisibility(View.VISIBLE);
                    popupWindow.dismiss();
                }
            }
        });
        btnDevolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow.isShowing()) {
                    confirmDevolution();
                }
            }
        });

        popupWindow.showAtLocation(myView, Gravity.CENTER, 0, 0);
    }

    private void confirmDevolution()
    {
        getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or outside touch, so the user must choose Si or
        // No.
        builder.setMessage("Confirma que desea hacer la devolución de la transacción: "
                + m_authorizationNumber + "\nPor un importe de: $" + m_amount)
                .setTitle("Confirmacion")
                .setIcon(android.R.drawable.ic_menu_help)
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        popupWindow.dismiss();

                        // A new sequence number is taken only when the user confirms, so
                        // cancelling does not use up a number.
                        transaccion = getTransactionSequence();
                        m_transactionID = String.valueOf(transaccion);

                        TransactionDataRequest req = new TransactionDataRequest();
                        req.setTransactionID(m_transactionID);
                        // The authorization number comes from the detail string, which holds the
                        // shortened form of at most six characters rather than the full number.
                        req.setAuthorizationNumber(m_authorizationNumber);
                        req.setAmount(m_amount);
                        req.setUser(m_user);
                        req.setTracingNumber(m_tracingNumber);
                        req.setLatitud(sLatitude);
                        req.setLongitud(sLongitude);
                        // Currency code sent as given, with the tracing number being the full,
                        // unshortened reference from field 0.
                        req.setCurrencyCode("484");

                        new ExecuteSendDevolution().execute(req);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void populateGrid(){
        Log.d(TAG, "== populateGrid() ==" );
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.grid_list,
                arrTransacciones);
        gvTransacciones.setAdapter(adapter);

        gvTransacciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Maps a grid cell to its transaction row with integer division by five. For example,
            // position 12 gives row 2, which covers cells 10 to 14.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Each row of the grid spans five cells
                int relativePosition = 0;
                if (position != 0)
                    relativePosition = position / 5;
                Log.d(TAG, "position : " + position);
                Log.d(TAG, "position / 5: " + relativePosition);
                Log.d(TAG, "arrDetailTxns[position] : " + arrDetailTxns[relativePosition] );
                showTransactionDevolution(relativePosition);
            }
        });

        // The first measured height is kept, so later populates scale from the same base rather
        // than from an already resized grid.
        if (originalHeight == 0)
            originalHeight = gvTransacciones.getHeight();
        System.out.println("<-- originalHeight : " + originalHeight);
        ViewGroup.LayoutParams params = gvTransacciones.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is one fifth of the base height times the row count. For example, a base of 500
        // and 15 cells (3 rows) gives 100 * 3 = 300, and an empty result gives 0.
        params.height =  (originalHeight / 5) * (arrTransacciones.length / 5);
        gvTransacciones.requestLayout();
        gvTransacciones.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the devolution report off the main thread. The pre and post steps run on the main
     * thread, where they manage the progress dialog and the grids.
     */
    private class ExecuteSearchTransactions extends AsyncTask<String, Long, TransactionDataResult>
     {
      private final ProgressDialog dialog = new ProgressDialog(POSTransactionsDevolutions.this);

      protected void onPreExecute()
      {
          Log.d(TAG, "== ExecuteSearchTransactions.onPreExecute() ==" );
          // A popup left open from an earlier selection is closed before the list is reloaded.
          if(popupWindow.isShowing())
              popupWindow.dismiss();

          gvTransacciones.setVisibility(View.INVISIBLE);
          gvTitulos.setVisibility(View.INVISIBLE);

          this.dialog.setMessage("Ejecutando la consulta, por favor espere!");
          this.dialog.setCancelable(false);
          this.dialog.setTitle("Importante");

          this.dialog.show();
      }

      protected TransactionDataResult doInBackground(String... args) {
          Log.d(TAG, "== ExecuteSearchTransactions.doInBackground() ==" );
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                  (POSTransactionsDevolutions.this);
          // The reader is chosen by the name saved under ReaderMngr.DEFAULT_READER, or HW_WALKER
          // if none is saved. The connector gets this activity as its context before the request
          // is sent.
          String sReader = prefs.getString(ReaderMngr.DEFAULT_READER, ReaderMngr.HW_WALKER);

          IHALReader reader = ReaderMngr.getReader(sReader);
          ((GenericReader)reader).getSwitchConnector().setContext(POSTransactionsDevolutions.this);

          TransactionDataRequest req = new TransactionDataRequest();
          // Type "D" and the user restrict the report to this user's devolution transactions.
          req.setTransactionType("D");
          req.setUser(m_user);
          return ((GenericReader)reader).getSwitchConnector().getReportTransaction(req);
      }

      protected void onPostExecute(TransactionDataResult result) {
          Log.d(TAG, "== ExecuteSearchTransactions.onPostExecute() ==" );
          if (this.dialog.isShowing())
              this.dialog.dismiss();

          if (result.getResponseCode() == TransactionDataResult.RESP_CODE_OK) {
              String authorizationNumber = null, cardNumber = null;
              String authorizationRRCExt = null, statusDescription = null;
              String strAmount = null, sShortRef = null, sShortAuth = null;
              String sDate = null, sDateShort = null;

              SimpleDateFormat sdf = new SimpleDateFormat(getResources().
                      getString(R.string.val_FormatDate));
              SimpleDateFormat sdf_short = new SimpleDateFormat(getResources().
                      getString(R.string.val_FormatDateShort));

              AuthDetailList list = new AuthDetailList();
              // On success, the transactions arrive as JSON in the response description. Otherwise
              // the else branch below shows that same description as the error text.
              list.fromJSON(result.getResponseCodeDescription());

              arrDetailTxns = new String[list.getList().size()];
              // Five display cells per transaction; i indexes the detail strings and j the cells,
              // so j always equals 5 * i after each pass.
              arrTransacciones = new String[list.getList().size() * 5];
              int i = 0, j = 0;
              Iterator<?> entries = list.getOrderedList().values().iterator();
              while(entries.hasNext()){
                  // Set inside the loop, so it stays false only when the list is empty.
                  bTransactions = true;
                  AuthDetail authDetail = (AuthDetail) entries.next();

                  authorizationRRCExt = authDetail.getAuthorizationRRCExt();
                  // Like the reference, the authorization number is cut to its last six
                  // characters, both for the grid cell and for the detail string that later feeds
                  // the devolution request.
                  if(authorizationRRCExt.length() > 6)
                      sShortRef = authorizationRRCExt.substring(authorizationRRCExt.length() - 6);
                  else
                      sShortRef = authorizationRRCExt;

                  authorizationNumber = authDetail.getAuthorizationNumber();
                  if(authorizationNumber.length() > 6)
                      sShortAuth = authorizationNumber.
                              substring(authorizationNumber.length() - 6,
                                      authorizationNumber.length());
                  else
                      sShortAuth = authorizationNumber;

                  cardNumber = authDetail.getCardNumber();
                  strAmount = String.valueOf(authDetail.getAuthorizationAmount());
                  statusDescription = authDetail.getStatusDescription();
                  sDate = sdf.format(authDetail.getDateTransaction());
                  sDateShort = sdf_short.format(authDetail.getDateTransaction());

                  // Joined with commas in the order showTransactionDevolution reads back. The date
                  // here uses the long format, while the grid cell uses the short one.
                  arrDetailTxns[i] = authorizationRRCExt + "," + sDate + "," + sShortAuth
                          + "," + statusDescription + "," + cardNumber + "," + strAmount;

                  arrTransacciones[j++] = " " + sShortRef;
                  arrTransacciones[j++] = " " + sShortAuth;
                  arrTransacciones[j++] = " " + statusDescription.toUpperCase();
                  arrTransacciones[j++] = " " + strAmount;
                  arrTransacciones[j++] = "  " + sDateShort;
                  i++;
              }

              // With no transactions, a message is shown, but populateGrid still runs with empty
              // arrays, so the grid height becomes 0.
              if (!bTransactions) {
                  Toast.makeText(getApplicationContext(), "No hay transacciones " +
                          "registradas para esta terminal!", Toast.LENGTH_SHORT).show();
              }else{
                  for (int index = 0; index < arrTransacciones.length; index++) {
                      Log.d(TAG, "arrTransacciones[" + index + "] : " +
                              arrTransacciones[index]);
                  }
              }
              populateGrid();
              gvTransacciones.setVisibility(View.VISIBLE);
              gvTitulos.setVisibility(View.VISIBLE);

          }else{
              Toast.makeText(getApplicationContext(), result.getResponseCodeDescription(),
                      Toast.LENGTH_SHORT).show();
          }
      }
    }

    /**
     * Sends a single devolution request built by the confirmation dialog, and only the first
     * argument is used.
     */
    private class ExecuteSendDevolution extends AsyncTask<TransactionDataRequest, Void, TransactionDataResult>
    {
        private final ProgressDialog dialog = new ProgressDialog(POSTransactionsDevolutions.this);

        protected void onPreExecute()
        {
            Log.d(TAG, "== ExecuteSendDevolution.onPreExecute() ==" );
            this.dialog.setMessage("Procesando devolución, espere por favor!");
            this.dialog.show();
        }

        protected TransactionDataResult doInBackground(TransactionDataRequest... p) {
            Log.d(TAG, "== ExecuteSendDevolution.doInBackground() ==" );
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                    (POSTransactionsDevolutions.this);
            String sReader = prefs.getString(ReaderMngr.DEFAULT_READER, ReaderMngr.HW_WALKER);

            IHALReader reader = ReaderMngr.getReader(sReader);
            ((GenericReader)reader).getSwitchConnector().setContext(POSTransactionsDevolutions.this);
            return ((GenericReader)reader).getSwitchConnector().doDevolution(p[0]);
        }

        protected void onPostExecute(TransactionDataResult result) {
            Log.d(TAG, "== ExecuteSendDevolution.onPostExecute() ==" );
            if (this.dialog.isShowing())
                this.dialog.dismiss();

            // Success closes the activity. On failure, the activity stays open and shows the
            // server's description.
            if (result.getResponseCode() == TransactionDataResult.RESP_CODE_OK)
            {
                Toast.makeText(getApplicationContext(), "Devolucion Correcta." , Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(getApplicationContext(), result.getResponseCodeDescription() ,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Error code and description accessors. They hold 0 and an empty string unless the private
     * setters are called.
     */
    protected String getErrorDescription() {
        return errorDescription;
    }

    private void setErrorDescription(String vErrorDescription) {
        this.errorDescription = vErrorDescription;
    }

    protected int getErrorCode() {
        return errorCode;
    }

    private void setErrorCode(int vErrorCode) {
        this.errorCode = vErrorCode;
    }

    private void setCurrentLocation(Location loc) {
        this.currentLocation = loc;
    }

    /**
     * Registers for location updates and then blocks inside Looper.loop, so it must run on a
     * thread that has no Looper yet, because Looper.prepare throws if one already exists.
     * Providers are tried in order: network, then GPS, then passive. Updates are requested every 1
     * ms and 1 m.
     */
    public void run() {
        Log.d(TAG, "== this.run() ==");

        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Looper.prepare();
        mLocationListener = new MyLocationListener();

        if (mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
            Log.d(TAG, "--> Network provider enabled");
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1,
                    mLocationListener);
            Looper.loop();
            // Reached only after the loop has been quit.
            Looper.myLooper().quit();
        }else if( mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            Log.d(TAG, "--> GPS provider enabled");
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1,
                    mLocationListener);
            Looper.loop();
            Looper.myLooper().quit();
        }else if( mLocationManager.isProviderEnabled( LocationManager.PASSIVE_PROVIDER ) ) {
            Log.d(TAG, "--> Passive provider enabled");
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1, 1,
                    mLocationListener);
            Looper.loop();
            Looper.myLooper().quit();
        }else{
            Log.d(TAG, "--> None provider enabled");
            // With no enabled provider, nothing is registered and the default coordinates stay in
            // place.
            Toast.makeText(getBaseContext(), "Señal de GPS no encontrada. Compruebe el estado " +
                    "del GPS", Toast.LENGTH_LONG).show();
        }
    }

    private int getTransactionSequence()
    {
        // Adds one to the stored value and wraps at one million. The first call returns 1 when
        // nothing is stored, and after 999999 the next value is 0.
        int iVal = (mPrefs.getInt(PREF_TRANSACTION_SEQUENCE, 0)+1)%1000000;
        // commit writes synchronously, so the number is stored before the request that uses it is
        // built.
        mPrefs.edit().putInt(PREF_TRANSACTION_SEQUENCE, iVal).commit();
        return iVal;
    }

    private class MyLocationListener implements LocationListener {

        /**
         * A null location is ignored. Otherwise the coordinates are stored and handlerGPS is
         * signalled, and its handler removes this listener, so at most one fix is applied per
         * registration.
         */
        public void onLocationChanged(Location loc) {
            Log.d(TAG, "== onLocationChanged() ==" );
            Log.d(TAG, "--> loc = " + loc);
            if (loc != null) {
                setCurrentLocation(loc);
                sLatitude = String.valueOf(loc.getLatitude());
                sLongitude = String.valueOf(loc.getLongitude());
                handlerGPS.sendEmptyMessage(0);
            }
        }

        /**
         * The provider and status callbacks only log, so they do not change the stored
         * coordinates.
         */
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "== onProviderDisabled() ==" );
        }

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "== onProviderEnabled() ==" );
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "== onStatusChanged() ==" );
        }
    }
}
