/*
 * Confirms a Cinemex ticket sale by reusing the parent screen and overriding validarRecarga.
 * validarRecarga builds the SOAP request from the parent's recarga fields plus the decrypted
 * device serial. It returns the service's reply as text.
 */
package net.zaltatix.sox;

import android.os.Bundle;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Confirms a Cinemex ticket sale (CinemexActivity: extras monto = ticket price, telefono, socio = carrier code):
 * ConfirmacionpagoActivity's job, sent as SOAP EnviarCinemex.
 */
public class ConfirmacioncinemexActivity extends ConfirmacionpagoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// socio is parsed as an index into socioscomercialescinemex, so "2" shows the third entry.
		// A non-numeric code throws NumberFormatException here.
		txtCompania.setText(getResources().getStringArray(R.array.socioscomercialescinemex)[Integer.parseInt(socio)]);
	}

	@Override
	public String validarRecarga() {
		servicio = new clsServicios();
		SoapObject request = new SoapObject(servicio.getNAMESPACE(), servicio.getMETHODNAMECINEMEX());
		request.addProperty("usuario", recarga.getUsuario());
		request.addProperty("contrasenia", recarga.getPassword());
		request.addProperty("operacion", recarga.getOperacion());
		request.addProperty("sociocomercial", recarga.getSociocomercial());
		request.addProperty("monto", recarga.getMonto());
		request.addProperty("telefono", recarga.getLinea());
		// The serial is stored encrypted. If it is missing, the plain default "12345678" is not a
		// ciphertext, so cipherSF.decrypt returns it unchanged.
		request.addProperty("serie", cipher.decrypt(preftelcel.getString("serie", "12345678")));
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Makes ksoap2 serialise the request in the form a .NET service expects.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		try {
			new HttpTransportSE(servicio.getURLPRUEBA()).call(servicio.getSOAPACTIONCINEMEX(), envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			// Any failure, whether network or SOAP, yields this fixed text in place of a reply.
			return "Problemas con la Informacion";
		}
	}
}
