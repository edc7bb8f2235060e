/*
 * Stand-in for the audio reader SDK's log wrapper (com.zallatia.unimagsdk, not served by any
 * registry): hands each line to android.util.Log.
 */
package com.zallatia.unimagsdk;

import android.util.Log;

public class UMLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
