package com.zallatia.unipay.usb;

/**
 * This interface is for receiving callbacks. <br>
 * Application must implement following methods of this interface: <br>
 * {@link UniPayReaderMsg#onReceiveMsgCardData(byte, byte[])} to receive card data.<br>
 * {@link UniPayReaderMsg#onReceiveMsgToSwipeCard()} to start SWIPE_CARD state. UniPay reader is ready and waiting for swipe card now.<br>
 * {@link UniPayReaderMsg#onDeviceReady()} to know when the device is ready to go.<br>
 * {@link UniPayReaderMsg#onDeviceError(byte)} to know something went wrong with the device.<br>
 * @see UniPayReader
 */
public interface UniPayReaderMsg {
	/**
	 * onReceiveMsgToSwipeCard will be invoked when reader starts waiting for the swipe card.
	 */
	public void onReceiveMsgToSwipeCard();
	/**
	 * Reports the card data.
	 * @param status status of the card data
	 * @param responseData card data been returned by UniPay Reader
	 */
	public void onReceiveMsgCardData( byte status , byte[] responseData );
	/**
	 * Callback when the UniPay device (USB reader) is ready and about to run.
	 */
	public void onDeviceReady();
	/**
	 * Callback for errors with the reader. Best to shutdown the reader & restart it if this happens.
	 * @param exception code of the error
	 */
	public void onDeviceError( byte exception );
}
