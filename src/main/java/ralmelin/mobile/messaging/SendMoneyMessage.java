/*
 * Carries a target number and an amount and converts them to and from a JSON object keyed "a" and
 * "b". toJSON writes the amount as text, and fromJSON parses that text back with
 * Double.parseDouble.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class SendMoneyMessage extends Message implements JSONAble {
	private String targetNumber;
	private double amount;
	private final String TARGET_NUMBER = "a";
	private final String AMOUNT = "b";
	
	public SendMoneyMessage() {
		super();
	}
	
	public String getTargetNumber() {
		return targetNumber;
	}
	public void setTargetNumber(String targetNumber) {
		this.targetNumber = targetNumber;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount; 
	}
	
	public String toString() {
		return getTargetNumber()+"-"+getAmount();
	}
	
	public String toJSON(){
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put(TARGET_NUMBER, getTargetNumber());
			jsonObject.put(AMOUNT, String.valueOf(getAmount()));

		}
		catch(Exception e){
			System.out.println("Error toJSON : " + e.getMessage());
		}
		return jsonObject.toString();

	}
	
	public void fromJSON(String strMessage) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(strMessage);
			setTargetNumber(jsonObject.has(TARGET_NUMBER)?jsonObject.getString(TARGET_NUMBER):null);
			// A missing "b" key gives amount 0. A non-numeric "b" throws NumberFormatException,
			// which is not caught here because only JSONException becomes
			// IllegalArgumentException.
			setAmount(Double.parseDouble(jsonObject.has(AMOUNT)?jsonObject.getString(AMOUNT):"0"));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}	
}
