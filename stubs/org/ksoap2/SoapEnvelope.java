/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by any registry): only the members this app calls.
 */
package org.ksoap2;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
