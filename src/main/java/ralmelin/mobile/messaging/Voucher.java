/*
 * Holds the data of a transaction voucher and turns it to and from JSON with short two- or
 * three-letter keys. toJSON writes all eight fields. fromJSON defaults the optional ones and
 * checks the required ones. It collects every missing required name into one message and throws
 * only after all keys have been read. On that failure some fields are cleared before the error is
 * passed on.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Voucher extends Message implements JSONAble{
    private final String CUSTOMER_NAME = "cn";
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String AUTHORIZATION_NUMBER = "an";
    private final String E_MAIL = "em";
    private final String SIGNATURE = "sg";
    private final String USER = "us";
    private final String TRANSACTION_TYPE = "tt";
    private final String RETRIEVAL_REFERENCE_CODE_EXT = "ext";

    private String customerName;
    private String retrievalReferenceCode;
    private String authorizationNumber;
    private String email;
    private String signature;
    private String user;
    /**
     * Defaults to "V", and the setter maps an empty string back to "V"; a null passed to the
     * setter is stored as null.
     */
    private String transactionType = "V";
    private String retrievalReferenceCodeExt;
    
    public Voucher(){
        
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = "".equals(transactionType) ? "V" : transactionType;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
    
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRetrievalReferenceCodeExt() {
        return retrievalReferenceCodeExt;
    }

    public void setRetrievalReferenceCodeExt(String retrievalReferenceCodeExt) {
        this.retrievalReferenceCodeExt = retrievalReferenceCodeExt;
    }

    public String toString(){
        // The signature is shown only by its length, so a 120-character signature prints as
        // "-sg=120" and a null one as "-sg=0".
        return getCustomerName() + "-" + getAuthorizationNumber() + "-" + getRetrievalReferenceCode() + "-" + getEmail() + "-" + getUser() + "-sg=" + (this.signature == null ? 0 : this.signature.length());
    }
    
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
    
        try {
                jsonObject.put(CUSTOMER_NAME, getCustomerName());
                jsonObject.put(E_MAIL, getEmail());
                jsonObject.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
                jsonObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
                jsonObject.put(SIGNATURE, getSignature());
                jsonObject.put(USER, getUser());
                jsonObject.put(TRANSACTION_TYPE, getTransactionType());
                jsonObject.put(RETRIEVAL_REFERENCE_CODE_EXT, getRetrievalReferenceCodeExt());
        } catch (Exception e) {
            // A failing put is only logged, and the JSON built up to that point is still returned.
            System.out.println(e.getMessage());
        }

        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
            
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // Customer name, signature and email are optional; a missing key stores an empty
            // string instead of null.
            if (jsonObject.has(CUSTOMER_NAME))
                setCustomerName(jsonObject.getString(CUSTOMER_NAME) );
            else
                setCustomerName("");

            if (jsonObject.has(SIGNATURE))
                setSignature(jsonObject.getString(SIGNATURE) );
            else
                setSignature("");

            if (jsonObject.has(E_MAIL))
                setEmail(jsonObject.getString(E_MAIL));
            else
                setEmail("");        
            
            // Missing required names are collected here so that a single error can list every
            // problem at once.
            String errorRuntimeMessage = "";
            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE))
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            else{
                // Either code satisfies the requirement: JSON with only "ext" adds nothing here,
                // and JSON with neither key adds both "RetrievalReferenceCode " and
                // "RetrievalReferenceCodeExt ".
                if( !jsonObject.has(RETRIEVAL_REFERENCE_CODE_EXT))
                errorRuntimeMessage += "RetrievalReferenceCode ";
            }

            if (jsonObject.has(USER))
                setUser(jsonObject.getString(USER));
            else
                errorRuntimeMessage += "user ";

            if (jsonObject.has(AUTHORIZATION_NUMBER))
                setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));
            else
                errorRuntimeMessage += "authorizationNumber ";

            // A missing type falls back to "V", matching the field's initial value.
            if (jsonObject.has(TRANSACTION_TYPE))
                setTransactionType(jsonObject.getString(TRANSACTION_TYPE));
            else
                setTransactionType("V");
            
            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE_EXT))
                setRetrievalReferenceCodeExt(jsonObject.getString(RETRIEVAL_REFERENCE_CODE_EXT));
            else{
                if( !jsonObject.has(RETRIEVAL_REFERENCE_CODE))
                errorRuntimeMessage += "RetrievalReferenceCodeExt ";
            }
            
            // For JSON lacking "us" and "an", the message becomes "user authorizationNumber
            // is(are) required field(s).".
            if(errorRuntimeMessage.length() > 0){
                errorRuntimeMessage += "is(are) required field(s).";
                // The setters have already run by now, and the catch below clears part of what
                // they stored.
                throw new java.lang.RuntimeException(errorRuntimeMessage);
            }
                
        } catch (JSONException ex) {
            // The IllegalArgumentException thrown here is not caught by the catch below, so parse
            // errors skip the field clearing.
            throw new IllegalArgumentException(ex.getMessage());         
        }
        catch (java.lang.RuntimeException rte){
            // Customer name and signature go back to empty strings, while authorization number,
            // email and retrieval code become null; the user, type and extension code keep what
            // was read.
            this.customerName = "";
            this.signature = "";
            this.authorizationNumber = null;
            this.email = null;
            this.retrievalReferenceCode = null;
            // The error is thrown again as a new RuntimeException with the same message, so
            // callers see the list of missing fields.
            throw new java.lang.RuntimeException(rte.getMessage());
        }
    }
}
