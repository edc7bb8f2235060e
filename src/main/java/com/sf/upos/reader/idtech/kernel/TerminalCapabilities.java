/*
 * Holds three sets of bit flags: a read-only set filled once from the fixed sTerminalCapabilities
 * string, and two caller-set sets, TSI with two bytes and TVR with five bytes, that are turned
 * back into text on demand. The constructor runs initAtt, which clears every flag. It then
 * converts the constant with UtilsHelper.hexToBin into 24 booleans, or records an error code and
 * message if the conversion does not give 24 characters. Callers then set TSI and TVR flags
 * through public setters and call getTSIResult or getTVRResult. Each rebuilds its string fields
 * from the flags and hands them to UtilsHelper.getHexaFromBinary in groups of four.
 */
package com.sf.upos.reader.idtech.kernel;

/**
 * Flag names follow one pattern: Bn is the byte, counted from 1, and bm is the bit within it. In
 * every string this class reads or builds, b8 is the leftmost position of its byte and b1 the
 * rightmost, so reading order runs b8 down to b1.
 */
public class TerminalCapabilities {
	/**
	 * Stays the empty string set in initAtt unless binaryTermCap finds a binary string of the
	 * wrong length; then it holds that method's message. Its setter is private and only runs
	 * during construction, so the value is fixed once the object exists.
	 */
	private String errorDescription;
	/**
	 * 0 after a successful construction and -20 when the capabilities conversion does not give
	 * exactly 24 characters. No other value is set anywhere in this class, so callers can treat
	 * any nonzero code from getiError as that one failure.
	 */
	private int errorCode;
	//byte 1
	private boolean TermCapB1b1; //bit 1
	private boolean TermCapB1b2; //bit 2
	private boolean TermCapB1b3; //bit 3
	private boolean TermCapB1b4; //bit 4
	private boolean TermCapB1b5; //bit 5
	private boolean TermCapB1b6; //bit 6
	private boolean TermCapB1b7; //bit 7
	private boolean TermCapB1b8; //bit 8
	//byte 2
	private boolean TermCapB2b1; //bit 1
	private boolean TermCapB2b2; //bit 2
	private boolean TermCapB2b3; //bit 3
	private boolean TermCapB2b4; //bit 4
	private boolean TermCapB2b5; //bit 5
	private boolean TermCapB2b6; //bit 6
	private boolean TermCapB2b7; //bit 7
	private boolean TermCapB2b8; //bit 8
	//byte 3
	private boolean TermCapB3b1; //bit 1
	private boolean TermCapB3b2; //bit 2
	private boolean TermCapB3b3; //bit 3
	private boolean TermCapB3b4; //bit 4
	private boolean TermCapB3b5; //bit 5
	private boolean TermCapB3b6; //bit 6
	private boolean TermCapB3b7; //bit 7
	private boolean TermCapB3b8; //bit 8

	//TSI
    private boolean TSIB1b1; //bit 1
    private boolean TSIB1b2; //bit 2
    private boolean TSIB1b3; //bit 3
    private boolean TSIB1b4; //bit 4
    private boolean TSIB1b5; //bit 5
    private boolean TSIB1b6; //bit 6
    private boolean TSIB1b7; //bit 7
    private boolean TSIB1b8; //bit 8
    private boolean TSIB2b1; //bit 1
    private boolean TSIB2b2; //bit 2
    private boolean TSIB2b3; //bit 3
    private boolean TSIB2b4; //bit 4
    private boolean TSIB2b5; //bit 5
    private boolean TSIB2b6; //bit 6
    private boolean TSIB2b7; //bit 7
    private boolean TSIB2b8; //bit 8
    
    //TVR
    private boolean TVRB1b1; //bit 1
    private boolean TVRB1b2; //bit 2
    private boolean TVRB1b3; //bit 3
    private boolean TVRB1b4; //bit 4
    private boolean TVRB1b5; //bit 5
    private boolean TVRB1b6; //bit 6
    private boolean TVRB1b7; //bit 7
    private boolean TVRB1b8; //bit 8
    private boolean TVRB2b1; //bit 1
    private boolean TVRB2b2; //bit 2
    private boolean TVRB2b3; //bit 3
    private boolean TVRB2b4; //bit 4
    private boolean TVRB2b5; //bit 5
    private boolean TVRB2b6; //bit 6
    private boolean TVRB2b7; //bit 7
    private boolean TVRB2b8; //bit 8
    private boolean TVRB3b1; //bit 1
    private boolean TVRB3b2; //bit 2
    private boolean TVRB3b3; //bit 3
    private boolean TVRB3b4; //bit 4
    private boolean TVRB3b5; //bit 5
    private boolean TVRB3b6; //bit 6
    private boolean TVRB3b7; //bit 7
    private boolean TVRB3b8; //bit 8
    private boolean TVRB4b1; //bit 1
    private boolean TVRB4b2; //bit 2
    private boolean TVRB4b3; //bit 3
    private boolean TVRB4b4; //bit 4
    private boolean TVRB4b5; //bit 5
    private boolean TVRB4b6; //bit 6
    private boolean TVRB4b7; //bit 7
    private boolean TVRB4b8; //bit 8
    private boolean TVRB5b1; //bit 1
    private boolean TVRB5b2; //bit 2
    private boolean TVRB5b3; //bit 3
    private boolean TVRB5b4; //bit 4
    private boolean TVRB5b5; //bit 5
    private boolean TVRB5b6; //bit 6
    private boolean TVRB5b7; //bit 7
    private boolean TVRB5b8; //bit 8
    
    //Variables R (Response) TVR y TSI
    private String sTVRB1b1;
    private String sTVRB1b2;
    private String sTVRB1b3;
    private String sTVRB1b4;
    private String sTVRB1b5;
    private String sTVRB1b6;
    private String sTVRB1b7;
    private String sTVRB1b8;
    private String sTVRB2b1;
    private String sTVRB2b2;
    private String sTVRB2b3;
    private String sTVRB2b4;
    private String sTVRB2b5;
    private String sTVRB2b6;
    private String sTVRB2b7;
    private String sTVRB2b8;
    private String sTVRB3b1;
    private String sTVRB3b2;
    private String sTVRB3b3;
    private String sTVRB3b4;
    private String sTVRB3b5;
    private String sTVRB3b6;
    private String sTVRB3b7;
    private String sTVRB3b8;
    private String sTVRB4b1;
    private String sTVRB4b2;
    private String sTVRB4b3;
    private String sTVRB4b4;
    private String sTVRB4b5;
    private String sTVRB4b6;
    private String sTVRB4b7;
    private String sTVRB4b8;
    private String sTVRB5b1;
    private String sTVRB5b2;
    private String sTVRB5b3;
    private String sTVRB5b4;
    private String sTVRB5b5;
    private String sTVRB5b6;
    private String sTVRB5b7;
    private String sTVRB5b8;
    private String sTSIB1b1;
    private String sTSIB1b2;
    private String sTSIB1b3;
    private String sTSIB1b4;
    private String sTSIB1b5;
    private String sTSIB1b6;
    private String sTSIB1b7;
    private String sTSIB1b8;
    private String sTSIB2b1;
    private String sTSIB2b2;
    private String sTSIB2b3;
    private String sTSIB2b4;
    private String sTSIB2b5;
    private String sTSIB2b6;
    private String sTSIB2b7;
    private String sTSIB2b8;
		
	/**
	 * All state comes from initAtt. Once the constructor returns, the TermCap flags and both error
	 * fields cannot change, because their setters are private and only initAtt and binaryTermCap
	 * call them.
	 */
	public TerminalCapabilities(){
		initAtt();
	}
	
	/**
	 * Expands the capabilities string into the 24 TermCap flags, eight per byte, and only ever
	 * sets flags to true. It relies on initAtt having cleared them first, so a "0" (or any
	 * character other than "1") leaves a flag false rather than keeping an older value.
	 */
	private void binaryTermCap(){
		//Hexadecimal a binario
		String sTermCapBin = UtilsHelper.hexToBin(sTerminalCapabilities);
		// The three-byte layout below needs exactly 24 characters. Shorter text would make
		// substring throw StringIndexOutOfBoundsException, and longer text would be read only in
		// part, so any other length is reported instead. On this branch every TermCap flag stays
		// false from initAtt. If hexToBin returned null, length() would throw NullPointerException
		// out of the constructor.
		if (sTermCapBin.length() != 24){
			setErrorCode(-20);
			setErrorDescription("Error al recuperar el Terminal Capabilities");
		}else{ //Recuperamos los valores encendidos
			//byte 1
			if(sTermCapBin.substring(0, 1).equals("1")){
				setTermCapB1b8(true);
			}
			if(sTermCapBin.substring(1, 2).equals("1")){
				setTermCapB1b7(true);
			}
			if(sTermCapBin.substring(2, 3).equals("1")){
				setTermCapB1b6(true);
			}
			if(sTermCapBin.substring(3, 4).equals("1")){
				setTermCapB1b5(true);
			}
			if(sTermCapBin.substring(4, 5).equals("1")){
				setTermCapB1b4(true);
			}
			if(sTermCapBin.substring(5, 6).equals("1")){
				setTermCapB1b3(true);
			}
			if(sTermCapBin.substring(6, 7).equals("1")){
				setTermCapB1b2(true);
			}
			if(sTermCapBin.substring(7, 8).equals("1")){
				setTermCapB1b1(true);
			}
			//byte 2
			if(sTermCapBin.substring(8, 9).equals("1")){
				setTermCapB2b8(true);
			}
			if(sTermCapBin.substring(9, 10).equals("1")){
				setTermCapB2b7(true);
			}
			if(sTermCapBin.substring(10, 11).equals("1")){
				setTermCapB2b6(true);
			}
			if(sTermCapBin.substring(11, 12).equals("1")){
				setTermCapB2b5(true);
			}
			if(sTermCapBin.substring(12, 13).equals("1")){
				setTermCapB2b4(true);
			}
			if(sTermCapBin.substring(13, 14).equals("1")){
				setTermCapB2b3(true);
			}
			if(sTermCapBin.substring(14, 15).equals("1")){
				setTermCapB2b2(true);
			}
			if(sTermCapBin.substring(15, 16).equals("1")){
				setTermCapB2b1(true);
			}
			//byte 3
			if(sTermCapBin.substring(16, 17).equals("1")){
				setTermCapB3b8(true);
			}
			if(sTermCapBin.substring(17, 18).equals("1")){
				setTermCapB3b7(true);
			}
			if(sTermCapBin.substring(18, 19).equals("1")){
				setTermCapB3b6(true);
			}
			if(sTermCapBin.substring(19, 20).equals("1")){
				setTermCapB3b5(true);
			}
			if(sTermCapBin.substring(20, 21).equals("1")){
				setTermCapB3b4(true);
			}
			if(sTermCapBin.substring(21, 22).equals("1")){
				setTermCapB3b3(true);
			}
			if(sTermCapBin.substring(22, 23).equals("1")){
				setTermCapB3b2(true);
			}
			if(sTermCapBin.substring(23, 24).equals("1")){
				setTermCapB3b1(true);
			}
		}
	}
	
	/**
	 * Puts every field into its starting state. The order matters in two places: the error fields
	 * are reset before binaryTermCap so that a failure it records is not overwritten, and the
	 * TermCap flags are cleared before it because it can only turn flags on.
	 */
	private void initAtt(){
		// If this reset moved after the binaryTermCap call, a length error would be erased and
		// getiError would report 0 even though every TermCap flag was left false.
		setErrorCode(0);
		setErrorDescription("");
		//byte 1
		setTermCapB1b1(false);
		setTermCapB1b2(false);
		setTermCapB1b3(false);
		setTermCapB1b4(false);
		setTermCapB1b5(false);
		setTermCapB1b6(false);
		setTermCapB1b7(false);
		setTermCapB1b8(false);
		//byte 2
		setTermCapB2b1(false);
		setTermCapB2b2(false);
		setTermCapB2b3(false);
		setTermCapB2b4(false);
		setTermCapB2b5(false);
		setTermCapB2b6(false);
		setTermCapB2b7(false);
		setTermCapB2b8(false);
		//byte 3
		setTermCapB3b1(false);
		setTermCapB3b2(false);
		setTermCapB3b3(false);
		setTermCapB3b4(false);
		setTermCapB3b5(false);
		setTermCapB3b6(false);
		setTermCapB3b7(false);
		setTermCapB3b8(false);
		//Llenamos los campos de acuerdo de lo activado en 602000
		binaryTermCap();
		//TSI
		setTSIB1b1(false);
		setTSIB1b2(false);
		setTSIB1b3(false);
		setTSIB1b4(false);
		setTSIB1b5(false);
		setTSIB1b6(false);
		setTSIB1b7(false);
		setTSIB1b8(false);
		setTSIB2b1(false);
		setTSIB2b2(false);
		setTSIB2b3(false);
		setTSIB2b4(false);
		setTSIB2b5(false);
		setTSIB2b6(false);
		setTSIB2b7(false);
		setTSIB2b8(false);
	
		//TVR
		setTVRB1b1(false);
		setTVRB1b2(false);
		setTVRB1b3(false);
		setTVRB1b4(false);
		setTVRB1b5(false);
		setTVRB1b6(false);
		setTVRB1b7(false);
		setTVRB1b8(false);
		setTVRB2b1(false);
		setTVRB2b2(false);
		setTVRB2b3(false);
		setTVRB2b4(false);
		setTVRB2b5(false);
		setTVRB2b6(false);
		setTVRB2b7(false);
		setTVRB2b8(false);
		setTVRB3b1(false);
		setTVRB3b2(false);
		setTVRB3b3(false);
		setTVRB3b4(false);
		setTVRB3b5(false);
		setTVRB3b6(false);
		setTVRB3b7(false);
		setTVRB3b8(false);
		setTVRB4b1(false);
		setTVRB4b2(false);
		setTVRB4b3(false);
		setTVRB4b4(false);
		setTVRB4b5(false);
		setTVRB4b6(false);
		setTVRB4b7(false);
		setTVRB4b8(false);
		setTVRB5b1(false);
		setTVRB5b2(false);
		setTVRB5b3(false);
		setTVRB5b4(false);
		setTVRB5b5(false);
		setTVRB5b6(false);
		setTVRB5b7(false);
		setTVRB5b8(false);
		
		//Response TVR y TSI
		sTVRB1b1 = "0";
	    // These "0" values are the baseline the result methods build on. Each result method also
	    // resets its own digits to "0" before reading the flags, so a bit whose flag has since
	    // been set to false is passed as "0".
	    sTVRB1b2 = "0";
	    sTVRB1b3 = "0";
	    sTVRB1b4 = "0";
	    sTVRB1b5 = "0";
	    sTVRB1b6 = "0";
	    sTVRB1b7 = "0";
	    sTVRB1b8 = "0";
	    sTVRB2b1 = "0";
	    sTVRB2b2 = "0";
	    sTVRB2b3 = "0";
	    sTVRB2b4 = "0";
	    sTVRB2b5 = "0";
	    sTVRB2b6 = "0";
	    sTVRB2b7 = "0";
	    sTVRB2b8 = "0";
	    sTVRB3b1 = "0";
	    sTVRB3b2 = "0";
	    sTVRB3b3 = "0";
	    sTVRB3b4 = "0";
	    sTVRB3b5 = "0";
	    sTVRB3b6 = "0";
	    sTVRB3b7 = "0";
	    sTVRB3b8 = "0";
	    sTVRB4b1 = "0";
	    sTVRB4b2 = "0";
	    sTVRB4b3 = "0";
	    sTVRB4b4 = "0";
	    sTVRB4b5 = "0";
	    sTVRB4b6 = "0";
	    sTVRB4b7 = "0";
	    sTVRB4b8 = "0";
	    sTVRB5b1 = "0";
	    sTVRB5b2 = "0";
	    sTVRB5b3 = "0";
	    sTVRB5b4 = "0";
	    sTVRB5b5 = "0";
	    sTVRB5b6 = "0";
	    sTVRB5b7 = "0";
	    sTVRB5b8 = "0";
	    sTSIB1b1 = "0";
	    sTSIB1b2 = "0";
	    sTSIB1b3 = "0";
	    sTSIB1b4 = "0";
	    sTSIB1b5 = "0";
	    sTSIB1b6 = "0";
	    sTSIB1b7 = "0";
	    sTSIB1b8 = "0";
	    sTSIB2b1 = "0";
	    sTSIB2b2 = "0";
	    sTSIB2b3 = "0";
	    sTSIB2b4 = "0";
	    sTSIB2b5 = "0";
	    sTSIB2b6 = "0";
	    sTSIB2b7 = "0";
	    sTSIB2b8 = "0";  
	}


    /**
     * Builds the TSI text from the sixteen TSI flags, handling four flags at a time. Byte 1 goes
     * first, high half (b8 to b5) and then low half (b4 to b1), followed by byte 2 in the same
     * order. The four results of UtilsHelper.getHexaFromBinary are joined left to right. The sTSI
     * fields are shared instance state rewritten on each call, so two threads calling this at once
     * on one object could mix their digits.
     */
    public String getTSIResult(){
    	// Resets all sixteen digit fields before reading the flags. Without it a flag cleared
    	// since an earlier call would still contribute "1".
    	sTSIB1b1 = sTSIB1b2 = sTSIB1b3 = sTSIB1b4 = sTSIB1b5 = sTSIB1b6 = sTSIB1b7 = sTSIB1b8 = sTSIB2b1 = sTSIB2b2 = sTSIB2b3 = sTSIB2b4 = sTSIB2b5 = sTSIB2b6 = sTSIB2b7 = sTSIB2b8 = "0";
    	//byte 1
    	if (TSIB1b8 == true) sTSIB1b8 = "1";
    	if (TSIB1b7 == true) sTSIB1b7 = "1"; 
    	if (TSIB1b6 == true) sTSIB1b6 = "1"; 
    	if (TSIB1b5 == true) sTSIB1b5 = "1";
    	// Writes one line to standard output for each four-digit group, four lines per call,
    	// whatever the flag values.
    	System.out.println("Mis valores son: "+sTSIB1b8 + sTSIB1b7 + sTSIB1b6 + sTSIB1b5);
    	// The first group starts the result string. Each later group is appended after it, so the
    	// order of these calls fixes the order of the output.
    	String sMyTSI = UtilsHelper.getHexaFromBinary(sTSIB1b8, sTSIB1b7, sTSIB1b6, sTSIB1b5);
    	if (TSIB1b4 == true) sTSIB1b4 = "1";
    	if (TSIB1b3 == true) sTSIB1b3 = "1"; 
    	if (TSIB1b2 == true) sTSIB1b2 = "1"; 
    	if (TSIB1b1 == true) sTSIB1b1 = "1";     	
    	System.out.println("Mis valores son: "+sTSIB1b4 + sTSIB1b3 + sTSIB1b2 + sTSIB1b1);
     	sMyTSI = sMyTSI + UtilsHelper.getHexaFromBinary(sTSIB1b4, sTSIB1b3, sTSIB1b2, sTSIB1b1);
     	//byte 2
     	if (TSIB2b8 == true) sTSIB2b8 = "1";
    	if (TSIB2b7 == true) sTSIB2b7 = "1"; 
    	if (TSIB2b6 == true) sTSIB2b6 = "1"; 
    	if (TSIB2b5 == true) sTSIB2b5 = "1";
    	System.out.println("Mis valores son: "+sTSIB2b8 + sTSIB2b7 + sTSIB2b6 + sTSIB2b5);
     	sMyTSI = sMyTSI + UtilsHelper.getHexaFromBinary(sTSIB2b8, sTSIB2b7, sTSIB2b6, sTSIB2b5);
     	if (TSIB2b4 == true) sTSIB2b4 = "1";
    	if (TSIB2b3 == true) sTSIB2b3 = "1"; 
    	if (TSIB2b2 == true) sTSIB2b2 = "1"; 
    	if (TSIB2b1 == true) sTSIB2b1 = "1"; 
    	System.out.println("Mis valores son: "+sTSIB2b4 + sTSIB2b3 + sTSIB2b2 + sTSIB2b1);
     	sMyTSI = sMyTSI + UtilsHelper.getHexaFromBinary(sTSIB2b4, sTSIB2b3, sTSIB2b2, sTSIB2b1);
     	return sMyTSI;
    }

    /**
     * Builds the TVR text from forty flags in the same way as getTSIResult. There are five bytes,
     * each sent as its b8 to b5 group and then its b4 to b1 group, so ten helper results are
     * joined in byte order. The sTVR fields are shared instance state overwritten on each call.
     */
    public String getTVRResult(){
    	// Zeroes all forty digit fields first so that the output reflects only the flags as they
    	// are now, not those of an earlier call.
    	sTVRB1b1 = sTVRB1b2 = sTVRB1b3 = sTVRB1b4 = sTVRB1b5 = sTVRB1b6 = sTVRB1b7 = sTVRB1b8 = sTVRB2b1 = sTVRB2b2 = sTVRB2b3 = sTVRB2b4 = sTVRB2b5 = sTVRB2b6 = sTVRB2b7 = sTVRB2b8 = sTVRB3b1 = sTVRB3b2 = sTVRB3b3 = sTVRB3b4 = sTVRB3b5 = sTVRB3b6 = sTVRB3b7 = sTVRB3b8 = sTVRB4b1 = sTVRB4b2 = sTVRB4b3 = sTVRB4b4 = sTVRB4b5 = sTVRB4b6 = sTVRB4b7 = sTVRB4b8 = sTVRB5b1 = sTVRB5b2 = sTVRB5b3 = sTVRB5b4 = sTVRB5b5 = sTVRB5b6 = sTVRB5b7 = sTVRB5b8 = "0";
    	//byte 1
    	if (TVRB1b8 == true) sTVRB1b8 = "1";
    	if (TVRB1b7 == true) sTVRB1b7 = "1"; 
    	if (TVRB1b6 == true) sTVRB1b6 = "1"; 
    	if (TVRB1b5 == true) sTVRB1b5 = "1";
     	// Example: if TVRB1b7 alone is set in byte 1, this call receives "0", "1", "0", "0" and
     	// the next one receives four "0" digits.
     	String sMyTVR = UtilsHelper.getHexaFromBinary(sTVRB1b8, sTVRB1b7, sTVRB1b6, sTVRB1b5);
     	if (TVRB1b4 == true) sTVRB1b4 = "1";
    	if (TVRB1b3 == true) sTVRB1b3 = "1"; 
    	if (TVRB1b2 == true) sTVRB1b2 = "1"; 
    	if (TVRB1b1 == true) sTVRB1b1 = "1";     	
    	sMyTVR = sMyTVR + UtilsHelper.getHexaFromBinary(sTVRB1b4, sTVRB1b3, sTVRB1b2, sTVRB1b1);
    	//byte 2
    	if (TVRB2b8 == true) sTVRB2b8 = "1";
    	if (TVRB2b7 == true) sTVRB2b7 = "1"; 
    	if (TVRB2b6 == true) sTVRB2b6 = "1"; 
    	if (TVRB2b5 == true) sTVRB2b5 = "1";
     	sMyTVR = sMyTVR + UtilsHelper.getHexaFromBinary(sTVRB2b8, sTVRB2b7, sTVRB2b6, sTVRB2b5);
     	if (TVRB2b4 == true) sTVRB2b4 = "1";
    	if (TVRB2b3 == true) sTVRB2b3 = "1"; 
    	if (TVRB2b2 == true) sTVRB2b2 = "1"; 
    	if (TVRB2b1 == true) sTVRB2b1 = "1"; 
     	sMyTVR = sMyTVR + UtilsHelper.getHexaFromBinary(sTVRB2b4, sTVRB2b3, sTVRB2b2, sTVRB2b1);
     	//byte 3
     	if (TVRB3b8 == true) sTVRB3b8 = "1";
    	if (TVRB3b7 == true) sTVRB3b7 = "1"; 
    	if (TVRB3b6 == true) sTVRB3b6 = "1"; 
    	if (TVRB3b5 == true) sTVRB3b5 = "1";
     	sMyTVR = sMyTVR + UtilsHelper.getHexaFromBinary(sTVRB3b8, sTVRB3b7, sTVRB3b6, sTVRB3b5);
     	if (TVRB3b4 == true) sTVRB3b4 = "1";
    	if (TVRB3b3 == true) sTVRB3b3 = "1"; 
    	if (TVRB3b2 == true) sTVRB3b2 = "1"; 
    	if (TVRB3b1 == true) sTVRB3b1 = "1"; 
     	sMyTVR = sMyTVR + UtilsHelper.getHexaFromBinary(sTVRB3b4, sTVRB3b3, sTVRB3b2, sTVRB3b1);
     	//byte 4
     	if (TVRB4b8 == true) sTVRB4b8 = "1";
    	if (TVRB4b7 == true) sTVRB4b7 = "1"; 
    	if (TVRB4b6 == true) sTVRB4b6 = "1"; 
    	if (TVRB4b5 == true) sTVRB4b5 = "1";
     	sMyTVR = sMyTVR + UtilsHelper.getHexaFromBinary(sTVRB4b8, sTVRB4b7, sTVRB4b6, sTVRB4b5);
     	if (TVRB4b4 == true) sTVRB4b4 = "1";
    	if (TVRB4b3 == true) sTVRB4b3 = "1"; 
    	if (TVRB4b2 == true) sTVRB4b2 = "1"; 
    	if (TVRB4b1 == true) sTVRB4b1 = "1"; 
     	sMyTVR = sMyTVR + UtilsHelper.getHexaFromBinary(sTVRB4b4, sTVRB4b3, sTVRB4b2, sTVRB4b1);
     	//byte 5
     	if (TVRB5b8 == true) sTVRB5b8 = "1";
    	if (TVRB5b7 == true) sTVRB5b7 = "1"; 
    	if (TVRB5b6 == true) sTVRB5b6 = "1"; 
    	if (TVRB5b5 == true) sTVRB5b5 = "1";
     	sMyTVR = sMyTVR + UtilsHelper.getHexaFromBinary(sTVRB5b8, sTVRB5b7, sTVRB5b6, sTVRB5b5);
     	if (TVRB5b4 == true) sTVRB5b4 = "1";
    	if (TVRB5b3 == true) sTVRB5b3 = "1"; 
    	if (TVRB5b2 == true) sTVRB5b2 = "1"; 
    	if (TVRB5b1 == true) sTVRB5b1 = "1"; 
     	sMyTVR = sMyTVR + UtilsHelper.getHexaFromBinary(sTVRB5b4, sTVRB5b3, sTVRB5b2, sTVRB5b1);
     	// Unlike getTSIResult, this prints once, and prints the finished string rather than each
     	// group.
     	System.out.println("Mis valores del TVR son: "+sMyTVR);
     	return sMyTVR;
    }

	/**
	 * The TSI accessors are plain public get and set pairs with no checks. Setting a flag has no
	 * effect on any string until getTSIResult runs again.
	 */
	public boolean isTSIB1b1() {
		return TSIB1b1;
	}

	public void setTSIB1b1(boolean tSIB1b1) {
		TSIB1b1 = tSIB1b1;
	}

	public boolean isTSIB1b2() {
		return TSIB1b2;
	}

	public void setTSIB1b2(boolean tSIB1b2) {
		TSIB1b2 = tSIB1b2;
	}

	public boolean isTSIB1b3() {
		return TSIB1b3;
	}

	public void setTSIB1b3(boolean tSIB1b3) {
		TSIB1b3 = tSIB1b3;
	}

	public boolean isTSIB1b4() {
		return TSIB1b4;
	}

	public void setTSIB1b4(boolean tSIB1b4) {
		TSIB1b4 = tSIB1b4;
	}

	public boolean isTSIB1b5() {
		return TSIB1b5;
	}

	public void setTSIB1b5(boolean tSIB1b5) {
		TSIB1b5 = tSIB1b5;
	}

	public boolean isTSIB1b6() {
		return TSIB1b6;
	}

	public void setTSIB1b6(boolean tSIB1b6) {
		TSIB1b6 = tSIB1b6;
	}

	public boolean isTSIB1b7() {
		return TSIB1b7;
	}

	public void setTSIB1b7(boolean tSIB1b7) {
		TSIB1b7 = tSIB1b7;
	}

	public boolean isTSIB1b8() {
		return TSIB1b8;
	}

	public void setTSIB1b8(boolean tSIB1b8) {
		TSIB1b8 = tSIB1b8;
	}

	public boolean isTSIB2b1() {
		return TSIB2b1;
	}

	public void setTSIB2b1(boolean tSIB2b1) {
		TSIB2b1 = tSIB2b1;
	}

	public boolean isTSIB2b2() {
		return TSIB2b2;
	}

	public void setTSIB2b2(boolean tSIB2b2) {
		TSIB2b2 = tSIB2b2;
	}

	public boolean isTSIB2b3() {
		return TSIB2b3;
	}

	public void setTSIB2b3(boolean tSIB2b3) {
		TSIB2b3 = tSIB2b3;
	}

	public boolean isTSIB2b4() {
		return TSIB2b4;
	}

	public void setTSIB2b4(boolean tSIB2b4) {
		TSIB2b4 = tSIB2b4;
	}

	public boolean isTSIB2b5() {
		return TSIB2b5;
	}

	public void setTSIB2b5(boolean tSIB2b5) {
		TSIB2b5 = tSIB2b5;
	}

	public boolean isTSIB2b6() {
		return TSIB2b6;
	}

	public void setTSIB2b6(boolean tSIB2b6) {
		TSIB2b6 = tSIB2b6;
	}

	public boolean isTSIB2b7() {
		return TSIB2b7;
	}

	public void setTSIB2b7(boolean tSIB2b7) {
		TSIB2b7 = tSIB2b7;
	}

	public boolean isTSIB2b8() {
		return TSIB2b8;
	}

	public void setTSIB2b8(boolean tSIB2b8) {
		TSIB2b8 = tSIB2b8;
	}

	/**
	 * The TVR accessors work the same way: changes are stored only in the boolean and appear in
	 * the text on the next getTVRResult call.
	 */
	public boolean isTVRB1b1() {
		return TVRB1b1;
	}

	public void setTVRB1b1(boolean tVRB1b1) {
		TVRB1b1 = tVRB1b1;
	}

	public boolean isTVRB1b2() {
		return TVRB1b2;
	}

	public void setTVRB1b2(boolean tVRB1b2) {
		TVRB1b2 = tVRB1b2;
	}

	public boolean isTVRB1b3() {
		return TVRB1b3;
	}

	public void setTVRB1b3(boolean tVRB1b3) {
		TVRB1b3 = tVRB1b3;
	}

	public boolean isTVRB1b4() {
		return TVRB1b4;
	}

	public void setTVRB1b4(boolean tVRB1b4) {
		TVRB1b4 = tVRB1b4;
	}

	public boolean isTVRB1b5() {
		return TVRB1b5;
	}

	public void setTVRB1b5(boolean tVRB1b5) {
		TVRB1b5 = tVRB1b5;
	}

	public boolean isTVRB1b6() {
		return TVRB1b6;
	}

	public void setTVRB1b6(boolean tVRB1b6) {
		TVRB1b6 = tVRB1b6;
	}

	public boolean isTVRB1b7() {
		return TVRB1b7;
	}

	public void setTVRB1b7(boolean tVRB1b7) {
		TVRB1b7 = tVRB1b7;
	}

	public boolean isTVRB1b8() {
		return TVRB1b8;
	}

	public void setTVRB1b8(boolean tVRB1b8) {
		TVRB1b8 = tVRB1b8;
	}

	public boolean isTVRB2b1() {
		return TVRB2b1;
	}

	public void setTVRB2b1(boolean tVRB2b1) {
		TVRB2b1 = tVRB2b1;
	}

	public boolean isTVRB2b2() {
		return TVRB2b2;
	}

	public void setTVRB2b2(boolean tVRB2b2) {
		TVRB2b2 = tVRB2b2;
	}

	public boolean isTVRB2b3() {
		return TVRB2b3;
	}

	public void setTVRB2b3(boolean tVRB2b3) {
		TVRB2b3 = tVRB2b3;
	}

	public boolean isTVRB2b4() {
		return TVRB2b4;
	}

	public void setTVRB2b4(boolean tVRB2b4) {
		TVRB2b4 = tVRB2b4;
	}

	public boolean isTVRB2b5() {
		return TVRB2b5;
	}

	public void setTVRB2b5(boolean tVRB2b5) {
		TVRB2b5 = tVRB2b5;
	}

	public boolean isTVRB2b6() {
		return TVRB2b6;
	}

	public void setTVRB2b6(boolean tVRB2b6) {
		TVRB2b6 = tVRB2b6;
	}

	public boolean isTVRB2b7() {
		return TVRB2b7;
	}

	public void setTVRB2b7(boolean tVRB2b7) {
		TVRB2b7 = tVRB2b7;
	}

	public boolean isTVRB2b8() {
		return TVRB2b8;
	}

	public void setTVRB2b8(boolean tVRB2b8) {
		TVRB2b8 = tVRB2b8;
	}

	public boolean isTVRB3b1() {
		return TVRB3b1;
	}

	public void setTVRB3b1(boolean tVRB3b1) {
		TVRB3b1 = tVRB3b1;
	}

	public boolean isTVRB3b2() {
		return TVRB3b2;
	}

	public void setTVRB3b2(boolean tVRB3b2) {
		TVRB3b2 = tVRB3b2;
	}

	public boolean isTVRB3b3() {
		return TVRB3b3;
	}

	public void setTVRB3b3(boolean tVRB3b3) {
		TVRB3b3 = tVRB3b3;
	}

	public boolean isTVRB3b4() {
		return TVRB3b4;
	}

	public void setTVRB3b4(boolean tVRB3b4) {
		TVRB3b4 = tVRB3b4;
	}

	public boolean isTVRB3b5() {
		return TVRB3b5;
	}

	public void setTVRB3b5(boolean tVRB3b5) {
		TVRB3b5 = tVRB3b5;
	}

	public boolean isTVRB3b6() {
		return TVRB3b6;
	}

	public void setTVRB3b6(boolean tVRB3b6) {
		TVRB3b6 = tVRB3b6;
	}

	public boolean isTVRB3b7() {
		return TVRB3b7;
	}

	public void setTVRB3b7(boolean tVRB3b7) {
		TVRB3b7 = tVRB3b7;
	}

	public boolean isTVRB3b8() {
		return TVRB3b8;
	}

	public void setTVRB3b8(boolean tVRB3b8) {
		TVRB3b8 = tVRB3b8;
	}

	public boolean isTVRB4b1() {
		return TVRB4b1;
	}

	public void setTVRB4b1(boolean tVRB4b1) {
		TVRB4b1 = tVRB4b1;
	}

	public boolean isTVRB4b2() {
		return TVRB4b2;
	}

	public void setTVRB4b2(boolean tVRB4b2) {
		TVRB4b2 = tVRB4b2;
	}

	public boolean isTVRB4b3() {
		return TVRB4b3;
	}

	public void setTVRB4b3(boolean tVRB4b3) {
		TVRB4b3 = tVRB4b3;
	}

	public boolean isTVRB4b4() {
		return TVRB4b4;
	}

	public void setTVRB4b4(boolean tVRB4b4) {
		TVRB4b4 = tVRB4b4;
	}

	public boolean isTVRB4b5() {
		return TVRB4b5;
	}

	public void setTVRB4b5(boolean tVRB4b5) {
		TVRB4b5 = tVRB4b5;
	}

	public boolean isTVRB4b6() {
		return TVRB4b6;
	}

	public void setTVRB4b6(boolean tVRB4b6) {
		TVRB4b6 = tVRB4b6;
	}

	public boolean isTVRB4b7() {
		return TVRB4b7;
	}

	public void setTVRB4b7(boolean tVRB4b7) {
		TVRB4b7 = tVRB4b7;
	}

	public boolean isTVRB4b8() {
		return TVRB4b8;
	}

	public void setTVRB4b8(boolean tVRB4b8) {
		TVRB4b8 = tVRB4b8;
	}

	public boolean isTVRB5b1() {
		return TVRB5b1;
	}

	public void setTVRB5b1(boolean tVRB5b1) {
		TVRB5b1 = tVRB5b1;
	}

	public boolean isTVRB5b2() {
		return TVRB5b2;
	}

	public void setTVRB5b2(boolean tVRB5b2) {
		TVRB5b2 = tVRB5b2;
	}

	public boolean isTVRB5b3() {
		return TVRB5b3;
	}

	public void setTVRB5b3(boolean tVRB5b3) {
		TVRB5b3 = tVRB5b3;
	}

	public boolean isTVRB5b4() {
		return TVRB5b4;
	}

	public void setTVRB5b4(boolean tVRB5b4) {
		TVRB5b4 = tVRB5b4;
	}

	public boolean isTVRB5b5() {
		return TVRB5b5;
	}

	public void setTVRB5b5(boolean tVRB5b5) {
		TVRB5b5 = tVRB5b5;
	}

	public boolean isTVRB5b6() {
		return TVRB5b6;
	}

	public void setTVRB5b6(boolean tVRB5b6) {
		TVRB5b6 = tVRB5b6;
	}

	public boolean isTVRB5b7() {
		return TVRB5b7;
	}

	public void setTVRB5b7(boolean tVRB5b7) {
		TVRB5b7 = tVRB5b7;
	}

	public boolean isTVRB5b8() {
		return TVRB5b8;
	}

	public void setTVRB5b8(boolean tVRB5b8) {
		TVRB5b8 = tVRB5b8;
	}

	/**
	 * Returns the code recorded during construction: 0, or -20 when the capabilities string did
	 * not convert to 24 characters. Check it before trusting the TermCap getters, since on failure
	 * they all return false.
	 */
	public int getiError() {
		return errorCode;
	}

	private void setErrorCode(int iError) {
		this.errorCode = iError;
	}

	/**
	 * Returns the empty string when getiError is 0, otherwise the message set by binaryTermCap.
	 */
	public String getsError() {
		return errorDescription;
	}

	private void setErrorDescription(String sError) {
		this.errorDescription = sError;
	}

	/**
	 * TermCap getters are public but their setters are private. These flags reflect only the
	 * decoded constant and cannot be changed from outside.
	 */
	public boolean isTermCapB1b1() {
		return TermCapB1b1;
	}

	private void setTermCapB1b1(boolean termCapB1b1) {
		TermCapB1b1 = termCapB1b1;
	}

	public boolean isTermCapB1b2() {
		return TermCapB1b2;
	}

	private void setTermCapB1b2(boolean termCapB1b2) {
		TermCapB1b2 = termCapB1b2;
	}

	public boolean isTermCapB1b3() {
		return TermCapB1b3;
	}

	private void setTermCapB1b3(boolean termCapB1b3) {
		TermCapB1b3 = termCapB1b3;
	}

	public boolean isTermCapB1b4() {
		return TermCapB1b4;
	}

	private void setTermCapB1b4(boolean termCapB1b4) {
		TermCapB1b4 = termCapB1b4;
	}

	public boolean isTermCapB1b5() {
		return TermCapB1b5;
	}

	private void setTermCapB1b5(boolean termCapB1b5) {
		TermCapB1b5 = termCapB1b5;
	}

	public boolean isTermCapB1b6() {
		return TermCapB1b6;
	}

	private void setTermCapB1b6(boolean termCapB1b6) {
		TermCapB1b6 = termCapB1b6;
	}

	public boolean isTermCapB1b7() {
		return TermCapB1b7;
	}

	private void setTermCapB1b7(boolean termCapB1b7) {
		TermCapB1b7 = termCapB1b7;
	}

	public boolean isTermCapB1b8() {
		return TermCapB1b8;
	}

	private void setTermCapB1b8(boolean termCapB1b8) {
		TermCapB1b8 = termCapB1b8;
	}

	public boolean isTermCapB2b1() {
		return TermCapB2b1;
	}

	private void setTermCapB2b1(boolean termCapB2b1) {
		TermCapB2b1 = termCapB2b1;
	}

	public boolean isTermCapB2b2() {
		return TermCapB2b2;
	}

	private void setTermCapB2b2(boolean termCapB2b2) {
		TermCapB2b2 = termCapB2b2;
	}

	public boolean isTermCapB2b3() {
		return TermCapB2b3;
	}

	private void setTermCapB2b3(boolean termCapB2b3) {
		TermCapB2b3 = termCapB2b3;
	}

	public boolean isTermCapB2b4() {
		return TermCapB2b4;
	}

	private void setTermCapB2b4(boolean termCapB2b4) {
		TermCapB2b4 = termCapB2b4;
	}

	public boolean isTermCapB2b5() {
		return TermCapB2b5;
	}

	private void setTermCapB2b5(boolean termCapB2b5) {
		TermCapB2b5 = termCapB2b5;
	}

	public boolean isTermCapB2b6() {
		return TermCapB2b6;
	}

	private void setTermCapB2b6(boolean termCapB2b6) {
		TermCapB2b6 = termCapB2b6;
	}

	public boolean isTermCapB2b7() {
		return TermCapB2b7;
	}

	private void setTermCapB2b7(boolean termCapB2b7) {
		TermCapB2b7 = termCapB2b7;
	}

	public boolean isTermCapB2b8() {
		return TermCapB2b8;
	}

	private void setTermCapB2b8(boolean termCapB2b8) {
		TermCapB2b8 = termCapB2b8;
	}

	public boolean isTermCapB3b1() {
		return TermCapB3b1;
	}

	private void setTermCapB3b1(boolean termCapB3b1) {
		TermCapB3b1 = termCapB3b1;
	}

	public boolean isTermCapB3b2() {
		return TermCapB3b2;
	}

	private void setTermCapB3b2(boolean termCapB3b2) {
		TermCapB3b2 = termCapB3b2;
	}

	public boolean isTermCapB3b3() {
		return TermCapB3b3;
	}

	private void setTermCapB3b3(boolean termCapB3b3) {
		TermCapB3b3 = termCapB3b3;
	}

	public boolean isTermCapB3b4() {
		return TermCapB3b4;
	}

	private void setTermCapB3b4(boolean termCapB3b4) {
		TermCapB3b4 = termCapB3b4;
	}

	public boolean isTermCapB3b5() {
		return TermCapB3b5;
	}

	private void setTermCapB3b5(boolean termCapB3b5) {
		TermCapB3b5 = termCapB3b5;
	}

	public boolean isTermCapB3b6() {
		return TermCapB3b6;
	}

	private void setTermCapB3b6(boolean termCapB3b6) {
		TermCapB3b6 = termCapB3b6;
	}

	public boolean isTermCapB3b7() {
		return TermCapB3b7;
	}

	private void setTermCapB3b7(boolean termCapB3b7) {
		TermCapB3b7 = termCapB3b7;
	}

	public boolean isTermCapB3b8() {
		return TermCapB3b8;
	}

	private void setTermCapB3b8(boolean termCapB3b8) {
		TermCapB3b8 = termCapB3b8;
	}

	/**
	 * Being static final with a literal value, this constant is set before any instance exists.
	 * binaryTermCap can read it inside the constructor even though it is declared at the end of
	 * the class.
	 */
	public static final String sTerminalCapabilities = "602000";
	public static final String sAddTerminalCapabilities = "600000A000";
}
