/*
 * Holds a card number, an authorization number, an amount and a transaction date, and converts
 * them to JSON keys "cn", "an", "aa" and "dt". The date travels as epoch milliseconds and the
 * amount as decimal text. fromJSON treats every key as optional: missing strings become null, a
 * missing amount 0 and a missing date new Date(0). Any error becomes IllegalArgumentException.
 */
package ralmelin.mobile.messaging;

import java.util.Date;

import org.json.me.JSONObject;

public class TransactionDetail extends Message implements JSONAble{
	private String cardNumber;
	private String authorizationNumber;
	private double authorizationAmount;
	private Date dateTransaction;
	private final String CARD_NUMBER = "cn";
	private final String AUTHORIZATION_NUMBER = "an";
	private final String AUTHORIZATION_AMOUNT = "aa";
	private final String DATE_TRANSACTION = "dt";
	
	public TransactionDetail() {
		super();
	}
	
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}
	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}
	public double getAuthorizationAmount() {
		return authorizationAmount;
	}
	public void setAuthorizationAmount(double authorizationAmount) {
		this.authorizationAmount = authorizationAmount;
	}
	public Date getDateTransaction() {
		return dateTransaction;
	}
	public void setDateTransaction(Date dateTransaction) {
		this.dateTransaction = dateTransaction;
	}

	public String toJSON(){
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put(CARD_NUMBER, getCardNumber());
			jsonObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
			jsonObject.put(AUTHORIZATION_AMOUNT, String.valueOf(getAuthorizationAmount()));
			// A null date throws NullPointerException, which the catch below only prints. The
			// returned JSON then lacks "dt" but keeps the keys already put.
			jsonObject.put(DATE_TRANSACTION, getDateTransaction().getTime());
		}
		catch(Exception e){
			System.out.println(e.getMessage());
		}
		return jsonObject.toString();

	}
	
	public void fromJSON(String strMessage) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(strMessage);
			setCardNumber(jsonObject.has(CARD_NUMBER)?jsonObject.getString(CARD_NUMBER):null);
			setAuthorizationNumber(jsonObject.has(AUTHORIZATION_NUMBER)?jsonObject.getString(AUTHORIZATION_NUMBER):null);
			// The amount is parsed from text, e.g. "150.5" gives 150.5. A non-numeric value throws
			// here and ends up as IllegalArgumentException.
			setAuthorizationAmount(Double.parseDouble(jsonObject.has(AUTHORIZATION_AMOUNT)?jsonObject.getString(AUTHORIZATION_AMOUNT):"0"));
			// getLong reads the milliseconds written by toJSON, so a date survives a round trip to
			// the millisecond.
			setDateTransaction(new Date(jsonObject.has(DATE_TRANSACTION)?jsonObject.getLong(DATE_TRANSACTION):0));
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}	
  
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getCardNumber());
		sb.append("-");
		sb.append(getAuthorizationNumber());
		sb.append("-");
		sb.append(getAuthorizationAmount());
		sb.append("-");
		// Date.toString uses the default time zone, so this text depends on the device's settings.
		sb.append(getDateTransaction());
		sb.append("-");
		return sb.toString();
	}
}
