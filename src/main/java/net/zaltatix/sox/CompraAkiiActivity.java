/*
 * Collects a purchase amount, an optional tip of 5, 10 or 15 percent and a customer email, shows a
 * fee and total, and sends that total to a card reader. The tip checkboxes and the focus listener
 * on the email field each rebuild the total from the texts on screen. The fee label is filled only
 * when the email field gains focus, so a tip picked before that adds to whatever the fee label
 * shows at that moment. Compra validates the form and calls startTransaction, which sets mPrefs,
 * takes the next sequence number and hands the amount to a new Venta. Venta is the reader callback
 * and moves the swipe and finish callbacks onto the UI thread.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivo.audioreaderemv.actions.Actions;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

public class CompraAkiiActivity extends Activity {

	private static final String TAG = CompraAkiiActivity.class
			.getSimpleName();
	
	/**
	 * Key in the default shared preferences that holds the last transaction number handed out by
	 * getTransactionSequence.
	 */
	private static final String PREF_TRANSACTION_SEQUENCE = "transaction_sequence";
	
	EditText edtimporte,edtcomision,edttotal,edtDescripcion,edtCorreo;
	TextView txtPropina,txtComision,txtTotal,txtResultado,txtDescripcion;
	CheckBox chk5,chk10,chk15;
	/**
	 * Text form of the int "usuario" from the "Configuracion" preferences, sent as the user of
	 * every request.
	 */
	String usuario;
	SharedPreferences preftelcel;
    ConnectivityManager conMan;
    Intent pantalla;
	
	/**
	 * Passed to reader.startTransaction as the card wait limit of each sale.
	 */
	private static final int WAIT_CARD_TIME = 10000;
	
	private static final int DISPLAY_CHILD_LOG = 0;
    private static final int DISPLAY_CHILD_RECEIPT = 1;
	
	// for persisting data
	private SharedPreferences mPrefs;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compraakii);
		// getVersionName returns null when the package lookup fails, and the title then ends in
		// "vnull".
		setTitle(getString(R.string.app_name) + " v"
				+ getVersionName());
		
		this.edtimporte = (EditText)findViewById(R.id.edtImporte);
		this.edtDescripcion = (EditText)findViewById(R.id.edtDescripcion);
		this.edtCorreo = (EditText)findViewById(R.id.edtCorreo);
		this.txtPropina = (TextView)findViewById(R.id.txtDatoPropina);
		this.txtComision = (TextView)findViewById(R.id.txtDatoComision);
		this.txtTotal = (TextView)findViewById(R.id.txtDatoTotal);
		this.txtDescripcion = (TextView)findViewById(R.id.txtDescripcion);
		this.txtResultado = (TextView)findViewById(R.id.txtResultado);
		this.chk5 = (CheckBox)findViewById(R.id.chccinco);
		this.chk10 = (CheckBox)findViewById(R.id.chcdiez);
		this.chk15 = (CheckBox)findViewById(R.id.chcquince);
		this.preftelcel = getSharedPreferences("Configuracion", MODE_PRIVATE);
		// With no stored "usuario" the default 123456 is used, giving the text "123456".
		this.usuario = String.valueOf(preftelcel.getInt("usuario",123456));
        this.conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); //MANEJO DE CONECTIVIDAD	

        
        // Recomputes tip and total for 5 percent: a checked box with a positive amount sets the
        // tip, and unchecking drops the tip to zero; the fee always comes from the label text.
        this.chk5.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Zero for an empty or unreadable amount, so the checks below treat both the same
				// as zero.
				double importevalido = importeTecleado();
				double importe = 0;
				double propina = 0;
				double comicion = 0;
				double total = 0;
				
				if(((CheckBox) v).isChecked()){
		            // An empty amount only shows a toast, leaves the box checked and changes no
		            // label.
		            if(edtimporte.getText().toString().equals("")){
		            	Toast.makeText(getApplicationContext(),"Por favor coloque un importe",Toast.LENGTH_SHORT).show();	            	
		            }else{
		            	// A zero or negative amount clears the amount field and resets the total
		            	// label to 0.00.
		            	if(importevalido<=0){
		    	            Toast.makeText(getApplicationContext(),"Por favor coloque importes mayores a cero.",Toast.LENGTH_SHORT).show();
		    	            edtimporte.setText("");
			    			txtTotal.setText("0.00");
		            	}else{
		            		// setChecked does not fire the other boxes' click listeners, so only
		            		// this handler sets the tip, and at most one tip box stays checked.
		            		chk10.setChecked(false);
		        	   		chk15.setChecked(false);
		        	   		
			    			try {
			    				// Parsed again from the field; if parsing fails the tip falls to
			    				// zero while importevalido also reads zero.
			    				importe = sGetDecimalStringAnyLocaleAsDouble(edtimporte.getText().toString());
			    			} catch (ParseException e) {
			    				e.printStackTrace();
			    			}
			    			// For example an amount of 200 gives a tip of 10.00.
			    			propina = importe*(.05);//CALCULO SI SE APLICO LA PROPINA DEL 5%
			    			
			    			txtPropina.setText(String.format("%.2f", propina));
			    			
			    			// The fee label is filled by the email focus listener; until then, an
			    			// unreadable label leaves comicion at zero.
			    			try {
								comicion = sGetDecimalStringAnyLocaleAsDouble(txtComision.getText().toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}
			    			// Example: amount 200, fee label 3.00 and a 5 percent tip give 200 + 3
			    			// + 10 = 213.00.
			    			total = propina + comicion+importevalido;
			    			txtTotal.setText(String.format("%.2f", total)); 
		            	}
		            }	
		        }else{// SI NO SE SELECCIONA LA CASILLA DE LA PROPINA 
		        	// Unchecked: the tip label shows 0.00 and the total becomes amount plus fee,
		        	// e.g. 200 + 3 = 203.00.
		        	txtPropina.setText(String.format("%.2f", propina));
		        	
		        	try {
						comicion = sGetDecimalStringAnyLocaleAsDouble(txtComision.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					total = propina + comicion+importevalido;
					txtTotal.setText(String.format("%.2f", total));
		        }
			}
		});
        
        
        // Same steps as the 5 percent box at 10 percent, except that an empty amount also clears
        // the field and sets the total to 0.00, and a non-positive amount only shows a toast.
        this.chk10.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				double importe = 0;
				double propina = 0;
				double comicion = 0;
				double total = 0;
				
				double importevalido = importeTecleado();
		        
				if(((CheckBox) v).isChecked()){
		            if(edtimporte.getText().toString().equals("")){
		            	Toast.makeText(getApplicationContext(),"Por favor coloque un importe",Toast.LENGTH_SHORT).show();
		            	edtimporte.setText("");
		    			txtTotal.setText("0.00");
		            }else{
		            	if(importevalido<=0){
		    	            Toast.makeText(getApplicationContext(),"Por favor coloque importes mayores a cero.",Toast.LENGTH_SHORT).show();
		    	            
		            	}else{
		            		chk5.setChecked(false);
		        	   		chk15.setChecked(false);
			    			try {
			    				importe = sGetDecimalStringAnyLocaleAsDouble(edtimporte.getText().toString());
			    			} catch (ParseException e) {
			    				e.printStackTrace();
			    			}
			    			// For example 300 gives a tip of 30.00.
			    			propina = importe*(.1);//CALCULO SI SE APLICO LA PROPINA DEL 10%
			    			
			    			txtPropina.setText(String.format("%.2f", propina));
			    			
			    			try {
								comicion = sGetDecimalStringAnyLocaleAsDouble(txtComision.getText().toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}
			    			total = propina + comicion+importevalido;
			    			txtTotal.setText(String.format("%.2f", total)); 
		            	}
		            }
		            
		            
		        }else{
		        	
		        	txtPropina.setText(String.format("%.2f", propina));
		        	
		        	try {
						comicion = sGetDecimalStringAnyLocaleAsDouble(txtComision.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					total = propina + comicion+importevalido;
					txtTotal.setText(String.format("%.2f", total));
		        }
			}
		});
        
        
        
        // Same steps at 15 percent, with the same empty and non-positive handling as the 10
        // percent box.
        this.chk15.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				double importe = 0;
				double propina = 0;
				double comicion = 0;
				double total = 0;
				double importevalido = importeTecleado();
		        if(((CheckBox) v).isChecked()){
		            if(edtimporte.getText().toString().equals("")){
		            	Toast.makeText(getApplicationContext(),"Por favor coloque un importe",Toast.LENGTH_SHORT).show();
		            	edtimporte.setText("");
		    			txtTotal.setText("0.00");
		            }else{
		            	if(importevalido<=0){
		    	            Toast.makeText(getApplicationContext(),"Por favor coloque importes mayores a cero.",Toast.LENGTH_SHORT).show();
		    	            
		            	}else{
		            		
		            		chk5.setChecked(false);
		        	 		chk10.setChecked(false);
		            		
			    			try {
			    				importe = sGetDecimalStringAnyLocaleAsDouble(edtimporte.getText().toString());
			    			} catch (ParseException e) {
			    				e.printStackTrace();
			    			}
			    			// For example 100 gives a tip of 15.00.
			    			propina = importe*(.15);//CALCULO SI SE APLICO LA PROPINA DEL 15%
			    			
			    			txtPropina.setText(String.format("%.2f", propina));
			    			
			    			try {
								comicion = sGetDecimalStringAnyLocaleAsDouble(txtComision.getText().toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}
			    			total = propina + comicion+importevalido;
			    			txtTotal.setText(String.format("%.2f", total)); 
		            	}
		            }
		        }else{
		        	
		        	txtPropina.setText(String.format("%.2f", propina));
		        	
		        	try {
						comicion = sGetDecimalStringAnyLocaleAsDouble(txtComision.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					total = propina + comicion+importevalido;
					txtTotal.setText(String.format("%.2f", total));
		        }
			}
		});
        
        // Runs only when the email field gains focus: it sets the fee from the amount and rebuilds
        // the total with the tip already shown.
        this.edtCorreo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				double propina = 0;
				double totalcomision = 0;
				double total = 0;
				if(hasFocus){					
					if (edtimporte.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(),"Por favor coloque un importe",Toast.LENGTH_SHORT).show();						
					} else {
						double importevalido = importeTecleado();
						try {
							// The tip is read back from its label, so the tip box chosen earlier
							// is kept in the total.
							propina = sGetDecimalStringAnyLocaleAsDouble(txtPropina.getText().toString());
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						if(importevalido<=0){
			 	            Toast.makeText(getApplicationContext(),"No puede tener importe cero",Toast.LENGTH_SHORT).show();
			 	            edtimporte.setText("");
			    			txtTotal.setText("0.00");
						}else{
							// A flat fee of 3 up to 200 inclusive: 150 gives fee 3.00 and total
							// 153.00 plus tip.
							if (importevalido > 0&& importevalido <= 200) {
				    			totalcomision = 3;
				    			total = importevalido + totalcomision + propina;
				    			txtComision.setText(String.format("%.2f", totalcomision));
				    			txtTotal.setText(String.format("%.2f", total));
				    			
							}else{
				    			// Above 200 the fee is 3 percent: 500 gives 15.00 and total 515.00
				    			// plus tip, and 201 gives 6.03.
				    			totalcomision = importevalido*0.03;
				    			total = importevalido + totalcomision + propina;
				    			txtComision.setText(String.format("%.2f", totalcomision));
				    			txtTotal.setText(String.format("%.2f", total));
							}
							
						}						
					}
				}
				
			}
		});
        
	}
	
	/**
	 * Button handler that checks the form in order (fields, non-zero total, email, connectivity)
	 * and starts the card sale only when every check passes; each failing step shows its own
	 * toast.
	 */
	public void Compra(View view) {
		String validacion = "";
		double importefinal = 0;
		
		// Stops only when all three fields are empty at once; any one filled lets the checks go
		// on.
		if(edtDescripcion.getText().toString().equals("") && edtimporte.getText().toString().equals("") && edtCorreo.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(),"Favor de Llenar los datos",Toast.LENGTH_SHORT).show();
		}else{
			// The zero total is compared as text in both dot and comma forms, because the labels
			// are written with String.format in the default locale.
			if(txtTotal.getText().toString().equals("0.00") || txtTotal.getText().toString().equals("0,00") || txtTotal.getText().toString().equals("0,0")){
				Toast.makeText(getApplicationContext(),"Favor de Colocar valores diferentes a Cero",Toast.LENGTH_SHORT).show();
			}else{
				// validacionTipoCampos returns "VALIDO" only for an email that matches its
				// pattern.
				validacion = validacionTipoCampos();
				if(validacion.equals("VALIDO")){
					if(validarInternetCel()){	
						try {
							// The label text is parsed back into a number so startTransaction gets
							// it in dot-decimal form through String.valueOf.
							importefinal = sGetDecimalStringAnyLocaleAsDouble(txtTotal.getText().toString());
						} catch (ParseException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),e.getMessage().toString(),Toast.LENGTH_SHORT).show();
						}
						
						startTransaction(String.valueOf(importefinal));
					}else{
						Toast.makeText(getApplicationContext(),"No cuenta con Intener. Favor de Activarlo.",Toast.LENGTH_SHORT).show();
					}					
				}else{
					Toast.makeText(getApplicationContext(),"El correo no es Valido. Favor de Verificar",Toast.LENGTH_SHORT).show();
				}
			}			
		}		
	}
	
	/**
	 * Looks only at the first two entries from getAllNetworkInfo: with three entries where only
	 * the third is CONNECTED, the result is false.
	 */
	public Boolean validarInternetCel() {        
        boolean bConectado = false;
        NetworkInfo[] redes = conMan.getAllNetworkInfo();

        for (int i = 0; i < Math.min(2, redes.length); i++) {
            // ¿Tenemos conexión? ponemos a true
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }
        return bConectado;
    }


	
	/**
     * Boton para Cancelar 
     * @param view
     */
    public void Cancelar (View view){
    	try{
    		finish();    	    		    		
    	} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * The amount typed. Empty or unreadable text counts as zero; any other text is read with the
     * default-locale number format.
     */
    private double importeTecleado() {
        if (edtimporte.getText().toString().equals("")) {
            return 0;
        }
        try {
            return sGetDecimalStringAnyLocaleAsDouble(edtimporte.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Parses with the default-locale NumberFormat, which reads the leading number and stops at the
     * first character it cannot use, so in a US locale "1,234.5" gives 1234.5 and "12.5abc" gives
     * 12.5; a java.text.ParseException goes to the caller.
     */
    public static double sGetDecimalStringAnyLocaleAsDouble(String theDecimalStringUSorDE) throws ParseException {

        double theDecimalAsDouble = 0;
        Locale theLocale = Locale.getDefault();
        NumberFormat numberFormat = DecimalFormat.getInstance(theLocale);

        try {

            Number theNumber = numberFormat.parse(theDecimalStringUSorDE);
            theDecimalAsDouble = theNumber.doubleValue();
            
        } catch (android.net.ParseException e) {
        	
            // Fallback for an android.net.ParseException: commas become dots, so "12,5" is read as
            // 12.5.
            String decimalAsEnUS = theDecimalStringUSorDE.replaceAll(",", ".");
            theDecimalAsDouble = Double.valueOf(decimalAsEnUS).doubleValue();
        }
        return theDecimalAsDouble;
    }
    
    /**
     * Returns "VALIDO" when the trimmed email matches the pattern and "EL CORREO ES INVALIDO"
     * otherwise; Compra compares the result with "VALIDO".
     */
    public String validacionTipoCampos(){
    	Boolean correoValido = false;
		String validado = "EL CORREO ES INVALIDO";
    	
		// Local part of word characters or hyphens in dot-separated pieces, then one or more
		// domain labels each followed by a dot, then two to four letters; so a last part of five
		// letters or more fails.
		String emailPattern = "^[\\w\\-\\_]+(\\.[\\w\\-\\_]+)*@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$";
    	if(this.edtCorreo.getText().toString().trim().matches(emailPattern)){
			correoValido = true;
		}else{
			correoValido = false;
		}	
    	
    	if(correoValido) {
			validado ="VALIDO";
		}
		
		return validado;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Returns the package versionName, or null when the package lookup throws.
	 */
	public String getVersionName() {
		String version = null;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	
	private void resetLogView() {
        txtResultado.setText("");
    }
    
 
    
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
    }
	
	
	/**
	 * Posts the message change to the UI thread, so it can be called from a non-UI thread.
	 */
	private void setDialogText(final ProgressDialog dialog, final int resId) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				dialog.setMessage(getString(resId));
			}
		});
	}
	
	/**
	 * Posts to the UI thread so it can be called from reader callbacks; resId names a string
	 * resource.
	 */
	public void setStatusText(final int resId, final int color) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				txtResultado.setText(resId);
				txtResultado.setTextColor(color);
			}
		});
	}

	
	/**
	 * Reads, increments and commits the counter, wrapping below one million: a stored 41 returns
	 * 42 and a stored 999999 returns 0.
	 */
	private int getTransactionSequence() {
		int val = mPrefs.getInt(PREF_TRANSACTION_SEQUENCE, 0);
		// increase sequence number
		val = (++val) % 1000000;
		// store back
		mPrefs.edit().putInt(PREF_TRANSACTION_SEQUENCE, val).commit();
		return val;
	}

	
    /**
     * Receives the total as text, for example "213.0". Clears the result line and starts the
     * purchase on the card reader.
     */
    private void startTransaction(String amount) {
        Log.d(TAG, "== startTransaction() ==");
        resetLogView();
        // Must run before getTransactionSequence in the next line, which reads mPrefs.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A new Venta per purchase; the sequence number is taken before iniciar runs, so each
        // attempt uses a new one.
        new Venta(this, txtResultado, edtCorreo.getText().toString()).iniciar(getTransactionSequence(), amount, usuario);
    }

    /**
     * A purchase on the reader named by the preference ReaderMngr.DEFAULT_READER ("walker" unless
     * set): a swiped card goes on to SwipeAction (CVV, sale, result, signature); a chip sale, or a
     * refused or broken one, ends with its result or message in txtResultado.
     */
    static class Venta implements HALReaderCallback {
    	private final Activity pantalla;
    	private final TextView txtResultado;
    	private final String correo;
    	private final IHALReader reader;

    	/**
    	 * The reader is picked once, when the Venta is built, from the default shared preferences.
    	 */
    	Venta(Activity pantalla, TextView txtResultado, String correo) {
    		this.pantalla = pantalla;
    		this.txtResultado = txtResultado;
    		this.correo = correo;
    		this.reader = ReaderMngr.getReader(PreferenceManager.getDefaultSharedPreferences(pantalla)
    				.getString(ReaderMngr.DEFAULT_READER, ReaderMngr.HW_WALKER));
    	}

    	void iniciar(int transaccion, String amount, String usuario) {
    		TransactionDataRequest request = new TransactionDataRequest();
    		// The sequence number as text, e.g. 42 becomes "42".
    		request.setTransactionID(String.valueOf(transaccion));
    		request.setAmount(amount);
    		request.setUser(usuario);
    		// The fee is "0": the amount is already the total. The terminal is the serial saved at registration.
    		request.setFeeAmount("0");
    		request.setRawXmlID(R.raw.idt_unimagcfg_default);
    		request.setTerminalID(new cipherSF().decrypt(pantalla.getSharedPreferences("Configuracion",
    				Activity.MODE_PRIVATE).getString("serie", "12345678")));
    		// The coordinates POSTransactionsDevolutions sends while no location fix has arrived.
    		request.setLatitud("20.994222");
    		request.setLongitud("-89.612509");
    		// The reader reports back through the HALReaderCallback methods of this Venta.
    		reader.startTransaction(pantalla, request, WAIT_CARD_TIME, this);
    	}

    	/**
    	 * Hands the card data to the swipe action on the UI thread, together with the customer
    	 * email.
    	 */
    	public void onSwipedCard(final TransactionData tData) {
    		pantalla.runOnUiThread(new Runnable() {
    			public void run() {
    				Actions.getAction(Actions.SWIPE).execute(pantalla, reader, tData, correo);
    			}
    		});
    	}

    	/**
    	 * Shows the final result on the UI thread, because the callback may arrive on another
    	 * thread.
    	 */
    	public void onFinishedTransaction(final TransactionDataResult result) {
    		pantalla.runOnUiThread(new Runnable() {
    			public void run() {
    				// An OK code shows the authorized text, a space and the authorization number;
    				// any other code shows the reader's description.
    				txtResultado.setText(result.getResponseCode() == TransactionDataResult.RESP_CODE_OK ? pantalla.getString(R.string.status_authorized)
    						+ " " + result.getAuthorizationNumber() : result.getResponseCodeDescription());
    			}
    		});
    	}

    	/** The sale is not retried: the reader ends it with its own message. */
    	public TransactionDataResult onBrokenTransaction(String transactionID) {
    		return new TransactionDataResult();
    	}

    	/**
    	 * No action is taken when the reader finishes its initialisation.
    	 */
    	public void onFinishedInit(Map<String, String> mData) {
    	}

    	/**
    	 * The test result is ignored.
    	 */
    	public void onTestResult(boolean success) {
    	}
    }
}
