/*
 * Holds one purchase header: an int id plus five text fields. It is filled either through the
 * all-fields constructor or field by field through setters, with no checks or conversion.
 */
package net.zaltatix.sox;

/** A purchase header (REST ConsultarCabeceras). */
public class clsEncabezado {
	private int id;
	private String numero;
	private String clave;
	private String estatus;
	/**
	 * Amount and date are kept as the text received; nothing here parses them.
	 */
	private String monto;
	private String fecha;

	/**
	 * Leaves id at 0 and every string null until the setters fill them.
	 */
	public clsEncabezado() {
	}

	/**
	 * Arguments follow the field order. Swapping two of the String arguments still compiles, so
	 * the order must be kept.
	 */
	public clsEncabezado(int id, String numero, String clave, String estatus, String monto, String fecha) {
		this.id = id;
		this.numero = numero;
		this.clave = clave;
		this.estatus = estatus;
		this.monto = monto;
		this.fecha = fecha;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getEstatus() {
		return estatus;
	}

	public void setEstatus(String estatus) {
		this.estatus = estatus;
	}

	public String getMonto() {
		return monto;
	}

	public void setMonto(String monto) {
		this.monto = monto;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
