package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;
import com.sf.upos.reader.idtech.IUniPayReader;
import com.sf.upos.reader.idtech.UniPayReaderAudio;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class IDTechKernel {

	private static final String TAG = IDTechKernel.class.getSimpleName();
	private static boolean buildConfigDebug = false;

	private final Activity myActivity;

	private IUniPayReader myUniPayReader = null;

	private int cryptoTypeCode = 0;
	private String cryptoTypeAsString = "";
	private String statusText = null;
	private boolean bFinaliceTran = false;

	private int iCommands = 0;
	private String commandResponse;
	private List<IScript> listIS71, listIS72;

	private final UtilsHelper utilsHelper;

	private String globalAuthorizationAmount;
	private String globalOtherAmount;
	private IDTechTransaction idTechTransaction;
	private TerminalCapabilities termCap;
	private CryptoInfoDataHelper cryptoIDHelper;
	private AppInterProfHelper appIPH;
	private SortedMap<Integer, String> smPDOL;
	private SortedMap<Integer, String> smTDOL;

	/**
	 * Sends each issuer script's commands in order and appends one result per script to the 71 or
	 * 72 result string. A failure sets the matching verification bit.
	 */
	private void sendIssuerScriptCmd(List<IScript> lScripts, int iType) {
		boolean result = false, bContinueExec = true;
		String sLocalISR = "";
		String sSIdentifier;
		String sScript = "";
		Log.v(TAG, "Los scripts que van a ejecutarse son: " + lScripts.size());
		// The result string for this script type is cleared first so that repeated calls do not
		// accumulate.
		if (iType == 71) {
			idTechTransaction.setIssScriptRes71("");
		} else {
			idTechTransaction.setIssScriptRes72("");
		}

		for (int iScripts = 0; iScripts < lScripts.size(); iScripts++) {
			sScript = sScript + "7XXX9F18040000000186XX";
			for (int iCommands = 0; iCommands < lScripts.get(iScripts)
					.getApdus().size(); iCommands++) {
				sScript += (String) lScripts.get(iScripts).getApdus().get(iCommands);
			}

		}
		Log.w(TAG, "Mi Script completo es: " + sScript);
		for (int iScripts = 0; iScripts < lScripts.size(); iScripts++) {
			String sSequence;
			boolean bSetResults = true;
			Log.v(TAG, "Los comandos que van a ejecutarse son: "
					+ lScripts.get(iScripts).getApdus().size());

			sSIdentifier = lScripts.get(iScripts).getId();

			Log.w(TAG, "MI identificador del IScript es: " + sSIdentifier);

			for (int iCommands = 0; iCommands < lScripts.get(iScripts)
					.getApdus().size(); iCommands++) {
				if (iCommands >= 0 && iCommands < 15) {
					// Relies on toHex giving at least two hex digits and keeps the second one.
					// Index 9 gives toHex(10) = "0A", so the digit is "A". From the sixteenth
					// command on, the digit stays "F".
					sSequence = UtilsHelper.toHex(iCommands + 1).substring(1, 2);
				} else
					sSequence = "F";

				// An empty identifier is replaced by eight zeros so the entry still carries an
				// identifier field.
				if (sSIdentifier.equals(""))
					sSIdentifier = "00000000";

				sLocalISR = "00" + sSIdentifier;

				String sComando = (String) lScripts.get(iScripts).getApdus()
						.get(iCommands);

				Log.e(TAG, "Mi comando es: " + sComando);
				// A command shorter than ten hex characters throws StringIndexOutOfBoundsException
				// here.
				Log.e(TAG, "Mi comando es: " + sComando.substring(2, 10));

				// Commands with this marker in hex positions 2 to 9 are never sent. Each one sets
				// the failure bits and appends "00" plus the identifier. bSetResults then keeps
				// the script from getting a second entry at the end.
				if (sComando.substring(2, 10).equals("XXXXXXXX")) {
					Log.v(TAG, "Entro al XXXXXXXX");
					termCap.setTSIB1b3(true);
					if (iType == 71) {
						termCap.setTVRB5b6(true);
						idTechTransaction.setIssScriptRes71(idTechTransaction
								.getIssScriptRes71() + sLocalISR);

					} else {
						termCap.setTVRB5b5(true);
						idTechTransaction.setIssScriptRes72(idTechTransaction
								.getIssScriptRes72() + sLocalISR);
					}
					bSetResults = false;
				} else if (bContinueExec) {
					// A send failure or a nonzero error code returns at once and leaves the
					// current script with no entry.
					result = exchangeAPDU(sComando, 50);
					if (!result) {
						return;
					}
					Log.v(TAG, "Mi error ahorita es: " + getErrorCode() + " "
							+ getErrorDescription());
					if (getErrorCode() != 0) {
						return;
					} 
					
					Log.v(TAG, "Mi respuesta es: " + this.commandResponse);
					String sRespTemp = this.commandResponse;

					// The response must hold at least two hex characters; the first byte is read
					// as SW1.
					String sSW1 = sRespTemp.substring(0, 2);
					// sScript holds every script's prefix and commands together, so this limit
					// counts all scripts, not just the current one. The command has already been
					// sent when this check fails. The result becomes "20" plus the identifier, and
					// nothing more is sent.
					if (sComando.length() > 256 || sScript.length() > 256) {
						Log.v(TAG, "Estoy entrando al error de longitud");
						sLocalISR = "20" + sSIdentifier;
						bContinueExec = false;
						if (iType == 71) {
							termCap.setTVRB5b6(true);
						} else {
							termCap.setTVRB5b5(true);
						}
					} else {
						if (!sSW1.equals("90") && !sSW1.equals("62") && !sSW1.equals("63")) {
							Log.v(TAG, "Estoy entrando a diferente de 90, 62 y 63");
							if (iType == 71) {
								termCap.setTVRB5b6(true);
							} else {
								termCap.setTVRB5b5(true);
							}
							Log.e(TAG, "Hubo error al ejecutar el issuer script: " + sComando);
							// The result is "1", the one-digit command sequence and the
							// identifier. For example, the second command of script "00000000"
							// gives "1200000000".
							sLocalISR = "1" + sSequence + sSIdentifier;
							// For these status words sending stops only when there is a single
							// script with more than one command. Otherwise later commands still
							// run. Any other failing status word leaves bContinueExec as it was.
							if (sRespTemp.equals("6983") || sRespTemp.equals("6A81") || sRespTemp.equals("6481") ||
									sRespTemp.equals("6500") || sRespTemp.equals("6D00") || sRespTemp.equals("6E00") ||
									sRespTemp.equals("6A82") || sRespTemp.equals("6400")) {
								if (lScripts.size() == 1 && lScripts.get(iScripts).getApdus().size() > 1) {
									bContinueExec = false;
								} else {
									bContinueExec = true;
								}
							}
							
							Log.w(TAG, "Mi local Results es: " + sLocalISR);
							Log.w(TAG, "Mi bSetResults es: " + bSetResults);
						} else {
							Log.v(TAG, "Estoy entrando a la otra opciï¿½n");
							sLocalISR = "20" + sSIdentifier;
							bContinueExec = true;
						}
					}
				} else {
					if (iType == 71) {
						idTechTransaction.setIssScriptRes71(idTechTransaction
								.getIssScriptRes71() + sLocalISR);
					} else {
						idTechTransaction.setIssScriptRes72(idTechTransaction
								.getIssScriptRes72() + sLocalISR);
					}
					return;
				}
			}

			// Each script adds one entry, taken from the outcome of its last command.
			if (bSetResults) {
				if (iType == 71) {
					idTechTransaction.setIssScriptRes71(idTechTransaction
							.getIssScriptRes71() + sLocalISR);
				} else {
					idTechTransaction.setIssScriptRes72(idTechTransaction
							.getIssScriptRes72() + sLocalISR);
				}
			}

		}
	}

	/**
	 * Applies the authorization code, then the optional external authenticate, the type 71
	 * scripts, the second cryptogram, its CID check and the type 72 scripts. The isApproved
	 * argument is always overwritten from the response code. Returns true only when every step
	 * passes. The card is powered off in all cases.
	 */
	public boolean retrieveCryptoTwo(boolean isApproved,
			final String sIssuerAutData, String sLocalAuthCode,
			final String sLocalIssuerScripts) {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== retrieveCryptoTwo() ==");
		}

		try {
			// A response code that is already stored wins; sLocalAuthCode is used only when none
			// is set.
			if ("".equals(idTechTransaction.getAuthRespCode())) {
				idTechTransaction.setAuthRespCode(sLocalAuthCode);
			}
			// Only "3030" counts as approval.
			isApproved = idTechTransaction.getAuthRespCode().equals("3030");
			if (buildConfigDebug) {
				Log.d(TAG, "idTechTransaction.getAuthRespCode() ? "
						+ idTechTransaction.getAuthRespCode());
				Log.d(TAG, "isApproved ? " + isApproved);
			}

			if (isApproved) {
				// Se aprobo la transaccion
				cryptoTypeCode = 2;
				// validCID later checks the returned cryptogram information against this code.
				cryptoTypeAsString = "40";
				termCap.setTSIB1b6(true);
				idTechTransaction.setTransactionStatusInformation(termCap
						.getTSIResult());
				if (buildConfigDebug) {
					Log.d(TAG, "termCap.getTSIResult() --> "
							+ termCap.getTSIResult());
				}
			} else {
				// Se nego la transaccion
				cryptoTypeCode = 1;
				cryptoTypeAsString = "00";
			}

			validCryptoType();

			// Si trae iAD se hace el external Authenticate
			if (!"".equals(sIssuerAutData)) {
				idTechTransaction.setIad(sIssuerAutData);
				if (!"".equals(idTechTransaction.getIad())) {
					// External authenticate runs only when bit 3 of the interchange profile is
					// set. If it fails, the flow ends before any script is sent.
					if (appIPH.isBit3()) {
						result = sendExternalAuthenticate();
						if (result) {
							idTechTransaction
									.setTransactionStatusInformation(termCap
											.getTSIResult());
							idTechTransaction
									.setTerminalVerificationResult(termCap
											.getTVRResult());
						} else {
							return result;
						}
					}
				}
			}

			// Se envia el script del issuer71
			if (!"".equals(sLocalIssuerScripts)) {
				if (buildConfigDebug) {
					Log.d(TAG, "sLocalIssuerScripts --> " + sLocalIssuerScripts);
				}
				// Type 71 scripts are sent before the second cryptogram and type 72 scripts after
				// it.
				IssuerScripts scripts = TLV.TLV_IS(sLocalIssuerScripts);
				listIS71 = scripts.getIssuers71();
				listIS72 = scripts.getIssuers72();
				if (buildConfigDebug) {
					Log.d(TAG, "listIS71 --> " + listIS71);
					Log.d(TAG, "listIS72 --> " + listIS72);
				}
				if (listIS71.size() > 0) {
					termCap.setTSIB1b3(true);
					sendIssuerScriptCmd(listIS71, 71);
				}
			}

			// Actualizar el setTransactionStatusInformation
			idTechTransaction
					.setTransactionStatusInformation(termCap.getTSIResult());

			// Actualizar el TerminalVerificationResult
			idTechTransaction
					.setTerminalVerificationResult(termCap.getTVRResult());

			// Enviar el Segundo Cryptograma
			result = genCryptoTwo(isApproved, "123456",
					idTechTransaction.getIad());
			if (!result) {
				setErrorCode(-19);
				setErrorDescription("Transaccion Declinada!");
				Log.e(TAG, "Error al generar el segundo cryptograma");
				return result;
			}

			// Validar si tengo un cryptograma positivo
			result = cryptoIDHelper.validCID(
					idTechTransaction.getCryptoInfData(), cryptoTypeAsString,
					false);
			if (!result) {
				setErrorDescription(cryptoIDHelper.getErrorDescription());
				setErrorCode(cryptoIDHelper.getErrorCode());
				// bFinaliceTran marks that the CID check failed.
				bFinaliceTran = true;
				return result;
			}

			// Se envia el script del issuer72
			if (listIS72.size() > 0) {
				termCap.setTSIB1b3(true);
				if (buildConfigDebug) {
					Log.d(TAG, "Si hay scripts 72: " + listIS72);
				}
				sendIssuerScriptCmd(listIS72, 72);
			}

			// Actualizar el setTransactionStatusInformation
			idTechTransaction
					.setTransactionStatusInformation(termCap.getTSIResult());

			// Actualizar el TerminalVerificationResult
			idTechTransaction
					.setTerminalVerificationResult(termCap.getTVRResult());
		} catch (InterruptedException ex) {
			setErrorCode(-20);
			setErrorDescription("Transaccion Declinada!");
			Log.e(TAG, "Error al generar el segundo cryptograma");
			return false;
		} finally {
			// This also runs after every early return above. A power-off failure sets the error
			// code and description but does not change the returned value.
			if (!turnOffICC()) {
				setErrorCode(-20);
				setErrorDescription("Error al intentar apagar el ICC.");
			}
		}
		return true;
	}

	private boolean turnOnICC() {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== turnOnICC() ==");
		}
		setErrorCode(0);
		setErrorDescription("");

		// Verificar primero si el lector esta conectado
		result = isReaderConnected();
		if (result) {
			if (myUniPayReader != null) {
				// Only digits are kept from the serial. Errors while reading it are logged and do
				// not stop the reader from being switched on.
				try {
					Log.d(TAG, "Iniciando secuencia para obtenr le numero de serie");
					if (myUniPayReader instanceof UniPayReaderAudio) {
						myUniPayReader.sendCommandGetSerialNumber();
						setSerialNumber(((UniPayReaderAudio) myUniPayReader).
								getsInterfaceDevSN().replaceAll("[^0-9]", ""));
						Log.d(TAG, "serial --> " + getSerialNumber());
					}
				} catch (Exception e) {
					Log.d(TAG, "Error en el get ñserial: " + e.getMessage());
				}

				result = myUniPayReader.turnOnReader();
				if (!result) {
					setErrorCode(myUniPayReader.getErrorCode());
					setErrorDescription(myUniPayReader.getErrorDescription());
				} else {
					return result;
				}
			} else {
				setErrorCode(-1);
				setErrorDescription("Lector de Tarjetas Desconectado");
			}
		} else {
			Toast.makeText(myActivity,
					"Por favor conecte primero el Lector de Tarjetas",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
		return result;
	}

	public void getSerial() {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== getSerial() ==");
		}
		setErrorCode(0);
		setErrorDescription("");

		// Verificar primero si el lector esta conectado
		result = isReaderConnected();
		if (result) {
			if (myUniPayReader != null) {
				try {
					Log.d(TAG, "Iniciando secuencia para obtenr le numero de serie");
					if (myUniPayReader instanceof UniPayReaderAudio) {
						myUniPayReader.sendCommandGetSerialNumber();
						setSerialNumber(((UniPayReaderAudio) myUniPayReader).
								getsInterfaceDevSN());
						Log.d(TAG, "serial --> " + getSerialNumber());
					}
				} catch (Exception e) {
					Log.d(TAG, "Error en el get ñserial: " + e.getMessage());
				}
				// The error state is copied from the reader even when the serial was read. Here
				// the serial is kept as returned, without stripping non-digits.
				setErrorCode(myUniPayReader.getErrorCode());
				setErrorDescription(myUniPayReader.getErrorDescription());
			} else {
				setErrorCode(-1);
				setErrorDescription("Lector de Tarjetas Desconectado");
			}
		} else {
			Toast.makeText(myActivity,
					"Por favor conecte primero el Lector de Tarjetas",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
	}

	public boolean tryToSwipeCard(int iTimeWait, String sAmountAut, String sAmountOther) {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== tryToSwipeCard() ==");
		}

		// This runs before the connection check, so the amounts and date are set even when no
		// reader is present. A non-numeric amount throws NumberFormatException out of this method.
		createIDTechTransaction(sAmountAut, sAmountOther);

		setErrorCode(0);
		setErrorDescription("");
		commandResponse = "";

		result = isReaderConnected();
		if (result) {
			result = myUniPayReader.swipeCard(idTechTransaction);
			if (!result) {
				Log.e(TAG, "No fue posible enviar el comando");
				setErrorCode(-1);
				setErrorDescription("No fue posible leer la banda de la tarjeta");
			}
		} else {
			Toast.makeText(myActivity, "Lector de Tarjetas Desconectado",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
		// Success is decided by the error code alone.
		result = getErrorCode() == 0;
		return result;

	}

	private void createIDTechTransaction(String sAmountAut, String sAmountOther)
			throws NumberFormatException {
		globalAuthorizationAmount = sAmountAut;
		// Empty amounts become "0" so that parseInt receives a number.
		if (globalAuthorizationAmount.equals("")) {
			globalAuthorizationAmount = "0";
		}
		globalOtherAmount = sAmountOther;
		if (globalOtherAmount.equals("")) {
			globalOtherAmount = "0";
		}
		
		idTechTransaction.setAmount(globalAuthorizationAmount);
		idTechTransaction.setAmountAdd(globalOtherAmount);
		idTechTransaction.setAmountHexa(UtilsHelper.toHex(Integer
				.parseInt(UtilsHelper.validaImportes(globalAuthorizationAmount))));
		idTechTransaction.setAmountAddHexa(UtilsHelper.toHex(Integer
				.parseInt(UtilsHelper.validaImportes(globalOtherAmount))));
		idTechTransaction.setTerminalCountryCode("0484");
		idTechTransaction.setTransactionCurrencyCode("0484");
		idTechTransaction.setTransactionDate(utilsHelper.getDate());
		idTechTransaction.setTransactionTime(utilsHelper.getTime());
		idTechTransaction.setTerminalType("21");
	}

	private boolean turnOffICC() {
		boolean result = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== turnOffICC() ==");
		}
		// The current error is saved first. If power-off fails, the saved error is restored.
		String sGlobalError = getErrorDescription();
		int iGlobalError = getErrorCode();
		result = isReaderConnected();
		if (result) {
			if (myUniPayReader != null) {
				result = myUniPayReader.turnOffReader();
				if (!result) {
					setErrorCode(iGlobalError);
					setErrorDescription(sGlobalError);
				} else {
					return result;
				}
			} else {
				setErrorCode(-1);
				setErrorDescription("Lector de Tarjetas Desconectado");
			}
		} else {
			Toast.makeText(myActivity,
					"Por favor conecte primero el Lector de Tarjetas Apagado",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
		return result;
	}

	public void setMapTDOL() {
		if (buildConfigDebug) {
			Log.d(TAG, "== setMapTDOL() ==");
			Log.d(TAG, "Tdol --> " + idTechTransaction.getTdol());
		}

		// This empty map is replaced on the next line.
		smTDOL = new TreeMap<Integer, String>();
		smTDOL = TAGsSearch(idTechTransaction.getTdol());
		if (buildConfigDebug) {
			Log.d(TAG, "smTDOL --> " + smTDOL);
		}
		// With no TDOL tags, the processed TDOL keeps its previous value.
		if (smTDOL.size() > 0)
			idTechTransaction.setTdolProcessed(buildCrypto(smTDOL));

		if (buildConfigDebug) {
			Log.d(TAG, "TdolProcessed --> " + idTechTransaction.getTdolProcessed());
		}
	}

	public boolean validPDOL(String tempCommandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== validPDOL() ==");
			Log.d(TAG, "tempCommandResponse --> " + tempCommandResponse);
		}
		// The map is reset before the check so that a false result leaves no map from an earlier
		// response.
		this.smPDOL = new TreeMap<Integer, String>();

		if (!tempCommandResponse.contains(getPdol()))
			return false;

		try {
			// Tenemos la respuesta del lector para extraer el PDOL 1
			smPDOL = searchPDOL(tempCommandResponse, getPdol());
			
			if (buildConfigDebug) {
				Log.d(TAG, "sortedMapPDOL1 --> " + smPDOL);
			}
	
			return true;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			return false;
		}
	}

	private SortedMap<Integer, String> searchPDOL(String tempCommandRespone,
			String tagPDOL) {
		if (buildConfigDebug) {
			Log.d(TAG, "== searchPDOL() ==");
		}
		SortedMap<Integer, String> tempMapPDOL = new TreeMap<Integer, String>();
		String tempTempCommandResponse = tempCommandRespone;
		String pdolSearched;
		try {
			if (tempCommandRespone.contains(tagPDOL)) {
				// The value of tag 9F38 is stored as the PDOL. Any exception is logged and yields
				// an empty map.
				pdolSearched = validTAGs(tempTempCommandResponse, "9F38");
				idTechTransaction.setPdol(pdolSearched);				
				if (buildConfigDebug) {
					Log.d(TAG, "pdolSearched --> " + idTechTransaction.getPdol());
				}
				tempMapPDOL = TAGsSearch(pdolSearched);				
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return tempMapPDOL;
	}

	private boolean exchangeAPDU(String strData, int iTimeWait) {
		boolean resultSendingCommand = false;
		if (buildConfigDebug) {
			Log.d(TAG, "== exchangeAPDU() ==");
		}

		setErrorCode(0);
		setErrorDescription("");

		// Primero verifico que el lector se encuentre conectado....
		resultSendingCommand = isReaderConnected();
		if (resultSendingCommand) {
			if (strData.length() > 0) {
				byte[] APDUPlaintext = getBytesFromHexString(strData);
				if (APDUPlaintext == null) {
					statusText = "Comando invalido";
					setErrorCode(-1);
					setErrorDescription("Comando APDU invalido...");
				} else {
					if (buildConfigDebug) {
						Log.d(TAG, "Envia el comando: " + strData);
					}
					resultSendingCommand = myUniPayReader
							.sendCommandExchangeAPDUPlaintext(APDUPlaintext);
					if (!resultSendingCommand) {
						setErrorCode(myUniPayReader.getErrorCode());
						setErrorDescription(myUniPayReader.getErrorDescription());
					} else {
						// commandResponse changes only on a successful send.
						commandResponse = myUniPayReader.getCommandResponse();
					}
				}
			} else {
				statusText = "Comando invalido..";
				setErrorCode(-1);
				setErrorDescription(statusText);
			}
		} else {
			Toast.makeText(myActivity,
					"Por favor conecte el lector de tarjetas primero.",
					Toast.LENGTH_SHORT).show();
			setErrorCode(-1);
			setErrorDescription("Lector de Tarjetas Desconectado");
		}
		return resultSendingCommand;
	}

	private byte[] getBytesFromHexString(String strHexData) {
		int i;
		byte[] bytes;

		// Odd-length or non-hex input gives null, which exchangeAPDU reports as an invalid
		// command. "9000" gives the bytes 0x90, 0x00; values above 7F become negative bytes.
		if (1 == (strHexData.length() % 2)) {
			bytes = null;
		} else {
			bytes = new byte[strHexData.length() / 2];
			try {
				for (i = 0; i < (strHexData.length() / 2); i++) {
					bytes[i] = (byte) Integer.parseInt(
							strHexData.substring(i * 2, (i + 1) * 2), 16);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				bytes = null;
			}
		}
		return bytes;
	}

}
