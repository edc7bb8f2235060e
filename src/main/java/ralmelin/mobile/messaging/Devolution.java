/*
 * Holds the data of a devolution and turns it into and back from a JSON object keyed by short
 * codes. fromJSON checks seven required fields and gives the optional ones an empty string when
 * absent. It also requires a present expiration date to be four characters that isInteger accepts.
 * Problems are gathered into one message and thrown after all fields are read, and on any runtime
 * failure every field is reset first. The overridden getters pass these values to the superclass,
 * and capX and posEntryMode are parsed into integers only when getIsCapX or getPOSEntryMode is
 * called.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Class que representa el objeto Devolution de SFS Message en el lado Server
 */
public class Devolution extends ApprovableMessage implements JSONAble {

    /**
     * All values are kept as the strings received; none is converted to a number at the time it is
     * stored.
     */
    private String capX;
    private String cardHolderName;
    private String cardNumber;
    private String currencyCode;
    private String expirationDate;
    private String numberTracing;
    private String originalAuthorizationCode;
    private String retrievalReferenceCode;
    private String user;
    private String posEntryMode;
    private String tokens;

    /**
     * Keys shared by toJSON and fromJSON; a key changed in one of them must be changed in the
     * other.
     */
    private final String AMOUNT                                         = "am";
    private final String CARD_NUMBER                                    = "cn";
    private final String CURRENCY_CODE                                  = "cc";
    private final String CARD_HOLDER_NAME                               = "chn";
    private final String EXPIRATION_DATE                                = "ed";
    private final String NUMBER_TRACING                                 = "ns";
    private final String ORIGINAL_AUTHORIZATION_CODE                    = "oac";
    private final String RETRIEVAL_REFERENCE_CODE                       = "rrc";
    private final String USER                                           = "us";
    private final String POS_ENTRY_MODE                                 = "pe";
    private final String CAPX                                           = "capx";
    private final String TOKENS                                         = "tk";


    @Override
    public String getTokens() {
        return tokens;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    @Override
    public int getIsCapX() {
        // Parses on every call: fromJSON stores capX without checking it, so a null value, as
        // after a failed fromJSON, or a non-numeric one makes Integer.parseInt throw
        // NumberFormatException here.
        return Integer.parseInt(getCapX());
    }

    public String getCapX() {
        return capX;
    }

    public void setCapX(String capX) {
        this.capX = capX;
    }

    @Override
    public int getPOSEntryMode() {
        // Works like getIsCapX: "05" gives 5, while null or "05a" throws NumberFormatException,
        // because posEntryMode is stored unchecked.
        return Integer.parseInt(getPosEntryMode());

    }

    public String getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    @Override
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * -1 marks the amount as unset. fromJSON rejects any negative value as a missing amount.
     */
    private Double amount = -1D;


    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    @Override
    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    @Override
    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getNumberTracing() {
        return numberTracing;
    }

    public void setNumberTracing(String numberTracing) {
        this.numberTracing = numberTracing;
    }

    @Override
    public String getOriginalAuthorizationCode() {
        return originalAuthorizationCode;
    }

    public void setOriginalAuthorizationCode(String originalAuthorizationCode) {
        this.originalAuthorizationCode = originalAuthorizationCode;
    }

    @Override
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    @Override
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }


    /**
     * Devuelve el Messaje en formato JSON
     * @return <b>JSONString</b> es el objeto en JSON
     * @see JSONAble
     */
    @Override
    public String toJSON() {

        JSONObject jsonObject = new JSONObject();

        try {

            // The amount is put as a Double, while fromJSON reads it back through getString and
            // Double.parseDouble.
            jsonObject.put(AMOUNT,                              this.getAmount());

            jsonObject.put(CARD_NUMBER,                         this.getCardNumber());

            jsonObject.put(CURRENCY_CODE,                       this.getCurrencyCode());

            jsonObject.put(CARD_HOLDER_NAME,                    this.getCardHolderName());

            jsonObject.put(EXPIRATION_DATE,                     this.getExpirationDate());

            jsonObject.put(NUMBER_TRACING,                      this.getNumberTracing());

            jsonObject.put(ORIGINAL_AUTHORIZATION_CODE,         this.getOriginalAuthorizationCode());

            jsonObject.put(RETRIEVAL_REFERENCE_CODE,            this.getRetrievalReferenceCode());

            jsonObject.put(USER,                                this.getUser());

            jsonObject.put(POS_ENTRY_MODE,                      this.getPosEntryMode());

            jsonObject.put(CAPX,                                this.getCapX());

            jsonObject.put(TOKENS,                              this.getTokens());
        } catch (Exception e) {

            // Any failure is printed with its message and replaced by a RuntimeException with a
            // fixed text.
            System.out.println("Devolution.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }


        return jsonObject.toString();
    }

    /**
     * Crea una instancia del objeto a partir de una representación en JSON
     * @param jsonString es la representación en JSON
     * @see JSONAble
     * @throws IllegalArgumentException
     */
    @Override
    public void fromJSON(String jsonString) {

        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            // Collects the names of missing or invalid fields, each ending in a space, so every
            // problem is reported in one exception.
            String errorRuntimeMessage = "";

            /**
             * Campos Obligatorios
             * amount,
             * currencyCode,
             * originalAuthorizationCode,
             * retrievalReferenceCode,
             * user,
             * posEntryMode,
             * capX
             *
             * Campos con valor predeterminado
             * cardNumber,
             * cardHolderName,
             * expirationDate,
             * numberTracing,
             * tokens
             * */


            if (jsonObject.has(AMOUNT)) {
                // A non-numeric amount makes parseDouble throw NumberFormatException, which is a
                // RuntimeException. It skips the remaining checks and reaches the handler that
                // clears all fields, carrying the parser's message instead of the field list. Zero
                // is accepted, while -5 adds "amount ".
                Double tempAmount = Double.parseDouble(jsonObject.getString(AMOUNT));
                if(tempAmount >= 0)
                    setAmount(tempAmount);
                else
                    errorRuntimeMessage += "amount ";
            } else
                errorRuntimeMessage += "amount ";

            // Optional fields absent from the input become empty strings, not null.
            if (jsonObject.has(CARD_NUMBER))
                setCardNumber(jsonObject.getString(CARD_NUMBER));
            else
                setCardNumber("");

            if (jsonObject.has(CURRENCY_CODE))
                setCurrencyCode(jsonObject.getString(CURRENCY_CODE));
            else
                errorRuntimeMessage += "currencyCode ";

            if (jsonObject.has(CARD_HOLDER_NAME))
                setCardHolderName(jsonObject.getString(CARD_HOLDER_NAME));
            else
                setCardHolderName("");


            if (jsonObject.has(EXPIRATION_DATE)) {
                // Trimmed before the checks, so " 1225 " is stored as "1225".
                String tempExpDate = jsonObject.getString(EXPIRATION_DATE).trim();

                // A value that isInteger rejects is reported as having invalid characters, and its
                // length is then not checked.
                if(!isInteger(tempExpDate)){

                    errorRuntimeMessage += "expirationDate(Contains invalid characters) ";
                    }
                else{

                    // Exactly four characters are needed: "1225" is stored, while "125" or "01225"
                    // adds "expirationDate(Invalid Length) " to the message, which still ends with
                    // the required-fields text.
                    if(tempExpDate.length()!=4)
                        errorRuntimeMessage+="expirationDate(Invalid Length) ";
                    else
                        setExpirationDate(tempExpDate);

                    }
            }
            else
                setExpirationDate("");

            if (jsonObject.has(NUMBER_TRACING))
                setNumberTracing(jsonObject.getString(NUMBER_TRACING));
            else
                setNumberTracing("");


            if (jsonObject.has(ORIGINAL_AUTHORIZATION_CODE))
                setOriginalAuthorizationCode(jsonObject.getString(ORIGINAL_AUTHORIZATION_CODE));
            else
                errorRuntimeMessage += "OriginalAuthorizationCode ";

            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE))
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            else
                errorRuntimeMessage += "RetrievalReferenceCode ";

            if (jsonObject.has(USER))
                setUser(jsonObject.getString(USER));
            else
                errorRuntimeMessage += "user ";

            if (jsonObject.has(POS_ENTRY_MODE))
                setPosEntryMode(jsonObject.getString(POS_ENTRY_MODE));
            else
                errorRuntimeMessage += "posEntryMode ";


            if (jsonObject.has(CAPX))
                setCapX(jsonObject.getString(CAPX));
            else
                errorRuntimeMessage += "capX ";

            if(jsonObject.has(TOKENS))
                setTokens(jsonObject.getString(TOKENS));
            else
                setTokens("");

            // Example: input lacking only currencyCode and user gives "currencyCode user is(are)
            // required field(s)."; this throw is caught by the RuntimeException handler of the
            // same try.
            if (errorRuntimeMessage.length() > 0) {

                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }

        } catch (JSONException e) {

            System.out.println("Devolution.fromJson (error) : " + e.getMessage());
            // This handler does not clear the fields, because a handler does not catch exceptions
            // thrown by a sibling handler. Malformed JSON therefore leaves the values set so far,
            // and all earlier ones, in place.
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {

            // Every field is reset: the optional ones to null rather than the empty string used on
            // success, and amount back to the -1 marker. The original exception's message is kept.
            currencyCode = null;
            numberTracing = null;
            retrievalReferenceCode = null;
            user = null;
            amount = -1D;
            cardNumber = null;
            cardHolderName = null;
            expirationDate = null;
            originalAuthorizationCode = null;
            posEntryMode = null;
            capX = null;
            tokens = null;
            throw new RuntimeException(rte.getMessage());
        }

    }


    @Override
    public String toString(){

        // Delegates entirely to the superclass; this method adds no field of this class.
        return super.toString();
    }

    @Override
    public String getTracingNumber() {
        // The tracing number is the numberTracing field, which is the empty string when "ns" was
        // absent.
        return getNumberTracing();
    }
}
