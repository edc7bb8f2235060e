package com.sf.upos.reader.idtech;

import android.util.Log;

public class TrackParser {

    private static final String TAG = TrackParser.class.getSimpleName();
    private static final String DEFAULT_EXPIRATION_DATE = "4912";
    private static final String DEFAULT_SERVICE_CODE = "000";

    private static final String CIRCUM = "^";
    private static final String PCT = "%";
    private static final String QUESTION_MARK = "?";
    private static final String SEMI_COLON = ";";
    private static final String TRACKII_SEPARATOR = "=";
    private static final String START_TRACK = PCT + QUESTION_MARK + SEMI_COLON;

    /**
     * Each parseCardData call overwrites these for every caller, since they are static.
     */
    private static String trackII;
    private static String expirationDate;
    private static String serviceCode;
    private static String cardHolderName;
    private static String personalAccountNumber;
    /**
     * Set only when parseCardData catches a RuntimeException and not cleared by resetValues, so
     * these keep the last failure's values.
     */
    private static int errorCode;
    private static String errorDescription;

    private static Boolean buildConfigDebug = false;
    public static void setBuildConfigDebug(Boolean buildConfigDebug) {
        TrackParser.buildConfigDebug = buildConfigDebug;
    }

    /**
     * Build the TrackII in the CASE I: the track II data between "?;" and the next "?;" or "?".
     */
    private static String buildTrackIICaseI(String emsrValue) {
        if(buildConfigDebug) Log.d(TAG, "== buildTrackII-CaseI-() ==");
        int initialTrackIIIndex, finalTrackIIIndex;

        initialTrackIIIndex = emsrValue.indexOf(QUESTION_MARK + SEMI_COLON);
        if(initialTrackIIIndex >= 0) {
            // The search starts at initialTrackIIIndex + 1, so the "?;" found above is skipped,
            // and adding initialTrackIIIndex back leaves the index one below the closing "?".
            finalTrackIIIndex = emsrValue.substring(initialTrackIIIndex + 1).indexOf(QUESTION_MARK + SEMI_COLON);
            if( finalTrackIIIndex < 0 )
                finalTrackIIIndex = emsrValue.substring(initialTrackIIIndex + 1).indexOf(QUESTION_MARK);

            if (finalTrackIIIndex < 0)
                throw new RuntimeException("finalTrackIIIndex < 0 .. true");
            else
                finalTrackIIIndex += initialTrackIIIndex;
        }
        else
            throw new RuntimeException("initialTrackIIIndex < 0 .. true");

        // For "%Bx^N^y?;12=2512101?" the "?;" is at 7 and the closing "?" at 19, so
        // finalTrackIIIndex is 18 and the result is "12=2512101".
        return emsrValue.substring(initialTrackIIIndex + 2, finalTrackIIIndex + 1); // TrackII .. start after "?;"
    }

    /**
     * Build the TrackII in the CASE II from the track I data:
     * PAN + "=" + the 7 characters after the second "^" + up to the last 13 characters before "?".
     */
    private static String buildTrackIICaseII(String emsrValue, int initialCustomFieldIndex, int finalCustomFieldIndex) {
        if(buildConfigDebug) Log.d(TAG, "== buildTrackII-CaseII-() ==");

        // Skips the first two characters, such as "%B", and takes the PAN up to the first "^";
        // with no "^" the index is -1 and substring throws.
        trackII = emsrValue.substring(2, initialCustomFieldIndex);
        trackII += TRACKII_SEPARATOR;
        // finalCustomFieldIndex is one below the second "^", so +2 starts just past it and the 7
        // characters taken are the expiration date and service code processCaseII reads back.
        trackII += emsrValue.substring(finalCustomFieldIndex + 2, finalCustomFieldIndex + 9);

        String auxTrack = emsrValue.substring(finalCustomFieldIndex + 9);
        int questionMarkIndex = auxTrack.indexOf(QUESTION_MARK);
        if(questionMarkIndex > -1)
            auxTrack = auxTrack.substring(0, questionMarkIndex);

        // -- cut trash on head if exist, keeping at most the last 13 characters
        if(auxTrack.length() > 13)
            auxTrack = auxTrack.substring(auxTrack.length() - 13);
        // For "%B1234^DOE/J^2512101ABCDEFGHIJKLMNOP?" the result is "1234=2512101DEFGHIJKLMNOP".
        trackII += auxTrack;
        return trackII;
    }

    public static boolean parseCardData(String iDataTrack) throws Exception {
        boolean result = true;
        if(buildConfigDebug) Log.d(TAG, "== parseCardData() ==");

        // Clears the previous card and restores the default expiration date and service code that
        // case IV uses.
        resetValues();

        try {
            if ( iDataTrack.contains(START_TRACK) && iDataTrack.contains(TRACKII_SEPARATOR) && iDataTrack.contains(QUESTION_MARK) ) {
                processCaseI(iDataTrack);
            } else if ( iDataTrack.contains(PCT) && iDataTrack.contains(QUESTION_MARK) ) {
                processCaseII(iDataTrack);
            } else if ( iDataTrack.contains(SEMI_COLON) && iDataTrack.contains(TRACKII_SEPARATOR) && iDataTrack.contains(QUESTION_MARK) ) {
                processCaseIII(iDataTrack);
            } else if ( iDataTrack.startsWith(SEMI_COLON) ) {
                processCaseIV(iDataTrack);
            } else {
                throw new RuntimeException("Este tipo de tarjeta, no puede leerse. Notificar al CAT");
            }
        } catch (RuntimeException e) {
            // Index errors from malformed data and a null input both land here, are recorded as
            // error -1 and are rethrown with the same message.
            errorCode = -1;
            errorDescription = e.getMessage();
            throw new RuntimeException(e.getMessage());
        }
        if(buildConfigDebug) Log.d(TAG, "*** result ***");

        // This check is outside the try, so this checked Exception leaves errorCode and
        // errorDescription unchanged.
        if (personalAccountNumber.startsWith("0")) {
            throw new Exception("Problemas durante la lectura de banda. Reintente nuevamente");
        }
        return result;
    }

    /**
     * Case III: ;PAN=data?
     */
    private static void processCaseIII(String iDataTrack) {
        if(buildConfigDebug) Log.d(TAG, "== processCaseIII() ==");
        String track = iDataTrack.substring(1);
        personalAccountNumber = track.substring(0, track.indexOf(TRACKII_SEPARATOR));
        // Only the stored trackII is capped at 37 characters, because the PAN was already taken.
        if (track.length() > 37) {
            track = track.substring(0, 37);
        }
        trackII = track;
        // For ";1234567890123456=25121010000?" this gives expirationDate "2512" and serviceCode
        // "101".
        expirationDate = track.substring(track.indexOf(TRACKII_SEPARATOR) + 1, track.indexOf(TRACKII_SEPARATOR) + 5);
        serviceCode = track.substring(track.indexOf(TRACKII_SEPARATOR) + 5, track.indexOf(TRACKII_SEPARATOR) + 8);
    }

    /**
     * CASE II: %B PAN ^ name ^ data ? with an optional ;track II? part
     */
    private static void processCaseII(String iDataTrack) {
        if(buildConfigDebug) Log.d(TAG, "== processCaseII() ==");
        int initialCustomFieldIndex = iDataTrack.indexOf(CIRCUM);
        // Ends one below the second "^" index, stays 0 when there is no first "^", and is -1 when
        // there is no second.
        int finalCustomFieldIndex = 0;

        if (initialCustomFieldIndex > -1) {
            // capture the cardHolderName between the two "^"
            finalCustomFieldIndex = iDataTrack.substring(initialCustomFieldIndex + 1).indexOf(CIRCUM);
            if (finalCustomFieldIndex > -1) {
                finalCustomFieldIndex += initialCustomFieldIndex;
                cardHolderName = iDataTrack.substring(initialCustomFieldIndex + 1, finalCustomFieldIndex + 1);
            }
        }
        if (iDataTrack.contains(QUESTION_MARK + SEMI_COLON)) {
            trackII = buildTrackIICaseI(iDataTrack);
        } else {
            trackII = buildTrackIICaseII(iDataTrack, initialCustomFieldIndex, finalCustomFieldIndex);
        }
        int equalSeparatorIndex = trackII.indexOf(TRACKII_SEPARATOR);

        // With no "=" in trackII, equalSeparatorIndex is -1 and substring throws, which
        // parseCardData records as error -1.
        personalAccountNumber = trackII.substring(0, equalSeparatorIndex);
        expirationDate = trackII.substring(equalSeparatorIndex + 1, equalSeparatorIndex + 5);
        serviceCode = trackII.substring(equalSeparatorIndex + 5, equalSeparatorIndex + 8);
    }

    /**
     * CASE I: %?;PAN=data?
     */
    private static void processCaseI(String iDataTrack) {
        if(buildConfigDebug) Log.d(TAG, "== processCaseI() ==");
        // Skips three characters, the "%?;" when the data starts with it, and removes every space
        // before the PAN is read.
        String track = iDataTrack.substring(3).replace(" ", "");

        personalAccountNumber = track.substring(0, track.indexOf(TRACKII_SEPARATOR));
        if (track.length() > 37) {
            track = track.substring(0, 37);
        }
        trackII = track;
        // For "%?;1234 5678 9012 3456=2512101?" the track becomes "1234567890123456=2512101?",
        // giving expirationDate "2512" and serviceCode "101".
        expirationDate = track.substring(track.indexOf(TRACKII_SEPARATOR) + 1, track.indexOf(TRACKII_SEPARATOR) + 5);
        serviceCode = track.substring(track.indexOf(TRACKII_SEPARATOR) + 5, track.indexOf(TRACKII_SEPARATOR) + 8);
    }

    /**
     * Case IV: ;PAN? with default expiration date and service code
     */
    private static void processCaseIV(String iDataTrack) {
        if(buildConfigDebug) Log.d(TAG, "== processCaseIV() ==");

        iDataTrack = iDataTrack.trim();
        // Drops the first and last characters after trimming; a lone ";" makes substring(1, 0)
        // throw.
        personalAccountNumber = iDataTrack.substring(1, iDataTrack.length() - 1);
        // expirationDate and serviceCode still hold the resetValues defaults, so
        // ";1234567890123456?" gives "1234567890123456=4912000".
        trackII = personalAccountNumber + TRACKII_SEPARATOR + expirationDate + serviceCode;
    }

    /**
     * TrackII
     */
    public static String getTrackII() {
        return trackII;
    }

    /**
     * The public setters overwrite the shared parsed state directly, and the next parseCardData
     * call resets all of it except the error fields.
     */
    public static void setTrackII(String aTrackII) {
        trackII = aTrackII;
    }

    /**
     * Expiration Date
     */
    public static String getExpirationDate() {
        return expirationDate;
    }

    public static void setExpirationDate(String aExpirationDate) {
        expirationDate = aExpirationDate;
    }

    /**
     * Service Code
     */
    public static String getServiceCode() {
        return serviceCode;
    }

    public static void setServiceCode(String aServiceCode) {
        serviceCode = aServiceCode;
    }

    /**
     * CardHolderName
     */
    public static String getCardHolderName() {
        return cardHolderName;
    }

    public static void setCardHolderName(String aCardHolderName) {
        cardHolderName = aCardHolderName;
    }

    /**
     * Personal Account Number
     */
    public static String getPersonalAccountNumber() {
        return personalAccountNumber;
    }

    public static void setPersonalAccountNumber(String aPersonalAccountNumber) {
        personalAccountNumber = aPersonalAccountNumber;
    }

    /**
     * ErrorCode
     */
    public static int getErrorCode() {
        return errorCode;
    }

    public static void setErrorCode(int error) {
        errorCode = error;
    }

    /**
     * Error Description
     */
    public static String getErrorDescription() {
        return errorDescription;
    }

    public static void setErrorDescription(String aErrorDescription) {
        errorDescription = aErrorDescription;
    }

    /**
     * Reset Values
     */
    private static void resetValues() {
        // Empty strings rather than null, so the PAN check in parseCardData and the getters never
        // see null after a reset.
        trackII = "";
        expirationDate = DEFAULT_EXPIRATION_DATE;
        serviceCode = DEFAULT_SERVICE_CODE;
        cardHolderName = "";
        personalAccountNumber = "";
    }
}
