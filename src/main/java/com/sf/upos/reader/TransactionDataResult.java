/*
 * Carries the outcome of a card transaction: card and amount details, authorization data, a
 * numeric response code with its description, and how the card was read. Plain getters and setters
 * hold each value; only the response description and entry mode setters transform their input.
 */
package com.sf.upos.reader;

public class TransactionDataResult {

	/**
	 * Message text only; nothing in this class puts it into responseCodeDescription.
	 */
	public static final String UNPLUGGED_READER = "Lector no conectado";
	
	/**
	 * Zero is the only success code; every failure code is negative.
	 */
	public static final int RESP_CODE_OK = 0;
	public static final int RESP_CODE_NOT_OK = -1;
	public static final int RESP_CODE_CONEXION_ERROR = -2;
	public static final int RESP_CODE_READER_REVERSE = -3;
	public static final int RESP_CODE_UNPLUGGED_READER = -4;
	public static final int RESP_CODE_CARD_NO_PRESENT = -5;
	
	/**
	 * The only two values posEntryMode can hold once set; it stays null until setPosEntryMode
	 * succeeds.
	 */
	public static final String POS_ENTRY_MODE_SWIPE = "swipe";
	public static final String POS_ENTRY_MODE_CHIP = "chip";
	
	private String cardHolderName;
	private String transactionID;
	private String maskedPAN;
	private String amount;
	private String feeAmount;
	private String authorizationNumber;
	/**
	 * Starts as a failure, so a result whose code is never set reads as RESP_CODE_NOT_OK.
	 */
	private int responseCode = RESP_CODE_NOT_OK;
	/**
	 * Defaults to "ok" independently of responseCode, and the setter turns null into an empty
	 * string, so this field is never null.
	 */
	private String responseCodeDescription = "ok";
	private String expirationDate;
	private String posEntryMode;
	/**
	 * Set separately from posEntryMode; neither setter updates the other.
	 */
	private boolean swiped;
	private String aRQC;
	private String batNumberInternal;
	private String tokens;
	private String productType;
	private String productName;
	private String issuerName;
	private String tracingNumber;
	/**
	 * Stored as given; this class does not parse or check the TLV text.
	 */
	private String tlvResponse;
	private String AID;
	
	public String getTokens() {
		return tokens;
	}
	public void setTokens(String tokens) {
		this.tokens = tokens;
	}
	public String getBatNumberInternal() {
		return batNumberInternal;
	}
	public void setBatNumberInternal(String batNumberInternal) {
		this.batNumberInternal = batNumberInternal;
	}
	public String getAID() {
		return AID;
	}
	public void setAID(String AID) {
		this.AID = AID;
	}
	public boolean isSwiped() {
		return swiped;
	}
	public void setSwiped(boolean swiped) {
		this.swiped = swiped;
	}
	public String getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	public String getResponseCodeDescription() {
		return responseCodeDescription;
	}
	public void setResponseCodeDescription(String _responseCodeDescription) {
		responseCodeDescription = (_responseCodeDescription==null?"":_responseCodeDescription);
	}
	public String getTransactionID() {
		return transactionID;
	}
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	public String getMaskedPAN() {
		return maskedPAN;
	}
	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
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
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}
	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}
	public String getPosEntryMode() {
		return posEntryMode;
	}
	
	/**
	 * Maps a numeric entry mode: 1 becomes swipe, and 2 and 3 become chip; any other value throws
	 * RuntimeException and leaves the previous mode in place. E.g. 3 gives "chip".
	 */
	public void setPosEntryMode(int posEntryMode) {
		switch (posEntryMode) {
		case 1:
			this.posEntryMode = POS_ENTRY_MODE_SWIPE;
			break;
		case 2:
		case 3:
			this.posEntryMode = POS_ENTRY_MODE_CHIP;
			break;
		default:
			throw new RuntimeException("posEntryMode not recognized : "+posEntryMode);
		}
	}
	public String getARQC() {
		return aRQC;
	}
	public void setARQC(String aRQC) {
		this.aRQC = aRQC;
	}
	public String getCardHolderName() {
		return cardHolderName;
	}
	
	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public int getResponseCode() {
		return responseCode;
	}
	
	/**
	 * No range check: any int is stored, not just the RESP_CODE constants.
	 */
	public void setResponseCode(int _responseCode) {
		this.responseCode = _responseCode;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}
	public String getTracingNumber() {
		return tracingNumber;
	}

	public void setTracingNumber(String tracingNumber) {
		this.tracingNumber = tracingNumber;
	}
	public String getTLVResponse() {
		return tlvResponse;
	}

	public void setTLVResponse(String tlvResponse) {
		this.tlvResponse = tlvResponse;
	}
}
