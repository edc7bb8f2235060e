/*
 * Builds a purchase-reversal message (transaction type "V") and converts it to and from JSON using
 * short keys such as "cn", "am" and "pe". fromJSON parses a JSON string and checks the required
 * fields: card number, expiry date, track II, currency code, amount, entry mode, retrieval
 * reference code and user. It fills most optional EMV, reference and table-service fields with
 * fixed defaults when they are absent, then throws one exception that lists every problem it
 * collected. toJSON reads the state back through the getters and writes it under the same keys.
 * The latitude and longitude getters can overwrite their fields, so reading them can change state.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ReversePurchase extends ApprovableMessage implements JSONAble {

    /**
     * Entry-mode codes. fromJSON accepts any positive "pe" value, not only these three, and -1 in
     * posEntryMode means no mode was set.
     */
    public static final int POS_ENTRY_MODE_SWIPE = 1;
    public static final int POS_ENTRY_MODE_CHIP = 2;
    public static final int POS_ENTRY_MODE_CHIP_BNX = 3;
    /**
     * getTransactionType returns this code, so each instance reports itself as the same
     * transaction type.
     */
    private static final String TRANSACTION_TYPE = "V";
    /**
     * Default for optional text fields, both at field initialization and when fromJSON finds the
     * key absent.
     */
    private static final String EMPTY_STRING = "";
    private static final String MESA = "mesa";
    private static final String MESERO = "mesero";
    private static final String TURNO = "turno";
    private static final String FIELD1 = "field1";
    private static final String FIELD2 = "field2";
    private static final String FIELD3 = "field3";
    /**
     * JSON keys shared by toJSON and fromJSON. Changing one changes the wire format in both
     * directions.
     */
    private static final String CARD_NUMBER = "cn";
    private static final String EXPIRATION_DATE = "ed";
    private static final String TRACKII = "tr";
    private static final String TOKENS = "tk";
    private static final String AMOUNT = "am";
    private static final String FEE_AMOUNT = "fam";
    private static final String POS_ENTRY_MODE = "pe";
    private static final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private static final String USER = "us";
    private static final String LATITUD = "lt";
    private static final String LONGITUD = "lg";
    private static final String ARQC = "qc";
    private static final String AID = "aid";
    private static final String CAPX = "capx";
    private static final String CVC = "cvc";
    private static final String CURRENCY_CODE = "cc";
    private static final String AUTHORIZATION_NUMBER = "anu";
    private static final String CARD_HOLDER_NAME = "chn";
    private static final String TERMINAL_VERIFICATION_RESULT = "tvr";
    private static final String APPLICATION_TRANSACTION_COUNTER = "atc";
    private static final String APPLICATION_INTERCHANGE_PROFILE = "aip";
    private static final String UNPREDICTABLE_NUMBER = "unn";
    private static final String ISSUER_APPLICATION_DATA = "iad";
    private static final String LAST_CVM = "lcvm";
    private static final String APPL_PAN_SEQ_NUM = "apsn";
    private static final String ZZZ = "zzz";
    private static final String TSI = "tsi";
    private static final String REFERENCE_ONE = "ref1";
    private static final String REFERENCE_TWO = "ref2";
    private static final String REFERENCE_THREE = "ref3";
    private static final String PLAN_ID = "pid";
    private static final String QTY_PAY = "qpy";
    private static final String GRACE_NUMBERS = "gnu";
    private static final String LIQUIDATION = "liq";
    private static final String EMV_TERMINAL_CAPABILITIES = "etercap";
    private static final String CRYPTO_INFO_DAT = "cid";
    /**
     * Initial value of liquidation, which fromJSON replaces only when "liq" is present.
     */
    private static final String DEFAULT_DRAFT_CAPTURE = "1";
    private String cardNumber;
    private String expirationDate;
    private String trackII;
    private String tokens;
    private String user;
    private String latitud;
    private String longitud;
    private String retrievalReferenceCode;
    private String arqc;
    private String aid;
    private String capx;
    private String cvc;
    private String authorizationNumber;
    private String currencyCode;
    private String terminalVerificationResult;
    private String applicationTransactionCounter;

    /**
     * Plain assignment. fromJSON sets "" when "anu" is absent, so after a parse this is never
     * null.
     */
    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }
    @Override
    public String getAuthorizationNumber() {
        return this.authorizationNumber;
    }

    @Override
    public String getZzz() {
        return zzz;
    }

    public String getReferenceThree() {
        return referenceThree;
    }

    public void setReferenceThree(String referenceThree) {
        this.referenceThree = referenceThree;
    }

    public String getReferenceOne() {
        return referenceOne;
    }

    public void setReferenceOne(String referenceOne) {
        this.referenceOne = referenceOne;
    }

    public String getReferenceTwo() {
        return referenceTwo;
    }

    public void setReferenceTwo(String referenceTwo) {
        this.referenceTwo = referenceTwo;
    }

    public String getLiquidation() {
        return liquidation;
    }
    /**
     * Constant for every instance, not stored per message.
     */
    public String getTransactionType() { return TRANSACTION_TYPE; }

    public void setLiquidation(String liquidation) {
        this.liquidation = liquidation;
    }

    public String getTransactionStatusInformation() {
        return transactionStatusInformation;
    }

    public void setTransactionStatusInformation(String transactionStatusInformation) {
        this.transactionStatusInformation = transactionStatusInformation;
    }

    public void setZzz(String zzz) {
        this.zzz = zzz;
    }

    public String getTerminalVerificationResult() {
        return terminalVerificationResult;
    }

    public void setTerminalVerificationResult(String terminalVerificationResult) {
        this.terminalVerificationResult = terminalVerificationResult;
    }

    public String getApplicationTransactionCounter() {
        return applicationTransactionCounter;
    }

    public void setApplicationTransactionCounter(String applicationTransactionCounter) {
        this.applicationTransactionCounter = applicationTransactionCounter;
    }

    public String getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    public void setApplicationInterchangeProfile(String applicationInterchangeProfile) {
        this.applicationInterchangeProfile = applicationInterchangeProfile;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public void setIssuerApplicationData(String issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public String getLastCVM() {
        return lastCVM;
    }

    public void setLastCVM(String lastCVM) {
        this.lastCVM = lastCVM;
    }

    public String getApplPANSeqNum() {
        return applPANSeqNum;
    }

    public void setApplPANSeqNum(String applPANSeqNum) {
        this.applPANSeqNum = applPANSeqNum;
    }

    /**
     * Filled from "tsi" by fromJSON, with "" when the key is absent, and written back under the
     * same key by toJSON.
     */
    private String transactionStatusInformation;

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    private String unpredictableNumber;
    private String issuerApplicationData;
    private String lastCVM;
    private String applPANSeqNum;
    private String zzz;
    private String applicationInterchangeProfile;
    /**
     * The three references start as "" and fromJSON resets each to "" when its key is missing, so
     * they are non-null after construction or a parse unless a setter passes null.
     */
    private String referenceOne = EMPTY_STRING;
    private String referenceTwo = EMPTY_STRING;

    private String referenceThree = EMPTY_STRING;
    /**
     * Plan, payment count and grace values start at 0, 1 and 0. fromJSON changes one only when its
     * key holds a string that Integer.parseInt accepts, so an unparseable value keeps the earlier
     * value.
     */
    private int planID = 0;
    private int qtyPay = 1;
    private int graceNumbers = 0;

    /**
     * -1.0 marks an amount that was never set. fromJSON accepts only zero and above, so 0.0 is
     * accepted, and -0.5 is not.
     */
    private Double amount = -1.0D;
    /**
     * Fee defaults to zero, so a message without "fam" serializes a zero fee rather than null.
     */
    private Double feeAmount = 0.0D;
    /**
     * -1 means no entry mode set. fromJSON stores only values above zero and resets this to -1 on
     * failure.
     */
    private int posEntryMode = -1;
    private String liquidation = DEFAULT_DRAFT_CAPTURE;
    private String mesa = EMPTY_STRING;
    private String mesero = EMPTY_STRING;
    private String turno = EMPTY_STRING;
    private String field1 = EMPTY_STRING;
    private String field2 = EMPTY_STRING;
    private String field3 = EMPTY_STRING;

    @Override
    public String getMesa() { return mesa; }
    /**
     * Prints the value on every call, and fromJSON always calls it, so each parse prints one line
     * for the table even when the key is absent.
     */
    public void setMesa(String mesa) { this.mesa = mesa;
        System.out.println("Valor de la mesa:" + this.mesa);}
    @Override
    public String getMesero() {
        return this.mesero; }

    public void setMesero(String mesero) {
        // Prints before assigning, and fromJSON calls it on every parse.
        System.out.println("Valor de la mesare:" + mesero);
        this.mesero = mesero;
    }
    @Override
    public String getTurno() { return turno;}
    public void setTurno(String turno) {this.turno = turno; }
    public String getCvc() { return cvc; }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public String getCapx() {
        return capx;
    }

    public void setCapx(String capx) {
        this.capx = capx;
    }

    @Override
    public String getAID() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    @Override
    public String getARQC() {
        return arqc;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }


    // A "(null)" coordinate from the device is replaced by a fixed default
    @Override
    public String getLongitud() {
        // Writing the default back into the field means toJSON, toString and later calls all see
        // the same replaced value, not just this return.
        if("(null)".equals(longitud)) longitud = "-100.31390294";
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    @Override
    public String getLatitud() {
        // Same rewrite as the longitude getter, using a different fixed value. Only the exact
        // string "(null)" triggers it; a real null is returned unchanged.
        if("(null)".equals(latitud)) latitud = "25.66877711";
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    @Override
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    /**
     * Stores the argument under the code field. toJSON writes it under "rrc".
     */
    public void setRetrievalReferenceCode(String retrievalReferenceNumber) {
        this.retrievalReferenceCode = retrievalReferenceNumber;
    }

    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Override
    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public String getTrackII() {
        return trackII;
    }

    @Override
    public void setTrackII(String trackII) {
        this.trackII = trackII;
    }

    @Override
    public String getTokens() {
        return tokens;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    @Override
    public Double getAmount() {
        return amount;
    }

    /**
     * Takes any Double with no range check. The zero-or-above rule applies only inside fromJSON.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    @Override
    public Double getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(Double feeAmount) {
        this.feeAmount = feeAmount;
    }

    public int getPosEntryMode() {
        return posEntryMode;
    }

    /**
     * Unchecked here. fromJSON rejects zero and negatives before calling this.
     */
    public void setPosEntryMode(int posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    private String emvTerminalCapabilities;

    public String getEmvTerminalCapabilities() {
        return emvTerminalCapabilities;
    }

    public void setEmvTerminalCapabilities(String emvTerminalCapabilities) {
        this.emvTerminalCapabilities = emvTerminalCapabilities;
    }

    private String cryptoInfoData;

    public String getCryptoInfoData() {
        return cryptoInfoData;
    }

    public void setCryptoInfoData(String cryptoInfoData) {
        this.cryptoInfoData = cryptoInfoData;
    }

    @Override
    public String toJSON() {

        // Each put reads through a getter, so the latitude and longitude rewrites run during
        // serialization. An amount that was never set is written as -1.0.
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
            jsonObject.put(CARD_HOLDER_NAME, getCardHolderName());
            jsonObject.put(PLAN_ID, getPlanID());
            jsonObject.put(QTY_PAY, getQtyPay());
            jsonObject.put(GRACE_NUMBERS, getGraceNumbers());
            jsonObject.put(CAPX, getCapx());
            jsonObject.put(CVC, getCvc());
            jsonObject.put(TERMINAL_VERIFICATION_RESULT, getTerminalVerificationResult());
            jsonObject.put(APPLICATION_TRANSACTION_COUNTER, getApplicationTransactionCounter());
            jsonObject.put(APPLICATION_INTERCHANGE_PROFILE, getApplicationInterchangeProfile());
            jsonObject.put(UNPREDICTABLE_NUMBER, getUnpredictableNumber());
            jsonObject.put(ISSUER_APPLICATION_DATA, getIssuerApplicationData());
            jsonObject.put(LAST_CVM, getLastCVM());
            jsonObject.put(APPL_PAN_SEQ_NUM, getApplPANSeqNum());
            jsonObject.put(ZZZ, getZzz());
            jsonObject.put(TSI, getTransactionStatusInformation());
            jsonObject.put(LIQUIDATION, getLiquidation());
            jsonObject.put(EMV_TERMINAL_CAPABILITIES, getEmvTerminalCapabilities());
            jsonObject.put(CRYPTO_INFO_DAT, getCryptoInfoData());
            jsonObject.put(AUTHORIZATION_NUMBER,getAuthorizationNumber());
            jsonObject.put(REFERENCE_ONE,getReferenceOne());
            jsonObject.put(REFERENCE_TWO,getReferenceTwo());
            jsonObject.put(REFERENCE_THREE,getReferenceThree());
            jsonObject.put(MESA,getMesa());
            jsonObject.put(MESERO,getMesero());
            jsonObject.put(TURNO,getTurno());
            jsonObject.put(FIELD1,getField1());
            jsonObject.put(FIELD2,getField2());
            jsonObject.put(FIELD3,getField3());
        } catch (Exception e){
            System.out.println("PurchaseMessage.toJson(Error) : "+e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }

        return jsonObject.toString();

    }

    @Override
    public void fromJSON(String jsonString) {
        try {
            // A string that is not valid JSON throws JSONException here, which the outer handler
            // turns into IllegalArgumentException.
            JSONObject jsonObject = new JSONObject(jsonString);
            // Collects the names of missing or invalid required fields so that parsing continues
            // and one exception can report them all. For example, a message without "cn" and "us"
            // ends with "cardNumber user is(are) required field(s).".
            String errorRuntimeMessage = "";

            if (jsonObject.has(CARD_NUMBER)) {
                String tempCardNumber = jsonObject.getString(CARD_NUMBER);
                // The number must be 15 characters or longer. A 16-digit number is stored, while a
                // 14-digit one adds "cardNumber(isEmpty=True) " and leaves the field unchanged.
                if (tempCardNumber.length() > 14) {
                    setCardNumber(tempCardNumber);
                } else {
                    errorRuntimeMessage = errorRuntimeMessage+"cardNumber(isEmpty=True) ";
                }
            } else {
                errorRuntimeMessage = errorRuntimeMessage+"cardNumber ";
            }

            if (jsonObject.has(CARD_HOLDER_NAME)) {
                // Card holder name is optional and becomes "" when absent, so it never adds to the
                // error list.
                setCardHolderName(jsonObject.getString(CARD_HOLDER_NAME));
            } else setCardHolderName(EMPTY_STRING);

            if (jsonObject.has(EXPIRATION_DATE)) {
                // Trimmed before checking, so " 2512 " is stored as "2512". "25A2" fails the
                // isInteger check first, and "251" passes it but fails the length check.
                String tempExpDate = jsonObject.getString(EXPIRATION_DATE).trim();
                if (!isInteger(tempExpDate)) {
                    errorRuntimeMessage = errorRuntimeMessage+"expirationDate(Contains invalid characters) ";
                } else if (tempExpDate.length() != 4) {
                    errorRuntimeMessage = errorRuntimeMessage+"expirationDate(Invalid Length) ";
                } else {
                    setExpirationDate(tempExpDate);
                }
            } else {
                errorRuntimeMessage = errorRuntimeMessage+"expirationDate ";
            }

            if (jsonObject.has(TRACKII)) {
                setTrackII(jsonObject.getString(TRACKII));
            } else {
                errorRuntimeMessage = errorRuntimeMessage +"trackII ";
            }

            if (jsonObject.has(CURRENCY_CODE)) {
                // setCurrencyCode throws right away on a non-numeric value instead of adding to
                // the error list, so the fields that come later are never parsed.
                setCurrencyCode(jsonObject.getString(CURRENCY_CODE));
            } else {
                errorRuntimeMessage = errorRuntimeMessage +"currencyCode ";
            }

            if (jsonObject.has(PLAN_ID)) {
                try {
                    // Read as a string and parsed. A non-numeric value is silently ignored and the
                    // previous planID stays, with 0 by default.
                    setPlanID(Integer.parseInt(jsonObject.getString(PLAN_ID)));
                } catch (Exception e) {}
            }
            if (jsonObject.has(QTY_PAY)) {
                try {
                    setQtyPay(Integer.parseInt(jsonObject.getString(QTY_PAY)));
                } catch (Exception e) {}
            }

            if (jsonObject.has(LIQUIDATION)) {
                    // Unlike most optional fields, liquidation keeps its current value when the
                    // key is absent instead of being reset.
                    setLiquidation(jsonObject.getString(LIQUIDATION));
            }
            if (jsonObject.has(GRACE_NUMBERS)) {
                try {
                    setGraceNumbers(Integer.parseInt(jsonObject.getString(GRACE_NUMBERS)));
                } catch (Exception e) {}
            }


            if (jsonObject.has(TOKENS)) {
                setTokens(jsonObject.getString(TOKENS));
            } else {
                // A missing "tk" clears tokens to null instead of "".
                setTokens(null);
            }
            if (jsonObject.has(CAPX)) {
                setCapx(jsonObject.getString(CAPX));
            } else {
                // Fixed defaults are used when these keys are absent, so toJSON always has a value
                // to write for capx, cvc, terminal capabilities and crypto info after a parse.
                setCapx("0");
            }
            if (jsonObject.has(CVC)) {
                setCvc(jsonObject.getString(CVC));
            } else {
                setCvc(EMPTY_STRING);
            }
            if (jsonObject.has(EMV_TERMINAL_CAPABILITIES)) {
                setEmvTerminalCapabilities(jsonObject.getString(EMV_TERMINAL_CAPABILITIES));
            } else {
                setEmvTerminalCapabilities("E0B0C800");
            }
            if (jsonObject.has(CRYPTO_INFO_DAT)) {
                setCryptoInfoData(jsonObject.getString(CRYPTO_INFO_DAT));
            } else {
                setCryptoInfoData("80");
            }

            if (jsonObject.has(AMOUNT)) {
                try {
                    // The amount is read with getString and then parsed, so "150.50" becomes
                    // 150.5. A non-numeric string adds a message to the error list instead of
                    // throwing.
                    Double tempAmount = Double.parseDouble(jsonObject.getString(AMOUNT));
                    // Zero passes. A negative value such as -3 adds "amount " and leaves amount at
                    // its previous value.
                    if (tempAmount >= 0) {
                        setAmount(tempAmount);
                    } else {
                        errorRuntimeMessage = errorRuntimeMessage +"amount ";
                    }
                } catch (org.json.me.JSONException jse) {
                    System.out.println(jse.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException nfe) {
                    errorRuntimeMessage = errorRuntimeMessage+"Valor Incorrecto, en la cantidad";
                }
            } else {
                errorRuntimeMessage = errorRuntimeMessage +"amount ";
            }

            if (jsonObject.has(FEE_AMOUNT)) {
                try {
                    double tempAmountForFee;
                    try {
                        // The fee is checked against the raw "am" string, not the amount stored
                        // above. If "am" is absent, getString throws JSONException, which the
                        // catch below turns into a RuntimeException.
                        tempAmountForFee = Double.parseDouble(jsonObject.getString(AMOUNT));
                    } catch (NumberFormatException e2) {
                        // NaN makes the comparison below false for every fee, so an unparseable
                        // amount never triggers the fee check.
                        tempAmountForFee = Double.NaN;
                    }
                    // Worked case: "am" "100" and "fam" "150" gives 150 > 100, so it throws and
                    // the outer handler clears the fields. A fee of "100" equals the amount and is
                    // accepted.
                    if (Double.parseDouble(jsonObject.getString(FEE_AMOUNT)) > tempAmountForFee) {
                        throw new RuntimeException("El monto adicional excede el importe de la transaccion");
                    }
                    setFeeAmount(Double.parseDouble(jsonObject.getString(FEE_AMOUNT)));
                } catch (org.json.me.JSONException jse) {
                    System.out.println(jse.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException nfe) {
                    errorRuntimeMessage = errorRuntimeMessage +". Valor Incorrecto, en la cantidad adicional";
                }
            }

            if (jsonObject.has(POS_ENTRY_MODE)) {
                // A non-numeric entry mode is added to the error list like the other fields.
                try {
                int tempPosEntryMode = Integer.parseInt(jsonObject.getString(POS_ENTRY_MODE));
                // Zero and negatives are rejected. "0" adds "PosEntryMode(value = 0) " to the
                // error list.
                if (tempPosEntryMode > 0) {
                    setPosEntryMode(tempPosEntryMode);
                } else {
                    errorRuntimeMessage = errorRuntimeMessage +"PosEntryMode(value = "+tempPosEntryMode+") ";
                }
                } catch (NumberFormatException nfe) {
                    errorRuntimeMessage = errorRuntimeMessage +"PosEntryMode(Invalid value) ";
                }
            } else {errorRuntimeMessage = errorRuntimeMessage +"PosEntryMode ";}

            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            } else {errorRuntimeMessage = errorRuntimeMessage +"RetrievalReferenceCode ";}

            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {errorRuntimeMessage = errorRuntimeMessage +"user ";}
            if (jsonObject.has(LATITUD)) {
                setLatitud(jsonObject.getString(LATITUD));
            } else {
                // Missing coordinates become "0.0", not "(null)", so the getter substitution does
                // not apply to them.
                setLatitud("0.0");
            }
            if (jsonObject.has(LONGITUD)) {
                setLongitud(jsonObject.getString(LONGITUD));
            } else {
                setLongitud("0.0");
            }

            if (jsonObject.has(ARQC)) {
                setArqc(jsonObject.getString(ARQC));
            } else {
                setArqc(EMPTY_STRING);
            }
            if (jsonObject.has(AID)) {
                setAid(jsonObject.getString(AID));
            } else {
                setAid(EMPTY_STRING);
            }

            if (jsonObject.has(TERMINAL_VERIFICATION_RESULT)) {
                setTerminalVerificationResult(jsonObject.getString(TERMINAL_VERIFICATION_RESULT));
            } else {
                setTerminalVerificationResult(EMPTY_STRING);
            }
            if (jsonObject.has(APPLICATION_TRANSACTION_COUNTER)) {
                setApplicationTransactionCounter(jsonObject.getString(APPLICATION_TRANSACTION_COUNTER));
            } else {
                setApplicationTransactionCounter(EMPTY_STRING);
            }
            if (jsonObject.has(APPLICATION_INTERCHANGE_PROFILE)) {
                setApplicationInterchangeProfile(jsonObject.getString(APPLICATION_INTERCHANGE_PROFILE));
            } else {
                setApplicationInterchangeProfile(EMPTY_STRING);
            }
            if (jsonObject.has(UNPREDICTABLE_NUMBER)) {
                setUnpredictableNumber(jsonObject.getString(UNPREDICTABLE_NUMBER));
            } else {
                setUnpredictableNumber(EMPTY_STRING);
            }
            if (jsonObject.has(ISSUER_APPLICATION_DATA)) {
                setIssuerApplicationData(jsonObject.getString(ISSUER_APPLICATION_DATA));
            } else {
                setIssuerApplicationData(EMPTY_STRING);
            }
            if (jsonObject.has(LAST_CVM)) {
                setLastCVM(jsonObject.getString(LAST_CVM));
            } else {
                setLastCVM(EMPTY_STRING);
            }
            if (jsonObject.has(APPL_PAN_SEQ_NUM)) {
                setApplPANSeqNum(jsonObject.getString(APPL_PAN_SEQ_NUM));
            } else {
                // Absent "apsn" becomes "01" rather than "".
                setApplPANSeqNum("01");
            }

            if (jsonObject.has(ZZZ)) {
                setZzz(jsonObject.getString(ZZZ));
            } else {
                setZzz(EMPTY_STRING);
            }
            if (jsonObject.has(TSI)) {
                setTransactionStatusInformation(jsonObject.getString(TSI));
            } else {
                setTransactionStatusInformation(EMPTY_STRING);
            }
            if(jsonObject.has(AUTHORIZATION_NUMBER)){
                setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));
            } else setAuthorizationNumber(EMPTY_STRING);
            if(jsonObject.has(REFERENCE_ONE)){
                setReferenceOne(jsonObject.getString(REFERENCE_ONE));
            } else setReferenceOne(EMPTY_STRING);
            if(jsonObject.has(REFERENCE_TWO)){
                setReferenceTwo(jsonObject.getString(REFERENCE_TWO));
            } else setReferenceTwo(EMPTY_STRING);
            if(jsonObject.has(REFERENCE_THREE)){
                setReferenceThree(jsonObject.getString(REFERENCE_THREE));
            } else setReferenceThree(EMPTY_STRING);
            if(jsonObject.has(MESA)){
                setMesa(jsonObject.getString(MESA));
            }else setMesa(EMPTY_STRING);
            if(jsonObject.has(MESERO)){
                setMesero(jsonObject.getString(MESERO));
            } else setMesero(EMPTY_STRING);
            if(jsonObject.has(TURNO)){
                setTurno(jsonObject.getString(TURNO));
            } else setTurno(EMPTY_STRING);
            if(jsonObject.has(FIELD1)){
                setField1(jsonObject.getString(FIELD1));
            } else setField1(EMPTY_STRING);
            if(jsonObject.has(FIELD2)){
                setField2(jsonObject.getString(FIELD2));
            } else setField2(EMPTY_STRING);
            if(jsonObject.has(FIELD3)){
                setField3(jsonObject.getString(FIELD3));
            } else setField3(EMPTY_STRING);

            // The suffix is added only when at least one problem was recorded. A fully valid
            // message returns normally with all setters applied.
            if (errorRuntimeMessage.length() > 0) {
                errorRuntimeMessage = errorRuntimeMessage +"is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }
        }catch (JSONException e){
            System.out.println("PurchaseMessage.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {
            // This handler also receives the RuntimeExceptions thrown inside this method, such as
            // the fee check, a non-numeric currency code or the collected error list, besides
            // unexpected ones.
            rte.printStackTrace();
            // Only these fields are cleared. The others keep whatever was parsed before the
            // failure. Amount goes back to the -1 "unset" value.
            this.cardNumber = null;
            this.expirationDate = null;
            this.trackII = null;
            this.tokens = null;
            this.amount = -1D;
            this.posEntryMode = -1;
            this.retrievalReferenceCode = null;
            this.user = null;
            this.latitud = null;
            this.longitud = null;
            // Only the message is carried over. The original exception type and stack trace are
            // not attached to the new exception.
            throw new RuntimeException(rte.getMessage());
        }
    }

    @Override
    public String toString() {
        // Values are joined with "-" and end with a trailing "-". The order differs from toJSON,
        // and many EMV fields are left out. The coordinate getters may rewrite their fields here
        // too.
        return getCardNumber() + "-" + getAmount() + "-" + getFeeAmount() + "-" + getExpirationDate() + "-" + getPosEntryMode()
                + "-" + getTokens() + "-" + getTrackII() + "-" + getRetrievalReferenceCode() + "-" + getUser()
                + "-" + getLatitud() + "-" + getLongitud() + "-" + getARQC() + "-" + getAID() + "-" + getPlanID()+ "-" + getQtyPay()
                + "-" + getGraceNumbers() + "-" + getCurrencyCode()
                + "-" + getMesa() + "-" + getMesero() + "-" + getTurno()
                + "-" + getField1() + "-" + getField2() + "-" + getField3() + "-";
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        // Rejects values that isInteger refuses, before any parsing. A value that passes isInteger
        // but is outside int range still makes parseInt throw NumberFormatException.
        if(!isInteger(currencyCode)){
            throw new RuntimeException("CurrencyCode (cc) debe ser num\u00e9rico. Valor Recibido : "+currencyCode);
        }
        // Parsing and converting back to a string normalizes the value, so "0484" is stored as
        // "484" and toJSON writes "484".
        Integer value = Integer.parseInt(currencyCode);
        this.currencyCode = value.toString();
    }

    @Override
    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    private String cardHolderName;

    public int getPlanID() {  return this.planID; }

    public void setPlanID(int planID) { this.planID = planID; }

    public int getQtyPay() { return this.qtyPay; }

    public void setQtyPay(int qtyPay) { this.qtyPay = qtyPay; }

    public int getGraceNumbers() { return this.graceNumbers; }

    public void setGraceNumbers(int gracenumbers) { this.graceNumbers = gracenumbers; }

    @Override
    public String getTracingNumber() {
        // Always throws, so callers must not ask this message type for a tracing number.
        throw new UnsupportedOperationException("Not needed");
    }
}
