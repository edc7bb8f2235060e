/*
 * Wraps the vendor UniPay USB reader behind IUniPayReader and receives its callbacks through
 * UniPayReaderMsg. The constructor creates the SDK reader and starts device monitoring, and
 * onDeviceReady opens it and records whether it connected. Each command method sends one SDK
 * command, checks the returned frame with checkDataLength and its status byte, then leaves the
 * outcome in errorCode, errorDescription and sometimes commandResponse, which callers read after
 * the boolean result. A swipe enables the magnetic reader and polls until the card-data callback,
 * running on the SDK side, parses the tracks into TrackParser and raises keepGoing, or until a
 * timeout.
 */
package com.sf.upos.reader.idtech;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.app.Activity;
import android.util.Log;

import com.zallatia.unipay.usb.UniPayReader;
import com.zallatia.unipay.usb.UniPayReaderMsg;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.kernel.IDTechTransaction;

public class UniPayReaderUsb implements IUniPayReader, UniPayReaderMsg {

    private static final String TAG = UniPayReaderUsb.class.getSimpleName();
    /**
     * Static, so enabling debug logging affects every instance; it gates most Log.d calls but not
     * the Log.i and Log.e ones.
     */
    private static boolean buildConfigDebug = false;
    private UniPayReader myUniPayReader = null;
    private final Activity context;
    private String commandResponse;
    private String serialNumber;
    /**
     * Result slot shared by all commands: 0 means success, -1 failure and -2 a swipe timeout;
     * volatile because the card-data callback can set it while the swipe loop reads it.
     */
    private volatile int errorCode;
    private String errorDescription;
    /**
     * Raised by onReceiveMsgCardData and polled by waitUntilCardIsSwiped, so it is the handshake
     * between the callback and the waiting caller.
     */
    private volatile boolean keepGoing;
    /**
     * Set only by onDeviceReady and onDeviceError; it starts false until the device has been
     * opened.
     */
    private volatile Boolean isReaderConnected = false;
    private String xmsrData = null;
    private byte[] msrData = null;
    private byte[] flag = null;

    /**
     * The reader is created and device monitoring starts here, so a new instance is not usable
     * until the SDK calls onDeviceReady.
     */
    public UniPayReaderUsb(Activity myActivity) {
        context = myActivity;
        initializeReader();
    }

    public static void setBuildConfigDebug(boolean buildConfigDebug) {
        UniPayReaderUsb.buildConfigDebug = buildConfigDebug;
    }

    @Override
    public String getInfoManufacture() {
        if (buildConfigDebug)
            Log.d(TAG, "== getInfoManufacture() ==");
        return myUniPayReader.getInfoManufacture();
    }

    @Override
    public String getInfoModel() {
        if (buildConfigDebug)
            Log.d(TAG, "== getInfoModel() ==");
        return myUniPayReader.getInfoModel();
    }

    @Override
    public String getSDKVersionInfo() {
        if (buildConfigDebug)
            Log.d(TAG, "== getSDKVersionInfo() ==");
        return myUniPayReader.getSDKVersionInfo();
    }

    @Override
    public void unregisterListen() {
        if (buildConfigDebug)
            Log.d(TAG, "== unregisterListen() ==");
        // Closes the SDK connection; release only stops monitoring, so a full shutdown needs both.
        int closeResult = myUniPayReader.close();
        if (buildConfigDebug)
            Log.d(TAG, "closeResult --> " + myUniPayReader.getErrorCodeInfo(closeResult));
    }

    @Override
    public void stopSwipeCard() {
        if (buildConfigDebug)
            Log.d(TAG, "== stopSwipeCard() ==");
        myUniPayReader.stopSwipeCard();
    }

    @Override
    public void release() {
        if (buildConfigDebug)
            Log.d(TAG, "== release() ==");
        myUniPayReader.stopMonitorDevice();
    }

    /**
     * Callers get an exception; swiping is enabled only through the private enableSwipingMSRCard
     * that swipeCard uses.
     */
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
        if (buildConfigDebug)
            Log.d(TAG, "== turnOnReader() ==");
        // The prompt is shown first, then the calling thread blocks for five seconds before the
        // chip is powered, so this must not run on the UI thread.
        IDTechHALReaderImpl.getCurrent().updateDialog("Inserte la Tarjeta por favor");
        try {
            Log.i(TAG, "5000 miliseg sleep");
            Thread.sleep(5000);
        } catch (Exception x) {
            Log.e(TAG, "" + x.getMessage());
        }
        Log.i(TAG, "go on.. ");


        byte[] cmdReturn = myUniPayReader.sendCommandPowerOnICC();
        // Failure is preset, so only the success branch below can make the method return true.
        setErrorCode(-1);
        setErrorDescription("");
        if (cmdReturn == null) {
            setErrorDescription("Unable to start the ICC");
        } else {
            if (true == checkDataLength(cmdReturn)) {
                if (6 == cmdReturn[3]) {
                    setErrorCode(0);
                    if (buildConfigDebug) {
                        // The ATR is the frame without its first four bytes and its last three;
                        // for a 20-byte frame that is 13 bytes copied from index 4.
                        byte[] cmdDataX = new byte[cmdReturn.length - 7];
                        System.arraycopy(cmdReturn, 4, cmdDataX, 0, cmdReturn.length - 7);
                        Log.d(TAG, "ATR: <" + getHexStringFromBytes(cmdDataX) + ">");
                    }
                } else if (21 == cmdReturn[3]) {
                    Log.e(TAG, "Power on ICC Failed.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn));
                    // With a failure status the SDK's own error text becomes the description,
                    // while errorCode stays -1.
                    setErrorDescription(myUniPayReader.getErrorCode(cmdReturn));
                } else {
                    Log.e(TAG, "Power on ICC Failed.");
                    setErrorDescription("No fue posible encender el lector de chip");
                }
            } else {
                setErrorCode(-1);
                Log.e(TAG, "No fue posible encender el lector de chip. Response length error.");
                setErrorDescription("No fue posible encender el lector de chip.");
            }
        }

        return getErrorCode() == 0 ? true : false;
    }

    @Override
    public boolean turnOffReader() {
        if (buildConfigDebug)
            Log.d(TAG, "== turnOffReader() ==");

        // Follows the same frame and status checks as turnOnReader, but never exposes the response
        // data.
        byte[] cmdReturn = myUniPayReader.sendCommandPowerOffICC();
        setErrorCode(-1);
        setErrorDescription("");
        if (cmdReturn == null) {
            setErrorDescription("Unable to stop ICC");
        } else {
            if (true == checkDataLength(cmdReturn)) {
                if (6 == cmdReturn[3]) {
                    setErrorCode(0);
                } else if (21 == cmdReturn[3]) {
                    Log.e(TAG, "Power off ICC Failed.Error Info: " + myUniPayReader.getErrorCode(cmdReturn));
                    setErrorDescription("No fue posible apagar correctamente el lector");
                } else {
                    setErrorDescription("No fue posible apagar correctamente el lector");
                }
            } else {
                Log.e(TAG, "Power off ICC Failed. Resp length error.");
                setErrorDescription("Fallo el apagado del lector de chip");
            }
        }

        return getErrorCode() == 0 ? true : false;
    }

    @Override
    public boolean sendCommandExchangeAPDUPlaintext(byte[] apdu) {
        if (buildConfigDebug) {
            Log.d(TAG, "== sendCommandExchangeAPDUPlaintext() ==");
            Log.d(TAG, "apdu.length --> " + apdu.length);
        }

        // commandResponse is assigned only on the success and length-recovery paths, so after a
        // failure it still holds the previous exchange's value.
        byte[] cmdReturn = myUniPayReader.sendCommandExchangeAPDUPlaintext(apdu);
        setErrorCode(-1);
        setErrorDescription("");
        if (cmdReturn == null) {
            setErrorDescription("No fue posible establecer comunicacion con el lector de tarjetas");
        } else {
            if (true == checkDataLength(cmdReturn)) {
                if (6 == cmdReturn[3]) // exchange succeeded
                {
                    setErrorCode(0);
                    // The R-APDU skips five leading bytes and three trailing ones, one leading
                    // byte more than the ATR copy in turnOnReader.
                    byte[] cmdDataX = new byte[cmdReturn.length - 8];
                    System.arraycopy(cmdReturn, 5, cmdDataX, 0, cmdReturn.length - 8);
                    if (buildConfigDebug)
                        Log.d(TAG, "Exchange APDU Plaintext Succeed. \nR-APDU Plaintext: <" + getHexStringFromBytes(cmdDataX) + ">");
                    commandResponse = getHexStringFromBytes(cmdDataX).toUpperCase();
                } else if (21 == cmdReturn[3]) {
                    // On a failure status errorCode stays -1 but errorDescription is left empty,
                    // unlike the other branches.
                    Log.e(TAG, "Exchange APDU Plaintext Failed.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn));
                } else {
                    Log.e(TAG, "Exchange APDU Plaintext Failed. Unknown reason");
                    setErrorDescription("La respuesta del lector, fue incorrecta");
                }
            } else {
                Log.e(TAG, "Exchange APDU Plaintext Failed. Resp length error");
                setErrorDescription("La respuesta recibida fue incorrecta");
                // Even when the length field does not match, the data is taken from the hex text:
                // 10 characters (five bytes) are cut from the front and 6 (three bytes) from the
                // end. A 12-byte response gives 24 characters, and substring(10, 18) keeps four
                // bytes.
                try {
                    commandResponse = getHexStringFromBytes(cmdReturn).toUpperCase();
                    commandResponse = commandResponse.substring(10, commandResponse.length() - 6);
                    setErrorCode(0);
                    if (buildConfigDebug) {
                        Log.d(TAG, "Recovering, from Length Error");
                    }
                } catch (Exception x) {
                    Log.e(TAG, "" + x.getMessage());
                }


            }
        }

        if (buildConfigDebug)
            Log.d(TAG, "result --> " + commandResponse);
        return getErrorCode() == 0 ? true : false;
    }

    @Override
    public void connectWithProfile(StructConfigParameters profile) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setVerboseLoggingEnable(boolean value) {
        if (buildConfigDebug)
            Log.d(TAG, "== setVerboseLoggingEnable() ==");
        //do nothing for this reader unless needed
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
        byte[] cmdReturn = myUniPayReader.sendCommandGetSerialNumber();
        setErrorCode(-1);
        // The failure message is preset and cleared only on success; serialNumber is not reset, so
        // a failed read leaves the previous serial.
        setErrorDescription("No fue posible leer el numero de serie del lector");
        if (cmdReturn != null && checkDataLength(cmdReturn) && 6 == cmdReturn[3]) {
            // The serial is the text between the status byte and the LRC, SUM and end bytes.
            serialNumber = new String(cmdReturn, 4, cmdReturn.length - 7);
            setErrorCode(0);
            setErrorDescription("");
        }
    }

    @Override
    public String getsInterfaceDevSN() {
        return serialNumber;
    }

    @Override
    public boolean startAutoConfig(HALReaderCallback readerCallback, int rawXmlID) {
        throw new UnsupportedOperationException("Operation Not supported");
    }

    @Override
    public boolean isReaderConnected() {
        return isReaderConnected;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String getCommandResponse() {
        return commandResponse;
    }

    @Override
    public boolean swipeCard(IDTechTransaction transaction) {
        if (buildConfigDebug)
            Log.d(TAG, "== swipeCard() ==");
        // If enabling fails, the wait is skipped and the -1 code and description set by
        // enableSwipingMSRCard flow through processSwipingCardResult into the transaction.
        if (enableSwipingMSRCard())
            waitUntilCardIsSwiped(transaction, 20);
        processSwipingCardResult(transaction);
        return errorCode == 0;
    }

    @Override
    public void onDeviceReady() {
        if (buildConfigDebug)
            Log.d(TAG, "== onDeviceReady() ==");
        int openResult = myUniPayReader.open();
        if (buildConfigDebug)
            Log.d(TAG, "openResult --> " + myUniPayReader.getErrorCodeInfo(openResult));
        // open() returning 1 is the only connected result. This callback sets the flag;
        // onDeviceError clears it when the device is unplugged.
        isReaderConnected = openResult == 1;
    }

    @Override
    public void onDeviceError(byte status) {
        if (buildConfigDebug)
            Log.d(TAG, "== onDeviceError() ==");
        // Statuses 1 and 2 are only logged; only status 3 changes state.
        if (status == 1) {
            if (buildConfigDebug)
                Log.d(TAG, "Not Found UniPay USB device.");
        }

        if (status == 2) {
            if (buildConfigDebug)
                Log.d(TAG, "Device No Permission.");
        }

        if (status == 3) {
            if (buildConfigDebug)
                Log.d(TAG, "UniPay Device Unplugged.");
            isReaderConnected = false;
        }
    }

    @Override
    public void onReceiveMsgToSwipeCard() {
        if (buildConfigDebug)
            Log.d(TAG, "== onReceiveMsgToSwipeCard() ==");
    }

    @Override
    public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReceiveMsgCardData() ==");
            Log.d(TAG, "flagOfCardData --> " + flagOfCardData);
            Log.d(TAG, "CardData --> " + getHexStringFromBytes(cardData));
        }
        // Only the 0x04 bit picks the branch, so every flag value lands in one of the two branches
        // below.
        byte _flagOfCardData = (byte) (flagOfCardData & 0x04);
        if (_flagOfCardData == 0x00) {
            // An error frame is rebuilt with the flag byte in front so the SDK can decode it. It
            // returns without raising keepGoing, so the swipe loop then runs until its timeout.
            if (flagOfCardData == 0x02 && 21 == cardData[2] && 0x03 == cardData[cardData.length - 1]) {
                xmsrData = null;
                byte[] cmdReturn = new byte[cardData.length + 1];
                System.arraycopy(cardData, 0, cmdReturn, 1, cardData.length);
                cmdReturn[0] = flagOfCardData;
                Log.e(TAG, "Swipe MSR card Error Info: " + myUniPayReader.getErrorCode(cmdReturn) + "\n" + getHexStringFromBytes(cmdReturn));
                return;
            } else {
                flag = new byte[1];
                flag[0] = flagOfCardData;
                // Card bytes are decoded with the platform default charset before they go to the
                // track parser.
                xmsrData = new String(cardData);
            }
        } else if (_flagOfCardData == 0x04) {
            flag = new byte[1];
            flag[0] = flagOfCardData;
            xmsrData = new String(cardData);
        }

        // A separate copy of the raw bytes is kept in msrData next to the decoded string.
        msrData = new byte[cardData.length];
        System.arraycopy(cardData, 0, msrData, 0, cardData.length);

        // Parsing happens on the callback side before keepGoing is raised, so a parse error has
        // already set errorCode when the waiting loop wakes.
        parseMSRValue(xmsrData);

        keepGoing = true;
    }

    private void initializeReader() {
        if (buildConfigDebug)
            Log.d(TAG, "== initializeReader() ==");
        // From the constructor the field is still null, so only the creation path runs there; the
        // close branch matters only when an existing reader is replaced.
        if (myUniPayReader != null) {
            myUniPayReader.close();
            myUniPayReader = null;
        }
        myUniPayReader = new UniPayReader(this, context);
        myUniPayReader.startMonitorDevice();
    }

    private String getHexStringFromBytes(byte[] data) {
        if (buildConfigDebug)
            Log.d(TAG, "== getHexStringFromBytes() ==");
        // An empty array gives null rather than an empty string, and callers that call toUpperCase
        // on the result will then throw.
        if (data.length <= 0) {
            return null;
        }

        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255, and single digits get a
            // leading zero, so {0x0A, (byte) 0xFF} becomes "0aff" in lower case.
            String fix = Integer.toHexString(data[i] & 0xFF);
            if (fix.length() == 1) {
                fix = '0' + fix;
            }
            hexString.append(fix);
        }

        return hexString.toString();
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    private boolean checkDataLength(byte[] responseFromReader) {
        if (buildConfigDebug)
            Log.d(TAG, "== checkDataLength() ==");
        boolean checkDataLengthResult = false;

        // A valid frame starts with 2, ends with 3 and has more than six bytes, so the two length
        // bytes and the status byte exist.
        if ((2 == responseFromReader[0]) && (3 == responseFromReader[responseFromReader.length - 1]) && (responseFromReader.length > 6)) {
            // response.length > 6 is make sure responseData can parse two short value
            // member 1 ~ 2 is short type, Int16
            short respLength = responseFromReader[2];
            respLength = (short) ((respLength << 8) & 0xff00);
            // Byte 2 is the high byte and byte 1 the low byte of the payload length.
            respLength |= (responseFromReader[1] & 0xff);

            // The six extra bytes are frame overhead: bytes 1 = 0x05 and 2 = 0x00 give length 5,
            // so the frame must be exactly 11 bytes.
            if (responseFromReader.length == (respLength + 6)) {
                checkDataLengthResult = true;
            }
        }
        if (buildConfigDebug)
            Log.d(TAG, "checkDataLengthResult ? " + checkDataLengthResult);
        return checkDataLengthResult;
    }

    private boolean enableSwipingMSRCard() {
        boolean result = false;
        // Fields are set directly here, and the failure text stays unless startSwipeCard also
        // succeeds.
        errorCode = -1;
        errorDescription = "No fue posible encender el lector de banda";
        if (buildConfigDebug)
            Log.d(TAG, "== enableSwipingMSRCard() ==");
        byte[] data = myUniPayReader.sendCommandEnableSwipingMSRCard();
        if (data != null) {
            if (true == checkDataLength(data)) {
                if (6 == data[3]) {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Enable Swiping MSR Card Succeed. Please swipe the card.");
                        Log.d(TAG, "isSwipeCardRunning() --> " + myUniPayReader.isSwipeCardRunning());
                    }
                    // The enable command alone does not give a true result; the SDK's swipe
                    // listener must also start.
                    if (myUniPayReader.startSwipeCard()) {
                        if (buildConfigDebug)
                            Log.d(TAG, "swipeReaderListener --> " + myUniPayReader.isSwipeCardRunning());
                        result = true;
                        errorDescription = "";
                    } else {
                        if (buildConfigDebug)
                            Log.d(TAG, "cannot startSwipeCard");
                    }

                } else if (21 == data[3]) {
                    if (buildConfigDebug)
                        Log.d(TAG, "Enable Swiping MSR Card Failed.Error Info: " + myUniPayReader.getErrorCode(data));
                }
            }
        } else {
            if (buildConfigDebug)
                Log.d(TAG, "failed to enable swiping MSR card.");
        }
        return result;
    }

    /**
     * Espera hasta que una tarjeta sea deslizada
     */
    private void waitUntilCardIsSwiped(IDTechTransaction transaction, int timeout) {
        if (buildConfigDebug)
            Log.d(TAG, "== waitUntilCardIsSwiped() ==");
        int elapsedTime = 0;
        // Both flags are reset before polling. A parse error sets errorCode from the callback
        // side, and that also ends the loop.
        keepGoing = false;
        errorCode = 0;
        while (!keepGoing && errorCode == 0) {
            elapsedTime++;
            if (buildConfigDebug)
                Log.d(TAG, "waiting for card is swiped..");
            try {
                Thread.sleep(500);
                // Timeout is reported as -2, on the transaction and in this object's errorCode.
                if (elapsedTime >= timeout) {
                    transaction.setErrorDescription("No se ha leido ninguna tarjeta");
                    transaction.setErrorCode(-2);
                    errorCode = -2;
                    errorDescription = "No se ha leido ninguna tarjeta";
                    break;
                }
            } catch (InterruptedException ex) {
                transaction.setErrorCode(-1);
                transaction.setErrorDescription(ex.getMessage());
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    private void processSwipingCardResult(IDTechTransaction transaction) {
        if (buildConfigDebug)
            Log.d(TAG, "== processSwipingCardResult() ==");
        // Swiping is stopped and cancelled on every outcome, success, timeout or failure.
        if (myUniPayReader != null) {
            myUniPayReader.stopSwipeCard();
            myUniPayReader.sendCommandCancelSwipingMSRCard();
        }

        if (errorCode == 0) {
            // TrackParser holds the last parsed card statically, so these values are whatever the
            // most recent successful parse stored.
            transaction.setCHN(TrackParser.getCardHolderName());
            transaction.setExpDate(TrackParser.getExpirationDate());
            transaction.setPan(TrackParser.getPersonalAccountNumber());
            transaction.setServiceCode(TrackParser.getServiceCode());
            transaction.setTrackII(TrackParser.getTrackII());
        } else {
            // A timeout has already written -2 to the transaction; this copies it again along with
            // the matching description.
            transaction.setErrorCode(errorCode);
            transaction.setErrorDescription(errorDescription);
        }
    }

    private void parseMSRValue(String emsrValue) {
        if (buildConfigDebug) {
            Log.d(TAG, "== setEMSRValues() ==");
            Log.d(TAG, "EMSRValue --> " + emsrValue);
        }
        try {
            // A null string, from the error-frame path, reaches the parser as is; any exception it
            // throws becomes errorCode -1 with its message.
            TrackParser.parseCardData(emsrValue);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            errorCode = -1;
            errorDescription = e.getMessage();
        }
    }
}
