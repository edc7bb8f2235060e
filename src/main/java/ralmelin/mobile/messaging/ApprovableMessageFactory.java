/*
 * Turns a numeric message type and its JSON text into the matching ApprovableMessage subclass.
 * buildApprovableMessage picks a private helper by type. Each helper creates the object with its
 * no-argument constructor and calls fromJSON on it, so an exception thrown while parsing reaches
 * the caller and no message is returned. Two type codes choose between two classes by searching
 * the raw text for a key, and several codes share one class. A type not in the switch raises a
 * RuntimeException that names the code.
 */
package ralmelin.mobile.messaging;

/**
 * Realiza la construccion de los mensajes que extienden de ApprovableMessage
 * @see ralmelin.mobile.messaging.ApprovableMessage
 */
public class ApprovableMessageFactory {

    /**
     * For the devolution and purchase-reverse codes, content is searched with contains before any
     * parsing, so a null content in those cases fails with NullPointerException.
     */
    public static ApprovableMessage buildApprovableMessage(int messageType, String content) {
        ApprovableMessage message;
        switch (messageType) {
            case MessageFactory.MSJ_TYPE_CHECK_IN:
                message = createCheckInMessage(content);
                break;
            // Code 15 always builds the cancelation class; a 26 builds it too, unless it carries a
            // Devolution (its "oac").
            case MessageFactory.MSJ_TYPE_CANCELATION:
                message = createCancelationMessage(content);
                break;
            case MessageFactory.MSJ_TYPE_DEVOLUTION:
                // The search runs on the raw JSON text, so the quoted token matches wherever it
                // appears, whether as a key or as a string value.
                message = content.contains("\"oac\"") ? createDevolutionMessage(content) : createCancelationMessage(content);
                break;
            case MessageFactory.MSJ_TYPE_ADJUST_TIP:
                message = createAdjustTipMessage(content);
                break;
            case MessageFactory.MSJ_TYPE_REPRINT:
                message = createReprintMessage(content);
                break;
            case MessageFactory.MSJ_TYPE_REVERSE:
                message = createReverseMessage(content);
                break;
            // Check-out and check-out express both build a CheckOut, so they accept exactly the
            // same input.
            case MessageFactory.MSJ_TYPE_CHECK_OUT:
                message = createCheckOutMessage(content);
                break;
            case MessageFactory.MSJ_TYPE_INITIALIZATION:
                message = createInitializationMessage(content);
                break;
            case MessageFactory.MSG_TYPE_CANCELATION_CHECKOUT:
                message = createCheckOutCancelationMessage(content);
                break;
            case MessageFactory.MSJ_TYPE_CHECKIN_CANCELATION:
                message = createCheckInCancelationMessage(content);
                break;
            // Check-in and check-out reverses each have their own class, separate from the generic
            // ReverseMessage.
            case MessageFactory.MSG_TYPE_REVERSE_CHECKIN:
                message = createReverseCheckinMessage(content);
                break;
            case MessageFactory.MSG_TYPE_REVERSE_CHECKOUT:
                message = createReverseCheckoutMessage(content);
                break;
            case MessageFactory.MSJ_TYPE_CHECKOUT_EXPRESS:
                message = createCheckOutExpressMessage(content);
                break;
            // Codes 21, 40 and 45 all build AdjustCheckOut, so all of them require its five fields
            // and reject a negative amount.
            case MessageFactory.MSJ_TYPE_ADJUST_CHECK_OUT:
                message = createAdjustCheckOutMessage(content);
                break;
            case MessageFactory.MSJ_TYPE_ADJUST_CHECK_IN:
                message = createAdjustCheckInMessage(content);
                break;
            case MessageFactory.MSJ_TYPE_PURCHASE_POS:
                message = createPurchaseMessage(content);
                break;
            case MessageFactory.MSG_TYPE_ADJUST_PURCHASE:
                message = createAdjustPurchaseMessage(content);
                break;
            // A 32 without a card number is the ReverseMessage of getReverseMessageEx.
            case MessageFactory.MSJ_TYPE_REV_PURCHASE:
                // This is the same raw-text test as for devolution. A purchase reverse without the
                // "cn" key is parsed with the generic reverse rules.
                message = content.contains("\"cn\"") ? createReversePurchaseMessage(content) : createReverseMessage(content);
                break;
            default:
                // The message text ends with the rejected code, which tells an unlisted type apart
                // from a parse failure.
                throw new RuntimeException("El mensaje no pertenece al ramo de hoteleria : " + messageType);
        }
        return message;
    }

    private static ApprovableMessage createCheckInMessage(String content) {
        CheckIn message = new CheckIn();
        message.fromJSON(content);
        return message;
    }

    private static ApprovableMessage createInitializationMessage(String content) {
        Initialization message = new Initialization();
        message.fromJSON(content);
        return message;
    }

    /**
     * Used both for the plain reverse code and for purchase reverses that lack the "cn" key.
     */
    private static ApprovableMessage createReverseMessage(String content) {
        ReverseMessage message = new ReverseMessage();
        message.fromJSON(content);
        return message;
    }

    private static ApprovableMessage createAdjustTipMessage(String content) {
        AdjustTip message = new AdjustTip();
        message.fromJSON(content);
        return message;
    }

    private static ApprovableMessage createReprintMessage(String content) {
        Reprint message = new Reprint();
        message.fromJSON(content);
        return message;
    }

    private static ApprovableMessage createDevolutionMessage(String content) {
        Devolution message = new Devolution();
        message.fromJSON(content);
        return message;
    }

    private static ApprovableMessage createCheckInCancelationMessage(String content) {
        CheckInCancelation message = new CheckInCancelation();
        message.fromJSON(content);
        return message;
    }

    private static ApprovableMessage createCheckOutCancelationMessage(String content) {
        CheckOutCancelation message = new CheckOutCancelation();
        message.fromJSON(content);
        return message;
    }

    /**
     * Shared by the cancelation code and by devolution content without the "oac" key.
     */
    private static ApprovableMessage createCancelationMessage(String content) {
        CancelationMessage message = new CancelationMessage();
        message.fromJSON(content);
        return message;
    }

   private static ApprovableMessage createPurchaseMessage(String content) {
        PurchaseMessage message = new PurchaseMessage();
        message.fromJSON(content);
        return message;
    }
   
    private static ApprovableMessage createReversePurchaseMessage(String content) {
        ReversePurchase message = new ReversePurchase();
        message.fromJSON(content);
        return message;
    }

    private static ApprovableMessage createReverseCheckinMessage(String content) {
        ReverseCheckin message = new ReverseCheckin();
        message.fromJSON(content);
        return message;
    }

    private static ApprovableMessage createReverseCheckoutMessage(String content) {
        ReverseCheckout message = new ReverseCheckout();
        message.fromJSON(content);
        return message;
    }

    private static ApprovableMessage createCheckOutMessage(String content) {
        CheckOut message = new CheckOut();
        message.fromJSON(content);
        return message;
    }
    
    /**
     * The adjust check-in and adjust purchase helpers below differ from this one only in name and,
     * for purchase, in a printed log line.
     */
    private static ApprovableMessage createAdjustCheckOutMessage(String content) {
        AdjustCheckOut message = new AdjustCheckOut();
        message.fromJSON(content);

        return message;
    }
    
    private static ApprovableMessage createAdjustCheckInMessage(String content) {
        AdjustCheckOut message = new AdjustCheckOut();
        message.fromJSON(content);

        return message;
    }
     private static ApprovableMessage createAdjustPurchaseMessage(String content) {
        AdjustCheckOut message = new AdjustCheckOut();
        message.fromJSON(content);

        // Prints the incoming text and the message serialized again with toJSON. toJSON throws
        // RuntimeException if serialization fails, so a message that parsed can still fail here.
        System.out.println("Valores retornados para createAdjustPurchaseMessage: "+ content+"mensaje: " +message.toJSON());
        return message;
    }
    /**
     * Same body as createCheckOutMessage; the express type differs only in the code that selects
     * it.
     */
    private static ApprovableMessage createCheckOutExpressMessage(String content) {
        CheckOut message = new CheckOut();
        message.fromJSON(content);
        return message;
    }
}
