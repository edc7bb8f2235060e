/*
 * Carries a contact mean and a subsidiary id. toJSON writes them under the short keys "a" and "b",
 * and fromJSON reads them back the same way.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ValidateContactMeanSubsidy extends Message implements JSONAble {
    /**
     * The keys are the JSON field names for both directions; the same short letters are reused by
     * the sibling validation messages.
     */
    private final String CONTACT_MEAN = "a";
    private final String ID_SUBSIDIARY = "b";

    private String contactMean;
    private String idSubsidiary;

    public ValidateContactMeanSubsidy() {
    }

    public String getContactMean() {
        return contactMean;
    }

    public void setContactMean(String contactMean) {
        this.contactMean = contactMean;
    }

    public String getIdSubsidiary() {
        return idSubsidiary;
    }

    public void setIdSubsidiary(String id) {
        this.idSubsidiary = id;
    }
    
    public String toString(){
        StringBuffer sb = new StringBuffer();
        
        // Unset fields appear as "null", for example "null-7" when only the id is 7.
        sb.append(getContactMean());
        sb.append("-");
        sb.append(getIdSubsidiary());
        
        return sb.toString();
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CONTACT_MEAN, getContactMean());
            jsonObject.put(ID_SUBSIDIARY, getIdSubsidiary());
        } catch (Exception e) {
            // Errors from put are logged rather than thrown, so callers get whatever JSON was
            // built before the failure.
            System.out.println("Error toJSON : " + e.getMessage());
        }

        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
                        
            // Each missing key resets its field to null, so a reused instance does not keep values
            // from an earlier load.
            setContactMean( jsonObject.has(CONTACT_MEAN) ? jsonObject.getString(CONTACT_MEAN) : null);
            setIdSubsidiary( jsonObject.has(ID_SUBSIDIARY) ? jsonObject.getString(ID_SUBSIDIARY) : null);
            
        } catch (JSONException ex) {
            // Parse failures become IllegalArgumentException with the parser's message.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }
}
