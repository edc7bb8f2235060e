/*
 * Integer result codes for SDK operations: FAIL is 0 and SUCCESS is 1, while values from 2 upward
 * report driver open state and firmware download problems.
 */
package com.zallatia.unipay.usb.sdk;

public class UniPayReaderErrorCode{
	/** SDK操作失败. */
	public static final int FAIL 						= 0;
	/** SDK操作成功. */
	public static final int SUCCESS 					= 1;
	/** SDK驱动未打开. */
	public static final int ERROR_NOT_OPENED 			= 2;
	/** SDK驱动已打开. */
	public static final int ERROR_HAS_OPENED 			= 3;
	/** SDK驱动下载固件失败. */
	public static final int ERROR_DOWNLOAD_FIRMWARE 	= 4;
	/** SDK驱动找不到固件. */
	public static final int ERROR_NOTFOUND_FIRMWARE 	= 5;
}
