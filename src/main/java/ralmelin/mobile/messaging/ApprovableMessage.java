/*
 * Base type for the messages the factory builds. It gives every optional attribute a neutral
 * default so callers can read any message through one type: empty strings for text, "0.0" for both
 * coordinates, zero for amounts and the IsCapX flag, and 2 for the POS entry mode. Each subclass
 * must supply getUser and getTracingNumber.
 */
package ralmelin.mobile.messaging;

/**
 * ApprovableMessage es una clase abstracta que permite el propagar caracteristicas
 * de un mensaje a las subclases. Adicional a ello, define un tipo de mensaje.
 */
public abstract class ApprovableMessage extends Message {

    public String getLatitud() {
        return "0.0";
    }

    public int getIsCapX() {
        return 0;
    }

    /**
     * Both setters discard their argument, so unless a subclass overrides them, getCardNumber and
     * getTrackII keep returning empty strings.
     */
    public void setCardNumber(String n) {
    }

    public void setTrackII(String t) {
    }

    public String getLongitud() {
        return "0.0";
    }

    public String getARQC() {
        return "";
    }

    ;

     public int getPOSEntryMode() {
     return 2;
     }
     
    public String getAID() {
        return "";
    }

    ;

    public String getCardHolderName() {
        return "";
    }

    ;

    /**
     * AdjustTip and AdjustCheckOut override this with their own field, which can be null or -1
     * instead of 0.
     */
    public Double getAmount() {
        return 0d;
    }

    ;

    public Double getFeeAmount() {
        return 0d;
    }

    ;

    public String getCardNumber() {
        return "";
    }

    ;

    public String getRetrievalReferenceCode() {
            return "";
    }

        public String getAuthorizationNumber() {
            return "";
        }

    public String getTokens() {
        return "";
    }

    public String getOriginalAuthorizationCode() {
        return "";
    }

    public String getCurrencyCode() {
        return "";
    }

    ;

    public String getExpirationDate() {
        return "";
    }

    ;

    public String getTrackII() {
        return "";
    }

    ;

    public String getReferenceInfo() {
        return "";
    }

    ;

    public abstract String getUser();

    public abstract String getTracingNumber();

    public String getRoomNumber() {
        return "";
    }

    public String getZzz() {
        return "";
    }

    ;

    public String getMesa() {
        return "";
    }

    ;

    public String getTurno() {
        return "";
    }

    ;

    public String getMesero() {
        return "";
    }

    ;
}
