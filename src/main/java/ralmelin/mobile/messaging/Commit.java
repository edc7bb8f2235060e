package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Se ocupa de enviar los datos de un cierre en la base del servidor.
 *
 */
public class Commit  extends Message implements JSONAble {

    private String retrievalReferenceCode;
    /**
     * Reference code of the earlier transaction being closed. It is separate from the current
     * transaction's own code.
     */
    private String rrcToCommit;
    private String dateTransaction;
    private String user;

    /**
     * Wire keys shared by toJSON and fromJSON. Renaming one changes the message format in both
     * directions.
     */
    private final String RETRIEVAL_REFERENCE_CODE                       = "rrc";
    private final String RRC_TO_COMMIT                                  = "rtc";
    private final String DATE_TRANSACTION                               = "dt";
    private final String USER                                           = "us";

    /**
     * Constructor de la clase
     */
    public Commit(){

    }

    /**
     * Permite obtener el numero de retrieval de la transaccion en curso.
     * @return
     */
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    /**
     * Modifica el numero de retrieval de la transaccion en curso
     * @param retrievalReferenceCode
     */
    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    /**
     * Permite obtener el numero de retrieval de la transaccion a la que se le desea realizar el cierre.
     * @return
     */
    public String getRrcToCommit() {
        return rrcToCommit;
    }

    /**
     * Permite modificar el numero de retrieval de la transaccion a la que se le desea realizar el cierre.
     * @param rrcToCommit
     */
    public void setRrcToCommit(String rrcToCommit) {
        this.rrcToCommit = rrcToCommit;
    }

    /**
     * Permite obtener la hora y fecha de la transaccion.
     * @return
     */
    public String getDateTransaction() {
        return dateTransaction;
    }

    /**
     * Permite modificar la hora y fecha de la transaccion.
     * @param dateTransaction
     */
    public void setDateTransaction(String dateTransaction) {
        this.dateTransaction = dateTransaction;
    }

    /**
     * Permite obtener el nombre del usuario que realiza la transaccion.
     * @return
     */
    public String getUser() {
        return user;
    }

    /**
     * Permite modificar el nombre del usuario que realiza la transaccion.
     * @param user
     */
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

            // All four fields are written in every case, whether or not they have been set.
            jsonObject.put(RETRIEVAL_REFERENCE_CODE,        getRetrievalReferenceCode());
            jsonObject.put(RRC_TO_COMMIT,                   getRrcToCommit());
            jsonObject.put(DATE_TRANSACTION,                getDateTransaction());
            jsonObject.put(USER,                            getUser());


        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Any build failure becomes an unchecked exception, so callers never receive partial
            // JSON.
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
            // All four fields are required. Each missing one adds its name here, e.g. "rrcToCommit
            // user is(are) required field(s)."
            String errorRuntimeMessage = "";

            /**
             * Campos Obligatorios
             * retrievalReferenceCode,
             * rrcToCommit,
             * dateTransaction,
             * user
             * */

            if(jsonObject.has(RETRIEVAL_REFERENCE_CODE))
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            else
                errorRuntimeMessage+="retrievalReferenceCode ";

            if(jsonObject.has(RRC_TO_COMMIT))
                setRrcToCommit(jsonObject.getString(RRC_TO_COMMIT));
            else
                errorRuntimeMessage+="rrcToCommit ";

            if(jsonObject.has(DATE_TRANSACTION))
                setDateTransaction(jsonObject.getString(DATE_TRANSACTION));
            else
                errorRuntimeMessage+="dateTransaction ";


            if(jsonObject.has(USER))
                setUser(jsonObject.getString(USER));
            else
                errorRuntimeMessage+="user ";



            if(errorRuntimeMessage.length()>0){

                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }

        } catch (JSONException e) {

            System.out.println("ReverseMessage.fromJson (error) : " +e.getMessage());
            // Malformed JSON surfaces as IllegalArgumentException. The parser detail is only
            // printed.
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte){

            // Also reached by the missing-field exception thrown above. The same message is
            // rethrown as a plain RuntimeException.
            setRetrievalReferenceCode(null);
            setRrcToCommit(null);
            setUser(null);
            setDateTransaction(null);
            throw new RuntimeException(rte.getMessage());
        }

    }

    /**
     * Devuelve el contenido del mensaje
     * @return <b>debugString</b> es el contenido del mensaje
     */
    @Override
    public String toString(){

        // Fields are joined with "-" in wire order: rrc, rtc, dt, us.
        return getRetrievalReferenceCode()  + "-" +
                getRrcToCommit()            + "-" +
                getDateTransaction()        + "-" +
                getUser();



    }
}
