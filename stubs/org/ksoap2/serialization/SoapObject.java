/*
 * Stand-in for ksoap2's SoapObject: a SOAP request element with its named properties, in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		// Stores only the value's toString text, or null. ksoap2's SoapObject keeps the value
		// object itself in a PropertyInfo, so that its envelope can serialize the value by type.
		properties.add(new String[] { name, value == null ? null : value.toString() });
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public List<String[]> getProperties() {
		return properties;
	}
}
