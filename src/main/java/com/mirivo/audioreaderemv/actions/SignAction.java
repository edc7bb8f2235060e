/*
 * Shows the signature step for an approved sale and sends the drawing to the switch. execute keeps
 * the screen, reader, sale result and e-mail in fields, fills the dialog with the masked PAN,
 * amount and authorization number, and waits for the cardholder; only the confirm button moves on.
 * An empty drawing just shows the warning text, while a drawn one becomes a bitmap handed to
 * ExecuteSendSign, whose background step reads the same fields to build the request. The outcome
 * is only reported with a toast; nothing goes back to the caller.
 */
package com.mirivo.audioreaderemv.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.connectors.ISwitchConnector;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import net.zaltatix.sox.R;

import ralmelin.mobile.messaging.PrintingInfo;

/**
 * Action 2: the cardholder signs an approved sale (dialog dia_sign); the signature goes to the
 * switch with the voucher's e-mail, authorization and tracing numbers.
 */
public class SignAction extends Action {

	private static final String ACTION_NAME = "SIGN";
	private static final String TAG = SignAction.class.getSimpleName();

	/**
	 * Set by execute and read later by the background task, so execute must run before
	 * ExecuteSendSign starts; a second execute on the same instance replaces them.
	 */
	private Activity m_this;
	private IHALReader m_reader;
	/**
	 * The approved sale; its authorization and tracing numbers, amount and description feed the
	 * sign request.
	 */
	private TransactionDataResult m_result;
	private String correo;
	private AlertDialog dlg;
	private GestureOverlayView gestures;

	public SignAction(int id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return ACTION_NAME;
	}

	@Override
	public void execute(Activity invoker, IHALReader reader) {
		// Only the form with a TransactionDataResult applies, since signing needs an approved
		// sale.
		throw new UnsupportedOperationException("Not applicable in this context");
	}

	@Override
	public void execute(Activity invoker, IHALReader reader, TransactionData tdr, String Email) {
		throw new UnsupportedOperationException("Not applicable in this context");
	}

	@Override
	public void execute(Activity invoker, IHALReader reader, TransactionDataResult tdr, String Email) {
		if (buildConfigDebug) Log.d(TAG, "== execute SIGN() ==");
		m_this = invoker;
		m_reader = reader;
		m_result = tdr;
		correo = Email;

		View v = m_this.getLayoutInflater().inflate(R.layout.dia_sign, null);
		((TextView) v.findViewById(R.id.tvSignPAN)).setText(m_this.getString(R.string.opt_sign_tvPAN) + " " + tdr.getMaskedPAN());
		((TextView) v.findViewById(R.id.tvAmount)).setText(m_this.getString(R.string.opt_sign_tvAmount) + " $ " + tdr.getAmount());
		((TextView) v.findViewById(R.id.tvAuthorizationNumber)).setText(m_this.getString(R.string.opt_sign_tvAuthorization) + " " + tdr.getAuthorizationNumber());
		gestures = (GestureOverlayView) v.findViewById(R.id.gestures);
		final TextView tvComprobarFirma = (TextView) v.findViewById(R.id.tvComprobarFirma);
		v.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// false clears the strokes at once instead of fading them out.
				gestures.clear(false);
			}
		});

		dlg = new AlertDialog.Builder(m_this)
				.setTitle(m_this.getString(R.string.opt_sign_title))
				.setView(v)
				.setCancelable(false)
				.setPositiveButton(m_this.getString(R.string.opt_sign_positive), null)
				.create();
		dlg.show();
		// set after show() so that an empty signature keeps the dialog open
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Gesture firma = gestures.getGesture();
				// A stroke count of 0 covers a drawing that was cleared; the dialog stays open
				// with the warning so the cardholder can sign again.
				if (firma == null || firma.getStrokesCount() == 0) {
					tvComprobarFirma.setVisibility(View.VISIBLE);
					return;
				}
				// The bitmap is 300 by 150 pixels with an 8 pixel inset, strokes in black;
				// MTTConnector sends it as a Base64 PNG.
				new ExecuteSendSign(firma.toBitmap(300, 150, 8, Color.BLACK)).execute();
				dlg.dismiss();
			}
		});
	}

	private class ExecuteSendSign extends AsyncTask<Void, Void, TransactionDataResult> {
		private final ProgressDialog dialog = new ProgressDialog(m_this);
		private final Bitmap firma;

		ExecuteSendSign(Bitmap firma) {
			this.firma = firma;
		}

		protected void onPreExecute() {
			dialog.setTitle(m_this.getString(R.string.opt_sign_title));
			dialog.setMessage(m_this.getString(R.string.opt_sign_sending_pre_execute));
			dialog.setCancelable(false);
			dialog.show();
		}

		protected TransactionDataResult doInBackground(Void... args) {
			TransactionDataRequest req = new TransactionDataRequest();
			req.setEmail(correo);
			req.setAuthorizationNumber(m_result.getAuthorizationNumber());
			req.setTracingNumber(m_result.getTracingNumber());
			req.setAmount(m_result.getAmount());
			// After a swipe sale SwipeAction keeps the receipt (PrintingInfo JSON) as the description;
			// it names the sale's user.
			try {
				PrintingInfo recibo = new PrintingInfo();
				// If the description is not a receipt, the RuntimeException is logged and the
				// request goes without a user; the signature is still sent.
				recibo.fromJSON(m_result.getResponseCodeDescription());
				req.setUser(recibo.getUser());
			} catch (RuntimeException e) {
				Log.w(TAG, "sin recibo: " + e.getMessage());
			}
			ISwitchConnector connector = ((GenericReader) m_reader).getSwitchConnector();
			// MTTConnector reads the switch URL from this screen's preferences and falls back to
			// its fixed address when none is set.
			connector.setContext(m_this);
			return connector.signTransaction(firma, req);
		}

		protected void onPostExecute(TransactionDataResult result) {
			if (dialog.isShowing()) dialog.dismiss();
			// Code 0 shows the success text; any other code shows the switch's own description,
			// such as MTTConnector's no-connection text for -2.
			Toast.makeText(m_this, result.getResponseCode() == 0 ? m_this.getString(R.string.opt_sign_successfull_msg)
					: result.getResponseCodeDescription(), Toast.LENGTH_LONG).show();
		}
	}
}
