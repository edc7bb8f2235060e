/*
 * Mutable bean for a password recovery request: a numeric user id and three strings, password,
 * email and serial, filled by setters. Fields start at 0 or null.
 */
package net.zaltatix.sox;

/** Password recovery request (SOAP RecuperarContraseniaNuevo). */
public class clsRecuperar {
	private int usuario;
	private String password;
	private String email;
	private String serial;

	public int getUsuario() {
		return usuario;
	}

	public void setUsuario(int usuario) {
		this.usuario = usuario;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
