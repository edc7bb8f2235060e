package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.IUniPayReader;
import java.util.SortedMap;

public class IDTechKernel {
    private static final String TAG = IDTechKernel.class.getSimpleName();
    /**
     * Gates only the Log.d calls; the Log.v and Log.e calls in sendExternalAuthenticate always
     * log.
     */
    private static boolean buildConfigDebug = false;
    /**
     * 9F38 is the EMV PDOL tag.
     */
    private static String getPdol() {
        return "9F38";
    }
    private int configID;
    /** Long Short List */
    private boolean[] arrAIDMultiple;
    /** Application Identifier */
    private String[] arrAID;
    /** Brand Constants */
    private String[] arrBrand;
    private boolean isFinishDayHour;
    private String globalDate;

    /**
     * Only an empty globalDate picks the device date; any other value is taken as the transaction
     * date, and the 23:59 rollover below still applies to either.
     */
    private void setTransactionDateValues() {
        if (buildConfigDebug)
            Log.d(TAG, "== setTransactionDateValues() ==");

        // Sets transactionDate value, from globalDate when one is given
        if ("".equals(globalDate))
            idTechTransaction.setTransactionDate(utilsHelper.getDate());
        else
            idTechTransaction.setTransactionDate(globalDate);

        // Sets Transaction Time value
        if (isFinishDayHour)
            // Set a finish hour (23:59)
            idTechTransaction.setTransactionTime("235900");
        else
            idTechTransaction.setTransactionTime(utilsHelper.getTime());
        // From 23:59 on the transaction moves to the start of the next day
        if (idTechTransaction.getTransactionTime().startsWith("2359")) {
            // isFinishDayHour always sets "235900", so a finish-hour transaction is always
            // recorded as 000000 on the day after the chosen date.
            idTechTransaction.setTransactionTime("000000");
            idTechTransaction.setTransactionDate(UtilsHelper.getNextDay(idTechTransaction.getTransactionDate()));
        }
        if (buildConfigDebug)
            Log.d(TAG, "transactionDate --> " + idTechTransaction.getTransactionDate());
        if (buildConfigDebug)
            Log.d(TAG, "transactionTime --> " + idTechTransaction.getTransactionTime());
    }

    /**
     * Every array and global value is replaced from a ConfigHelper built for the current configID,
     * so configID must be set and idTechTransaction created before this runs.
     */
    private void retrieveConfigurationInitialValues() {
        if (buildConfigDebug)
            Log.d(TAG, "== retrieveConfigurationInitialValues() ==");

        ConfigHelper configHelper = new ConfigHelper(configID);
        // Long Short List
        arrAIDMultiple = configHelper.getArrAIDMultiple();
        // End Long Short List
        // Application Identifier
        arrAID = configHelper.getArrAID();
        // End Application Identifier
        // Brand Constants
        arrBrand = configHelper.getArrBrand();
        // End Brand Constants
        // Global Data Section
        idTechTransaction.setTerminalActCDef(configHelper.getsTermActCDef());
        idTechTransaction.setTerminalActCDeny(configHelper.getsTermActCDeny());
        idTechTransaction.setTerminalActCOnL(configHelper.getsTermActCOnL());
        idTechTransaction.setTerminalCountryCode(configHelper.getsTermCountryC());
        idTechTransaction.setTerminalFloorLimit(configHelper.getsTermFloorLimit());
        idTechTransaction.setTransactionCurrencyExponent(configHelper.getsTXNCurrExp());
        idTechTransaction.setTerminalAppNumber(configHelper.getsAppVernNum());
        idTechTransaction.setTransactionCurrencyCode(configHelper.getsTXNCurrCode());
        // End Global Data Section
    }

    private String commandResponse;
    private String sInterfaceDevSN;
    private int errorCode;
    private String errorDescription;

    private IUniPayReader myUniPayReader = null;
    private IDTechTransaction idTechTransaction;
    private boolean bPerformFallback = false;
    private TerminalCapabilities termCap;
    private boolean FindCVMlist = false;

    private boolean bGenCrypto = false; // The AC has been generated?
    private boolean bFinaliceTran = false; // true if we have finished transaction

    private String sUppConsOffLimit = ""; // there is a limit of the offline authentication in the User Control Parameters

    public int getErrorCode() {
        return this.errorCode;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    private void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    private int iCommands = 0;
    private String[] sCommands;

    private int getCommandCounter() {
        return iCommands;
    }

    private void setiCommands(int iCommands) {
        this.iCommands = iCommands;
    }

    private String[] getCommands() {
        return sCommands;
    }

    private void setsCommands(String[] sCommands) {
        this.sCommands = sCommands;
    }

    private boolean isCdol1 = false;
    private boolean isCdol2 = false;
    private SortedMap<Integer, String> smCDOL1;
    private SortedMap<Integer, String> smCDOL2;

    private boolean isCDOL1() {
        return isCdol1;
    }
    private void setCDOL1(boolean isCDOL1) {
        isCdol1 = isCDOL1;
    }
    private boolean isCDOL2() {
        return isCdol2;
    }
    private void setCDOL2(boolean isCDOL2) {
        this.isCdol2 = isCDOL2;
    }

    public SortedMap<Integer, String> getSmCDOL1() {
        return smCDOL1;
    }

    public SortedMap<Integer, String> getSmCDOL2() {
        return smCDOL2;
    }

    /**
     * 8C and 8D are the EMV CDOL1 and CDOL2 tags.
     */
    public String getCdol1() {
        return "8C";
    }
    public String getCdol2() {
        return "8D";
    }

    private boolean bSwipeCard = false;

    public boolean isbSwipeCard() {
        return bSwipeCard;
    }
    private void setIsSwipeCard(boolean bSwipeCard) {
        this.bSwipeCard = bSwipeCard;
    }

    public String getsUppConsOffLimit() {
        return sUppConsOffLimit;
    }
    private void setsUppConsOffLimit(String sUppConsOffLimit) {
        this.sUppConsOffLimit = sUppConsOffLimit;
    }

    private boolean isFindCVMlist() {
        return FindCVMlist;
    }

    private void setFindCVMlist(boolean findCVMlist) {
        FindCVMlist = findCVMlist;
    }

     public boolean isFinaliceTran() {
        return bFinaliceTran;
    }

    private void setFinaliceTran(boolean bFinaliceTran) {
        this.bFinaliceTran = bFinaliceTran;
    }

    /**
     * Reports the stored flag only; the Log.d output appears only when buildConfigDebug is on.
     */
    public boolean haveBeenGeneneratedCrypto() {
        if (buildConfigDebug)
            Log.d(TAG, "== haveBeenGeneneratedCrypto() ==");
        if (buildConfigDebug)
            Log.d(TAG, "bGenCrypto --> " + bGenCrypto);
        return bGenCrypto;
    }

    private void setbGenCrypto(boolean bGenCrypto) {
        this.bGenCrypto = bGenCrypto;
    }

    /**
     * Builds the External Authenticate APDU with Lc as the IAD byte count, e.g. an IAD of 16 hex
     * characters gives 8 bytes. Returns false only when the exchange itself fails; a refused
     * status word still returns true and is recorded in the TVR.
     */
    private boolean sendExternalAuthenticate() {
        ///////////////////////////////////////////////////////////////////////////////
        // Run External Authenticate for mutual authentication, save TVR B5b7, TSIB1b5
        ///////////////////////////////////////////////////////////////////////////////
        String comando = "00820000" +
                UtilsHelper.toHex(idTechTransaction.getIad().length() / 2) +
                idTechTransaction.getIad();
        Log.v(TAG, "Mi comando hasta el momento es: " + comando);
        if (exchangeAPDU(comando, 50)) {
            // The status word is the last four hex characters, so the response must hold at least
            // four characters.
            String sRespTemp = commandResponse.substring(commandResponse.length() - 4);
            // The TSI bit is set as soon as the card answers, whatever the status word.
            termCap.setTSIB1b5(true);
            if (sRespTemp.contains("9000")) {
                termCap.setTVRB5b7(false);
                if (buildConfigDebug)
                    Log.d(TAG, "Todo esta OK");
            } else {
                Log.e(TAG, "Fallo el external authenticate, lo indica en el TVR");
                termCap.setTVRB5b7(true);
            }
        } else {
            setTranError(-80, true, false, "Error al ejecutar el External Autenticate");
            return false;
        }
        return true;
    }

    public boolean isbPerformFallback() {
        return bPerformFallback;
    }

    private void setbPerformFallback(boolean bPerformFallback) {
        this.bPerformFallback = bPerformFallback;
    }

    public String getsInterfaceDevSN() {
        return sInterfaceDevSN;
    }

    private final UtilsHelper utilsHelper;
    public boolean isReaderConnected() {
        boolean bRes;
        // A missing reader counts as not connected instead of failing.
        if (myUniPayReader == null)
            bRes = false;
        else
            bRes = myUniPayReader.isReaderConnected();
        if (buildConfigDebug)
            Log.d(TAG, "isReaderConnected() ? " + bRes);
        return bRes;
    }

    public void startAutoConfig(HALReaderCallback readerCallback, int XmlID) {
        if (buildConfigDebug)
            Log.d(TAG, "== startAutoConfig() ==");
        // Unlike isReaderConnected, this has no null check, so a reader must be assigned before it
        // is called.
        myUniPayReader.startAutoConfig(readerCallback, XmlID);
    }
}
