package com.sf.connectors;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import ralmelin.mobile.messaging.MobileResponse;

public class MTTConnectorTLV implements ISwitchConnector {
	public void setContext(Activity context) {}
	public TransactionDataResult getInfoPOS(TransactionDataRequest params) { return new TransactionDataResult(); }
	public TransactionDataResult login(TransactionDataRequest params) { return new TransactionDataResult(); }
	public TransactionDataResult register(TransactionDataRequest params) { return new TransactionDataResult(); }
	public TransactionDataResult initilizekeys(TransactionDataRequest params) { return new TransactionDataResult(); }
	public MobileResponse doCheckin(TransactionData params) { return new MobileResponse(); }
	public MobileResponse doPurchase(TransactionData params) { return new MobileResponse(); }
	public TransactionDataResult doDevolution(TransactionDataRequest params) { return new TransactionDataResult(); }
	public TransactionDataResult reverse(TransactionDataRequest params) { return new TransactionDataResult(); }
	public TransactionDataResult doOperHotel(TransactionData params, int operacion) { return new TransactionDataResult(); }
	public TransactionDataResult doReautorizacion(TransactionDataRequest params) { return new TransactionDataResult(); }
	public TransactionDataResult doCancelation(TransactionDataRequest params) { return new TransactionDataResult(); }
	public TransactionDataResult signTransaction(Bitmap bmSignature, TransactionDataRequest params) { return new TransactionDataResult(); }
	public TransactionDataResult getReportTransaction(TransactionDataRequest params) { return new TransactionDataResult(); }
	public void setBuildConfigDebug(boolean buildConfigDebug) {}
}
