/*
 * Carries one authorization record and converts it to and from a JSON object keyed by short codes
 * such as "cn" and "an". toJSON reads every field through its getter and writes it in one pass. It
 * also adds "dt" and a digit-only "dtf" date, derived from dateTransaction or
 * formattedDateTransaction. fromJSON works the other way: some keys fall back to null, 0, the
 * epoch or "NOT SET" when absent, while others leave the current value untouched, so a reused
 * instance can carry old values over. AuthDetailList calls both methods for each of its items.
 */
package ralmelin.mobile.messaging;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.json.me.JSONObject;

public class AuthDetail extends Message implements JSONAble{

    private String printingInfo, references,type, formattedDateTransaction;
    private String field1;
    private String field2;
    private String field3;

	private String
			cardNumber, 
			authorizationNumber, 
			statusDescription,
			authorizationRRCExt;
	
	private Timestamp dateTransaction;
	
	private double addAmount;

    private String mesero;
	
	private double authorizationAmount; 
	
	/**
	 * Short keys shared by toJSON and fromJSON; changing one alters the JSON format, so text
	 * written with the old key is no longer read back into that field.
	 */
	private final String 
	CARD_NUMBER					= "cn",
	AUTHORIZATION_NUMBER 		= "an",
	AUTHORIZATION_AMOUNT 		= "aa",
	STATUS_DESCRIPTION 			= "sd",
	DATE_TRANSACTION 			= "dt",
	DATE_TRANSACTION_FORMATTED	= "dtf",
    FORMATTED_DATE_TRANSACTION  = "fdt",
    REFERENCES = "ref",
    TYPE = "tp",
	AUTHORIZATION_RRCEXT = "ext",
    IS_SIGNED = "iss",
    PRINTING_INFO = "pin",
	ADD_AMNT = "addA",
    MESERO = "mes",
    FIELD_1 = "f1",
    FIELD_2 = "f2",
    FIELD_3 = "f3";
	
	/**
	 * An int flag written under "iss" and read back with getInt; it stays 0 until set or parsed.
	 */
	private int isSigned;


    public String getPrintingInfo() {
        return printingInfo;
    }

    public void setPrintingInfo(String printingInfo) {
        this.printingInfo = printingInfo;
    }

    public int getIsSigned() {
        return isSigned;
    }

    public void setIsSigned(int isSigned) {
        this.isSigned = isSigned;
    }
	
	public String getAuthorizationRRCExt() {
		return authorizationRRCExt;
	}
	
	public void setAuthorizationRRCExt(String authorizationRRCExt) {
		this.authorizationRRCExt = authorizationRRCExt;
	}
	
	public String getReferences() {
		return references;
	}
	
	public void setReferences(String references) {
		this.references =  references;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

    public String getFormattedDateTransaction() {
        return formattedDateTransaction;
    }

    public void setFormattedDateTransaction(String formattedDateTransaction) {
        this.formattedDateTransaction = formattedDateTransaction;
    }

    public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}
	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}
	
	public double getAuthorizationAmount() {
		return authorizationAmount;
	}
	
	public void setAuthorizationAmount(double authorizationAmount) {
		this.authorizationAmount = authorizationAmount;
	}
	
	public String getStatusDescription() {
		return statusDescription;
	}
	
	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
	
	public Timestamp getDateTransaction() {
		return dateTransaction;
	}
	
	public void setDateTransaction(Timestamp dateTransaction) {
		this.dateTransaction = dateTransaction;
	}
	
	public double getAddAmount() {
		return addAmount;
	}
	
	public void setAddAmount(double addAmount) {
		this.addAmount = addAmount;
	}

    public String getMesero() {
        return mesero;
    }

    public void setMesero(String mesero) {
        this.mesero = mesero;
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
	public String toJSON() {
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(CARD_NUMBER, getCardNumber());
			jsonObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
			// The amount is written as text, so 12.5 becomes "12.5"; fromJSON reads it back with
			// getString and Double.parseDouble.
			jsonObject.put(AUTHORIZATION_AMOUNT, String.valueOf(getAuthorizationAmount()));
			
			// dt carries epoch milliseconds and is omitted when no date is set; fromJSON turns a
			// missing dt into a Timestamp at 0 rather than null.
			if(getDateTransaction() != null){
				jsonObject.put(DATE_TRANSACTION, getDateTransaction().getTime());
			}
			
			// With no preformatted date, "dtf" is built from dateTransaction in yyyyMMddHHmmss
			// form, or left out when there is no date either. Otherwise it is taken from the
			// formatted text with spaces, colons and dashes
			// removed, so "yyyy-MM-dd HH:mm:ss" text ends up in the same digit-only form.
			if(getFormattedDateTransaction() == null || getFormattedDateTransaction().length() == 0){
				SimpleDateFormat sdf = new SimpleDateFormat();
				sdf.applyPattern("yyyyMMddHHmmss");
				if(getDateTransaction() != null){
					jsonObject.put(DATE_TRANSACTION_FORMATTED, sdf.format(getDateTransaction()));
				}
			}else{
				jsonObject.put(DATE_TRANSACTION_FORMATTED, getFormattedDateTransaction().replaceAll(" ", "").
						replaceAll(":", "").
						replaceAll("-", ""));
			}
			
			jsonObject.put(STATUS_DESCRIPTION, 				getStatusDescription());
			jsonObject.put(FORMATTED_DATE_TRANSACTION, 		getFormattedDateTransaction());
			jsonObject.put(TYPE, 							getType());
			jsonObject.put(REFERENCES, 						getReferences());
			jsonObject.put(AUTHORIZATION_RRCEXT, 			getAuthorizationRRCExt());
			jsonObject.put(IS_SIGNED, 						getIsSigned());
			jsonObject.put(PRINTING_INFO, 					getPrintingInfo());
			// addA is put as a Double, unlike aa, which is written as text.
			jsonObject.put(ADD_AMNT, 						Double.valueOf(getAddAmount()));
			jsonObject.put(MESERO, 						    getMesero());
			jsonObject.put(FIELD_1, 					    getField1());
			jsonObject.put(FIELD_2, 					    getField2());
			jsonObject.put(FIELD_3, 					    getField3());
			}
			catch (Exception e) {
                System.out.println(e.getMessage());
			}
		return jsonObject.toString();
	}
	
	@Override		
	public void fromJSON(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
         
             // Missing cn and an become null, replacing any earlier value.
             setCardNumber(jsonObject.has(CARD_NUMBER) ? jsonObject.getString(CARD_NUMBER) : null);
             setAuthorizationNumber(jsonObject.has(AUTHORIZATION_NUMBER) ? jsonObject.getString(AUTHORIZATION_NUMBER) : null);
             setAuthorizationAmount(
            		 Double.parseDouble(jsonObject.has(AUTHORIZATION_AMOUNT) ? jsonObject.getString(AUTHORIZATION_AMOUNT) : "0"));
             // Without dt the date becomes the epoch (time 0), not null, so AuthDetailList.Add can
             // still use its time as a key.
             setDateTransaction(new Timestamp(jsonObject.has(DATE_TRANSACTION) ? jsonObject.getLong(DATE_TRANSACTION) : 0));
             // Missing sd, fdt and ext default to "NOT SET". Because that text is non-empty, a
             // later toJSON takes the else branch and writes it as "dtf" with the space removed,
             // giving "NOTSET".
             setStatusDescription(jsonObject.has(STATUS_DESCRIPTION) ? jsonObject.getString(STATUS_DESCRIPTION) : "NOT SET");
             setFormattedDateTransaction(jsonObject.has(FORMATTED_DATE_TRANSACTION) ? 
            		 					jsonObject.getString(FORMATTED_DATE_TRANSACTION) : "NOT SET");

             setAuthorizationRRCExt(jsonObject.has(AUTHORIZATION_RRCEXT) ? 
            		 					jsonObject.getString(AUTHORIZATION_RRCEXT) : "NOT SET");
             // From here on, absent keys leave the field as it was, so these fields are not reset
             // when one instance is parsed twice.
             if(jsonObject.has(IS_SIGNED)) setIsSigned(jsonObject.getInt(IS_SIGNED));
             if(jsonObject.has(PRINTING_INFO)) setPrintingInfo(jsonObject.getString(PRINTING_INFO));
             if(jsonObject.has(TYPE)) setType(jsonObject.getString(TYPE));
			
			if(jsonObject.has(ADD_AMNT)) setAddAmount(Double.valueOf(jsonObject.getString(ADD_AMNT)));
            if(jsonObject.has(MESERO)) setMesero(jsonObject.getString(MESERO));
            if(jsonObject.has(FIELD_1)) setField1(jsonObject.getString(FIELD_1));
            if(jsonObject.has(FIELD_2)) setField2(jsonObject.getString(FIELD_2));
            if(jsonObject.has(FIELD_3)) setField3(jsonObject.getString(FIELD_3));
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	/**
	 * Joins card number, authorization number, amount, date, formatted date and status with "-",
	 * ending with a trailing "-"; null values print as "null".
	 */
	public String toString(){
		return getCardNumber()+"-"+
			   getAuthorizationNumber()+"-"+
			   getAuthorizationAmount()+"-"+
			   getDateTransaction()+"-"+
			   getFormattedDateTransaction()+"-"+
			   getStatusDescription()+"-";
		
	}
}
