/*
 * Holds one cart line as five strings, each with a plain getter and setter. Nothing is checked or
 * converted, so values go out exactly as set, null included.
 */
package net.zaltatix.sox;

/** A cart line sent in the "Detalles" of REST Guardar. */
public class clsDetalle {
	private String numerotarjeta;
	private String spuntoventa;
	private String telefono;
	private String codigoventa;
	/**
	 * Text, not a number: a quantity such as "2" passes through as given.
	 */
	private String cantidad;

	public String getNumerotarjeta() {
		return numerotarjeta;
	}

	public void setNumerotarjeta(String numerotarjeta) {
		this.numerotarjeta = numerotarjeta;
	}

	public String getSpuntoventa() {
		return spuntoventa;
	}

	public void setSpuntoventa(String spuntoventa) {
		this.spuntoventa = spuntoventa;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getCodigoventa() {
		return codigoventa;
	}

	public void setCodigoventa(String codigoventa) {
		this.codigoventa = codigoventa;
	}

	public String getCantidad() {
		return cantidad;
	}

	public void setCantidad(String cantidad) {
		this.cantidad = cantidad;
	}
}
