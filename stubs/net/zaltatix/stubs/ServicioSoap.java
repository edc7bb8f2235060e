/*
 * Stand-in for the SOAP service WServiceBM.asmx (namespace http://tempuri.org/). It keeps the registered
 * users in memory and answers each method from them, in the form the screens parse.
 */
package net.zaltatix.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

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

	String responder(String op, Map<String, String> p) {
		Usuario usuario = usuarios.get(Integer.valueOf(p.get("usuario")));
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
		// issue 3

		// issue 4

		default:
			throw new IllegalArgumentException("metodo desconocido");
		}
	}
}
