/*
 * Lets the user pick a paired Bluetooth device by name. getPairedDevice resets the result fields
 * and collects bonded device names on the host activity's UI thread. It waits for that work by
 * polling, then shows a selection dialog through UiHelper. The results are read afterwards through
 * isbSelectDevice, getsDevice, getsError and getiError. Although the class extends Activity, it is
 * constructed directly and does all its UI work through the activity passed in.
 */
package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ArrayAdapter;

import java.util.Set;

public class ListPairedDevices extends Activity {
	private static final String TAG = ListPairedDevices.class.getSimpleName();
	private boolean bSelectDevice;
	private String sDevice;
	private String sError;
	private int iError;
	Set<BluetoothDevice> pairedDevices;
	private String arrDevices [];
	private ArrayAdapter<String> btArrayAdapter;
	private volatile boolean bFinalice = false;
	private boolean bAdaptEnable = false;
	Dialog myLDialog;
	private Activity myActivity;
	private int m_titlePopUpDevices;
	
	public ListPairedDevices(Activity ac, int titlePopUpDevices){
		this.myActivity=ac;
		this.m_titlePopUpDevices = titlePopUpDevices;
	}
	/**
	 * Blocks the caller until the posted UI work finishes, so it must run off the UI thread; on
	 * the UI thread the Runnable could never run while the loop sleeps. If Bluetooth is off, it
	 * only launches the enable request and returns with no dialog and no error set.
	 */
	public void getPairedDevice() {
		this.bFinalice = false;
		this.bAdaptEnable = false;
		this.setbSelectDevice(false);
		this.setsDevice("");
		this.setsError("");
		this.setiError(0);
		btArrayAdapter = new ArrayAdapter<String>(this.myActivity,
				android.R.layout.simple_list_item_2);
		myActivity.runOnUiThread(new Runnable() {
		
			public void run() {
				try{
					// getDefaultAdapter returns null on hardware without Bluetooth. The resulting
					// exception reaches the catch below, which sets sError but leaves iError at 0.
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (!mBluetoothAdapter.isEnabled()) {
					    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					    myActivity.startActivityForResult(enableBluetooth, 0);
					    bFinalice = true;					    
					}else{
						bAdaptEnable = true;
						System.out.println("Continúo...");						
						pairedDevices = mBluetoothAdapter.getBondedDevices();
						int i=0;
						// With no bonded devices, iError becomes -1 and no dialog is shown.
						if (pairedDevices.size() > 0) {
							arrDevices = new String[pairedDevices.size()];
							for (BluetoothDevice device : pairedDevices) {
								String deviceBTName = device.getName();						
								btArrayAdapter.add(deviceBTName);
								arrDevices[i] = deviceBTName;
								i++;
							}
							bFinalice = true;							
						}else{
							setiError(-1);
							setsError("No paired devices!");
							bAdaptEnable = false;
							bFinalice = true;
					    }
					}
				}catch(Exception e){
					e.printStackTrace();
					setsError(String.valueOf(e));
					bAdaptEnable = false;
					bFinalice = true;
				}				
			}
		});
		
		try{
			// Polls once per second. bFinalice is volatile so that the UI thread's write is seen
			// here.
			while(!bFinalice){
				Thread.sleep(1000);
				System.out.println("Finalizando...");
			}
			if(bAdaptEnable){
				ManualList();
			}
		}catch(InterruptedException e){
			e.printStackTrace();
			setiError(-2);
			setsError(e.getMessage());
		}
	}
	/**
	 * A negative index from the dialog means nothing was chosen; otherwise the name at that index
	 * is stored as the selected device.
	 */
	public void ManualList(){
		int which = UiHelper.selectDialogItemOnThread(myActivity, m_titlePopUpDevices, arrDevices);
		if(which<0){
			setbSelectDevice(false);
		}else{
			setsDevice(arrDevices[which]);
			setbSelectDevice(true);
		}
	}
	public boolean isbSelectDevice() {
		return bSelectDevice;
	}

	private void setbSelectDevice(boolean bSelectDevice) {
		this.bSelectDevice = bSelectDevice;
	}

	public String getsDevice() {
		return sDevice;
	}

	private void setsDevice(String sDevice) {
		this.sDevice = sDevice;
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

	private void setiError(int err ) {
		this.iError = err;
	}
}
