/*
 * Holds a voucher's customer name, e-mail, POS reference, authorization number and signature
 * bytes, and converts them to and from JSON. The signature travels as text: getSignAsString maps
 * each byte to one ISO-8859-1 character, and setSignAsString maps the characters back, so the
 * bytes come back unchanged.
 */
package ralmelin.mobile.messaging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.me.JSONObject;

public class AuthorizedVoucherMessage  extends Message implements JSONAble{
	private String customerName;
 
	
	private String email;
	
	
	
	/**
	 * Stays null until setSign, or fromJSON with an "sg" key, assigns it.
	 */
	private byte[] sign;
	
	private String referencePOS, authorizationNumber;
	
	private final String
	CUSTOMER_NAME 			= "cn", 
	REFERENCE_POS 			= "rp", 
	AUTHORIZATION_NUMBER 	= "an",
	E_MAIL					= "em",
	SIGN 					= "sg";
			
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getCustomerName() {
		return customerName;
	}
	
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	
	public String getReferencePOS() {
		return referencePOS;
	}
	
	public void setReferencePOS(String referencePOS) {
		this.referencePOS = referencePOS;
	}
	
	public String getAuthorizationNumber() {
		return authorizationNumber;
	}
	
	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}
	
	public byte[] getSign() {
		return sign;
	}

	public void setSign(byte[] sign) {
		this.sign = sign;
	}
	
	
	
	/**
	 * A null value leaves the current sign unchanged. Other values are stored as the string's
	 * bytes, one per character (ISO-8859-1), as getSignAsString writes them.
	 */
	private void setSignAsString(String signAsString) {
		if(signAsString == null){
			
			System.out.println("empty sign");
			
		}else{
			this.sign = signAsString.getBytes(StandardCharsets.ISO_8859_1);
		}
	}

	// appends the sign 54 bytes at a time, one character per byte (ISO-8859-1)
	public String getSignAsString(){
		// The buffer only sets the chunk size; the result equals converting the whole array at
		// once.
		byte[] inputBuffer = new byte[54];
		int len;
		StringBuilder sb = new StringBuilder();

		// sign must be non-null. For example, 120 bytes are read as 54, 54 and 12, and an empty
		// array gives "".
		ByteArrayInputStream baInputStream = new ByteArrayInputStream(sign);

		do {
			try {
				len = baInputStream.read(inputBuffer);
			} catch (IOException ex) {
				System.out.println(ex);
				len = 0;
			}
			
			if (len > 0) {
				sb.append(new String(inputBuffer, 0, len, StandardCharsets.ISO_8859_1));
			}
		} while (len > 0);
		
		return sb.toString();
	}
	
	@Override
	public String toJSON() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			
			jsonObject.put(CUSTOMER_NAME, getCustomerName());
			
			jsonObject.put(E_MAIL, getEmail());
			jsonObject.put(REFERENCE_POS, getReferencePOS());
			jsonObject.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
			// With no sign set, getSignAsString throws a NullPointerException, which the catch
			// below prints; sg is put last, so the keys put earlier remain and "sg" is simply
			// absent.
			jsonObject.put(SIGN, getSignAsString());
			
		}catch (Exception e) {
			System.out.println(e.getMessage());
		}
			
		return jsonObject.toString();
	}

	@Override
	public void fromJSON(String jsonString) {
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			// Missing cn, rp, an and em become null, while a missing sg passes null to
			// setSignAsString, which keeps the previous signature.
			setCustomerName(jsonObject.has(CUSTOMER_NAME) ? jsonObject.getString(CUSTOMER_NAME) : null);
			setReferencePOS(jsonObject.has(REFERENCE_POS) ? jsonObject.getString(REFERENCE_POS) : null);
			setAuthorizationNumber(jsonObject.has(AUTHORIZATION_NUMBER) ? jsonObject.getString(AUTHORIZATION_NUMBER) : null);
			setSignAsString(jsonObject.has(SIGN) ? jsonObject.getString(SIGN) : null);
			setEmail(jsonObject.has(E_MAIL) ? jsonObject.getString(E_MAIL) : null);
		 
		}catch(Exception e){
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	/**
	 * Leaves out the signature; null fields print as "null".
	 */
	public String toString(){
		return getCustomerName()+ "-" + 
			   getAuthorizationNumber() + "-" +
			   getReferencePOS() + "-" +
			   getEmail() + "-";
	}
	
 


}
