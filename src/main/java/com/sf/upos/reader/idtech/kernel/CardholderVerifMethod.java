/*
 * Turns a hex-encoded cardholder verification list and a four-digit usage-control value into
 * boolean flags and a last-rule string, which callers read through the public getters. setList
 * must run first: it stores the list and checks its shape. validCVM then splits everything after
 * the first 16 characters into four-character rules and walks them in order until one ends the
 * walk. getSlastcvm reports the rule the walk stopped on, with a result byte appended.
 * appUsageControl works on its own input. No method resets the flags, so reusing an instance
 * carries earlier results into later calls.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

import java.math.BigInteger;

public class CardholderVerifMethod {

    /**
     * Log tag for every Log.d call here; stringHextoBinary prints to System.out instead.
     */
    private static final String TAG = CardholderVerifMethod.class.getSimpleName();

    /**
     * Set by setList when characters 8 to 15 of the list are not all zeros; readArray then stops
     * at the first rule whose first byte is 0x00 with a second byte of 00, 02, 06, 07, 08 or 09.
     */
    private boolean bisOverY;
    private boolean bacceptSignature;
    private boolean bnocvmrequired;
    private boolean bcvmsupport;
    private boolean bissuerauthsupport;
    private boolean bcvmperformed;
    private boolean bissuerauthperformed;
    private boolean bscriptperformed;
    private boolean bisvalidCVM;
    private boolean bisValidDomestic;
    private boolean bisValidInternational;
    private boolean bcvResult;
    private boolean bunrecognizedcvm;
    private boolean bpinentryrequiered;
    private boolean bcvmNotPerformed;
    private boolean bcvmNotSuccess;
    private boolean bfailcvm;
    private boolean bvalidterminalotherATM;
    private boolean bddasuppor;
    private String scasesignature;
    /**
     * Raw four-character rule the walk ended on; getSlastcvm adds the result byte, so never
     * compare this field with the getter's output.
     */
    private String scasenocmv;
    private String slastcvm;
    private String slist;
    private String saip;
    private String stsi;
    /**
     * Rules in list order, four hex characters each; getTAGs always replaces the 100-slot array
     * from the constructor before readArray reads it.
     */
    private String[] arrorderTags;

    /**
     * Every flag starts false and every string starts empty, so a getter called before parsing
     * returns those defaults.
     */
    public CardholderVerifMethod() {
        initValues();
    }

    private void initValues() {
        setBacceptSignature(false);
        setBcvmNotPerformed(false);
        setBcvmNotSuccess(false);
        setBcvmperformed(false);
        setBcvmsupport(false);
        setBcvResult(false);
        setBddasuppor(false);
        setBfailcvm(false);
        setBisOverY(false);
        setBissuerauthperformed(false);
        setBissuerauthsupport(false);
        setBisvalidCVM(false);
        setBisValidDomestic(false);
        setBisValidInternational(false);
        setBnocvmrequired(false);
        setBpinentryrequiered(false);
        setBscriptperformed(false);
        setBunrecognizedcvm(false);
        setBvalidterminalotherATM(false);
        setSaip("");
        setScasenocmv("");
        setScasesignature("");
        setSlastcvm("");
        setSlist("");
        setStsi("");
        setArrorderTags(new String[100]);
    }

    /**
     * Accepts only lists longer than 16 characters; exactly 16 falls to the else branch. A null
     * argument throws NullPointerException at the length call. Example: "00000000" + "00000064" +
     * "42031E03" sets bisOverY, and its eight-character tail is valid.
     */
    public void setList(String vcvmList) {
        if (vcvmList.length() > 16) {
            String firstY = vcvmList.substring(8, 16);
            Log.d(TAG, "firstY: " + firstY);
            // Never clears bisOverY, so a list with zeros here keeps a true value from an earlier
            // call.
            if (!firstY.equals("00000000")) {
                setBisOverY(true);
            }
            String strList = vcvmList.substring(16);
            Log.d(TAG, "strList: " + strList);
            // Each rule is four characters, so a tail of any other length cannot be split and
            // validCVM will skip it.
            if (strList.length() % 4 == 0) {
                setBisvalidCVM(true);
                Log.d(TAG, "TRUE strList.length() % 4");
            } else {
                setBisvalidCVM(false);
                setBcvResult(false);
                setBcvmNotPerformed(true);
                Log.d(TAG, "FALSE strList.length() % 4");
            }
        } else {
            Log.d(TAG, "vcvmList.length() < 16");
            setBisvalidCVM(false);
            setBcvResult(false);
        }
        // Stored even when invalid; getTAGs cuts this string only when bisvalidCVM is true, which
        // keeps the substring(16) there in range.
        setSlist(vcvmList);
        Log.d(TAG, "SLIST: " + getSlist());
    }

    /**
     * Expands exactly four hex digits into a 16-character bit string, sets flags from the bits of
     * the first byte, and returns the bit string; any other length returns "" and sets nothing.
     * Example: "AB00" gives "1010101100000000"; bit 2 is 1, so domestic is set; bits 3 and 5 are
     * 0, so international is not; bit 7 is 1, so the ATM flag is set.
     */
    public String appUsageControl(String values) {
        String cmdResponse = "";

        if (values.length() == 4) {
            String code = values.substring(0, 1);
            // A non-hex digit makes BigInteger throw NumberFormatException here or in the loop.
            cmdResponse = stringHextoBinary(code);

            // Each hex digit adds four bits to the binary string
            for (int i = 1; i < values.length(); i++) {
                code = values.substring(i, i + 1);
                cmdResponse = cmdResponse + stringHextoBinary(code);
            }

            Log.d(TAG, "En el CVM con binario " + cmdResponse);

            // Bits are counted from the left of the string, starting at 0; a flag found false is
            // left as it was, never reset.
            if (!cmdResponse.equals("")) {
                if (cmdResponse.substring(2, 3).equals("1") || cmdResponse.substring(4, 5).equals("1"))
                    setBisValidDomestic(true);
                if (cmdResponse.substring(3, 4).equals("1") || cmdResponse.substring(5, 6).equals("1"))
                    setBisValidInternational(true);
                if (cmdResponse.substring(7, 8).equals("1"))
                    setBvalidterminalotherATM(true);
            }
        }
        return cmdResponse;

    }

    /**
     * Needs setList first, because the split depends on bisvalidCVM and the stored list.
     */
    public void validCVM() {
        getTAGs();
    }

    /**
     * Splits the tail into rules, lets readArray walk them, then checks the last eight characters,
     * which can replace the walk's result for three two-rule endings.
     */
    private void getTAGs() {
        int iposicion;
        String strList;
        String strListAux;
        Log.d(TAG, "Entro a getTAGs()");
        iposicion = 0;
        strList = "";
        strListAux = "";
        if (this.isBisvalidCVM()) {
            Log.d(TAG, "Es valido el CVM");
            Log.d(TAG, "getSlist(): " + getSlist());
            strList = getSlist().substring(16);
            Log.d(TAG, "strList: " + strList);
            strListAux = strListAux + strList;
            Log.d(TAG, "strListAux: " + strListAux);
            Log.d(TAG, "La longitud del arreglo es: " + (strList.length() / 4));
            // Length is exact because setList only marks a tail valid when it is a multiple of
            // four. Example: "42031E03" gives two slots.
            setArrorderTags(new String[(strList.length() / 4)]);
            while (strListAux.length() > 0) {
                Log.d(TAG, "strListAux.length(): " + strListAux.length());
                String tag;
                // The loop removes four characters per pass, so it ends with every slot filled in
                // list order.
                tag = strListAux.substring(0, 4);
                Log.d(TAG, "tag(" + iposicion + "): " + tag);
                this.getArrorderTags()[iposicion] = tag;
                strListAux = strListAux.substring(4);
                iposicion++; // For lectura TAGS
            }
        } else {
            setArrorderTags(new String[0]);
        }
        Log.d(TAG, "El arreglo tiene: " + getArrorderTags().length + " elementos");
        // Runs whether or not the list was valid; an invalid list leaves an empty array.
        readArray();
        Log.d(TAG, "Sale de readArray()");
        // These checks run after readArray, so on a match they overwrite its slastcvm and add
        // flags; they set nothing back to false except bunrecognizedcvm.
        if (!strList.equals("")) {
            if (strList.endsWith("00001E00")) {
                setSlastcvm("0000");
                setBcvmperformed(true);
                setBunrecognizedcvm(false);
                setBcvmNotSuccess(true);
            } else if (strList.endsWith("00020000")) {
                setSlastcvm("0002");
                setBfailcvm(true);
                setBcvmperformed(true);
                setBunrecognizedcvm(false);
                setBcvmNotSuccess(true);
            } else if (strList.endsWith("00001F00")) {
                setSlastcvm("0000");
                setBfailcvm(true);
                setBcvmperformed(true);
                setBunrecognizedcvm(false);
                setBcvmNotSuccess(true);
            }
        }
    } //getTAGs

    /**
     * Walks the rules in order; each rule first becomes slastcvm, so if none breaks the loop the
     * last rule stays. Example: "4203" then "1E03": 0x42 only sets bpinentryrequiered, and 0x1E
     * reaches the last test and stops with slastcvm "1E03".
     */
    private void readArray() {
        int outValRb1;
        int outValRb2;
        String ruleb1;
        String ruleb2;
        Log.d(TAG, "Entro a: readArray()");
        for (String tag : this.getArrorderTags()) {
            Log.d(TAG, "Tag: " + tag);
            setSlastcvm(tag);
            // hex2dec throws NumberFormatException if either byte is not hex.
            ruleb1 = tag.substring(0, 2);
            outValRb1 = hex2dec(ruleb1);
            ruleb2 = tag.substring(2, 4);
            outValRb2 = hex2dec(ruleb2);
            Log.d(TAG, "Valor entero: " + tag + ", outValRb1 " + outValRb1 + ", ruleb1" + ruleb1 + ", outValRb2" + " " + outValRb2 + ", ruleb2" + ruleb2);
            if ((outValRb1 == 0x01) ||
                    (outValRb1 == 0x02) ||
                    (outValRb1 == 0x03) ||
                    (outValRb1 == 0x04) ||
                    (outValRb1 == 0x05) ||
                    (outValRb1 == 0x41) ||
                    (outValRb1 == 0x42) ||
                    (outValRb1 == 0x43) ||
                    (outValRb1 == 0x44) ||
                    (outValRb1 == 0x45)) {
                // For 0x01 to 0x05, only a second byte of 00 or 02 ends the walk, recording
                // "3F00"; the 0x41 to 0x45 rules and other second bytes just mark PIN entry and go
                // on.
                if (((outValRb1 == 0x01) || (outValRb1 == 0x02) || (outValRb1 == 0x03) || (outValRb1 == 0x04) || (outValRb1 == 0x05))
                        && ((outValRb2 == 0x00) || (outValRb2 == 0x02))) {
                    Log.d(TAG, "Entrando al cvResult false");
                    setSlastcvm("3F00");
                    setBcvmNotSuccess(true);
                    setBpinentryrequiered(true);
                    setBcvmperformed(true);
                    break;
                } else {
                    setBpinentryrequiered(true);
                }
            }
            // These ranges leave out 0x1E, 0x1F, 0x5E and 0x5F, so those rules always reach the
            // final test instead.
            if ((((outValRb1 >= 0x06) && (outValRb1 <= 0x1D)) ||
                    ((outValRb1 >= 0x20) && (outValRb1 <= 0x2F)) ||
                    ((outValRb1 >= 0x30) && (outValRb1 <= 0x3E)) ||
                    ((outValRb1 >= 0x46) && (outValRb1 <= 0x5D)) ||
                    ((outValRb1 >= 0x60) && (outValRb1 <= 0x6F)) ||
                    ((outValRb1 >= 0x70) && (outValRb1 <= 0x7E)))) {
                Log.d(TAG, "Entrando a unrecognized");
                setBunrecognizedcvm(true);
                // In the lower three ranges a second byte of 00 or 02 always breaks here; the
                // upper ranges only set bunrecognizedcvm and continue.
                if ((((outValRb1 >= 0x06) && (outValRb1 <= 0x1D)) || ((outValRb1 >= 0x20) && (outValRb1 <= 0x2F)) ||
                        ((outValRb1 >= 0x30) && (outValRb1 <= 0x3E))) && ((outValRb2 == 0x00) || (outValRb2 == 0x02))) {
                    if ((outValRb1 == 0x07) && ((outValRb2 == 0x00) || (outValRb2 == 0x02))) {
                        setSlastcvm("3F00");
                        setBcvmperformed(true);
                        setBunrecognizedcvm(true);
                        setBcvmNotSuccess(true);
                        break;
                    } else {
                        setBcvmNotPerformed(true);
                        setBcvmNotSuccess(true);
                        break;
                    }
                }
            }
            if (outValRb1 == 0x00) {
                setBunrecognizedcvm(true);
                setBfailcvm(true);
                setBcvmperformed(true);
            }
            // Clears the bunrecognizedcvm set just above, so a 0x00 rule with these second bytes
            // ends up not unrecognized unless a later test sets it again.
            if ((outValRb1 == 0x00) && ((outValRb2 == 0x00) || (outValRb2 == 0x02) || (outValRb2 == 0x06) ||
                    (outValRb2 == 0x07) || (outValRb2 == 0x08) || (outValRb2 == 0x09))) {
                setBfailcvm(true);
                setBcvmperformed(true);
                setBunrecognizedcvm(false);
                setBcvmNotSuccess(true);
                Log.d(TAG, "Entrando a esta opcion 00 02");
                // Without bisOverY the walk goes on; a 0000 rule then still reaches the 0x00/0x06
                // test below and may end there.
                if (isBisOverY()) {
                    break;
                }
            }
            if ((((outValRb1 == 0x7F) || (outValRb1 == 0x3F)) && (outValRb2 == 0x00))) {
                setBcvmperformed(true);
                setBunrecognizedcvm(true);
                setBcvmNotSuccess(true);
                break;
            }
            if ((outValRb1 == 0x40) && (outValRb2 == 0x00)) {
                setBcvmperformed(true);
                setBcvmNotSuccess(true);
                break;
            }
            if ((outValRb1 == 0x7) && ((outValRb2 == 0) || (outValRb1 == 0x2))) {
                setSlastcvm("3F00");
                setBcvmperformed(true);
                setBunrecognizedcvm(true);
                setBcvmNotSuccess(true);
                break;
            }

            Log.d(TAG, "outValRb1: " + outValRb1 + " outValRb2: " + outValRb2);

            if ((outValRb1 == 0x3F) && (outValRb2 == 0x02)) {
                setSlastcvm("3F00"); //CVMNORESULT
                setBcvmperformed(true);
                setBunrecognizedcvm(true);
                setBcvmNotSuccess(true);
                break;
            }
            // Reached only when bisOverY is false, since the same rule already broke out above
            // when it was true; here it sets bunrecognizedcvm back to true and records "3F00".
            if ((outValRb1 == 0x00) && (outValRb2 == 0x06)) {
                setSlastcvm("3F00");
                setBcvmperformed(true);
                setBunrecognizedcvm(true);
                setBcvmNotSuccess(true);
                break;
            }
            // The only break that sets bcvmNotSuccess to false; the log labels this branch
            // signature.
            if ((outValRb1 == 0x1E) || (outValRb1 == 0x1F) || (outValRb1 == 0x5E) || (outValRb1 == 0x5F)) {
                Log.d(TAG, "Entrando a signature");
                setBcvmperformed(true);
                setBcvmNotSuccess(false);
                break;
            }
        }
    } //readArray

    /**
     * Pads the binary form to four bits per digit from a four-zero string, so it is sized for the
     * single digits appUsageControl passes. Example: "3" gives "11", padded to "0011"; an empty
     * string returns "".
     */
    private String stringHextoBinary(String s) {
        String sAuxiliar;
        String s1;
        sAuxiliar = "0000";
        if (s.length() > 0) {
            int iLongitud = s.length() * 4;
            System.out.println("Longitud del string: " + s.length());
            String myBinary = new BigInteger(s, 16).toString(2);
            System.out.println("myBinary: " + myBinary);
            s1 = (sAuxiliar.substring(0, iLongitud - myBinary.length()) + myBinary);
        } else {
            s1 = "";
        }
        return s1;
    }

    /**
     * Parses one byte written as hex, so "1E" gives 30; non-hex input throws
     * NumberFormatException.
     */
    public static int hex2dec(String bite) {
        return Integer.parseInt(bite, 16);
    }

    public boolean isBisOverY() {
        return bisOverY;
    }

    private void setBisOverY(boolean bisOverY) {
        this.bisOverY = bisOverY;
    }

    public boolean isBacceptSignature() {
        return bacceptSignature;
    }

    private void setBacceptSignature(boolean bacceptSignature) {
        this.bacceptSignature = bacceptSignature;
    }

    public boolean isBnocvmrequired() {
        return bnocvmrequired;
    }

    private void setBnocvmrequired(boolean bnocvmrequired) {
        this.bnocvmrequired = bnocvmrequired;
    }

    public boolean isBcvmsupport() {
        return bcvmsupport;
    }

    private void setBcvmsupport(boolean bcvmsupport) {
        this.bcvmsupport = bcvmsupport;
    }

    public boolean isBissuerauthsupport() {
        return bissuerauthsupport;
    }

    private void setBissuerauthsupport(boolean bissuerauthsupport) {
        this.bissuerauthsupport = bissuerauthsupport;
    }

    public boolean isBcvmperformed() {
        return bcvmperformed;
    }

    private void setBcvmperformed(boolean bcvmperformed) {
        this.bcvmperformed = bcvmperformed;
    }

    public boolean isBissuerauthperformed() {
        return bissuerauthperformed;
    }

    private void setBissuerauthperformed(boolean bissuerauthperformed) {
        this.bissuerauthperformed = bissuerauthperformed;
    }

    public boolean isBscriptperformed() {
        return bscriptperformed;
    }

    private void setBscriptperformed(boolean bscriptperformed) {
        this.bscriptperformed = bscriptperformed;
    }

    public boolean isBisvalidCVM() {
        return bisvalidCVM;
    }

    private void setBisvalidCVM(boolean bisvalidCVM) {
        this.bisvalidCVM = bisvalidCVM;
    }

    public boolean isBisValidDomestic() {
        return bisValidDomestic;
    }

    private void setBisValidDomestic(boolean bisValidDomestic) {
        this.bisValidDomestic = bisValidDomestic;
    }

    public boolean isBisValidInternational() {
        return bisValidInternational;
    }

    private void setBisValidInternational(boolean bisValidInternational) {
        this.bisValidInternational = bisValidInternational;
    }

    public boolean isBcvResult() {
        return bcvResult;
    }

    private void setBcvResult(boolean bcvResult) {
        this.bcvResult = bcvResult;
    }

    public boolean isBunrecognizedcvm() {
        return bunrecognizedcvm;
    }

    private void setBunrecognizedcvm(boolean bunrecognizedcvm) {
        this.bunrecognizedcvm = bunrecognizedcvm;
    }

    public boolean isBpinentryrequiered() {
        return bpinentryrequiered;
    }

    private void setBpinentryrequiered(boolean bpinentryrequiered) {
        this.bpinentryrequiered = bpinentryrequiered;
    }

    public boolean isBcvmNotPerformed() {
        return bcvmNotPerformed;
    }

    private void setBcvmNotPerformed(boolean bcvmNotPerformed) {
        this.bcvmNotPerformed = bcvmNotPerformed;
    }

    public boolean isBcvmNotSuccess() {
        return bcvmNotSuccess;
    }

    private void setBcvmNotSuccess(boolean bcvmNotSuccess) {
        this.bcvmNotSuccess = bcvmNotSuccess;
    }

    public boolean isBfailcvm() {
        return bfailcvm;
    }

    private void setBfailcvm(boolean bfailcvm) {
        this.bfailcvm = bfailcvm;
    }

    public boolean isBvalidterminalotherATM() {
        return bvalidterminalotherATM;
    }

    private void setBvalidterminalotherATM(boolean bvalidterminalotherATM) {
        this.bvalidterminalotherATM = bvalidterminalotherATM;
    }

    public String getScasesignature() {
        return scasesignature;
    }

    private void setScasesignature(String scasesignature) {
        this.scasesignature = scasesignature;
    }

    public String getScasenocmv() {
        return scasenocmv;
    }

    private void setScasenocmv(String scasenocmv) {
        this.scasenocmv = scasenocmv;
    }

    /**
     * The rule with its result byte appended; the field keeps the rule alone. Example: "1E03"
     * gives "1E0300" on every call.
     */
    public String getSlastcvm() {
        if (!slastcvm.equals("")) {
            if (slastcvm.startsWith("1E") || slastcvm.startsWith("5E")) {
                return slastcvm + "00";
            } else if (slastcvm.startsWith("1F") || slastcvm.startsWith("5F")) {
                return slastcvm + "02";
            } else {
                // Any other rule gets 01. Example: "3F00" is returned as "3F0001", and the "0000"
                // set by getTAGs as "000001".
                return slastcvm + "01";
            }
        }
        return slastcvm;
    }

    public void setSlastcvm(String slastcvm) {
        this.slastcvm = slastcvm;
    }

    /**
     * Returns the raw list as stored by setList or setSlist, with no check on its shape.
     */
    private String getSlist() {
        return slist;
    }

    public void setSlist(String slist) {
        this.slist = slist;
    }

    public String getSaip() {
        return saip;
    }

    public void setSaip(String saip) {
        this.saip = saip;
    }

    public String getStsi() {
        return stsi;
    }

    public void setStsi(String stsi) {
        this.stsi = stsi;
    }

    private String[] getArrorderTags() {
        return arrorderTags;
    }

    /**
     * Public, but readArray only runs inside getTAGs, which sets its own array first, so an array
     * set here is replaced before any walk.
     */
    public void setArrorderTags(String[] arrorderTags) {
        this.arrorderTags = arrorderTags;
    }

    public boolean isBddasuppor() {
        return bddasuppor;
    }

    private void setBddasuppor(boolean bddasuppor) {
        this.bddasuppor = bddasuppor;
    }
}
