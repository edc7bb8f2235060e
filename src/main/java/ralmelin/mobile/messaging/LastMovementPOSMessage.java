/*
 * Holds a user and an optional date range and converts them to and from a JSON object keyed by
 * short codes. fromJSON requires the user key. The two date keys are optional, and when one is
 * absent its field keeps its previous value, which starts as an empty string.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LastMovementPOSMessage extends Message implements JSONAble {

    private String user;
    private final String USER = "us";
    private final String INITIAL_DATE = "id";
    private final String FINAL_DATE = "fd";
    private String initialDate = "";
    private String finalDate = "";

    public LastMovementPOSMessage() {
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getInitialDate() {
        return initialDate;
    }

    public void setInitialDate(String initialDate) {
        this.initialDate = initialDate;
    }

    public String getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(String finalDate) {
        this.finalDate = finalDate;
    }

    /**
     * Exceptions while building are printed and swallowed, so the returned string may hold only
     * the keys put before the failure.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(USER, getUser());
            jsonObject.put(INITIAL_DATE, getInitialDate());
            jsonObject.put(FINAL_DATE, getFinalDate());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {
                throw new RuntimeException("User field is required");
            }
            if (jsonObject.has(INITIAL_DATE)) {
                setInitialDate(jsonObject.getString(INITIAL_DATE));
            }
            if (jsonObject.has(FINAL_DATE)) {
                setFinalDate(jsonObject.getString(FINAL_DATE));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (RuntimeException rte) {
            this.user = null;
            // Wrapping with the Throwable constructor makes the new message the cause's toString,
            // e.g. "java.lang.RuntimeException: User field is required"; dates set earlier on this
            // instance are kept.
            throw new RuntimeException(rte);
        }
    }

    @Override
    public String toString() {
        // Only the user appears, followed by a trailing SEPARATOR.
        return getUser() + SEPARATOR;
    }
}
