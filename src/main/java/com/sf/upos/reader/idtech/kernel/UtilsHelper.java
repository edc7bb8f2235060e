/*
 * Helpers for reading EMV-style TLV data from card reader responses given as hex strings, plus
 * hex, binary and date conversions, amount formatting and Android alert dialogs. Tag-parsing
 * methods such as getFinalValueCmd, getTAGValue, isValidTAGLen, validTrackII and
 * validateLenResponse find a tag, read the length byte after it and check or cut out the value.
 * They report through instance fields rather than exceptions: getErrorCode, getErrorDescription,
 * getsValue, getsReplace and isbExtraLen expose what the most recent call left behind. Read those
 * getters right after the call they belong to, before another method overwrites them.
 */
package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class UtilsHelper {
    private static final String TAG = UtilsHelper.class.getSimpleName();
    /**
     * Length byte that marks the long form: when a tag's first length byte is "81", the real
     * one-byte length follows it, so the header grows by two hex characters.
     */
    private static final String MAX_LENGTH = "81";

    /**
     * Owner of the dialogs built by messageOK and messageError.
     */
    private final Activity myActivity;
    /**
     * Tag searched for by validTrackII.
     */
    private final String cTrackII = "57";

    /**
     * Track II data found by the last successful validTrackII, cleared at the start of each call.
     */
    private String sValue = "";
    /**
     * Error text paired with iError; the methods that reset the error reset both together.
     */
    private String sError = "";
    /**
     * Length byte plus value from the last getFinalValueCmd, or empty if that lookup failed.
     */
    private String sReplace = "";
    /**
     * 0 after a clean call; -1 for a parse or length failure; validateLenResponse sets 1 when its
     * length byte is not hex.
     */
    private int iError = 0;
    /**
     * True when the last validateLenResponse met the "81" long-form length.
     */
    private boolean bExtraLen = false;

    // Debug log flag.
    private static boolean buildConfigDebug = false;

    public UtilsHelper(Activity activity) {
        myActivity = activity;
    }

    /**
     * Static, so the flag is shared by every instance; only code in this package can change it.
     */
    static void setBuildConfigDebug(boolean buildConfigDebug) {
        UtilsHelper.buildConfigDebug = buildConfigDebug;
    }

    /**
     * Takes a yyMMdd date and returns the following day as yyMMdd, or "" if the input is not a
     * valid date.
     */
    public static String getNextDay(String sTransDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        String sTomorrow = "";
        String sTransDateWithFormat;

        // Two-digit years below 50 become 20xx and the rest 19xx. A leading "-1" parses as -1,
        // matches neither branch and gives "". Example: "991231" becomes "19991231", the day after
        // is 20000101, and the result is "000101".
        if ((Integer.parseInt(sTransDate.substring(0, 2)) >= 0)
                && (Integer.parseInt(sTransDate.substring(0, 2)) < 50))
            sTransDateWithFormat = "20" + sTransDate;
        else if (Integer.parseInt(sTransDate.substring(0, 2)) > 49)
            sTransDateWithFormat = "19" + sTransDate;
        else
            return "";

        // The strict check runs first because formatter is lenient and would roll a date such as
        // 20230230 into March instead of rejecting it.
        if (isDateValid(sTransDateWithFormat, "yyyyMMdd")) {
            try {
                calendar.setTime(formatter.parse(sTransDateWithFormat));
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                Date dTomorrow = calendar.getTime();
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
                sTomorrow = formatter1.format(dTomorrow);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Cuts the century back off so the result matches the input format.
        return sTomorrow.isEmpty() ? "" : sTomorrow.substring(2, 8);
    }


    public static boolean isDateValid(String dateToValidate, String dateFormat) {
        boolean valid = false;

        if (dateToValidate != null) {
            // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setLenient(false);
            // if not valid, it will throw ParseException
            try {
                sdf.parse(dateToValidate);
                valid = true;
            } catch (ParseException e) {
            }
        }
        return valid;
    }

    /**
     * Decodes hex digits into bytes, two characters per byte. An odd count or any non-hex
     * character throws IllegalArgumentException.
     */
    private static final byte[] hexStringToByteArray(char[] src, int off, int len) {
        if ((len & 0x01) != 0) {
            throw new IllegalArgumentException("The argument 'len' can not be odd value");
        }
        int i = 0, nib;
        byte[] buffer = new byte[len / 2];
        for (int ins = 0; ins < len; ins++) {
            nib = src[off + ins];
            // Maps '0'-'9', 'A'-'F' and 'a'-'f' to nibble values 0 to 15.
            if ((0x30 <= nib) && (nib <= 0x39)) {
                nib -= 0x30;
            } else if ((0x41 <= nib) && (nib <= 0x46)) {
                nib -= 0x41 - 0xA;
            } else if ((0x61 <= nib) && (nib <= 0x66)) {
                nib -= 0x61 - 0xa;
            } else {
                throw new IllegalArgumentException("The argument 'src' can contains only HEX characters");
            }
            // The even-position digit is written shifted into the high nibble and the next digit
            // is added as the low nibble. Example: "1A" gives 0x10 + 0x0A = 0x1A.
            if ((ins & 0x01) != 0) {
                buffer[i++] += nib;
            } else {
                buffer[i] = (byte) (nib << 4);
            }
        }
        return buffer;
    }

    private static final byte[] hexStringToByteArray(char[] src) {
        return hexStringToByteArray(src, 0, src.length);
    }

    private static final byte[] hexStringToByteArray(String s) {
        char[] src = s.toCharArray();
        return hexStringToByteArray(src);
    }

    /**
     * Decodes the hex message to bytes, hashes them with SHA-1 and returns 40 upper-case hex
     * characters.
     */
    public static String TCHashValue(String message) {
        String hashtext;
        StringBuilder hash = new StringBuilder();

        try {
            byte[] buffer = hexStringToByteArray(message);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(buffer);
            byte[] digest = md.digest();

            for (byte aDigest : digest) {
                // Masking with 0xFF stops negative bytes from sign-extending; %02x keeps bytes
                // below 0x10 at two digits.
                hash.append(String.format("%02x", 0xFF & aDigest));
            }
            hashtext = hash.toString();

        } catch (Exception e) {
            // Odd-length or non-hex input arrives here as IllegalArgumentException and leaves
            // wrapped as an unchecked exception.
            throw new RuntimeException(e);
        }

        return hashtext.toUpperCase();

    }

    /**
     * Counts bytes in a hex string after removing spaces; odd-length input returns 0. Example: "9F
     * 02 06" becomes "9F0206", which gives 3.
     */
    public int calcCommandLength(String sCadena) {
        int iLength = 0;
        String sCadena2 = sCadena.replace(" ", "");

        if ((sCadena2.length() % 2) == 0) {
            iLength = sCadena2.length() / 2;
        }

        return iLength;
    }

    public boolean containsOnlyNumbers(String value) {
        boolean result = true;

        if (buildConfigDebug) Log.d(TAG, "== containsOnlyNumbers() ==");
        if (buildConfigDebug) Log.d(TAG, "value <-- " + value);

        // Null or empty returns false. Character.isDigit also accepts non-ASCII Unicode digits.
        if (value == null || value.length() == 0)
            result = false;
        else {
            for (int i = 0; i < value.length(); ++i) {
                result = Character.isDigit(value.charAt(i));
                if (!result)
                    break;
            }
        }

        if (buildConfigDebug) Log.d(TAG, "result ? " + result);
        return result;
    }

    /**
     * Convert a hex string to binary
     * <p>
     * For ex. 0x00 gets converted to 00000000
     * f0 gets converted to 11110000
     */
    public static String hexToBin(String hex) {
        String bin = "";
        String binFragment = "";
        int iHex;
        // Only the first lowercase "0x" is removed. Any other non-hex character makes parseInt
        // throw NumberFormatException.
        hex = hex.trim();
        hex = hex.replaceFirst("0x", "");

        for (int i = 0; i < hex.length(); i++) {
            iHex = Integer.parseInt("" + hex.charAt(i), 16);
            binFragment = Integer.toBinaryString(iHex);

            // Pads each nibble to four bits, so "1" gives "0001".
            while (binFragment.length() < 4) {
                binFragment = "0" + binFragment;
            }
            bin += binFragment;
        }
        return bin;
    }

    /**
     * Decodes hex pairs into characters, one char per byte value. A trailing odd character is
     * ignored because the loop stops before length - 1.
     */
    public String convertHexToString(String sTrack2) {
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < sTrack2.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = sTrack2.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);

            temp.append(decimal);
        }
        return sb.toString();

    }

    /**
     * Splits a hex string into space-separated byte pairs. Example: "9F0206" gives "9F 02 06 "
     * with a trailing space. Odd-length input comes back with its spaces removed and no other
     * change.
     */
    public String formatBiteString(String sCadenaIni) {
        if (buildConfigDebug) {
            Log.d(TAG, "== formatBiteString() ==");
            Log.d(TAG, "in --> " + sCadenaIni);
        }

        String sCadenaFinal = "";
        String sCadena = sCadenaIni.replace(" ", "");
        if ((sCadena.length() % 2) == 0) {
            while (sCadena.length() > 0) {
                sCadenaFinal = sCadenaFinal
                        + sCadena.substring(0, 2) + " ";
                sCadena = sCadena.substring(2);
            }

            if (buildConfigDebug)
                Log.d(TAG, "formattedBiteString --> " + sCadenaFinal);
        } else
            sCadenaFinal = sCadena;

        return sCadenaFinal;
    }

    /**
     * Fits myString to exactly iPosiciones characters. If it is too long, numeric values keep
     * their rightmost digits and others keep their leftmost characters. If it is too short, format
     * is added at the front when ini is set, or at the end otherwise.
     */
    public String formatString(String myString, String format, int iPosiciones,
                               boolean ini, boolean bNumeric) {

        if (myString.length() > iPosiciones) {
            // Si la longitud es mayor a las que se ocuparan
            if (bNumeric)
                myString = myString
                        .substring(myString.length() - iPosiciones);
            else
                myString = myString.substring(0, iPosiciones);
        } else {
            // The count starts at the original length and rises by one per pass while format is
            // added whole each time, so only a one-character format yields exactly iPosiciones.
            // Example: "42", "0", 6, ini=true gives "000042".
            for (int iLength = myString.length(); iLength < iPosiciones; iLength++) {
                if (ini)
                    myString = format + myString;
                else
                    myString = myString + format;
            }
        }
        return myString;
    }

    /**
     * Current date as yyMMdd, the same form getNextDay takes.
     */
    public String getDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        return sdf.format(date);
    }

    /**
     * Finds the first sStringMatch, reads iPosLenght hex digits after it as a byte count, and
     * returns that many bytes as hex characters. Example: "9F0203AABBCC" with "9F02" and 2 reads
     * "03" and returns "AABBCC".
     */
    public static String getFinalString(String sStringOrig, String sStringMatch, int iPosLenght) {
        int iLenght = 0;
        int iLenghtInitial = 0;
        try {
            iLenght = hex2dec(sStringOrig.substring(sStringOrig
                            .indexOf(sStringMatch) + sStringMatch.length(),
                    sStringOrig.indexOf(sStringMatch) + sStringMatch.length()
                            + iPosLenght)) * 2;
            iLenghtInitial = sStringOrig.indexOf(sStringMatch)
                    + sStringMatch.length() + iPosLenght;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" if the tag is absent or the string ends before the declared value does.
        if (sStringOrig.indexOf(sStringMatch) < 0
                || sStringOrig.length() < iLenghtInitial + iLenght)
            return "";
        return sStringOrig.substring(iLenghtInitial, iLenghtInitial + iLenght);
    }

    public static String stringToHex(String str) {
        char[] chars = str.toCharArray();

        StringBuffer strBuffer = new StringBuffer();
        for (char aChar : chars) {
            // Digits are not padded, so characters below 0x10 give a single hex digit and the
            // output cannot always be split back into pairs.
            strBuffer.append(Integer.toHexString(aChar));
        }
        return strBuffer.toString();
    }

    /**
     * Obtiene un substring de la una cadena. Toma como variable un comando y
     * una cadena, te devuelve todo el contenido de la primero ocurrencia de la
     * etiqueta.
     *
     * @param sComando comando a buscar
     * @param sCadena  cadena en la cual buscar
     * @return subcadena obtenida.
     */
    public String getFinalValueCmd(String sComando, String sCadena) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getFinalValueCmd() ==");
            Log.d(TAG, "comando --> " + sComando);
            Log.d(TAG, "sCadena --> " + sCadena);
        }

        // Both strings are stripped of spaces, so the byte-length arithmetic below counts only hex
        // digits. Example: command "9F02" in "9F02 06 000000001000" returns "000000001000" and
        // leaves "06000000001000" in sReplace.
        String sResultado;
        sComando = sComando.replace(" ", "");
        sCadena = sCadena.replace(" ", "");
        // Cleared first so that any failed lookup leaves sReplace empty.
        setsReplace("");
        if (sCadena.contains(sComando)) {
            // Posicion donde comienza el comando dentro de la cadena.
            int iInicio = sCadena.indexOf(sComando) + sComando.length();
            // Returns "" if fewer than two characters follow the command, since the length byte
            // cannot be read.
            if (sCadena.length() < iInicio + 2) {
                return "";
            }
            // Longitud en bytes (no hex) de la respuesta del comando
            String sLength = sCadena.substring(iInicio, iInicio + 2);
            iInicio += 2;
            int iLongitudVal = hex2dec(sLength) * 2;
            if (sCadena.substring(iInicio).length() >= iLongitudVal) {
                // El resultado obtenido.
                setsReplace(sLength
                        + sCadena.substring(iInicio, iInicio + iLongitudVal));
                sResultado = sCadena.substring(iInicio, iInicio + iLongitudVal);
            } else
                return "";
        } else
            return "";

        return sResultado;
    }

    public String getRandom() {
        Random generator = new Random();
        int iRandom = generator.nextInt();
        // The minus sign of a negative number becomes a leading '0'. The result is at most 8
        // digits and can be shorter when the value is small.
        String myRandom = String.valueOf(iRandom).replace("-", "0");

        if (myRandom.length() > 8) {
            myRandom = myRandom.substring(0, 8);
        }

        return myRandom;
    }

    /**
     * Checks that the value after the first sStringMatch is as long as its length byte says.
     * Returns true when the tag is absent. Returns false when the data is short or when reading
     * the length fails; the failure also sets iError to -1.
     */
    public boolean isValidTAGLen(String sStringOrig, String sStringMatch) {
        boolean bResult = true;
        int iLongTAG;
        String sLongStringMatch;
        String sValor = "";
        String sResto;
        int iLongitud;

        setiError(0);
        setsError("");
        if (buildConfigDebug) System.out.println("La cadena en la que busco es: " + sStringOrig);
        try {
            if (sStringOrig.indexOf(sStringMatch) >= 0) {
                sResto = sStringOrig.substring(sStringOrig.indexOf(sStringMatch));
                iLongTAG = sStringMatch.length();
                sLongStringMatch = sResto.substring(iLongTAG, iLongTAG + 2);
                // El TAG del TAG es 81???
                if (sLongStringMatch.equals(MAX_LENGTH)) {
                    sLongStringMatch = sResto.substring(iLongTAG + 2, iLongTAG + 4);
                    Log.w(TAG, "Sip es longitd " + MAX_LENGTH + ". Mi longitud ahora es: " + sLongStringMatch);
                    sResto = sResto.substring(iLongTAG + 4);
                } else {
                    sResto = sResto.substring(iLongTAG + 2);
                }

                // Each byte takes two hex characters, so length "05" needs at least 10 remaining
                // characters.
                iLongitud = hex2dec(sLongStringMatch) * 2;
                System.out.println("El TAG buscado es: " + sStringMatch);
                System.out.println("La longitud del TAG es: " + sLongStringMatch);
                System.out.println("Mi cadena que me sobra es: " + sValor);
                if (sResto.length() < iLongitud) {
                    Log.e(TAG, "El " + sStringMatch + " es incorrecto");
                    bResult = false;
                }
            }
        } catch (Exception e) {
            setiError(-1);
            setsError("Failed to retrieve the length of TAG: " + sStringMatch);
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

    /**
     * Returns the value of the first sStringMatch, handling the "81" long form. On any exception
     * iError is set to -1 and the return is whatever sValor held at that point: empty if the tag
     * is absent, otherwise possibly a partial value. Check getErrorCode rather than the result.
     */
    public String getTAGValue(String sStringOrig, String sStringMatch) {
        String sValor = "";
        setiError(0);
        setsError("");
        int iLongTAG;
        String sLongStringMatch;
        int iLongitud;
        try {
            // The tag is searched for before its own spaces are removed, so a spaced tag must
            // appear spaced in sStringOrig too.
            sValor = sStringOrig.substring(sStringOrig.indexOf(sStringMatch))
                    .replace(" ", "");
            sStringMatch = sStringMatch.replace(" ", "");
            iLongTAG = sStringMatch.length();
            Log.e(TAG, "iLongTAG: " + iLongTAG);
            sLongStringMatch = sValor.substring(iLongTAG, iLongTAG + 2);
            if (sLongStringMatch.equals(MAX_LENGTH)) {
                sLongStringMatch = sValor.substring(iLongTAG + 2, iLongTAG + 4);
                sValor = sValor.substring(iLongTAG + 4);
            } else {
                sValor = sValor.substring(iLongTAG + 2);
            }

            iLongitud = hex2dec(sLongStringMatch) * 2;
            // Throws when fewer than iLongitud characters remain; the exception is caught below.
            sValor = sValor.substring(0, iLongitud);
        } catch (Exception e) {
            setiError(-1);
            setsError("Failed to retrieve the value of TAG: " + sStringMatch);
            e.printStackTrace();
        }
        return sValor;
    }

    public String getTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        return sdf.format(date);
    }

    /**
     * Throws NumberFormatException on non-hex input; most callers catch it in their own try
     * blocks.
     */
    public static int hex2dec(String bite) {
        return Integer.parseInt(bite, 16);
    }

    public static long hex2decLong(String bite) {
        return Long.parseLong(bite, 16);
    }

    /**
     * Shows a modal info dialog on myActivity; Back cannot close it and the button dismisses it.
     * Android requires this to run on the UI thread.
     */
    public void messageOK(String sMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(sMessage)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_info).setTitle("Información")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Same dialog as messageOK but with error icon and title.
     */
    public void messageError(String sMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(sMessage)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_delete).setTitle("Error")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /*
     * Converts a value to upper-case hexadecimal. The result always has an
     * even length, e.g. 7 results in 07.
     */

    public static String toHex(long value) {
        // Emits hex digits least significant first and reverses at the end. align forces one extra
        // pass when the digit count is odd, adding a leading zero. Example: 7 gives "7", then
        // "70", which reverses to "07". Zero or a negative value never enters the loop and returns
        // "".
        int num = 0;
        int align = 0;
        String digits = "0123456789ABCDEF";
        StringBuffer output = new StringBuffer(32);
        long val = value;

        while (val > 0 || align % 2 != 0) {
            align++;
            num = (int) (val & 0x000f);
            output.append(digits.charAt(num));
            val = val >> 4;
        }
        return output.reverse().toString();
    }

    /**
     * Parses the string as a decimal number and weights each decimal digit by a power of two.
     * Example: "1011" gives 1+2+0+8 = 11. Digits other than 0 and 1 are not rejected. Input too
     * large for int is caught and gives 0.
     */
    public static int getDecimalFromBinary(String sBinary) {
        int dec = 0;

        try {
            int rem, x = 1;
            int i = Integer.parseInt(sBinary);

            while (i != 0) {
                rem = i % 10;
                i /= 10;
                dec += rem * x;
                x *= 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dec;
    }

    public static String getHexaFromBinary(String b1, String b2, String b3,
                                           String b4) {
        String aux;
        if (buildConfigDebug) Log.d(TAG, "== getHexaFromBinary() ==");

        // The four bit strings form one nibble. toHex returns "" for zero and two characters
        // otherwise, so the last character is the hex digit. Example: "1","0","1","0" is 10, which
        // gives "0A" and then "A".
        aux = UtilsHelper.toHex(Integer.parseInt(b1 + b2 + b3 + b4, 2));
        if (aux.equals("")) {
            aux = "0";
        } else {
            aux = aux.substring(aux.length() - 1);
        }

        return aux;
    }

    /**
     * Valida si la aplicación cuenta con PAN.
     *
     * @param commandResponse cadena en la cual buscar
     * @param tagPAN          etiqueta PAN
     * @return true si el PAN es valido, false caso contrario
     */
    public boolean validAppPAN(String commandResponse, String tagPAN) {
        boolean result = false;

        int index = commandResponse.indexOf(tagPAN);

        if (buildConfigDebug) Log.d(TAG, "== validAppPAN() ==");
        if (buildConfigDebug) Log.d(TAG, "commandResponse --> " + commandResponse);
        if (buildConfigDebug) Log.d(TAG, "index --> " + index);

        if (index >= 0) {
            // La cadena en la que estamos buscando.
            commandResponse = commandResponse.substring(index).replace(" ", "");

            if (commandResponse.length() < 4) {
                result = false;
            } else {
                if (buildConfigDebug) Log.d(TAG, "commandResponse --> " + commandResponse);

                int tempCommandResponseLength;
                if (commandResponse.substring(2, 4).equals("81"))
                    tempCommandResponseLength = hex2dec(commandResponse.substring(4, 6));
                else
                    tempCommandResponseLength = hex2dec(commandResponse.substring(2, 4));


                if (buildConfigDebug)
                    Log.d(TAG, "tempCommandResponseLength <-- " + tempCommandResponseLength);
                if (buildConfigDebug) {
                    Log.d(TAG, "commandResponse.length() --> "
                            + commandResponse.length());
                }

                // Compares the characters left after the header (4, or 6 for long form) with the
                // declared byte length times two.
                if (commandResponse.length() - (commandResponse.substring(2, 4).equals("81") ? 6 : 4)
                        < tempCommandResponseLength * 2) {
                    result = false;
                } else {

                    // Example: length "08" needs 16 hex characters, which is within 20, so the
                    // result is true. Length 0 or more than 10 bytes is rejected.
                    if ((tempCommandResponseLength * 2) > 20
                            || tempCommandResponseLength == 0)
                        result = false;
                    else
                        result = true;
                }
            }
        } // indexOf

        if (buildConfigDebug) Log.d(TAG, "result ? " + result);

        return result;
    }

    /**
     * Looks for a track II tag whose value has a 'D' separator with only digits before it. The
     * value is stored in sValue, cut to 32 characters, and the method returns true. The input is
     * expected in spaced form "57 LL ...": the +3 skips the tag and its space, and substring(3)
     * skips the length and its space.
     */
    public boolean validTrackII(String sCadena) {
        boolean bResult = false;
        String sAuxiliar;
        int iLen;
        int iLenTrack;
        int iLenD;

        setsValue("");

        iLen = sCadena.indexOf(cTrackII);
        try {
            // If a candidate fails, the search moves on to the next "57" in the remaining text, so
            // a "57" inside other data is passed over until a valid one is found.
            while (iLen >= 0 && sCadena.length() >= iLen + 3) {
                if (buildConfigDebug) Log.e(TAG, "PASE AQUI 495: " + sCadena);
                sCadena = sCadena.substring(iLen + 3);
                iLenTrack = hex2dec(sCadena.substring(0, 2));
                if (sCadena.length() >= iLenTrack) {
                    if (buildConfigDebug) Log.e(TAG, "PASE AQUI 501: " + sCadena);
                    // Values over 20 bytes are skipped; a value shorter than its declared length
                    // ends the search with false.
                    if (iLenTrack <= 20) {
                        if (buildConfigDebug) Log.e(TAG, "PASE AQUI 504: " + sCadena);
                        sAuxiliar = sCadena.substring(3).replace(" ", "");
                        if (sAuxiliar.length() < iLenTrack * 2) {
                            return bResult;
                        } else {
                            sAuxiliar = sAuxiliar.substring(0, iLenTrack * 2);
                        }

                        iLenD = sAuxiliar.indexOf("D");
                        if (buildConfigDebug) Log.e(TAG, "PASE AQUI 509: " + sCadena);
                        if (iLenD > 0
                                && containsOnlyNumbers(sAuxiliar.substring(0,
                                iLenD))) {
                            if (sAuxiliar.length() > 32) {
                                sAuxiliar = sAuxiliar.substring(0, 32);
                            }
                            setsValue(sAuxiliar);
                            bResult = true;
                            return bResult;
                        }
                    }
                }
                iLen = sCadena.indexOf(cTrackII);
            }
        } catch (Exception e) {
            // A non-hex length or a short string ends here; iError is -1 and the return stays
            // false. iError is not reset at the start of this method.
            setiError(-1);
            setsError(e.getMessage());
        }

        return bResult;
    }

    /**
     * Checks that a one-byte-tag response's declared length equals the exact number of hex
     * characters after the header. On success it returns the header, tag plus length (4
     * characters, or 6 with "81"), and on failure it returns "". Example: "6F0A" followed by 20
     * hex characters returns "6F0A".
     */
    public String validateLenResponse(String sResponse) {
        int iLen;
        String sResponseValidada;
        String sResult;

        if (buildConfigDebug) Log.d(TAG, "== validateLenResponse() ==");

        setiError(0);
        setsError("");
        setbExtraLen(false);

        if (sResponse.length() < 4) {
            setiError(-1);
            setsError("Invalid command response ( > 4 )");
            sResponseValidada = "";
        } else {
            sResult = sResponse.substring(4);
            sResponseValidada = sResponse.substring(0, 4);
            String sLen = sResponse.substring(2, 4);
            if (sLen.equals(MAX_LENGTH)) {
                setbExtraLen(true);
                if (sResponse.length() < 6) {
                    setiError(-1);
                    setsError("Invalid command response ( > 6 )");
                    return "";
                }
                sResult = sResponse.substring(6);
                sResponseValidada = sResponse.substring(0, 6);
                sLen = sResponse.substring(4, 6);
            }
            try {
                iLen = hex2dec(sLen);
                System.out.println("La longitud reportada hex es: " + sLen
                        + ". En entero: " + (iLen * 2));
                // An exact match is required, so trailing bytes after the value fail just as
                // missing bytes do.
                if ((iLen * 2) != sResult.length()) {
                    System.out.println("sResult: " + sResult);
                    setiError(-1);
                    setsError("Transaction Aborted\nError in response's length");
                    sResponseValidada = "";
                }
            } catch (Exception e) {
                // A non-hex length sets code 1, unlike the -1 used for the other failures.
                setiError(1);
                setsError(e.getMessage());
                sResponseValidada = "";
            }
        }

        return sResponseValidada;
    }

    /**
     * Turns an amount into whole cents with no decimal point. Examples: "12" gives "1200", "12.5"
     * gives "1250", "12.345" is truncated to "1234", and "12." gives "1200".
     */
    public static String validaImportes(String sImporte) {
        String sImportePart;
        String importeInt;
        String sImporteFinal;

        if (sImporte.indexOf(".") < 0) {
            sImporteFinal = sImporte + ".00";
        } else {
            sImportePart = sImporte.substring(sImporte.indexOf(".") + 1);
            importeInt = sImporte.substring(0, sImporte.indexOf("."));
            if (sImportePart.length() >= 2)
                sImportePart = sImportePart.substring(0, 2);
            else if (sImportePart.length() == 1) {
                sImportePart = sImportePart + "0";
            } else if (sImportePart.length() == 0) {
                // With nothing after the point, ".00" is added, and the replace below strips that
                // point.
                sImportePart = sImportePart + ".00";
            }

            sImporteFinal = importeInt + sImportePart;
        }
        // Only a digit string is returned. Thousands separators or a second point in the input are
        // not handled.
        sImporteFinal = sImporteFinal.replace(".", "");

        return sImporteFinal;
    }

    public int getErrorCode() {
        return iError;
    }

    public String getErrorDescription() {
        return sError;
    }

    public String getsReplace() {
        return sReplace;
    }

    public String getsValue() {
        return sValue;
    }

    private void setiError(int iError) {
        this.iError = iError;
    }

    private void setsError(String sError) {
        this.sError = sError;
    }

    private void setsReplace(String sReplace) {
        this.sReplace = sReplace;
    }

    private void setsValue(String sValue) {
        this.sValue = sValue;
    }

    public boolean isbExtraLen() {
        return bExtraLen;
    }

    private void setbExtraLen(boolean bExtraLen) {
        this.bExtraLen = bExtraLen;
    }

}
