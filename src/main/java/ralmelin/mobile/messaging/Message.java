/*
 * Base message type supplying the toString separator and an int-parse check; null, non-numeric or
 * out-of-range strings give false.
 */
package ralmelin.mobile.messaging;

public class Message {

    protected final String SEPARATOR = "-";

    public Message() {
    }

    protected boolean isInteger(String value) {
        boolean result = false;
        try {
            Integer.parseInt(value);
            result = true;
        } catch (NumberFormatException nfe) {
        }
        return result;
    }
}
