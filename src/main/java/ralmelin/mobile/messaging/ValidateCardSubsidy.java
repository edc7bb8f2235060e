/*
 * Carries a card number and a subsidiary id. toJSON writes them under the short keys "a" and "b",
 * and fromJSON reads the same keys back into the setters.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ValidateCardSubsidy extends Message implements JSONAble {

    private String cardNumber;
    private String idSubsidiary;
    /**
     * These short keys are the JSON field names, so changing one changes both what toJSON writes
     * and what fromJSON reads.
     */
    private final String CARD_NUMBER = "a";
    private final String ID_SUBSIDIARY = "b";

    public ValidateCardSubsidy() {
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getIdSubsidiary() {
        return idSubsidiary;
    }

    public void setIdSubsidiary(String idSubsidiary) {
        this.idSubsidiary = idSubsidiary;
    }
    
    public String toString(){
        StringBuffer sb = new StringBuffer();
        
        // A null field is appended as the text "null", so an unset card with id 12 prints
        // "null-12".
        sb.append(getCardNumber());
        sb.append("-");
        sb.append(getIdSubsidiary());
        
        return sb.toString();
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CARD_NUMBER, getCardNumber());
            jsonObject.put(ID_SUBSIDIARY, getIdSubsidiary());
        } catch (Exception e) {
            // A failing put is only logged, and the JSON built so far is still returned, possibly
            // with fields missing.
            System.out.println("Error toJSON : " + e.getMessage());
        }

        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
                        
            // An absent key sets the field to null rather than keeping its earlier value.
            setCardNumber( jsonObject.has(CARD_NUMBER) ? jsonObject.getString(CARD_NUMBER) : null);
            setIdSubsidiary( jsonObject.has(ID_SUBSIDIARY) ? jsonObject.getString(ID_SUBSIDIARY) : null);
            
        } catch (JSONException ex) {
            // Malformed input surfaces as IllegalArgumentException carrying the parser's message.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }
}
