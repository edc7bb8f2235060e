/*
 * Wraps a UniPayReader SDK object behind IUniPayReader and registers itself as that object's
 * message listener, so commands go out through the SDK and their outcomes come back through the
 * onReceiveMsg callbacks. Each blocking command method first clears the shared state (errorCode,
 * errorDescription, keepGoing, commandResponse), sends a command, then polls keepGoing and
 * errorCode in a sleep loop until a callback sets one of them or the loop's own limit sets
 * errorCode -2. Results are handed back through fields read by getters: commandResponse for APDU
 * replies, serialNumber for the serial number, and, for swipes, TrackParser values copied into an
 * IDTechTransaction. At construction the reader is set up either from a profile stored in
 * ProfileDatabase, connected through the handler, or from an XML resource; startAutoConfig can
 * find and store a new profile. release frees the SDK reader and closes the database.
 */
package com.sf.upos.reader.idtech;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.zallatia.unipay.Common;
import com.zallatia.unipay.UniPayReader;
import com.zallatia.unipay.UniPayReaderMsg;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.kernel.IDTechTransaction;
import com.sf.upos.reader.idtech.kernel.ProfileDatabase;
import com.sf.upos.reader.idtech.kernel.UtilsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniPayReaderAudio implements IUniPayReader, UniPayReaderMsg {
	private static final String TAG = UniPayReaderAudio.class.getSimpleName();	
	private static final String DEFAULT_RAW_FILE = "idt_unimagcfg_default.xml";
	/**
	 * Static, so setBuildConfigDebug switches the extra debug logging for every instance at once;
	 * error logs and several plain debug logs are written whatever its value.
	 */
	private static boolean buildConfigDebug = false;
	
	private final Activity myActivity;
	private UniPayReader myUniPayReader = null;
	/**
	 * Only ever assigned false in this class (by the result, failure, timeout and disconnect
	 * callbacks), so the test on it in the 201 case always passes.
	 */
	private boolean isWaitingForCommandResult = false;

	/**
	 * Readable outcome of the latest reply or card event, written by the callbacks and read only
	 * by log and console output here.
	 */
	private String statusText = null;
	/**
	 * Card data as text, handed to TrackParser by setEMSRValues; most other callbacks null it.
	 */
	private String xmsrData = null;
	/**
	 * Raw copy of the latest card data or command reply bytes.
	 */
	private byte[] msrData = null;
	private byte[] flag = null;	
	/**
	 * Completion flag: cleared by resetReaderVariables, set by the callbacks, polled by every wait
	 * loop; volatile so a write made on another thread is seen by the polling loop.
	 */
	private volatile boolean keepGoing;
	/**
	 * Boxed flag written by onReceiveMsgConnected and onReceiveMsgDisconnected; it starts false
	 * until a connect callback arrives.
	 */
	private volatile Boolean isReaderConnected = false;
	String strProgressInfo="";

	/**
	 * 0 means no error; this class writes -1 for send, parse and failure-callback errors, -2 for a
	 * wait that ran out and -7 for a failed ICC power-on reply. Any non-zero value also ends a
	 * wait loop.
	 */
	private volatile int errorCode;
	private String errorDescription;
	private String serialNumber;
	private String commandResponse;

	/**
	 * Copy of beginTime taken when auto-config reports progress or completes, used for the "auto
	 * config last" time in the connect message.
	 */
	private long beginTimeOfAutoConfig = 0;
	private long beginTime = 0;
	/**
	 * Last auto-config progress value; non-zero at connect time selects the longer connect
	 * message, which then resets it to 0.
	 */
	private int percent = 0;
    /**
     * Profile that doConnectUsingProfile connects with; set from the database at start-up or by
     * onReceiveMsgAutoConfigCompleted.
     */
    private StructConfigParameters profile = null;
    private final Handler handler = new Handler();
    private final ProfileDatabase profileDatabase;
    private final UtilsHelper utilsHelper;
    /**
     * Read from the database in the constructor before initializeReader, which uses it to choose
     * between the stored profile and the XML resource.
     */
    private boolean isUseAutoConfigProfileChecked = false;

	public UniPayReaderAudio(Activity myActivity, int rawXmlID) {
		this.myActivity = myActivity;		
		this.profileDatabase = new ProfileDatabase(myActivity.getBaseContext());
		// The database must be initialised before getIsUseAutoConfigProfile and initializeReader
		// read from it.
		this.profileDatabase.initializeDB();
		this.isUseAutoConfigProfileChecked = this.profileDatabase.getIsUseAutoConfigProfile();
		// Runs after profileDatabase and the auto-config flag are set because it reads both;
		// utilsHelper is assigned afterwards and is only needed later by validSerialNumber.
		this.initializeReader(rawXmlID);
		this.utilsHelper = new UtilsHelper(myActivity);
    }

	public static void setBuildConfigDebug(boolean value) {
		buildConfigDebug = value;
	}

	private void initializeReader(int rawXmlID) {
		Log.d(TAG, "== initializeReader() ==");			
		Log.d(TAG, "--> myUniPayReader != null ? " + (myUniPayReader != null));

		if (myUniPayReader != null) {
			myUniPayReader.unregisterListen();
			myUniPayReader.release();
			myUniPayReader = null;
		}

		// The SDK object reports every event back to this instance, which is why it implements
		// UniPayReaderMsg.
		myUniPayReader = new UniPayReader(this, myActivity);
		myUniPayReader.setVerboseLoggingEnable(true);
		myUniPayReader.registerListen();		
		Log.d(TAG, "--> myUniPayReader.registerListen().. ok");

	    // With the stored option on, the saved profile is loaded and the connection is posted to
	    // the handler; if updateProfileFromDB returns false, no connection is posted and no XML is
	    // loaded either.
	    if (isUseAutoConfigProfileChecked) {
		      if (this.profileDatabase.updateProfileFromDB()) {
	              this.profile = this.profileDatabase.getProfile();
	              this.handler.post(this.doConnectUsingProfile);
	          }
	    }
    	else {
	    	// Obtengo mi archivo de configuracion.
    		if (getConfigurationFileFromRaw(rawXmlID)) {
    			Log.d(TAG, "--> Archivo Cargado");
    		} else {
    			Log.d(TAG, "--> Archivo No Cargado");    			
    		}
    	}
    }
	
	private boolean getConfigurationFileFromRaw(int rawXmlID) {
		return getXMLFileFromRaw(DEFAULT_RAW_FILE, rawXmlID);
	}
	
	/**
	 * filename is only logged; IDTechLoadProfile loads from the rawXmlID resource into
	 * myUniPayReader, so the reader must already exist when this runs.
	 */
	private boolean getXMLFileFromRaw(String filename, int rawXmlID) {
		boolean result = false;

		Log.d(TAG, "== getXMLFileFromRaw() ==");
		Log.d(TAG, "filename -> " + filename);
		IDTechLoadProfile idTechProfile = new IDTechLoadProfile();
		if (idTechProfile.loadProfile(myUniPayReader, this.myActivity, rawXmlID)) {
			Log.d(TAG, "--> Reader IdTech Archivo Cargado Correctamente.");
			result = true;
		} else {
			Log.d(TAG, "--> Reader IdTech Archivo No Cargado Correctamente.");
		}
		
		return result;
	}	

	@Override
	public String getCommandResponse() {
		return commandResponse;
	}	

	@Override
	public String getInfoManufacture() {
        if (buildConfigDebug) {
        	Log.d(TAG, "== getInfoManufacture() ==");
        }
		// Each info getter answers with a fixed text rather than calling into a reader that does
		// not exist.
		return (myUniPayReader != null) ? myUniPayReader.getInfoManufacture() : "Reader is not initiated";
	}

	@Override
	public String getInfoModel() {
        if (buildConfigDebug) {
    		Log.d(TAG, "== getInfoModel() ==");
        }
		return (myUniPayReader != null) ? myUniPayReader.getInfoModel() : "Reader is not initiated";
	}

	@Override
	public String getSDKVersionInfo() {
        if (buildConfigDebug) {
        	Log.d(TAG, "== getSDKVersionInfo() ==");
        }
		return (myUniPayReader != null) ? myUniPayReader.getSDKVersionInfo() : "Reader is not initiated";
	}

	@Override
	public void unregisterListen() {
        if (buildConfigDebug) {
        	Log.d(TAG, "== unregisterListen() ==");
        }
		if (myUniPayReader != null) {
			myUniPayReader.unregisterListen();
		} else if (buildConfigDebug) {
			Log.d(TAG, "reader is null");
		}
	}
	
	@Override
	public void stopSwipeCard()
	{
		if (buildConfigDebug) {
			Log.d(TAG, "== stopSwipeCard() ==");
	    }
	    if (myUniPayReader != null) {
	    	myUniPayReader.stopSwipeCard();
	    } else if (buildConfigDebug) {
			Log.d(TAG, "reader is null");
	    }
	}

	@Override
	public void release() {
		if (buildConfigDebug) {
			Log.d(TAG, "== release() ==");
		}
		
		// A reader release that throws is only logged, so the database below is still closed.
		try {
			if(myUniPayReader != null) {
				myUniPayReader.release();
			} else if (buildConfigDebug) {
				Log.d(TAG, "reader is null");
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}

		if (profileDatabase != null) {
			profileDatabase.closeDB();
		} else if (buildConfigDebug) {			
			Log.d(TAG, "profileDatabase is null");
		}
	}

	@Override
	public boolean sendCommandEnableSwipingMSRCard() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean sendCommandCancelSwipingMSRCard() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean turnOnReader() {
		if (buildConfigDebug) {
			Log.d(TAG, "== turnOnReader() ==");
		}

        // Clearing keepGoing and errorCode before sending keeps a flag left by an earlier command
        // from ending this wait at once.
        resetReaderVariables();
        boolean result = true;

		// The power-on reply arrives in onReceiveMsgCommandResult case 101, which sets keepGoing
		// for every reply and errorCode -7 for a failure reply.
		if (!myUniPayReader.sendCommandPowerOnICC()) {			
			Log.e(TAG, "sendCommandPowerOnICC() --> false");
			this.setErrorCode(-1);
			this.setErrorDescription("Unable to start the ICC");			
		} else {
			if (buildConfigDebug) {
				Log.d(TAG, "waiting for response for command PowerOnICC");
			}
			
			// Espero 10 segundos para responder
			int iCounter = 0;
			// Polls every 500 ms; the count is checked after each sleep, so the 20th sleep (about
			// 10 s) without a reply sets errorCode -2 and stops.
			while(!keepGoing && this.getErrorCode() == 0) {
				iCounter++;
				try {
					Thread.sleep(500L);
					if (iCounter >= 20) {
						this.setErrorDescription("Sin respuesta al intentar prender el ICC");
						this.setErrorCode(-2);
						break;
					}
				} catch (InterruptedException e) {
					// An interrupt sets errorCode -1, which ends the loop at its next test.
					this.setErrorCode(-1);
					this.setErrorDescription(e.getMessage());							
				}
			}
		}
		
        if (buildConfigDebug) {
			Log.d(TAG, "turnOnReader().result --> " + (this.getErrorCode() == 0));
        }
		
		// True only when no callback or timeout wrote a non-zero errorCode.
		result = (this.getErrorCode() != 0 ? false : true);
		return result;
	}

	@Override
	public boolean turnOffReader() {
        if (buildConfigDebug) {
			Log.d(TAG, "== turnOffReader() ==");
        }
		// Same reset as turnOnReader, so the wait below depends only on the 102 reply.
		resetReaderVariables();
    	boolean result = true;

		if (!myUniPayReader.sendCommandPowerOffICC()) {
			Log.e(TAG, "No fue posible enviar el comando de apagado del lector");
			this.setErrorCode(-1);
			this.setErrorDescription("Unable to stop ICC");			
		} else {
            if (buildConfigDebug) {
				Log.d(TAG, "waiting for response for command PowerOffICC");
            }
			// Espero 5 segundos para responder
			int iCounter = 0;
			// 50 sleeps of 100 ms, about 5 s; case 102 sets keepGoing for any reply and never sets
			// errorCode, so a failure reply still makes this method return true.
			while(!keepGoing && this.getErrorCode() == 0) {
				iCounter++;
				try {
					Thread.sleep(100L);
					if (iCounter >= 50) {
						this.setErrorDescription("Sin respuesta al intentar apagar el ICC");
						this.setErrorCode(-2);
						break;
					}
				} catch (InterruptedException e) {
					this.setErrorCode(-1);
					this.setErrorDescription(e.getMessage());							
				}
			}
		}
		
        if (buildConfigDebug) {
			Log.d(TAG, "turnOffReader().result --> " + (this.getErrorCode() == 0));
        }
		result = (this.getErrorCode() != 0 ? false : true);
		return result;
	}

	@Override
	public boolean sendCommandExchangeAPDUPlaintext(byte[] apdu) {
        if (buildConfigDebug) {
			Log.d(TAG, "== sendCommandExchangeAPDUPlaintext() ==");
			Log.d(TAG, "apdu.length --> " + apdu.length);
        }
		resetReaderVariables();
		// The reply comes back in case 104, which leaves the response data in commandResponse for
		// getCommandResponse.
		if (!myUniPayReader.sendCommandExchangeAPDUPlaintext(apdu)) {
			Log.e(TAG, "sendCommandExchangeAPDUPlaintext().result --> false");
			this.setErrorCode(-1);
			this.setErrorDescription("Se perdio la conexion con el lector");
		} else {
			// Espero la respuesta hasta agotar el tiempo
			int iCounter = 0;
			// The counter is tested before it is incremented and with greater-than, so the loop
			// gives up after the 52nd sleep of 100 ms, about 5.2 s, with errorCode -2.
			while(!keepGoing && this.getErrorCode() == 0) {				
				try {
					Thread.sleep(100L);
					if (iCounter > 50) {
						this.setErrorCode(-2);
						this.setErrorDescription("Expiro el tiempo de respuesta del lector");
						break;
					}
				} catch (Exception e) {
				}
				iCounter++;				
			}			
		}

		// A 104 reply that starts with 0x00 sets keepGoing without an error, so it also counts as
		// success here, with commandResponse holding the whole reply in hex.
		return (this.getErrorCode() == 0);
	}

	@Override
	public void connectWithProfile(StructConfigParameters config) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setVerboseLoggingEnable(boolean value) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void registerListen() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setXMLFileNameWithPath(String fileNameWithPath) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void loadingConfigurationXMLFile(boolean updateAutomatically) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getXMLVersionInfo() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getErrorCode(byte[] cmdReturn) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean startSwipeCard() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void sendCommandGetSerialNumber() {
        try {
			resetReaderVariables();
			// The reply is handled in case 402, which stores the cleaned serial number read back
			// by getsInterfaceDevSN.
			if (!myUniPayReader.sendCommandGetSerialNumber()) {
				Log.e(TAG, "sendCommandGetSerialNumber().result --> false");
				this.setErrorCode(-1);
				this.setErrorDescription("Se perdio la conexion con el lector");
			} else {
				// Espero la respuesta hasta agotar el tiempo
				int iCounter = 0;
				// Same timing as the APDU wait: about 5.2 s before errorCode -2; only two of the
				// 402 reply formats set keepGoing.
				while(!keepGoing && this.getErrorCode() == 0) {				
					try {
						Thread.sleep(100L);
						if (iCounter > 50) {
							this.setErrorCode(-2);
							this.setErrorDescription("Expiro el tiempo de respuesta del lector");
							break;
						}
					} catch (Exception e) {
					}
					iCounter++;				
				}			
			}
        } catch (Exception ex) {        	
        	// Every failure, including one from the reader call itself, reaches the caller as
        	// UnsupportedOperationException carrying the original message.
        	throw new UnsupportedOperationException(ex.getMessage());
        }
	}

	@Override
	public boolean startAutoConfig(HALReaderCallback stateReaderCallback, int rawXmlID) {
        String xmlFileNameWithPath = null;
        if (buildConfigDebug) {
			Log.d(TAG, "== startAutoConfig() ==");
        }
        // Copies the raw XML resource into the app's private files and returns its full path, or
        // null if the copy failed.
        xmlFileNameWithPath = this.getXMLFileFromRawEx(rawXmlID);
        
        // A missing file is passed to the SDK as null.
        if (!isFileExist(xmlFileNameWithPath)) {
        	xmlFileNameWithPath = null;	
        }
        myUniPayReader.startAutoConfig(xmlFileNameWithPath, true);		
		// The dialog is then updated by progress and failure callbacks while the wait below runs.
		IDTechHALReaderImpl.getCurrent().updateDialog("Autoconfigurando...");
		
		// Up to 500 rounds of 500 ms, about 250 s. The connection made with the profile found
		// (onReceiveMsgConnected) or a failure callback ends it sooner.
		this.waitUntilCommandResponseBeReceived(500, "No fue posible realizar la autoconfiguracion");
    	// Reports the SDK object's own connection state, not the isReaderConnected field kept by
    	// the callbacks.
    	stateReaderCallback.onTestResult(myUniPayReader.isReaderConnected());
		// Zero only when the connection or another keepGoing signal arrived before the limit and
		// no failure callback fired.
		return (errorCode == 0 ? true : false);
	}

	private boolean isFileExist(String pathFileName) {
		boolean result = false;
		
		// A null path counts as missing rather than reaching new File.
		if (pathFileName == null) {
			result = false;
		}
		else {
			File f = new File(pathFileName);
			result = f.exists();
		}
		
		return result;
	}
	
	@Override
	public boolean isReaderConnected() {
		// Reflects the latest connect or disconnect callback.
		return isReaderConnected.booleanValue();
	}

	@Override
	public boolean swipeCard(IDTechTransaction transaction) {
        if (buildConfigDebug) {
        	Log.d(TAG, "== swipeCard() ==");
        }
		
		// A successful 201 reply calls startSwipeCard; the swipe then arrives in
		// onReceiveMsgCardData, which parses the tracks and sets keepGoing.
		if (myUniPayReader.sendCommandEnableSwipingMSRCard()) {
			// 20 rounds of 500 ms, about 10 s, after which errorCode is -2 with the no-card
			// message.
			this.waitUntilCommandResponseBeReceived(20, "No se ha leido ninguna tarjeta");
			// Runs whether the wait ended by card data, error or timeout, so the swipe is always
			// stopped and the transaction always gets the final error code and description.
			this.processSwipingCardResult(transaction);
        } else {
        	if (buildConfigDebug) {
        		Log.d(TAG, "No fue posible enviar el comando");
        	}

			// Both this object and the transaction get -1, so the return value and the transaction
			// agree.
			this.setErrorCode(-1);
			transaction.setErrorCode(-1);
        	transaction.setErrorDescription("No fue posible enviar el comando");        	
        }
		return errorCode == 0;
	}	

    @Override
    public boolean getUserGrant(int grantType, String infoText) {
    	// infoText is only logged; the answer depends on grantType alone.
    	Log.d(TAG, infoText);
        boolean granted = false;
        // Types 0, 1, 2 and 4 are granted; any other value, such as 3, leaves granted false.
        switch (grantType) {
            case 0:
                granted = true;
                break;
            case 1:
                granted = true;
                break;
            case 2:
                granted = true;
                break;
            case 4:
                granted = true;
                break;
        }
        return granted;
    }
    
    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
        if (buildConfigDebug) {
        	Log.d(TAG, "== onReceiveMsgAutoConfigCompleted() ==");
        	Log.d(TAG, "A profile has been found, trying to connect...");
        }
        // beginTime is the moment of the last onReceiveMsgToConnect, so the later connect message
        // measures auto-config time from there.
        this.beginTimeOfAutoConfig = this.beginTime;
        this.profile = profile;
        // The profile is stored in the database object first, then insertResultIntoDB writes it.
        this.profileDatabase.setProfile(profile);
        this.profileDatabase.insertResultIntoDB();
        // The connection itself is made on the handler's thread; its success arrives as
        // onReceiveMsgConnected, which sets keepGoing and ends the startAutoConfig wait.
        this.handler.post(this.doConnectUsingProfile);
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue) {
        if (buildConfigDebug) {
        	Log.d(TAG, "== onReceiveMsgAutoConfigProgress() ==");
        	Log.d(TAG, "progressValue --> " + progressValue);
        }

		// Kept so onReceiveMsgConnected can report the progress at which the profile was found.
		percent = progressValue;
		xmsrData = null;
        this.beginTimeOfAutoConfig = this.beginTime;
		IDTechHALReaderImpl.getCurrent().updateDialog("Avance " + progressValue + " %");
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int percent, double result, String currentModelName) {
        if (buildConfigDebug) {
        	Log.d(TAG, "== onReceiveMsgAutoConfigProgress() ==");
        	Log.d(TAG, "(" + currentModelName + ") <" + percent + "%>,Result=" + Common.getDoubleValue(result));
        }

		// This overload only records progress; it neither updates the dialog nor copies beginTime.
		this.percent = percent;
        this.xmsrData = null;        
    }	

	@Override
	public void onReceiveMsgCardData(byte cardDataFlag, byte[] cardData) {
		// Keeps only bit 0x04 of the flag: 0x06 gives 0x04, 0x02 gives 0.
		byte nCardDataFlag = (byte) (cardDataFlag & 0x04);
		if (buildConfigDebug) {
			Log.d(TAG, "== onReceiveMsgCardData() ==");
			Log.d(TAG, "flagOfCardData --> " + cardDataFlag);
			Log.d(TAG, "CardData length --> " + cardData.length);
		}
        
        if (nCardDataFlag == 0) {
            // A flag of exactly 2 with 0x15 as third byte and 0x03 as last byte is taken as an
            // error reply: errorCode -1 ends the swipe wait, and the return skips parsing and
            // keepGoing.
            if (cardDataFlag == 2
                    && 0x15 == cardData[2]
                    && 0x03 == cardData[cardData.length - 1]) {
                xmsrData = null;
                byte[] cmdReturn = new byte[cardData.length + 1];
                // Builds the flag byte followed by the card data to pass to getErrorCode, whose
                // text is only logged.
                System.arraycopy(cardData, 0, cmdReturn, 1, cardData.length);
                cmdReturn[0] = cardDataFlag;
                Log.e(TAG, "Swipe MSR card Error Info: " + myUniPayReader.getErrorCode(cmdReturn));
				this.errorDescription = "Transaccion Abortada!";
				this.errorCode = -1;
                return;
            }      
            flag = new byte[1];
            flag[0] = cardDataFlag;
            // The bytes are decoded with the platform's default charset before parsing; the 0x04
            // branch below stores them the same way.
            xmsrData = new String(cardData);
        } else if (nCardDataFlag == 0x04) {
            flag = new byte[1];
            flag[0] = cardDataFlag;
            xmsrData = new String(cardData);
        }
		// The raw copy is kept for every card event that is not an error reply.
		this.msrData = new byte[cardData.length];		
		System.arraycopy(cardData, 0, this.msrData, 0, cardData.length);
		// A parse error sets errorCode -1, so processSwipingCardResult then skips copying track
		// data.
		this.setEMSRValues(xmsrData);
        // Set even after a parse error; either flag ends the swipe wait.
        this.keepGoing = true;      // Indico que puede continuar..
	}

	@Override
	public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {
		if (buildConfigDebug) {
			Log.d(TAG, "== onReceiveMsgCommandResult() ==");			
			Log.d(TAG, "commandID --> " + commandID);
			Log.d(TAG, "cmdReturn.length --> " + cmdReturn.length);
		}
        
        // Any command reply ends a pending command state, whatever its contents.
        isWaitingForCommandResult = false;
        
        // This reply, logged as a reader in boot loader mode, changes neither keepGoing nor
        // errorCode, so a waiting caller runs until its own limit, and msrData is not updated.
        if (cmdReturn.length > 1 && 0x06 == cmdReturn[0] && 0x56 == cmdReturn[1]) {
   	
        	if (buildConfigDebug) {
				Log.d(TAG, "Failed to send command. Attached reader is in boot loader mode. Format:<" + getHexStringFromBytes(cmdReturn) + ">");
        	}
        } else {
            // Only cases 101, 102 and 104, and the two accepted reply formats of 402, set keepGoing. The
            // other cases only update statusText.
            switch (commandID) {
				case 101: // Power on ICC
					// A first byte of 0x00 only sets a timeout text; errorCode stays 0.
					if (cmdReturn[0] == 0x00) {
						statusText = "Tiempo de espera agotado para encender el ICC";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
						if (cmdReturn.length > 6) {
							// Frame length: byte 2 is the high byte, byte 1 the low byte. For
							// byte1 0x05 and byte2 0x00 it is 5; for 0x2C and 0x01 it is 300. A
							// valid frame is that many data bytes plus 6.
							short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							
			            	if (cmdReturn.length == respLength + 6) {
			            		
			            		if (0x06 == cmdReturn[3]) {
										statusText = null;
										// Copies from index 4 up to the last 3 bytes, skipping the
										// status byte at 3: a 12-byte reply (length field 6) gives
										// the 5 bytes at indexes 4 to 8.
										byte[] cmdDataX = new byte[cmdReturn.length - 7];
										System.arraycopy(cmdReturn, 4, cmdDataX, 0, cmdReturn.length - 7);
										statusText = "ICC encendido correctamente. \nATR: <" + getHexStringFromBytes(cmdDataX) + ">";
								} else if (0x15 == cmdReturn[3]) {		
										statusText = "Encendido de ICC fallido.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn);
										// errorCode -7 makes turnOnReader return false; the second
										// setErrorDescription replaces the first, so the retry
										// message is the one kept.
										this.setErrorCode(-7);
										this.setErrorDescription(myUniPayReader.getErrorCode(cmdReturn));
										this.setErrorDescription("No fue posible leer la tarjeta... reintentar");
			            		} else {
			            				statusText = "Encendido de ICC fallido.";
			            		}
			            	} else {
			            		statusText = "Encendido de ICC fallido. Resp length error.";
			            	}
			            }
					} else {
						statusText = "Encendido de ICC fallido.";
					}
					

					// Reached for every 101 reply, including timeout, wrong length or short
					// frames, so turnOnReader's wait always ends here.
					keepGoing = true;  // Si llega el comando se prende para indicar que tengo la Respuesta..
		            if (buildConfigDebug) {
		            	Log.d(TAG, "cmdPowerOnICC.result --> " + statusText);
		            }					
				break;

				case 102: // Power off ICC
					// Only statusText changes in this case; errorCode is never set for a power-off
					// reply.
					if (cmdReturn[0] == 0x00) {
						statusText = "Tiempo de espera agotado para encender el ICC.";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
						if (cmdReturn.length > 6) {
							short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							
			            	if (cmdReturn.length == respLength + 6) {			            		
			            		if (0x06 == cmdReturn[3]) {
          							statusText = "Apagado de ICC exitoso.";
			            		} else if (0x15 == cmdReturn[3]) {		
									statusText = "Apagado de ICC fallido. Error Info: " + myUniPayReader.getErrorCode(cmdReturn);
			            		}
			            	} else {
			            		statusText = "Apagado de ICC fallido. Resp length error.";
			            	}
			            }
					} else {
						statusText = "Apagado de ICC fallido.";
					}										
					keepGoing = true;
					System.out.println("Resultado del apagado del ICC: " + statusText);
				break;

				case 104: // Exchange APDU plaintext
					
					// First holds the whole reply in upper-case hex; replaced by the response data
					// on success or trimmed on a length mismatch.
					this.commandResponse = getHexStringFromBytes(cmdReturn).toUpperCase();

					Log.v(TAG, "- Longitud de mi respuesta original: " + cmdReturn.length);
					
					// Falls through to keepGoing with no error, so the caller sees success with
					// the full reply hex.
					if (cmdReturn[0] == 0x00) {
						statusText = "Exchange APDU Plaintext timeout.";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
						if (cmdReturn.length > 6) {
							short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							
			            	if (cmdReturn.length == respLength + 6) {
			            		if (0x06 == cmdReturn[3]) {
			            				statusText = null;
										// Copies from index 5 up to the last 3 bytes, skipping
										// bytes 3 and 4: a 14-byte reply (length field 8) gives
										// the 6 bytes at indexes 5 to 10.
										byte[] cmdDataX = new byte[cmdReturn.length - 8];
										System.arraycopy(cmdReturn, 5, cmdDataX, 0, cmdReturn.length - 8);
										statusText = "Exchange APDU Plaintext Succeed. \nR-APDU Plaintext: <" + getHexStringFromBytes(cmdDataX) + ">";
										commandResponse = getHexStringFromBytes(cmdDataX).toUpperCase();
										Log.e(TAG, "- Longitud de mi respuesta ahora: " + cmdDataX.length);
			            		} else if (0x15 == cmdReturn[3]) {
                                                                                // errorCode -1 ends the APDU wait with false; the
                                                                                // return skips keepGoing and the msrData copy.
                                                                                this.setErrorCode(-1);
                                                                                this.setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
										statusText = "Exchange APDU Plaintext Failed.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn);
										return;
			            		} else {
									statusText = "Exchange APDU Plaintext Failed.";
			            		}
			            	} else {
								if (buildConfigDebug) {
									Log.d(TAG, "Entre al error de la longitud");
								}
								
								// Drops the first 5 bytes (10 hex characters) and the last 3 (6
								// characters): a 12-byte reply gives substring(10, 18), 4 bytes; a
								// 7- or 8-byte reply gives substring(10, 10), an empty string.
								this.commandResponse = this.commandResponse.substring(10,Math.max(10, this.commandResponse.length()-6));		
								
								Log.e(TAG, "- Longitud de mi respuesta con error: " + this.commandResponse.length());

								statusText = "Exchange APDU Plaintext Failed. Resp length error.";
			            	}
			            }
					} else {
                                                        // Any reply that neither starts with 0x00 nor is
                                                        // framed by 0x02 and 0x03 fails the APDU with -1; a
                                                        // framed reply of 6 bytes or fewer instead falls
                                                        // through to keepGoing with no error.
                                                        this.setErrorCode(-1);
                                                        this.setErrorDescription("Env\u00ef\u00bf\u00bdo de comando inv\u00ef\u00bf\u00bdlido");                                                                                                     
                                                              return;
                    	}
					keepGoing = true;
					break;	
				
				case 105: // Exchange APDU
					// Only statusText changes in this case; no flag or error code is set.
					if (cmdReturn[0] == 0x00) {
						statusText = "Exchange APDU Encrytion timeout.";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {
						if (cmdReturn.length > 6) {
							short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							
			            	if (cmdReturn.length == respLength + 6) {
			            		if (0x06 == cmdReturn[3]) {
			            				statusText = null;
										byte[] cmdDataX = new byte[cmdReturn.length - 8];
										System.arraycopy(cmdReturn, 5, cmdDataX, 0, cmdReturn.length - 8);
										
										// Byte 4 chooses the label: 0x00 plaintext, 0x01
										// encryption, any other value a plain label; the data copy
										// is the same as in case 104.
										if (cmdReturn[4] == 0x00) {
											statusText = "Exchange APDU Encrytion Succeed. \nR-APDU Plaintext: <" + getHexStringFromBytes(cmdDataX) + ">";			
										} else if (cmdReturn[4] == 0x01) {
											statusText = "Exchange APDU Encrytion Succeed. \nR-APDU Encryption: <" + getHexStringFromBytes(cmdDataX) + ">";
										} else {
											statusText = "Exchange APDU Encrytion Succeed. \nR-APDU: <" + getHexStringFromBytes(cmdDataX) + ">";
										}
			            		} else if (0x15 == cmdReturn[3]) {
									statusText = "Exchange APDU Encrytion Failed.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn);
			            		} else {
									statusText = "Exchange APDU Encrytion Failed.";	            			
			            		}
			            	} else {
								statusText = "Exchange APDU Encrytion Failed. Resp length error.";
			            	}
			            }
					} else {
						statusText = "Exchange APDU Encrytion failed.";
					}
					break;	
									
				case 111: // Review ICC group setting
					if (cmdReturn[0] == 0x00) {
						statusText = "Review ICC Group Setting timeout.";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
						if (cmdReturn.length > 6) {
							short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							
			            	if (cmdReturn.length == respLength + 6) {
			            		if (0x06 == cmdReturn[3]) {
                                                                statusText = null;
                                                                // Same layout as the power-on reply: index 4 up to
                                                                // the last 3 bytes.
                                                                byte[] cmdDataX = new byte[cmdReturn.length - 7];
                                                                System.arraycopy(cmdReturn, 4, cmdDataX, 0, cmdReturn.length - 7);                                                                      
                                                                statusText = "Review ICC Group Setting Succeed.\nSetting: <" + getHexStringFromBytes(cmdDataX) + ">";
			            		} else if (0x15 == cmdReturn[3]) {		
                                                            statusText = "Review ICC Group Setting Failed.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn);
			            		}
			            	} else {
			            		statusText = "Review ICC Group Setting Failed. Resp length error.";			            		
			            	}
			            }
					} else {
						statusText = "Review ICC Group Setting failed.";
					}
					break;
										
				case 107: // Get ICC key type of DUKPT
					if (cmdReturn[0] == 0x00) {
						statusText = "Get ICC Key Type of DUKPT timeout.";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
						if (cmdReturn.length > 6) {
							short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							
			            	if (cmdReturn.length == respLength + 6) {
			            		if (0x06 == cmdReturn[3]) {
			            				statusText = null;
                                                                // Copies from index 7 up to the last 3 bytes: a
                                                                // 16-byte reply (length field 10) gives the 6 bytes
                                                                // at indexes 7 to 12.
                                                                byte[] cmdDataX = new byte[cmdReturn.length - 10];
                                                                System.arraycopy(cmdReturn, 7, cmdDataX, 0, cmdReturn.length - 10);
                                                                statusText = "Get ICC Key Type of DUKPT Succeed.\nKey Type: <" + getHexStringFromBytes(cmdDataX) + ">";
			            		} else if (0x15 == cmdReturn[3]) {		
			            			statusText = "Get ICC Key Type of DUKPT Failed.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn);
			            		}
			            	} else {
			            		statusText = "Get ICC Key Type of DUKPT Failed. Resp length error.";			            		
			            	}
			            }
					} else {
						statusText = "Get ICC Key Type of DUKPT failed.";
					}
					break;
										
				case 109: // Get ICC encryption mode of DUKPT
					if (cmdReturn[0] == 0x00) {
						statusText = "Get ICC Encryption Mode Of DUKPT timeout.";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
						if (cmdReturn.length > 6) {
							short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							
			            	if (cmdReturn.length == respLength + 6) {
			            		if (0x06 == cmdReturn[3]) {
			            				statusText = null;
                                                                // Same layout as case 107: index 7 up to the last 3
                                                                // bytes.
                                                                byte[] cmdDataX = new byte[cmdReturn.length - 10];
                                                                System.arraycopy(cmdReturn, 7, cmdDataX, 0, cmdReturn.length - 10);                                                                      
                                                                statusText = "Get ICC Encryption Mode of DUKPT Succeed.\nEncryption Mode: <" + getHexStringFromBytes(cmdDataX) + ">";
			            		} else if (0x15 == cmdReturn[3]) {		
			            			statusText = "Get ICC Encryption Mode Of DUKPT Failed.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn);
			            		}
			            	} else {
			            		statusText = "Get ICC Encryption Mode Of DUKPT Failed. Resp length error.";			            		
			            	}
			            }
					} else {
						statusText = "Get ICC Encryption Mode Of DUKPT failed.";
					}
					break;		
										
				case 201: // Enable swiping MSR card
					if (cmdReturn[0] == 0x00) {
						statusText = "Enable Swiping MSR Card timeout.";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
						if (cmdReturn.length > 6) {
							short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							
			            	if (cmdReturn.length == respLength + 6) {			            		
			            		if (0x06 == cmdReturn[3]) {
									statusText = "Enable Swiping MSR Card Succeed. Please swipe the card.";
									// Starts listening for the swipe once the reader confirms the
									// enable command.
									if (!isWaitingForCommandResult) {
		    	                        if (myUniPayReader.startSwipeCard()) {
		    	                            Log.d("Demo Info >>>>>", "to startSwipeCard");
		    	                        } else {
		    	                            Log.d("Demo Info >>>>>", "cannot startSwipeCard");
		    	                        }
			    	                }
			            		} else if (0x15 == cmdReturn[3]) {
									statusText = "Enable Swiping MSR Card Failed.Error Info: " + myUniPayReader.getErrorCode(cmdReturn);
			            		}

			            	} else {
			    				statusText = "Enable Swiping MSR Card Failed. Resp length error.";
			            	}
			            }
					} else {
						statusText = "Enable Swiping MSR Card failed.";
					}
					break;

				case 202: // Cancel swiping MSR card
					// Only statusText changes when a cancel reply arrives.
					if (cmdReturn[0] == 0x00) {
						statusText = "Cancel Swiping MSR Card timeout.";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {
						if (cmdReturn.length > 6) {
							
							short respLength = cmdReturn[2];
							respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							if (cmdReturn.length == respLength + 6) {
								if (0x06 == cmdReturn[3]) {
									statusText = "Cancel Swiping MSR Card Succeed.";
								} else if (0x15 == cmdReturn[3]) {
									statusText = "Cancel Swiping MSR Card Failed.Error Info: " + myUniPayReader.getErrorCode(cmdReturn);
								}
							} else {
								statusText = "Cancel Swiping MSR Card Failed. Resp length error.";
							}							
						}
					} else {
						statusText = "Cancel Swiping MSR Card failed.";
					}
					break;
					
				case 204: // Get setting
					if (cmdReturn[0] == 0x00) {
						statusText = "Get Setting timeout.";						
		            } else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
			            // Only needs more than 2 bytes here; the length check below decides
			            // validity.
			            if (cmdReturn.length > 2) {
			            	short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
			            	Log.d("respLength", "respLength="+respLength);
			            	Log.d("cmdReturn", "cmdReturn.length="+cmdReturn.length);
							if (cmdReturn.length == respLength + 6) {
	        					statusText = null;
	        					// Copies exactly the data bytes: a 10-byte reply (length field 4)
	        					// gives the 4 bytes at indexes 3 to 6.
	        					byte[] cmdDataX = new byte[cmdReturn.length - 6];
		        				System.arraycopy(cmdReturn, 3, cmdDataX, 0, cmdReturn.length - 6);
		        				statusText = "Get Setting:" + getHexStringFromBytes(cmdDataX);	
	        				} else {
	        					statusText = null;
	        					statusText = "Get Setting failed, data length error.";
	        				}	
			            }
		            } else {
		            	// Second accepted format: 0x06, then 0x02, with 0x03 as second-to-last
		            	// byte; the bytes between are copied, so an 8-byte reply gives indexes 2
		            	// to 5.
		            	if (0x06 == cmdReturn[0] && 0x02 == cmdReturn[1] && 0x03 == cmdReturn[cmdReturn.length - 2]) {
		            		byte[] cmdDataX = new byte[cmdReturn.length - 4];
	        				System.arraycopy(cmdReturn, 2, cmdDataX, 0, cmdReturn.length - 4);
	        				statusText = "Get Setting:" + getHexStringFromBytes(cmdDataX);	
		            	} else {
		            		statusText = "Get Setting failed, Error Format:<" + getHexStringFromBytes(cmdReturn) + ">";
		            	}
		            }
					break;
				
				case 301: // Review audio jack setting
				{
					if (cmdReturn[0] == 0x00) {
						statusText = "Review Audio Jack Setting timeout.";						
		            } else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
			            if (cmdReturn.length > 2) {
			            	short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
							if (cmdReturn.length == respLength + 6) {
	        					statusText = null;
	        					// Same data layout as the first format of case 204.
	        					byte[] cmdDataX = new byte[cmdReturn.length - 6];
		        				System.arraycopy(cmdReturn, 3, cmdDataX, 0, cmdReturn.length - 6);
		        				statusText = "Review Audio Jack Setting:" + getHexStringFromBytes(cmdDataX);	
	        				} else {
	        					statusText = null;
	        					statusText = "Review Audio Jack Setting failed, data length error.";
	        				}	
			            }
		            } else {
		            	statusText = "Review Audio Jack Setting failed, Error Format:<" + getHexStringFromBytes(cmdReturn) + ">";
		            }
				}
				break;

				case 401: // Get version

					if (cmdReturn[0] == 0x00) {
						statusText = "Get Version timeout.";
					} else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
						if (cmdReturn.length > 2) {
			            	short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
			            	
							if (cmdReturn.length == respLength + 6) {		
								statusText = null;
								byte[] cmdDataX = new byte[cmdReturn.length - 6];
		        				System.arraycopy(cmdReturn, 3, cmdDataX, 0, cmdReturn.length - 6);
		        				// Version bytes are decoded as text with the default charset
		        				// rather than shown as hex.
		        				statusText = "Get Version:" + new String(cmdDataX);
	        				} else {
	        					statusText = null;
	        					statusText = "Get Version failed, data length error.";
	        				}	
			            }
					} else {
						statusText = "Get Version failed, Error Format:<" + getHexStringFromBytes(cmdReturn) + ">";
					}					
					
					break;
				
				case 402: // Get serial number
					if (cmdReturn[0] == 0x00) {
						statusText = "Get Serial Number timeout.";
						// A timeout stores sixteen zeros, which validSerialNumber then processes
						// like any other value.
						setsInterfaceDevSN("0000000000000000");
		            } else if (0x02 == cmdReturn[0] && 0x03 == cmdReturn[cmdReturn.length - 1]) {						
			            if (cmdReturn.length > 2) {
			            	short respLength = cmdReturn[2];
			            	respLength = (short) ((respLength << 8) & 0xff00 | (cmdReturn[1] & 0xff));
			            	
							if (cmdReturn.length == respLength + 6) {		
								statusText = null;
								byte[] cmdDataX = new byte[cmdReturn.length - 6];
		        				System.arraycopy(cmdReturn, 3, cmdDataX, 0, cmdReturn.length - 6);
		        				statusText = "Get Serial Number:" + getHexStringFromBytes(cmdDataX);
		        				// Stored as hex; validSerialNumber converts it through utilsHelper
		        				// and then filters the characters.
		        				setsInterfaceDevSN(getHexStringFromBytes(cmdDataX));
		        				// This path and the second reply format set keepGoing. The other paths leave
		        				// sendCommandGetSerialNumber waiting until its own timeout.
		        				keepGoing = true;
	        				} else {
	        					statusText = null;
	        					statusText = "Get Serial Number failed, data length error.";
								setsInterfaceDevSN("0000000000000000");
	        				}	
			            }
		            } else {
		            	if (0x06 == cmdReturn[0] && 0x02 == cmdReturn[1] && 0x03 == cmdReturn[cmdReturn.length - 2]) {
		            		statusText = null;
		            		byte[] cmdDataX = new byte[cmdReturn.length - 4];
	        				System.arraycopy(cmdReturn, 2, cmdDataX, 0, cmdReturn.length - 4);	        				
	        				statusText = "Get Serial Number:" + new String(cmdDataX);
	        				// The status shows the bytes as text while the stored serial is their
	        				// hex; no data stores an empty string, which validSerialNumber turns
	        				// into sixteen zeros.
	        				setsInterfaceDevSN(cmdDataX.length > 0 ? getHexStringFromBytes(cmdDataX) : "");
	        				keepGoing = true;
		            	} else {
		            		statusText = "Get Serial Number failed, Error Format:<" + getHexStringFromBytes(cmdReturn) + ">";
							// An unrecognised reply is stored whole as hex and still goes through
							// validSerialNumber.
							setsInterfaceDevSN(getHexStringFromBytes(cmdReturn));							
		            	}
		            }					
					// Runs for every 402 reply, so getsInterfaceDevSN always returns the filtered
					// value.
					validSerialNumber();

					break;

				case 502: // Get attached unit
				{
					// The first byte of the reply is read as the unit identifier.
					int UnitType = cmdReturn[0];
					UniPayReader.ReaderType art = getAttachedReaderType(UnitType);
					statusText = "Attached Reader:\n" + "   " + this.getReaderName(art);
					xmsrData = null;
					// return because statusText contain reader type information
					return;
				}

				default:
					break;
            }
            
			// Every case that ends with break stores the raw reply here; the returns above skip
			// this.
			xmsrData = null;
            msrData = new byte[cmdReturn.length];
            System.arraycopy(cmdReturn, 0, msrData, 0, cmdReturn.length);
        }
	}

	@Override
	public void onReceiveMsgConnected() {
		Log.d(TAG, "== onReceiveMsgConnected() ==");

		// Set before the message is built, so isReaderConnected is true even if building the text
		// below throws.
		isReaderConnected = true;
		// Ends a wait for the connection, such as the one after auto-configuration.
		keepGoing = true;

		// percent is 0 unless auto-config progress arrived since the last connect or disconnect.
		if (percent == 0) {			
			if (profile != null) {
				// A profile with an empty model number gets the same short message as no profile.
				if (!profile.getModelNumber().equals("")) {
					statusText = "El dispositivo UniPay esta conectado." + "(" + this.getTimeInfoMs(this.beginTime) + "s, with profile " + this.profile.getModelNumber() + ")";	
				}
				else {
					statusText = "El dispositivo UniPay esta conectado.(" + this.getTimeInfoMs(beginTime) + "s)";
				}
			}
			else {
				statusText = "El dispositivo UniPay esta conectado. (" + this.getTimeInfoMs(beginTime) + "s)";
			}
		} else {			
			if (profile != null) {
				statusText = "El dispositivo UniPay esta conectado." + "(" + this.getTimeInfoMs(this.beginTime) + "s, Profile found at " + this.percent + "% named " + this.profile.getModelNumber() + 
						",auto config last " + this.getTimeInfoMs(this.beginTimeOfAutoConfig) + "s)";
			} else {
				statusText = "El dispositivo UniPay esta conectado. (" + this.getTimeInfoMs(this.beginTime) + "s, " + 
						"Profile found at " + this.percent + "%," + "auto config last " + this.getTimeInfoMs(this.beginTimeOfAutoConfig) + "s)";				
			}
			// Reset so a later reconnect without auto-config reports the short message.
			this.percent = 0;
		}
	}

	@Override
	public void onReceiveMsgDisconnected() {
		System.out.println("Esta desconectado el dispositivo");
		
		// Clearing percent here means a reconnect after a disconnect is reported without
		// auto-config details.
		percent = 0;
        strProgressInfo = null;
		isReaderConnected = false;
		isWaitingForCommandResult = false;
	}

	@Override
	public void onReceiveMsgFailureInfo(int bytparam, String strFailureInfo) {
        if (buildConfigDebug) {
        	Log.d(TAG, "== onReceiveMsgFailureInfo() ==");
        }

		// Sets errorCode -1 and keepGoing, so any running wait ends at its next test and returns a
		// failure.
		isWaitingForCommandResult = false;
		IDTechHALReaderImpl.getCurrent().updateDialog(strFailureInfo);		
		this.errorCode = -1;
		this.errorDescription = strFailureInfo;
		this.keepGoing = true;
	}

	@Override
	public void onReceiveMsgProcessingCardData() {
		statusText = "Card data is being processed. Please wait.";
        xmsrData = null;
	}

	@Override
	@Deprecated
	public void onReceiveMsgSDCardDFailed(String strSDCardFailed) {		
	}

	@Override
	public void onReceiveMsgTimeout(String timeoutMessage) {
		Log.d(TAG, "== onReceiveMsgTimeout() ==");

		// Leaves keepGoing and errorCode alone, so a polling caller keeps waiting until its own
		// limit.
		isWaitingForCommandResult = false;
		
        xmsrData = null;
	}

	@Override
	public void onReceiveMsgToConnect() {
		Log.d(TAG, "== onReceiveMsgToConnect() ==");

    	// Start time for the connection, used by getTimeInfoMs in the connect message and copied
    	// by the auto-config callbacks.
    	beginTime = System.currentTimeMillis();
	}

	@Override
	public void onReceiveMsgToSwipeCard() {
		System.out.println("Estoy esperando la lectura de la tarjeta");
	}

    private String getXMLFileFromRawEx(int rawXmlID) {
        String strFileName = DEFAULT_RAW_FILE;
        
        try {        	
            InputStream xmlInS = myActivity.getResources().openRawResource(rawXmlID);
            // The buffer is sized from available() and filled by the loop below until that many
            // bytes are read or read returns 0 or less.
            int sizeOfRawFile = xmlInS.available();
            byte[] buffer = new byte[sizeOfRawFile];
            
            int offset = 0;
            int count;
            while (offset < sizeOfRawFile && (count = xmlInS.read(buffer, offset, sizeOfRawFile - offset)) > 0) {
                offset += count;
            }
            xmlInS.close();
			// The old copy is deleted before a fresh private copy is written.
			myActivity.deleteFile(strFileName);
			FileOutputStream fout = myActivity.openFileOutput(strFileName, Activity.MODE_PRIVATE);
			fout.write(buffer, 0, offset);			
			fout.close();

			File fileDir = myActivity.getFilesDir();
			// Builds the full path of the file just written, the parent of getFilesDir joined with
			// its name and the file name.
			strFileName = fileDir.getParent() + File.separator + fileDir.getName();
			strFileName += File.separator + DEFAULT_RAW_FILE;
			
        } catch (Exception e) {
        	// Any failure returns null, which startAutoConfig then passes to the SDK as no XML
        	// file.
        	e.printStackTrace();
        	strFileName = null;
        }    

        System.out.println("Nombre de archivo: " + strFileName);
        
        return strFileName;
    }

	// Convert the Bytes to HexString
    private String getHexStringFromBytes(byte[] data) {    	
        if (buildConfigDebug) {
           	Log.d(TAG, "== getHexStringFromBytes() ==");
        }
		String result = null;
        
		// An empty array gives null rather than an empty string.
		if(data.length > 0) {
			StringBuilder stringBuilder = new StringBuilder();

			for (int i = 0; i < data.length; i++) {
				// The 0xFF mask turns a negative byte such as -1 into 255, giving "ff"; digits
				// come out lower case, for example {0x0A, 0xFF} gives "0aff".
				String str = Integer.toHexString(data[i] & 0xFF);
				
				// Single digits are padded, so 0x0A becomes "0a" and every byte takes two
				// characters.
				if (str.length() == 1) {
					str = "0" + str;
				}
				stringBuilder.append(str);			
			}			
			result = stringBuilder.toString();
		}
		return result;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String getErrorDescription() {
		return this.errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
	
	@Override
	public String getsInterfaceDevSN() {
		return serialNumber;
	}

	private void setsInterfaceDevSN(String sInterfaceDevSN) {
		this.serialNumber = sInterfaceDevSN;
	}
	
	private void validSerialNumber() {
		Log.d(TAG, "== validSerialNumber() ==");
		Log.d(TAG, "serialNumber --> " + this.getsInterfaceDevSN());
		
		// The stored hex is first converted through utilsHelper; an empty result becomes sixteen
		// zeros.
		this.setsInterfaceDevSN(utilsHelper.convertHexToString(this.getsInterfaceDevSN()));
		if (this.getsInterfaceDevSN().equals("")) {
			this.setsInterfaceDevSN("0000000000000000");
		}
		
 	    // Removes each character outside letters, digits and underscore, one at a time, building a
 	    // new matcher after each removal because the string changed: "AB-12 C" becomes "AB12C".
 	    Pattern p = Pattern.compile("[^\\w]");
        Matcher m = p.matcher(this.getsInterfaceDevSN());
        String temp;
                
        try {
            System.out.println("La cadena original es: " + this.getsInterfaceDevSN());            
            while (m.find()) {
                System.out.println("\nSi hay una coincidencia");
                temp = this.getsInterfaceDevSN().substring(0, m.start()) + this.getsInterfaceDevSN().substring(m.start() + 1);
                this.setsInterfaceDevSN(temp);
                System.out.println("\nLa cadena que queda es: " + this.getsInterfaceDevSN());
                m = p.matcher(this.getsInterfaceDevSN());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        
        // Then removes upper-case G to Z, keeping digits, A to F, lower-case letters and
        // underscore: "A1GZ_f" becomes "A1_f".
        p = Pattern.compile("[G-Z]");
        m = p.matcher(this.getsInterfaceDevSN());
        
        try {
            System.out.println("La cadena original es: " + this.getsInterfaceDevSN());            
            while (m.find()) {
                System.out.println("\nSi hay una coincidencia");
                temp = this.getsInterfaceDevSN().substring(0, m.start()) + this.getsInterfaceDevSN().substring(m.start() + 1);
                this.setsInterfaceDevSN(temp);
                System.out.println("\nLa cadena que queda es: " + this.getsInterfaceDevSN());
                m = p.matcher(this.getsInterfaceDevSN());                
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }		
        
		Log.d(TAG, "MI NUMERO DE SERIE FINAL ES: " + this.getsInterfaceDevSN());
	}

    public UniPayReader.ReaderType getAttachedReaderType(int UniPayUnitID) {
        UniPayReader.ReaderType readerType;
        // Identifiers 0x01, 0x02, 0x04 and 0x0A map to reader types; any other value gives
        // UNKNOWN.
        switch (UniPayUnitID) {
            case 0x01:
                readerType = UniPayReader.ReaderType.UM_OR_PRO;// show UniMag/UniMag Pro for both types
                break;
            case 0x02:
                readerType = UniPayReader.ReaderType.UM_II;// show UniMag II
                break;
            case 0x04:
                readerType = UniPayReader.ReaderType.SHUTTLE;
                break;
            case 0x0A:
                readerType = UniPayReader.ReaderType.UNIPAY;
                break;
            default:
                readerType = UniPayReader.ReaderType.UNKNOWN;
                break;
        }
        return readerType;
    }
    
    private String getReaderName(UniPayReader.ReaderType rt) {
        String retStr = "Unknown";
        // UNKNOWN and any type without a case keep "Unknown"; UM and UM_PRO are never produced by
        // getAttachedReaderType.
        switch (rt) {
            case UM:
                retStr = "UniMag";
                break;
            case UM_PRO:
                retStr = "UniMag Pro";
                break;
            case UM_II:
                retStr = "UniMag II";
                break;
            case SHUTTLE:
                retStr = "Shuttle";
                break;
            case UM_OR_PRO:
                retStr = "UniMag or UniMag Pro";
                break;
            case UNIPAY:
            	retStr = "UniPay";
            	break;
        }
        return retStr;
    }
    
    private String getTimeInfoMs(long startTime) {
    	// Seconds since startTime as a float: 2500 ms gives 2.5, which "%03f" prints with six
    	// decimals as "2.500000" using the default locale's decimal separator.
    	float ftime = (this.getCurrentTime() - startTime) / 1000.0f;
        String strtime = String.format("%03f", ftime);
        return strtime;
    }
    
    private long getCurrentTime() {
    	return System.currentTimeMillis();
    }
    
    private void resetReaderVariables() {
        if (buildConfigDebug) {
        	Log.d(TAG, "== resetReaderVariables() ==");
        }	
        // Clears only the per-command state; serialNumber, msrData, statusText, percent and the
        // connection flag keep their values.
        this.errorCode = 0;
		this.errorDescription = "";
		this.xmsrData = null;
        this.keepGoing = false;
        this.commandResponse = "";
    }
    
    private void waitUntilCommandResponseBeReceived(int timeOut, String customErrorDescription) {
        if (buildConfigDebug) {
        	Log.d(TAG, "== waitUntilCommandResponseBeReceived() ==");
        }

    	// Clears keepGoing and errorCode again, so the reply that ends this wait has to arrive
    	// after this reset.
    	resetReaderVariables();
        int iCounter = 0;
	    // The counter rises before each 500 ms sleep and is tested after it, so the loop gives up
	    // after exactly timeOut sleeps: 20 is about 10 s, 500 about 250 s.
	    while(!this.keepGoing && this.errorCode == 0) {
		    iCounter++;
		    if (buildConfigDebug) {
		    	Log.d(TAG, "waiting for command response..");
		    }
			    
		    try {
		    	Thread.sleep(500L);		// Obtengo el resultado cada 500 ms
		    	if (iCounter >= timeOut) {
		    		this.errorCode = -2;
		    		this.errorDescription = customErrorDescription;
		    		break;
		    	}
		    } catch (InterruptedException e) {
		    	Log.e(TAG, e.getMessage());		    	
		    }
	    }        
    }
    
    private void processSwipingCardResult(IDTechTransaction transaction){
        if (buildConfigDebug) {
    		Log.d(TAG, "== processSwipingCardResult() ==");
    		Log.d(TAG, "errorCode --> " + this.errorCode);    		
        }
    	
		if (myUniPayReader != null) {
	        // stop swipe card...
    		myUniPayReader.stopSwipeCard();

	        if (!myUniPayReader
	                .sendCommandCancelSwipingMSRCard()) {
                if (buildConfigDebug) {
                	Log.d(TAG, "commandCancelSwipingMSRCard failed to send!");
                }
	        }
		}

		// Track fields come from the values TrackParser kept from the last parseCardData call, and
		// are copied only when no error was recorded.
		if (this.errorCode == 0) {
				// parsed track data
			transaction.setCHN(TrackParser.getCardHolderName());
			transaction.setExpDate(TrackParser.getExpirationDate());
			transaction.setPan(TrackParser.getPersonalAccountNumber());
			transaction.setServiceCode(TrackParser.getServiceCode());
			transaction.setTrackII(TrackParser.getTrackII());
		}
			
		// The error code and description are always copied, so a timeout shows up as -2 in the
		// transaction.
		transaction.setErrorCode(this.errorCode);
		transaction.setErrorDescription(this.errorDescription);
    }
    
    private void setEMSRValues(String strEMSRValues) {    	
        if (buildConfigDebug) {
        	Log.d(TAG, "== setEMSRValues() ==");
        }

		try {
			// Parses the card text into TrackParser's values that processSwipingCardResult reads.
			TrackParser.parseCardData(strEMSRValues);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			// A parse failure becomes errorCode -1 with the exception message as its description.
			this.errorCode = -1;
			this.errorDescription = e.getMessage();
		}
	}
    
    /**
     * Runs through handler on the looper of the thread that built this object. It does nothing if
     * no reader exists. The 1 s sleep blocks that thread before connecting. The connection, once
     * made, releases a caller waiting in waitUntilCommandResponseBeReceived. If an exception is
     * thrown it is only logged.
     */
    private final Runnable doConnectUsingProfile = new Runnable() {
        @Override
        public void run() {
           if (UniPayReaderAudio.this.myUniPayReader != null) { // Si no esta initializado.. No hago nada.
              try {
                  Thread.sleep(1000L);
                  UniPayReaderAudio.this.myUniPayReader.connectWithProfile(UniPayReaderAudio.this.profile);
                  // Runs only after connectWithProfile returns without an exception.
                  UniPayReaderAudio.this.profileDatabase.checkOnUseAutoConfigProfile();
              }
              catch (InterruptedException localInterruptedException)
              {
                  Log.e(UniPayReaderAudio.TAG, localInterruptedException.getMessage());
                  
              }
              catch (Exception ex) {
                  Log.e(UniPayReaderAudio.TAG, ex.getMessage());
              }
           }
        }
    };
}
