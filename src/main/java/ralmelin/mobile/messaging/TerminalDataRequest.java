/*
 * Wraps one user string for a request and serializes it under key "us". fromJSON treats the key as
 * required: without it, the user is cleared and a RuntimeException names the field. Unparseable
 * JSON becomes IllegalArgumentException.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class TerminalDataRequest extends Message implements JSONAble {
	private String user;
	private final String USER = "us";
	
	public TerminalDataRequest() {
		super();
	}

	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}

	public String toJSON(){
		JSONObject jsonObject = new JSONObject();
		try{			
			// A failure here is rethrown rather than swallowed, so callers never receive a partial
			// message.
			jsonObject.put(USER, getUser());
		}
		catch(Exception e){
			System.out.println("TerminalData.toJson(Error) : " + e.getMessage());
			throw new RuntimeException("Message couldn't be builded");
		}
		return jsonObject.toString();

	}
	
	public void fromJSON(String strMessage) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(strMessage);
			String errorRuntimeMessage = "";
			
			if(jsonObject.has(USER))
				setUser(jsonObject.getString(USER));
			else
				errorRuntimeMessage+="user ";			
			
			if(errorRuntimeMessage.length() > 0){
				errorRuntimeMessage += "is(are) required field(s).";
				throw new RuntimeException(errorRuntimeMessage);
			}
			
		} catch (JSONException e) {
			System.out.println("TerminalData.fromJson (error) : " + e.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}
		catch (RuntimeException rte) {
			this.user = null;
			throw new RuntimeException(rte.getMessage());
		} 
	}	
	
	public String toString() {
		return getUser()+"-";
	}
}
