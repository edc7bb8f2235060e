package net.zaltatix.sox;

/** A client's equipment (REST consultar, "Equipos"): card, serie (point of sale), phone and its minimum amount. */
public class clsEquipos {
	private String numeroTarjeta;
	private String serie;
	private String telefono;
	private double saldoTP;

	public String getNumeroTarjeta() {
		return numeroTarjeta;
	}

	public void setNumeroTarjeta(String numeroTarjeta) {
		this.numeroTarjeta = numeroTarjeta;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public double getSaldoTP() {
		return saldoTP;
	}

	public void setSaldoTP(double saldoTP) {
		this.saldoTP = saldoTP;
	}
}
