package com.sf.upos.reader.infinite;

import android.app.Activity;

import com.mirivo.audioreader.AudioReader;
import com.mirivo.audioreaderemv.util.HexUtil;
import com.sf.connectors.MTTConnector;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderEvents;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import net.zaltatix.stubs.Servidores;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralmelin.mobile.messaging.MobileResponse;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InfiniteReaderImplTest {

	/** T=1 ATR, then the chip's data: PAN, track 2, name, expiry, PAN sequence, AIP, AID, IAD, ARQC, CID, ATC. */
	private static final byte[] ATR = HexUtil.hexStringToByteArray("3B E9 00 00 81 31 FE 45 4A 43 4F 50 34 31 56 32 32 31 9D", ' ');
	private static final byte[] VISA_CHIP = HexUtil.hexStringToByteArray("5A084111111111111111"
			+ "57134111111111111111D25122010000000000000F" + "5F200A504552455A2F4A55414E" + "5F24032512315F340101"
			+ "82021C00" + "8407A0000000031010" + "9F100706010A03A00000" + "9F26081122334455667788" + "9F270180"
			+ "9F36020001", ' ');

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ReaderEvents screen = new ReaderEvents();
	private final Servidores bank = Servidores.iniciar();

	public InfiniteReaderImplTest() throws Exception {
	}

	@After
	public void stop() {
		bank.detener();
		AudioReader.removeCard();
	}

	private TransactionDataResult sale(IHALReader reader) throws InterruptedException {
		TransactionDataRequest request = new TransactionDataRequest();
		request.setTransactionID("1002");
		request.setTerminalID("12345678");
		request.setAmount("150.00");
		request.setFeeAmount("0.00");
		request.setUser("cajero1");
		request.setLatitud("19.4326");
		request.setLongitud("-99.1332");
		AudioReader.insertCard(ATR, VISA_CHIP);
		reader.startTransaction(activity, request, 30000, screen);
		return (TransactionDataResult) screen.next();
	}

	@Test
	public void chipSaleApprovedOnlineAndConfirmedByTheCard() throws Exception {
		TransactionDataResult result = sale(ReaderMngr.getReader("infinite"));
		assertEquals(result.getResponseCodeDescription(), 0, result.getResponseCode());
		assertEquals("************1111", result.getMaskedPAN());
		assertEquals("A0000000031010", result.getAID());
		assertEquals("PEREZ/JUAN", result.getCardHolderName());
	}

	@Test
	public void cardPulledDuringTheOnlineStepIsReversed() throws Exception {
		InfiniteReaderImpl reader = new InfiniteReaderImpl();
		reader.setSwitchConnector(new MTTConnector() {
			public MobileResponse doPurchase(TransactionData td) {
				MobileResponse approved = super.doPurchase(td);
				AudioReader.removeCard();
				return approved;
			}
		});
		TransactionDataResult result = sale(reader);
		assertEquals(-3, result.getResponseCode());
		assertEquals("1002", result.getTransactionID());
	}
}
