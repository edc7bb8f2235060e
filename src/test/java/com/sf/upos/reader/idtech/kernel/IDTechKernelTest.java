package com.sf.upos.reader.idtech.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.sf.upos.reader.idtech.Cards;
import com.sf.upos.reader.idtech.IDTechHALReaderImpl.ConnectionType;
import com.sf.upos.reader.idtech.ReaderTestBase;
import com.sf.upos.reader.idtech.UniPayReaderAudio;
import com.zallatia.unimagsdk.StandInCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The EMV kernel's rules a chip sale rests on, on the audio reader and the card stand-in. */
public class IDTechKernelTest extends ReaderTestBase {

	private IDTechKernel kernel;
	private StandInCard card;

	/** The kernel over the audio reader, as the IDTech reader builds it (its test makes it current). */
	private void insert(StandInCard card) throws Exception {
		this.card = card;
		StandInCard.insert(card);
		reader(ConnectionType.AUDIO).test(activity, RAW_XML, callback);
		assertTrue(next(Boolean.class, 20));
		kernel = new IDTechKernel(activity, null, RAW_XML, new UniPayReaderAudio(activity, RAW_XML));
	}

	private boolean readEMV(String amount, Runnable user) throws Exception {
		return onWorker(() -> {
			while (!kernel.isReaderConnected()) {
				Thread.sleep(20);
			}
			return kernel.readEMV(amount, "0", 0, "", false);
		}, user);
	}

	private boolean afterHost(String issuerData, String arc, String scripts) throws Exception {
		return onWorker(() -> kernel.retrieveCryptoTwo(true, issuerData, arc, scripts));
	}

	/** The card's last command starting with prefix. */
	private String last(String prefix) {
		List<String> commands = card.commands();
		commands.removeIf(c -> !c.startsWith(prefix));
		return commands.isEmpty() ? null : commands.get(commands.size() - 1);
	}

	private String tvr() {
		return kernel.getCurrentTransaction().getTerminalVerificationResult();
	}

	@Test
	public void applicationSelection() throws Exception {
		// two applications: the cardholder picks the second from the list
		insert(Cards.masterCard().reply("00A4040007" + Cards.MAESTRO, Cards.fci(Cards.MAESTRO, "Maestro", "02")));
		assertTrue(readEMV("50.00", () -> {
			AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
			if (list != null && list.isShowing() && !(list instanceof ProgressDialog)) {
				shadowOf(list).clickOnItem(1);
			}
		}));
		assertEquals(Cards.MAESTRO, kernel.getCurrentTransaction().getAID());
		List<String> commands = card.commands();
		assertEquals("00A4040007" + Cards.MAESTRO, commands.get(commands.indexOf(last("80A8")) - 1));

		// a blocked application ends the read before processing options
		insert(Cards.masterCard().reply("00A4040007" + Cards.MASTERCARD, "6A81"));
		assertFalse(readEMV("50.00", null));
		assertEquals(-15, kernel.getErrorCode());
		assertEquals(null, last("80A8"));
	}

	@Test
	public void processingOptionsAndFirstCryptogramCarryTheCardsLists() throws Exception {
		insert(Cards.masterCard());
		assertTrue(readEMV("50.00", null));
		String un = kernel.getCurrentTransaction().getUnpredictableNumber();
		// PDOL: amount, terminal country, currency, unpredictable number
		assertEquals("80A8000010830E" + "000000005000" + "0484" + "0484" + un, last("80A8"));
		// CDOL1: amount, other amount, country, TVR, currency, date, type, UN, CVM results, serial
		String date = new SimpleDateFormat("yyMMdd").format(new Date());
		assertEquals("80AE800028" + "000000005000" + "000000000000" + "0484" + tvr() + "0484" + date + "00" + un
				+ "1E0300" + "6012345600000000", last("80AE"));
		assertEquals("80", kernel.getCurrentTransaction().getCryptoInfData());

		// CDOL1 alone in one record, CDOL2 in a later one
		insert(Cards.masterCard()
				.reply("00B2020C", Cards.record12(Cards.SIGNATURE_CVM, "0000000000", Cards.tlv("8C", Cards.CDOL1)))
				.reply("00B20114", Cards.tlv("70", Cards.tlv("9F08", "0002") + Cards.tlv("8D", Cards.CDOL2)) + "9000"));
		assertTrue(readEMV("50.00", null));
		assertTrue(kernel.getSmCDOL2().containsValue("02-8A"));

		// the cryptogram in template 77, its bytes holding "77"
		insert(Cards.masterCard().reply("80AE80", Cards.tlv("77", Cards.tlv("9F27", "80") + Cards.tlv("9F36", "0001")
				+ Cards.tlv("9F26", "1122334455667788") + Cards.tlv("9F10", "0110A00003220000")) + "9000"));
		assertTrue(readEMV("50.00", null));
		assertEquals("1122334455667788", kernel.getCurrentTransaction().getCrypto1());
	}

	@Test
	public void cardholderVerification() throws Exception {
		// online PIN is skipped (no PIN pad), the signature is taken
		insert(Cards.masterCard());
		assertTrue(readEMV("50.00", null));
		assertEquals("1E0300", kernel.getCurrentTransaction().getCVMResults());
		assertEquals("10", tvr().substring(4, 6));

		// a method the terminal cannot perform, whose failure fails verification (bit 7 clear):
		// verification failed, and the next rule is not tried
		insert(Cards.masterCard().reply("00B2020C", Cards.record12("000000000000000002000000", "0000000000",
				Cards.tlv("8C", Cards.CDOL1) + Cards.tlv("8D", Cards.CDOL2))));
		assertTrue(readEMV("50.00", null));
		assertEquals("3F0001", kernel.getCurrentTransaction().getCVMResults());
		// verification not successful, and PIN entry required with no PIN pad
		assertEquals("90", tvr().substring(4, 6));

		// two methods that fail and go on to the next: the third, the signature, is taken
		insert(Cards.masterCard().reply("00B2020C", Cards.record12("0000000000000000420342031E03", "0000000000",
				Cards.tlv("8C", Cards.CDOL1) + Cards.tlv("8D", Cards.CDOL2))));
		assertTrue(readEMV("50.00", null));
		assertEquals("1E0300", kernel.getCurrentTransaction().getCVMResults());
	}

	@Test
	public void terminalRiskAndActionAnalysis() throws Exception {
		// the floor limit (100.00) reached marks the TVR; the card is asked for an ARQC
		insert(Cards.masterCard());
		assertTrue(readEMV("100.00", null));
		assertEquals("8000108000", tvr());
		assertTrue(last("80AE").startsWith("80AE80"));

		// the issuer's denial code matches the TVR (offline data authentication not performed):
		// the card is asked for an AAC and the sale ends declined
		insert(Cards.masterCard().reply("00B2020C", Cards.record12(Cards.SIGNATURE_CVM, "8000000000",
				Cards.tlv("8C", Cards.CDOL1) + Cards.tlv("8D", Cards.CDOL2))));
		assertFalse(readEMV("50.00", null));
		assertTrue(last("80AE").startsWith("80AE00"));
		assertEquals(-10, kernel.getErrorCode());
	}

	@Test
	public void secondCryptogramAfterTheHost() throws Exception {
		// approved: issuer authentication, script 71, TC, script 72
		insert(Cards.masterCard().reply("84DA", "9000").reply("8418", "9000"));
		assertTrue(readEMV("50.00", null));
		String script71 = Cards.tlv("71", Cards.tlv("9F18", "00000001") + Cards.tlv("86", "84DA9F580A0102030405060708090A"));
		String script72 = Cards.tlv("72", Cards.tlv("9F18", "00000002") + Cards.tlv("86", "841800000400000000"));
		assertTrue(afterHost("11223344556677883030", "3030", script71 + script72));
		List<String> commands = card.commands();
		assertEquals(List.of("008200000A11223344556677883030", "84DA9F580A0102030405060708090A"),
				commands.subList(commands.indexOf(last("0082")), commands.indexOf(last("0082")) + 2));
		assertTrue(last("80AE").startsWith("80AE4000" + "15" + "11223344556677883030" + "3030"));
		assertEquals("841800000400000000", commands.get(commands.size() - 1));
		assertEquals("40", kernel.getCurrentTransaction().getCryptoInfData());
		assertEquals("2000000001", kernel.getCurrentTransaction().getIssScriptRes71());

		// declined by the host ("51"): the card is asked for an AAC
		insert(Cards.masterCard());
		assertTrue(readEMV("50.00", null));
		afterHost("", "3531", "");
		assertTrue(last("80AE").startsWith("80AE0000" + "15" + "00000000000000000000" + "3531"));
	}
}
