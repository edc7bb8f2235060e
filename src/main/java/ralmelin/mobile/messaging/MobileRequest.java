/*
 * Wraps a message type and a free-text payload and converts them to and from the JSON layout
 * documented below.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * FORMATO DE MENSAJE JSON
 * {
 	mT	: Message Type
	ms	: Text Message (Puede ser una cadena JSON) 
 }
 *
 */
public class MobileRequest extends MobileMessage implements JSONAble {

    private String message;
    private final String MESSAGE = "ms";

    public MobileRequest() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getMessageType() + SEPARATOR + getMessage() + SEPARATOR;
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        // Any exception while building is silently ignored, and whatever keys were put before it
        // are returned.
        try {
            jsonObject.put(MESSAGE_TYPE, getMessageType());
            jsonObject.put(MESSAGE, getMessage());
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Missing keys do not fail: an absent type becomes -1 and an absent message becomes
            // null, so callers must check these values; malformed JSON or a non-integer type
            // becomes IllegalArgumentException.
            this.setMessageType((jsonObject.has(MESSAGE_TYPE)) ? jsonObject.getInt(MESSAGE_TYPE) : -1);
            this.setMessage((jsonObject.has(MESSAGE)) ? jsonObject.getString(MESSAGE) : null);

        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
