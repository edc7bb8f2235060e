/*
 * Builds the JSON request strings that the client sends, one static builder per kind of request.
 * Each builder creates a payload object, fills it through its setters, serializes it with toJSON,
 * and places that result in a new MobileRequest envelope together with a numeric type code from
 * the constants below. It then returns the envelope's own toJSON string. Some builders pass that
 * string through getMessageWithBusinessRulesApplied first, while others return it directly. No
 * state is kept between calls, so the builders are independent and can be called in any order.
 */
package ralmelin.mobile.messaging;

/**
 * All members are static, and every builder creates fresh MobileRequest and payload objects on
 * each call, so concurrent calls share no mutable state inside this class.
 */
public class MessageFactory {
    /**
     * Type codes written into the envelope with setMessageType, which is how the receiver tells
     * requests apart. The values run 1 to 46 with each number used exactly once. The MSJ_ and MSG_
     * prefixes play the same role, and changing a value changes what is sent on the wire.
     */
    public final static int MSJ_TYPE_CHECK_BALANCE = 1;
    public static final int MSJ_TYPE_ACTIVATE = 2;
    public static final int MSJ_TYPE_SEND_MONEY = 3;
    public static final int MSJ_TYPE_NOTIFICATION = 4;
    public static final int MSJ_TYPE_PURCHASE_POS = 5;
    public static final int MSJ_TYPE_LAST_MOVEMENTS_POS = 6;
    public static final int MSJ_TYPE_LAST_MOVEMENTS_PLATFORM_USER = 7;
    public static final int MSJ_TYPE_GET_TOKEN = 8;
    public static final int MSJ_TYPE_VALIDATE_TOKEN = 9;
    public static final int MSJ_TYPE_VALIDATE_CARD_SUBSIDY = 10;
    public static final int MSJ_TYPE_VALIDATE_CONTACT_MEAN_SUBSIDY = 11;
    public final static int MSJ_TYPE_GENERATE_VOUCHER = 12;
    public static final int MSJ_TYPE_REGISTER = 13;
    public static final int MSJ_TYPE_REVERSE = 14;
    public static final int MSJ_TYPE_CANCELATION = 15;
    public static final int MSJ_TYPE_GET_TERMINAL_DATA = 16;
    public static final int MSJ_TYPE_DAILY_AUTHORIZATION_DETAIL = 17;
    public static final int MSJ_TYPE_LOGIN_REQUEST = 18;
    public static final int MSJ_TYPE_CHECK_IN = 19;
    public static final int MSJ_TYPE_CHECK_OUT = 20;
    public static final int MSJ_TYPE_ADJUST_CHECK_OUT = 21;
    public static final int MSJ_TYPE_RE_AUTHORIZATION = 22;
    public static final int MSJ_TYPE_CHECKOUT_EXPRESS = 23;
    public static final int MSJ_TYPE_CHECKIN_CANCELATION = 24;
    public static final int MSJ_TYPE_COMMIT = 25;
    public static final int MSJ_TYPE_DEVOLUTION = 26;
    public static final int MSJ_TYPE_REPRINT = 27;
    public static final int MSJ_TYPE_INITIALIZATION = 28;
    public static final int MSJ_TYPE_ADJUST_TIP = 29;
    public static final int MSJ_TYPE_REGISTER_EXISTING = 30;
    public static final int MSJ_TYPE_CUT = 31;
    public static final int MSJ_TYPE_REV_PURCHASE = 32;
    public static final int MSJ_TYPE_REV_CANCELATION = 33;
    public static final int MSJ_TYPE_CONTROL = 34;
    public static final int MSJ_TYPE_REPORT = 35;
    /**
     * The MSG_ prefix starts here and mixes with MSJ_ from this point on (40 is MSJ_), so search
     * for both prefixes when looking up a code.
     */
    public static final int MSG_TYPE_CREATE_VOUCHER_IN_SERVER = 36;
    public static final int MSG_TYPE_SEND_VOUCHER_TO = 37;
    public static final int MSG_TYPE_RESEND_VOUCHER_FROM_MPOS = 38;
    public static final int MSG_TYPE_SIGN_VOUCHER_EX_TEMPORAL = 39;
    public static final int MSJ_TYPE_ADJUST_CHECK_IN = 40;
    public static final int MSG_TYPE_CANCELATION_CHECKIN = 41;
    public static final int MSG_TYPE_CANCELATION_CHECKOUT = 42;
    public static final int MSG_TYPE_REVERSE_CHECKOUT = 43;
    public static final int MSG_TYPE_REVERSE_CHECKIN = 44;
    public static final int MSG_TYPE_ADJUST_PURCHASE = 45;
    
    /**
     * Code 46 is set only by getPurchaseMessageTLV, whose payload carries EMV data as one tag
     * string instead of separate fields.
     */
    public static final int MSG_TYPE_PURCHASE_TLV = 46;


    /**
     * Sends the envelope with type 1 and no payload, because setMessage is never called. The
     * message part is therefore whatever MobileRequest holds by default.
     */
    public static String getCheckBalanceMessage() {
        MobileRequest mobileRequest = new MobileRequest();
        mobileRequest.setMessageType(MSJ_TYPE_CHECK_BALANCE);

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }

    /**
     * internalKey is stored through setPassword, carrier is an integer id, and imei is passed
     * through unchanged. The envelope is type 2.
     */
    public static String getActivateMessage(String internalKey, int carrier, String imei) {
        MobileRequest mobileRequest = new MobileRequest();
        ActivateMessage message = new ActivateMessage();
        message.setPassword(internalKey);
        message.setIdCarrier(carrier);
        message.setImei(imei);
        mobileRequest.setMessageType(MSJ_TYPE_ACTIVATE);

        // The payload is serialized only here, after all its setters have run, so any field set on
        // message after this line would not reach the envelope. Every builder in this class keeps
        // the same order: fill, serialize, then wrap.
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }

    /**
     * Only some builders route their output through this method, for example the balance, token,
     * voucher, login, devolution and reprint builders. Others, such as send money, register,
     * check-in/out, purchase and the reversal builders, return mobileRequest.toJSON() directly.
     * Any logic added here would reach only the first group.
     */
    private static String getMessageWithBusinessRulesApplied(String message) {
        // Hook for generic processing; currently returns the message unchanged
        return message;
    }

    /**
     * Returns the envelope string without calling getMessageWithBusinessRulesApplied. The result
     * is the same as long as that hook is a pass-through. amount is a double and is stored
     * unchanged.
     */
    public static String getSendMoneyMessage(String targetNumber, double amount) {
        SendMoneyMessage message = new SendMoneyMessage();
        MobileRequest mobileRequest = new MobileRequest();

        message.setTargetNumber(targetNumber);
        message.setAmount(amount);

        mobileRequest.setMessageType(MSJ_TYPE_SEND_MONEY);
        mobileRequest.setMessage(message.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * The two dates are passed as strings exactly as given; no format or ordering between
     * initialDate and finalDate is checked here. The envelope is type 6.
     */
    public static String getLastMovementsPOSMessage(String user, String initialDate, String finalDate) {
        MobileRequest mobileRequest = new MobileRequest();
        LastMovementPOSMessage message = new LastMovementPOSMessage();

        message.setUser(user);
        message.setInitialDate(initialDate);
        message.setFinalDate(finalDate);

        mobileRequest.setMessageType(MSJ_TYPE_LAST_MOVEMENTS_POS);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }
    
    /**
     * All four report fields are stored as strings without validation, and tracingNumber goes to
     * setTracingNumber. The envelope is type 35.
     */
    public static String getReportRequestMessage(String user, String tracingNumber, String transactionType, String reportDate){
        MobileRequest mobileRequest = new MobileRequest();
        ReportRequest message = new ReportRequest();
        message.setUser(user);
        message.setTracingNumber(tracingNumber);
        message.setTransactionType(transactionType);
        message.setReportDate(reportDate);
        
        mobileRequest.setMessageType(MSJ_TYPE_REPORT);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }

    /**
     * Like getCheckBalanceMessage, this sends an envelope with no payload set, here with type 7.
     */
    public static String getLastMovementsPlatformUserMessage() {
        MobileRequest mobileRequest = new MobileRequest();

        mobileRequest.setMessageType(MSJ_TYPE_LAST_MOVEMENTS_PLATFORM_USER);

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }

    /**
     * Builds the token request (type 8). getValidateToken sends the same targetNumber and
     * idSubsidiary pair plus the token, as type 9.
     */
    public static String getGetTokenMessage(String targetNumber, String idSubsidiary) {

        RequestTokenMessage message = new RequestTokenMessage();
        MobileRequest mobileRequest = new MobileRequest();

        message.setTargetNumber(targetNumber);
        message.setIdSubsidiary(idSubsidiary);

        mobileRequest.setMessageType(MSJ_TYPE_GET_TOKEN);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }

    /**
     * Setter order differs from the parameter order, but each value goes to its matching field.
     * targetnumber (lower case) becomes targetNumber in the payload.
     */
    public static String getValidateToken(String targetnumber, String idSubsidiary, String token) {

        ValidateTokenMessage message = new ValidateTokenMessage();
        MobileRequest mobileRequest = new MobileRequest();

        message.setIdSubsidiary(idSubsidiary);
        message.setTargetNumber(targetnumber);
        message.setToken(token);

        mobileRequest.setMessageType(MSJ_TYPE_VALIDATE_TOKEN);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }

    /**
     * Pairs a card number with a subsidiary id and sends it as type 10.
     * getValidateContactMeanSubsidy has the same shape with a contact mean instead of a card.
     */
    public static String getValidateCardSubsidy(String cardNumber, String idSubsidiary) {

        ValidateCardSubsidy message = new ValidateCardSubsidy();
        MobileRequest mobileRequest = new MobileRequest();

        message.setIdSubsidiary(idSubsidiary);
        message.setCardNumber(cardNumber);

        mobileRequest.setMessageType(MSJ_TYPE_VALIDATE_CARD_SUBSIDY);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }

    /**
     * Same two-field pattern as getValidateCardSubsidy, sent as type 11.
     */
    public static String getValidateContactMeanSubsidy(String contactMean, String idSubsidiary) {

        ValidateContactMeanSubsidy message = new ValidateContactMeanSubsidy();
        MobileRequest mobileRequest = new MobileRequest();

        message.setIdSubsidiary(idSubsidiary);
        message.setContactMean(contactMean);

        mobileRequest.setMessageType(MSJ_TYPE_VALIDATE_CONTACT_MEAN_SUBSIDY);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }

    /**
     * Fills only internalKey (through setInternalNatureKey) and user. getRegisterEx uses the same
     * RegisterMessage class and the same type 13 but also fills name, email, password and
     * affiliationID, so the receiver gets the same type with two different field sets.
     */
    public static String getRegisterMessage(String internalKey, String user) {

        RegisterMessage request = new RegisterMessage();
        MobileRequest mobileRequest = new MobileRequest();

        request.setInternalNatureKey(internalKey);
        request.setUser(user);

        mobileRequest.setMessageType(MSJ_TYPE_REGISTER);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * tokenServicios goes to setTokens and usuario to setUser. The envelope is type 28 and is
     * returned without the hook.
     */
    public static String getInitializationMessage(String tokenServicios, String usuario) {

        Initialization request = new Initialization();
        MobileRequest mobileRequest = new MobileRequest();

        request.setTokens(tokenServicios);
        request.setUser(usuario);

        mobileRequest.setMessageType(MSJ_TYPE_INITIALIZATION);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * Full registration: all six parameters are stored, and the setter order differs from the
     * parameter order. The envelope is type 13, the same as getRegisterMessage.
     */
    public static String getRegisterEx(String internalKey, String affiliationID, String name, String email, String user, String password) {

        RegisterMessage request = new RegisterMessage();
        MobileRequest mobileRequest = new MobileRequest();

        request.setInternalNatureKey(internalKey);
        request.setName(name);
        request.setEmail(email);
        request.setUser(user);
        request.setPassword(password);
        request.setAffiliationID(affiliationID);

        mobileRequest.setMessageType(MSJ_TYPE_REGISTER);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * Takes 32 positional arguments, mostly adjacent Strings, so swapping two of them still
     * compiles and silently sends values in the wrong fields. applicationInterchangeProfile is stored
     * through setApplicationInterchangeProfile, ATC through setApplicationTransactionCounter and
     * chips through setCryptoInfoData.
     */
    public static String getCheckInMessage(String cardNumber, String expDate, String trackII, String tokens, double amount, double feeAmount, int posEntryMode, String user, String latitud, String longitud, String retrievalReferenceCode, String ARQC, String AID, String currencyCode, String cardHolderName, int planID, int qtyPay, int graceNumbers, String terminalVerificationResult, String ATC, String applicationInterchangeProfile, String unpredictableNumber, String issuerApplicationData, String lastCVM, String applPANSeqNum, String zzz, String liquidation, String cvc, String ref1, String ref2, String chips, String roomNumber) {

        // Only the card, chip and room fields are set below. The payload is serialized after the
        // last setter, so all of them are included.
        CheckIn request = new CheckIn();
        MobileRequest mobileRequest = new MobileRequest();

        request.setCardNumber(cardNumber);
        request.setExpirationDate(expDate);
        request.setTrackII(trackII);
        request.setTokens(tokens);
        request.setAmount(amount);
        request.setFeeAmount(feeAmount);
        // posEntryMode is an int here, while getCancelationMessage and getDevolutionMessage take
        // it as a String. Callers must supply the type each builder expects.
        request.setPosEntryMode(posEntryMode);
        request.setUser(user);
        request.setLatitud(latitud);
        request.setLongitud(longitud);
        request.setRetrievalReferenceCode(retrievalReferenceCode);

        // The chip-card values from ARQC through zzz are stored as the strings given. No length,
        // hex or presence check happens in this builder.
        request.setArqc(ARQC);
        request.setAid(AID);
        request.setCurrencyCode(currencyCode);
        request.setCardHolderName(cardHolderName);
        request.setPlanID(planID);

        // qtyPay and graceNumbers are ints stored unchanged. Together with planID they describe
        // the payment plan fields of the payload.
        request.setQtyPay(qtyPay);
        request.setGraceNumbers(graceNumbers);
        request.setTerminalVerificationResult(terminalVerificationResult);
        request.setApplicationTransactionCounter(ATC);
        request.setApplicationInterchangeProfile(applicationInterchangeProfile);

        request.setUnpredictableNumber(unpredictableNumber);
        request.setIssuerApplicationData(issuerApplicationData);
        request.setLastCVM(lastCVM);
        request.setApplPANSeqNum(applPANSeqNum);
        request.setZzz(zzz);

        request.setLiquidation(liquidation);
        request.setCvc(cvc);
        request.setReferenceOne(ref1);
        request.setReferenceTwo(ref2);
        request.setCryptoInfoData(chips);
        request.setRoomNumber(roomNumber);

        // Envelope type 19, returned without going through getMessageWithBusinessRulesApplied.
        mobileRequest.setMessageType(MSJ_TYPE_CHECK_IN);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }
    /**
     * Takes the same 32 parameters and calls the same setters in the same order as
     * getCheckInMessage. It differs only in the ReverseCheckin payload class and type 44. A field
     * added to one builder has to be added to the other for both payloads to carry it.
     */
    public static String getReverseCheckInMessage(String cardNumber, String expDate, String trackII, String tokens, double amount, double feeAmount, int posEntryMode, String user, String latitud, String longitud, String retrievalReferenceCode, String ARQC, String AID, String currencyCode, String cardHolderName, int planID, int qtyPay, int graceNumbers, String terminalVerificationResult, String ATC, String applicationInterchangeProfile, String unpredictableNumber, String issuerApplicationData, String lastCVM, String applPANSeqNum, String zzz, String liquidation, String cvc, String ref1, String ref2, String chips, String roomNumber) {

        ReverseCheckin request = new ReverseCheckin();
        MobileRequest mobileRequest = new MobileRequest();

        request.setCardNumber(cardNumber);
        request.setExpirationDate(expDate);
        request.setTrackII(trackII);
        request.setTokens(tokens);
        request.setAmount(amount);
        request.setFeeAmount(feeAmount);
        request.setPosEntryMode(posEntryMode);
        request.setUser(user);
        request.setLatitud(latitud);
        request.setLongitud(longitud);
        request.setRetrievalReferenceCode(retrievalReferenceCode);

        request.setArqc(ARQC);
        request.setAid(AID);
        request.setCurrencyCode(currencyCode);
        request.setCardHolderName(cardHolderName);
        request.setPlanID(planID);

        request.setQtyPay(qtyPay);
        request.setGraceNumbers(graceNumbers);
        request.setTerminalVerificationResult(terminalVerificationResult);
        request.setApplicationTransactionCounter(ATC);
        request.setApplicationInterchangeProfile(applicationInterchangeProfile);

        request.setUnpredictableNumber(unpredictableNumber);
        request.setIssuerApplicationData(issuerApplicationData);
        request.setLastCVM(lastCVM);
        request.setApplPANSeqNum(applPANSeqNum);
        request.setZzz(zzz);

        request.setLiquidation(liquidation);
        request.setCvc(cvc);
        request.setReferenceOne(ref1);
        request.setReferenceTwo(ref2);
        request.setCryptoInfoData(chips);
        request.setRoomNumber(roomNumber);

        // Type 44 is the reverse-check-in code; the check-in builder uses 19 for the same field
        // set.
        mobileRequest.setMessageType(MSG_TYPE_REVERSE_CHECKIN);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }
    

    /**
     * Carries only amount, user, retrievalReferenceCode and roomNumber, with no card data. The
     * envelope is type 20.
     */
    public static String getCheckOutMessage(double amount, String user, String retrievalReferenceCode, String roomNumber) {

        CheckOut request = new CheckOut();
        MobileRequest mobileRequest = new MobileRequest();

        request.setAmount(amount);
        request.setUser(user);
        request.setRetrievalReferenceCode(retrievalReferenceCode);

        request.setRoomNumber(roomNumber);

        mobileRequest.setMessageType(MSJ_TYPE_CHECK_OUT);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }
    
    /**
     * Builds the same CheckOut payload as getCheckOutMessage with identical fields. Only the
     * envelope type differs: 43 here instead of 20.
     */
    public static String getReverseCheckoutMessage(double amount, String user, String retrievalReferenceCode, String roomNumber) {

        CheckOut request = new CheckOut();
        MobileRequest mobileRequest = new MobileRequest();

        request.setAmount(amount);
        request.setUser(user);
        request.setRetrievalReferenceCode(retrievalReferenceCode);

        request.setRoomNumber(roomNumber);

        mobileRequest.setMessageType(MSG_TYPE_REVERSE_CHECKOUT);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }
    
    /**
     * Uses the AdjustCheckOut payload even though this is the check-in adjustment. The five fields
     * match those of the adjust check-out, adjust purchase and both cancel builders, and only the
     * type differs: 40 here.
     */
    public static String getAdjustCheckInMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
        AdjustCheckOut request = new AdjustCheckOut();
        MobileRequest mobileRequest = new MobileRequest();

        request.setAmount(amount);
        request.setUser(user);
        request.setRetrievalReferenceCode(retrievalReferenceCode);
        request.setRoom(room);
        request.setAuthorizationNumber(authorizationNumber);

        mobileRequest.setMessageType(MSJ_TYPE_ADJUST_CHECK_IN);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * Same AdjustCheckOut payload and fields as getAdjustCheckInMessage, sent as type 21.
     */
    public static String getAdjustCheckOutMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
        AdjustCheckOut request = new AdjustCheckOut();
        MobileRequest mobileRequest = new MobileRequest();

        request.setAmount(amount);
        request.setUser(user);
        request.setRetrievalReferenceCode(retrievalReferenceCode);
        request.setRoom(room);
        request.setAuthorizationNumber(authorizationNumber);

        mobileRequest.setMessageType(MSJ_TYPE_ADJUST_CHECK_OUT);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }
    /**
     * Same five-field AdjustCheckOut payload, sent as type 45, the purchase adjustment code.
     */
    public static String getAdjustPurchaseMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
        AdjustCheckOut request = new AdjustCheckOut();
        MobileRequest mobileRequest = new MobileRequest();

        request.setAmount(amount);
        request.setUser(user);
        request.setRetrievalReferenceCode(retrievalReferenceCode);
        request.setRoom(room);
        request.setAuthorizationNumber(authorizationNumber);

        mobileRequest.setMessageType(MSG_TYPE_ADJUST_PURCHASE);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }
    
    /**
     * Same AdjustCheckOut payload, sent as type 42.
     */
    public static String getCancelCheckOutMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
        AdjustCheckOut request = new AdjustCheckOut();
        MobileRequest mobileRequest = new MobileRequest();

        request.setAmount(amount);
        request.setUser(user);
        request.setRetrievalReferenceCode(retrievalReferenceCode);
        request.setRoom(room);
        request.setAuthorizationNumber(authorizationNumber);

        mobileRequest.setMessageType(MSG_TYPE_CANCELATION_CHECKOUT);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * Sends type 24 with an AdjustCheckOut payload that includes amount.
     * getCheckInCancelationMessage sends the same type 24 with a CheckInCancelation payload that
     * has no amount, so one code arrives with two payload shapes.
     */
    public static String getCancelCheckInMessage(double amount, String user, String retrievalReferenceCode, String room, String authorizationNumber) {
        AdjustCheckOut request = new AdjustCheckOut();
        MobileRequest mobileRequest = new MobileRequest();

        request.setAmount(amount);
        request.setUser(user);
        request.setRetrievalReferenceCode(retrievalReferenceCode);
        request.setRoom(room);
        request.setAuthorizationNumber(authorizationNumber);

        mobileRequest.setMessageType(MSJ_TYPE_CHECKIN_CANCELATION);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * Fills a Reauthorization payload with the same four fields that getCheckOutMessage uses.
     */
    public static String getReauthMessage(double amount, String user, String retrievalReferenceCode, String roomNumber) {

        Reauthorization request = new Reauthorization();
        MobileRequest mobileRequest = new MobileRequest();

        request.setAmount(amount);
        request.setUser(user);
        request.setRetrievalReferenceCode(retrievalReferenceCode);
        request.setRoomNumber(roomNumber);

        mobileRequest.setMessageType(MSJ_TYPE_CHECK_OUT);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * Registration without internalKey or affiliationID: only email, name, user and password are
     * set. The envelope is type 30.
     */
    public static String getExistingRegister(String email, String name, String user, String password) {

        RegisterMessage request = new RegisterMessage();
        MobileRequest mobileRequest = new MobileRequest();

        request.setEmail(email);
        request.setName(name);
        request.setUser(user);
        request.setPassword(password);

        mobileRequest.setMessageType(MSJ_TYPE_REGISTER_EXISTING);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * The request carries its own retrievalReferenceCode plus rrcToReverse, and both are set; the
     * transactionType is that of a sale ("V"). getReverseMessageEx takes transactionType from its
     * caller and is sent as type 32 instead of 14.
     */
    public static String getReverseMessage(String retrievalReferenceCode, String dateTransaction, String user, String rrcToReverse) {

        ReverseMessage request = new ReverseMessage();

        request.setRetrievalReferenceCode(retrievalReferenceCode);
        request.setRrcToReverse(rrcToReverse);
        request.setDateTransaction(dateTransaction);
        request.setUser(user);
        request.setTransactionType("V");

        // The envelope is created after the payload is complete and carries type 14.
        MobileRequest mobileRequest = new MobileRequest();
        mobileRequest.setMessageType(MSJ_TYPE_REVERSE);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }
    
    /**
     * Sets the same fields as getReverseMessage, but the caller chooses transactionType. The
     * envelope is type 32, which getReversePurchaseMessage also uses with a full PurchaseMessage
     * payload.
     */
    public static String getReverseMessageEx(String retrievalReferenceCode, String dateTransaction, String user, String rrcToReverse, String transactionType) {

        ReverseMessage request = new ReverseMessage();

        request.setRetrievalReferenceCode(retrievalReferenceCode);
        request.setRrcToReverse(rrcToReverse);
        request.setDateTransaction(dateTransaction);
        request.setUser(user);
        request.setTransactionType(transactionType);

        MobileRequest mobileRequest = new MobileRequest();
        mobileRequest.setMessageType(MSJ_TYPE_REV_PURCHASE);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }
    
    /**
     * The parameter order (rrc, authorizationNumber, amount, …) differs from the setter order, so
     * callers must follow the signature, not the field list. tracingNumber is stored through
     * setNumberTracing, and posEntryMode is a String here.
     */
    public static String getCancelationMessage(String retrievalReferenceCode,String authorizationNumber, double amount, String user, String tracingNumber, String posEntryMode, String currencyCode, String latitud, String longitud){
        
        CancelationMessage message = new CancelationMessage();
        
        message.setAmount(amount);
        message.setAuthorizationNumber(authorizationNumber);
        message.setRetrievalReferenceCode(retrievalReferenceCode);
        message.setUser(user);
        message.setNumberTracing(tracingNumber);
        message.setCurrencyCode(currencyCode);
        message.setPosEntryMode(posEntryMode);
        message.setLatitud(latitud);
        message.setLongitud(longitud);
        
        
        // Type 15. The result is returned without the business-rules hook.
        MobileRequest mobileRequest = new MobileRequest();
        mobileRequest.setMessageType(MSJ_TYPE_CANCELATION);
        mobileRequest.setMessage(message.toJSON());

        return mobileRequest.toJSON();
        
    }
    
    /**
     * Body identical to getCancelationMessage except for type 26. Type 26 is also sent by
     * getDevolutionTracing and getDevolutionMessage, which use the Devolution payload instead of
     * CancelationMessage.
     */
    public static String getDevolutionMessageEx(String retrievalReferenceCode,String authorizationNumber, double amount, String user, String tracingNumber, String posEntryMode, String currencyCode, String latitud, String longitud){
        
        CancelationMessage message = new CancelationMessage();
        
        message.setAmount(amount);
        message.setAuthorizationNumber(authorizationNumber);
        message.setRetrievalReferenceCode(retrievalReferenceCode);
        message.setUser(user);
        message.setNumberTracing(tracingNumber);
        message.setCurrencyCode(currencyCode);
        message.setPosEntryMode(posEntryMode);
        message.setLatitud(latitud);
        message.setLongitud(longitud);
        
        
        MobileRequest mobileRequest = new MobileRequest();
        mobileRequest.setMessageType(MSJ_TYPE_DEVOLUTION);
        mobileRequest.setMessage(message.toJSON());

        return mobileRequest.toJSON();
        
    }

    /**
     * Card sale. The first 31 parameters map to the same setters as getCheckInMessage, and mesa,
     * mesero, turno and field1 to field3 replace the room number.
     */
    public static String getPurchaseMessage(String cardNumber, String expDate, String trackII, String tokens, double amount, double feeAmount, int posEntryMode, String user, String latitud, String longitud, String retrievalReferenceCode, String ARQC, String AID, String currencyCode, String cardHolderName, int planID, int qtyPay, int graceNumbers, String terminalVerificationResult, String ATC, String applicationInterchangeProfile, String unpredictableNumber, String issuerApplicationData, String lastCVM, String applPANSeqNum, String zzz, String liquidation, String cvc, String ref1, String ref2, String chips, String mesa, String mesero, String turno, String field1, String field2, String field3) {

        PurchaseMessage request = new PurchaseMessage();
        MobileRequest mobileRequest = new MobileRequest();

        request.setCardNumber(cardNumber);
        request.setExpirationDate(expDate);
        request.setTrackII(trackII);
        request.setTokens(tokens);
        request.setAmount(amount);
        request.setFeeAmount(feeAmount);
        request.setPosEntryMode(posEntryMode);
        request.setUser(user);
        request.setLatitud(latitud);
        request.setLongitud(longitud);
        request.setRetrievalReferenceCode(retrievalReferenceCode);

        request.setArqc(ARQC);
        request.setAid(AID);
        request.setCurrencyCode(currencyCode);
        request.setCardHolderName(cardHolderName);
        request.setPlanID(planID);

        request.setQtyPay(qtyPay);
        request.setGraceNumbers(graceNumbers);
        request.setTerminalVerificationResult(terminalVerificationResult);
        request.setApplicationTransactionCounter(ATC);
        request.setApplicationInterchangeProfile(applicationInterchangeProfile);

        request.setUnpredictableNumber(unpredictableNumber);
        request.setIssuerApplicationData(issuerApplicationData);
        request.setLastCVM(lastCVM);
        request.setApplPANSeqNum(applPANSeqNum);
        request.setZzz(zzz);

        request.setLiquidation(liquidation);
        request.setCvc(cvc);
        request.setReferenceOne(ref1);
        request.setReferenceTwo(ref2);
        request.setCryptoInfoData(chips);
        
        // Writes the mesa and then the mesero value to standard output on every purchase, each
        // right after its label with no separator. This happens before the values are stored in
        // the payload.
        System.out.println("Valor de la mesa"+mesa);
        request.setMesa(mesa);
        System.out.println("Valor de la mesero"+mesero);
        request.setMesero(mesero);
        // turno and the three generic fields are passed through unchanged.
        request.setTurno(turno);
        request.setField1(field1);
        request.setField2(field2);
        request.setField3(field3);


        // Type 5, returned without the hook.
        mobileRequest.setMessageType(MSJ_TYPE_PURCHASE_POS);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * Drops card number, track and the individual chip fields. EMV data arrives as the single
     * emvTags string, and the three magnetic-stripe tracks arrive as Msr1 to Msr3.
     */
    public static String getPurchaseMessageTLV( double amount, double feeAmount, int posEntryMode, String user, String latitud, String longitud, String retrievalReferenceCode, String currencyCode, int planID, int qtyPay, int graceNumbers, String liquidation, String cvc, String ref1, String ref2, String emvTags,  String Msr1, String Msr2, String Msr3 ) {

        PurchaseMessageTLV request = new PurchaseMessageTLV();
        MobileRequest mobileRequest = new MobileRequest();

        request.setAmount(amount);
        request.setFeeAmount(feeAmount);
        request.setPosEntryMode(posEntryMode);
        request.setUser(user);
        request.setLatitud(latitud);
        request.setLongitud(longitud);
        request.setRetrievalReferenceCode(retrievalReferenceCode);
        request.setCurrencyCode(currencyCode);
        request.setPlanID(planID);

        // This payload class uses its own setter names: setQuantityPay, setGraceNumber and
        // setReference1/2 instead of setQtyPay, setGraceNumbers and setReferenceOne/Two.
        request.setQuantityPay(qtyPay);
        request.setGraceNumber(graceNumbers);

        request.setLiquidation(liquidation);
        request.setCvc(cvc);
        request.setReference1(ref1);
        request.setReference2(ref2);
        request.setEmvTags(emvTags);
                
        request.setMsr1(Msr1);
        request.setMsr2(Msr2);
        request.setMsr3(Msr3);


        mobileRequest.setMessageType(MSG_TYPE_PURCHASE_TLV);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }
    
    
    
    
    /**
     * The signature is passed as raw bytes. How they appear in the JSON is decided by
     * AuthorizedVoucherMessage.toJSON. The envelope is type 12.
     */
    public static String getGenerateVoucherMessage(String customerName, String email, String authorizationNumber, String referencePOS, byte[] Sign) {

        AuthorizedVoucherMessage voucher = new AuthorizedVoucherMessage();
        MobileRequest mobileRequest = new MobileRequest();

        voucher.setCustomerName(customerName);
        voucher.setEmail(email);
        voucher.setAuthorizationNumber(authorizationNumber);
        voucher.setReferencePOS(referencePOS);
        voucher.setSign(Sign);

        mobileRequest.setMessageType(MSJ_TYPE_GENERATE_VOUCHER);
        mobileRequest.setMessage(voucher.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }

    /**
     * Also type 12, but with a Voucher payload and the signature as a String. referencePOS is
     * stored as retrievalReferenceCode, and tt becomes the transaction type.
     */
    public static String getVoucherMessage(String customerName, String email,String authorizationNumber,String referencePOS,String signed,String user, String tt) {

        Voucher voucher = new Voucher();
        MobileRequest mobileRequest = new MobileRequest();

        voucher.setCustomerName(customerName);
        voucher.setEmail(email);
        voucher.setAuthorizationNumber(authorizationNumber);
        voucher.setRetrievalReferenceCode(referencePOS);
        voucher.setSignature(signed);
        voucher.setUser(user);
        voucher.setTransactionType(tt);

        mobileRequest.setMessageType(MSJ_TYPE_GENERATE_VOUCHER);
        mobileRequest.setMessage(voucher.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }
    

    public static String getVoucherMessageToResign(String signed, String email, String authorizationNumber, String rrcExt, String user, String transactionType) {
        // Delegates with an empty cardHolderName, so the two re-sign builders differ only in the
        // customer name sent.
        return getVoucherMessageToResignWithName(signed, email, authorizationNumber, rrcExt, user, transactionType, "");
    }

    /**
     * The reference goes to setRetrievalReferenceCodeExt, not setRetrievalReferenceCode as in
     * getVoucherMessage. The envelope is type 39.
     */
    public static String getVoucherMessageToResignWithName(String signed, String email, String authorizationNumber, String rrcExt, String user, String transactionType, String cardHolderName) {

        Voucher voucher = new Voucher();
        voucher.setCustomerName(cardHolderName);
        voucher.setSignature(signed);
        voucher.setEmail(email);
        voucher.setAuthorizationNumber(authorizationNumber);
        voucher.setRetrievalReferenceCodeExt(rrcExt);
        voucher.setTransactionType(transactionType);
        voucher.setUser(user);

        MobileRequest mobileRequest = new MobileRequest();
        mobileRequest.setMessageType(MSG_TYPE_SIGN_VOUCHER_EX_TEMPORAL);
        mobileRequest.setMessage(voucher.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }
    
    /**
     * Same Voucher fields as the re-sign builder minus the signature and customer name. The
     * envelope is type 38.
     */
    public static String getVoucherMessageToResendFromMPOS( String email, String authorizationNumber, String rrcExt, String user, String transactionType) {

        Voucher voucher = new Voucher();
        voucher.setEmail(email);
        voucher.setAuthorizationNumber(authorizationNumber);
        voucher.setRetrievalReferenceCodeExt(rrcExt);
        voucher.setTransactionType(transactionType);
        voucher.setUser(user);

        MobileRequest mobileRequest = new MobileRequest();
        mobileRequest.setMessageType(MSG_TYPE_RESEND_VOUCHER_FROM_MPOS);
        mobileRequest.setMessage(voucher.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }
    
    
    
    /**
     * Carries only the user and is sent as type 16, returned without the hook.
     */
    public static String getTerminalData(String user) {
        
        MobileRequest mobileRequest = new MobileRequest();
        TerminalDataRequest tdRequest = new TerminalDataRequest();
        tdRequest.setUser(user);
        
        mobileRequest.setMessageType(MSJ_TYPE_GET_TERMINAL_DATA);
        mobileRequest.setMessage(tdRequest.toJSON());

        return mobileRequest.toJSON();
    }
    
    /**
     * Reuses LastMovementPOSMessage with only user set, so the date fields stay at their defaults.
     * The envelope is type 17.
     */
    public static String getRequestSummaryAuthDetailMessage(String user){
        
        MobileRequest mobileRequest = new MobileRequest();
        LastMovementPOSMessage message = new LastMovementPOSMessage();
        message.setUser(user);


        mobileRequest.setMessageType(MSJ_TYPE_DAILY_AUTHORIZATION_DETAIL);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
        
    }

    /**
     * Login request with user and password in the payload, sent as type 18.
     */
    public static String getLoginRequest(String user, String password){
        
        MobileRequest mobileRequest = new MobileRequest();
        LoginRequest message = new LoginRequest();
        message.setUser(user);
        message.setPassword(password);


        mobileRequest.setMessageType(MSJ_TYPE_LOGIN_REQUEST);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
        
    }
    
    /**
     * Same LoginRequest payload as getLoginRequest; only the type differs (34).
     */
    public static String getControlRequest(String user, String password){
        
        MobileRequest mobileRequest = new MobileRequest();
        LoginRequest message = new LoginRequest();
        message.setUser(user);
        message.setPassword(password);


        mobileRequest.setMessageType(MSJ_TYPE_CONTROL);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
        
    }
    
    
    /**
     * Like the reversal builders, this carries both the request's own rrc and a second code,
     * rrcToCommit, naming the transaction it acts on. The envelope is type 25.
     */
    public static String getCommitMessage(String dateTrans, String rrc, String rrcToCommit, String user){
        
        MobileRequest mobileRequest = new MobileRequest();
        Commit message = new Commit();
        message.setDateTransaction(dateTrans);
        message.setRetrievalReferenceCode(rrc);
        message.setRrcToCommit(rrcToCommit);
        message.setUser(user);


        mobileRequest.setMessageType(MSJ_TYPE_COMMIT);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
        
    }
    
    /**
     * Devolution by tracing number and original authorization code, without card data. Type 26 is
     * shared with getDevolutionMessage.
     */
    public static String getDevolutionTracing(String numberTracing, String originalAuthorizationCode, String rrc, String user,Double amount, String currencyCode){
        
        MobileRequest mobileRequest = new MobileRequest();
        Devolution message = new Devolution();
        message.setNumberTracing(numberTracing);
        message.setOriginalAuthorizationCode(originalAuthorizationCode);
        message.setRetrievalReferenceCode(rrc);
        message.setUser(user);
        message.setAmount(amount);
        message.setCurrencyCode(currencyCode);


        mobileRequest.setMessageType(MSJ_TYPE_DEVOLUTION);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
        
    }
    /**
     * Card-present devolution: card number, expiration, track and tokens are included, and isCapX
     * is stored through setCapX. posEntryMode is a String, and the envelope is type 26.
     */
    public static String getDevolutionMessage(Double amount, String isCapX,String cardHolderName, String cardNumber,String currencyCode, String expirationDate, String numberTracing, String originalAuthorizationCode, String posEntryMode, String retrievalReferenceCode, String tokens, String trackII, String user) {
        
        MobileRequest mobileRequest = new MobileRequest();      
        Devolution message = new Devolution();

        message.setAmount(amount);
        message.setCapX(isCapX);
        message.setCardHolderName(cardHolderName);
        message.setCardNumber(cardNumber);
        message.setCurrencyCode(currencyCode);
        message.setExpirationDate(expirationDate);
        message.setNumberTracing(numberTracing);
        message.setOriginalAuthorizationCode(originalAuthorizationCode);
        message.setPosEntryMode(posEntryMode);
        message.setRetrievalReferenceCode(retrievalReferenceCode);
        message.setTokens(tokens);
        message.setTrackII(trackII);
        message.setUser(user);

        mobileRequest.setMessageType(MSJ_TYPE_DEVOLUTION);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }
    
    /**
     * amount and feeAmount are boxed Doubles here, while posEntryMode is an int. The envelope is
     * type 29.
     */
    public static String getAdjustTipMessage(Double amount, Double feeAmount, String tracingNumber, String rrc, String user, int posEntryMode){
        
        MobileRequest mobileRequest = new MobileRequest();
        AdjustTip message = new AdjustTip();
        message.setAmount(amount);
        message.setFeeAmount(feeAmount);
        message.setNumberTracing(tracingNumber);
        message.setRetrievalReferenceCode(rrc);
        message.setUser(user);
        message.setPosEntryMode(posEntryMode);

        mobileRequest.setMessageType(MSJ_TYPE_ADJUST_TIP);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
    }
    
    /**
     * Identifies the transaction to reprint by tracing number and rrc, with a currency code. The
     * envelope is type 27.
     */
    public static String getReprintMessage(String currencyCode, String numberTracing, String rrc, String user){
        
        MobileRequest mobileRequest = new MobileRequest();
        Reprint message = new Reprint();
        message.setCurrencyCode(currencyCode);
        message.setNumberTracing(numberTracing);
        message.setRetrievalReferenceCode(rrc);
        message.setUser(user);

        mobileRequest.setMessageType(MSJ_TYPE_REPRINT);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
        
    }

    /**
     * Type 24, shared with getCancelCheckInMessage, which sends an AdjustCheckOut payload instead.
     */
    public static String getCheckInCancelationMessage(String authorizationNumber, String rrc, String roomNumber, String user) {
        
        MobileRequest mobileRequest = new MobileRequest();
        CheckInCancelation message = new CheckInCancelation();
        message.setAuthorizationNumber(authorizationNumber);
        message.setRetrievalReferenceCode(rrc);
        message.setRoomNumber(roomNumber);
        message.setUser(user);

        mobileRequest.setMessageType(MSJ_TYPE_CHECKIN_CANCELATION);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
        
    }
    
    /**
     * Uses the PurchaseMessage payload and sets the first 26 card and chip fields exactly as
     * getPurchaseMessage does. It omits liquidation, cvc, references, crypto data and table
     * fields, and adds authorizationNumber.
     */
    public static String getReversePurchaseMessage(String cardNumber, String expDate, String trackII, String tokens, double amount, double feeAmount, int posEntryMode, String user, String latitud, String longitud, String retrievalReferenceCode, String ARQC, String AID, String currencyCode, String cardHolderName, int planID, int qtyPay, int graceNumbers, String terminalVerificationResult, String ATC, String applicationInterchangeProfile, String unpredictableNumber, String issuerApplicationData, String lastCVM, String applPANSeqNum, String zzz, String authorizationNumber) {

        PurchaseMessage request = new PurchaseMessage();
        MobileRequest mobileRequest = new MobileRequest();

        request.setCardNumber(cardNumber);
        request.setExpirationDate(expDate);
        request.setTrackII(trackII);
        request.setTokens(tokens);
        request.setAmount(amount);
        request.setFeeAmount(feeAmount);
        request.setPosEntryMode(posEntryMode);
        request.setUser(user);
        request.setLatitud(latitud);
        request.setLongitud(longitud);
        request.setRetrievalReferenceCode(retrievalReferenceCode);

        request.setArqc(ARQC);
        request.setAid(AID);
        request.setCurrencyCode(currencyCode);
        request.setCardHolderName(cardHolderName);
        request.setPlanID(planID);

        request.setQtyPay(qtyPay);
        request.setGraceNumbers(graceNumbers);
        request.setTerminalVerificationResult(terminalVerificationResult);
        request.setApplicationTransactionCounter(ATC);
        request.setApplicationInterchangeProfile(applicationInterchangeProfile);

        request.setUnpredictableNumber(unpredictableNumber);
        request.setIssuerApplicationData(issuerApplicationData);
        request.setLastCVM(lastCVM);
        request.setApplPANSeqNum(applPANSeqNum);
        request.setZzz(zzz);
        
        // authorizationNumber is set only in this builder; getPurchaseMessage never fills it.
        request.setAuthorizationNumber(authorizationNumber);


        // Type 32, the same code getReverseMessageEx sends with a ReverseMessage payload.
        mobileRequest.setMessageType(MSJ_TYPE_REV_PURCHASE);
        mobileRequest.setMessage(request.toJSON());

        return mobileRequest.toJSON();
    }

    /**
     * Carries user, password, terminal id and authorization id in the payload. The envelope is
     * type 36.
     */
    public static String getCreateVoucherMessage(String user, String password, String terminalID, String idAuth) {
        
        MobileRequest mobileRequest = new MobileRequest();
        CreateVoucher message = new CreateVoucher();
        message.setUser(user);
        message.setPassword(password);
        message.setTerminalID(terminalID);
        message.setAuthorizationID(idAuth);


        mobileRequest.setMessageType(MSG_TYPE_CREATE_VOUCHER_IN_SERVER);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());
        
    }

    /**
     * Same CreateVoucher fields as getCreateVoucherMessage plus the destination email. The
     * envelope is type 37.
     */
    public static String getSendVoucherToMessage(String user, String password, String terminalID, String idAuth, String email) {

        MobileRequest mobileRequest = new MobileRequest();
        CreateVoucher message = new CreateVoucher();
        message.setUser(user);
        message.setPassword(password);
        message.setTerminalID(terminalID);
        message.setAuthorizationID(idAuth);
        message.setEmail(email);

        mobileRequest.setMessageType(MSG_TYPE_SEND_VOUCHER_TO);
        mobileRequest.setMessage(message.toJSON());

        return getMessageWithBusinessRulesApplied(mobileRequest.toJSON());

    }
    
    
}
