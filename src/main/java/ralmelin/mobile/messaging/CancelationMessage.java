/*
 * Carries a cancellation request: authorization number, amount, retrieval reference code, user,
 * tracing number, POS entry mode, currency code, capx and a latitude/longitude pair, some exposed
 * through getters overridden from ApprovableMessage. toJSON writes every field under its short
 * key. fromJSON validates as it reads, collecting the names of missing required fields and
 * throwing once after all keys are checked. On a runtime failure during parsing, it clears the
 * authorization number, amount, reference code and user before rethrowing.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CancelationMessage extends ApprovableMessage implements JSONAble{
	private String
	authorizationNumber, 
	retrievalReferenceCode, 
	user,
	numberTracing,
	posEntryMode,
	currencyCode,
	capx,
	latitud, longitud;
	
	private double amount;
	
	private final String
	RETRIEVAL_REFERENCE_CODE 		= "rrc", 
	AUTHORIZATION_NUMBER 			= "an", 
	NUMBER_TRACING 					= "ns", 
	AMOUNT 							= "am",
	USER 							= "us",
	POS_ENTRY_MODE 					= "pe",
	CURRENCY_CODE 					= "cc",
	CAPX							= "capx",
	LATITUD							= "lt",
	LONGITUD 						= "lg";
	
	
	@Override
	public String getLatitud() {
		return latitud;
	}
    
    @Override
	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public CancelationMessage() {
		// -1 marks an unset amount. It lies outside what fromJSON accepts, which is only zero
		// and above.
		amount = -1;
	}

	public String getCapx() {
		return capx;
	}

	public void setCapx(String capx) {
		this.capx = capx;
	}
	@Override
	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getPosEntryMode() {
		return posEntryMode;
	}

	public void setPosEntryMode(String posEntryMode) {
		this.posEntryMode = posEntryMode;
	}
	
	public String getNumberTracing() {
		return numberTracing;
	}

	public void setNumberTracing(String numberTracing) {
		this.numberTracing = numberTracing;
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

	public void setRetrievalReferenceCode(String retrievalReferenceCode) {
		this.retrievalReferenceCode = retrievalReferenceCode;
	}
	@Override
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}
	@Override
	public Double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public String toJSON() {
	
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put(AUTHORIZATION_NUMBER, 		getAuthorizationNumber());
			// The amount is put as a number, so an instance that never received one writes its -1
			// value.
			jsonObject.put(AMOUNT, 						getAmount());
			jsonObject.put(RETRIEVAL_REFERENCE_CODE, 	getRetrievalReferenceCode());
			jsonObject.put(USER, 						getUser());
			jsonObject.put(NUMBER_TRACING, 				getNumberTracing());
			jsonObject.put(POS_ENTRY_MODE, 				getPosEntryMode());
			jsonObject.put(CURRENCY_CODE, 				getCurrencyCode());
			jsonObject.put(CAPX, 						getCapx());
			jsonObject.put(LATITUD, 					getLatitud());
			jsonObject.put(LONGITUD, 					getLongitud());
		}catch (Exception e) {
			System.out.println(e.getMessage());
			throw new RuntimeException("Message couldn't be builded");
		}
		
		return jsonObject.toString();	
	}
	
	public void fromJSON(String jsonString) {
		try {
			
			JSONObject jsonObject = new JSONObject(jsonString);
			// Collects the names of missing or invalid required fields, each followed by a space,
			// so one exception reports them all.
			String errorRuntimeMessage = "";
			
			if(jsonObject.has(AUTHORIZATION_NUMBER)){
				setAuthorizationNumber(jsonObject.getString(AUTHORIZATION_NUMBER));
			}else{
				errorRuntimeMessage = "authorizationNumber ";
			}
			if(jsonObject.has(AMOUNT)){
				// A non-numeric amount throws NumberFormatException, a RuntimeException, so it
				// ends in the clearing catch below instead of being listed by name.
				Double tempAmount = Double.parseDouble(jsonObject.getString(AMOUNT));
				// 0 is accepted, while -0.5, -1 and NaN are rejected.
				if(tempAmount >= 0){
					setAmount(tempAmount);
				}else{
					errorRuntimeMessage += ("amount ");
				}
			}else{
				errorRuntimeMessage += ("amount ");
			}
			if(jsonObject.has(RETRIEVAL_REFERENCE_CODE)){
				setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
			}else{
				errorRuntimeMessage += ("retrievalReferenceCode ");
			}
			if(jsonObject.has(USER)){
				setUser(jsonObject.getString(USER));
			}else{
				errorRuntimeMessage += ("user ");
			}
			
			if(jsonObject.has(CURRENCY_CODE)){
				setCurrencyCode(jsonObject.getString(CURRENCY_CODE));
			}else{
				errorRuntimeMessage += ("currencyCode ");
			}
			
			// capx, lt and lg are optional and default to "0", "0.0" and "0.0"; they are set
			// before the required posEntryMode and numberTracing are checked.
			if(jsonObject.has(CAPX)){
				setCapx(jsonObject.getString(CAPX));
			}else{
				setCapx("0");
			}
			
			if(jsonObject.has(LATITUD)){
				setLatitud(jsonObject.getString(LATITUD));
			}else{
				setLatitud("0.0");
			}
			
			if(jsonObject.has(LONGITUD)){
				setLongitud(jsonObject.getString(LONGITUD));
			}else{
				setLongitud("0.0");
			}
			
			
			if(jsonObject.has(POS_ENTRY_MODE)){
				setPosEntryMode(jsonObject.getString(POS_ENTRY_MODE));
			}else{
				errorRuntimeMessage += ("posEntryMode ");
			}
			if(jsonObject.has(NUMBER_TRACING)){
				setNumberTracing(jsonObject.getString(NUMBER_TRACING));
			}else{
				errorRuntimeMessage += ("numberTracing ");
			}
			
			// Input lacking us and cc produces "user currencyCode is(are) required field(s)." As a
			// RuntimeException, it lands in the second catch below.
			if(errorRuntimeMessage.length() > 0){
				errorRuntimeMessage += "is(are) required field(s)." ;
				throw new RuntimeException(errorRuntimeMessage);
			}
		}catch(JSONException e){
			System.out.println("CancelattionMessage.fromJson (error) : " + e.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}catch(RuntimeException rte) {
			setAuthorizationNumber(null);
			setAmount(Double.NaN);
			setRetrievalReferenceCode(null);
			setUser(null);
			throw new RuntimeException(rte.getMessage());
		}
	}
	
	public String toString(){
		return getRetrievalReferenceCode() + "-" + 
				getAuthorizationNumber() + "-" + 
				getAmount() + "-" + 
				getUser() +
				"-";
	}
	/**
	 * Returns numberTracing for the overridden getTracingNumber.
	 */
	@Override
	public String getTracingNumber() {
		return getNumberTracing();
	}
}
