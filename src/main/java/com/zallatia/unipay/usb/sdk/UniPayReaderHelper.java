/*
 * Drives a USB card reader through UsbController and reports results to a UniPayReaderMsg
 * listener. open sends a handshake frame built by LRC and, on a positive reply, starts a
 * ReceiverThread that polls for swiped-card records while m_bRead is set. sendCommand does a
 * blocking write and read and pauses swipe polling first, so the two never wait on the reader at
 * the same time. Device callbacks from UsbController close, reopen or re-init the connection, and
 * when no device is found they start a CheckDeviceThread. The volatile flags m_bOther, m_bRead and
 * m_bCheck are shared between caller threads and these workers. parseCardData decodes a card
 * record into cData.
 */
package com.zallatia.unipay.usb.sdk;

import android.content.Context;

import com.zallatia.unimagsdk.UMLog;
import com.zallatia.unipay.usb.UniPayReaderMsg;

public class UniPayReaderHelper implements OnReceiveDeviceState{
	private boolean m_bOpen = false;
	/**
	 * While true, the ReceiverThread loop exits and sendCommand returns null.
	 */
	private volatile boolean m_bOther = false;
	/**
	 * While true, ReceiverThread polls readMSR; it is cleared after each record received, and by
	 * sendCommand, close and stopSwipeCard.
	 */
	private volatile boolean m_bRead = false;
	/**
	 * Gates the CheckDeviceThread retry loop.
	 */
	private volatile boolean m_bCheck = false;
	private boolean m_bDeviceReady = false; 
	private boolean m_bDownloading = false;

	private UniPayReaderMsg m_ReListener = null;
	private ReceiverThread mReceiverThread = null;
	private CheckDeviceThread mCheckDeviceThread = null;


	/**
	 * s_cmd is scratch space for outgoing frames built in place by LRC; buff receives replies,
	 * which are copied out before use.
	 */
	byte[] s_cmd = new byte[3072];
	byte[] buff = new byte[1024];

	private UsbController m_UsbCon = null;

	public UniPayReaderHelper(UniPayReaderMsg m_RL, Context context) {

		m_UsbCon = new UsbController(context, m_RL, (OnReceiveDeviceState)this, 2765, 12560);
		m_ReListener = m_RL;

		mReceiverThread = null;
		cData = null;

		m_bRead = false;
		m_bOther = false;
		m_bOpen = false;
		m_bCheck = true;
		m_bDeviceReady = false;
		m_bDownloading = false;
	}

	public boolean startMonitorDevice(){
		// A restart happens only when a session is open but its receiver was stopped by
		// stopMonitorDevice; the old thread is joined before a new one starts.
		boolean bRestart = m_bOther && m_bOpen;
		if (bRestart && mReceiverThread != null) {
			try {
				mReceiverThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that join cleared.
				Thread.currentThread().interrupt();
			}
		}
		m_bOther = false;
		m_bCheck = true;
		if (bRestart) {
			mReceiverThread = new ReceiverThread();
			mReceiverThread.start();
		}
		m_UsbCon.registerReceiver();
		return m_UsbCon.init((byte)1);

	}

	public void stopMonitorDevice(){
		// Ends the receiver loop and CheckDeviceThread polling; the 200 ms sleep gives both loops
		// time to see the flags.
		m_bOther = true;
		m_bCheck = false;


		m_UsbCon.unregisterReceiver();
		SleepE(200);
	}

	/**
	 * Returns 3 if already open, 1 on success, and 0 on failure, after closing the USB link again.
	 */
	public int open(){
		byte i = 0;
		int p = 0;
		int res = 0;
		boolean bRes;

		if (m_bOpen) {
			// already open
			return 3;
		}

		s_cmd[p++] = 0x78;	
		s_cmd[p++] = 0x46;
		s_cmd[p++] = 0x01;	
		// Frames the 3-byte payload; len becomes 9.
		int len = LRC(s_cmd, p);	

		bRes = m_UsbCon.open();


		if(bRes){
			m_UsbCon.write(s_cmd, len);
			// Polls up to 8 times at 5 ms intervals, about 40 ms in total, for a reply.
			for(i = 0; i < 8; i++){
				SleepE(5);
				res = m_UsbCon.read(buff);
				if(res > 0) break;
			}

			if (res > 0) {
				byte[] data = new byte[res];
				System.arraycopy(buff, 0, data, 0, res);
				if (saveLog) {
					UMLog.w(TAG, "Xpress_OpenHid,res=" + Common.getHexStringFromBytes(data));
				}
			}

			// If the reply uses the same framing LRC builds, index 3 is its first payload byte,
			// which must be 0x06.
			if(res > 0 && buff[3] == 0x06){
				// Must be cleared before start, or run() would exit at once.
				m_bOther = false;
				mReceiverThread = new ReceiverThread();
				mReceiverThread.start();

				m_bOpen = true;
				return 1;
			}
		}

		m_UsbCon.close();

		return 0;
	}

	/**
	 * Returns 2 if not open, 1 when closed, and 0 if the USB close fails, which leaves m_bOpen
	 * true.
	 */
	public int close(){
		if (!m_bOpen) {
			// not open
			return 2;
		}

		if(mReceiverThread != null){
			m_bOther = true;
			m_bRead = false;
			// Lets the receiver, which sleeps 100 ms per cycle, see m_bOther and leave its loop
			// before being interrupted.
			SleepE(500);
			if(mReceiverThread.isAlive()){
				mReceiverThread.interrupt();
				SleepE(500);
				mReceiverThread = null;
			}
		}

		boolean bRes;
		bRes = m_UsbCon.close();

		if (bRes) {
			m_bOpen = false;
			return 1;
		}

		return 0;
	}

	/**
	 * Returns null while downloading, when not open, when m_bOther is set, or when no reply
	 * arrives.
	 */
	public byte[] sendCommand(byte[] command){
		byte[] responseData = null;

		if (m_bDownloading) {
			return responseData;
		}

		if (!m_bOpen) {
			return responseData;
		}


		if(!m_bOther){

			int res = 0;
			// Stops swipe polling so the receiver does not consume this reply; the 500 ms wait
			// lets its current cycle end.
			m_bRead = false;
			SleepE(500);	

			if (saveLog) {
				UMLog.w(TAG, "sendCommand,command="
						+ Common.getHexStringFromBytes(command));
			}
			// The command is written as given; LRC framing is not applied here.
			res = m_UsbCon.write(command, command.length);
			// Up to 5 reads with 100 ms pauses between them.
			for (int i = 0; i < 5; i++) {
				res = m_UsbCon.read(buff);
				if (res > 0) {
					break;
				} else {
					SleepE(100);
				}
			}

			if(res > 0){
				responseData = new byte[res];
				System.arraycopy(buff, 0, responseData, 0, res);
				if (saveLog) {
					UMLog.w(TAG, "read,res="
							+ Common.getHexStringFromBytes(responseData));
				}
			}
			// Polling stays off afterward, so startSwipeCard must be called again to resume
			// swipes.
			m_bRead = false;

			return responseData;
		}
		return null;
	}

	public boolean startSwipeCard() {
		// Arms ReceiverThread for one record, then notifies the listener; the result is always
		// true.
		m_bRead = true;
		m_ReListener.onReceiveMsgToSwipeCard();

		return true;
	}

	public void stopSwipeCard() {
		m_bRead = false;
	}

	public boolean isSwipeCardRunning() {
		return m_bRead;
	}

	Encrypted_CardData cData = null;
	String mFile = null;

	private boolean saveLog = true;
	private static final String TAG = "UniPayReaderHelper";

	private class ReceiverThread extends Thread {
		public ReceiverThread() {

		}

		public void run() {
			int res = 0;
			int i = 0;
			byte[] verBuf = null;
			// m_bRead is checked again after the 100 ms sleep, so a stopSwipeCard or sendCommand
			// in between skips the read.
			while(!m_bOther){
				if(m_bRead){

					SleepE(100);	
					if(m_bRead){
						// Counts read attempts so the log line appears once every 11 attempts.
						i++;
						if(i > 10){
							i=0;
							if (saveLog) {
								UMLog.w(TAG, "ReceiverThread, to read.");
							}
						}

						res = m_UsbCon.readMSR(buff);
						if(res > 0){
							try {
								// Cleared before delivery, so each startSwipeCard yields one
								// record.
								m_bRead = false;
								verBuf = new byte[res];
								System.arraycopy(buff, 0, verBuf, 0, res);
								if (saveLog) {
									UMLog.w(TAG,
											"ReceiverThread(swipe card),read length="
													+ verBuf.length);
								}

								// The first byte goes to the listener on its own; for example, a
								// 5-byte read passes verBuf[0] and 4 data bytes.
								byte[] dataWithoutFirstByte = new byte[verBuf.length - 1];
								System.arraycopy(verBuf, 1, dataWithoutFirstByte, 0, dataWithoutFirstByte.length);
								m_ReListener.onReceiveMsgCardData(verBuf[0], dataWithoutFirstByte);

							} catch (Exception e) {
								e.printStackTrace();
								// Inside this class this resolves to the inner close(), which only
								// stops polling and leaves the USB link open.
								close();
								continue;
							}
						}
					}

				}
				SleepE(100);
			}
		}

		public void close() {
			try {
				m_bRead = false;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Interruption is caught and printed, and the interrupt flag is not restored, so an
	 * interrupted thread keeps running its loop.
	 */
	private static void SleepE(long t){
		try{
			Thread.sleep(t);
		}
		catch (Exception e)
		{
			System.out.println("Exceptoin happen");
			System.err.print(e);
		}
	}


	/**
	 * Shifts len payload bytes right by 3, iterating from the end so the overlapping copy reads no
	 * overwritten byte, then writes 0x02, length low and high bytes, XOR, byte sum and 0x03; buf
	 * needs len+6 room. For payload 78 46 01 the frame is 02 03 00 78 46 01 3F BF 03.
	 */
	public int LRC(byte[] buf, int len){
		byte t = 0;
		byte l = 0;
		int i = len-1;

		// shift payload by 3 and compute XOR / sum checksums
		while(i>=0){
			t ^=buf[i] ;
			l +=buf[i] ;
			buf[i + 3] =buf[i] ;
			i--;
		}

		buf[0] = 0x02;
		buf[1] =(byte) (len % 256);
		buf[2] =(byte) (len/256);
		buf[len+3] = t;
		buf[len+3+1] = l;
		buf[len+3+2] = 0x03;

		return (len + 6);
	}

	/**
	 * Layout as read here: byte 3 is the card type, byte 4 the flags, bytes 5 to 7 the track
	 * lengths, byte 8 the presence bits, byte 9 the encryption bits, and track data starts at byte
	 * 10. Records under 10 bytes leave cData empty.
	 */
	public void parseCardData(byte[] verBuf) {
		PostCardDataParse ParsData = new PostCardDataParse();

		int i = 0;

		int p = 0;
		int m_iTrack1 = 0;
		int m_iTrack2 = 0;
		int m_iTrack3 = 0;
		int m_iTrack1_A = 0;
		int m_iTrack2_A = 0;
		int m_iTrack3_A = 0;
		int m_ifLen = 0;
		int len = verBuf.length;

		String strTrack = new String("");
		byte m_bCheck = 0;
		cData = new Encrypted_CardData();

		if (len < 10) {
			return;
		}

		m_iTrack1 = verBuf[p + 5] & 0xFF;
		m_iTrack2 = verBuf[p + 6] & 0xFF;
		m_iTrack3 = verBuf[p + 7] & 0xFF;

		cData.cardType = verBuf[p + 3];
		cData.codeStatus = 0;
		m_bCheck = verBuf[p + 4];//Error/Encrypt flag

		// Each track flagged in byte 4 (0x08, 0x10, 0x20) sets its bit 0x01, 0x02 or 0x04 unless
		// byte 4 also has that bit; for example, 0x18 gives 0x03.
		int bCode = 0;
		if ((m_bCheck & 0x08) == 0x08)
		{
			if ((m_bCheck & 0x01) == 0x01)
			{
				bCode |= 0x00;
			}
			else
			{
				bCode |= 0x01;
			}
		}
		if ((m_bCheck & 0x10) == 0x10)
		{
			if ((m_bCheck & 0x02) == 0x02)
			{
				bCode |= 0x00;
			}
			else
			{
				bCode |= 0x02;
			}
		}
		if ((m_bCheck & 0x20) == 0x20)
		{
			if ((m_bCheck & 0x04) == 0x04)
			{
				bCode |= 0x00;
			}
			else
			{
				bCode |= 0x04;
			}
		}
		cData.codeStatus = (byte)bCode;

		// The raw lengths are kept because encrypted block sizes use them even for tracks masked
		// out below.
		m_iTrack1_A = m_iTrack1;
		m_iTrack2_A = m_iTrack2;
		m_iTrack3_A = m_iTrack3;

		m_bCheck = verBuf[p + 8];

		if ((m_bCheck & 0x01) != 0x01)
			m_iTrack1 = 0;
		if ((m_bCheck & 0x02) != 0x02)
			m_iTrack2 = 0;
		if ((m_bCheck & 0x04) != 0x04)
			m_iTrack3 = 0;

		cData.track1DataLength = m_iTrack1;
		cData.track2DataLength = m_iTrack2;
		cData.track3DataLength = m_iTrack3;

		// Tracks are copied only when the record holds the header plus all clear tracks and each
		// track fits cData's arrays.
		if ((len >= (7 + 3 + m_iTrack1 + m_iTrack2 + m_iTrack3))
				&& m_iTrack1 <= cData.track1Data.length
				&& m_iTrack2 <= cData.track2Data.length
				&& m_iTrack3 <= cData.track3Data.length)
		{
			byte[] m_tTrack1 = new byte[m_iTrack1];
			byte[] m_tTrack2 = new byte[m_iTrack2];

			for (i = 0; i < m_iTrack1; i++){
				cData.track1Data[i] = verBuf[p + i + 10];
				m_tTrack1[i] = verBuf[p + i + 10];
			}

			if (m_iTrack1 > 0)
			{
				// Types 0x80 and 0x01 to 0x04 use parseTrack1, 0x81 uses the AAMVA parser, and
				// other types keep only the raw bytes.
				if ((cData.cardType == (byte) 0x80)
						|| (cData.cardType == (byte) 0x01)
						|| (cData.cardType == (byte) 0x02)
						|| (cData.cardType == (byte) 0x03)
						|| (cData.cardType == (byte) 0x04)) {
					ParsData.parseTrack1(m_tTrack1);
				}

				if (cData.cardType == (byte) 0x81) {
					ParsData.parseAAMVATrack1(m_tTrack1);
				}
			}

			for (i = 0; i < m_iTrack2; i++){
				cData.track2Data[i] = verBuf[p + m_iTrack1 + 10 + i];
				m_tTrack2[i] = verBuf[p + m_iTrack1 + 10 + i];
			}

			if (m_iTrack2 > 0)
			{
				if ((cData.cardType == (byte) 0x80)
						|| (cData.cardType == (byte) 0x01)
						|| (cData.cardType == (byte) 0x02)
						|| (cData.cardType == (byte) 0x03)
						|| (cData.cardType == (byte) 0x04)) {
					ParsData.parseTrack2(m_tTrack2);
				}

				if (cData.cardType == (byte) 0x81) {
					ParsData.parseAAMVATrack2(m_tTrack2);
				}
			}
			cData.cardHolderName = ParsData.cardHolderName;
			cData.expiryDate = ParsData.expirationDate;
			cData.redactedNumber = ParsData.redactedNum;

			for (i = 0; i < m_iTrack3; i++){
				cData.track3Data[i] = verBuf[p + m_iTrack1 + 10 + m_iTrack2 + i];
			}


			// Byte 8 bit 0x10 selects type 1 (8-byte blocks) or type 2 (16-byte blocks); zero low
			// bits in byte 9 give type 0.
			if ((verBuf[8] & 0x10) == 0)
				cData.encryptedType = 1;
			else
				cData.encryptedType = 2;

			m_bCheck = verBuf[p + 9];

			if ((m_bCheck & 0x07) == 0)
				cData.encryptedType = 0;

			cData.track1EncryptedData = "";
			cData.track2EncryptedData = "";
			cData.track3EncryptedData = "";

			int m_iTrack1EL = 0;
			int m_iTrack2EL = 0;
			int m_iTrack3EL = 0;
			// Offset of the first byte after the clear tracks.
			m_ifLen = 7 + 3 + m_iTrack1 + m_iTrack2 + m_iTrack3;

			if ((m_bCheck & 0x07) > 0)
			{
				if ((m_bCheck & 0x01) == 0x01)
				{
					if (cData.encryptedType == (byte) 0x01)
					{
						// Rounds up to the block size: 37 becomes 40 with 8-byte blocks and 48
						// with 16-byte blocks.
						if ((m_iTrack1_A % 8) == 0)
							m_iTrack1EL = m_iTrack1_A;
						else
							m_iTrack1EL = ((m_iTrack1_A / 8) + 1) * 8;
					}
					else
					{
						if ((m_iTrack1_A % 16) == 0)
							m_iTrack1EL = m_iTrack1_A;
						else
							m_iTrack1EL = ((m_iTrack1_A / 16) + 1) * 16;
					}
				}
				if ((m_bCheck & 0x02) == 0x02)
				{
					if (cData.encryptedType == (byte) 0x01)
					{
						if ((m_iTrack2_A % 8) == 0)
							m_iTrack2EL = m_iTrack2_A;
						else
							m_iTrack2EL = ((m_iTrack2_A / 8) + 1) * 8;
					}
					else
					{
						if ((m_iTrack2_A % 16) == 0)
							m_iTrack2EL = m_iTrack2_A;
						else
							m_iTrack2EL = ((m_iTrack2_A / 16) + 1) * 16;
					}
				}
				if ((m_bCheck & 0x04) == 0x04)
				{
					if (cData.encryptedType == (byte) 0x01)
					{
						if ((m_iTrack3_A % 8) == 0)
							m_iTrack3EL = m_iTrack3_A;
						else
							m_iTrack3EL = ((m_iTrack3_A / 8) + 1) * 8;
					}
					else
					{
						if ((m_iTrack3_A % 16) == 0)
							m_iTrack3EL = m_iTrack3_A;
						else
							m_iTrack3EL = ((m_iTrack3_A / 16) + 1) * 16;
					}
				}

				// A strict comparison, so at least one byte must follow the encrypted data;
				// otherwise each track running past the end is flagged in codeStatus.
				if (len > (m_ifLen + m_iTrack1EL + m_iTrack2EL + m_iTrack3EL))
				{
					strTrack = new String("");
					for (i = 0; i < m_iTrack1EL; i++)
					{
						strTrack += String.format("%02X", verBuf[m_ifLen + i]);
					}
					cData.track1EncryptedData = strTrack;
					strTrack = "";
					for (i = 0; i < m_iTrack2EL; i++)
					{
						strTrack += String.format("%02X", verBuf[m_ifLen + m_iTrack1EL + i]);
					}
					cData.track2EncryptedData = strTrack;
					strTrack = "";
					for (i = 0; i < m_iTrack3EL; i++)
					{
						strTrack += String.format("%02X", verBuf[m_ifLen + m_iTrack1EL + m_iTrack2EL + i]);
					}
					cData.track3EncryptedData = strTrack;
					m_ifLen = m_ifLen + m_iTrack1EL + m_iTrack2EL + m_iTrack3EL;
					int m_iHash1 = 0;
					int m_iHash2 = 0;
					int m_iHash3 = 0;
					// Each of bits 0x08, 0x10 and 0x20 in byte 9 skips a 20-byte hash.
					if ((m_bCheck & 0x08) == 0x08)
						m_iHash1 = 20;
					if ((m_bCheck & 0x10) == 0x10)
						m_iHash2 = 20;
					if ((m_bCheck & 0x20) == 0x20)
						m_iHash3 = 20;

					m_ifLen += (m_iHash1 + m_iHash2 + m_iHash3);

					// Byte 8 bit 0x80 adds a 10-byte serial, read only if it fits.
					if ((verBuf[8] & 0x80) == 0x80 && len >= (m_ifLen + 10))
					{
						for (i = 0; i < 10; i++)
						{
							cData.serialNumber += String.format("%02X", (verBuf[m_ifLen + i]));
						}
						m_ifLen += 10;
					}
					else
					{
						cData.serialNumber = "";
					}

					if ((m_bCheck & 0x80) == 0x80)
					{
						// The KSN needs more than 10 remaining bytes; otherwise codeStatus gets
						// 0x40.
						if (len > (m_ifLen + 10))
						{
							for (i = 0; i < 10; i++)
							{
								cData.trackKSN += String.format("%02X", (verBuf[m_ifLen + i]));
							}
						}
						else
						{
							cData.trackKSN = "";
							cData.codeStatus |= 0x40;
						}
					}
				}
				else
				{
					bCode = cData.codeStatus;
					if ((m_ifLen + m_iTrack1EL) > len)
						bCode |= 0x08;
					if ((m_ifLen + m_iTrack1EL + m_iTrack2EL) > len)
						bCode |= 0x10;
					if ((m_ifLen + m_iTrack1EL + m_iTrack2EL + m_iTrack3EL) > len)
						bCode |= 0x20;

					cData.codeStatus = (byte)bCode;
				}
			}
			else
			{
				// With nothing encrypted, the serial and KSN follow the clear tracks directly.
				if ((verBuf[8] & 0x80) == 0x80 && len >= (m_ifLen + 10))
				{
					for (i = 0; i < 10; i++)
					{
						cData.serialNumber += String.format("%02X", (verBuf[m_ifLen + i]));
					}
					m_ifLen += 10;
				}

				if ((m_bCheck & 0x80) == 0x80)
				{
					if (len > (m_ifLen + 10))
					{
						for (i = 0; i < 10; i++)
						{
							cData.trackKSN += String.format("%02X", (verBuf[m_ifLen + i]));
						}
					}
					else
					{
						cData.trackKSN = "";
						cData.codeStatus |= 0x40;
					}
				}

			}

			if (cData.codeStatus == 0)
			{

			}
		}
	}

	/**
	 * Probes a session that is open, ready and not downloading; on a missing or non-0x06 reply it
	 * closes and reopens up to twice, then falls back to init(1).
	 */
	@Override
	public void onScreenOn() {


		if(!m_bOpen)
			return;

		if (!m_bDeviceReady) {
			return;
		}

		if (m_bDownloading) {
			return;
		}

		int i = 0;
		int p = 0;
		int res = 0;

		m_bRead = false;

		SleepE(300);
		s_cmd[p++] = 0x78;
		s_cmd[p++] = 0x16;
		s_cmd[p++] = 0x00;
		int len = LRC(s_cmd, p);
		m_UsbCon.write(s_cmd, len);
		// Unlike open, these reads have no pause between them.
		for(i = 0; i < 5; i++){
			res = m_UsbCon.read(buff);
			if(res > 0) break;
		}
		if(res > 0 && buff[3] == 0x06){
			return;
		}
		close();

		SleepE(300);
		if (open() == 1)
			return;

		close();

		SleepE(300);
		if (open() == 1)
			return;

		close();

		m_UsbCon.init((byte)1);
	}

	@Override
	public void onDeviceDetached() {

		// When not open, it only resets the link with init(2); when open, it waits 300 ms first.
		m_bDeviceReady = false;

		if(!m_bOpen){
			m_UsbCon.close();
			m_UsbCon.init((byte)2);
		}
		else{
			SleepE(300);
			if (m_bDownloading) {
				m_UsbCon.close();
				m_UsbCon.init((byte)1);
			} else {
				close();
				m_UsbCon.init((byte)2);
			}
		}
	}

	@Override
	public void onDeviceReady() {
		m_bDeviceReady = true;
	}

	@Override
	public void onDeviceNotFind() {
		m_bDeviceReady = false;
		if(m_bOpen){
			if (m_bDownloading) {
				m_bDownloading = false;
			} else {
				close();
			}

		}

		// A new CheckDeviceThread is started on every call.
		mCheckDeviceThread = new CheckDeviceThread();
		mCheckDeviceThread.start();
	}

	@Override
	public void onDeviceNotPermission() {
		m_bDeviceReady = false;
		if(m_bOpen){
			if (m_bDownloading) {
				m_bDownloading = false;
			} else {
				close();
			}
		}
	}

	@Override
	public boolean onDownloadingState() {
		return m_bDownloading;
	}

	/**
	 * Waits 300 ms, then calls init(0) every 2 s until it succeeds, m_bCheck is cleared, or
	 * m_UsbCon is null.
	 */
	private class CheckDeviceThread extends Thread {
		boolean res = false;
		public void run() {

			SleepE(300);


			while(!res){

				if(!m_bCheck){
					break;
				}

				if (m_UsbCon == null) {
					break;
				}

				res = m_UsbCon.init((byte)0);

				SleepE(2000);
			}

		}
	}

}
