/*
 * Runs a card transaction on a walker reader behind a blocking progress dialog. startTransaction
 * stores the activity, request and callback in fields, then shows a non-cancelable dialog and
 * starts a worker thread. That thread starts a reader, waits for it to connect and calls checkCard
 * with this object as listener. While the card is read the reader calls back: setPOSEntryMode
 * records chip or swipe, update_status shows text, and onSwipedTransaction passes swipe data to
 * the callback. processOnline sends chip TLV data to the switch and returns the result. A final
 * result or a -1 failure goes to onFinishedTransaction, and the worker always stops the reader and
 * dismisses the dialog.
 */
package com.sf.upos.reader.walker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;

import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

public class WalkerHALReaderImpl extends GenericReader implements IHALReader,
        WalkerReader.WalkerReaderListener {

    public static final String HARDWARE_NAME = "walker";
    /**
     * Written by the purchase thread in processOnline and read there after join.
     */
    MobileResponse mobileResponse;
    /**
     * Result of the last online purchase; processOnline returns it once the purchase thread has
     * finished.
     */
    TransactionDataResult tdr;
    private static final String TAG = WalkerHALReaderImpl.class.getSimpleName();

    /**
     * Also the monitor the worker threads lock on, so transactions started on the same activity
     * run one after another.
     */
    private Activity thisActivity;

    /**
     * Set by startTransaction and used from worker and listener callbacks, so startTransaction
     * must run first.
     */
    private HALReaderCallback currentReaderCallback;
    private TransactionDataRequest currentTransactionDataRequest;
    /**
     * Set by the reader through setPOSEntryMode; decides the entry-mode code and whether a result
     * is forwarded.
     */
    private WalkerReader.POSEntryMode currentPOSEntryMode;

    private ProgressDialog dialog;

    @Override
    public void setBuildConfigDebug(boolean buildConfigDebug) {
        super.setBuildConfigDebug(buildConfigDebug);
        WalkerReader.setBuildConfigDebug(buildConfigDebug);
    }

    /**
     * Task body run on the worker thread with that task's dialog and its started reader.
     */
    private interface WalkerReaderRunnable {

        public void run(ProgressDialog dialog, WalkerReader walkerReader) ;
    }

    /**
     * Shows the waiting dialog and runs the reader task
     * in a new thread
     */
    private void runWalkerReaderAsyncTask(final WalkerReaderRunnable r) {

        if (buildConfigDebug) Log.d(TAG, "== runWalkerReaderAsyncTask() ==");

        // A fresh dialog per transaction; the dialog field always points to the latest one.
        createDialog();
        dialog.show() ;
        startWalkerReaderTaskInNewThread(r);
    }

    /**
     * Posts the text to the UI thread because callers run on the worker thread; the dialog field
     * is read when the post runs, so it hits the latest dialog.
     */
    public void updateDialog(final String texto)
    {
        if (buildConfigDebug) Log.d(TAG, "== updateDialog() ==");

        thisActivity.runOnUiThread(new Runnable(){
            public void run(){
                dialog.setMessage(texto);
            }
        });
    }

    @Override
    public void startTransaction(Activity thisActivity,
                                 final TransactionDataRequest request,
                                 int millis,
                                 final HALReaderCallback readerCallback) {

        if (buildConfigDebug) {
            Log.d(TAG, "== startTransaction() ==");
            Log.d(TAG, "transactionID : " + request.getTransactionID());
            Log.d(TAG, "amount : " + request.getAmount());
            Log.d(TAG, "fee amount : " + request.getFeeAmount());
            Log.d(TAG, "terminalID : " + request.getTerminalID());
        }
        this.thisActivity = thisActivity;
        currentTransactionDataRequest = request;
        currentReaderCallback = readerCallback;
        // The switch connector needs this activity before processOnline's doPurchase.
        switchConnector.setContext(this.thisActivity);

        runWalkerReaderAsyncTask(new WalkerReaderRunnable() {

            public void run(ProgressDialog dialog, WalkerReader walkerReader) {

                if (buildConfigDebug) Log.d(TAG, "== WalkerReaderRunnable.run() ==");

                // Throws if no reader connects within 20 seconds. The worker's catch logs the
                // exception and reports a failed result for this transaction.
                waitUntilReaderIsConnected(walkerReader);
                walkerReader.setAmount(request.getAmount());
                // Listener is attached only after connection, so callbacks during checkCard reach
                // this object.
                walkerReader.setListener(WalkerHALReaderImpl.this);
                TransactionDataResult tdr = walkerReader.checkCard();

                // a successful swipe is reported through onSwipedTransaction
                if (!isSwipedCard() || tdrNotOk(tdr)) {
                    readerCallback.onFinishedTransaction(tdr);
                }
            }
        });
    }

    /**
     * Always reports false without using the callback.
     */
    @Override
    public boolean test(Activity thisActivity,
                        int rawXmlID,
                        HALReaderCallback readerCallback) {

        if (buildConfigDebug) Log.d(TAG, "== test(Activity thisActivity, int rawXmlID, HALReaderCallback readerCallback) ==");

        return false;
    }

    @Override
    public String getHardwareName() {

        if (buildConfigDebug) Log.d(TAG, "== getHardwareName() ==");

        return HARDWARE_NAME;
    }

    @Override
    public String keysinitialize(Activity thisActivity, TransactionDataRequest request, Map<String, String> config, HALReaderCallback readerCallback) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Blocks the reader's calling thread until the purchase thread finishes, via join. If join is
     * interrupted it logs and returns whatever the tdr field holds.
     */
    @Override
    public TransactionDataResult processOnline(String tlv) {
        if (buildConfigDebug) {
            Log.d(TAG, "== WalkerReaderListener.processOnline(String tlv) ==");
            Log.d(TAG, "tlv --> " + tlv);
            Log.i(TAG, "thread : "+Thread.currentThread().getName());
        }
        final TransactionData transactionData = createTransactionDataWithTLV(tlv);
         Thread t =new Thread (new Runnable(){
             @Override
             public void run (){
                 mobileResponse = switchConnector.doPurchase(transactionData);
                 tdr = buildTransactionDataResult(transactionData, mobileResponse);
             }
        });
         t.start();
         try{
             t.join();
         }catch (Exception e){
             Log.e(TAG, e.getMessage());
         }

        if (buildConfigDebug) Log.d(TAG, "end..  WalkerReaderListener.processOnline(String tlv) ==");
        return tdr;
    }    

    @Override
    public void update_status(String readerStatus) {

        if (buildConfigDebug) {
            Log.d(TAG, "== WalkerReaderListener.update_status(WalkerReader.Status readerStatus) ==");
            Log.d(TAG, "readerStatus --> " + readerStatus);
        }
        // Reader status text replaces the dialog message.
        updateDialog(readerStatus);
    }

    public void onTransactionFinished(String transactionResult) {

        if (buildConfigDebug) {
            Log.d(TAG, "== onTransactionFinished(String transactionResult) ==");
            Log.d(TAG, "readerStatus --> " + transactionResult);
        }
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPOSEntryMode(WalkerReader.POSEntryMode posEntryMode) {

        if (buildConfigDebug) {
            Log.d(TAG, "== setPOSEntryMode(WalkerReader.POSEntryMode posEntryMode) ==");
            Log.d(TAG, "posEntryMode --> " + posEntryMode);
        }

        // Read later by isSwipedCard and setPOSEntryModeFromWalkerReader.
        this.currentPOSEntryMode = posEntryMode;
    }

    /**
     * Builds purchase data from the stored request plus the decoded swipe and hands it to
     * onSwipedCard rather than processing it online here. Keys absent from decodeData become null
     * fields.
     */
    @Override
    public void onSwipedTransaction(Hashtable<String, String> decodeData) {

        if (buildConfigDebug) Log.d(TAG, "== onSwipedTransaction(Hashtable<String, String> decodeData) ==");

        TransactionData td = new TransactionData();
        td.setAmount(currentTransactionDataRequest.getAmount());
        td.setFeeAmount(currentTransactionDataRequest.getFeeAmount());
        td.setUser(currentTransactionDataRequest.getUser());
        td.setLatitud(currentTransactionDataRequest.getLatitud());
        td.setLongitud(currentTransactionDataRequest.getLongitud());
        td.setTransactionID(currentTransactionDataRequest.getTransactionID());

        td.setTransactionCurrencyCode(Constants.CURRENCY_CODE_MEXICAN_PESO); // mexican currency
        // Code 1 marks a swipe, the same code setPOSEntryModeFromWalkerReader uses for swipe.
        td.setPosEntryMode(1);
        td.setReference1(currentTransactionDataRequest.getReference1());
        td.setReference2(currentTransactionDataRequest.getReference2());
        td.setMesa(currentTransactionDataRequest.getMesa());
        td.setMesero(currentTransactionDataRequest.getMesero());
        td.setTurno(currentTransactionDataRequest.getTurno());
        td.setField1(currentTransactionDataRequest.getField1());
        td.setField2(currentTransactionDataRequest.getField2());
        td.setField3(currentTransactionDataRequest.getField3());
        td.setRawPAN(decodeData.get("maskedPAN"));
        td.setExpirationDate(decodeData.get("expiryDate"));
        td.setCardHolderName(decodeData.get("cardholderName"));
        // The key serial number and the two encrypted tracks travel in the three msr fields.
        td.setMsr1(decodeData.get("ksn"));
        td.setMsr2(decodeData.get("encTrack1"));
        td.setMsr3(decodeData.get("encTrack2"));
        currentReaderCallback.onSwipedCard(td);
    }

    private void createDialog() {

        if (buildConfigDebug) Log.d(TAG, "== createDialog() ==");

        dialog = new ProgressDialog(thisActivity);

        dialog.setMessage("Please, wait...");
        // Not cancelable and every key is consumed, including Back, so only the worker's finally
        // block dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true marks the key as handled, so the dialog ignores it.
                return true;
            }
        });
    }

    private void startWalkerReaderTaskInNewThread(final WalkerReaderRunnable r) {

        if (buildConfigDebug) Log.d(TAG, "== startWalkerReaderTaskInNewThread() ==");
        // The reader is created and started on the calling thread; only waiting and card reading
        // run on the worker.
        final WalkerReader walkerReader = getNewWalkerReader();
        // Captures this task's dialog so the finally dismisses it even if a later transaction
        // replaces the dialog field.
        final ProgressDialog taskDialog = dialog;
    //    lectura de banda en nueva hilo

        final Thread t = new Thread(new Runnable() {

            public void run() {

                if (buildConfigDebug) Log.d(TAG, "== NewThread.run() ==");

                // Gives the worker its own Looper, which Android requires before a Handler can be
                // created on that thread.
                Looper.prepare();
                synchronized (thisActivity) {

                    try {
                        long startTime = System.currentTimeMillis();
                        r.run(taskDialog, walkerReader);
                        long elapsedTime = System.currentTimeMillis() - startTime;
                        // Prints seconds with one decimal, e.g. 12345 ms gives 12345/1000 = 12 and
                        // (345)/100 = 3, so "12.3 sec".
                        Log.i(TAG, "# Finish for " + elapsedTime / 1000 + "." + ((elapsedTime % 1000) / 100) + " sec");
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        String stacktrace = sw.toString();
                        Log.e(TAG, stacktrace);
                        TransactionDataResult failed = new TransactionDataResult();
                        // -1 is the code tdrNotOk treats as failure.
                        failed.setResponseCode(-1);
                        failed.setResponseCodeDescription(e.getMessage());
                        currentReaderCallback.onFinishedTransaction(failed);
                    } finally {

                        // Runs on success and failure alike, so the reader is stopped and the
                        // dialog closed either way.
                        stopWalkerReader(walkerReader);
                        taskDialog.dismiss();
                    }
                }
            }
        });

        t.setName(TAG);
        t.start();
    }

    private WalkerReader getNewWalkerReader() {

        if (buildConfigDebug) Log.d(TAG, "== getNewWalkerReader() ==");
        WalkerReader walkerReader = new WalkerReader(thisActivity);
        // No listener until the task sets this object, after the reader connects.
        walkerReader.setListener(null);
        walkerReader.startReader();

        return walkerReader;
    }

    private void stopWalkerReader(WalkerReader walkerReader) {


        if (buildConfigDebug) Log.d(TAG, "== stopWalkerReader() ==");

        if (walkerReader != null) {
            walkerReader.stopReader();
        }
    }

    private void waitUntilReaderIsConnected(WalkerReader walkerReader) {

        long startTime = System.currentTimeMillis();
        // Polls every 500 ms for up to 20000 ms, about 40 checks.
        long finishTime = startTime + 20000 ;

        if (buildConfigDebug) {
            Log.d(TAG, "== waitUntilReaderIsConnected() ==");
            Log.d(TAG, "isConnected ? " + walkerReader.isConnected());
        }

        updateDialog("Favor de Conectar el dispositivo");

        while (!walkerReader.isConnected() && startTime < finishTime) {
            
            if (buildConfigDebug) Log.d(TAG, "waiting until reader is connected ..");
            
            try {
                // An interrupt only cuts the sleep short; polling continues until connected or
                // time is up.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            // startTime is reused as the current time, so the loop ends once it passes finishTime.
            startTime = System.currentTimeMillis();
        }
        
        // The final check is on the connection, not the clock, so a reader that connects on the
        // last poll still passes.
        if (! walkerReader.isConnected()) {
        
            throw new RuntimeException("No se detecto el dispositivo!");
        }

        updateDialog("Inserte o Deslice la tarjeta");
    }

    /**
     * Copies the request's fields, then adds the chip TLV, peso currency and entry mode.
     */
    private TransactionData createTransactionDataWithTLV(String tlv) {

        if (buildConfigDebug) Log.d(TAG, "== createTransactionDataWithTLV(String tlv) ==");

        TransactionData transactionData = new TransactionData();

        transactionData.loadDataFromTransactionDataRequest(currentTransactionDataRequest);
        transactionData.setTlv(tlv);
        transactionData.setTransactionCurrencyCode(Constants.CURRENCY_CODE_MEXICAN_PESO);

        setPOSEntryModeFromWalkerReader(transactionData);

        return transactionData;
    }

    private void setPOSEntryModeFromWalkerReader(TransactionData transactionData) {

        if (buildConfigDebug) {
            Log.d(TAG, "== setPOSEntryModeFromWalkerReader(TransactionData transactionData) ==");
            Log.d(TAG, "currentPOSEntryMode --> " + currentPOSEntryMode);
        }

        // setPOSEntryMode must run before this, since switching on a null enum throws
        // NullPointerException. An unknown mode only logs and keeps the entry mode copied from the
        // request.
        switch (currentPOSEntryMode) {

            case chip:
                transactionData.setPosEntryMode(2);
                break;
            case swipe:
                transactionData.setPosEntryMode(1);
                break;
            default:
                Log.e(TAG, "invalid POSEntryMode : " + currentPOSEntryMode);
                break;
        }
    }

    /**
     * Copies card and amount fields from the purchase data, then branches on the switch response
     * code: 0 is approved, anything else declined.
     */
    private TransactionDataResult buildTransactionDataResult(TransactionData transactionData, MobileResponse mobileResponse) {

        if (buildConfigDebug) Log.d(TAG, "== buildTransactionDataResult() ==");

        TransactionDataResult tdr = new TransactionDataResult();
        if (buildConfigDebug) {
            Log.d(TAG, "== TransactionDataResult || buildTransactionDataResult() =="+ tdr.toString());
        }
        tdr.setAmount(transactionData.getAmount());
        tdr.setCardHolderName(transactionData.getCardHolderName());
        tdr.setFeeAmount(transactionData.getFeeAmount());
        tdr.setPosEntryMode(transactionData.getPosEntryMode());
        tdr.setTransactionID(transactionData.getTransactionID());
        tdr.setARQC(transactionData.getAppCryptogram());
        // false because this path only follows chip TLV data from processOnline.
        tdr.setSwiped(false);
        tdr.setExpirationDate(transactionData.getExpirationDateEx());
        tdr.setAID(transactionData.getAID());

        tdr.setResponseCode(mobileResponse.getResponseCode());

        if (tdr.getResponseCode() == 0) { // ARPC_APPROVE
            updateDialog("APROBADA");
            PrintingInfo info = new PrintingInfo();
            // Card number, issuer, product and batch details come from the description, parsed as
            // JSON.
            info.fromJSON (mobileResponse.getDescription());
            tdr.setAuthorizationNumber(mobileResponse.getAuthorizationNumber());
            tdr.setMaskedPAN(info.getCardNumber());
            tdr.setIssuerName(info.getIssuerName());
            tdr.setTracingNumber(info.getTracingNumber());
            tdr.setProductName(info.getProductName());
            tdr.setProductType(info.getProductType());
            tdr.setBatNumberInternal(info.getBatNumberInternal());
            // Each branch sets its own fixed TLV response string to return to the reader.
            tdr.setTLVResponse("8A023030");
        } 
        else {
        updateDialog("RECHAZADA");
        // For a decline the raw description is passed on as the error text.
        tdr.setResponseCodeDescription(mobileResponse.getDescription());
        tdr.setTLVResponse("8A023031");
        }

        return tdr;
    }

    private boolean isSwipedCard() {

        // Calling equals on the constant makes a null mode give false instead of throwing.
        boolean result = WalkerReader.POSEntryMode.swipe.equals(currentPOSEntryMode);

        if (buildConfigDebug){
            Log.d(TAG, "== isSwipedCard(TransactionDataResult tdr) ==");
            Log.d(TAG, "posEntryMode --> " + currentPOSEntryMode);
            Log.d(TAG, "result ? " + result);
        }

        return result;
    }

    private boolean tdrNotOk(TransactionDataResult tdr) {

        // Only -1, the code set when the worker catches an exception, counts; e.g. a decline code
        // of 5 gives false.
        boolean result = tdr.getResponseCode() == -1;

        if (buildConfigDebug){
            Log.d(TAG, "== tdrNotOk(TransactionDataResult tdr) ==");
            Log.d(TAG, "result --> " + result);
        }

        return result;
    }
}
