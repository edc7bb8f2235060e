/*
 * Parses and builds a check-in card purchase as a JSON object with short keys. Values are stored
 * through setters inherited from PurchaseMessage, and only the room number is kept here. fromJSON
 * reads the keys in a fixed order and fills defaults for optional chip and reference fields. It
 * appends the name of each missing or invalid required field to one message and throws that
 * message at the end, so one failure reports every problem. toJSON reads the same getters back
 * under the same keys, and the room number is also returned as the tracing number.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Unlike CheckInCancelation and CheckOut, which extend ApprovableMessage and hold their own
 * fields, this class takes its card, amount and chip fields from PurchaseMessage; roomNumber is
 * the only field declared here.
 */
public class CheckIn extends PurchaseMessage implements JSONAble {

    /**Variables para Json**/
    private static final String USER = "us";
    private static final String CARD_HOLDER_NAME = "chn";
    private static final String CARD_NUMBER = "cn";
    private static final String EXPIRATION_DATE = "ed";
    private static final String TRACKII = "tr";
    private static final String CURRENCY_CODE = "cc";
    private static final String QTY_PAY = "qpy";
    private static final String LIQUIDATION = "liq";
    private static final String PLAN_ID = "pid";
    private static final String GRACE_NUMBERS = "gnu";
    private static final String TOKENS = "tk";
    private static final String ROOM_NUMBER = "room";
    private static final String AMOUNT = "am";
    private static final String FEE_AMOUNT = "fam";
    private static final String POS_ENTRY_MODE = "pe";
    private static final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private static final String LATITUD = "lt";
    private static final String LONGITUD = "lg";
    /*EMV  Tags Parameter for Json*/
    private static final String ARQC = "qc";
    private static final String AID = "aid";
    private static final String CAPX = "capx";
    private static final String TERMINAL_VERIFICATION_RESULT = "tvr";
    private static final String APPLICATION_TRANSACTION_COUNTER = "atc";
    private static final String APPLICATION_INTERCHANGE_PROFILE = "aip";
    private static final String UNPREDICTABLE_NUMBER = "unn";
    private static final String ISSUER_APPLICATION_DATA = "iad";
    private static final String TSI = "tsi";
    private static final String LAST_CVM = "lcvm";
    private static final String APPL_PAN_SEQ_NUM = "apsn";
    private static final String ZZZ = "zzz";
    private static final String EMV_TERMINAL_CAPABILITIES = "etercap";
    private static final String TRANSACTION_TYPE = "V";
    private static final String CRYPTO_INFO_DAT = "cid";
    private static final String CVC = "cvc";
    /*Information Response Tags*/
    private static final String AUTHORIZATION_NUMBER = "anu";
    private static final String REFERENCE_ONE = "ref1";
    private static final String REFERENCE_TWO = "ref2";
    private static final String REFERENCE_THREE = "ref3";
    /**
     * Required by fromJSON and also returned by getTracingNumber.
     */
    private String roomNumber;
           
    private static final String EMPTY_STRING = "";
    /**
     * fromJSON does not limit the entry mode to these three values; it stores any positive
     * integer.
     */
    public static final int POS_ENTRY_MODE_SWIPE = 1;
    public static final int POS_ENTRY_MODE_CHIP = 2;
    public static final int POS_ENTRY_MODE_CHIP_BNX = 3;
    private static final String ZERO_STRING = "0";
    private static final String DEFAULT_DRAFT_CAPTURE = "1";

    @Override
    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    /**
     * Nine fields are required: card number, expiration date, track II, currency code, amount, POS
     * entry mode, retrieval reference code, user and room number. Their names are appended in that
     * order. For example, input without "tr" and "room" fails with "trackII roomNumber is(are)
     * required field(s)." Malformed JSON text ends as IllegalArgumentException, and every other
     * failure ends as a RuntimeException that carries only the message. Setters that ran before
     * the failure keep their values.
     */
    @Override
    public void fromJSON(String jsonString) {
        JSONObject jsonObject;
        String errorRuntimeMessage;
        try {
            jsonObject = new JSONObject(jsonString);
            // The length of this string is the only failure signal checked at the end, so every
            // problem must be appended to it rather than thrown.
            errorRuntimeMessage = EMPTY_STRING;

            // Card Number
            if (jsonObject.has(CARD_NUMBER)) {
                String tempCardNumber = jsonObject.getString(CARD_NUMBER);
                // Only values of 15 or more characters are stored. A value of 14 characters or
                // fewer is not set and is reported with the isEmpty=True label.
                if (tempCardNumber.length() > 14)
                    setCardNumber(tempCardNumber);
                else
                    errorRuntimeMessage = "cardNumber(isEmpty=True) " ;
            } else {
                // Plain assignment works here because this is the first check; every later check
                // appends with +=.
                errorRuntimeMessage = "cardNumber ";
            }

            // The holder name is optional and becomes an empty string when absent, so a later
            // toJSON never writes a leftover value.
            if (jsonObject.has(CARD_HOLDER_NAME)) {
                setCardHolderName(jsonObject.getString(CARD_HOLDER_NAME));
            } else {
                setCardHolderName(EMPTY_STRING);
            }

            // Expiration Date
            if (jsonObject.has(EXPIRATION_DATE)) {
                String tempExpDate = jsonObject.getString(EXPIRATION_DATE).trim();
                // The value is trimmed first, so " 1225 " passes. Characters are checked before
                // length: when isInteger rejects "12/5" the message names invalid characters, and
                // "125" is named for invalid length. Only a four-character value that isInteger
                // accepts is stored.
                if (!isInteger(tempExpDate)) {
                    errorRuntimeMessage += "expirationDate(Contains invalid characters) ";
                    
                } else if (tempExpDate.length() != 4) {
                    errorRuntimeMessage += "expirationDate(Invalid Length) ";
                } else {
                    setExpirationDate(tempExpDate);
                }
            } else {
                errorRuntimeMessage += "expirationDate ";
            }

            // TrackII presence
            if (jsonObject.has(TRACKII)) {
                setTrackII(jsonObject.getString(TRACKII));
            } else {
                errorRuntimeMessage += "trackII ";
            }

            // currencyCode
            if (jsonObject.has(CURRENCY_CODE)) {
                setCurrencyCode(jsonObject.getString(CURRENCY_CODE));
            } else {
                errorRuntimeMessage += "currencyCode ";
            }
            
            // A plan ID that does not parse is swallowed. Nothing is set and no name is added, so
            // the inherited value stays and the parse can still succeed.
            if (jsonObject.has(PLAN_ID)){
                try{
                    setPlanID(Integer.parseInt(jsonObject.getString(PLAN_ID)));
                }catch(Exception e){
                    
                }
            } 
            
            // Same as the plan ID: a bad quantity is ignored silently.
            if (jsonObject.has(QTY_PAY)){
                try {
                    setQtyPay(Integer.parseInt(jsonObject.getString(QTY_PAY)));
                }catch(Exception e){
                    
                }
                
            }
            
            if(jsonObject.has(LIQUIDATION)){
                setLiquidation(jsonObject.getString(LIQUIDATION));
            }
            
            // Same as the plan ID: a bad grace number is ignored silently.
            if(jsonObject.has(GRACE_NUMBERS)){
                try{
                    setGraceNumbers(Integer.parseInt(jsonObject.getString(GRACE_NUMBERS)));
                }catch(Exception e){
                    
                }
                
            }
            
            // Tokens are set to null when absent, so toJSON and toString then carry null for this
            // field.
            if (jsonObject.has(TOKENS)){
                setTokens(jsonObject.getString(TOKENS));
            } else {
                setTokens(null);
            }

            
            // When absent, capx defaults to "0" and cvc to an empty string.
            if (jsonObject.has(CAPX)){
                 setCapx(jsonObject.getString(CAPX)); 
            }else{
                 setCapx(ZERO_STRING); 
            }
            
            if (jsonObject.has(CVC)){
                 setCvc((jsonObject.getString(CVC)));
            }else{
                 setCvc(EMPTY_STRING);   
            }
            
            // When absent, terminal capabilities and crypto info get the fixed default strings
            // written here, so after fromJSON these getters never return an unset value.
            if (jsonObject.has(EMV_TERMINAL_CAPABILITIES)){
                  setEmvTerminalCapabilities(jsonObject.getString(EMV_TERMINAL_CAPABILITIES));
            }else{
                  setEmvTerminalCapabilities("E0B0C800");  
            }
            
            if (jsonObject.has(CRYPTO_INFO_DAT)){
               setCryptoInfoData(jsonObject.getString(CRYPTO_INFO_DAT));
            }else{
               setCryptoInfoData("80");
            }

            // amount
            if (jsonObject.has(AMOUNT)) {
                Double tempAmount;
                try {
                    tempAmount = Double.parseDouble(jsonObject.getString(AMOUNT));
                    // Zero and above are accepted, while negatives such as -0.5 or -1 are
                    // reported as amount.
                    if (tempAmount >= 0) {
                        setAmount(tempAmount);
                    } else {
                        errorRuntimeMessage += "amount ";
                    }
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException nfe) {
                    errorRuntimeMessage += "Valor Incorrecto, en la cantidad";
                }
            } else {
                errorRuntimeMessage += "amount ";
            }
            
            // The fee amount is optional, and its absence adds nothing. A value that is present
            // but does not parse still fails the whole parse.
            if (jsonObject.has(FEE_AMOUNT)){
                try{
                    setFeeAmount(Double.parseDouble(jsonObject.getString(FEE_AMOUNT)));
                }catch (JSONException e) {
                    System.out.println(e.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException nfe) {
                    errorRuntimeMessage += ". Valor Incorrecto, en la cantidad adicional";
                }
            } 
            

            // posEntryMode
            if (jsonObject.has(POS_ENTRY_MODE)) {
                // A non-numeric value is added to the gathered message and the remaining checks
                // still run.
                try {
                int tempPosEntryMode = Integer.parseInt(jsonObject.getString(POS_ENTRY_MODE));
                // Zero and negatives are reported with the value they had; "0" adds
                // "PosEntryMode(value = 0) ".
                if (tempPosEntryMode > 0) { 
                    setPosEntryMode(tempPosEntryMode);
                } else {
                    errorRuntimeMessage += "PosEntryMode(value = " + tempPosEntryMode + ") ";
                }
                } catch (NumberFormatException nfe) {
                    errorRuntimeMessage += "PosEntryMode(Invalid value) ";
                }
            } else {
                errorRuntimeMessage += "PosEntryMode ";
            }

            // retrievalReferenceCode
            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE)) {
                    setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                errorRuntimeMessage += "RetrievalReferenceCode ";
            }

            // user
            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {
                errorRuntimeMessage += "user ";
            }

            // latitud
            if (jsonObject.has(LATITUD)) {
                setLatitud(jsonObject.getString(LATITUD));
            } else {
                setLatitud("0.0");
            }

            // longitud
            if (jsonObject.has(LONGITUD)) {
                setLongitud(jsonObject.getString(LONGITUD));
            } else {
                setLongitud("0.0");
            }
            
            /************************
             *    EMV Tag Section   *
             ***********************/

            //ARQC
            if (jsonObject.has(ARQC)) {
                setArqc(jsonObject.getString(ARQC));
            } else {
                setArqc(EMPTY_STRING);
            }
            //AID
            if (jsonObject.has(AID)) {
                setAid(jsonObject.getString(AID));
            } else {
                setAid(EMPTY_STRING);
            }
            //TVR
            if (jsonObject.has(TERMINAL_VERIFICATION_RESULT)) {
                setTerminalVerificationResult(jsonObject.getString(TERMINAL_VERIFICATION_RESULT));
            } else {
                setTerminalVerificationResult(EMPTY_STRING);
            }
            // ATC
            if (jsonObject.has(APPLICATION_TRANSACTION_COUNTER)) {
                setApplicationTransactionCounter(jsonObject.getString(APPLICATION_TRANSACTION_COUNTER));
            } else {
                setApplicationTransactionCounter(EMPTY_STRING);
            }
            //AIP
            if (jsonObject.has(APPLICATION_INTERCHANGE_PROFILE)) {
                setApplicationInterchangeProfile(jsonObject.getString(APPLICATION_INTERCHANGE_PROFILE));
            } else {
                setApplicationInterchangeProfile(EMPTY_STRING);
            }
            //UNPREDICTABLE_NUMBER
            if (jsonObject.has(UNPREDICTABLE_NUMBER)) {
                setUnpredictableNumber(jsonObject.getString(UNPREDICTABLE_NUMBER));
            } else {
                setUnpredictableNumber(EMPTY_STRING);
            }
            //ISSUER_APPLICATION_DATA
            if (jsonObject.has(ISSUER_APPLICATION_DATA)) {
                setIssuerApplicationData(jsonObject.getString(ISSUER_APPLICATION_DATA));
            } else {
                setIssuerApplicationData(EMPTY_STRING);
            }
            //LAST_CVM
             if (jsonObject.has(LAST_CVM)) {
                setLastCVM(jsonObject.getString(LAST_CVM));
            } else {
                setLastCVM(EMPTY_STRING);
            }
            //PANSEQNUM
            if (jsonObject.has(APPL_PAN_SEQ_NUM)) {
                setApplPANSeqNum(jsonObject.getString(APPL_PAN_SEQ_NUM));
            } else {
                setApplPANSeqNum("01");
            }
            //ZZZ
            if (jsonObject.has(ZZZ)) {
                setZzz(jsonObject.getString(ZZZ));
            } else {
                setZzz(EMPTY_STRING);
            }
            //TSI
            if (jsonObject.has(TSI)) {
                 setTransactionStatusInformation(jsonObject.getString(TSI));
            } else {
                 setTransactionStatusInformation(EMPTY_STRING);
            }   
            
            // The authorization number and the three references are optional response data and
            // default to empty strings.
            if(jsonObject.has(AUTHORIZATION_NUMBER)){
                setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));
            }else{
                setAuthorizationNumber(EMPTY_STRING);
            }
            
            if(jsonObject.has(REFERENCE_ONE)){
                setReferenceOne(jsonObject.getString(REFERENCE_ONE));
            }else{
                setReferenceOne(EMPTY_STRING);
            }
            
            if(jsonObject.has(REFERENCE_TWO)){
                setReferenceTwo(jsonObject.getString(REFERENCE_TWO));
            }else{
                setReferenceTwo(EMPTY_STRING);
            }
            
            if(jsonObject.has(REFERENCE_THREE)){
                setReferenceThree(jsonObject.getString(REFERENCE_THREE));
            }else{
                setReferenceThree(EMPTY_STRING);
            }
            
            // Room number
             if (jsonObject.has(ROOM_NUMBER)) {
                setRoomNumber(jsonObject.getString(ROOM_NUMBER));
            } else {
                errorRuntimeMessage += "roomNumber ";
            }

            // Thowing Exception
            if (errorRuntimeMessage.length() > 0){
                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }
        } catch (JSONException e) {
            System.out.println("CheckIn.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte){
            // Rewrapping keeps only the message, so the caller loses the original exception type
            // and stack.
            throw new RuntimeException(rte.getMessage());
        }
    }

    @Override
    public String toString() {
        // Values are joined with "-" in a fixed order, and a null field appears as the text
        // "null". The order differs from toJSON and has no keys, so the result cannot be parsed
        // back.
        return this.getAmount() + "-" + this.getCardNumber() + "-" + this.getPosEntryMode() + "-"
                + this.getCurrencyCode() + "-" + this.getExpirationDate() + "-" + this.getRoomNumber() + "-"
                + this.getPlanID() + "-" + this.getQtyPay() + "-" + this.getTrackII() + "-"
                + this.getRetrievalReferenceCode() + "-" + this.getUser() + "-" + this.getGraceNumbers() + "-" + this.getTokens() + "-" + this.getReferenceInfo();
    }

    @Override
    public int getPOSEntryMode() {
        // Delegates to the inherited getPosEntryMode, which fromJSON filled.
        return this.getPosEntryMode();
    }

    @Override
    public String getTracingNumber() {
        // The room number serves as the tracing number.
        return this.getRoomNumber();
    }

    /**
     * Every key that fromJSON reads is written here. Any failure from put is printed and replaced
     * by a RuntimeException with a fixed message.
     */
    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CARD_NUMBER, getCardNumber());
            jsonObject.put(EXPIRATION_DATE, getExpirationDate());
            jsonObject.put(TRACKII, getTrackII());
            jsonObject.put(TOKENS, getTokens());
            jsonObject.put(AMOUNT, getAmount());
            jsonObject.put(FEE_AMOUNT, getFeeAmount());
            jsonObject.put(POS_ENTRY_MODE, getPosEntryMode());
            jsonObject.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            jsonObject.put(USER, getUser());
            jsonObject.put(LATITUD, getLatitud());
            jsonObject.put(LONGITUD, getLongitud());

            jsonObject.put(ARQC, getARQC());
            jsonObject.put(AID, getAID());


            jsonObject.put(CURRENCY_CODE,getCurrencyCode());
            jsonObject.put(CARD_HOLDER_NAME,getCardHolderName());
            jsonObject.put(PLAN_ID,getPlanID());
            jsonObject.put(QTY_PAY,getQtyPay());
            jsonObject.put(GRACE_NUMBERS,getGraceNumbers());
            jsonObject.put(CAPX,getCapx());
            jsonObject.put(CVC,getCvc());

            jsonObject.put(TERMINAL_VERIFICATION_RESULT,getTerminalVerificationResult());
            jsonObject.put(APPLICATION_TRANSACTION_COUNTER,getApplicationTransactionCounter());
            jsonObject.put(APPLICATION_INTERCHANGE_PROFILE,getApplicationInterchangeProfile());
            jsonObject.put(UNPREDICTABLE_NUMBER,getUnpredictableNumber());
            jsonObject.put(ISSUER_APPLICATION_DATA,getIssuerApplicationData());
            jsonObject.put(LAST_CVM,getLastCVM());
            jsonObject.put(APPL_PAN_SEQ_NUM,getApplPANSeqNum());
            jsonObject.put(ZZZ,getZzz());
            jsonObject.put(TSI,getTransactionStatusInformation());
            jsonObject.put(LIQUIDATION,getLiquidation());
            jsonObject.put(EMV_TERMINAL_CAPABILITIES,getEmvTerminalCapabilities());
            jsonObject.put(CRYPTO_INFO_DAT,getCryptoInfoData());
            
            jsonObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
            jsonObject.put(REFERENCE_ONE, getReferenceOne());
            jsonObject.put(REFERENCE_TWO, getReferenceTwo());
            jsonObject.put(REFERENCE_THREE, getReferenceThree());
            
            // The room number is written under "room", the key fromJSON requires.
            // CheckInCancelation and CheckOut use "rn" for their room number instead.
            jsonObject.put(ROOM_NUMBER, this.getRoomNumber());
        } catch (Exception e) {
            System.out.println("PurchaseMessage.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();
    }

}
