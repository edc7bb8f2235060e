/*
 * Holds login credentials and converts them to and from the JSON layout described below; the user
 * key is required and the password key is optional.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * FORMATO DE MENSAJE JSON
 * {
 	us	: User (ctx="Login Request")
	ps	: Password
 }
 *
 */
public class LoginRequest extends Message implements JSONAble {

    private String user;
    private String password;
    private final String USER = "us";
    private final String PASSWORD = "ps";

    public LoginRequest() {
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(USER, getUser());
            jsonObject.put(PASSWORD, getPassword());
        } catch (Exception e) {
            // Exceptions are printed and swallowed, returning whatever keys were put before the
            // failure.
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

            if (jsonObject.has(PASSWORD)) {
                setPassword(jsonObject.getString(PASSWORD));
            } else {
                setPassword(getUser());
            }

        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (RuntimeException rte) {
            // Resets only the user; a password set earlier on this instance stays, and the
            // rethrown message is the cause's toString.
            user = null;
            throw new RuntimeException(rte);
        }

    }

    @Override
    public String toString() {
        return getUser() + SEPARATOR
                + getPassword();


    }
}
