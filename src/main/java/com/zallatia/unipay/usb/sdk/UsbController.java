/*
 * Finds one USB device by vendor and product ID through the Android UsbManager and asks the user
 * for permission by broadcast when it is missing. It then opens interface 0 on its interrupt IN
 * and OUT endpoints and exchanges frames that carry a header byte in every 64-byte packet. Found,
 * missing, permission, detach and screen-on events go to an OnReceiveDeviceState callback and a
 * UniPayReaderMsg handler. The calls must come in order: constructor, init, then open once a
 * device is held, then write/read/readMSR, then close. registerReceiver and unregisterReceiver add
 * detach and screen-on reporting.
 */
package com.zallatia.unipay.usb.sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.zallatia.unimagsdk.UMLog;
import com.zallatia.unipay.usb.UniPayReaderMsg;

import java.util.HashMap;
import java.util.Iterator;

public class UsbController {

    private static final String TAG = "USB Controller";

    /**
     * Action string used both for the permission PendingIntent and for the filter that
     * mPermissionReceiver is registered with, so the two must stay equal.
     */
    protected static final String ACTION_USB_PERMISSION = "com.zallatia.unipay.usb";
    /**
     * Receiver for the permission answer. Its own listener only logs, so a denial that arrives
     * here is reported once and is not asked again.
     */
    private BroadcastReceiver mPermissionReceiver = new PermissionReceiver(
            new IPermissionListener() {
                @Override
                public void onPermissionDenied(UsbDevice d) {
                    Log.d(TAG, "Permission denied on " + d.getDeviceId());
                }
            });
    /**
     * Receiver for detach and screen-on broadcasts, active only between registerReceiver and
     * unregisterReceiver; it reports events but leaves the open connection to close().
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Only the configured device counts, and nothing is reported unless both callbacks
                // were supplied.
                if (device != null && device.getVendorId() == VID
                        && device.getProductId() == PID
                        && mDeviceState != null && mConnectionHandler != null) {
                    mDeviceState.onDeviceDetached();
                    // While onDownloadingState() is true the handler gets no error; otherwise the
                    // detach is reported as error code 3.
                    if (!mDeviceState.onDownloadingState())
                        mConnectionHandler.onDeviceError((byte) 3);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (mDeviceState != null)
                    mDeviceState.onScreenOn();
            }
        }
    };

    /**
     * VID and PID are matched in enumerate, in the detach receiver and in the permission grant.
     */
    private final int VID;
    private final int PID;
    /**
     * One 1024-byte receive buffer, reused and overwritten by every read and readMSR call.
     */
    private byte[] temp = new byte[1024];
    /**
     * Both endpoints are set by open() and cleared by close(); write and read use them without a
     * null check of their own.
     */
    private UsbEndpoint epIn = null;
    private UsbEndpoint epOut = null;
    private UsbManager mUsbManager = null;
    private UsbDevice mUsbDevice = null;
    private UsbInterface usbIf = null;
    /**
     * Null means not open; write, read and readMSR then return 0 without touching the device.
     */
    private UsbDeviceConnection mConnection = null;
    private IntentFilter mUsbFilter = null;
    private IPermissionListener mlistener = null;
    /**
     * Gates only the UMLog copies; the Log.d lines always run.
     */
    private boolean saveLog = true;
    private final Context mApplicationContext;
    private final UniPayReaderMsg mConnectionHandler;
    private final OnReceiveDeviceState mDeviceState;

    /**
     * Only stores its arguments; no system service is touched until init().
     */
    public UsbController(Context context,
                         UniPayReaderMsg connectionHandler, OnReceiveDeviceState mDeviceState,
                         int VID, int PID) {
        mApplicationContext = context;
        mConnectionHandler = connectionHandler;
        this.mDeviceState = mDeviceState;
        this.VID = VID;
        this.PID = PID;
    }

    /**
     * Looks up UsbManager once, builds the permission-request listener once, drops any previously
     * held device and enumerates again. FindDeviceState only controls how a miss is reported.
     * Returns false if the service lookup throws or no matching device is attached.
     */
    public boolean init(byte FindDeviceState) {
        try {
            if (mUsbManager == null)
                mUsbManager = (UsbManager) mApplicationContext
                        .getSystemService(Context.USB_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Reused on later init calls, so only one listener instance ever exists per controller.
        if (mlistener == null)
            this.mlistener = new IPermissionListener() {
                @Override
                public void onPermissionDenied(UsbDevice d) {
                    PendingIntent pi = PendingIntent.getBroadcast(
                            mApplicationContext, 0, new Intent(
                                    ACTION_USB_PERMISSION), 0);

                    // The receiver is registered before requestPermission so the answer broadcast
                    // cannot arrive unheard; PermissionReceiver unregisters itself after the first
                    // answer, so each request registers it anew.
                    mApplicationContext.registerReceiver(mPermissionReceiver, new IntentFilter(
                            ACTION_USB_PERMISSION));
                    mUsbManager.requestPermission(d, pi);
                }
            };

        // Cleared so that open() cannot use a device from an earlier enumeration if this one finds
        // nothing.
        mUsbDevice = null;

        return enumerate(mlistener, FindDeviceState);
    }

    /**
     * Stops at the first device whose VID and PID match. With permission, it stores the device and
     * signals ready; without, it hands the device to the listener and waits for the broadcast. In
     * both cases it returns true, so true does not mean open() can succeed yet.
     */
    private boolean enumerate(IPermissionListener listener, byte FindDeviceState) {
        Log.d(TAG, ">==< enumerating >==<");
        HashMap<String, UsbDevice> devlist = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviter = devlist.values().iterator();
        UsbDevice d = null;
        while (deviter.hasNext()) {
            d = deviter.next();
            if (saveLog)
                UMLog.w(TAG, "Found device: "
                        + String.format("%04X:%04X", d.getVendorId(),
                        d.getProductId()));
            Log.d(TAG, "Found device: "
                    + String.format("%04X:%04X", d.getVendorId(),
                    d.getProductId()));

            if (d.getVendorId() == VID && d.getProductId() == PID) {
                if (saveLog)
                    UMLog.w(TAG, "Device under: " + d.getDeviceName());
                Log.d(TAG, "Device under: " + d.getDeviceName());
                // When permission is missing mUsbDevice stays null until PermissionReceiver sets
                // it after a grant.
                if (!mUsbManager.hasPermission(d))
                    listener.onPermissionDenied(d);
                else {
                    mUsbDevice = d;
                    if (mDeviceState != null && mConnectionHandler != null) {
                        // Call method to set up device communication
                        mDeviceState.onDeviceReady();
                        if (!mDeviceState.onDownloadingState())
                            mConnectionHandler.onDeviceReady();
                    }
                }
                return true;
            }
        }

        if (saveLog)
            UMLog.w(TAG, "No more devices found");
        Log.d(TAG, "No more devices found");
        // 1 reports the miss to both callbacks as error code 1, 2 tells only the device-state
        // callback, and any other value stays silent.
        if (FindDeviceState == 1) {
            if (mDeviceState != null && mConnectionHandler != null) {
                mDeviceState.onDeviceNotFind();
                mConnectionHandler.onDeviceError((byte) 1);
            }
        } else if (FindDeviceState == 2) {
            if (mDeviceState != null)
                mDeviceState.onDeviceNotFind();
        }

        return false;
    }

    /**
     * The filter is built once and kept, so calling this again registers the same receiver with
     * the same two actions.
     */
    public void registerReceiver() {
        if (mUsbFilter == null) {
            mUsbFilter = new IntentFilter();
            mUsbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            mUsbFilter.addAction(Intent.ACTION_SCREEN_ON);
        }
        mApplicationContext.registerReceiver(mUsbReceiver, mUsbFilter);
    }

    /**
     * Must follow registerReceiver, since Context.unregisterReceiver throws for a receiver that is
     * not registered. Clearing the filter makes the next registerReceiver rebuild it.
     */
    public void unregisterReceiver() {
        mApplicationContext.unregisterReceiver(mUsbReceiver);
        mUsbFilter = null;
    }

    /**
     * Needs mUsbDevice from init or a permission grant. Opens the device, picks interrupt
     * endpoints on interface 0 and claims that interface. Returns false at the first missing
     * piece, leaving mConnection null.
     */
    public boolean open() {
        if (saveLog)
            UMLog.w(TAG, "Try to open HID Device");
        if (mUsbDevice == null) {
            if (saveLog)
                UMLog.w(TAG, "Could not find Device");
            return false;
        } else if (mUsbDevice.getInterfaceCount() < 1) {
            if (saveLog)
                UMLog.w(TAG, "Could not find interface");
            return false;
        }
        // Only the first interface is ever examined; other interfaces of the device are ignored.
        usbIf = mUsbDevice.getInterface(0);
        if (usbIf.getEndpointCount() < 1) {
            if (saveLog)
                UMLog.w(TAG, "Could not find endpoint");
            return false;
        } else {
            if (saveLog)
                UMLog.w(TAG, "open usb okay.");
            for (int index = 0; index < usbIf.getEndpointCount(); index++) {
                if (saveLog)
                    UMLog.w(TAG,
                            "Endpoint No." + index + ", type = "
                                    + usbIf.getEndpoint(index).getType());
                if (saveLog)
                    UMLog.w(TAG,
                            "Endpoint No." + index + ", dirt = "
                                    + usbIf.getEndpoint(index).getDirection());
                // Non-interrupt endpoints are skipped, and if several interrupt endpoints share a
                // direction the last one wins.
                if (usbIf.getEndpoint(index).getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (usbIf.getEndpoint(index).getDirection() == UsbConstants.USB_DIR_IN)
                        epIn = usbIf.getEndpoint(index);
                    else if (usbIf.getEndpoint(index).getDirection() == UsbConstants.USB_DIR_OUT)
                        epOut = usbIf.getEndpoint(index);
                }
            }

            // Both directions are required because write uses epOut and both read methods use
            // epIn.
            if (epIn == null || epOut == null) {
                if (saveLog)
                    UMLog.w(TAG, "Could not find endpoint In or Out");
                return false;
            }

            mConnection = mUsbManager.openDevice(mUsbDevice);

            // claimInterface is forced so a kernel driver holding the interface is detached. A
            // connection that opened but could not claim is closed, so a failed open leaves
            // nothing held.
            if (mConnection == null || !mConnection.claimInterface(usbIf, true)) {
                if (mConnection != null) {
                    mConnection.close();
                    mConnection = null;
                }
                if (saveLog)
                    UMLog.w(TAG, "Open FAIL");
                return false;
            } else {
                if (saveLog)
                    UMLog.w(TAG, "Open SUCCESS");
            }
        }

        return true;
    }

    /**
     * Frames command[0..length) and sends it in one bulkTransfer with a 300 ms timeout. It returns
     * the transfer result, which is negative on failure, or 0 when length is not positive or the
     * device is not open. command must hold at least length bytes.
     */
    public int write(byte[] command, int length) {

        if (length <= 0)
            return 0;
        else if (mConnection == null)
            return 0;
        // At 64 bytes or more the data is split into 64-byte packets of one header byte plus up to
        // 63 data bytes.
        if (length >= 64) { //need send in multiple packages
            // One header per 63 data bytes, rounded up. For length 100: (99/63)+1 = 2 headers, len
            // 102.
            int len = length + ((length - 1) / 63 + 1); //add some header
            byte[] com1 = new byte[len];
            int j = 0;
            for (int i = 0; i < len; i++) {
                // A header of 0xBF (191) marks a packet with more following. 0x3F marks a last
                // packet that is exactly full. Otherwise the header is length % 63, the data bytes
                // in the final packet. For length 100, index 0 gets 0xBF; index 64 has 38 bytes
                // left, so it gets 37.
                if (i % 64 == 0) {
                    j++;
                    if (len - i > 64) {
                        com1[i] = (byte) 0xBF;
                    } else if (len - i < 64) {
                        com1[i] = (byte) (length % 63);
                    } else {
                        com1[i] = 0x3F;
                    }
                } else {
                    // j counts headers written so far, so subtracting it maps each output byte
                    // back to its command byte.
                    com1[i] = command[i - j];
                }
            }
            int res = mConnection.bulkTransfer(epOut, com1, len, 300);
            return res;
        }

        // add length at 0x00 place
        byte[] com1 = new byte[length + 1];
        // Short frame: for length 10 the sent buffer is 11 bytes, with 10 at index 0 followed by
        // the command.
        com1[0] = (byte) length;
        System.arraycopy(command, 0, com1, 1, length);
        if (saveLog)
            UMLog.w(TAG, "write , command=" + Common.getHexStringFromBytes(com1));
        int res = mConnection.bulkTransfer(epOut, com1, length + 1, 300);
        if (saveLog)
            UMLog.w(TAG, "write , bulkTransfered res=" + res);
        return res;
    }

    /**
     * Lowercase hex of data[0..len), two digits per byte: -1 gives "ff" and 5 gives "05". Returns
     * null when len is not positive.
     */
    private String getHexStringFromBytes(byte[] data, int len) {

        if (len > 0) {
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < len; i++) {
                String fix = Integer.toHexString(data[i] & 0xff);
                if (fix.length() == 1)
                    fix = '0' + fix;
                hexString.append(fix);
            }
            return hexString.toString();
        }
        return null;
    }

    /**
     * Reads up to 1024 bytes into temp and copies one decoded frame into data. It returns the
     * frame length, or 0 when the device is not open, nothing arrived or the frame does not match
     * either layout.
     */
    public int read(byte[] data) {
        int res = 0;

        if (mConnection == null) {
            return 0;
        }
        res = mConnection.bulkTransfer(epIn, temp, 1024, 300);
        if (res > 0) {
            if (saveLog)
                UMLog.w(TAG, "UsbController.Read, bulkTransfered " + res + " bytes.");
            // temp[0] is the packet header and temp[2..3] a little-endian length; a frame is only
            // accepted when the byte after the header is 0x02.
            if (temp[1] == (byte) 0x02) {
                int t = (temp[0] & 0xff);
                int dataLen = (temp[2] & 0xff) + (temp[3] & 0xff) * 256;
                // Single packet: the header must equal the stored length plus 6. For a stored
                // length of 4 the header is 10, and 11 bytes, temp[1..11], are copied, so data
                // needs room for t+1 bytes.
                if (t == dataLen + 6 && t < 64 && t < data.length) {
                    for (int i = 0; i < t + 1; i++) {
                        data[i] = temp[i + 1];
                    }

                    return t;
                } else if (t == 191) { // multiple packages
                    // Copies the packets while skipping one header byte per 64: with j starting at
                    // 0 the first step skips temp[0], and at i 63 it skips temp[64].
                    for (int i = 0, j = 0; (i + j) < 1024 && i < data.length; i++) {
                        if ((i + j) % 64 == 0) {
                            j++;
                        }
                        data[i] = temp[i + j];
                    }
                    // Trusts the length in the first packet rather than counting what arrived,
                    // capped at the size of data.
                    return Math.min(dataLen + 6, data.length);
                }
            }
        }
        return 0;
    }

    /**
     * Like read, but also logs the raw bytes and accepts a second layout whose length sits one
     * byte later. Its multi-packet result counts payload bytes from the packet headers instead of
     * a stored length.
     */
    public int readMSR(byte[] data) {
        int res = 0;

        if (mConnection == null) {
            return 0;
        }
        res = mConnection.bulkTransfer(epIn, temp, 1024, 300);
        if (res > 0) {
            if (saveLog)
                UMLog.w(TAG, "readMSR, bulkTransfered " + res + " bytes.");
            if (saveLog)
                UMLog.w(TAG, "MSR Raw data " + getHexStringFromBytes(temp, res));
            // First layout, identical to read's single-packet case.
            if (temp[1] == (byte) 0x02) {
                int t = (temp[0] & 0xff);
                if (t == (temp[2] & 0xff) + (temp[3] & 0xff) * 256 + 6 && t < 64 && t < data.length) {
                    for (int i = 0; i < t + 1; i++) {
                        data[i] = temp[i + 1];
                    }

                    return t;
                }
            }
            {
                // Reached when the 0x02 check fails or its length test does not match: the same
                // single-packet rule, with the length taken from temp[3..4]. For a stored length
                // of 4 the header must again be 10.
                int t = (temp[0] & 0xff);
                if (t == (temp[3] & 0xff) + (temp[4] & 0xff) * 256 + 6 && t < 64 && t < data.length) {
                    for (int i = 0; i < t + 1; i++) {
                        data[i] = temp[i + 1];
                    }

                    return t;
                } else if (t == 191) { // multiple packages
                    int dataLen = 0;

                    for (int i = 0, j = 0; (i + j) < 1024 && i < data.length; i++) {
                        // Every 64th position holds a header. 191 adds 63 to dataLen and is
                        // skipped. A value from 1 to 63 ends the frame. Any other non-zero value
                        // is skipped without being counted.
                        if ((i + j) % 64 == 0) { //check each header
                            t = (temp[i + j] & 0xff);
                            if (t == 191) {
                                dataLen += 63;
                            } else if (t < 64 && t > 0) {
                                dataLen += t;
                                j++;
                                for (int k = 0; k < t && i + k < data.length; k++) {
                                    data[i + k] = temp[i + j + k];
                                }

                                return Math.min(dataLen, data.length);
                            } else if (t == 0) {
                                break;
                            }
                            j++;
                        }
                        data[i] = temp[i + j];
                    }

                    return Math.min(dataLen, data.length);
                }
            }
        }
        return 0;
    }

    /**
     * Drops the endpoints and, when open, tries releaseInterface up to three times 500 ms apart
     * before closing the connection regardless. Returns false only if all three releases failed;
     * the connection is closed in that case too.
     */
    public boolean close() {
        if (epOut != null) {
            epOut = null;
        }
        if (epIn != null) {
            epIn = null;
        }
        if (mConnection != null) {
            int totalTime = 0;
            while (totalTime < 3) {// if release failed, try again.
                if (mConnection.releaseInterface(usbIf))
                    break;
                else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    totalTime++;
                }
            }
            mConnection.close();
            usbIf = null;
            mConnection = null;
            if (totalTime >= 3)
                return false;
        }
        System.gc();
        return true;
    }

    /**
     * Callback for a matching device whose permission is missing or was refused.
     */
    private interface IPermissionListener {
        void onPermissionDenied(UsbDevice d);
    }

    /**
     * Handles one permission answer: it unregisters itself, then reports a denial as error code 2
     * or, on a grant, stores the device and signals ready like enumerate does.
     */
    private class PermissionReceiver extends BroadcastReceiver {

        private final IPermissionListener mPermissionListener;

        public PermissionReceiver(IPermissionListener permissionListener) {
            this.mPermissionListener = permissionListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first keeps each request tied to one answer and matches the fresh
            // registration made for every request.
            mApplicationContext.unregisterReceiver(this);
            if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                if (!intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    mPermissionListener
                            .onPermissionDenied((UsbDevice) intent
                                    .getParcelableExtra(UsbManager.EXTRA_DEVICE));
                    if (mDeviceState != null && mConnectionHandler != null) {
                        mDeviceState.onDeviceNotPermission();
                        mConnectionHandler.onDeviceError((byte) 2);
                    }
                } else {
                    Log.d(TAG, "Permission granted");
                    UsbDevice dev = (UsbDevice) intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (dev != null) {
                        // A grant for a different device is ignored, so mUsbDevice stays unset.
                        if (dev.getVendorId() == VID
                                && dev.getProductId() == PID) {
                            mUsbDevice = dev;
                            if (mDeviceState != null
                                    && mConnectionHandler != null) {
                                // Call method to set up device communication
                                mDeviceState.onDeviceReady();
                                if (!mDeviceState.onDownloadingState())
                                    mConnectionHandler.onDeviceReady();
                            }
                        }
                    } else {
                        Log.e(TAG, "device not present!");
                    }
                }
            }
        }
    }
}
