/*
 * Exercises the switch connectors against local test servers; a Robolectric activity and
 * Servidores are started before each test and stopped after it. venta builds a chip sale's
 * TransactionData, compra runs it through the "mtt" connector, reporte asks the "mtt_tlv"
 * connector for a transaction report, and estados turns the report's JSON into status
 * descriptions. The tests cover an approval with receipt and issuer data, the URL preference,
 * declines, an unreachable switch, and the report, voucher and refund flow on a kept sale.
 */
package com.sf.connectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import java.net.ServerSocket;

import net.zaltatix.stubs.Servidores;
import net.zaltatix.stubs.SwitchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;
import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

@RunWith(RobolectricTestRunner.class)
public class MTTConnectorTest {

	private static final String PAN = "4111111111111111";
	private Servidores servidores;
	private Activity activity;

	@Before
	public void iniciar() throws Exception {
		servidores = Servidores.iniciar();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void detener() {
		servidores.detener();
	}

	/**
	 * Loads the request fields first, then sets the card data on top: PAN, expiry, track II as the
	 * pan plus "D" plus a tail, currency, entry mode, cryptogram and a TLV.
	 */
	private static TransactionData venta(String id, String amount, String pan) {
		TransactionData td = new TransactionData();
		TransactionDataRequest request = new TransactionDataRequest();
		request.setTransactionID(id);
		request.setAmount(amount);
		request.setUser("u1");
		request.setLatitud("20.99");
		request.setLongitud("-89.61");
		td.loadDataFromTransactionDataRequest(request);
		td.setRawPAN(pan);
		td.setExpirationDate("251231");
		td.setTrackII(pan + "D25121010000");
		td.setTransactionCurrencyCode("0484");
		td.setPosEntryMode(2);
		td.setAppCryptogram("1122334455667788");
		// The TLV always carries the constant PAN, not the pan argument; when pan is null, this is
		// the only place the card number is left.
		td.setTlv("5A08" + PAN + "9F2608AABBCCDDEEFF0011");
		return td;
	}

	/**
	 * Looks the "mtt" connector up again on each call and gives it the activity as context before
	 * the purchase.
	 */
	private MobileResponse compra(String id, String amount, String pan) {
		ISwitchConnector connector = ConnectorMngr.getConnectorByID("mtt");
		connector.setContext(activity);
		return connector.doPurchase(venta(id, amount, pan));
	}

	/**
	 * A report request carries only the user and a type. The tests expect type "D" to list the
	 * approved sale but no declines, and null to list every transaction.
	 */
	private TransactionDataResult reporte(String type) {
		TransactionDataRequest request = new TransactionDataRequest();
		request.setUser("u1");
		request.setTransactionType(type);
		return ConnectorMngr.getConnectorByID("mtt_tlv").getReportTransaction(request);
	}

	/**
	 * Parses the report's JSON description into an AuthDetailList and collects each detail's
	 * status description in the list's iteration order; an empty report gives an empty array.
	 */
	private static String[] estados(TransactionDataResult report) {
		AuthDetailList list = new AuthDetailList();
		list.fromJSON(report.getResponseCodeDescription());
		String[] estados = new String[list.getOrderedList().size()];
		int i = 0;
		for (Object detail : list.getOrderedList().values()) {
			estados[i++] = ((AuthDetail) detail).getStatusDescription();
		}
		return estados;
	}

	@Test
	public void chipPurchaseIsApprovedWithReceiptAndIssuerData() {
		MobileResponse response = compra("1", "150.00", PAN);
		// The description is shown if the assertion fails; on success it holds the receipt JSON
		// parsed next.
		assertEquals(response.getDescription(), 0, response.getResponseCode());
		PrintingInfo receipt = new PrintingInfo();
		receipt.fromJSON(response.getDescription());
		assertEquals("************1111", receipt.getCardNumber());
		assertEquals(response.getAuthorizationNumber(), receipt.getAuthorizationNumber());
		assertEquals("00", response.getArc());
		assertTrue(response.getIssuerAuthenticationData().matches("910A[0-9A-F]{16}3030N{12}"));
	}

	@Test
	public void tlvConnectorFollowsTheUrlSetting() throws Exception {
		// The switch address is captured first. sox.host then points at a closed port, so the
		// purchase can succeed only if the connector takes its address from the
		// SHARED_PREFERENCES_URL preference.
		String url = "http://" + System.getProperty("sox.host") + SwitchServer.PATH;
		System.setProperty("sox.host", "127.0.0.1:" + puertoCerrado());
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(ISwitchConnector.SHARED_PREFERENCES_URL, url).commit();
		ISwitchConnector connector = ConnectorMngr.getConnectorByID("mtt_tlv");
		connector.setContext(activity);
		// No raw PAN and an amount without cents; the receipt must still show the masked card
		// number.
		MobileResponse response = connector.doPurchase(venta("7", "80", null));
		assertEquals(response.getDescription(), 0, response.getResponseCode());
		PrintingInfo receipt = new PrintingInfo();
		receipt.fromJSON(response.getDescription());
		assertEquals("************1111", receipt.getCardNumber());
	}

	@Test
	public void declinesBlockedCardsAndAmountsOverTheLimit() {
		// Only this number is blocked on the payments server; the over-limit sale uses the normal
		// PAN.
		servidores.pagos.bloquear("4000000000000002");
		MobileResponse blocked = compra("2", "10", "4000000000000002");
		MobileResponse over = compra("3", "10000.01", PAN);
		assertEquals(MobileResponse.RESPONSE_CODE_NOT_OK, blocked.getResponseCode());
		assertEquals("Tarjeta restringida", blocked.getDescription());
		assertEquals(MobileResponse.RESPONSE_CODE_NOT_OK, over.getResponseCode());
		// The over-limit decline is told by its ARC of "51", not by a description.
		assertEquals("51", over.getArc());
		// The "D" report succeeds but lists neither decline, while the unfiltered report lists
		// both as RECHAZADA.
		assertEquals(0, reporte("D").getResponseCode());
		assertEquals(0, estados(reporte("D")).length);
		assertEquals("RECHAZADA RECHAZADA", String.join(" ", estados(reporte(null))));
	}

	@Test
	public void unreachableSwitchGivesConnectionError() throws Exception {
		// A port that was free and then closed refuses connections; the purchase and the report
		// both map that to RESP_CODE_CONEXION_ERROR.
		System.setProperty("sox.host", "127.0.0.1:" + puertoCerrado());
		assertEquals(TransactionDataResult.RESP_CODE_CONEXION_ERROR, compra("4", "10", PAN).getResponseCode());
		assertEquals(TransactionDataResult.RESP_CODE_CONEXION_ERROR, reporte(null).getResponseCode());
	}

	@Test
	public void reportRefundAndVoucherComeFromTheKeptSales() {
		// The new sale's authorization number ties it to the report entry, the voucher and the
		// refunds below.
		String authorization = compra("5", "200.50", PAN).getAuthorizationNumber();
		AuthDetailList list = new AuthDetailList();
		list.fromJSON(reporte("D").getResponseCodeDescription());
		// Takes the first entry of the "D" report as this sale.
		AuthDetail sale = (AuthDetail) list.getOrderedList().values().iterator().next();
		assertEquals(authorization, sale.getAuthorizationNumber());
		assertEquals(200.50, sale.getAuthorizationAmount(), 0);

		TransactionDataRequest voucher = new TransactionDataRequest();
		voucher.setEmail("cliente@example.com");
		voucher.setAuthorizationNumber(authorization);
		voucher.setUser("u1");
		// The voucher and the refund both identify the sale by its authorization number, with the
		// report's RRC as tracing number.
		voucher.setTracingNumber(sale.getAuthorizationRRCExt());
		ISwitchConnector connector = ConnectorMngr.getConnectorByID("mtt_tlv");
		assertEquals(0, connector.signTransaction(null, voucher).getResponseCode());

		TransactionDataRequest refund = new TransactionDataRequest();
		refund.setTransactionID("6");
		refund.setAuthorizationNumber(authorization);
		// Refunds the full amount as the report gives it; String.valueOf(200.5) yields "200.5".
		refund.setAmount(String.valueOf(sale.getAuthorizationAmount()));
		refund.setUser("u1");
		refund.setTracingNumber(sale.getAuthorizationRRCExt());
		refund.setLatitud("20.99");
		refund.setLongitud("-89.61");
		refund.setCurrencyCode("484");
		assertEquals(0, connector.doDevolution(refund).getResponseCode());
		// A second refund of the same sale is refused. The sale's status then reads DEVUELTA, and
		// the refund is listed as DEVOLUCION.
		TransactionDataResult again = connector.doDevolution(refund);
		assertEquals(MobileResponse.RESPONSE_CODE_NOT_OK, again.getResponseCode());
		assertEquals("La transacción no se puede devolver: DEVUELTA", again.getResponseCodeDescription());
		assertEquals("DEVOLUCION DEVUELTA", String.join(" ", estados(reporte(null))));
		// Once the authorization number no longer matches the sale, the voucher is refused.
		voucher.setAuthorizationNumber("999999");
		assertEquals(MobileResponse.RESPONSE_CODE_NOT_OK, connector.signTransaction(null, voucher).getResponseCode());
	}

	/**
	 * Binding port 0 lets the OS pick a free port. Its number is read and the socket closed on
	 * return, so nothing in the test listens there.
	 */
	private static int puertoCerrado() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
