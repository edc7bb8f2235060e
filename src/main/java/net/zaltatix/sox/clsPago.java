package net.zaltatix.sox;

/** Payment request (SOAP EnviarPago): the top-up request's data, with the line to pay. */
public class clsPago extends clsRecargas {
	private String linea;

	public String getLinea() {
		return linea;
	}

	public void setLinea(String linea) {
		this.linea = linea;
	}
}
