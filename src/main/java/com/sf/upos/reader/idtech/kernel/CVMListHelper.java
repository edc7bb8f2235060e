/*
 * Evaluates an EMV cardholder verification (CVM) list given as a hex string and picks the rule the
 * terminal can use. validCVMList strips the two 4-byte amounts X and Y, then walks the list in
 * 4-hex-character rules. For each rule, validByte2 checks the condition code against the
 * transaction amount and currencies, setByte1 splits the method byte into bits, and
 * processCVMBites matches those bits against the shared TerminalCapabilities and writes the result
 * code. Outcomes show up as flags set on that TerminalCapabilities object and are read back
 * through getsCVMResults, getiError, getsError and getsLastCVM. setsTransAmount must be called
 * before validCVMList whenever the list can hold amount conditions.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

public class CVMListHelper {

    private static final String TAG = CVMListHelper.class.getSimpleName();
    /**
     * Set by processCVMBites when bit 8 of the method byte is set, or when bits 8 and 7 are both
     * clear; validCVMList then returns instead of trying the next rule.
     */
    boolean bFinalizaTransaccion = false;
    /**
     * sFirstbites holds bits 8 and 7 of the current method byte as two binary characters, and
     * sFinalbites holds bits 6 to 1 as six; setByte1 rebuilds both for every rule.
     */
    String sFirstbites = "";
    String sFinalbites = "";
    /**
     * Hex method byte and condition byte of the rule being examined; sMyBite1 is overwritten with
     * its binary form before setByte1 reads it.
     */
    String sMyBite1 = "", sMyBite2 = "";
    /**
     * Error code and text read by callers: 0 and empty after initValues, -51 for a malformed list
     * or an exception in validCVMList, -25 for an unsupported method, -30 for an exception in
     * processCVMBites.
     */
    private int iError;
    private String sError;
    /**
     * Amounts X and Y from the list header, stored as decimal strings with two fractional digits
     * after formatAmount, for example "10.00"; validByte2 parses them as doubles.
     */
    String sAmountX = "";
    String sAmountY = "";
    /**
     * Each 4-hex-character rule examined so far, in list order; sized to the rule count once the
     * list length is known.
     */
    private String[] arrorderTags;
    /**
     * Six hex characters: method byte, condition byte and a result byte such as "00", "01" or
     * "02"; "3F0000" and "3F0001" are written on the failure paths.
     */
    private String sCVMResults = "";
    private String sLastCVM = "";
    String sByte1bit8;
    String sByte1bit7;
    String sByte1bit6;
    String sByte1bit5;
    String sByte1bit4;
    String sByte1bit3;
    String sByte1bit2;
    String sByte1bit1;
    /**
     * One flag per bit of the method byte, bit 8 being the leftmost character; setByte1 only ever
     * sets them to true, so initValues must clear them before each rule.
     */
    boolean bByte1bit8;
    boolean bByte1bit7;
    boolean bByte1bit6;
    boolean bByte1bit5;
    boolean bByte1bit4;
    boolean bByte1bit3;
    boolean bByte1bit2;
    boolean bByte1bit1;
    /**
     * Both bits 8 and 7 clear sets bFailedisCVMUnsuccessful, and 01 sets bApplyisCVMUnsuccessful;
     * validCVMList uses them to decide whether to stop or try the next rule.
     */
    boolean bFailedisCVMUnsuccessful;
    /**
     * Flags naming which method code matched in processCVMBites; in this class they are read only
     * by its diagnostic prints, and initValues clears them.
     */
    boolean bFailCVMProcessing;
    boolean bPlaintextPINVerifbyICC;
    boolean bEncipheredPINVerifOnline;
    boolean bPlainPINVerifbyICC_Signature;
    boolean bEncPINVerifICC;
    boolean bEncPINVerifbyICC_Signature;
    boolean bSignature;
    boolean bNoCVMRequired;
    boolean bValuesNotAvailable;
    boolean bValuesReservedforFuture;
    boolean bValuesReservedforIndividual;
    boolean bValuesReservedforIssuer;
    /**
     * Shared terminal object whose TSI and TVR bits this class sets and whose capability byte 2,
     * bits 4 to 8, decides which methods are supported.
     */
    private TerminalCapabilities termCap;
    /**
     * Set when the current rule's condition holds; cleared again by initValues at the start of
     * every rule.
     */
    boolean bCVMConditionSatisfied;
    boolean bCVMCodeSatisfied;
    boolean bRFU;
    boolean bApplyisCVMUnsuccessful;

    /**
     * Inputs to the amount conditions: validCVMList sets the two currency codes, while the amount
     * is set only through setsTransAmount and must parse as a double for conditions 06 to 09.
     */
    private String sTransCurrCode = "";
    private String sAppCurrCode = "";
    private String sTransAmount = "";

    /**
     * Stores the capabilities object that every later evaluation reads and updates, then clears
     * all per-rule state.
     */
    public CVMListHelper (TerminalCapabilities TermC) {
        termCap = TermC;
        initValues();
    }

    /**
     * Resets the per-rule state, so result code, error, last CVM and condition flag describe only
     * the rule being examined. It leaves the amounts, the currency codes, sFirstbites, sFinalbites
     * and bFinalizaTransaccion unchanged.
     */
    private void initValues() {
        setiError(0);
        setsError("");
        sMyBite1 = "";
        sMyBite2 = "";
        setsLastCVM("0000");
        setsCVMResults("");
        bCVMConditionSatisfied = false;
        bCVMCodeSatisfied = false;
        bByte1bit8 = false;
        bByte1bit7 = false;
        bByte1bit6 = false;
        bByte1bit5 = false;
        bByte1bit4 = false;
        bByte1bit3 = false;
        bByte1bit2 = false;
        bByte1bit1 = false;
        sByte1bit8 = "";
        sByte1bit7 = "";
        sByte1bit6 = "";
        sByte1bit5 = "";
        sByte1bit4 = "";
        sByte1bit3 = "";
        sByte1bit2 = "";
        sByte1bit1 = "";
        bRFU = false;
        bFailedisCVMUnsuccessful = false;
        bApplyisCVMUnsuccessful = false;
        bFailCVMProcessing = false;
        bPlaintextPINVerifbyICC = false;
        bEncipheredPINVerifOnline = false;
        bPlainPINVerifbyICC_Signature = false;
        bEncPINVerifICC = false;
        bEncPINVerifbyICC_Signature = false;
        bValuesReservedforFuture = false;
        bSignature = false;
        bNoCVMRequired = false;
        bValuesReservedforIndividual = false;
        bValuesReservedforIssuer = false;
        bValuesNotAvailable= false;
    }


    // Inserts the decimal point before the last two digits (minor units).
    private String formatAmount(String myAmount){
        String sAmountFormat;

        // Short values are padded so two digits always follow the point: "5" becomes "0.05", "42"
        // becomes "0.42", "1000" becomes "10.00".
        if (myAmount.length() == 1){
            sAmountFormat = "0.0" + myAmount;
        }

        else  if (myAmount.length() == 2){
            sAmountFormat = "0." + myAmount;
        }
        else {
            sAmountFormat = myAmount.substring(0, myAmount.length() - 2) + "." + myAmount.substring(myAmount.length() - 2);
        }

        return  sAmountFormat;
    }

    /**
     * Decides whether the condition code in sMyBite2 holds. Codes 00, 02 and 03 always pass. Codes
     * 06 and 07 compare the transaction amount with X, and 08 and 09 compare it with Y; all four
     * fail when the transaction and application currency codes differ. Any other code fails. An
     * amount that does not parse throws NumberFormatException, which validCVMList catches.
     */
    private boolean validByte2() {
        boolean bValido = true;

        Log.w(TAG, "Mi Byte 2 vale: " + sMyBite2);

        if (sMyBite2.equals("00")) {
        } else if (sMyBite2.equals("02")) {
        } else if (sMyBite2.equals("03")) {
        } else if (sMyBite2.equals("06")) {
            Log.d(TAG, "06 - Mi importe es de: " + getsTransAmount());
            Log.d(TAG, "06 - getsTransCurrCode(): " + getsTransCurrCode());
            Log.d(TAG, "06 - getsAppCurrCode() " + getsAppCurrCode());
            // Code 06 passes only when the amount is below X: with X "10.00", 9.99 passes and
            // 10.00 fails.
            double dAmount = Double.parseDouble(getsTransAmount());
            double dAmountX = Double.parseDouble(sAmountX);

            if (!getsTransCurrCode().equals(getsAppCurrCode())) {
                bValido = false;
            } else {
                if (dAmount >= dAmountX) {
                    bValido = false;
                }
            }
        } else if (sMyBite2.equals("07")) {
            Log.d(TAG, "07 - Mi importe es de: " + getsTransAmount());
            Log.d(TAG, "07 - getsTransCurrCode(): " + getsTransCurrCode());
            Log.d(TAG, "07 - getsAppCurrCode() " + getsAppCurrCode());
            // Code 07 is the reverse: it passes only when the amount is strictly above X.
            double dAmount = Double.parseDouble(getsTransAmount());
            double dAmountX = Double.parseDouble(sAmountX);

            if (!getsTransCurrCode().equals(getsAppCurrCode())) {
                bValido = false;
            } else {
                if (dAmount <= dAmountX) {
                    bValido = false;
                }
            }
        } else if (sMyBite2.equals("08")) {
            Log.d(TAG, "08 - Mi importe es de: " + getsTransAmount());
            Log.d(TAG, "08 - getsTransCurrCode(): " + getsTransCurrCode());
            Log.d(TAG, "08 - getsAppCurrCode() " + getsAppCurrCode());
            // Codes 08 and 09 repeat the 06 and 07 tests against Y.
            double dAmount = Double.parseDouble(getsTransAmount());
            double dAmountY = Double.parseDouble(sAmountY);

            if (!getsTransCurrCode().equals(getsAppCurrCode())) {
                bValido = false;
            } else {
                if (dAmount >= dAmountY) {
                    bValido = false;
                }
            }
        } else if (sMyBite2.equals("09")) {
            Log.d(TAG, "09 - Mi importe es de: " + getsTransAmount());
            Log.d(TAG, "09 - getsTransCurrCode(): " + getsTransCurrCode());
            Log.d(TAG, "09 - getsAppCurrCode() " + getsAppCurrCode());
            double dAmount = Double.parseDouble(getsTransAmount());
            double dAmountY = Double.parseDouble(sAmountY);

            if (!getsTransCurrCode().equals(getsAppCurrCode())) {
                bValido = false;
            } else {
                if (dAmount <= dAmountY) {
                    bValido = false;
                }
            }
        } else {
            // Codes 01, 04, 05 and any unlisted value count as not satisfied, so the rule is
            // skipped.
            Log.e(TAG, "No encuentra o no soporta en B2");
            bValido = false;
        }

        return bValido;
    }

    /**
     * Splits the binary method byte into one character per bit, the leftmost being bit 8, then
     * joins bits 8 and 7 into sFirstbites and bits 6 to 1 into sFinalbites. sMyBite1 needs at
     * least eight characters; a shorter string throws, and validCVMList's catch aborts. For
     * "00011110", sFirstbites is "00" and sFinalbites is "011110".
     */
    private void setByte1() {

        sByte1bit8 = sMyBite1.substring(0, 1);
        sByte1bit7 = sMyBite1.substring(1, 2);
        sByte1bit6 = sMyBite1.substring(2, 3);
        sByte1bit5 = sMyBite1.substring(3, 4);
        sByte1bit4 = sMyBite1.substring(4, 5);
        sByte1bit3 = sMyBite1.substring(5, 6);
        sByte1bit2 = sMyBite1.substring(6, 7);
        sByte1bit1 = sMyBite1.substring(7, 8);

        if (sByte1bit8.equals("1")) {
            bByte1bit8 = true;
        }
        if (sByte1bit7.equals("1")) {
            bByte1bit7 = true;
        }
        if (sByte1bit6.equals("1")) {
            bByte1bit6 = true;
        }
        if (sByte1bit5.equals("1")) {
            bByte1bit5 = true;
        }
        if (sByte1bit4.equals("1")) {
            bByte1bit4 = true;
        }
        if (sByte1bit3.equals("1")) {
            bByte1bit3 = true;
        }
        if (sByte1bit2.equals("1")) {
            bByte1bit2 = true;
        }
        if (sByte1bit1.equals("1")) {
            bByte1bit1 = true;
        }
        System.out.println("validByte1 sMyByte1: " + sMyBite1);
        System.out.println("validByte1 sbits: " + sByte1bit8 + sByte1bit7 + sByte1bit6 + sByte1bit5 + sByte1bit4 + sByte1bit3 + sByte1bit2 + sByte1bit1);
        sFirstbites = sByte1bit8 + sByte1bit7;
        sFinalbites = sByte1bit6 + sByte1bit5 + sByte1bit4 + sByte1bit3 + sByte1bit2 + sByte1bit1;
    }

    /**
     * True means the method in byte 1 was accepted by processCVMBites.
     */
    private boolean validByte1() {
        return processCVMBites();
    }

    /**
     * Stores the currency codes first because validByte2 reads them. Returns true on the first
     * rule whose condition holds and whose method is accepted. Returns false for a rule part whose
     * length is not a multiple of four hex characters, or when an exception is caught. A list
     * shorter than 16 characters sets error -51 and result "3F0000" but leaves the return value
     * true.
     */
    public boolean validCVMList(String sCVMList, String transCurrCode, String appCurrCode) {
        boolean bValidCVMList = true;

        setsAppCurrCode(appCurrCode);
        setsTransCurrCode(transCurrCode);

        // Clearing the tags and amounts keeps values from an earlier call out of this one.
        setArrorderTags(new String[0]);
        sAmountX = "";
        sAmountY = "";

        try {
            // Sixteen hex characters are needed for amounts X and Y alone.
            if (sCVMList.length() < 16) {
                termCap.setTSIB1b7(false);
                termCap.setTVRB1b6(true);
                setsCVMResults("3F0000");
                setiError(-51);
                setsError("Transaction Aborted!");
                Log.e(TAG, "No hay residuos del CVM");
            } else {
                // Amount X (4 bytes) and amount Y (4 bytes) precede the CVM rules
                sAmountX = sCVMList.substring(0, 8);
                System.out.println("sAmountX: " + sAmountX);
                sCVMList = sCVMList.substring(8);
                System.out.println("sCVMList: " + sCVMList);
                sAmountY = sCVMList.substring(0, 8);
                System.out.println("sAmountY: " + sAmountY);
                sCVMList = sCVMList.substring(8);
                System.out.println("sCVMList: " + sCVMList);

                // Each amount goes through UtilsHelper.hex2decLong and String.valueOf, which gives
                // a decimal string for formatAmount to split; a value of 1000 ends up as "10.00".
                sAmountX = String.valueOf(UtilsHelper.hex2decLong(sAmountX));
                sAmountY = String.valueOf(UtilsHelper.hex2decLong(sAmountY));
                System.out.println("sAmountX: " + sAmountX);
                System.out.println("sAmountY: " + sAmountY);
                sAmountX = formatAmount(sAmountX);
                sAmountY = formatAmount(sAmountY);
                System.out.println("sAmountX: " + sAmountX);
                System.out.println("sAmountY: " + sAmountY);

                // Amounts are present but there are no rules: the call returns true with result
                // "3F0000".
                if (sCVMList.equals("")) {
                    termCap.setTSIB1b7(false);
                    termCap.setTVRB3b7(false);
                    termCap.setTVRB1b6(true);
                    setsCVMResults("3F0000");
                    Log.e(TAG, "No hay residuos del CVM");
                    bValidCVMList = true;
                } else {
                    // Each CVM rule is 2 bytes (4 hex chars): CVM code + condition code
                    if (sCVMList.length() % 4 == 0) {
                        System.out.println("El arreglo será de: " + sCVMList.length() / 4);
                        // Example: twelve characters left after the amounts give three rules and
                        // an array of length 3.
                        setArrorderTags(new String[sCVMList.length() / 4]);
                        int i = 0;
                        while (sCVMList.length() > 0) {
                            // Reset before each rule so flags and the result code from the
                            // previous rule do not carry over; this also clears
                            // bCVMConditionSatisfied.
                            initValues();
                            sMyBite1 = sCVMList.substring(0, 2);
                            sMyBite2 = sCVMList.substring(2, 4);
                            getArrorderTags()[i] = sMyBite1 + sMyBite2;
                            // Recorded before evaluation so that getsLastCVM, which
                            // notSupportedCVMCodes logs, names the rule that stopped processing.
                            setsLastCVM(getArrorderTags()[i]);
                            System.out.println("TAG: " + getArrorderTags()[i]);
                            sMyBite1 = UtilsHelper.hexToBin(sMyBite1);
                            System.out.println("Binary sMyBite1: " + sMyBite1);

                            setByte1();

                            if (sMyBite2.length() != 2) {
                                System.out.println("Hay algún error en la longitud del Byte 2");
                                return false;
                            }

                            // A rule whose condition fails is skipped without looking at its
                            // method byte; only a satisfied condition reaches processCVMBites.
                            if (validByte2()) {
                                bCVMConditionSatisfied = true;
                                if (validByte1()) {
                                    // The first rule that succeeds ends the walk, so list order
                                    // decides priority.
                                    termCap.setTSIB1b7(true);
                                    return bValidCVMList;
                                } else {
                                    Log.w(TAG, "MI bFailedisCVMUnsuccessful vale: " + bFailedisCVMUnsuccessful);
                                    Log.w(TAG, "MI bApplyisCVMUnsuccessful vale: " + bApplyisCVMUnsuccessful);

                                    // When bit 8 and bit 7 are both clear and the code failed, the
                                    // rule is marked unsupported with error -25, and cardholder
                                    // verification has failed: no later rule is tried.
                                    if (bFailedisCVMUnsuccessful) {
                                        Log.w(TAG, "Si estoy entrando en esta parte: notSupportedCVMCodes()");
                                        notSupportedCVMCodes();
                                        if (bFinalizaTransaccion) {
                                            Log.v(TAG, "Termina el CVM Analisis");
                                            return bValidCVMList;
                                        } else {
                                            Log.v(TAG, "Devuelve verdadero en el CVM Analisis");
                                            if ((sCVMList.length() / 4) <= 1)
                                                return bValidCVMList;
                                            termCap.setTVRB3b6(false);
                                            termCap.setTVRB3b5(false);
                                            termCap.setTVRB3b4(false);
                                            termCap.setTVRB3b3(false);
                                        }
                                    } else {
                                        // bFailedisCVMUnsuccessful is false here: the next rule is
                                        // tried, unless this was the last one.
                                        Log.w(TAG, "Falló el CVM pero indica que continue ejecutando");
                                        Log.w(TAG, "CVM Results " + getsCVMResults());
                                        // sCVMList still includes the current rule, so four
                                        // characters left means it is the last one; the method
                                        // then sets TVR byte 3 bit 8 and TSI byte 1 bit 7 and
                                        // returns true.
                                        if ((sCVMList.length() / 4) == 1) {
                                            termCap.setTVRB3b8(true);
                                            termCap.setTSIB1b7(true);
                                            return bValidCVMList;
                                        }
                                    }
                                }
                            } else {
                                Log.e(TAG, "No se cumplió la condición del Byte 2... sigue buscando");
                            }

                            // Drops the rule just examined; i advances only while rules remain, so
                            // after the loop it indexes the last rule.
                            sCVMList = sCVMList.substring(4);

                            if (sCVMList.length() > 0)
                                i++;
                        }

                        // Reached when no rule ended the walk.
                        termCap.setTVRB3b8(true);
                        termCap.setTSIB1b7(true);
                        // bCVMConditionSatisfied was cleared by initValues at the start of each
                        // rule, so here it reflects only the last rule.
                        if (bCVMConditionSatisfied) {
                            setsCVMResults(getArrorderTags()[i] + "01");
                        } else {
                            setsCVMResults("3F0001");
                        }

                    }
                    else {
                        // A rule part of, say, six characters is not a whole number of rules: TVR
                        // byte 1 bit 6, result "3F0000", error -51, and false.
                        Log.e(TAG, "Error en el CVM List\nDebe setear TVRByte1Bite6 a true");
                        termCap.setTVRB1b6(true);
                        setsCVMResults("3F0000");
                        setiError(-51);
                        setsError("Transaction Aborted!");
                        bValidCVMList = false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the walk, such as an unparsable amount in validByte2 or a short
            // binary string in setByte1, ends in the same aborted state as a malformed list.
            e.printStackTrace();
            termCap.setTVRB1b6(true);
            setsCVMResults("3F0000");
            setiError(-51);
            setsError("Transaction Aborted!");
            bValidCVMList = false;
        }

        return bValidCVMList;
    }

    /**
     * Sets TSI byte 1 bit 7, TVR byte 3 bit 8 and error -25, and leaves sCVMResults as
     * processCVMBites wrote it.
     */
    private void notSupportedCVMCodes() {
        Log.e(TAG, "CV Code no soportado: " + getsLastCVM());
        termCap.setTSIB1b7(true);
        termCap.setTVRB3b8(true);
        setsError("CVM Code no soportado");
        setiError(-25);
    }

    /**
     * Matches the bits split by setByte1 against the terminal capabilities and returns true when
     * the method is accepted. It returns false when bit 8 is set, when a needed capability is
     * missing, and for codes 000110 to 011101 and 100000 to 111111. Result codes for accepted
     * methods keep the condition byte in the middle, and their first byte is 0x40 higher when bit
     * 7 is set ("40"/"00", "42"/"02", "5E"/"1E", "5F"/"1F").
     */
    private boolean processCVMBites() {
        boolean bStatus = false;
        try {
            // Cleared here as well as in initValues because validCVMList reads these flags after
            // this call to choose its next step.
            bFailedisCVMUnsuccessful = false;
            bApplyisCVMUnsuccessful = false;
            bFinalizaTransaccion = false;
            // With bit 8 set, TVR byte 3 bit 7 is raised, no method code is examined and false is
            // returned; validCVMList then sees bFailedisCVMUnsuccessful false.
            if (bByte1bit8) {
                termCap.setTVRB3b7(true);
                bFinalizaTransaccion = true;
            } else {
                // 00 means a failure ends verification and 01 means try the next rule; both still
                // go on to check the method code.
                if (sFirstbites.equals("00")) {
                    bFailedisCVMUnsuccessful = true;
                    bFinalizaTransaccion = true;
                }
                if (sFirstbites.equals("01")) {
                    bApplyisCVMUnsuccessful = true;
                }

                Log.d(TAG, "Mis bits finales son: " + sFinalbites);
                // 000000 asks for verification to fail; the rule still counts as accepted, with
                // result byte "01".
                if (sFinalbites.equals("000000")) {
                    bFailCVMProcessing = true;
                    termCap.setTSIB1b7(true);
                    termCap.setTVRB3b8(true);
                    if (bApplyisCVMUnsuccessful) {
                        setsCVMResults("40" + sMyBite2 + "01");
                    } else {
                        setsCVMResults("00" + sMyBite2 + "01");
                    }
                    bStatus = true;
                } else if (sFinalbites.equals("000001")) {
                    // When the capability is present, nothing is written to sCVMResults, so it
                    // stays empty from initValues; the same holds for 000011, 000100 and 000101.
                    bPlaintextPINVerifbyICC = true;
                    if (!termCap.isTermCapB2b8()) {
                        setsCVMResults("3F0001");
                        termCap.setTVRB3b5(true);
                        Log.e(TAG, "La terminal no soporta PIN");
                        return bStatus;
                    }
                } else if (sFinalbites.equals("000010")) {
                    // Online PIN needs capability byte 2 bit 7 and also raises TVR byte 3 bit 3;
                    // with condition 03 and bit 7 clear, the result is "020300".
                    bEncipheredPINVerifOnline = true;
                    if (!termCap.isTermCapB2b7()) {
                        setsCVMResults("3F0001");
                        termCap.setTVRB3b5(true);
                        Log.e(TAG, "La terminal no soporta PIN encriptado online");
                        return bStatus;
                    }
                    if (bApplyisCVMUnsuccessful) {
                        setsCVMResults("42" + sMyBite2 + "01");
                    } else {
                        setsCVMResults("02" + sMyBite2 + "00");
                    }
                    termCap.setTVRB3b3(true);
                    termCap.setTSIB1b7(true);
                } else if (sFinalbites.equals("000011")) {
                    bPlainPINVerifbyICC_Signature = true;
                    if (!(termCap.isTermCapB2b8() && termCap.isTermCapB2b6())) {
                        Log.e(TAG, "La terminal no soporta PIN ICC p firma");
                        termCap.setTVRB3b5(true);
                        setsCVMResults("3F0001");
                        return bStatus;
                    }
                } else if (sFinalbites.equals("000100")) {
                    bEncPINVerifICC = true;
                    if (!termCap.isTermCapB2b5()) {
                        setsCVMResults("3F0001");
                        termCap.setTVRB3b5(true);
                        Log.e(TAG, "La terminal no soporta PIN encriptado offline");
                        return bStatus;
                    }
                } else if (sFinalbites.equals("000101")) {
                    bEncPINVerifbyICC_Signature = true;
                    if (!(termCap.isTermCapB2b5() && termCap.isTermCapB2b6())) {
                        Log.e(TAG, "La terminal no soporta ICC & Signature");
                        termCap.setTVRB3b5(true);
                        setsCVMResults("3F0001");
                        return bStatus;
                    }
                } else if (sFinalbites.equals("000110") || sFinalbites.equals("000111")
                        || sFinalbites.equals("001000") || sFinalbites.equals("001001")
                        || sFinalbites.equals("001010") || sFinalbites.equals("001011")
                        || sFinalbites.equals("001100") || sFinalbites.equals("001101")
                        || sFinalbites.equals("001110") || sFinalbites.equals("001111")
                        || sFinalbites.equals("010000") || sFinalbites.equals("010001")
                        || sFinalbites.equals("010010") || sFinalbites.equals("010011")
                        || sFinalbites.equals("010100") || sFinalbites.equals("010101")
                        || sFinalbites.equals("010110") || sFinalbites.equals("010111")
                        || sFinalbites.equals("011000") || sFinalbites.equals("011001")
                        || sFinalbites.equals("011010") || sFinalbites.equals("011011")
                        || sFinalbites.equals("011100") || sFinalbites.equals("011101")) {
                    // Codes in this range have no method here; they set TVR byte 3 bits 7 and 8,
                    // result "3F0001", and return false.
                    setsCVMResults("3F0001");
                    termCap.setTVRB3b7(true);
                    termCap.setTVRB3b8(true);
                    termCap.setTSIB1b7(true);
                    bValuesNotAvailable = true;
                    return bStatus;
                } else if (sFinalbites.equals("011110")) {
                    // A missing signature capability returns false with "3F0001" but, unlike the
                    // PIN methods, sets no TVR bit. When it is supported, TVR byte 1 bit 8 is set
                    // and byte 3 bit 8 is cleared.
                    bSignature = true;
                    if (!termCap.isTermCapB2b6()) {
                        Log.d(TAG, "La terminal no soporta firma");
                        setsCVMResults("3F0001");
                        return bStatus;
                    }
                    System.out.println("++++ Entre a la parte de la firma ++++");
                    if (bApplyisCVMUnsuccessful) {
                        setsCVMResults("5E" + sMyBite2 + "01");
                    } else {
                        setsCVMResults("1E" + sMyBite2 + "00");
                    }
                    termCap.setTVRB1b8(true);
                    termCap.setTVRB3b8(false);
                    termCap.setTSIB1b7(true);
                } else if (sFinalbites.equals("011111")) {
                    // No CVM required needs capability byte 2 bit 4; with condition 03 and bit 7
                    // clear, the result is "1F0302".
                    bNoCVMRequired = true;
                    if (!termCap.isTermCapB2b4()) {
                        Log.e(TAG, "No soporta el No CVM required");
                        setsCVMResults("3F0001");
                        return bStatus;
                    } else {
                        Log.v(TAG, "SI soporta el No CVM required");
                        if (bApplyisCVMUnsuccessful) {
                            setsCVMResults("5F" + sMyBite2 + "01");
                        } else {
                            setsCVMResults("1F" + sMyBite2 + "02");
                        }
                        termCap.setTVRB3b8(false);
                        termCap.setTSIB1b7(true);
                    }
                } else if (sFinalbites.equals("111111")) {
                    setsCVMResults("3F0001");
                    termCap.setTVRB3b7(true);
                    termCap.setTVRB3b8(true);
                    termCap.setTSIB1b7(true);
                    bValuesNotAvailable = true;
                    return bStatus;
                } else {
                    // Codes from 100000 to 111110 only raise TVR byte 3 bit 7.
                    termCap.setTVRB3b7(true);
                    return bStatus;
                }

                System.out.println("bFailedisCVMUnsuccessful " + bFailedisCVMUnsuccessful);
                System.out.println("bApplyisCVMUnsuccessful " + bApplyisCVMUnsuccessful);
                System.out.println("bFailCVMProcessing " + bFailCVMProcessing);
                System.out.println("bPlaintextPINVerifbyICC " + bPlaintextPINVerifbyICC);
                System.out.println("bEncipheredPINVerifOnline " + bEncipheredPINVerifOnline);
                System.out.println("bPlainPINVerifbyICC_Signature " + bPlainPINVerifbyICC_Signature);
                System.out.println("bEncPINVerifICC " + bEncPINVerifICC);
                System.out.println("bEncPINVerifbyICC_Signature " + bEncPINVerifbyICC_Signature);
                System.out.println("bSignature " + bSignature);
                System.out.println("bNoCVMRequired " + bNoCVMRequired);
                System.out.println("bValuesNotAvailable " + bValuesNotAvailable);

                // Every branch that did not return reaches here and counts as accepted.
                bStatus = true;
            }
        } catch (Exception e) {
            // An exception gives error -30 and returns false; flags already set stay as they are.
            setiError(-30);
            setsError("");
            bStatus = false;
        }

        return bStatus;
    }

    private String[] getArrorderTags() {
        return arrorderTags;
    }

    private void setArrorderTags(String[] arrorderTags) {
        this.arrorderTags = arrorderTags;
    }

    private String getsTransCurrCode() {
        return sTransCurrCode;
    }

    protected void setsTransCurrCode(String sTransCurrCode) {
        this.sTransCurrCode = sTransCurrCode;
    }

    private String getsAppCurrCode() {
        return sAppCurrCode;
    }

    protected void setsAppCurrCode(String sAppCurrCode) {
        this.sAppCurrCode = sAppCurrCode;
    }

    private String getsTransAmount() {
        return sTransAmount;
    }

    /**
     * Must be set before validCVMList whenever conditions 06 to 09 can occur; an empty or
     * non-numeric value makes the parse in validByte2 throw.
     */
    protected void setsTransAmount(String sTransAmount) {
        this.sTransAmount = sTransAmount;
    }

    /**
     * Read after validCVMList; it is empty when the accepted method wrote no result code.
     */
    public String getsCVMResults() {
        return sCVMResults;
    }

    private void setsCVMResults(String sCVMResults) {
        this.sCVMResults = sCVMResults;
    }

    public String getsError() {
        return sError;
    }

    private void setsError(String sError) {
        this.sError = sError;
    }

    public int getiError() {
        return iError;
    }

    private void setiError(int iError) {
        this.iError = iError;
    }

    public String getsLastCVM() {
        return sLastCVM;
    }

    private void setsLastCVM(String sLastCVM) {
        this.sLastCVM = sLastCVM;
    }
}
