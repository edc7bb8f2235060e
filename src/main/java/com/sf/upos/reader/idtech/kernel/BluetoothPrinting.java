/*
 * Sends one text message over an RFCOMM serial socket to a bonded Bluetooth device chosen by name.
 * sendPrint runs the steps in a fixed order: findBT picks the device, and openBT connects and
 * starts a background reader. After a two-second pause sendData writes the message, and after one
 * more second closeBT shuts the streams and socket. Each step catches its own exceptions and
 * records a message and a numeric code in sError and iError, which the getters expose. The reader
 * thread shares stopWorker and the input stream with closeBT.
 */
package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinting extends Activity {

	private static final String TAG = BluetoothPrinting.class.getSimpleName();

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket mmSocket;
	private BluetoothDevice mmDevice;
	private OutputStream mmOutputStream;
	private InputStream mmInputStream;
	private Thread workerThread;
	private byte[] readBuffer;
	private int readBufferPosition;
	/**
	 * Volatile so the worker thread sees the write made by closeBT and leaves its polling loop.
	 */
	private volatile boolean stopWorker;	
	private String sMyDevice;
	private String sMyMessage;
	private int iError;
	private String sError;

	public BluetoothPrinting(){
	}

	public boolean sendPrint(String deviceName, String message){

		boolean bresult = false;

		sMyDevice = deviceName;
		sMyMessage = message;		

		// Error state is reset on each call, so getiError reads 0 after a call that recorded no
		// error.
		setsError( "");//inicializar atributo
		setiError(0);//inicializar atributo
		
		try{

			// The result becomes true once closeBT returns, even if sendData or closeBT recorded
			// an error code, so callers should also check getiError; code -1 covers exceptions
			// reaching the outer catch, such as an interrupted sleep.
			if( findBT() == true){
				if(openBT() == true){
					Thread.sleep(2000);
					sendData();
					Thread.sleep(1000);
					closeBT();
					bresult = true;
				}			
			}
		}
		catch(Exception ex){
			setsError( ex.getMessage());
			setiError(-1);
		}

		return bresult;

	}

	// This will find a bluetooth printer device
	private boolean findBT() {
		boolean bResult = false;
		
		Log.d(TAG, "Entre a findBT");

		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				setsError( "Adaptador bluetooth no disponible");
				setiError(1);
			}
			else {
				// The enable request is only started, not awaited; the bonded-device lookup
				// proceeds at once.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);
				}			

				mmDevice = null;
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						// The first paired device whose name matches exactly is used. The result
						// is true even when nothing matches; mmDevice is then null, which
						// ends openBT with code 4. A device with a null
						// name throws here, giving code 2.
						if (device.getName().equals(sMyDevice)) {
							mmDevice = device;
							break;
						}
					}
				}

				Log.d(TAG, "Bluetooth Device Found");
				
				bResult = true;
			}
			
		} catch (NullPointerException ex) {
			setsError( ex.getMessage());
			setiError(2);
		} catch (Exception ex) {
			setsError( ex.getMessage());
			setiError(3);
		}
		
		return bResult;
		
	}

	// Tries to open a connection to the bluetooth printer device
	private boolean openBT() throws IOException {
		boolean bResult = false;
		
		Log.d(TAG, "Entre a openBT");

		try {
			// Standard SerialPortService ID
			UUID uuid = UUID
					.fromString("00001101-0000-1000-8000-00805f9b34fb");
			// A null mmDevice, left when findBT found no name match, throws NullPointerException
			// here, recorded as code 4.
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			mmSocket.connect();
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();

			// The reader is started only after both streams exist, since it polls mmInputStream.
			beginListenForData();

			Log.d(TAG, "Bluetooth Opened");	
			bResult = true;
		} catch (NullPointerException ex) {
			setsError( ex.getMessage());
			setiError(4);
		} catch (Exception ex) {
			setsError( ex.getMessage());
			setiError(5);
			// On any other failure the partly opened socket is closed and the result stays false.
			if (mmSocket != null) {
				try {
					mmSocket.close();
				} catch (IOException closeEx) {
					Log.d(TAG, "Socket close failed");
				}
			}
		}
		return bResult;

	}

	
	// After opening a connection to the bluetooth printer device,
	// listen for newline-terminated data coming back from it and log it.
	private void beginListenForData() {
		try {
			// this is the ASCII code for a newline character
			final byte delimiter = 10;

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];

			workerThread = new Thread(new Runnable() {
				public void run() {

					// Polls available() instead of blocking on read, so the loop checks stopWorker
					// between rounds.
					while (!Thread.currentThread().isInterrupted()
							&& !stopWorker) {

						try {

							int bytesAvailable = mmInputStream.available();

							if (bytesAvailable > 0) {

								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);

								for (int i = 0; i < bytesAvailable; i++) {

									byte b = packetBytes[i];
									// Bytes up to a newline (10) are gathered in readBuffer and
									// logged as one ASCII line; e.g. receiving "OK\n" logs "OK"
									// and resets the position to 0.
									if (b == delimiter) {

										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0,
												encodedBytes, 0,
												encodedBytes.length);
										final String data = new String(
												encodedBytes, "US-ASCII");
										readBufferPosition = 0;

										Log.d(TAG, "Data: " + data);

									} else {
										// A line longer than 1024 bytes is logged in 1024-byte
										// pieces before the next byte is stored, so the index
										// never passes the array end.
										if (readBufferPosition >= readBuffer.length) {
											final String data = new String(
													readBuffer, 0, readBufferPosition, "US-ASCII");
											readBufferPosition = 0;

											Log.d(TAG, "Data: " + data);
										}
										readBuffer[readBufferPosition++] = b;
									}
								}
							}

						} catch (IOException ex) {
							// Once closeBT has set stopWorker, the exception caused by closing the
							// stream is not recorded as error 6.
							if (!stopWorker) {
								setsError(ex.getMessage());
								setiError(6);
							}
							stopWorker = true;
						}

					}
				}
			});

			workerThread.start();

		} catch (NullPointerException ex) {
			setsError(ex.getMessage());
			setiError(7);
		} catch (Exception ex) {
			setsError(ex.getMessage());
			setiError(8);
		}
	}
	
	// This will send data to be printed by the bluetooth printer
	public void sendData() throws IOException {
		try {

			// get the string data we want to send
			String msg = sMyMessage;
			// A trailing newline is appended, and getBytes encodes with the platform default
			// charset.
			msg += "\n";

			Log.d(TAG, "Mensaje " + msg);

			mmOutputStream.write(msg.getBytes());

			// tell the user data were sent
			Log.d(TAG, "Data Sent " + msg);

		} catch (NullPointerException ex) {
			setsError(ex.getMessage());
			setiError(9);
		} catch (Exception ex) {
			setsError( ex.getMessage());
			setiError(10);
		}
	}
	

	// Close the connection to bluetooth printer.
	public void closeBT() throws IOException {
		try {
			// Setting the flag before closing the streams lets the reader treat the resulting
			// IOException as a normal stop.
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
			Log.d(TAG, "Bluetooth Closed");
		} catch (NullPointerException ex) {
			setsError( ex.getMessage());
			// Code 10 is also used by sendData for its general failure, so the code alone does not
			// tell which of the two steps failed.
			setiError(10);
		} catch (Exception ex) {
			setsError( ex.getMessage());
			setiError(11);
		}
	}
	
	
	public String getsError() {
		return sError;
	}


	private void setsError(String sError) {
		this.sError = sError;
	}


	public int getiError() {
		return iError;
	}


	private void setiError(int iError) {
		this.iError = iError;
	}
}
