/*
 * Collects the CVV for a card read as TransactionData, sends the purchase, and shows the outcome.
 * The execute overload taking TransactionData is the entry point: it stores the activity, card
 * data and email in fields, shows a non-cancelable dialog with masked PAN, expiry and amount, and
 * checks the CVV on OK. A valid CVV is written into the card data, and an AsyncTask runs the
 * purchase off the UI thread. The task turns the MobileResponse into a TransactionDataResult and
 * shows it, and an approved result then starts the SIGN action. The other execute overloads throw
 * UnsupportedOperationException.
 */
package com.mirivo.audioreaderemv.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataResult;

import net.zaltatix.sox.R;

import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

public class SwipeAction extends Action {

	// *******************************************************************
	// General class items
	// *******************************************************************
	private static final String ACTION_NAME = "SWIPE";
	private static final String TAG = SwipeAction.class.getSimpleName();

	// *******************************************************************
	// Screen items
	// ******************************************************************* 	
	private Dialog dlg;
	/**
	 * Cached by setupViewFields; the OK handler reads the CVV from this field.
	 */
	private EditText edtCVV;
	private TextView txtDatoTarjeta, txtDatoMonto, txtDatoFechaExpira;

	// *******************************************************************
	// Class items
	// *******************************************************************
	TransactionData swipedCardTD;
	/**
	 * Converted outcome of the purchase; also handed to the SIGN action when approved.
	 */
	TransactionDataResult resultado;
	/**
	 * Invoking activity, used for dialogs, strings, the purchase context and finish().
	 */
	Activity m_this;
	IHALReader m_reader;
	/**
	 * Email given to execute, passed on to the SIGN action after approval.
	 */
	String correo="";


	public SwipeAction(int id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return ACTION_NAME;
	}

	@Override
	public int getID() {
		return id;
	}

	/**
	 * Only the overload taking TransactionData is supported; this one and the
	 * TransactionDataResult overload always throw.
	 */
	@Override
	public void execute(Activity invoker, IHALReader reader) {
		throw new UnsupportedOperationException("Not applicable in this context");
	}

	/**
	 * Builds and shows the CVV dialog; the purchase starts only from the OK handler installed
	 * below, not from this method directly.
	 */
	@Override
	public void execute(Activity invoker, IHALReader reader, TransactionData tdr, String Email) {
		if (buildConfigDebug)Log.d(TAG, "== execute SWIPE() ==");

		// Save the invoker and reader objects for later use
		m_this = invoker;
		m_reader = reader;	

		AlertDialog.Builder builderDlg;
		builderDlg = new AlertDialog.Builder(m_this);
		// Set screen contents from layout file
		View v = m_this.getLayoutInflater().inflate(R.layout.dia_swipe, null);
		// Get reference to all screen variables for later use
		setupViewFields(v, tdr);
		// Save a reference to the actual TransactionData for later use
		this.swipedCardTD = tdr; 
		this.correo=Email;
		
		try {
			// Set dialog title and contents
			builderDlg.setTitle(m_this.getString(R.string.opt_CVV_title));
			builderDlg.setView(v);
			// The back key and outside touches cannot close the dialog, so it ends only via Cancel
			// or a valid OK.
			builderDlg.setCancelable(false);
			// Set the OK button and its listener
			builderDlg.setPositiveButton(m_this.getString(R.string.option_CVV_positive), new DialogInterface.OnClickListener() {
				// Placeholder so the OK button exists; its real click handling is installed after
				// show().
				public void onClick(DialogInterface dialog, int which) {
					if (buildConfigDebug)Log.d(TAG, "== dlg.onClickPositiveButton() ==");
				}
			});
			// Set the Cancel button and its listener
			builderDlg.setNegativeButton(m_this.getString(R.string.option_CVV_negative), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (buildConfigDebug)Log.d(TAG, "== dlg.onClickNegativeButton() ==");
					// Dismissing here abandons the transaction, so no purchase is sent.
					dlg.dismiss();
				}
			});

			// Create and show the dialog
			dlg = builderDlg.create();
			// Display the dialog
			dlg.show();

			// Override the OK button click event handler
			Button pb = ((AlertDialog)dlg).getButton(DialogInterface.BUTTON_POSITIVE);
			// getButton only returns the button once the dialog is shown, hence this order; a View
			// listener here also stops AlertDialog from closing itself, so invalid CVV input keeps
			// the dialog open.
			pb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String CVV=edtCVV.getText().toString(); 
					try {
						
						// The trimmed length decides: "   " counts as empty, " 12 " (length 2) is
						// too short, and "123" or "1234" passes with no upper limit; the untrimmed
						// text is what gets stored.
						if (CVV.trim().length()==0){ 
							Toast.makeText(m_this, "Favor de Colocar los Digitos del CVV.",Toast.LENGTH_SHORT).show(); 	 
						}else 
							if (CVV.trim().length() < 3){ 
								Toast.makeText(m_this,"Verificar los Digitos no pueden ser menores a 3 Digitos.", Toast.LENGTH_SHORT).show(); 	
							}else{			
								// Save the entered CVV into the swiped card data
								swipedCardTD.setCVV(edtCVV.getText().toString());
								
								// Do the purchase
								new ExecuteSendSwipedCard().execute();

								// Dismiss the dialog
								dlg.dismiss();
							} 
					} catch(Exception e) { 
						Log.e(TAG, e.getMessage()); 
					}  
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Looks up the dialog's views, keeps them in fields for the OK handler, and fills the labels
	 * from tdr; it runs before swipedCardTD is assigned, so it reads the parameter.
	 */
	private void setupViewFields(View v, TransactionData tdr) {
		if (buildConfigDebug)Log.d(TAG, "== setupViewFields() ==");

		// Retrieve reference to screen items
		txtDatoTarjeta = (TextView) v.findViewById(R.id.txtDatoTarjeta);
		txtDatoFechaExpira = (TextView) v.findViewById(R.id.txtDatoFechaExpira);
		txtDatoMonto = (TextView) v.findViewById(R.id.txtDatoMonto);
		edtCVV = (EditText) v.findViewById(R.id.edtCVV);

		// Put labels to output fields
		txtDatoTarjeta.setText("Tarjeta: " + tdr.getMaskedPAN());
		txtDatoFechaExpira.setText("Fecha Expira: " + tdr.getExpirationDate());
		txtDatoMonto.setText("Monto : $ " + tdr.getAmount());
	}

	/**
	 * Sends the purchase without blocking the UI: a progress dialog in onPreExecute, doPurchase on
	 * a worker thread, then the result dialog in onPostExecute, which also closes the progress
	 * dialog. It is started with no arguments.
	 */
	private class ExecuteSendSwipedCard extends AsyncTask<String, Void, MobileResponse> {
		/**
		 * Built when the task is created, which happens inside the OK handler after execute has
		 * set m_this.
		 */
		private final ProgressDialog dialog = new ProgressDialog(m_this);

		// can use UI thread here
		protected void onPreExecute() {
			Log.d(TAG, "== ExecuteSendSwipedCard.onPreExecute() ==");

			dialog.setTitle(m_this.getString(R.string.opt_CVV_title));
			dialog.setMessage(m_this.getString(R.string.opt_CVV_sending_pre_execute));
			dialog.show();
		}

		// automatically done on worker thread (separate from UI thread)
		protected MobileResponse doInBackground(final String... args) {
			Log.d(TAG, "== ExecuteSendSwipedCard.onPreExecute() ==");
			// The purchase goes through the reader ReaderMngr returns for HW_WALKER, not the
			// reader given to execute; the cast needs it to be a GenericReader, and the connector
			// gets the activity as context before doPurchase.
			IHALReader reader = ReaderMngr.getReader(ReaderMngr.HW_WALKER);
			((GenericReader)reader).getSwitchConnector().setContext(m_this);
			return ((GenericReader)reader).getSwitchConnector().doPurchase(swipedCardTD);
		}

		protected void onPostExecute(MobileResponse result) {
			Log.d(TAG, "== ExecuteSendSwipedCard.onPostExecute() ==");

			AlertDialog.Builder builder = new AlertDialog.Builder(m_this);

			// Both this conversion and serializeTDR read swipedCardTD, so they run here, before it
			// is set to null below.
			resultado = ConvertirResultado(result);								

			switch(resultado.getResponseCode()) {

				// Codes -3 and -2: the button closes the dialog and finishes the invoking
				// activity.
				case -3:
				case -2:
					builder.setTitle("Resultado de la Transacci\u00f3n");
					builder.setMessage(serializeTDR(resultado));
					builder.setCancelable(false);
					builder.setNeutralButton((result.getResponseCode() == 0) ? "Firmar Voucher" : "Cerrar",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							m_this.finish();
						}
					});            	

					break;
				// Approved: the activity stays open and the button starts the SIGN action with the
				// converted result and the saved email.
				case 0:			
					builder.setTitle("Resultado de la Transacci\u00f3n");
					builder.setMessage(serializeTDR(resultado));
					builder.setCancelable(false);
					builder.setNeutralButton((result.getResponseCode() == 0) ? "Firmar Voucher" : "Cerrar",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							// If approved do a signature capture
							if(result.getResponseCode() == 0){		                	
								Action action = Actions.getAction(Actions.SIGN);
								action.execute(m_this, ReaderMngr.getReader(ReaderMngr.HW_WALKER), resultado, correo);
							}
						}
					});  

					break;

				// Any other code is shown as a rejection, and the button finishes the activity.
				default:			
					builder.setTitle("Resultado de la Transacci\u00f3n");
					builder.setMessage(serializeTDR(resultado));
					builder.setCancelable(false);
					builder.setNeutralButton((result.getResponseCode() == 0) ? "Firmar Voucher" : "Cerrar",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							m_this.finish();

							// If approved do a signature capture
							if(result.getResponseCode() == 0){		                	
								Action action = Actions.getAction(Actions.SIGN);
								action.execute(m_this, ReaderMngr.getReader(ReaderMngr.HW_WALKER), resultado, correo);
							}
						}
					});  				 

					break;	
			}

			AlertDialog alert = builder.create();
			alert.show();

			// Clear the TransactionData of this transaction
			swipedCardTD = null;

			// Dismiss the dialog
			if (dialog.isShowing())dialog.dismiss();
		}           
	}

	/**
	 * Maps the purchase response onto a TransactionDataResult so serializeTDR can format it. For
	 * code 0 the authorization number comes from the response, the tracing number from its JSON
	 * description, and amount and masked PAN from swipedCardTD; for any other code, such as -2,
	 * only the code and description are set.
	 */
	private TransactionDataResult ConvertirResultado(MobileResponse mobileresult) {
		// Convertir de mobileresult a tdr para poder imprimir con la misma funcion
		TransactionDataResult result = new TransactionDataResult();

		if (mobileresult.getResponseCode()==0) {			
			// La referencia bancaria viene en la descripcion (JSON);
			// monto y PAN se toman del swipedCardTD
			PrintingInfo info = new PrintingInfo();
			info.fromJSON(mobileresult.getDescription());

			result.setAuthorizationNumber(mobileresult.getAuthorizationNumber());
			result.setTracingNumber(info.getTracingNumber());
			result.setAmount(swipedCardTD.getAmount());
			result.setResponseCode(mobileresult.getResponseCode());
			result.setResponseCodeDescription(mobileresult.getDescription());
			result.setMaskedPAN(swipedCardTD.getMaskedPAN());
		} else {
			result.setResponseCode(mobileresult.getResponseCode());
			result.setResponseCodeDescription(mobileresult.getDescription());
		}

		return result;
	}	
	
	/**
	 * Builds the result message. Transaction ID and amount always come from swipedCardTD, the rest
	 * from result: code 0 adds the authorization number and bank reference, while any other code,
	 * for example -2, reads RECHAZADA with "Codigo Error: -2" and the description.
	 */
	private String serializeTDR(TransactionDataResult result) {
		StringBuilder sb = new StringBuilder();

		sb.append("Identificador Transacci\u00f3n : ");
		sb.append(swipedCardTD.getTransactionID());

		sb.append("\nTransacci\u00f3n ").append((result.getResponseCode() == 0) ? "APROBADA" : "RECHAZADA");
		sb.append("\nCantidad : $ ").append(swipedCardTD.getAmount());

		if (result.getResponseCode() == 0) {
			sb.append("\nN\u00famero de Autorizaci\u00f3n : ").append(result.getAuthorizationNumber());
			sb.append("\nReferencia Bancaria : ").append(result.getTracingNumber());
		} else {
			sb.append("\nCodigo Error: ").append(String.valueOf(result.getResponseCode()));
			sb.append("\nDescripcion Error: ").append(result.getResponseCodeDescription());		
		}

		return sb.toString();
	}

	@Override
	public void execute(Activity invoker, IHALReader reader,
			TransactionDataResult tdr, String Email) {
		// Not applicable in this context
		throw new UnsupportedOperationException("Not applicable in this context");
	}   
}
