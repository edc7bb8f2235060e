/*
 * Holds the data for cancelling a check out and turns it into and back from a JSON object.
 * fromJSON requires the reference code and user, and takes the authorization number only when it
 * is present. When a required field is missing, fromJSON clears all three fields before
 * rethrowing. The authorization number also serves as the original authorization code, and the
 * inherited room number serves as the tracing number and appears in toString.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Mensaje con los datos para la cancelación de un check out
 * @see JSONAble
 */
public class CheckOutCancelation extends ApprovableMessage implements JSONAble {
    private String authorizationNumber;
    private String retrievalReferenceCode;
    private String user;
    private final String AUTHORIZATION_NUMBER                           = "an";
    private final String RETRIEVAL_REFERENCE_CODE                       = "rrc";
    private final String USER                                           = "us";

    @Override
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    @Override
    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    @Override
    public String getOriginalAuthorizationCode() {
        // Reads the same field as getAuthorizationNumber, so the two can never differ.
        return getAuthorizationNumber();
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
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

            jsonObject.put(AUTHORIZATION_NUMBER,            getAuthorizationNumber());
            jsonObject.put(RETRIEVAL_REFERENCE_CODE,        getRetrievalReferenceCode());
            jsonObject.put(USER,                            getUser());

        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Any failure is printed and replaced by a RuntimeException with a fixed text, so the
            // cause's message reaches only standard output.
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
            // Names of missing required fields are appended here, each ending in a space, so all
            // of them are reported in one exception.
            String errorRuntimeMessage = "";

            /**
             * Campos Obligatorios
             * retrievalReferenceCode,
             * user
             * */



            if(jsonObject.has(RETRIEVAL_REFERENCE_CODE))
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            else
                errorRuntimeMessage+="retrievalReferenceCode ";


            if(jsonObject.has(USER))
                setUser(jsonObject.getString(USER));
            else
                errorRuntimeMessage+="user ";
            // Optional: when absent, the authorization number keeps the value it had before this
            // call.
            if(jsonObject.has(AUTHORIZATION_NUMBER))
                setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));

            // Example: {"rrc":"7"} gives "user is(are) required field(s)."; this throw is caught
            // by the RuntimeException handler of the same try.
            if(errorRuntimeMessage.length()>0){

                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }

        } catch (JSONException e) {

            System.out.println("CheckOutCancelation.fromJson (error) : " +e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte){

            // Only this handler clears the fields; a JSONException becomes an
            // IllegalArgumentException in the handler above and leaves any values already set in
            // place.
            authorizationNumber = null;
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

        // getRoomNumber is inherited; the room number is neither read nor written by this class's
        // JSON methods.
        return getRetrievalReferenceCode() + "-" +
                getRoomNumber() + "-" +
                getUser();

    }

    @Override
    public String getTracingNumber() {
        return getRoomNumber();
    }

    @Override
    public String getUser() {
        return this.user  ;
    }

    public void setUser(String user) {
        this.user = user;
    }

}
