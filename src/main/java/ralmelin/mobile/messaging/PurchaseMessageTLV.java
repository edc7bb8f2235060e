/*
 * Converts a purchase request between this object and a flat JSON object keyed by short codes.
 * toJSON writes every field under its key. fromJSON parses the text and calls one private overload
 * per field; each reads its key, stores the value through the public setter, and appends a Spanish
 * tag to a shared StringBuilder when a required key is missing or a value fails to convert. Only
 * after all nineteen fields have been tried does a non-empty builder raise one RuntimeException
 * listing every problem, so one bad field does not hide the others. Fields read before that
 * exception keep their new values.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PurchaseMessageTLV implements JSONAble
{
	/**
	 * Keys shared by toJSON and fromJSON, so renaming one changes the message format in both
	 * directions at once.
	 */
	private static final String POS_ENTRY_MODE="pe";
	private static final String MSR1 ="msr1";
	private static final String MSR2 ="msr2";
	private static final String MSR3 ="msr3";
	private static final String AMOUNT="am";
	private static final String FEE_AMOUNT="fam";
	private static final String USER="us";
	private static final String LATITUD="lt";
	private static final String LONGITUD="lg";
	private static final String RETRIEVAL_REFERENCE_CODE="rrc";
	private static final String CURRENCY_CODE="cc";
	private static final String PLAN_ID="pid";
	private static final String QTY_PAY="qpy";
	private static final String GRACE_NUMBER="gnu";
	private static final String LIQUIDATION="liq";
	private static final String CVC="cvc";
	private static final String REFERENCE_ONE="ref1";
	private static final String REFERENCE_TWO="ref2";
	private static final String EMV_TAGS="tlv";
	
	/**
	 * Used when the liquidation key is absent on input, because the reader for that key leaves the
	 * field untouched in that case.
	 */
	private static final String DEFAULT_DRAFT_CAPTURE="1";
	
	/**
	 * The int fields default to 0 and stay 0 when their optional keys are absent, which toJSON
	 * then writes out as 0.
	 */
	private int posEntryMode;
	private Double amount;
	/**
	 * Starts at 0 so the fee stays zero when the optional fee key is missing, and toJSON still
	 * emits a number for it.
	 */
	private Double feeAmount=new Double(0);
	private String user;
	private String latitud;
	private String longitud;
	private String retrievalReferenceCode;
	private String currencyCode;
	private int planID;
	private int quantityPay;
	private int graceNumber;
	private String liquidation=DEFAULT_DRAFT_CAPTURE;
	private String cvc;
	private String reference1;
	private String reference2;
	private String emvTags;
	private String msr1;
	private String msr2;
	private String msr3;
	
	public Double getAmount()
	{
		return amount;
	}
	public void setAmount(Double amount)
	{
		this.amount = amount;
	}
	/**
	 * The required amount is read as text and parsed with Double.valueOf, so "12.50" gives 12.5
	 * while "12,50" throws NumberFormatException and is recorded as FORMATO_INCORRECTO. A missing
	 * key is recorded as REQUERIDA. On either error the field keeps its previous value.
	 */
	private void setAmount(JSONObject json,StringBuilder errorMessage)
	{
		if(json.has(AMOUNT))
		{
			try
			{
			  setAmount(Double.valueOf(json.getString(AMOUNT)));	
			}
			catch(java.lang.NumberFormatException nfe)
			{
				nfe.printStackTrace(System.err);
				errorMessage.append("Cantidad(FORMATO_INCORRECTO) ");
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Cantidad(FORMATO_INCORRECTO_JSON) ");
			}
		}
		else
			errorMessage.append("Cantidad(REQUERIDA) ");
	}
	
	public Double getFeeAmount() {
		return feeAmount;
	}
	public void setFeeAmount(Double feeAmount) {
		this.feeAmount = feeAmount;
	}
	/**
	 * Optional: when the key is absent no tag is added and the fee keeps its current value, 0 on a
	 * new object.
	 */
	private void setFeeAmount(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(FEE_AMOUNT))
		{
			try
			{
			  setFeeAmount(Double.valueOf(json.getString(FEE_AMOUNT)));	
			}
			catch(java.lang.NumberFormatException nfe)
			{
				nfe.printStackTrace(System.err);
				errorMessage.append("Propina(FORMATO_INCORRECTO) ");
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Propina(FORMATO_INCORRECTO_JSON) ");
			}
		}
	}
	public int getPosEntryMode()
	{
		return posEntryMode;
	}
	public void setPosEntryMode(int posEntryMode)
	{
		this.posEntryMode = posEntryMode;
	}
	/**
	 * Required and read with getInt; whatever getInt rejects is recorded as FORMATO_INCORRECTO,
	 * and a missing key adds the Requerido tag.
	 */
	private void setPosEntryMode(JSONObject json,StringBuilder errorMessage)
	{
		if(json.has(POS_ENTRY_MODE))
		{
			try
			{
				setPosEntryMode(json.getInt(POS_ENTRY_MODE));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("POSEntryMode(FORMATO_INCORRECTO) ");
			}
		}
		else
			errorMessage.append("POSEntryMode(Requerido) ");
	}

	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	/**
	 * The string fields user, latitud, longitud, retrievalReferenceCode and currencyCode follow
	 * the same rule: a missing key adds a REQUERIDO tag, and a value getString cannot return adds
	 * FORMATO_INCORRECTO.
	 */
	private void setUser(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(USER))
		{
			try
			{
				setUser(json.getString(USER));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Usuario(FORMATO_INCORRECTO) ");
			}
		}
		else
			errorMessage.append("Usuario(REQUERIDO) ");
	}
	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	private void setLatitud(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(LATITUD))
		{
			try
			{
				setLatitud(json.getString(LATITUD));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Latitud(FORMATO_INCORRECTO) ");
			}
		}
		else
			errorMessage.append("Latitud(REQUERIDO) ");
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	private void setLongitud(JSONObject json, StringBuilder errorMessage)
	{
		if(json.has(LONGITUD))
		{
			try
			{
				setLongitud(json.getString(LONGITUD));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Longitud(FORMATO_INCORRECTO) ");
			}
		}
		else
			errorMessage.append("Longitud(REQUERIDO) ");
	}
	public String getRetrievalReferenceCode() {
		return retrievalReferenceCode;
	}
	public void setRetrievalReferenceCode(String retrievalReferenceCode) {
		this.retrievalReferenceCode = retrievalReferenceCode;
	}
	private void setRetrievalReferenceCode(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(RETRIEVAL_REFERENCE_CODE))
		{
			try
			{
				setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("RRC(FORMATO_INCORRECTO) ");
			}
		}
		else
			errorMessage.append("RRC(REQUERIDO) ");
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	private void setCurrencyCode(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(CURRENCY_CODE))
		{
			try
			{
				setCurrencyCode(json.getString(CURRENCY_CODE));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Moneda(FORMATO_INCORRECTO) ");
			}
		}
		else
			errorMessage.append("Moneda(REQUERIDO) ");
	}
	public int getPlanID() {
		return planID;
	}
	public void setPlanID(int planID) {
		this.planID = planID;
	}
	/**
	 * Like quantityPay and graceNumber, an optional int: when absent, no tag is added and the
	 * field stays at 0.
	 */
	private void setPlanID(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(PLAN_ID))
		{
			try
			{
				setPlanID(json.getInt(PLAN_ID));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("PlanID(FORMATO_INCORRECTO) ");
			}
		}
	}
	public int getQuantityPay() {
		return quantityPay;
	}
	public void setQuantityPay(int quantityPay) {
		this.quantityPay = quantityPay;
	}
	private void setQuantityPay(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(QTY_PAY))
		{
			try
			{
				setQuantityPay(json.getInt(QTY_PAY));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Numero de Pagos(FORMATO_INCORRECTO) ");
			}
		}
	}
	public int getGraceNumber() {
		return graceNumber;
	}
	public void setGraceNumber(int graceNumber) {
		this.graceNumber = graceNumber;
	}
	private void setGraceNumber(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(GRACE_NUMBER))
		{
			try
			{
				setGraceNumber(json.getInt(GRACE_NUMBER));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Periodo de Gracia(FORMATO_INCORRECTO) ");
			}
		}
	}
	public String getLiquidation() {
		return liquidation;
	}
	public void setLiquidation(String liquidation) {
		this.liquidation = liquidation;
	}
	/**
	 * Optional; when absent, the field keeps DEFAULT_DRAFT_CAPTURE, "1", on a new object.
	 */
	private void setLiquidation(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(LIQUIDATION))
		{
			try
			{
				setLiquidation(json.getString(LIQUIDATION));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Liquidacion(FORMATO_INCORRECTO) ");
			}
		}
	}
	public String getCvc() {
		return cvc;
	}
	public void setCvc(String cvc) {
		this.cvc = cvc;
	}
	/**
	 * The optional readers from here to the end (cvc, references, EMV tags, the three MSR keys)
	 * add a tag only on a conversion failure, never for absence.
	 */
	private void setCvc(JSONObject json, StringBuilder errorMessage) 
	{
		if(json.has(CVC))
		{
			try
			{
				setCvc(json.getString(CVC));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Cvc(FORMATO_INCORRECTO) ");
			}
		}
	}
	public String getReference1() {
		return reference1;
	}
	public void setReference1(String reference1) {
		this.reference1 = reference1;
	}
	private void setReference1(JSONObject json, StringBuilder errorMessage)
	{
		if(json.has(REFERENCE_ONE))
		{
			try
			{
				setReference1(json.getString(REFERENCE_ONE));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Referencia1(FORMATO_INCORRECTO) ");
			}
		}
	}
	public String getReference2() {
		return reference2;
	}
	public void setReference2(String reference2) {
		this.reference2 = reference2;
	}
	private void setReference2(JSONObject json, StringBuilder errorMessage)
	{
		if(json.has(REFERENCE_TWO))
		{
			try
			{
				setReference2(json.getString(REFERENCE_TWO));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Referencia2(FORMATO_INCORRECTO) ");
			}
		}
	}
	public String getEmvTags() {
		return emvTags;
	}
	public void setEmvTags(String emvTags) {
		this.emvTags = emvTags;
	}
	private void setEmvTags(JSONObject json, StringBuilder errorMessage)
	{
		if(json.has(EMV_TAGS))
		{
			try
			{
				setEmvTags(json.getString(EMV_TAGS));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("Tags EMV(FORMATO_INCORRECTO) ");
			}
		}
	}
	public String getMsr1() {
		return msr1;
	}
	public void setMsr1(String msr1) {
		this.msr1 = msr1;
	}
	private void setMsr1(JSONObject json, StringBuilder errorMessage)
	{
		if(json.has(MSR1))
		{
			try
			{
				setMsr1(json.getString(MSR1));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("MSR1(FORMATO_INCORRECTO) ");
			}
		}
	}
	public String getMsr2() {
		return msr2;
	}
	public void setMsr2(String msr2) {
		this.msr2 = msr2;
	}
	private void setMsr2(JSONObject json, StringBuilder errorMessage)
	{
		if(json.has(MSR2))
		{
			try
			{
				setMsr2(json.getString(MSR2));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("MSR2(FORMATO_INCORRECTO) ");
			}
		}
	}
	public String getMsr3() {
		return msr3;
	}
	public void setMsr3(String msr3) {
		this.msr3 = msr3;
	}
	private void setMsr3(JSONObject json, StringBuilder errorMessage)
	{
		if(json.has(MSR3))
		{
			try
			{
				setMsr3(json.getString(MSR3));
			}
			catch (JSONException jsone)
			{
				jsone.printStackTrace(System.err);
				errorMessage.append("MSR3(FORMATO_INCORRECTO) ");
			}
		}
	}
	/**
	 * Writes the fields in a fixed order. Any exception from put is printed and replaced by a
	 * RuntimeException with a generic message that does not carry the original exception as its
	 * cause.
	 */
	@Override
	public String toJSON() 
	{
		JSONObject json=new JSONObject();
		try
		{
			json.put(AMOUNT,getAmount());
			json.put(FEE_AMOUNT,getFeeAmount());
			json.put(POS_ENTRY_MODE, getPosEntryMode());
			json.put(USER, getUser());
			json.put(LATITUD,getLatitud());
			json.put(LONGITUD,getLongitud());
			json.put(RETRIEVAL_REFERENCE_CODE,getRetrievalReferenceCode());
			json.put(CURRENCY_CODE,getCurrencyCode());
			json.put(PLAN_ID, getPlanID());
			json.put(QTY_PAY, getQuantityPay());
			json.put(GRACE_NUMBER, getGraceNumber());
			json.put(LIQUIDATION, getLiquidation());
			json.put(CVC,getCvc());
			json.put(REFERENCE_ONE, getReference1());
			json.put(REFERENCE_TWO, getReference2());
			json.put(EMV_TAGS, getEmvTags());
			json.put(MSR1, getMsr1());
			json.put(MSR2, getMsr2());
			json.put(MSR3, getMsr3());
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			throw new RuntimeException("No fue posible construir el mensaje, revisar los datos");
		}
		return json.toString();
	}
	

	/**
	 * A JSONException from parsing the text becomes IllegalArgumentException. The validation
	 * RuntimeException thrown inside the try is not a JSONException, so it reaches the caller
	 * unchanged.
	 */
	@Override
	public void fromJSON(String jsonStr) 
	{
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			StringBuilder errorMessage=new StringBuilder();
			
			// The call order fixes the order of tags in the message. For {"am":"x","us":"u"} the
			// message is "Cantidad(FORMATO_INCORRECTO) POSEntryMode(Requerido) Latitud(REQUERIDO)
			// Longitud(REQUERIDO) RRC(REQUERIDO) Moneda(REQUERIDO) ". The missing fee adds
			// nothing, and user is stored.
			setAmount(json, errorMessage);
			setFeeAmount(json, errorMessage);
			setPosEntryMode(json,errorMessage);
			setUser(json,errorMessage);
			setLatitud(json,errorMessage);
			setLongitud(json, errorMessage);
			setRetrievalReferenceCode(json,errorMessage);
			setCurrencyCode(json, errorMessage);
			setPlanID(json, errorMessage);
			setQuantityPay(json, errorMessage);
			setGraceNumber(json, errorMessage);
			setLiquidation(json, errorMessage);
			setCvc(json, errorMessage);
			setReference1(json, errorMessage);
			setReference2(json, errorMessage);
			setEmvTags(json, errorMessage);
			setMsr1(json, errorMessage);
			setMsr2(json, errorMessage);
			setMsr3(json, errorMessage);
			// Each tag ends in a space, so any recorded problem makes the length positive and the
			// message keeps a trailing space.
			if(errorMessage.toString().length()>0)
				throw new RuntimeException(errorMessage.toString());
		}
		catch (JSONException jex)
		{
			jex.printStackTrace(System.err);
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}
	}
}
