package com.sf.upos.reader.idtech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;
import com.sf.connectors.ConnectorMngr;
import com.zallatia.unimagsdk.StandInCard;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IDTechHALReaderImplTest {

	final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	final HALReaderCallback callback = new HALReaderCallback() {
		public void onFinishedInit(Map<String, String> mData) { events.add(mData); }
		public void onSwipedCard(TransactionData tData) { events.add(tData); }
		public void onFinishedTransaction(TransactionDataResult r) { events.add(r); }
		public TransactionDataResult onBrokenTransaction(String id) { return new TransactionDataResult(); }
		public void onTestResult(boolean success) { events.add(success); }
	};

	Object next(long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Object e = events.poll(20, TimeUnit.MILLISECONDS);
			if (e != null) return e;
		}
		throw new AssertionError("no callback");
	}

	@Test
	public void chipSale() throws Exception {
		ShadowLog.stream = System.out; com.sf.upos.reader.idtech.kernel.IDTechKernel.setBuildConfigDebug(true);
		StandInCard.insert(Cards.masterCard());
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		IDTechHALReaderImpl reader = new IDTechHALReaderImpl(IDTechHALReaderImpl.ConnectionType.AUDIO);
		reader.setSwitchConnector(ConnectorMngr.getConnectorByID("mtt"));
		TransactionDataRequest req = new TransactionDataRequest();
		req.setAmount("100.00"); req.setFeeAmount("0"); req.setTransactionID("1"); req.setChipReading(true);
		req.setRawXmlID(net.zaltatix.sox.R.raw.idt_unimagcfg_default);
		reader.startTransaction(act, req, 0, callback);
		Object r = next(60);
		System.out.println("RESULT " + ((TransactionDataResult) r).getResponseCode() + " " + ((TransactionDataResult) r).getResponseCodeDescription());
	}
}
