package net.zaltatix.sox;

/** A client's contract (REST consultar, "Articulos"): code such as CON1 or BIIS, and its description. */
public class clsContratos {
	private String contrato;
	private String descripcion;

	public String getContrato() {
		return contrato;
	}

	public void setContrato(String contrato) {
		this.contrato = contrato;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
