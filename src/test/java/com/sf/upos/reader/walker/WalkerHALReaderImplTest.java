package com.sf.upos.reader.walker;

import android.app.Activity;

import com.bbpos.emvswipe.EmvSwipeController;
import com.sf.connectors.ConnectorMngr;
import com.sf.upos.reader.ReaderEvents;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WalkerHALReaderImplTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ReaderEvents screen = new ReaderEvents();

	private void sale(String amount) {
		WalkerHALReaderImpl reader = new WalkerHALReaderImpl();
		reader.setSwitchConnector(ConnectorMngr.getConnectorByID("mtt_tlv"));
		TransactionDataRequest request = new TransactionDataRequest();
		request.setTransactionID("1001");
		request.setAmount(amount);
		request.setUser("cajero1");
		reader.startTransaction(activity, request, 30000, screen);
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
}
