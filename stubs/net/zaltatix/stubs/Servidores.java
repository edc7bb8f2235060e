/*
 * Stand-in servers for the services the app talks to, all on one HttpServer on 127.0.0.1 (none of the real
 * ones can be reached). iniciar() sets the setting "sox.host", which points the app's fixed addresses here.
 */
package net.zaltatix.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public final class Servidores {

	public final HttpServer server;
	public final ServicioSoap soap = new ServicioSoap();
	public final ServicioRest rest = new ServicioRest();
	public final SwitchServer pagos = new SwitchServer();
	public final DukptServer dukpt = new DukptServer();

	private Servidores() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/WServiceBM.asmx", soap);
		server.createContext("/biis.movil/WServiceBM.asmx", soap);
		server.createContext("/epaax/ws/ServiceEpaax.svc/rest/", rest);
		server.createContext("/epaax/pago", rest);

		server.createContext(SwitchServer.PATH, pagos);
		server.createContext(DukptServer.PATH, dukpt);

		server.setExecutor(Executors.newCachedThreadPool());
	}

	public static Servidores iniciar() throws IOException {
		Servidores servidores = new Servidores();
		servidores.server.start();
		System.setProperty("sox.host", "127.0.0.1:" + servidores.server.getAddress().getPort());
		return servidores;
	}

	public void detener() {
		server.stop(0);
		System.clearProperty("sox.host");
	}
}
