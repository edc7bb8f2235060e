/*
 * Stand-in for the SOAP service WServiceBM.asmx (namespace http://tempuri.org/). It keeps the registered
 * users in memory and answers each method from them, in the form the screens parse.
 */
package net.zaltatix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Takes the first element inside the SOAP Body as the method and that element's child elements as
 * parameters, answers through responder, and escapes & and < in the reply text; an exception gives
 * a 500 soap:Fault. The user is looked up by the usuario parameter, or by piUsuario when usuario
 * is absent. Sales go through the synchronized vender, which charges the balance (5000 to start)
 * only when the amount fits and counts a folio for every sale, confirmed or not. A confirmed sale
 * gets authorization 100000 plus the folio, so folio 3 gives 100003.
 */
public class ServicioSoap implements HttpHandler {

	public static class Usuario {
		public String contrasenia, email, serie;
		public double saldo = 5000;
	}

	public final Map<Integer, Usuario> usuarios = new ConcurrentHashMap<Integer, Usuario>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String op = null, xml;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
			Map<String, String> p = new HashMap<String, String>();
			Element metodo = null;
			for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					metodo = (Element) n;
					break;
				}
			}
			op = metodo.getLocalName();
			for (Node n = metodo.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					p.put(n.getLocalName(), n.getTextContent());
				}
			}
			xml = "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>"
					+ responder(op, p).replace("&", "&amp;").replace("<", "&lt;") + "</" + op + "Result></" + op
					+ "Response>";
		} catch (Exception e) {
			status = 500;
			xml = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + op + ": " + e
					+ "</faultstring></soap:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + xml + "</soap:Body></soap:Envelope>")
				.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	static final Map<String, String> RECARGAS = Map.of("00", "MOVISTAR", "01", "TELCEL", "02", "IUSACELL", "03", "NEXTEL",
			"20", "VIRGIN", "02U", "UNEFON");
	static final Map<String, String> PAGOS = Map.of("42", "TELMEX", "44", "CFE", "10", "GRUPO MODELO", "20", "MONDELEZ",
			"PIN", "PAGO PIN");
	private int folio;

	/**
	 * A sale charged to the user's balance. "ERRORU": unknown user or wrong password; "ERROR1": no amount or no
	 * number; else telefono|autorizacion|transaccion|monto|fecha|saldo antes|saldo despues|compania|estatus|mensaje,
	 * estatus CONFIRMADA, or RECHAZADA when the balance does not cover the amount.
	 */
	synchronized String vender(Usuario usuario, Map<String, String> p, String numero, String compania) {
		if (usuario == null || !usuario.contrasenia.equals(p.get("contrasenia"))) {
			return "ERRORU";
		}
		int monto = Integer.parseInt(p.get("monto"));
		if (monto <= 0 || numero == null || numero.isEmpty()) {
			return "ERROR1";
		}
		if (compania == null) {
			throw new IllegalArgumentException("socio comercial desconocido: " + p.get("sociocomercial"));
		}
		double antes = usuario.saldo;
		boolean confirmada = monto <= antes;
		if (confirmada) {
			usuario.saldo -= monto;
		}
		folio++;
		return String.join("|", numero, confirmada ? String.format("%06d", 100000 + folio) : "000000",
				String.valueOf(folio), String.valueOf(monto),
				new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()), String.format(Locale.US, "%.2f", antes),
				String.format(Locale.US, "%.2f", usuario.saldo), compania, confirmada ? "CONFIRMADA" : "RECHAZADA",
				confirmada ? "Operacion exitosa" : "Saldo insuficiente");
	}

	String responder(String op, Map<String, String> p) {
		Usuario usuario = usuarios.get(Integer.valueOf(p.getOrDefault("usuario", p.get("piUsuario"))));
		switch (op) {
		case "RegistroCliente":
			if (usuario != null) {
				return "El usuario ya esta registrado";
			}
			usuario = new Usuario();
			usuario.contrasenia = p.get("contrasenia");
			usuario.email = p.get("email");
			usuario.serie = p.get("serie");
			usuarios.put(Integer.valueOf(p.get("usuario")), usuario);
			return "true";
		case "ValidacionUsuario":
			return usuario != null && usuario.contrasenia.equals(p.get("contrasenia")) ? "true"
					: "Usuario o contrasenia incorrectos";
		case "RecuperarContraseniaNuevo":
			return usuario != null ? "true" : "El usuario no existe";
		case "EnviarRecarga":
			return vender(usuario, p, p.get("telefono"), RECARGAS.get(p.get("sociocomercial")));
		case "EnviarPago":
			return vender(usuario, p, p.get("linea"), PAGOS.get(p.get("sociocomercial")));
		case "EnviarCinemex":
			return vender(usuario, p, p.get("telefono"), "CINEMEX");

		case "ConsultaSaldo":
			if (usuario == null || !usuario.contrasenia.equals(p.get("psContrasenia"))) {
				return "Usuario o contrasenia incorrectos";
			}
			if (!usuario.serie.equals(p.get("psSerie"))) {
				return "El equipo no esta registrado";
			}
			return "Consulta de saldo del dia " + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US)
					.format(new Date()).replace("AM", "a.m.").replace("PM", "p.m.")
					+ String.format(Locale.US, " $%.2f", usuario.saldo);

		default:
			throw new IllegalArgumentException("metodo desconocido");
		}
	}
}
