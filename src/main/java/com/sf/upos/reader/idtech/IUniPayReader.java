/*
 * Declares the operations of a card reader wrapper: power and connection control, listener
 * registration, configuration through an XML file or an auto-config run, magnetic-stripe swipe
 * control, APDU exchange, serial number retrieval, and device, version and error information.
 * Swipes take an IDTechTransaction, and auto-config takes a HALReaderCallback with a raw resource
 * id.
 */
package com.sf.upos.reader.idtech;

import IDTech.MSR.XMLManager.StructConfigParameters;

import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.kernel.IDTechTransaction;

public interface IUniPayReader {

    void connectWithProfile(StructConfigParameters paramStruct);

    String getCommandResponse();

    int getErrorCode();

    String getErrorCode(byte[] data);

    String getErrorDescription();

    String getInfoManufacture();

    String getInfoModel();

    String getSDKVersionInfo();

    String getXMLVersionInfo();

    /**
     * @return true if the reader is connected, otherwise false
     */
    boolean isReaderConnected();

    void loadingConfigurationXMLFile(boolean enable);

    void registerListen();

    void release();

    boolean sendCommandCancelSwipingMSRCard();

    boolean sendCommandEnableSwipingMSRCard();

    boolean sendCommandExchangeAPDUPlaintext(byte[] command);

    void sendCommandGetSerialNumber();

    /**
     * The serial read by sendCommandGetSerialNumber.
     */
    String getsInterfaceDevSN();

    void setVerboseLoggingEnable(boolean enable);

    /**
     * This and loadingConfigurationXMLFile form the same pair of calls IDTechLoadProfile makes on
     * a UniPayReader, path first.
     */
    void setXMLFileNameWithPath(String path);

    boolean startAutoConfig(HALReaderCallback callback, int rawXmlID);

    boolean startSwipeCard();

    void stopSwipeCard();

    boolean swipeCard(IDTechTransaction transaction);

    boolean turnOffReader();

    boolean turnOnReader();

    void unregisterListen();
}
