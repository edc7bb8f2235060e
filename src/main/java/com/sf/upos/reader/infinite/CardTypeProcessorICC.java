/*
 * Runs one chip-card (EMV) transaction on an audio card reader. process resets and reloads the
 * reader's EMV parameters, then waits for a powered card. It builds the opening TLV list from the
 * request and starts the EMV processor, which calls back into the nested callback for PAN
 * checking, online authorization and confirm or reverse. The callback fills one shared
 * TransactionData from the card's TLVs, can swap track data for protected tokens, sends a check-in
 * or purchase to the switch connector, and retries through the reader callback on a connection
 * error. It then encodes the switch answer back as TLVs, and process either powers the card off or
 * merges descriptions and cancels the reader.
 */
package com.sf.upos.reader.infinite;

import android.content.Context;
import android.util.Log;

import com.mirivo.audioreader.AudioReader;
import com.mirivo.audioreader.AudioReaderException;
import com.mirivo.audioreaderemv.backend.EMVProcessor;
import com.mirivo.audioreaderemv.backend.EMVProcessorCallback;
import com.mirivo.audioreaderemv.backend.EMVProcessorHelper;
import com.mirivo.audioreaderemv.emv.EMVTags;
import com.mirivo.audioreaderemv.tlv.BerTlv;
import com.mirivo.audioreaderemv.util.HexUtil;
import com.mirivo.audioreaderemv.util.StringUtils;
import com.sf.connectors.ISwitchConnector;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;
import com.sf.utils.SHAUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;
import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

/**
 * Fields here are shared with the nested callback: process sets m_readerCallback and
 * switchConnector, serial and ctx come only from the setters, and tk2 is filled while card data is
 * parsed.
 */
class CardTypeProcessorICC extends CardTypeProcessor {

    private final static String TAG = CardTypeProcessorICC.class.getSimpleName();

    /**
     * Values for tag 199 in the answer to the EMV processor, chosen by buildResultForEMVProcessor:
     * an OK switch code gives the first, -1 the second, -2 the third and any other code the last.
     */
    private final static String EMV_OL_SUCCESS_TC = "0000";
    private final static String EMV_OL_SUCCESS_AAC = "0001";
    private final static String EMV_OL_FAILED = "0002";
    private final static String EMV_OL_INVALID = "0003";

    /**
     * Hex values for tag 8A. The OK response code gets the first one and every other code gets the
     * second.
     */
    private final static String VALUE_TAG8A_OK = "3030"; // "00";
    private final static String VALUE_TAG8A_NOT_OK = "0000";

    /**
     * Passed to the reader's waitForCardAndEMVReset as its wait value.
     */
    private final static int DEFAULT_WAIT = 5000;

    /* ****** ****** ***** ***** ****** */
    /* Initialize Global Variables ... */
    /* ****** ****** ***** ***** ****** */

    private HALReaderCallback m_readerCallback;
    /**
     * Taken from process on every call and used by the callback's online request to reach the
     * switch.
     */
    private ISwitchConnector switchConnector;
    /**
     * Used only in the protected-token step, both for the SHAUtils calls and for the padded serial
     * fields of the tokens.
     */
    private String serial;
    /**
     * Hex track 2 equivalent data of the card most recently parsed by buildTransactionData, read
     * later by processIfIsChapterX.
     */
    private String tk2;

    /**
     * Must be called before process whenever SHAUtils.bCapx is set, because the token step passes
     * this context to SHAUtils.
     */
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }
    private Context ctx;

    /**
     * Must be set before a protected-token transaction, since the default key and the ES token are
     * built from this value.
     */
    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public TransactionDataResult process(ISwitchConnector iscConnector_, AudioReader aReader_, TransactionDataRequest tData, HALReaderCallback readerCallback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== process() ==");
        }
        InfiniteReaderImpl.getCurrent().updateDialog("Procesando Tarjeta de Chip\n" +
                "No retire la tarjeta por favor");
        /* Initialize Global Variables ... */
        m_readerCallback = readerCallback;
        switchConnector = iscConnector_;

        try {
            loadConfiguration(aReader_);
            waitForCardAndEMVReset(aReader_);

            /* ******* ****** ***** ***** ***** **** */
            /* * Initiates the Card's Transaction . * */
            /* ******* ****** ***** ***** ***** **** */
            EMVProcessorCallbackInfinite eMVPCallback = new EMVProcessorCallbackInfinite(tData);
            // The init data uses the same TransactionData object that buildTransactionData fills
            // later, so request fields and card fields end up together.
            List<BerTlv> initData = getInitData(eMVPCallback.getCurrentTxData());

            EMVProcessor eMVProcessor = new EMVProcessor(aReader_);
            InfiniteReaderImpl.getCurrent().updateDialog("Iniciando comunicacion con el banco");
            // During this call the processor invokes the callback methods below.
            // eMVPCallback.getResult() afterwards is the object those callbacks wrote into.
            EMVProcessor.TransactionResponse responseEMV = eMVProcessor.initEMVProcessing(BerTlv.listToByteArray(initData), eMVPCallback);
            InfiniteReaderImpl.getCurrent().updateDialog("Ultimos detalles.. espere un momento por favor");
            return processTransactionResponse(aReader_, responseEMV, eMVPCallback.getResult());

        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            // Reloads the parameters before failing, so a retry starts from a configured reader.
            // The message asks the user to retry.
            loadConfiguration(aReader_);
            throw new RuntimeException("Error al momento de Procesamiento EMV, " +
                    "se carg\u00f3 la configuraci\u00f3n nuevamente. Reintente");
        }
    }

    /**
     * Builds seven TLVs in order: the decimal tag 196, transaction type "00", terminal ID,
     * sequence counter, binary amount, date and time. Calendar.getInstance is called twice, so the
     * date and the time come from two separate clock readings.
     */
    private List<BerTlv> getInitData(TransactionData transactionData) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getInitData() ==");
        }
        List<BerTlv> initData = new ArrayList<>();
        // Tags that EMVTags does not name are written in decimal, so 196 is 0xC4.
        initData.add(EMVProcessorHelper.createTlv(196, "40000000"));
        initData.add(EMVProcessorHelper.createTlv(EMVTags.TAG_9C_TRANSACTION_TYPE, "00"));
        initData.add(EMVProcessorHelper.createTlv(EMVTags.TAG_9F1C_TERMINAL_ID, transactionData.getTerminalID()));
        // Integer.parseInt throws NumberFormatException for a non-numeric ID or one outside int
        // range. process does not catch it.
        initData.add(EMVProcessorHelper.createTlv(EMVTags.TAG_9F41_TRANSACTION_SEQ_COUNTER, EMVProcessorHelper.encodeTransactionSequence(Integer.parseInt(transactionData.getTransactionID()))));
        initData.add(EMVProcessorHelper.createTlv(EMVTags.TAG_81_AMOUNT_AUTHORISED_BINARY, EMVProcessorHelper.encodeAmount(transactionData.getAmount())));
        initData.add(EMVProcessorHelper.createTlv(EMVTags.TAG_9A_TRANSACTION_DATE, EMVProcessorHelper.encodeTransactionDate(Calendar.getInstance())));
        initData.add(EMVProcessorHelper.createTlv(EMVTags.TAG_9F21_TRANSACTION_TIME, EMVProcessorHelper.encodeTransactionTime(Calendar.getInstance())));

        if (buildConfigDebug) {
            Log.d(TAG, "initData.size() --> " + initData.size());
        }
        return initData;
    }

    /**
     * Returns the callback's result object in both branches. It is changed only by
     * setCodeDescription on the non-OK branch, or by verifyStatusCard when the power-off reports a
     * nonzero result.
     */
    private TransactionDataResult processTransactionResponse(AudioReader reader, EMVProcessor.TransactionResponse transactionResponse, TransactionDataResult currentTxDataResult) {
        if (buildConfigDebug) {
            Log.d(TAG, "== processTransactionResponse() ==");
            Log.d(TAG, "currentTxDataResult.getResponseCode() == TransactionDataResult.RESP_CODE_OK : " + (currentTxDataResult.getResponseCode() == TransactionDataResult.RESP_CODE_OK));
            Log.d(TAG, "transactionResponse.getTransactionResult() : " + transactionResponse.getTransactionResult());
            Log.d(TAG, "transactionResponse.getTransactonResultDescription() : " + transactionResponse.getTransactonResultDescription());
            Log.d(TAG, "currentTxDataResult.getResponseCode() : " + currentTxDataResult.getResponseCode());
            Log.d(TAG, "currentTxDataResult.getResponseCodeDescription() : " + currentTxDataResult.getResponseCodeDescription());

        }
        // A reversed transaction has RESP_CODE_READER_REVERSE set by
        // onConfirmOrReverseOnlineRequest, so it lands in the else branch even when the switch
        // approved it.
        if (currentTxDataResult.getResponseCode() == TransactionDataResult.RESP_CODE_OK) {
            verifyStatusCard(reader, currentTxDataResult);

        } else {
            setCodeDescription(transactionResponse, currentTxDataResult);
            try {
                // A failed cancel is only logged. The returned result does not change.
                reader.cancel();
                if (buildConfigDebug) {
                    Log.d(TAG, "--> cancel().. ok");
                }
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
        return currentTxDataResult;
    }

    /**
     * Powers the card off after an approved transaction. A nonzero reader result replaces only the
     * description on the result and keeps its response code. A zero result is only logged. An
     * IOException becomes a RuntimeException saying the card was removed, which process does not
     * catch.
     */
    private void verifyStatusCard(AudioReader reader, TransactionDataResult currentTxDataResult) {
        if (buildConfigDebug) {
            Log.d(TAG, "== verifyStatusCard() ==");
        }
        try {
            AudioReader.CardStatusResponse cardStatusResponse = reader.performCardPowerOff();
            if (buildConfigDebug) {
                Log.d(TAG, "Result : " + EMVProcessorHelper.getMessageResultDescription(cardStatusResponse.result));
            }
            // The response code stays RESP_CODE_OK here; the reader's text for its result code
            // overwrites only the description.
            if (cardStatusResponse.result != 0) {
                currentTxDataResult.setResponseCodeDescription(EMVProcessorHelper.getMessageResultDescription(cardStatusResponse.result));

            } else {
                if (cardStatusResponse.isCardAvailable()) {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Card IS available");
                    }
                    if (cardStatusResponse.isCardPowered()) {
                        if (buildConfigDebug) {
                            Log.d(TAG, "Card IS powered");
                        }
                        if (cardStatusResponse.isUnknownProtocol()) {
                            if (buildConfigDebug) {
                                Log.d(TAG, "ProtocolType : unknown");
                            } else if (buildConfigDebug) {
                                Log.d(TAG, "ProtocolType : " + cardStatusResponse.getProtocol());
                            }
                        }
                    } else if (buildConfigDebug) {
                        Log.d(TAG, "Card IS NOT powered");
                    }

                } else if (buildConfigDebug) {
                    Log.d(TAG, "Card IS NOT available");
                }
            }

        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            throw new RuntimeException("La tarjeta fue retirada, no pudo finalizar la transacci\u00f3n");
        }
    }

    /**
     * Accepts the card only when the reset result is 0, the card is available and it is powered.
     * Any other case throws a RuntimeException carrying the reader's description of crr.result.
     * For example, a result of 0 with an unpowered card throws with the description for code 0.
     */
    private void waitForCardAndEMVReset(AudioReader aReader_) {
        if (buildConfigDebug) {
            Log.d(TAG, "== waitForCardAndEMVReset() ==");
        }

        boolean isValidCard = false;
        try {
            /**** Waits for a card to be connected before continue. ****/
            AudioReader.CardResetResponse crr = aReader_.waitForCardAndEMVReset(DEFAULT_WAIT);

            /**** Only a successful reset is checked any further. ****/
            if (crr.result == 0) {

                /**** Otherwise check if the card is available. ****/
                if (buildConfigDebug) {
                    Log.d(TAG, "result : " + EMVProcessorHelper.getMessageResultDescription(crr.result));
                }
                if (crr.isCardAvailable()) {

                    if (buildConfigDebug) {
                        Log.d(TAG, "--> cardAvailable.. ok");
                    }

                    /**** Supported card should be powered to get the pertinent information. ****/
                    if (crr.isCardPowered()) {
                        // The only place that marks the card usable. Every path that skips it
                        // reaches the throw below.
                        isValidCard = true;
                        if (buildConfigDebug) {
                            Log.d(TAG, "--> cardPowered.. ok");


                            /**** Log the protocol reported for the connected card. ****/
                            if (crr.isUnknownProtocol()) {
                                Log.d(TAG, "--> unknown protocol");
                            } else {
                                Log.d(TAG, "--> protocol : " + crr.getProtocol());
                            }
                        }

                        /**** Every card will send an ATR (Answer To Reset), that will give the reader details about the card. ****/
                        if (buildConfigDebug) {
                            Log.d(TAG, "--> atr : " + HexUtil.byteArrayToHexString(crr.atr));
                        }

                        if (buildConfigDebug) {
                            Log.d(TAG, "--> isValidCard : true");
                        }
                    } else {
                        if (buildConfigDebug) {
                            Log.d(TAG, "--> cardPowered.. NOT ok");
                        }
                    }
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "--> cardAvailable.. NOT ok");
                    }

                }
            }
            // Covers both a nonzero reset result and a zero result with a missing or unpowered
            // card.
            if (!isValidCard) {
                /**** Not a usable card, show the error message ****/
                throw new RuntimeException(EMVProcessorHelper.getMessageResultDescription(crr.result));

            }
            // Shown only after a card has passed every check.
            InfiniteReaderImpl.getCurrent().updateDialog("chip correcto..");
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            // The IOException message is logged and replaced by a generic reading error.
            throw new RuntimeException("Error al intentar leer la tarjeta");
        }

    }

    /**
     * Resets the reader's EMV parameters, then loads the fixed TLV block below. Every failure is
     * logged and swallowed, so process goes on to the card wait even when loading failed. A
     * nonzero reset result still moves on to the load using response.maxSize.
     */
    private void loadConfiguration(AudioReader aReader_) {
        if (buildConfigDebug) {
            Log.d(TAG, "== loadConfiguration() ==");
        }
        try {
            EMVProcessor eMVProcessor = new EMVProcessor(aReader_);
            EMVProcessor.ResetParametersResponse response = null;
            response = eMVProcessor.resetParameters();
            if (response.result != 0) {
                Log.w(TAG, "  Result: " + EMVProcessorHelper.getMessageResultDescription(response.result));
            } else {
                /* Show the results of the operation in log. */
                Log.w(TAG, "  Result: " + EMVProcessorHelper.getMessageResultDescription(response.result));
                Log.w(TAG, "  State: " + EMVProcessorHelper.getReaderStateDescription(response.state));
                Log.w(TAG, "  MaxSize: " + response.maxSize);
            }


            // Terminal and application EMV parameters as TLV data.
            byte[] sourceData = HexUtil.hexStringToByteArray("e0 2b 9f 35 01 21 9f 1e 08 38 37 36 35 34 33 32 31 9f 1a 02 04 84 9f 33 03 a0 20 00 9f 40 05 60 00 00 a0 01 5f 2a 02 04 84 5f 36 01 02 e2 32 9f 06 07 a0 00 00 00 04 10 10 9f 09 02 00 02 c2 01 01 c8 05 00 00 00 00 00 c9 05 b0 50 a0 f8 00 ca 05 b0 50 a0 20 00 9f 1b 04 00 00 10 00 9f 35 01 52 e2 32 9f 06 07 a0 00 00 00 04 30 60 9f 09 02 00 02 c2 01 01 c8 05 00 00 00 00 00 c9 05 b0 50 a0 f8 00 ca 05 b0 50 a0 a0 00 9f 1b 04 00 00 10 00 9f 35 01 52 e2 2e 9f 06 07 a0 00 00 00 03 10 10 9f 09 02 00 8c c2 01 01 c8 05 00 10 00 00 00 c9 05 58 40 04 f8 00 ca 05 58 40 00 a8 00 9f 1b 04 00 00 10 00 e2 2e 9f 06 07 a0 00 00 00 03 20 10 9f 09 02 00 8c c2 01 01 c8 05 00 10 00 00 00 c9 05 58 40 04 f8 00 ca 05 58 40 00 a8 00 9f 1b 04 00 00 10 00 e4 03 c1 01 a1", ' ');

            // Passes the reset's maxSize less 9. For a maxSize of 256 that is 247.
            EMVProcessor.LoadParametersResponse loadParamsResponse = eMVProcessor.loadParameters(sourceData, response.maxSize - 9);

            // A failed load returns quietly. The caller gets no sign of it beyond the log.
            if (loadParamsResponse.result != 0) {
                Log.w(TAG, "  Result: " + EMVProcessorHelper.getMessageResultDescription(loadParamsResponse.result));
                return;
            }

            /* Show the results of the operation in log. */
            Log.d(TAG, "  Result: " + EMVProcessorHelper.getMessageResultDescription(loadParamsResponse.result));
            Log.d(TAG, "  State: " + EMVProcessorHelper.getReaderStateDescription(loadParamsResponse.state));
            Log.d(TAG, "  Received: " + loadParamsResponse.dataReceived);

        } catch (AudioReaderException e) {
            // Both exception types end here, so this method itself never throws them on to
            // process.
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Combines the processor's result description with the switch description on a new line,
     * unless the latter is null or the literal text "null". For example, "A" and "B" give "A\nB",
     * while "A" and null give "A".
     */
    private void setCodeDescription(EMVProcessor.TransactionResponse transactionResponse, TransactionDataResult currentTxDataResult) {
        if (buildConfigDebug) {
            Log.d(TAG, "== setCodeDescription() ==");
        }
        String respCodeDescription = transactionResponse.getTransactonResultDescription();
        // The text "null" is checked as well as a real null, so either one leaves only the
        // processor text.
        if (currentTxDataResult.getResponseCodeDescription() != null && !"null".equals(currentTxDataResult.getResponseCodeDescription())) {
            respCodeDescription += "\n" + currentTxDataResult.getResponseCodeDescription();
        }

        if (buildConfigDebug) {
            Log.d(TAG, "--> " + respCodeDescription);
        }
        currentTxDataResult.setResponseCodeDescription(respCodeDescription);
    }

    /* ****** ****** ***** ***** ****** */
    /* DEFINE NESTED CLASSES ...       */
    /* ****** ****** ***** ***** ****** */

    private class EMVProcessorCallbackInfinite implements EMVProcessorCallback {

        /**
         * Kept to choose check-in or purchase, and to give the reader callback the transaction ID
         * on a retry.
         */
        private final TransactionDataRequest request;
        /**
         * Loaded from the request in the constructor, filled with card data in
         * buildTransactionData, and sent to the switch.
         */
        private final TransactionData currentTxData = new TransactionData();
        /**
         * Written by buildTransactionDataResult and, on reversal, by
         * onConfirmOrReverseOnlineRequest. process reads it after the processor returns.
         */
        private final TransactionDataResult result = new TransactionDataResult();

        /**
         * Loads the request into currentTxData at once, because getInitData reads it before the
         * processor starts.
         */
        public EMVProcessorCallbackInfinite(TransactionDataRequest request) {
            this.request = request;
            currentTxData.loadDataFromTransactionDataRequest(this.request);
        }

        public TransactionData getCurrentTxData() {
            return currentTxData;
        }

        public TransactionDataResult getResult() {
            return result;
        }

        @Override
        public byte[] onCardHolderSelectionRequest(byte[] list) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.onCardHolderSelectionRequest() ==");
            }
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public byte[] onPanCheckingRequest(byte[] list) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.onPanCheckingRequest() ==");
            }

            List<BerTlv> resultOnPANChecking = new ArrayList<>();
            resultOnPANChecking.add(EMVProcessorHelper.createTlv(204, "00"));
            return BerTlv.listToByteArray(resultOnPANChecking);
        }

        @Override
        public byte[] onOnlineProcessingRequest(byte[] data) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.onOnlineProcessingRequest() ==");
                Log.d(TAG, "receivedBytes : " + data.length);
            }


            /* ****** ****** ***** ***** ****** */
            /* Build the Transaction Data ...  */
            /* ****** ****** ***** ***** ****** */
            buildTransactionData(data);

            /* ****** ****** ***** ***** ****** */
            /* Perform the Transaction ...     */
            /* ****** ****** ***** ***** ****** */
            InfiniteReaderImpl.getCurrent().updateDialog("Esperando respuesta del Banco..");

            // Must run after buildTransactionData and before the switch call. It may clear track
            // II and set Ez on currentTxData, which is then sent.
            processIfIsChapterX(data);

            MobileResponse response = null;
            // Any operation other than exactly "checkin" is sent as a purchase.
            if (this.request.getOperation().equals("checkin")) {
                response = switchConnector.doCheckin(currentTxData);
            } else {
                response = switchConnector.doPurchase(currentTxData);
            }

            /* ****** ****** ***** ***** ****** */
            /* Prepare / Define Return Data ... */
            /* ****** ****** ***** ***** ****** */
            buildTransactionDataResult(response);

            /* ****** ****** ***** ***** ****** */
            /* Is Broken Transaction ?         */
            /* ****** ****** ***** ***** ****** */
            if (result.getResponseCode() == TransactionDataResult.RESP_CODE_CONEXION_ERROR) {
                // A connection error asks the reader callback for the transaction's fate. Only an
                // OK answer replaces the response. Otherwise the switch response that caused the
                // connection error is encoded, and result keeps that code.
                InfiniteReaderImpl.getCurrent().updateDialog("Reintentando..");
                /**** ****** **** *** *** ** *
                 * Process Broken Transaction *
                 ** * *** *** **** ****** ****/
                TransactionDataResult onBrokenTResult = m_readerCallback.onBrokenTransaction(request.getTransactionID());
                /* ****** ****** ***** ***** ****** */
                if (onBrokenTResult.getResponseCode() == TransactionDataResult.RESP_CODE_OK) {
                    // This helper calls buildTransactionDataResult itself, so result is rebuilt
                    // from the recovered answer.
                    response = processMobileResponseFromOnBrokenT(onBrokenTResult);
                }
            }

            /* ****** ****** ***** ***** ****** */
            /* Prepare / Define Return Data ... */
            /* ****** ****** ***** ***** ****** */
            return buildResultForEMVProcessor(response);
        }

        @Override
        public void onConfirmOrReverseOnlineRequest(byte[] list) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.onConfirmOrReverseOnlineRequest() ==");
            }
            int transactionResult = EMVProcessorHelper.decodeInt(BerTlv.find(list, 203).getValue());
            if (buildConfigDebug) {
                Log.d(TAG, "<-- transactionResult : " + transactionResult);
            }
            boolean reverse = true;
            if (transactionResult == 1 ||
                    transactionResult == 129 ||
                    transactionResult == 0 ||
                    result.getResponseCode() == -1) {
                reverse = false;
            }

            if (reverse) {
                if (buildConfigDebug) {
                    Log.d(TAG, "--> reverse? true");
                }
                // The ID and amount are written again so a reversed result carries them even if
                // the online step never filled them.
                result.setTransactionID(currentTxData.getTransactionID());
                result.setAmount(currentTxData.getAmount());
                result.setResponseCode(TransactionDataResult.RESP_CODE_READER_REVERSE);
                result.setResponseCodeDescription("El lector solicit\u00f3 que sea REVERSADA");
            } else {
                // Nothing is sent on this path, and result keeps what the online step wrote.
                Log.d(TAG, "By Business Rules, Confirm is not need it!!");
            }
        }

        /* ****** ****** ***** ***** ****** */
        /* Auxiliary Functions ...         */
        /* ****** ****** ***** ***** ****** */

        private void buildTransactionData(byte[] data) {

            // Copies each card TLV into currentTxData as a hex string, next to fixed terminal
            // values and entry mode 2. Each find result is dereferenced right away, so the data is
            // expected to carry every tag listed.
            if (CardTypeProcessorICC.this.buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.buildTransactionData() ==");
            }

            currentTxData.setPosEntryMode(2);
            currentTxData.setTerminalType(GenericReader.TERMINAL_TYPE);
            currentTxData.setTransactionCurrencyCode(GenericReader.CURRENCY_CODE_SUPPORTED);
            currentTxData.setTerminalCountryCode(GenericReader.TERMINAL_COUNTRY_CODE);
            currentTxData.setRawPAN(BerTlv.find(data, EMVTags.TAG_5A_PAN).getValueAsHexString());
            currentTxData.setDedicatedFileName(BerTlv.find(data, EMVTags.TAG_84_DF_NAME).getValueAsHexString());
            currentTxData.setAppCryptogram(BerTlv.find(data, EMVTags.TAG_9F26_APP_CRYPTOGRAM).getValueAsHexString());
            currentTxData.setCryptoInfoData(BerTlv.find(data, EMVTags.TAG_9F27_CRYPT_INFO_DATA).getValueAsHexString());
            currentTxData.setApplicationTransactionCounter(BerTlv.find(data, EMVTags.TAG_9F36_ATC).getValueAsHexString());
            currentTxData.setApplicationInterchangeProfile(BerTlv.find(data, EMVTags.TAG_82_AIP).getValueAsHexString());
            currentTxData.setUnpredictableNumber(BerTlv.find(data, EMVTags.TAG_9F37_UNPREDICTABLE_NUMBER).getValueAsHexString());
            currentTxData.setTerminalVerificationResult(BerTlv.find(data, EMVTags.TAG_95_TVR).getValueAsHexString());
            currentTxData.setIssuerApplicationData(BerTlv.find(data, EMVTags.TAG_9F10_ISSUER_APP_DAT).getValueAsHexString());
            currentTxData.setPanSequenceNumber(BerTlv.find(data, EMVTags.TAG_5F34_PAN_SEQUENCE_NUMBER).getValueAsHexString());
            currentTxData.setCVMResults(BerTlv.find(data, EMVTags.TAG_9F34_CH_VERIF_METHOD_RESULT).getValueAsHexString());
            currentTxData.setTrackII(BerTlv.find(data, EMVTags.TAG_57_TRACK2_EQUIVALENT_DATA).getValueAsHexString());
            // Kept apart from currentTxData because the token step clears track II there but still
            // passes the raw value to getTokens.
            tk2 = BerTlv.find(data, EMVTags.TAG_57_TRACK2_EQUIVALENT_DATA).getValueAsHexString();
            // The cardholder name is turned from hex into text; every other field stays hex.
            currentTxData.setCardHolderName(StringUtils.convertHexToString(BerTlv.find(data, EMVTags.TAG_5F20_CARDHOLDER_NAME).getValueAsHexString()));
            currentTxData.setExpirationDate(BerTlv.find(data, EMVTags.TAG_5F24_EXPIRY_DATE).getValueAsHexString());

            if (CardTypeProcessorICC.this.buildConfigDebug) {
                Log.d(TAG, currentTxData.toString());
            }
        }

        private byte[] buildResultForEMVProcessor(MobileResponse response) {
            // For example, code -2 gives tag 199 "0002" followed by 8A "0000". An OK code with
            // issuer data set gives 199 "0000", then tag 91, then 8A "3030".
            if (CardTypeProcessorICC.this.buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.buildResult() ==");
                Log.d(TAG, "response : " + response);
            }

            List<BerTlv> resultForEMVProcessor = new ArrayList<>();
            if (response.getResponseCode() == TransactionDataResult.RESP_CODE_OK) {
                resultForEMVProcessor.add(EMVProcessorHelper.createTlv(199, EMV_OL_SUCCESS_TC));

                /* ****** ****** ***** ***** ****** */
                /* Issuer Authentication Data      */
                /* ****** ****** ***** ***** ****** */
                if (isSetIAD(response)) {
                    setIssuerAuthenticationData(resultForEMVProcessor, response);
                }

            } else {
                // Only -1 and -2 have their own values. Any other non-OK code, the connection
                // error included, is sent as the last one.
                switch (response.getResponseCode()) {
                    case -1:
                        resultForEMVProcessor.add(EMVProcessorHelper.createTlv(199, EMV_OL_SUCCESS_AAC));
                        break;
                    case -2:
                        resultForEMVProcessor.add(EMVProcessorHelper.createTlv(199, EMV_OL_FAILED));
                        break;

                    default:
                        resultForEMVProcessor.add(EMVProcessorHelper.createTlv(199, EMV_OL_INVALID));
                        break;
                }
            }

            // Tag 8A depends only on whether the response code is OK. Every non-OK code gets the
            // same value.
            resultForEMVProcessor.add(EMVProcessorHelper.createTlv(EMVTags.TAG_8A_AUTH_RESP_CODE, response.getResponseCode() == TransactionDataResult.RESP_CODE_OK ? VALUE_TAG8A_OK : VALUE_TAG8A_NOT_OK));

            // The TLVs are serialized in the order added.
            return BerTlv.listToByteArray(resultForEMVProcessor);
        }

        private boolean isSetIAD(MobileResponse response) {
            // Returns false only for exactly the empty string. Any other value, null included,
            // counts as set.
            boolean retval = true;

            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.isSetIAD() ==");
                Log.d(TAG, "--> " + !"".equals(response.getIssuerAuthenticationData()));
            }
            retval = "".equals(response.getIssuerAuthenticationData()) ? false : retval;
            return retval;
        }

        private void setIssuerAuthenticationData(List<BerTlv> resultForEMVProcessor, MobileResponse response) {
            // Adds tag 91 after tag 199 and before tag 8A in the encoded answer.
            Log.d(TAG, "== EMVProcessorCallbackInfinite.setSecondCryptogram() ==");

            // Takes the 32 characters after a 4-character prefix and drops every 'N'. For example,
            // 4 prefix characters, then 20 hex digits, then 12 'N' gives the 20 hex digits, which
            // is 10 bytes for tag 91. A value shorter than 36 characters throws
            // StringIndexOutOfBoundsException.
            String issuerAuthenticationData = response.getIssuerAuthenticationData().substring(4, 4 + 32).replaceAll("N", "");

            resultForEMVProcessor.add(EMVProcessorHelper.createTlv(EMVTags.TAG_91_ISSUER_AUTH_DAT, issuerAuthenticationData));
        }

        private void buildTransactionDataResult(MobileResponse response) {
            // Copies card and request fields into result, then the response code. Only the branch
            // taken writes its own fields, so fields from the other branch keep whatever an
            // earlier call on this same result set. It runs twice when a connection error is
            // recovered.
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.buildTransactionDataResult() ==");
            }

            result.setAmount(currentTxData.getAmount());
            result.setCardHolderName(currentTxData.getCardHolderName());
            result.setFeeAmount(currentTxData.getFeeAmount());
            result.setMaskedPAN(currentTxData.getMaskedPAN());
            result.setPosEntryMode(currentTxData.getPosEntryMode());
            result.setTransactionID(currentTxData.getTransactionID());
            result.setARQC(currentTxData.getAppCryptogram());
            // Always false here, since this path handles only chip reads.
            result.setSwiped(false);
            result.setExpirationDate(currentTxData.getExpirationDateEx());
            result.setAID(currentTxData.getAID());

            result.setResponseCode(response.getResponseCode());
            if (result.getResponseCode() == TransactionDataResult.RESP_CODE_OK) {
                InfiniteReaderImpl.getCurrent().updateDialog("APROBADA");
                PrintingInfo info = new PrintingInfo();
                // On the OK path the description holds JSON, which is parsed for the printing
                // fields.
                info.fromJSON(response.getDescription());
                result.setAuthorizationNumber(response.getAuthorizationNumber());
                result.setIssuerName(info.getIssuerName());
                result.setTracingNumber(info.getTracingNumber());
                result.setProductName(info.getProductName());
                result.setProductType(info.getProductType());
                result.setBatNumberInternal(info.getBatNumberInternal());
            } else {
                InfiniteReaderImpl.getCurrent().updateDialog("RECHAZADA");
                // On a decline the description is stored as text without parsing.
                result.setResponseCodeDescription(response.getDescription());
            }
        }

        private MobileResponse processMobileResponseFromOnBrokenT(TransactionDataResult onBrokenTResult_) {
            // Turns the reader callback's answer into a MobileResponse. For an OK answer, the
            // first entry with status "APROBADA" gives its printing info and authorization number.
            // Any other status gives code -1 with the status as the description. A non-OK answer
            // keeps its code and text. The result is then rebuilt.
            if (buildConfigDebug) {
                Log.d(TAG, "== .processMobileResponseFromOnBrokenT() ==");
            }
            MobileResponse retval = new MobileResponse();
            retval.setResponseCode(onBrokenTResult_.getResponseCode());
            if (retval.getResponseCode() == TransactionDataResult.RESP_CODE_OK) {
                AuthDetailList ls = new AuthDetailList();
                ls.fromJSON(onBrokenTResult_.getResponseCodeDescription());
                if (ls.getOrderedList().size() > 0) {
                    // The entry is looked up by the key "1" in the map, while the size check is
                    // done on the ordered list.
                    AuthDetail ad = (AuthDetail) ls.getList().get("1");

                    if ("APROBADA".equals(ad.getStatusDescription())) {
                        retval.setDescription(ad.getPrintingInfo());
                        retval.setAuthorizationNumber(ad.getAuthorizationNumber());
                    } else {
                        retval.setDescription(ad.getStatusDescription());
                        // With -1, buildResultForEMVProcessor sends "0001", and
                        // onConfirmOrReverseOnlineRequest never marks a reversal.
                        retval.setResponseCode(-1);
                    }
                }

            } else {
                retval.setDescription(onBrokenTResult_.getResponseCodeDescription());
            }
            buildTransactionDataResult(retval);
            return retval;
        }

        private void processIfIsChapterX(byte[] data) {
            // Runs only when SHAUtils.bCapx is set. It then asks SHAUtils for tokens built from
            // serial, ctx and tk2, assembles the EZ and ES strings, stores them as Ez and clears
            // track II. Otherwise Ez is set empty.
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.processIfIsChapterX() ==");
                Log.d(TAG, "bCapX --> " + SHAUtils.bCapx);
            }
            if (SHAUtils.bCapx) {

                try {
                    SHAUtils sha = new SHAUtils(serial,ctx, 2);

                    Map<String,String> dataResp = sha.getTokens(ctx, serial, "infinite", tk2, "");



                    if (data != null) {
                        // The serial is prefixed and left-padded with '0' to 20 characters, and a
                        // KSN entry in the response replaces it.
                        String serkey = sha.LPad("53460144" + serial, 20, '0');
                        String numswipes = "0";
                        String numErrs = "0";
                        // Each entry missing from the token map keeps its default: the key above
                        // and "0" for both counters.
                        if(dataResp.get("KSN") != null)
                            serkey = dataResp.get("KSN");
                        if(dataResp.get("NSWP") != null)
                            numswipes = dataResp.get("NSWP");
                        if (dataResp.get("NBADS") != null)
                            numErrs = dataResp.get("NBADS");
                        if (dataResp.get("EZ") != null)
                            currentTxData.setEz(dataResp.get("EZ"));
                        if (dataResp.get("CRCEZ") != null)
                            currentTxData.setCrcez(dataResp.get("CRCEZ"));

                        // The swipe count is right-padded with '0' to 7 characters and the error
                        // count to 2. substring(12) keeps the masked PAN from index 12 on, so a
                        // 16-character masked PAN gives its last four.
                        String ez = "! EZ00098 " + serkey + sha.RPad("" + numswipes,7,'0') + sha.RPad("" + numErrs,2,'0') + "105" + dataResp.get("LT") + "0000" + dataResp.get("EZ") + currentTxData.getMaskedPAN().substring(12) + dataResp.get("CRCEZ");
                        // Track II is blanked so the switch call carries the token string and no
                        // raw track data.
                        currentTxData.setTrackII("");
                        // The ES token uses SHAUtils parameters 2 and 3, with "IDTSF" plus the
                        // serial left-padded with spaces to 20.
                        String tokenES =  "! ES00060 " + sha.getParams(2) + sha.LPad("IDTSF" + serial,20,' ') + sha.getParams(3) +"0";
                        currentTxData.setTrackII("");
                        Log.d(TAG, "Token EZ:" + ez + tokenES);
                        // Replaces any Ez set from the token map with the full EZ and ES
                        // concatenation.
                        currentTxData.setEz(ez + tokenES);
                    }

                } catch (Exception e) {
                    // Any failure is logged and stops the online request, so nothing is sent to
                    // the switch without complete protected data.
                    e.printStackTrace();
                    Log.d(TAG, "Error en el crifrado capX" + e.getMessage());
                    throw new RuntimeException("Error al proteger los datos de la tarjeta. Reintente");
                }
            } else {
                // Set explicitly, so a non-protected transaction always goes out with an empty Ez.
                currentTxData.setEz("");
            }
        }
    }
}
