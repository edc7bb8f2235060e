/*
 * Checks a hex cryptogram information value from the card against the cryptogram type the caller
 * asked for, and keeps the outcome in two instance fields. validCID turns the hex into a bit
 * string with UtilsHelper.hexToBin and slices out the type and reason bits. On any mismatch it
 * hands off to sendErrorCrypto, which sets code -10 and a message picked from the reason bits.
 * validCID clears both fields before checking, so getErrorCode and getErrorDescription must be
 * read after one call and before the next.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

public class CryptoInfoDataHelper {

    private static final String TAG = CryptoInfoDataHelper.class.getSimpleName();
    private String sError;
    private int iError;

    /**
     * Always returns false, so callers assign its result straight to their outcome flag. The
     * message depends only on the three reason bits: "011" picks the issuer-authentication text,
     * and an unlisted pattern such as "100" gets the generic one.
     */
    private boolean sendErrorCrypto(String sAdvice, String sReasonAdvice){

        setiError(-10);
        setsError("Transaction Declined");
        if (sReasonAdvice.equals("000")){
            setsError("Transacción Declinada");
        }else if(sReasonAdvice.equals("001")){
            setsError(" - No aceptada - ");
        }else if (sReasonAdvice.equals("010")){
            setsError(" - Ha excedido los intentos de asignación de NIP - ");
        }else if (sReasonAdvice.equals("011")){
            setsError(" - Falla en el Issuer authentication - ");
        }else{
            setsError(" - VALORES INCORRECTOS - ");
        }
        return false;
    }

    /**
     * Returns true when the card's answer is acceptable. substring(5,8) needs at least eight
     * characters from hexToBin, so shorter input throws StringIndexOutOfBoundsException.
     */
    public boolean validCID(String sCID, String sCryptoType, boolean bFirstCrypto){

        boolean bResultado = true;
        setsError("");
        setiError(0);

        System.out.println("Mi CID: " + sCID );
        String sBinaryCID = UtilsHelper.hexToBin(sCID);
        System.out.println("Mi CID Binario es: " + sBinaryCID);

        // CID bits: 1-2 cryptogram type, 5 advice required, 6-8 advice reason
        String sTipoCrypto = sBinaryCID.substring(0,2);
        String sAdvice = sBinaryCID.substring(4,5);
        String sReasonAdvice = sBinaryCID.substring(5,8);

        System.out.println("Tipo de Cripto: " + sTipoCrypto);
        System.out.println("Manda aviso: " + sAdvice);
        System.out.println("Motivo del aviso: " + sReasonAdvice);

        if (bFirstCrypto){
            System.out.println("Mi Tipo de Crypto es: " + sCryptoType + " Lo que me respodió es: " + sTipoCrypto );

            // Reason "001" declines the first cryptogram whatever type was requested or returned.
            if (sReasonAdvice.equals("001")){
                bResultado = sendErrorCrypto(sAdvice, sReasonAdvice);
            }
            else if (sCryptoType.equals("40")) {
                if (sTipoCrypto.equals("00") ||  sTipoCrypto.equals("01") ||  sTipoCrypto.equals("10") ) {
                }
                else{
                    Log.e(TAG, "Solicitó un TC y respondió: " + sTipoCrypto);
                    bResultado = sendErrorCrypto(sAdvice, sReasonAdvice);
                }
            }
            else if (sCryptoType.equals("80")){
                if (sTipoCrypto.equals("10")) {

                }
                else {
                    Log.e(TAG, "Solicitó un ARQC y respondió: " + sTipoCrypto);
                    bResultado = sendErrorCrypto(sAdvice, sReasonAdvice);
                }
            }
            else{
                Log.e(TAG, "Solicitó un AAC y respondió: " + sTipoCrypto);
                bResultado = sendErrorCrypto(sAdvice, sReasonAdvice);
            }
        }
        else{
            Log.e(TAG, "Solicitó un AAC y respondió: " + sTipoCrypto);
            // The second cryptogram is accepted only when the type bits are "01" and the reason
            // bits are not "001".
            if (sReasonAdvice.equals("001")){
                bResultado = sendErrorCrypto(sAdvice, sReasonAdvice);
            }
            else if (!sTipoCrypto.equals("01")) {
                bResultado = sendErrorCrypto(sAdvice, sReasonAdvice);
            }
        }
        return bResultado;
    }

    public String getErrorDescription(){
        return sError;
    }

    private void setsError(String sError) {
        this.sError = sError;
    }

    public int getErrorCode(){
        return iError;
    }

    private void setiError(int iError) {
        this.iError = iError;
    }
}
