/*
 * Holds one customer's data as plain fields, each with a getter and setter: a number and a name,
 * four balances, a list of clsArticulo items, an id, a charge type with an amount and a
 * percentage, and an int named valakii. The item list starts as an empty ArrayList, so
 * getListaItem returns a non-null list until setListaItem replaces it. The getter hands out the
 * stored list itself, so callers that add to it change this object. The balances and the
 * percentage are boxed Double values that stay null until they are set.
 */
package net.zaltatix.sox;

import java.util.ArrayList;

public class clsCliente {
	private String numeroCliente;
	private String nombreCliente;
	private Double saldoSame;
	private Double saldoTP;
	private Double saldoBiis;
	private Double saldoMon3;
	private ArrayList<clsArticulo> listaItem=new ArrayList<clsArticulo>();
	private int id;
	private String tipoCargo;
	private int cargoMonto;
	private Double cargoPorcentaje;
	private int valakii;
	public String getNumeroCliente() {
		return numeroCliente;
	}
	public void setNumeroCliente(String numeroCliente) {
		this.numeroCliente = numeroCliente;
	}
	public String getNombreCliente() {
		return nombreCliente;
	}
	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}
	public Double getSaldoSame() {
		return saldoSame;
	}
	public void setSaldoSame(Double saldoSame) {
		this.saldoSame = saldoSame;
	}
	public Double getSaldoTP() {
		return saldoTP;
	}
	public void setSaldoTP(Double saldoTP) {
		this.saldoTP = saldoTP;
	}
	public Double getSaldoBiis() {
		return saldoBiis;
	}
	public void setSaldoBiis(Double saldoBiis) {
		this.saldoBiis = saldoBiis;
	}
	public Double getSaldoMon3() {
		return saldoMon3;
	}
	public void setSaldoMon3(Double saldoMon3) {
		this.saldoMon3 = saldoMon3;
	}
	public ArrayList<clsArticulo> getListaItem() {
		return listaItem;
	}
	public void setListaItem(ArrayList<clsArticulo> listaItem) {
		this.listaItem = listaItem;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTipoCargo() {
		return tipoCargo;
	}
	public void setTipoCargo(String tipoCargo) {
		this.tipoCargo = tipoCargo;
	}
	public int getCargoMonto() {
		return cargoMonto;
	}
	public void setCargoMonto(int cargoMonto) {
		this.cargoMonto = cargoMonto;
	}
	public Double getCargoPorcentaje() {
		return cargoPorcentaje;
	}
	public void setCargoPorcentaje(Double cargoPorcentaje) {
		this.cargoPorcentaje = cargoPorcentaje;
	}
	public int getValakii() {
		return valakii;
	}
	public void setValakii(int valakii) {
		this.valakii = valakii;
	}
	
	
}
