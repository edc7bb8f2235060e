package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Mensaje con los datos para realizar un check out express
 * @see JSONAble
 */
public class CheckOutExpress extends Message implements JSONAble {
    private String retrievalReferenceCode;
    private String roomNumber;
    private String user;
    /**
     * Wire keys shared by toJSON and fromJSON. Renaming one changes the message format in both
     * directions.
     */
    private final String RETRIEVAL_REFERENCE_CODE                       = "rrc";
    private final String ROOM_NUMBER                                    = "rn";
    private final String USER                                           = "us";
    private final String AMOUNT                                         = "am";

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * -1 marks the amount as unset. fromJSON treats any negative value as a missing amount.
     */
    private Double amount = -1D;

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Devuelve el Messaje en formato JSON
     * @return <b>JSONString</b> es el objeto en JSON
     * @see JSONAble
     */
    @Override
    public String toJSON() {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put(RETRIEVAL_REFERENCE_CODE,        this.getRetrievalReferenceCode());

            jsonObject.put(ROOM_NUMBER,                     this.getRoomNumber());

            jsonObject.put(USER,                            getUser());

            // The amount is always written, so a message whose amount was never set carries -1.
            jsonObject.put(AMOUNT,                          getAmount());


        } catch (Exception e) {

            System.out.println("CheckOut.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }



        return jsonObject.toString();
    }

    /**
     * Crea una instancia del objeto a partir de una representación en JSON
     * @param jsonString es la representación en JSON
     * @see JSONAble
     * @throws IllegalArgumentException
     */
    @Override
    public void fromJSON(String jsonString) {


        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            // Collects the names of missing fields so that a single exception reports all of them.
            String errorRuntimeMessage = "";


            /**
             * Campos Obligatorios
             * roomNumber,
             * retrievalReferenceCode,
             * user,
             * amount
             * */
             if(jsonObject.has(AMOUNT)){

                     // "12.50" is kept as 12.5, while "-1" is reported as a missing amount. A
                     // non-numeric value throws NumberFormatException, which the RuntimeException
                     // handler rethrows with the parser's message instead of a field list.
                     Double tempAmount = Double.parseDouble(jsonObject.getString(AMOUNT));
                     if( tempAmount >= 0)
                            setAmount(tempAmount);
                     else
                            errorRuntimeMessage+="amount ";
             }else
                 errorRuntimeMessage+="amount ";


            if(jsonObject.has(ROOM_NUMBER))
                setRoomNumber(jsonObject.getString(ROOM_NUMBER));
            else
                errorRuntimeMessage+="roomNumber ";

            if(jsonObject.has(RETRIEVAL_REFERENCE_CODE))
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            else
                errorRuntimeMessage+="RetrievalReferenceCode ";

            if(jsonObject.has(USER))
                setUser(jsonObject.getString(USER));
            else
                errorRuntimeMessage+="user ";

            if(errorRuntimeMessage.length()>0){

                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }

        } catch (JSONException e) {

            System.out.println("CheckOut.fromJson (error) : " +e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte){

            // After a failed parse the room number is empty, the amount is the -1 marker, and
            // the code and user are null.
            roomNumber = "";
            amount = -1D;
            retrievalReferenceCode = null;
            user = null;
            throw new RuntimeException(rte.getMessage());
        }

    }

    /**
     * Devuelve el contenido del mensaje
     * @return <b>debugString</b> es el contenido del mensaje
     */
    @Override
    public String toString(){

        return getRetrievalReferenceCode() + "-" +
                getRoomNumber() + "-" +
                getUser()+ "-" +
                getAmount();


    }
}
