/*
 * Stand-in for org.json.me.JSONException (the J2ME JSON port, not served by any registry):
 * a checked exception the messaging classes catch; it carries the message of the platform
 * org.json.JSONException it replaces.
 */
package org.json.me;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
