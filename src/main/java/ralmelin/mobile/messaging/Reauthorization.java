/*
 * Holds a reauthorization request (rrc, room number, user, currency code, amount) and converts it
 * to and from JSON under short keys. When reading, all five keys are required and the amount must
 * be zero or more. Missing or invalid names are gathered into one message. On that failure the
 * catch resets room number to "", amount to -1, and retrieval reference code and user to null
 * before rethrowing.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Reauthorization extends Message implements JSONAble
{
	private String retrievalReferenceCode;
	private String roomNumber;
	private String user; 
	private String currencyCode; 
	private Double amount;
	
	private final String RETRIEVAL_REFERENCE_CODE	= "rrc";
	private final String ROOM_NUMBER				= "rn"; 
	private final String USER						= "us"; 
	private final String AMOUNT						= "am"; 
	private final String CURRENCY_CODE				= "cc"; 
	
	public Reauthorization()
	{
		// -1 marks the amount as not yet given, and toJSON on a new object writes -1 for it.
		amount=-1.00D;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public String getRetrievalReferenceCode() {
		return retrievalReferenceCode;
	}
	public void setRetrievalReferenceCode(String retrievalReferenceCode) {
		this.retrievalReferenceCode = retrievalReferenceCode;
	}
	public String getRoomNumber() {
		return roomNumber;
	}
	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	@Override
	public String toJSON()
	{
		JSONObject json=new JSONObject();
		try
		{
			json.put(RETRIEVAL_REFERENCE_CODE	,getRetrievalReferenceCode());
			json.put(ROOM_NUMBER				,getRoomNumber());
			json.put(USER						,getUser());
			json.put(CURRENCY_CODE				,getCurrencyCode());
			json.put(AMOUNT						,getAmount());
		}
		catch(Exception e)
		{
			System.out.println("Reauthorization.toJson(Error) : " +e.getMessage());
			throw new RuntimeException("Message couldn't be builded");
		}
		
		return json.toString();
	}
	@Override
	public void fromJSON(String jsonStr)
	{
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			String error="";
			if(json.has(AMOUNT))
			{
				// Text that is not a number makes parseDouble throw NumberFormatException, a
				// RuntimeException. That stops the remaining checks and goes to the
				// RuntimeException handler, so the caller gets the parser's message instead of the
				// required-fields list.
				Double tempAmount=Double.parseDouble(json.getString(AMOUNT));
				// -1 itself, the unset marker, is rejected like any negative value, while 0
				// passes.
				if(tempAmount>=0)
					setAmount(tempAmount);
				else
					error+="amount ";
			}
			else
				error+="amount ";
			if(json.has(ROOM_NUMBER))
				setRoomNumber(json.getString(ROOM_NUMBER));
			else
				error+="roomNumber ";
			if(json.has(RETRIEVAL_REFERENCE_CODE))
				setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
			else
				error+="RetrievalReferenceCode ";
			if(json.has(USER))
				setUser(json.getString(USER));
			else
				error+="user ";
			if(json.has(CURRENCY_CODE))
				setCurrencyCode(json.getString(CURRENCY_CODE));
			else
				error+="currencyCode ";
			// For {"am":"5","rn":"12"} the message is "RetrievalReferenceCode user currencyCode
			// is(are) required field(s).".
			if(error.length()>0)
			{
				error+="is(are) required field(s).";
				throw new RuntimeException(error);
			}
		}
		catch (JSONException jex)
		{
			System.out.println("Reauthorization.fromJson (error) : " +jex.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}catch(RuntimeException rte)
		{
			setRoomNumber("");
			setAmount(-1.00D);
			setRetrievalReferenceCode(null);
			setUser(null);
			throw new RuntimeException(rte.getMessage());
		}
	}
	public String toString()
	{
		String output="";
		// Fields are joined with "-", and unset string fields print as "null". A new object gives
		// "null-null-null-null--1.0".
		output+=getRetrievalReferenceCode()+"-"+getCurrencyCode()+"-"+getRoomNumber()+"-"+getUser()+"-"+getAmount();
		return output;
	}
}
