/*
 * Carries a check-out request with a room number, retrieval reference code, user and amount,
 * converted to and from a four-key JSON object. The constructor sets the amount to -1. fromJSON
 * checks the amount first, then the three strings, and collects missing or negative fields into
 * one message. When fromJSON fails at runtime, it resets every field before rethrowing only the
 * message. toJSON writes the four getters under the same keys that fromJSON reads.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CheckOut extends ApprovableMessage implements JSONAble {

    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String ROOM_NUMBER = "rn";
    private final String USER = "us";
    private final String AMOUNT = "am";
    private String retrievalReferenceCode;
    private String roomNumber;
    private String user;
    /**
     * The amount is a boxed Double. It is put into the JSON as an object, and the >= 0 check in
     * fromJSON unboxes it.
     */
    private Double amount;

    public CheckOut() {
        super();
        // -1 marks an amount that is not yet set. fromJSON rejects negatives, so parsed input
        // never produces it.
        amount = -1D;
    }

    @Override
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    @Override
    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    @Override
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * If fromJSON has not run, the constructor default means the output holds amount -1.
     */
    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            jsonObject.put(ROOM_NUMBER, this.getRoomNumber());
            jsonObject.put(USER, this.getUser());
            jsonObject.put(AMOUNT, this.getAmount());
        } catch (Exception e) {
            System.out.println("CheckOut.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();
    }

    /**
     * For example, input with "am":"0" but without "us" stores the amount 0 and then fails with
     * "user is(are) required field(s).", which resets the amount to -1.
     */
    @Override
    public void fromJSON(String jsonString) {
        JSONObject jsonObject;
        String errorRuntimeMessage;

        try {
            jsonObject = new JSONObject(jsonString);
            errorRuntimeMessage = "";

            if (jsonObject.has(AMOUNT)) {
                // Unlike CheckIn, an amount that does not parse is not gathered. Its
                // NumberFormatException skips the remaining checks and goes straight to the
                // RuntimeException handler, so the caller gets the parser's own message.
                Double tempAmount = Double.parseDouble(jsonObject.getString(AMOUNT));
                // Zero is accepted; a value such as "-5" adds "amount " and parsing goes on.
                if (tempAmount >= 0) {
                    setAmount(tempAmount);
                } else {
                    errorRuntimeMessage += "amount" + " ";
                }
            } else {
                errorRuntimeMessage += "amount" + " ";
            }

            if (jsonObject.has(ROOM_NUMBER)) {
                setRoomNumber(jsonObject.getString(ROOM_NUMBER));
            } else {
                errorRuntimeMessage += "roomNumber" + " ";
            }

            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                errorRuntimeMessage += "RetrievalReferenceCode" + " ";
            }

            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {
                errorRuntimeMessage += "user" + " ";
            }

            // Throwing Exception
            if (errorRuntimeMessage.length() > 0) {
                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }

            // All the properties contains a value
        } catch (JSONException e) {
            System.out.println("CheckOut.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {
            // On failure the room number becomes empty, the amount goes back to the
            // constructor's -1, and the other two fields become null. The rethrown exception
            // keeps only the message.
            this.roomNumber = "";
            this.amount = -1D;
            this.retrievalReferenceCode = null;
            this.user = null;
            throw new RuntimeException(rte.getMessage());
        }
    }

    @Override
    public String toString() {
        // The order is retrieval reference code, room, user, amount. A new instance prints
        // "null-null-null--1.0", where the doubled dash comes from the -1 default.
        return this.getRetrievalReferenceCode() + "-" + this.getRoomNumber() + "-" + this.getUser() + "-" + this.getAmount();
    }

    @Override
    public String getTracingNumber() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
