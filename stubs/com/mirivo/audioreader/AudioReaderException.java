/*
 * Stand-in for the Mirivo audio reader SDK's checked exception (SDK not served): the reader
 * refused a request, e.g. EMV parameters it cannot read.
 */
package com.mirivo.audioreader;

public class AudioReaderException extends Exception {

	public AudioReaderException(String message) {
		super(message);
	}
}
