/*
 * Holds a retrieval reference code, room number, user and amount, and converts them to and from
 * JSON under the keys rrc, rn, us and am. fromJSON requires all four and accepts only a
 * non-negative amount. On any runtime failure it resets the fields before rethrowing, so a failed
 * parse leaves the unset values instead of a half-filled object. A JSONException skips that reset.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ReverseCheckout extends ApprovableMessage implements JSONAble {
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    /**
     * The room key is rn here, while the check-in message writes room.
     */
    private final String ROOM_NUMBER = "rn";
    private final String USER = "us";
    private final String AMOUNT = "am";
    private String retrievalReferenceCode;
    private String roomNumber;
    private String user;
    /**
     * -1 marks "not set". fromJSON accepts only zero and above.
     */
    private Double amount = -1d;

    @Override
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode){
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    public String getRoomNumber(){
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber){
        this.roomNumber = roomNumber;
    }

    @Override
    public String getUser(){
        return user;
    }

    public void setUser(String user){
        this.user = user;
    }
    
    /**
     * Gets the amount
     * @return amount
     */
    public Double getAmount()
    {
        return amount;
    }

    /**
     * Sets the amount
     * @param amount Amount to set
     */
    public void setAmount(Double amount)
    {
        this.amount = amount;
    }

    /**
     * Writes all four fields as they stand; an unset amount goes out as -1.0 and unset strings
     * come straight from the getters.
     */
    public String toJSON(){
        JSONObject jsonToSend = new JSONObject();
        try{
            jsonToSend.put(RETRIEVAL_REFERENCE_CODE,getRetrievalReferenceCode());
            jsonToSend.put(ROOM_NUMBER,getRoomNumber());
            jsonToSend.put(USER,getUser());
            jsonToSend.put(AMOUNT,getAmount());
        }catch(Exception ex){
            // Any failure while building ends in a RuntimeException with a fixed message.
            System.out.println("CheckOut.toJson(Error) : " + ex.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }

        return jsonToSend.toString();
    }

    public void fromJSON(String jsonString){
        try{
            JSONObject ob = new JSONObject(jsonString);
            String invalidFields = "";

            if(ob.has(AMOUNT)){
                // A non-numeric amount throws NumberFormatException. That reaches the
                // RuntimeException catch below and triggers the reset, not the
                // IllegalArgumentException path.
                Double tempAmount = Double.parseDouble(ob.getString(AMOUNT));
                if(tempAmount>=0){
                    setAmount(tempAmount);
                }else{
                    invalidFields+="amount ";
                }
            }else{
                invalidFields+="amount ";
            }

            if(ob.has(ROOM_NUMBER)){
                setRoomNumber(ob.getString(ROOM_NUMBER));
            }else{
                invalidFields+="roomNumber ";
            }

            if(ob.has(RETRIEVAL_REFERENCE_CODE)){
                setRetrievalReferenceCode(ob.getString(RETRIEVAL_REFERENCE_CODE));
            }else{
                invalidFields+="RetrievalReferenceCode ";
            }

            if(ob.has(USER)){
                setUser(ob.getString(USER));
            }else{
                invalidFields+="user ";
            }

            // Labels follow the check order. For example, missing room and user gives roomNumber
            // user is(are) required field(s).
            if(invalidFields.length()>0){
                invalidFields+= "is(are) required field(s).";
                throw new RuntimeException(invalidFields);
            }

        }catch(JSONException ex){
            System.out.println("CheckOut.fromJson (error) : " + ex.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }catch(RuntimeException rte){
            // After this reset toString gives null--null--1.0, since the room becomes the empty
            // string while the code and user become null.
            roomNumber = "";
            amount = -1d;
            retrievalReferenceCode = null;
            user = null;
            throw new RuntimeException(rte.getMessage());
        }
    }

    public String toString()
    {
        return getRetrievalReferenceCode() + "-" + getRoomNumber() + "-" + getUser() + "-" + getAmount();
    }

    public String getTracingNumber()
    {
        // Always throws UnsupportedOperationException, so callers get no tracing number from this
        // message.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
