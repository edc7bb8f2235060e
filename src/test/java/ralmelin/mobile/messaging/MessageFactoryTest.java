/*
 * Checks that the messaging layer's JSON survives a round trip. Each MessageFactory request is
 * unwrapped from its MobileRequest envelope, its message type is asserted, and the inner payload
 * is parsed back into a message class whose fields are compared with the values passed in. The
 * first test sends the approvable requests through ApprovableMessageFactory and collects the
 * mismatches in a table. The second parses the other request kinds directly and nests
 * PrintingInfo, AuthDetail, AuthDetailList and MobileResponse JSON inside one another to check
 * that reply fields survive. The helpers payload, read and card hold the steps both tests share.
 */
package ralmelin.mobile.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Test;

/** Round trips: each request MessageFactory builds, read back as the switch reads it; each reply. */
public class MessageFactoryTest {

	private static final String PAN = "4111111111111111";

	/**
	 * Fails unless the envelope's message type equals type, so each table row also pins which type
	 * code a builder stamps on its request; the returned string is the payload that the message
	 * classes parse.
	 */
	private static String payload(String request, int type) {
		MobileRequest envelope = new MobileRequest();
		envelope.fromJSON(request);
		assertEquals(type, envelope.getMessageType());
		return envelope.getMessage();
	}

	/** user|rrc|amount|authorization as the parsed request gives them back. */
	private static String read(String request, int type, Class<?> expected) {
		// The factory picks the concrete class from the type and payload, and the next assert
		// catches a payload that parses into the wrong message kind.
		ApprovableMessage m = ApprovableMessageFactory.buildApprovableMessage(type, payload(request, type));
		assertEquals(expected, m.getClass());
		// The last two codes are joined without a separator: "A1A1" means both carried A1, "A1"
		// means one of them printed empty, and a trailing "|" means both did; a null field prints
		// as "null", as in the Initialization row.
		return m.getUser() + "|" + m.getRetrievalReferenceCode() + "|" + m.getAmount() + "|" + m.getAuthorizationNumber()
				+ m.getOriginalAuthorizationCode();
	}

	/**
	 * Type 5 gives a purchase, 32 a reverse purchase and 19 a check-in; any other value, 44 in the
	 * tests, gives a reverse check-in, which ends with room "101" as checked after the loop.
	 */
	private static String card(int type) {
		switch (type) {
		case 5:
			return MessageFactory.getPurchaseMessage(PAN, "2512", PAN + "=2512", "tk", 150.5, 10, 2, "u", "1", "2", "r", "qc",
					"aid", "484", "N", 0, 1, 0, "tvr", "atc", "aip", "unn", "iad", "cvm", "01", "z", "1", "123", "a", "b",
					"80", "m", "w", "t", "f1", "f2", "f3");
		case 32:
			return MessageFactory.getReversePurchaseMessage(PAN, "2512", PAN + "=2512", "tk", 150.5, 10, 2, "u", "1", "2",
					"r", "qc", "aid", "484", "N", 0, 1, 0, "tvr", "atc", "aip", "unn", "iad", "cvm", "01", "z", "A1");
		case 19:
			return MessageFactory.getCheckInMessage(PAN, "2512", PAN + "=2512", "tk", 150.5, 10, 2, "u", "1", "2", "r", "qc",
					"aid", "484", "N", 0, 1, 0, "tvr", "atc", "aip", "unn", "iad", "cvm", "01", "z", "1", "123", "a", "b", "80",
					"101");
		default:
			return MessageFactory.getReverseCheckInMessage(PAN, "2512", PAN + "=2512", "tk", 150.5, 10, 2, "u", "1", "2", "r",
					"qc", "aid", "484", "N", 0, 1, 0, "tvr", "atc", "aip", "unn", "iad", "cvm", "01", "z", "1", "123", "a", "b",
					"80", "101");
		}
	}

	@Test
	public void switchReadsBackEveryApprovableRequest() {
		// Each row holds a request string, its expected type, its expected class and its expected
		// read() string. Type 32 appears with both ReversePurchase and ReverseMessage, so the
		// factory must tell these apart by payload, not by type alone.
		Object[][] cases = {
				{ card(5), 5, PurchaseMessage.class, "u|r|150.5|" },
				{ card(19), 19, CheckIn.class, "u|r|150.5|" },
				{ card(44), 44, ReverseCheckin.class, "u|r|150.5|" },
				{ card(32), 32, ReversePurchase.class, "u|r|150.5|A1" },
				{ MessageFactory.getReverseMessageEx("r", "d", "u", "r0", "V"), 32, ReverseMessage.class, "u|r|0.0|" },
				{ MessageFactory.getReverseMessage("r", "d", "u", "r0"), 14, ReverseMessage.class, "u|r|0.0|" },
				{ MessageFactory.getCancelationMessage("r", "A1", 150.5, "u", "n", "1", "484", "1", "2"), 15,
						CancelationMessage.class, "u|r|150.5|A1" },
				{ MessageFactory.getDevolutionMessageEx("r", "A1", 150.5, "u", "n", "1", "484", "1", "2"), 26,
						CancelationMessage.class, "u|r|150.5|A1" },
				{ MessageFactory.getDevolutionMessage(150.5, "0", "N", PAN, "484", "2512", "n", "A1", "1", "r", "tk", "tr", "u"),
						26, Devolution.class, "u|r|150.5|A1" },
				{ MessageFactory.getAdjustTipMessage(150.5, 10.0, "n", "r", "u", 1), 29, AdjustTip.class, "u|r|150.5|" },
				{ MessageFactory.getReprintMessage("484", "n", "r", "u"), 27, Reprint.class, "u|r|0.0|" },
				{ MessageFactory.getCheckOutMessage(150.5, "u", "r", "101"), 20, CheckOut.class, "u|r|150.5|" },
				{ MessageFactory.getReauthMessage(150.5, "u", "r", "101"), 20, CheckOut.class, "u|r|150.5|" },
				{ MessageFactory.getReverseCheckoutMessage(150.5, "u", "r", "101"), 43, ReverseCheckout.class, "u|r|150.5|" },
				{ MessageFactory.getInitializationMessage("tk", "u"), 28, Initialization.class, "u|null|0.0|" },
				{ MessageFactory.getCancelCheckOutMessage(150.5, "u", "r", "101", "A1"), 42, CheckOutCancelation.class,
						"u|r|0.0|A1A1" },
				{ MessageFactory.getCancelCheckInMessage(150.5, "u", "r", "101", "A1"), 24, CheckInCancelation.class, "u|r|0.0|A1A1" },
				{ MessageFactory.getCheckInCancelationMessage("A1", "r", "101", "u"), 24, CheckInCancelation.class, "u|r|0.0|A1A1" },
				{ MessageFactory.getAdjustCheckInMessage(150.5, "u", "r", "101", "A1"), 40, AdjustCheckOut.class, "u|r|150.5|A1" },
				{ MessageFactory.getAdjustCheckOutMessage(150.5, "u", "r", "101", "A1"), 21, AdjustCheckOut.class, "u|r|150.5|A1" },
				{ MessageFactory.getAdjustPurchaseMessage(150.5, "u", "r", "101", "A1"), 45, AdjustCheckOut.class, "u|r|150.5|A1" },
		};
		// Failures are gathered rather than asserted row by row, so one run lists every
		// mismatching type. Only RuntimeExceptions are collected; a wrong type or class fails
		// through assertEquals with an AssertionError, which ends the test at that row.
		String failures = "";
		for (Object[] c : cases) {
			try {
				String got = read((String) c[0], (Integer) c[1], (Class<?>) c[2]);
				failures += got.equals(c[3]) ? "" : c[1] + " " + got + "\n";
			} catch (RuntimeException e) {
				failures += c[1] + " " + e + "\n";
			}
		}
		assertEquals("", failures);
		// The room number is not part of read(), so it is checked separately on the reverse
		// check-in that card(44) built with "101".
		ReverseCheckin reverse = (ReverseCheckin) ApprovableMessageFactory.buildApprovableMessage(44, payload(card(44), 44));
		assertEquals("101", reverse.getRoomNumber());
	}

	@Test
	public void otherRequestsAndTheRepliesKeepTheirFields() {
		PurchaseMessageTLV tlv = new PurchaseMessageTLV();
		tlv.fromJSON(payload(MessageFactory.getPurchaseMessageTLV(150.5, 10, 2, "u", "1", "2", "r", "484", 0, 1, 0, "1", "123",
				"a", "b", "5A084111111111111111", "ksn", "t1", "t2"), 46));
		ReportRequest report = new ReportRequest();
		report.fromJSON(payload(MessageFactory.getReportRequestMessage("u", "n", "D", "20250101"), 35));
		Voucher voucher = new Voucher();
		voucher.fromJSON(payload(MessageFactory.getVoucherMessageToResendFromMPOS("e@x.mx", "A1", "ext", "u", "V"), 38));
		// Values run 1, 3, 5 and so on; at i=64 the value 129 casts to -127, so the signature
		// round trip also covers bytes with the sign bit set.
		byte[] sign = new byte[120];
		for (int i = 0; i < sign.length; i++) {
			sign[i] = (byte) (i * 2 + 1);
		}
		AuthorizedVoucherMessage signed = new AuthorizedVoucherMessage();
		signed.fromJSON(payload(MessageFactory.getGenerateVoucherMessage("n", "e@x.mx", "A1", "r", sign), 12));
		assertArrayEquals(sign, signed.getSign());
		// Only the authorization number, reference code and user are set; the expected string
		// shows the authorization number coming back through getOriginalAuthorizationCode after
		// toJSON and fromJSON.
		CheckOutCancelation cancel = new CheckOutCancelation();
		cancel.setAuthorizationNumber("A1");
		cancel.setRetrievalReferenceCode("r");
		cancel.setUser("u");
		CheckOutCancelation cancelRead = new CheckOutCancelation();
		cancelRead.fromJSON(cancel.toJSON());
		// One combined assertion compares all four objects at once. The fee was passed as the int
		// 10 and reads back as 10.0, and getMsr3 returns "t2", the argument after the ksn.
		assertEquals("150.5 10.0 5A084111111111111111 t2 | u n D 20250101 | e@x.mx A1 ext | A1 u",
				tlv.getAmount() + " " + tlv.getFeeAmount() + " " + tlv.getEmvTags() + " " + tlv.getMsr3() + " | "
						+ report.getUser() + " " + report.getTracingNumber() + " " + report.getTransactionType() + " "
						+ report.getReportDate() + " | " + voucher.getEmail() + " " + voucher.getAuthorizationNumber() + " "
						+ voucher.getRetrievalReferenceCodeExt() + " | " + cancelRead.getOriginalAuthorizationCode() + " "
						+ cancelRead.getUser());

		// The reply is three levels of JSON held in strings: PrintingInfo inside AuthDetail, the
		// detail list as the MobileResponse description. They are read back outermost first.
		PrintingInfo receipt = new PrintingInfo();
		// The receipt amount is a string and keeps "150.50", while the detail's double amount
		// reads back as 150.5.
		receipt.setAmount("150.50");
		receipt.setAuthorizationNumber("A1");
		receipt.setExternalMerchantID("M1");
		AuthDetail detail = new AuthDetail();
		detail.setAuthorizationNumber("A1");
		detail.setAuthorizationAmount(150.5);
		detail.setAddAmount(10);
		// Compared through getTime, so the timestamp must survive the round trip to the
		// millisecond.
		detail.setDateTransaction(new Timestamp(1700000000000L));
		detail.setPrintingInfo(receipt.toJSON());
		AuthDetailList list = new AuthDetailList();
		list.Add(detail);
		MobileResponse response = new MobileResponse();
		response.setMessageType(35);
		response.setOriginator("switch");
		response.setResponseCode(0);
		response.setDescription(list.toJSON());
		response.setArc("00");

		MobileResponse responseRead = new MobileResponse();
		responseRead.fromJSON(response.toJSON());
		AuthDetailList listRead = new AuthDetailList();
		listRead.fromJSON(responseRead.getDescription());
		// The first detail added is looked up under the key "1", so the list keys are strings
		// counting from one.
		AuthDetail detailRead = (AuthDetail) listRead.getList().get("1");
		PrintingInfo receiptRead = new PrintingInfo();
		receiptRead.fromJSON(detailRead.getPrintingInfo());
		assertEquals("0 00 A1 150.5 10.0 1700000000000 150.50 M1", responseRead.getResponseCode() + " " + responseRead.getArc()
				+ " " + detailRead.getAuthorizationNumber() + " " + detailRead.getAuthorizationAmount() + " "
				+ detailRead.getAddAmount() + " " + detailRead.getDateTransaction().getTime() + " " + receiptRead.getAmount()
				+ " " + receiptRead.getExternalMerchantID());
	}
}
