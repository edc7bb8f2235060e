/*
 * Carries terminal settings (printing identity, transaction limits, area data, active-user count
 * and e-mail) as one flat JSON object with short keys. The constructor gives numeric fields -1 as
 * an unset marker. fromJSON requires every key except "em" and rejects numeric values not above
 * -1. It collects all bad or missing names into one exception.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class TerminalDataResponse extends Message implements JSONAble{
	private String email;
	private int activeUsers;
	private String terminalInternalKey;
	private String printingTerminalName;
	private String printingTerminalAlias;
	private String printingTerminalRFC;
	private String printingTerminalAddress;
	private String txLimitsInternalKey;
	private Double txLimitsMinTxn;
	private Double txLimitsMaxTxn;
	private Double txLimitsMaxDay;
	private Double txLimitsMaxMonth;
	private String txAreaDescription;
	private int txAreaLimit;
	private final String ACTIVE_USERS = "au";
	private final String TERMINAL_INTERNAL_KEY = "tik";
	private final String PRINTING_TERMINAL_NAME = "ptn";
	private final String PRINTING_TERMINAL_ALIAS = "pta";
	private final String PRINTING_TERMINAL_RFC = "ptr";
	private final String PRINTING_TERMINAL_ADDRESS = "ptad";
	private final String TX_LIMITS_INTERNAL_KEY = "lik";
	private final String TX_LIMITS_MIN_TXN = "lmit";
	private final String TX_LIMITS_MAX_TXN = "lmat";
	private final String TX_LIMITS_MAX_DAY = "lmad";
	private final String TX_LIMITS_MAX_MONTH = "lmam";
	private final String TX_AREA_DESCRIPTION = "lad";
	private final String TX_AREA_LIMIT = "tad";
	private final String E_MAIL = "em";
	
	public TerminalDataResponse() {
		super();
		// These -1 defaults are sent unchanged by toJSON but rejected by fromJSON, so a response
		// whose numbers were never set does not round-trip.
		this.activeUsers=-1;
		this.txLimitsMinTxn=-1.0;
		this.txLimitsMaxTxn=-1.0;
		this.txLimitsMaxDay=-1.0;
		this.txLimitsMaxMonth=-1.0;
		this.txAreaLimit=-1;
		
	}


	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}


	public int getActiveUsers() {
		return activeUsers;
	}
	public void setActiveUsers(int activeUsers) {
		this.activeUsers = activeUsers;
	}
	public String getTerminalInternalKey() {
		return terminalInternalKey;
	}
	public void setTerminalInternalKey(String terminalInternalKey) {
		this.terminalInternalKey = terminalInternalKey;
	}
	public String getPrintingTerminalName() {
		return printingTerminalName;
	}
	public void setPrintingTerminalName(String printingTerminalName) {
		this.printingTerminalName = printingTerminalName;
	}
	public String getPrintingTerminalAlias() {
		return printingTerminalAlias;
	}
	public void setPrintingTerminalAlias(String printingTerminalAlias) {
		this.printingTerminalAlias = printingTerminalAlias;
	}
	public String getPrintingTerminalRFC() {
		return printingTerminalRFC;
	}
	public void setPrintingTerminalRFC(String printingTerminalRFC) {
		this.printingTerminalRFC = printingTerminalRFC;
	}
	public String getPrintingTerminalAddress() {
		return printingTerminalAddress;
	}
	public void setPrintingTerminalAddress(String printingTerminalAddress) {
		// Commas become spaces, e.g. "Av 1, Col 2" becomes "Av 1  Col 2". A null argument throws
		// NullPointerException.
		this.printingTerminalAddress = printingTerminalAddress.replace(",", " ");
	}
	public String getTxLimitsInternalKey() {
		return txLimitsInternalKey;
	}
	public void setTxLimitsInternalKey(String txLimitsInternalKey) {
		this.txLimitsInternalKey = txLimitsInternalKey;
	}
	public Double getTxLimitsMinTxn() {
		return txLimitsMinTxn;
	}
	public void setTxLimitsMinTxn(Double txLimitsMinTxn) {
		this.txLimitsMinTxn = txLimitsMinTxn;
	}
	public Double getTxLimitsMaxTxn() {
		return txLimitsMaxTxn;
	}
	public void setTxLimitsMaxTxn(Double txLimitsMaxTxn) {
		this.txLimitsMaxTxn = txLimitsMaxTxn;
	}
	public Double getTxLimitsMaxDay() {
		return txLimitsMaxDay;
	}	
	public void setTxLimitsMaxDay(Double txLimitsMaxDay) {
		this.txLimitsMaxDay = txLimitsMaxDay;
	}
	public Double getTxLimitsMaxMonth() {
		return txLimitsMaxMonth;
	}

	public void setTxLimitsMaxMonth(Double txLimitsMaxMonth) {
		this.txLimitsMaxMonth = txLimitsMaxMonth;
	}

	public String getTxAreaDescription() {
		return txAreaDescription;
	}

	public void setTxAreaDescription(String txAreaDescription) {
		this.txAreaDescription = txAreaDescription;
	}


	public int getTxAreaLimit() {
		return txAreaLimit;
	}


	public void setTxAreaLimit(int txAreaLimit) {
		this.txAreaLimit = txAreaLimit;
	}

	public String toJSON(){
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put(ACTIVE_USERS, getActiveUsers());
			jsonObject.put(TERMINAL_INTERNAL_KEY, getTerminalInternalKey());
			jsonObject.put(PRINTING_TERMINAL_NAME, getPrintingTerminalName());
			jsonObject.put(PRINTING_TERMINAL_ALIAS, getPrintingTerminalAlias());
			jsonObject.put(PRINTING_TERMINAL_RFC, getPrintingTerminalRFC());
			jsonObject.put(PRINTING_TERMINAL_ADDRESS, getPrintingTerminalAddress());
			jsonObject.put(TX_LIMITS_INTERNAL_KEY, getTxLimitsInternalKey());
			// Limits go out as JSON numbers, while fromJSON reads them as text and parses them
			// with Double.parseDouble.
			jsonObject.put(TX_LIMITS_MIN_TXN, getTxLimitsMinTxn());
			jsonObject.put(TX_LIMITS_MAX_TXN, getTxLimitsMaxTxn());
			jsonObject.put(TX_LIMITS_MAX_DAY, getTxLimitsMaxDay());
			jsonObject.put(TX_LIMITS_MAX_MONTH, getTxLimitsMaxMonth());
			jsonObject.put(TX_AREA_DESCRIPTION, getTxAreaDescription());
			jsonObject.put(TX_AREA_LIMIT, getTxAreaLimit());
			jsonObject.put(E_MAIL, getEmail());
		}
		catch(Exception e){
			System.out.println("PurchaseMessage.toJson(Error) : " + e.getMessage());
			throw new RuntimeException("Message couldn't be builded");
		}
		return jsonObject.toString();

	}
	
	public void fromJSON(String strMessage) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(strMessage);
			String errorRuntimeMessage = "";
			
			// The count must be at least 0. For example, "au":-1, the constructor default, is
			// reported under "activeUsers" just like an absent key.
			if(jsonObject.has(ACTIVE_USERS))
				if(jsonObject.getInt(ACTIVE_USERS)>-1)
					setActiveUsers(jsonObject.getInt(ACTIVE_USERS));
				else
					errorRuntimeMessage+="activeUsers ";
			else
				errorRuntimeMessage+="activeUsers ";
			
			if(jsonObject.has(TERMINAL_INTERNAL_KEY))
				setTerminalInternalKey(jsonObject.getString(TERMINAL_INTERNAL_KEY));
			else
				errorRuntimeMessage+="terminalInternalKey ";
			
			if(jsonObject.has(PRINTING_TERMINAL_NAME))
				setPrintingTerminalName(jsonObject.getString(PRINTING_TERMINAL_NAME));
			else
				errorRuntimeMessage+="printingTerminalName ";
			
			if(jsonObject.has(PRINTING_TERMINAL_ALIAS))
				setPrintingTerminalAlias(jsonObject.getString(PRINTING_TERMINAL_ALIAS));
			else
				errorRuntimeMessage+="printingTerminalAlias ";
			
			if(jsonObject.has(PRINTING_TERMINAL_RFC))
				setPrintingTerminalRFC(jsonObject.getString(PRINTING_TERMINAL_RFC));
			else
				errorRuntimeMessage+="printingTerminalRFC ";
			
			if(jsonObject.has(PRINTING_TERMINAL_ADDRESS))
				setPrintingTerminalAddress(jsonObject.getString(PRINTING_TERMINAL_ADDRESS));
			else
				errorRuntimeMessage+="printingTerminalAddress ";
			
			if(jsonObject.has(TX_LIMITS_INTERNAL_KEY))
				setTxLimitsInternalKey(jsonObject.getString(TX_LIMITS_INTERNAL_KEY));
			else
				errorRuntimeMessage+="txLimitsInternalKey ";

			// A limit must be above -1: 0 passes and -1 is reported. Non-numeric text throws
			// NumberFormatException, handled by the RuntimeException branch below.
			if(jsonObject.has(TX_LIMITS_MIN_TXN)){				
				Double txLimitsMinTxnTemp = Double.parseDouble(jsonObject.getString(TX_LIMITS_MIN_TXN));
				if(txLimitsMinTxnTemp > -1)
					setTxLimitsMinTxn(txLimitsMinTxnTemp);	
				else
					errorRuntimeMessage+="txLimitsMinTxn ";
			}else
				errorRuntimeMessage+="txLimitsMinTxn ";
				
			if(jsonObject.has(TX_LIMITS_MAX_TXN)){
				Double txLimitsMaxTxnTemp = Double.parseDouble(jsonObject.getString(TX_LIMITS_MAX_TXN));
				if(txLimitsMaxTxnTemp > -1)
					setTxLimitsMaxTxn(txLimitsMaxTxnTemp);	
				else
					errorRuntimeMessage+="txLimitsMaxTxn ";
			}else
				errorRuntimeMessage+="txLimitsMaxTxn ";

			if(jsonObject.has(TX_LIMITS_MAX_DAY)){
				Double txLimitsMaxDayTemp = Double.parseDouble(jsonObject.getString(TX_LIMITS_MAX_DAY));
				if(txLimitsMaxDayTemp > -1)
					setTxLimitsMaxDay(txLimitsMaxDayTemp);	
				else
					errorRuntimeMessage+="txLimitsMaxDay ";
			}else
				errorRuntimeMessage+="txLimitsMaxDay ";
			
			if(jsonObject.has(TX_LIMITS_MAX_MONTH)){
				Double txLimitsMaxMonthTemp = Double.parseDouble(jsonObject.getString(TX_LIMITS_MAX_MONTH));
				if(txLimitsMaxMonthTemp > -1)
					setTxLimitsMaxMonth(txLimitsMaxMonthTemp);	
				else
					errorRuntimeMessage+="txLimitsMaxMonth ";
			}else
				errorRuntimeMessage+="txLimitsMaxMonth ";
			
			if(jsonObject.has(TX_AREA_DESCRIPTION))
				setTxAreaDescription(jsonObject.getString(TX_AREA_DESCRIPTION));
			else
				errorRuntimeMessage+="txAreaDescription ";
			
			// As with activeUsers, getInt is read twice, and only values of 0 or more are stored.
			if(jsonObject.has(TX_AREA_LIMIT))
				if(jsonObject.getInt(TX_AREA_LIMIT) > -1)
					setTxAreaLimit(jsonObject.getInt(TX_AREA_LIMIT));
				else
					errorRuntimeMessage+="txAreaLimit ";
			else
				errorRuntimeMessage+="txAreaLimit ";			
			
			// E-mail is optional: an absent key stores an empty string, not null.
			if(jsonObject.has(E_MAIL))
				setEmail(jsonObject.getString(E_MAIL));
			else
				setEmail("");
			
			// All failures are reported together, e.g. "txLimitsMaxDay txAreaLimit is(are)
			// required field(s)." Fields that parsed before are left set, with no reset.
			if(errorRuntimeMessage.length() > 0){
				errorRuntimeMessage += "is(are) required field(s).";
				throw new RuntimeException(errorRuntimeMessage);
			}
			
		} catch (JSONException e) {
			System.out.println("TerminalDataResponse.fromJson (error) : " + e.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}
		catch (RuntimeException rte) {
			throw new RuntimeException(rte.getMessage());
		} 
	}	
	
	public String toString() {
		  // Only three fields appear here, so two responses with different limits can print the
		  // same.
		  return getActiveUsers()+"-"+getPrintingTerminalAlias()+"-"+getTerminalInternalKey();  
	}
}
