/*
 * Callbacks a card reader uses to report initialization, a swiped card, the transaction outcome,
 * failures and test results.
 */
package com.sf.upos.reader;

import java.util.Map;

public interface HALReaderCallback {

	public void onFinishedInit(Map<String, String> mData);
	
	public void onSwipedCard(final TransactionData tData);
	
	public void onFinishedTransaction(TransactionDataResult tDataResult);
	
	public TransactionDataResult onBrokenTransaction(String errorMessage);
	
	public void onTestResult(boolean success);
}
