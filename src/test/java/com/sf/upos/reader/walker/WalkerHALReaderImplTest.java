/*
 * Drives sales on the reader ReaderMngr gives for walker. EmvSwipeController.swipe or insert sets
 * the card for the next sale, and walkerSale starts it and waits for the callback's answer of the
 * given type. A plain swipe answers with TransactionData for the screen, while rejected swipes and
 * chip sales answer with TransactionDataResult.
 */
package com.sf.upos.reader.walker;

import com.bbpos.emvswipe.EmvSwipeController;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;
import com.sf.upos.reader.idtech.ReaderTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WalkerHALReaderImplTest extends ReaderTestBase {

	/** A Visa chip: PAN, track 2, name, expiry, PAN sequence, AIP, AID, IAD, ARQC, CID, ATC. */
	static final String VISA_CHIP = "5A084111111111111111" + "57134111111111111111D25122010000000000000F"
			+ "5F200A504552455A2F4A55414E" + "5F24032512315F340101" + "82021C00" + "8407A0000000031010"
			+ "9F100706010A03A00000" + "9F26081122334455667788" + "9F270180" + "9F36020001";

	/**
	 * answer is the class the callback's answer is expected to have.
	 */
	private <T> T walkerSale(String amount, Class<T> answer) throws InterruptedException {
		TransactionDataRequest request = sale(amount, false);
		request.setLatitud("19.4326");
		request.setLongitud("-99.1332");
		// The reader is looked up by name on each sale.
		ReaderMngr.getReader("walker").startTransaction(activity, request, 30000, callback);
		return next(answer, 20);
	}

	@Test
	public void swipeHandsTheCardToTheScreen() throws Exception {
		EmvSwipeController.swipe("%B4111111111111111^PEREZ/JUAN^2512101000000000000?", ";4111111111111111=25121010000000000000?");
		TransactionData card = walkerSale("150.00", TransactionData.class);
		// The first six and last four digits stay visible.
		assertEquals("411111XXXXXX1111", card.getRawPAN());
		assertEquals("PEREZ/JUAN", card.getCardHolderName());
		assertEquals("2512", card.getExpirationDate());
		assertEquals("150.00", card.getAmount());
		assertEquals(1, card.getPosEntryMode());
	}

	@Test
	public void aSaleWithoutAmountEndsWithAnError() throws Exception {
		TransactionDataResult result = walkerSale(null, TransactionDataResult.class);
		assertEquals(-1, result.getResponseCode());
	}

	@Test
	public void swipedChipCardMustBeInserted() throws Exception {
		// Only track 2 is given; track 1 is null.
		EmvSwipeController.swipe(null, ";5500000000000004=27012010000000000000?");
		TransactionDataResult result = walkerSale("20.00", TransactionDataResult.class);
		assertEquals(Constants.INVALID_SERVICE_CODE, result.getResponseCodeDescription());
	}

	@Test
	public void chipSaleGoesOnlineAndTheCardTakesTheAnswer() throws Exception {
		EmvSwipeController.insert(VISA_CHIP);
		TransactionDataResult approved = walkerSale("150.00", TransactionDataResult.class);
		assertEquals(approved.getResponseCodeDescription(), 0, approved.getResponseCode());
		// The approved and declined TLV responses differ only in their last byte.
		assertEquals("8A023030", approved.getTLVResponse());
		assertEquals("************1111", approved.getMaskedPAN());
		assertEquals("chip", approved.getPosEntryMode());

		// Blocking the PAN makes the same chip, inserted again, come back declined.
		servers.pagos.bloquear("4111111111111111");
		EmvSwipeController.insert(VISA_CHIP);
		TransactionDataResult declined = walkerSale("150.00", TransactionDataResult.class);
		assertEquals(-1, declined.getResponseCode());
		assertEquals("8A023031", declined.getTLVResponse());
		assertEquals("Tarjeta restringida", declined.getResponseCodeDescription());
	}
}
