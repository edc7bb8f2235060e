package com.sf.upos.reader.idtech.kernel;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Runs EMV application selection and the first GENERATE AC over hex APDUs. commandResponse always
 * holds the last card reply as hex, status word included, and every step reports through the
 * shared error code and description.
 */
public class IDTechKernel {

	private static final String TAG = IDTechKernel.class.getSimpleName();
	private static boolean buildConfigDebug = false;

	private int configID;
	private SortedMap<Integer, String> mapCDOL1;
	private String[] arrAID, arrBrand;
	private boolean[] arrAIDMultiple;
	private IDTechTransaction idTechTransaction;
	private String commandResponse;

	private final UtilsHelper utilsHelper;

	private boolean bMultipleApps = false;

	private SortedMap<Double, String> smAID;
	private int applicationsCounter = 0;
	private int aidCounter = 0;

	private int cryptoTypeCode = 0;
	private String cryptoTypeAsString = "";

	//MULTIPLE APPLICATIONS
	private final Handler handler = new Handler();
	private String[] sArrAppLabel, sArrAIDLocal;
	private Object[] oArrAIDKey;
	private Dialog myLDialog;
	private String sComandoMultApp;
	private boolean bSelectApp = false;

	/**
	 * Sends each configured SELECT in arrAID and collects accepted applications in smAID, keyed so
	 * that iteration follows priority. Returns true only when one application ends up selected and
	 * its data has been copied into idTechTransaction. arrAID, arrAIDMultiple and arrBrand must be
	 * the same length and index-aligned.
	 */
	private boolean findCardAID() throws InterruptedException {
		if (buildConfigDebug) {
			Log.d(TAG, "== findCardAID() ==");
		}
		String localPriority = "", localAID;
		String localAppLabel;
		int localPriorityCode = 0;

		aidCounter = 0;
		smAID = new TreeMap<>();

		String cmd;
		int respLength;
		try {

			for (int j = 0; j < arrAID.length; j++) {
				cmd = arrAID[j];
				bMultipleApps = arrAIDMultiple[j];
				if (!exchangeAPDU(cmd, 50)) {
					return false;
				}

				if (getErrorCode() != 0) {
					return false;
				}

				if (commandResponse.equals("6283") && configID == 17) {
					// Hex characters 6–7 are P2 of the SELECT. This resends it with P2 02, the ISO
					// 7816-4 next-occurrence option.
					cmd = cmd.substring(0, 6) + "02" + cmd.substring(8);
					if (!exchangeAPDU(cmd, 50)) {
						return false;
					}

					if (getErrorCode() != 0) {
						return false;
					}
				}

				respLength = commandResponse.length();

				if (buildConfigDebug) {
					Log.d(TAG, "respLength --> " + respLength);
				}

				// 6A81 ends the transaction with fallback turned off. The warning codes below only
				// skip to the next AID.
				if (commandResponse.equals("6A81")) {
					setErrorDescription("Tarjeta Bloqueda!");
					setErrorCode(-15);
					setFinaliceTran(true);
					setbPerformFallback(false);
					return false;
				} else if (commandResponse.equals("6A83") || commandResponse.equals("6283")) {
					if (buildConfigDebug) {
						Log.i(TAG, "application warning, keep reading...");
					}
				} else {
					// The reply must carry data beyond the 4-character status word, which must be
					// 9000.
					if (commandResponse.length() > 4 && commandResponse.substring(respLength - 4).equals("9000")) {
						idTechTransaction.setBrand(arrBrand[j]);

						aidCounter++;
						if (buildConfigDebug) {
							Log.d(TAG, "commandResponse.. ok, value --> " + commandResponse);
						}

						if (validAIDMandatoryFormats()) {
							commandResponse = commandResponse.substring(4);
							// Drops the first two bytes and the trailing status word before the
							// tags are searched.
							commandResponse = commandResponse.substring(0, commandResponse.length() - 4);

							if (buildConfigDebug) {
								Log.d(TAG, "commandResponse --> " + commandResponse);
								Log.d(TAG, "seek for ISSUER COD INDEX");
							}
							idTechTransaction.setIssuerCodIdx(validTAGs(commandResponse, "9F11"));

							if (buildConfigDebug) {
								Log.d(TAG, "seek DEDICATED FILE NAME");
							}
							localAID = validTAGs(commandResponse, "84");

							if (buildConfigDebug) {
								Log.d(TAG, "seek LANGUAGE PREF ...");
							}
							idTechTransaction.setLanguagePref(validTAGs(commandResponse, "5F2D"));

							if (buildConfigDebug) {
								Log.d(TAG, "seek APP PREF NAME...");
							}
							idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(validTAGs(commandResponse, "9F12")));

							if (buildConfigDebug) {
								Log.d(TAG, "replacing A5, not cause trouble");
							}
							// Tags 9F11, 84, 5F2D and 9F12 are read before this removal so that
							// their bytes come from the unaltered reply.
							commandResponse = commandResponse.replace("A5", "");

							if (buildConfigDebug) {
								Log.d(TAG, "seek APP LABEL...");
							}
							localAppLabel = utilsHelper.convertHexToString(validTAGs(commandResponse, "50"));

							if (buildConfigDebug) {
								Log.d(TAG, "seek APP PRORITY...");
							}
							localPriority = validTAGs(commandResponse, "87");

							if (buildConfigDebug) {
								Log.d(TAG, "commandResponse --> " + commandResponse);
								Log.d(TAG, "APP Priority --> " + localPriority);
							}

							// The AID the card returns in tag 84 is compared with the AID inside
							// the command. The AID starts at character 10, after CLA, INS, P1, P2
							// and Lc (5 bytes). A non-matching, non-multiple entry is undone at
							// the aidCounter decrement.
							if (bMultipleApps || !bMultipleApps && localAID.equals(cmd.substring(10))) {
								// A priority longer than one byte is logged and the application is
								// not stored.
								if (localPriority.length() > 2) {
									if (buildConfigDebug) {
										Log.d(TAG, "La App Priority es mayor de un Byte");
									}
								} else {
									if (!"".equals(localPriority)) {
										// Only the low nibble of the priority byte is kept. For
										// example, "8A" gives hex2dec("A") = 10, and the high bit
										// is checked separately further down.
										localPriorityCode = UtilsHelper.hex2dec(localPriority.substring(1));
									}

									if (buildConfigDebug) {
										Log.d(TAG, "localAppLabel --> " + localAppLabel);
										Log.d(TAG, "localAID --> " + localAID);
										Log.d(TAG, "i --> " + j);
										Log.d(TAG, "arrAID[i] --> " + arrAID[j]);
										Log.d(TAG, "Lo que voy almacenando es ++: " + localPriorityCode + " - " + "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localAppLabel + "," + bMultipleApps);
									}

									String tempoAppPreferedName = idTechTransaction.getAppPreferedName();
									if (tempoAppPreferedName.equals(tempoAppPreferedName)) {
										tempoAppPreferedName = localAppLabel;
									}
									if ("".equals(tempoAppPreferedName)) {
										tempoAppPreferedName = localAID;
									}

									if (localAID.equals(arrAID[j].substring(10))) {
										if (buildConfigDebug) {
											Log.d(TAG, "Entre a este ELSE donde el LocalAID es diferente");
										}
										// The key orders entries by priority, then by discovery
										// order. Priority 1 on the second accepted AID gives 1.2,
										// which sorts before 2.1. The value is comma-separated:
										// showAIDPopUp reads field 0 as the SELECT command and
										// field 2 as the label.
										smAID.put(Double.parseDouble(localPriorityCode + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + tempoAppPreferedName + "," + bMultipleApps);
										if (buildConfigDebug) {
											Log.d(TAG, "smAID --> " + smAID);
											Log.d(TAG, "aidCounter --> " + aidCounter);
										}
									} else {
										if (bMultipleApps) {
											smAID.put(Double.parseDouble(localPriorityCode + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + tempoAppPreferedName + "," + bMultipleApps);
											idTechTransaction.setAID(arrAID[j].substring(10));
											// The multiple-application path repeats this AID's
											// SELECT with P2 02 to reach further applications
											// under the same AID.
											cmd = arrAID[j].replace("00A40400", "00A40402");
											if (!showMultipleApps(cmd)) {
												return false;
											}
										} else {
											if (buildConfigDebug) {
												Log.d(TAG, "Entra a mapear el valor pero sigue con la busqueda");
											}
											smAID.put(Double.parseDouble(localPriorityCode + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + tempoAppPreferedName + "," + bMultipleApps);
										}

									}
								}
							} else {
								// Cancels the increment made above, so aidCounter counts only AIDs
								// that were accepted or skipped for priority length.
								aidCounter--;
							}
						}
					}
				}
			}

			if (aidCounter == 0) {
				setErrorDescription("No es posible encontrar una aplicacion valida.");
				setErrorCode(-15);
				setFinaliceTran(true);
				return false;
			}

			if (buildConfigDebug) {
				Log.d(TAG, "smAID --> " + smAID);
			}

			applicationsCounter = smAID.size();
			boolean bResAIDCommand;
			if (smAID.size() > 1) {
				bResAIDCommand = showAIDPopUp();

				if (buildConfigDebug) {
					Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
				}
				// A timeout in showAIDPopUp sets applicationsCounter to 0, which is what ends this
				// retry loop.
				while (!bResAIDCommand && applicationsCounter >= 1) {
					bResAIDCommand = showAIDPopUp();
				}

				if (buildConfigDebug) {
					Log.d(TAG, "bResAIDCommand --> " + bResAIDCommand);
				}
				return bResAIDCommand;
			}

			// With a single candidate, the leading bit of the last read priority still forces the
			// selection dialog (EMV cardholder-confirmation bit).
			if (!"".equals(localPriority) && UtilsHelper.hexToBin(localPriority).substring(0, 1).equals("1")) {
				bResAIDCommand = showAIDPopUp();
				while (!bResAIDCommand && applicationsCounter >= 1) {
					if (buildConfigDebug) {
						Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
					}
					bResAIDCommand = showAIDPopUp();
				}
				return bResAIDCommand;
			}

			if (buildConfigDebug) {
				Log.d(TAG, "Debe de mandar nuevamente el comando");
			}
			// Only one entry remains here, so the first key is the chosen application. Its SELECT
			// is sent again to make it current.
			Iterator<Double> keySetIterator = smAID.keySet().iterator();
			String commandAID = smAID.get(keySetIterator.next());
			cmd = commandAID.substring(0, commandAID.indexOf(","));
			if (buildConfigDebug) {
				Log.d(TAG, "commandAID --> " + commandAID);
			}

			if (!exchangeAPDU(cmd, 50)) {
				return false;
			}

			if (getErrorCode() != 0) {
				return false;
			}

			// A non-9000 reply falls through to the common failure exit at the end of the method.
			if (!"9000".equals(commandResponse.substring(commandResponse.length() - 4))) {
				setErrorCode(-3);
				setErrorDescription("Transaccion Abortada!");
				if (buildConfigDebug) {
					Log.e(TAG, "Error in command --> " + cmd);
				}
			} else {
				// Only the status word is stripped here, unlike the first pass through the
				// replies.
				commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek AID...");
				}
				idTechTransaction.setAID(validTAGs(commandResponse, "84"));

				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek APP LEVEL...");
				}
				idTechTransaction.setAppLabel(utilsHelper.convertHexToString(validTAGs(commandResponse, "50")));

				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek PREF NAME...");
				}
				idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(validTAGs(commandResponse, "9F12")));

				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek APP PRORITY...");
				}
				idTechTransaction.setAppPriorityInd(validTAGs(commandResponse, "87"));

				if (buildConfigDebug) {
					Log.d(TAG, "commandResponse --> " + commandResponse);
					Log.d(TAG, "seek LANGUAGE PREF...");
				}
				idTechTransaction.setLanguagePref(validTAGs(commandResponse, "5F2D"));
				return true;
			}
		} catch (Exception e) {
			// Any exception inside the selection is reported as error -12 and ends the
			// transaction.
			Log.e(TAG, e.getMessage());
			setErrorCode(-12);
			setErrorDescription(e.getMessage());
		}

		setFinaliceTran(true);
		setbGenCrypto(false);
		return false;
	}

	////////////////////////////////
	//MULTIPLE APPLICATIONS
	////////////////////////////////
	private boolean showAIDPopUp() {
		// Shows the application list and blocks the calling thread until a choice is made, the
		// error code changes, or the wait times out. Because handler is bound to the thread that
		// created this object, the method must run on another thread, or the dialog cannot appear
		// while this loops.
		int ialgo = 0;
		boolean bReturn = false;
		int iWait = 0;

		if (buildConfigDebug) {
			Log.d(TAG, "== showAIDPopUp() ==");
		}

		// The arrays are filled in key order, so dialog position i matches oArrAIDKey[i].
		Iterator<Double> keySetIterator = smAID.keySet().iterator();
		sArrAppLabel = new String[smAID.size()];
		sArrAIDLocal = new String[smAID.size()];
		oArrAIDKey = new Object[smAID.size()];
		String[] sTempo;
		while (keySetIterator.hasNext()) {
			Double key = keySetIterator.next();
			sTempo = smAID.get(key).split(",");

			for (String aSTempo : sTempo) {
				System.out.println("Barre: " + aSTempo);
			}
			oArrAIDKey[ialgo] = key;
			sArrAppLabel[ialgo] = sTempo[2];
			sArrAIDLocal[ialgo] = sTempo[0];
			ialgo++;
		}

		handler.post(showDialogMultipleApps);
		// Clearing the code lets any nonzero code set during the wait, such as a cancel, end the
		// loop.
		setErrorCode(0);
		bSelectApp = false;
		// wait for the user to pick an application, up to 60 polls of 500 ms
		while (!bSelectApp && getErrorCode() == 0) {
			try {
				Thread.sleep(500);
				Log.e(TAG, "Estoy esperando...");
			} catch (InterruptedException e) {
				e.printStackTrace();
				setErrorCode(25);
				setErrorDescription(e.getMessage());
				Log.e(TAG, "Error en MultipleApps: - " + e.getMessage());
				return bReturn;
			}
			iWait++;
			// 60 × 500 ms is about 30 s.
			if (iWait >= 60) {
				setErrorCode(-1);
				setErrorDescription("Tiempo de espera agotado!");
				myLDialog.dismiss();
				setFinaliceTran(true);
				applicationsCounter = 0;
				bSelectApp = true;
				return bReturn;
			}
		}

		if (getErrorCode() == 0) {
			//Enviar de Nuevo el comando
			if (exchangeAPDU(sComandoMultApp, 50)) {
				Log.w(TAG, "Mi respuesta vale: " + commandResponse);
				if (getErrorCode() == 0 && commandResponse.substring(commandResponse.length() - 4).equals("9000")) {
					Log.w(TAG, "Mi respuesta vale: " + commandResponse);

					if (!validAIDMandatoryFormats()) {
						Log.e(TAG, "Error en los campos mandatorios del CMD");
					} else {
						commandResponse = commandResponse.substring(4);
						if (commandResponse.length() >= 4) {
							commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
						}

						//FIND ISSUER COD INDEX AND AID
						Log.d(TAG, "BUSCA EL ISSUER COD INDEX...");
						idTechTransaction.setIssuerCodIdx(validTAGs(commandResponse, "9F11"));

						Log.d(TAG, "BUSCA EL AID...");
						idTechTransaction.setAID(validTAGs(commandResponse, "84"));

						Log.d(TAG, "BUSCA EL LANGUAGE PREF ...");
						idTechTransaction.setLanguagePref(validTAGs(commandResponse, "5F2D"));

						Log.d(TAG, "BUSCA EL APP PREF NAME...");
						idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(validTAGs(commandResponse, "9F12")));

						commandResponse = commandResponse.replace("A5", "");
						if (buildConfigDebug) {
							Log.d(TAG, "BUSCA EL APP LABEL...");
							Log.d(TAG, "commandResponse --> " + commandResponse);
						}
						idTechTransaction.setAppLabel(utilsHelper.convertHexToString(validTAGs(commandResponse, "50")));

						if (buildConfigDebug) {
							Log.d(TAG, "commandResponse --> " + commandResponse);
							Log.d(TAG, "BUSCA EL APP PRORITY...");
						}
						idTechTransaction.setAppPriorityInd(validTAGs(commandResponse, "87"));

						if (buildConfigDebug) {
							Log.d(TAG, "commandResponse --> " + commandResponse);
							Log.d(TAG, "appPriorityInd --> " + idTechTransaction.getAppPriorityInd());
							Log.d(TAG, "appLabel --> " + idTechTransaction.getAppLabel());
						}
						bReturn = true;
					}
				}
			}
		}
		return bReturn;
	}

	/**
	 * Maps the crypto type code to the reference control parameter of the GENERATE AC command.
	 */
	private void validCryptoType() {
		if (buildConfigDebug) {
			Log.d(TAG, "== validCryptoType() ==");
		}
		// These are GENERATE AC P1 values: "80" requests an ARQC, "00" an AAC and "40" a TC.
		// Unknown codes fall back to "80".
		switch (cryptoTypeCode) {
		case 0:
			cryptoTypeAsString = "80";
			break;
		case 1:
			cryptoTypeAsString = "00";
			break;
		case 2:
			cryptoTypeAsString = "40";
			break;
		default:
			cryptoTypeAsString = "80";
			break;
		}
	}

	/**
	 * Generate first crypto
	 */
	private boolean genCryptoOne() {
		if (buildConfigDebug) {
			Log.d(TAG, "== genCryptoOne() ==");
		}
		String cmd, sCDOL1 = "";
		String sLocalError = "";
		String responseFormat;
		String cdolLength = "";
		int iLocalError = 0;

		String responseCommand;
		setbGenCrypto(false);
		// A previous error is saved here and restored only after the reply passes validation.
		if (getErrorCode() != 0) {
			iLocalError = getErrorCode();
			sLocalError = getErrorDescription();
		}

		mapCDOL1 = getSmCDOL1();
		if (mapCDOL1 != null) {
			sCDOL1 = buildCrypto(mapCDOL1);
			if (buildConfigDebug) {
				Log.d(TAG, "CDOL1 --> " + sCDOL1);
			}

			// Lc is the byte length of the CDOL1 data. When getSmCDOL1() is null, both Lc and the
			// data are empty.
			cdolLength = UtilsHelper.toHex(utilsHelper.calcCommandLength(sCDOL1));
			if (buildConfigDebug) {
				Log.d(TAG, "cdolLength --> " + cdolLength);
			}
		}

		validCryptoType();

		// Layout: CLA 80, INS AE, P1 crypto type, P2 00, Lc, then the data.
		cmd = "80AE" + cryptoTypeAsString + "00" + cdolLength + sCDOL1;
		if (buildConfigDebug) {
			Log.d(TAG, "command --> " + cmd);
		}
		if (exchangeAPDU(cmd, 50) || getErrorCode() == 0) {
			responseCommand = commandResponse.substring(commandResponse.length() - 4);
			// The first byte is the response template: 77 for TLV-coded (format 2) or 80 for fixed
			// positions (format 1).
			responseFormat = commandResponse.substring(0, 2);
			if (buildConfigDebug) {
				Log.d(TAG, "commandResponse --> " + commandResponse);
				Log.d(TAG, "responseCommand --> " + responseCommand);
				Log.d(TAG, "responseFormat --> " + responseFormat);
			}
			if (!validComandResult(true)) {
				setErrorCode(-50);
				setErrorDescription("Transaccion Abortada!");
				setFinaliceTran(true);
				Log.e(TAG, "Error en la validacion del resultado");
			} else {
				//reset code Error.. if is it
				setErrorCode(iLocalError);
				setErrorDescription(sLocalError);

				if (responseCommand.equals("9000")) {
					if (!responseFormat.equals("77") && !responseFormat.equals("80")) {
						setTranErrorAbort(24, true, false, "Error en la generacionn del primer AC - BAD Template: " + responseFormat);
					} else if (!utilsHelper.isValidTAGLen(commandResponse, responseFormat)) {
						setTranErrorAbort(40, true, false, "La longitud del template: " + responseFormat + " en el AC es incorrecta!");
					} else {
						if (responseFormat.equals("77")) {
							if (buildConfigDebug) {
								Log.d(TAG, "commandResponse --> " + commandResponse);
								Log.d(TAG, "commandResponse.substring(0, 4) --> " + commandResponse.substring(0, 4));
							}
							// commandResponse must start with tag 9F27 at this point.
							if (!commandResponse.substring(0, 4).equals("9F27")) {
								setTranErrorAbort(41, true, false, "No se encuentra el CID");
								return false;
							}
							//Get CID
							idTechTransaction.setCryptoInfData(utilsHelper.getFinalValueCmd("9F27", commandResponse));

							//Get ATC
							idTechTransaction.setCounter(utilsHelper.getFinalValueCmd("9F36", commandResponse));

							//Get Criptograma de aplicacion
							idTechTransaction.setCrypto1(utilsHelper.getFinalValueCmd("9F26", commandResponse));

							//IAD
							idTechTransaction.setIssuerAppData(utilsHelper.getFinalValueCmd("9F10", commandResponse));
							if (buildConfigDebug) {
								Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
							}

							if (!validCryptoResponseFormat(1, responseFormat)) {
								return false;
							}

							// The ATC must be 2 bytes (4 hex characters) and the cryptogram 8
							// bytes (16 hex characters).
							if (idTechTransaction.getCounter().length() != 4) {
								setTranErrorAbort(41, true, false, "La longitud del ATC es incorrecta");
								return false;
							}
							if (idTechTransaction.getCrypto1().length() != 16) {
								setTranErrorAbort(41, true, false, "La longitud del App Cryptogram es incorrecta");
								return false;
							}
							// The tag plus length "9F2608" takes 6 characters and the cryptogram
							// 16, so adding 22 points just past the cryptogram.
							int iLastIndex = commandResponse.indexOf("9F2608") + 22;
							String sTempoResiduo = commandResponse.substring(iLastIndex);
							if (buildConfigDebug) {
								Log.d(TAG, "Valida que la longitud del App Cryptogram este ok ");
							}
							// Trailing data of 1 to 5 hex characters is rejected, while nothing at
							// all is accepted.
							if (sTempoResiduo.length() > 0 && sTempoResiduo.length() < 6) {
								setTranErrorAbort(42, true, false, "La longitud del App Criptogram es incorrecta");
								return false;
							}
						} else {
							if (buildConfigDebug) {
								Log.d(TAG, "es formato RFTf1 (80)");
							}
							if (!validCryptoResponseFormat(1, responseFormat)) {
								return false;
							}

							//Get CID
							idTechTransaction.setCryptoInfData(commandResponse.substring(0, 2));

							//Get ATC
							idTechTransaction.setCounter(commandResponse.substring(2, 6));

							//Get Criptograma de aplicacion
							idTechTransaction.setCrypto1(commandResponse.substring(6, 22));

							//IAD
							idTechTransaction.setIssuerAppData(commandResponse.substring(22));
							if (buildConfigDebug) {
								Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
							}
						}

						setbGenCrypto(true);
						return true;
					}
				} else {
					setErrorCode(-50);
					setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
					setFinaliceTran(true);
					Log.e(TAG, "El codigo de respuesta el AC es erroneo: " + commandResponse.substring(commandResponse.length() - 4));
				}
			}
		}

		return false;
	}

}
