/*
 * Carries a target number, a subsidiary id and a token. toJSON writes them under the short keys
 * "a", "b" and "c", and fromJSON reads them back through the setters.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ValidateTokenMessage extends Message implements JSONAble {
    /**
     * Each key names one JSON field for both writing and reading, so a rename affects both sides
     * together.
     */
    private final String TARGET_NUMBER = "a";
    private final String ID_SUBSIDIARY = "b";
    private final String TOKEN = "c";

    private String targetNumber;
    private String idSubsidiary;
    private String token;

    public ValidateTokenMessage() {
    }

    
    public String getTargetNumber() {
        return this.targetNumber;
    }

    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }
    
    public String getIdSubsidiary() {
        return this.idSubsidiary;
    }

    public void setIdSubsidiary(String idSubsidiary) {
        this.idSubsidiary = idSubsidiary;
    }
    
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    
    
    public String toString(){
        StringBuffer sb = new StringBuffer();
        
        // Fields are joined with "-" in key order, and nulls print as "null", e.g. "555-null-abc".
        sb.append(getTargetNumber());
        sb.append("-");
        sb.append(getIdSubsidiary());
        sb.append("-");
        sb.append(getToken());
        
        return sb.toString();
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(TARGET_NUMBER, getTargetNumber());
            jsonObject.put(ID_SUBSIDIARY, getIdSubsidiary());
            jsonObject.put(TOKEN, getToken());
        } catch (Exception e) {
            // Failures are only logged, and the partly filled object is still serialized and
            // returned.
            System.out.println("Error toJSON : " + e.getMessage());
        }

        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
                        
            // Absent keys set their fields to null, so each load fully overwrites the three
            // values.
            setTargetNumber( jsonObject.has(TARGET_NUMBER) ? jsonObject.getString(TARGET_NUMBER) : null);
            setIdSubsidiary( jsonObject.has(ID_SUBSIDIARY) ? jsonObject.getString(ID_SUBSIDIARY) : null);
            setToken( jsonObject.has(TOKEN) ? jsonObject.getString(TOKEN) : null);
            
        } catch (JSONException ex) {
            // Invalid JSON is reported as IllegalArgumentException carrying the parser's message.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }
}
