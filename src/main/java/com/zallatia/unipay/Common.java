package com.zallatia.unipay;

import android.content.Context;

import java.util.Locale;

/**
 * The audio reader's helpers: the framing and hex helpers of the USB reader's Common (same frame
 * 02, length low, length high, body, LRC, SUM, 03), plus the settings the audio waveform classes
 * read.
 */
public class Common extends com.zallatia.unipay.usb.sdk.Common {

    /** When set, a command tone carries the set-baud command at every baud rate the reader knows. */
    public static boolean coverAllBaudRate = false;

    /** Context whose storage holds the waveform logs. */
    public static Context context;

    /** Auto-config figures for the log, three decimals: 1.5 gives "1.500". */
    public static String getDoubleValue(double value) {
        return String.format(Locale.US, "%.3f", value);
    }

    /** Folder for the waveform logs: external storage when mounted, else the app's files. */
    public static String getMyStorageFilePath(Context context) {
        return getDir_externalOrSandbox(context).getPath();
    }

    /**
     * Sets the reader's audio-jack baud rate and output level, the setting that the reader's
     * "7D520141" command reads back: 7D 53, one setting, function 41, two value bytes (baud rate
     * in units of 2400, level from the profile's wave direction).
     */
    public static byte[] makeSetBaudAndLevelCommand(IDTech.MSR.XMLManager.StructConfigParameters config, int baudRate) {
        return makeCommand(String.format(Locale.US, "7D53014102%02X%02X", baudRate / 2400, config.getDirectionOutputWave()));
    }
}
