/*
 * Holds the data of one transaction receipt as 31 string fields and converts it to and from a
 * compact JSON text whose keys are short codes. toJSON writes every field under its key constant.
 * fromJSON parses a JSON string and fills every field, using an empty string for any key the text
 * lacks. toString joins a subset of the fields with dashes. The key constants are the only link
 * between writer and reader, so both directions stay compatible only while each field is written
 * and read under the same constant.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Implements the JSONAble pair toJSON and fromJSON. Every value is kept as a String, including
 * amounts, counters, dates and times, so this class never parses or formats numbers or dates;
 * whatever text the producer supplied is stored and sent back unchanged.
 */
public class PrintingInfo extends Message implements JSONAble {
    
    /**
     * Short JSON keys, one per field declared below. toJSON and fromJSON both use these constants,
     * so changing a value here changes the format in both directions at once, and text written
     * with the old key is then read back as an empty field.
     */
    private final String AMOUNT = "am";
    private final String ARQC = "arqc";
    private final String AUTHORIZATION_NUMBER = "an";
    private final String BAT_NUMBER_INTERNAL = "bat";
    private final String CARD_NUMBER = "cn";
    private final String CURRENCY_CODE = "cc";
    private final String DATE_TRANSACTION = "dt";
    private final String EXTERNAL_TRACE = "etc";
    private final String FEE_AMOUNT = "fam";
    private final String HOUR_TRANSACTION = "ht";
    private final String NAME = "nm";
    private final String OPERATION = "ope";
    private final String POS_ENTRY_MODE = "pem";
    private final String PRODUCT_NAME = "pnm";
    private final String PRODUCT_TYPE = "pt";
    private final String RE_AUTHORIZATIONS = "rea";
    private final String TICKET_NUMBER = "tn";
    private final String TITLE = "tit";
    private final String TITLE1 = "ti1";
    private final String TRACING_NUMBER = "ns";
    private final String USER = "us";
    private final String INITIALIZATION = "ini";
    private final String TOKEN_EX ="tex";
    private final String TOKEN_ER ="ter";    
    private final String FAILED_ENCRYPTED_COUNTER ="fec";
    private final String EXTERNAL_MERCHANT_ID = "emi";
    private final String EXTERNAL_TERMINAL_ID = "eti";
    private final String INTERNAL_MERCHANT_ID = "imi";
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String ISSUER_NAME = "issn";
    private final String E_MAIL = "em";
    /**
     * Field values. A new instance leaves them all null. After fromJSON, a key missing from the
     * input leaves its field as an empty string rather than null.
     */
    private String amount;
    private String arqc;
    private String authorizationNumber;
    private String batNumberInternal;
    private String cardNumber;
    private String currencyCode;
    private String dateTransaction;
    private String externalTrace;
    private String feeAmount;
    private String hourTransaction;
    private String name;
    private String operation;
    private String posEntryMode;
    private String productName;
    private String productType;
    private String reAuthorizations;
    private String tickectNumber;
    private String title;
    private String title1;
    private String tracingNumber;
    private String user;
    private String initialization;
    private String tokenEx;
    private String tokenEr;
    private String failedEncryptedCounter;
    private String externalMerchantID;
    private String externalTerminalID;
    private String internalMerchantID;
    private String retrievalReferenceCode;
    private String issuerName;
    private String email;
    
    /**
     * Creates an empty instance. Every field stays null until a setter or fromJSON assigns it, and
     * toJSON on such an instance passes those nulls straight to JSONObject.put.
     */
    public PrintingInfo() {
    }
    
    public String getEmail(){
        return email;
    }
    
    public void setEmail(String email){
        this.email = email;
    }
    
    public String getIssuerName(){
        return issuerName;
    }
    
    public void setIssuerName(String issuerName){
        this.issuerName = issuerName;
    }
    
    public String getRetrievalReferenceCode(){
        return retrievalReferenceCode;
    }
    
    public void setRetrievalReferenceCode(String retrievalReferenceCode){
        this.retrievalReferenceCode = retrievalReferenceCode;
    }
    
    /**
     * Kept as text like every other field; no arithmetic on this counter happens in this class.
     */
    public String getFailedEncryptedCounter(){
        return failedEncryptedCounter;
    }
    
    public void setFailedEncryptedCounter(String failedEncryptedCounter ){
        this.failedEncryptedCounter = failedEncryptedCounter;
    }
        
    public String getTokenEr(){
        return tokenEr;
    }
    
    public void setTokenEr(String tokenEr){
        this.tokenEr = tokenEr;
    }
    
    public String getTokenEx(){
        return tokenEx;
    }
    
    public void setTokenEx(String tokenEx){
        this.tokenEx = tokenEx;
    }
    
    public String getInitialization(){
        return initialization;
    }
    
    public void setInitialization(String initialization){
        this.initialization=initialization;
    }
    
    /**
     * The amount is text, so its digits and decimal separator are exactly what was set or parsed;
     * the fee amount works the same way.
     */
    public String getAmount() {
        return amount;
    }
    
    public void setAmount(String amount) {
        this.amount = amount;
    }
    
    public String getArqc() {
        return arqc;
    }
    
    public void setArqc(String arqc) {
        this.arqc = arqc;
    }
    
    public String getAuthorizationNumber() {
        return authorizationNumber;
    }
    
    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }
    
    public String getBatNumberInternal() {
        return batNumberInternal;
    }
    
    public void setBatNumberInternal(String batNumberInternal) {
        this.batNumberInternal = batNumberInternal;
    }
    
    public String getCardNumber() {
        return cardNumber;
    }
    
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
    
    public String getCurrencyCode() {
        return currencyCode;
    }
    
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
    
    public String getDateTransaction() {
        return dateTransaction;
    }
    
    public void setDateTransaction(String dateTransaction) {
        this.dateTransaction = dateTransaction;
    }
    
    public String getExternalTrace() {
        return externalTrace;
    }
    
    public void setExternalTrace(String externalTrace) {
        this.externalTrace = externalTrace;
    }
    
    public String getFeeAmount() {
        return feeAmount;
    }
    
    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }
    
    public String getHourTransaction() {
        return hourTransaction;
    }
    
    public void setHourTransaction(String hourTransaction) {
        this.hourTransaction = hourTransaction;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getOperation() {
        return operation;
    }
    
    public void setOperation(String operation) {
        this.operation = operation;
    }
    
    public String getPosEntryMode() {
        return posEntryMode;
    }
    
    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }
    
    public String getProductName() {
        return productName;
    }
    
    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    public String getProductType() {
        return productType;
    }
    
    public void setProductType(String productType) {
        this.productType = productType;
    }
    
    public String getReAuthorizations() {
        return reAuthorizations;
    }
    
    public void setReAuthorizations(String reAuthorizations) {
        this.reAuthorizations = reAuthorizations;
    }
    
    /**
     * Paired with the key constant TICKET_NUMBER ("tn") in both toJSON and fromJSON.
     */
    public String getTickectNumber() {
        return tickectNumber;
    }
    
    public void setTickectNumber(String tickectNumber) {
        this.tickectNumber = tickectNumber;
    }

    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle1() {
        return title1;
    }
    
    public void setTitle1(String title1) {
        this.title1 = title1;
    }
    
    public String getTracingNumber() {
        return tracingNumber;
    }
    
    public void setTracingNumber(String tracingNumber) {
        this.tracingNumber = tracingNumber;
    }
    
    public String getUser() {
        return user;
    }
    
    public void setUser(String user) {
        this.user = user;
    }
    
    /**
     * Builds a fresh JSONObject, puts all 31 fields under their keys and returns its text form. No
     * value is checked or converted first: each goes out exactly as held, so a field that was
     * never set reaches put as null.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        
        try {
            // The key order in the returned text is decided by JSONObject, not by the order of
            // these put calls, so readers must look values up by key.
            jsonObject.put(AMOUNT, getAmount());
            jsonObject.put(ARQC, getArqc());
            jsonObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
            jsonObject.put(BAT_NUMBER_INTERNAL, getBatNumberInternal());
            jsonObject.put(CARD_NUMBER, getCardNumber());
            jsonObject.put(CURRENCY_CODE, getCurrencyCode());
            jsonObject.put(DATE_TRANSACTION, getDateTransaction());
            jsonObject.put(EXTERNAL_TRACE, getExternalTrace());
            jsonObject.put(FEE_AMOUNT, getFeeAmount());
            jsonObject.put(HOUR_TRANSACTION, getHourTransaction());
            jsonObject.put(NAME, getName());
            jsonObject.put(OPERATION, getOperation());
            jsonObject.put(POS_ENTRY_MODE, getPosEntryMode());
            jsonObject.put(PRODUCT_NAME, getProductName());
            jsonObject.put(PRODUCT_TYPE, getProductType());
            jsonObject.put(RE_AUTHORIZATIONS, getReAuthorizations());
            jsonObject.put(TICKET_NUMBER, getTickectNumber());
            jsonObject.put(TITLE, getTitle());
            jsonObject.put(TITLE1, getTitle1());
            jsonObject.put(TRACING_NUMBER, getTracingNumber());
            jsonObject.put(USER, getUser());
            jsonObject.put(INITIALIZATION, getInitialization());
            jsonObject.put(TOKEN_EX, getTokenEx());
            jsonObject.put(TOKEN_ER, getTokenEr());
            jsonObject.put(FAILED_ENCRYPTED_COUNTER, getFailedEncryptedCounter());
            jsonObject.put(EXTERNAL_MERCHANT_ID, getExternalMerchantID());
            jsonObject.put(EXTERNAL_TERMINAL_ID, getExternalTerminalID());
            jsonObject.put(INTERNAL_MERCHANT_ID, getInternalMerchantID());
            jsonObject.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());        
            jsonObject.put(ISSUER_NAME, getIssuerName());
            jsonObject.put(E_MAIL,getEmail());
        } catch ( JSONException ex ) {
            // A JSONException from put is printed to standard output and replaced by an unchecked
            // RuntimeException with a fixed message. Callers need no checked-exception handling,
            // but the original exception is not attached as its cause.
            System.out.println("PrintingInfo.toJson(Error) : " + ex.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        
        return jsonObject.toString();
    }

    /**
     * Parses json and overwrites every field of this instance. Each key is first tested with has;
     * if present, its value is read with getString, otherwise the field is set to an empty string.
     * For example, {"am":"12.50"} leaves amount as "12.50" and the other 30 fields as "". Fields
     * are assigned one after another, so if a later read fails, the fields set before it keep
     * their new values.
     */
    public void fromJSON(String json) {
        try {
            // An unparsable string fails here, before any field of this instance is changed.
            JSONObject jsonObject = new JSONObject( json );

            // Pattern repeated for every key below: a present key supplies the value and a missing
            // key yields "" rather than null. After a round trip, toString therefore shows an
            // empty segment instead of the text null.
            if(jsonObject.has(AMOUNT))
            {
            	setAmount( jsonObject.getString(AMOUNT));
            }
            
            else
            {
            	setAmount( "");
            }

            if(jsonObject.has(ARQC))
            {
            	setArqc( jsonObject.getString(ARQC));
            }
            
            else
            {
            	setArqc( "");
            }
            if(jsonObject.has(AUTHORIZATION_NUMBER))
            {
            	setAuthorizationNumber( jsonObject.getString(AUTHORIZATION_NUMBER));
            }

            else
            {
            	setAuthorizationNumber( "");
            }

            if(jsonObject.has(BAT_NUMBER_INTERNAL))
            {
            	setBatNumberInternal( jsonObject.getString(BAT_NUMBER_INTERNAL));
            }

            else
            {
            	setBatNumberInternal( "");
            }

            if(jsonObject.has(CARD_NUMBER))
            {
            	setCardNumber( jsonObject.getString(CARD_NUMBER));
            }

            else
            {
            	setCardNumber( "");
            }

            if(jsonObject.has(CURRENCY_CODE))
            {
            	setCurrencyCode( jsonObject.getString(CURRENCY_CODE));
            }

            else
            {
            	setCurrencyCode( "");
            }

            if(jsonObject.has(DATE_TRANSACTION))
            {
            	setDateTransaction( jsonObject.getString(DATE_TRANSACTION));
            }

            else
            {
            	setDateTransaction( "");
            }

            if(jsonObject.has(EXTERNAL_TRACE))
            {
            	setExternalTrace( jsonObject.getString(EXTERNAL_TRACE));
            }

            else
            {
            	setExternalTrace( "");
            }

            if(jsonObject.has(FEE_AMOUNT))
            {
            	setFeeAmount( jsonObject.getString(FEE_AMOUNT));
            }

            else
            {
            	setFeeAmount( "");
            }

            if(jsonObject.has(HOUR_TRANSACTION))
            {
            	setHourTransaction( jsonObject.getString(HOUR_TRANSACTION));
            }

            else
            {
            	setHourTransaction( "");
            }

            if(jsonObject.has(NAME))
            {
            	setName( jsonObject.getString(NAME));
            }

            else
            {
            	setName( "");
            }

            if(jsonObject.has(OPERATION))
            {
            	setOperation( jsonObject.getString(OPERATION));
            }

            else
            {
            	setOperation( "");
            }

            if(jsonObject.has(POS_ENTRY_MODE))
            {
            	setPosEntryMode( jsonObject.getString(POS_ENTRY_MODE));
            }

            else
            {
            	setPosEntryMode( "");
            }

            if(jsonObject.has(PRODUCT_NAME))
            {
            	setProductName( jsonObject.getString(PRODUCT_NAME));
            }

            else
            {
            	setProductName( "");
            }

            if(jsonObject.has(PRODUCT_TYPE))
            {
            	setProductType( jsonObject.getString(PRODUCT_TYPE));
            }

            else
            {
            	setProductType( "");
            }

            if(jsonObject.has(RE_AUTHORIZATIONS))
            {
            	setReAuthorizations( jsonObject.getString(RE_AUTHORIZATIONS));
            }

            else
            {
            	setReAuthorizations( "");
            }

            if(jsonObject.has(TICKET_NUMBER))
            {
            	setTickectNumber( jsonObject.getString(TICKET_NUMBER));
            }

            else
            {
            	setTickectNumber( "");
            }

            if(jsonObject.has(TITLE))
            {
            	setTitle( jsonObject.getString(TITLE));
            }

            else
            {
            	setTitle( "");
            }
            
            if(jsonObject.has(TITLE1))
            {
                setTitle1(jsonObject.getString(TITLE1));
            }

            else
            {
                setTitle1( "");
            }

            if(jsonObject.has(TRACING_NUMBER))
            {
            	setTracingNumber( jsonObject.getString(TRACING_NUMBER));
            }

            else
            {
            	setTracingNumber( "");
            }

            if(jsonObject.has(USER))
            {
            	setUser( jsonObject.getString(USER));
            }

            else
            {
            	setUser( "");
            }

            if(jsonObject.has(INITIALIZATION))
            {
                setInitialization(jsonObject.getString(INITIALIZATION));
            }
            
            else
            {
                setInitialization("");
            }
            
            if(jsonObject.has(TOKEN_EX))
            {
                setTokenEx(jsonObject.getString(TOKEN_EX));
            }
            
            else
            {
                setTokenEx("");
            }
            
            if(jsonObject.has(TOKEN_ER))
            {
                setTokenEr(jsonObject.getString(TOKEN_ER));
            }
            
            else
            {
                setTokenEr("");
            }
            
                        // From here the keys are not read in the order toJSON writes them. Each
                        // branch touches only its own field, so the order has no effect on the
                        // result.
                        if(jsonObject.has(RETRIEVAL_REFERENCE_CODE))
            {
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            }
            
            else
            {
                setRetrievalReferenceCode("");
            }
             if(jsonObject.has(FAILED_ENCRYPTED_COUNTER))
            {
                setFailedEncryptedCounter(jsonObject.getString(FAILED_ENCRYPTED_COUNTER));
            }
            
            else
            {
                setFailedEncryptedCounter("");
            }
             
             if(jsonObject.has(ISSUER_NAME))
            {
                setIssuerName(jsonObject.getString(ISSUER_NAME));
            }
            
            else
            {
                setIssuerName("");
            }
             
             if(jsonObject.has(E_MAIL))
            {
                setEmail(jsonObject.getString(E_MAIL));
            }
            else
            {
                setEmail("");
            }
            // Same has-or-empty rule as above, written as conditional expressions for the three
            // merchant and terminal IDs.
            setExternalMerchantID(jsonObject.has(EXTERNAL_MERCHANT_ID) ? jsonObject.getString(EXTERNAL_MERCHANT_ID) : "");
            setExternalTerminalID(jsonObject.has(EXTERNAL_TERMINAL_ID) ? jsonObject.getString(EXTERNAL_TERMINAL_ID) : "");
            setInternalMerchantID(jsonObject.has(INTERNAL_MERCHANT_ID) ? jsonObject.getString(INTERNAL_MERCHANT_ID) : "");
        } catch ( JSONException ex ) {
            // Malformed JSON, or a getString that fails, is printed to standard output and
            // reported as an IllegalArgumentException with a fixed message. The detail text of the
            // JSONException reaches only standard output.
            System.out.println("PrintingInfo.fromJson (error) : " + ex.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }catch(RuntimeException rte){
            // Any other unchecked exception is rethrown as a plain RuntimeException carrying only
            // the message text, so callers see neither the original exception type nor its stack
            // trace.
            throw new RuntimeException(rte.getMessage());
        }
    }
    
    /**
     * Joins 22 of the fields with "-" in declaration order. The tokens, encrypted counter,
     * merchant and terminal IDs, retrieval reference code, issuer name and email are left out.
     * Unset fields appear as the text null by Java string concatenation: with only amount set to
     * "5", the result is "5-null-null-…-null". Values may themselves contain "-", so the result
     * cannot be split back into fields reliably.
     */
    public String toString() {
        return getAmount() + "-"
                + getArqc() + "-"
                + getAuthorizationNumber() + "-"
                + getBatNumberInternal() + "-"
                + getCardNumber() + "-"
                + getCurrencyCode() + "-"
                + getDateTransaction() + "-"
                + getExternalTrace() + "-"
                + getFeeAmount() + "-"
                + getHourTransaction() + "-"
                + getName() + "-"
                + getOperation() + "-"
                + getPosEntryMode() + "-"
                + getProductName() + "-"
                + getProductType() + "-"
                + getReAuthorizations() + "-"
                + getTickectNumber() + "-"
                + getTitle() + "-"
                + getTitle1() + "-"
                + getTracingNumber() + "-"
                + getUser() + "-"
                + getInitialization();
    }

    /**
     * The three merchant and terminal IDs below are written by toJSON under "emi", "eti" and
     * "imi", and read back by fromJSON.
     */
    public void setExternalMerchantID(String externalMerchantID) {
        // Stored exactly as given, with no trimming or validation; fromJSON passes "" here when
        // the key is absent.
        this.externalMerchantID = externalMerchantID;
    }

    public void setExternalTerminalID(String externalTerminalID) {
        // Same behaviour as the merchant ID setter above; toJSON writes this value under "eti".
        this.externalTerminalID= externalTerminalID;
    }

    public void setInternalMerchantID(String internalMerchantID) {
        // Same behaviour as the other two ID setters; toJSON writes this value under "imi".
        this.internalMerchantID = internalMerchantID;
    }

    /**
     * Returns null until a setter or fromJSON has run; after fromJSON it is never null from a
     * missing key.
     */
    public String getExternalMerchantID() {
        return externalMerchantID;
    }

    public String getExternalTerminalID() {
        return externalTerminalID;
    }

    public String getInternalMerchantID() {
        return internalMerchantID;
    }
    
}
