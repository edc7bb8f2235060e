/*
 * Holds a quantity, a status and an amount, and round-trips them through JSON under keys "qt",
 * "st" and "am". fromJSON requires all three keys and gathers every missing name into one
 * exception message. On that failure path it resets the fields to -1, null and -1, so no
 * half-filled object is left behind.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class SummaryAuthDetail extends Message implements JSONAble{
	private int qty;
	private String status;
	private double amount;
	private final String QTY = "qt";
	private final String STATUS = "st";
	private final String AMOUNT = "am";


	
	public SummaryAuthDetail() {
		super();
	}
	
	public int getQty() {
		return qty;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double authorizationAmount) {
		this.amount = authorizationAmount;
	}

	public String toString() {
		return getQty()+"-"+getStatus()+"-"+getAmount();
	}
	
	public String toJSON(){
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put(QTY, getQty());
			jsonObject.put(STATUS, getStatus());
			// The amount is written as a JSON number, while fromJSON reads it as text and parses
			// it, so both methods depend on the number's text form.
			jsonObject.put(AMOUNT, Double.valueOf(getAmount()));
		}
		catch(Exception e){
			System.out.println("SummaryAuthDetail.toJson(Error) : " + e.getMessage());
			throw new RuntimeException("Message couldn't be builded");
		}
		return jsonObject.toString();

	}
	
	public void fromJSON(String strMessage) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(strMessage);
			String errorRuntimeMessage = "";
			if(jsonObject.has(QTY))
				setQty(jsonObject.getInt(QTY));
			else
				errorRuntimeMessage+="qty ";
			
			if(jsonObject.has(STATUS))
				setStatus(jsonObject.getString(STATUS));
			else
				errorRuntimeMessage+="status ";	
			
			if(jsonObject.has(AMOUNT))
				setAmount(Double.parseDouble(jsonObject.getString(AMOUNT)));
			else
				errorRuntimeMessage+="amount ";	
				
			// Missing fields are reported together, e.g. absent "qt" and "am" give "qty amount
			// is(are) required field(s)."
			if(errorRuntimeMessage.length() > 0){
				errorRuntimeMessage += "is(are) required field(s).";
				throw new RuntimeException(errorRuntimeMessage);
			}
			
		} catch (JSONException e) {
			System.out.println("SummaryAuthDetail.fromJson (error) : " + e.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}
		catch (RuntimeException rte) {
			this.qty = -1;
			this.status = null;
			this.amount = -1;
			throw new RuntimeException(rte.getMessage());
		} 
	}	
}
