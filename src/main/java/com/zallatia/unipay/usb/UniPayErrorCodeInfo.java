/*
 * Turns device result codes and raw response frames into readable text. getErrorCodeInfo maps the
 * four open/close result constants to fixed messages. getErrorCode checks a response frame's
 * length field against the array's real size and reads its status byte. For an error status it
 * builds a 16-bit code from two bytes and looks it up with getErrorCodeDescription. Every path
 * returns a string, and any code that matches no case yields "Unknown error code.".
 */
package com.zallatia.unipay.usb;

public class UniPayErrorCodeInfo {
	/**
	 * Values 0 to 3 are the only codes getErrorCodeInfo names; any other int falls to its default
	 * message.
	 */
	public static final int FAIL                  = 0;
	public static final int SUCCESS               = 1;
	public static final int ERROR_NOT_OPENED      = 2; 
	public static final int ERROR_HAS_OPENED      = 3;
	static public String getErrorCodeInfo(int error_code ){
		String return_info = "" ;
		switch(error_code){
		case FAIL:
			return_info = "Open Device Failed." ;
			return return_info ;
		case SUCCESS:
			return_info = "Open Device Succeeded." ;
			return return_info ;
		case ERROR_NOT_OPENED:
			return_info = "UniPay USB Device not yet opened." ;
			return return_info ;
		case ERROR_HAS_OPENED:
			return_info = "UniPay USB Device has already been opened." ;
			return return_info ;
		
		// Covers any int outside 0 to 3, for example a negative value.
		default:
			return_info = "Unknown error code." ;
			return return_info ;
		}
	}
	
	static public String getErrorCode( byte[] commandResponse ){
		String info = "" ;
		// Single-pass loop: each break skips the remaining checks and goes straight to the one
		// return below.
		do{
			// Rejects frames of six bytes or fewer, which also guarantees that indices 1 to 5
			// exist before they are read.
			if( commandResponse.length <= 6){
				info = "Response data length error." ;
				break ;
			}
			
			// The length field is little-endian, with byte 2 high and byte 1 low, so bytes 0x04,
			// 0x00 give 4.
			short length = (short)( (commandResponse[2] << 8 )&0xFF00 ) ;
			length = (short)( length | (commandResponse[1] & 0xFF) );
			// Adds the six framing bytes makeCommand puts around a body (start, two length bytes,
			// LRC, SUM, end), so a 4-byte body means a 10-byte frame. A high byte of 0x80 or more
			// makes the short negative, the sizes then can't match, and a length error is
			// reported.
			int AppTotalDataLength =  length + 0x06;
			if( commandResponse.length != AppTotalDataLength){
				info = "Response data length error." ;
				break ;
			}
			
			// Byte 3, the first body byte, is a status byte, and 0x06 means no error.
			if( 0x06 ==  commandResponse[3]){
				info = "No Error Code." ;
				break ;
			}
			
			// Error response carries a two-byte error code
            if( 0x15 ==  commandResponse[3]){
            	// The error code is big-endian, byte 4 high and byte 5 low: 0x69, 0x00 gives
            	// 0x6900, which is described as an invalid command.
            	short errorCode =  (short)((short) (commandResponse[4] <<8) & 0xFF00) ;
				errorCode = (short) (errorCode | (commandResponse[5] & 0xFF)) ;
				info = UniPayErrorCodeInfo.getErrorCodeDescription(errorCode) ;
            	break ;
            }
            
            // Reached only by a frame of correct length whose status is neither 0x06 nor 0x15.
            info = "Unknown format." ;
		}while( false ) ;
		
		return info ;
	}
	
	private static String getErrorCodeDescription(int errCode) {
		String error = "Unknown error code." ;
		// The short from getErrorCode is sign-extended when widened to int, so 0xF002 arrives as
		// 0xFFFFF002. Masking to 16 bits restores 0xF002, and the case below can then match.
		errCode = ( errCode & 0x0ffff );
		switch(errCode){
		case 0x0400:
			error = "0x0400: Related Key was not loaded";
			break;
		case 0x0702:
			error = "0x0702: PAN is Error";
			break;
		case 0x0D00:
			error = "0x0D00:\tThis Key was loaded";
			break;
		case 0x0F00:
			error = "0x0F00:\tEncryption Or Decryption Failed";
			break;
		case 0x1000:
			error = "0x1000:\tLow power, please charge the UniPay.";
			break;
		case 0x2c06:
			error = "0x2C06:\tNo card seated to request ATR";
			break;
		case 0x3000:
			error = "0x3000:\tSecurity Chip is deactivation & Device is In Removal Legally State";
			break;
		case 0x30ff:
			error = "0x30FF:\tSecurity Chip is not connect";
			break;
		case 0x3101:
			error = "0x3101:\tSecurity Chip is activation & Device is In Removal Legally State";
			break;
		case 0x5500:
			error = "0x5500:\tNo Admin DUKPT Key";
			break;
		case 0x5501:
			error = "0x5501:\tAdmin DUKPT Key STOP";
			break;
		case 0x5502:
			error = "0x5502:\tAdmin DUKPT Key KSN is Error";
			break;
		case 0x5503:
			error = "0x5503:\tGet Authentication Code1 Failed";
			break;
		case 0x5504:
			error = "0x5504:\tValidate Authentication Code Error";
			break;
		case 0x5505:
			error = "0x5505:\tEncrypt Or Decrypt data failed";
			break;
		case 0x5506:
			error = "0x5506:\tNot Support the New Key Type";
			break;
		case 0x5507:
			error = "0x5507:\tNew Key Index is Error";
			break;
		case 0x5508:
			error = "0x5508:\tStep Error";
			break;
		case 0x550f:
			error = "0x550F:\tOther Error";
			break;
		case 0x6000:
			error = "0x6000:\tSave or Config Failed / Or Read Config Error";
			break;
		case 0x6200:
			error = "0x6200:\tNo Serial Number";
			break;
		case 0x6900:
			error = "0x6900:\tInvalid Command - Protocol is right, but task ID is invalid";
			break;
		case 0x6a00:
			error = "0x6A00:\tUnsupported Command - Protocol and task ID are right, but command is invalid";
			break;
		case 0x6a01:
			error = "0x6A01:\tUnsupported Command - Protocol and task ID are right, but command is invalid - In this State";
			break;
		case 0x6b00:
			error = "0x6B00:\tUnknown parameter in command - Protocol task ID and command are right, but parameter is invalid";
			break;
		case 0x6c00:
			error = "0x6C00:\tUnknown parameter in command - Protocol task ID and command are right, but length is out of the requirement.";
			break;
		case 0x7300:
			error = "0x7300:\tPIN DUKPT is STOP (21 bit 1)";
			break;
		case 0x8100:
			error = "0x8100:\tSwipe MSR Card Timeout.";
			break;
		case 0x8200:
			error = "0x8200:\tWrong operate step";
			break;
		case 0x8300:
			error = "0x8300:\tNo Card Data";
			break;
		case 0x8400:
			error = "0x8400:\tTriMagII no Response";
			break;
		case 0x8b10:
			error = "0x8B10:\tICC error on power-up";
			break;
		case 0xF002:
			error = "0xF002:\tICC communication timeout";
			break;
		case 0xF003:
			error = "0xF003:\tICC communication Error";
			break;
	
		// Unlisted codes, including 0x0000, keep the same text as the initial value.
		default:
			error = "Unknown error code." ;
			break ;
		}
		
		return error ;
	}
}
