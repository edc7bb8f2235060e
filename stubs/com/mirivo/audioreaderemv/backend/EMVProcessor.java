/*
 * Stand-in for the Mirivo reader's EMV processor (device SDK, not served). It keeps the loaded
 * terminal/AID parameters in the reader, selects the card's application against them, asks the
 * terminal for the PAN check and the online authorisation, completes with the host's answer and
 * reports the outcome (tag CB): 0 approved, 1 declined, 129 declined without a host answer,
 * 2 card removed before completion.
 */
package com.mirivo.audioreaderemv.backend;

import com.mirivo.audioreader.AudioReader;
import com.mirivo.audioreader.AudioReaderException;
import com.mirivo.audioreaderemv.tlv.BerTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class EMVProcessor {

	private static final int MAX_SIZE = 256;
	/** The reader's parameter memory, kept between sessions. */
	private static byte[] parameters;
	private static ByteArrayOutputStream loading;

	private final AudioReader reader;

	public EMVProcessor(AudioReader reader) {
		this.reader = reader;
	}

	public ResetParametersResponse resetParameters() throws IOException, AudioReaderException {
		synchronized (EMVProcessor.class) {
			parameters = null;
			loading = new ByteArrayOutputStream();
		}
		ResetParametersResponse r = new ResetParametersResponse();
		r.state = ReaderState.CONFIGURATION_IN_PROGRESS;
		r.maxSize = MAX_SIZE;
		return r;
	}

	/** Sends data in blocks of maxBlock bytes; the reader takes it once it parses as parameters. */
	public LoadParametersResponse loadParameters(byte[] data, int maxBlock) throws IOException, AudioReaderException {
		LoadParametersResponse r = new LoadParametersResponse();
		synchronized (EMVProcessor.class) {
			if (loading == null || maxBlock <= 0) throw new AudioReaderException("Parametros no reiniciados");
			for (int i = 0; i < data.length; i += maxBlock) {
				loading.write(data, i, Math.min(maxBlock, data.length - i));
				r.dataReceived += Math.min(maxBlock, data.length - i);
			}
			byte[] all = loading.toByteArray();
			try {
				if (BerTlv.find(all, 0xE0) == null || BerTlv.find(all, 0xE2) == null)
					throw new AudioReaderException("Parametros EMV incompletos");
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new AudioReaderException("Parametros EMV mal formados");
			}
			parameters = all;
			loading = null;
		}
		r.state = ReaderState.IDLE;
		return r;
	}

	public TransactionResponse initEMVProcessing(byte[] initTlvs, EMVProcessorCallback callback) throws IOException {
		if (parameters == null) return new TransactionResponse(4, "Lector sin parametros EMV");
		byte[] card = reader.readCardData();
		BerTlv aid = BerTlv.find(card, 0x84);
		byte[] app = aid == null ? null : selectApplication(aid.getValueAsHexString());
		if (app == null) return new TransactionResponse(5, "Aplicacion no soportada");

		byte[] cc = callback.onPanCheckingRequest(BerTlv.find(card, 0x5A).toByteArray());
		if (BerTlv.find(cc, 0xCC) == null || BerTlv.find(cc, 0xCC).getValue()[0] != 0)
			return complete(callback, 1, "PAN rechazado");

		// card data, then the terminal's: from the parameters, the init data and its own checks
		ByteArrayOutputStream online = new ByteArrayOutputStream();
		online.write(card);
		for (int tag : new int[]{0x9F1A, 0x5F2A, 0x9F33, 0x9F35}) {
			BerTlv p = BerTlv.find(parameters, tag);
			if (p != null) online.write(p.toByteArray());
		}
		online.write(initTlvs);
		byte[] un = new byte[4];
		new SecureRandom().nextBytes(un);
		online.write(new BerTlv(0x9F37, un).toByteArray());
		online.write(new BerTlv(0x95, new byte[5]).toByteArray());
		online.write(new BerTlv(0x9F34, new byte[]{0x1E, 0x03, 0x00}).toByteArray()); // signature

		byte[] answer = callback.onOnlineProcessingRequest(online.toByteArray());
		BerTlv c7 = BerTlv.find(answer, 0xC7);
		BerTlv arc = BerTlv.find(answer, 0x8A);
		if (c7 == null || c7.getValueAsHexString().equals("0002")) return complete(callback, 129, "Sin respuesta del banco");
		if (!reader.isCardPresent()) return complete(callback, 2, "Tarjeta retirada");
		if (c7.getValueAsHexString().equals("0000") && arc != null && arc.getValueAsHexString().equals("3030"))
			return complete(callback, 0, "Aprobada");
		return complete(callback, 1, "Declinada");
	}

	/** The AID block of the parameters whose 9F06 the card's AID begins with. */
	private byte[] selectApplication(String cardAid) {
		List<BerTlv> blocks = new ArrayList<>();
		for (BerTlv t : BerTlv.parse(parameters))
			if (t.getTag() == 0xE2) blocks.add(t);
		for (BerTlv block : blocks) {
			BerTlv termAid = BerTlv.find(block.getValue(), 0x9F06);
			if (termAid != null && cardAid.startsWith(termAid.getValueAsHexString())) return block.getValue();
		}
		return null;
	}

	private TransactionResponse complete(EMVProcessorCallback callback, int result, String description) {
		callback.onConfirmOrReverseOnlineRequest(new BerTlv(0xCB, new byte[]{(byte) result}).toByteArray());
		return new TransactionResponse(result, description);
	}

	public static class ResetParametersResponse {
		public int result;
		public int state;
		public int maxSize;
	}

	public static class LoadParametersResponse {
		public int result;
		public int state;
		public int dataReceived;
	}

	public static class TransactionResponse {
		private final int result;
		private final String description;

		TransactionResponse(int result, String description) {
			this.result = result;
			this.description = description;
		}

		public int getTransactionResult() {
			return result;
		}

		public String getTransactonResultDescription() {
			return description;
		}
	}
}
