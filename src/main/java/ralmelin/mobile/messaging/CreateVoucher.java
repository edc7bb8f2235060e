package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Envia los datos necesarios para poder crear un emisor de voucher
 *
 */
public class CreateVoucher implements JSONAble{

    /**
     * Wire keys shared by toJSON and fromJSON. They are static because they never vary per
     * instance.
     */
    private  static final String AUTHORIZATION_ID   = "aid";
    private  static final String TERMINAL_ID        = "tid";
    private  static final String USER               = "us";
    private  static final String PASSWORD           = "ps";
    private  static final String E_MAIL             = "em";

    /**
     * Permite obtener el mail de la persona a la que se le enviara el voucher
     */
    public String getEmail() {
        return email;
    }

    /**
     * Permite modificar el mail de la persona a la que se le enviara el voucher
     */
    public void setEmail(String email) {
        this.email = email;
    }

    private String authorizationID;
    private String terminalID;
    private String user;
    /**
     * The password is written by toJSON along with the user, terminal, authorization id and email.
     */
    private String password;
    private String email;

    /**
     * Constructor de la clase
     */

    public CreateVoucher(){

    }

    /**
     * Permite obtener el id de la terminal
     */
    public String getTerminalID() {
        return terminalID;
    }

    /**
     * Permite modificar el id de la terminal
     */
    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    /**
     * Permite obtener el id de autorizacion de pago
     */
    public String getAuthorizationID() {
        return authorizationID;
    }

    /**
     * Permite modificar el id de autorizacion del pago
     */
    public void setAuthorizationID(String authorizationID) {
        this.authorizationID = authorizationID;
    }

    /**
     * Permite obtener el id del usuario que realiza la transaccion.
     */
    public String getUser() {
        return user;
    }

    /**
     * Permite modificar el id del usuario que realiza la transaccion.
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Permite obtener la contraseña del usuario que realiza la transaccion
     */
    public String getPassword() {
        return password;
    }

    /**
     * Modifica la contraseña del usuario que realiza la transaccion
     */
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toJSON() {

        JSONObject jsonObject = new JSONObject();

        try{

            jsonObject.put(AUTHORIZATION_ID,    this.getAuthorizationID());
            jsonObject.put(TERMINAL_ID,         this.getTerminalID());
            jsonObject.put(USER,                this.getUser());
            jsonObject.put(PASSWORD,            this.getPassword());
            jsonObject.put(E_MAIL,              this.getEmail());


        }catch (JSONException e){
            System.out.println(e.getMessage());
            // Only JSONException is converted here. Other runtime failures propagate unchanged.
            throw new RuntimeException("Error al crear el mensaje de servidor");
        }

        return jsonObject.toString();
    }

    @Override
    public void fromJSON(String JSONString) {


        try{

            JSONObject jsonObject = new JSONObject(JSONString);

            // Terminal and authorization ids are the only required keys. The check runs before any
            // setter, so a message missing either leaves this object untouched.
            if(!jsonObject.has(TERMINAL_ID) || !jsonObject.has(AUTHORIZATION_ID))
                throw new RuntimeException("Falta el idTerminal o idAuthorization");


            setAuthorizationID(jsonObject.getString(AUTHORIZATION_ID));
            setTerminalID(jsonObject.getString(TERMINAL_ID));

            // User, password and email are optional. When a key is absent, the field keeps
            // whatever value it already had.
            if(jsonObject.has(USER))
                setUser(jsonObject.getString(USER));

            if(jsonObject.has(PASSWORD))
                setPassword(jsonObject.getString(PASSWORD));

            if(jsonObject.has(E_MAIL))
                setEmail(jsonObject.getString(E_MAIL));

        }catch (JSONException e){

            System.out.println(e.getMessage());
            // Unlike the other messages, malformed JSON is reported here as a plain
            // RuntimeException.
            throw new RuntimeException("Error de Formato en el mensaje");
        }catch (RuntimeException ex){
            // Rethrown with only the message, so the caller sees a plain RuntimeException whatever
            // the original type was.
            throw new RuntimeException(ex.getMessage());
        }
    }

    @Override
    public String toString() {
        // Produces, e.g., "T1<--TerminalID : AuthorizationID-->A9".
        return (this.getTerminalID() + "<--TerminalID : AuthorizationID-->" + this.getAuthorizationID());
    }
}
