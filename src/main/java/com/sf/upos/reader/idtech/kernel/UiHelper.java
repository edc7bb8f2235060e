package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dialogs that a worker thread shows on the UI thread and then waits for, polling like the
 * kernel's application-choice dialog.
 */
public class UiHelper {

    private static final int WAITING = -2;

    /**
     * Shows items as a list titled titleResId and blocks the calling thread, which must not be the
     * UI thread, until the user picks one. Returns its index, or -1 when the user cancels or the
     * wait is interrupted.
     */
    public static int selectDialogItemOnThread(final Activity activity, final int titleResId, final String[] items) {
        final AtomicInteger choice = new AtomicInteger(WAITING);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(titleResId)
                        .setCancelable(false)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                choice.set(which);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                choice.set(-1);
                            }
                        })
                        .show();
            }
        });
        try {
            while (choice.get() == WAITING) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            return -1;
        }
        return choice.get();
    }
}
