package com.sf.upos.reader.idtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataResult;
import com.sf.upos.reader.idtech.IDTechHALReaderImpl.ConnectionType;
import com.zallatia.unimagsdk.StandInCard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The IDTech reader's jobs, over the audio and USB readers, the EMV kernel and the switch. */
public class IDTechHALReaderImplTest extends ReaderTestBase {

	/** The card's GENERATE AC commands. */
	private static List<String> generateAC(StandInCard card) {
		List<String> commands = card.commands();
		commands.removeIf(c -> !c.startsWith("80AE"));
		return commands;
	}

	private TransactionDataResult chipSale(ConnectionType type, StandInCard card) throws Exception {
		StandInCard.insert(card);
		reader(type).startTransaction(activity, sale("100.00", true), 0, callback);
		return next(TransactionDataResult.class, 60);
	}

	@Test
	public void audioChipSaleGoesOnlineAndTheCardAcceptsTheApproval() throws Exception {
		StandInCard card = Cards.masterCard();
		TransactionDataResult result = chipSale(ConnectionType.AUDIO, card);

		assertEquals(result.getResponseCodeDescription(), 0, result.getResponseCode());
		assertTrue(result.getAuthorizationNumber().length() > 0);
		assertEquals(Cards.MASTERCARD, result.getAID());
		List<String> ac = generateAC(card);
		assertEquals(2, ac.size());
		assertTrue(ac.get(0).startsWith("80AE8000"));       // ARQC for the host
		// TC after the approval, CDOL2 = issuer authentication data (ARPC, ARC "00"), ARC "00", ...
		assertTrue(ac.get(1).startsWith("80AE4000"));
		String issuerData = ac.get(1).substring(10, 30);
		assertTrue(issuerData + " / " + ac.get(1), ac.get(1).substring(30).startsWith("3030") && issuerData.endsWith("3030"));
		assertTrue(card.commands().contains("008200000A" + issuerData));
	}

	@Test
	@Config(shadows = ShadowUniPayUsb.class)
	public void usbChipSaleGoesOnlineAndTheCardAcceptsTheApproval() throws Exception {
		ShadowUniPayUsb.attach(activity);
		StandInCard card = Cards.masterCard();
		TransactionDataResult result = chipSale(ConnectionType.USB, card);

		assertEquals(result.getResponseCodeDescription(), 0, result.getResponseCode());
		List<String> ac = generateAC(card);
		assertTrue(ac.get(1).startsWith("80AE4000"));
		// the USB reader's serial reaches the card too (9F1E, last in CDOL1)
		assertTrue(ac.get(0).endsWith("6012345600000000"));
	}
}
