/*
 * Runs one EMV chip-card transaction through a UniPay reader by exchanging hex APDUs and keeping
 * the transaction's state in fields. readEMV calls asyncReadCard, which resets state, loads
 * configuration and powers the card. It then picks an application (findCardAID, with a dialog when
 * several match), sends GET PROCESSING OPTIONS (getChallenge, getChallengeCommand) and reads every
 * AFL record (sweepFiles). After that it applies processing restrictions, CVM, terminal action
 * analysis and risk management, and requests the first cryptogram with genCryptoOne.
 * retrieveCryptoTwo finishes later with external authentication, issuer scripts, the second
 * GENERATE AC and power-off. Steps talk through commandResponse, errorCode/errorDescription,
 * bFinaliceTran, bGenCrypto and cryptoTypeCode, so most methods must run in this order on one
 * thread.
 */
package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.IDTechHALReaderImpl;
import com.sf.upos.reader.idtech.IUniPayReader;
import com.sf.upos.reader.idtech.TrackParser;
import com.sf.upos.reader.idtech.UniPayReaderAudio;
import com.sf.upos.reader.idtech.UniPayReaderUsb;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase para lectura de tarjetas EMV, se usan los lectores UniPay
 * del fabricante ID Tech
 *
 * <p>Runs EMV application selection and the first GENERATE AC over hex APDUs. commandResponse always
 * holds the last card reply as hex, status word included, and every step reports through the
 * shared error code and description.
 *
 * <p>Holds one transaction's state in fields, and cleanAttributes resets it. Methods report failure
 * through the error code, the description and the finish flags as well as their boolean result.
 *
 * <p>Runs terminal-side EMV steps for one card session: sweeping records, processing restrictions,
 * terminal risk management and terminal action analysis. State lives in fields. Each step reads
 * commandResponse after exchangeAPDU, with the status word in the last four hex characters.
 *
 * <p>EMV kernel helpers for an IDTech reader. They turn the AFL into READ RECORD commands, build the
 * data for a card's CDOL, and pull single tags out of record responses into idTechTransaction.
 *
 * <p>Componente: EMVSession <br>
 * Funcionalidad: Esta clase existe para dar soporte a las funciones emv del
 * sistema. <br>
 */
public class IDTechKernel
{
    /** {@link IDTechKernel} **/
    private static final String TAG = IDTechKernel.class.getSimpleName();
    /*!!! CHANGE THIS VARIABLE TO TRUE/FALSE TO ACTIVATE/HIDE 'L' LOGGING FUNCTIONS !!!*/
    /** Habilita los logs de depuración. **/
    private static boolean buildConfigDebug = false;

    /**
     * Owner of the application-selection AlertDialog and the context for every Toast shown when
     * the reader is missing.
     */
    private final Activity myActivity;

    /**
     * Only checked for null in the constructor, where a non-null view sets bTextView.
     */
    private final TextView myTextView;

    /** DataHelper **/
    private final UtilsHelper utilsHelper;

    // For Terminal Capability Profile, Terminal Verification Results
    /** Capacidades de un terminal - {@link TerminalCapabilities} **/
    private TerminalCapabilities termCap;
    /** Helper para el manejo de instancias de CVM - {@link CVMListHelper} **/
    private CVMListHelper cvmListH;
    /** AppInterProfHelper **/
    private AppInterProfHelper appIPH;
    /** CryptoInfo **/
    private CryptoInfoDataHelper cryptoIDHelper;
    /** AppUssageCtrlHelper **/
    private AppUssageCtrlHelper appUCH;

    /**
     * Every APDU, power and serial-number call goes through this reader; when it is null,
     * isReaderConnected reports false and each exchange fails with error -1.
     */
    private IUniPayReader myUniPayReader = null;

    /** Última respuesta recibida de la tarjeta. **/
    private String commandResponse;

    // Array y Map para almacenar las CAP
    /** Application Identifier */
    private String[] arrAID;
    /** Long Short List */
    private boolean[] arrAIDMultiple;
    /**
     * Filled by validCDOLNew from the card's CDOL1 (tag 8C). Keys are the character positions of
     * each entry in the spaced DOL and values look like "06-9F02" (length byte, dash, tag), so
     * iteration follows the card's DOL order.
     */
    private SortedMap<Integer, String> smCDOL1;
    private SortedMap<Integer, String> smCDOL2;
    /**
     * Rebuilt on each validPDOL call from the 9F38 list in the SELECT reply; getChallenge turns it
     * into the GET PROCESSING OPTIONS data.
     */
    private SortedMap<Integer, String> smPDOL;
    /**
     * Working copies taken just before a GENERATE AC is built: genCryptoOne copies smCDOL1 here
     * and genCryptoTwo copies smCDOL2.
     */
    private SortedMap<Integer, String> mapCDOL1;
    private SortedMap<Integer, String> mapCDOL2;
    private SortedMap<Integer, String> mapPDOL;
    /**
     * Parsed TDOL entries in the same "LL-TAG" form; setMapTDOL turns them into the data that
     * buildCrypto hashes for tag 98.
     */
    private SortedMap<Integer, String> smTDOL;

    // Variables que almacena cada APP encontrada en la tarjeta ICC
    private String[] sArrAppLabel;
    /** Brand Constants */
    private String[] arrBrand;
    /**
     * Volatile because the dialog's click handler writes it on the handler thread while
     * showAIDPopUp reads it on the thread that is polling for the choice.
     */
    private volatile String sComandoMultApp;

    // Map para almacenar múltiples aplicaciones
    private SortedMap<Double, String> smAID;
    public ProgressDialog pdMyDialog;

    /**
     * Digits-only reader serial after turnOnICC, or the raw value after getSerial.
     */
    private String serialNumber;

    // Nº de Serie del lector
    private String sInterfaceDevSN;
    /**
     * sArrAIDLocal holds SELECT commands in the same order as sArrAppLabel and oArrAIDKey, so a
     * dialog index picks all three. sCommands holds READ RECORD commands from index 1 up to
     * iCommands; index 0 stays empty.
     */
    private String[] sArrAIDLocal, sCommands;
    /**
     * Keys of smAID in the order the dialog lists them, so the chosen entry can be removed from
     * the map.
     */
    private Object[] oArrAIDKey;

    // Transaction DataBase data
    private IDTechTransaction idTechTransaction;

    /**
     * Copied from arrAIDMultiple for the AID being tried; when set, a partial AID match is
     * accepted and further occurrences are searched with P2 02.
     */
    private boolean bMultipleApps = false;

    /** Application counter. **/
    private int applicationsCounter = 0, aidCounter = 0;
    /**
     * ¿Cuál es el tipo de crypto que he pedido?
     */
    private int cryptoTypeCode = 0;
    /**
     * String acorde a ¿Cuál es el tipo de crypto que he pedido?
     */
    private String cryptoTypeAsString = "";

    /**
     * Issuer scripts split by template 71 (sent before the second GENERATE AC) and 72 (sent after
     * it); cleanAttributes resets both to empty lists.
     */
    private List<IScript> listIS71, listIS72;
    boolean _withEncryption = false;
    /**
     * When true, setTransactionDateValues forces a time of 235900, which then rolls the
     * transaction to 000000 on the next day.
     */
    private boolean isFinishDayHour;

    /** Transaction amount, exclusive of any adjustments. **/
    /** Secondary amount associated with the transaction representing a cashback amount. **/
    private String statusText = null, globalAuthorizationAmount, globalOtherAmount, globalDate;
    public final String witness;

    //MULTIPLE APPLICATIONS
    private final Handler handler = new Handler();

    /**
     * When false, processIssuerPubKeyCert and processICCPKC skip their lookup, so tags 90 and 9F46
     * stay unread.
     */
    private boolean bPerformFallback = false, bExtraLen = false, bTextView = false,
            FindCVMlist = false,
            /** ¿Se ha ejecutado genera criptograma? **/
            // The AC has been generated?
            /** ¿Se han definido todos los valores para finalizar la transacción? : **/
            // true if we have finished transaction
            bGenCrypto = false, bFinaliceTran = false;
    /**
     * Handshake between the dialog and showAIDPopUp: it is false while waiting and is set true
     * last by either button, after the command and counters are written.
     */
    private volatile boolean bSelectApp = false;

    /**
     * Kept so the timeout path in showAIDPopUp and the item click can dismiss the same dialog.
     */
    private Dialog myLDialog;

    /**
     * Picks the ConfigHelper profile. findCardAID also checks it: with profile 17, a 6283 reply to
     * SELECT is retried with P2 02.
     */
    private int configID;
    /**
     * Number of READ RECORD commands built by buildArrCommands, which is also the index of the
     * last one in sCommands.
     */
    private int iCommands = 0;
    /**
     * Zero means no error. exchangeAPDU and turnOnICC reset it on entry, so each caller reads it
     * right after its own exchange.
     */
    private int errorCode;

    private String errorDescription;

    // there is a limit of the offline authentication in the User Control Parameters
    private String sUppConsOffLimit = "";
    /** Floor Limit **/
    private double dTermFloorLimit = 0;

    /**
     * Reset by cleanAttributes and read through isbSwipeCard.
     */
    private boolean bSwipeCard = false;

    // Runnable para mostrar múltiples aplicaciones ID Tech
    private final Runnable showDialogMultipleApps = new Runnable() {
        // Runs on the thread whose Looper the handler was created with, which is the constructing
        // thread, because showAIDPopUp posts it there and then blocks in its own polling loop.
        public void run() {
            // Cleared before the dialog opens so that a value left over from an earlier selection
            // cannot release the waiting thread.
            bSelectApp = false;
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setTitle("Seleccione la aplicaciï¿½n deseada");
            builder.setCancelable(false);
            // A checked index of -1 shows the list with nothing preselected; whichButton then
            // indexes the arrays that showAIDPopUp filled in ascending key order.
            builder.setSingleChoiceItems(sArrAppLabel, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    Log.e(TAG, "Mi mapa inicial es: " + smAID);
                    sComandoMultApp = sArrAIDLocal[whichButton];
                    Log.e(TAG, "El comando que ejecutarï¿½a serï¿½a..." + sComandoMultApp);
                    // Removing the chosen key means a retry after a failed GET PROCESSING OPTIONS
                    // offers only the remaining applications; applicationsCounter follows the map
                    // size and drives the retry loops in findCardAID and asyncReadCard.
                    smAID.remove(oArrAIDKey[whichButton]);
                    applicationsCounter = smAID.size();
                    Log.e(TAG, "Mi mapa ahora: " + smAID);
                    // Set last, so the waiting thread sees the command and counter chosen here.
                    bSelectApp = true;
                    myLDialog.dismiss();
                }
            });
            // Cancel records error 10, asks to end the transaction and sets the counter to 0 so no
            // caller loop offers the dialog again; bSelectApp is set last to release the waiting
            // thread.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    setErrorCode(10);
                    setErrorDescription("No ha seleccionado ninguna aplicaciï¿½n");
                    setFinaliceTran(true);
                    applicationsCounter = 0;
                    bSelectApp = true;
                }
            });
            myLDialog = builder.create();
            myLDialog.show();

        }
    };

    /**
     * CDOL1 expresado en hexadecimal.
     */
    /**
     * CDOL2 expresado en hexadecimal.
     */
    private String cdol1AsString = "", cdol2AsString = "";

    private boolean isCdol1 = false, isCdol2 = false;

    /**
     * Constructor de la clase.
     *
     * @param myAc        Activity de donde es instanciado
     * @param myTV        TextView donde se muestran mensajes
     * @param rawXmlID    id donde se almacena archivo XML de configuración
     * @param readerToUse lector UniPay a utilizar
     */
    public IDTechKernel(Activity myAc, TextView myTV, int rawXmlID, IUniPayReader readerToUse) {
        // pasar Context en instancias de esta clase
        myActivity = myAc;
        myTextView = myTV;
        // Holds the cardholder-name tag; nothing else in the shown code reads it.
        witness = "5F20";
        if (myTextView != null) {
            bTextView = true;
        }
        // The helper needs the Activity as context; buildCrypto and the tag parsers rely on its
        // formatting and TLV functions.
        utilsHelper = new UtilsHelper(myAc);

        myUniPayReader = readerToUse;

        // Creates the first IDTechTransaction, so getCurrentTransaction is non-null as soon as
        // construction ends.
        cleanAttributes();

        // buildConfigDebug is static, so setBuildConfigDebug must be called before construction
        // for this device log to appear.
        if (buildConfigDebug) {
            final String sPhone = myUniPayReader.getInfoManufacture() + "\n";
            final String sModel = "Model: " + myUniPayReader.getInfoModel() + "\n";
            final String strSDKVersion = "SDK Ver: " + myUniPayReader.getSDKVersionInfo() + "\n";

            Log.d(TAG, "Phone: " + sPhone + sModel + strSDKVersion + "OS Version: " + Build.VERSION.RELEASE);
        }
    }

    /**
     * Returns the object that cleanAttributes replaces at the start of every readEMV, so callers
     * must fetch it again after each read rather than keeping an old reference.
     */
    public IDTechTransaction getCurrentTransaction() {
        return idTechTransaction;
    }

    /**
     * Static switch that affects every instance of this class and also pushes the same flag into
     * PDOL, UtilsHelper, both reader classes and TrackParser.
     */
    public static void setBuildConfigDebug(boolean buildConfigDebugFlag) {
        buildConfigDebug = buildConfigDebugFlag;

        PDOL.setBuildConfigDebug(buildConfigDebugFlag);
        UtilsHelper.setBuildConfigDebug(buildConfigDebugFlag);
        UniPayReaderAudio.setBuildConfigDebug(buildConfigDebugFlag);
        UniPayReaderUsb.setBuildConfigDebug(buildConfigDebugFlag);
        TrackParser.setBuildConfigDebug(buildConfigDebugFlag);
    }

    /**
     * Unregisters the listener first, then stops any pending swipe, then releases the reader;
     * after this the same kernel cannot exchange APDUs until a new reader is supplied.
     */
    public void finishReader() {
        if (buildConfigDebug) {
            Log.d(TAG, "== finishReader() ==");
        }
        myUniPayReader.unregisterListen();
        myUniPayReader.stopSwipeCard();
        myUniPayReader.release();
    }

    /**
     * Metodo para activar la lectura de chip con los importes, la
     * configuración y la fecha indicados.
     *
     * @return true si la lectura terminó sin error
     */
    public boolean readEMV(String authorizationAmount, String authorizationAmountOther, int configID, String transactionDate, boolean endHour) {
        if (buildConfigDebug) {
            Log.d(TAG, "== readEMV() ==");
        }
        // Empty amounts become "0" because initializeTransaction later passes them to
        // Double.parseDouble and Integer.parseInt, which throw on an empty string.
        globalAuthorizationAmount = authorizationAmount;
        if ("".equals(globalAuthorizationAmount))
            globalAuthorizationAmount = "0";
        globalOtherAmount = authorizationAmountOther;
        if ("".equals(globalOtherAmount))
            globalOtherAmount = "0";
        // Slashes are removed so setTransactionDateValues stores plain digits;
        // validsAppEffExpDates compares the first six of them as an integer with the card's
        // six-digit dates.
        globalDate = transactionDate.replace("/", "");
        isFinishDayHour = endHour;
        this.configID = configID;
        // asyncReadCard runs on the calling thread. It sleeps while powering the card and while
        // waiting for the application dialog, which is posted through handler, so calling readEMV
        // on the handler's own thread stops the dialog from showing until the 30-second wait runs
        // out.
        try {
            asyncReadCard();
            if (buildConfigDebug) {
                Log.d(TAG, "readEMV() .. finished!");
            }
        } catch (Exception e) {
            // Exceptions that escape asyncReadCard are turned into error -1 with the exception
            // message.
            setErrorCode(-1);
            setErrorDescription(e.getMessage());
        }
        // Success is judged only by the shared error code, not by how far the flow got;
        // bFinaliceTran and haveBeenGeneneratedCrypto tell the caller what state the card was left
        // in.
        return (getErrorCode() == 0);
    }

    /*
     * Obtiene el número de serie del lector
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serie) {
        this.serialNumber = serie;
    }

    /**
     * Sends the same SELECT with P2 02 again and again to list further applications that share an
     * AID prefix. Each 9000 reply that passes validAIDMandatoryFormats is added to smAID when
     * bMultipleApps is set. Replies with status 6283 are skipped and the loop goes on; any other
     * non-9000 status ends it with a true result.
     */
    private boolean showMultipleApps(String sComando) {
        if (buildConfigDebug) {
            Log.d(TAG, "== showMultipleApps() ==");
            Log.d(TAG, "smAID --> " + smAID);
        }

        boolean bFinishMulti = false;
        String sAIDResp = "";
        String sLocalAppLabel = "";
        String sLocalAID = "";
        int iLocalPriority = 0;
        String sLocalPriority = "";

        // Any exchange failure, non-zero error or exception returns false at once; only a final
        // non-9000, non-6283 status ends the loop normally.
        while (!bFinishMulti) {
            try {
                if (!exchangeAPDU(sComando, 50)) {
                    return false;
                }
                if (getErrorCode() != 0) {
                    return false;
                }
                // The status word is always the last four hex characters of commandResponse, e.g.
                // "...9000".
                sAIDResp = commandResponse.substring(commandResponse.length() - 4);
                if (buildConfigDebug) {
                    Log.d(TAG, "Mi respuesta de bï¿½squeda es: " + sAIDResp);
                }
                if (!"9000".equals(sAIDResp)) {
                    bFinishMulti = !sAIDResp.equals("6283");
                    continue;
                }
                // Counts every 9000 reply, valid or not; the count becomes the fractional part of
                // the smAID key and so keeps the order of discovery within one priority.
                aidCounter++;

                // A failed check skips this reply but leaves error 15 set; the next exchangeAPDU
                // clears it before the next status is read.
                if (!validAIDMandatoryFormats()) {
                    continue;
                }
                // validAIDMandatoryFormats puts the full reply back on success, so this drops the
                // four-character FCI header (tag 6F and its length) and then the trailing status
                // word.
                commandResponse = commandResponse.substring(4);
                commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
                if (buildConfigDebug) {
                    Log.d(TAG, "commandResponse --> " + commandResponse);
                    Log.d(TAG, "Seek for ISSUER COD INDEX..");
                }
                // validTAGs also removes the TLV it finds from the commandResponse field, so each
                // lookup shortens the string that the following lookups search.
                idTechTransaction.setIssuerCodIdx(validTAGs(commandResponse, "9F11"));
                if (buildConfigDebug) {
                    Log.d(TAG, "commandResponse --> " + commandResponse);
                    Log.d(TAG, "Seek for DEDICATED FILE NAME..");
                }
                sLocalAID = validTAGs(commandResponse, "84");
                if (buildConfigDebug) {
                    Log.d(TAG, "Seek for LANGUAGE PREF..");
                }
                idTechTransaction.setLanguagePref(validTAGs(commandResponse, "5F2D"));
                if (buildConfigDebug) {
                    Log.d(TAG, "Seek for APP PREF NAME..");
                }
                idTechTransaction.setAppPreferedName(
                        utilsHelper.convertHexToString(validTAGs(commandResponse, "9F12")));

                // Every "A5" substring is removed, including any inside values, before the label
                // and priority are read from the shortened string.
                commandResponse = commandResponse.replace("A5", "");

                Log.d(TAG, "BUSCA EL APP LABEL...");
                sLocalAppLabel = utilsHelper.convertHexToString(validTAGs(commandResponse, "50"));

                // Verifica si tiene la etiqueta de APP Priority
                Log.d(TAG, "BUSCA EL APP PRORITY...");
                sLocalPriority = validTAGs(commandResponse, "87");

                // A priority value longer than one byte (two hex characters) is ignored and the
                // reply is not stored.
                if (sLocalPriority.length() > 2) {
                    Log.e(TAG, "La App Priority es mayor de un Byte");
                    continue;
                }
                iLocalPriority = 0;
                // Only the low hex digit is used, so a priority of "81" gives 1 and "02" gives 2;
                // an absent tag gives 0.
                if (!sLocalPriority.equals(""))
                    iLocalPriority = UtilsHelper.hex2dec(sLocalPriority.substring(1));

                if (bMultipleApps) {
                    // The name shown in the dialog falls back from preferred name to label to the
                    // AID itself, so an entry never has an empty name unless all three are empty.
                    String sAuxiliar = idTechTransaction.getAppPreferedName();
                    if (sAuxiliar.equals(""))
                        sAuxiliar = sLocalAppLabel;
                    if (sAuxiliar.equals(""))
                        sAuxiliar = sLocalAID;

                    System.out.println("Lo que voy almacenando es --: " + iLocalPriority + " - 00A40400"
                            + UtilsHelper.toHex(utilsHelper.calcCommandLength(sLocalAID)) + sLocalAID + "," + sLocalAID
                            + "," + sAuxiliar + "," + bMultipleApps);
                    // The key is "priority.counter" as a double, so priority 1 found third gives
                    // 1.3 and the TreeMap lists lower priority numbers first. The value is four
                    // comma-separated fields: SELECT command, AID, display name and the multiple
                    // flag, which showAIDPopUp splits on commas.
                    smAID.put(Double.parseDouble(iLocalPriority + "." + aidCounter), "00A40400"
                            + UtilsHelper.toHex(utilsHelper.calcCommandLength(sLocalAID)) + sLocalAID + ","
                            + sLocalAID + "," + sAuxiliar + "," + bMultipleApps);
                }
            } catch (Exception e) {
                // Any runtime error while parsing this reply aborts the whole search with error
                // -1.
                e.printStackTrace();
                setErrorCode(-1);
                setErrorDescription(e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the FCI in commandResponse. It sets error 15 and the finish flag first, and only
     * clears them on the single success path, where the A5 template, any BF0C and 88 entries and
     * the DF Name (84) are all valid. It also clears bGenCrypto. On success commandResponse is put
     * back to the full reply, because the validTAGs calls here consume tags from it.
     */
    private boolean validAIDMandatoryFormats() {
        if (buildConfigDebug) {
            Log.d(TAG, "== validAIDMandatoryFormats() ==");
            Log.d(TAG, "aidCounter --> " + aidCounter);
        }
        setErrorCode(15);
        setErrorDescription("Error en los valores obligatorios del ICC");
        setFinaliceTran(true);

        bGenCrypto = false;

        String temporalCommandResponse = "";

        // Kept untouched so the full reply can be restored on success after validTAGs has cut
        // pieces out of commandResponse.
        final String sRespMessage = commandResponse;
        // Elimina Ultimos 2 Bytes de Status 9000
        final String sRespMessageADF = commandResponse.substring(0, commandResponse.length() - 4);

        // 6F
        if (!utilsHelper.isValidTAGLen(sRespMessageADF, "6F")) {
            // A bad 6F length is only logged; the later checks decide the result.
            Log.e(TAG, "El FCI es incorrecto: " + sRespMessageADF.substring(0, 2));
        }
        if (buildConfigDebug) {
            Log.d(TAG, "commandResponse --> " + commandResponse);
        }
        // From here commandResponse holds only the content of the 6F template.
        commandResponse = validTAGs(commandResponse, "6F");
        if (buildConfigDebug) {
            Log.d(TAG, "after validTags(cfileCtrlInfTemplate), commandResponse --> " + commandResponse);
        }
        // FCI PDOL VALID
        temporalCommandResponse = commandResponse;
        // PDOL checks run only when a 9F38 entry exists; a PDOL that appears twice rejects the
        // application.
        if (PDOL.commandResponseHasAnyPDOL(temporalCommandResponse)) {
            if (PDOL.hasCommandDuplicatePDOL(temporalCommandResponse)) {
                Log.e(TAG, "El PDOL esta duplicado");
                return false;
            }
            // Six hex characters cover the two-byte tag 9F38 plus a one-byte length; a long-form
            // "81" length adds two more, which gives eight.
            int realLength = 6;
            // 9F38 tag general
            temporalCommandResponse = sRespMessageADF.substring(sRespMessageADF.indexOf("9F38"));
            if (buildConfigDebug) {
                Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
            }
            // The two characters after 9F38 are the length byte, or "81" when a long-form length
            // follows.
            String temporalCommandResponseLength = temporalCommandResponse.substring(4, 6);
            // Si tiene 81 continua
            if (temporalCommandResponseLength.equals("81")) {
                realLength = 8;
                temporalCommandResponseLength = temporalCommandResponse.substring(6, 8);
            }
            // Longitud en hexa
            int temporalCommandResponseAsDecimal = UtilsHelper.hex2dec(temporalCommandResponseLength) * 2;
            // The declared length in bytes was doubled into hex characters, so a PDOL header of
            // 9F380C expects 24 characters of list.
            if (buildConfigDebug) {
                Log.d(TAG, "(temporalCommandResponseAsDecimal) PDOL length -->" + temporalCommandResponseAsDecimal);
            }
            // A header with nothing after it cannot hold a list.
            if (temporalCommandResponse.length() < realLength) {
                Log.e(TAG, "Error en el TAG PDOL: " + temporalCommandResponse);
                return false;
            }
            // Drops the header so the string starts at the first PDOL entry.
            temporalCommandResponse = temporalCommandResponse.substring(realLength);
            if (buildConfigDebug) {
                Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
            }
            // Falla cuando debe ser TAG y el PDOL es mayor que la variable
            if (temporalCommandResponse.length() > temporalCommandResponseAsDecimal
                    && temporalCommandResponse.substring(temporalCommandResponseAsDecimal).length() < 4) {
                // Rejects a PDOL followed by fewer than four spare hex characters, e.g. a declared
                // 24 with 26 present leaves 2, which is too short to be another tag.
                Log.e(TAG, "El sobrante del PDOL no puede ser un TAG");
                return false;
            }
            // A list shorter than its declared length is rejected.
            if (temporalCommandResponse.length() < temporalCommandResponseAsDecimal) {
                Log.e(TAG, "Longitud del PDOL erronea (-) --> " + temporalCommandResponseAsDecimal);
                return false;
            }
            // Keeps exactly the declared PDOL bytes.
            temporalCommandResponse = temporalCommandResponse.substring(0, temporalCommandResponseAsDecimal);
            if (buildConfigDebug) {
                Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
            }
            if (temporalCommandResponse.length() > temporalCommandResponseAsDecimal) {
                temporalCommandResponse = temporalCommandResponse.substring(temporalCommandResponseAsDecimal);
                Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
                if (temporalCommandResponse.length() % 6 != 0) {
                    Log.e(TAG, "Remanente de PDOL erroneo " + temporalCommandResponse);
                    return false;
                }
            }
        }
        // A5
        if (buildConfigDebug) {
            Log.d(TAG, "commandResponse --> " + commandResponse);
        }
        // A missing or wrongly sized A5 template is logged here and ends with false after the else
        // branch.
        if (!utilsHelper.isValidTAGLen(commandResponse, "A5")) {
            Log.e(TAG, "Propietary FCI not present or has invalid length");

        } else {
            // FCIProp holds only the proprietary template, so the BF0C and 88 checks cannot match
            // bytes elsewhere in the reply.
            final String FCIProp = validTAGs(commandResponse, "A5");
            if (FCIProp.equals("")) {
                Log.e(TAG, "Propietary FCI, Not present or has invalid length");
            } else {
                if (buildConfigDebug) {
                    Log.d(TAG, "cFCI .. ok");
                    Log.d(TAG, "after duplicatePDOL validation, commandResponse --> " + commandResponse);
                    Log.d(TAG, "FCIProp --> " + FCIProp);
                }
                // BF0C
                if (FCIProp.contains("BF0C") && !utilsHelper.isValidTAGLen(FCIProp, "BF0C")) {
                    // A BF0C that is present with a bad length ends with false through the final
                    // return.
                    Log.e(TAG, "Issuer Discretionary Length, is incorrect");

                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Issuer Discretionary Length.. ok ");
                    }
                    // Valida FCI
                    if (utilsHelper.formatBiteString(FCIProp).contains(" 88 ")) {
                        // The spaced byte form makes " 88 " match only a whole byte; when it is
                        // present, a bad 88 length rejects the application.
                        if (!utilsHelper.isValidTAGLen(FCIProp, "88")) {
                            Log.e(TAG, "El SFI  Directory Elementary File no esta presente o es invalida la longitud");
                            return false;
                        } else {
                            if (buildConfigDebug) {
                                Log.d(TAG, "Directory Elementary Length .. OK");
                            }
                        }
                    }
                    // comprueba existencia y tamaño DF Name
                    final String dfName = validTAGs(commandResponse, "84");
                    // A missing DF Name is only logged and the method returns false.
                    if (dfName.equals("")) {
                        Log.e(TAG, "DF Name not present or invalid length");
                    } else {
                        // The full reply, status word included, is restored for the caller, which
                        // cuts the header and status itself.
                        commandResponse = sRespMessage;
                        if (buildConfigDebug) {
                            Log.d(TAG, "DFName --> " + dfName);
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                        }
                        // The only place where the preset error 15 and the finish flag are
                        // cleared.
                        setErrorCode(0);
                        setErrorDescription("");
                        setFinaliceTran(false);
                        return true;
                    }
                }
            }
        }
        return false;
    }

	/**
	 * Sends each configured SELECT command in arrAID (the AID starts at character 10, after
	 * "00A40400" and the length byte) and builds smAID from the valid replies. It ends in one of
	 * three ways: a dialog when several applications remain, a dialog when the priority indicator
	 * asks for it, or a plain reselect of the single entry. On any failure it sets the finish flag
	 * and clears bGenCrypto.
	 */
	private boolean findCardAID() throws InterruptedException {
		if (buildConfigDebug) {
			Log.d(TAG, "== findCardAID() ==");
		}
		String localPriority = "", localAID;
		String localAppLabel;
		int localPriorityCode = 0;

		// Counter and map start empty for each search; applicationsCounter is set from the map
		// size at the end.
		aidCounter = 0;
		smAID = new TreeMap<>();

		String cmd;
		int respLength;
		try {

			for (int j = 0; j < arrAID.length; j++) {
				cmd = arrAID[j];
				// arrAID, arrAIDMultiple and arrBrand are parallel arrays from ConfigHelper, so
				// index j picks the command, its matching mode and its brand together.
				bMultipleApps = arrAIDMultiple[j];
				if (!exchangeAPDU(cmd, 50)) {
					return false;
				}

				if (getErrorCode() != 0) {
					return false;
				}

				// Characters 6 to 8 are P2, so "00A40400..." becomes "00A40402..." when the first
				// SELECT under profile 17 answered 6283.
				if (commandResponse.equals("6283") && configID == 17) {
					cmd = cmd.substring(0, 6) + "02" + cmd.substring(8);
					if (!exchangeAPDU(cmd, 50)) {
						return false;
					}

					if (getErrorCode() != 0) {
						return false;
					}
				}

				respLength = commandResponse.length();

				if (buildConfigDebug) {
					Log.d(TAG, "respLength --> " + respLength);
				}

				// Status 6A81 on SELECT stops the whole search as a blocked card and switches
				// fallback off.
				if (commandResponse.equals("6A81")) {
					setErrorDescription("Tarjeta Bloqueda!");
					setErrorCode(-15);
					setFinaliceTran(true);
					setbPerformFallback(false);
					return false;
				} else if (commandResponse.equals("6A83") || commandResponse.equals("6283")) {
					if (buildConfigDebug) {
						Log.i(TAG, "application warning, keep reading...");
					}
				} else {
					// Only replies that carry data and end in 9000 count as candidates; any other
					// status falls through silently to the next AID.
					if (commandResponse.length() > 4 && commandResponse.substring(respLength - 4).equals("9000")) {
						// The brand is overwritten for each candidate, so after the loop it holds
						// the brand of the last 9000 reply.
						idTechTransaction.setBrand(arrBrand[j]);

						aidCounter++;
						if (buildConfigDebug) {
							Log.d(TAG, "commandResponse.. ok, value --> " + commandResponse);
						}

						// On success this leaves the full reply in commandResponse, so the next
						// two lines drop the FCI header and the status word.
						if (validAIDMandatoryFormats()) {
							commandResponse = commandResponse.substring(4);
							commandResponse = commandResponse.substring(0, commandResponse.length() - 4);

							if (buildConfigDebug) {
								Log.d(TAG, "commandResponse --> " + commandResponse);
								Log.d(TAG, "seek for ISSUER COD INDEX");
							}
							idTechTransaction.setIssuerCodIdx(validTAGs(commandResponse, "9F11"));

							if (buildConfigDebug) {
								Log.d(TAG, "seek DEDICATED FILE NAME");
							}
							localAID = validTAGs(commandResponse, "84");

							if (buildConfigDebug) {
								Log.d(TAG, "seek LANGUAGE PREF ...");
							}
							idTechTransaction.setLanguagePref(validTAGs(commandResponse, "5F2D"));

							if (buildConfigDebug) {
								Log.d(TAG, "seek APP PREF NAME...");
							}
							idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(validTAGs(commandResponse, "9F12")));

							if (buildConfigDebug) {
								Log.d(TAG, "replacing A5, not cause trouble");
							}
							// Every "A5" substring is removed before the label and priority are
							// read, as in showMultipleApps.
							commandResponse = commandResponse.replace("A5", "");

							if (buildConfigDebug) {
								Log.d(TAG, "seek APP LABEL...");
							}
							localAppLabel = utilsHelper.convertHexToString(validTAGs(commandResponse, "50"));

							if (buildConfigDebug) {
								Log.d(TAG, "seek APP PRORITY...");
							}
							localPriority = validTAGs(commandResponse, "87");

							if (buildConfigDebug) {
								Log.d(TAG, "commandResponse --> " + commandResponse);
								Log.d(TAG, "APP Priority --> " + localPriority);
							}

							// In exact mode the DF Name must equal the configured AID; otherwise
							// the reply is dropped and aidCounter is decremented so it does not
							// count as found.
							if (bMultipleApps || !bMultipleApps && localAID.equals(cmd.substring(10))) {
								// A priority longer than one byte keeps the reply counted but
								// leaves it out of smAID.
								if (localPriority.length() > 2) {
									if (buildConfigDebug) {
										Log.d(TAG, "La App Priority es mayor de un Byte");
									}
								} else {
									localPriorityCode = 0;
									// Only the low hex digit of the priority is kept, e.g. "81"
									// gives 1.
									if (!"".equals(localPriority)) {
										localPriorityCode = UtilsHelper.hex2dec(localPriority.substring(1));
									}

									if (buildConfigDebug) {
										Log.d(TAG, "localAppLabel --> " + localAppLabel);
										Log.d(TAG, "localAID --> " + localAID);
										Log.d(TAG, "i --> " + j);
										Log.d(TAG, "arrAID[i] --> " + arrAID[j]);
										Log.d(TAG, "Lo que voy almacenando es ++: " + localPriorityCode + " - " + "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localAppLabel + "," + bMultipleApps);
									}

									String tempoAppPreferedName = idTechTransaction.getAppPreferedName();
									if ("".equals(tempoAppPreferedName)) {
										tempoAppPreferedName = localAppLabel;
									}
									if ("".equals(tempoAppPreferedName)) {
										tempoAppPreferedName = localAID;
									}

									// An exact match is stored as it is; a partial match in
									// multiple mode is stored and then showMultipleApps lists the
									// other occurrences with P2 02.
									if (localAID.equals(arrAID[j].substring(10))) {
										if (buildConfigDebug) {
											Log.d(TAG, "Entre a este ELSE donde el LocalAID es diferente");
										}
										smAID.put(Double.parseDouble(localPriorityCode + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + tempoAppPreferedName + "," + bMultipleApps);
										if (buildConfigDebug) {
											Log.d(TAG, "smAID --> " + smAID);
											Log.d(TAG, "aidCounter --> " + aidCounter);
										}
									} else {
										if (bMultipleApps) {
											smAID.put(Double.parseDouble(localPriorityCode + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + tempoAppPreferedName + "," + bMultipleApps);
											idTechTransaction.setAID(arrAID[j].substring(10));
											// The configured command is switched to P2 02 so the
											// card returns the next application under the same
											// prefix.
											cmd = arrAID[j].replace("00A40400", "00A40402");
											if (!showMultipleApps(cmd)) {
												return false;
											}
										} else {
											if (buildConfigDebug) {
												Log.d(TAG, "Entra a mapear el valor pero sigue con la busqueda");
											}
											smAID.put(Double.parseDouble(localPriorityCode + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + tempoAppPreferedName + "," + bMultipleApps);
										}

									}
								}
							} else {
								aidCounter--;
							}
						}
					}
				}
			}

			// aidCounter stays 0 when no 9000 reply survived, and the transaction ends with error
			// -15.
			if (aidCounter == 0) {
				setErrorDescription("No es posible encontrar una aplicacion valida.");
				setErrorCode(-15);
				setFinaliceTran(true);
				return false;
			}

			if (buildConfigDebug) {
				Log.d(TAG, "smAID --> " + smAID);
			}

			applicationsCounter = smAID.size();
			boolean bResAIDCommand;
			// With more than one entry the dialog is shown; a failed selection retries while
			// entries remain, and a cancel or timeout sets applicationsCounter to 0, which ends
			// the loop.
			if (smAID.size() > 1) {
				bResAIDCommand = showAIDPopUp();

				if (buildConfigDebug) {
					Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
				}
				while (!bResAIDCommand && applicationsCounter >= 1) {
					bResAIDCommand = showAIDPopUp();
				}

				if (buildConfigDebug) {
					Log.d(TAG, "bResAIDCommand --> " + bResAIDCommand);
				}
				return bResAIDCommand;
			}

			// A single application still goes to the dialog when the first character of
			// UtilsHelper.hexToBin applied to the last priority value read is '1'.
			if (!"".equals(localPriority) && UtilsHelper.hexToBin(localPriority).substring(0, 1).equals("1")) {
				bResAIDCommand = showAIDPopUp();
				while (!bResAIDCommand && applicationsCounter >= 1) {
					if (buildConfigDebug) {
						Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
					}
					bResAIDCommand = showAIDPopUp();
				}
				return bResAIDCommand;
			}

			if (buildConfigDebug) {
				Log.d(TAG, "Debe de mandar nuevamente el comando");
			}
			// Only one entry is left, so its SELECT command (the text before the first comma) is
			// sent again to make it the current application.
			Iterator<Double> keySetIterator = smAID.keySet().iterator();
			String commandAID = smAID.get(keySetIterator.next());
			cmd = commandAID.substring(0, commandAID.indexOf(","));
			if (buildConfigDebug) {
				Log.d(TAG, "commandAID --> " + commandAID);
			}

			if (!exchangeAPDU(cmd, 50)) {
				return false;
			}

			if (getErrorCode() != 0) {
				return false;
			}

			// A non-9000 reply to the reselect sets error -3 and falls through to the common
			// failure exit.
			if (!"9000".equals(commandResponse.substring(commandResponse.length() - 4))) {
				setErrorCode(-3);
				setErrorDescription("Transaccion Abortada!");
				if (buildConfigDebug) {
					Log.e(TAG, "Error in command --> " + cmd);
				}
			} else {
				// Only the status word is removed here, so the tags are looked up in the full FCI,
				// header included.
				commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek AID...");
				}
				idTechTransaction.setAID(validTAGs(commandResponse, "84"));

				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek APP LEVEL...");
				}
				idTechTransaction.setAppLabel(utilsHelper.convertHexToString(validTAGs(commandResponse, "50")));

				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek PREF NAME...");
				}
				idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(validTAGs(commandResponse, "9F12")));

				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek APP PRORITY...");
				}
				idTechTransaction.setAppPriorityInd(validTAGs(commandResponse, "87"));

				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek LANGUAGE PREF...");
				}
				idTechTransaction.setLanguagePref(validTAGs(commandResponse, "5F2D"));
				return true;
			}
		} catch (Exception e) {
			// Exceptions here use error -12 and also end at the common exit, which sets the finish
			// flag and clears bGenCrypto.
			Log.e(TAG, e.getMessage());
			setErrorCode(-12);
			setErrorDescription(e.getMessage());
		}

		setFinaliceTran(true);
		setbGenCrypto(false);
		return false;
	}

	////////////////////////////////
	//MULTIPLE APPLICATIONS
	////////////////////////////////
	private boolean showAIDPopUp() {
		// Builds the dialog arrays from smAID, posts the dialog, and polls until the user picks or
		// cancels or 30 seconds pass. After a pick it reselects the chosen command and copies its
		// FCI fields into idTechTransaction. It returns true only when that reselect ends in 9000
		// and passes validAIDMandatoryFormats.
		int iApp = 0;
		boolean bReturn = false;
		int iWait = 0;

		if (buildConfigDebug) {
			Log.d(TAG, "== showAIDPopUp() ==");
		}

		// The iterator walks keys in ascending order, so dialog index i, sArrAIDLocal[i] and
		// oArrAIDKey[i] all describe the same entry.
		Iterator<Double> keySetIterator = smAID.keySet().iterator();
		sArrAppLabel = new String[smAID.size()];
		sArrAIDLocal = new String[smAID.size()];
		oArrAIDKey = new Object[smAID.size()];
		String[] sTempo;
		while (keySetIterator.hasNext()) {
			Double key = keySetIterator.next();
			sTempo = smAID.get(key).split(",");

			for (String aSTempo : sTempo) {
				System.out.println("Barre: " + aSTempo);
			}
			oArrAIDKey[iApp] = key;
			// Field 2 of the stored value is the display name and field 0 is the SELECT command.
			sArrAppLabel[iApp] = sTempo[2];
			sArrAIDLocal[iApp] = sTempo[0];
			iApp++;
		}

		// The dialog is shown on the handler's thread; this thread only waits.
		handler.post(showDialogMultipleApps);
		// Error 0 is the loop condition, so a cancel (error 10) or an interrupt ends the wait
		// straight away.
		setErrorCode(0);
		bSelectApp = false;
		// wait for the user to pick an application, up to 60 polls of 500 ms
		while (!bSelectApp && getErrorCode() == 0) {
			try {
				Thread.sleep(500);
				Log.e(TAG, "Estoy esperando...");
			} catch (InterruptedException e) {
				e.printStackTrace();
				setErrorCode(25);
				setErrorDescription(e.getMessage());
				Log.e(TAG, "Error en MultipleApps: - " + e.getMessage());
				return bReturn;
			}
			// After 60 sleeps of half a second, error -1 is set, the dialog is closed and the
			// counter is set to 0 so that no caller loop opens it again.
			iWait++;
			if (iWait >= 60) {
				setErrorCode(-1);
				setErrorDescription("Tiempo de espera agotado!");
				myLDialog.dismiss();
				setFinaliceTran(true);
				applicationsCounter = 0;
				bSelectApp = true;
				return bReturn;
			}
		}

		// A cancel leaves error 10 here, so nothing is sent and false is returned.
		if (getErrorCode() == 0) {
			//Enviar de Nuevo el comando
			if (exchangeAPDU(sComandoMultApp, 50)) {
				Log.w(TAG, "Mi respuesta vale: " + commandResponse);
				// The reselect must succeed and end in 9000; any other reply returns false with
				// the error the exchange left.
				if (getErrorCode() == 0 && commandResponse.substring(commandResponse.length() - 4).equals("9000")) {
					Log.w(TAG, "Mi respuesta vale: " + commandResponse);

					// A failed check is only logged, and false is returned with error 15 still
					// set.
					if (!validAIDMandatoryFormats()) {
						Log.e(TAG, "Error en los campos mandatorios del CMD");
					} else {
						// Drops the FCI header; the length guard keeps a very short reply from
						// throwing when the status word is cut.
						commandResponse = commandResponse.substring(4);
						if (commandResponse.length() >= 4) {
							commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
						}

						//FIND ISSUER COD INDEX AND AID
						Log.d(TAG, "BUSCA EL ISSUER COD INDEX...");
						idTechTransaction.setIssuerCodIdx(validTAGs(commandResponse, "9F11"));

						Log.d(TAG, "BUSCA EL AID...");
						idTechTransaction.setAID(validTAGs(commandResponse, "84"));

						Log.d(TAG, "BUSCA EL LANGUAGE PREF ...");
						idTechTransaction.setLanguagePref(validTAGs(commandResponse, "5F2D"));

						Log.d(TAG, "BUSCA EL APP PREF NAME...");
						idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(validTAGs(commandResponse, "9F12")));

						// As in the search paths, every "A5" substring is removed before the label
						// and priority are read.
						commandResponse = commandResponse.replace("A5", "");
						if (buildConfigDebug) {
							Log.d(TAG, "BUSCA EL APP LABEL...");
							Log.d(TAG, "commandResponse --> " + commandResponse);
						}
						idTechTransaction.setAppLabel(utilsHelper.convertHexToString(validTAGs(commandResponse, "50")));

						if (buildConfigDebug) {
							Log.d(TAG, "commandResponse --> " + commandResponse);
							Log.d(TAG, "BUSCA EL APP PRORITY...");
						}
						idTechTransaction.setAppPriorityInd(validTAGs(commandResponse, "87"));

						if (buildConfigDebug) {
							Log.d(TAG, "commandResponse --> " + commandResponse);
							Log.d(TAG, "appPriorityInd --> " + idTechTransaction.getAppPriorityInd());
							Log.d(TAG, "appLabel --> " + idTechTransaction.getAppLabel());
						}
						// True only after the selected application's fields have been stored in
						// idTechTransaction.
						bReturn = true;
					}
				}
			}
		}
		return bReturn;
	}

	/**
	 * Maps the crypto type code to the reference control parameter of the GENERATE AC command.
	 */
	private void validCryptoType() {
		if (buildConfigDebug) {
			Log.d(TAG, "== validCryptoType() ==");
		}
		// Any code other than 1 or 2, including 0, gives "80"; retrieveCryptoTwo uses 2 after
		// approval and 1 after a decline.
		switch (cryptoTypeCode) {
		case 0:
			cryptoTypeAsString = "80";
			break;
		case 1:
			cryptoTypeAsString = "00";
			break;
		case 2:
			cryptoTypeAsString = "40";
			break;
		default:
			cryptoTypeAsString = "80";
			break;
		}
	}

	/**
	 * Generate first crypto
	 */
	private boolean genCryptoOne() {
		// Builds and sends the first GENERATE AC from CDOL1, validates the reply and stores CID,
		// ATC, cryptogram and issuer data in idTechTransaction. It sets bGenCrypto only on full
		// success. On success any error code that was set before it ran is put back, so earlier
		// warnings survive the exchange.
		if (buildConfigDebug) {
			Log.d(TAG, "== genCryptoOne() ==");
		}
		String cmd, sCDOL1 = "";
		String sLocalError = "";
		String responseFormat;
		String cdolLength = "";
		int iLocalError = 0;

		String responseCommand;
		// An error already pending is saved here because exchangeAPDU clears the error state.
		setbGenCrypto(false);
		if (getErrorCode() != 0) {
			iLocalError = getErrorCode();
			sLocalError = getErrorDescription();
		}

		// A null map (TAGsSearch failed) leaves both the data and the Lc empty.
		mapCDOL1 = getSmCDOL1();
		if (mapCDOL1 != null) {
			sCDOL1 = buildCrypto(mapCDOL1);
			if (buildConfigDebug) {
				Log.d(TAG, "CDOL1 --> " + sCDOL1);
			}

			// Lc is the data length in bytes in hex, so 29 bytes of CDOL1 data give "1D".
			cdolLength = UtilsHelper.toHex(utilsHelper.calcCommandLength(sCDOL1));
			if (buildConfigDebug) {
				Log.d(TAG, "cdolLength --> " + cdolLength);
			}
		}

		validCryptoType();

		// The command is CLA/INS 80AE, P1 from cryptoTypeAsString, P2 00, then Lc and the data;
		// with P1 "80" and 29 bytes it reads 80AE80001D followed by the data.
		cmd = "80AE" + cryptoTypeAsString + "00" + cdolLength + sCDOL1;
		if (buildConfigDebug) {
			Log.d(TAG, "command --> " + cmd);
		}
		if (exchangeAPDU(cmd, 50) || getErrorCode() == 0) {
			// Kept because validComandResult cuts the status word and the template header out of
			// commandResponse.
			String wholeResponse = commandResponse;
			responseCommand = commandResponse.substring(commandResponse.length() - 4);
			// Status and template byte are taken before that cut, while the reply is still whole.
			responseFormat = commandResponse.substring(0, 2);
			if (buildConfigDebug) {
				Log.d(TAG, "commandResponse --> " + commandResponse);
				Log.d(TAG, "responseCommand --> " + responseCommand);
				Log.d(TAG, "responseFormat --> " + responseFormat);
			}
			// Non-9000 statuses that are not on validComandResult's list pass this check, so the
			// status test below catches them.
			if (!validComandResult(true)) {
				setErrorCode(-50);
				setErrorDescription("Transaccion Abortada!");
				setFinaliceTran(true);
				Log.e(TAG, "Error en la validacion del resultado");
			} else {
				//reset code Error.. if is it
				setErrorCode(iLocalError);
				// Restores the error state saved before the exchange.
				setErrorDescription(sLocalError);

				if (responseCommand.equals("9000")) {
					// Only template 77 (tagged objects) and 80 (fixed layout) are accepted.
					if (!responseFormat.equals("77") && !responseFormat.equals("80")) {
						setTranErrorAbort(24, true, false, "Error en la generacionn del primer AC - BAD Template: " + responseFormat);
					} else if (!utilsHelper.isValidTAGLen(wholeResponse, responseFormat)) {
						setTranErrorAbort(40, true, false, "La longitud del template: " + responseFormat + " en el AC es incorrecta!");
					} else {
						if (responseFormat.equals("77")) {
							if (buildConfigDebug) {
								Log.d(TAG, "commandResponse --> " + commandResponse);
								Log.d(TAG, "commandResponse.substring(0, 4) --> " + commandResponse.substring(0, 4));
							}
							// After the header cut, a template-77 reply must start directly with
							// 9F27.
							if (!commandResponse.substring(0, 4).equals("9F27")) {
								setTranErrorAbort(41, true, false, "No se encuentra el CID");
								return false;
							}
							//Get CID
							idTechTransaction.setCryptoInfData(utilsHelper.getFinalValueCmd("9F27", commandResponse));

							//Get ATC
							idTechTransaction.setCounter(utilsHelper.getFinalValueCmd("9F36", commandResponse));

							//Get Criptograma de aplicacion
							idTechTransaction.setCrypto1(utilsHelper.getFinalValueCmd("9F26", commandResponse));

							//IAD
							idTechTransaction.setIssuerAppData(utilsHelper.getFinalValueCmd("9F10", commandResponse));
							// The IAD is logged only in debug builds.
							if (buildConfigDebug) {
								Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
							}

							// Checks that CID, ATC and cryptogram were actually found before their
							// lengths are checked.
							if (!validCryptoResponseFormat(1, responseFormat)) {
								return false;
							}

							// The ATC must be 2 bytes (4 hex characters) and the cryptogram 8
							// bytes (16 hex characters).
							if (idTechTransaction.getCounter().length() != 4) {
								setTranErrorAbort(41, true, false, "La longitud del ATC es incorrecta");
								return false;
							}
							if (idTechTransaction.getCrypto1().length() != 16) {
								setTranErrorAbort(41, true, false, "La longitud del App Cryptogram es incorrecta");
								return false;
							}
							// "9F2608" plus 16 hex characters of cryptogram is 22 characters, so
							// this points just after the cryptogram.
							int iLastIndex = commandResponse.indexOf("9F2608") + 22;
							String sTempoResiduo = commandResponse.substring(iLastIndex);
							if (buildConfigDebug) {
								Log.d(TAG, "Valida que la longitud del App Cryptogram este ok ");
							}
							// A trailing piece of 1 to 5 hex characters is too short to be another
							// tagged object and aborts with error 42.
							if (sTempoResiduo.length() > 0 && sTempoResiduo.length() < 6) {
								setTranErrorAbort(42, true, false, "La longitud del App Criptogram es incorrecta");
								return false;
							}
						} else {
							// Template 80 has no tags, so values are read at fixed offsets: CID at
							// 0–2, ATC at 2–6, cryptogram at 6–22, and the IAD is the rest.
							if (buildConfigDebug) {
								Log.d(TAG, "es formato RFTf1 (80)");
							}
							// Here the check only makes sure the reply is at least 22 characters
							// long before the fixed offsets are read.
							if (!validCryptoResponseFormat(1, responseFormat)) {
								return false;
							}

							//Get CID
							idTechTransaction.setCryptoInfData(commandResponse.substring(0, 2));

							//Get ATC
							idTechTransaction.setCounter(commandResponse.substring(2, 6));

							//Get Criptograma de aplicacion
							idTechTransaction.setCrypto1(commandResponse.substring(6, 22));

							//IAD
							idTechTransaction.setIssuerAppData(commandResponse.substring(22));
							if (buildConfigDebug) {
								Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
							}
						}

						// bGenCrypto becomes true only on this path; asyncReadCard and
						// retrieveCryptoTwo rely on it.
						setbGenCrypto(true);
						return true;
					}
				} else {
					// A non-9000 status that validComandResult let through is still a failure.
					setErrorCode(-50);
					setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
					setFinaliceTran(true);
					Log.e(TAG, "El codigo de respuesta el AC es erroneo: " + commandResponse.substring(commandResponse.length() - 4));
				}
			}
		}

		return false;
	}

	/**
	 * Runs one list of issuer scripts and appends one result per script to IssScriptRes71 or
	 * IssScriptRes72. Each result is two hex characters of status plus the script's 4-byte
	 * identifier. It starts at "00", becomes "20" after a command with SW1 90, 62 or 63 or after
	 * the length limit is hit, and becomes "1" plus a sequence digit after any other SW1. Failures
	 * set TVR bit B5b6 for 71 scripts or B5b5 for 72 scripts.
	 */
	private void sendIssuerScriptCmd(List<IScript> lScripts, int iType) {
		boolean result = false, bContinueExec = true;
		String sLocalISR = "";
		String sSIdentifier;
		String sScript = "";
		Log.v(TAG, "Los scripts que van a ejecutarse son: " + lScripts.size());
		// The result string for this template is cleared first, so each call fully replaces it.
		if (iType == 71) {
			idTechTransaction.setIssScriptRes71("");
		} else {
			idTechTransaction.setIssScriptRes72("");
		}

		for (int iScripts = 0; iScripts < lScripts.size(); iScripts++) {
			// Builds an estimate of the combined script length, made of a fixed header placeholder
			// per script plus every APDU; it is used only in the 256-character limit check below.
			sScript = sScript + "7XXX9F18040000000186XX";
			for (int iCommands = 0; iCommands < lScripts.get(iScripts)
					.getApdus().size(); iCommands++) {
				sScript += lScripts.get(iScripts).getApdus().get(iCommands);
			}

		}
		Log.w(TAG, "Mi Script completo es: " + sScript);
		for (int iScripts = 0; iScripts < lScripts.size(); iScripts++) {
			String sSequence;
			// Cleared for a script that holds a placeholder command, so its result is not appended
			// a second time at the end of the script.
			boolean bSetResults = true;
			Log.v(TAG, "Los comandos que van a ejecutarse son: "
					+ lScripts.get(iScripts).getApdus().size());

			sSIdentifier = lScripts.get(iScripts).getId();

			Log.w(TAG, "MI identificador del IScript es: " + sSIdentifier);

			for (int iCommands = 0; iCommands < lScripts.get(iScripts)
					.getApdus().size(); iCommands++) {
				// The sequence digit is the second hex digit of the 1-based command number, so the
				// third command gives "3"; from the sixteenth command on it is "F".
				if (iCommands >= 0 && iCommands < 15) {
					sSequence = UtilsHelper.toHex(iCommands + 1).substring(1, 2);
				} else
					sSequence = "F";

				// A script without an identifier reports "00000000".
				if (sSIdentifier.equals(""))
					sSIdentifier = "00000000";

				sLocalISR = "00" + sSIdentifier;

				String sComando = lScripts.get(iScripts).getApdus()
						.get(iCommands);

				Log.e(TAG, "Mi comando es: " + sComando);
				Log.e(TAG, "Mi comando es: " + sComando.substring(2, 10));

				// A command whose characters 2 to 10 are "XXXXXXXX" is not sent; it records "00"
				// plus the identifier, sets the TSI bit and the TVR bit for this template, and
				// execution goes on.
				if (sComando.substring(2, 10).equals("XXXXXXXX")) {
					Log.v(TAG, "Entro al XXXXXXXX");
					termCap.setTSIB1b3(true);
					if (iType == 71) {
						termCap.setTVRB5b6(true);
						idTechTransaction.setIssScriptRes71(idTechTransaction
								.getIssScriptRes71() + sLocalISR);

					} else {
						termCap.setTVRB5b5(true);
						idTechTransaction.setIssScriptRes72(idTechTransaction
								.getIssScriptRes72() + sLocalISR);
					}
					bSetResults = false;
				} else if (bContinueExec) {
					result = exchangeAPDU(sComando, 50);
					if (!result) {
						// An exchange failure or error code returns at once, leaving the results
						// built so far.
						return;
					}
					Log.v(TAG, "Mi error ahorita es: " + getErrorCode() + " "
							+ getErrorDescription());
					if (getErrorCode() != 0) {
						return;
					} 
					
					Log.v(TAG, "Mi respuesta es: " + this.commandResponse);
					String sRespTemp = this.commandResponse;

					// Only SW1, the first two hex characters of the reply, decides success.
					String sSW1 = sRespTemp.substring(0, 2);
					// A command over 256 hex characters, or a combined script estimate over that,
					// sets the TVR bit, stops all further commands and reports "20" plus the
					// identifier.
					if (sComando.length() > 256 || sScript.length() > 256) {
						Log.v(TAG, "Estoy entrando al error de longitud");
						sLocalISR = "20" + sSIdentifier;
						bContinueExec = false;
						if (iType == 71) {
							termCap.setTVRB5b6(true);
						} else {
							termCap.setTVRB5b5(true);
						}
					} else {
						if (!sSW1.equals("90") && !sSW1.equals("62") && !sSW1.equals("63")) {
							Log.v(TAG, "Estoy entrando a diferente de 90, 62 y 63");
							if (iType == 71) {
								termCap.setTVRB5b6(true);
							} else {
								termCap.setTVRB5b5(true);
							}
							Log.e(TAG, "Hubo error al ejecutar el issuer script: " + sComando);
							// The failing command's sequence digit goes into the result, e.g. "13"
							// plus the identifier when the third command fails.
							sLocalISR = "1" + sSequence + sSIdentifier;
							// These statuses are compared with the whole reply, so only data-free
							// replies match; they stop execution only when there is a single
							// script with more than one command.
							if (sRespTemp.equals("6983") || sRespTemp.equals("6A81") || sRespTemp.equals("6481") ||
									sRespTemp.equals("6500") || sRespTemp.equals("6D00") || sRespTemp.equals("6E00") ||
									sRespTemp.equals("6A82") || sRespTemp.equals("6400")) {
								if (lScripts.size() == 1 && lScripts.get(iScripts).getApdus().size() > 1) {
									bContinueExec = false;
								} else {
									bContinueExec = true;
								}
							}
							
							Log.w(TAG, "Mi local Results es: " + sLocalISR);
							Log.w(TAG, "Mi bSetResults es: " + bSetResults);
						} else {
							Log.v(TAG, "Estoy entrando a la otra opciï¿½n");
							sLocalISR = "20" + sSIdentifier;
							bContinueExec = true;
						}
					}
				} else {
					// Reached once execution has been stopped: the current result is appended and
					// the method returns, so later scripts get no entry.
					if (iType == 71) {
						idTechTransaction.setIssScriptRes71(idTechTransaction
								.getIssScriptRes71() + sLocalISR);
					} else {
						idTechTransaction.setIssScriptRes72(idTechTransaction
								.getIssScriptRes72() + sLocalISR);
					}
					return;
				}
			}

			// One result per script is appended after its commands have run, unless a placeholder
			// command already appended one.
			if (bSetResults) {
				if (iType == 71) {
					idTechTransaction.setIssScriptRes71(idTechTransaction
							.getIssScriptRes71() + sLocalISR);
				} else {
					idTechTransaction.setIssScriptRes72(idTechTransaction
							.getIssScriptRes72() + sLocalISR);
				}
			}

		}
	}

	/**
	 * Completes the card side after the host answer. It decides approval from the stored
	 * authorization response code, runs EXTERNAL AUTHENTICATE when issuer data is given and the
	 * AIP allows it, and sends 71 scripts. It then sends the second GENERATE AC, checks its CID,
	 * sends 72 scripts and refreshes TSI and TVR. The finally block always tries to power the card
	 * off, whatever the outcome.
	 */
	public boolean retrieveCryptoTwo(boolean isApproved,
			final String sIssuerAutData, String sLocalAuthCode,
			final String sLocalIssuerScripts) {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== retrieveCryptoTwo() ==");
		}

		try {
			// The caller's code is used only when none is stored yet; the isApproved argument is
			// then replaced by comparing the stored code with "3030".
			if ("".equals(idTechTransaction.getAuthRespCode())) {
				idTechTransaction.setAuthRespCode(sLocalAuthCode);
			}
			isApproved = idTechTransaction.getAuthRespCode().equals("3030");
			if (buildConfigDebug) {
				Log.d(TAG, "idTechTransaction.getAuthRespCode() ? "
						+ idTechTransaction.getAuthRespCode());
				Log.d(TAG, "isApproved ? " + isApproved);
			}

			if (isApproved) {
				// Se aprobo la transaccion
				cryptoTypeCode = 2;
				// Set together with the code, although validCryptoType below derives the same
				// string again from cryptoTypeCode.
				cryptoTypeAsString = "40";
				termCap.setTSIB1b6(true);
				idTechTransaction.setTransactionStatusInformation(termCap
						.getTSIResult());
				if (buildConfigDebug) {
					Log.d(TAG, "termCap.getTSIResult() --> "
							+ termCap.getTSIResult());
				}
			} else {
				// Se nego la transaccion
				cryptoTypeCode = 1;
				cryptoTypeAsString = "00";
			}

			validCryptoType();

			// Si trae iAD se hace el external Authenticate
			if (!"".equals(sIssuerAutData)) {
				// The issuer authentication data is stored first because sendExternalAuthenticate
				// builds its command from getIad().
				idTechTransaction.setIad(sIssuerAutData);
				if (!"".equals(idTechTransaction.getIad())) {
					// EXTERNAL AUTHENTICATE is sent only when the helper reports bit 3 of the AIP;
					// a failed exchange returns false, and the finally block still powers the card
					// off.
					if (appIPH.isBit3()) {
						result = sendExternalAuthenticate();
						if (result) {
							idTechTransaction
									.setTransactionStatusInformation(termCap
											.getTSIResult());
							idTechTransaction
									.setTerminalVerificationResult(termCap
											.getTVRResult());
						} else {
							return result;
						}
					}
				}
			}

			// Se envia el script del issuer71
			if (!"".equals(sLocalIssuerScripts)) {
				if (buildConfigDebug) {
					Log.d(TAG, "sLocalIssuerScripts --> " + sLocalIssuerScripts);
				}
				// TLV.TLV_IS splits the host's script data by template; both lists are replaced,
				// so the 72 list used after the second GENERATE AC always comes from this call or
				// from cleanAttributes.
				IssuerScripts scripts = TLV.TLV_IS(sLocalIssuerScripts);
				listIS71 = scripts.getIssuers71();
				listIS72 = scripts.getIssuers72();
				if (buildConfigDebug) {
					Log.d(TAG, "listIS71 --> " + listIS71);
					Log.d(TAG, "listIS72 --> " + listIS72);
				}
				if (listIS71.size() > 0) {
					// The TSI bit is set before the scripts run, whatever their results.
					termCap.setTSIB1b3(true);
					sendIssuerScriptCmd(listIS71, 71);
				}
			}

			// Actualizar el setTransactionStatusInformation
			idTechTransaction
					.setTransactionStatusInformation(termCap.getTSIResult());

			// Actualizar el TerminalVerificationResult
			idTechTransaction
					.setTerminalVerificationResult(termCap.getTVRResult());

			// Enviar el Segundo Cryptograma
			result = genCryptoTwo(isApproved, "123456",
					idTechTransaction.getIad());
			// A failed second GENERATE AC overrides the error with -19.
			if (!result) {
				setErrorCode(-19);
				setErrorDescription("Transaccion Declinada!");
				Log.e(TAG, "Error al generar el segundo cryptograma");
				return result;
			}

			// Validar si tengo un cryptograma positivo
			result = cryptoIDHelper.validCID(
					idTechTransaction.getCryptoInfData(), cryptoTypeAsString,
					false);
			// The CID of the second cryptogram is checked against the requested type; false marks
			// the second cryptogram for the helper, and its error replaces the current one.
			if (!result) {
				setErrorDescription(cryptoIDHelper.getErrorDescription());
				setErrorCode(cryptoIDHelper.getErrorCode());
				bFinaliceTran = true;
				return result;
			}

			// Se envia el script del issuer72
			if (listIS72.size() > 0) {
				termCap.setTSIB1b3(true);
				if (buildConfigDebug) {
					Log.d(TAG, "Si hay scripts 72: " + listIS72);
				}
				sendIssuerScriptCmd(listIS72, 72);
			}

			// Actualizar el setTransactionStatusInformation
			idTechTransaction
					.setTransactionStatusInformation(termCap.getTSIResult());

			// Actualizar el TerminalVerificationResult
			idTechTransaction
					.setTerminalVerificationResult(termCap.getTVRResult());
		} catch (InterruptedException ex) {
			// genCryptoTwo declares InterruptedException; it is reported as error -20.
			setErrorCode(-20);
			setErrorDescription("Transaccion Declinada!");
			Log.e(TAG, "Error al generar el segundo cryptograma");
			return false;
		} finally {
			// Runs on every exit, including the early returns; a failed power-off replaces the
			// error with -20.
			if (!turnOffICC()) {
				setErrorCode(-20);
				setErrorDescription("Error al intentar apagar el ICC.");
			}
		}
		return true;
	}

	/**
	 * Clears the error state, reads the reader serial (a failure there is only logged) and powers
	 * the card. Non-digits are stripped from the serial, which goes to serialNumber and
	 * sInterfaceDevSN, the value buildCrypto sends for tag 9F1E. It returns true only when the
	 * reader reports the card powered; otherwise it copies the reader's error.
	 */
	private boolean turnOnICC() {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== turnOnICC() ==");
		}
		setErrorCode(0);
		setErrorDescription("");

		// Verificar primero si el lector esta conectado
		result = isReaderConnected();
		if (result) {
			if (myUniPayReader != null) {
				try {
					Log.d(TAG, "Iniciando secuencia para obtenr le numero de serie");
					myUniPayReader.sendCommandGetSerialNumber();
					// Only digits are kept, so a serial with letters or dashes gives just its
					// digit sequence.
					setSerialNumber(myUniPayReader.getsInterfaceDevSN().replaceAll("[^0-9]", ""));
					sInterfaceDevSN = getSerialNumber();
					Log.d(TAG, "serial --> " + getSerialNumber());
				} catch (Exception e) {
					Log.d(TAG, "Error en el get ñserial: " + e.getMessage());
				}

				// Reached even when the serial read threw, because that exception is caught above.
				result = myUniPayReader.turnOnReader();
				if (!result) {
					setErrorCode(myUniPayReader.getErrorCode());
					setErrorDescription(myUniPayReader.getErrorDescription());
				} else {
					return result;
				}
			} else {
				setErrorCode(-1);
				setErrorDescription("Lector de Tarjetas Desconectado");
			}
		} else {
			// The caller asyncReadCard retries this method, so the Toast can appear on each
			// attempt while the reader is missing.
			Toast.makeText(myActivity,
					"Por favor conecte primero el Lector de Tarjetas",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
		return result;
	}

	/**
	 * Reads the serial without powering the card and keeps it unfiltered; the error state always
	 * ends up as the reader's own, even after a caught exception.
	 */
	public void getSerial() {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== getSerial() ==");
		}
		setErrorCode(0);
		setErrorDescription("");

		// Verificar primero si el lector esta conectado
		result = isReaderConnected();
		if (result) {
			if (myUniPayReader != null) {
				try {
					Log.d(TAG, "Iniciando secuencia para obtenr le numero de serie");
					myUniPayReader.sendCommandGetSerialNumber();
					setSerialNumber(myUniPayReader.getsInterfaceDevSN());
					Log.d(TAG, "serial --> " + getSerialNumber());
				} catch (Exception e) {
					Log.d(TAG, "Error en el get ñserial: " + e.getMessage());
				}
				setErrorCode(myUniPayReader.getErrorCode());
				setErrorDescription(myUniPayReader.getErrorDescription());
			} else {
				setErrorCode(-1);
				setErrorDescription("Lector de Tarjetas Desconectado");
			}
		} else {
			Toast.makeText(myActivity,
					"Por favor conecte primero el Lector de Tarjetas",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
	}

	/**
	 * Fills the current transaction with amounts and defaults, then asks the reader to read the
	 * magnetic stripe into it. The result depends only on the error code, which is 0 unless the
	 * reader is missing or the swipe command could not be sent.
	 */
	public boolean tryToSwipeCard(int iTimeWait, String sAmountAut, String sAmountOther) {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== tryToSwipeCard() ==");
		}

		// Runs before the connection check, so a malformed amount throws NumberFormatException to
		// the caller before anything is sent.
		createIDTechTransaction(sAmountAut, sAmountOther);

		setErrorCode(0);
		setErrorDescription("");
		// Cleared so nothing from an earlier chip session can be read as part of this swipe.
		commandResponse = "";

		result = isReaderConnected();
		if (result) {
			result = myUniPayReader.swipeCard(idTechTransaction);
			if (!result) {
				Log.e(TAG, "No fue posible enviar el comando");
				setErrorCode(-1);
				setErrorDescription("No fue posible leer la banda de la tarjeta");
			}
		} else {
			Toast.makeText(myActivity, "Lector de Tarjetas Desconectado",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
		result = getErrorCode() == 0;
		return result;

	}

	/**
	 * Writes amounts, fixed country and currency codes, the current date and time and the terminal
	 * type into the existing idTechTransaction; it does not create a new object.
	 */
	private void createIDTechTransaction(String sAmountAut, String sAmountOther)
			throws NumberFormatException {
		// Empty amounts become "0" so the Integer.parseInt calls below do not throw.
		globalAuthorizationAmount = sAmountAut;
		if (globalAuthorizationAmount.equals("")) {
			globalAuthorizationAmount = "0";
		}
		globalOtherAmount = sAmountOther;
		if (globalOtherAmount.equals("")) {
			globalOtherAmount = "0";
		}
		
		idTechTransaction.setAmount(globalAuthorizationAmount);
		idTechTransaction.setAmountAdd(globalOtherAmount);
		// The amount goes through UtilsHelper.validaImportes and then to hex; text that still does
		// not parse as an int throws NumberFormatException.
		idTechTransaction.setAmountHexa(UtilsHelper.toHex(Integer
				.parseInt(UtilsHelper.validaImportes(globalAuthorizationAmount))));
		idTechTransaction.setAmountAddHexa(UtilsHelper.toHex(Integer
				.parseInt(UtilsHelper.validaImportes(globalOtherAmount))));
		idTechTransaction.setTerminalCountryCode(KernelUtils.COUNTRY_CODE);
		idTechTransaction.setTransactionCurrencyCode("0484");
		idTechTransaction.setTransactionDate(utilsHelper.getDate());
		idTechTransaction.setTransactionTime(utilsHelper.getTime());
		idTechTransaction.setTerminalType(KernelUtils.SUPPORTED_TERMINAL_TYPE);
	}

	/**
	 * Powers the card off while keeping the current error. When the reader refuses, the saved
	 * error is put back; only a missing or null reader replaces it with -1.
	 */
	private boolean turnOffICC() {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== turnOffICC() ==");
		}
		// Saved first because the reader's failure state must not overwrite the transaction's
		// error.
		String sGlobalError = getErrorDescription();
		int iGlobalError = getErrorCode();
		result = isReaderConnected();
		if (result) {
			if (myUniPayReader != null) {
				result = myUniPayReader.turnOffReader();
				if (!result) {
					setErrorCode(iGlobalError);
					setErrorDescription(sGlobalError);
				} else {
					return result;
				}
			} else {
				setErrorCode(-1);
				setErrorDescription("Lector de Tarjetas Desconectado");
			}
		} else {
			Toast.makeText(myActivity,
					"Por favor conecte primero el Lector de Tarjetas Apagado",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
		return result;
	}

	/**
	 * Parses the card's TDOL into smTDOL and stores the built data as TdolProcessed, which
	 * buildCrypto hashes when a CDOL asks for tag 98; asyncReadCard calls this before the first
	 * GENERATE AC.
	 */
	public void setMapTDOL() {
		if (buildConfigDebug) {
			Log.d(TAG, "== setMapTDOL() ==");
			Log.d(TAG, "Tdol --> " + idTechTransaction.getTdol());
		}

		smTDOL = new TreeMap<Integer, String>();
		// TAGsSearch returns a map ordered by position in the TDOL, so buildCrypto emits the
		// values in TDOL order.
		smTDOL = TAGsSearch(idTechTransaction.getTdol());
		if (buildConfigDebug) {
			Log.d(TAG, "smTDOL --> " + smTDOL);
		}
		if (smTDOL.size() > 0)
			idTechTransaction.setTdolProcessed(buildCrypto(smTDOL));

		if (buildConfigDebug) {
			Log.d(TAG, "TdolProcessed --> " + idTechTransaction.getTdolProcessed());
		}
	}

	/**
	 * Tells getChallenge whether to send PDOL data. It resets smPDOL, returns false when the text
	 * 9F38 does not appear in the reply at all, and otherwise parses the PDOL into smPDOL and
	 * returns true.
	 */
	public boolean validPDOL(String tempCommandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== validPDOL() ==");
			Log.d(TAG, "tempCommandResponse --> " + tempCommandResponse);
		}
		// Reset first, so a reply without a PDOL never reuses the previous application's entries.
		this.smPDOL = new TreeMap<Integer, String>();

		if (!tempCommandResponse.contains(getPdol()))
			return false;

		try {
			// Tenemos la respuesta del lector para extraer el PDOL 1
			smPDOL = searchPDOL(tempCommandResponse, getPdol());
			
			if (buildConfigDebug) {
				Log.d(TAG, "sortedMapPDOL1 --> " + smPDOL);
			}
	
			return true;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			return false;
		}
	}

	/**
	 * Reads the 9F38 value through validTAGs, which also cuts it out of the commandResponse field,
	 * stores the raw list and parses it. Any exception is logged, and an empty map is returned.
	 */
	private SortedMap<Integer, String> searchPDOL(String tempCommandResponse,
			String tagPDOL) {
		if (buildConfigDebug) {
			Log.d(TAG, "== searchPDOL() ==");
		}
		SortedMap<Integer, String> tempMapPDOL = new TreeMap<Integer, String>();
		String pdolSearched;
		try {
			if (tempCommandResponse.contains(tagPDOL)) {
				pdolSearched = validTAGs(tempCommandResponse, "9F38");
				idTechTransaction.setPdol(pdolSearched);				
				if (buildConfigDebug) {
					Log.d(TAG, "pdolSearched --> " + idTechTransaction.getPdol());
				}
				tempMapPDOL = TAGsSearch(pdolSearched);				
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return tempMapPDOL;
	}

	/**
	 * Sends one hex APDU through the reader and, on success, puts the reader's hex reply, status
	 * word included, into commandResponse. It clears the error state on entry, so callers test
	 * both the boolean and getErrorCode. On failure commandResponse keeps the previous reply.
	 */
	private boolean exchangeAPDU(String strData, int iTimeWait) {
		boolean resultSendingCommand = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== exchangeAPDU() ==");
		}

		setErrorCode(0);
		setErrorDescription("");

		// Primero verifico que el lector se encuentre conectado....
		resultSendingCommand = isReaderConnected();
		if (resultSendingCommand) {
			if (strData.length() > 0) {
				// A string with an odd number of characters or any non-hex pair gives null and is
				// reported as an invalid command without being sent.
				byte[] APDUPlaintext = getBytesFromHexString(strData);
				if (APDUPlaintext == null) {
					statusText = "Comando invalido";
					setErrorCode(-1);
					setErrorDescription("Comando APDU invalido...");
				} else {
					if (buildConfigDebug) {
						Log.d(TAG, "Envia el comando: " + strData);
					}
					// Success here means the reader delivered a reply; the card's status word is
					// still in the last four characters for the caller to check.
					resultSendingCommand = myUniPayReader
							.sendCommandExchangeAPDUPlaintext(APDUPlaintext);
					if (!resultSendingCommand) {
						setErrorCode(myUniPayReader.getErrorCode());
						setErrorDescription(myUniPayReader.getErrorDescription());
					} else {
						commandResponse = myUniPayReader.getCommandResponse();
					}
				}
			} else {
				statusText = "Comando invalido..";
				setErrorCode(-1);
				setErrorDescription(statusText);
			}
		} else {
			Toast.makeText(myActivity,
					"Por favor conecte el lector de tarjetas primero.",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
		return resultSendingCommand;
	}

	/**
	 * Turns each pair of hex characters into one byte, so "00A4" becomes {0x00, (byte) 0xA4}, i.e.
	 * 0 and -92. An odd length or a bad pair gives null.
	 */
	private byte[] getBytesFromHexString(String strHexData) {
		int i;
		byte[] bytes;

		if (1 == (strHexData.length() % 2)) {
			bytes = null;
		} else {
			bytes = new byte[strHexData.length() / 2];
			try {
				for (i = 0; i < (strHexData.length() / 2); i++) {
					// parseInt reads the pair as 0–255, and the cast keeps the low eight bits, so
					// values above 127 become negative bytes.
					bytes[i] = (byte) Integer.parseInt(
							strHexData.substring(i * 2, (i + 1) * 2), 16);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				bytes = null;
			}
		}
		return bytes;
	}

    /**
     * Sends GET PROCESSING OPTIONS (80A8). Without a PDOL the data is the empty tag 83 ("8300").
     * With one, buildCrypto turns smPDOL into values wrapped in tag 83. The method returns true
     * only on a 9000 reply. A non-9000 reply sets an error only when this is the last application
     * left; otherwise it just returns false so the caller can offer another.
     */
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
            mapPDOL = smPDOL;
            // An empty build, e.g. from an empty map, falls back to the no-PDOL command and clears
            // the stored PDOL.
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
                // Lengths of 128 bytes or more use the long form "81", so 4 bytes "11223344" give
                // "830411223344" and 200 bytes give "8381C8" plus the data.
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
                // Lc counts the whole tag-83 object, so the 4-byte example is sent as "80a80000" +
                // "06" + "830411223344".
                pdolLength = UtilsHelper.toHex(utilsHelper.calcCommandLength(tempPDOL));
                strData = "80a80000" + pdolLength + tempPDOL;
            }
        }
        if (exchangeAPDU(strData, 50)) {
            // The status word is the last four hex characters of the reply.
            temporalResponse = commandResponse.substring(commandResponse.length() - 4);
            if (!temporalResponse.contains("9000")) {
                // With more applications left, no error is set, and asyncReadCard uses the false
                // result to open the selection dialog again.
                if (applicationsCounter <= 1) {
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
     * Sets a decline description with the given code, finish flag and crypto flag; the text passed
     * in goes only to the log.
     */
    private void setTranError(int iLError, boolean bLFinTran, boolean bLGenCrypto, String sLogError) {
        setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada!");
        setErrorCode(iLError);
        setFinaliceTran(bLFinTran);
        setbGenCrypto(bLGenCrypto);
        Log.e(TAG, sLogError);
    }

    /**
     * Same as setTranError but with the abort description.
     */
    private void setTranErrorAbort(int iLError, boolean bLFinTran, boolean bLGenCrypto, String sLogError) {
        setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
        setErrorCode(iLError);
        setFinaliceTran(bLFinTran);
        setbGenCrypto(bLGenCrypto);
        Log.e(TAG, sLogError);
    }

    /**
     * Parses the GET PROCESSING OPTIONS reply into the AIP and the AFL, then builds the READ
     * RECORD list with buildArrCommands. Template 77 is read by tags (82, 94) and template 80 by
     * fixed offsets. The AIP must be 2 bytes and the AFL non-empty. It also sets a TVR bit and,
     * when the AIP lacks bit 5, fixed CVM results.
     */
    private boolean getChallengeCommand(String sRespuesta) {
        boolean isValid = false;
        int i;
        boolean bResult = true;
        if (buildConfigDebug) {
            Log.d(TAG, "Respuesta Inicial: " + sRespuesta);
        }
        // The test is only that "9000" appears somewhere in the reply, not that the reply ends
        // with it.
        if (sRespuesta.contains("9000")) {
            String data = sRespuesta.substring(0, sRespuesta.length() - 4);
            // The first byte is the response template.
            String sTemplateLocal = data.substring(0, 2);
            Log.d(TAG, "Respuesta: " + data);
            if (!sTemplateLocal.equals("77")) {
                if(!sTemplateLocal.equals("80")) {
                    setTranErrorAbort(24, true, false, "Error en el Get Processing Options - BAD Template: " + sTemplateLocal);
                    bResult = false;
                }
            }
            if (bResult) {
                // The template length is checked against the data without the status word.
                if (!(utilsHelper.isValidTAGLen(data, sTemplateLocal))) {
                    setTranErrorAbort(24, true, false, "La longitud del template: " + sTemplateLocal + " es incorrecta!");
                    bResult = false;
                }
            }
            if (bResult) {
                if (sTemplateLocal.equals("77")) {
                    Log.d(TAG, "BUSCA EL AIP...");
                    // For template 77 the tags are read from the commandResponse field, status
                    // included, and validTAGs removes them from it as they are found.
                    idTechTransaction.setApplicationInterchangeProfile(validTAGs(commandResponse, "82"));
                    data = validTAGs(commandResponse, "94");
                } else {
                    if (sTemplateLocal.equals("80")) {
                        // "8081" means the template length uses the long form (one extra byte)
                        i = 4;
                        if (data.substring(0, 4).equals("8081")) {
                            i = 6;
                        }
                        // Template 80 is "80", a length, then AIP and AFL. For "800E5800" + AFL
                        // the AIP is "5800" and the AFL starts at character 8, or at 10 with a
                        // long-form "8081" length.
                        idTechTransaction.setApplicationInterchangeProfile(data.substring(data.indexOf("80") + i, data.indexOf("80") + (i + 4)).toUpperCase());
                        Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                        data = data.substring(i + 4);
                    }
                }
                Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                Log.d(TAG, "Respuesta: " + data);
                // Checks run in order: AIP size first, then a non-empty AFL.
                if (idTechTransaction.getApplicationInterchangeProfile().length() != 4) {
                    setTranErrorAbort(26, true, false, "Longitud del AIP incorrecta...");
                    bResult = false;
                } else if (data.equals("")) {
                    setTranErrorAbort(27, true, false, "Error en el App File Locator...");
                    bResult = false;
                } else {
                    // The helper keeps the AIP bits for validCVM, retrieveCryptoTwo and the
                    // CVM-results shortcut here.
                    appIPH.setAppInterchangeProf(idTechTransaction.getApplicationInterchangeProfile());
                    if (!appIPH.isBit5()) {
                        idTechTransaction.setCVMResults("3F0000");
                    }
                    termCap.setTVRB1b8(true);
                    // The method's result depends on the AFL being valid.
                    bResult = buildArrCommands(data);
                }
            }
        } else {
            // A reply without 9000 anywhere aborts with error -14.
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
     * Resets the per-transaction state: new transaction object, error cleared, crypto type code 0
     * with string "80", empty CDOL strings and script lists, and a new 100-slot command array.
     * Fields it does not touch, such as smAID, the CDOL maps or applicationsCounter, keep their
     * values until the next step overwrites them.
     */
    private void cleanAttributes() {
        if (buildConfigDebug) {
            Log.d(TAG, "== cleanAttributes() ==");
        }
        // Because the object is replaced, getCurrentTransaction returns a different instance after
        // every readEMV.
        idTechTransaction = new IDTechTransaction();
        setiCommands(0);
        setErrorCode(0);
        cryptoTypeCode = 0;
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
        // buildArrCommands fills slots from 1, so at most 99 READ RECORD commands fit.
        setsCommands(new String[100]);

        setErrorDescription("");
        idTechTransaction.setTransactionStatusInformation("");
        setsUppConsOffLimit("");
        setCDOL1(false);
        setCDOL2(false);
        setFinaliceTran(false);
    }

    /**
     * Checks the last reply and strips the status word from commandResponse in every case, so
     * callers keep a copy first. On 9000 the template must be 70–73, 77 or 80, and
     * UtilsHelper.validateLenResponse must return a header. That header is then cut too, leaving
     * only the template content, and bExtraLen is recorded for the certificate parsers. Listed
     * warning and error statuses return false with error -20. Any other status returns true, so
     * callers still check the status word themselves.
     */
    private boolean validComandResult(boolean bFinalice) {
        if (buildConfigDebug) {
            Log.d(TAG, "== validComandResult() ==");
        }
        String sResultCmd = commandResponse.substring(commandResponse.length() - 4);
        commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
        if (sResultCmd.equals("9000")) {
            String sTempoFormato = commandResponse.substring(0, 2);
            if (buildConfigDebug) {
                Log.d(TAG, "format --> " + sTempoFormato);
            }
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
                // An empty header from the helper means the length did not check out; the helper's
                // error is copied over.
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
                    // Saved for processIssuerPubKeyCert and processICCPKC, which read tags 90 and
                    // 9F46 only when it is set.
                    bExtraLen = utilsHelper.isbExtraLen();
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
            // The "63C" entry matches any status from 63C0 to 63CF.
            setErrorCode(-20);
            setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
            setFinaliceTran(true);
            setbGenCrypto(false);
            return false;
        }

        return true;
    }

    /**
     * Runs cardholder verification when the AIP (bit 5 through the helper) says it is supported.
     * CVMListHelper checks the stored list against the application and transaction currencies.
     * Both results store the helper's CVM results; a failure also takes the helper's error and
     * sets TSI and TVR bits. Without support, fixed results and a TVR bit are set and the method
     * returns true.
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
                // termCap is shared with the helper (see initializeTransaction), so any bits it
                // sets land in the same TVR and TSI.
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
                    // A passed CVM puts the requested cryptogram type back to code 0.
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
            // An exception sets error 1 and returns false.
            setErrorCode(1);
            setErrorDescription(e.getMessage());
        }

        return isValid;
    }

    /**
     * Reads one record's first group of tags in a fixed order; each process* step fills only
     * fields that are still empty. validTAGs removes each value it finds from commandResponse, so
     * later steps and findDuplicates see what is left. Only the Track 2, CDOL, PAN and
     * cardholder-name steps can fail; the rest always return true.
     */
    private boolean findFirstTAGsInResponse() {
        boolean isSuccess = false;
        String tempCommandResponse;
        if (buildConfigDebug) {
            Log.d(TAG, "== findFirstTAGsInResponse() ==");
        }
        // processTrackII gets a byte-spaced copy; most other steps get the field, which validTAGs
        // shortens as it goes.
        tempCommandResponse = utilsHelper.formatBiteString(commandResponse);
        if (buildConfigDebug) {
            Log.d(TAG, "tempCommandResponse --> " + tempCommandResponse);
        }
        if (processTrackII(tempCommandResponse)) {
            if (processIssuerPubKeyCert(commandResponse)) {
                if (processSignedStaticAppData(commandResponse)) {
                    if (processICCPKC(commandResponse)) {
                        if (processICCPKE(commandResponse)) {
                            if (processICCPKR(commandResponse)) {
                                if (processIssuerPubKeyRem(commandResponse)) {
                                    if (processDDOL(commandResponse)) {
                                        if (processICCPINEncPublicKeyCert(commandResponse)) {
                                            // After the CDOLs are found, their whole texts are
                                            // removed from the record so the PAN, date and TDOL
                                            // searches cannot match bytes inside them.
                                            if (processCDOL(commandResponse)) {
                                                if (isCDOL1()) {
                                                    commandResponse = commandResponse.replace(cdol1AsString, "");
                                                }
                                                if (isCDOL2()) {
                                                    commandResponse = commandResponse.replace(cdol2AsString, "");
                                                }
                                                // The spaced copy is rebuilt because the field
                                                // changed after the first copy was made.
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
     * Stores the rest of the record's tags, each one only if still empty, so the first record that
     * carries a tag wins. The empty if-branches mean "already known, keep it". The CVM list (8E)
     * is taken the first time a well-formed one appears. The method returns false only for a CVM
     * length error or an exception during that search.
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
            if (buildConfigDebug) Log.d(TAG, "LA RESPUESTA AHORITA ES: " + commandResponse);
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
        // The upper consecutive offline limit is kept in this class, not in idTechTransaction.
        if (!getsUppConsOffLimit().equals("")) {
        } else {
            Log.d(TAG, "BUSCA EL UPPER CONS OFFLIM...");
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

        if (!isFindCVMlist()) {
            // Matches 8E, a length byte and at least 16 more hex characters, so a CVM list shorter
            // than 8 bytes is not picked up by this pattern.
            Pattern pattern = Pattern.compile("8E[A-F0-9]{2}[A-F0-9]{16}");
            Matcher matcher = pattern.matcher(commandResponse);
            try {
                if (matcher.find()) {
                    Log.d(TAG, "Encontr\u00ef\u00bf\u00bd el CVM");

                    // The length check starts from the match, so data before the 8E cannot affect
                    // it.
                    sCadena = commandResponse.substring(matcher.start(), commandResponse.length());
                    if (!utilsHelper.isValidTAGLen(sCadena.replace(" ", ""), "8E")) {
                        setTranErrorAbort(-35, true, false, "Error en el formato del CVM");
                        return false;
                    }
                    idTechTransaction.setCVMList(validTAGs(sCadena, "8E"));

                    // The flag stops later records from replacing an already found list.
                    if (!idTechTransaction.getCVMList().equals("")) {
                        setFindCVMlist(true);
                    }
                } else if (utilsHelper.formatBiteString(commandResponse).contains("8E 00")) {
                    // An empty list (8E 00 as whole bytes) is stored as "XX" and counts as found.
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

        
        /**
         * Decides whether this record repeats a tag that an earlier record already supplied. A tag
         * is a duplicate when its field is already set and the tag is still in the record. Because
         * findFirstTAGsInResponse only consumes a tag while its field is empty, a copy still
         * present here means an earlier record already gave it. It returns true with error -2 and
         * the finish flag set on a duplicate, and false with the error cleared when none is found.
         */
        private boolean findDuplicates() {
                boolean bTranCont = true;

                if (buildConfigDebug) 
                {
                    Log.d(TAG, "== findDuplicates() ==");
                }

                String tempCommandResponse = commandResponse;

                // The failure state is preset and cleared only on the no-duplicate path.
                setErrorCode(-2);
                setErrorDescription("Datos duplicados.");
                setFinaliceTran(true);

                // For 9F07 and 9F32, which findTAGsInResponse reads after this check, the field
                // can only be set by an earlier record.
                if (!"".equals(idTechTransaction.getAppUsgCtrl()) && !"".equals(validTAGs(tempCommandResponse, "9F07"))) 
                {
                    Log.e(TAG, "App Ussage Control duplicado");
                }
                else if (!"".equals(idTechTransaction.getExpDate()) && !validTAGs(tempCommandResponse, "5F24").equals("")) 
                {
                    Log.e(TAG, "App Expiration Date duplicada");
                }
                else if (!"".equals(idTechTransaction.getIssPubKeyExp()) && !validTAGs(tempCommandResponse, "9F32").equals("")) 
                {
                    Log.e(TAG, "IPKE duplicado");
                }
                else if ("".equals(idTechTransaction.getPan()) || !tempCommandResponse.contains("5A") || !(utilsHelper.validAppPAN(tempCommandResponse, "5A") && utilsHelper.containsOnlyNumbers(utilsHelper.getTAGValue(tempCommandResponse, "5A").replace("F", "")))) 
                {
                    // Reached when there is no PAN duplicate; a second CDOL1 (8C) after CDOL1 was
                    // already found is the last check.
                    if (isCDOL1() && !"".equals(validTAGs(commandResponse, "8C")))
                    {
                        Log.e(TAG, "CDOL1 duplicado");
                    } 
                    else 
                    {
                        bTranCont = true;

                        // No duplicate: error cleared, and since the finish flag is now false, the
                        // method returns false so sweepFiles goes on.
                        setErrorCode(0);
                        setErrorDescription("");
                        setFinaliceTran(false);

                        if (!isFinaliceTran()) 
                        {
                            bTranCont = false;
                        }
                    }
                } 
                else 
                {
                    // A PAN already stored plus a valid, all-digit 5A in this record counts as a
                    // duplicate PAN.
                    Log.e(TAG, "PAN duplicado");
                }

                return bTranCont;
        }

        
        /**
         * Runs terminal risk management only when the AIP asks for it. It checks the floor limit
         * and, when both consecutive offline limits are known, does velocity checking with the ATC
         * and last online ATC read by GET DATA. It then sets the TSI bit and finally copies the
         * TVR into the transaction. Exchange failures return early, before that final copy.
         */
        private void validTerminalRiskManagement() 
        {
            if (buildConfigDebug) Log.d(TAG, "== validTerminalRiskManagement() ==");
            // Takes the fifth character of the binary form of the first AIP byte, i.e. the 0x08
            // bit when hexToBin gives eight digits.
            String sAIPByte1bit4 = UtilsHelper.hexToBin(idTechTransaction.getApplicationInterchangeProfile().substring(0, 2)).substring(4, 5);
            if (buildConfigDebug) Log.d(TAG, "AIP Byte: " + idTechTransaction.getApplicationInterchangeProfile().substring(0, 2));

            if (sAIPByte1bit4.equals("1")) 
            {

                    try 
                    {
                        // Compares the authorization amount alone, in the same decimal units as
                        // the configured floor limit, so a floor limit of 0 always sets the bit.
                        double dAmountTransac = Double.parseDouble(globalAuthorizationAmount);
                        if(buildConfigDebug)
                        {
                            Log.d(TAG, "dTermFloorLimit --> " + dTermFloorLimit);
                            Log.d(TAG, "dAmountTransac --> " + dAmountTransac);
                        }
                        // Terminal Floor Limit
                        if(dAmountTransac >= dTermFloorLimit)
                            termCap.setTVRB4b8(true);

                        // Velocity Checking
                        if (!"".equals(idTechTransaction.getLowConsOffLimit()) && !"".equals(getsUppConsOffLimit())) 
                        { // Hace el CheckVelocity
                            // Velocity checking needs both limits from the card; without them only
                            // the floor-limit result is recorded.
                            if(buildConfigDebug) Log.v(TAG, "Hace el velocity checking");

                            long lATC = 0;
                            long lLastATC = 0;
                            String sLocalATC = "";
                            String sLocalLastATC = "";
                            long lUppConsOffLimit;
                            long lLowConsOffLimit;

                            lUppConsOffLimit = UtilsHelper.hex2decLong(getsUppConsOffLimit());
                            lLowConsOffLimit = UtilsHelper.hex2decLong(idTechTransaction.getLowConsOffLimit());

                            if(buildConfigDebug)
                            {
                                Log.d(TAG, "Lower Consecutive Offline Limit " + idTechTransaction.getLowConsOffLimit());
                                Log.d(TAG, "Upper Consecutive Offline Limit " + getsUppConsOffLimit());
                                Log.d(TAG, "Lower COL decimal " + lLowConsOffLimit);
                                Log.d(TAG, "Upper COL decimal " + lUppConsOffLimit);
                            }	

                            String sComando = "80CA9F3600";
                            // GET DATA for the ATC (9F36); a non-9000 reply leaves sLocalATC
                            // empty, which counts as "cannot read" below.
                            if (exchangeAPDU(sComando, 50))
                            {
                                if (getErrorCode() != 0) 
                                {
                                    return;
                                }

                                if (commandResponse.substring(commandResponse.length() - 4).equals("9000"))
                                {
                                    sLocalATC = validTAGs(commandResponse, "9F36");
                                    lATC = UtilsHelper.hex2decLong(sLocalATC);                                         
                                    Log.w(TAG, "EL ATC es: " + sLocalATC);
                                }
                            }
                            else 
                            {
                                return;
                            }

                            // GET DATA for the last online ATC (9F13).
                            String sComando1 = "80CA9F1300";
                            if (exchangeAPDU(sComando1, 50))
                            {
                                if (getErrorCode() != 0) 
                                {
                                    return;
                                }	
                                if (commandResponse.substring(commandResponse.length() - 4).equals("9000"))
                                {
                                    sLocalLastATC = validTAGs(commandResponse, "9F13");
                                    lLastATC = UtilsHelper.hex2decLong(sLocalLastATC);
                                    Log.d(TAG, "EL Last ATC es: " + lLastATC);
                                }
                            } 
                            else 
                            {
                                return;
                            }

                            if (!sLocalATC.equals("") && !sLocalLastATC.equals("")) 
                            {
                                // An ATC not above the last online ATC sets both velocity bits.
                                if (lATC <= lLastATC) 
                                {
                                    termCap.setTVRB4b7(true);
                                    termCap.setTVRB4b6(true);
                                } 
                                else 
                                {
                                    long lDiference = lATC - lLastATC;

                                    // E.g. ATC 16 and last online ATC 12 give a difference of 4; a
                                    // lower limit of 3 sets the lower bit, and an upper limit of 5
                                    // leaves the upper one clear.
                                    if (lDiference > lLowConsOffLimit) 
                                    {
                                        termCap.setTVRB4b7(true);
                                    }

                                    if (lDiference > lUppConsOffLimit) 
                                    {
                                        termCap.setTVRB4b6(true);
                                    }
                                }
                            } 
                            else
                            {
                                /*EN CASO DE NO SE PUEDA RECUPERAR LOS VALORES DE LOS TAG
                                ENVIA EL ERROR COMO SI ESTUVIERA FUERA DEL RESTO DE VALORES*/
                                Log.e(TAG, "No puedo recuperar alguno de los valores");
                                // If either value could not be read, both velocity bits are set,
                                // as if both limits were exceeded.
                                termCap.setTVRB4b7(true);
                                termCap.setTVRB4b6(true);
                            }

                            // A last online ATC of zero sets a separate TVR bit.
                            if (!sLocalLastATC.equals("") && lLastATC == 0) 
                            {
                                termCap.setTVRB2b4(true);
                            }
                        }

                        // The TSI bit is set only when risk management ran without an exception.
                        termCap.setTSIB1b4(true);
                    }
                    catch (Exception e) 
                    {
                            Log.e(TAG, e.getMessage());
                    }
            }

            // Reached on the normal path whether or not the AIP bit was set.
            idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());
        }

        
        /**
         * Terminal action analysis for the deny case. It sets bGenCrypto true and code 1 first,
         * then compares the TVR bit by bit with the issuer action code denial and then with the
         * terminal's. Any position set in both denies, with a TVR bit and an error. Only a full
         * pass puts the code back to 0. Because bGenCrypto stays true, asyncReadCard's test (this
         * result or haveBeenGeneneratedCrypto) still reaches the first GENERATE AC after a denial,
         * with code 1.
         */
        private boolean validTerminalActAnalysis()
        {
            boolean bTranCont = false;
                String sIACDenial = idTechTransaction.getIssuerActCDeny();
		setbGenCrypto(true);
                cryptoTypeCode = 1;

                // A card without a denial code is treated as all zeros, so it can never deny.
                if (sIACDenial.equals("")) 
                {
                        idTechTransaction.setIssuerActCDeny("0000000000");
                }

                if (idTechTransaction.getTerminalVerificationResult().equals("")) 
                {
                        setErrorCode(-11);
                        setErrorDescription("TVR not present");
                        Log.e(TAG,"No se encuentra el TVR");
                } 
                else 
                {

                        try 
                        {
                                int iVeces;
                                int iIAC;

                                String bitsIACDeny = UtilsHelper.hexToBin(idTechTransaction.getIssuerActCDeny());
                                String bitsTVR = UtilsHelper.hexToBin(idTechTransaction.getTerminalVerificationResult());

                                // Different lengths, e.g. a 4-byte TVR against a 5-byte code,
                                // decline without comparing.
                                if (bitsIACDeny.length() != bitsTVR.length()) 
                                {
                                        termCap.setTVRB3b8(true);
                                        setErrorCode(-11);
                                        setErrorDescription("Transacciï¿½n Declinada");
                                        Log.e(TAG, "La longitud del TVR y el IACDeny no coinciden");
                                        return bTranCont;
                                }

                                iVeces = bitsIACDeny.length();

                                for (iIAC = 0; iIAC < iVeces; iIAC++) 
                                {
                                        // Compares the leftmost bits and then drops one from each
                                        // string, so iteration i looks at bit i from the left;
                                        // "8000000000" against a TVR starting with "80" denies at
                                        // bit 0.
                                        if (bitsIACDeny.substring(0, 1).equals("1") && bitsTVR.substring(0, 1).equals("1")) 
                                        {
                                                termCap.setTVRB3b8(true);
                                                setErrorCode(-11);
                                                setErrorDescription("Transacciï¿½n Declinada");
                                                Log.e(TAG, "Se cumplen errores de validaciï¿½n. bit: " + iIAC);
                                                // Only the issuer-code denial stores "Z1" as the
                                                // response code.
                                                idTechTransaction.setAuthRespCode("Z1");
                                                return bTranCont;
                                        }

                                        bitsIACDeny = bitsIACDeny.substring(1);
                                        bitsTVR = bitsTVR.substring(1);
                                }
                                if (buildConfigDebug) Log.d(TAG, "Inicia la validacion del TAC Deny");
                                // A missing or all-zero terminal denial code skips the second
                                // comparison and succeeds at once.
                                if (idTechTransaction.getTerminalActCDeny().equals("") || idTechTransaction.getTerminalActCDeny().equals("0000000000")) 
                                {
                                    if(buildConfigDebug) Log.d(TAG, "No hay que validar en el TAC Deny");
                                    cryptoTypeCode = 0;
                                    return true;
                                }

                                // The terminal code must be exactly 5 bytes (10 hex characters).
                                if(idTechTransaction.getTerminalActCDeny().length() != 10) 
                                {
                                        Log.e(TAG,"bitsTACDeny: "+bitsIACDeny);
                                    termCap.setTVRB3b8(true);
                                    setErrorCode(-12);
                                    setErrorDescription("Transacciï¿½n Declinada");
                                    Log.e(TAG, "La longitud del TACDeny es incorrecta: " + idTechTransaction.getTerminalActCDeny().length());
                                    return bTranCont;
                                }

                                String bitsTACDeny = UtilsHelper.hexToBin(idTechTransaction.getTerminalActCDeny());
                                // The TVR string was consumed by the first loop, so it is
                                // converted again.
                                bitsTVR = UtilsHelper.hexToBin(idTechTransaction.getTerminalVerificationResult());

                                if (bitsTACDeny.length() != bitsTVR.length()) 
                                {
                                        Log.e(TAG,"bitsTACDeny: "+bitsIACDeny);
                                        Log.e(TAG,"bitsTVR: "+bitsTVR);
                                        termCap.setTVRB3b8(true);
                                        setErrorCode(-12);
                                        setErrorDescription("Transacciï¿½n Declinada");
                                        Log.e(TAG, "La longitud del TVR y el TACDeny no coinciden");
                                        return bTranCont;
                                }

                                iVeces = bitsTACDeny.length();
                                Log.d(TAG, "LONGITUD DEL: bitsTACDeny " + iVeces);

                                for (iIAC = 0; iIAC < iVeces; iIAC++) 
                                {
                                        Log.d(TAG, "Veces que pasa: " + (iIAC+1));
                                        Log.d(TAG, "bitsIACDeny: " + bitsTACDeny);
                                        Log.d(TAG, "bitsTVR: " + bitsTVR);
                                        Log.d(TAG, "Compara TAC: " + bitsTACDeny.substring(0, 1));
                                        Log.d(TAG, "Compara del TVR: " + bitsTVR.substring(0, 1));
                                        if (bitsTACDeny.substring(0, 1).equals("1") && bitsTVR.substring(0, 1).equals("1")) 
                                        {
                                                termCap.setTVRB3b8(true);
                                                setErrorCode(-13);
                                                setErrorDescription("Transacciï¿½n Declinada");
                                                Log.e(TAG, "3112 - Se cumplen errores de validaciï¿½n TAC. bit: " + iIAC);
                                                return bTranCont;
                                        }
                                        bitsTACDeny = bitsTACDeny.substring(1);
                                        bitsTVR = bitsTVR.substring(1);
                                        Log.d(TAG, "La longitud ahora del bitsIACDeny es: " + bitsTACDeny.length());
                                }

                        }
                        catch (Exception e) 
                        {
                                setErrorCode(-11);
                                setErrorDescription(e.getMessage());
                                return bTranCont;
                        }
                        // Reached only when neither code matched any set TVR bit.
                        cryptoTypeCode = 0;
                        bTranCont = true;
                }
                return bTranCont;
        }

        
        /**
         * Runs the three processing-restriction checks: application version against the
         * terminal's, usage control and the effective/expiry dates. All three run even after one
         * fails, so each sets its own TVR bits. It returns false on any failure; on success it
         * clears the error and the finish flag. bGenCrypto is set true before any check, so
         * asyncReadCard's later haveBeenGeneneratedCrypto test passes either way.
         */
        private boolean validProcessingRestrictions() 
        {

                if (buildConfigDebug) 
                {
                    Log.d(TAG, "== validProcessingRestrictions() ==");
                    Log.d(TAG, "getsAppVersionNum() --> " + idTechTransaction.getAppVersionNum());
                    Log.d(TAG, "getsTermAppNumber() --> " + idTechTransaction.getTerminalAppNumber());
                }
                boolean bRestricciones = false;
                // This TVR bit stays set on failure and is cleared only on full success.
                termCap.setTVRB2b5(true);
                bGenCrypto = true;

                try 
                {
                    // The version is compared only when both the card and the terminal supply one.
                    if (!"".equals(idTechTransaction.getAppVersionNum()) && !"".equals(idTechTransaction.getTerminalAppNumber())) 
                    {
                        if (!idTechTransaction.getTerminalAppNumber().equals(idTechTransaction.getAppVersionNum())) 
                        {
                                termCap.setTVRB2b8(true);
                                Log.e(TAG, "Version Number de la App no Corresponde");
                                bRestricciones = true;
                        }
                    }

                    if (!validUssageCtrl()) 
                    {
                            bRestricciones = true;
                    }

                    if (!validsAppEffExpDates()) 
                    {
                            bRestricciones = true;
                    }

                    if (bRestricciones) 
                    {
                            return false;
                    }

                } 
                catch (Exception e) 
                {
                    Log.e(TAG, e.getMessage());
                    setErrorCode(-11);
                    setErrorDescription(e.getMessage());
                    return false;
                }

                setErrorCode(0);
                setErrorDescription("");
                cryptoTypeCode = 0;
                // The bit that validUssageCtrl clears only when usage control passes is also
                // cleared here on overall success.
                termCap.setTVRB2b5(false);
                bGenCrypto = true;
                setFinaliceTran(false);
                return true;
        }

        
        /**
         * Checks that the expiry date, the PAN and both CDOLs were read, with each CDOL longer
         * than its four-character tag and length. It then checks that the expiry date, and any
         * effective date, parse as yyMMdd. Every check runs, so the last failure's error code is
         * the one left; each failure sets code 1 for the cryptogram request.
         */
        private boolean validMandatoryDataObj()
        {
                boolean bPresentTAGs = true;
                if (buildConfigDebug)
                {
                    Log.w(TAG, "Exp. Date: "+ idTechTransaction.getExpDate());
                    Log.w(TAG, "PAN: "+ idTechTransaction.getPan());
                    Log.w(TAG, "CDOL1: " + cdol1AsString);
                    Log.w(TAG, "CDOL2: " + cdol2AsString);
                }
                // Date, PAN, CDOL1, CDOL2
                if(idTechTransaction.getExpDate().equals("") || idTechTransaction.getPan().equals("") || cdol1AsString.equals("") || cdol2AsString.equals("")
                  || cdol1AsString.length() <= 4 || cdol2AsString.length() <= 4)
                {
                    // A missing mandatory object also sets a TVR bit; the date failures below do
                    // not.
                    setTranErrorAbort(-10, true, false, "Hacen falta campos mandatorios...");
                    cryptoTypeCode = 1;
                    termCap.setTVRB1b6(true);
                    bPresentTAGs = false;
                }
                else
                  Log.d(TAG, "No hacen falta campos mandatorios");

                // isDateValid with the pattern "yyMMdd" decides the format; the check runs even
                // when the earlier test already failed.
                if(!UtilsHelper.isDateValid(idTechTransaction.getExpDate(), "yyMMdd"))
                {
                    setTranErrorAbort(-11, true, false, "La fecha de expiracion de la App es invï¿½lida: " + idTechTransaction.getExpDate());
                    cryptoTypeCode = 1;
                    bPresentTAGs = false;
                }
                if(!idTechTransaction.getAppEffDate().equals("") && !UtilsHelper.isDateValid(idTechTransaction.getAppEffDate(), "yyMMdd"))
                {
                    setTranErrorAbort(-11, true, false, "La fecha efectiva de la App es invï¿½lida: " + idTechTransaction.getAppEffDate());
                    cryptoTypeCode = 1;
                    bPresentTAGs = false;
                }

                return bPresentTAGs;
                
        }

        
        /**
         * Applies the application usage control when both it and the issuer country are known. The
         * transaction must be allowed at a POS, and either domestic or international use must be
         * allowed depending on whether the issuer country equals the terminal country. It always
         * sets the TSI bit and clears the TVR bit only when nothing failed.
         */
        private boolean validUssageCtrl() 
        {
                boolean berrValidUssageCtrl;
                boolean bTranCont = true;

                if (buildConfigDebug) 
                {
                    Log.d(TAG, "== validUssageCtrl() ==");
                    Log.d(TAG, "App ussage control --> " + idTechTransaction.getAppUsgCtrl());
                    Log.d(TAG, "Issuer Country Code --> " + idTechTransaction.getIssuerCountryCd());
                    Log.d(TAG, "Terminal Country Code " + idTechTransaction.getTerminalCountryCode());
                }

                berrValidUssageCtrl = false;
                termCap.setTVRB2b5(true);

                if (!"".equals(idTechTransaction.getAppUsgCtrl()) && !"".equals(idTechTransaction.getIssuerCountryCd())) 
                {
                        // Only the first byte of the usage control is loaded into the helper.
                        appUCH.setAppUssageCtrlByte1(idTechTransaction.getAppUsgCtrl());

                        if (!appUCH.isByte1bit1()) 
                        {
                                Log.e(TAG, "No acepta operaciones de tipo POS");
                                berrValidUssageCtrl = true;
                        }

                        // Domestic means the terminal and issuer country codes are equal; then
                        // either of two bits must allow it, otherwise either of two other bits
                        // must allow international use.
                        if (idTechTransaction.getTerminalCountryCode().equals(idTechTransaction.getIssuerCountryCd())) 
                        {
                                if (!appUCH.isByte1bit6() && !appUCH.isByte1bit4()) 
                                {
                                        Log.e(TAG, "No acepta transacciones domesticas");
                                        berrValidUssageCtrl = true;
                                }		
                        } else {
                                if (!appUCH.isByte1bit5() && !appUCH.isByte1bit3()) 
                                {
                                        Log.e(TAG, "No acepta transacciones internacionales");
                                        berrValidUssageCtrl = true;
                                }	
                        }
                }

                termCap.setTSIB1b6(true);

                if (!berrValidUssageCtrl) 
                {
                        termCap.setTVRB2b5(false);
                } 
                else 
                {
                        bTranCont = false;
                }

                return bTranCont;
        }

        
        private boolean validsAppEffExpDates() 
        {
                boolean bErrorFechas = false;
                boolean bTranCont = true;

                if (buildConfigDebug)
                {
                    Log.d(TAG, "== validsAppEffExpDates() ==");
                    Log.d(TAG, "ExpirationDate --> " + idTechTransaction.getExpDate());
                    Log.d(TAG, "EfectiveDate --> " + idTechTransaction.getAppEffDate());
                    Log.d(TAG, "TransactionDate --> " + idTechTransaction.getTransactionDate());
                }

                try 
                {

                    // The effective date is optional; when present it must be six characters long.
                    if (!"".equals(idTechTransaction.getAppEffDate())) 
                    { // Verifica que la app aun no puede ser usada (fecha futura)

                        if(idTechTransaction.getAppEffDate().length() == 6)
                        {
                            // Only years below 50 are compared; then the six digits are read as
                            // one integer, so YYMMDD order makes larger numbers later dates within
                            // the same century.
                            if (Integer.parseInt(idTechTransaction.getAppEffDate().substring(0, 2)) < 50) 
                            {
                                if (Integer.parseInt(idTechTransaction.getAppEffDate().substring(0, 6)) 
                                    > Integer.parseInt(idTechTransaction.getTransactionDate().substring(0, 6)))
                                { // Si lo es, la aplicacion aun no puede ser usada
                                    termCap.setTVRB2b6(true);
                                    Log.e(TAG, "La aplicacion no esta vigente aï¿½n");
                                    bErrorFechas = true;
                                }
                            }
                        }
                        else
                        {
                            setErrorCode(-50);
                            setErrorDescription("Transacciï¿½n Declinada");
                            Log.e(TAG, "Error en el formato de la AppEffDate: " + idTechTransaction.getAppEffDate());
                            bErrorFechas = true;
                        }
                    }

                    // The expiry date is required and must be six characters long.
                    if(idTechTransaction.getExpDate().length() == 6) 
                    { // Valida la fecha de expiracion. Si ya vencio, no puede utilizarse
                        // A year of 50 or more is always treated as already expired.
                        if (Integer.parseInt(idTechTransaction.getExpDate().substring(0, 2)) >= 50) 
                        { // La app expira en años ANTERIORES al actual (vencida)
                                termCap.setTVRB2b7(true);
                                Log.e(TAG, "La aplicacion esta vencida 1");
                                bErrorFechas = true;
                        } 
                        else 
                        {
                                // Expired when the expiry number is less than the first six digits
                                // of the transaction date, so the application is still valid on
                                // its expiry day.
                                if (Integer.parseInt(idTechTransaction.getExpDate().substring(0, 6)) 
                                    < Integer.parseInt(idTechTransaction.getTransactionDate().substring(0, 6))) 
                                {
                                    termCap.setTVRB2b7(true);
                                    Log.e(TAG, "La aplicacion esta vencida 2");
                                    bErrorFechas = true;
                                }
                        }
                    }
                    else
                    {
                        setErrorCode(-50);
                        setErrorDescription("Transacciï¿½n Declinada");
                        Log.e(TAG, "Error en el formato de la AppEffDate: " + idTechTransaction.getAppEffDate());
                        bErrorFechas = true;
                    }

                } 
                catch (Exception e) 
                {
                    setErrorCode(-1);
                    setErrorDescription(e.getMessage());
                    bErrorFechas = true;
                }

                // Sets the requested cryptogram type: code 0 when all checks pass, code 1 on any
                // date error.
                if (!bErrorFechas) 
                {
                    cryptoTypeCode = 0;
                }
                else 
                {
                    cryptoTypeCode = 1;
                    bTranCont = false;
                }

                return bTranCont;
        }

                        
        /**
         * Sends every READ RECORD from slot 1 to the command count and processes each reply.
         * validComandResult reduces the reply to the record's content; findFirstTAGsInResponse and
         * findTAGsInResponse fill the transaction; findDuplicates rejects repeated tags while
         * fewer than 40 commands were built. It stops at the first failure and returns false; an
         * empty list returns true at once.
         */
        private boolean sweepFiles ()
        {
            if (buildConfigDebug) Log.d(TAG, "== sweepFiles() ==");
            String command = "";
            boolean bProcessContinue = false;

            for (int indexCommand = 1; indexCommand <= getCommandCounter(); indexCommand++) 
            {
                // Slots are 1-based because buildArrCommands increments the count before storing.
                command = getCommands()[indexCommand];
                if(buildConfigDebug) Log.d(TAG, "Sweeping of command --> "+command);

                if (!exchangeAPDU(command, 50)) 
                {
                        return bProcessContinue;
                }

                if (getErrorCode() != 0) 
                {
                    return bProcessContinue;
                }

                // Verify the response to the file reading command
                if (!validComandResult(true)) 
                {
                    // A record whose status or template fails ends the sweep with the error
                    // validComandResult set.
                    return bProcessContinue;
                }

                if(!findFirstTAGsInResponse())
                    return bProcessContinue;

                if(buildConfigDebug) Log.d(TAG, "comandCounter --> "+getCommandCounter());
                // With 40 or more READ RECORD commands the duplicate check is skipped for every
                // record.
                if (getCommandCounter() < 40) 
                {
                    // true from findDuplicates means a duplicate was found.
                    if (findDuplicates()) 
                    {
                            return bProcessContinue;
                    }
                }

                // findTAGsInResponse must run after findDuplicates, because a field it fills here
                // would make the same tag count as a duplicate in this record.
                if (!findTAGsInResponse()) 
                {
                    return bProcessContinue;
                }	

                if(buildConfigDebug)
                {
                    Log.d(TAG, "Sweeping of command directory, finished");
                    Log.d(TAG,"commandResponse --> "+commandResponse);	
                }
            }

            bProcessContinue = true;
            return bProcessContinue;
        }

    /*==============================================================================================================
                                            CRYPTOGRAM TWO EXECUTION
    ===============================================================================================================*/

    /***
     * Realiza el envio del comando 80 AE para el segundo crypto
     * @param bAuthorized
     * @param sAuthNumber
     * @param sIssuerAutData
     */
    private boolean genCryptoTwo(boolean bAuthorized, final String sAuthNumber, final String sIssuerAutData) throws InterruptedException {
        // Sends the second GENERATE AC with CDOL2 data, requesting type 2 when authorized and 1
        // otherwise. It stores CID, ATC, second cryptogram and IAD with the same template-77/80
        // rules as genCryptoOne, and returns true only on a 9000 reply whose fields pass the
        // checks.
        if (buildConfigDebug) Log.d(TAG, "== genCryptoTwo() ==");

        mapCDOL2 = getSmCDOL2();
        // The authorization number and issuer data are stored before buildCrypto runs, since CDOL2
        // can ask for tag 91 (getIad).
        idTechTransaction.setAuthNumber(sAuthNumber);

        if(bAuthorized)
            cryptoTypeCode = 2;
        else
            cryptoTypeCode = 1;

        Log.w(TAG, "Codigo de Autorizaci\u00ef\u00bf\u00bdn: "+ idTechTransaction.getAuthRespCode());

        idTechTransaction.setIad(sIssuerAutData);

        // A null map from a failed TAGsSearch would make buildCrypto throw; retrieveCryptoTwo does
        // not catch that exception.
        String sCDOL2 = buildCrypto(mapCDOL2);
        String sLongitudCDOL = UtilsHelper.toHex(utilsHelper.calcCommandLength(sCDOL2));
        // cryptoTypeCode was just set from bAuthorized, so P1 follows the approval decision.
        validCryptoType();

        //80 AE P1 P2 Lc [CDOL2]
        String sCadena = "80ae" + cryptoTypeAsString + "00" +
                sLongitudCDOL + sCDOL2;

        // The command is 80ae, P1, P2 00, the Lc in hex and the CDOL2 data.
        Log.d(TAG, "El comando para el segundo crypto es: "+ sCadena);

        boolean fExecute;
        if (exchangeAPDU(sCadena, 50)){
            if(getErrorCode() == 0){

                Log.d(TAG, "La respuesta del comando : "+ commandResponse);
                // The status and template are read before validComandResult cuts them out of
                // commandResponse.
                String sResultado = commandResponse.substring((commandResponse.length() - 4));
                String sFormato = commandResponse.substring(0, 2);

                // That check also strips the template header, so the template-77 lookups and the
                // fixed template-80 offsets below work on the content only.
                if (!validComandResult(true)){
                    setErrorCode(-51);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    Log.e(TAG, "Error en la validaci\u00ef\u00bf\u00bdn del resultado");
                    fExecute = false;
                } else {

                    if(sResultado.equals("9000")){
                        // Template 77: values are looked up by tag; the AC must follow "9F2608",
                        // and 22 characters past its start is just after the 8-byte cryptogram.
                        if(sFormato.equals("77")){ // Formato 2 (TLV)
                            idTechTransaction.setCryptoInfData(utilsHelper.getFinalValueCmd("9F27",commandResponse));//CID
                            idTechTransaction.setCounter(utilsHelper.getFinalValueCmd("9F36",commandResponse));//ATC
                            idTechTransaction.setCrypto2(utilsHelper.getFinalValueCmd("9F26",commandResponse));//AC
                            idTechTransaction.setIssuerAppData(utilsHelper.getFinalValueCmd("9F10",commandResponse)); //IAD

                            // Validacion del Crypto2
                            if(!validCryptoResponseFormat(2, sFormato)) return false;

                            // Validando el Contador (ATC)
                            if(idTechTransaction.getCounter().length() != 4){
                                // Length rules match the first cryptogram: ATC 4 hex characters,
                                // AC 16.
                                setTranError(41,true, false,"La longitud del ATC es incorrecta");
                                return false;
                            }

                            // Validando el AC
                            if(idTechTransaction.getCrypto2().length() != 16){
                                setTranError(41,true, false,"La longitud del App Cryptogram es incorrecta");
                                return false;
                            }

                            //Buscando el residuo despues del AC
                            String sTempoResiduo = commandResponse.substring((commandResponse.indexOf("9F2608") +22));
                            Log.v(TAG, "Mi tempo residuo es: "+ sTempoResiduo);

                            // 1 to 5 hex characters left after the AC cannot form another tagged
                            // object and decline with error 42.
                            if(sTempoResiduo.length()>0 && sTempoResiduo.length()<6) {
                                setTranError(42, true, false, "La longitud del App Criptogram 2 es incorrecta");
                                return false;
                            }

                        } else { // Formato 1 (valores concatenados)
                            // Template 80: CID at 0–2, ATC at 2–6, AC at 6–22, IAD the rest, once
                            // the length check has passed.
                            Log.v(TAG, "Mi respuesta a este momento vale: "+ commandResponse);
                            // Validacion del Crypto2
                            if(!validCryptoResponseFormat(2, sFormato)) return false;

                            idTechTransaction.setCryptoInfData(commandResponse.substring(0,2));//CID
                            idTechTransaction.setCounter(commandResponse.substring(2,6));//ATC
                            idTechTransaction.setCrypto2(commandResponse.substring(6,22));//AC
                            idTechTransaction.setIssuerAppData(commandResponse.substring(22)); //IAD
                        }
                        fExecute = true;
                    } else {
                        // Any status other than 9000 that validComandResult let through ends the
                        // transaction as declined.
                        setErrorCode(-50);
                        setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                        setFinaliceTran(true);

                        Log.e(TAG, "El codigo de respuesta el AC es erroneo: "+ commandResponse.substring((commandResponse.length() - 4)));
                        fExecute = false;
                    }
                }

            }else
                fExecute = false;

        } else
            fExecute = false;

        return fExecute;
    }

    /*==============================================================================================================
                                                HELPER UTILITIES
    ===============================================================================================================*/

    private boolean validCryptoResponseFormat(final int iTipoCrypto, final String sFormato){
        // Validación para el formato 1
        if(sFormato.equals("80")){
            // CID ATC AC ...

            if(commandResponse.length() < 22){
                // Template 80 needs at least 22 hex characters (CID 2, ATC 4, AC 16); the message
                // names the first missing piece, so a 10-character reply reports the AC as
                // missing.
                String sLog;
                if(commandResponse.length() < 2)
                    sLog = "No esta presente el CID en la respuesta del Crypto "+ iTipoCrypto +" - "+ sFormato;
                else{
                    if(commandResponse.length() < 6)
                        sLog = "No esta presente el ATC en la respuesta del Crypto "+ iTipoCrypto +" - "+ sFormato;
                    else
                        sLog = "Hace falta alg\u00ef\u00bf\u00bdn valor o No esta presente el AC en la respuesta del Crypto  "+ iTipoCrypto +" - "+ sFormato;
                }

                setTranError( -70, true, false, sLog);
                return false;
            }
        } else if(sFormato.equals("77")) {
            // 77 9F27 CID 9F36 ATC 9F26 AC

            if(idTechTransaction.getCryptoInfData().equals("")){
                // Template 77 is checked on the fields already extracted: CID first, then ATC,
                // then the cryptogram for this stage.
                setTranError(-70, true, false,"No esta presente el CID en la respuesta del Crypto "+iTipoCrypto+" - "+sFormato);
                return false;
            } else {

                if(idTechTransaction.getCounter().equals("")){
                    setTranError(-70, true, false,"No esta presente el ATC en la respuesta del Crypto "+iTipoCrypto+" - "+sFormato);
                    return false;
                }else{

                    // Stage 1 checks getCrypto1 and any other stage checks getCrypto2.
                    if(iTipoCrypto == 1){

                        if(idTechTransaction.getCrypto1().equals("")){
                            setTranError(-70, true, false,"No esta presente el AC en la respuesta del Crypto "+iTipoCrypto+" - "+sFormato);
                            return false;
                        }

                    }else{  // Para el crypto 2

                        if(idTechTransaction.getCrypto2().equals("")){
                            setTranError(-70, true, false,"No esta presente el AC en la respuesta del Crypto "+iTipoCrypto+" - "+sFormato);
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /***
     * Esta funcion busca un TAG especificado devuelve su valor si
     * existe en el commandResponse o vacio si no existe
     * Elimina el TAG y su valor de la cadena principal commandResponse
     *
     * Valida Excepciones cuando el valor viene con el tag extra.
     */
    private String validTAGs(String commandResponseTemp, final String lookingForTAG){

        // Returns the value of the first occurrence of the tag, or "" when the tag is absent or
        // has no value. It removes every copy of tag, length and value from the commandResponse
        // field, whatever string was passed in; the removal uses the text
        // UtilsHelper.getsReplace() gives after getFinalValueCmd.
        if(buildConfigDebug) {
            Log.d(TAG, "== validTAGs() ==");
            Log.d(TAG, "commandResponse --> "+ commandResponseTemp);
            Log.d(TAG, "lookingForTAG --> "+ lookingForTAG);
        }

        // Both strings are put into formatBiteString's byte-spaced form so the tag match falls on
        // byte boundaries.
        commandResponseTemp = utilsHelper.formatBiteString(commandResponseTemp);
        String stringTAG = utilsHelper.formatBiteString(lookingForTAG);

        if(lookingForTAG.equals("97")){

            System.out.println("Estoy buscando: "+ stringTAG);
            System.out.println("Lo estoy buscando en: "+ commandResponseTemp);
        }

        if(commandResponseTemp.contains(stringTAG)){

            String sReplaceTAG = lookingForTAG;

            // A long-form length "81" is squeezed out so getFinalValueCmd sees a one-byte length,
            // and the text to remove gets "81" added so it still matches the unspaced field.
            if(commandResponseTemp.contains(stringTAG+"81 ")){

                commandResponseTemp = commandResponseTemp.replace(stringTAG+"81 ",stringTAG);
                sReplaceTAG = lookingForTAG+"81";
            }

            // The value is read from the first match onward.
            String s1 = commandResponseTemp.substring(commandResponseTemp.indexOf(stringTAG));
            String sValue = utilsHelper.getFinalValueCmd(stringTAG, s1);
            if (buildConfigDebug) {
                Log.e(TAG, "Mi valor es: "+ sValue);
            }

            // Nothing is removed when the value is empty, so a tag found without a valid value
            // stays in the field.
            if(!sValue.equals("")){
                //Ahora remplazamos ese valor!!
                commandResponse = commandResponse.replace(sReplaceTAG + utilsHelper.getsReplace(), "");

                if (buildConfigDebug) {
                    Log.e(TAG, "Mi cadena es: "+ s1);
                    Log.e(TAG, "Mi TAG: "+ stringTAG);
                }
            }
            return sValue;
        } else
            return "";
    }

    /*==============================================================================================================
             CDOL VALIDATION && PARSE
    ===============================================================================================================*/

    /***
     * Esta funcion valida los casos en los que se presenta el CDOL1/CDOL2
     * El orden de ejecucion de las funciones si importa.
     * @param commandResponse
     */
    public void validCDOLNew(String commandResponse){
        // Finds CDOL1 (8C) and CDOL2 (8D) in a record and parses them into smCDOL1 and smCDOL2.
        // Each pass tries, in this order, 8C followed later by 8D, 8D followed by 8C, 8C alone
        // (KernelUtils.REG_EXP_CDOL_CASE_3) and 8D alone. The loop runs while an 8C or 8D followed
        // by a hex pair remains and at least one CDOL is missing. The case methods get copies, so
        // only the removals made in case 4 shorten the string this loop searches.
        if(buildConfigDebug) Log.d(TAG, "== validCDOLNew() ==");

        // Upper case is needed because the patterns and tag names use upper-case hex.
        commandResponse = commandResponse.toUpperCase();

        String tempCommandResponse = "";
        int iSecureAttemps = 0;
        while(Pattern.compile("8[CD]{1}[A-F0-9]{2}").matcher(commandResponse).find() && (!isCDOL1() || !isCDOL2())){

            // Para prevenir Crasheos, se verifica la si la cadena se repite.
            iSecureAttemps = iSecureAttemps +1;

            // A pass that left the string unchanged ends the search, so a record with an
            // unparseable 8C or 8D cannot loop forever.
            if(tempCommandResponse.equals(commandResponse)){
                if(buildConfigDebug) Log.d(TAG, "tempCommandResponse == commandResponse ? .. true");
                return;
            }

            // Once a CDOL is found, every "8C" or "8D" substring is removed so the pattern stops
            // matching the one already done.
            if(isCDOL1()) commandResponse = commandResponse.replace("8C", "");
            if(isCDOL2()) commandResponse = commandResponse.replace("8D", "");

            // Validacion del contador!!
            if(iSecureAttemps >= 100) return;

            if(buildConfigDebug){
                Log.d(TAG, "commandResponse --> "+ commandResponse);
                Log.d(TAG, "isCDOL1() ? "+ isCDOL1());
                Log.d(TAG, "isCDOL2() ? "+ isCDOL2());
            }

            // Caso 1
            if(!isCDOL1() && !isCDOL2()) executeCDOLCase1(commandResponse);

            // Caso 2
            if(!isCDOL1() && !isCDOL2()) executeCDOLCase2(commandResponse);

            // Caso 3
            if(!isCDOL1()) executeCDOLCase3(commandResponse);

            //Caso 4
            if(!isCDOL2()){
                // Case 4: an 8D followed by at least one hex pair, taken only when "8D " appears
                // as a whole byte in the spaced form.
                Pattern patCDOL = Pattern.compile("8D[A-F0-9]{2,600}"); // Obtener el TAG
                Matcher matCDOL = patCDOL.matcher(commandResponse);
                if(matCDOL.find()){
                    //Caso 4
                    Log.d(TAG, "CASO 4");
                    if(utilsHelper.formatBiteString(commandResponse).indexOf("8D ") >= 0) { // Cuando '8D' no esta pegado a un tag
                        int iPosition = commandResponse.indexOf(matCDOL.group()); //Obteniendo la posicion donde encontro el CDOL2
                        cdol2AsString = commandResponse.substring(iPosition);

                        cdol2AsString = extractCDOL(cdol2AsString);

                        // An 8D that does not parse has its four-character header removed so the
                        // next pass can move on; a parsed CDOL2 is removed whole.
                        if (cdol2AsString.equals("")) {
                            commandResponse = commandResponse.replace(matCDOL.group().substring(0, 4), "");
                        } else {
                            commandResponse = commandResponse.replace(cdol2AsString, "");
                        }
                    }
                }

                // The flag follows cdol2AsString, whichever step filled it.
                if(!cdol2AsString.equals("")) setCDOL2(true);
            }

            // Saved so the next pass can tell whether anything changed.
            tempCommandResponse = commandResponse;
        }

        if(isCDOL1()){
            Log.d(TAG, "Cadena CDOL1: "+ cdol1AsString);
            // Only the CDOL strings found are parsed; a map whose CDOL was never found keeps its
            // earlier value.
            smCDOL1 = searchCDOL(cdol1AsString, getCdol1());
            Log.d(TAG, "CDOL1: "+ smCDOL1 );
        }

        if(isCDOL2()){
            Log.d(TAG, "Cadena CDOL2: "+ cdol2AsString);
            smCDOL2 = searchCDOL(cdol2AsString, getCdol2());
            Log.d(TAG, "CDOL2: "+ smCDOL2 );
        }
    }

    /**
     * Returns the value that follows sStringMatch, whose length is the next iPosLenght characters,
     * read in bytes; a long-form "81" is skipped and the real length read after it. E.g. "8C0A"
     * plus 20 characters gives those 20 characters; "8C810A" plus 20 characters gives the same. A
     * length that fails to parse leaves both indexes at 0 and returns "", while a value shorter
     * than its length throws to the caller.
     */
    private String getFinalString(String sStringOrig, String sStringMatch, int iPosLenght ){
        int iLenght = 0;
        int iLenghtInitial = 0;
        boolean bLen81 = false;

        try {

            String sLenght = sStringOrig.substring((sStringOrig.indexOf(sStringMatch) + sStringMatch.length()),
                    (sStringOrig.indexOf(sStringMatch) + sStringMatch.length() )+iPosLenght);

            if(sLenght.equals("81")){
                sLenght = sStringOrig.substring((sStringOrig.indexOf(sStringMatch) + sStringMatch.length() +2),
                                               (sStringOrig.indexOf(sStringMatch) + sStringMatch.length() + iPosLenght+2));
                bLen81 = true;
            }

            Log.e(TAG, "sLength: "+ sLenght);

            // The length in bytes is doubled to hex characters, so "0A" gives 20.
            iLenght = UtilsHelper.hex2dec(sLenght) * 2;

            iLenghtInitial = sStringOrig.indexOf(sStringMatch) + sStringMatch.length() + iPosLenght ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!bLen81)
            return sStringOrig.substring(iLenghtInitial, (iLenghtInitial + iLenght));
        else
            return sStringOrig.substring((iLenghtInitial +2), ((iLenghtInitial + iLenght) + 2));
    }

    /**
     * Esta funcion realiza la busqueda de los TAGs espeficados.
     * @return
     */
    private SortedMap<Integer, String> searchCDOL(final String sCadena, final String sCDOL){
        // Extracts the CDOL value after its tag and parses it into position-keyed "LL-TAG"
        // entries. An exception sets error -1, adds to the description and returns an empty map; a
        // null result from TAGsSearch is passed back as null, which genCryptoOne checks for.
        SortedMap<Integer,String> mapCDOL = new TreeMap<Integer,String>();
        try {
            if(sCadena.indexOf(sCDOL) >= 0){
                String sMyCDOL = getFinalString(sCadena, sCDOL, 2);
                mapCDOL = TAGsSearch(sMyCDOL);
            }

        } catch (Exception e) {

            setErrorCode(-1);
            setErrorDescription("Error al realizar la b\u00ef\u00bf\u00bdsqueda del CDOL. "+ getErrorDescription());

            e.printStackTrace();
        }

        return mapCDOL;
    }

    /**
     * Parses a data object list (tags and lengths, no values) into a map keyed by each tag's
     * character position in the spaced form. Each value is "LL-TAG", so buildCrypto can walk it in
     * DOL order. Tags from KernelUtils.emvTagsArray are matched first; any remaining bytes are
     * split into one- or two-byte tags by the length that is left. Any exception sets error -1 and
     * returns null.
     */
    private SortedMap<Integer, String> TAGsSearch(final String dataObjectLibrary) {
        if (buildConfigDebug) {
            Log.d(TAG, "== TAGsSearch() ==");
            Log.d(TAG, "pdolSearched --> " + dataObjectLibrary);
        }

        String tempDOL = utilsHelper.formatBiteString(dataObjectLibrary);
        // A copy in which every matched tag and length gets masked with X's, so positions used as
        // keys stay stable and the same bytes cannot be matched twice.
        String originalValue = tempDOL;

        if (buildConfigDebug) Log.d(TAG, "Cadena Tempo Ini: " + tempDOL);

        SortedMap<Integer, String> mapGeneric = new TreeMap<>();

        boolean isTagFounded = true;
        // A six-character list is one two-byte tag with its length; an unknown tag is stored
        // straight away at key 0, e.g. "DF0102" gives {0: "02-DF01"}.
        if(dataObjectLibrary.length() == 6){ // Un solo TAG de dos bytes: se verifica si es un TAG EMV conocido
            isTagFounded = false;

            for (int iTAGS = 0; iTAGS < KernelUtils.emvTagsArray.length; iTAGS++) {
                if (KernelUtils.emvTagsArray[iTAGS].length() == 4 && KernelUtils.emvTagsArray[iTAGS].equals(dataObjectLibrary.substring(0, 4))) {
                    isTagFounded = true;
                    iTAGS = KernelUtils.emvTagsArray.length;
                }
            }
        }

        if(isTagFounded == false){

            mapGeneric.put(0, dataObjectLibrary.substring(4,6) +"-"+ dataObjectLibrary.substring(0,4));

        } else {

            if (buildConfigDebug) Log.d(TAG, "tempDOL --> " + tempDOL);

            try {
                // Known tags are tried in array order, but the keys are positions, so the map
                // still follows the DOL. E.g. "9F02065F2A02" in spaced form gives {0: "06-9F02",
                // 9: "02-5F2A"}.
                for (String emvTAG : KernelUtils.emvTagsArray) {

                    if ("".equals(tempDOL)) return mapGeneric; // Retornar el mapCDOL

                    String myTAGTempo = utilsHelper.formatBiteString(emvTAG);
                    String cdolMask = "XXXXXXXXXX";
                    // The mask covers the spaced tag plus its length byte and space, e.g. 9
                    // characters for "9F 02 06 ".
                    cdolMask = cdolMask.substring(0, (myTAGTempo.length() + 3));

                    int iLength = tempDOL.indexOf(myTAGTempo);
                    while (iLength >= 0) {

                        //Tamaño del TAG
                        int tagLengthAsInt = iLength + myTAGTempo.length();
                        if (buildConfigDebug) Log.d(TAG, "tagLength --> " + tagLengthAsInt);

                        // The byte after the tag is its length.
                        String tagLengthValue = tempDOL.substring(tagLengthAsInt, tagLengthAsInt + 2);
                        String tagValue = tagLengthValue + "-" + emvTAG;

                        if (buildConfigDebug) {
                            Log.d(TAG, "originalValue --> " + originalValue);
                            Log.d(TAG, "cdolMask --> " + cdolMask);
                            Log.d(TAG, "tempDOL --> " + tempDOL);
                            Log.d(TAG, "iLength --> " + iLength);
                            Log.d(TAG, "tagLengthAsInt --> " + tagLengthAsInt);
                        }

                        mapGeneric.put(originalValue.indexOf(myTAGTempo), tagValue);
                        // The tag and its length are cut from the working string and masked in the
                        // copy, so the next indexOf finds the next occurrence.
                        tempDOL = tempDOL.substring(0, tempDOL.indexOf(myTAGTempo)) + tempDOL.substring(tempDOL.indexOf(myTAGTempo) + cdolMask.length());
                        originalValue = originalValue.substring(0, originalValue.indexOf(myTAGTempo)) + cdolMask + originalValue.substring(originalValue.indexOf(myTAGTempo) + cdolMask.length());

                        if (buildConfigDebug) {
                            Log.v(TAG, "mapGeneric --> " + mapGeneric);
                            Log.v(TAG, "tempDOL --> " + tempDOL);
                        }

                        iLength = tempDOL.indexOf(myTAGTempo);
                    }
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "originalValue --> " + originalValue);
                    Log.d(TAG, "mapGeneric --> " + mapGeneric);
                    Log.d(TAG, "tempDOL --> " + tempDOL);
                }

                // Comenzando con los que están malos
                String s = tempDOL.replace(" ", "");
                // Whatever is left matched no known tag; a remainder of 4 is a one-byte tag, 6 a
                // two-byte tag, and longer remainders are split by whether they are a multiple of
                // 6.
                while (!"".equals(s)) {

                    if (buildConfigDebug)
                        Log.d(TAG, "(wrongTags) dataObjectLibrary --> " + s);

                    String wrongTags = "";

                    if (s.length() == 4) // Si la longitud es 4, es un tag de un byte
                        wrongTags = s.substring(0, 2);
                    else if (s.length() == 6) // Si la longitud es 6, es un tag de dos bytes
                        wrongTags = s.substring(0, 4);
                    else if (s.length() > 6){
                        if(s.length()%6 == 0)
                            wrongTags = s.substring(0, 4);
                        else
                            wrongTags = s.substring(0, 2);
                    }

                    if(buildConfigDebug) Log.d(TAG,"wrongTags --> "+ wrongTags);
                    String tagLengthValue = s.substring(wrongTags.length(), wrongTags.length() + 2);
                    // The position comes from the masked copy, so these entries sort among the
                    // known tags.
                    mapGeneric.put(originalValue.indexOf(utilsHelper.formatBiteString(wrongTags)), tagLengthValue + "-" + wrongTags);
                    // Each leftover tag plus its length byte is consumed; a remainder that does
                    // not divide cleanly throws, which ends here with a null result.
                    s = s.substring(wrongTags.length() + 2);

                    if (buildConfigDebug) Log.d(TAG, "dataObjectLibrary --> " + s);

                    String myTAGTempo = utilsHelper.formatBiteString(wrongTags + tagLengthValue);

                    if(buildConfigDebug) Log.d(TAG, "originalValue --> "+ originalValue);

                    String cdolMask = "XXXXXXXXXX";
                    cdolMask = cdolMask.substring(0, (myTAGTempo.length()));

                    if(buildConfigDebug){
                        Log.d(TAG, " myTAGTempo  --> " + myTAGTempo);
                        Log.d(TAG, " sCadenaOrig  --> " + originalValue);
                        Log.d(TAG, " sCadenaOrig.indexOf(myTAGTempo) --> " + originalValue.indexOf(myTAGTempo));
                        Log.d(TAG, " cdolMask --> " + cdolMask);
                        Log.d(TAG, " cdolMask.length() --> " + cdolMask.length());
                    }

                    if(originalValue.contains(myTAGTempo)) {
                        // The leftover tag and length are masked so a later indexOf for the same
                        // bytes finds the next copy.
                        originalValue = originalValue.substring(0, originalValue.indexOf(myTAGTempo)) + cdolMask + originalValue.substring(originalValue.indexOf(myTAGTempo) + cdolMask.length());
                        Log.d(TAG, " sCadenaOrig  = " + originalValue);
                    }
                }

                if (buildConfigDebug) {
                    Log.d(TAG, "final mapGeneric --> " + mapGeneric);
                    Log.d(TAG, "final tempDOL --> " + tempDOL);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                setErrorCode(-1);
                setErrorDescription("Error en la busqueda de los TAGs EMV.");
                mapGeneric = null;
            }
        }

        return mapGeneric;
    }

    /***
     * Toma la cadena de TIPO 8XLL[CDOL] ... y devuelve solo el TAG, la longitud y el CDOL,
     * o vacio si la cadena es muy corta.
     * @param commandResponse
     * @return
     */
    private String extractCDOL(String commandResponse) {

        // Given a string that starts at a one-byte tag, returns just the tag, its length and its
        // value, or "" when the string is too short or the length does not parse. "8C0A" plus at
        // least 20 characters gives the first 24; with a long-form "81" the length byte is read
        // after it and two more header characters are kept.
        if(buildConfigDebug) Log.d(TAG, "== extractCDOL() ==");
        if (!"".equals(commandResponse) && commandResponse.length() > 4) {
            try {
                String cdolLength = commandResponse.substring(2, 4);

                if(cdolLength.equals("81")){
                    /**
                     * la longitud viene en el byte despues del 81
                     */
                    final int iLenght = UtilsHelper.hex2dec(commandResponse.substring(4, 6)) * 2;
                    // A value shorter than its declared length gives "" instead of a cut-off CDOL.
                    return (commandResponse.length() >= (iLenght+6)) ?
                            commandResponse.substring(0, iLenght+6) : "";

                } else { // Se toma la longitud de 1 byte
                    final int iLenght = UtilsHelper.hex2dec(cdolLength) * 2;
                    return (commandResponse.length() >= (iLenght+4)) ?
                            commandResponse.substring(0, iLenght+4) : "";
                }

            } catch (Exception e) {
                Log.e(TAG, ""+ e.getMessage());
            }
        }
        return "";
    }

  /**
   * Builds the READ RECORD commands from the AFL, 8 hex characters per entry.
   */
private boolean buildArrCommands(String sText) {
    // Turns the AFL into READ RECORD commands, 4 bytes (8 hex characters) per entry. It rejects an
    // SFI of 0 or 31, a first record of 0, a first record above the last, or a count in the fourth
    // byte larger than the range. For "08010300" the SFI is 1 and records 1 to 3 give 00b2010C00,
    // 00b2020C00 and 00b2030C00. Commands are appended after any already built.
    boolean bReturned = true;
    int iSFI;
    int SFI;
    String sDir, sAux, sSFI, sFirstFile, sLastFile, sNext;
    int iRegs;
    while (sText.length() != 0) {
      // An AFL whose length is not a multiple of 8 leaves a short piece and aborts with error -13.
      if (sText.length() < 8) {
        this.setErrorCode(-13);
        this.setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
        Log.e(TAG, "Error en el AFL: solo quedan " + sText);
        bReturned = false;
        return bReturned;
      }
      sAux = sText.substring(0, 8);		//LEO LOS 8
      sText = sText.substring(8, sText.length());
      sSFI = sAux.substring(0, 2);
      Log.v(TAG, "MI SFI es: " + sSFI);
      sSFI = UtilsHelper.hexToBin(sSFI);
      Log.v(TAG, "MI SFI BINARIO es: " + sSFI);
      // The SFI is the top five bits of the first byte, padded to eight, so 08 (00001000) gives
      // 00000001, i.e. SFI 1.
      sSFI = "000" + sSFI.substring(0, 5);
      Log.v(TAG, "MI SFI FORMATEADO es: " + sSFI);
      iSFI = UtilsHelper.getDecimalFromBinary(sSFI);
      if (iSFI == 0 || iSFI == 31) {
        this.setTranErrorAbort(-14, true, false, "Error con el SFI, longitud: " + iSFI);
        bReturned = false;
        return bReturned;
      }
      if (sAux.substring(2, 4).equals("00")) {
        this.setTranErrorAbort(-15, true, false, "EL AFL comienza con 00 - " + sAux);
        bReturned = false;
        return bReturned;
      }
      if (UtilsHelper.hex2dec(sAux.substring(2, 4)) > UtilsHelper.hex2dec(sAux.substring(4, 6))) {
        this.setTranErrorAbort(-16, true, false, "EL AFL comienza con un numero mayor al que finaliza - " + sAux);
        bReturned = false;
        return bReturned;
      }
      iRegs = (UtilsHelper.hex2dec(sAux.substring(4, 6)) - UtilsHelper.hex2dec(sAux.substring(2, 4))) + 1;
      Log.v(TAG, "Mi iRegs vale: " + iRegs + " El otro " + UtilsHelper.hex2dec(sAux.substring(6, 8)));
      // The fourth byte may not exceed the number of records in the range, e.g. 3 records with a
      // fourth byte of 04 is rejected.
      if (iRegs < UtilsHelper.hex2dec(sAux.substring(6, 8))) {
        this.setTranErrorAbort(-16, true, false, "EL Numero de Participantes es Mayor - " + sAux);
        bReturned = false;
        return bReturned;
      }
      SFI = UtilsHelper.hex2dec(sAux.substring(0, 2));
      SFI = SFI >> 3;
      // P2 is the SFI shifted left three bits, OR 4, so SFI 1 gives 0C.
      sDir = UtilsHelper.toHex((SFI << 3) | 4);
      sFirstFile = sAux.substring(2, 4);
      sLastFile = sAux.substring(4, 6);
      for (int i = UtilsHelper.hex2dec(sFirstFile); i <= UtilsHelper.hex2dec(sLastFile); i++) {
        sNext = UtilsHelper.toHex(i);
        // The count is raised before storing, so commands live in slots 1 to n, the range
        // sweepFiles walks.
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

    // Builds the data for a DOL map by walking its values in key (DOL) order. Each entry's length
    // comes from its first two hex characters and its tag from index 3 on. The matching
    // transaction value is padded or cut by UtilsHelper.formatString to exactly length × 2 hex
    // characters, and tags with no case here get filler only. A map entry of "06-9F02" therefore
    // adds 12 hex characters built from the amount.
    if (buildConfigDebug) Log.d(TAG, "== buildCrypto() ==");
    if (buildConfigDebug) Log.d(TAG, "mapCDOL.size() --> " + mapCDOL.size());

        String result = "";
        for (String cdolValue : mapCDOL.values()) {
          if (buildConfigDebug) Log.d(TAG, "cdolValue --> " + cdolValue);

            int iLength = UtilsHelper.hex2dec(cdolValue.substring(0, 2));
            // "06-9F02" becomes "9F02": the two length characters and the dash are skipped.
            cdolValue = cdolValue.substring(3);

            if (cdolValue.equals("9F02")) {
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
                // Some tags always get fixed values or filler, whatever the card sent.
                result = (result + utilsHelper.formatString("0", "0", (iLength * 2),
                    true, false));
            } else if (cdolValue.equals("98")) {
                if (buildConfigDebug) Log.d(TAG, "TDOLProcessed --> " + idTechTransaction.getTdolProcessed());
                // Tag 98 is UtilsHelper.TCHashValue applied to TdolProcessed, which setMapTDOL
                // must have filled beforehand.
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
                // The sequence counter is stored as decimal text and turned into hex before
                // padding.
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
                // An empty date is generated, padded and stored, so later DOLs in the same
                // transaction send the same value.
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
                    // The unpredictable number is generated once and stored, so CDOL1, CDOL2 and
                    // any PDOL send the same value.
                    idTechTransaction.setUnpredictableNumber(utilsHelper.formatString(utilsHelper.getRandom(),
                            "0", (iLength * 2), false, false));
                    result = result + idTechTransaction.getUnpredictableNumber();
                } else {
                    result = (result + utilsHelper.formatString(idTechTransaction.getUnpredictableNumber(), "0",
                            (iLength * 2), false, false));
                }
            } else if (cdolValue.equals("9F4C")) {// random para enviar si no hay numero impredecible
                // With no stored unpredictable number a new random value is sent each time and not
                // kept.
                if (idTechTransaction.getUnpredictableNumber().equals(""))
                    result = (result + utilsHelper.formatString(utilsHelper
                            .getRandom(), "0", (iLength * 2), false, false));
                else
                    result = (result + utilsHelper.formatString(idTechTransaction.getUnpredictableNumber(), "0",
                            (iLength * 2), false, false));
            } else if (cdolValue.equals("9F21")) {
                // An empty time is generated, padded and stored, just like the date.
                if ("".equals(idTechTransaction.getTransactionTime())) {
                    idTechTransaction.setTransactionTime(utilsHelper.formatString(utilsHelper.getTime(), "0", iLength * 2,
                            true, true));
                    result = (result + idTechTransaction.getTransactionTime());
                } else {
                    result = (result + utilsHelper.formatString(idTechTransaction.getTransactionTime(), "0",
                        (iLength * 2), true, false));
                }
            } else {
                // Any tag not listed above gets formatString's output for an empty string at the
                // requested length.
                result = (result + utilsHelper.formatString("", "0",
                        (iLength * 2), true, false));
            }

        }
    if (buildConfigDebug) Log.d(TAG, "errorDescription --> " + getErrorDescription());
    if (buildConfigDebug) Log.d(TAG, "result --> " + result);
        return result;
    }

  private boolean processTrackII(String commandResponse) {
    // Reads Track 2 (57) only once, and only when UtilsHelper.validTrackII accepts the record; it
    // fails only when the helper reports an error afterwards.
    if (buildConfigDebug) Log.d(TAG, "== processTrackII() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    // The record arrives spaced, but validTAGs also removes the value from the unspaced
    // commandResponse field.
    if ("".equals(idTechTransaction.getTrackII()) && commandResponse.contains("57")) {

      if (utilsHelper.validTrackII(commandResponse)) {
        idTechTransaction.setTrackII(this.validTAGs(commandResponse, "57"));

        if (buildConfigDebug) Log.d(TAG, "trackII --> " + idTechTransaction.getTrackII());
      }

      if (utilsHelper.getErrorCode() != 0) {
        setErrorCode(utilsHelper.getErrorCode());
        setErrorDescription(utilsHelper.getErrorDescription());

        bReturned = false;
      }
    }
    return bReturned;
  }

  private boolean processIssuerPubKeyCert(String commandResponse) {
    // Tag 90 is read only when validComandResult recorded bExtraLen for this record and no
    // certificate is stored yet.
    if (buildConfigDebug) Log.d(TAG, "== processIssuerPubKeyCert() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
  	boolean bReturned = true;
    if (buildConfigDebug) Log.d(TAG, "cissuerPubKeyCert --> " + idTechTransaction.getIssPubKeyCert());
  	if ("".equals(idTechTransaction.getIssPubKeyCert()) && bExtraLen) {
        if (buildConfigDebug) Log.d(TAG, "Seek for ISSUER P KEY CERT..");
        idTechTransaction.setIssPubKeyCert(validTAGs(commandResponse, "90"));
      if (buildConfigDebug) Log.d(TAG, "cissuerPubKeyCert: " + idTechTransaction.getIssPubKeyCert());
      }
  	return bReturned;
  }

  private boolean processSignedStaticAppData(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processSignedStaticAppData() ==");
    if (buildConfigDebug) Log.d(TAG, "before SIGNED STATIC, commandResponse --> " + commandResponse);
    boolean bReturned = true;
    // Tag 93 is searched only in records longer than 200 hex characters.
    if ("".equals(idTechTransaction.getSignedStaticAppData())
        && commandResponse.length() > 200) {
      idTechTransaction
          .setSignedStaticAppData(this.validTAGs(commandResponse, "93"));
      if (buildConfigDebug) Log.d(TAG, "result --> " + idTechTransaction.getSignedStaticAppData());
    }
    return bReturned;
  }

  private boolean processICCPKC(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processICCPKC() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    // Tag 9F46 follows the same bExtraLen rule as tag 90.
    if ("".equals(idTechTransaction.getIccPKC()) && bExtraLen) {
      idTechTransaction.setIccPKC(this.validTAGs(commandResponse, "9F46"));

    }
    return bReturned;
  }

  private boolean processICCPKE(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processICCPKE() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    // Each of these single-tag readers keeps the first value found and always returns true.
    if ("".equals(idTechTransaction.getIccPKE())) {
      idTechTransaction.setIccPKE(this.validTAGs(commandResponse, "9F47"));

    }
    return bReturned;
  }

  private boolean processICCPKR(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processICCPKR() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    if ("".equals(idTechTransaction.getIccPKR())) {
      idTechTransaction.setIccPKR(this.validTAGs(commandResponse, "9F48"));

    }
    return bReturned;
  }

  private boolean processIssuerPubKeyRem(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processPubKeyRem() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    if (buildConfigDebug) Log.d(TAG, "issuerPubKeyRem --> " + idTechTransaction.getIssPubKeyRem());
    // The remainder is logged outside debug mode as well.
    if ("".equals(idTechTransaction.getIssPubKeyRem())) {
      idTechTransaction.setIssPubKeyRem(this.validTAGs(commandResponse, "92"));
      Log.d(TAG, "cissuerPubKeyRem: " + idTechTransaction.getIssPubKeyRem());
    }
    return bReturned;
  }

  private boolean processDDOL(String commandResponse) {
    if (buildConfigDebug) Log.d(TAG, "== processDDOL() ==");
    if (buildConfigDebug) Log.d(TAG, "commandResponse <-- " + commandResponse);
    boolean bReturned = true;
    // The DDOL (9F49) is stored as raw list text.
    if ("".equals(idTechTransaction.getDdol())) {
      idTechTransaction.setDdol(validTAGs(commandResponse, "9F49"));
    }
    return bReturned;
  }

	/**
	 * Obtiene el ICC PIN Encipherment Public Key Certificate validando las
	 * tramas de datos (TLV) del tag: <br>
	 * 9F2D - ICC PEPK Certificate <br>
	 * 
	 * @param commandResponse
	 *            - {@link String} parámetro descriptivo.
	 * @return boolean
	 */
	private boolean processICCPINEncPublicKeyCert(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPINEncPublicKeyCert() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// Always true; the value is kept only from the first record that has it.
		if ("".equals(idTechTransaction.getIccPEPKC()))
			idTechTransaction.setIccPEPKC(validTAGs(commandResponse, "9F2D"));
		return true;
	}

	/**
	 * Procesador del comando CDOL1 y CDOL2. Si aún no se han obtenido ambos,
	 * se validan a partir de la respuesta recibida.
	 * 
	 * @param commandResponse
	 *            - {@link String} parámetro descriptivo.
	 * @return boolean
	 */
	private boolean processCDOL(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processCDOL() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
			Log.d(TAG, "isCDOL1 ? " + isCDOL1());
			Log.d(TAG, "isCDOL2 ? " + isCDOL2());
			Log.d(TAG, "cdol1AsString <--" + cdol1AsString);
			Log.d(TAG, "cdol2AsString <--" + cdol2AsString);
		}

		// Runs until both CDOLs are found; an error from searchCDOL (-1) makes
		// findFirstTAGsInResponse stop.
		if (!isCDOL1() || !isCDOL2()) {
			// validCDOLNew gets its own copy, so its removals do not reach the field;
			// findFirstTAGsInResponse removes the CDOL texts afterwards.
			validCDOLNew(commandResponse);
			if (buildConfigDebug) {
				Log.d(TAG, "isCDOL1 ? " + isCDOL1());
				Log.d(TAG, "isCDOL2 ? " + isCDOL2());
			}
			if (getErrorCode() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Obtiene el PAN de la tarjeta desde la trama de datos (TLV) si el tag
	 * presenta el código 5A. En caso de que el método no logre ejecutar su
	 * función principal (obtener el PAN desde la trama de datos) se retornará
	 * false.
	 * 
	 * @param commandResponse
	 *            - {@link String} parámetro descriptivo.
	 * @return boolean
	 */
	private boolean processPAN(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processPAN() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// The PAN is taken only once, when 5A is present, the helper accepts it, and it is all
		// digits after padding F's are removed.
		if ("".equals(idTechTransaction.getPan()) && commandResponse.contains("5A") && utilsHelper.validAppPAN(commandResponse, "5A")
				&& utilsHelper.containsOnlyNumbers(utilsHelper.getTAGValue(commandResponse, "5A").replace("F", ""))) {
			// F padding is removed before storing, so "12345678F" is stored as "12345678".
			idTechTransaction.setPan(validTAGs(commandResponse, "5A").replace("F", ""));
			if (utilsHelper.getErrorCode() != 0) {
				setErrorCode(utilsHelper.getErrorCode());
				setErrorDescription(utilsHelper.getErrorDescription());
				return false;
			}
		}
		return true;
	}

	/**
	 * Obtiene la fecha de expiración de la tarjeta desde la trama de datos
	 * (TLV) si el tag presenta el código 5F24.
	 * 
	 * @param commandResponse
	 *            - {@link String} parámetro descriptivo
	 * @return boolean
	 */
	private boolean processExpirationDate(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processExpirationDate() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		if (idTechTransaction.getExpDate().equals("")) {
			idTechTransaction.setExpDate(validTAGs(commandResponse, "5F24"));
		}
		return true;
	}

	/**
	 * <code>processTDOL</code> processes the TDOL (tag 97): <br>
	 * <br>
	 * 
	 * <i>The Transaction Certificate Data Object List (TDOL) is a list of data
	 * objects (tag and length) to be used in the computation of the
	 * transaction‐specific Transaction Certificate (TC) Hash Value.</i>
	 * 
	 * @param commandResponse
	 *            - {@link String} descriptivo (TLV parsed))
	 * @return boolean
	 */
	private boolean processTDOL(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processTDOL() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// The TDOL is taken only when "97 " is a whole byte in the spaced form, so 97 inside
		// another byte pair does not match.
		if ("".equals(idTechTransaction.getTdol()) && utilsHelper.formatBiteString(commandResponse).contains("97 ")) {
			idTechTransaction.setTdol(validTAGs(commandResponse, "97"));
			if (buildConfigDebug) {
				Log.d(TAG, "MI TDOL vale: " + idTechTransaction.getTdol());
			}
		}
		return true;
	}

	/**
	 * Obtiene el nombre del tarjetahabiente desde la trama de datos (TLV) si
	 * el tag presenta el código 5F20.
	 * 
	 * @param commandResponse
	 *            - {@link String} - parámetro descriptivo
	 * @return boolean
	 */
	private boolean processCardHolderName(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processCardHolderName() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// The raw hex name is stored first and then turned into text; a conversion error makes
		// findFirstTAGsInResponse fail.
		if ("".equals(idTechTransaction.getCHNHexa())) {
			idTechTransaction.setCHNHexa(validTAGs(commandResponse, "5F20"));
			if (!"".equals(idTechTransaction.getCHNHexa())) {
				idTechTransaction.setCHN(utilsHelper.convertHexToString(idTechTransaction.getCHNHexa()));
				// Si no obtengo un CHN válido, entonces salgo!
				if (utilsHelper.getErrorCode() != 0) {
					setErrorCode(utilsHelper.getErrorCode());
					setErrorDescription(utilsHelper.getErrorDescription());
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * <code>Case1 CDOL</code>: 8C ... seguido de 8D ...
	 * 
	 * @param commandResponse
	 *            - {@link String} descriptivo (TLV parsed)
	 */
	private void executeCDOLCase1(String commandResponse) {
		// Handles an 8C that is followed later in the same hex run by an 8D. Each pass extracts
		// CDOL1 at the match and CDOL2 at the first 8D, and either stores both or removes the
		// four-character 8C header and clears CDOL1 so the next match can be tried. It loops until
		// the pattern no longer matches; the removals change only this method's copy of the
		// string.
		if (buildConfigDebug) {
			Log.d(TAG, "== executeCDOLCase1() ==");
		}

		// Both parts require at least one hex pair after the tag, so a bare "8C8D" does not match.
		Pattern cdolPattern = Pattern.compile("8C[A-F0-9]{2,600}8D[A-F0-9]{2,600}");
		Matcher cdolMatcher = cdolPattern.matcher(commandResponse);
		boolean isCase1 = cdolMatcher.find();
		while (isCase1) {
			if (buildConfigDebug) {
				Log.d(TAG, "case 1");
			}
			int cdolIndex = commandResponse.indexOf(cdolMatcher.group());

			cdol1AsString = commandResponse.substring(cdolIndex);
			cdol1AsString = extractCDOL(cdol1AsString);
			if (buildConfigDebug) {
				Log.d(TAG, "cdol1AsString --> " + cdol1AsString);
			}
			if (!"".equals(cdol1AsString)) {
				// An 8D inside the extracted CDOL1 means that 8D is part of CDOL1's data, so this
				// 8C is dropped as a false start.
				if (!cdol1AsString.contains("8D")) {
					if (commandResponse.contains("8D")) {
						cdol2AsString = commandResponse.substring(commandResponse.indexOf("8D"));
						cdol2AsString = extractCDOL(cdol2AsString);
						if (buildConfigDebug) {
							Log.d(TAG, "cdol2AsString --> " + cdol2AsString);
						}
						// A CDOL2 that does not parse also drops the 8C header and clears CDOL1,
						// so both must parse to be kept.
						if ("".equals(cdol2AsString)) {
							if (commandResponse.contains("8D")) {
								// Every copy of that four-character header text is removed, not
								// only the one at the match.
								commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
								cdol1AsString = "";
							}
						} else {
							commandResponse = commandResponse.replace(cdol1AsString, "");
							commandResponse = commandResponse.replace(cdol2AsString, "");
						}
					} else {
						cdol1AsString = "";
						cdol2AsString = "";
					}
				} else {
					commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
					cdol1AsString = "";
				}
			} else {
				commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
			}
			// Flags are set only from non-empty strings, so a pass that cleared a string leaves
			// its flag as it was.
			if (!"".equals(cdol1AsString)) {
				setCDOL1(true);
			}
			if (!"".equals(cdol2AsString)) {
				setCDOL2(true);
			}
			// Matching again on the shortened string makes sure progress is made, because every
			// branch removes text.
			cdolPattern = Pattern.compile("8C[A-F0-9]{2,600}8D[A-F0-9]{2,600}");
			cdolMatcher = cdolPattern.matcher(commandResponse);
			isCase1 = cdolMatcher.find();
		}
	}

	/**
	 * <code>Case2 CDOL</code>: 8D ... seguido de 8C ...
	 * 
	 * @param commandResponse
	 *            - {@link String} descriptivo (TLV parsed)
	 */
	private void executeCDOLCase2(String commandResponse) {
		// Mirror of case 1 for an 8D followed later by an 8C: CDOL2 is extracted at the match and
		// CDOL1 at the first 8C, with the same drop-the-header rules and the same loop until
		// nothing matches.
		if (buildConfigDebug) {
			Log.d(TAG, "== executeCDOLCase2() ==");
		}
		Pattern cdolPattern = Pattern.compile("8D[A-F0-9]{2,600}8C[A-F0-9]{2,600}");
		Matcher cdolMatcher = cdolPattern.matcher(commandResponse);
		boolean isCase2 = cdolMatcher.find();
		while (isCase2) {
			int cdolIndex = commandResponse.indexOf(cdolMatcher.group());
			cdol2AsString = commandResponse.substring(cdolIndex);
			cdol2AsString = extractCDOL(cdol2AsString);
			if (!"".equals(cdol2AsString)) {
				// An 8C inside the extracted CDOL2 marks this 8D as a false start.
				if (!cdol2AsString.contains("8C")) {
					if (commandResponse.contains("8C")) {
						cdol1AsString = commandResponse.substring(commandResponse.indexOf("8C"));
						cdol1AsString = extractCDOL(cdol1AsString);
						// Both CDOLs must parse, or the 8D header is removed and CDOL2 cleared.
						if ("".equals(cdol1AsString)) {
							if (commandResponse.contains("8C")) {
								commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
								cdol2AsString = "";
							}
						} else {
							commandResponse = commandResponse.replace(cdol2AsString, "");
							commandResponse = commandResponse.replace(cdol1AsString, "");
						}
					} else {
						cdol1AsString = "";
						cdol2AsString = "";
					}
				} else {
					commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
					cdol2AsString = "";
				}
			} else {
				commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
			}
			if (!"".equals(cdol1AsString)) {
				setCDOL1(true);
			}
			if (!"".equals(cdol2AsString)) {
				setCDOL2(true);
			}
			// The pattern is matched again on the shortened copy.
			cdolPattern = Pattern.compile("8D[A-F0-9]{2,600}8C[A-F0-9]{2,600}");
			cdolMatcher = cdolPattern.matcher(commandResponse);
			isCase2 = cdolMatcher.find();
		}
	}

	/**
	 * <code>Case3 CDOL</code>.
	 * 
	 * @param commandResponse
	 *            - {@link String} descriptivo (TLV parsed)
	 */
	private void executeCDOLCase3(String commandResponse) {
		// Case 3: CDOL1 standing alone, found with the shared pattern and accepted only when "8C "
		// is a whole byte in the spaced form.
		if (buildConfigDebug) {
			Log.d(TAG, "== executeCDOLCase3() ==");
			Log.d(TAG, "cdol1AsString --> " + cdol1AsString);
		}
		Pattern patCDOL1 = Pattern.compile(KernelUtils.REG_EXP_CDOL_CASE_3);
		Matcher matchCDOL1 = patCDOL1.matcher(commandResponse);
		// Both the pattern and the byte-aligned check must hold before extraction.
		if (matchCDOL1.find() && utilsHelper.formatBiteString(commandResponse).contains("8C ")) {
			int cdolIndex = commandResponse.indexOf(matchCDOL1.group());
			cdol1AsString = commandResponse.substring(cdolIndex);
			if (buildConfigDebug) {
				Log.d(TAG, "cdol1AsString --> " + cdol1AsString);
			}
			cdol1AsString = extractCDOL(cdol1AsString);
			if (buildConfigDebug) {
				Log.d(TAG, "extractCDOL(cdol1AsString) --> " + cdol1AsString);
			}
			if ("".equals(cdol1AsString)) {
				commandResponse.replace(matchCDOL1.group().substring(0, 4), "");
			} else {
				commandResponse.replace(cdol1AsString, "");
			}
		}
		// The flag follows cdol1AsString, whichever case filled it.
		if (!"".equals(cdol1AsString)) {
			setCDOL1(true);
		}
	}

	/**
	 * <code>initializeTransaction</code> inicializa todos los valores
	 * requeridos para realizar la transacción EMV: helpers, contador de
	 * secuencia, TSI, TVR, importes y valores de configuración del kernel.
	 */
	private void initializeTransaction() {
		// Builds new helpers for each transaction, raises the sequence counter by one, zeroes TSI
		// and TVR, and stores the amounts and configuration. cvmListH is given termCap so its bit
		// changes land in the same TVR/TSI the kernel reads.
		appIPH = new AppInterProfHelper();
		appUCH = new AppUssageCtrlHelper();
		termCap = new TerminalCapabilities();
		cvmListH = new CVMListHelper(termCap);
		cryptoIDHelper = new CryptoInfoDataHelper();
		// The counter is stored as decimal text, so "7" becomes "8"; text that is not an int
		// throws.
		idTechTransaction.setTransactionSequenceCounter(String.valueOf(Integer.parseInt(idTechTransaction.getTransactionSequenceCounter()) + 1));
		/** Seteo los valores de TransactionStatusInformation. **/
		idTechTransaction.setTransactionStatusInformation("0000");

		/** Seteo los valores de TerminalVerificationResult. **/
		idTechTransaction.setTerminalVerificationResult("0000000000");

		idTechTransaction.setAmount(globalAuthorizationAmount);
		idTechTransaction.setAmountAdd(globalOtherAmount);
		// The CVM helper gets the sum as a double's text, so "10" and "5" give "15.0".
		cvmListH.setsTransAmount(String.valueOf(Double.parseDouble(globalAuthorizationAmount) + Double.parseDouble(globalOtherAmount)));
		idTechTransaction.setAmountHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalAuthorizationAmount))));
		idTechTransaction.setAmountAddHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalOtherAmount))));

		// Obtener los parámetros configurados del kernel
		retrieveConfigurationInitialValues();

		// Must run after retrieveConfigurationInitialValues. The decimal floor limit is read into
		// dTermFloorLimit before the field is replaced with its hex form for tag 9F1B.
		if (!"".equals(idTechTransaction.getTerminalFloorLimit())) {
			dTermFloorLimit = Double.parseDouble(idTechTransaction.getTerminalFloorLimit());
			idTechTransaction.setTerminalFloorLimit(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(idTechTransaction.getTerminalFloorLimit()))));
		}
	}

	/**
	 * Si no existe ninguna CVM List, se establecen los resultados de CVM y los
	 * bits correspondientes del TSI y del TVR.
	 */
	private boolean validCVMList() {
		// Sets fixed CVM results and TSI/TVR bits only when the card gave no CVM list; it always
		// returns true.
		if (buildConfigDebug) {
			Log.d(TAG, "== validCVMList() ==");
		}
		if ("".equals(idTechTransaction.getCVMList())) {
			idTechTransaction.setCVMResults("3F0000");
			termCap.setTSIB1b8(false);
			termCap.setTSIB1b7(false);
			termCap.setTVRB3b7(false);
			termCap.setTVRB1b6(true);
			termCap.setTVRB1b8(true);
		}
		return true;
	}

	/**
	 * Lee la tarjeta de chip y ejecuta el flujo EMV completo.
	 */
	private void asyncReadCard() {
		// Runs the whole chip flow up to the first GENERATE AC on the calling thread, reporting
		// through the shared error code and flags. Order matters: reset, initialization, dates,
		// power-on with retries, application selection, GET PROCESSING OPTIONS, record sweep,
		// checks, then genCryptoOne. The card is powered off at the end only when the finish flag
		// is set; otherwise it stays on for retrieveCryptoTwo.
		if (buildConfigDebug) {
			Log.d(TAG, "== asyncReadCard() ==");
		}
		// cleanAttributes must come first, because initializeTransaction writes into the new
		// transaction object it creates.
		cleanAttributes();
		initializeTransaction();
		if (buildConfigDebug) {
			Log.d(TAG, "globalAuthorizationAmount --> " + globalAuthorizationAmount);
			Log.d(TAG, "globalOtherAmount --> " + globalOtherAmount);
			Log.d(TAG, "sum --> " + (Double.parseDouble(globalAuthorizationAmount) + Double.parseDouble(globalOtherAmount)));
			Log.d(TAG, "AmountAddHexa --> " + idTechTransaction.getAmountAddHexa());
		}

		// Date and time must be set before any DOL is built, because buildCrypto would otherwise
		// generate its own values.
		setTransactionDateValues();

		idTechTransaction.setTerminalType(KernelUtils.SUPPORTED_TERMINAL_TYPE);

		try {
			if (!isReaderConnected()) {
				setErrorCode(-1);
				setErrorDescription("No se ha conectado el dispositivo lector");
			} else {
				try {
					// One attempt plus up to four retries, 2 seconds apart, i.e. 5 attempts and
					// about 8 seconds of waiting before giving up with the reader's error.
					boolean turnOnICCResult = turnOnICC();
					// Se reintenta encender el ICC mientras el usuario inserta la tarjeta
					if (!turnOnICCResult) {
						if (buildConfigDebug) {
							Log.d(TAG, "retrying to turnOnICC");
						}
						int i = 1;
						IDTechHALReaderImpl.getCurrent().updateDialog("Inserte la Tarjeta por favor");
						do {
							Thread.sleep(2000L);
							i++;
							if (buildConfigDebug) {
								Log.d(TAG, "try --> " + i);
							}
							turnOnICCResult = turnOnICC();
						} while (!turnOnICCResult && i < 5);
						if (!turnOnICCResult) {
							return;
						}
					}
					// IDTechHALReaderImpl.getCurrent() must already have an instance for these
					// dialog updates.
					IDTechHALReaderImpl.getCurrent().updateDialog("Procesando Tarjeta de Chip\nNo retire la tarjeta por favor");

					if (!findCardAID()) {
						return;
					}
					if (buildConfigDebug) {
						Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
					}
					// With several applications, a failed GET PROCESSING OPTIONS opens the dialog
					// again (the failed entry has already been removed from smAID); the loop stops
					// when one succeeds or the choices run out.
					if (applicationsCounter > 1) {
						// Con varias aplicaciones se permite elegir otra AID si falla la actual
						boolean stillAIDSearch = true;
						while (applicationsCounter >= 1 && stillAIDSearch) {
							// validPDOL reads the current SELECT reply, which showAIDPopUp
							// replaces after each new choice.
							if (!getChallenge(validPDOL(commandResponse))) {
								if (applicationsCounter > 1) {
									boolean isResponseAIDCommand;
									isResponseAIDCommand = showAIDPopUp();
									if (!isResponseAIDCommand) {
										Log.e(TAG, "isResponseAIDCommand ? false --> " + getErrorDescription());
										return;
									}
								} else {
									return;
								}
							} else {
								stillAIDSearch = false;
							}
						}
					} else {
						if (buildConfigDebug) {
							Log.d(TAG, "commandResponse ( getChallenge() ) --> " + commandResponse);
						}
						if (!getChallenge(validPDOL(commandResponse))) {
							return;
						}
					}

					if (buildConfigDebug) {
						Log.d(TAG, "currentPDOL --> " + idTechTransaction.getPdol());
					}

					// A bad GPO reply or AFL ends the transaction with no cryptogram.
					if (!getChallengeCommand(commandResponse)) {
						setFinaliceTran(true);
						setbGenCrypto(false);
						return;
					}

					// A failed sweep ends the flow unless bGenCrypto is already set.
					if (!sweepFiles() && !haveBeenGeneneratedCrypto()) {
						return;
					}
					if (buildConfigDebug) {
						Log.d(TAG, "end sweepFiles. ErrorDescription --> " + getErrorDescription());
					}
					if (getErrorCode() == 0) {
						// Code 0 is requested before the mandatory-data check, which may switch it
						// to 1.
						cryptoTypeCode = 0;
						if (!validMandatoryDataObj() && !haveBeenGeneneratedCrypto()) {
							return;
						}
					}
					if (buildConfigDebug) {
						Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
					}
					if (getErrorCode() == 0) {
						// Restriction failures only set TVR/TSI bits; validProcessingRestrictions
						// always sets bGenCrypto, so the next check passes.
						if (!validProcessingRestrictions()) {
							termCap.setTVRB1b8(true);
							termCap.setTSIB1b8(true);
						}
						Log.w(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
						if (!haveBeenGeneneratedCrypto()) {
							return;
						}
					}
					// CVM runs only when a list was read; a failed CVM ends the flow here, with
					// the error from validCVM.
					if (!"".equals(idTechTransaction.getCVMList())) {
						setFindCVMlist(true);
						if (buildConfigDebug) {
							Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
						}
						if (validCVM(idTechTransaction.getCVMList())) {
							cryptoTypeCode = 0;
							bGenCrypto = true;

							if (buildConfigDebug) {
								Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
							}
						} else {
							if (buildConfigDebug) {
								Log.d(TAG, "CVMResults --> " + idTechTransaction.getCVMResults());
								Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
							}
							return;
						}
					}

					if (getErrorCode() == 0) {
						// The TVR is copied before terminal action analysis, which compares the
						// transaction's TVR string.
						idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());
						Log.w(TAG, "5626 - Mi tipo de crypto sigue siendo: " + cryptoTypeCode);
						// Because validTerminalActAnalysis sets bGenCrypto itself, a denial still
						// goes on to risk management and the first GENERATE AC with code 1.
						if (validTerminalActAnalysis() || haveBeenGeneneratedCrypto()) {
							Log.w(TAG, "5633 - Mi tipo de crypto sigue siendo: " + cryptoTypeCode);
							termCap.setTSIB1b8(true);

							if (buildConfigDebug) {
								Log.e(TAG, "emvTransaction.getCVMList() --> " + idTechTransaction.getCVMList());
								Log.e(TAG, "MI AIP Vale: " + idTechTransaction.getApplicationInterchangeProfile());
							}
							if (validCVMList()) {
								if (buildConfigDebug) {
									Log.d(TAG, "emvTransaction.getCVMList() --> " + idTechTransaction.getCVMList());
								}
								validTerminalRiskManagement();
							} else {
								return;
							}
						} else {
							return;
						}
					} else {
						if (buildConfigDebug) {
							Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
						}
						// No es posible ir a Online, por lo tanto se finaliza la transacción.
						setFinaliceTran(true);
						// With an error pending, the transaction is ended with response code "Z1"
						// and no analysis runs; bGenCrypto decides below whether a cryptogram is
						// still requested.
						idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());
						idTechTransaction.setAuthRespCode("Z1");
						if (buildConfigDebug) {
							Log.d(TAG, "-- UNABLE TO GO ONLINE --");
						}
					}
					idTechTransaction.setTransactionStatusInformation(termCap.getTSIResult());
					// The response code is stored as the hex form of its characters from here on.
					idTechTransaction.setAuthRespCode(UtilsHelper.stringToHex(idTechTransaction.getAuthRespCode()));
					if (buildConfigDebug) {
						Log.d(TAG, "Error --> " + getErrorCode());
						Log.d(TAG, "TSI --> " + termCap.getTSIResult());
						Log.d(TAG, "TVR --> " + idTechTransaction.getTerminalVerificationResult());
						Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
					}

					// The TDOL data must exist before a CDOL that asks for tag 98 is built.
					if (!"".equals(idTechTransaction.getTdol())) {
						setMapTDOL();
					}

					if (haveBeenGeneneratedCrypto()) {
						if (!genCryptoOne()) {
							return;
						}
						if (buildConfigDebug) {
							Log.d(TAG, "genCryptoOne().. ok");
							Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
						}
						// The first cryptogram's CID is checked against the requested type; true
						// marks the first stage for the helper.
						if (!cryptoIDHelper.validCID(idTechTransaction.getCryptoInfData(), cryptoTypeAsString, true)) {
							setErrorCode(cryptoIDHelper.getErrorCode());
							setErrorDescription(cryptoIDHelper.getErrorDescription());
							bFinaliceTran = true;
							return;
						}
						if (buildConfigDebug) {
							Log.d(TAG, "authRespCode --> " + idTechTransaction.getAuthRespCode());
						}
						// A finish flag set on the way, e.g. by a declined check, ends the flow
						// here and the finally block powers the card off.
						if (bFinaliceTran) {
							return;
						}
					}
					// Clearing the flag leaves the card powered for retrieveCryptoTwo.
					setFinaliceTran(false);
				} catch (InterruptedException e) {
					Log.e(TAG, "" + e.getMessage());
					setErrorCode(-1);
					setErrorDescription(e.getMessage());
					e.printStackTrace();
				} finally {
					// The card is powered off only when the transaction is marked finished; the
					// result of turnOffICC does not change the flow.
					if (isFinaliceTran()) {
						if (!turnOffICC()) {
							Log.d(TAG, "turnOffICC().. ok");
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other exception is logged and recorded as error -1.
			Log.e(TAG, "" + e.getMessage());
			// Any other runtime error in the flow is recorded as error -1.
			setErrorCode(-1);
			setErrorDescription(e.getMessage());
			e.printStackTrace();
		}
	}

    private static String getPdol() {
        return "9F38";
    }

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
            // Any time starting with 2359, including the forced end-of-day time, becomes midnight
            // of the next day through UtilsHelper.getNextDay.
            idTechTransaction.setTransactionTime("000000");
            idTechTransaction.setTransactionDate(UtilsHelper.getNextDay(idTechTransaction.getTransactionDate()));
        }
        if (buildConfigDebug)
            Log.d(TAG, "transactionDate --> " + idTechTransaction.getTransactionDate());
        if (buildConfigDebug)
            Log.d(TAG, "transactionTime --> " + idTechTransaction.getTransactionTime());
    }

    /**
     * Loads the configuration profile for configID. The AID commands, the multiple-match flags and
     * the brands come back as parallel arrays indexed together by findCardAID; the terminal action
     * codes, country, floor limit, currency and version number go into the transaction.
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
        // Stored as configured here; initializeTransaction reads it as a decimal amount and then
        // replaces it with hex.
        idTechTransaction.setTerminalFloorLimit(configHelper.getsTermFloorLimit());
        idTechTransaction.setTransactionCurrencyExponent(configHelper.getsTXNCurrExp());
        idTechTransaction.setTerminalAppNumber(configHelper.getsAppVernNum());
        idTechTransaction.setTransactionCurrencyCode(configHelper.getsTXNCurrCode());
        // End Global Data Section
    }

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

    /**
     * Also the index of the last command, since slots start at 1.
     */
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
     * Fixed tag names used by searchCDOL to find each CDOL inside its extracted string.
     */
    public String getCdol1() {
        return "8C";
    }

    public String getCdol2() {
        return "8D";
    }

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

     /**
      * Callers read this after readEMV or retrieveCryptoTwo to know whether the card session has
      * been closed.
      */
     public boolean isFinaliceTran() {
        return bFinaliceTran;
    }

    private void setFinaliceTran(boolean bFinaliceTran) {
        this.bFinaliceTran = bFinaliceTran;
    }

    /**
     * True only after a step set bGenCrypto, e.g. genCryptoOne on success or the analysis steps
     * that prepare for a cryptogram.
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
     * Sends EXTERNAL AUTHENTICATE with the issuer authentication data and records the outcome. Any
     * completed exchange sets the TSI bit; a non-9000 status sets the TVR bit and still returns
     * true. Only a failed exchange returns false with error -80.
     */
    private boolean sendExternalAuthenticate() {
        ///////////////////////////////////////////////////////////////////////////////
        // Run External Authenticate for mutual authentication, save TVR B5b7, TSIB1b5
        ///////////////////////////////////////////////////////////////////////////////
        String comando = "00820000" +
                UtilsHelper.toHex(idTechTransaction.getIad().length() / 2) +
                idTechTransaction.getIad();
        // The command is 00820000, the data length in bytes in hex and the data, so 10 bytes of
        // data (20 hex characters) give Lc "0A".
        Log.v(TAG, "Mi comando hasta el momento es: " + comando);
        if (exchangeAPDU(comando, 50)) {
            String sRespTemp = commandResponse.substring(commandResponse.length() - 4);
            termCap.setTSIB1b5(true);
            // Only the last four characters, the status word, are tested.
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

    /**
     * Reports false for a null reader without calling it, so callers can test before every
     * exchange.
     */
    public boolean isReaderConnected() {
        boolean bRes;
        if (myUniPayReader == null)
            bRes = false;
        else
            bRes = myUniPayReader.isReaderConnected();
        if (buildConfigDebug)
            Log.d(TAG, "isReaderConnected() ? " + bRes);
        return bRes;
    }

    /**
     * Passes the callback and configuration resource straight to the reader.
     */
    public void startAutoConfig(HALReaderCallback readerCallback, int XmlID) {
        if (buildConfigDebug)
            Log.d(TAG, "== startAutoConfig() ==");
        myUniPayReader.startAutoConfig(readerCallback, XmlID);
    }
}
