package org.tempuri;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * JAX-WS client of the DUKPT service: hands out the Service1Soap port, described by the WSDL
 * beside this class. The caller sets the endpoint address (BindingProvider.ENDPOINT_ADDRESS_PROPERTY).
 */
@WebServiceClient(name = "Service1", targetNamespace = "http://tempuri.org/", wsdlLocation = "Service1.wsdl")
public class Service1 extends Service {

	public final static QName SERVICE = new QName("http://tempuri.org/", "Service1");
	public final static QName Service1Soap = new QName("http://tempuri.org/", "Service1Soap");

	public Service1() {
		super(Service1.class.getResource("Service1.wsdl"), SERVICE);
	}

	@WebEndpoint(name = "Service1Soap")
	public Service1Soap getService1Soap() {
		return super.getPort(Service1Soap, Service1Soap.class);
	}
}
