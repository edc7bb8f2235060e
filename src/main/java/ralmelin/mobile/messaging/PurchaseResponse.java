/*
 * Carries the issuer authentication data ("iad") and issuer script ("isc") of a purchase response
 * and converts them to and from JSON. Both keys are required when reading. Missing names are
 * collected into one message, and on that failure both fields are cleared to null before the error
 * is rethrown.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PurchaseResponse extends Message implements JSONAble
{
	private String issuerAuthenticationData;
	private String issuerScript;
	private final String ISSUER_AUTHENTICATION_DATA		="iad";
	private final String ISSUER_SCRIPT 					="isc";
	
	public String getIssuerAuthenticationData()
	{
		return issuerAuthenticationData;
	}
	public void setIssuerAuthenticationData(String issuerAuthenticationData)
	{
		this.issuerAuthenticationData = issuerAuthenticationData;
	}
	public String getIssuerScript() 
	{
		return issuerScript;
	}
	public void setIssuerScript(String issuerScript)
	{
		this.issuerScript = issuerScript;
	}
	
	public String toString()
	{
		String output="";
		
		// Joins the two values with "-"; an unset value prints as "null", so a new object gives
		// "null-null".
		output+=getIssuerAuthenticationData()+"-"+getIssuerScript();
		
		return output;
	}
	@Override
	public String toJSON()
	{
		JSONObject json=new JSONObject();
		try
		{
			json.put(ISSUER_AUTHENTICATION_DATA,getIssuerAuthenticationData());
			json.put(ISSUER_SCRIPT,getIssuerScript());
		}
		catch(Exception e)
		{
			System.out.println("PurchaseResponse.toJson(Error) : " +e.getMessage());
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
			if(json.has(ISSUER_AUTHENTICATION_DATA))
				setIssuerAuthenticationData(json.getString(ISSUER_AUTHENTICATION_DATA));
			else
				error+="issuerAuthenticationData ";
			if(json.has(ISSUER_SCRIPT))
				setIssuerScript(json.getString(ISSUER_SCRIPT));
			else
				error+="issuerScript ";
			// With both keys missing the message is "issuerAuthenticationData issuerScript is(are)
			// required field(s).".
			if(error.length()>0)
			{
				error+="is(are) required field(s).";
				throw new RuntimeException(error);
			}
		}
		catch (JSONException jex)
		{
			System.out.println("PurchaseResponse.fromJson (error) : " +jex.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}catch(RuntimeException rte)
		{
			setIssuerAuthenticationData(null);
			setIssuerScript(null);
			throw new RuntimeException(rte.getMessage());
		}
	}
}
