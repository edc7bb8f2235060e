package com.zallatia.unipay.usb;

import android.content.Context;
import android.os.Build;

import com.zallatia.unipay.usb.sdk.Common;
import com.zallatia.unipay.usb.sdk.UniPayReaderHelper;

import java.lang.reflect.Field;

/**
 * This is the the main class of the UniPay_USB_SDK.<br>
 * <b>This class has the following functions: </b>
 * <ul>
 * <li>Interacts with an MSR (Magnetic Stripe Reader) (i.e., sending command to MSR and getting response from MSR).</li>
 * <li>Being responsible for parsing data.</li>
 * <li>Being responsible for USB communication.</li>
 * <li>Providing interface to the application layer.</li>
 * </ul>
 * <br><b>Note 1: Observer</b><br>
 * Application is responsible for listening to all the callbacks of interests in application, register those callbacks and implement them. 
 * Developers need to do the following steps:<br>
 * 1: Implement one or several interfaces. <br>
 *   public class YOUR_CLASS implements UniPayReaderMsg{<br>
 *       Several function definitions ...<br>
 *   }<br>
 * 2: Create an instance.<br>
 *    YOUR_CLASS your_instance_name = new YOUR_CLASS();<br>
 * 3: Create one object of UniPayReader<br>
 *    UniPayReader your_reader_object = new UniPayReader( your_instance_name, YOUR_CONTEXT );<br>
 * <b>Note 2:</b><br>
 * Developers implement the interfaces(including all the functions) UniPayReader needs and should pass 
 * the instances implementing the interfaces to UniPayReader if they want to get the callbacks.<br>
 * @see UniPayReaderMsg
 * @see UniPayReaderMsg#onReceiveMsgToSwipeCard()
 * @see UniPayReaderMsg#onReceiveMsgCardData(byte, byte[])
 * @see UniPayReaderMsg#onDeviceReady()
 * @see UniPayReaderMsg#onDeviceError(byte)
 */
public class UniPayReader {
	/**
	 * The reference corresponding to the implementation of this class.
	 *<br><b>NOTE:</b><br>
	 *Developers are not allowed to invoke function of this object.
	 *@see UniPayReaderHelper
	 */
	private UniPayReaderHelper mUniPayReaderHelper;

	/**
	 * Returned unchanged by getSDKVersionInfo.
	 */
	private String _strSDKVersion = "UniPay USB SDK Ver 0.4" ;
	/**
	 * Developers can call this function to get SDK version information.
	 * @return SDK version information.
	 */
	public String getSDKVersionInfo(){
		return _strSDKVersion;
	}

	/**
	 * The constructor for {@link UniPayReader}. <br>
	 * @param _callback follows UniPayReaderMsg protocol (observer pattern).
	 * @param context will be used to create a new {@link UniPayReaderHelper} object.
	 * @see UniPayReaderHelper
	 */
	public UniPayReader( UniPayReaderMsg _callback , Context context ){
		// The helper is only assigned here and never replaced, so every call below goes to this
		// one instance.
		mUniPayReaderHelper = new UniPayReaderHelper( _callback , context);
	}
	
	/**
	 * Get the manufacturer of your Android device.  
	 * @return the manufacturer of you Android device.
	 */
	public String getInfoManufacture(){
	     // Reads Build.MANUFACTURER by reflection. The field is static, so the Build instance
	     // passed to get is ignored. Returns null only when get throws one of the two caught
	     // exceptions.
	     Class<Build> build_class = Build.class;  
	     Field model_field = null;
		try {
			model_field = build_class.getField("MANUFACTURER");
		} catch (NoSuchFieldException e2) {
			e2.printStackTrace();
		}
	     try {
			return (String) model_field.get( new Build() );
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
	     return null;
	}
	
	/**
	 * Get model name of your Android device.
	 * @return Android device model name.
	 */
	public String getInfoModel(){
	     // Same reflection lookup as getInfoManufacture, for Build.MODEL.
	     Class<Build> build_class = Build.class;  
	     Field model_field = null;
		try {
			model_field = build_class.getField("MODEL");
		} catch (NoSuchFieldException e2) {
			e2.printStackTrace();
		}
	     try {
			return (String) model_field.get( new Build() );
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
	     return null;
	}
	
	/**
	 * Start to monitor device.
	 */
	public void startMonitorDevice(){
        if( null != mUniPayReaderHelper ){
        	mUniPayReaderHelper.startMonitorDevice();
        }
	}
	
	/**
	 * Stop to monitor device.
	 */
	public void stopMonitorDevice(){
		if( null != mUniPayReaderHelper ){
			mUniPayReaderHelper.stopMonitorDevice();
        }
	}

	/**
	 * If the device is not opened, then connect with device.<br>
	 * @return the result of opening the device;
	 * if there is no reader helper, function returns {@link UniPayErrorCodeInfo#FAIL}.
	 */
	public int open(){
		// FAIL is the default, so a missing helper reports failure instead of throwing.
		int ret = UniPayErrorCodeInfo.FAIL;
		if( null != mUniPayReaderHelper ){
			ret = mUniPayReaderHelper.open() ;
		}
		
		return ret ;
	}
	
	/**
	 * If the device is opened, then disconnect with device.<br>
	 * @return the result of closing the device;
	 * if there is no reader helper, function returns {@link UniPayErrorCodeInfo#FAIL}.
	 */
	public int close(){
		int ret = UniPayErrorCodeInfo.FAIL;
		if( null != mUniPayReaderHelper ){
			ret = mUniPayReaderHelper.close() ;
		}
		
		return ret ;
	}
	
	/**
	 * Order UniPay reader to start swipe card.<br>
	 * @return the result reported by the reader helper.
	 */
	public boolean startSwipeCard( ){
		return mUniPayReaderHelper.startSwipeCard();
	}
	
	/**
	 * Order UniPay reader to stop swipe card.<br>
	 */
	public void stopSwipeCard( ){
		mUniPayReaderHelper.stopSwipeCard();
	}
	
	/**
	 * Judge if UniPay reader is swiping card.
	 * @return true if swiping card is running.
	 */
	public boolean isSwipeCardRunning(){
		return mUniPayReaderHelper.isSwipeCardRunning();
	}
	/************************************************************************************************/
	//CARD SWIPE COMMAND
	/************************************************************************************************/	
	public byte[] sendCommandEnableSwipingMSRCard(){
		// Command bodies are plain hex strings. sendCommand_helper adds the start byte, length,
		// LRC, SUM and end byte.
		String temp = "734651"+"30"  ;
		return sendCommand_helper(temp) ;
	}
	public byte[] sendCommandCancelSwipingMSRCard(){
		String temp = "734619"  ;
		return sendCommand_helper(temp) ;
	}
	public byte[] sendCommandReviewMSRSettings(){
		String temp = "735200"  ;
		return sendCommand_helper(temp) ;
	}
	public byte[] sendCommandDefaultMSRSettings(){
		String temp = "735300"  ;
		return sendCommand_helper(temp) ;
	}
	
	 /*
	 *  SET MANAGEMENT SETTINGS COMMAND
	 *  /param1 function ID
	 *  /param2 setting value
	 */
	public byte[] sendCommandSetCommonSetting( byte funcID , byte settingValue ){
		byte[] tmpByte = {funcID};
		byte[] tmpByte2 = {settingValue};
		// Each argument byte becomes two hex digits. funcID 0x1A with value 0x31 gives the body
		// "7353011A0131".
		String temp = "735301" + Common.getHexStringFromBytes(tmpByte) + "01" + Common.getHexStringFromBytes(tmpByte2) ;
		return sendCommand_helper(temp) ;		
	}
	
	 /*
	 *  GET MANAGEMENT SETTINGS COMMAND
	 *  /param function ID
	 */
	public byte[] sendCommandGetCommonSetting( byte funcID ){
		byte[] tmpByte = {funcID};
		// funcID 0x1A gives the body "7352011A".
		String temp = "735201" + Common.getHexStringFromBytes(tmpByte);
		return sendCommand_helper(temp) ;		
	}
	 
	/************************************************************************************************/
	//GENERAL COMMAND
	/************************************************************************************************/
	 /*
	 *  GET DEVICE VERSION METHODS
	 */
	public byte[] sendCommandGetVersion( ){
		String temp = "7831" ;
		return sendCommand_helper(temp) ;		
	}
	 /*
	 *  GET DEVICE SERIAL NUMBER METHODS
	 */
	public byte[] sendCommandGetSerialNumber( ){
		String temp = "784602" ;
		return sendCommand_helper(temp) ;		
	}
	 /*
	 *  GET DEVICE MODEL NUMBERS REQUEST METHODS
	 */
	public byte[] sendCommandGetModelNumber( ){
		String temp = "784620" ;
		return sendCommand_helper(temp) ;		
	}
	
	 /*
	 *  RESET THE CONNECTED DEVICE REQUEST METHODS
	 */
	public byte[] sendCommandReset( ){
		String temp = "784649" ;
		return sendCommand_helper(temp) ;			
	}
	/************************************************************************************************/
	//ICC COMMAND
	/************************************************************************************************/
	/*
	* IC CARD POWER ON METHODS
	*/
	public byte[] sendCommandPowerOnICC() {
		String temp = "72466E"; 
		return sendCommand_helper(temp) ;
	}
	/*
	* IC CARD POWER OFF METHODS
	*/
	public byte[] sendCommandPowerOffICC() {
		String temp = "72464D"; // 72 46 4D
		return sendCommand_helper(temp) ;
	}
	/*
	* IC CARD GET STATUS METHODS
	*/
	public byte[] sendCommandGetICCStatus() {
		String temp = "724624"; // 72 46 24
		return sendCommand_helper(temp) ;
	}
	/*
	* IC CARD EXCHANGE APDU PLAINTEXT METHODS
	*/
	public byte[] sendCommandExchangeAPDUPlaintext(byte[] C_APDU) {
		String temp = "724641"; // 72 46 41
		// The APDU is appended as hex after the three command bytes, and makeCommand counts it in
		// the length field. C_APDU must not be null.
		temp += Common.getHexStringFromBytes(C_APDU);
		return sendCommand_helper(temp) ;
	}
	
	/*
	* IC CARD EXCHANGE APDU ENCRYTION METHODS
	*/
	public byte[] sendCommandExchangeAPDUEncrytion(byte[] C_APDU) {
		String temp = "724661"; // 72 46 61
		// Same layout as the plaintext exchange; only the third command byte differs.
		temp += Common.getHexStringFromBytes(C_APDU);
		return sendCommand_helper(temp) ;
	}
	
	
	/**
	 * IC CARD SET KEY TYPE OF ICC_DUKPT METHODS
	 * @param keyType : ICC key type value
	 * @return the response of the device
	 */
	public byte[] sendCommandSetICCKeyTypeOfDUKPT( byte keyType) {
		byte[] keyData = {keyType};
		String temp = "7253" ;                // command ID
		temp += "01" ;                        // item group
		temp += "01" ;                        // item type
		temp += "01" ;                        // item length
		// keyType 0x02 gives the body "725301010102".
		temp += Common.getHexStringFromBytes(keyData) ;   // item data
		return sendCommand_helper(temp) ;
	}
	
	public byte[] sendCommandGetICCKeyTypeOfDUKPT() {
		// Read counterpart of the set call: item group 01, item type 01, with no length or data.
		String temp = "72520101" ; 
		return sendCommand_helper(temp) ;
	}

	/**
	 * IC CARD SET ENCRYPTION MODE OF ICC_DUKPT METHODS
	 * @param encryptionMode: encryption mode value
	 * @return the response of the device
	 */
	public byte[] sendCommandSetICCEncryptionModeOfDUKPT( byte encryptionMode) {
		byte[] EncryptionData = {encryptionMode};
		String temp = "7253" ;                // command ID
		temp += "01" ;                        // item group
		temp += "02" ;                        // item type
		temp += "01" ;                        // item length
		// Same layout as the key type setting but with item type 02. A mode of 0x01 gives
		// "725301020101".
		temp += Common.getHexStringFromBytes(EncryptionData);   // item data
		return sendCommand_helper(temp) ;
	}
	
	public byte[] sendCommandGetICCEncryptionModeOfDUKPT() {
		// Reads back item group 01, type 02, as written by sendCommandSetICCEncryptionModeOfDUKPT.
		String temp = "72520102" ; 
		return sendCommand_helper(temp) ;
	}
	
	/*
	 *  MANAGEMENT ICC SETTINGS: DEFAULT SETTINGS RELATED COMMAND
	 */
    public byte[] sendCommandDefaultICCGroupSetting(){
		String temp = "725300" ;
		return sendCommand_helper(temp) ;		
	}
    
	/*
	 *  MANAGEMENT ICC SETTINGS: REVIEW SETTINGS RELATED COMMAND
	 */
    public byte[] sendCommandReviewICCGroupSetting(){
		String temp = "725200" ;
		return sendCommand_helper(temp) ;		
	}
	
	/*
	 *  Helper function.
	 *  Calling to UniPayReaderHelper to execute command.
	 */
	private byte[] sendCommand_helper(String _commandString){
		// Frames the hex body with Common.makeCommand and returns whatever the helper gives back.
		return mUniPayReaderHelper.sendCommand( Common.makeCommand(_commandString) ) ;
	}

	
	/**
	 * The function is to get the error code information.<br> 
	 * @param commandResponse  the response byte array sent back from the device. 
	 * @return  the error code information.
	 */
	public String getErrorCode( byte[] commandResponse ){
		// For device response frames; see UniPayErrorCodeInfo.getErrorCode for the expected
		// layout.
		return UniPayErrorCodeInfo.getErrorCode(commandResponse) ;
	}
	
	/**
	 * The function is to get the error code information.<br> 
	 * @param errorCode result code returned by open or close
	 * @return error code information
	 */
	public String getErrorCodeInfo(int errorCode ){
		// Only for the int results of open and close, not for codes inside device responses.
		return  UniPayErrorCodeInfo.getErrorCodeInfo( errorCode );
	}
}
