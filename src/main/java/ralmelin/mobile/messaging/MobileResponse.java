/*
 * Carries the result of a request (response code, authorization number, balance, description and
 * several issuer-related strings) on top of the type and originator from MobileMessage, with JSON
 * conversion both ways. A new instance holds failure defaults: type -1 and response code
 * RESPONSE_CODE_NOT_OK. fromJSON requires type, response code and originator, and fills each other
 * absent field with an empty string. On any error fromJSON restores the defaults for those three
 * required fields before rethrowing.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MobileResponse extends MobileMessage implements JSONAble {

    /**
     * Response code values; a new instance starts at NOT_OK and keeps it until a code is set or
     * parsed.
     */
    public static final int RESPONSE_CODE_OK = 0;
    public static final int RESPONSE_CODE_NOT_OK = -1;
    protected final String RESPONSE_CODE = "rC";
    protected final String AUTHORIZATION_NUMBER = "aN";
    protected final String BALANCE = "ba";
    protected final String DESCRIPTION = "de";
    private final String ISSUER_AUTHENTICATION_DATA = "iad";
    private final String ISSUER_SCRIPT = "isc";
    private final String ARC = "arc";
    private final String TEX = "tex";
    /**
     * The "-1" default lasts only until fromJSON runs, which replaces it with an empty string when
     * the arc key is absent.
     */
    private String arc = "-1";
    private String authorizationNumber;
    private String description;
    private String balance;
    private int responseCode = RESPONSE_CODE_NOT_OK;
    private String issuerAuthenticationData;
    private String issuerScript;
    private String tex;

    public MobileResponse() {
        // Starts with type -1, the same value fromJSON restores on failure; a parsed type must be
        // 0 or more.
        setMessageType(-1);
    }

    public String getTex() {
        return tex;
    }

    public void setTex(String tex) {
        this.tex = tex;
    }

    public String getIssuerAuthenticationData() {
        return issuerAuthenticationData;
    }

    public void setIssuerAuthenticationData(String issuerAuthenticationData) {
        this.issuerAuthenticationData = issuerAuthenticationData;
    }

    public String getArc() {
        return arc;
    }

    public void setArc(String arc) {
        this.arc = arc;
    }

    public String getIssuerScript() {
        return issuerScript;
    }

    public void setIssuerScript(String issuerScript) {
        this.issuerScript = issuerScript;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Joins the fields with SEPARATOR in a fixed order, with no separator after the last one.
        return getMessageType() + SEPARATOR
                + getOriginator() + SEPARATOR
                + getResponseCode() + SEPARATOR
                + getAuthorizationNumber() + SEPARATOR
                + getBalance() + SEPARATOR
                + getDescription() + SEPARATOR
                + getIssuerAuthenticationData() + SEPARATOR
                + getArc() + SEPARATOR
                + getIssuerScript();
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();

        // A JSONException while putting becomes IllegalArgumentException; any runtime error clears
        // the issuer authentication data and the issuer script before rethrowing with the same
        // message.
        try {
            jsonObject.put(MESSAGE_TYPE, getMessageType());
            jsonObject.put(ORIGINATOR, getOriginator());
            jsonObject.put(RESPONSE_CODE, getResponseCode());
            jsonObject.put(DESCRIPTION, getDescription());
            jsonObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
            jsonObject.put(BALANCE, getBalance());
            jsonObject.put(ISSUER_AUTHENTICATION_DATA, getIssuerAuthenticationData());
            jsonObject.put(ISSUER_SCRIPT, getIssuerScript());
            jsonObject.put(ARC, getArc());
            jsonObject.put(TEX, getTex());

        } catch (JSONException e) {
            System.out.println("MobileResponse.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {
            this.setIssuerAuthenticationData(null);
            this.setIssuerScript(null);
            throw new RuntimeException(rte.getMessage());
        }

        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Errors accumulate here; the two type errors assign rather than append, which loses
            // nothing because they are checked first.
            String errorRuntimeMessage = "";
            if (jsonObject.has(MESSAGE_TYPE)) {
                int tempMessageType = jsonObject.getInt(MESSAGE_TYPE);
                // A negative type such as -1 is rejected as the default value instead of being
                // stored.
                if (tempMessageType > -1) {
                    setMessageType(tempMessageType);
                } else {
                    errorRuntimeMessage = "messageType(defaultValue=true) ";
                }
            } else {
                errorRuntimeMessage = "messageType ";
            }

            if (jsonObject.has(RESPONSE_CODE)) {
                this.setResponseCode(jsonObject.getInt(RESPONSE_CODE));
            } else {
                errorRuntimeMessage += "responseCode ";
            }
            if (jsonObject.has(ORIGINATOR)) {
                this.setOriginator(jsonObject.getString(ORIGINATOR));
            } else {
                errorRuntimeMessage += "originator ";
            }


            // From here on each absent optional field is set to an empty string, overwriting any
            // earlier value, including arc's "-1".
            if (jsonObject.has(DESCRIPTION)) {
                this.setDescription(jsonObject.getString(DESCRIPTION));
            } else {
                this.setDescription("");
            }
            if (jsonObject.has(AUTHORIZATION_NUMBER)) {
                this.setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));
            } else {
                this.setAuthorizationNumber("");
            }
            if (jsonObject.has(BALANCE)) {
                this.setBalance(jsonObject.getString(BALANCE));
            } else {
                this.setBalance("");
            }
            if (jsonObject.has(ISSUER_AUTHENTICATION_DATA)) {
                this.setIssuerAuthenticationData(jsonObject.getString(ISSUER_AUTHENTICATION_DATA));
            } else {
                this.setIssuerAuthenticationData("");
            }
            if (jsonObject.has(ISSUER_SCRIPT)) {
                this.setIssuerScript(jsonObject.getString(ISSUER_SCRIPT));
            } else {
                this.setIssuerScript("");
            }
            if (jsonObject.has(ARC)) {
                this.setArc(jsonObject.getString(ARC));
            } else {
                this.setArc("");
            }
            if (jsonObject.has(TEX)) {
                this.setTex(jsonObject.getString(TEX));
            } else {
                this.setTex(""); // empty by default
            }


            // Example: {"mT":2,"rC":0} has no originator, so after the optional fields are filled
            // the message "originator is(are) required field(s)." is thrown.
            if (errorRuntimeMessage.length() > 0) {
                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }

        } catch (Exception e) {
            // Reached by parse errors and by the required-field error alike; only type, response
            // code and originator are reset, so optional fields read before the failure stay on
            // the object, and the rethrown exception carries only the original message.
            this.setMessageType(-1);
            this.setResponseCode(RESPONSE_CODE_NOT_OK);
            this.setOriginator(null);
            throw new RuntimeException(e.getMessage());
        }

    }
}
