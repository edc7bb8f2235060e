/*
 * Holds a report query for a user, optionally narrowed by tracing number, transaction type and
 * date, and converts it to and from a JSON object keyed by short codes. Only the user is required
 * when parsing. The other three fields start as empty strings and keep their current values when
 * their keys are absent.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ReportRequest extends Message implements JSONAble 
{
	private final String USER				= "us";
	private final String TRACING_NUMBER		= "ns";
	private final String TRANSACTION_TYPE	= "tt";
    private final String REPORT_DATE		= "dt";
    
	private String user;
	private String tracingNumber = "";
    private String transactionType = "";
    private String reportDate = "";

    /** Creates a new instance of ReportRequest */
    public ReportRequest() {
    }
    
    public String getUser() {
        return user;
    }
    
    public void setUser(String user) {
        this.user = user;
    }
    
    public String getTracingNumber(){
    	return tracingNumber;
    }
    
    public void setTracingNumber(String tracingNumber){
    	this.tracingNumber = tracingNumber;
    }
    
    public String getTransactionType(){
    	return transactionType;
    }
    
    public void setTransactionType(String transactionType){
    	this.transactionType = transactionType;
    }
    
    public String getReportDate(){
    	return reportDate;
    }
    
    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }
    
    public String toJSON()
    {
    	JSONObject jsonObject = new JSONObject();
    	
    	try{
    		jsonObject.put(USER, getUser());
    		jsonObject.put(TRACING_NUMBER, getTracingNumber());
    		jsonObject.put(TRANSACTION_TYPE, getTransactionType());
    		jsonObject.put(REPORT_DATE, getReportDate());
    	}catch (JSONException e) {
			// A put failure is rethrown unchecked with only the original message, so callers never
			// receive partial JSON.
			throw new RuntimeException(e.getMessage());
		}

        return jsonObject.toString();
    }
    
    public void fromJSON(String jsonString)
    {
    	try{
    		JSONObject jsonObject = new JSONObject(jsonString);
    		
    		// User is checked first, so when it is missing none of the optional fields is touched
    		// before the exception.
    		if(jsonObject.has(USER))
    			setUser(jsonObject.getString(USER));
    		else
    			throw new RuntimeException("User is required field");
    		
    		if(jsonObject.has(TRACING_NUMBER))
    			setTracingNumber(jsonObject.getString(TRACING_NUMBER));
    		
    		if(jsonObject.has(TRANSACTION_TYPE))
    			setTransactionType(jsonObject.getString(TRANSACTION_TYPE));
    		
    		if(jsonObject.has(REPORT_DATE))
    			setReportDate(jsonObject.getString(REPORT_DATE));
    	}catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch (RuntimeException rte) {
			user = null;
			// Passing the caught exception as the cause makes the new message its toString, for
			// example "java.lang.RuntimeException: User is required field".
			throw new RuntimeException(rte);			
		}
    }
    
    /**
     * The label for the user is the wire key itself, giving text such as
     * "us:bob-tracing:-date:-type:" when only the user is set.
     */
    public String toString(){
    	return USER+":"+getUser()+"-tracing:"+getTracingNumber()+
    			"-date:"+getReportDate()+"-type:"+getTransactionType();
    }
}
