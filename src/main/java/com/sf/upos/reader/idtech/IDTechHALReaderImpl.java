/*
 * Drives a card reader for purchases through a GenericReader base, with one worker thread per
 * request. Each public entry point (key setup, transaction, connection test) records the activity
 * and instance, then hands a task to runIDTechTaskAsync, which shows a progress dialog and runs
 * the task against a fresh IDTechKernel. Chip reads build EMV data and tokens, send a purchase
 * through switchConnector, and finish by giving the host reply to the card for a second
 * cryptogram. Swipes are checked for chip service codes and go back through onSwipedCard, leaving
 * the authorization to the caller. Results reach the caller through HALReaderCallback from the
 * worker thread, not through return values.
 */
package com.sf.upos.reader.idtech;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import android.util.ArrayMap;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;
import com.sf.upos.reader.idtech.kernel.IDTechKernel;
import com.sf.upos.reader.idtech.kernel.ProfileDatabase;
import com.sf.utils.SHAUtils;
import com.sf.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;
import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

public class IDTechHALReaderImpl extends GenericReader implements IHALReader {

    private static final String TAG = IDTechHALReaderImpl.class.getSimpleName();
    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Digits-only reader serial captured by the last successful swipe; startTransaction resets it
     * to "" and getConfigDevice reads it back.
     */
    private String serial;
    /**
     * Track II of the last swiped card, set in getTransactionDataForSwiped and used by
     * getConfigDevice; reset to "" by startTransaction.
     */
    private String trkc;

    public enum ConnectionType {
        AUDIO, USB
    }

    /**
     * Value returned by getHardwareName.
     */
    private static final String HARDWARE_NAME = "idtech";
    private static final int ERROR_CODE_DEFAULT = -1;
    private static final int DEFAULT_CONFIG_ID = 0;
    /**
     * Milliseconds used both as the connection wait in waitUntilReaderIsConnected and as the swipe
     * timeout passed to tryToSwipeCard.
     */
    private static final int TIME_WAIT = 10000;
    /**
     * Result code set by sendTransaction when the host approved but the card refused the second
     * cryptogram.
     */
    private static final int ERROR_CODE_READER_ASK_REVERSE_TRANSACTION = -3;
    /**
     * Result code for a swiped card whose service code marks it as a chip card; paired with the
     * IllegalStateException thrown by validServiceCode.
     */
    private static final int ERROR_CODE_CHIP_CARD_WAS_SWIPED = -6;
    private static final String CHIP_CARD_WAS_SWIPED = "Tarjeta EMV, debe ser insertada en el lector";
    /**
     * Chooses USB or audio reader transport in getNewIDTechReader and the fallback path in test.
     */
    private final IDTechHALReaderImpl.ConnectionType connectionType;
    /**
     * Progress dialog of the most recent task; updateDialog writes to whichever dialog this points
     * at when its UI runnable executes.
     */
    private ProgressDialog dialog;
    private Activity thisActivity;
    /**
     * Last instance that entered keysinitialize, startTransaction or test, exposed through
     * getCurrent.
     */
    private static IDTechHALReaderImpl currentInstance;
    boolean wasReaderPoweredON = false;
    /**
     * Sent to the card in place of the host's authorization response code when the switch reports
     * ERROR_CODE_DEFAULT_FROM_SWITCH.
     */
    private static final String ERROR_CODE_DEFAULT_FOR_READER = "3530";
    private static final String ERROR_CODE_DEFAULT_FROM_SWITCH = "-1";
    private static final String INVALID_TRACK = "TrackII No Valido";
    private static final String TRACKII_SEPARATOR = "=";
    /**
     * First digits of a track II service code that make isChipCardServiceCode return true.
     */
    private static final String SC_2 = "2";
    private static final String SC_6 = "6";
    /**
     * @param connectionType audio o usb
     */
    public IDTechHALReaderImpl(ConnectionType connectionType) {
        // Only the transport is fixed here; the activity is stored later by each entry point, so
        // no method that touches dialogs or the reader can run before one of them.
        this.connectionType = connectionType;
    }


    /**
     * Runs key setup for the event named in config["event"]: "init" reads the reader serial and
     * starts SHAUtils initialization, "response" feeds config's data, crc and ksn to SHAUtils for
     * the serial in config["serial"]. Both report through onFinishedInit with an "Event" and
     * "Response" map. The return value is always "" because the work runs on the worker thread;
     * any exception there is only logged, so the callback is then never invoked.
     */
    @Override
    public String keysinitialize(final Activity thisActivity, final TransactionDataRequest request, Map<String,String> config, final HALReaderCallback readerCallback) {
        currentInstance = this;
        this.thisActivity = thisActivity;
        switchConnector.setContext(thisActivity);
        String strReturn = "";
        // Used inside the task with toLowerCase, so "INIT" and "init" match alike; an event that
        // is neither leaves the callback uncalled.
        final String evento = config.get("event");
        final String p_serial = config.get("serial");
        Activity activity = thisActivity;
        final Activity act = activity;
        Log.d(TAG, "Entrando a keysinitialize: "+evento);
        runIDTechTaskAsync(new IDTechRunnable() {
            @Override
            public void run(ProgressDialog dialog, IDTechKernel reader) throws IOException {
                try {
                    waitUntilReaderIsConnected(reader);
                    Log.d(TAG, "Entrando a lector conectado: "+evento.toLowerCase()+": "+reader.getSerialNumber());
                    // For "init" the map also carries the reader serial so the caller can echo it
                    // back as config["serial"] in the later "response" event.
                    if (evento.toLowerCase().equals("init")){
                        reader.getSerial();
                        Log.d(TAG, "Entrando a init: "+reader.getSerialNumber());
                        SHAUtils shautils = new SHAUtils(reader.getSerialNumber(),act,0);
                        String response = shautils.initialize(act,reader.getSerialNumber());
                        Map<String, String> mapToResponse = new ArrayMap<String, String>();
                        mapToResponse.put("Event", evento);
                        mapToResponse.put("Response", response);
                        mapToResponse.put("serial", reader.getSerialNumber());
                        readerCallback.onFinishedInit(mapToResponse);
                    }
                    if (evento.toLowerCase().equals("response")){
                        Log.d(TAG, "Entrando a response: "+p_serial);
                        SHAUtils shautils = new SHAUtils(p_serial,act,0);
                        // The "response" branch reports "OK" whenever responseInit returns without
                        // throwing; it never touches the connected reader beyond waiting for it.
                        shautils.responseInit(act,config.get("data"),config.get("crc"),config.get("ksn"),p_serial);
                        Map<String, String> mapToResponse = new ArrayMap<String, String>();
                        mapToResponse.put("Event", evento);
                        mapToResponse.put("Response", "OK");
                        readerCallback.onFinishedInit(mapToResponse);
                    }
                } catch (Exception e) {
                    Log.e(TAG, ""+e.getMessage());
                }
            }
        }, request.getRawXmlID());
        return strReturn;
    }

    @Override
    public String getHardwareName() {
        return HARDWARE_NAME;
    }

    /**
     * Starts a purchase on the worker thread, picking the chip or the swipe flow by
     * request.isChipReading(). A null callback makes it return at once without opening a dialog or
     * reader. Failures inside the task that escape the flows, such as the reader never connecting,
     * are only logged.
     */
    @Override
    public void startTransaction(final Activity thisActivity, final TransactionDataRequest request, int millis, final HALReaderCallback readerCallback) {
        // Clears the previous card's serial and track before a new read, so getConfigDevice never
        // mixes data from two cards.
        serial = "";
        trkc = "";
        if (buildConfigDebug) {
            Log.d(TAG, "== startTransaction() ==");
            Log.d(TAG, "connection type ? " + connectionType);
            Log.d(TAG, "transactionID : " + request.getTransactionID());
        }
        currentInstance = this;
        this.thisActivity = thisActivity;
        switchConnector.setContext(thisActivity);
        if (readerCallback == null) {
            Log.e(TAG, "readerCallback == null ? true");
            return;
        }
        runIDTechTaskAsync(new IDTechRunnable() {
            @Override
            public void run(ProgressDialog dialog, IDTechKernel reader) throws IOException {
                try {
                    waitUntilReaderIsConnected(reader);
                    if (request.isChipReading()) {
                        processChipReading(reader, request, readerCallback);
                    } else {
                        // The serial is queried before the swipe flow, which reads getSerialNumber
                        // after the swipe to look up the reader profile.
                        reader.getSerial();
                        processSwipedReading(reader, request, readerCallback);
                    }
                } catch (Exception e) {
                    Log.e(TAG, ""+e.getMessage());
                }
            }
        }, request.getRawXmlID());
    }

    /**
     * Passes the debug flag on to the profile loader and kernel as well as to the base class.
     */
    @Override
    public void setBuildConfigDebug(boolean buildConfigDebug) {
        super.setBuildConfigDebug(buildConfigDebug);
        IDTechLoadProfile.setBuildConfig(buildConfigDebug);
        IDTechKernel.setBuildConfigDebug(buildConfigDebug);
    }

    /**
     * Checks that a reader connects within TIME_WAIT. The method itself always returns false; the
     * real outcome reaches onTestResult from the worker thread. On a failed connection USB reports
     * false, while audio asks the user whether to run auto-configuration.
     */
    @Override
    public boolean test(Activity thisActivity, final int rawXmlID, final HALReaderCallback readerCallback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== IHALReaderIDTech.test() ==");
        }
        this.thisActivity = thisActivity;
        currentInstance = this;
        if (readerCallback == null) {
            Log.e(TAG, "readerCallback == null ? true");
            return false;
        }
        runIDTechTaskAsync(new IDTechRunnable() {
            @Override
            public void run(ProgressDialog dialog, IDTechKernel reader) throws IOException {
                try {
                    waitUntilReaderIsConnected(reader);
                    readerCallback.onTestResult(true);
                } catch (Exception e) {
                    Log.e(TAG, ""+e.getMessage());
                    // The catch runs inside the worker task, so processAutoConfig may block here
                    // waiting for the dialog without freezing the UI.
                    switch (connectionType) {
                        case AUDIO:
                            processAutoConfig(reader, readerCallback, rawXmlID);
                            break;
                        case USB:
                            readerCallback.onTestResult(false);
                            break;
                        default: {
                            Log.e(TAG, "unknown connectionType : " + connectionType);
                            break;
                        }
                    }
                }
            }
        }, rawXmlID);
        return false;
    }

    /**
     * Must run off the UI thread: it spins until a dialog button, which runs on the UI thread,
     * sets waitUntilUserResponds. A "SI" answer starts the kernel's auto-configuration with the
     * same callback; "NO" reports a failed test.
     */
    private void processAutoConfig(IDTechKernel reader, HALReaderCallback readerCallback, int rawXmlID) {
        if (buildConfigDebug) {
            Log.d(TAG, "== processAutoConfig() ==");
        }
        // Both flags are reset before the dialog opens so an answer left from an earlier run
        // cannot end the wait or pick the branch.
        waitUntilUserResponds = false;
        yesWasChosen = false;
        askToUserIfWantAutoConfig();
        while (!waitUntilUserResponds) {
            // wait
        }
        if (yesWasChosen) {
            reader.startAutoConfig(readerCallback, rawXmlID);
        } else {
            readerCallback.onTestResult(false);
        }
    }

    // set from the UI thread, polled from the reader thread
    private volatile boolean waitUntilUserResponds = false;
    private volatile boolean yesWasChosen = false;

    /**
     * Shows the dialog on the UI thread. Only "SI" sets yesWasChosen, and both buttons set
     * waitUntilUserResponds.
     */
    private void askToUserIfWantAutoConfig() {
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(thisActivity)
                        .setTitle("Autoconfig IDTech Reader")
                        .setMessage("El proceso de Autoconfiguracion tomará algunos minutos, desea ejecutarlo?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (buildConfigDebug) {
                                    Log.d(TAG, "== PositiveButton() ==");
                                }
                                dialog.dismiss();
                                yesWasChosen = true;
                                waitUntilUserResponds = true;
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                waitUntilUserResponds = true;
                                if (buildConfigDebug) {
                                    Log.d(TAG, "== NegativeButton() ==");
                                }
                            }})
                        .show();
            }
        });
    }

    /**
     * Chip flow: read the card, then authorize. Any exception from either step leaves a fresh
     * result holding only the message as description; in every case the callback receives exactly
     * one onFinishedTransaction.
     */
    private void processChipReading(IDTechKernel reader, TransactionDataRequest req, HALReaderCallback readerCallback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== processChipReading() ==");
        }
        TransactionDataResult tdr = new TransactionDataResult();
        try {
            readChipData(reader, req);
            tdr = sendTransaction(reader, req, readerCallback);
        } catch (Exception e) {
            String errorMessage = "" + e.getMessage();
            Log.e(TAG, errorMessage);
            tdr.setResponseCodeDescription(errorMessage);
        }
        if (readerCallback != null) {
            readerCallback.onFinishedTransaction(tdr);
        }
        else {
            Log.w(TAG, "couldn't invoke callback, it is null");
        }
    }

    /**
     * Returns normally only when readEMV reports success; a false result or an exception both end
     * in a RuntimeException whose message becomes the result description in processChipReading.
     */
    private void readChipData(IDTechKernel reader, TransactionDataRequest req) {
        if (buildConfigDebug) {
            Log.d(TAG, "== readChipData() ==");
            Log.w(TAG, "bEndHour --> false");
        }
        String errorMessage;
        try {
            updateDialog("Procesando Tarjeta de Chip\nNo retire la tarjeta por favor");
            // Config id 0 with an empty string and false as the last two arguments, using the
            // request's amount and fee.
            boolean resultOfChipReading = reader.readEMV(req.getAmount(), req.getFeeAmount(), DEFAULT_CONFIG_ID, "", false);
            if (resultOfChipReading) {
                Log.i(TAG, "chip data read");
                return;
            }
            errorMessage = "No fue posible leer la tarjeta";
        }
        catch (Exception e) {
            errorMessage = "" + e.getMessage();
            Log.e(TAG, errorMessage);
        }
        throw new RuntimeException(errorMessage);
    }

    /**
     * Swipe flow: on a clean swipe from an initialized reader the card data goes to onSwipedCard
     * and the result code is set to 0, so onFinishedTransaction is skipped and the caller
     * continues the purchase. Errors caught here set -6 or -1 and do end in onFinishedTransaction;
     * the not-initialized and reader-error branches set only a description, so they reach the
     * callback only if the result's code is not already 0.
     */
    private void processSwipedReading(IDTechKernel reader, TransactionDataRequest req, HALReaderCallback callback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== processSwipedReading() ==");
        }
        TransactionDataResult tdr = new TransactionDataResult();
        try {
            updateDialog("Deslice su tarjeta per favore");
            Boolean resultTryToSwipeCard = reader.tryToSwipeCard(TIME_WAIT, req.getAmount(), req.getFeeAmount());
            if (buildConfigDebug) {
                Log.d(TAG, "resultTryToSwipeCard --> " + resultTryToSwipeCard);
            }
            // if no error (code No. 0)
            if (reader.getErrorCode() == 0) {
                // Non-digits are stripped before the profile lookup, e.g. a serial "UP-123 45"
                // becomes "12345".
                serial = reader.getSerialNumber().replaceAll("[^0-9]","");
                Log.i(TAG,"readChipData = Valor del serial: " + reader.getSerialNumber());
                ProfileDatabase db = new ProfileDatabase(thisActivity);
                // A profile with an empty or missing "sn" entry for this serial means the reader
                // is treated as not initialized and no card data is released.
                String sn = db.getPreferences(serial, 1).get("sn");
                if (sn == null || sn.trim().equals("")) {
                    tdr.setResponseCodeDescription("Lector no inicializado");
                } else {
                    // getTransactionDataForSwiped may throw from validServiceCode before
                    // onSwipedCard is called; such exceptions land in the catches below.
                    callback.onSwipedCard(getTransactionDataForSwiped(reader, req));
                    tdr.setResponseCode(0);
                    tdr.setPosEntryMode(1);
                }
            } else {
                tdr.setResponseCodeDescription(reader.getErrorDescription());
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, ""+e.getMessage());
            // A chip card that was swiped surfaces here through validServiceCode's
            // IllegalStateException and its message.
            tdr.setResponseCode(ERROR_CODE_CHIP_CARD_WAS_SWIPED);
            tdr.setResponseCodeDescription(e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, ""+e.getMessage());
            tdr.setResponseCode(ERROR_CODE_DEFAULT);
            tdr.setResponseCodeDescription("" + e.getMessage());
        }
        if (tdr.getResponseCode() != 0) {
            callback.onFinishedTransaction(tdr);
        }
    }

    /**
     * Copies the request and the swiped card's fields into a TransactionData with entry mode 1,
     * recording the track in trkc first. validServiceCode runs before the track is set, so a chip
     * card aborts the build by exception.
     */
    private TransactionData getTransactionDataForSwiped(IDTechKernel reader, TransactionDataRequest req) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getTransactionData() ==");
            Log.i(TAG, "PAN Masked : " + reader.getCurrentTransaction().getMaskedPAN());
            Log.i(TAG, "ExpirationDate : " + reader.getCurrentTransaction().getExpDate());
        }
        trkc = reader.getCurrentTransaction().getTrackII();
        TransactionData td = new TransactionData();
        td.setAmount(req.getAmount());
        td.setFeeAmount(req.getFeeAmount());
        td.setUser(req.getUser());
        td.setLatitud(req.getLatitud());
        td.setLongitud(req.getLongitud());
        td.setTransactionID(req.getTransactionID());
        td.setTransactionCurrencyCode(CURRENCY_CODE_SUPPORTED);
        td.setPosEntryMode(1);
        td.setReference1(req.getReference1());
        td.setReference2(req.getReference2());
        td.setRawPAN(reader.getCurrentTransaction().getPan());
        td.setCardHolderName(reader.getCurrentTransaction().getCHN());
        td.setExpirationDate(reader.getCurrentTransaction().getExpDate());
        validServiceCode(reader.getCurrentTransaction().getTrackII());
        td.setTrackII(reader.getCurrentTransaction().getTrackII());
        return td;
    }

    /**
     * Expects the track II separator followed by four expiry characters and a three-character
     * service code. For "1234567890123456=2512201000" the separator sits at 16, the service code
     * is characters 21 to 23, "201", and its leading "2" throws IllegalStateException. A missing
     * separator throws RuntimeException with INVALID_TRACK; a track too short after the separator
     * makes substring throw instead.
     */
    private void validServiceCode(String trackII) {
        if (buildConfigDebug) {
            Log.d(TAG, "== validServiceCode() ==");
        }
        int trackIISeparatorIndex = trackII.indexOf(TRACKII_SEPARATOR);
        if (trackIISeparatorIndex < 0) {
            Log.e(TAG, "invalid track (no equal separator)");
            throw new RuntimeException(INVALID_TRACK);
        }
        else {
            String serviceCode = trackII.substring(trackIISeparatorIndex + 5, trackIISeparatorIndex + 8);
            if (buildConfigDebug) {
                Log.d(TAG, "serviceCode --> " + serviceCode);
            }
            if (isChipCardServiceCode(serviceCode)) {
                throw new IllegalStateException(CHIP_CARD_WAS_SWIPED);
            }
        }
    }

    /**
     * True when the service code starts with "2" or "6", e.g. "201" or "601"; "101" is false.
     */
    private static boolean isChipCardServiceCode(String serviceCode) {
        return serviceCode.startsWith(SC_2) || serviceCode.startsWith(SC_6);
    }

    private TransactionDataResult sendTransaction(IDTechKernel reader, TransactionDataRequest req, HALReaderCallback readerCallback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== sendTransaction() ==");
            Log.d(TAG, " serial:"+reader.getSerialNumber());
        }
        updateDialog("Iniciando comunicacion con el banco");
        TransactionData td = getTransactionDataForChip(reader, req);
        MobileResponse mobileResponse = switchConnector.doPurchase(td);
        TransactionDataResult result = buildTransactionDataResult(mobileResponse, td);
        // A -2 result that the callback does not recover with code 0 stays -2 in the returned
        // result.
        if (result.getResponseCode() == -2) {
            updateDialog("Reintentando..");
            TransactionDataResult onBrokenTResult = readerCallback.onBrokenTransaction(req.getTransactionID());
            if (onBrokenTResult.getResponseCode() == 0) {
                mobileResponse = processMobileResponseFromOnBrokenT(onBrokenTResult);
                result = buildTransactionDataResult(mobileResponse, td);
            }
        }
        if (buildConfigDebug) {
            Log.i(TAG, mobileResponse.toJSON());
        }
        Log.i(TAG, "tracingNumber : " + result.getTracingNumber());
        // setSecondCryptogram throws RuntimeException on failure, which ends the flow in
        // processChipReading's catch with a fresh result rather than this one.
        if (setSecondCryptogram(reader, mobileResponse)) {
            Log.i(TAG, "--> true");
        }
        else {
            Log.i(TAG, "--> false");
            // Only an approved reply is downgraded; declines keep their own code even when the
            // card also refuses.
            if (mobileResponse.getResponseCode() == 0) {
                result.setResponseCode(ERROR_CODE_READER_ASK_REVERSE_TRANSACTION);
                result.setResponseCodeDescription(reader.getErrorDescription());
            }
        }
        return result;
    }

    /**
     * Rebuilds a MobileResponse from the callback's recovery result. With code 0 the description
     * is read as an AuthDetailList JSON and the entry keyed "1" decides: status "APROBADA" keeps
     * code 0 and copies its printing info and authorization number, anything else sets code -1
     * with the status as description.
     */
    private MobileResponse processMobileResponseFromOnBrokenT(TransactionDataResult result) {
        if (buildConfigDebug) {
            Log.d(TAG, "== .processMobileResponseFromOnBrokenT() ==");
        }
        MobileResponse mobileResponse = new MobileResponse();
        mobileResponse.setResponseCode(result.getResponseCode());
        if (mobileResponse.getResponseCode() == 0) {
            AuthDetailList ls = new AuthDetailList();
            ls.fromJSON(result.getResponseCodeDescription());
            if (ls.getOrderedList().size() > 0) {
                AuthDetail ad = (AuthDetail) ls.getList().get("1"); // just take the first
                if ("APROBADA".equals(ad.getStatusDescription())) {
                    // The printing info becomes the description, which buildTransactionDataResult
                    // later parses as PrintingInfo JSON for approved results.
                    mobileResponse.setDescription(ad.getPrintingInfo());
                    mobileResponse.setAuthorizationNumber(ad.getAuthorizationNumber());
                }
                else {
                    mobileResponse.setDescription(ad.getStatusDescription());
                    mobileResponse.setResponseCode(-1);
                }
            }
        }
        else {
            mobileResponse.setDescription(result.getResponseCodeDescription());
        }
        return mobileResponse;
    }

    /**
     * Adds token fields for a swiped card to td using the serial and trkc left by the last swipe,
     * so it only gives meaningful output after processSwipedReading in the same instance. When
     * getTokens returns data, an optional EY block, the EZ block and the ES block are concatenated
     * into td's EZ field and the track II is emptied. Any exception is logged and td is returned
     * as it stood at that point.
     */
    public TransactionData getConfigDevice(TransactionData td){
        try {
            SHAUtils sha = new SHAUtils(serial, thisActivity,0);
            ProfileDatabase db = new ProfileDatabase(thisActivity);
            // Card and error counters from the profile database are embedded in the EZ block as
            // fixed-width padded numbers.
            int numswipes = db.getNumICC();
            int numerrs = db.getErrReads();
            Map<String, String> data = sha.getTokens(thisActivity, serial, "", trkc, td.getCVV());
            if (data != null) {
                if (data.get("EZ") != null) {
                    td.setEz(data.get("EZ")) ;
                }
                if (data.get("CRCEZ") != null) {
                    td.setCrcez(data.get("CRCEZ"));
                }
                String ey = "";
                String ez = "";
                String tokenES = "";
                String t1present = "0";
                // The EY block is added only for a non-empty EY token; it also sets the t1present
                // flag written into the EZ block.
                if (data.get("EY") != null && !data.get("EY").equals("")) {
                    ey = "! EY00172 " + sha.RPad(""+data.get("LT1"),4,'0') + data.get("EY") + data.get("CRCEY");
                    t1present = "1";
                }
                // td.getRawPAN().substring(12) takes everything from index 12 on, so a 16-digit
                // PAN contributes its last four digits; the CVV length is padded to two
                // characters.
                ez ="! EZ00098 "
                        + sha.LPad("53460144"+serial,20,'0')
                        + sha.RPad ("" +numswipes, 7, '0')
                        + sha.RPad ("" +numerrs, 2, '0')
                        + "190"
                        +  data.get("LT")
                        + "1"
                        + sha.RPad(""+td.getCVV().length(), 2, '0')
                        + t1present       //T1
                        + data.get("EZ") + td.getRawPAN().substring(12)+data.get("CRCEZ");
                tokenES = "! ES00060 "
                        + sha.getParams(2)
                        + sha.LPad("IDTSF"+serial, 20, ' ')
                        + sha.getParams(3)
                        + "0";
                // The track is emptied only after all three blocks built without error; on a null
                // token map or an exception it stays as it was.
                td.setTrackII("");
                Log.d(TAG, "Token EZ built");
                td.setEz(ey+ ez + tokenES);
            }

        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"Error en el crifrado capX"+e.getMessage());
        }
        return td;
    }

    /**
     * Copies request data and the chip transaction's EMV fields into a TransactionData with entry
     * mode 2. Token blocks are then built as in getConfigDevice but from the reader's serial and
     * the chip track, without an EY block or CVV; if getTokens returns null or anything throws, td
     * keeps the chip data and its track II.
     */
    private TransactionData getTransactionDataForChip(IDTechKernel reader, TransactionDataRequest req) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getTransactionDataForChip() ==");
        }
        TransactionData td = new TransactionData();
        td.setTransactionID(req.getTransactionID());
        td.setAmount(req.getAmount());
        td.setTerminalID(req.getTerminalID());
        td.setUser(req.getUser());
        td.setLatitud(req.getLatitud());
        td.setLongitud(req.getLongitud());
        td.setUser(req.getUser());
        td.setReference1(req.getReference1());
        td.setReference2(req.getReference2());
        td.setPosEntryMode(2);
        td.setTerminalType(TERMINAL_TYPE);
        td.setTransactionCurrencyCode(CURRENCY_CODE_SUPPORTED);
        td.setTerminalCountryCode(TERMINAL_COUNTRY_CODE);
        // Chip Data
        td.setRawPAN(reader.getCurrentTransaction().getPan());
        td.setDedicatedFileName(reader.getCurrentTransaction().getAID());
        td.setAppCryptogram(reader.getCurrentTransaction().getCrypto1());
        td.setCryptoInfoData(reader.getCurrentTransaction().getCryptoInfData());
        td.setApplicationTransactionCounter(reader.getCurrentTransaction().getCounter());
        td.setApplicationInterchangeProfile(reader.getCurrentTransaction().getApplicationInterchangeProfile());
        td.setUnpredictableNumber(reader.getCurrentTransaction().getUnpredictableNumber());
        td.setTerminalVerificationResult(reader.getCurrentTransaction().getTerminalVerificationResult());
        td.setIssuerApplicationData(reader.getCurrentTransaction().getIssuerAppData());
        td.setPanSequenceNumber(reader.getCurrentTransaction().getPanSequenceNumber());
        td.setCVMResults(reader.getCurrentTransaction().getCVMResults());
        td.setTrackII(reader.getCurrentTransaction().getTrackII());
        td.setCardHolderName(reader.getCurrentTransaction().getCHN());
        td.setExpirationDate(reader.getCurrentTransaction().getExpDate());
        try{
            SHAUtils sha = new SHAUtils(reader.getSerialNumber(), thisActivity,0);
            ProfileDatabase db = new ProfileDatabase(thisActivity);
            int numswipes = db.getNumICC();
            int numerrs = db.getErrReads();
            // Empty strings are passed where the swipe path passes values, and the chip track is
            // passed directly instead of the trkc field.
            Map<String, String> data = sha.getTokens(thisActivity, reader.getSerialNumber(),
                    "",
                    reader.getCurrentTransaction().getTrackII(),
                    "");
            if(data!=null){
                if (data.get("EZ")!=null)
                    td.setEz(data.get("EZ"));
                if (data.get("CRCEZ")!=null)
                    td.setCrcez(data.get("CRCEZ"));

                // Same layout as the swipe EZ block except for the fixed fields after the
                // counters; the PAN suffix again starts at index 12.
                String ez = "! EZ00098 "
                        + sha.LPad("53460144"+reader.getSerialNumber(),20,'0')
                        + sha.RPad ("" +numswipes, 7, '0')
                        + sha.RPad ("" +numerrs, 2, '0')
                        + "105"
                        +  data.get("LT")
                        + "0000"
                        + data.get("EZ") + reader.getCurrentTransaction().getPan().substring(12)+data.get("CRCEZ");
                td.setTrackII("");
                String tokenES = "! ES00060 "
                        + sha.getParams(2)
                        + sha.LPad("IDTSF"+reader.getSerialNumber(), 20, ' ')
                        + sha.getParams(3)
                        + "0";
                td.setTrackII("");
                Log.d(TAG, "Token EZ built");
                td.setEz(ez+tokenES);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"Error en el crifrado capX"+e.getMessage());
        }
        if (buildConfigDebug) {
            Log.d(TAG, td.toString());
        }
        return td;
    }

    /**
     * Maps the purchase reply onto a result carrying the transaction data's amounts, card data and
     * entry mode. Code 0 fills issuer, tracing, product and batch data by parsing the reply
     * description as PrintingInfo JSON; any other code stores the description as is.
     */
    private TransactionDataResult buildTransactionDataResult(MobileResponse mobileResponse, TransactionData td) {
        if (buildConfigDebug) {
            Log.d(TAG, "== buildTransactionDataResult() ==");
        }
        updateDialog("Esperando respuesta del Banco..");
        TransactionDataResult result = new TransactionDataResult();
        result.setAmount(td.getAmount());
        result.setCardHolderName(td.getCardHolderName());
        result.setFeeAmount(td.getFeeAmount());
        result.setMaskedPAN(td.getMaskedPAN());
        result.setPosEntryMode(td.getPosEntryMode());
        result.setTransactionID(td.getTransactionID());
        result.setARQC(td.getAppCryptogram());
        // Marked as not swiped for both chip results and recovered results alike.
        result.setSwiped(false);
        result.setExpirationDate(td.getExpirationDateEx());
        result.setAID(td.getAID());
        result.setResponseCode(mobileResponse.getResponseCode());
        if (result.getResponseCode() == 0) {
            updateDialog("APROBADA");
            PrintingInfo info = new PrintingInfo();
            info.fromJSON(mobileResponse.getDescription());
            result.setAuthorizationNumber(mobileResponse.getAuthorizationNumber());
            result.setIssuerName(info.getIssuerName());
            result.setTracingNumber(info.getTracingNumber());
            result.setProductName(info.getProductName());
            result.setProductType(info.getProductType());
            result.setBatNumberInternal(info.getBatNumberInternal());
        }
        else {
            result.setResponseCodeDescription(mobileResponse.getDescription());
        }
        return result;
    }

    /**
     * Hands the host reply to the card for the second cryptogram and returns the kernel's verdict.
     * Any exception, including a null ARC, becomes RuntimeException "Fallo al generar el 2do
     * Criptograma".
     */
    private boolean setSecondCryptogram(IDTechKernel reader, MobileResponse mobileResponse) {
        if (buildConfigDebug) {
            Log.d(TAG, "== setSecondCryptogram() ==");
        }
        try {
            String authorizationRespCode = mobileResponse.getArc().equals(ERROR_CODE_DEFAULT_FROM_SWITCH)
                    ? ERROR_CODE_DEFAULT_FOR_READER // Error para el lector
                    : mobileResponse.getArc();
            // Each character becomes its ASCII code in hex, e.g. "00" becomes "3030"; the reader
            // default in the line above also goes through this conversion.
            authorizationRespCode = StringUtils.translatedToAsciiInHex(authorizationRespCode);
            // As for the Infinite reader, the switch sends "910A", the 10-byte value and 'N'
            // padding; the card takes the value alone.
            String issuerAuthenticationData = mobileResponse.getIssuerAuthenticationData();
            // With 36 or more characters, e.g. "910A" plus 20 hex digits plus 12 'N', characters 4
            // to 35 are kept and the 'N' padding removed, leaving the 20 hex digits; shorter or
            // null data is passed unchanged.
            if (issuerAuthenticationData != null && issuerAuthenticationData.length() >= 36) {
                issuerAuthenticationData = issuerAuthenticationData.substring(4, 4 + 32).replaceAll("N", "");
            }
            return reader.retrieveCryptoTwo(true, issuerAuthenticationData, authorizationRespCode, mobileResponse.getIssuerScript());
        }
        catch (Exception e) {
            Log.e(TAG, ""+e.getMessage());
            throw new RuntimeException("Fallo al generar el 2do Criptograma");
        }
    }

    /**
     * Polls isReaderConnected every 500 ms until it is true or TIME_WAIT passes, about 20 polls at
     * 10000 ms. The final check after the loop decides, so a reader that connects on the last poll
     * still passes; otherwise RuntimeException is thrown.
     */
    private void waitUntilReaderIsConnected(IDTechKernel reader) {
        long current = System.currentTimeMillis();
        long finishTime = current + TIME_WAIT;
        if (buildConfigDebug) {
            Log.d(TAG, "== waitForReaderConnected() ==");
            Log.d(TAG, "isReaderConnected ? " + reader.isReaderConnected());
            Log.d(TAG, "current --> " + current);
            Log.d(TAG, "finishTime --> " + finishTime);
        }
        updateDialog("Favor de Conectar el dispositivo");
        while (!reader.isReaderConnected() && current < finishTime) {
            if (buildConfigDebug) {
                Log.d(TAG, "waiting until reader is connected");
            }
            try {
                // An interrupt only cuts one sleep short; the loop still runs until connection or
                // the deadline.
                Thread.sleep(500);
            }
            catch (InterruptedException e) { /* ignore */ }
            current = System.currentTimeMillis();
            Log.d(TAG, "current --> " + current);
        }
        if (!reader.isReaderConnected()) {
            throw new RuntimeException("No se detecto el dispositivo!");
        }
        updateDialog("Inserte o Deslice la tarjeta");
    }

    /**
     * Must be called on the UI thread, since the dialog is created and shown here before the
     * worker starts. The dialog is also stored in the field so updateDialog targets this task. The
     * worker runs the task with the reader, then always finishes the reader and dismisses the
     * dialog, even when the task throws.
     */
    private void runIDTechTaskAsync(final IDTechRunnable r, int rawXmlID) {
        if (buildConfigDebug) {
            Log.d(TAG, "== runIDTechTaskAsync() ==");
        }
        final ProgressDialog taskDialog = getNewDialog("Espere, por favor.. ");
        dialog = taskDialog;
        taskDialog.show();
        // The reader is created on the calling thread with this call's rawXmlID and handed to the
        // worker.
        final IDTechKernel reader = getNewIDTechReader(rawXmlID);
        Thread t = new Thread(new Runnable() {
            Context context;
            public void run() {
                // Gives the worker thread a Looper so code that creates Android handlers on it can
                // run.
                Looper.prepare();
                context = thisActivity;
                // Locking on the activity makes tasks started from the same activity run one at a
                // time, each waiting for the previous reader to be finished.
                synchronized (context) {
                    try {
                        if (buildConfigDebug) {
                            Log.d(TAG, "starting reader");
                        }
                        long startTime = System.currentTimeMillis();
                        r.run(taskDialog, reader);
                        long elapsedTime = (System.currentTimeMillis() - startTime);
                        // Logs elapsed seconds with one decimal, e.g. 12345 ms prints "12.3 s".
                        Log.i(TAG, "# Finish for " + (elapsedTime / 1000) + "." + ((elapsedTime % 1000 ) / 100) + " s");
                    }
                    catch (IOException e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Log.e(TAG, sw.toString());
                    }
                    finally {
                        if (reader != null) {
                            reader.finishReader();
                            if (buildConfigDebug) {
                                Log.d(TAG, "reader.finishReader() --> ok");
                            }
                        }
                        taskDialog.dismiss();
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Wraps a USB reader for USB and an audio reader for every other type, passing null as the
     * kernel's second argument.
     */
    private IDTechKernel getNewIDTechReader(int rawXmlID) {
        IDTechKernel idtechReader = new IDTechKernel(thisActivity, null, rawXmlID,
                (connectionType == ConnectionType.USB)
                        ? new UniPayReaderUsb(thisActivity)
                        : new UniPayReaderAudio(thisActivity, rawXmlID)
        );

        return idtechReader;
    }

    /**
     * The dialog cannot be dismissed by touch or back key: the key listener returns true,
     * consuming every key event.
     */
    private ProgressDialog getNewDialog(String message) {
        ProgressDialog newDialog = new ProgressDialog(thisActivity);
        newDialog.setMessage(message);
        newDialog.setCancelable(false);
        newDialog.setCanceledOnTouchOutside(false);
        newDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        return newDialog;
    }

    /**
     * Posts the text to the UI thread, so it is safe to call from the worker; it needs
     * runIDTechTaskAsync to have set the dialog field first.
     */
    public void updateDialog(final String text) {
        if (buildConfigDebug) {
            Log.d(TAG, "== updateDialog() ==");
        }
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(text);
            }
        });
    }

    /**
     * Returns the instance that most recently entered keysinitialize, startTransaction or test, or
     * null before any of them.
     */
    public static IDTechHALReaderImpl getCurrent() {
        return currentInstance;
    }

    /**
     * Task run by runIDTechTaskAsync on the worker thread with that task's dialog and reader;
     * IOException thrown here is logged by the worker.
     */
    private interface IDTechRunnable {
        void run(ProgressDialog dialog, IDTechKernel reader) throws IOException;
    }

}
