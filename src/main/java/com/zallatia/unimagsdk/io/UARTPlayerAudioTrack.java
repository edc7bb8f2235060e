/*
 * Turns command bytes into an 8-bit mono PCM waveform and loads it into a static AudioTrack for
 * playback. synthesizeCommandString runs adjustFrame and then getWaveBufferData, either once at
 * the configured baud rate or once for each of three fixed rates in turn. adjustFrame fills the
 * shared level and frame fields that the two per-byte encoders then read, so it must run before
 * any encoding. Each input byte becomes a start frame, four data bits sent low bit first, and a
 * stop frame, or a single special segment chosen by its high nibble. writethedata separately saves
 * given samples as a WAV file.
 */
package com.zallatia.unimagsdk.io;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zallatia.unipay.Common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UARTPlayerAudioTrack extends PlayerAudioTrack {
    /**
     * Android treats 8-bit PCM samples as unsigned, so 0x80 is the centre line, 0xFF the top and
     * 0x01 near the bottom.
     */
    static final int kAUDIO_CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
    static final int kAUDIO_ENCODING = AudioFormat.ENCODING_PCM_8BIT;

    /**
     * As unsigned samples these defaults are 255, 128 and 1; adjustFrame overwrites the high and
     * low values on every call.
     */
    byte highLevel = (byte)(0xFF), midLevel = (byte) (-128), lowLevel = (byte) (+1);
    /**
     * A single centre-line sample that the three-sample encoder puts between the two halves of
     * each bit.
     */
    byte midFrame[] = new byte[]{midLevel};
    /**
     * All four arrays are rebuilt by adjustFrame; positiveFrameLine holds the same samples as
     * positiveFrame.
     */
    byte lineFrame[] = null, positiveFrame[] = null, negativeFrame[] = null, positiveFrameLine[] = null;

    /**
     * A 20-step ramp that moves 6 units per step from near one rail toward the centre; adjustFrame
     * fills it.
     */
    byte peak2idleSmooth[] = new byte[20];

    /**
     * Synthesizes the samples at the configured output rate and returns an initialized AudioTrack,
     * throwing RuntimeException if fewer bytes are written than were synthesized or the track is
     * not initialized. Only the write failure releases the track before throwing. The buffer size
     * equals the sample count, so the whole waveform fits in the static buffer.
     */
    @Override
    public AudioTrack getCommandAudioTrack(byte command_string[]) {
        int outputFreq = config.getFrequenceOutput();
        final boolean coverAllBaudRate = Common.coverAllBaudRate;
        int ret_loopFrameIndex[] = new int[2];
        byte toneData[] = synthesizeCommandString(command_string, coverAllBaudRate, outputFreq, ret_loopFrameIndex);
        AudioTrack ret = new AudioTrack(AudioManager.STREAM_MUSIC, outputFreq, kAUDIO_CHANNEL, kAUDIO_ENCODING, toneData.length, AudioTrack.MODE_STATIC);
        if (ret.write(toneData, 0, toneData.length) != toneData.length) {
            ret.release();
            throw new RuntimeException();
        }
        if (ret.getState() != AudioTrack.STATE_INITIALIZED) {
            throw new RuntimeException();
        }

        return ret;
    }

    /**
     * Rebuilds the shared level and frame fields for one baud rate, so it must run before
     * getWaveBufferData encodes at that rate.
     */
    private void adjustFrame(int adjustBaudrate) {
        int playbackFrequency = config.getFrequenceOutput();
        positiveFrame = null;
        negativeFrame = null;
        // Direction 1 swaps polarity: "high" becomes sample 1 and "low" becomes byte -1, which is
        // 255 unsigned.
        if(1 == config.getDirectionOutputWave()){
            highLevel = 1;
            lowLevel = (-1);
            // Ramp runs 6, 12, … 120, rising from near the bottom toward the centre at 128.
            for (int k = 0; k < 20; k++) {
                peak2idleSmooth[k]  =((byte)(6 * (double) (k + 1)));
            }
        }else{
            highLevel = (byte)(0xFF);
            lowLevel = (byte) (+1);
            // Ramp runs 249, 243, … 135, falling from near the top toward the centre.
            for (int k = 0; k < 20; k++) {
                peak2idleSmooth[k]  =((byte)(255 -  6 * (k + 1)));
            }
        }
        // Samples per bit; with a 48000 Hz output, 9600, 4800 and 2400 baud give 5, 10 and 20.
        int sampleCount = (int) Math.round(((double) playbackFrequency / (double) adjustBaudrate));
        switch (sampleCount) {
            // The three-sample case uses two-sample halves, because the encoder adds one centre
            // sample between them (2 + 1 + 2 = 5 samples per bit).
            case 3:
                positiveFrame = new byte[sampleCount-1];
                positiveFrameLine =  new byte[sampleCount-1];
                negativeFrame = new byte[sampleCount-1];
                lineFrame =  new byte[sampleCount-1];
                for(int j = 0; j < sampleCount-1; j++){
                    positiveFrame[j] = highLevel;
                    negativeFrame[j] = lowLevel;
                    lineFrame[j] = midLevel;
                }
                break;
            // Each half of a bit is sampleCount long, so a bit takes two full frames.
            case 5:
            case 10:
            case 20:
                positiveFrame = new byte[sampleCount];
                positiveFrameLine = new byte[sampleCount];
                negativeFrame = new byte[sampleCount];
                lineFrame = new byte[sampleCount];
                for(int j = 0; j < sampleCount; j++){
                    positiveFrame[j] = highLevel;
                    negativeFrame[j] = lowLevel;
                    lineFrame[j] = midLevel;
                }
                break;
        }

        // Only sample counts of 3, 5, 10 or 20 build positiveFrame, and this copy needs it to be
        // non-null.
        System.arraycopy(positiveFrame, 0, positiveFrameLine, 0, positiveFrame.length);
    }

    /**
     * Encodes each byte with the encoder for this sample count and joins the pieces in input
     * order. Returns null for null or empty input, or for a sample count other than 3, 5, 10 or
     * 20.
     */
    private byte[] getWaveBufferData(byte charBuffer[], int sampleCount){
        List<byte[]> _listWaveData = new ArrayList<byte[]>();

        switch(sampleCount)
        {
            case 3:
                if (charBuffer != null) {
                    for (int m = 0; m < charBuffer.length; m++) {
                        byte tmpUARTByte = charBuffer[m];
                        byte[] realBuffer = getWaveBufferDataByFlag3(tmpUARTByte);
                        _listWaveData.add(realBuffer);
                    }
                }
                break;
            case 5:
            case 10:
            case 20:
                if (charBuffer != null) {
                    for (int m = 0; m < charBuffer.length; m++) {
                        byte tmpUARTByte = charBuffer[m];
                        byte[] realBuffer = getWaveBufferDataByFlag5X(tmpUARTByte);
                        _listWaveData.add(realBuffer);
                    }
                }
                break;
            default:
                break;
        }

        int totalLen = 0, copyOffset = 0;
        // Two passes: the first sums the lengths so one array can be allocated, and the second
        // copies each piece in at a running offset.
        if (_listWaveData.size() > 0) {
            for (int i = 0; i < _listWaveData.size(); i++) {
                totalLen += _listWaveData.get(i).length;
            }
            byte[] realBuffer = new byte[totalLen];

            for (int i = 0; i < _listWaveData.size(); i++) {
                System.arraycopy(_listWaveData.get(i), 0, realBuffer, copyOffset, _listWaveData.get(i).length);
                copyOffset += _listWaveData.get(i).length;
            }
            _listWaveData.clear();

            return realBuffer;
        }
        return null;
    }

    /**
     * Three-sample encoder for one byte; the high nibble picks a special segment or, when zero,
     * encodes the low nibble. The special cases drop the start frame already written and return
     * only their own segment.
     */
    private byte[] getWaveBufferDataByFlag3(byte halfByte)
    {
        int writePos = 0;
        // start frame, 4 bits of two frames each and stop frame, plus room for the mid samples
        byte[] realBuffer = new byte[(positiveFrame.length * 10) + (5)];
        System.arraycopy(negativeFrame, 0, realBuffer, writePos, negativeFrame.length);
        writePos += negativeFrame.length;
        // The mask removes sign extension, so a byte such as 0xF3 gives flag 0x0F rather than a
        // negative value.
        byte flag = (byte) ((halfByte >> 4) & 0x0f);
        switch (flag) {
            // 0x0F emits one high frame, 0x07 one centre-line frame and 0x06 the 20-sample ramp.
            case 0x0f:
                realBuffer = new byte[(positiveFrameLine.length)];
                writePos = 0;
                for (int j = 0; j < 1; j++) {
                    System.arraycopy(positiveFrameLine, 0, realBuffer, writePos, positiveFrameLine.length);
                    writePos += positiveFrameLine.length;
                }
                break;
            case 0x07:
                realBuffer = new byte[(lineFrame.length)];
                writePos = 0;
                for (int j = 0; j < 1; j++) {
                    System.arraycopy(lineFrame, 0, realBuffer, writePos, lineFrame.length);
                    writePos += lineFrame.length;
                }
                break;
            case 0x06:
                realBuffer = new byte[(peak2idleSmooth.length)];
                writePos = 0;
                for (int j = 0; j < 1; j++) {
                    System.arraycopy(peak2idleSmooth, 0, realBuffer, writePos, peak2idleSmooth.length);
                    writePos += peak2idleSmooth.length;
                }
                break;
            // A zero high nibble carries four data bits. Example with 0x05 (bits 1,0,1,0 low
            // first): low-mid-high, high-mid-low, low-mid-high, high-mid-low.
            case 0:
                byte fourBits = halfByte;
                for (int j = 0; j < 4; j++) {
                    if (((byte) (fourBits & 0x01)) == (byte) 0x00) {
                        System.arraycopy(positiveFrame, 0, realBuffer, writePos, positiveFrame.length);
                        writePos += positiveFrame.length;
                        System.arraycopy(midFrame, 0, realBuffer, writePos, midFrame.length);
                        writePos += midFrame.length;
                        System.arraycopy(negativeFrame, 0, realBuffer, writePos, negativeFrame.length);
                        writePos += negativeFrame.length;
                    } else {
                        System.arraycopy(negativeFrame, 0, realBuffer, writePos, negativeFrame.length);
                        writePos += negativeFrame.length;
                        System.arraycopy(midFrame, 0, realBuffer, writePos, midFrame.length);
                        writePos += midFrame.length;
                        System.arraycopy(positiveFrame, 0, realBuffer, writePos, positiveFrame.length);
                        writePos += positiveFrame.length;
                    }
                    // Shifts the original byte again rather than the running value, so bit j+1 is
                    // tested next.
                    fourBits = (byte) (halfByte >> (j + 1));
                }

                // The stop frame ends the byte on the high level, which matches the 0x0F segment.
                System.arraycopy(positiveFrame, 0, realBuffer, writePos, positiveFrame.length);
                writePos += positiveFrame.length;
                break;
            default:
                break;
        }

        return  realBuffer;
    }

    /**
     * Same nibble rules as the three-sample encoder, but a bit is two whole frames with no centre
     * sample between them.
     */
    private byte[] getWaveBufferDataByFlag5X(byte halfByte)
    {
        int writePos = 0;
        // start frame, 4 bits of two frames each and stop frame
        byte[] realBuffer = new byte[(positiveFrame.length * 10)];
        System.arraycopy(negativeFrame, 0, realBuffer, writePos, negativeFrame.length);
        writePos += negativeFrame.length;
        byte flag = (byte) ((halfByte >> 4) & 0x0f);
        switch (flag) {
            case 0x0f:
                realBuffer = new byte[(positiveFrameLine.length)];
                writePos = 0;
                for (int j = 0; j < 1; j++) {
                    System.arraycopy(positiveFrameLine, 0, realBuffer, writePos, positiveFrameLine.length);
                    writePos += positiveFrameLine.length;
                }
                break;
            case 0x07:
                realBuffer = new byte[(lineFrame.length)];
                writePos = 0;
                for (int j = 0; j < 1; j++) {
                    System.arraycopy(lineFrame, 0, realBuffer, writePos, lineFrame.length);
                    writePos += lineFrame.length;
                }
                break;
            case 0x06:
                realBuffer = new byte[(peak2idleSmooth.length)];
                writePos = 0;
                for (int j = 0; j < 1; j++) {
                    System.arraycopy(peak2idleSmooth, 0, realBuffer, writePos, peak2idleSmooth.length);
                    writePos += peak2idleSmooth.length;
                }
                break;
            case 0:
                byte fourBits = halfByte;
                // A 0 bit is high then low and a 1 bit is low then high, read from the low bit up.
                for (int j = 0; j < 4; j++) {
                    if (((byte) (fourBits & 0x01)) == (byte) 0x00) {
                        System.arraycopy(positiveFrame, 0, realBuffer, writePos, positiveFrame.length);
                        writePos += positiveFrame.length;
                        System.arraycopy(negativeFrame, 0, realBuffer, writePos, negativeFrame.length);
                        writePos += negativeFrame.length;
                    } else {
                        System.arraycopy(negativeFrame, 0, realBuffer, writePos, negativeFrame.length);
                        writePos += negativeFrame.length;
                        System.arraycopy(positiveFrame, 0, realBuffer, writePos, positiveFrame.length);
                        writePos += positiveFrame.length;
                    }
                    fourBits = (byte) (halfByte >> (j + 1));
                }

                System.arraycopy(positiveFrame, 0, realBuffer, writePos, positiveFrame.length);
                writePos += positiveFrame.length;
                break;
            default:
                break;
        }

        return  realBuffer;
    }

    /**
     * Writes a 44-byte mono 8-bit PCM WAV header and then the samples to the storage path from
     * Common. It returns only the file name, including on every failure. The header sizes use len,
     * so len should equal originalDat.length.
     */
    public String writethedata(byte originalDat[], int len, boolean bSetBR) {

        Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int frequence = config.getFrequenceOutput();

        String strFileName = null;

        String strFileN;
        // The prefix shows bSetBR; day, hour, minute, second and output rate make the rest of the
        // name.
        if(bSetBR) {
            strFileN = String.format("BR_IDT_UniPay_Log_Wave_%d_%d_%d_%d_%d.wav", mDay, mHour, mMinute, second, frequence);
        }else{
            strFileN = String.format("XX_IDT_UniPay_Log_Wave_%d_%d_%d_%d_%d.wav", mDay, mHour, mMinute, second, frequence);
        }
        String			_strSaveLogFilePath = Common.getMyStorageFilePath(Common.context);

        strFileName = _strSaveLogFilePath+ File.separator + strFileN;
        RandomAccessFile fisWriter;
        try {
            fisWriter = new RandomAccessFile(strFileName, "rw");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return strFileN;
        }
        // Unset bytes stay zero, which completes the little-endian fields such as channel count 1
        // and block align 1.
        byte[] tmp = new byte[44];
        tmp[0] = 'R';
        tmp[1] = 'I';
        tmp[2] = 'F';
        tmp[3] = 'F';

        tmp[4] = 48;
        tmp[8] = 'W';
        tmp[9] = 'A';
        tmp[10] = 'V';
        tmp[11] = 'E';

        tmp[12] = 'f';
        tmp[13] = 'm';

        tmp[14] = 't';
        tmp[15] = ' ';
        tmp[16] = 0x10;

        // Format 1 is PCM, and the next field sets one channel.
        tmp[20] = 1;
        tmp[22] = 1;

        // The header starts with placeholder rate fields; both are overwritten with the real
        // output rate below.
        tmp[24] = (byte) 0x80;
        tmp[25] = (byte) 0xBB;

        tmp[29] = (byte) 0x77;
        tmp[30] = 1;

        tmp[32] = 1;
        tmp[34] = (byte) 0x08;

        tmp[36] = 'd';
        tmp[37] = 'a';
        tmp[38] = 't';
        tmp[39] = 'a';

        try {
            fisWriter.write(tmp);
            fisWriter.write(originalDat);
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(fisWriter);
            return strFileN;
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
            closeQuietly(fisWriter);
            // An interrupt here returns before the size and rate fields are patched.
            return strFileN;
        }
        try {
            //update data size
            long wavelength = tmp.length+len-8;
            byte nSize[] = new byte[]{(byte) (wavelength&0xFF)
                    , (byte) ((wavelength >> 8)&0xFF)
                    , (byte) ((wavelength >> 16)&0xFF)
                    , (byte) ((wavelength >> 24)&0xFF)};
            // All patched fields are 4-byte little-endian, as RIFF requires.
            fisWriter.seek(0x04);
            fisWriter.write(nSize);
            //update frequ
            fisWriter.seek(24);
            nSize[0] = (byte) (frequence & 0x000000FF);
            nSize[1] = (byte) ((frequence >> 8) & 0x000000FF);
            nSize[2] = (byte) ((frequence >> 16) & 0x000000FF);
            nSize[3] = (byte) ((frequence >> 24) & 0x000000FF);
            fisWriter.write(nSize);

            //update freqH: byte rate = sample rate × block align (1)
            fisWriter.seek(28);
            nSize[0] = (byte) (frequence & 0x000000FF);
            nSize[1] = (byte) ((frequence >> 8) & 0x000000FF);
            nSize[2] = (byte) ((frequence >> 16) & 0x000000FF);
            nSize[3] = (byte) ((frequence >> 24) & 0x000000FF);
            fisWriter.write(nSize);

            // The data chunk size at offset 40 is the sample count, since each sample is one byte.
            fisWriter.seek(40);
            nSize[0] = (byte) (len & 0x000000FF);
            nSize[1] = (byte) ((len >> 8) & 0x000000FF);
            nSize[2] = (byte) ((len >> 16) & 0x000000FF);
            nSize[3] = (byte) ((len >> 24) & 0x000000FF);
            fisWriter.write(nSize);
            fisWriter.close();

        } catch (IOException e1) {
            e1.printStackTrace();
            closeQuietly(fisWriter);
        }
        return strFileN;
    }

    /**
     * Close failures are only printed, so error paths can still return the file name.
     */
    private static void closeQuietly(RandomAccessFile file) {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the complete sample array for getCommandAudioTrack. The sampleCount computed first
     * from the configured baud rate is used only by the single-rate branch.
     */
    private byte[] synthesizeCommandString(byte[] command_string, boolean coverAllBaudRate, int playbackFrequency, int[] ret_loopFrameIndex) {

        int baudrate = config.getBaudRate();
        List<byte[]> _listWaveData = new ArrayList<byte[]>();
        byte realBuffer[] = null;
        int sampleCount = (int) Math.round(((double) playbackFrequency / (double) baudrate));

        // This branch ignores command_string and instead emits a set-baud command from Common for
        // 9600, 4800 and 2400 baud, one after another.
        if(coverAllBaudRate){
            int[] baudList = new int[]{9600, 4800, 2400};
            for (int i = 0; i < baudList.length; i++) {
                baudrate = baudList[i];
                byte[] data = Common.makeSetBaudAndLevelCommand(config, baudrate);
                // The frames must be rebuilt before each encode, because getWaveBufferData reads
                // the shared frame fields set for this rate.
                adjustFrame(baudrate);
                sampleCount = (int) Math.round(((double) playbackFrequency / (double) baudrate));
                byte[] tmpUARTByte = getWaveBufferData(data, sampleCount);
                _listWaveData.add(tmpUARTByte);
            }

            int totalLen = 0, copyOffset = 0;
            if (_listWaveData.size() > 0) {
                for (int i = 0; i < _listWaveData.size(); i++) {
                    totalLen += _listWaveData.get(i).length;
                }
                realBuffer = new byte[totalLen];

                for (int i = 0; i < _listWaveData.size(); i++) {
                    System.arraycopy(_listWaveData.get(i), 0, realBuffer, copyOffset, _listWaveData.get(i).length);
                    copyOffset += _listWaveData.get(i).length;
                }
                _listWaveData.clear();
            } else {
                return null;
            }
        }else{
            // Single-rate path: the frames are built for the configured baud, which also gave
            // sampleCount above.
            adjustFrame(config.getBaudRate());
            realBuffer = getWaveBufferData(command_string, sampleCount);
        }

        return realBuffer;
    }
}
