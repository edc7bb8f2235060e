package com.zallatia.unipay.usb.sdk;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Hex and framing helpers for the SDK; command bodies are passed around as hex strings.
 */
public class Common {
    /**
     * To detect if there is available external storage.
     * @return If there is available external storage.
     */
    public static boolean isStorageExist() {
        // Only MEDIA_MOUNTED counts, so read-only media is treated as absent.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ;
        //检测SD Card是否存在
        return sdCardExist;
    }
    /**
     * Return SD root file path.
     * @return SD root file path, or null if there is no available external storage.
     */
    public static String getSDRootFilePath(){
        String path = null ;
        boolean sdCardExist =  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ;
        // path stays null when external storage is not mounted.
        if(sdCardExist){
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path ;
    }
    /**
     * Return sandbox directory for the app.
     * @param ctx: Context
     * @return Application directory
     * @see Context
     * @see Context#getFilesDir()
     */
    public static String  getApplicationPath( Context ctx ) {
        File file = ctx.getFilesDir();
        // Rebuilds the same path as getFilesDir from its parent and name.
        return file.getParent() + File.separator + file.getName() ;
    }
    /**
     * Get directory of the external storage if it is available, otherwise get the sandbox directory of the app.
     * @param context
     * @return directory of the external storage or the sandbox
     * @see Context
     * @see Environment#getExternalStorageDirectory()
     * @see Context#getFilesDir()
     */
    public static File getDir_externalOrSandbox( Context context ){
        File fileDirectory;
        // Falls back to the app's private files directory when external storage is not mounted.
        if ( isStorageExist() ) {
            fileDirectory = Environment.getExternalStorageDirectory();
        }
        else {
            fileDirectory = context.getFilesDir();
        }
        return fileDirectory;
    }

    /**
     * Convert byte array to string.
     * @param data
     * @return upper-case hex string
     */
    public static String base16Encode (byte[] data) {
        char[] ENC = {  '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        // Two upper-case digits per byte: {0x0A, 0xFF} gives "0AFF", and an empty array gives "".
        char[] ret = new char[data.length * 2];
        for ( int i = 0; i < data.length; ++i ) {
            // Masking after the shift undoes sign extension: 0xFF shifts to -1, and & 0x0F yields
            // 15, giving 'F'.
            ret[i * 2]     = ENC[ (int)((data[i] >> 4) & 0x0F) ];
            ret[i * 2 + 1] = ENC[ (int)(data[i] & 0x0F) ];
        }
        return String.copyValueOf( ret );
    }
    /**
     * Convert bytes type array to string type.
     * @param data
     * @return string type from the byte array passed in the function.
     */
    public static String getHexStringFromBytes(byte[] data) {
        return base16Encode(data);
    }
    /**
     * Convert a string to the corresponding 16-based bytes array.
     * @param encodedString
     * @return bytes array
     */
    public static byte[] base16Decode (String encodedString) {
        byte[] ret;
        // Odd length or any non-hex character returns null instead of a partial array. Both letter
        // cases are accepted.
        if ( 0 != encodedString.length() % 2 ) {
            return null;
        }

        char[] str = encodedString.toCharArray();
        ret = new byte[encodedString.length() / 2];
        for ( int i = 0; i < ret.length; ++i ) {
            char c;
            byte b;
            c = str[i * 2];
            if ( '0' <= c && c <= '9' ) {
                b = (byte) (c - '0');
            } else if ( 'A' <= c && c <= 'F' ) {
                b = (byte) (c - 'A' + 10);
            } else if ( 'a' <= c && c <= 'f' ) {
                b = (byte) (c - 'a' + 10);
            } else {
                return null;
            }
            // The high digit is shifted up and the low digit added. "FF" gives 0xF0 + 0x0F, which
            // wraps to byte -1, i.e. 0xFF.
            b <<= 4;

            c = str[i * 2 + 1];
            if ( '0' <= c && c <= '9' ) {
                b += (byte) (c - '0');
            } else if ( 'A' <= c && c <= 'F' ) {
                b += (byte) (c - 'A' + 10);
            } else if ( 'a' <= c && c <= 'f' ) {
                b += (byte) (c - 'a' + 10);
            } else {
                return null;
            }

            ret[i] = b;
        }
        return ret;
    }


    /**
     * make command
     * @param commandBodyData   show the detail body data of command
     * @return byte array
     */
    public static byte[] makeCommand( String commandBodyData ){
        // The frame is 02, length low, length high, body, LRC, SUM, 03. Body "1234" gives length
        // 2, LRC 0x12^0x34 = 0x26 and SUM 0x46, so the bytes are 02 02 00 12 34 26 46 03.
        String sum = getSUM( commandBodyData ) ;
        String lrc = getLRC( commandBodyData ) ;
        // The length counts body bytes only and is written low byte first.
        short length = (short) (commandBodyData.length()/2);
        byte[] tmpData = { (byte)( length&0xff ) , (byte)((length >> 8)&0xff )};
        String lengthCommand = getHexStringFromBytes( tmpData ) ;
        // commandBodyData holds only the command data, without STX, ETX, LRC and SUM
        String commandData =  "02" + lengthCommand + commandBodyData + lrc + sum + "03" ;
        return getByteArray(commandData);
    }

    /**
     * Get SUM value for the content of string
     * @param strData   a sequence of command content, hex String format
     * @return          SUM value, hex String format
     */
    static public String getSUM( String strData ){
        byte[] toCharArray = getByteArray(strData);
        byte[] sum = new byte[1];
        // Sum of the body bytes modulo 256. strData needs at least one byte; an empty string fails
        // on index 0.
        sum[0] = toCharArray[0] ;
        for ( int i = 1 ; i < toCharArray.length ; i++ ){
            sum[0] += toCharArray[i] ;
        }
        return getHexStringFromBytes(sum);
    }

    /**
     * Get LRC (XOR of all bytes) for the content of string.
     * @param strData   a sequence of command content, hex String format
     * @return          LRC value, hex String format
     */
    static public String getLRC( String strData ){
        byte[] toCharArray = getByteArray(strData);
        byte[] lrc = new byte[1];
        // XOR of all body bytes, with the same non-empty requirement as getSUM.
        lrc[0] = toCharArray[0] ;
        for ( int i = 1 ; i < toCharArray.length ; i++ ){
            lrc[0] ^= toCharArray[i] ;
        }
        return getHexStringFromBytes( lrc );
    }

    /**
     *Convert data type from string to byte array.
     * @param hexString a string instance.
     * @return byte array instance
     */
    private static byte[] getByteArray( String hexString ){
        if(hexString == null){
            throw new IllegalArgumentException("this hexString must not be empty");
        }
        // null is rejected. Each pair of characters becomes one byte, high digit first.
        hexString = hexString.toLowerCase();
        byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            byte dataH = (byte) (Character.digit(hexString.charAt(k), 16) & 0x0F);
            k++;
            byte dataL = (byte) (Character.digit(hexString.charAt(k), 16) & 0x0F);
            k++;
            byte dataHL = (byte)( ((dataH << 4) & 0xF0) | (dataL&0x0F) );
            byteArray[i] = dataHL;
        }
        return byteArray;
    }

}
