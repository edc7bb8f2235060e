/*
 * Holds the fields of an initialization request (tokens, amount, reference code, user, currency
 * code, plan, pay count and grace numbers) and converts them to and from a compact JSON object
 * keyed by short codes. toJSON writes every field. fromJSON reads plan, tokens, amount and user,
 * and rejects input that has no user or has a negative amount. The setters for currency, plan, pay
 * count and grace numbers validate their argument and throw on bad values. When fromJSON fails it
 * clears tokens, amount, reference code and user before rethrowing.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Initialization extends ApprovableMessage implements JSONAble {

    /**
     * Short JSON keys shared by toJSON and fromJSON; changing one changes the wire format for both
     * methods at once.
     */
    private final String TOKENS = "tk";
    private final String AMOUNT = "am";
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String USER = "us";
    private final String CURRENCY_CODE = "cc";
    private final String PLAN_ID = "pid";
    private final String QTY_PAY = "qpy";
    private final String GRACE_NUMBERS = "gnu"; // Número de gracia (1 o más)
    private String tokens;
    /**
     * Starts at zero and stays there when fromJSON finds no amount key or rejects a negative one.
     */
    private Double amount = 0D;
    private String retrievalReferenceCode;
    private String user;
    /**
     * Default code; setCurrencyCode replaces it only with a string that isInteger accepts.
     */
    private String currencyCode = "0484";
    private int planID;
    /**
     * Starts at 1, the lowest value setQtyPay allows.
     */
    private int qtyPay = 1;
    /**
     * Starts at 0 although setGraceNumbers accepts only values from 1 up, so toJSON emits 0 until
     * the setter is called.
     */
    private int graceNumbers;

    public Initialization() {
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

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Puts all eight fields; any exception while building is printed and turned into a
     * RuntimeException, so callers get either the full string or an exception.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TOKENS, getTokens());
            jsonObject.put(AMOUNT, getAmount());
            jsonObject.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            jsonObject.put(USER, getUser());
            jsonObject.put(CURRENCY_CODE, getCurrencyCode());
            jsonObject.put(PLAN_ID, getPlanID());
            jsonObject.put(QTY_PAY, getQtyPay());
            jsonObject.put(GRACE_NUMBERS, getGraceNumbers());

        } catch (Exception e) {
            System.out.println("Initialization.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Collects one token per problem so that a single exception can report them together;
            // an empty string at the end means the input passed.
            String errorRuntimeMessage = "";
            // A plan ID other than 0 or 1 makes setPlanID throw, and the RuntimeException handler
            // below rewraps it.
            if (jsonObject.has(PLAN_ID)) {
                setPlanID(jsonObject.getInt(PLAN_ID));
            }

            if (jsonObject.has(TOKENS)) {
                setTokens(jsonObject.getString(TOKENS));
            } else {
                setTokens(null);
            }
            if (jsonObject.has(AMOUNT)) {
                // The amount is read as a string and parsed, e.g. "12.50" becomes 12.5; a
                // non-numeric string throws NumberFormatException, which is handled like the other
                // runtime errors.
                Double tempAmount = Double.parseDouble((jsonObject.getString(AMOUNT)));
                // Zero is accepted; only a value below zero is recorded as an error.
                if (tempAmount >= 0) {
                    setAmount(tempAmount);
                } else {
                    errorRuntimeMessage += "amount(Negative=true) ";
                }
            }

            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {
                errorRuntimeMessage += "user ";
            }


            // Example: {"tk":"x","am":"-5"} builds the message "amount(Negative=true) user is(are)
            // required field(s)."
            if (errorRuntimeMessage.length() > 0) {
                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }
        } catch (JSONException e) {
            System.out.println("PurchaseMessage.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {
            // Reached by the required-field error above and by setter or parse failures; resets
            // tokens, amount, reference code and user, while plan ID keeps whatever was set before
            // the failure.
            this.tokens = null;
            this.amount = 0D;
            this.retrievalReferenceCode = null;
            this.user = null;
            throw new RuntimeException(rte.getMessage());
        }
    }

    @Override
    public String toString() {
        // Joins the fields with SEPARATOR in a fixed order and ends with a trailing separator.
        return getAmount() + SEPARATOR
                + getTokens() + SEPARATOR
                + getRetrievalReferenceCode() + SEPARATOR
                + getUser() + SEPARATOR
                + getPlanID() + SEPARATOR
                + getQtyPay() + SEPARATOR
                + getGraceNumbers() + SEPARATOR
                + getCurrencyCode() + SEPARATOR;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        // Example: "0484" is stored as given, leading zero included, while null or "abc" throws.
        if (this.isInteger(currencyCode)) {
            this.currencyCode = currencyCode;
        } else {
            throw new RuntimeException("CurrencyCode (" + CURRENCY_CODE + ") debe ser numérico. Valor Recibido : " + currencyCode);
        }
    }

    public int getPlanID() {
        return planID;
    }

    public void setPlanID(int planID) {
        // Only 0 and 1 are accepted; any other value throws IllegalArgumentException and leaves
        // the field unchanged.
        switch (planID) {
            case 0:
            case 1:
                this.planID = planID;
                break;
            default:
                throw new IllegalArgumentException("planID no válido. Valor recibido : " + planID);
        }
    }

    public int getQtyPay() {
        return qtyPay;
    }

    public void setQtyPay(int qtyPay) {
        if (qtyPay < 1) {
            throw new IllegalArgumentException("QtyPay, Valor No Válido. Debe ser mayor a cero. Valor recibido : " + qtyPay);
        } else {
            this.qtyPay = qtyPay;
        }

    }

    public int getGraceNumbers() {
        return graceNumbers;
    }

    public void setGraceNumbers(int graceNumbers) {
        if (graceNumbers < 1) {
            throw new IllegalArgumentException("GraceNumbers, Valor No Válido. Debe ser mayor a cero. Valor recibido : " + graceNumbers);
        } else {
            this.graceNumbers = graceNumbers;
        }
    }

    /**
     * Returns a constant whatever the message contents.
     */
    public int getPOSEntryMode() {
        return 9;
    }

    /**
     * Returns the same tracing value for every instance; no field affects it.
     */
    @Override
    public String getTracingNumber() {
        return "1";
    }
}
