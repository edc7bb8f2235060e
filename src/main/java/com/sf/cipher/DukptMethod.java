/*
 * Decrypts track 2 data through a remote SOAP service and splits the reply into a card number and
 * a track. loadProperties must run first because it fills the shared props. From props, process
 * reads the value sent as the service's third argument and getData reads the endpoint address.
 * decryptSensitiveData validates its input, then process calls getData and hands the raw reply to
 * processResponse.
 */
package com.sf.cipher;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.xml.ws.BindingProvider;

import org.tempuri.Service1;
import org.tempuri.Service1Soap;

public class DukptMethod {

	/**
	 * Stays null until loadProperties succeeds, and process refuses to run while it is null.
	 */
	private Properties props;

	public void loadProperties(String fileProp) throws IOException {
		if (fileProp == null || "".equals(fileProp)) {
			throw new IllegalArgumentException("Archivo de Configuración NO Valido");
		}
		props = new Properties();
		FileInputStream in = new FileInputStream(fileProp);
		try {
			props.load(in);
		} finally {
			// Closing in finally releases the file even when load throws.
			in.close();
		}
	}

	public String[] decryptSensitiveData(String track2, String ksn) {
		// A KSN ending in five zeros is rejected along with a null or empty one.
		if (ksn == null || "".equals(ksn) || ksn.endsWith("00000")) {
			throw new IllegalArgumentException("ksn no valido : {" + ksn
					+ "}");
		}
		if (track2 == null || "".equals(track2)) {
			throw new IllegalArgumentException("dato no valido : {" + track2
					+ "}");
		}

		return process(track2, ksn);
	}

	protected String[] process(String data, String ksn) {
		if (props == null) {
			throw new IllegalStateException(
					"No se ha cargado la configuración del servidor dukpt");
		}

		String response = getData(data, ksn, props.getProperty("client.idle"));

		return processResponse(response);

	}

	protected String[] processResponse(String response) {
		// 0: pan
		// 1: track2
		if (response == null || "".equals(response)) {
			throw new RuntimeException(
					"No se recibió respuesta al desencriptar");
		}

		// The 'B' prefix check is case sensitive, while "error" is matched in any case.
		if (response.toLowerCase().startsWith("error") || !response.startsWith("B")) {
			System.out.println("Empieza en Error o no empieza con B");
			throw new RuntimeException("No fue posible desencriptar el dato");
		}

		String pan_track2 = response.replaceAll(" ", "");
		// The separator is the first 'D' after the leading character, or else the first '='. A
		// value below 1 means neither was found.
		int index_D = pan_track2.indexOf("D");
		if (index_D < 1) {
			index_D = pan_track2.indexOf("=");
			if (index_D < 1) {
				System.out.println("No trae D o Igual");
				throw new RuntimeException(
						"No se pudo desencriptar la información");
			}
		}
		int index_F = pan_track2.indexOf("F", index_D);
		if (index_F < 0) {
			System.out.println("No trae F");
			throw new RuntimeException(
					"No se pudo desencriptar la información");
		}
		// For "B41111111D2512F" the separator is at 9 and 'F' at 14, giving {"41111111",
		// "41111111D2512"}. Both parts drop the leading 'B', and the track stops before the 'F'.
		return new String[] { pan_track2.substring(1, index_D),
				pan_track2.substring(1, index_F) };
	}

	private String getData(String data, String ksn, String ipek) {
		// A new service client is built on each call and pointed at the address stored under
		// client.id.
		Service1 service = new Service1();
		Service1Soap port = service.getService1Soap();
		((BindingProvider) port).getRequestContext()
				.put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, props.getProperty("client.id"));
		String response = port.getData(data, ksn, ipek);
		return response;
	}

}
