/*
 * Immutable row for the history list. It is filled once by the constructor and read through
 * getters only, so a changed record needs a new instance.
 */
package net.zaltatix.sox;

/** One stored top-up or payment, as the history list shows it. */
public class itemRecarga {
	private long id;
	/**
	 * Amounts and balances are kept as strings, so nothing in this class parses or rounds them.
	 */
	private String telefono, autorizacion, monto, saldoantes, saldodespues, compania;

	public itemRecarga(int id, String telefono, String autorizacion, String transaccion, String monto, String fecha,
			String saldoantes, String saldodespues, String compania) {
		// The int argument widens to the long field here.
		this.id = id;
		this.telefono = telefono;
		this.autorizacion = autorizacion;
		this.monto = monto;
		this.saldoantes = saldoantes;
		this.saldodespues = saldodespues;
		this.compania = compania;
	}

	public long getId() {
		return id;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getAutorizacion() {
		return autorizacion;
	}

	public String getMonto() {
		return monto;
	}

	public String getSaldoantes() {
		return saldoantes;
	}

	public String getSaldodespues() {
		return saldodespues;
	}

	public String getCompania() {
		return compania;
	}
}
