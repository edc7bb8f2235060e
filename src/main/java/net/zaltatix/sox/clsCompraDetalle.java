/*
 * Holds one purchase detail record as fields, each with a getter and setter: a long id, an int
 * cabecera, and strings numerotarjeta, puntoventa, asunto, codigoventa, telefono, cantidad,
 * numerocliente, estatus and fecha. cantidad is kept as text, so any arithmetic on it needs
 * parsing first.
 */
package net.zaltatix.sox;

public class clsCompraDetalle {
	private long id;
	private int cabecera=0;
	private String numerotarjeta="";
	private String puntoventa="";
	private String asunto="";
	private String codigoventa="";
	private String telefono="";
	private String cantidad="";
	private String numerocliente="";
	private String estatus="";
	private String fecha;
	
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	/**
	 * Leaves the string fields as empty strings and cabecera at 0, but fecha stays null because it
	 * has no initializer.
	 */
	public clsCompraDetalle(){
		
	}
	/**
	 * Sets every field except fecha, which must be supplied later through setFecha if it is
	 * needed.
	 */
	public clsCompraDetalle(long id, int cabecera, String numerotarjeta,
			String puntoventa, String asunto, String codigoventa,
			String telefono, String cantidad, String numerocliente,String estatus) {
		super();
		this.id = id;
		this.cabecera = cabecera;
		this.numerotarjeta = numerotarjeta;
		this.puntoventa = puntoventa;
		this.asunto = asunto;
		this.codigoventa = codigoventa;
		this.telefono = telefono;
		this.cantidad = cantidad;
		this.numerocliente = numerocliente;
		this.estatus=estatus;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getCabecera() {
		return cabecera;
	}
	public void setCabecera(int cabecera) {
		this.cabecera = cabecera;
	}
	public String getNumerotarjeta() {
		return numerotarjeta;
	}
	public void setNumerotarjeta(String numerotarjeta) {
		this.numerotarjeta = numerotarjeta;
	}
	public String getPuntoventa() {
		return puntoventa;
	}
	public void setPuntoventa(String puntoventa) {
		this.puntoventa = puntoventa;
	}
	public String getAsunto() {
		return asunto;
	}
	public void setAsunto(String asunto) {
		this.asunto = asunto;
	}
	public String getCodigoventa() {
		return codigoventa;
	}
	public void setCodigoventa(String codigoventa) {
		this.codigoventa = codigoventa;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getCantidad() {
		return cantidad;
	}
	public void setCantidad(String cantidad) {
		this.cantidad = cantidad;
	}
	public String getNumerocliente() {
		return numerocliente;
	}
	public void setNumerocliente(String numerocliente) {
		this.numerocliente = numerocliente;
	}
	public String getEstatus() {
		return estatus;
	}
	public void setEstatus(String estatus) {
		this.estatus = estatus;
	}
}
