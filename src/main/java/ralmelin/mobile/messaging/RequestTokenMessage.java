/*
 * Carries a target number and subsidiary ID in a two-key JSON object. Conversion errors are
 * printed rather than thrown, so callers see a failure only through the resulting state.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONObject;

/**
 * Definicion de <code>RequestTokenMessage</code>
 */
public class RequestTokenMessage extends Message implements JSONAble{
    
    private final String TARGET_NUMBER					=	"a";
    private final String ID_SUBSIDIARY			    	=	"b";
    
    private String targetNumber;
    private String idSubsidiary;
    
    /**
     * Crea una nueva instancia de <code>RequestTokenMessage</code>
     */
    public RequestTokenMessage() {
    }
    
    public String getTargetNumber() {
        return targetNumber;
    }
    
    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }
    
    public String getIdSubsidiary() {
        return idSubsidiary;
    }
    
    public void setIdSubsidiary(String idSubsidiary) {
        this.idSubsidiary = idSubsidiary;
    }
    
    /**
     * Unset fields print as "null", giving text such as "null-7".
     */
    public String toString(){
    	StringBuffer sb = new StringBuffer();
    	sb.append(getTargetNumber());
    	sb.append("-");
    	sb.append(getIdSubsidiary());
    	return sb.toString();    	
    }
    
    public String toJSON(){
    	JSONObject jsonObject = new JSONObject();
    	
    	try{
    		jsonObject.put(TARGET_NUMBER,getTargetNumber());
    		// String.valueOf turns a null subsidiary ID into the text "null", so this key is
    		// written as a string even when unset.
    		jsonObject.put(ID_SUBSIDIARY,String.valueOf(getIdSubsidiary()));
    	}
    	catch(Exception e){
    		System.out.println("Error toJSON : "+e.getMessage());
    	}
    	
    	return jsonObject.toString();
    }
    
    public void fromJSON(String jsonString){
    	try{
    		JSONObject jsonObject = new JSONObject(jsonString);
    		setTargetNumber(jsonObject.getString(TARGET_NUMBER));
    		setIdSubsidiary(jsonObject.getString(ID_SUBSIDIARY));
    	}
    	catch(Exception e){
    		System.out.println("Error fromJSON : "+e.getMessage());
    		targetNumber = null;
            idSubsidiary = null;
    	}
    }
    
}// end RequestTokenMessage
