/*
 * Carries the four values used to cancel a check-in: authorization number, retrieval reference
 * code, room number and user. It converts them to and from a four-key JSON object. fromJSON
 * requires every key and gathers the names of missing ones into one message. If that fails at
 * runtime, it clears all four fields to null before rethrowing, so no partial values remain. The
 * authorization number also serves as the original authorization code, and the room number as the
 * tracing number.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CheckInCancelation extends ApprovableMessage implements JSONAble {
    /**
     * These keys are not the same as CheckIn's: the authorization number is "an" here but "anu"
     * there, and the room number is "rn" here but "room" there.
     */
    private final String AUTHORIZATION_NUMBER = "an";
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String ROOM_NUMBER = "rn";
    private final String USER = "us";
    private String authorizationNumber;
    private String retrievalReferenceCode;
    private String roomNumber;
    private String user;

    @Override
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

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

    /**
     * The original authorization code is the same value as the authorization number.
     */
    @Override
    public String getOriginalAuthorizationCode() {
        return getAuthorizationNumber();
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(AUTHORIZATION_NUMBER, this.getAuthorizationNumber());
            jsonObject.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            jsonObject.put(ROOM_NUMBER, this.getRoomNumber());
            jsonObject.put(USER, this.getUser());
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();
    }

    /**
     * For example, input without "rn" and "us" fails with "roomNumber user is(are) required
     * field(s)." The names follow the order of the checks below.
     */
    @Override
    public void fromJSON(String jsonString) {
        JSONObject jsonObject;
        String errorRuntimeMessage;
        try {
            jsonObject = new JSONObject(jsonString);
            errorRuntimeMessage = "";

            if (jsonObject.has(AUTHORIZATION_NUMBER)) {
                setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));
            } else {
                // Plain assignment works because this is the first check; later checks append.
                errorRuntimeMessage = "authorizationNumber ";
            }

            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                errorRuntimeMessage += "retrievalReferenceCode ";
            }

            if (jsonObject.has(ROOM_NUMBER)) {
                setRoomNumber(jsonObject.getString(ROOM_NUMBER));
            } else {
                errorRuntimeMessage += "roomNumber ";
            }

            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {
                errorRuntimeMessage += "user ";
            }

            // Throwing Exception
            if (errorRuntimeMessage.length() > 0) {
                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }

            // All the properties contains a value
        } catch (JSONException e) {
            // On malformed JSON the fields are not cleared, unlike the runtime path below; they
            // keep whatever they held before the call.
            System.out.println("CheckInCancelation.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {
            // Nulling every field means an earlier successful parse is also wiped when a later
            // parse fails.
            this.authorizationNumber = null;
            this.retrievalReferenceCode = null;
            this.roomNumber = null;
            this.user = null;
            throw new RuntimeException(rte.getMessage());
        }
    }

    @Override
    public String toString() {
        // Joins the four fields with "-"; before any parse it prints "null-null-null-null".
        return this.getAuthorizationNumber() + "-" + this.getRetrievalReferenceCode() + "-" + this.getRoomNumber() + "-" + this.getUser();
    }

    @Override
    public String getTracingNumber() {
        return this.getRoomNumber();
    }
}
