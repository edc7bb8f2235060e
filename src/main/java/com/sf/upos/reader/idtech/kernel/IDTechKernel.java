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
import com.sf.upos.reader.idtech.IUniPayReader;
import com.sf.upos.reader.idtech.TrackParser;
import com.sf.upos.reader.idtech.UniPayReaderAudio;
import com.sf.upos.reader.idtech.UniPayReaderUsb;
import java.util.List;
import java.util.SortedMap;

/**
 * Clase para lectura de tarjetas EMV, se usan los lectores UniPay
 * del fabricante ID Tech
 *
 */
public class IDTechKernel
{
    private static final String TAG = IDTechKernel.class.getSimpleName();
    private static boolean buildConfigDebug = false;

    private final Activity myActivity;

    private final TextView myTextView;

    private final UtilsHelper utilsHelper;

    private TerminalCapabilities termCap;
    private CVMListHelper cvmListH;
    private AppInterProfHelper appIPH;
    private CryptoInfoDataHelper cryptoIDHelper;
    private AppUssageCtrlHelper appUCH;

    private IUniPayReader myUniPayReader = null;

    private String commandResponse;

    // Array y Map para almacenar las CAP
    private String[] arrAID;
    private boolean[] arrAIDMultiple;
    private SortedMap<Integer, String> smCDOL1;
    private SortedMap<Integer, String> smCDOL2;
    private SortedMap<Integer, String> smPDOL;
    private SortedMap<Integer, String> mapCDOL1;
    private SortedMap<Integer, String> mapCDOL2;
    private SortedMap<Integer, String> mapPDOL;
    private SortedMap<Integer, String> smTDOL;

    // Variables que almacena cada APP encontrada en la tarjeta ICC
    private String[] sArrAppLabel;
    private String[] arrBrand;
    private String sComandoMultApp;

    // Map para almacenar múltiples aplicaciones
    private SortedMap<Double, String> smAID;
    public ProgressDialog pdMyDialog;

    private String serialNumber;

    // Nº de Serie del lector
    private String sInterfaceDevSN;
    private String[] sArrAIDLocal, sCommands;
    private Object[] oArrAIDKey;

    // Transaction DataBase data
    private IDTechTransaction idTechTransaction;

    private boolean bMultipleApps = false;

    private int applicationsCounter = 0, aidCounter = 0;
    private int cryptoTypeCode = 0;
    private String cryptoTypeAsString = "";

    private List<IScript> listIS71, listIS72;
    boolean _withEncryption = false;
    private boolean isFinishDayHour;

    private String statusText = null, globalAuthorizationAmount, globalOtherAmount, globalDate;
    public final String witness;

    private final Handler handler = new Handler();

    private boolean bPerformFallback = false, bExtraLen = false, bTextView = false, bSelectApp = false,
            FindCVMlist = false,
            bGenCrypto = false, bFinaliceTran = false;

    private Dialog myLDialog;

    private int configID;
    private int iCommands = 0;
    private int errorCode;

    private String errorDescription;

    private String sUppConsOffLimit = "";
    private double dTermFloorLimit = 0;

    private boolean bSwipeCard = false;

    // Runnable para mostrar múltiples aplicaciones ID Tech
    private final Runnable showDialogMultipleApps = new Runnable() {
        public void run() {
            // bSelectApp stays false while the dialog waits and becomes true on either a choice or
            // cancel.
            bSelectApp = false;
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setTitle("Seleccione la aplicaciï¿½n deseada");
            // Not cancellable, so the dialog closes only through a choice or the cancel button.
            builder.setCancelable(false);
            builder.setSingleChoiceItems(sArrAppLabel, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    Log.e(TAG, "Mi mapa inicial es: " + smAID);
                    bSelectApp = true;
                    sComandoMultApp = sArrAIDLocal[whichButton];
                    Log.e(TAG, "El comando que ejecutarï¿½a serï¿½a..." + sComandoMultApp);
                    // Choosing an entry removes its key from smAID, so applicationsCounter counts
                    // the applications still left. sArrAIDLocal and oArrAIDKey must be in the same
                    // order as sArrAppLabel.
                    smAID.remove(oArrAIDKey[whichButton]);
                    applicationsCounter = smAID.size();
                    Log.e(TAG, "Mi mapa ahora: " + smAID);
                    myLDialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancel ends the transaction with error 10 and no applications left.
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
        witness = "5F20";
        // Messages go to the TextView only when one was given.
        if (myTextView != null) {
            bTextView = true;
        }
        utilsHelper = new UtilsHelper(myAc);

        myUniPayReader = readerToUse;

        cleanAttributes();

        if (buildConfigDebug) {
            final String sPhone = myUniPayReader.getInfoManufacture() + "\n";
            final String sModel = "Model: " + myUniPayReader.getInfoModel() + "\n";
            final String strSDKVersion = "SDK Ver: " + myUniPayReader.getSDKVersionInfo() + "\n";

            Log.d(TAG, "Phone: " + sPhone + sModel + strSDKVersion + "OS Version: " + Build.VERSION.RELEASE);
        }
    }

    public IDTechTransaction getCurrentTransaction() {
        return idTechTransaction;
    }

    /**
     * Static, so the flag applies to all instances and is passed on to the reader, parser and
     * helper classes.
     */
    public static void setBuildConfigDebug(boolean buildConfigDebugFlag) {
        buildConfigDebug = buildConfigDebugFlag;

        PDOL.setBuildConfigDebug(buildConfigDebugFlag);
        UtilsHelper.setBuildConfigDebug(buildConfigDebugFlag);
        UniPayReaderAudio.setBuildConfigDebug(buildConfigDebugFlag);
        UniPayReaderUsb.setBuildConfigDebug(buildConfigDebugFlag);
        TrackParser.setBuildConfigDebug(buildConfigDebugFlag);
    }

    public void finishReader() {
        if (buildConfigDebug) {
            Log.d(TAG, "== finishReader() ==");
        }
        // The listener is removed first, then swiping is stopped, then the reader is released.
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
        globalAuthorizationAmount = authorizationAmount;
        // An empty amount is sent as "0"; the same applies to the other amount.
        if ("".equals(globalAuthorizationAmount))
            globalAuthorizationAmount = "0";
        globalOtherAmount = authorizationAmountOther;
        if ("".equals(globalOtherAmount))
            globalOtherAmount = "0";
        // Slashes are removed from the date. A null date throws here, before the try block.
        globalDate = transactionDate.replace("/", "");
        isFinishDayHour = endHour;
        this.configID = configID;
        try {
            asyncReadCard();
            if (buildConfigDebug) {
                Log.d(TAG, "readEMV() .. finished!");
            }
        } catch (Exception e) {
            // Any exception from the read becomes error -1 with its message.
            setErrorCode(-1);
            setErrorDescription(e.getMessage());
        }
        // The read counts as successful only when the error code is 0 afterwards.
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
     * Repeats the command, adding each valid application to smAID when bMultipleApps is set.
     * Returns false on a failed exchange, a non-zero error code or an exception.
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

        while (!bFinishMulti) {
            try {
                if (!exchangeAPDU(sComando, 50)) {
                    return false;
                }
                if (getErrorCode() != 0) {
                    return false;
                }
                // The last four hex characters are the two-byte status word.
                sAIDResp = commandResponse.substring(commandResponse.length() - 4);
                if (buildConfigDebug) {
                    Log.d(TAG, "Mi respuesta de bï¿½squeda es: " + sAIDResp);
                }
                // Any status other than 9000 ends the search, except 6283, which sends the same
                // command again.
                if (!"9000".equals(sAIDResp)) {
                    bFinishMulti = !sAIDResp.equals("6283");
                    continue;
                }
                // Counted before validation, so a rejected application still uses up a number.
                aidCounter++;

                // A failed format check skips this application but leaves error 15 set.
                if (!validAIDMandatoryFormats()) {
                    continue;
                }
                commandResponse = commandResponse.substring(4);
                commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
                if (buildConfigDebug) {
                    Log.d(TAG, "commandResponse --> " + commandResponse);
                    Log.d(TAG, "Seek for ISSUER COD INDEX..");
                }
                // EMV FCI tags are read from the stripped response: 9F11 issuer code table index,
                // 84 DF Name, 5F2D language preference, 9F12 preferred name.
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

                commandResponse = commandResponse.replace("A5", "");

                Log.d(TAG, "BUSCA EL APP LABEL...");
                sLocalAppLabel = utilsHelper.convertHexToString(validTAGs(commandResponse, "50"));

                // Verifica si tiene la etiqueta de APP Priority
                Log.d(TAG, "BUSCA EL APP PRORITY...");
                sLocalPriority = validTAGs(commandResponse, "87");

                // Priority must fit in one byte (two hex characters); a longer value skips this
                // application.
                if (sLocalPriority.length() > 2) {
                    Log.e(TAG, "La App Priority es mayor de un Byte");
                    continue;
                }
                if (!sLocalPriority.equals(""))
                    iLocalPriority = UtilsHelper.hex2dec(sLocalPriority.substring(1));

                if (bMultipleApps) {
                    // The display name falls back from the preferred name to the label, then to
                    // the AID.
                    String sAuxiliar = idTechTransaction.getAppPreferedName();
                    if (sAuxiliar.equals(""))
                        sAuxiliar = sLocalAppLabel;
                    if (sAuxiliar.equals(""))
                        sAuxiliar = sLocalAID;

                    System.out.println("Lo que voy almacenando es --: " + iLocalPriority + " - 00A40400"
                            + UtilsHelper.toHex(utilsHelper.calcCommandLength(sLocalAID)) + sLocalAID + "," + sLocalAID
                            + "," + sAuxiliar + "," + bMultipleApps);
                    // Keys sort entries by priority, then by order found: priority 1 on the third
                    // AID found gives 1.3. The value is a SELECT-by-name command (00A40400,
                    // length, AID), then the AID, the display name and the flag, comma separated.
                    smAID.put(Double.parseDouble(iLocalPriority + "." + aidCounter), "00A40400"
                            + UtilsHelper.toHex(utilsHelper.calcCommandLength(sLocalAID)) + sLocalAID + ","
                            + sLocalAID + "," + sAuxiliar + "," + bMultipleApps);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setErrorCode(-1);
                setErrorDescription(e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the mandatory FCI elements of the current response. On success it clears the error,
     * restores commandResponse to the full response and returns true.
     */
    private boolean validAIDMandatoryFormats() {
        if (buildConfigDebug) {
            Log.d(TAG, "== validAIDMandatoryFormats() ==");
            Log.d(TAG, "aidCounter --> " + aidCounter);
        }
        // Error 15 and the finish flag are set before any check and cleared only on the success
        // path at the end, so every false return leaves them set for the caller.
        setErrorCode(15);
        setErrorDescription("Error en los valores obligatorios del ICC");
        setFinaliceTran(true);

        // Cleared on every validation so no earlier result carries over.
        bGenCrypto = false;

        String temporalCommandResponse = "";

        // The whole response, status word included, is kept for the restore on success.
        final String sRespMessage = commandResponse;
        // Elimina Ultimos 2 Bytes de Status 9000
        final String sRespMessageADF = commandResponse.substring(0, commandResponse.length() - 4);

        // 6F
        if (!utilsHelper.isValidTAGLen(sRespMessageADF, "6F")) {
            // A bad 6F length is only logged and the checks go on.
            Log.e(TAG, "El FCI es incorrecto: " + sRespMessageADF.substring(0, 2));
        }
        if (buildConfigDebug) {
            Log.d(TAG, "commandResponse --> " + commandResponse);
        }
        commandResponse = validTAGs(commandResponse, "6F");
        if (buildConfigDebug) {
            Log.d(TAG, "after validTags(cfileCtrlInfTemplate), commandResponse --> " + commandResponse);
        }
        // FCI PDOL VALID
        temporalCommandResponse = commandResponse;
        // Checked on the 6F contents; a duplicated PDOL rejects the application.
        if (PDOL.commandResponseHasAnyPDOL(temporalCommandResponse)) {
            if (PDOL.hasCommandDuplicatePDOL(temporalCommandResponse)) {
                Log.e(TAG, "El PDOL esta duplicado");
                return false;
            }
            // Tag 9F38 takes four hex characters and its length byte two more, so PDOL data starts
            // at offset 6. The search runs on the response without its status word, from the first
            // 9F38.
            int realLength = 6;
            // 9F38 tag general
            temporalCommandResponse = sRespMessageADF.substring(sRespMessageADF.indexOf("9F38"));
            if (buildConfigDebug) {
                Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
            }
            // A length byte of 81 means the real length is in the next byte and data starts at
            // offset 8. The byte count is then doubled to hex characters: 0C gives 24.
            String temporalCommandResponseLength = temporalCommandResponse.substring(4, 6);
            // Si tiene 81 continua
            if (temporalCommandResponseLength.equals("81")) {
                realLength = 8;
                temporalCommandResponseLength = temporalCommandResponse.substring(6, 8);
            }
            // Longitud en hexa
            int temporalCommandResponseAsDecimal = UtilsHelper.hex2dec(temporalCommandResponseLength) * 2;
            if (buildConfigDebug) {
                Log.d(TAG, "(temporalCommandResponseAsDecimal) PDOL length -->" + temporalCommandResponseAsDecimal);
            }
            if (temporalCommandResponse.length() < realLength) {
                Log.e(TAG, "Error en el TAG PDOL: " + temporalCommandResponse);
                return false;
            }
            temporalCommandResponse = temporalCommandResponse.substring(realLength);
            if (buildConfigDebug) {
                Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
            }
            // Falla cuando debe ser TAG y el PDOL es mayor que la variable
            if (temporalCommandResponse.length() > temporalCommandResponseAsDecimal
                    && temporalCommandResponse.substring(temporalCommandResponseAsDecimal).length() < 4) {
                // Data left after the PDOL that is shorter than four hex characters cannot hold
                // another tag, so the FCI is rejected.
                Log.e(TAG, "El sobrante del PDOL no puede ser un TAG");
                return false;
            }
            temporalCommandResponse = temporalCommandResponse.substring(0, temporalCommandResponseAsDecimal);
            if (buildConfigDebug) {
                Log.d(TAG, "temporalCommandResponse --> " + temporalCommandResponse);
            }
            if (temporalCommandResponse.length() < temporalCommandResponseAsDecimal) {
                Log.e(TAG, "Longitud del PDOL erronea (-) --> " + temporalCommandResponseAsDecimal);
                return false;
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
        // From here, any missing or badly sized element ends in the final false return. Success
        // needs A5, a valid BF0C when present, a valid 88 when present and a DF Name (84).
        if (!utilsHelper.isValidTAGLen(commandResponse, "A5")) {
            Log.e(TAG, "Propietary FCI not present or has invalid length");

        } else {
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
                    Log.e(TAG, "Issuer Discretionary Length, is incorrect");

                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Issuer Discretionary Length.. ok ");
                    }
                    // Valida FCI
                    if (utilsHelper.formatBiteString(FCIProp).contains(" 88 ")) {
                        // The SFI tag 88 is checked only when it appears in the proprietary
                        // template.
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
                    if (dfName.equals("")) {
                        Log.e(TAG, "DF Name not present or invalid length");
                    } else {
                        // Restores the full response, status word included, because
                        // showMultipleApps strips the first two bytes and the trailing status word
                        // right after this returns true.
                        commandResponse = sRespMessage;
                        if (buildConfigDebug) {
                            Log.d(TAG, "DFName --> " + dfName);
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                        }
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

}
