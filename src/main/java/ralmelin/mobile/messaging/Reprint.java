/*
 * Describes a reprint request identified by currency code, tracing number, retrieval reference
 * code and user, and converts it to and from JSON keyed by short codes. It extends
 * ApprovableMessage and answers that type's getTracingNumber from its own tracing-number field.
 * Parsing requires all four keys and reports every missing one in a single exception.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Definicion de <code>Reprint</code>.
 * 
 */
public class Reprint extends ApprovableMessage implements JSONAble {

	private final String CURRENCY_CODE					= "cc";
	private final String NUMBER_TRACING					= "ns";
	private final String RETRIEVAL_REFERENCE_CODE		= "rrc";
	private final String USER							= "us";
	
	private String currencyCode;
    private String numberTracing; 
    private String retrievalReferenceCode;
    private String user;

    /** Creates a new instance of Reprint */
    public Reprint() {
            
    }
    
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getNumberTracing() {
        return numberTracing;
    }

    public void setNumberTracing(String numberTracing) {
        this.numberTracing = numberTracing;
    }

    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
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
    		jsonObject.put(CURRENCY_CODE, getCurrencyCode());
    		jsonObject.put(NUMBER_TRACING, getNumberTracing());
    		jsonObject.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
    		jsonObject.put(USER, getUser());
    	}
    	catch(Exception e){
    		System.out.println("Reprint.toJson(Error) : "+e.getMessage());
    		throw new RuntimeException("Message couldn't be builded");
    	}
    	
    	return jsonObject.toString();
    }
    
    public void fromJSON(String jsonString){
    	try{
    		JSONObject jsonObject = new JSONObject(jsonString);
    		
    		String errorRuntimeMessage = "";
    		
    		// Each absent key appends its label with a trailing space; only presence is checked,
    		// so empty values pass.
    		if(jsonObject.has(CURRENCY_CODE))
    		    setCurrencyCode(jsonObject.getString(CURRENCY_CODE));
    		else
    		    errorRuntimeMessage += "currencyCode ";
    		
    		if(jsonObject.has(NUMBER_TRACING))
    		    setNumberTracing(jsonObject.getString(NUMBER_TRACING));
    		else
    		    errorRuntimeMessage += "numberTracing ";
    		
    		if(jsonObject.has(RETRIEVAL_REFERENCE_CODE))
    		    setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
    		else
    		    errorRuntimeMessage += "RetrievalReferenceCode ";
    
    		if(jsonObject.has(USER))
    		    setUser(jsonObject.getString(USER));
    		else
    		    errorRuntimeMessage += "user ";
    		
    		// Example: {"cc":"c1","us":"u1"} sets currency and user, then fails with
    		// "numberTracing RetrievalReferenceCode is(are) required field(s).".
    		if(errorRuntimeMessage.length() > 0){
    			errorRuntimeMessage += "is(are) required field(s).";
    			throw new RuntimeException(errorRuntimeMessage);
    		}
	    	
    	}catch(JSONException e){
			System.out.println("CheckIn.fromJson (error) : "+e.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}catch (java.lang.RuntimeException rte) {
    		// After a failed validation, currency code and tracing number become empty strings
    		// while reference code and user become null, so callers checking for null must treat
    		// these two groups differently.
    		currencyCode = "";
    		numberTracing = "";
    		retrievalReferenceCode = null;
    		user = null;
    		throw new RuntimeException(rte.getMessage());
    	}
    }
    
    public String toString(){
    	return getCurrencyCode()+"-"+getNumberTracing()+"-"+getRetrievalReferenceCode()+"-"+getUser();
    }

	/**
	 * Lets code that handles any approvable message read this message's tracing number under the
	 * common name.
	 */
	@Override
	public String getTracingNumber() {
		return getNumberTracing();
	}
}
