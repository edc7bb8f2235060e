/*
 * Copies a raw XML resource into the app's private files directory and configures a UniPayReader
 * with the copy. loadProfile gets the copy's absolute path from getConfigurationFileFromRaw, which
 * passes a fixed file name to getXMLFileFromRaw. It then gives that path to the reader and enables
 * loading of the configuration XML. A null path or any exception makes loadProfile return false,
 * and a static flag shared by all instances only turns debug logging on.
 */
package com.sf.upos.reader.idtech;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zallatia.unipay.UniPayReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IDTechLoadProfile {

    private static final String TAG = IDTechLoadProfile.class.getSimpleName();
    private static final String DEFAULT_FILE = "idt_unimagcfg_default.xml";

    public static void setBuildConfig(Boolean buildConfig) {
        IDTechLoadProfile.buildConfig = buildConfig;
    }
    private static Boolean buildConfig = false;

    public boolean loadProfile(UniPayReader reader, Activity myActivity, int rawXmlID) {
        boolean result = true;
        // The flag is unboxed here, outside the try, so setBuildConfig must not be given null.
        if(buildConfig) Log.d(TAG, "== loadProfile() ==");
        try {
            String configurationFile = getConfigurationFileFromRaw(myActivity, rawXmlID);
            if (configurationFile == null) {
                return false;
            }
            // The path is set first so it is in place when loadingConfigurationXMLFile(true) is
            // called.
            reader.setXMLFileNameWithPath(configurationFile);
            reader.loadingConfigurationXMLFile(true);
        }
        catch (Exception exception) {
            // Appending "" turns a null exception message into the text "null" before it reaches
            // Log.e.
            Log.e(TAG, exception.getMessage() + "");
            result = false;
        }
        return result;
    }

    private String getConfigurationFileFromRaw(Activity myActivity, int rawXmlID){
        return getXMLFileFromRaw(DEFAULT_FILE, myActivity, rawXmlID);
    }

    /**
     * Copies the raw XML resource into the app's private files directory.
     * @param fileName
     * @param myAct
     * @param rawXmlID
     * @return la ruta del xml en memoria
     */
    private String getXMLFileFromRaw(String fileName, Activity myAct, int rawXmlID) {
        String fileNameWithPath = fileName;
        try {
            InputStream inputStream = myAct.getResources().openRawResource(rawXmlID); // raw file int id
            // available() sets the buffer size, and the loop reads until that many bytes arrive or
            // read returns 0 or -1; a size of 500 read as 300 and then 200 ends with offset 500.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            int offset = 0;
            int count;
            while (offset < length && (count = inputStream.read(buffer, offset, length - offset)) > 0) {
                offset += count;
            }
            inputStream.close();
            // Any earlier copy is deleted, so the file is rewritten from this resource on every
            // load.
            myAct.deleteFile(fileNameWithPath);
            FileOutputStream fileOutputStream = myAct.openFileOutput(fileNameWithPath, Context.MODE_PRIVATE);
            // Writes only the offset bytes actually read, not the whole buffer.
            fileOutputStream.write(buffer, 0, offset);
            fileOutputStream.close();
            // The absolute path is rebuilt from the files directory's parent and name plus the
            // file name, which is where openFileOutput wrote.
            File filesDir = myAct.getFilesDir();
            String parent = filesDir.getParent();
            parent = parent + File.separator + filesDir.getName();
            fileNameWithPath = parent + File.separator + fileName;
        } catch (Resources.NotFoundException exception) {
            Log.e(TAG, exception.getMessage());
            fileNameWithPath = null;
        } catch (IOException exception) {
            Log.e(TAG, exception.getMessage());
            fileNameWithPath = null;
        }
        return fileNameWithPath;
    }
}
