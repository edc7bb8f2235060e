package com.sf.connectors;

import com.sf.upos.reader.TransactionData;

import ralmelin.mobile.messaging.MessageFactory;

/**
 * Connector "mtt_tlv": as "mtt", but the purchase carries the EMV data as one TLV string and the
 * swiped tracks as the reader encrypted them (msr1-3).
 */
public class MTTConnectorTLV extends MTTConnector {

	/**
	 * The purchase request with the EMV data as TLV (type 46).
	 */
	@Override
	protected String getPurchaseMessage(TransactionData td) {
		return MessageFactory.getPurchaseMessageTLV(getAmount(td.getAmount()), getAmount(td.getFeeAmount()),
				td.getPosEntryMode(), td.getUser(), td.getLatitud(), td.getLongitud(), td.getTransactionID(),
				td.getTransactionCurrencyCode(), 0, 1, 0, "1", td.getCVV(), td.getReference1(), td.getReference2(),
				td.getTlv(), td.getMsr1(), td.getMsr2(), td.getMsr3());
	}
}
