/*
 * Holds one card transaction as the switch connectors send it: the sale fields inherited from the
 * request plus what the reader read from the card, all as strings except the entry mode.
 * loadDataFromTransactionDataRequest copies the sale fields in, the reader fills the card fields
 * through the setters, and MTTConnector reads them to build a purchase or check-in.
 * MTTConnectorTLV sends the TLV string and encrypted tracks instead of the separate chip fields.
 * The derived getters mask the PAN, give the dedicated file name as the AID and reformat the
 * expiry for display.
 */
package com.sf.upos.reader;

/**
 * The card data a reader collects for one transaction, with the sale data of its request: what the
 * switch connector sends to the switch.
 */
public class TransactionData extends TransactionDataRequest {

	/**
	 * Sent as is in the purchase and check-in requests.
	 */
	private int posEntryMode;
	private String terminalType;
	private String transactionCurrencyCode;
	private String terminalCountryCode;
	private String rawPAN;
	private String dedicatedFileName;
	private String appCryptogram;
	private String cryptoInfoData;
	private String applicationTransactionCounter;
	private String applicationInterchangeProfile;
	private String unpredictableNumber;
	private String terminalVerificationResult;
	private String issuerApplicationData;
	private String panSequenceNumber;
	private String CVMResults;
	private String trackII;
	private String cardHolderName;
	/**
	 * YYMM or YYMMDD; MTTConnector keeps the first four characters when sending.
	 */
	private String expirationDate;
	private String ez;
	private String crcez;
	private String CVV;
	/**
	 * Tracks as the reader encrypted them; together with tlv they make up the mtt_tlv purchase in
	 * place of the separate chip and track fields.
	 */
	private String msr1;
	private String msr2;
	private String msr3;
	private String tlv;

	public int getPosEntryMode() {
		return posEntryMode;
	}

	public void setPosEntryMode(int posEntryMode) {
		this.posEntryMode = posEntryMode;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public String getTransactionCurrencyCode() {
		return transactionCurrencyCode;
	}

	public void setTransactionCurrencyCode(String transactionCurrencyCode) {
		this.transactionCurrencyCode = transactionCurrencyCode;
	}

	public String getTerminalCountryCode() {
		return terminalCountryCode;
	}

	public void setTerminalCountryCode(String terminalCountryCode) {
		this.terminalCountryCode = terminalCountryCode;
	}

	public String getRawPAN() {
		return rawPAN;
	}

	public void setRawPAN(String rawPAN) {
		this.rawPAN = rawPAN;
	}

	public String getDedicatedFileName() {
		return dedicatedFileName;
	}

	public void setDedicatedFileName(String dedicatedFileName) {
		this.dedicatedFileName = dedicatedFileName;
	}

	public String getAppCryptogram() {
		return appCryptogram;
	}

	public void setAppCryptogram(String appCryptogram) {
		this.appCryptogram = appCryptogram;
	}

	public String getCryptoInfoData() {
		return cryptoInfoData;
	}

	public void setCryptoInfoData(String cryptoInfoData) {
		this.cryptoInfoData = cryptoInfoData;
	}

	public String getApplicationTransactionCounter() {
		return applicationTransactionCounter;
	}

	public void setApplicationTransactionCounter(String applicationTransactionCounter) {
		this.applicationTransactionCounter = applicationTransactionCounter;
	}

	public String getApplicationInterchangeProfile() {
		return applicationInterchangeProfile;
	}

	public void setApplicationInterchangeProfile(String applicationInterchangeProfile) {
		this.applicationInterchangeProfile = applicationInterchangeProfile;
	}

	public String getUnpredictableNumber() {
		return unpredictableNumber;
	}

	public void setUnpredictableNumber(String unpredictableNumber) {
		this.unpredictableNumber = unpredictableNumber;
	}

	public String getTerminalVerificationResult() {
		return terminalVerificationResult;
	}

	public void setTerminalVerificationResult(String terminalVerificationResult) {
		this.terminalVerificationResult = terminalVerificationResult;
	}

	public String getIssuerApplicationData() {
		return issuerApplicationData;
	}

	public void setIssuerApplicationData(String issuerApplicationData) {
		this.issuerApplicationData = issuerApplicationData;
	}

	public String getPanSequenceNumber() {
		return panSequenceNumber;
	}

	public void setPanSequenceNumber(String panSequenceNumber) {
		this.panSequenceNumber = panSequenceNumber;
	}

	public String getCVMResults() {
		return CVMResults;
	}

	public void setCVMResults(String CVMResults) {
		this.CVMResults = CVMResults;
	}

	public String getTrackII() {
		return trackII;
	}

	public void setTrackII(String trackII) {
		this.trackII = trackII;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getEz() {
		return ez;
	}

	public void setEz(String ez) {
		this.ez = ez;
	}

	public String getCrcez() {
		return crcez;
	}

	public void setCrcez(String crcez) {
		this.crcez = crcez;
	}

	public String getCVV() {
		return CVV;
	}

	public void setCVV(String CVV) {
		this.CVV = CVV;
	}

	public String getMsr1() {
		return msr1;
	}

	public void setMsr1(String msr1) {
		this.msr1 = msr1;
	}

	public String getMsr2() {
		return msr2;
	}

	public void setMsr2(String msr2) {
		this.msr2 = msr2;
	}

	public String getMsr3() {
		return msr3;
	}

	public void setMsr3(String msr3) {
		this.msr3 = msr3;
	}

	public String getTlv() {
		return tlv;
	}

	public void setTlv(String tlv) {
		this.tlv = tlv;
	}

	/**
	 * Copies the sale data of the request; card data stays as it is.
	 */
	public void loadDataFromTransactionDataRequest(TransactionDataRequest request) {
		// Fifteen sale fields are copied; operation, e-mail, authorization and tracing numbers,
		// report date, transaction type, currency code, chipReading and rawXmlID keep their
		// current values.
		setTransactionID(request.getTransactionID());
		setAmount(request.getAmount());
		setFeeAmount(request.getFeeAmount());
		setTerminalID(request.getTerminalID());
		setUser(request.getUser());
		setLatitud(request.getLatitud());
		setLongitud(request.getLongitud());
		setReference1(request.getReference1());
		setReference2(request.getReference2());
		setMesa(request.getMesa());
		setMesero(request.getMesero());
		setTurno(request.getTurno());
		setField1(request.getField1());
		setField2(request.getField2());
		setField3(request.getField3());
	}

	/**
	 * The PAN with all but its last four digits hidden; same length as the PAN.
	 */
	public String getMaskedPAN() {
		// Every character followed by at least four more becomes "*": "4111111111111111" gives
		// "************1111"; a PAN of four characters or fewer comes back unchanged.
		return rawPAN == null ? null : rawPAN.replaceAll(".(?=.{4})", "*");
	}

	/**
	 * The application identifier: the dedicated file name the chip reported.
	 */
	public String getAID() {
		return dedicatedFileName;
	}

	/**
	 * The expiry date (YYMM or YYMMDD) as shown to people: MM/YY.
	 */
	public String getExpirationDateEx() {
		// A null or too short date is returned as it is, not formatted.
		if (expirationDate == null || expirationDate.length() < 4) {
			return expirationDate;
		}
		// Characters 2-3 are the month and 0-1 the year: "2512" and "251231" both give "12/25",
		// any day part dropped.
		return expirationDate.substring(2, 4) + "/" + expirationDate.substring(0, 2);
	}

	/**
	 * Sale and chip data for logs; the PAN only masked, no track, token or CVV.
	 */
	@Override
	public String toString() {
		// The encrypted tracks and the TLV string are left out too; fields never set print as
		// "null".
		return getMaskedPAN() + "-" + getTransactionID() + "-" + getAmount() + "-" + getFeeAmount() + "-" + getTerminalID() + "-" + getUser() + "-" + getLatitud() + "-" + getLongitud() + "-" + getReference1() + "-" + getReference2() + "-" + getMesa() + "-" + getMesero() + "-" + getTurno() + "-" + getField1() + "-" + getField2() + "-" + getField3() + "-" + posEntryMode + "-" + terminalType + "-" + transactionCurrencyCode + "-" + terminalCountryCode + "-" + dedicatedFileName + "-" + appCryptogram + "-" + cryptoInfoData + "-" + applicationTransactionCounter + "-" + applicationInterchangeProfile + "-" + unpredictableNumber + "-" + terminalVerificationResult + "-" + issuerApplicationData + "-" + panSequenceNumber + "-" + CVMResults + "-" + cardHolderName + "-" + expirationDate;
	}
}
