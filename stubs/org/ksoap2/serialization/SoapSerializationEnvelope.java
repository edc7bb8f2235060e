/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request as a SOAP 1.1 envelope and reads the
 * first element of the reply's body, as a .NET asmx service answers (<MethodResponse><MethodResult>).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.StringReader;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * Never read in this stub, so the request is written the same way whatever its value. In
	 * ksoap2, setting it changes how the envelope writes the request.
	 */
	public boolean dotNet;
	private SoapObject bodyOut;
	private SoapPrimitive bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	public String write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append('<').append(bodyOut.getName()).append(" xmlns=\"").append(bodyOut.getNamespace()).append("\">");
		for (String[] p : bodyOut.getProperties()) {
			xml.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
		}
		xml.append("</").append(bodyOut.getName()).append("></soap:Body></soap:Envelope>");
		return xml.toString();
	}

	/** Reads the reply; a SOAP fault becomes an IOException with its faultstring. */
	public void parse(String reply) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(reply));
		int depth = 0;
		boolean fault = false;
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e != XmlPullParser.START_TAG) {
				continue;
			}
			depth = parser.getDepth();
			if (depth == 3 && parser.getName().equals("Fault")) {
				fault = true;
			} else if (depth == 4 && (!fault || parser.getName().equals("faultstring"))) {
				String text = parser.nextText();
				if (fault) {
					throw new IOException(text);
				}
				bodyIn = new SoapPrimitive(text);
				return;
			}
		}
		throw new XmlPullParserException("Respuesta SOAP sin resultado");
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
