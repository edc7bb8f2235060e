/*
 * Decodes a four-hex-digit Application Usage Control value into sixteen boolean flags, eight per
 * byte. The constructor and setAppUssageCtrlByte1 both clear every flag. The setter then expands
 * the hex text to a sixteen-character binary string through stringHextoBinary and raises each flag
 * whose character is '1', filling the flags of both bytes. Callers read the results through the
 * isByteNbitM getters.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

import java.math.BigInteger;

public class AppUssageCtrlHelper {
	
	
	private static final String TAG = AppUssageCtrlHelper.class.getSimpleName();
	
	/**
	 * Flags for the first two hex digits; byte1bit8 is the most significant bit of the whole
	 * value.
	 */
	private boolean byte1bit1;
	private boolean byte1bit2;
	private boolean byte1bit3;
	private boolean byte1bit4;
	private boolean byte1bit5;
	private boolean byte1bit6;
	private boolean byte1bit7;
	private boolean byte1bit8;
	
	/**
	 * Flags for the last two hex digits; byte2bit8 comes from binary character 8.
	 */
	private boolean byte2bit1;
	private boolean byte2bit2;
	private boolean byte2bit3;
	private boolean byte2bit4;
	private boolean byte2bit5;
	private boolean byte2bit6;
	private boolean byte2bit7;
	private boolean byte2bit8;	
	
	
	public AppUssageCtrlHelper(){
		initBits();
	}
	
	private void initBits()
	{
		setByte1bit8(false);
		setByte1bit7(false);
		setByte1bit6(false);
		setByte1bit5(false);
		
		setByte1bit4(false);
		setByte1bit3(false);
		setByte1bit2(false);
		setByte1bit1(false);
		
		
		setByte2bit8(false);
		setByte2bit7(false);
		setByte2bit6(false);
		setByte2bit5(false);
		
		setByte2bit4(false);
		setByte2bit3(false);
		setByte2bit2(false);
		setByte2bit1(false);
		
	}	
	
	/*
	 * AUC (Application Usage Control), given as 4 hex digits.
	 * Both bytes are split into bits 8 (most significant) to 1.
	 */
public void setAppUssageCtrlByte1( String vauc) {
	// Resetting first stops flags from a previous value from surviving, and if the length is not
	// 4, all sixteen stay false.
	initBits();

	if( vauc.length() == 4){

		// For "0080" this yields "0000000010000000".
		String aipBin = stringHextoBinary(vauc);

		Log.d(TAG, "aipBin: "+aipBin );

		// Characters 0 to 7 map to byte 1, from bit8 down to bit1.
		if (aipBin.substring(0,1).equals("1")){
			setByte1bit8(true);
		}

		if (aipBin.substring(1,2).equals("1")){
			setByte1bit7(true);
		}

		if (aipBin.substring(2,3).equals("1")){
			setByte1bit6(true);
		}

		if (aipBin.substring(3,4).equals("1")){
			setByte1bit5(true);
		}

		if (aipBin.substring(4,5).equals("1")){
			setByte1bit4(true);
		}

		if (aipBin.substring(5,6).equals("1")){
			setByte1bit3(true);
		}

		if (aipBin.substring(6,7).equals("1")){
			setByte1bit2(true);
		}

		if (aipBin.substring(7,8).equals("1")){
			setByte1bit1(true);
		}
		
		// Characters 8 to 15 map to byte 2; with "0080" only character 8 is '1', so byte2bit8 is
		// the only flag set.
		if (aipBin.substring(8,9).equals("1")){
			setByte2bit8(true);
		}

		if (aipBin.substring(9,10).equals("1")){
			setByte2bit7(true);
		}

		if (aipBin.substring(10,11).equals("1")){
			setByte2bit6(true);
		}

		if (aipBin.substring(11,12).equals("1")){
			setByte2bit5(true);
		}

		if (aipBin.substring(12,13).equals("1")){
			setByte2bit4(true);
		}

		if (aipBin.substring(13,14).equals("1")){
			setByte2bit3(true);
		}

		if (aipBin.substring(14,15).equals("1")){
			setByte2bit2(true);
		}

		if (aipBin.substring(15,16).equals("1")){
			setByte2bit1(true);
		}
	}   
}
	
	// Converts a hex string into a binary string left-padded with zeros to 4 bits per hex digit
	private String stringHextoBinary(String s) {
		String sBinario = "";
		// The zero prefix is cut from this string, so at most 24 padding zeros can be added.
		String sAuxiliar = "000000000000000000000000";
		
		if (s.length()>0){
			int iLongitud = s.length()*4;
			System.out.println("Longitud del string: "+s.length());
			BigInteger myInt = new BigInteger(s, 16);
			String myBinary = myInt.toString(2);
			System.out.println("myBinary: "+myBinary);
			
			// Example: "0080" gives iLongitud 16 and myBinary "10000000" of 8 characters, so 8
			// zeros are prefixed; non-hex text throws NumberFormatException from BigInteger.
			sBinario = sAuxiliar.substring(0, iLongitud- myBinary.length())+myBinary;
		}
		
		return sBinario;
	}	

	public boolean isByte1bit8() 
	{
		return byte1bit8;
	}

	private void setByte1bit8(boolean bit8)
	{
		this.byte1bit8 = bit8;
	}

	public boolean isByte1bit7()
	{
		return byte1bit7;
	}

	private void setByte1bit7(boolean bit7) 
	{
		this.byte1bit7 = bit7;
	}

	public boolean isByte1bit6() 
	{
		return byte1bit6;
	}

	private void setByte1bit6(boolean bit6) 
	{
		this.byte1bit6 = bit6;
	}

	public boolean isByte1bit5()
	{
		return byte1bit5;
	}

	private void setByte1bit5(boolean bit5) {
		this.byte1bit5 = bit5;
	}

	public boolean isByte1bit4() 
	{
		return byte1bit4;
	}

	private void setByte1bit4(boolean bit4)
	{
		this.byte1bit4 = bit4;
	}

	public boolean isByte1bit3()
	{
		return byte1bit3;
	}

	private void setByte1bit3(boolean bit3) 
	{
		this.byte1bit3 = bit3;
	}

	public boolean isByte1bit2() 
	{
		return byte1bit2;
	}

	private void setByte1bit2(boolean bit2) 
	{
		this.byte1bit2 = bit2;
	}

	public boolean isByte1bit1() 
	{
		return byte1bit1;
	}

	private void setByte1bit1(boolean bit1) 
	{
		this.byte1bit1 = bit1;
	}

	public boolean isByte2bit8() 
	{
		return byte2bit8;
	}

	private void setByte2bit8(boolean byte2bit8)
	{
		this.byte2bit8 = byte2bit8;
	}

	public boolean isByte2bit7() 
	{
		return byte2bit7;
	}

	private void setByte2bit7(boolean byte2bit7) 
	{
		this.byte2bit7 = byte2bit7;
	}

	public boolean isByte2bit6() 
	{
		return byte2bit6;
	}

	private void setByte2bit6(boolean byte2bit6) 
	{
		this.byte2bit6 = byte2bit6;
	}

	public boolean isByte2bit5() 
	{
		return byte2bit5;
	}

	private void setByte2bit5(boolean byte2bit5)
	{
		this.byte2bit5 = byte2bit5;
	}

	public boolean isByte2bit4() 
	{
		return byte2bit4;
	}

	private void setByte2bit4(boolean byte2bit4) 
	{
		this.byte2bit4 = byte2bit4;
	}

	public boolean isByte2bit3()
	{
		return byte2bit3;
	}

	private void setByte2bit3(boolean byte2bit3) 
	{
		this.byte2bit3 = byte2bit3;
	}

	public boolean isByte2bit2() 
	{
		return byte2bit2;
	}

	private void setByte2bit2(boolean byte2bit2)
	{
		this.byte2bit2 = byte2bit2;
	}

	public boolean isByte2bit1() 
	{
		return byte2bit1;
	}

	private void setByte2bit1(boolean byte2bit1) 
	{
		this.byte2bit1 = byte2bit1;
	}
	
}
