/*
 * Reads a JSON message holding card, amount, EMV, location and room data into fields inherited
 * from PurchaseMessage plus a room number kept here, and writes those fields back out. fromJSON
 * walks the keys in a fixed order. A required key that is missing or fails its check adds a label
 * to a running list. An optional key that is absent gets a default or is left alone. Once every
 * key has been read, any labels are thrown together as one RuntimeException. toJSON and toString
 * read the same fields back through the getters.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Adds a room number to the inherited purchase fields; fromJSON requires it, and getTracingNumber
 * returns it.
 */
public class ReverseCheckin extends PurchaseMessage implements JSONAble
{
    //Constants
    private static final String DEFAULT_DRAFT_CAPTURE = "1";
    /**
     * Short JSON keys shared by fromJSON and toJSON, so changing one changes both the accepted and
     * the produced format.
     */
    private static final String CAPX = "capx";
    private static final String CVC = "cvc";
    //Cryto info data
    private static final String CRYPTO_INFO_DAT = "cid";
    //Emv terminal capabilities
    private static final String EMV_TERMINAL_CAPABILITIES = "etercap";
    private static final String TERMINAL_VERIFICATION_RESULT = "tvr";
    private static final String AID = "aid";
    private static final String TSI = "tsi";
    private static final String TOKENS = "tk";//Tokens
    //Transaction type.
    private final static String TRANSACTION_TYPE = "V";
    private static final String EMPTY_STRING = "";
    //Tags
    private static final String CARD_NUMBER = "cn";
    private static final String EXPIRATION_DATE = "ed";
    private static final String TRACKII = "tr";
    private static final String LATITUD = "lt";
    private static final String LONGITUD = "lg";
    private static final String AMOUNT = "am";
    private static final String ARQC = "qc";
    private static final String FEE_AMOUNT = "fam";
    private final static String POS_ENTRY_MODE = "pe";
    private static final String USER = "us";
    private static final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private static final String CARD_HOLDER_NAME = "chn";
    private static final String PLAN_ID = "pid";
    private static final String QTY_PAY = "qpy";
    private static final String GRACE_NUMBERS = "gnu";
    private static final String REFERENCE_THREE = "ref3";
    private static final String REFERENCE_TWO = "ref2";
    private static final String REFERENCE_ONE="ref1";
    private static final String CURRENCY_CODE = "cc";
    private static final String ROOM_NUMBER = "room";
    private static final String APPL_PAN_SEQ_NUM = "apsn";
    private static final String ZZZ = "zzz";
    private static final String APPLICATION_TRANSACTION_COUNTER = "atc";
    private static final String APPLICATION_INTERCHANGE_PROFILE = "aip";
    private static final String UNPREDICTABLE_NUMBER = "unn";
    private static final String ISSUER_APPLICATION_DATA = "iad";
    private static final String LAST_CVM = "lcvm";
    private static final String LIQUIDATION = "liq";
    private final static String AUTHORIZATION_NUMBER = "anu";
    
    /**
     * Public entry-mode codes; fromJSON itself accepts any integer above zero, not only these
     * three.
     */
    public static final int POS_ENTRY_MODE_SWIPE = 1;
    public static final int POS_ENTRY_MODE_CHIP = 2;
    public static final int POS_ENTRY_MODE_CHIP_BNX = 3;

    //Fields
    private String roomNumber;

    public String getRoomNumber()
    {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber)
    {
        this.roomNumber = roomNumber;
    }

    /**
     * Fills this message from a JSON string
     *
     * @param jsonString Json encoded message
     */
    public void fromJSON(String jsonString)
    {
        try
        {
            // A malformed string throws JSONException here, which the outer catch turns into
            // IllegalArgumentException before any field is set.
            JSONObject ip = new JSONObject(jsonString);
            // Gathers a label for each missing or rejected required field. Parsing goes on after a
            // problem, so one exception can report all of them at the end.
            String invalidFields = "";
            if (ip.has(CARD_NUMBER))
            {
                String tempCardNumber = ip.getString(CARD_NUMBER);
                // Only values of 15 or more characters are stored. A value of 14 characters or
                // fewer is rejected even though the key exists, and gets the label shown below.
                if (tempCardNumber.length() > 14)
                {
                    setCardNumber(tempCardNumber);
                }
                else
                {
                    invalidFields += "cardNumber(isEmpty=True) ";
                }
            }
            else
            {
                invalidFields += "cardNumber ";
            }
            // Optional; an absent name is set to the empty string rather than keeping any earlier
            // value.
            if(ip.has(CARD_HOLDER_NAME)){
                setCardHolderName(ip.getString(CARD_HOLDER_NAME));
            }else{
                setCardHolderName(EMPTY_STRING);
            }


            if (ip.has(EXPIRATION_DATE))
            {
                // Trimmed before checking, so surrounding spaces are allowed. The isInteger check
                // runs before the length check, so a value that fails both is reported once, for
                // its characters.
                String tempExpDate = ip.getString(EXPIRATION_DATE).trim();
                if (!isInteger(tempExpDate))
                {
                    invalidFields += "expirationDate(Contains invalid characters) ";
                }
                else if (tempExpDate.length() != 4)
                {
                    invalidFields += "expirationDate(Invalid Length) ";
                }
                else
                {
                    setExpirationDate(tempExpDate);
                }
            }
            else
            {
                invalidFields += "expirationDate ";
            }
            // Required, but stored as sent with no format check.
            if (ip.has(TRACKII))
            {
                setTrackII(ip.getString(TRACKII));
            }
            else
            {
                invalidFields += "trackII ";
            }
            // Required currency code, also stored without any format check.
            if(ip.has(CURRENCY_CODE)){
                setCurrencyCode(ip.getString(CURRENCY_CODE));
            }else{
                invalidFields += "currencyCode ";
            }

            // Plan ID, payment count and grace number are optional. A value that does not parse as
            // an int is ignored silently and its setter is not called, so the field keeps whatever
            // it held before.
            if(ip.has(PLAN_ID)){
                try
                {
                    setPlanID(Integer.parseInt(ip.getString(PLAN_ID)));
                }
                catch (Exception ex)
                {
                }
            }

            if(ip.has(QTY_PAY)){
                try
                {
                    setQtyPay(Integer.parseInt(ip.getString(QTY_PAY)));
                }
                catch (Exception ex)
                {
                }
            }

            // Optional with no default; when absent the setter is not called and the earlier value
            // stays.
            if(ip.has(LIQUIDATION))
            {
                setLiquidation(ip.getString(LIQUIDATION));
            }

            if(ip.has(GRACE_NUMBERS)){
                try
                {
                    setGraceNumbers(Integer.parseInt(ip.getString(GRACE_NUMBERS)));
                }
                catch (Exception ex)
                {
                }
            }

            // Absent tokens are stored as null, not as the empty string used for most other
            // optional fields.
            if (ip.has(TOKENS))
            {
                setTokens(ip.getString(TOKENS));
            }
            else
            {
                setTokens(null);
            }
            if (ip.has(CAPX))
            {
                setCapx(ip.getString(CAPX));
            }
            else
            {
                setCapx("0"); // Default when the terminal does not send this value
            }
            // Optional; an absent value becomes the empty string.
            if (ip.has(CVC))
            {
                setCvc(ip.getString(CVC));
            }
            else
            {
                setCvc(EMPTY_STRING);
            }
            // When absent, terminal capabilities and the cryptogram information field get fixed
            // non-empty defaults rather than empty strings.
            if (ip.has(EMV_TERMINAL_CAPABILITIES))
            {
                setEmvTerminalCapabilities(ip.getString(EMV_TERMINAL_CAPABILITIES));
            }
            else
            {
                setEmvTerminalCapabilities("E0B0C800");
            }
            if (ip.has(CRYPTO_INFO_DAT))
            {
                setCryptoInfoData(ip.getString(CRYPTO_INFO_DAT));
            }
            else
            {
                setCryptoInfoData("80");
            }
            
            if (ip.has(AMOUNT))
            {
                try
                {
                    // Any value of zero and above is accepted, so 0 passes. A negative number such as -0.5 is
                    // reported under "amount".
                    Double tempAmount = Double.parseDouble(ip.getString(AMOUNT));
                    if (tempAmount >= 0)
                    {
                        setAmount(tempAmount);
                    }
                    else
                    {
                        invalidFields += "amount ";
                    }
                }
                catch (JSONException ex)
                {
                    System.out.println(ex.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                }
                catch (NumberFormatException ex)
                {
                    // A non-numeric amount such as abc gets this message in place of the amount
                    // label.
                    invalidFields += "Valor Incorrecto, en la cantidad";
                }
            }
            else
            {
                invalidFields += "amount ";
            }
            
            // Optional; any parsable value is stored, negatives included, since unlike the amount
            // there is no sign check.
            if (ip.has(FEE_AMOUNT))
            {
                try
                {
                    setFeeAmount(Double.parseDouble(ip.getString(FEE_AMOUNT)));
                }
                catch (JSONException ex)
                {
                    System.out.println(ex.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                }
                catch (NumberFormatException ex)
                {
                    invalidFields += ". Valor Incorrecto, en la cantidad adicional";
                }
            }
            
            // Required; only integers above zero are stored.
            if (ip.has(POS_ENTRY_MODE))
            {
                // A non-numeric value is reported with the other problems and the remaining
                // fields are still read.
                try {
                int tempPosEntryMode = Integer.parseInt(ip.getString(POS_ENTRY_MODE));
                // Zero and negatives are reported with their value, so -1 gives PosEntryMode(value
                // = -1).
                if (tempPosEntryMode > 0)
                {
                    setPosEntryMode(tempPosEntryMode);
                }
                else
                {
                    invalidFields += "PosEntryMode(value = " + tempPosEntryMode + ") ";
                }
                } catch (NumberFormatException nfe) {
                    invalidFields += "PosEntryMode(Invalid value) ";
                }
            }
            else
            {
                invalidFields += "PosEntryMode ";
            }
            // Retrieval reference code and user are required and are stored as sent.
            if (ip.has(RETRIEVAL_REFERENCE_CODE))
            {
                setRetrievalReferenceCode(ip.getString(RETRIEVAL_REFERENCE_CODE));
            }
            else
            {
                invalidFields += "RetrievalReferenceCode ";
            }
            
            if (ip.has(USER))
            {
                setUser(ip.getString(USER));
            }
            else
            {
                invalidFields += "user ";
            }
            
            // Missing coordinates default to the string 0.0, not to an empty string.
            if (ip.has(LATITUD))
            {
                setLatitud(ip.getString(LATITUD));
            }
            else
            {
                setLatitud("0.0");
            }
            
            if (ip.has(LONGITUD))
            {
                setLongitud(ip.getString(LONGITUD));
            }
            else
            {
                setLongitud("0.0");
            }
            
            // The EMV values from here on are optional. Each absent one is set to the empty
            // string, except the PAN sequence number further down.
            if (ip.has(ARQC))
            {
                setArqc(ip.getString(ARQC));
            }
            else
            {
                setArqc(EMPTY_STRING);
            }
            
            if (ip.has(AID))
            {
                setAid(ip.getString(AID));
            }
            else
            {
                setAid(EMPTY_STRING);
            }
            
            if (ip.has(TERMINAL_VERIFICATION_RESULT))
            {
                setTerminalVerificationResult(ip.getString(TERMINAL_VERIFICATION_RESULT));
            }
            else
            {
                setTerminalVerificationResult(EMPTY_STRING);
            }
            
            if (ip.has(APPLICATION_TRANSACTION_COUNTER))
            {
                setApplicationTransactionCounter(ip.getString(APPLICATION_TRANSACTION_COUNTER));
            }
            else
            {
                setApplicationTransactionCounter(EMPTY_STRING);
            }
            
            if (ip.has(APPLICATION_INTERCHANGE_PROFILE))
            {
                setApplicationInterchangeProfile(ip.getString(APPLICATION_INTERCHANGE_PROFILE));
            }
            else
            {
                setApplicationInterchangeProfile(EMPTY_STRING);
            }

            if (ip.has(UNPREDICTABLE_NUMBER))
            {
                setUnpredictableNumber(ip.getString(UNPREDICTABLE_NUMBER));
            }
            else
            {
                setUnpredictableNumber(EMPTY_STRING);
            }
            
            if (ip.has(ISSUER_APPLICATION_DATA))
            {
                setIssuerApplicationData(ip.getString(ISSUER_APPLICATION_DATA));
            }
            else
            {
                setIssuerApplicationData(EMPTY_STRING);
            }
            
            if (ip.has(LAST_CVM))
            {
                setLastCVM(ip.getString(LAST_CVM));
            }
            else
            {
                setLastCVM(EMPTY_STRING);
            }
            
            if (ip.has(APPL_PAN_SEQ_NUM))
            {
                setApplPANSeqNum(ip.getString(APPL_PAN_SEQ_NUM));
            }
            else
            {
                // A missing PAN sequence number defaults to 01 rather than to the empty string
                // like the values around it.
                setApplPANSeqNum("01");
            }
            
            if (ip.has(ZZZ))
            {
                setZzz(ip.getString(ZZZ));
            }
            else
            {
                setZzz(EMPTY_STRING);
            }
            
            if (ip.has(TSI))
            {
                setTransactionStatusInformation(ip.getString(TSI));
            }
            else
            {
                setTransactionStatusInformation(EMPTY_STRING);
            }

            // Authorization number and the three references are optional and default to the empty
            // string.
            if(ip.has(AUTHORIZATION_NUMBER)){
                setAuthorizationNumber(ip.getString(AUTHORIZATION_NUMBER));
            }else{
                setAuthorizationNumber(EMPTY_STRING);
            }

            if(ip.has(REFERENCE_ONE)){
                setReferenceOne(ip.getString(REFERENCE_ONE));
            }else{
                setReferenceOne(EMPTY_STRING);
            }

            if(ip.has(REFERENCE_TWO)){
                setReferenceTwo(ip.getString(REFERENCE_TWO));
            }else{
                setReferenceTwo(EMPTY_STRING);
            }
            
            if(ip.has(REFERENCE_THREE)){
                setReferenceThree(ip.getString(REFERENCE_THREE));
            }else{
                setReferenceThree(EMPTY_STRING);
            }
            
            // Room number is required and is checked last, so its label always closes the list
            // when present.
            if(ip.has(ROOM_NUMBER)){
                setRoomNumber(ip.getString(ROOM_NUMBER));
            }else{
                invalidFields += "roomNumber ";
            }
            
            // Example: input missing only trackII and user gives the message trackII user is(are)
            // required field(s). Every setter reached before this point has already run, so the
            // object keeps those new values even when this throws.
            if(invalidFields.length()>0){
                invalidFields+= "is(are) required field(s).";
                throw new RuntimeException(invalidFields);
            }
        }
        catch (JSONException ex)
        {
            // The parser's detail goes only to standard output; the caller gets the fixed message.
            System.out.println("CheckIn.fromJson (error) : " + ex.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }
        catch (RuntimeException rte)
        {
            // Any RuntimeException, including the required-fields one above, is rethrown as a new
            // plain RuntimeException that keeps only its message. Callers therefore cannot tell
            // the causes apart by type.
            throw new RuntimeException(rte.getMessage());
        }
    }

    /**
     * Dash separated summary of the message
     *
     * @return String with the informacion condensed
     */
    public String toString()
    {
        // Joins the main fields with dashes in a fixed order. Null fields appear as the text null,
        // and the last part comes from the inherited getReferenceInfo.
        return getAmount() + "-" + getCardNumber() + "-" + getPosEntryMode() + "-" + getCurrencyCode() + "-" + getExpirationDate() + "-" + getRoomNumber()
                + "-" + getPlanID() + "-" + getQtyPay() + "-" + getTrackII() + "-" + getRetrievalReferenceCode() + "-" + getUser() + "-" + getGraceNumbers()
                + "-" + getTokens() + "-" + getReferenceInfo();
    }

    public int getPOSEntryMode()
    {
        // Returns the inherited getPosEntryMode value under this second name.
        return this.getPosEntryMode();
    }

    public String getTracingNumber()
    {
        // The room number stands in as the tracing number, so it reflects whatever fromJSON or
        // setRoomNumber last stored.
        return getRoomNumber();
    }
    
    public String toJSON(){
        // Writes the same 37 keys that fromJSON reads, taking each value from its getter, so any
        // defaults fromJSON applied also appear here.
        JSONObject ob = new JSONObject();
        try{
            ob.put(CARD_NUMBER, getCardNumber());
            ob.put(EXPIRATION_DATE, getExpirationDate());
            ob.put(TRACKII, getTrackII());
            ob.put(TOKENS, getTokens());
            ob.put(AMOUNT, getAmount());
            ob.put(FEE_AMOUNT, getFeeAmount());
            ob.put(POS_ENTRY_MODE, getPosEntryMode());
            ob.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            ob.put(USER, getUser());
            ob.put(LATITUD, getLatitud());
            ob.put(LONGITUD, getLongitud());
            ob.put(ARQC, getARQC());
            ob.put(AID, getAID());
            ob.put(CURRENCY_CODE, getCurrencyCode());
            ob.put(CARD_HOLDER_NAME, getCardHolderName());
            ob.put(PLAN_ID, getPlanID());
            ob.put(QTY_PAY, getQtyPay());
            ob.put(GRACE_NUMBERS, getGraceNumbers());
            ob.put(CAPX, getCapx());
            ob.put(CVC, getCvc());
            ob.put(TERMINAL_VERIFICATION_RESULT, getTerminalVerificationResult());
            ob.put(APPLICATION_TRANSACTION_COUNTER, getApplicationTransactionCounter());
            ob.put(APPLICATION_INTERCHANGE_PROFILE, getApplicationInterchangeProfile());
            ob.put(UNPREDICTABLE_NUMBER, getUnpredictableNumber());
            ob.put(ISSUER_APPLICATION_DATA, getIssuerApplicationData());
            ob.put(LAST_CVM, getLastCVM());
            ob.put(APPL_PAN_SEQ_NUM, getApplPANSeqNum());
            ob.put(ZZZ, getZzz());
            ob.put(TSI, getTransactionStatusInformation());
            ob.put(LIQUIDATION, getLiquidation());
            ob.put(EMV_TERMINAL_CAPABILITIES, getEmvTerminalCapabilities());
            ob.put(CRYPTO_INFO_DAT, getCryptoInfoData());
            ob.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
            ob.put(REFERENCE_ONE, getReferenceOne());
            ob.put(REFERENCE_TWO, getReferenceTwo());
            ob.put(REFERENCE_THREE, getReferenceThree());
            ob.put(ROOM_NUMBER, getRoomNumber());
        }catch(Exception ex){
            // Any failure from a getter or put ends in a RuntimeException with a fixed message,
            // and no partial JSON is returned.
            System.out.println("PurchaseMessage.toJson(Error) : " + ex.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        
        return ob.toString();
    }
}
