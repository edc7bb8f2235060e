package com.sf.upos.reader.idtech.kernel;
import android.util.Log;

/**
 * Runs terminal-side EMV steps for one card session: sweeping records, processing restrictions,
 * terminal risk management and terminal action analysis. State lives in fields. Each step reads
 * commandResponse after exchangeAPDU, with the status word in the last four hex characters.
 */
public class IDTechKernel {

	private static final String TAG = "IDTechKernel";
        private static boolean buildConfigDebug =  false;
        
        /**
         * Set to 0 when a check passes and to 1 when it fails.
         */
        private int cryptoTypeCode = 0;

	private final UtilsHelper utilsHelper;

	private String commandResponse;

        private String globalAuthorizationAmount;

	private TerminalCapabilities termCap; // For Terminal Capability Profile, Terminal Verification Results

	private boolean bGenCrypto = false;
	
	/**
	 * Compared with the authorisation amount. An amount equal to or above it sets TVR byte 4 bit
	 * 8.
	 */
	private double dTermFloorLimit = 0;
	
	private String cdol1AsString = "";
	private String cdol2AsString = "";
	private AppUssageCtrlHelper appUCH;
        private IDTechTransaction idTechTransaction;

        
        /**
         * Returns true when a duplicate was found or the transaction must end, which makes
         * sweepFiles stop. Returns false only when the finish flag reads false after the reset
         * below.
         */
        private boolean findDuplicates() {
                boolean bTranCont = true;

                if (buildConfigDebug) 
                {
                    Log.d(TAG, "== findDuplicates() ==");
                }

                String tempCommandResponse = commandResponse;

                // The duplicate error is set before any check, so every branch that logs a
                // duplicate returns with code -2 and the transaction marked to finish. Only the
                // no-duplicate branch below clears it.
                setErrorCode(-2);
                setErrorDescription("Datos duplicados.");
                setFinaliceTran(true);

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
                    if (isCDOL1() && !"".equals(validTAGs(commandResponse, "8C")))
                    {
                        Log.e(TAG, "CDOL1 duplicado");
                    } 
                    else 
                    {
                        bTranCont = true;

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
                    Log.e(TAG, "PAN duplicado");
                }

                return bTranCont;
        }
        
        private void validTerminalRiskManagement() 
        {
            if (buildConfigDebug) Log.d(TAG, "== validTerminalRiskManagement() ==");
            // With hexToBin giving eight digits for the first AIP byte, index 4 is bit 4 when bits
            // are numbered 8 to 1 from the left. For example, byte 18 gives 00011000, so the check
            // reads '1' and risk management runs.
            String sAIPByte1bit4 = UtilsHelper.hexToBin(idTechTransaction.getApplicationInterchangeProfile().substring(0, 2)).substring(4, 5);
            if (buildConfigDebug) Log.d(TAG, "AIP Byte: " + idTechTransaction.getApplicationInterchangeProfile().substring(0, 2));

            if (sAIPByte1bit4.equals("1")) 
            {

                    try 
                    {
                        // A null or non-numeric amount throws. The catch then skips floor limit,
                        // velocity and the TSI bit, but the TVR is still stored below.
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

                            // GET DATA for the ATC, tag 9F36. The second GET DATA below reads the
                            // last online ATC, tag 9F13.
                            String sComando = "80CA9F3600";
                            if (exchangeAPDU(sComando, 50))
                            {
                                if (getErrorCode() != 0) 
                                {
                                    // Returning here skips the TSI bit, and
                                    // setTerminalVerificationResult at the end is not reached, so
                                    // the transaction keeps its previous TVR.
                                    return;
                                }

                                // Only a reply ending in status 9000 is parsed. Otherwise
                                // sLocalATC stays empty and both velocity bits are set below. A
                                // reply shorter than four characters throws and lands in the
                                // catch.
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
                                // An ATC not above the last online ATC sets both
                                // consecutive-offline bits.
                                if (lATC <= lLastATC) 
                                {
                                    termCap.setTVRB4b7(true);
                                    termCap.setTVRB4b6(true);
                                } 
                                else 
                                {
                                    // Example: ATC 0010 and last online ATC 000A give a difference
                                    // of 6. With lower limit 05 and upper limit 0A, only B4b7 is
                                    // set.
                                    long lDiference = lATC - lLastATC;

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
                                termCap.setTVRB4b7(true);
                                termCap.setTVRB4b6(true);
                            }

                            // Set only when the last online ATC was read and is zero. A missing
                            // 9F13 leaves this bit alone.
                            if (!sLocalLastATC.equals("") && lLastATC == 0) 
                            {
                                termCap.setTVRB2b4(true);
                            }
                        }

                        termCap.setTSIB1b4(true);
                    }
                    catch (Exception e) 
                    {
                            Log.e(TAG, e.getMessage());
                    }
            }

            idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());
        }
        
        private boolean validTerminalActAnalysis()
        {
            boolean bTranCont = false;
                String sIACDenial = idTechTransaction.getIssuerActCDeny();
		// bGenCrypto and cryptoTypeCode 1 are set first so every decline or exception path leaves
		// them set. cryptoTypeCode drops to 0 only on the two successful returns.
		setbGenCrypto(true);
                cryptoTypeCode = 1;

                if (sIACDenial.equals("")) 
                {
                        // An empty IAC Denial becomes five zero bytes, so no bit matches in the
                        // loop below and only the TAC is checked.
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

                                // Compared in binary digits, so both values must have the same
                                // byte count.
                                if (bitsIACDeny.length() != bitsTVR.length()) 
                                {
                                        termCap.setTVRB3b8(true);
                                        setErrorCode(-11);
                                        setErrorDescription("Transacciï¿½n Declinada");
                                        Log.e(TAG, "La longitud del TVR y el IACDeny no coinciden");
                                        return bTranCont;
                                }

                                iVeces = bitsIACDeny.length();

                                // Each pass tests the leftmost digit of both strings, then drops
                                // it. iIAC is the 0-based position from the left of the first bit
                                // set in both. The first match declines with response code Z1.
                                for (iIAC = 0; iIAC < iVeces; iIAC++) 
                                {
                                        if (bitsIACDeny.substring(0, 1).equals("1") && bitsTVR.substring(0, 1).equals("1")) 
                                        {
                                                termCap.setTVRB3b8(true);
                                                setErrorCode(-11);
                                                setErrorDescription("Transacciï¿½n Declinada");
                                                Log.e(TAG, "Se cumplen errores de validaciï¿½n. bit: " + iIAC);
                                                idTechTransaction.setAuthRespCode("Z1");
                                                return bTranCont;
                                        }

                                        bitsIACDeny = bitsIACDeny.substring(1);
                                        bitsTVR = bitsTVR.substring(1);
                                }
                                if (buildConfigDebug) Log.d(TAG, "Inicia la validacion del TAC Deny");
                                // An absent or all-zero TAC Denial ends the analysis as approved
                                // without checking the TVR against it.
                                if (idTechTransaction.getTerminalActCDeny().equals("") || idTechTransaction.getTerminalActCDeny().equals("0000000000")) 
                                {
                                    if(buildConfigDebug) Log.d(TAG, "No hay que validar en el TAC Deny");
                                    cryptoTypeCode = 0;
                                    return true;
                                }

                                // The TAC Denial must be exactly ten hex characters, which is five
                                // bytes.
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
                                // The TVR bits are rebuilt because the IAC loop consumed bitsTVR.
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
                                        // A bit set in both TAC Denial and TVR declines with code
                                        // -13 and does not set an authorisation response code.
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
                                // Any exception, such as a bad hex string, is reported as -11 with
                                // the exception message.
                                setErrorCode(-11);
                                setErrorDescription(e.getMessage());
                                return bTranCont;
                        }
                        cryptoTypeCode = 0;
                        bTranCont = true;
                }
                return bTranCont;
        }
        
        private boolean validProcessingRestrictions() 
        {

                if (buildConfigDebug) 
                {
                    Log.d(TAG, "== validProcessingRestrictions() ==");
                    Log.d(TAG, "getsAppVersionNum() --> " + idTechTransaction.getAppVersionNum());
                    Log.d(TAG, "getsTermAppNumber() --> " + idTechTransaction.getTerminalAppNumber());
                }
                boolean bRestricciones = false;
                // B2b5 is set on entry and cleared only when all restrictions pass.
                termCap.setTVRB2b5(true);
                bGenCrypto = true;

                try 
                {
                    // The version check runs only when both the card and terminal values are
                    // present.
                    if (!"".equals(idTechTransaction.getAppVersionNum()) && !"".equals(idTechTransaction.getTerminalAppNumber())) 
                    {
                        if (!idTechTransaction.getTerminalAppNumber().equals(idTechTransaction.getAppVersionNum())) 
                        {
                                termCap.setTVRB2b8(true);
                                Log.e(TAG, "Version Number de la App no Corresponde");
                                bRestricciones = true;
                        }
                    }

                    // All three checks run even after one fails, so each records its own TVR bits
                    // before the result is returned.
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

                // Success clears any earlier error and the finish flag.
                setErrorCode(0);
                setErrorDescription("");
                cryptoTypeCode = 0;
                termCap.setTVRB2b5(false);
                bGenCrypto = true;
                setFinaliceTran(false);
                return true;
        }
        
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
                    setTranErrorAbort(-10, true, false, "Hacen falta campos mandatorios...");
                    cryptoTypeCode = 1;
                    termCap.setTVRB1b6(true);
                    bPresentTAGs = false;
                }
                else
                  Log.d(TAG, "No hacen falta campos mandatorios");

                // The expiration date is checked even after the missing-field branch, so a later
                // setTranErrorAbort call replaces the earlier error.
                if(!UtilsHelper.isDateValid(idTechTransaction.getExpDate(), "yyMMdd"))
                {
                    setTranErrorAbort(-11, true, false, "La fecha de expiracion de la App es invï¿½lida: " + idTechTransaction.getExpDate());
                    cryptoTypeCode = 1;
                    bPresentTAGs = false;
                }
                // The effective date is optional and is validated only when present.
                if(!idTechTransaction.getAppEffDate().equals("") && !UtilsHelper.isDateValid(idTechTransaction.getAppEffDate(), "yyMMdd"))
                {
                    setTranErrorAbort(-11, true, false, "La fecha efectiva de la App es invï¿½lida: " + idTechTransaction.getAppEffDate());
                    cryptoTypeCode = 1;
                    bPresentTAGs = false;
                }

                return bPresentTAGs;
                
        }
        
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
                // B2b5 is set on entry and cleared only when no usage rule failed. Without both
                // usage control and issuer country code, no rule is checked and the method passes.
                termCap.setTVRB2b5(true);

                if (!"".equals(idTechTransaction.getAppUsgCtrl()) && !"".equals(idTechTransaction.getIssuerCountryCd())) 
                {
                        appUCH.setAppUssageCtrlByte1(idTechTransaction.getAppUsgCtrl());

                        if (!appUCH.isByte1bit1()) 
                        {
                                Log.e(TAG, "No acepta operaciones de tipo POS");
                                berrValidUssageCtrl = true;
                        }

                        // Equal country codes mean a domestic transaction, which needs bit 6 or
                        // bit 4 of byte 1. Otherwise bit 5 or bit 3 is needed.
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

                // The TSI bit is set whether or not the check passed.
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

                    if (!"".equals(idTechTransaction.getAppEffDate())) 
                    { // Verifica que la app aun no puede ser usada (fecha futura)

                        // Dates are YYMMDD and compared as six-digit integers, which orders
                        // correctly only within one century.
                        if(idTechTransaction.getAppEffDate().length() == 6)
                        {
                            // A year of 50 or more is not compared, so the application counts as
                            // already in effect.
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
                            // Only an effective date of exactly six characters is accepted. Any
                            // other length declines with -50.
                            setErrorCode(-50);
                            setErrorDescription("Transacciï¿½n Declinada");
                            Log.e(TAG, "Error en el formato de la AppEffDate: " + idTechTransaction.getAppEffDate());
                            bErrorFechas = true;
                        }
                    }

                    if(idTechTransaction.getExpDate().length() == 6) 
                    { // Valida la fecha de expiracion. Si ya vencio, no puede utilizarse
                        // A year of 50 or more is read as in the past, so the application counts
                        // as expired without comparison.
                        if (Integer.parseInt(idTechTransaction.getExpDate().substring(0, 2)) >= 50) 
                        { // La app expira en años ANTERIORES al actual (vencida)
                                termCap.setTVRB2b7(true);
                                Log.e(TAG, "La aplicacion esta vencida 1");
                                bErrorFechas = true;
                        } 
                        else 
                        {
                                // Example: expiry 251231 against transaction date 260115 gives
                                // 251231 < 260115, so B2b7 is set. The transaction date needs at
                                // least six digits or substring throws and the catch sets -1.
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

                // cryptoTypeCode reflects only this method's result and overwrites any value set
                // earlier.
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
                        
        private boolean sweepFiles ()
        {
            if (buildConfigDebug) Log.d(TAG, "== sweepFiles() ==");
            String command = "";
            boolean bProcessContinue = false;

            // Indices run from 1 up to and including getCommandCounter(), so slot 0 of
            // getCommands() is never sent. The array needs more than getCommandCounter() entries.
            for (int indexCommand = 1; indexCommand <= getCommandCounter(); indexCommand++) 
            {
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
                    return bProcessContinue;
                }

                if(!findFirstTAGsInResponse())
                    return bProcessContinue;

                if(buildConfigDebug) Log.d(TAG, "comandCounter --> "+getCommandCounter());
                if (getCommandCounter() < 40) 
                {
                    // findDuplicates compares values idTechTransaction already holds with tags in
                    // this response, so it runs before findTAGsInResponse handles the same
                    // response. It is skipped once the counter reaches 40.
                    if (findDuplicates()) 
                    {
                            return bProcessContinue;
                    }
                }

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

            // True only after every command passed. Any failed exchange, error code, bad status,
            // tag problem or duplicate returns false at once.
            bProcessContinue = true;
            return bProcessContinue;
        }
        
        

}
