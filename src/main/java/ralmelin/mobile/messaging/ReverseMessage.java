/*
 * Carries a retrieval reference code, an rrcToReverse value, a dateTransaction, a user and a
 * transaction type, and converts them to and from JSON. toJSON writes all five values, while
 * fromJSON reads and requires only rrc, us and tt. getPOSEntryMode and getTracingNumber return
 * fixed values whatever the content.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ReverseMessage extends ApprovableMessage implements JSONAble {

    /**
     * Instance constants for the five JSON keys; toJSON uses all five, but fromJSON uses only
     * three of them.
     */
    private final String RETRIEVAL_REFERENCE_CODE = "rrc", RRC_TO_REVERSE = "rtr", DATE_TRANSACTION = "dt", USER = "us", TRANSACTION_TYPE = "tt";
    private String rrcToReverse,transactionType,user,retrievalReferenceCode,dateTransaction;

    public ReverseMessage(){
        super();
    }

    public String getRrcToReverse(){
        return rrcToReverse;
    }

    public void setRrcToReverse(String rrcToReverse){
        this.rrcToReverse = rrcToReverse;
    }

    public String getTransactionType(){
        return transactionType;
    }

    public void setTransactionType(String transactionType){
        this.transactionType = transactionType;
    }

    public String getUser(){
        return user;
    }

    public void setUser(String user){
        this.user = user;
    }

    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode){
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    public String getDateTransaction(){
        return dateTransaction;
    }

    public void setDateTransaction(String dateTransaction){
        this.dateTransaction = dateTransaction;
    }

    public String toJSON(){
        JSONObject json = new JSONObject();
        try{

            // Values come straight from the getters; nothing here checks that the required fields
            // are set before writing.
            json.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            json.put(RRC_TO_REVERSE, getRrcToReverse());
            json.put(DATE_TRANSACTION,getDateTransaction());
            json.put(USER,getUser());
            json.put(TRANSACTION_TYPE, getTransactionType());

        }catch(Exception ex){
            // Any failure while building ends in a RuntimeException with a fixed message.
            System.out.println(ex.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }

        return json.toString();
    }

    /**
     * Requires rrc, us and tt. rtr and dt are not read here, so after a successful parse they keep
     * whatever values were set before the call; a failed parse clears both.
     */
    public void fromJSON(String text) {
        try{
            // Malformed text throws JSONException here and leads to IllegalArgumentException, with
            // no field reset.
            JSONObject json = new JSONObject(text);
            // Labels accumulate so every missing key is reported at once. For example, missing us
            // and tt gives user transactionType is(are) required field(s).
            String invalidFields = "";

            if(json.has(RETRIEVAL_REFERENCE_CODE)){
                setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
            }else{
                invalidFields+="retrievalReferenceCode ";
            }

            if(json.has(USER)){
                setUser(json.getString(USER));
            }else{
                invalidFields+="user ";
            }

            if(json.has(TRANSACTION_TYPE)){
                setTransactionType(json.getString(TRANSACTION_TYPE));
            }else{
                invalidFields+="transactionType ";
            }

            if(invalidFields.length()>0){
                invalidFields+= "is(are) required field(s).";
                throw new RuntimeException(invalidFields);
            }

        }catch(JSONException ex){
            System.out.println("ReverseMessage.fromJson (error) : " + ex.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }catch(RuntimeException rte){
            // Resets rrc, rtr, user, date and transactionType before rethrowing.
            // A JSONException skips this reset.
            setRetrievalReferenceCode(null);
            setRrcToReverse(null);
            setTransactionType(null);
            setUser(null);
            setDateTransaction(null);
            throw new RuntimeException(rte.getMessage());
        }
    }

    public String toString() {
        // Transaction type is left out of this summary, and null fields print as null.
        return getRetrievalReferenceCode() + "-" + getRrcToReverse() + "-" + getDateTransaction() + "-" + getUser();
    }

    public int getPOSEntryMode() {
        // Fixed at 0 whatever the message holds.
        return 0;
    }

    public String getTracingNumber() {
        // Fixed string 1 whatever the message holds.
        return "1";
    }
}
