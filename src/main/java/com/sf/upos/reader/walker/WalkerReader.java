/*
 * Drives a card reader through EmvSwipeController and turns its asynchronous callbacks into one
 * blocking checkCard call that returns a TransactionDataResult. checkCard resets the shared result
 * and the responded flag, asks the controller to check for a card, then waits on the witness
 * monitor until a callback calls notifyResponse or 60 s pass. A swipe ends in
 * processSwipedTransaction. A chip card starts EMV, goes through application selection, terminal
 * time, the listener's processOnline and final confirmation, and ends in
 * onReturnTransactionResult. Errors, low battery and failed reads end the wait early, and
 * setListener and setAmount must be called before checkCard or it throws.
 */
package com.sf.upos.reader.walker;

import android.content.Context;
import android.util.Log;

import com.bbpos.emvswipe.EmvSwipeController;
import com.sf.upos.reader.TransactionDataResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class WalkerReader implements EmvSwipeController.EmvSwipeControllerListener {

    /**
     * Spanish texts handed to the listener's update_status by onRequestDisplayText, one for each
     * reader prompt it maps.
     */
    private static final String STR_APPROVED =  "Lectura correcta";
    private static final String STR_PLEASE_WAIT = "Por favor, espere";
    private static final String REMOVE_CARD = "Ultimos detalles.. espere un momento por favor";
    private static final String STR_INSERT_CARD = "Inserte tarjeta";

    public static enum Status {
        waiting_for_card,
        insert_card, reading_card, sending_online, approved, remove_card
    }
    /**
     * Reported to the listener through setPOSEntryMode: chip when the reader answers ICC, swipe
     * for MCR or TRACK2_ONLY reads.
     */
    public static enum POSEntryMode {
        chip, swipe;
    }

    private static final String TAG = WalkerReader.class.getSimpleName();
    /**
     * Static, so one setting gates the debug logs of every instance; the Log.w warnings below are
     * written regardless of it.
     */
    private static boolean buildConfigDebug = false;
    public static void setBuildConfigDebug(boolean buildConfigDebug) {
        WalkerReader.buildConfigDebug = buildConfigDebug;
    }

    private final EmvSwipeController readerController;
    /**
     * Private monitor for the wait/notify handshake between checkCard's thread and the callbacks;
     * new String() yields a distinct instance, unlike a string literal, which the JVM interns and
     * could share with other code.
     */
    private final String witness;
    private WalkerReaderListener walkerReaderListener;
    private String amount;
    /**
     * Set by onDevicePlugged and cleared by onDeviceUnplugged; false until the first plug event
     * arrives.
     */
    private boolean isConnected;
    /**
     * True once a callback has answered the current checkCard; reset by checkCard and read under
     * the witness lock, so an answer that arrives before the wait is not missed.
     */
    private boolean responded;
    /**
     * The result checkCard returns. Callbacks replace it with new instances rather than editing
     * the one checkCard made, so whichever object is current when the wait ends is what the caller
     * gets.
     */
    TransactionDataResult transactionDataResultFromSwitch;

    public WalkerReader(Context aContext) {
        // Registers this object as the controller's listener, so every reader event arrives at one
        // of the callbacks below.
        readerController = new EmvSwipeController(aContext, this);
        witness = new String();
    }

    public void startReader() {
        if(buildConfigDebug) Log.d(TAG, "== startReader() ==");
        readerController.startAudio();
    }

    /**
     * Stops the audio link first, then resets the controller's state.
     */
    public void stopReader() {
        if(buildConfigDebug) Log.d(TAG, "== stopReader() ==");
        readerController.stopAudio();
        readerController.resetEmvSwipeController();
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Blocks the calling thread for up to 60 s. Validation comes first, so a missing listener or
     * amount throws before the reader is touched. The flag and a fresh result carrying
     * DEFAULT_MESSAGE are set before readerController.checkCard, so a callback that fires at once
     * finds them ready and is not overwritten afterwards.
     */
    TransactionDataResult checkCard() {
        if(buildConfigDebug) Log.d(TAG, "== checkCard(WalkerReaderListener listener) ==");

        validatePreConditions();
        responded = false;
        transactionDataResultFromSwitch = new TransactionDataResult();
        transactionDataResultFromSwitch.setResponseCodeDescription(Constants.DEFAULT_MESSAGE);
        readerController.checkCard();
        waitForResponse();

        // After a timeout this is whatever the field held then: the no-response result set above,
        // or a partial result set by a callback of this call.
        return transactionDataResultFromSwitch;
    }

    /**
     * Holds the witness lock while testing responded, so notifyResponse cannot set the flag
     * between the test and the wait.
     */
    private void waitForResponse() {
        if(buildConfigDebug) Log.d(TAG, "== waitForResponse() ==");

        synchronized (witness) {
            try {
                // Returns on the first notify or after 60 s, whichever comes first, and any
                // exception is discarded. A notify sent before this wait starts ends it at once.
                if (!responded) witness.wait(60000L);
            } catch(Exception e) {}
        }
        if(buildConfigDebug) Log.d(TAG, "end... waitForResponse()");
    }

    /**
     * Must be set before checkCard; validatePreConditions rejects a null listener.
     */
    void setListener(WalkerReaderListener aListener){
        walkerReaderListener = aListener;
    }

    /**
     * Passed unchanged to the reader's setAmount when a chip card is detected; checkCard rejects a
     * null amount.
     */
    void setAmount(String anAmount){
        this.amount = anAmount;
    }


    @Override //EmvSwipeControllerListener
	public void onWaitingForCard() {
        if(buildConfigDebug) Log.d(TAG, "== EmvSwipeControllerListener.onWaitingForCard() ==");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        if(buildConfigDebug) {
            Log.d(TAG, "== EmvSwipeControllerListener.onReturnCheckCardResult() ==");
            Log.d(TAG, "checkCardResult --> " + checkCardResult);
        }
        String errorMessage = Constants.DEFAULT_MESSAGE;
        transactionDataResultFromSwitch = new TransactionDataResult();
        switch (checkCardResult) {
            case NONE:
		            errorMessage = Constants.NONE_MESSAGE;
		        break;
            case BAD_SWIPE:
                    errorMessage = Constants.BAD_SWIPE_MESSAGE;
                    break;

			case NO_RESPONSE:
                errorMessage = Constants.NO_RESPONSE_MESSAGE;
                break;
            case MCR:
            case TRACK2_ONLY:
                processSwipedTransaction(decodeData);
                errorMessage = "";
                break;
            case ICC:  // process EMV
                // Entry mode is reported before EMV starts; the amount, a fixed
                // Constants.AMOUNT_ZERO second amount, the peso currency code and the PAYMENT type
                // are given to the controller before startEmv is called.
                walkerReaderListener.setPOSEntryMode(POSEntryMode.chip);
                readerController.setAmount(this.amount, Constants.AMOUNT_ZERO, Constants.CURRENCY_CODE_MEXICAN_PESO, EmvSwipeController.TransactionType.PAYMENT);
                readerController.startEmv(EmvSwipeController.EmvOption.START);
                errorMessage = "";
                break;
        }
        // Only a non-empty message ends the wait here: BAD_SWIPE sets BAD_SWIPE_MESSAGE and
        // notifies, while ICC sets "" and keeps checkCard waiting for the EMV flow.
        if(!"".equals(errorMessage))
        {
            transactionDataResultFromSwitch.setResponseCodeDescription(errorMessage);
            notifyResponse();
        }
    }

    @Override //EmvSwipeControllerListener
	public void onReturnEncryptPinResult(String epb, String ksn) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnEncryptDataResult(String encryptedData, String ksn) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult startEmvResult, String ksn) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) { // chip transaction flow end here
        if(buildConfigDebug) {
            Log.d(TAG, "== onReturnTransactionResult(TransactionResult transactionResult) ==");
            Log.d(TAG, "transactionResult --> " + transactionResult);
        }
        // A card that ends the sale otherwise turns a host approval, or a flow that never went
        // online, into a decline; a host decline keeps the switch's own answer.
        if (transactionResult != EmvSwipeController.TransactionResult.APPROVED
                && (transactionDataResultFromSwitch.getResponseCode() == 0
                || transactionDataResultFromSwitch.getTLVResponse() == null)) {
            transactionDataResultFromSwitch = new TransactionDataResult();
            transactionDataResultFromSwitch.setResponseCodeDescription("Transaccion no aprobada, reintente");
        }
        notifyResponse();
	}

    @Override //EmvSwipeControllerListener
	public void onReturnBatchData(String tlv) {
        if(buildConfigDebug) {
            Log.d(TAG, "== onReturnBatchData(String tlv) ==");
            Log.d(TAG, "tlv --> " + tlv);
        }
	}

    @Override //EmvSwipeControllerListener
	public void onReturnTransactionLog(String transactionLog) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnReversalData(String reversalData) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnPowerOffIccResult(boolean isSuccess) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnApduResult(boolean isSuccess, String apdu, int apduLength) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnPowerOnNfcResult(boolean isSuccess, String nfcCardUid, int cardNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnPowerOffNfcResult(boolean isSuccess) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnNfcDataResult(boolean isSuccess, String recvData, int recvDataLength) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onReturnKsn(Hashtable<String, String> ksnTable) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onRequestSelectApplication(ArrayList<String> applicationList) {
        if(buildConfigDebug) {
            Log.d(TAG, "== onRequestSelectApplication(ArrayList<String> applicationList) ==");
            Log.d(TAG, "applicationList.size() --> " + applicationList.size());
        }
		int selectedApp = 0;
		if (applicationList.size() > 1) {
		    Log.w(TAG, "more than one application there is in the Card chip!!!!");
        }
		readerController.selectApplication(selectedApp);
	}

    @Override //EmvSwipeControllerListener
	public void onRequestSetAmount() {
        if(buildConfigDebug) Log.d(TAG, "== EmvSwipeControllerListener.onRequestSetAmount() ==");

        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onRequestPinEntry() {
        throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override //EmvSwipeControllerListener
	public void onRequestCheckServerConnectivity() {
        if(buildConfigDebug) Log.d(TAG, "== onRequestCheckServerConnectivity() ==");

        readerController.sendServerConnectivity(true);
	}

    @Override //EmvSwipeControllerListener
	public void onRequestOnlineProcess(String tlv) {
        if(buildConfigDebug) Log.d(TAG, "== EmvSwipeControllerListener.onRequestOnlineProcess(String tlv) ==");
        transactionDataResultFromSwitch = walkerReaderListener.processOnline(tlv);
        readerController.sendOnlineProcessResult(transactionDataResultFromSwitch.getTLVResponse());
    }

    @Override
    public void onRequestTerminalTime() {
        if(buildConfigDebug) Log.d(TAG, "== EmvSwipeControllerListener.onRequestTerminalTime() ==");

        String terminalTime = new SimpleDateFormat(Constants.DATE_FORMAT_FOR_TERMINAL_TIME).format(Calendar.getInstance().getTime());
        readerController.sendTerminalTime(terminalTime);
    }

    @Override
    public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
        if(buildConfigDebug) {
            Log.d(TAG, "== onRequestDisplayText(DisplayText displayText) ==");
            Log.d(TAG, "displayText --> " + displayText);
        }
        switch(displayText) {
            case PLEASE_WAIT:
                walkerReaderListener.update_status(STR_PLEASE_WAIT);
                break;
            case INSERT_CARD:
                walkerReaderListener.update_status(STR_INSERT_CARD);
                break;
            case REMOVE_CARD:
                walkerReaderListener.update_status(REMOVE_CARD);
                break;
            case APPROVED:
                walkerReaderListener.update_status(STR_APPROVED);
                break;
            default:
                Log.w(TAG, "text must be customized : "+ displayText);
                break;
        }
    }

    @Override
    public void onRequestClearDisplay() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onRequestReferProcess(String referData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onRequestAdviceProcess(String adviceData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onRequestFinalConfirm() {
        if(buildConfigDebug) Log.d(TAG, "== onRequestFinalConfirm(DisplayText displayText) ==");

        readerController.sendFinalConfirmResult(true);
    }

    @Override
	public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {
        if(buildConfigDebug) Log.d(TAG, TAG);

        transactionDataResultFromSwitch = new TransactionDataResult();
        transactionDataResultFromSwitch.setResponseCodeDescription(Constants.BATTERY_LOW_MESSAGE);
        notifyResponse();
	}

    @Override //EmvSwipeControllerListener
	public void onNoDeviceDetected() {
        if(buildConfigDebug) Log.d(TAG, "== onNoDeviceDetected() ==");
	}

    @Override //EmvSwipeControllerListener
	public void onDevicePlugged() {
        if(buildConfigDebug) Log.d(TAG, "== onDevicePlugged() ==");
	    isConnected = true;
	}

    @Override //EmvSwipeControllerListener
	public void onDeviceUnplugged() {
        if(buildConfigDebug) Log.d(TAG, "== onDeviceUnplugged() ==");
	    isConnected = false;
	}

    @Override
    public void onDeviceHere(boolean isHere) {
        if(buildConfigDebug) {
            Log.d(TAG, "== onDeviceHere(boolean isHere) ==");
            Log.d(TAG, "isHere ? " + isHere);
        }
    }

    @Override
    public void onError(EmvSwipeController.Error errorState) {
        if(buildConfigDebug) {
            Log.d(TAG, "== onError() ==");
            Log.d(TAG, "errorState --> " + errorState);
        }
        transactionDataResultFromSwitch = new TransactionDataResult();
        transactionDataResultFromSwitch.setResponseCodeDescription("Error del lector, reintente");
        notifyResponse();
    }

    @Override //EmvSwipeControllerListener
	public void onPowerDown() {
        if(buildConfigDebug) Log.d(TAG, "== onPowerDown() ==");
	}

    /**
     * Runs on the swipe path with the result made in onReturnCheckCardResult. A rejected card gets
     * INVALID_SERVICE_CODE and its data is never passed to onSwipedTransaction; an accepted one
     * goes to the listener and gets response code 0. In both cases the wait ends here.
     */
    private void processSwipedTransaction(Hashtable<String, String> decodeData) {
        if(buildConfigDebug) Log.d(TAG, "== processSwipedTransaction( decodeData ) ==");

        walkerReaderListener.setPOSEntryMode(POSEntryMode.swipe);
        String serviceCode = decodeData.get("serviceCode");
        // service codes starting with 2 or 6 denote chip cards
        if (serviceCode.startsWith(Constants.SERVICE_CODE_2) || serviceCode.startsWith(Constants.SERVICE_CODE_6)) {
            transactionDataResultFromSwitch.setResponseCodeDescription(Constants.INVALID_SERVICE_CODE);
        } else {
            walkerReaderListener.onSwipedTransaction(decodeData);
            transactionDataResultFromSwitch.setResponseCode(0);
        }
        notifyResponse();
    }

    /**
     * Throws before checkCard changes any state, so a failed call leaves the previous result and
     * flag in place.
     */
    private void validatePreConditions() {
        if(buildConfigDebug) Log.d(TAG, "== validatePreConditions() ==");

        if (walkerReaderListener == null) {
            throw new RuntimeException("Walker reader listener not set");
        }
        if (amount == null) {
            throw new RuntimeException("Amount not set");
        }
    }

    /**
     * Sets the flag before notify and inside the same lock, so a wait that has not started yet
     * sees responded and skips waiting; notify wakes a single waiter.
     */
    private void notifyResponse() {
        if(buildConfigDebug) Log.d(TAG, "== notifyResponse() ==");
        synchronized (witness) {
            responded = true;
            witness.notify();
        }
    }
    /**
     * Hooks into the host app: onSwipedTransaction receives swiped track data, processOnline
     * returns a result whose TLV response is sent back to the reader, update_status receives the
     * Spanish prompt texts, and setPOSEntryMode is told chip or swipe.
     */
    interface WalkerReaderListener {
        void onSwipedTransaction(Hashtable<String, String> decodeData);
        TransactionDataResult processOnline(String tlv);
        void update_status(String aMessage);
        void setPOSEntryMode(POSEntryMode anEntryMode);
    }
}
