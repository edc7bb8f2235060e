/*
 * Stand-in for the REST service ServiceEpaax.svc/rest (WCF, wrapped replies): consultar, Guardar,
 * ConsultarCabeceras, ConsultarDetalles. It keeps the clients, their purchases and the purchases' lines in
 * memory. Each reply is {"<Method>Result": "<json text>"}, the text holding valido "1" and datos, or valido "0"
 * and error. Guardar answers with the address of the purchase's payment page, which this stand-in serves too.
 * Its clients come from clientes.json beside it, loaded when it is created.
 */
package net.zaltatix.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Routes each request by the last path segment. "pago" returns an HTML page for a saved purchase
 * key. Any other name goes through the synchronized responder, whose JSON reply is turned into
 * text and wrapped under a result name: "consultar" becomes ConsultaResult and "Guardar" becomes
 * GuardarCompraResult. Guardar accepts a purchase only when its lines' Cantidad values add up to
 * Total within 0.005, then numbers the header and each line from the current list size plus one.
 * An exception while answering gives a 500 reply with the operation name and the exception text.
 */
public class ServicioRest implements HttpHandler {

	/** Clients by number, in the form consultar delivers (Numero, Cliente, ..., Articulos, Equipos). */
	public final Map<String, JSONObject> clientes = new ConcurrentHashMap<String, JSONObject>();
	/** Purchase headers and lines, in the form ConsultarCabeceras and ConsultarDetalles deliver. */
	public final List<JSONObject> cabeceras = new ArrayList<JSONObject>();
	public final List<JSONObject> detalles = new ArrayList<JSONObject>();

	public ServicioRest() {
		try (InputStream in = ServicioRest.class.getResourceAsStream("clientes.json")) {
			JSONObject datos = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			for (Iterator<String> numeros = datos.keys(); numeros.hasNext(); ) {
				String numero = numeros.next();
				clientes.put(numero, datos.getJSONObject(numero));
			}
		} catch (Exception e) {
			throw new IllegalStateException("clientes.json", e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String op = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String par : query == null ? new String[0] : query.split("&")) {
			int igual = par.indexOf('=');
			p.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
		}
		String tipo = "application/json; charset=utf-8", texto;
		int status = 200;
		try {
			if (op.equals("pago")) {
				tipo = "text/html; charset=utf-8";
				texto = pagina(p.get("clave"));
			} else {
				String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
				String resultado = op.equals("consultar") ? "Consulta" : op.equals("Guardar") ? "GuardarCompra" : op;
				texto = new JSONObject().put(resultado + "Result", responder(op, p, host).toString()).toString();
			}
		} catch (Exception e) {
			status = 500;
			texto = op + ": " + e;
		}
		byte[] reply = texto.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", tipo);
		// Length 0: the reply goes chunked, with no Content-Length, as a server may send it.
		exchange.sendResponseHeaders(status, 0);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	synchronized JSONObject responder(String op, Map<String, String> p, String host) throws Exception {
		switch (op) {
		case "consultar":
			JSONObject cliente = clientes.get(p.get("user"));
			return cliente == null ? error("Cliente no registrado") : valido(cliente);
		case "Guardar":
			JSONObject compra = new JSONObject(p.get("datos"));
			String numero = compra.getString("Numero");
			if (!clientes.containsKey(numero)) {
				return error("Cliente no registrado");
			}
			JSONArray lineas = compra.getJSONArray("Detalles");
			double suma = 0;
			for (int i = 0; i < lineas.length(); i++) {
				suma += Double.parseDouble(lineas.getJSONObject(i).getString("Cantidad"));
			}
			if (Math.abs(suma - Double.parseDouble(compra.getString("Total"))) > 0.005) {
				return error("El total no corresponde al detalle");
			}
			String id = String.valueOf(cabeceras.size() + 1);
			String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
			cabeceras.add(new JSONObject().put("ID", id).put("Clave", compra.getString("Clave"))
					.put("Estatus", "PENDIENTE").put("NumeroCliente", numero).put("Total", compra.getString("Total"))
					.put("Fecha", fecha));
			for (int i = 0; i < lineas.length(); i++) {
				JSONObject linea = lineas.getJSONObject(i);
				detalles.add(new JSONObject().put("IDdetalle", String.valueOf(detalles.size() + 1)).put("IDcabecera", id)
						.put("NumeroTarjeta", linea.getString("NumeroTarjeta"))
						.put("PuntoVenta", linea.getString("SPuntoVenta")).put("Asunto", compra.getString("Nombre"))
						.put("CodigoVenta", linea.getString("CodigoVenta")).put("Telefono", linea.getString("Telefono"))
						.put("CantidadVenta", linea.getString("Cantidad")).put("NumeroCliente", numero)
						.put("Estatus", "PENDIENTE").put("Fecha", fecha));
			}
			return valido(host + "/epaax/pago?clave=" + compra.getString("Clave"));
		case "ConsultarCabeceras":
			JSONArray suyas = filtrar(cabeceras, "NumeroCliente", p.get("sNumCliente"));
			return suyas.length() == 0 ? error("No tiene compras registradas") : valido(suyas);
		case "ConsultarDetalles":
			JSONArray lineasDe = filtrar(detalles, "IDcabecera", p.get("sCabecera"));
			return lineasDe.length() == 0 ? error("No existe la compra") : valido(lineasDe);
		default:
			throw new IllegalArgumentException("operacion desconocida");
		}
	}

	/** The payment page of the purchase saved with this key. */
	synchronized String pagina(String clave) throws Exception {
		JSONObject compra = filtrar(cabeceras, "Clave", clave).getJSONObject(0);
		return "<html><body><h1>Pago de compra " + compra.getString("ID") + "</h1><p>Clave: " + clave
				+ "</p><p>Total: $" + compra.getString("Total") + "</p></body></html>";
	}

	private static JSONArray filtrar(List<JSONObject> lista, String campo, String valor) throws Exception {
		JSONArray encontrados = new JSONArray();
		for (JSONObject o : lista) {
			if (o.getString(campo).equals(valor)) {
				encontrados.put(o);
			}
		}
		return encontrados;
	}

	private static JSONObject valido(Object datos) throws Exception {
		return new JSONObject().put("valido", "1").put("datos", datos).put("error", "");
	}

	private static JSONObject error(String mensaje) throws Exception {
		return new JSONObject().put("valido", "0").put("error", mensaje);
	}
}
