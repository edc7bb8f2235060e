package com.sf.utils;

import android.app.Activity;
import android.content.Context;

import com.sf.string.utils.StringUtils;
import com.sf.upos.reader.infinite.ProfileDatabaseInfinite;

import java.util.Map;

/**
 * Reader key initialisation and the card-data token of the readers. Initialisation records, in
 * the readers' store, which reader holds which key, and only an initialised reader hands swiped
 * card data on. The token's encryption and its fixed parameters are not known here: getTokens and
 * getParams give null, and callers then keep the plain card data.
 */
public class SHAUtils {

    /** Switch for the card-data token and for keeping reversals. */
    public static boolean bCapx = false;

    /**
     * @param serial serial of the reader the token is for
     * @param mode   0 IDTech reader, 2 Infinite reader
     */
    public SHAUtils(String serial, Context context, int mode) {
    }

    /**
     * First step of the key initialisation of the reader with this serial: the store starts
     * afresh, with no key and zeroed counters, until responseInit brings the host's answer.
     * Returns the request for the host, which is not known here (null).
     */
    public String initialize(Activity activity, String serial) {
        ProfileDatabaseInfinite db = new ProfileDatabaseInfinite(activity);
        db.initializeDB();
        db.insertDefaults();
        return null;
    }

    /**
     * Second step: stores the host's answer for the reader with this serial (key data, key
     * serial number), after which the reader counts as initialised. Returns false when no answer
     * came.
     */
    public boolean responseInit(Activity activity, String data, String crc, String ksn, String serial) {
        if (data == null || ksn == null) {
            return false;
        }
        ProfileDatabaseInfinite db = new ProfileDatabaseInfinite(activity);
        db.setnsr(serial);
        db.setsnkb(ksn, serial);
        db.setkl(data);
        return true;
    }

    /**
     * Token of the card data (keys EZ, CRCEZ, EY, CRCEY, LT, LT1, KSN, NSWP, NBADS); its
     * encryption is not known here, so null.
     */
    public Map<String, String> getTokens(Context context, String serial, String kind, String trackII, String cvv) {
        return null;
    }

    /** Fixed parameters of the ES token; not known here, so null. */
    public String getParams(int index) {
        return null;
    }

    public String LPad(String value, int length, char pad) {
        return StringUtils.padLeft(value, length, pad);
    }

    public String RPad(String value, int length, char pad) {
        return StringUtils.padRight(value, length, pad);
    }
}
