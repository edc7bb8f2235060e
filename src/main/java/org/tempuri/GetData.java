/*
 * Provides the JAXB request wrapper for the getData operation. Its three strings are written as
 * child elements in the fixed order sData, sKSN, sIPEK.
 */
package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access, JAXB binds the fields directly and ignores the getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sData", "sksn", "sipek" })
@XmlRootElement(name = "getData")
public class GetData {

	protected String sData;
	// sData has no annotation and keeps its field name as its element name; the other two fields
	// are renamed to the uppercase forms the service expects.
	@XmlElement(name = "sKSN")
	protected String sksn;
	@XmlElement(name = "sIPEK")
	protected String sipek;

	public String getSData() {
		return sData;
	}

	public void setSData(String value) {
		this.sData = value;
	}

	public String getSKSN() {
		return sksn;
	}

	public void setSKSN(String value) {
		this.sksn = value;
	}

	public String getSIPEK() {
		return sipek;
	}

	public void setSIPEK(String value) {
		this.sipek = value;
	}

}
