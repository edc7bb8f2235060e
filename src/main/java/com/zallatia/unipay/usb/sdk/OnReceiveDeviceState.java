/*
 * Callbacks a listener implements for device state events; only onDownloadingState returns a
 * value.
 */
package com.zallatia.unipay.usb.sdk;

public interface OnReceiveDeviceState {
	void onDeviceReady();
	void onDeviceDetached();
	void onScreenOn();
	void onDeviceNotFind();
	boolean onDownloadingState();
	void onDeviceNotPermission();
	
}
