package com.sf.upos.reader.idtech.kernel;

import android.util.Log;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDTechKernel  {
    private static final String TAG = IDTechKernel.class.getSimpleName();
    private static boolean buildConfigDebug = false;
    /**
     * Last APDU response as hex text. validTAGs deletes found tags from it, so later reads see a
     * shorter string.
     */
    private String commandResponse;
    private IDTechTransaction idTechTransaction;
    private SortedMap<Integer, String> mapCDOL2;
    private SortedMap<Integer, String> smCDOL1, smCDOL2;
    private int cryptoTypeCode = 0;
    private String cryptoTypeAsString = "";
    private String cdol1AsString = "";
    private String cdol2AsString = "";

    private final UtilsHelper utilsHelper;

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
        if (buildConfigDebug) Log.d(TAG, "== genCryptoTwo() ==");

        mapCDOL2 = getSmCDOL2();
        idTechTransaction.setAuthNumber(sAuthNumber);

        // Code 2 when bAuthorized is true, 1 otherwise.
        if(bAuthorized)
            cryptoTypeCode = 2;
        else
            cryptoTypeCode = 1;

        Log.w(TAG, "Codigo de Autorizaci\u00ef\u00bf\u00bdn: "+ idTechTransaction.getAuthRespCode());

        idTechTransaction.setIad(sIssuerAutData);

        String sCDOL2 = buildCrypto(mapCDOL2);
        String sLongitudCDOL = UtilsHelper.toHex(utilsHelper.calcCommandLength(sCDOL2));
        // Called after cryptoTypeCode is set above and before cryptoTypeAsString is used as P1 of
        // the command below.
        validCryptoType();

        //80 AE P1 P2 Lc [CDOL2]
        String sCadena = "80ae" + cryptoTypeAsString + "00" +
                sLongitudCDOL + sCDOL2;

        Log.d(TAG, "El comando para el segundo crypto es: "+ sCadena);

        boolean fExecute;
        if (exchangeAPDU(sCadena, 50)){
            if(getErrorCode() == 0){

                Log.d(TAG, "La respuesta del comando : "+ commandResponse);
                // The last 4 characters are the status word and the first 2 are the response
                // format (77 TLV, 80 fixed fields). A response shorter than 4 characters throws
                // here.
                String sResultado = commandResponse.substring((commandResponse.length() - 4));
                String sFormato = commandResponse.substring(0, 2);

                if (!validComandResult(true)){
                    setErrorCode(-51);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    Log.e(TAG, "Error en la validaci\u00ef\u00bf\u00bdn del resultado");
                    fExecute = false;
                } else {

                    if(sResultado.equals("9000")){
                        if(sFormato.equals("77")){ // Formato 2 (TLV)
                            // These values must be stored before validCryptoResponseFormat runs,
                            // since for format 77 it checks the stored getters, not the raw
                            // response.
                            idTechTransaction.setCryptoInfData(utilsHelper.getFinalValueCmd("9F27",commandResponse));//CID
                            idTechTransaction.setCounter(utilsHelper.getFinalValueCmd("9F36",commandResponse));//ATC
                            idTechTransaction.setCrypto2(utilsHelper.getFinalValueCmd("9F26",commandResponse));//AC
                            idTechTransaction.setIad(utilsHelper.getFinalValueCmd("9F10",commandResponse)); //IAD

                            // Validacion del Crypto2
                            if(!validCryptoResponseFormat(2, sFormato)) return false;

                            // Validando el Contador (ATC)
                            if(idTechTransaction.getCounter().length() != 4){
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

                            if(sTempoResiduo.length()>0 && sTempoResiduo.length()<6) {
                                setTranError(42, true, false, "La longitud del App Criptogram 2 es incorrecta");
                                return false;
                            }

                        } else { // Formato 1 (valores concatenados)
                            Log.v(TAG, "Mi respuesta a este momento vale: "+ commandResponse);
                            // Validacion del Crypto2
                            if(!validCryptoResponseFormat(2, sFormato)) return false;

                            // When the format byte is 80, the check above guarantees at least 22
                            // characters, so these fixed offsets stay inside the string.
                            idTechTransaction.setCryptoInfData(commandResponse.substring(0,2));//CID
                            idTechTransaction.setCounter(commandResponse.substring(2,6));//ATC
                            idTechTransaction.setCrypto2(commandResponse.substring(6,22));//AC
                            idTechTransaction.setIad(commandResponse.substring(22)); //IAD
                        }
                        fExecute = true;
                    } else {
                        setErrorCode(-50);
                        setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                        // Only a non-9000 status word marks the transaction to be finished. The
                        // validation failure above sets -51 without it.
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

    private boolean validCryptoResponseFormat(final int iTipoCrypro, final String sFormato){
        // Validación para el formato 1
        if(sFormato.equals("80")){
            // CID ATC AC ...

            if(commandResponse.length() < 22){
                // 22 characters = CID (2) + ATC (4) + AC (16). The message names the first field
                // cut short: under 2 the CID, under 6 the ATC, otherwise the AC.
                String sLog;
                if(commandResponse.length() < 2)
                    sLog = "No esta presente el CID en la respuesta del Crypto "+ iTipoCrypro +" - "+ sFormato;
                else{
                    if(commandResponse.length() < 6)
                        sLog = "No esta presente el ATC en la respuesta del Crypto "+ iTipoCrypro +" - "+ sFormato;
                    else
                        sLog = "Hace falta alg\u00ef\u00bf\u00bdn valor o No esta presente el AC en la respuesta del Crypto  "+ iTipoCrypro +" - "+ sFormato;
                }

                setTranError( -70, true, false, sLog);
                return false;
            }
        } else if(sFormato.equals("77")) {
            // 77 9F27 CID 9F36 ATC 9F26 AC

            if(idTechTransaction.getCryptoInfData().equals("")){
                setTranError(-70, true, false,"No esta presente el CID en la respuesta del Crypto "+iTipoCrypro+" - "+sFormato);
                return false;
            } else {

                if(idTechTransaction.getCounter().equals("")){
                    setTranError(-70, true, false,"No esta presente el ATC en la respuesta del Crypto "+iTipoCrypro+" - "+sFormato);
                    return false;
                }else{

                    // Type 1 checks crypto1; any other type checks crypto2.
                    if(iTipoCrypro == 1){

                        if(idTechTransaction.getCrypto1().equals("")){
                            setTranError(-70, true, false,"No esta presente el AC en la respuesta del Crypto "+iTipoCrypro+" - "+sFormato);
                            return false;
                        }

                    }else{  // Para el crypto 2

                        if(idTechTransaction.getCrypto2().equals("")){
                            setTranError(-70, true, false,"No esta presente el AC en la respuesta del Crypto "+iTipoCrypro+" - "+sFormato);
                            return false;
                        }
                    }
                }
            }
        }

        // A format byte other than 80 or 77 is not checked and also returns true.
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

        if(buildConfigDebug) {
            Log.d(TAG, "== validTAGs() ==");
            Log.d(TAG, "commandResponse --> "+ commandResponseTemp);
            Log.d(TAG, "lookingForTAG --> "+ lookingForTAG);
        }

        commandResponseTemp = utilsHelper.formatBiteString(commandResponseTemp);
        String stringTAG = utilsHelper.formatBiteString(lookingForTAG);

        if(lookingForTAG.equals("97")){

            System.out.println("Estoy buscando: "+ stringTAG);
            System.out.println("Lo estoy buscando en: "+ commandResponseTemp);
        }

        if(commandResponseTemp.contains(stringTAG)){

            String sReplaceTAG = lookingForTAG;

            // With the long length form, the 81 is dropped from the local copy so the value is
            // read as tag plus length. sReplaceTAG keeps it so the removal below matches the raw
            // response.
            if(commandResponseTemp.contains(stringTAG+"81 ")){

                commandResponseTemp = commandResponseTemp.replace(stringTAG+"81 ",stringTAG);
                sReplaceTAG = lookingForTAG+"81";
            }

            String s1 = commandResponseTemp.substring(commandResponseTemp.indexOf(stringTAG));
            String sValue = utilsHelper.getFinalValueCmd(stringTAG, s1);
            Log.e(TAG, "Mi valor es: "+ sValue);

            // Only a non-empty value removes text from the commandResponse field; the parameter is
            // just a working copy.
            if(!sValue.equals("")){
                //Ahora remplazamos ese valor!!
                commandResponse = commandResponse.replace(sReplaceTAG + utilsHelper.getsReplace(), "");

                Log.e(TAG, "Mi cadena es: "+ s1);
                Log.e(TAG, "Mi TAG: "+ stringTAG);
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
        if(buildConfigDebug) Log.d(TAG, "== validCDOLNew() ==");

        // This parameter hides the field of the same name, so nothing in this method changes the
        // field commandResponse.
        commandResponse = commandResponse.toUpperCase();

        String tempCommandResponse = "";
        int iSecureAttemps = 0;
        // Loops while some 8C or 8D with a length byte is left and either CDOL is unfound. Cases 1
        // and 2 run only while neither is found, and case 3 only while CDOL1 is missing.
        while(Pattern.compile("8[CD]{1}[A-F0-9]{2}").matcher(commandResponse).find() && (!isCDOL1() || !isCDOL2())){

            // Para prevenir Crasheos, se verifica la si la cadena se repite.
            iSecureAttemps = iSecureAttemps +1;

            // Both early returns, this no-progress check and the 100-pass cap below, leave before
            // smCDOL1 and smCDOL2 are rebuilt at the end, so those maps keep their earlier values.
            if(tempCommandResponse.equals(commandResponse)){
                if(buildConfigDebug) Log.d(TAG, "tempCommandResponse == commandResponse ? .. true");
                return;
            }

            // Once a CDOL is found, every "8C" or "8D" text is stripped, including any inside
            // data, so the loop condition keeps matching only for the one still missing.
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
                Pattern patCDOL = Pattern.compile("8D[A-F0-9]{2,600}"); // Obtener el TAG
                Matcher matCDOL = patCDOL.matcher(commandResponse);
                if(matCDOL.find()){
                    //Caso 4
                    Log.d(TAG, "CASO 4");
                    if(utilsHelper.formatBiteString(commandResponse).indexOf("8D ") >= 0) { // Cuando '8D' no esta pegado a un tag
                        // find() returns the leftmost match, so the first occurrence of its text
                        // is the match itself and iPosition equals its start.
                        int iPosition = commandResponse.indexOf(matCDOL.group()); //Obteniendo la posicion donde encontro el CDOL2
                        cdol2AsString = commandResponse.substring(iPosition);

                        cdol2AsString = extractCDOL(cdol2AsString);

                        if (cdol2AsString.equals("")) {
                            // When the declared length runs past the end, only the 4 characters of
                            // tag and length are dropped (every occurrence), so the next pass does
                            // not stop at the same place.
                            commandResponse = commandResponse.replace(matCDOL.group().substring(0, 4), "");
                        } else {
                            commandResponse = commandResponse.replace(cdol2AsString, "");
                        }
                    }
                }

                // cdol2AsString is a field, so a value left from an earlier pass or call also sets
                // the flag.
                if(!cdol2AsString.equals("")) setCDOL2(true);
            }

            tempCommandResponse = commandResponse;
        }

        if(isCDOL1()){
            Log.d(TAG, "Cadena CDOL1: "+ cdol1AsString);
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
     * Reads the length byte found right after sStringMatch and returns that many bytes of data
     * after it. With a length of 81, the next byte holds the length. E.g. "8D0A" followed by 20
     * characters returns those 20 characters.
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

            iLenght = UtilsHelper.hex2dec(sLenght) * 2;

            iLenghtInitial = sStringOrig.indexOf(sStringMatch) + sStringMatch.length() + iPosLenght ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception above leaves start and length at 0, so the result is empty. A declared
        // length past the end throws here, outside the try.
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
        SortedMap<Integer,String> mapCDOL = new TreeMap<Integer,String>();
        try {
            // Exceptions from getFinalString end here: error -1 is set, the old description is
            // appended, and an empty map is returned.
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

    private SortedMap<Integer, String> TAGsSearch(final String dataObjectLibrary) {
        if (buildConfigDebug) {
            Log.d(TAG, "== TAGsSearch() ==");
            Log.d(TAG, "pdolSearched --> " + dataObjectLibrary);
        }

        String tempDOL = utilsHelper.formatBiteString(dataObjectLibrary);
        String originalValue = tempDOL;

        if (buildConfigDebug) Log.d(TAG, "Cadena Tempo Ini: " + tempDOL);

        SortedMap<Integer, String> mapGeneric = new TreeMap<>();

        boolean isTagFounded = true;
        // Six characters are a single 2-byte tag and its length. If that tag is not in
        // emvTagsArray it is stored unchanged at key 0, e.g. "ABCD05" gives "05-ABCD".
        if(dataObjectLibrary.length() == 6){ // Un solo TAG de dos bytes: se verifica si es un TAG EMV conocido
            isTagFounded = false;

            for (int iTAGS = 0; iTAGS < KernelUtils.emvTagsArray.length; iTAGS++) {
                if (KernelUtils.emvTagsArray[iTAGS].length() == 4 && KernelUtils.emvTagsArray[iTAGS].equals(dataObjectLibrary.substring(0, 4))) {
                    isTagFounded = true;
                    // Setting the index to the array length ends the loop at the first hit.
                    iTAGS = KernelUtils.emvTagsArray.length;
                }
            }
        }

        if(isTagFounded == false){

            mapGeneric.put(0, dataObjectLibrary.substring(4,6) +"-"+ dataObjectLibrary.substring(0,4));

        } else {

            if (buildConfigDebug) Log.d(TAG, "tempDOL --> " + tempDOL);

            try {
                for (String emvTAG : KernelUtils.emvTagsArray) {

                    // Returns as soon as every entry has been consumed, skipping the leftover
                    // pass.
                    if ("".equals(tempDOL)) return mapGeneric; // Retornar el mapCDOL

                    String myTAGTempo = utilsHelper.formatBiteString(emvTAG);
                    String cdolMask = "XXXXXXXXXX";
                    // The mask covers the tag and three more characters, the same span cut from
                    // tempDOL below.
                    cdolMask = cdolMask.substring(0, (myTAGTempo.length() + 3));

                    int iLength = tempDOL.indexOf(myTAGTempo);
                    while (iLength >= 0) {

                        //Tamaño del TAG
                        int tagLengthAsInt = iLength + myTAGTempo.length();
                        if (buildConfigDebug) Log.d(TAG, "tagLength --> " + tagLengthAsInt);

                        // The two characters after the tag are the length byte. Values are stored
                        // as "LL-TAG", e.g. tag 9F02 with length 06 gives "06-9F02".
                        String tagLengthValue = tempDOL.substring(tagLengthAsInt, tagLengthAsInt + 2);
                        String tagValue = tagLengthValue + "-" + emvTAG;

                        if (buildConfigDebug) {
                            Log.d(TAG, "originalValue --> " + originalValue);
                            Log.d(TAG, "cdolMask --> " + cdolMask);
                            Log.d(TAG, "tempDOL --> " + tempDOL);
                            Log.d(TAG, "iLength --> " + iLength);
                            Log.d(TAG, "tagLengthAsInt --> " + tagLengthAsInt);
                        }

                        // Keys are positions in the formatted string. Masking with an equal-length
                        // run of X keeps later positions unchanged, so the TreeMap returns entries
                        // in their original order.
                        mapGeneric.put(originalValue.indexOf(myTAGTempo), tagValue);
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
                // Leftover entries that matched no known EMV tag. A 4-char rest is a 1-byte tag
                // plus length, and a 6-char rest is a 2-byte tag plus length. A longer rest is
                // read as starting with a 2-byte tag only when its length is a multiple of 6.
                // Every pass removes an even number of characters, so an odd leftover ends at 1
                // char. The length substring then throws and the result becomes null.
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
                    mapGeneric.put(originalValue.indexOf(utilsHelper.formatBiteString(wrongTags)), tagLengthValue + "-" + wrongTags);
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
                // Any exception discards the partial result and returns null, which searchCDOL
                // passes on as is.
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

        if(buildConfigDebug) Log.d(TAG, "== extractCDOL() ==");
        // The layout is tag (2 chars), length (2 chars), data. E.g. "8D0A" with 20 data characters
        // returns 24 characters; "8D81" then "0A" returns 26. Anything after the data is dropped,
        // and a declared length longer than the input gives "".
        if (!"".equals(commandResponse) && commandResponse.length() > 4) {
            try {
                String cdolLength = commandResponse.substring(2, 4);

                if(cdolLength.equals("81")){
                    /**
                     * la longitud viene en el byte despues del 81
                     */
                    final int iLenght = UtilsHelper.hex2dec(commandResponse.substring(4, 6)) * 2;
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
}
