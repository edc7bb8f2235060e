package com.sf.upos.reader.walker;

import android.app.Activity;

import com.bbpos.emvswipe.EmvSwipeController;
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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WalkerHALReaderImplTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ReaderEvents screen = new ReaderEvents();
	private final Servidores bank = Servidores.iniciar();

	public WalkerHALReaderImplTest() throws Exception {
	}

	@After
	public void stop() {
		bank.detener();
	}

	private void sale(String amount) {
		TransactionDataRequest request = new TransactionDataRequest();
		request.setTransactionID("1001");
		request.setAmount(amount);
		request.setUser("cajero1");
		request.setLatitud("19.4326");
		request.setLongitud("-99.1332");
		ReaderMngr.getReader("walker").startTransaction(activity, request, 30000, screen);
	}

	@Test
	public void swipeHandsTheCardToTheScreen() throws Exception {
		EmvSwipeController.swipe("%B4111111111111111^PEREZ/JUAN^2512101000000000000?", ";4111111111111111=25121010000000000000?");
		sale("150.00");
		TransactionData card = (TransactionData) screen.next();
		assertEquals("411111XXXXXX1111", card.getRawPAN());
		assertEquals("PEREZ/JUAN", card.getCardHolderName());
		assertEquals("2512", card.getExpirationDate());
		assertEquals("150.00", card.getAmount());
		assertEquals(1, card.getPosEntryMode());
	}

	@Test
	public void swipedChipCardMustBeInserted() throws Exception {
		EmvSwipeController.swipe(null, ";5500000000000004=27012010000000000000?");
		sale("20.00");
		TransactionDataResult result = (TransactionDataResult) screen.next();
		assertEquals(Constants.INVALID_SERVICE_CODE, result.getResponseCodeDescription());
	}

	/** A Visa chip: PAN, track 2, name, expiry, PAN sequence, AIP, AID, IAD, ARQC, CID, ATC. */
	static final String VISA_CHIP = "5A084111111111111111" + "57134111111111111111D25122010000000000000F"
			+ "5F200A50455245 5A2F4A55414E".replace(" ", "") + "5F24032512315F340101" + "82021C00" + "8407A0000000031010"
			+ "9F100706010A03A00000" + "9F26081122334455667788" + "9F270180" + "9F36020001";

	@Test
	public void chipSaleGoesOnlineAndTheCardTakesTheAnswer() throws Exception {
		EmvSwipeController.insert(VISA_CHIP);
		sale("150.00");
		TransactionDataResult approved = (TransactionDataResult) screen.next();
		assertEquals(approved.getResponseCodeDescription(), 0, approved.getResponseCode());
		assertEquals("8A023030", approved.getTLVResponse());
		assertEquals("************1111", approved.getMaskedPAN());
		assertEquals("chip", approved.getPosEntryMode());

		bank.pagos.bloquear("4111111111111111");
		EmvSwipeController.insert(VISA_CHIP);
		sale("150.00");
		TransactionDataResult declined = (TransactionDataResult) screen.next();
		assertEquals(-1, declined.getResponseCode());
		assertEquals("8A023031", declined.getTLVResponse());
		assertEquals("Tarjeta restringida", declined.getResponseCodeDescription());
	}
}
