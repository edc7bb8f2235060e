package com.zallatia.unipay;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

import com.zallatia.unimagsdk.UMLog;
import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.UniMagManager.TaskStartRet;
import com.zallatia.unimagsdk.UniMagManager.TaskType;
import com.zallatia.unipay.usb.UniPayErrorCodeInfo;

/**
 * The UniPayReader controls an attached UniPayReader and reports its events
 * to a {@link UniPayReaderMsg} implementor.
 */
public class UniPayReader {

    /**
     * Every operation and every piece of state goes through this one manager. The field is final,
     * so a UniPayReader stays bound to the manager built in its constructor.
     */
    private final UniMagManager _umMan;

    /**
     * The message implementor is handed straight to the manager, which delivers all callbacks;
     * this class never calls it. Connecting with a command starts out enabled, so call
     * setConnectReaderWithCommand(false) before connecting to use the other mode.
     */
    public UniPayReader(UniPayReaderMsg uniPayMsg, Context contex) {
        _umMan = new UniMagManager(uniPayMsg, contex);
        _umMan.setCfg_connectReaderWithCommand(true); // default to true
    }

    public void registerListen() {
        _umMan.listener_register();
    }

    public void unregisterListen() {
        _umMan.listener_unregister();
    }

    public void release() {
        // Because _umMan cannot be replaced, creating a new UniPayReader is the only way to get a
        // new manager after this call.
        _umMan.release();
    }

    /**
     * Gets the SDK version.
     *
     * @return The version as a string
     */
    public String getSDKVersionInfo() {
        return _umMan.getInfo_SDKVersionString();
    }

    /**
     * Gets the version of the loaded configuration XML.
     *
     * @return The version as a string
     */
    public String getXMLVersionInfo() {
        return _umMan.getInfo_loadedXmlVersion();
    }

    /**
     * Gets the manufacturer info.
     *
     * @return The manufacturer as a string
     */
    public String getInfoManufacture() {
        return _umMan.getInfo_Manufacturer();
    }

    /**
     * Gets the model info.
     *
     * @return The model as a string
     */
    public String getInfoModel() {
        return _umMan.getInfo_Model();
    }

    /*************************************************
     * Developer APIs
     *************************************************/

    /*************************************************
     * set the enable for verbose logging
     *
     * @param enable
     */
    public void setVerboseLoggingEnable(boolean enable) {
        _umMan.log_setEnableVerbose(enable);
    }

    /*************************************************
     * set the enable for log to file
     *
     * @param enable
     */
    public void setSaveLogEnable(boolean enable) {
        _umMan.log_setEnableSave(enable);
    }

    /*************************************************
     * Delete all log files
     *
     * @return the result of the deletion
     */
    public int deleteLogs() {
        return _umMan.log_delete();
    }

    /*************************************************
     * Write the specified message into log file.
     *
     * @param msg The message to be wrote into log file
     */
    public void WriteLogIntoFile(String msg) {
        // This goes straight to UMLog with the fixed tag sdkclient rather than through the
        // manager, so _umMan plays no part in it.
        UMLog.i("sdkclient", msg);
    }

    /*************************************************
     * Sets up the path and filename of the XML configuration file of the
     * attached reader.
     *
     * @param filePathName the name and path to the XML file
     */
    public void setXMLFileNameWithPath(String filePathName) {
        _umMan.config_setPath(filePathName);
    }

    /*************************************************
     * Only load the configuration file
     *
     * @param forceLoading passed on to the configuration loader
     * @return true for loading successfully, other false is returned
     */
    public boolean loadingConfigurationXMLFile(boolean forceLoading) {
        return _umMan.config_load(forceLoading);
    }

    /**
     * Connects a UniMag reader with the specified parameters
     */
    public boolean connectWithProfile(StructConfigParameters profile) {
        // The connect task is started only if the manager accepts the profile. True means the task
        // was started, not that the reader is connected; isReaderConnected and
        // onReceiveMsgConnected report the outcome.
        if (_umMan.setCfg_config(profile)) {
            TaskStartRet taskRet = _umMan.task_start_connect();
            // Any TaskStartRet other than SUCCESS becomes false, so the reason a start was refused
            // never reaches the caller. The task-start methods below follow the same rule.
            if (TaskStartRet.SUCCESS == taskRet) {
                return true;
            }
        }
        return false;
    }

    /*************************************************
     * Sets the option of connecting reader with sending command.
     *
     * @param connectReaderWithCommand true for connecting reader with sending
     * command
     */
    public void setConnectReaderWithCommand(boolean connectReaderWithCommand) {
        _umMan.setCfg_connectReaderWithCommand(connectReaderWithCommand);
    }

    /**
     * Return the connection state of the attached UniPayReader.
     *
     * @return true if the reader is connected, else false
     */
    public boolean isReaderConnected() {
        return _umMan.getState_isConnected();
    }

    /**
     * Starts the swipe card task
     *
     * @return true if the task was started
     */
    public boolean startSwipeCard() {
        TaskStartRet r = _umMan.task_start_swipe();
        return TaskStartRet.SUCCESS == r;
    }

    /**
     * Stops the swipe card task
     */
    public void stopSwipeCard() {
        // Only a running swipe task is stopped. With no task, or a different one such as a command
        // or auto-config, this does nothing.
        if (_umMan.getState_getRunningTask() == TaskType.Swipe)
            _umMan.task_stop();
    }

    /**
     * Return if the swipe card task is running
     *
     * @return true if the swipe task is running
     */
    public boolean isSwipeCardRunning() {
        return _umMan.getState_getRunningTask() == TaskType.Swipe;
    }

    /**
     * Sets the timeout of swiping card
     *
     * @param timeoutSeconds The value of timeout
     * @return true for set successfully
     */
    public boolean setTimeoutOfSwipeCard(int timeoutSeconds) {
        return _umMan.setCfg_swipeTimeout(timeoutSeconds);
    }

    /**
     * Same as {@link #startSwipeCard()}.
     *
     * @return true if the task was started
     */
    public boolean testSwipeCard() {
        // This starts an ordinary swipe task, so isSwipeCardRunning, stopSwipeCard and
        // stopTestSwipeCard treat it the same as one begun by startSwipeCard.
        return startSwipeCard();
    }

    /**
     * Same as {@link #stopSwipeCard()}.
     */
    public void stopTestSwipeCard() {
        stopSwipeCard();
    }

    /**
     * Every sendCommand method funnels through here. The hex text is wrapped by Common.makeCommand
     * before the task starts. commandID must be the cmd* constant for that command, because the
     * result callback identifies the command by that value. True only means the command task
     * started; the reader's reply arrives later through onReceiveMsgCommandResult.
     */
    private boolean sendCommand_helper(final String command, final int commandID) {
        TaskStartRet r = _umMan.task_start_command(Common.makeCommand(command), commandID);
        return r == TaskStartRet.SUCCESS;
    }

    /**
     * Enable the attached UniPayReader to swipe an MSR card.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandEnableSwipingMSRCard() {
        // The command strings in these methods are fixed hex text. Each must stay paired with its
        // own cmd* ID, or results would be reported under the wrong command.
        return sendCommand_helper("73465130", UniPayReaderMsg.cmdEnableSwipingMSRCard);
    }

    /**
     * Cancels a previously sent command to enable swiping of an MSR card
     *
     * @return true if the command was sent
     */
    public boolean sendCommandCancelSwipingMSRCard() {
        return sendCommand_helper("734619", UniPayReaderMsg.cmdCancelSwipingMSRCard);
    }

    /**
     * Sends a command to review the reader's MSR configuration
     *
     * @return true if the command was sent
     */
    public boolean sendCommandReviewMSRSettings() {
        return sendCommand_helper("735200", UniPayReaderMsg.cmdReviewMSRSetting);
    }

    /**
     * Sends a command to restore the reader's MSR configuration to its default
     * values
     *
     * @return true if the command was sent
     */
    public boolean sendCommandDefaultMSRSettings() {
        return sendCommand_helper("735300", UniPayReaderMsg.cmdDefaultMSRSetting);
    }

    /**
     * Sends a command to set the specified command setting.
     *
     * @param setting The command setting to set
     * @param value The value of the setting
     * @return true if the command was sent
     */
    public boolean sendCommandSetCommonSetting(byte setting, byte value) {
        // Each byte argument is wrapped in a one-element array because the hex helper takes
        // byte[]. The string is built as the prefix, then setting, then the literal 01, then
        // value, in that order.
        byte[] b = {
            setting
        };
        byte[] bForValue = {
            value
        };
        return sendCommand_helper(
            "735301" + Common.getHexStringFromBytes(b) + "01" + Common.getHexStringFromBytes(bForValue),
            UniPayReaderMsg.cmdSetOtherCommonSetting);
    }

    /**
     * Sends a command to get the specified command setting.
     *
     * @param setting The command setting to get
     * @return true if the command was sent
     */
    public boolean sendCommandGetCommonSetting(byte setting) {
        // This uses the same one-byte wrapping as the setter, but only the setting byte follows
        // the prefix.
        byte[] b = {
            setting
        };
        return sendCommand_helper("735201" + Common.getHexStringFromBytes(b),
            UniPayReaderMsg.cmdGetOtherCommonSetting);
    }

    /**
     * Sends a command to review the audio jack settings.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandReviewAudioJackSettings() {
        return sendCommand_helper("7d5200", UniPayReaderMsg.cmdReviewAudioJackSetting);
    }

    /**
     * Sends a command to review the audio jack baud rate and level
     *
     * @return true if the command was sent
     */
    public boolean sendCommandGetAudioJackBaudRate_Level() {
        return sendCommand_helper("7d520141", UniPayReaderMsg.cmdGetAudioJackBaudRate_Level);
    }

    /**
     * Sends a command to get the attached reader's version.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandGetVersion() {
        return sendCommand_helper("7831", UniPayReaderMsg.cmdGetVersion);
    }

    /**
     * Sends a command to get the attached reader's serial number.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandGetSerialNumber() {
        return sendCommand_helper("784602", UniPayReaderMsg.cmdGetSerialNumber);
    }

    /**
     * Sends a command to get the attached reader's model number.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandGetModelNumber() {
        return sendCommand_helper("784620", UniPayReaderMsg.cmdGetModelNumber);
    }

    /**
     * Sends a command to reset the attached reader.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandReset() {
        return sendCommand_helper("784649", UniPayReaderMsg.cmdReset);
    }

    /**
     * Sends a command to power on the attached reader's ICC.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandPowerOnICC() {
        return sendCommand_helper("72466E", UniPayReaderMsg.cmdPowerOnICC);
    }

    /**
     * Sends a command to power off the attached reader's ICC.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandPowerOffICC() {
        return sendCommand_helper("72464D", UniPayReaderMsg.cmdPowerOffICC);
    }

    /**
     * Sends a command to request the attached reader's ICC status.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandGetICCStatus() {
        return sendCommand_helper("724624", UniPayReaderMsg.cmdGetICCStatus);
    }

    /**
     * Sends a command to exchange (C-)APDU data in plaintext.
     *
     * @param data The plaintext APDU data
     * @return true if the command was sent
     */
    public boolean sendCommandExchangeAPDUPlaintext(byte[] data) {
        // The caller's bytes are appended after the fixed prefix as given; this method checks
        // neither their length nor their content.
        return sendCommand_helper("724641" + Common.getHexStringFromBytes(data), UniPayReaderMsg.cmdExchangeAPDUPlaintext);
    }

    /**
     * Sends a command to exchange (C-)APDU data in encrypted form.
     *
     * @param data The APDU data
     * @return true if the command was sent
     */
    public boolean sendCommandExchangeAPDUEncrytion(byte[] data) {
        // This differs from the plaintext exchange only in its prefix and command ID. No
        // encryption of data is done in this method.
        return sendCommand_helper("724661" + Common.getHexStringFromBytes(data), UniPayReaderMsg.cmdExchangeAPDUEncrytion);
    }

    /**
     * Sends a command to set the ICC key type of DUKPT.
     *
     * @param keyType The key type
     * @return true if the command was sent
     */
    public boolean sendCommandSetICCKeyTypeOfDUKPT(byte keyType) {
        // keyType is wrapped in a one-byte array and appended, unchanged, after the fixed prefix.
        byte[] b = {
            keyType
        };
        return sendCommand_helper("7253010101" + Common.getHexStringFromBytes(b), UniPayReaderMsg.cmdSetICCKeyTypeOfDUKPT);
    }

    /**
     * Sends a command to request the ICC key type of DUKPT.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandGetICCKeyTypeOfDUKPT() {
        return sendCommand_helper("72520101", UniPayReaderMsg.cmdGetICCKeyTypeOfDUKPT);
    }

    /**
     * Sends a command to set the ICC encryption mode of DUKPT.
     *
     * @param mode The encryption mode
     * @return true if the command was sent
     */
    public boolean sendCommandSetICCEncryptionModeOfDUKPT(byte mode) {
        byte[] b = {
            mode
        };
        return sendCommand_helper("7253010201" + Common.getHexStringFromBytes(b),
            UniPayReaderMsg.cmdSetICCEncryptionModeOfDUKPT);
    }

    /**
     * Sends a command to request the ICC encryption mode of DUKPT.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandGetICCEncryptionModeOfDUKPT() {
        return sendCommand_helper("72520102", UniPayReaderMsg.cmdGetICCEncryptionModeOfDUKPT);
    }

    /**
     * Sends a command to set the ICC group options to their default values.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandDefaultICCGroupSetting() {
        return sendCommand_helper("725300", UniPayReaderMsg.cmdDefaultICCGroupSetting);
    }

    /**
     * Sends a command to review the ICC group options.
     *
     * @return true if the command was sent
     */
    public boolean sendCommandReviewICCGroupSetting() {
        return sendCommand_helper("725200", UniPayReaderMsg.cmdReviewICCGroupSetting);
    }

    /**
     * This uses its own manager task instead of the command helper, so this class supplies no hex
     * string and no cmd* ID.
     */
    public boolean testCommand() {
        TaskStartRet r = _umMan.task_start_commandTest();
        return r == TaskStartRet.SUCCESS;
    }

    /**
     * Starts an auto-config operation for the attached reader.
     *
     * @param autoSetting not used
     */
    public boolean startAutoConfig(boolean autoSetting) {
        // A null file name is passed; what null selects is decided by task_start_autoConfig.
        return startAutoConfig(null, autoSetting);
    }

    /**
     * Success only means the task started. Completion and progress arrive through
     * onReceiveMsgAutoConfigCompleted and onReceiveMsgAutoConfigProgress.
     */
    public boolean startAutoConfig(String strXMLFilename, boolean autoSetting) {
        TaskStartRet r = _umMan.task_start_autoConfig(strXMLFilename);
        return r == TaskStartRet.SUCCESS;
    }

    public void setTestModelForAutoConfig(boolean testMode) {
    }

    /**
     * Stops any running auto-config operation.
     */
    public void stopAutoConfig() {
        // The guard is the same as in stopSwipeCard: only an auto-config task is stopped.
        if (_umMan.getState_getRunningTask() == TaskType.AutoConfig)
            _umMan.task_stop();
    }

    /**
     * Gets the currently attached reader type. If it is not yet known, a task
     * to determine it is started and UNKNOWN is returned.
     *
     * @return {@link ReaderType} enum value
     */
    public ReaderType getAttachedReaderType() {
        // A null type means the manager has not determined it yet. In that case a detection task
        // is started and UNKNOWN is returned, so this method never returns null and callers must
        // ask again later. Each call made while the type is still null tries to start another
        // detection task, and whether that start succeeded is not reported.
        ReaderType currentType = _umMan.getState_readerType();
        if (currentType == null) {
            _umMan.task_start_getReaderType();
            currentType = ReaderType.UNKNOWN;
        }
        return currentType;
    }

    /**
     * Gets the current reader support for the given reader type.
     *
     * @param type The {@link ReaderType} enum value of the reader to query
     * support for
     * @return {@link SupportStatus} enum value indicating support for the
     * specified reader type
     */
    public SupportStatus getSupportStatus(ReaderType type) {
        return _umMan.getInfo_supportStatus(type);
    }

    /**
     * Gets the current reader support for the UM_II reader type.
     */
    public SupportStatus getSupportStatus() {
        // This always asks about UM_II, whatever reader is actually attached.
        return _umMan.getInfo_supportStatus(ReaderType.UM_II);
    }

    /**
     * Extracts the error code from a command response {@code byte[]}.
     *
     * @param commandResponse The command response to extract an error from
     * @return A string containing the error code
     */
    public String getErrorCode(byte[] commandResponse) {
        return UniPayErrorCodeInfo.getErrorCode(commandResponse);
    }

    /**
     * Defines the types of reader.
     */
    public static enum ReaderType {
        /**
         * Reader type has not been determined
         */
        UNKNOWN,
        /**
         * UniMag or Pro
         */
        UM_OR_PRO,
        /**
         * UniMag
         */
        UM,
        /**
         * UniMag Pro
         */
        UM_PRO,
        /**
         * UniMag II
         */
        UM_II,
        /**
         * Shuttle
         */
        SHUTTLE,
        /**
         * UniPay
         */
        UNIPAY;
    }

    /**
     * Defines the types of reader support.
     */
    public static enum SupportStatus {
        /**
         * The reader type is unsupported.
         */
        UNSUPPORTED,
        /**
         * The reader type is supported.
         */
        SUPPORTED,
        /**
         * The reader type may be supported.
         */
        MAYBE_SUPPORTED;
    }
}
