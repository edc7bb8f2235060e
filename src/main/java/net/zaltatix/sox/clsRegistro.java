/*
 * Mutable bean for a client registration: a numeric user id plus password, company, contact,
 * email, phone and serial strings. Each field has a getter and setter and no validation, so unset
 * strings read null.
 */
package net.zaltatix.sox;

/** Registration request (SOAP RegistroCliente). */
public class clsRegistro {
	/**
	 * A primitive int, so an unset user reads 0 rather than null.
	 */
	private int usuario;
	private String password;
	private String empresa;
	private String contacto;
	private String email;
	private String telefono;
	private String serial;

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

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getContacto() {
		return contacto;
	}

	public void setContacto(String contacto) {
		this.contacto = contacto;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
