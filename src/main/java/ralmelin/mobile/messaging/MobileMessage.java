/*
 * Adds a numeric message type and an originator string on top of Message, plus their JSON keys for
 * subclasses to use; the type defaults to 0 here.
 */
package ralmelin.mobile.messaging;

public class MobileMessage extends Message {

    protected final String MESSAGE_TYPE = "mT";
    protected final String ORIGINATOR = "or";
    private int messageType;
    private String originator;

    public MobileMessage() {
    }

    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
