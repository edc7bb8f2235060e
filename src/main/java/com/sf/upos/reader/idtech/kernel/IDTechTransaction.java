/*
 * Holds the data of one card transaction as plain string properties, each set and read through its
 * own accessors with no parsing, validation or derived values. Nearly every field starts as an
 * empty string; the amount fields and the sequence counter start as "0", and appLabel,
 * applicationInterchangeProfile and errorDescription start as null. Related forms of a value, such
 * as amount and amountHexa or pan and maskedPAN, are separate fields that callers must keep in
 * step. The AID has no field of its own and is an alias for dedicatedFileName.
 */
package com.sf.upos.reader.idtech.kernel;

public class IDTechTransaction {
    /**
     * Amounts start as "0" rather than "", so an amount that was never set reads as zero. The
     * decimal and hex forms are stored apart and no setter converts one into the other, so setting
     * amount to "100" leaves amountHexa at "0" until it is set too.
     */
    private String amount = "0", amountHexa = "0", amountAdd = "0", amountAddHexa = "0";
    /**
     * appLabel is the one field on this line without an initializer, so getAppLabel returns null
     * until setAppLabel is called, while its neighbours return "".
     */
    private String appCurrCode = "", appCurrExp = "", appEffDate = "", appLabel, appPreferedName = "";
    private String appPriorityInd = "", appRefCurr = "", appRefCurrExp = "", appUsgCtrl = "", appVersionNum = "";
    /**
     * Has no initializer either, so it stays null until set, which callers that concatenate or
     * compare it must allow for.
     */
    private String applicationInterchangeProfile;
    private String authNumber = "", authRespCode = "", brand = "", bIN = "";
    private String cardholderVM = "";
    private String certAuthPKeyIdx = "";
    /**
     * chn and chnHexa are two independent copies in different forms, like the amount pair. counter
     * is a separate string from transactionSequenceCounter and starts as "" rather than "0".
     */
    private String chn = "", chnHexa = "", counter = "";
    /**
     * crypto1 and crypto2 are separate slots, and writing one never touches the other.
     * cryptoInfData is stored as given, with no check that it is hex.
     */
    private String crypto1 = "", crypto2 = "", cryptoInfData = "";
    private String cvmList = "", cvmResults = "";
    private String ddol = "";
    private String iad = "";
    private String expDate = "";
    /**
     * The six ICC key parts are independent strings that start empty; nothing here checks that
     * parts set together belong to one another.
     */
    private String iccPEPKC = "", iccPEPKE = "", iccPEPKR = "", iccPKC = "", iccPKE = "", iccPKR = "";
    private String issPubKeyCert = "", issPubKeyExp = "", issPubKeyRem = "", issuerActCDef = "", issuerActCDeny = "", issuerActCOnL = "";
    private String issuerAppData = "";
    private String issuerCodIdx = "";
    private String issuerCountryCd = "";
    /**
     * Results for the 71 and 72 groups are kept apart, matching the two lists held by
     * IssuerScripts, and each starts empty.
     */
    private String issScriptRes71 = "", issScriptRes72 = "";
    private String languagePref = "";
    private String lowConsOffLimit = "";
    /**
     * pan and maskedPAN are not derived from each other: setPan does not update maskedPAN, so a
     * caller that sets only pan leaves maskedPAN as "".
     */
    private String pan = "", maskedPAN = "";
    private String panSequenceNumber = "";
    private String pdol = "";
    private String respCode = "";
    private String serviceCode = "";
    private String signedStaticAppData = "";
    /**
     * tdol and tdolProcessed are separate fields, and neither setter touches the other.
     */
    private String tdol = "", tdolProcessed = "", terminalActCDef = "", terminalActCDeny = "", terminalActCOnL = "";
    private String terminalAppNumber = "";
    private String terminalFloorLimit = "";
    private String terminalType = "";
    private String terminalCountryCode = "";
    private String trackII = "", trackIIDisData = "";
    private String transactionCurrencyCode = "", transactionCurrencyExponent = "";
    private String transactionDate = "";
    /**
     * The sequence counter starts as "0", like the amounts, rather than as "".
     */
    private String transactionSequenceCounter = "0";
    private String transactionStatusInformation = "", transactionTime = "";
    private String terminalVerificationResult = "";
    private String unpredictableNumber = "";
    private String dedicatedFileName = "";
    /**
     * errorCode defaults to 0 and errorDescription to null until a setter is called, unlike
     * CryptoInfoDataHelper, which sets "" and 0 at the start of each check.
     */
    private int errorCode;
    private String errorDescription;

    /**
     * Reads dedicatedFileName, so the AID and the dedicated file name always hold the same value:
     * after setAID(x), getDedicatedFileName() returns x, and after setDedicatedFileName(y),
     * getAID() returns y.
     */
    public String getAID() {
        return getDedicatedFileName();
    }

    /**
     * Package-private, so only classes in this package can set the AID this way, while
     * setDedicatedFileName, which writes the same field, is public.
     */
    void setAID(String aid) {
        setDedicatedFileName(aid);
    }

    public String getTransactionStatusInformation() {
        return transactionStatusInformation;
    }

    public void setTransactionStatusInformation(String transactionStatusInformation) {
        this.transactionStatusInformation = transactionStatusInformation;
    }

    public String getDedicatedFileName() {
        return dedicatedFileName;
    }

    public void setDedicatedFileName(String dedicatedFileName) {
        this.dedicatedFileName = dedicatedFileName;
    }

    /**
     * May return null, since the field has no initializer.
     */
    public String getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    public void setApplicationInterchangeProfile(String applicationInterchangeProfile) {
        this.applicationInterchangeProfile = applicationInterchangeProfile;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Stores the string as given; a null or non-numeric value replaces the "0" default with no
     * check.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmountHexa() {
        return amountHexa;
    }

    /**
     * Does not touch amount, so set both when the amount changes.
     */
    public void setAmountHexa(String amountHexa) {
        this.amountHexa = amountHexa;
    }

    public String getAmountAdd() {
        return amountAdd;
    }

    public void setAmountAdd(String amountAdd) {
        this.amountAdd = amountAdd;
    }

    public String getAmountAddHexa() {
        return amountAddHexa;
    }

    public void setAmountAddHexa(String amountAddHexa) {
        this.amountAddHexa = amountAddHexa;
    }

    public String getAppCurrCode() {
        return appCurrCode;
    }

    /**
     * appCurrCode and appCurrExp are separate strings; setting one leaves the other unchanged.
     */
    public void setAppCurrCode(String appCurrCode) {
        this.appCurrCode = appCurrCode;
    }

    public String getAppCurrExp() {
        return appCurrExp;
    }

    public void setAppCurrExp(String appCurrExp) {
        this.appCurrExp = appCurrExp;
    }

    public String getAppEffDate() {
        return appEffDate;
    }

    public void setAppEffDate(String appEffDate) {
        this.appEffDate = appEffDate;
    }

    /**
     * Returns null until setAppLabel has been called.
     */
    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getAppPreferedName() {
        return appPreferedName;
    }

    /**
     * The parameter is named appPrefName but writes appPreferedName, the field read by
     * getAppPreferedName.
     */
    public void setAppPreferedName(String appPrefName) {
        this.appPreferedName = appPrefName;
    }

    public String getAppPriorityInd() {
        return appPriorityInd;
    }

    public void setAppPriorityInd(String appPriorityInd) {
        this.appPriorityInd = appPriorityInd;
    }

    public String getAppRefCurr() {
        return appRefCurr;
    }

    public void setAppRefCurr(String appRefCurr) {
        this.appRefCurr = appRefCurr;
    }

    public String getAppRefCurrExp() {
        return appRefCurrExp;
    }

    public void setAppRefCurrExp(String appRefCurrExp) {
        this.appRefCurrExp = appRefCurrExp;
    }

    public String getAppUsgCtrl() {
        return appUsgCtrl;
    }

    public void setAppUsgCtrl(String appUsgCtrl) {
        this.appUsgCtrl = appUsgCtrl;
    }

    public String getAppVersionNum() {
        return appVersionNum;
    }

    public void setAppVersionNum(String appVersionNum) {
        this.appVersionNum = appVersionNum;
    }

    public String getAuthNumber() {
        return authNumber;
    }

    public void setAuthNumber(String authNumber) {
        this.authNumber = authNumber;
    }

    public String getAuthRespCode() {
        return authRespCode;
    }

    public void setAuthRespCode(String authRespCode) {
        this.authRespCode = authRespCode;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Reads the field bIN, which starts as "" and has no link to pan unless a caller sets both.
     */
    public String getBIN() {
        return bIN;
    }

    public void setBIN(String bIN) {
        this.bIN = bIN;
    }

    public String getCardholderVM() {
        return cardholderVM;
    }

    public void setCardholderVM(String cardholderVM) {
        this.cardholderVM = cardholderVM;
    }

    public String getCertAuthPKeyIdx() {
        return certAuthPKeyIdx;
    }

    public void setCertAuthPKeyIdx(String certAuthPKeyIdx) {
        this.certAuthPKeyIdx = certAuthPKeyIdx;
    }

    public String getCHN() {
        return chn;
    }

    /**
     * Only chn changes; chnHexa keeps its earlier value until setCHNHexa is called.
     */
    public void setCHN(String chn) {
        this.chn = chn;
    }

    public String getCHNHexa(){ return chnHexa; }

    public void setCHNHexa(String chnHexa) { this.chnHexa = chnHexa; }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getCrypto1() {
        return crypto1;
    }

    /**
     * Overwrites only crypto1; crypto2 is unaffected.
     */
    public void setCrypto1(String crypto1) {
        this.crypto1 = crypto1;
    }

    public String getCrypto2() {
        return crypto2;
    }

    public void setCrypto2(String crypto2) {
        this.crypto2 = crypto2;
    }

    public String getCryptoInfData() {
        return cryptoInfData;
    }

    /**
     * Stores the value as given; nothing here checks its length or that it is hex.
     */
    public void setCryptoInfData(String cryptoInfData) {
        this.cryptoInfData = cryptoInfData;
    }

    public String getCVMList() {
        return cvmList;
    }

    public void setCVMList(String cvmList) {
        this.cvmList = cvmList;
    }

    public String getCVMResults() {
        return cvmResults;
    }

    public void setCVMResults(String cvmResults) {
        this.cvmResults = cvmResults;
    }

    public String getDdol() {
        return ddol;
    }

    public void setDdol(String ddol) {
        this.ddol = ddol;
    }

    public String getIad() {
        return iad;
    }

    public void setIad(String iad) {
        this.iad = iad;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getIccPEPKC() {
        return iccPEPKC;
    }

    public void setIccPEPKC(String iccPEPKC) {
        this.iccPEPKC = iccPEPKC;
    }

    public String getIccPEPKE() {
        return iccPEPKE;
    }

    public void setIccPEPKE(String iccPEPKE) {
        this.iccPEPKE = iccPEPKE;
    }

    public String getIccPEPKR() {
        return iccPEPKR;
    }

    public void setIccPEPKR(String iccPEPKR) {
        this.iccPEPKR = iccPEPKR;
    }

    public String getIccPKC() {
        return iccPKC;
    }

    public void setIccPKC(String iccPKC) {
        this.iccPKC = iccPKC;
    }

    public String getIccPKE() {
        return iccPKE;
    }

    public void setIccPKE(String iccPKE) {
        this.iccPKE = iccPKE;
    }

    public String getIccPKR() {
        return iccPKR;
    }

    public void setIccPKR(String iccPKR) {
        this.iccPKR = iccPKR;
    }

    public String getIssPubKeyCert() {
        return issPubKeyCert;
    }

    public void setIssPubKeyCert(String issPubKeyCert) {
        this.issPubKeyCert = issPubKeyCert;
    }

    public String getIssPubKeyExp() {
        return issPubKeyExp;
    }

    public void setIssPubKeyExp(String issPubKeyExp) {
        this.issPubKeyExp = issPubKeyExp;
    }

    public String getIssPubKeyRem() {
        return issPubKeyRem;
    }

    public void setIssPubKeyRem(String issPubKeyRem) {
        this.issPubKeyRem = issPubKeyRem;
    }

    public String getIssuerActCDef() {
        return issuerActCDef;
    }

    public void setIssuerActCDef(String issuerActCDef) {
        this.issuerActCDef = issuerActCDef;
    }

    public String getIssuerActCDeny() {
        return issuerActCDeny;
    }

    public void setIssuerActCDeny(String issuerActCDeny) {
        this.issuerActCDeny = issuerActCDeny;
    }

    public String getIssuerActCOnL() {
        return issuerActCOnL;
    }

    public void setIssuerActCOnL(String issuerActCOnL) {
        this.issuerActCOnL = issuerActCOnL;
    }

    public String getIssuerAppData() {
        return issuerAppData;
    }

    public void setIssuerAppData(String issuerAppData) {
        this.issuerAppData = issuerAppData;
    }

    public String getIssuerCodIdx() {
        return issuerCodIdx;
    }

    public void setIssuerCodIdx(String issuerCodIdx) {
        this.issuerCodIdx = issuerCodIdx;
    }

    public String getIssuerCountryCd() {
        return issuerCountryCd;
    }

    public void setIssuerCountryCd(String issuerCountryCd) {
        this.issuerCountryCd = issuerCountryCd;
    }

    public String getIssScriptRes71() {
        return issScriptRes71;
    }

    /**
     * Writes only the 71 result; issScriptRes72 keeps its own value.
     */
    public void setIssScriptRes71(String issScriptRes71) {
        this.issScriptRes71 = issScriptRes71;
    }

    public String getIssScriptRes72() {
        return issScriptRes72;
    }

    public void setIssScriptRes72(String issScriptRes72) {
        this.issScriptRes72 = issScriptRes72;
    }

    public String getLanguagePref() {
        return languagePref;
    }

    public void setLanguagePref(String languagePref) {
        this.languagePref = languagePref;
    }

    public String getLowConsOffLimit() {
        return lowConsOffLimit;
    }

    public void setLowConsOffLimit(String lowConsOffLimit) {
        this.lowConsOffLimit = lowConsOffLimit;
    }

    public String getPan() {
        return pan;
    }

    /**
     * Does not fill in maskedPAN, so setMaskedPAN must be called separately.
     */
    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public String getPanSequenceNumber() {
        return panSequenceNumber;
    }

    public void setPanSequenceNumber(String panSequenceNumber) {
        this.panSequenceNumber = panSequenceNumber;
    }

    public String getPdol() {
        return pdol;
    }

    public void setPdol(String pdol) {
        this.pdol = pdol;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getSignedStaticAppData() {
        return signedStaticAppData;
    }

    public void setSignedStaticAppData(String signedStaticAppData) {
        this.signedStaticAppData = signedStaticAppData;
    }

    public String getTdol() {
        return tdol;
    }

    public void setTdol(String tdol) {
        this.tdol = tdol;
    }

    public String getTdolProcessed() {
        return tdolProcessed;
    }

    /**
     * Writes only tdolProcessed; tdol keeps its own value.
     */
    public void setTdolProcessed(String tdolProcessed) {
        this.tdolProcessed = tdolProcessed;
    }

    public String getTerminalActCDef() {
        return terminalActCDef;
    }

    /**
     * Each of the three terminal action strings, and each of the three issuer ones, is set on its
     * own; none is derived from another.
     */
    public void setTerminalActCDef(String terminalActCDef) {
        this.terminalActCDef = terminalActCDef;
    }

    public String getTerminalActCDeny() {
        return terminalActCDeny;
    }

    public void setTerminalActCDeny(String terminalActCDeny) {
        this.terminalActCDeny = terminalActCDeny;
    }

    public String getTerminalActCOnL() {
        return terminalActCOnL;
    }

    public void setTerminalActCOnL(String terminalActCOnL) {
        this.terminalActCOnL = terminalActCOnL;
    }

    public String getTerminalAppNumber() {
        return terminalAppNumber;
    }

    public void setTerminalAppNumber(String terminalAppNumber) {
        this.terminalAppNumber = terminalAppNumber;
    }

    public String getTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    public void setTerminalFloorLimit(String terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public void setTerminalCountryCode(String terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public String getTrackII() {
        return trackII;
    }

    public void setTrackII(String trackII) {
        this.trackII = trackII;
    }

    /**
     * trackII and trackIIDisData are separate; setting one never changes the other.
     */
    public String getTrackIIDisData() {
        return trackIIDisData;
    }

    public void setTrackIIDisData(String trackIIDisData) {
        this.trackIIDisData = trackIIDisData;
    }

    public String getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    /**
     * The currency code and exponent are two strings, updated independently.
     */
    public void setTransactionCurrencyCode(String transactionCurrencyCode) {
        this.transactionCurrencyCode = transactionCurrencyCode;
    }

    public String getTransactionCurrencyExponent() {
        return transactionCurrencyExponent;
    }

    public void setTransactionCurrencyExponent(String transactionCurrencyExponent) {
        this.transactionCurrencyExponent = transactionCurrencyExponent;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    /**
     * transactionDate and transactionTime are separate strings; nothing here formats or checks
     * them.
     */
    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionSequenceCounter() {
        return transactionSequenceCounter;
    }

    /**
     * Replaces the "0" default; the counter is a string, so nothing here increments it.
     */
    public void setTransactionSequenceCounter(String transactionSequenceCounter) {
        this.transactionSequenceCounter = transactionSequenceCounter;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public String getTerminalVerificationResult() {
        return terminalVerificationResult;
    }

    /**
     * Stored as given; nothing here reads individual bits of it.
     */
    public void setTerminalVerificationResult(String terminalVerificationResult) {
        this.terminalVerificationResult = terminalVerificationResult;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    /**
     * Returns 0 until setErrorCode is called.
     */
    public int getErrorCode(){ return errorCode; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    /**
     * Returns null, not "", until setErrorDescription is called.
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
