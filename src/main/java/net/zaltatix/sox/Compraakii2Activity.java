/*
 * Purchase screen without a tip: when the email field gains focus it fills in the fee and total,
 * Compra checks the form, and startTransaction sends the total to the card reader through
 * CompraAkiiActivity.Venta. startTransaction has to assign mPrefs before getTransactionSequence
 * reads it. The sequence key lives in the default shared preferences under the same name that
 * CompraAkiiActivity uses, so both screens keep one numbering.
 */
package net.zaltatix.sox;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class Compraakii2Activity extends Activity {

	/**
	 * Built from CompraAkiiActivity's name, so this screen logs under that tag.
	 */
	private static final String TAG = CompraAkiiActivity.class
			.getSimpleName();
	
	private static final String PREF_TRANSACTION_SEQUENCE = "transaction_sequence";
	
	EditText edtimporte,edtcomision,edttotal,edtDescripcion,edtCorreo;
	TextView txtPropina,txtComision,txtTotal,txtResultado,txtDescripcion;
	
	String usuario;
	SharedPreferences preftelcel;
    ConnectivityManager conMan;
    Intent pantalla;
	
	private static final int WAIT_CARD_TIME = 10000;
	
	private static final int DISPLAY_CHILD_LOG = 0;
    private static final int DISPLAY_CHILD_RECEIPT = 1;
	
	// for persisting data
	private SharedPreferences mPrefs;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compraakii2);
		setTitle(getString(R.string.app_name) + " v"
				+ getVersionName());
		
		this.edtimporte = (EditText)findViewById(R.id.edtImporte);
		this.edtDescripcion = (EditText)findViewById(R.id.edtDescripcion);
		this.edtCorreo = (EditText)findViewById(R.id.edtCorreo);
		this.txtComision = (TextView)findViewById(R.id.txtDatoComision);
		this.txtTotal = (TextView)findViewById(R.id.txtDatoTotal);
		this.txtDescripcion = (TextView)findViewById(R.id.txtDescripcion);
		this.txtResultado = (TextView)findViewById(R.id.txtResultado);
		
		this.preftelcel = getSharedPreferences("Configuracion", MODE_PRIVATE);
		// Text form of the int "usuario" from "Configuracion", default 123456, sent as the request
		// user.
		this.usuario = String.valueOf(preftelcel.getInt("usuario",123456));
        this.conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); //MANEJO DE CONECTIVIDAD	

    
        
        // Sets the fee and total when the email field gains focus; there is no tip, so propina
        // stays zero.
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
						// Double.parseDouble reads dot-decimal text, unlike the locale-aware parse
						// used elsewhere in this class.
						double importevalido = Double.parseDouble(edtimporte.getText().toString());
						
						if(importevalido<=0){
			 	            Toast.makeText(getApplicationContext(),"No puede tener importe cero",Toast.LENGTH_SHORT).show();
			 	            edtimporte.setText("");
			    			txtTotal.setText("0.00");
						}else{
							// Flat fee 3 up to 200 inclusive: 120 gives 123.00; above that 3
							// percent, so 400 gives 12.00 and 412.00.
							if (importevalido > 0&& importevalido <= 200) {
				    			totalcomision = 3;
				    			total = importevalido + totalcomision + propina;
				    			txtComision.setText(String.format("%.2f", totalcomision));
				    			txtTotal.setText(String.format("%.2f", total));
				    			
							}else{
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
	 * Runs the same checks as the tipped screen, shows a toast before paying, then parses the
	 * total label and starts the sale.
	 */
	public void Compra(View view) {
		String validacion = "";
		
		// Stops only when all three fields are empty at once.
		if(edtDescripcion.getText().toString().equals("") && edtimporte.getText().toString().equals("") && edtCorreo.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(),"Favor de Llenar los datos",Toast.LENGTH_SHORT).show();
		}else{
			// The zero total is compared as text in dot and comma forms, because String.format
			// writes in the default locale.
			if(txtTotal.getText().toString().equals("0.00") || txtTotal.getText().toString().equals("0,00") || txtTotal.getText().toString().equals("0,0")){
				Toast.makeText(getApplicationContext(),"Favor de Colocar valores diferentes a Cero",Toast.LENGTH_SHORT).show();
			}else{
				validacion = validacionTipoCampos();
				if(validacion.equals("VALIDO")){
					if(validarInternetCel()){	
						Toast.makeText(getApplicationContext(),"Se va efectuar el pago",Toast.LENGTH_SHORT).show();
						try {
							// A total that cannot be parsed shows the exception message, and no
							// sale starts.
							startTransaction(String.valueOf(sGetDecimalStringAnyLocaleAsDouble(txtTotal.getText().toString())));
						} catch (ParseException e) {
							Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
						}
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
	 * Reports connected when any entry from getAllNetworkInfo is CONNECTED.
	 */
	public Boolean validarInternetCel() {        
        boolean bConectado = false;
        NetworkInfo[] redes = conMan.getAllNetworkInfo();

        for (int i = 0; i < redes.length; i++) {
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
     * Default-locale parse that reads the leading number; java.text.ParseException goes to the
     * caller, where Compra catches it.
     */
    public static double sGetDecimalStringAnyLocaleAsDouble(String theDecimalStringUSorDE) throws ParseException {

        double theDecimalAsDouble = 0;
        Locale theLocale = Locale.getDefault();
        NumberFormat numberFormat = DecimalFormat.getInstance(theLocale);

        try {

            Number theNumber = numberFormat.parse(theDecimalStringUSorDE);
            theDecimalAsDouble = theNumber.doubleValue();
            
        } catch (android.net.ParseException e) {
        	
            // Fallback for an android.net.ParseException: commas become dots before
            // Double.valueOf.
            String decimalAsEnUS = theDecimalStringUSorDE.replaceAll(",", ".");
            theDecimalAsDouble = Double.valueOf(decimalAsEnUS).doubleValue();
        }
        return theDecimalAsDouble;
    }
    
    /**
     * Returns "VALIDO" for a trimmed email matching the pattern and "EL CORREO ES INVALIDO"
     * otherwise; a last part of five letters or more does not match.
     */
    public String validacionTipoCampos(){
    	Boolean correoValido = false;
		String validado = "EL CORREO ES INVALIDO";
    	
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
	 * Returns null when the package lookup fails, making the title end in "vnull".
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
	 * Posts to the UI thread so it can be called from a non-UI thread.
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
	 * Increments the shared counter modulo one million and commits it: 999999 wraps to 0.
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
     * Assigns mPrefs first because getTransactionSequence reads it, then hands the sale to a new
     * Venta.
     */
    private void startTransaction(String amount) {
        Log.d(TAG, "== startTransaction() ==");
        resetLogView();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reuses the other screen's reader callback, so swipe handling and the result text work
        // the same way here.
        new CompraAkiiActivity.Venta(this, txtResultado, edtCorreo.getText().toString()).iniciar(getTransactionSequence(), amount, usuario);
    }
}
