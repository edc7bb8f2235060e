/*
 * Drives IDTechHALReaderImpl against the Cards fixtures, taking its callbacks from
 * ReaderTestBase's queue. Chip sales over audio and USB must be approved and leave two GENERATE AC
 * commands in the card's command log. Key initialisation is a two-step exchange that must come
 * before swiped reads. test() on an audio reader without configuration asks the user, then keeps
 * the profile it found. USB tests install ShadowUniPayUsb and attach it to the activity before the
 * reader is built.
 */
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
		// removeIf works in place, so commands() must return a list that allows removal; only
		// commands starting with "80AE" stay, in the order sent.
		List<String> commands = card.commands();
		commands.removeIf(c -> !c.startsWith("80AE"));
		return commands;
	}

	/**
	 * Inserts the card before starting the chip sale of 100.00, then waits up to 60 s for the
	 * result callback.
	 */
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
		// Skipping the first 10 characters, the next 20 of the second command are taken as issuer
		// data. The same 20 characters must also reach the card after "008200000A".
		String issuerData = ac.get(1).substring(10, 30);
		assertTrue(issuerData + " / " + ac.get(1), ac.get(1).substring(30).startsWith("3030") && issuerData.endsWith("3030"));
		assertTrue(card.commands().contains("008200000A" + issuerData));
	}

	@Test
	@Config(shadows = ShadowUniPayUsb.class)
	public void usbChipSaleGoesOnlineAndTheCardAcceptsTheApproval() throws Exception {
		// The USB shadow is attached to the activity before chipSale builds the reader.
		ShadowUniPayUsb.attach(activity);
		StandInCard card = Cards.masterCard();
		TransactionDataResult result = chipSale(ConnectionType.USB, card);

		assertEquals(result.getResponseCodeDescription(), 0, result.getResponseCode());
		List<String> ac = generateAC(card);
		assertTrue(ac.get(1).startsWith("80AE4000"));
		// the USB reader's serial reaches the card too (9F1E, last in CDOL1)
		assertTrue(ac.get(0).endsWith("6012345600000000"));
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> keysinitialize(IDTechHALReaderImpl reader, String... config) throws Exception {
		Map<String, String> event = new HashMap<String, String>();
		for (int i = 0; i < config.length; i += 2) {
			event.put(config[i], config[i + 1]);
		}
		reader.keysinitialize(activity, sale("0", false), event, callback);
		return next(Map.class, 60);
	}

	/** Key initialisation: the reader's serial goes out, the host's key comes back. */
	private void initialise(IDTechHALReaderImpl reader) throws Exception {
		Map<String, String> init = keysinitialize(reader, "event", "init");
		assertEquals("init", init.get("Event"));
		assertEquals(StandInCard.readerSerial, init.get("serial"));
		// Echoes the serial from the init step back with key data, a crc and a KSN; the reader
		// must answer "OK".
		Map<String, String> response = keysinitialize(reader, "event", "response", "serial", init.get("serial"),
				"data", "6AC292FAA1315B4D858AB3A3D7D5933A", "crc", "1A2B", "ksn", "FFFF9876543210E00001");
		assertEquals("OK", response.get("Response"));
	}

	private Object swipe(IDTechHALReaderImpl reader, StandInCard card) throws Exception {
		StandInCard.insert(card);
		reader.startTransaction(activity, sale("50.00", false), 0, callback);
		return next(Object.class, 60);
	}

	@Test
	public void keyInitialisationOpensTheAudioReaderToSwipedCards() throws Exception {
		IDTechHALReaderImpl reader = reader(ConnectionType.AUDIO);
		// Before initialisation a swipe is refused with a result instead of card data, hence the
		// cast.
		TransactionDataResult refused = (TransactionDataResult) swipe(reader, Cards.stripeCard());
		assertEquals("Lector no inicializado", refused.getResponseCodeDescription());

		initialise(reader);
		TransactionData swiped = (TransactionData) swipe(reader, Cards.stripeCard());
		assertEquals(Cards.PAN, swiped.getRawPAN());
		// The swiped track II keeps "=" between the PAN and the rest.
		assertEquals(Cards.PAN + "=301210112345000000", swiped.getTrackII());
		assertEquals("PRUEBA/TARJETA", swiped.getCardHolderName());

		// a chip card must be inserted, not swiped
		TransactionDataResult chip = (TransactionDataResult) swipe(reader, Cards.masterCard());
		assertEquals(-6, chip.getResponseCode());
	}

	@Test
	@Config(shadows = ShadowUniPayUsb.class)
	public void usbReaderIsInitialisedAndReadsASwipedCard() throws Exception {
		ShadowUniPayUsb.attach(activity);
		IDTechHALReaderImpl reader = reader(ConnectionType.USB);
		initialise(reader);
		TransactionData swiped = (TransactionData) swipe(reader, Cards.stripeCard());
		assertEquals(Cards.PAN + "=301210112345000000", swiped.getTrackII());

		// no card within the wait: the card read before is not handed on again
		assertTrue(swipe(reader, null) instanceof TransactionDataResult);
	}

	@Test
	public void testAutoConfiguresAnAudioReaderThatDoesNotConnect() throws Exception {
		IDTechHALReaderImpl reader = reader(ConnectionType.AUDIO);
		// no configuration XML: the reader does not connect, and the user is asked
		reader.test(activity, 0, callback);
		AlertDialog question = null;
		// Idles the main looper for up to 20 s until the latest dialog is not a progress dialog.
		// If none comes, question stays null and the click below throws.
		for (long end = System.currentTimeMillis() + 20000; question == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			question = latest != null && !(latest instanceof android.app.ProgressDialog) ? latest : null;
			Thread.sleep(50);
		}
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(next(Boolean.class, 60));

		// the profile found is kept: the reader connects with it from then on
		reader.test(activity, 0, callback);
		assertTrue(next(Boolean.class, 20));
	}
}
