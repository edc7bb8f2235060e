/*
 * Serves as the JAXB registry that creates the two wrapper types; Service1Soap links to it through
 * XmlSeeAlso.
 */
package org.tempuri;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public GetData createGetData() {
		return new GetData();
	}

	public GetDataResponse createGetDataResponse() {
		return new GetDataResponse();
	}

}
