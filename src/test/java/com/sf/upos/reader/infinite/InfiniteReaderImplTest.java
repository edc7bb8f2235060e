/*
 * Runs chip sales through InfiniteReaderImpl with AudioReader's inserted card. chipSale inserts
 * the ATR and chip data, starts the sale and waits for the result, and each test ends by removing
 * the card. The second test swaps the switch connector for one that removes the card after the
 * host has answered.
 */
package com.sf.upos.reader.infinite;

import com.mirivo.audioreader.AudioReader;
import com.mirivo.audioreaderemv.util.HexUtil;
import com.sf.connectors.MTTConnector;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;
import com.sf.upos.reader.idtech.ReaderTestBase;

import org.junit.After;
import org.junit.Test;

import ralmelin.mobile.messaging.MobileResponse;

import static org.junit.Assert.assertEquals;

public class InfiniteReaderImplTest extends ReaderTestBase {

	/** T=1 ATR, then the chip's data: PAN, track 2, name, expiry, PAN sequence, AIP, AID, IAD, ARQC, CID, ATC. */
	public static final byte[] ATR = HexUtil.hexStringToByteArray("3B E9 00 00 81 31 FE 45 4A 43 4F 50 34 31 56 32 32 31 9D", ' ');
	/**
	 * Hex pairs separated by spaces, parsed with ' ' as the separator.
	 */
	public static final byte[] VISA_CHIP = HexUtil.hexStringToByteArray("5A084111111111111111"
			+ "57134111111111111111D25122010000000000000F" + "5F200A504552455A2F4A55414E" + "5F24032512315F340101"
			+ "82021C00" + "8407A0000000031010" + "9F100706010A03A00000" + "9F26081122334455667788" + "9F270180"
			+ "9F36020001", ' ');

	@After
	public void pullCard() {
		// So no card carries over into the next test.
		AudioReader.removeCard();
	}

	private TransactionDataResult chipSale(IHALReader reader) throws InterruptedException {
		TransactionDataRequest request = sale("150.00", true);
		request.setTransactionID("1002");
		request.setTerminalID("12345678");
		request.setLatitud("19.4326");
		request.setLongitud("-99.1332");
		// Inserted before startTransaction, so the card is already there when the sale starts.
		AudioReader.insertCard(ATR, VISA_CHIP);
		reader.startTransaction(activity, request, 30000, callback);
		return next(TransactionDataResult.class, 20);
	}

	@Test
	public void chipSaleApprovedOnlineAndConfirmedByTheCard() throws Exception {
		TransactionDataResult result = chipSale(ReaderMngr.getReader("infinite"));
		// The description becomes the failure message when the code is not 0.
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
				// The approval is returned only after the card is gone, so the reader meets a
				// missing card when it resumes.
				AudioReader.removeCard();
				return approved;
			}
		});
		TransactionDataResult result = chipSale(reader);
		assertEquals(-3, result.getResponseCode());
		// The result still carries the transaction ID set in chipSale.
		assertEquals("1002", result.getTransactionID());
	}
}
