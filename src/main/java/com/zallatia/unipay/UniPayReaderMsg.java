package com.zallatia.unipay;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * The UniPayReaderMsg interface defines callback methods invoked in response to various
 * reader events.
 */
public interface UniPayReaderMsg {
	//const values for ToDoType
	/** Reader is ready to power up */
	int typeToPowerupUniPay = 0;
	/** Reader XML requires an update */
	int typeToUpdateXML = 1;
	/** XML configuration is to be overwritten */
	int typeToOverwriteXML = 2;
	/** Auto-config is to be tried */
	int typeToTryAutoConfig = 3;
	/** Information is to be reported */
	int typeToReportToIdtech = 4;
	
	//const values for cmdID
	/** Unknown command ID */
	int cmdUnknown = 0;
	/** Command ID denoting an enable MSR swipe command */
	int cmdEnableSwipingMSRCard = 201;
	/** Command ID denoting a cancel MSR swipe command */
	int cmdCancelSwipingMSRCard = 202;
	/** Command ID denoting a swipe card command */
	int cmdSwipeCard = 203;
	/** Command ID denoting an MSR review command */
	int cmdReviewMSRSetting = 204;
	/** Command ID denoting an MSR reset command */
	int cmdDefaultMSRSetting = 205;
	/** Command ID command sending an "Set Send Option" setting */
	int cmdSetSendOption = 206;
	/** Command ID receiving a "Set Send Option" setting */
	int cmdGetSendOption = 207;
	/** Command ID denoting an "Other Common Setting" command send */
	int cmdSetOtherCommonSetting = 208;
	/** Command ID denoting an "Other Common Setting" command receipt*/
	int cmdGetOtherCommonSetting = 209;
	/** Command ID denoting an "Encryption Mode Setting" command */
	int cmdEncryptOptionSetting = 210;
	/** Command ID denoting an "Hash Mode Setting" command */
	int cmdHashOptionSetting = 211;
	/** Command ID denoting a "Mask Mode Setting" command */
	int cmdMaskOptionSetting = 212;
	
	/** Command ID denoting a review Audio Jack settings command */
	int cmdReviewAudioJackSetting = 301;
	/** Command ID denoting a get Audio Jack Baud Rate and Level command */
	int cmdGetAudioJackBaudRate_Level = 302;

	/** Command ID denoting a get version command */
	int cmdGetVersion = 401;
	/** Command ID denoting a get serial number command */
	int cmdGetSerialNumber = 402;
	/** Command ID denoting a get model number command */
	int cmdGetModelNumber = 403;
	/** Command ID denoting a reset command */
	int cmdReset = 404;

	/** Command ID for Power On ICC */
	int cmdPowerOnICC = 101;
	/** Command ID for Power Off ICC */
	int cmdPowerOffICC = 102;
	/** Command ID for Get ICC status */
	int cmdGetICCStatus = 103;
	/** Command ID for Exchange APDU with plain text */
	int cmdExchangeAPDUPlaintext = 104;
	/** Command ID for Exchange APDU with Encrypted data */
	int cmdExchangeAPDUEncrytion = 105;
	/** Command ID for Set ICC key type of DUKPT */
	int cmdSetICCKeyTypeOfDUKPT = 106;
	/** Command ID for get ICC key Type of DUKPT */
	int cmdGetICCKeyTypeOfDUKPT = 107;
	/** Command ID for Set ICC encryption mode of DUKPT */
	int cmdSetICCEncryptionModeOfDUKPT = 108;
	/** Command ID for get ICC encryption mode of DUKPT */
	int cmdGetICCEncryptionModeOfDUKPT = 109;
	/** Command ID for default ICC setting */
	int cmdDefaultICCGroupSetting = 110;
	/** Command ID for review ICC group setting */
	int cmdReviewICCGroupSetting = 111;

	/**
	 * Command IDs are grouped by hundreds: 1xx for ICC, 2xx for MSR, 3xx for audio jack, 4xx for
	 * device queries and reset, and this 5xx block. Values must stay unique across all groups
	 * because onReceiveMsgCommandResult tells commands apart by cmd_id alone.
	 */
	int cmdGetAttachedReaderType = 502;

    /**
     * Interface fields are implicitly public static final, and these are compile-time constants.
     * Implementing classes therefore copy the numbers when they are compiled, so changing a value
     * here means recompiling every class that switches on it.
     */
    int cmdTestSwipeCard = 503;
    
    /**
     * UniPayReader.testCommand passes no command ID, so this value is not supplied by that method.
     */
    int cmdTestCommand = 504;

    /**
     * This is declared after 502 to 504 although it is numerically lower. Declaration order
     * carries no meaning; only the value does.
     */
    int cmdClearBuffer = 501;
	

	 /** Called when the UniPayReader is connected. */
	 void onReceiveMsgConnected();

	 /** Called when the UniPayReader is disconnected. */
	 void onReceiveMsgDisconnected();

	 /** Called when the UniPayReader is ready for connection.
	  * @see UniPayReader#connectWithProfile(StructConfigParameters)
	  */
	 void onReceiveMsgToConnect();
	 
	 /**
	  * Called when the UniPayReader is ready for a card swipe.
	  * @see UniPayReader#startSwipeCard()
	  */
	 void onReceiveMsgToSwipeCard();

	 /**
	  * Completion callback for the auto-config operation.
	  * 
	  * @param profile StructConfigParameters object
	  */
	 void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);
	 
	 /**
	  * Progress callback for the auto-config operation. 
	  * 
	  * @param progressOfSending value of sending progress
	  */
	 void onReceiveMsgAutoConfigProgress(int progressOfSending);
	 
	 /**
	  * Progress callback for the auto-config operation, with more information.
	  * 
	  * @param Percentage value of percentage
	  * @param CheckingTime value of CheckingTime
	  * @param TotalCheckingTime value of TotalCheckingTime
	  */
	 void onReceiveMsgAutoConfigProgress(int Percentage, double CheckingTime, String TotalCheckingTime);

	 /**
	  * Callback for a UniPayReader command completion event, such as {@link UniPayReader#sendCommandGetVersion()} or {@link UniPayReader#sendCommandGetModelNumber()}.
	  * The cmd_id value is one of the cmd* constants and indicates the type of command that was sent.
	  * 
	  * @param cmd_id value of cmd_id
	  * @param resultBytes value of result bytes
	  */
	 void onReceiveMsgCommandResult(int cmd_id, byte[] resultBytes);
	 
	 /**
	  * Callback for UniPayReader error event.
	  * 
	  * @param errID value of errID
	  * @param message value of message
	  */
	 void onReceiveMsgFailureInfo(int errID, String message);

	 /**
	  * Callback for received card event.
	  */
	 void onReceiveMsgCardData(byte transactionStatus, byte[] cardData);
	 
	 /**
	  * Callback for a processing card event - useful for showing a spinner 
	  * or updating UI.
	  */
	 void onReceiveMsgProcessingCardData();
	 
	 /**
	  * Callback for request to grant permissions.
	  * 
	  * @param typeToGrant type of grant, one of the typeTo* constants
	  * @param message value of message
	  * @return true to allow specified type operation, or false to deny
	  */
	 boolean getUserGrant(int typeToGrant, String message);
	
	 /**
	  * Callback for SD Card error 
	  */
	 @Deprecated
	 void onReceiveMsgSDCardDFailed(String message); 
	 
	 /**
	  * Callback for timeout notification.
	  */
	 void onReceiveMsgTimeout(String message);
}
