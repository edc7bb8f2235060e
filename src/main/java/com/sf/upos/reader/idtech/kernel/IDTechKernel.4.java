package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one transaction's state in fields, and cleanAttributes resets it. Methods report failure
 * through the error code, the description and the finish flags as well as their boolean result.
 */
public class IDTechKernel {
    private static final String TAG = IDTechKernel.class.getSimpleName();

    private static boolean buildConfigDebug = false;

    private IDTechTransaction idTechTransaction;
    private AppInterProfHelper appIPH;
    private CVMListHelper cvmListH;
    private TerminalCapabilities termCap;
    private List<IScript> listIS71, listIS72;

    private int applicationsCounter = 0;

    private final UtilsHelper utilsHelper;
    private int cryptoTypeCode = 0;
    private String cryptoTypeAsString = "";
    private String commandResponse;
    private boolean bExtraLen = false;
    private boolean bSelectApp = false;
    private double dTermFloorLimit = 0;
    private SortedMap<Integer, String> smPDOL, mapPDOL;
    private String cdol1AsString = "", cdol2AsString = "";

    private boolean getChallenge(boolean bPDOL) throws InterruptedException {
        boolean isValid = false;
        String strData = "";
        String tempPDOL;
        String pdolLength;
        String temporalResponse;
        if (buildConfigDebug) {
            Log.d(TAG, "== getChallenge() ==");
            Log.d(TAG, "bPDOL --> " + bPDOL);
        }
        if (!bPDOL) {
            // With no PDOL, the card gets the fixed command 80 A8 00 00 with Lc 02, data 83 00 (an
            // empty tag 83) and Le 00.
            strData = "80a80000028300";
        } else {
            if (buildConfigDebug) {
                Log.d(TAG, "search for PDOL (Processing Data Object List)...");
            }
            if (!"".equals(idTechTransaction.getPdol())) {
                if (buildConfigDebug) {
                    Log.d(TAG, "PDOL... " + idTechTransaction.getPdol());
                }
            }
            // After this, mapPDOL and smPDOL refer to the same map object; no copy is made.
            mapPDOL = smPDOL;
            tempPDOL = buildCrypto(mapPDOL);
            if (tempPDOL.equals("")) {
                idTechTransaction.setPdol("");
                strData = "80a80000028300";
            } else {
                pdolLength = UtilsHelper.toHex(utilsHelper.calcCommandLength(tempPDOL));
                if (tempPDOL.equals("")) {
                    tempPDOL = "00";
                }
                long pdolAuxLength = UtilsHelper.hex2decLong(pdolLength);
                // BER length rule: values of 128 bytes or more need the long form 81 nn. A
                // 200-byte PDOL value goes out as 83 81 C8 followed by the data, while a 20-byte
                // one goes out as 83 14 followed by the data.
                if (pdolAuxLength >= 128) {
                    tempPDOL = "8381" + pdolLength + tempPDOL;
                } else {
                    tempPDOL = "83" + pdolLength + tempPDOL;
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "pdolAuxLength (decimal) --> " + pdolAuxLength);
                    Log.d(TAG, "pdolLength --> " + pdolLength);
                    Log.d(TAG, "tempPDOL --> " + tempPDOL);
                }
                // The length is measured again over the whole 83 template, with tag and length
                // included. A 10-byte value makes a 12-byte template, and that becomes Lc.
                pdolLength = UtilsHelper.toHex(utilsHelper.calcCommandLength(tempPDOL));
                strData = "80a80000" + pdolLength + tempPDOL;
            }
        }
        if (exchangeAPDU(strData, 50)) {
            // The last four hex characters are the status word SW1 SW2. A response shorter than
            // four characters makes this substring throw.
            temporalResponse = commandResponse.substring(commandResponse.length() - 4);
            if (!temporalResponse.contains("9000")) {
                // Only with one application or none counted does a failed status set the error,
                // the description and the finish flag. With more counted, it returns false and
                // leaves that state as it was.
                if (applicationsCounter <= 1) {
                    // Every failing status sets code -20; only the description differs between
                    // 9481, 6985 and the rest.
                    if (temporalResponse.contains("9481")) {
                        setErrorCode(-20);
                        setErrorDescription("Por favor deslice la tarjeta.");
                    } else if (temporalResponse.contains("6985")) {
                        setErrorCode(-20);
                        setErrorDescription("Condiciones de uso incorrectas");
                    } else {
                        setErrorCode(-20);
                        setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
                    }
                    if (buildConfigDebug) {
                        Log.e(TAG, "La respuesta del comando getChallenge es: "
                                + temporalResponse.substring(temporalResponse.length() - 4));
                    }
                    setFinaliceTran(true);
                    setbGenCrypto(false);
                }
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Differs from setTranErrorAbort only in the description. Both always log, whatever
     * buildConfigDebug is.
     */
    private void setTranError(int iLError, boolean bLFinTran, boolean bLGenCrypto, String sLogError) {
        setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada!");
        setErrorCode(iLError);
        setFinaliceTran(bLFinTran);
        setbGenCrypto(bLGenCrypto);
        Log.e(TAG, sLogError);
    }

    private void setTranErrorAbort(int iLError, boolean bLFinTran, boolean bLGenCrypto, String sLogError) {
        setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
        setErrorCode(iLError);
        setFinaliceTran(bLFinTran);
        setbGenCrypto(bLGenCrypto);
        Log.e(TAG, sLogError);
    }

    private boolean getChallengeCommand(String sRespuesta) {
        boolean isValid = false;
        int i;
        boolean bResult = true;
        if (buildConfigDebug) {
            Log.d(TAG, "Respuesta Inicial: " + sRespuesta);
        }
        if (sRespuesta.contains("9000")) {
            String data = sRespuesta.substring(0, sRespuesta.length() - 4);
            String sTemplateLocal = data.substring(0, 2);
            Log.d(TAG, "Respuesta: " + data);
            // Only templates 77 and 80 are accepted. Anything else aborts with code 24 and skips
            // the checks below.
            if (!sTemplateLocal.equals("77")) {
                if(!sTemplateLocal.equals("80")) {
                    setTranErrorAbort(24, true, false, "Error en el Get Processing Options - BAD Template: " + sTemplateLocal);
                    bResult = false;
                }
            }
            if (bResult) {
                if (!(utilsHelper.isValidTAGLen(data, sTemplateLocal))) {
                    setTranErrorAbort(24, true, false, "La longitud del template: " + sTemplateLocal + " es incorrecta!");
                    bResult = false;
                }
            }
            if (bResult) {
                if (sTemplateLocal.equals("77")) {
                    Log.d(TAG, "BUSCA EL AIP...");
                    // For template 77 the AIP (82) and AFL (94) are read from the commandResponse
                    // field, not from sRespuesta.
                    idTechTransaction.setApplicationInterchangeProfile(validTAGs(commandResponse, "82"));
                    data = validTAGs(commandResponse, "94");
                } else {
                    if (sTemplateLocal.equals("80")) {
                        // "8081" means the template length uses the long form (one extra byte)
                        i = 4;
                        if (data.substring(0, 4).equals("8081")) {
                            i = 6;
                        }
                        // The template was already checked to start with 80, so indexOf("80") is
                        // 0. For example "800E1980..." gives AIP "1980", and the AFL starts at
                        // index 8.
                        idTechTransaction.setApplicationInterchangeProfile(data.substring(data.indexOf("80") + i, data.indexOf("80") + (i + 4)).toUpperCase());
                        Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                        data = data.substring(i + 4);
                    }
                }
                Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                Log.d(TAG, "Respuesta: " + data);
                // The AIP must be exactly two bytes (four hex characters), and an empty AFL aborts
                // with code 27. Only then is the AFL passed to buildArrCommands.
                if (idTechTransaction.getApplicationInterchangeProfile().length() != 4) {
                    setTranErrorAbort(26, true, false, "Longitud del AIP incorrecta...");
                    bResult = false;
                } else if (data.equals("")) {
                    setTranErrorAbort(27, true, false, "Error en el App File Locator...");
                    bResult = false;
                } else {
                    appIPH.setAppInterchangeProf(idTechTransaction.getApplicationInterchangeProfile());
                    // When appIPH.isBit5() is false, the CVM results are fixed at 3F0000. validCVM
                    // logs this bit as CVM support.
                    if (!appIPH.isBit5()) {
                        idTechTransaction.setCVMResults("3F0000");
                    }
                    termCap.setTVRB1b8(true);
                    bResult = buildArrCommands(data);
                }
            }
        } else {
            setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
            setErrorCode(-14);
            Log.e(TAG, "Respuesta erronea en el getChallengeCommand");
            bResult = false;
        }
        if (bResult) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Resets the per-transaction state. applicationsCounter, bExtraLen and the PDOL maps keep
     * their values.
     */
    private void cleanAttributes() {
        if (buildConfigDebug) {
            Log.d(TAG, "== cleanAttributes() ==");
        }
        // A new IDTechTransaction is created first, so the status information cleared below
        // applies to the new object.
        idTechTransaction = new IDTechTransaction();
        setiCommands(0);
        setErrorCode(0);
        cryptoTypeCode = 0;
        // cryptoTypeAsString starts at 80 here, not empty as in its declaration.
        cryptoTypeAsString = "80";
        bSelectApp = false;

        setIsSwipeCard(false);
        setFindCVMlist(false);
        setbPerformFallback(false);

        commandResponse = "";
        cdol1AsString = "";
        cdol2AsString = "";

        dTermFloorLimit = 0;

        listIS71 = new ArrayList<>();
        listIS72 = new ArrayList<>();
        // The command array is recreated with 100 empty slots.
        setsCommands(new String[100]);

        setErrorDescription("");
        idTechTransaction.setTransactionStatusInformation("");
        setsUppConsOffLimit("");
        setCDOL1(false);
        setCDOL2(false);
        setFinaliceTran(false);
    }

    private boolean validComandResult(boolean bFinalice) {
        if (buildConfigDebug) {
            Log.d(TAG, "== validComandResult() ==");
        }
        // The status word is cut off commandResponse before any check. After this call the field
        // holds data only, whether the result is true or false.
        String sResultCmd = commandResponse.substring(commandResponse.length() - 4);
        commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
        if (sResultCmd.equals("9000")) {
            // A 9000 response with no data leaves an empty string here, and substring(0, 2) then
            // throws.
            String sTempoFormato = commandResponse.substring(0, 2);
            if (buildConfigDebug) {
                Log.d(TAG, "format --> " + sTempoFormato);
            }
            // Accepted templates are 70, 71, 72, 73, 77 and 80; any other gives code 70.
            if (!sTempoFormato.equals("70")
                    && !sTempoFormato.equals("71")
                    && !sTempoFormato.equals("72")
                    && !sTempoFormato.equals("73")
                    && !sTempoFormato.equals("77")
                    && !sTempoFormato.equals("80")) {
                setErrorCode(70);
                setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!\nFormato de respuesta desconocido!");
                setFinaliceTran(bFinalice);
                setbGenCrypto(false);
                return false;
            } else {
                String sTemp = utilsHelper.validateLenResponse(commandResponse);
                if (sTemp.equals("")) {
                    setErrorCode(utilsHelper.getErrorCode());
                    setErrorDescription(utilsHelper.getErrorDescription());
                    setFinaliceTran(bFinalice);
                    setbGenCrypto(false);
                    return false;
                } else if (utilsHelper.getErrorCode() != 0) {
                    setErrorCode(utilsHelper.getErrorCode());
                    setErrorDescription(utilsHelper.getErrorDescription());
                    setFinaliceTran(bFinalice);
                    setbGenCrypto(false);
                    return false;
                } else {
                    bExtraLen = utilsHelper.isbExtraLen();
                    // The prefix returned by validateLenResponse is removed from the front,
                    // leaving the template's contents in commandResponse.
                    commandResponse = commandResponse.substring(sTemp.length());
                }
            }
        } else if (sResultCmd.indexOf("6283") >= 0
                || sResultCmd.indexOf("6300") >= 0
                || sResultCmd.indexOf("6400") >= 0
                || sResultCmd.indexOf("6500") >= 0
                || sResultCmd.indexOf("6700") >= 0
                || sResultCmd.indexOf("6983") >= 0
                || sResultCmd.indexOf("6984") >= 0
                || sResultCmd.indexOf("6985") >= 0
                || sResultCmd.indexOf("9001") >= 0
                || sResultCmd.indexOf("63C") >= 0
                || sResultCmd.indexOf("6A81") >= 0
                || sResultCmd.indexOf("6A82") >= 0
                || sResultCmd.indexOf("6A83") >= 0
                || sResultCmd.indexOf("6A86") >= 0
                || sResultCmd.indexOf("6A88") >= 0
                || sResultCmd.indexOf("6D00") >= 0
                || sResultCmd.indexOf("6E00") >= 0) {
            // These listed status words always end the transaction with code -20, whatever
            // bFinalice says. 63C matches any 63C0 to 63CF. Any other status that is not 9000
            // skips the template checks, and the method returns true.
            setErrorCode(-20);
            setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
            setFinaliceTran(true);
            setbGenCrypto(false);
            return false;
        }

        return true;
    }

    /**
     * When appIPH.isBit5() is set, checks the card's CVM list against the application and
     * transaction currency codes. Otherwise it records 3F0000 and succeeds. On failure it still
     * stores the CVM results and sets TSI byte 1 bit 7 and TVR byte 3 bit 8.
     */
    public boolean validCVM(String cvmList) {
        boolean isValid = false;
        if (buildConfigDebug) {
            Log.d(TAG, "== validCVM() ==");
            Log.d(TAG, "is cvm supported ? " + appIPH.isBit5());
            Log.d(TAG, "transactionCurrencyCode --> " + idTechTransaction.getTransactionCurrencyCode());
            Log.d(TAG, "ApplicationCurrencyCode --> " + idTechTransaction.getAppCurrCode());
        }
        try {
            if (appIPH.isBit5()) {
                if (!cvmListH.validCVMList(idTechTransaction.getCVMList(), idTechTransaction.getAppCurrCode(), idTechTransaction.getTransactionCurrencyCode())) {
                    if (buildConfigDebug) {
                        Log.e(TAG, "No se cumplio el CVM\nUltimo CVM: " + cvmListH.getsLastCVM());
                    }
                    setTranError(cvmListH.getiError(), true, false, cvmListH.getsError());
                    idTechTransaction.setCVMResults(cvmListH.getsCVMResults());
                    termCap.setTSIB1b7(true);
                    termCap.setTVRB3b8(true);
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Ultimo CVM: " + cvmListH.getsLastCVM());
                    }
                    idTechTransaction.setCVMResults(cvmListH.getsCVMResults());
                    cryptoTypeCode = 0;
                    if (buildConfigDebug) {
                        Log.d(TAG, "haveBeenGeneneratedCrypto() ? " + haveBeenGeneneratedCrypto());
                    }
                    isValid = true;
                }
            } else {
                idTechTransaction.setCVMResults("3F0000");
                termCap.setTVRB1b8(true);
                isValid = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            setErrorCode(1);
            setErrorDescription(e.getMessage());
        }

        return isValid;
    }

    /**
     * Runs the tag extractors in a fixed order and stops at the first that returns false. The
     * result is true only if every one succeeds, up to processCardHolderName.
     */
    private boolean findFirstTAGsInResponse() {
        boolean isSuccess = false;
        String tempCommandResponse;
        if (buildConfigDebug) {
            Log.d(TAG, "== findFirstTAGsInResponse() ==");
        }
        tempCommandResponse = utilsHelper.formatBiteString(commandResponse);
        if (buildConfigDebug) {
            Log.d(TAG, "tempCommandResponse --> " + tempCommandResponse);
        }
        // Track II and the PAN are searched in the formatBiteString form; every other step uses
        // commandResponse as it is.
        if (processTrackII(tempCommandResponse)) {
            if (processIssuerPubKerCert(commandResponse)) {
                if (processSignedStaticAppData(commandResponse)) {
                    if (processICCPKC(commandResponse)) {
                        if (processICCPKE(commandResponse)) {
                            if (processICCPKR(commandResponse)) {
                                if (processIssuerPubKeyRem(commandResponse)) {
                                    if (processDDOL(commandResponse)) {
                                        if (processICCPINEncPublicKeyCert(commandResponse)) {
                                            if (processCDOL(commandResponse)) {
                                                if (isCDOL1()) {
                                                    // Both CDOL strings are removed after processCDOL
                                                    // and before the PAN search, so the later steps
                                                    // never see the CDOL contents. replace drops every
                                                    // occurrence, not just the first.
                                                    commandResponse = commandResponse.replace(cdol1AsString, "");
                                                }
                                                if (isCDOL2()) {
                                                    commandResponse = commandResponse.replace(cdol2AsString, "");
                                                }
                                                // This is reformatted because commandResponse just
                                                // changed; the earlier tempCommandResponse still
                                                // holds the CDOL text.
                                                tempCommandResponse = utilsHelper.formatBiteString(commandResponse);
                                                if (processPAN(tempCommandResponse)) {
                                                    if (processExpirationDate(commandResponse)) {
                                                        if (processTDOL(commandResponse)) {
                                                            isSuccess = processCardHolderName(commandResponse);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Each field is filled only while it is still empty, so the first response that yields a value
     * for a tag keeps it; later responses never overwrite it. Returns false only on a badly formed
     * CVM list or an exception while reading it.
     */
    private boolean findTAGsInResponse() {
        boolean isSuccess = false;
        String sCadena;
        if (!idTechTransaction.getIssPubKeyExp().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL ISSUER P KEY EXP...");
            idTechTransaction.setIssPubKeyExp(validTAGs(commandResponse, "9F32"));
        }
        if (!idTechTransaction.getIccPEPKE().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL ICC PIN ENC PUBLIC KEY EXP ...");
            idTechTransaction.setIccPEPKE(validTAGs(commandResponse, "9F2E"));
        }
        if (!idTechTransaction.getIccPEPKR().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL ICC PIN ENC PUBLIC KEY REM ...");
            idTechTransaction.setIccPEPKR(validTAGs(commandResponse, "9F2F"));
        }
        if (!idTechTransaction.getAppEffDate().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL APP EFF DATE...");
            idTechTransaction.setAppEffDate(validTAGs(commandResponse, "5F25"));
        }
        if (!idTechTransaction.getAppUsgCtrl().equals("")) {
        } else {
            Log.d(TAG, "LA RESPUESTA AHORITA ES: " + commandResponse);
            Log.d(TAG, "BUSCA EL APP USG CTRL...");
            idTechTransaction.setAppUsgCtrl(validTAGs(commandResponse, "9F07"));
        }
        if (!idTechTransaction.getPanSequenceNumber().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL PAN SEQ NUMB...");
            idTechTransaction.setPanSequenceNumber(validTAGs(commandResponse, "5F34"));
        }
        if (!idTechTransaction.getServiceCode().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL SERVICE CODE...");
            idTechTransaction.setServiceCode(validTAGs(commandResponse, "5F30"));
        }
        if (!idTechTransaction.getIssuerActCDef().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL ISSUER ACTION C-DEF...");
            idTechTransaction.setIssuerActCDef(validTAGs(commandResponse, "9F0D"));
        }
        if (!idTechTransaction.getIssuerActCDeny().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL ISSUER ACTION CDENY...");
            idTechTransaction.setIssuerActCDeny(validTAGs(commandResponse, "9F0E"));
        }
        if (!idTechTransaction.getIssuerActCOnL().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL ISSUER ACTION C-ONLINE...");
            idTechTransaction.setIssuerActCOnL(validTAGs(commandResponse, "9F0F"));
        }
        String sLower = idTechTransaction.getLowConsOffLimit();
        if (!sLower.equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL LOWER CONS OFFLIM...");
            idTechTransaction.setLowConsOffLimit(validTAGs(commandResponse, "9F14"));
        }
        if (!getsUppConsOffLimit().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL UPPER CONS OFFLIM...");
            // The upper consecutive offline limit is kept through setsUppConsOffLimit rather than
            // on idTechTransaction, and cleanAttributes clears it.
            setsUppConsOffLimit(validTAGs(commandResponse, "9F23"));
        }
        if (!idTechTransaction.getCertAuthPKeyIdx().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL CERT AUTH P KEY...");
            idTechTransaction.setCertAuthPKeyIdx(validTAGs(commandResponse, "8F"));
        }
        if (!idTechTransaction.getAppCurrExp().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL APP CURRENCY EXP...");
            idTechTransaction.setAppCurrExp(validTAGs(commandResponse, "9F44"));
        }
        if (!idTechTransaction.getAppRefCurr().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL APP REF CURRENCY...");
            idTechTransaction.setAppRefCurr(validTAGs(commandResponse, "9F3B"));
        }
        if (!idTechTransaction.getAppRefCurrExp().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL APP REF CURRENCY EXP...");
            idTechTransaction.setAppRefCurrExp(validTAGs(commandResponse, "9F43"));
            Log.d(TAG, "MI APP REF CURRENCY EXP: " + idTechTransaction.getAppRefCurrExp());
        }
        if (!"".equals(idTechTransaction.getAppVersionNum())) {
        } else {
            Log.d(TAG, "BUSCA LA APP VERSION NUM...");
            idTechTransaction.setAppVersionNum(validTAGs(commandResponse, "9F08"));
            Log.w(TAG, "Mi version number es: " + idTechTransaction.getAppVersionNum());
        }
        if (!idTechTransaction.getIssuerCountryCd().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL ISSUER COUNTRY C...");
            idTechTransaction.setIssuerCountryCd(validTAGs(commandResponse, "5F28"));
        }
        if (!"".equals(idTechTransaction.getTrackIIDisData())) {
        } else {
            if (buildConfigDebug) {
                Log.d(TAG, "BUSCA EL TRACKII DISC DATA...");
            }
            idTechTransaction.setTrackIIDisData(validTAGs(commandResponse, "9F20"));
        }

        if (!idTechTransaction.getAppCurrCode().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL APP CURR CODE...");
            idTechTransaction.setAppCurrCode(validTAGs(commandResponse, "9F42"));
        }

        // Once a CVM list has been found, later responses are not searched for one.
        if (!isFindCVMlist()) {
            // Matches 8E, one length byte and at least eight more bytes, in uppercase hex with no
            // spaces. The length byte itself is checked by isValidTAGLen below. For example, 8E0A
            // followed by 20 hex digits matches.
            Pattern pattern = Pattern.compile("8E[A-F0-9]{2}[A-F0-9]{16}");
            Matcher matcher = pattern.matcher(commandResponse);
            try {
                if (matcher.find()) {
                    Log.d(TAG, "Encontr\u00ef\u00bf\u00bd el CVM");

                    // Everything from the match to the end is passed on, so the length check and
                    // the extraction both start at this 8E.
                    sCadena = commandResponse.substring(matcher.start(), commandResponse.length());
                    if (!utilsHelper.isValidTAGLen(sCadena.replace(" ", ""), "8E")) {
                        setTranErrorAbort(-35, true, false, "Error en el formato del CVM");
                        return false;
                    }
                    idTechTransaction.setCVMList(validTAGs(sCadena, "8E"));

                    // If extraction gives an empty string, the flag stays false and the next
                    // response is searched again.
                    if (!idTechTransaction.getCVMList().equals("")) {
                        setFindCVMlist(true);
                    }
                } else if (utilsHelper.formatBiteString(commandResponse).contains("8E 00")) {
                    idTechTransaction.setCVMList("XX");
                    setFindCVMlist(true);
                    Log.d(TAG, "Si lo encontr\u00ef\u00bf\u00bd vac\u00ef\u00bf\u00bdo");
                }
            } catch (Exception e) {
                setErrorCode(-61);
                setErrorDescription(e.getMessage());
                e.printStackTrace();
                return false;
            }
        }

        try {
            isSuccess = true;
        } catch (Exception e) {
            setErrorCode(-61);
            setErrorDescription(e.getMessage());
            e.printStackTrace();
        }

        return isSuccess;
    }
}
