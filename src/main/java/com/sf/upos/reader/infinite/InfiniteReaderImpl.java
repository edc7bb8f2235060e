/*
 * Starts a chip-card transaction on the audio-jack reader. startTransaction stores this instance
 * and the activity in fields and shows a progress dialog that cannot be cancelled. A named worker
 * thread then builds the reader and a CardTypeProcessorICC and runs it. If anything throws, the
 * result carries only the exception message. The dialog is dismissed in every case, and the
 * callback then receives the result on the worker thread. getCurrent and updateDialog depend on
 * startTransaction having set those fields first.
 */
package com.sf.upos.reader.infinite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.mirivo.audioreader.AudioReader;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

import java.util.Map;

/**
 * Mirivo audio-jack chip reader. A transaction runs CardTypeProcessorICC on a worker thread behind
 * a progress dialog; the result goes to onFinishedTransaction (-3: the reader asked to reverse it).
 */
public class InfiniteReaderImpl extends GenericReader implements IHALReader {

    public static final String HARDWARE_NAME = "infinite";
    private static final String TAG = InfiniteReaderImpl.class.getSimpleName();

    /**
     * Static and replaced on each startTransaction, so getCurrent gives the most recently started
     * reader, or null before any start.
     */
    private static InfiniteReaderImpl currentInstance;
    /**
     * Set only by startTransaction; updateDialog needs both this and dialog to be set before it is
     * called.
     */
    private Activity thisActivity;
    private ProgressDialog dialog;

    public static InfiniteReaderImpl getCurrent() {
        return currentInstance;
    }

    @Override
    public String getHardwareName() {
        return HARDWARE_NAME;
    }

    @Override
    public boolean test(Activity activity, int rawXmlID, HALReaderCallback cb) {
        // Reports false without touching the reader.
        return false;
    }

    @Override
    public String keysinitialize(Activity activity, TransactionDataRequest request, Map<String, String> mData, HALReaderCallback cb) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void startTransaction(final Activity activity, final TransactionDataRequest request, int timeout, final HALReaderCallback cb) {
        if (buildConfigDebug) Log.d(TAG, "== startTransaction() ==");
        currentInstance = this;
        thisActivity = activity;
        switchConnector.setContext(activity);
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Inserte la tarjeta");
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new Runnable() {
            public void run() {
                TransactionDataResult result;
                try {
                    AudioReader reader = new AudioReader(activity);
                    CardTypeProcessorICC processor = new CardTypeProcessorICC();
                    // Copied before process so the processor's debug logging follows this reader's
                    // setting.
                    processor.buildConfigDebug = buildConfigDebug;
                    processor.setCtx(activity);
                    // The serial is read from the reader before processing starts.
                    processor.setSerial(reader.getSerialNumber());
                    result = processor.process(switchConnector, reader, request, cb);
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                    result = new TransactionDataResult();
                    result.setResponseCodeDescription(e.getMessage());
                } finally {
                    // Runs whether processing returned or threw, so the dialog is gone before the
                    // callback fires.
                    dialog.dismiss();
                }
                // Called on the worker thread, not the UI thread. It gets either the processor's
                // result or the one built from the exception.
                cb.onFinishedTransaction(result);
            }
        }, TAG).start();
    }

    /**
     * Called from the worker thread, so the change is posted to the UI thread.
     */
    public void updateDialog(final String text) {
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.setMessage(text);
            }
        });
    }
}
