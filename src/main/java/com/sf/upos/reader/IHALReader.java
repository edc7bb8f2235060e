/*
 * Contract for each card-reader hardware implementation: report its name, test for presence, start
 * a transaction and initialize keys, reporting back through HALReaderCallback.
 */
package com.sf.upos.reader;

import android.app.Activity;

import java.util.Map;

public interface IHALReader {
	
	String getHardwareName();
	boolean test(Activity _activity,int rawXmlID,HALReaderCallback cb);
	void setBuildConfigDebug(boolean value);
	void startTransaction(Activity _activity,TransactionDataRequest request,int timeout,HALReaderCallback hCb);
	String keysinitialize(Activity _activity,TransactionDataRequest request, Map<String,String> mData, HALReaderCallback cb);
}
