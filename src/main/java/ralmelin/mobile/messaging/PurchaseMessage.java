/*
 * Holds the fields of a card purchase request and converts them to and from a JSON string that
 * uses short keys. fromJSON parses the string and stores each value through its setter, filling
 * defaults for optional keys. It gathers the names of missing or invalid required keys into one
 * message and throws it once the checks are done, though a bad currency code or an oversized fee
 * throws earlier. toJSON reads the same fields back through the getters under the same key
 * constants. The latitude and longitude getters rewrite the literal "(null)" in the field itself,
 * so toJSON and toString see the rewritten value.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Concrete Message to be sent to the payment gateway to effect a purchase operation.
 *
 */
public class PurchaseMessage extends ApprovableMessage implements JSONAble{

    /**
     * Entry mode codes that fromJSON never compares against: it stores any positive pe value, so 4
     * would be accepted as well as these three.
     */
    public static final int POS_ENTRY_MODE_SWIPE = 1;
    public static final int POS_ENTRY_MODE_CHIP = 2;
    public static final int POS_ENTRY_MODE_CHIP_BNX = 3;

    /**
     * The three references start as empty strings, and fromJSON sets each one to "" again when its
     * key is absent, so toJSON always writes a string for them.
     */
    private String referenceOne="";
    private String referenceTwo="";
    private String referenceThree="";
    /**
     * Starts as TRANSACTION_TYPE ("V"). Neither toJSON nor fromJSON reads or writes it, so only
     * setTransactionType can change it.
     */
    private String transactionType=TRANSACTION_TYPE;
    /**
     * Null until fromJSON accepts a number longer than 14 characters, and set back to null when
     * fromJSON fails with a RuntimeException.
     */
    private String cardNumber;
    private String expirationDate;
    private String trackII;
    private String tokens;
    /**
     * -1.0 marks an amount that has not been set: fromJSON only stores values of 0 or more and
     * restores -1.0 on failure.
     */
    private Double amount=-1.0;
    /**
     * Stays 0.0 when the fam key is absent. The failure path of fromJSON does not reset it.
     */
    private Double feeAmount=0.0;
    /**
     * -1 marks an unset mode, because fromJSON only stores values above 0 and restores -1 on
     * failure.
     */
    private int posEntryMode=-1;
    private String retrievalReferenceCode;
    private String user;
    private String latitud;
    private String longitud;
    private String arqc;
    private String aid;
    private String cardHolderName;
    /**
     * Installment values. fromJSON keeps these defaults (0, 1, 0) when a key is absent or its text
     * does not parse as an int; for example, qpy "three" leaves qtyPay at 1.
     */
    private int planID=0;
    private int qtyPay=1;
    private int graceNumbers=0;
    private String capx;
    private String cvc;

    /**
     * Serialized under the key "zzz"; fromJSON sets it to "" when that key is absent.
     */
    private String zzz;

    /**
     * EMV values are kept as the received strings. fromJSON fills "" for any missing key in this
     * group, except emvTerminalCapabilities and cryptoInfoData, which get fixed default strings
     * instead.
     */
    private String terminalVerificationResult;
    private String applicationTransactionCounter;
    private String applicationInterchangeProfile;
    private String emvTerminalCapabilities;
    private String cryptoInfoData;
    private String unpredictableNumber;
    private String issuerApplicationData;
    private String lastCVM;

    /**
     * fromJSON sets applPANSeqNum to "01" when apsn is absent, and transactionStatusInformation to
     * "" when tsi is absent.
     */
    private String applPANSeqNum;
    private String transactionStatusInformation;

    /**
     * Set only through setCurrencyCode, which stores the integer form of the text rather than the
     * text itself.
     */
    private String currencyCode;
    /**
     * Starts as DEFAULT_DRAFT_CAPTURE ("1"). fromJSON overwrites it only when liq is present, so
     * an instance that is parsed twice keeps its earlier value when the key is missing.
     */
    private String liquidation=DEFAULT_DRAFT_CAPTURE;
    /**
     * mesa, mesero, turno and field1 to field3 start as "" and are reset to "" by fromJSON when
     * their keys are absent.
     */
    private String mesa="";
    private String mesero="";
    private String turno="";
    private String field1="";
    private String field2="";
    private String field3="";
    /**
     * fromJSON fills this from anu, with "" when the key is absent; toJSON writes it back under
     * the same key.
     */
    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    @Override
    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    private String authorizationNumber;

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

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionType() {

        return transactionType;
    }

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

    @Override
    public String getMesa() {
        return mesa;
    }

    /**
     * Prints the new value to standard output on every call, including the call fromJSON makes on
     * every parse, whether or not the key is present.
     */
    public void setMesa(String mesa) {
        this.mesa = mesa;
        System.out.println("Valor de la mesa:"+this.mesa);
    }

    @Override
    public String getMesero() {
        return mesero;
    }

    /**
     * Prints the incoming value before storing it, once per fromJSON call as with setMesa.
     */
    public void setMesero(String mesero) {
        System.out.println("Valor de la mesare:"+mesero);
        this.mesero = mesero;
    }

    @Override
    public String getTurno() {
        return turno;
    }

    public void setTurno(String turno) {
        this.turno = turno;
    }

    public String getCvc() {
        return cvc;
    }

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

    /**
     * Replaces the literal text "(null)" with a fixed coordinate string and keeps the replacement
     * in the field, so later calls, toJSON and toString all return it. A real null is returned
     * unchanged.
     */
    @Override
    public String getLongitud() {
        if ("(null)".equals(this.longitud)) this.longitud="-100.31390294";
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    /**
     * Same in-place rewrite of "(null)" as getLongitud, with its own fixed coordinate string.
     */
    @Override
    public String getLatitud() {
        if ("(null)".equals(this.latitud)) this.latitud="25.66877711";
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

    /**
     * Null after a fromJSON call whose input had no tk key, unlike most optional strings, which
     * default to "".
     */
    @Override
    public String getTokens() {
        return tokens;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    /**
     * Returns -1.0 when no amount has been accepted yet.
     */
    @Override
    public Double getAmount() {
        return amount;
    }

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

    /**
     * Returns -1 when no valid mode has been accepted yet.
     */
    public int getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(int posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public String getEmvTerminalCapabilities() {
        return emvTerminalCapabilities;
    }

    public void setEmvTerminalCapabilities(String emvTerminalCapabilities) {
        this.emvTerminalCapabilities = emvTerminalCapabilities;
    }

    public String getCryptoInfoData() {
        return cryptoInfoData;
    }

    public void setCryptoInfoData(String cryptoInfoData) {
        this.cryptoInfoData = cryptoInfoData;
    }

    /**
     * Wire keys shared by toJSON and fromJSON; changing one alters both what is written and what
     * fromJSON looks up.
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
    private static final String CARD_HOLDER_NAME = "chn";
    private static final String PLAN_ID = "pid";
    private static final String QTY_PAY = "qpy";
    private static final String GRACE_NUMBERS = "gnu";
    private static final String CURRENCY_CODE="cc";
    private static final String ZZZ = "zzz";
    private static final String LIQUIDATION = "liq";
    private static final String MESA= "mesa";
    private static final String MESERO= "mesero";
    private static final String TURNO= "turno";
    private static final String CVC= "cvc";
    private static final String CAPX= "capx";
    private static final String EMV_TERMINAL_CAPABILITIES = "etercap";
    private static final String CRYPTO_INFO_DAT = "cid";
    private static final String TERMINAL_VERIFICATION_RESULT = "tvr";
    private static final String APPLICATION_TRANSACTION_COUNTER = "atc";
    private static final String APPLICATION_INTERCHANGE_PROFILE = "aip";
    private static final String UNPREDICTABLE_NUMBER = "unn";
    private static final String ISSUER_APPLICATION_DATA = "iad";
    private static final String LAST_CVM = "lcvm";
    private static final String APPL_PAN_SEQ_NUM = "apsn";
    private static final String TSI = "tsi";
    private static final String REFERENCE_ONE = "ref1";
    private static final String REFERENCE_TWO = "ref2";
    private static final String REFERENCE_THREE = "ref3";
	private static final String AUTHORIZATION_NUMBER = "anu";
    private static final String FIELD1 = "field1";
    private static final String FIELD2 = "field2";
    private static final String FIELD3 = "field3";


	/**
	 * DEFAULT_DRAFT_CAPTURE seeds liquidation, TRANSACTION_TYPE seeds transactionType, and
	 * EMPTY_STRING is the fromJSON default for an absent cardholder name and cvc.
	 */
	private static final String DEFAULT_DRAFT_CAPTURE="1";
    private static final String TRANSACTION_TYPE = "V";
	private static final String EMPTY_STRING="";
    /**
     * Writes every serialized field through its getter, so the "(null)" rewrite in getLatitud and
     * getLongitud applies here. Any exception while building the object is printed and replaced by
     * a RuntimeException that does not carry the original as its cause. transactionType is not
     * written.
     */
    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CARD_NUMBER, this.getCardNumber());
            jsonObject.put(EXPIRATION_DATE, this.getExpirationDate());
            jsonObject.put(TRACKII, this.getTrackII());
            jsonObject.put(TOKENS, this.getTokens());
            jsonObject.put(AMOUNT, this.getAmount());
            jsonObject.put(FEE_AMOUNT, this.getFeeAmount());
            // An unset mode is written as -1 and an unset amount as -1.0, the sentinels kept in
            // the fields.
            jsonObject.put(POS_ENTRY_MODE, this.getPosEntryMode());
            jsonObject.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            jsonObject.put(USER, this.getUser());
            jsonObject.put(LATITUD, this.getLatitud());
            jsonObject.put(LONGITUD, this.getLongitud());
            jsonObject.put(ARQC, this.getARQC());
            jsonObject.put(AID, this.getAID());
            jsonObject.put(CURRENCY_CODE, this.getCurrencyCode());
            jsonObject.put(CARD_HOLDER_NAME, this.getCardHolderName());
            // The installment values are written as ints, while fromJSON reads them back with
            // getString followed by Integer.parseInt.
            jsonObject.put(PLAN_ID, this.getPlanID());
            jsonObject.put(QTY_PAY, this.getQtyPay());
            jsonObject.put(GRACE_NUMBERS, this.getGraceNumbers());
            jsonObject.put(CAPX,this.getCapx());
            jsonObject.put(CVC,this.getCvc());
            jsonObject.put(TERMINAL_VERIFICATION_RESULT, this.getTerminalVerificationResult());
            jsonObject.put(APPLICATION_TRANSACTION_COUNTER, this.getApplicationTransactionCounter());
            jsonObject.put(APPLICATION_INTERCHANGE_PROFILE, this.getApplicationInterchangeProfile());
            jsonObject.put(UNPREDICTABLE_NUMBER, this.getUnpredictableNumber());
            jsonObject.put(ISSUER_APPLICATION_DATA, this.getIssuerApplicationData());
            jsonObject.put(LAST_CVM, this.getLastCVM());
            jsonObject.put(APPL_PAN_SEQ_NUM, this.getApplPANSeqNum());
            jsonObject.put(ZZZ, this.getZzz());
            jsonObject.put(TSI, this.getTransactionStatusInformation());
            jsonObject.put(LIQUIDATION,this.getLiquidation());
            jsonObject.put(EMV_TERMINAL_CAPABILITIES, this.getEmvTerminalCapabilities());
            jsonObject.put(CRYPTO_INFO_DAT, this.getCryptoInfoData());
            jsonObject.put(AUTHORIZATION_NUMBER,this.getAuthorizationNumber());
            jsonObject.put(REFERENCE_ONE,this.getReferenceOne());
            jsonObject.put(REFERENCE_TWO,this.getReferenceTwo());
            jsonObject.put(REFERENCE_THREE,this.getReferenceThree());
            jsonObject.put(MESA,this.getMesa());
            jsonObject.put(MESERO,this.getMesero());
            jsonObject.put(TURNO,this.getTurno());
            jsonObject.put(FIELD1,this.getField1());
            jsonObject.put(FIELD2,this.getField2());
            jsonObject.put(FIELD3,this.getField3());
        } catch (Exception e) {
            System.out.println("PurchaseMessage.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }

        return jsonObject.toString();
    }

    /**
     * Requires cn, ed, tr, cc, am, pe, rrc and us; every other key is optional and gets a default
     * or keeps the current value. Invalid or missing required values are appended to
     * errorRuntimeMessage so that one exception can name them all. Setters for valid fields have
     * already run by the time it throws, and only some fields are reset afterwards.
     */
    @Override
    public void fromJSON(String jsonString) {
        try {
            // A malformed string throws JSONException here; the first catch below turns it into
            // IllegalArgumentException without resetting any field.
            JSONObject jsonObject = new JSONObject(jsonString);
            String errorRuntimeMessage = "";

            if (jsonObject.has(CARD_NUMBER)) {
                String tempCardNumber = jsonObject.getString(CARD_NUMBER);
                // Only the length is checked: a 16-digit number is stored, while a 14-character
                // value is reported as "cardNumber(isEmpty=True) " even though it is not empty.
                if (tempCardNumber.length() > 14) {
                    this.setCardNumber(tempCardNumber);
                } else {
                    errorRuntimeMessage += "cardNumber(isEmpty=True) ";
                }
            } else {
                errorRuntimeMessage += "cardNumber ";
            }

            if (jsonObject.has(CARD_HOLDER_NAME)) {
                this.setCardHolderName(jsonObject.getString(CARD_HOLDER_NAME));
            } else {
            	this.setCardHolderName(EMPTY_STRING);
            }

            if (jsonObject.has(EXPIRATION_DATE)) {
                // Trimmed before checking, so " 1225 " is stored as "1225". Once isInteger accepts
                // the text it must be exactly 4 characters long, so "122" is reported as an
                // invalid length.
                String tempExpDate = jsonObject.getString(EXPIRATION_DATE).trim();
                if (isInteger(tempExpDate)) {
                    if (tempExpDate.length() == 4) {
                        this.setExpirationDate(tempExpDate);
                    } else {
                        errorRuntimeMessage += "expirationDate(Invalid Length) ";
                    }
                } else {
                    errorRuntimeMessage += "expirationDate(Contains invalid characters) ";
                }
            } else {
                errorRuntimeMessage += "expirationDate ";
            }

            if (jsonObject.has(TRACKII)) {
                this.setTrackII(jsonObject.getString(TRACKII));
            } else {
                errorRuntimeMessage += "trackII ";
            }


            // setCurrencyCode throws its own RuntimeException for a non-numeric code. That skips
            // all later checks and drops the names already gathered, because the outer catch
            // rethrows only that message.
            if (jsonObject.has(CURRENCY_CODE)) {
                this.setCurrencyCode(jsonObject.getString(CURRENCY_CODE));
            } else {
                errorRuntimeMessage += "currencyCode ";
            }

            // A value that fails to parse is ignored without any report, leaving planID at its
            // current value; qpy and gnu below behave the same way.
            if (jsonObject.has(PLAN_ID)) {
                try {
                    this.setPlanID(Integer.parseInt(jsonObject.getString(PLAN_ID)));
                } catch (Exception e) {

                }
            }

            if (jsonObject.has(QTY_PAY)) {
                try {
                    this.setQtyPay(Integer.parseInt(jsonObject.getString(QTY_PAY)));
                } catch (Exception e) {

                }
            }
            
            
            // When liq is absent there is no else branch, so liquidation keeps whatever it held
            // before this call.
            if(jsonObject.has(LIQUIDATION)) {
            	this.setLiquidation(jsonObject.getString(LIQUIDATION));
            } 

            if (jsonObject.has(GRACE_NUMBERS)) {
                try {
                    this.setGraceNumbers(Integer.parseInt(jsonObject.getString(GRACE_NUMBERS)));
                } catch (Exception e) {

                }
            }
            // An absent tk stores null rather than "".
            if(jsonObject.has(TOKENS)){
                this.setTokens(jsonObject.getString(TOKENS));
            }else{
                this.setTokens(null);
            }
            // An absent capx becomes "0", while an absent cvc becomes EMPTY_STRING.
            if(jsonObject.has(CAPX)){
                this.setCapx(jsonObject.getString(CAPX));
            }else{
                this.setCapx("0");
            }
            if(jsonObject.has(CVC)){
                this.setCvc(jsonObject.getString(CVC));
            }else{
                this.setCvc(EMPTY_STRING);
            }

            // Fixed default strings are used when these two EMV keys are absent.
            if(jsonObject.has(EMV_TERMINAL_CAPABILITIES)){
                this.setEmvTerminalCapabilities(jsonObject.getString(EMV_TERMINAL_CAPABILITIES));
            }else{
                this.setEmvTerminalCapabilities("E0B0C800");
            }
            if(jsonObject.has(CRYPTO_INFO_DAT)){
                this.setCryptoInfoData(jsonObject.getString(CRYPTO_INFO_DAT));
            }else{
                this.setCryptoInfoData("80");
            }
            // Any amount of zero and above is stored, so 0 passes. A negative value such as -0.5 is
            // reported the same way as a missing amount.
            if (jsonObject.has(AMOUNT)) {
                try {
                    Double tempAmount = Double.parseDouble(jsonObject.getString(AMOUNT));
                    if (tempAmount >= 0) {
                        this.setAmount(tempAmount);
                    } else {
                        errorRuntimeMessage += "amount ";
                    }

                } catch (JSONException e) {
                    // The RuntimeException thrown here reaches the outer RuntimeException catch,
                    // so fields are reset and the call fails at once with this message instead of
                    // the gathered one.
                    System.out.println(e.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException e1) {
                    // A non-numeric amount is recorded here and the remaining checks still run.
                    errorRuntimeMessage += "Valor Incorrecto, en la cantidad";
                }

            } else {
                errorRuntimeMessage += "amount ";
            }

            // Reads am again rather than using the stored amount. For am "100" and fam "150", the
            // check below throws at once and bypasses the gathered message, while fam "100" is
            // accepted because only strictly greater values fail. If am is not numeric, the
            // comparison with NaN is false and the fee is stored, but the amount error already
            // gathered still fails the call. If am is absent, getString throws a JSONException
            // that the inner catch turns into a RuntimeException.
            if (jsonObject.has(FEE_AMOUNT)) {
                try {
                    double tempAmountForFee;
                    try {
                        tempAmountForFee = Double.parseDouble(jsonObject.getString(AMOUNT));
                    } catch (NumberFormatException e2) {
                        tempAmountForFee = Double.NaN;
                    }
                    if(Double.parseDouble(jsonObject.getString(FEE_AMOUNT))>tempAmountForFee){
                        throw new  RuntimeException("El monto adicional excede el importe de la transaccion");
                    }
                    this.setFeeAmount(Double.parseDouble(jsonObject.getString(FEE_AMOUNT)));

                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException e1) {
                    errorRuntimeMessage += ". Valor Incorrecto, en la cantidad adicional";
                }

            }

            // A non-numeric value is added to the gathered message and the remaining checks still
            // run. Any positive mode is accepted, not only the POS_ENTRY_MODE_* constants.
            if (jsonObject.has(POS_ENTRY_MODE)) {
                try {
                int tempPosEntryMode = Integer.parseInt(jsonObject.getString(POS_ENTRY_MODE));
                if (tempPosEntryMode > 0) {
                    this.setPosEntryMode(tempPosEntryMode);
                } else {
                    // Zero or negative values are named with their value, for example
                    // "PosEntryMode(value = 0) ".
                    errorRuntimeMessage += "PosEntryMode(value = " + tempPosEntryMode + ") ";
                }
                } catch (NumberFormatException nfe) {
                    errorRuntimeMessage += "PosEntryMode(Invalid value) ";
                }
            } else {
                errorRuntimeMessage += "PosEntryMode ";
            }

            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE)) {
                this.setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                errorRuntimeMessage += "RetrievalReferenceCode ";
            }

            if (jsonObject.has(USER)) {
                this.setUser(jsonObject.getString(USER));
            } else {
                errorRuntimeMessage += "user ";
            }

            // Absent coordinates default to "0.0", so the "(null)" rewrite in the getters applies
            // only when that literal is sent or set.
            if (jsonObject.has(LATITUD)) {
                this.setLatitud(jsonObject.getString(LATITUD));
            } else {
                this.setLatitud("0.0");
            }

            if (jsonObject.has(LONGITUD)) {
                this.setLongitud(jsonObject.getString(LONGITUD));
            } else {
                this.setLongitud("0.0");
            }

            // The remaining EMV and reference keys are optional and default to "", except apsn,
            // which defaults to "01".
            if (jsonObject.has(ARQC)) {
                this.setArqc(jsonObject.getString(ARQC));
            } else {
                this.setArqc("");
            }

            if (jsonObject.has(AID)) {
                this.setAid(jsonObject.getString(AID));
            } else {
                this.setAid("");
            }
            if (jsonObject.has(TERMINAL_VERIFICATION_RESULT)) {
                this.setTerminalVerificationResult(jsonObject.getString(TERMINAL_VERIFICATION_RESULT));
            } else {
                this.setTerminalVerificationResult("");
            }
            if (jsonObject.has(APPLICATION_TRANSACTION_COUNTER)) {
                this.setApplicationTransactionCounter(jsonObject.getString(APPLICATION_TRANSACTION_COUNTER));
            } else {
                this.setApplicationTransactionCounter("");
            }
            if (jsonObject.has(APPLICATION_INTERCHANGE_PROFILE)) {
                this.setApplicationInterchangeProfile(jsonObject.getString(APPLICATION_INTERCHANGE_PROFILE));
            } else {
                this.setApplicationInterchangeProfile("");
            }
            if (jsonObject.has(UNPREDICTABLE_NUMBER)) {
                this.setUnpredictableNumber(jsonObject.getString(UNPREDICTABLE_NUMBER));
            } else {
                this.setUnpredictableNumber("");
            }
            if (jsonObject.has(ISSUER_APPLICATION_DATA)) {
                this.setIssuerApplicationData(jsonObject.getString(ISSUER_APPLICATION_DATA));
            } else {
                this.setIssuerApplicationData("");
            }
            if (jsonObject.has(LAST_CVM)) {
                this.setLastCVM(jsonObject.getString(LAST_CVM));
            } else {
                this.setLastCVM("");
            }
            if (jsonObject.has(APPL_PAN_SEQ_NUM)) {
                this.setApplPANSeqNum(jsonObject.getString(APPL_PAN_SEQ_NUM));
            } else {
                this.setApplPANSeqNum("01");
            }
            if (jsonObject.has(ZZZ)) {
                this.setZzz(jsonObject.getString(ZZZ));
            } else {
                this.setZzz("");
            }

            if (jsonObject.has(TSI)) {
                this.setTransactionStatusInformation(jsonObject.getString(TSI));
            } else {
                this.setTransactionStatusInformation("");
            }
            if (jsonObject.has(AUTHORIZATION_NUMBER)) {
                this.setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));
            } else {
                this.setAuthorizationNumber("");
            }
            if (jsonObject.has(REFERENCE_ONE)) {
                this.setReferenceOne(jsonObject.getString(REFERENCE_ONE));
            } else {
                this.setReferenceOne("");
            }
            if (jsonObject.has(REFERENCE_TWO)) {
                this.setReferenceTwo(jsonObject.getString(REFERENCE_TWO));
            } else {
                this.setReferenceTwo("");
            }
            if (jsonObject.has(REFERENCE_THREE)) {
                this.setReferenceThree(jsonObject.getString(REFERENCE_THREE));
            } else {
                this.setReferenceThree("");
            }
            if(jsonObject.has(MESA)){
                this.setMesa(jsonObject.getString(MESA));
            }else {
                this.setMesa("");
            }
            if(jsonObject.has(MESERO)){
                this.setMesero(jsonObject.getString(MESERO));
            }else {
                this.setMesero("");
            }
            if(jsonObject.has(TURNO)) {
                this.setTurno(jsonObject.getString(TURNO));
            }else{
                this.setTurno("");
            }
            if(jsonObject.has(FIELD1)){
                this.setField1(jsonObject.getString(FIELD1));
            }else{
                this.setField1("");
            }
            if(jsonObject.has(FIELD2)){
                this.setField2(jsonObject.getString(FIELD2));
            }else{
                this.setField2("");
            }
            if(jsonObject.has(FIELD3)){
                this.setField3(jsonObject.getString(FIELD3));
            }else{
                this.setField3("");
            }
            // For example, with am and us both missing the message becomes "amount user is(are)
            // required field(s)." This throw is handled by the RuntimeException catch below.
            if (errorRuntimeMessage.length() > 0) {
                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }
        } catch (JSONException e) {
            // Reached for malformed input or any JSONException not handled by an inner catch. The
            // IllegalArgumentException thrown here is not caught by the RuntimeException clause
            // next to it, so no fields are reset on this path.
            System.out.println("PurchaseMessage.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {
            // Receives the gathered-field exception and every RuntimeException raised earlier,
            // including those from setCurrencyCode, the fee check and the wrapped JSONExceptions.
            // It restores ten card and location fields to null, -1.0 or -1 and rethrows a new
            // RuntimeException that carries only the message, so the original type and stack trace
            // do not reach the caller. Fields such as currencyCode, cardHolderName, feeAmount and
            // the EMV strings keep whatever was parsed.
            rte.printStackTrace();
            this.cardNumber = null;
            this.expirationDate = null;
            this.trackII = null;
            this.tokens = null;
            this.amount = -1.0;
            this.posEntryMode = -1;
            this.retrievalReferenceCode = null;
            this.user = null;
            this.latitud = null;
            this.longitud = null;
            throw new RuntimeException(rte.getMessage());
        }
    }

    @Override
    public String toString() {
        // Joins the main fields with "-" and ends with a trailing "-". A null field appears as
        // "null", and calling this can rewrite "(null)" coordinates through their getters.
        return (this.getCardNumber() + "-" + this.getAmount() + "-" + this.getFeeAmount() + "-" + this.getExpirationDate() + "-" +
                this.getPosEntryMode() + "-" + this.getTokens() + "-" + this.getTrackII() + "-" + this.getRetrievalReferenceCode() + "-" +
                this.getUser() + "-" + this.getLatitud() + "-" + this.getLongitud() + "-" + this.getARQC() + "-" + this.getAID() + "-" +
                this.getPlanID() + "-" + this.getQtyPay() + "-" + this.getGraceNumbers() + "-" + this.getCurrencyCode()+ "-" +
                this.getMesa()+ "-" + this.getMesero()+ "-" + this.getTurno()+ "-" + this.getField1() + "-"+this.getField2()+"-"+this.getField3()+"-"
        );
    }

    @Override
    public String getTracingNumber() {
        // Always throws UnsupportedOperationException, so code calling through the parent type
        // must not ask a purchase for a tracing number.
        throw new UnsupportedOperationException("Not needed");
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Stores the integer form of the text, so "007" becomes "7" once isInteger accepts it. Text
     * that isInteger rejects throws a RuntimeException that names the received value, and because
     * fromJSON calls this method, a bad cc aborts parsing at that point.
     */
    public void setCurrencyCode(String currencyCode) {
        if(isInteger(currencyCode))
        {
            Integer value = Integer.parseInt(currencyCode);
            this.currencyCode = value.toString();
        }else{
            throw new RuntimeException("CurrencyCode (cc) debe ser numérico. Valor Recibido : "+currencyCode);
        }
    }

    @Override
    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    /**
     * Returns 0 unless a pid value parsed as an int.
     */
    public int getPlanID() {
        return planID;
    }

    public void setPlanID(int planID) {
        this.planID = planID;
    }

    /**
     * Returns 1 unless a qpy value parsed as an int.
     */
    public int getQtyPay() {
        return qtyPay;
    }

    public void setQtyPay(int qtyPay) {
        this.qtyPay = qtyPay;
    }

    public int getGraceNumbers() {
        return graceNumbers;
    }

    public void setGraceNumbers(int graceNumbers) {
        this.graceNumbers = graceNumbers;
    }
}
