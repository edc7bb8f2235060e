/*
 * Mutable bean for one top-up request: user id, password, operation, partner, phone and amount,
 * each with a getter and setter and no validation. clsPago extends it, so payment requests carry
 * these six fields as well as their own line.
 */
package net.zaltatix.sox;

/** Top-up request (SOAP EnviarRecarga). */
public class clsRecargas {
	private int usuario;
	private String password;
	private String operacion;
	private String sociocomercial;
	private String telefono;
	/**
	 * Held as an int, so the amount carries no fraction; an unset amount reads 0.
	 */
	private int monto;

	public int getUsuario() {
		return usuario;
	}

	public void setUsuario(int usuario) {
		this.usuario = usuario;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOperacion() {
		return operacion;
	}

	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}

	public String getSociocomercial() {
		return sociocomercial;
	}

	public void setSociocomercial(String sociocomercial) {
		this.sociocomercial = sociocomercial;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public int getMonto() {
		return monto;
	}

	public void setMonto(int monto) {
		this.monto = monto;
	}
}
