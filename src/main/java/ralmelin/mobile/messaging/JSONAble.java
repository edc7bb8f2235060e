/*
 * Contract for messages that serialize themselves to a JSON string and repopulate from one.
 */
package ralmelin.mobile.messaging;

public interface JSONAble {

    public String toJSON();

    public void fromJSON(String jsonString);
}
