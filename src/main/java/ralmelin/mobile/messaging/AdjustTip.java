/*
 * Models a tip adjustment: tracing number, retrieval reference code, user, amount, fee amount and
 * POS entry mode, carried as JSON under short keys. fromJSON requires every field except the POS
 * entry mode, and reports all missing or negative fields in one RuntimeException. The two
 * overrides at the end map the entry mode and tracing number onto the names ApprovableMessage
 * declares. Code that works on the base type therefore sees this message's values instead of the
 * base defaults.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * AdjustTip es la clase para procesar, presentar y obtener las propiedades de un mensaje de AdjustTip.
 * El cual es un tipo de mensaje ApprovableMessage.
 * @see ralmelin.mobile.messaging.ApprovableMessage
 *
 */
public class AdjustTip extends ApprovableMessage implements JSONAble {

    private String user;
    private String retrievalReferenceCode;
    private Double amount;
    private Double feeAmount;
    private String numberTracing;
    private int posEntryMode;
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String NUMBER_TRACING = "ns";
    private final String USER = "us";
    private final String AMOUNT = "am";
    private final String FEE_AMOUNT = "fam";
    private final String POS_ENTRY_MODE = "pem";

    /**
     * Leaves amount and fee amount null and the POS entry mode 0 until a setter or fromJSON fills
     * them.
     */
    public AdjustTip() {
    }

    public int getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(int posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String retrievalReferenceNumber) {
        this.retrievalReferenceCode = retrievalReferenceNumber;
    }

    public String getNumberTracing() {
        return numberTracing;
    }

    public void setNumberTracing(String numberTracing) {
        this.numberTracing = numberTracing;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(Double feeAmount) {
        this.feeAmount = feeAmount;
    }

    /**
     * Writes the entry mode as an int, which is the form fromJSON reads back with getInt. Any put
     * error becomes a RuntimeException, so no partial JSON is returned.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NUMBER_TRACING, getNumberTracing());
            jsonObject.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            jsonObject.put(FEE_AMOUNT, getFeeAmount());
            jsonObject.put(USER, getUser());
            jsonObject.put(AMOUNT, getAmount());
            jsonObject.put(POS_ENTRY_MODE, getPosEntryMode());

        } catch (Exception e) {
            System.out.println("AdjustTip.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();

    }

    public void fromJSON(String Struct) {
        try {
            JSONObject jsonObject = new JSONObject(Struct);
            String errorRuntimeMessage = "";

            if (jsonObject.has(AMOUNT)) {
                Double tempAmount = Double.parseDouble(jsonObject.getString(AMOUNT));
                if (tempAmount >= 0) {
                    setAmount(tempAmount);
                } else {
                    errorRuntimeMessage += "amount ";
                }

            } else {
                errorRuntimeMessage += "amount ";
            }
            if (jsonObject.has(FEE_AMOUNT)) {
                // The fee amount follows the same rule as the amount: 0 is kept, while -1 adds
                // "feeAmount " to the error list even though the key is present.
                Double tempAmount = Double.parseDouble(jsonObject.getString(FEE_AMOUNT));
                if (tempAmount >= 0) {
                    setFeeAmount(tempAmount);
                } else {
                    errorRuntimeMessage += "feeAmount ";
                }
            } else {
                errorRuntimeMessage += "feeAmount ";
            }

            if (jsonObject.has(NUMBER_TRACING)) {
                setNumberTracing(jsonObject.getString(NUMBER_TRACING));
            } else {
                errorRuntimeMessage += "numberTracing ";
            }
            if (jsonObject.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                errorRuntimeMessage += "RetrievalReferenceCode ";
            }
            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {
                errorRuntimeMessage += "user ";
            }
            if (jsonObject.has(POS_ENTRY_MODE)) {
                setPosEntryMode(jsonObject.getInt(POS_ENTRY_MODE));
            } else {
                // This is the same value ApprovableMessage.getPOSEntryMode returns by default, so
                // an absent key behaves like an unset base message.
                setPosEntryMode(2);     // valor por defecto
            }
            // The check runs after every setter, so a message that lacks only the user still has
            // its amounts, tracing number and code set when the exception leaves.
            if (errorRuntimeMessage.length() > 0) {
                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }
        } catch (JSONException e) {
            System.out.println("CheckIn.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {
            throw new RuntimeException(rte.getMessage());
        }
    }

    /**
     * Leaves out the entry mode and joins the other values with "-". Unset amounts print as
     * "null".
     */
    public String toString() {
        return getRetrievalReferenceCode() + "-" + getNumberTracing() + "-" + getUser() + "-" + getAmount() + "-" + getFeeAmount();
    }

    @Override
    public int getPOSEntryMode() {
        return getPosEntryMode();
    }

    @Override
    public String getTracingNumber() {
        return getNumberTracing();
    }
}
