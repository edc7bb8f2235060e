/*
 * Plain bean with a numeric user id and two strings, password and serial, each read and written
 * through its own getter and setter; nothing is checked, so an unset user reads 0 and unset
 * strings read null.
 */
package net.zaltatix.sox;

/** Login data (SOAP ValidacionUsuario, ConsultaSaldo). */
public class clsLogin {
	private int usuario;
	private String password;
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

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
