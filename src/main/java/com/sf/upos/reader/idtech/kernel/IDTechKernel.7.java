package com.sf.upos.reader.idtech.kernel;

import android.util.Log;
import java.util.SortedMap;

/**
 * EMV kernel helpers for an IDTech reader. They turn the AFL into READ RECORD commands, build the
 * data for a card's CDOL, and pull single tags out of record responses into idTechTransaction.
 */
@SuppressWarnings("ALL")
public class IDTechKernel {

  private static final String TAG = IDTechKernel.class.getSimpleName();

  /**
   * Only gates the calls wrapped in "if (buildConfigDebug)". The plain Log.v/Log.d calls in
   * buildArrCommands and processIssuerPubKeyRem log whatever its value.
   */
  private static boolean buildConfigDebug = false;			/*!!! CHANGE THIS VARIABLE TO TRUE/FALSE TO ACTIVATE/HIDE 'L' LOGGING FUNCTIONS !!!*/

  private final UtilsHelper utilsHelper;

  private IDTechTransaction idTechTransaction;
  /**
   * When false, processIssuerPubKerCert and processICCPKC skip their lookup, so tags 90 and 9F46
   * stay unread.
   */
  private boolean bExtraLen = false;

  /**
   * Builds the READ RECORD commands from the AFL, 8 hex characters per entry.
   */
private boolean buildArrCommands(String sText) {
    // Each 8-char AFL entry is four hex bytes: SFI byte, first record, last record, and how many
    // records take part in offline data authentication. An empty sText skips the loop and returns
    // true with no commands added.
    boolean bReturned = true;
    int iSFI;
    int SFI;
    String sDir, sAux, sSFI, sFirstFile, sLastFile, sNext;
    int iRegs;
    while (sText.length() != 0) {
      // A tail shorter than one entry aborts with -13. Commands already added for earlier entries
      // stay in the array.
      if (sText.length() < 8) {
        this.setErrorCode(-13);
        this.setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
        Log.e(TAG, "Error en el AFL: solo quedan " + sText);
        bReturned = false;
        return bReturned;
      }
      sAux = sText.substring(0, 8);		//LEO LOS 8
      // Same as substring(8); it drops the entry just read.
      sText = sText.substring(8, sText.length());
      sSFI = sAux.substring(0, 2);
      Log.v(TAG, "MI SFI es: " + sSFI);
      sSFI = UtilsHelper.hexToBin(sSFI);
      Log.v(TAG, "MI SFI BINARIO es: " + sSFI);
      // The SFI sits in the top five bits of the first byte. Three leading zeros make it an 8-bit
      // value, provided hexToBin returns all eight bits. E.g. "10" -> "00010000" -> "00000010" =
      // 2.
      sSFI = "000" + sSFI.substring(0, 5);
      Log.v(TAG, "MI SFI FORMATEADO es: " + sSFI);
      iSFI = UtilsHelper.getDecimalFromBinary(sSFI);
      // SFI 0 and 31 are rejected as invalid and abort with -14.
      if (iSFI == 0 || iSFI == 31) {
        this.setTranErrorAbort(-14, true, false, "Error con el SFI, longitud: " + iSFI);
        bReturned = false;
        return bReturned;
      }
      // Record numbers start at 1, so a first record of 00 aborts with -15.
      if (sAux.substring(2, 4).equals("00")) {
        this.setTranErrorAbort(-15, true, false, "EL AFL comienza con 00 - " + sAux);
        bReturned = false;
        return bReturned;
      }
      // A range whose first record is above its last aborts with -16.
      if (UtilsHelper.hex2dec(sAux.substring(2, 4)) > UtilsHelper.hex2dec(sAux.substring(4, 6))) {
        this.setTranErrorAbort(-16, true, false, "EL AFL comienza con un numero mayor al que finaliza - " + sAux);
        bReturned = false;
        return bReturned;
      }
      // Range size is inclusive: "01".."03" gives 3.
      iRegs = (UtilsHelper.hex2dec(sAux.substring(4, 6)) - UtilsHelper.hex2dec(sAux.substring(2, 4))) + 1;
      Log.v(TAG, "Mi iRegs vale: " + iRegs + " El otro " + UtilsHelper.hex2dec(sAux.substring(6, 8)));
      // The count in the fourth byte may not exceed the range size. "01".."03" with "04" aborts,
      // also with code -16.
      if (iRegs < UtilsHelper.hex2dec(sAux.substring(6, 8))) {
        this.setTranErrorAbort(-16, true, false, "EL Numero de Participantes es Mayor - " + sAux);
        bReturned = false;
        return bReturned;
      }
      // Recomputes the SFI from the raw byte. 0x10 >> 3 = 2, matching the binary-string path
      // above.
      SFI = UtilsHelper.hex2dec(sAux.substring(0, 2));
      SFI = SFI >> 3;
      // READ RECORD P2 is SFI << 3 with the low bits 100, which means P1 holds the record number.
      // For SFI 2: (2 << 3) | 4 = 20 = 0x14.
      sDir = UtilsHelper.toHex((SFI << 3) | 4);
      sFirstFile = sAux.substring(2, 4);
      sLastFile = sAux.substring(4, 6);
      // One command per record in the inclusive range. "10010300" yields "00b2" + record + P2 +
      // "00" for records 01, 02 and 03.
      for (int i = UtilsHelper.hex2dec(sFirstFile); i <= UtilsHelper.hex2dec(sLastFile); i++) {
        sNext = UtilsHelper.toHex(i);
        // The counter is raised before the write, so the command lands at the new counter value.
        // getCommands() must have room for one slot per record listed in the whole AFL.
        this.setiCommands(getCommandCounter() + 1);
        getCommands()[getCommandCounter()] = "00b2" + sNext + sDir + "00";
        Log.d(TAG, "00b2" + sNext + sDir + "00");
      }
    }
    Log.d(TAG, "Los comandos que va a ejecutar son: " + getCommandCounter());
    return bReturned;
  }


  /**
   * Builds the data string for the CDOL entries: each value holds the length
   * in its first two hex characters and the tag from the fourth character on.
   */
  public String buildCrypto(SortedMap<Integer, String> mapCDOL) {

    if (buildConfigDebug) Log.d(TAG, "== buildCrypto() ==");
    if (buildConfigDebug) Log.d(TAG, "mapCDOL.size() --> " + mapCDOL.size());

        String result = "";
        // SortedMap iterates in ascending key order, so the keys fix where each tag's value sits
        // in the result. An empty map returns "".
        for (String cdolValue : mapCDOL.values()) {
          if (buildConfigDebug) Log.d(TAG, "cdolValue --> " + cdolValue);

            // Values must be at least 3 chars long, or substring throws. A value of exactly 3
            // chars leaves an empty tag, which falls to the final else.
            int iLength = UtilsHelper.hex2dec(cdolValue.substring(0, 2));
            // Skips the one char between the length and the tag.
            cdolValue = cdolValue.substring(3);

            if (cdolValue.equals("9F02")) {
                // Every branch formats to iLength * 2 characters, two hex chars per byte. E.g.
                // length "06" for 9F02 gives a 12-char field.
                result = (result + utilsHelper.formatString(
                    UtilsHelper.validaImportes(idTechTransaction.getAmount()), "0",
                        iLength * 2, true, true));
            } else if (cdolValue.equals("5A")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getPan(), "F",
                        iLength * 2, false, false));
            } else if (cdolValue.equals("5F2D")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getLanguagePref(), "0",
                        iLength * 2, false, false));
            } else if (cdolValue.equals("8F")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getCertAuthPKeyIdx(), "0",
                        iLength * 2, false, true));
            } else if (cdolValue.equals("9F32")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getIssPubKeyExp(), "0", iLength * 2, false,
                        true));
            } else if (cdolValue.equals("5F36")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getTransactionCurrencyExponent(), "0",
                        iLength * 2, true, true));
            } else if (cdolValue.equals("93")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getSignedStaticAppData(), "0", iLength * 2,
                        false, false));
            } else if (cdolValue.equals("97")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getTdol(), "0", iLength * 2, false, false));
            } else if (cdolValue.equals("5F57")) {
                result = (result + utilsHelper.formatString("0", "0", (iLength * 2),
                    true, false));
            } else if (cdolValue.equals("98")) {
                if (buildConfigDebug) Log.d(TAG, "TDOLProcessed --> " + idTechTransaction.getTdolProcessed());
                result = (result + utilsHelper.formatString(
                        UtilsHelper.TCHashValue(idTechTransaction
                                .getTdolProcessed()), "0", (iLength * 2), false,
                        false));
            } else if (cdolValue.equals("9F44")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getAppCurrExp(), "0", (iLength * 2),
                    true, true));
            } else if (cdolValue.equals("9F3B")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getAppRefCurr(), "0", iLength * 2,
                        true, true));
            } else if (cdolValue.equals("9F43")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getAppRefCurrExp(), "0",
                        iLength * 2, true, true));
            } else if (cdolValue.equals("9F10")) {
                result = (result + utilsHelper.formatString(
                        idTechTransaction.getIssuerAppData(),
                    "0", (iLength * 2), false, true));
            } else if (cdolValue.equals("9F08")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getAppVersionNum(), "0", (iLength * 2), false, true));
            } else if (cdolValue.equals("9F09")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getTerminalAppNumber(), "0", iLength * 2, false, true));
            } else if (cdolValue.equals("5F28")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getIssuerCountryCd(), "0",
                        iLength * 2, true, true));
            } else if (cdolValue.equals("5F20")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getCHNHexa(), "0", iLength * 2, false,
                        false));
            } else if (cdolValue.equals("5F30")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getServiceCode(), "0", iLength * 2,
                        true, true));
            } else if (cdolValue.equals("9F20")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getTrackIIDisData(), "F",
                        iLength * 2, false, false));
            } else if (cdolValue.equals("57")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getTrackII(), "0", (iLength * 2), false, false));
            } else if (cdolValue.equals("9C")) {
                result = (result + utilsHelper.formatString("00", "0",
                        (iLength * 2), true, true));
            } else if (cdolValue.equals("5F25")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getAppEffDate(), "0", (iLength * 2), true, true));
            } else if (cdolValue.equals("9F07")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getAppUsgCtrl(), "0", (iLength * 2), false, true));
            } else if (cdolValue.equals("5F34")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getPanSequenceNumber(), "0", (iLength * 2), true, true));
            } else if (cdolValue.equals("9F0D")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getIssuerActCDef(), "0", iLength * 2, false, false));
            } else if (cdolValue.equals("9F0E")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getIssuerActCDeny(), "0", iLength * 2, false, false));
            } else if (cdolValue.equals("9F0F")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getIssuerActCOnL(), "0", iLength * 2, false, false));
            } else if (cdolValue.equals("9F35")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getTerminalType(), "0", iLength * 2, true, true));
            } else if (cdolValue.equals("9F39")) {
                result = (result + utilsHelper.formatString("05", "0",
                        (iLength * 2), true, true));
            } else if (cdolValue.equals("6F")) {
                result = (result + utilsHelper.formatString("", "0",
                        (iLength * 2), false, true));
            } else if (cdolValue.equals("A5")) {
                result = (result + utilsHelper.formatString("", "0",
                        (iLength * 2), false, true));
            } else if (cdolValue.equals("70")) {
                result = (result + utilsHelper.formatString("", "0",
                        (iLength * 2), false, true));
            } else if (cdolValue.equals("42")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getBIN(), "0", (iLength * 2), true, true));
            } else if (cdolValue.equals("8E")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getCVMList(), "0", (iLength * 2), false, false));
            } else if (cdolValue.equals("9F42")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getAppCurrCode(), "0", iLength * 2, true, true));
            } else if (cdolValue.equals("9F41")) {
                // Long.parseLong reads the counter as decimal and throws NumberFormatException on
                // an empty or non-numeric value. "15" becomes hex "0F" before padding.
                String transactionSeqCounter = utilsHelper.formatString(UtilsHelper
                        .toHex(Long.parseLong(idTechTransaction
                                .getTransactionSequenceCounter())), "0",
                        (iLength * 2), true, true);
                if (buildConfigDebug) Log.d(TAG, "transactionSeqCounter --> " + transactionSeqCounter);
                result += transactionSeqCounter;
            } else if (cdolValue.equals("5F24")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getExpDate(), "0", (iLength * 2),
                        true, true));
            } else if (cdolValue.equals("9F1A")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getTerminalCountryCode(), "0", iLength * 2, true, true));
            } else if (cdolValue.equals("5F2A")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getTransactionCurrencyCode(), "0", iLength * 2, true,
                        true));
            } else if (cdolValue.equals("95")) {
                if (buildConfigDebug) Log.d(TAG, "TVR --> " + idTechTransaction.getTerminalVerificationResult());
                result = (result + utilsHelper.formatString(idTechTransaction
                    .getTerminalVerificationResult(), "0", iLength * 2, false,
                        false));
            } else if (cdolValue.equals("9F1B")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                    .getTerminalFloorLimit(), "0", iLength * 2, true, false));
            } else if (cdolValue.equals("9B")) {
                if (buildConfigDebug) Log.d(TAG, "TSI --> " + idTechTransaction.getTransactionStatusInformation());
                result += utilsHelper.formatString(
                    idTechTransaction.getTransactionStatusInformation(), "0",
                        iLength * 2, false, true);
            } else if (cdolValue.equals("9F34")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getCVMResults(), "0", iLength * 2, false,
                        false));
            } else if (cdolValue.equals("9F33")) {
                result = (result + utilsHelper.formatString(
                    "602000", "0", (iLength * 2), false,
                        true));
            } else if (cdolValue.equals("9F40")) {
                result = (result + utilsHelper.formatString(
                    "600000A000", "0", (iLength * 2), false, true));
            } else if (cdolValue.equals("9F06")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getAID(), "0", iLength * 2, false, false));
            } else if (cdolValue.equals("91")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getIad(), "0", iLength * 2, false,
                        false));
            } else if (cdolValue.equals("9F3C")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getTransactionCurrencyCode(), "0", iLength * 2, true,
                        true));
            } else if (cdolValue.equals("9F36")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getCounter(), "0", iLength * 2, false,
                        false));
            } else if (cdolValue.equals("9F26")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getCrypto1(), "0", iLength * 2, true,
                        false));
            } else if (cdolValue.equals("9F04")) {
                result = (result + utilsHelper.formatString(
                    idTechTransaction.getAmountAddHexa(), "0", iLength * 2,
                        false, true));
            } else if (cdolValue.equals("81")) {
                result = (result + utilsHelper.formatString(idTechTransaction
                        .getAmountHexa(), "0", iLength * 2, true, true));
            } else if (cdolValue.equals("9F1E")) {
                result = (result + utilsHelper.formatString(getsInterfaceDevSN(), "0", iLength * 2, false, false));
            } else if (cdolValue.equals("9F03")) {
                result = (result + utilsHelper.formatString(
                        UtilsHelper.validaImportes(idTechTransaction
                                .getAmountAdd()), "0", (iLength * 2), true, true));
            } else if (cdolValue.equals("9A")) {
                // The date is made only once and stored already padded to this entry's length.
                // Later DOLs in the same transaction reuse it, so every cryptogram carries the
                // same date.
                if ("".equals(idTechTransaction.getTransactionDate())) {
                    idTechTransaction.setTransactionDate(utilsHelper
                        .formatString(utilsHelper.getDate(), "0", iLength * 2,
                                true, true));
                    result = (result + idTechTransaction.getTransactionDate());
                } else {
                    result = (result + utilsHelper.formatString(idTechTransaction.getTransactionDate(), "0",
                        iLength * 2, true, true));
                }
            } else if (cdolValue.equals("8A")) {
                String formattedResponseCode = utilsHelper.formatString(idTechTransaction
                    .getAuthRespCode(), "0", (iLength * 2), false, false);
                result = result + formattedResponseCode;
                if (buildConfigDebug) {
                    Log.d(TAG, "Auth Reponse Code --> " + idTechTransaction.getAuthRespCode());
                    Log.d(TAG, "formatted --> " + formattedResponseCode);
                }
            } else if (cdolValue.equals("9F37")) {// Numero impredecible el que
                // arma.
                if (idTechTransaction.getUnpredictableNumber().equals("")) {
                    idTechTransaction.setUnpredictableNumber(utilsHelper.formatString(utilsHelper.getRandom(),
                            "0", (iLength * 2), false, false));
                    result = result + idTechTransaction.getUnpredictableNumber();
                } else {
                    result = (result + utilsHelper.formatString(idTechTransaction.getUnpredictableNumber(), "0",
                            (iLength * 2), false, false));
                }
            } else if (cdolValue.equals("9F4C")) {// random para enviar si no hay numero impredecible
                // Unlike 9F37, the random made here is not stored. Each 9F4C entry gets a fresh
                // value until a 9F37 has set one.
                if (idTechTransaction.getUnpredictableNumber().equals(""))
                    result = (result + utilsHelper.formatString(utilsHelper
                            .getRandom(), "0", (iLength * 2), false, false));
                else
                    result = (result + utilsHelper.formatString(idTechTransaction.getUnpredictableNumber(), "0",
                            (iLength * 2), false, false));
            } else if (cdolValue.equals("9F21")) {
                // Like the date, the time is made once and kept for later DOLs.
                if ("".equals(idTechTransaction.getTransactionTime())) {
                    idTechTransaction.setTransactionTime(utilsHelper.formatString(utilsHelper.getTime(), "0", iLength * 2,
                            true, true));
                    result = (result + idTechTransaction.getTransactionTime());
                } else {
                    result = (result + utilsHelper.formatString(idTechTransaction.getTransactionTime(), "0",
                        (iLength * 2), true, false));
                }
            } else {
                // A tag not listed above still takes its iLength * 2 characters, formatted from an
                // empty value.
                result = (result + utilsHelper.formatString("", "0",
                        (iLength * 2), true, false));
            }

        }
    if (buildConfigDebug) Log.d(TAG, "errorDescription --> " + getErrorDescription());
    if (buildConfigDebug) Log.d(TAG, "result --> " + result);
        return result;
    }




  /**
   * Fills track II (tag 57) only while none is stored. The first value found wins, and later
   * records do not replace it.
   */
  private boolean processTrackII(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processTrackII() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    // contains("57") is a plain substring test on the hex text, so it only narrows which responses
    // go to validTrackII.
    if ("".equals(idTechTransaction.getTrackII()) && commandResponse.contains("57")) {

      if (utilsHelper.validTrackII(commandResponse)) {
        idTechTransaction.setTrackII(this.validTAGs(commandResponse, "57"));

        if (buildConfigDebug) Log.d(TAG, "trackII --> " + idTechTransaction.getTrackII());
      }

      // Any non-zero error left in utilsHelper is copied here and makes the method return false.
      if (utilsHelper.getErrorCode() != 0) {
        setErrorCode(utilsHelper.getErrorCode());
        setErrorDescription(utilsHelper.getErrorDescription());

        bReturned = false;
      }
    }
    return bReturned;
  }

  /**
   * Reads tag 90 only while none is stored and bExtraLen is true. Always returns true.
   */
  private boolean processIssuerPubKerCert(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processIssuerPubKerCert() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
  	boolean bReturned = true;
    if (buildConfigDebug) Log.d(TAG, "cissuerPubKeyCert --> " + idTechTransaction.getIssPubKeyCert());
  	// If validTAGs yields "", the field stays empty and the next record response is searched
  	// again.
  	if ("".equals(idTechTransaction.getIssPubKeyCert()) && bExtraLen) {
        if (buildConfigDebug) Log.d(TAG, "Seek for ISSUER P KEY CERT..");
        idTechTransaction.setIssPubKeyCert(validTAGs(commandResponse, "90"));
      if (buildConfigDebug) Log.d(TAG, "cissuerPubKeyCert: " + idTechTransaction.getIssPubKeyCert());
      }
  	return bReturned;
  }

  /**
   * Tag 93 is searched only in responses longer than 200 hex chars (100 bytes), and only while
   * none is stored. Always returns true.
   */
  private boolean processSignedStaticAppData(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processSignedStaticAppData() ==");
    if (buildConfigDebug) Log.d(TAG, "before SIGNED STATIC, commandResponse --> " + commandResponse);
    boolean bReturned = true;
    if ("".equals(idTechTransaction.getSignedStaticAppData())
        && commandResponse.length() > 200) {
      idTechTransaction
          .setSignedStaticAppData(this.validTAGs(commandResponse, "93"));
      if (buildConfigDebug) Log.d(TAG, "result --> " + idTechTransaction.getSignedStaticAppData());
    }
    return bReturned;
  }



  /**
   * Reads tag 9F46 once, and only when bExtraLen is true. Always returns true.
   */
  private boolean processICCPKC(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processICCPKC() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    if ("".equals(idTechTransaction.getIccPKC()) && bExtraLen) {
      idTechTransaction.setIccPKC(this.validTAGs(commandResponse, "9F46"));

    }
    return bReturned;
  }

  /**
   * Reads tag 9F47 while none is stored, with no bExtraLen check. Always returns true.
   */
  private boolean processICCPKE(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processICCPKE() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    if ("".equals(idTechTransaction.getIccPKE())) {
      idTechTransaction.setIccPKE(this.validTAGs(commandResponse, "9F47"));

    }
    return bReturned;
  }

  /**
   * Reads tag 9F48 while none is stored. Always returns true.
   */
  private boolean processICCPKR(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processICCPKR() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    if ("".equals(idTechTransaction.getIccPKR())) {
      idTechTransaction.setIccPKR(this.validTAGs(commandResponse, "9F48"));

    }
    return bReturned;
  }

  /**
   * Reads tag 92 while none is stored. Always returns true.
   */
  private boolean processIssuerPubKeyRem(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processPubKeyRem() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    if (buildConfigDebug) Log.d(TAG, "issuerPubKeyRem --> " + idTechTransaction.getIssPubKeyRem());
    if ("".equals(idTechTransaction.getIssPubKeyRem())) {
      idTechTransaction.setIssPubKeyRem(this.validTAGs(commandResponse, "92"));
      // This log call is not gated by buildConfigDebug.
      Log.d(TAG, "cissuerPubKeyRem: " + idTechTransaction.getIssPubKeyRem());
    }
    return bReturned;
  }

  /**
   * Reads tag 9F49 while none is stored. Always returns true.
   */
  private boolean processDDOL(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processDDOL() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    if ("".equals(idTechTransaction.getDdol())) {
      idTechTransaction.setDdol(validTAGs(commandResponse, "9F49"));
    }
    return bReturned;
  }

}
