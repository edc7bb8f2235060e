/*
 * Provides the JAXB wrapper for the getDataResponse element, whose single getDataResult string is
 * the value that Service1Soap.getData returns.
 */
package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "getDataResult" })
@XmlRootElement(name = "getDataResponse")
public class GetDataResponse {

	protected String getDataResult;

	public String getGetDataResult() {
		return getDataResult;
	}

	public void setGetDataResult(String value) {
		this.getDataResult = value;
	}

}
