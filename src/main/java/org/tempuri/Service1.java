package org.tempuri;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * JAX-WS client of the DUKPT service: hands out the Service1Soap port. No WSDL is read; the
 * runtime builds the port from Service1Soap's annotations and the caller sets the endpoint
 * address (BindingProvider.ENDPOINT_ADDRESS_PROPERTY).
 */
@WebServiceClient(name = "Service1", targetNamespace = "http://tempuri.org/")
public class Service1 extends Service {

	public final static QName SERVICE = new QName("http://tempuri.org/", "Service1");
	public final static QName Service1Soap = new QName("http://tempuri.org/", "Service1Soap");

	public Service1() {
		super(null, SERVICE);
	}

	@WebEndpoint(name = "Service1Soap")
	public Service1Soap getService1Soap() {
		return super.getPort(Service1Soap, Service1Soap.class);
	}
}
