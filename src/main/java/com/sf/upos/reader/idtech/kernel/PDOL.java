/*
 * Checks a hex command-response string for the PDOL tag 9F38 and reports whether it appears at all
 * or more than once. Debug logging stays off until setBuildConfigDebug(true) is called.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

public class PDOL {

	private static final String TAG = PDOL.class.getSimpleName();
	private static boolean buildConfigDebug = false;

	public static void setBuildConfigDebug(boolean debug) {
		buildConfigDebug = debug;
	}
	
	public static boolean hasCommandDuplicatePDOL(String temporalCommandResponse) {
		boolean hasDuplicate = false;
		if (buildConfigDebug){
			Log.d(TAG, "== PDOL.validateDuplicatePDOL() ==");
		}
		int countPDOL = 0;
		// Counts by repeated indexOf, cutting the text past each hit. Matches are textual, so 9F38
		// inside a value also counts. E.g. "9F38039F3801" finds 9F38 at 0, then at 2 in
		// "039F3801", giving 2, so the method returns true.
		int pos = temporalCommandResponse.indexOf(KernelUtils.PDOL_TAG);
		while (pos >= 0) {
			if (buildConfigDebug) {
				Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
			}
			countPDOL++;
			temporalCommandResponse = temporalCommandResponse.substring(pos+4);
			pos = temporalCommandResponse.indexOf(KernelUtils.PDOL_TAG);
		}
		if (countPDOL > 1) {
			hasDuplicate = true;
		}
		return hasDuplicate;
	}

	public static boolean commandResponseHasAnyPDOL(String temporalCommandResponse) {
		return temporalCommandResponse.contains(KernelUtils.PDOL_TAG);
	}
}
