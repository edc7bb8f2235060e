/*
 * Stand-in for the payment switch behind com.sf.connectors (MTTConnector "mtt", MTTConnectorTLV
 * "mtt_tlv"), served by Servidores at PATH: reads the MobileRequest JSON the connectors POST,
 * approves or declines purchases and check-ins by its own rules (a blocked card, an amount over the
 * limit), keeps the transactions in memory and answers reports (AuthDetailList), refunds and
 * voucher resends or signatures from them, each with a MobileResponse JSON.
 */
package net.zaltatix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.mirivo.audioreaderemv.util.HexUtil;

import ralmelin.mobile.messaging.ApprovableMessage;
import ralmelin.mobile.messaging.ApprovableMessageFactory;
import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;
import ralmelin.mobile.messaging.MessageFactory;
import ralmelin.mobile.messaging.MobileRequest;
import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;
import ralmelin.mobile.messaging.PurchaseMessageTLV;
import ralmelin.mobile.messaging.ReportRequest;
import ralmelin.mobile.messaging.Voucher;

public class SwitchServer implements HttpHandler {

	public static final String PATH = "/MTT/POSOnLineServices";
	/** A sale whose amount plus fee goes over this is declined. */
	public static final double LIMITE = 10000.00;
	public static final String APROBADA = "APROBADA", RECHAZADA = "RECHAZADA", DEVUELTA = "DEVUELTA",
			DEVOLUCION = "DEVOLUCION";

	private final List<Transaccion> transacciones = new ArrayList<Transaccion>();
	private final Set<String> bloqueadas = new HashSet<String>();
	private int folio = 100000;
	private long ultimaHora;

	private static class Transaccion {
		String user, rrc;
		String tipo;
		AuthDetail detalle = new AuthDetail();
		PrintingInfo recibo = new PrintingInfo();
	}

	/** From now on purchases with this card are declined. */
	public synchronized void bloquear(String pan) {
		bloqueadas.add(pan);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		MobileResponse response;
		try {
			MobileRequest request = new MobileRequest();
			request.fromJSON(read(exchange.getRequestBody()));
			response = answer(request.getMessageType(), request.getMessage());
			response.setMessageType(request.getMessageType());
		} catch (RuntimeException e) {
			response = reply(MobileResponse.RESPONSE_CODE_NOT_OK, "30", "Mensaje no válido: " + e.getMessage());
			response.setMessageType(0);
		}
		response.setOriginator("switch");
		send(exchange, "application/json; charset=UTF-8", response.toJSON());
	}

	/** Answers 200 with the text, in UTF-8. */
	static void send(HttpExchange exchange, String contentType, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized MobileResponse answer(int type, String message) {
		switch (type) {
		case MessageFactory.MSJ_TYPE_PURCHASE_POS:
		case MessageFactory.MSJ_TYPE_CHECK_IN: {
			ApprovableMessage m = ApprovableMessageFactory.buildApprovableMessage(type, message);
			return authorize(m.getUser(), m.getRetrievalReferenceCode(), m.getCardNumber(), m.getAmount(),
					m.getFeeAmount(), m.getARQC(), type == MessageFactory.MSJ_TYPE_CHECK_IN ? "CHECKIN" : "VENTA");
		}
		case MessageFactory.MSG_TYPE_PURCHASE_TLV: {
			PurchaseMessageTLV m = new PurchaseMessageTLV();
			m.fromJSON(message);
			String pan = findTag(m.getEmvTags(), "5A");
			if (pan.length() == 0) {
				pan = findTag(m.getEmvTags(), "57").split("D")[0];
			}
			if (pan.length() == 0) {
				pan = trackPan(m.getMsr3());
			}
			return authorize(m.getUser(), m.getRetrievalReferenceCode(), pan.replace("F", ""), m.getAmount(),
					m.getFeeAmount(), findTag(m.getEmvTags(), "9F26"), "VENTA");
		}
		case MessageFactory.MSJ_TYPE_REPORT: {
			ReportRequest m = new ReportRequest();
			m.fromJSON(message);
			return report(m);
		}
		case MessageFactory.MSJ_TYPE_DEVOLUTION: {
			ApprovableMessage m = ApprovableMessageFactory.buildApprovableMessage(type, message);
			String an = m.getAuthorizationNumber().length() > 0 ? m.getAuthorizationNumber() : m.getOriginalAuthorizationCode();
			return refund(m.getUser(), m.getRetrievalReferenceCode(), m.getTracingNumber(), an, m.getAmount());
		}
		case MessageFactory.MSG_TYPE_RESEND_VOUCHER_FROM_MPOS:
		case MessageFactory.MSG_TYPE_SIGN_VOUCHER_EX_TEMPORAL: {
			Voucher m = new Voucher();
			m.fromJSON(message);
			Transaccion t = find(m.getUser(), m.getRetrievalReferenceCodeExt() != null ? m.getRetrievalReferenceCodeExt()
					: m.getRetrievalReferenceCode(), m.getAuthorizationNumber());
			if (t == null) {
				return reply(MobileResponse.RESPONSE_CODE_NOT_OK, "25", "Transacción no encontrada");
			}
			if (type == MessageFactory.MSG_TYPE_SIGN_VOUCHER_EX_TEMPORAL) {
				t.detalle.setIsSigned(1);
			}
			t.recibo.setEmail(m.getEmail());
			return approved(t);
		}
		default:
			return reply(MobileResponse.RESPONSE_CODE_NOT_OK, "12", "Operación no soportada: " + type);
		}
	}

	private MobileResponse authorize(String user, String rrc, String pan, double amount, double fee, String arqc,
			String operation) {
		Transaccion t = record(user, rrc, pan, amount, fee, "V", operation);
		String arc = bloqueadas.contains(pan) ? "05" : amount + fee > LIMITE ? "51" : "00";
		MobileResponse response;
		if (arc.equals("00")) {
			t.recibo.setAuthorizationNumber(String.valueOf(++folio));
			t.detalle.setAuthorizationNumber(t.recibo.getAuthorizationNumber());
			t.detalle.setStatusDescription(APROBADA);
			response = approved(t);
		} else {
			t.detalle.setStatusDescription(RECHAZADA);
			response = reply(MobileResponse.RESPONSE_CODE_NOT_OK, arc,
					arc.equals("05") ? "Tarjeta restringida" : "Fondos insuficientes, el importe excede el límite");
		}
		response.setArc(arc);
		// Chip sales get the issuer authentication data (tag 91: ARPC and ARC), padded with N to 32.
		if (arqc != null && arqc.length() > 0) {
			String arcHex = String.format("%02X%02X", (int) arc.charAt(0), (int) arc.charAt(1));
			response.setIssuerAuthenticationData("910A" + digest(arqc + arc).substring(0, 16) + arcHex + "NNNNNNNNNNNN");
		}
		return response;
	}

	private MobileResponse refund(String user, String rrc, String tracing, String an, double amount) {
		Transaccion original = find(user, tracing, an);
		if (original == null || !"V".equals(original.tipo)) {
			return reply(MobileResponse.RESPONSE_CODE_NOT_OK, "25", "Transacción no encontrada");
		}
		if (!APROBADA.equals(original.detalle.getStatusDescription())) {
			return reply(MobileResponse.RESPONSE_CODE_NOT_OK, "12", "La transacción no se puede devolver: "
					+ original.detalle.getStatusDescription());
		}
		if (amount > original.detalle.getAuthorizationAmount()) {
			return reply(MobileResponse.RESPONSE_CODE_NOT_OK, "13", "El importe excede el de la venta");
		}
		original.detalle.setStatusDescription(DEVUELTA);
		Transaccion t = record(user, rrc, original.recibo.getCardNumber(), amount, 0, "D", DEVOLUCION);
		t.recibo.setAuthorizationNumber(String.valueOf(++folio));
		t.detalle.setAuthorizationNumber(t.recibo.getAuthorizationNumber());
		t.detalle.setStatusDescription(DEVOLUCION);
		return approved(t);
	}

	/**
	 * The user's transactions: tt "D" gives the sales that can still be refunded; ns a transaction
	 * by its tracing number or the terminal's reference; dt (yyyyMMdd) one day.
	 */
	private MobileResponse report(ReportRequest m) {
		AuthDetailList list = new AuthDetailList();
		for (Transaccion t : transacciones) {
			boolean refundable = "V".equals(t.tipo) && APROBADA.equals(t.detalle.getStatusDescription());
			if (t.user.equals(m.getUser())
					&& (!"D".equals(m.getTransactionType()) || refundable)
					&& (empty(m.getTracingNumber()) || m.getTracingNumber().equals(t.rrc)
							|| m.getTracingNumber().equals(t.detalle.getAuthorizationRRCExt()))
					&& (empty(m.getReportDate()) || t.recibo.getDateTransaction().equals(m.getReportDate()))) {
				t.detalle.setPrintingInfo(t.recibo.toJSON());
				list.Add(t.detalle);
			}
		}
		return reply(MobileResponse.RESPONSE_CODE_OK, "00", list.toJSON());
	}

	private Transaccion record(String user, String rrc, String pan, double amount, double fee, String tipo,
			String operation) {
		Transaccion t = new Transaccion();
		t.user = user;
		t.rrc = rrc;
		t.tipo = tipo;
		// Each transaction gets its own instant: reports order and key them by time.
		ultimaHora = Math.max(System.currentTimeMillis(), ultimaHora + 1);
		Timestamp now = new Timestamp(ultimaHora);
		String ext = new SimpleDateFormat("yyMMdd").format(now) + String.format("%06d", transacciones.size() + 1);
		String masked = pan == null ? "" : pan.replaceAll(".(?=.{4})", "*");
		t.detalle.setCardNumber(masked);
		t.detalle.setAuthorizationNumber("");
		t.detalle.setAuthorizationAmount(amount);
		t.detalle.setAddAmount(fee);
		t.detalle.setDateTransaction(now);
		t.detalle.setAuthorizationRRCExt(ext);
		t.detalle.setType(tipo);
		t.detalle.setReferences(rrc);
		t.recibo.setCardNumber(masked);
		t.recibo.setAmount(String.format("%.2f", amount));
		t.recibo.setFeeAmount(String.format("%.2f", fee));
		t.recibo.setDateTransaction(new SimpleDateFormat("yyyyMMdd").format(now));
		t.recibo.setHourTransaction(new SimpleDateFormat("HHmmss").format(now));
		t.recibo.setOperation(operation);
		t.recibo.setTracingNumber(ext);
		t.recibo.setRetrievalReferenceCode(rrc);
		t.recibo.setUser(user);
		transacciones.add(t);
		return t;
	}

	private Transaccion find(String user, String reference, String an) {
		for (Transaccion t : transacciones) {
			if (t.user.equals(user) && t.detalle.getAuthorizationNumber().equals(an)
					&& (t.detalle.getAuthorizationRRCExt().equals(reference) || t.rrc.equals(reference))) {
				return t;
			}
		}
		return null;
	}

	private static MobileResponse approved(Transaccion t) {
		MobileResponse response = reply(MobileResponse.RESPONSE_CODE_OK, "00", t.recibo.toJSON());
		response.setAuthorizationNumber(t.recibo.getAuthorizationNumber());
		return response;
	}

	private static MobileResponse reply(int code, String arc, String description) {
		MobileResponse response = new MobileResponse();
		response.setResponseCode(code);
		response.setArc(arc);
		response.setDescription(description);
		response.setAuthorizationNumber("");
		response.setIssuerAuthenticationData("");
		response.setIssuerScript("");
		response.setBalance("");
		response.setTex("");
		return response;
	}

	/** The value of a tag in a BER-TLV hex string (inside templates too), or "". */
	static String findTag(String tlv, String wanted) {
		int i = 0;
		while (tlv != null && i + 4 <= tlv.length()) {
			int start = i;
			boolean constructed = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x20) != 0;
			if ((Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
				do {
					i += 2;
				} while ((Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x80) != 0);
			}
			i += 2;
			String tag = tlv.substring(start, i);
			int length = Integer.parseInt(tlv.substring(i, i + 2), 16);
			i += 2;
			if (length > 0x80) {
				int bytes = length & 0x7F;
				length = Integer.parseInt(tlv.substring(i, i + 2 * bytes), 16);
				i += 2 * bytes;
			}
			if (tag.equalsIgnoreCase(wanted)) {
				return tlv.substring(i, Math.min(tlv.length(), i + 2 * length)).toUpperCase();
			}
			if (!constructed) {
				i += 2 * length;
			}
		}
		return "";
	}

	/** The card number of a swiped track II, as the reader hands it on in hex: the digits before the separator. */
	static String trackPan(String hex) {
		String track = new String(HexUtil.hexStringToByteArray(hex, ' '), StandardCharsets.US_ASCII);
		int separator = track.indexOf('=');
		return separator < 0 ? "" : track.substring(0, separator).replaceAll("\\D", "");
	}

	private static String digest(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean empty(String text) {
		return text == null || text.length() == 0;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
