/*
 * Declares the operations a payment switch connector offers, from setup (context, POS info, login,
 * registration, key initialisation) to purchases, reversals, cancellations, signatures and
 * reports. Most take a TransactionDataRequest and return a TransactionDataResult. ConnectorMngr
 * keeps one implementation per ID and calls setBuildConfigDebug on each of them when logging is
 * switched.
 */
package com.sf.connectors;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import ralmelin.mobile.messaging.MobileResponse;

public interface ISwitchConnector {
	public final static String SHARED_PREFERENCES_URL = "SwitchWebServicesURL";
	
	public void setContext(Activity context);
	public TransactionDataResult getInfoPOS(TransactionDataRequest params);
	public TransactionDataResult login(TransactionDataRequest params);
	public TransactionDataResult register(TransactionDataRequest params);
	public TransactionDataResult initilizekeys(TransactionDataRequest params);
	/**
	 * doCheckin and doPurchase differ from the rest because they take TransactionData and return a
	 * MobileResponse.
	 */
	public MobileResponse doCheckin(TransactionData params);
	public MobileResponse doPurchase(TransactionData params);
	public TransactionDataResult doDevolution(TransactionDataRequest params);
	public TransactionDataResult reverse(TransactionDataRequest params);
	public TransactionDataResult doOperHotel(TransactionData params, int operacion);
	public TransactionDataResult doReautorizacion(TransactionDataRequest params);
	public TransactionDataResult doCancelation(TransactionDataRequest params);
	public TransactionDataResult signTransaction(Bitmap bmSignature, TransactionDataRequest params);
	public TransactionDataResult getReportTransaction(TransactionDataRequest params);
	public void setBuildConfigDebug(boolean buildConfigDebug);
	 
}
