package ralmelin.mobile.messaging;

/**
 * Realiza la construccion de los mensajes que extienden de ApprovableMessage
 * @see ralmelin.mobile.messaging.ApprovableMessage
 */
public class ApprovableMessageFactory {

    /**
     * Maps a message type code to a concrete message and fills it with fromJSON. Exceptions from
     * fromJSON reach the caller unchanged. An unlisted code throws a RuntimeException whose
     * message names the code.
     */
    public static ApprovableMessage buildApprovableMessage(int messageType, String content) {
        ApprovableMessage message;
        switch (messageType) {
            case 19:
                message = createCheckInMessage(content);
                break;
            // Code 15 always builds the cancelation class; a 26 builds it too, unless it carries a
            // Devolution (its "oac").
            case 15:
                message = createCancelationMessage(content);
                break;
            case 26:
                message = content.contains("\"oac\"") ? createDevolutionMessage(content) : createCancelationMessage(content);
                break;
            case 29:
                message = createAdjustTipMessage(content);
                break;
            case 27:
                message = createReprintMessage(content);
                break;
            case 14:
                message = createReverseMessage(content);
                break;
            // Codes 20 and 23 both build CheckOut, so they share its parsing rules.
            case 20:
                message = createCheckOutMessage(content);
                break;
            case 28:
                message = createInitializationMessage(content);
                break;
            case 42:
                message = createCheckOutCancelationMessage(content);
                break;
            case 24:
                message = createCheckInCancelationMessage(content);
                break;
            case 44:
                message = createReverseCheckinMessage(content);
                break;
            case 43:
                message = createReverseCheckoutMessage(content);
                break;
            case 23:
                message = createCheckOutExpressMessage(content);
                break;
            // Codes 21, 40 and 45 all build AdjustCheckOut, so all of them require its five fields
            // and reject a negative amount.
            case 21:
                message = createAdjustCheckOutMessage(content);
                break;
            case 40:
                message = createAdjustCheckInMessage(content);
                break;
            case 5:
                message = createPurchaseMessage(content);
                break;
            case 45:
                message = createAdjustPurchaseMessage(content);
                break;
            // A 32 without a card number is the ReverseMessage of getReverseMessageEx.
            case 32:
                message = content.contains("\"cn\"") ? createReversePurchaseMessage(content) : createReverseMessage(content);
                break;
            default:
                throw new RuntimeException("El mensaje no pertenece al ramo de hoteleria : " + messageType);
        }
        return message;
    }

    /**
     * Each helper creates an empty instance and returns it only if fromJSON completes without
     * throwing.
     */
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

        // Logs the raw input and the re-serialized message. toJSON throws if serialization fails,
        // so this step can fail even after parsing succeeded.
        System.out.println("Valores retornados para createAdjustPurchaseMessage: "+ content+"mensaje: " +message.toJSON());
        return message;
    }
    private static ApprovableMessage createCheckOutExpressMessage(String content) {
        CheckOut message = new CheckOut();
        message.fromJSON(content);
        return message;
    }
}
