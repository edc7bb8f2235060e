/*
 * Models a check-out adjustment: an authorization number, retrieval reference code, room number,
 * user and amount, written to and read from JSON under the short keys below. toJSON turns any
 * error into a RuntimeException instead of returning partial JSON. fromJSON checks every key and
 * gathers the names of those missing or invalid into one message. On a runtime failure it resets
 * the fields before rethrowing, so a failed parse does not leave values from the input behind.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class AdjustCheckOut extends ApprovableMessage implements JSONAble{

    private String authorizationNumber;
    private String retrievalReferenceCode;
    private String roomNumber;
    private String user;
    /**
     * Kept as a boxed Double, so toString prints it in Double form, such as 12.5, or -1.0 while
     * unset.
     */
    private Double amount;
    private final String RETRIEVAL_REFERENCE_CODE="rrc";
    private final String ROOM_NUMBER="rn";
    private final String USER="us";
    private final String AMOUNT="am";
    private final String AUTHORIZATION_NUMBER="an";

    public AdjustCheckOut() {
        super();
        // -1 marks the amount as unset. fromJSON only accepts zero and above.
        this.amount = -1d;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoom(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
            jsonObject.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            jsonObject.put(ROOM_NUMBER, getRoomNumber());
            jsonObject.put(USER, getUser());
            jsonObject.put(AMOUNT, getAmount());
        } catch (Exception e) {
            System.out.println("AdjustCheckOut.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();
    }

    /**
     * Every field is required. Names of missing fields are collected and reported in one
     * exception. The amount is read as text and parsed, and it must not be negative, so 0 passes and
     * -0.5 fails.
     */
    public void fromJSON(String Struct) {
        try {
            JSONObject jsonObject = new JSONObject(Struct);
            // Each failed check appends a field name and a space. For example, input missing "rn"
            // and "us" ends up as "roomNumber user is(are) required field(s)." once the suffix
            // below is added.
            String errorRuntimeMessage = "";

            if (jsonObject.has(AMOUNT)) {
                // A value that is not a number, such as "abc", makes parseDouble throw
                // NumberFormatException. That is a RuntimeException, so it goes to the reset
                // branch below with that exception's message instead of being listed as missing.
                Double tempAmount = Double.parseDouble(jsonObject.getString(AMOUNT));
                if (tempAmount >= 0) {
                    setAmount(tempAmount);
                } else {
                    errorRuntimeMessage += "amount ";
                }
            } else {
                errorRuntimeMessage += "amount ";
            }
            if (jsonObject.has(ROOM_NUMBER)) {
                setRoom(jsonObject.getString(ROOM_NUMBER));
            } else {
                errorRuntimeMessage += "roomNumber ";
            }
            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                errorRuntimeMessage += "RetrievalReferenceCode ";
            }
            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {
                errorRuntimeMessage += "user ";
            }
            if (jsonObject.has(AUTHORIZATION_NUMBER)) {
                setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));
            }else{
                errorRuntimeMessage += "authorizationNumber ";           
            }
            if (errorRuntimeMessage.length() > 0) {
                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }
        } catch (JSONException e) {
            System.out.println("CheckIn.fromJson (error) : " + e.getMessage());
            // A JSONException skips the reset in the next branch, so any field set before it keeps
            // its value.
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {
            // Room number is reset to an empty string, the other text fields to null, and amount
            // to the constructor's -1. The new exception keeps only the message, not the original
            // type or cause.
            this.roomNumber = "";
            this.amount = -1d;
            this.authorizationNumber = null;
            this.retrievalReferenceCode = null;
            this.user = null;
            throw new RuntimeException(rte.getMessage());
        }
    }
    
    public String toString() {
    
        return getAuthorizationNumber()+"-"+getRetrievalReferenceCode()+"-"+getRoomNumber()+"-"+getUser()+"-"+getAmount();
    }
    public String getTracingNumber() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
