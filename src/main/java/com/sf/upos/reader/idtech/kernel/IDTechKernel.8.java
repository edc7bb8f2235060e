package com.sf.upos.reader.idtech.kernel;

import android.util.Log;
import com.sf.upos.reader.idtech.IDTechHALReaderImpl;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Componente: EMVSession <br>
 * Funcionalidad: Esta clase existe para dar soporte a las funciones emv del
 * sistema. <br>
 */
public class IDTechKernel {
	/** {@link IDTechKernel} **/
	private static final String TAG = IDTechKernel.class.getSimpleName();

	/** Habilita los logs de depuración. **/
	private static boolean buildConfigDebug = false;

	/** AppInterProfHelper **/
	private AppInterProfHelper appIPH;
	/** AppUssageCtrlHelper **/
	private AppUssageCtrlHelper appUCH;
	/** Capacidades de un terminal - {@link TerminalCapabilities} **/
	private TerminalCapabilities termCap;
	/** Helper para el manejo de instancias de CVM - {@link CVMListHelper} **/
	private CVMListHelper cvmListH;
	/** CryptoInfo **/
	private CryptoInfoDataHelper cryptoIDHelper;

	/** Application counter. **/
	private int applicationsCounter = 0;
	/**
	 * ¿Cuál es el tipo de crypto que he pedido?
	 */
	private int cryptoTypeCode = 0;
	/**
	 * String acorde a ¿Cuál es el tipo de crypto que he pedido?
	 */
	private String cryptoTypeAsString = "";

	/** ¿Se ha ejecutado genera criptograma? **/
	private boolean bGenCrypto = false;
	/** ¿Se han definido todos los valores para finalizar la transacción? : **/
	private boolean bFinaliceTran = false;
	/** Transaction amount, exclusive of any adjustments. **/
	private String globalAuthorizationAmount;
	/** Secondary amount associated with the transaction representing a cashback amount. **/
	private String globalOtherAmount;
	/** Última respuesta recibida de la tarjeta. **/
	private String commandResponse;
	/** DataHelper **/
	private final UtilsHelper utilsHelper;
	private IDTechTransaction idTechTransaction;
	/**
	 * CDOL1 expresado en hexadecimal.
	 */
	private String cdol1AsString = "";
	/**
	 * CDOL2 expresado en hexadecimal.
	 */
	private String cdol2AsString = "";

	/** Floor Limit **/
	private double dTermFloorLimit = 0.0;

	/**
	 * Obtiene el ICC PIN Encipherment Public Key Certificate validando las
	 * tramas de datos (TLV) del tag: <br>
	 * 9F2D - ICC PEPK Certificate <br>
	 * 
	 * @param commandResponse
	 *            - {@link String} parámetro descriptivo.
	 * @return boolean
	 */
	private boolean processICCPINEncPublicKeyCert(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processICCPINEncPublicKeyCert() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// This fills only once. The first response carrying 9F2D wins, and later responses are
		// ignored.
		if ("".equals(idTechTransaction.getIccPEPKC()))
			idTechTransaction.setIccPEPKC(validTAGs(commandResponse, "9F2D"));
		return true;
	}

	/**
	 * Procesador del comando CDOL1 y CDOL2. Si aún no se han obtenido ambos,
	 * se validan a partir de la respuesta recibida.
	 * 
	 * @param commandResponse
	 *            - {@link String} parámetro descriptivo.
	 * @return boolean
	 */
	private boolean processCDOL(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processCDOL() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
			Log.d(TAG, "isCDOL1 ? " + isCDOL1());
			Log.d(TAG, "isCDOL2 ? " + isCDOL2());
			Log.d(TAG, "cdol1AsString <--" + cdol1AsString);
			Log.d(TAG, "cdol2AsString <--" + cdol2AsString);
		}

		// Responses are parsed only while either list is missing. Once both are found, later
		// responses are ignored.
		if (!isCDOL1() || !isCDOL2()) {
			validCDOLNew(commandResponse);
			if (buildConfigDebug) {
				Log.d(TAG, "isCDOL1 ? " + isCDOL1());
				Log.d(TAG, "isCDOL2 ? " + isCDOL2());
			}
			// validCDOLNew reports failure through the error code, not through a return value.
			if (getErrorCode() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Obtiene el PAN de la tarjeta desde la trama de datos (TLV) si el tag
	 * presenta el código 5A. En caso de que el método no logre ejecutar su
	 * función principal (obtener el PAN desde la trama de datos) se retornará
	 * false.
	 * 
	 * @param commandResponse
	 *            - {@link String} parámetro descriptivo.
	 * @return boolean
	 */
	private boolean processPAN(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processPAN() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// The PAN is taken only once and only if its value is all digits after every "F" is
		// removed. For example, "1234F" gives "1234".
		if ("".equals(idTechTransaction.getPan()) && commandResponse.contains("5A") && utilsHelper.validAppPAN(commandResponse, "5A")
				&& utilsHelper.containsOnlyNumbers(utilsHelper.getTAGValue(commandResponse, "5A").replace("F", ""))) {
			idTechTransaction.setPan(validTAGs(commandResponse, "5A").replace("F", ""));
			// Helper errors from validTAGs are copied into this kernel's error state.
			if (utilsHelper.getErrorCode() != 0) {
				setErrorCode(utilsHelper.getErrorCode());
				setErrorDescription(utilsHelper.getErrorDescription());
				return false;
			}
		}
		return true;
	}

	/**
	 * Obtiene la fecha de expiración de la tarjeta desde la trama de datos
	 * (TLV) si el tag presenta el código 5F24.
	 * 
	 * @param commandResponse
	 *            - {@link String} parámetro descriptivo
	 * @return boolean
	 */
	private boolean processExpirationDate(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processExpirationDate() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// The expiry date is set only while still empty, so the first 5F24 found is kept.
		if (idTechTransaction.getExpDate().equals("")) {
			idTechTransaction.setExpDate(validTAGs(commandResponse, "5F24"));
		}
		return true;
	}

	/**
	 * <code>processTDOL</code> processes the TDOL (tag 97): <br>
	 * <br>
	 * 
	 * <i>The Transaction Certificate Data Object List (TDOL) is a list of data
	 * objects (tag and length) to be used in the computation of the
	 * transaction‐specific Transaction Certificate (TC) Hash Value.</i>
	 * 
	 * @param commandResponse
	 *            - {@link String} descriptivo (TLV parsed))
	 * @return boolean
	 */
	private boolean processTDOL(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processTDOL() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		// The check looks for "97 " in the formatted form, not for a raw "97" anywhere in the hex.
		if ("".equals(idTechTransaction.getTdol()) && utilsHelper.formatBiteString(commandResponse).contains("97 ")) {
			idTechTransaction.setTdol(validTAGs(commandResponse, "97"));
			if (buildConfigDebug) {
				Log.d(TAG, "MI TDOL vale: " + idTechTransaction.getTdol());
			}
		}
		return true;
	}

	/**
	 * Obtiene el nombre del tarjetahabiente desde la trama de datos (TLV) si
	 * el tag presenta el código 5F20.
	 * 
	 * @param commandResponse
	 *            - {@link String} - parámetro descriptivo
	 * @return boolean
	 */
	private boolean processCardHolderName(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== processCardHolderName() ==");
			Log.d(TAG, "commandResponse <-- " + commandResponse);
		}
		if ("".equals(idTechTransaction.getCHNHexa())) {
			idTechTransaction.setCHNHexa(validTAGs(commandResponse, "5F20"));
			// The name is decoded only when a 5F20 value was found. A decode error aborts with the
			// helper's code.
			if (!"".equals(idTechTransaction.getCHNHexa())) {
				idTechTransaction.setCHN(utilsHelper.convertHexToString(idTechTransaction.getCHNHexa()));
				// Si no obtengo un CHN válido, entonces salgo!
				if (utilsHelper.getErrorCode() != 0) {
					setErrorCode(utilsHelper.getErrorCode());
					setErrorDescription(utilsHelper.getErrorDescription());
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * <code>Case1 CDOL</code>: 8C ... seguido de 8D ...
	 * 
	 * @param commandResponse
	 *            - {@link String} descriptivo (TLV parsed)
	 */
	private void executeCDOLCase1(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== executeCDOLCase1() ==");
		}

		// The pattern matches on hex text, not on byte boundaries, so "8C" or "8D" can also hit
		// inside other values. Each pass removes text from the local commandResponse, and the loop
		// ends once the pattern no longer matches.
		Pattern cdolPattern = Pattern.compile("8C[A-F0-9]{2,600}8D[A-F0-9]{2,600}");
		Matcher cdolMatcher = cdolPattern.matcher(commandResponse);
		boolean isCase1 = cdolMatcher.find();
		while (isCase1) {
			if (buildConfigDebug) {
				Log.d(TAG, "case 1");
			}
			// This locates the start of the matched text in the current local copy.
			int cdolIndex = commandResponse.indexOf(cdolMatcher.group());

			cdol1AsString = commandResponse.substring(cdolIndex);
			cdol1AsString = extractCDOL(cdol1AsString);
			if (buildConfigDebug) {
				Log.d(TAG, "cdol1AsString --> " + cdol1AsString);
			}
			if (!"".equals(cdol1AsString)) {
				// A CDOL1 whose extracted text itself contains "8D" is discarded and its 8C header
				// is dropped, so the loop searches for the next candidate.
				if (!cdol1AsString.contains("8D")) {
					if (commandResponse.contains("8D")) {
						cdol2AsString = commandResponse.substring(commandResponse.indexOf("8D"));
						cdol2AsString = extractCDOL(cdol2AsString);
						if (buildConfigDebug) {
							Log.d(TAG, "cdol2AsString --> " + cdol2AsString);
						}
						if ("".equals(cdol2AsString)) {
							if (commandResponse.contains("8D")) {
								// This drops four hex characters at the match (the 8C tag and one
								// length byte), so the next search moves past this 8C.
								commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
								cdol1AsString = "";
							}
						} else {
							// Both lists are removed from the local copy so the next find cannot
							// match them again. The field commandResponse is unchanged.
							commandResponse = commandResponse.replace(cdol1AsString, "");
							commandResponse = commandResponse.replace(cdol2AsString, "");
						}
					} else {
						cdol1AsString = "";
						cdol2AsString = "";
					}
				} else {
					commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
					cdol1AsString = "";
				}
			} else {
				// An empty extraction also drops the 8C header so the same match is not retried.
				commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
			}
			if (!"".equals(cdol1AsString)) {
				setCDOL1(true);
			}
			if (!"".equals(cdol2AsString)) {
				setCDOL2(true);
			}
			// The search runs again on the shortened local copy.
			cdolPattern = Pattern.compile("8C[A-F0-9]{2,600}8D[A-F0-9]{2,600}");
			cdolMatcher = cdolPattern.matcher(commandResponse);
			isCase1 = cdolMatcher.find();
		}
	}

	/**
	 * <code>Case2 CDOL</code>: 8D ... seguido de 8C ...
	 * 
	 * @param commandResponse
	 *            - {@link String} descriptivo (TLV parsed)
	 */
	private void executeCDOLCase2(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== executeCDOLCase2() ==");
		}
		// This mirrors executeCDOLCase1 with the roles of 8C and 8D swapped. Here cdol2AsString is
		// taken first, starting at the match.
		Pattern cdolPattern = Pattern.compile("8D[A-F0-9]{2,600}8C[A-F0-9]{2,600}");
		Matcher cdolMatcher = cdolPattern.matcher(commandResponse);
		boolean isCase2 = cdolMatcher.find();
		while (isCase2) {
			int cdolIndex = commandResponse.indexOf(cdolMatcher.group());
			cdol2AsString = commandResponse.substring(cdolIndex);
			cdol2AsString = extractCDOL(cdol2AsString);
			if (!"".equals(cdol2AsString)) {
				if (!cdol2AsString.contains("8C")) {
					if (commandResponse.contains("8C")) {
						cdol1AsString = commandResponse.substring(commandResponse.indexOf("8C"));
						cdol1AsString = extractCDOL(cdol1AsString);
						if ("".equals(cdol1AsString)) {
							if (commandResponse.contains("8C")) {
								commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
								cdol2AsString = "";
							}
						} else {
							commandResponse = commandResponse.replace(cdol2AsString, "");
							commandResponse = commandResponse.replace(cdol1AsString, "");
						}
					} else {
						cdol1AsString = "";
						cdol2AsString = "";
					}
				} else {
					commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
					cdol2AsString = "";
				}
			} else {
				commandResponse = commandResponse.replace(commandResponse.substring(cdolIndex, cdolIndex + 4), "");
			}
			if (!"".equals(cdol1AsString)) {
				setCDOL1(true);
			}
			if (!"".equals(cdol2AsString)) {
				setCDOL2(true);
			}
			cdolPattern = Pattern.compile("8D[A-F0-9]{2,600}8C[A-F0-9]{2,600}");
			cdolMatcher = cdolPattern.matcher(commandResponse);
			isCase2 = cdolMatcher.find();
		}
	}

	/**
	 * <code>Case3 CDOL</code>.
	 * 
	 * @param commandResponse
	 *            - {@link String} descriptivo (TLV parsed)
	 */
	private void executeCDOLCase3(String commandResponse) {
		if (buildConfigDebug) {
			Log.d(TAG, "== executeCDOLCase3() ==");
			Log.d(TAG, "cdol1AsString --> " + cdol1AsString);
		}
		Pattern patCDOL1 = Pattern.compile("8D[A-F0-9]{2,600}8C[A-F0-9]{2,600}");
		Matcher matchCDOL1 = patCDOL1.matcher(commandResponse);
		// The match must also find "8C " in the formatted string, not only the raw pattern, before
		// CDOL1 is extracted.
		if (matchCDOL1.find() && utilsHelper.formatBiteString(commandResponse).contains("8C ")) {
			int cdolIndex = commandResponse.indexOf(matchCDOL1.group());
			cdol1AsString = commandResponse.substring(cdolIndex);
			if (buildConfigDebug) {
				Log.d(TAG, "cdol1AsString --> " + cdol1AsString);
			}
			cdol1AsString = extractCDOL(cdol1AsString);
			if (buildConfigDebug) {
				Log.d(TAG, "extractCDOL(cdol1AsString) --> " + cdol1AsString);
			}
			if ("".equals(cdol1AsString)) {
				// An empty result falls back to the match's first four characters, the tag and
				// length byte.
				commandResponse.replace(matchCDOL1.group().substring(0, 4), "");
			} else {
				commandResponse.replace(cdol1AsString, "");
			}
		}
		if (!"".equals(cdol1AsString)) {
			setCDOL1(true);
		}
	}

	/**
	 * <code>initializeTransaction</code> inicializa todos los valores
	 * requeridos para realizar la transacción EMV: helpers, contador de
	 * secuencia, TSI, TVR, importes y valores de configuración del kernel.
	 */
	private void initializeTransaction() {
		appIPH = new AppInterProfHelper();
		appUCH = new AppUssageCtrlHelper();
		termCap = new TerminalCapabilities();
		cvmListH = new CVMListHelper(termCap);
		cryptoIDHelper = new CryptoInfoDataHelper();
		idTechTransaction.setTransactionSequenceCounter(String.valueOf(Integer.parseInt(idTechTransaction.getTransactionSequenceCounter()) + 1));
		/** Seteo los valores de TransactionStatusInformation. **/
		idTechTransaction.setTransactionStatusInformation("0000");

		/** Seteo los valores de TerminalVerificationResult. **/
		idTechTransaction.setTerminalVerificationResult("0000000000");

		// Both global amounts must be set before this call.
		idTechTransaction.setAmount(globalAuthorizationAmount);
		idTechTransaction.setAmountAdd(globalOtherAmount);
		// The CVM amount is the sum as a double. For example, "10.50" and "2.00" give "12.5". A
		// null amount throws here.
		cvmListH.setsTransAmount(String.valueOf(Double.parseDouble(globalAuthorizationAmount) + Double.parseDouble(globalOtherAmount)));
		// validaImportes must return an integer string, or Integer.parseInt throws.
		idTechTransaction.setAmountHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalAuthorizationAmount))));
		idTechTransaction.setAmountAddHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalOtherAmount))));

		// Obtener los parámetros configurados del kernel
		retrieveConfigurationInitialValues();

		if (!"".equals(idTechTransaction.getTerminalFloorLimit())) {
			// The decimal floor limit must be read before the field is overwritten with its hex
			// form on the next line.
			dTermFloorLimit = Double.parseDouble(idTechTransaction.getTerminalFloorLimit());
			idTechTransaction.setTerminalFloorLimit(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(idTechTransaction.getTerminalFloorLimit()))));
		}
	}

	/**
	 * Si no existe ninguna CVM List, se establecen los resultados de CVM y los
	 * bits correspondientes del TSI y del TVR.
	 */
	private boolean validCVMList() {
		if (buildConfigDebug) {
			Log.d(TAG, "== validCVMList() ==");
		}
		if ("".equals(idTechTransaction.getCVMList())) {
			// With no CVM list, fixed CVM results are stored and the related TSI and TVR bits are
			// set or cleared.
			idTechTransaction.setCVMResults("3F0000");
			termCap.setTSIB1b8(false);
			termCap.setTSIB1b7(false);
			termCap.setTVRB3b7(false);
			termCap.setTVRB1b6(true);
			termCap.setTVRB1b8(true);
		}
		return true;
	}

	/**
	 * Lee la tarjeta de chip y ejecuta el flujo EMV completo.
	 */
	private void asyncReadCard() {
		if (buildConfigDebug) {
			Log.d(TAG, "== asyncReadCard() ==");
		}
		cleanAttributes();
		initializeTransaction();
		if (buildConfigDebug) {
			Log.d(TAG, "globalAuthorizationAmount --> " + globalAuthorizationAmount);
			Log.d(TAG, "globalOtherAmount --> " + globalOtherAmount);
			Log.d(TAG, "sum --> " + (Double.parseDouble(globalAuthorizationAmount) + Double.parseDouble(globalOtherAmount)));
			Log.d(TAG, "AmountAddHexa --> " + idTechTransaction.getAmountAddHexa());
		}

		setTransactionDateValues();

		idTechTransaction.setTerminalType("21");

		try {
			if (!isReaderConnected()) {
				setErrorCode(-1);
				setErrorDescription("No se ha conectado el dispositivo lector");
			} else {
				try {
					boolean turnOnICCResult = turnOnICC();
					// Se reintenta encender el ICC mientras el usuario inserta la tarjeta
					if (!turnOnICCResult) {
						if (buildConfigDebug) {
							Log.d(TAG, "retrying to turnOnICC");
						}
						// The first attempt counts as 1. This gives at most 5 attempts in total,
						// with 4 retries 2 seconds apart.
						int i = 1;
						IDTechHALReaderImpl.getCurrent().updateDialog("Inserte la Tarjeta por favor");
						do {
							// An interrupt during this wait is caught below and recorded as error
							// -1.
							Thread.sleep(2000L);
							i++;
							if (buildConfigDebug) {
								Log.d(TAG, "try --> " + i);
							}
							turnOnICCResult = turnOnICC();
						} while (!turnOnICCResult && i < 5);
						if (!turnOnICCResult) {
							// When the card never powers on, the method returns without setting an
							// error code.
							return;
						}
					}
					IDTechHALReaderImpl.getCurrent().updateDialog("Procesando Tarjeta de Chip\nNo retire la tarjeta por favor");

					if (!findCardAID()) {
						return;
					}
					if (buildConfigDebug) {
						Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
					}
					// With more than one application, a failed challenge may offer another AID
					// through the popup.
					if (applicationsCounter > 1) {
						// Con varias aplicaciones se permite elegir otra AID si falla la actual
						boolean stillAIDSearch = true;
						// This loop ends only when getChallenge succeeds or a return is taken.
						// Nothing here changes applicationsCounter, and each attempt reads the
						// current commandResponse field.
						while (applicationsCounter >= 1 && stillAIDSearch) {
							if (!getChallenge(validPDOL(commandResponse))) {
								if (applicationsCounter > 1) {
									boolean isResponseAIDCommand;
									isResponseAIDCommand = showAIDPopUp();
									if (!isResponseAIDCommand) {
										Log.e(TAG, "isResponseAIDCommand ? false --> " + getErrorDescription());
										return;
									}
								} else {
									return;
								}
							} else {
								stillAIDSearch = false;
							}
						}
					} else {
						if (buildConfigDebug) {
							Log.d(TAG, "commandResponse ( getChallenge() ) --> " + commandResponse);
						}
						if (!getChallenge(validPDOL(commandResponse))) {
							return;
						}
					}

					if (buildConfigDebug) {
						Log.d(TAG, "currentPDOL --> " + idTechTransaction.getPdol());
					}

					// The finalize flag is set so that the finally block powers off the ICC.
					if (!getChallengeCommand(commandResponse)) {
						setFinaliceTran(true);
						setbGenCrypto(false);
						return;
					}

					// A sweepFiles failure is tolerated when a cryptogram request is already
					// pending.
					if (!sweepFiles() && !haveBeenGeneneratedCrypto()) {
						return;
					}
					if (buildConfigDebug) {
						Log.d(TAG, "end sweepFiles. ErrorDescription --> " + getErrorDescription());
					}
					// cryptoTypeCode is reset before the mandatory-data check, which may set it
					// again.
					if (getErrorCode() == 0) {
						cryptoTypeCode = 0;
						if (!validMandatoryDataObj() && !haveBeenGeneneratedCrypto()) {
							return;
						}
					}
					if (buildConfigDebug) {
						Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
					}
					if (getErrorCode() == 0) {
						// A processing-restrictions failure only sets the TVR and TSI bits. It
						// does not stop the flow.
						if (!validProcessingRestrictions()) {
							termCap.setTVRB1b8(true);
							termCap.setTSIB1b8(true);
						}
						Log.w(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
						if (!haveBeenGeneneratedCrypto()) {
							return;
						}
					}
					if (!"".equals(idTechTransaction.getCVMList())) {
						setFindCVMlist(true);
						if (buildConfigDebug) {
							Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
						}
						// A successful CVM check resets the crypto type and marks the cryptogram
						// as pending.
						if (validCVM(idTechTransaction.getCVMList())) {
							cryptoTypeCode = 0;
							bGenCrypto = true;

							if (buildConfigDebug) {
								Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
							}
						} else {
							if (buildConfigDebug) {
								Log.d(TAG, "CVMResults --> " + idTechTransaction.getCVMResults());
								Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
							}
							return;
						}
					}

					if (getErrorCode() == 0) {
						idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());
						Log.w(TAG, "5626 - Mi tipo de crypto sigue siendo: " + cryptoTypeCode);
						// Terminal action analysis can be skipped when a cryptogram request is
						// already pending.
						if (validTerminalActAnalysis() || haveBeenGeneneratedCrypto()) {
							Log.w(TAG, "5633 - Mi tipo de crypto sigue siendo: " + cryptoTypeCode);
							termCap.setTSIB1b8(true);

							if (buildConfigDebug) {
								Log.e(TAG, "emvTransaction.getCVMList() --> " + idTechTransaction.getCVMList());
								Log.e(TAG, "MI AIP Vale: " + idTechTransaction.getApplicationInterchangeProfile());
							}
							if (validCVMList()) {
								if (buildConfigDebug) {
									Log.d(TAG, "emvTransaction.getCVMList() --> " + idTechTransaction.getCVMList());
								}
								validTerminalRiskManagement();
							} else {
								return;
							}
						} else {
							return;
						}
					} else {
						if (buildConfigDebug) {
							Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
						}
						// No es posible ir a Online, por lo tanto se finaliza la transacción.
						setFinaliceTran(true);
						idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());
						idTechTransaction.setAuthRespCode("Z1");
						if (buildConfigDebug) {
							Log.d(TAG, "-- UNABLE TO GO ONLINE --");
						}
					}
					idTechTransaction.setTransactionStatusInformation(termCap.getTSIResult());
					// The response code, including a "Z1" set above, is converted to hex exactly
					// once, here.
					idTechTransaction.setAuthRespCode(UtilsHelper.stringToHex(idTechTransaction.getAuthRespCode()));
					if (buildConfigDebug) {
						Log.d(TAG, "Error --> " + getErrorCode());
						Log.d(TAG, "TSI --> " + termCap.getTSIResult());
						Log.d(TAG, "TVR --> " + idTechTransaction.getTerminalVerificationResult());
						Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
					}

					// The TDOL map is built only when a TDOL was read.
					if (!"".equals(idTechTransaction.getTdol())) {
						setMapTDOL();
					}

					if (haveBeenGeneneratedCrypto()) {
						if (!genCryptoOne()) {
							return;
						}
						if (buildConfigDebug) {
							Log.d(TAG, "genCryptoOne().. ok");
							Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
						}
						// On CID rejection the finalize flag is set directly so that the finally
						// block powers off the ICC.
						if (!cryptoIDHelper.validCID(idTechTransaction.getCryptoInfData(), cryptoTypeAsString, true)) {
							setErrorCode(cryptoIDHelper.getErrorCode());
							setErrorDescription(cryptoIDHelper.getErrorDescription());
							bFinaliceTran = true;
							return;
						}
						if (buildConfigDebug) {
							Log.d(TAG, "authRespCode --> " + idTechTransaction.getAuthRespCode());
						}
						if (bFinaliceTran) {
							return;
						}
					}
					// On success the ICC is left powered, because the finally block only turns it
					// off when finalize is set.
					setFinaliceTran(false);
				} catch (InterruptedException e) {
					Log.e(TAG, "" + e.getMessage());
					setErrorCode(-1);
					setErrorDescription(e.getMessage());
					e.printStackTrace();
				} finally {
					// Early returns that do not set the finalize flag leave it at its previous
					// value, and that value decides whether the ICC is powered off.
					if (isFinaliceTran()) {
						if (!turnOffICC()) {
							Log.d(TAG, "turnOffICC().. ok");
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other exception is only logged. The error code is not set here.
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		}
	}
}
