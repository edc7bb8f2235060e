package org.tempuri;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;


@WebService(targetNamespace = "http://tempuri.org/", name = "Service1Soap")
@XmlSeeAlso({ ObjectFactory.class })
public interface Service1Soap {

	// The wrapper class names and local names must match GetData and GetDataResponse. Each
	// parameter name must match the element name of its field there (sData, sKSN, sIPEK).
	@RequestWrapper(localName = "getData", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetData")
	@WebResult(name = "getDataResult", targetNamespace = "http://tempuri.org/")
	@ResponseWrapper(localName = "getDataResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetDataResponse")
	@WebMethod(action = "http://tempuri.org/getData")
	public java.lang.String getData(
			@WebParam(name = "sData", targetNamespace = "http://tempuri.org/") java.lang.String sData,
			@WebParam(name = "sKSN", targetNamespace = "http://tempuri.org/") java.lang.String sksn,
			@WebParam(name = "sIPEK", targetNamespace = "http://tempuri.org/") java.lang.String sipek);
}
