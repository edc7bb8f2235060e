package com.sf.connectors;

import android.app.Activity;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Supplier;

import ralmelin.mobile.messaging.MessageFactory;
import ralmelin.mobile.messaging.MobileResponse;

/**
 * Connector "mtt": posts each request the MessageFactory builds (a MobileRequest JSON) to the
 * switch and reads its MobileResponse JSON back. The purchase carries the EMV data in separate
 * fields. The switch URL comes from the SharedPreferences key SwitchWebServicesURL; unset, the
 * switch's own address. A switch that cannot be reached gives code -2
 * (TransactionDataResult.RESP_CODE_CONEXION_ERROR).
 */
public class MTTConnector implements ISwitchConnector {

	private static final String TAG = MTTConnector.class.getSimpleName();
	/** The switch's own address, as clsDatosAkii names it. */
	private static final String SWITCH_URL = "http://203.0.113.10:20003/MTT/POSOnLineServices";
	private static final int TIMEOUT = 60000;
	/** No card is read for a refund: it is keyed from the report. */
	private static final String POS_ENTRY_MODE_NO_CARD = "0";

	private Activity context;
	protected boolean buildConfigDebug;

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setBuildConfigDebug(boolean buildConfigDebug) {
		this.buildConfigDebug = buildConfigDebug;
	}

	public MobileResponse doPurchase(final TransactionData td) {
		return send(() -> getPurchaseMessage(td));
	}

	/**
	 * The purchase request with the EMV data in separate fields (type 5).
	 */
	protected String getPurchaseMessage(TransactionData td) {
		return MessageFactory.getPurchaseMessage(td.getRawPAN(), getExpirationDate(td), td.getTrackII(), td.getEz(),
				getAmount(td.getAmount()), getAmount(td.getFeeAmount()), td.getPosEntryMode(), td.getUser(), td.getLatitud(),
				td.getLongitud(), td.getTransactionID(), td.getAppCryptogram(), td.getAID(), td.getTransactionCurrencyCode(),
				td.getCardHolderName(), 0, 1, 0, td.getTerminalVerificationResult(), td.getApplicationTransactionCounter(),
				td.getApplicationInterchangeProfile(), td.getUnpredictableNumber(), td.getIssuerApplicationData(),
				td.getCVMResults(), td.getPanSequenceNumber(), null, "1", td.getCVV(), td.getReference1(),
				td.getReference2(), td.getCryptoInfoData(), td.getMesa(), td.getMesero(), td.getTurno(), td.getField1(),
				td.getField2(), td.getField3());
	}

	/**
	 * A check-in (type 19) carries the room number in reference1.
	 */
	public MobileResponse doCheckin(final TransactionData td) {
		return send(() -> MessageFactory.getCheckInMessage(td.getRawPAN(), getExpirationDate(td), td.getTrackII(), td.getEz(),
					getAmount(td.getAmount()), getAmount(td.getFeeAmount()), td.getPosEntryMode(), td.getUser(),
					td.getLatitud(), td.getLongitud(), td.getTransactionID(), td.getAppCryptogram(), td.getAID(),
					td.getTransactionCurrencyCode(), td.getCardHolderName(), 0, 1, 0, td.getTerminalVerificationResult(),
					td.getApplicationTransactionCounter(), td.getApplicationInterchangeProfile(),
					td.getUnpredictableNumber(), td.getIssuerApplicationData(), td.getCVMResults(),
					td.getPanSequenceNumber(), null, "1", td.getCVV(), td.getReference1(), td.getReference2(),
					td.getCryptoInfoData(), td.getReference1()));
	}

	/**
	 * On success the description holds the AuthDetailList JSON of the transactions asked for.
	 */
	public TransactionDataResult getReportTransaction(final TransactionDataRequest params) {
		return getResult(send(() -> MessageFactory.getReportRequestMessage(params.getUser(), params.getTracingNumber(),
					params.getTransactionType(), params.getReportDate())));
	}

	/**
	 * Refunds the sale given by its tracing number and authorization number.
	 */
	public TransactionDataResult doDevolution(final TransactionDataRequest params) {
		return getResult(send(() -> MessageFactory.getDevolutionMessageEx(params.getTransactionID(), params.getAuthorizationNumber(),
					getAmount(params.getAmount()), params.getUser(), params.getTracingNumber(), POS_ENTRY_MODE_NO_CARD,
					params.getCurrencyCode(), params.getLatitud(), params.getLongitud())));
	}

	/**
	 * Without a signature the voucher of the sale is sent again to the e-mail; with one (a PNG, in
	 * Base64) the sale is signed.
	 */
	public TransactionDataResult signTransaction(final Bitmap bmSignature, final TransactionDataRequest params) {
		return getResult(send(() -> {
			if (bmSignature == null) {
				return MessageFactory.getVoucherMessageToResendFromMPOS(params.getEmail(),
						params.getAuthorizationNumber(), params.getTracingNumber(), params.getUser(),
						params.getTransactionType());
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bmSignature.compress(Bitmap.CompressFormat.PNG, 100, png);
			return MessageFactory.getVoucherMessageToResign(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
					params.getEmail(), params.getAuthorizationNumber(), params.getTracingNumber(), params.getUser(),
					params.getTransactionType());
		}));
	}

	public TransactionDataResult getInfoPOS(TransactionDataRequest params) {
		return getNotSupported();
	}

	public TransactionDataResult login(TransactionDataRequest params) {
		return getNotSupported();
	}

	public TransactionDataResult register(TransactionDataRequest params) {
		return getNotSupported();
	}

	public TransactionDataResult initilizekeys(TransactionDataRequest params) {
		return getNotSupported();
	}

	public TransactionDataResult reverse(TransactionDataRequest params) {
		return getNotSupported();
	}

	public TransactionDataResult doOperHotel(TransactionData params, int operacion) {
		return getNotSupported();
	}

	public TransactionDataResult doReautorizacion(TransactionDataRequest params) {
		return getNotSupported();
	}

	public TransactionDataResult doCancelation(TransactionDataRequest params) {
		return getNotSupported();
	}

	/**
	 * Builds the request, posts it and parses the reply. Never null: a request that cannot be built
	 * or a reply that cannot be read gives -1, a switch that cannot be reached -2.
	 */
	private MobileResponse send(Supplier<String> request) {
		MobileResponse response = new MobileResponse();
		String reply;
		try {
			String message = request.get();
			if (buildConfigDebug) Log.d(TAG, "--> " + message);
			reply = post(getSwitchURL(), message);
			if (buildConfigDebug) Log.d(TAG, "<-- " + reply);
		} catch (IOException e) {
			return getFailure(TransactionDataResult.RESP_CODE_CONEXION_ERROR, "Sin conexión con el switch: " + e.getMessage());
		} catch (RuntimeException e) {
			return getFailure(TransactionDataResult.RESP_CODE_NOT_OK, "Datos de la transacción no válidos: " + e.getMessage());
		}
		try {
			response.fromJSON(reply);
		} catch (RuntimeException e) {
			return getFailure(TransactionDataResult.RESP_CODE_NOT_OK, "Respuesta del switch no válida: " + e.getMessage());
		}
		return response;
	}

	private static MobileResponse getFailure(int code, String description) {
		MobileResponse response = new MobileResponse();
		response.setResponseCode(code);
		response.setDescription(description);
		response.setAuthorizationNumber("");
		response.setIssuerAuthenticationData("");
		response.setIssuerScript("");
		return response;
	}

	private static TransactionDataResult getResult(MobileResponse response) {
		TransactionDataResult result = new TransactionDataResult();
		result.setResponseCode(response.getResponseCode());
		result.setResponseCodeDescription(response.getDescription());
		result.setAuthorizationNumber(response.getAuthorizationNumber());
		return result;
	}

	private static TransactionDataResult getNotSupported() {
		TransactionDataResult result = new TransactionDataResult();
		result.setResponseCode(TransactionDataResult.RESP_CODE_NOT_OK);
		result.setResponseCodeDescription("Operación no disponible en el switch");
		return result;
	}

	private String post(String address, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private String getSwitchURL() {
		String url = context == null ? null
				: PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_PREFERENCES_URL, null);
		return url == null || url.length() == 0 ? getLocalAddress(SWITCH_URL) : url;
	}

	/**
	 * The setting sox.host ("host:port") points a fixed address of the code at this machine: it
	 * replaces the address's host:port. Unset, the address stays.
	 */
	private static String getLocalAddress(String url) {
		String host = System.getProperty("sox.host");
		return host == null || host.length() == 0 ? url : url.replaceFirst("//[^/]+", "//" + host);
	}

	/** The switch takes the expiry as YYMM; chips give YYMMDD. */
	private static String getExpirationDate(TransactionData td) {
		String date = td.getExpirationDate();
		return date != null && date.length() > 4 ? date.substring(0, 4) : date;
	}

	protected static double getAmount(String amount) {
		return amount == null || amount.length() == 0 ? 0 : Double.parseDouble(amount);
	}
}
