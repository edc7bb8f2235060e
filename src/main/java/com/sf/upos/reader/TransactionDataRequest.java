/*
 * Carries the input of one request as plain strings, with no checks: a screen fills only the
 * fields its operation needs and the connector reads those. A card sale uses the amount, user,
 * location and reference fields, which TransactionData copies in; a signature or voucher resend
 * uses the e-mail and the authorization and tracing numbers; a report uses user, tracing number,
 * type and date; a refund adds the transaction ID, amount and currency code. Unset fields stay
 * null, except operation, which starts empty.
 */
package com.sf.upos.reader;

/**
 * What a screen asks of a reader or of the switch connector: the sale (amount, user, place,
 * references) for a card transaction, or the keys of a report, refund or voucher resend.
 * operation "checkin" makes the Infinite reader send a check-in; any other value a purchase.
 */
public class TransactionDataRequest {

	private String transactionID;
	/**
	 * A decimal amount as text; MTTConnector reads it with Double.parseDouble and treats null or
	 * empty as 0, so "150.00" goes as 150.0.
	 */
	private String amount;
	private String feeAmount;
	private String terminalID;
	/**
	 * Sent with each request; SignAction takes it from the sale's receipt and leaves it null when
	 * none could be read.
	 */
	private String user;
	private String latitud;
	private String longitud;
	private String reference1;
	private String reference2;
	private String mesa;
	private String mesero;
	private String turno;
	private String field1;
	private String field2;
	private String field3;
	/**
	 * Starts empty, so a new request counts as a purchase until a caller sets it.
	 */
	private String operation = "";
	private String email;
	/**
	 * With the tracing number this names an earlier sale: SignAction copies both from the approved
	 * result, and the refund and voucher requests send them.
	 */
	private String authorizationNumber;
	private String tracingNumber;
	private String reportDate;
	private String transactionType;
	private String currencyCode;
	private boolean chipReading;
	private int rawXmlID;

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(String feeAmount) {
		this.feeAmount = feeAmount;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(String terminalID) {
		this.terminalID = terminalID;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getReference1() {
		return reference1;
	}

	public void setReference1(String reference1) {
		this.reference1 = reference1;
	}

	public String getReference2() {
		return reference2;
	}

	public void setReference2(String reference2) {
		this.reference2 = reference2;
	}

	public String getMesa() {
		return mesa;
	}

	public void setMesa(String mesa) {
		this.mesa = mesa;
	}

	public String getMesero() {
		return mesero;
	}

	public void setMesero(String mesero) {
		this.mesero = mesero;
	}

	public String getTurno() {
		return turno;
	}

	public void setTurno(String turno) {
		this.turno = turno;
	}

	public String getField1() {
		return field1;
	}

	public void setField1(String field1) {
		this.field1 = field1;
	}

	public String getField2() {
		return field2;
	}

	public void setField2(String field2) {
		this.field2 = field2;
	}

	public String getField3() {
		return field3;
	}

	public void setField3(String field3) {
		this.field3 = field3;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}

	public String getTracingNumber() {
		return tracingNumber;
	}

	public void setTracingNumber(String tracingNumber) {
		this.tracingNumber = tracingNumber;
	}

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public boolean isChipReading() {
		return chipReading;
	}

	public void setChipReading(boolean chipReading) {
		this.chipReading = chipReading;
	}

	public int getRawXmlID() {
		return rawXmlID;
	}

	public void setRawXmlID(int rawXmlID) {
		this.rawXmlID = rawXmlID;
	}
}
