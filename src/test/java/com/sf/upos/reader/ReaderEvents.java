package com.sf.upos.reader;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/** A screen's HALReaderCallback for the reader tests: keeps what the reader hands back. */
public class ReaderEvents implements HALReaderCallback {

	public final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

	public void onFinishedInit(Map<String, String> mData) { events.add(mData); }
	public void onSwipedCard(TransactionData tData) { events.add(tData); }
	public void onFinishedTransaction(TransactionDataResult r) { events.add(r == null ? "null" : r); }
	public TransactionDataResult onBrokenTransaction(String transactionID) { return new TransactionDataResult(); }
	public void onTestResult(boolean success) { events.add(success); }

	/** The next event, running the UI thread's queue (dialogs) while the reader works. */
	public Object next() throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object e = events.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (e != null) return e;
		}
		throw new AssertionError("the reader answered nothing");
	}
}
