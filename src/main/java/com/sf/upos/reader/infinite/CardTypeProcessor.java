package com.sf.upos.reader.infinite;

import com.mirivo.audioreader.AudioReader;
import com.sf.connectors.ISwitchConnector;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;

/**
 * Runs one card transaction of a kind (chip: CardTypeProcessorICC) on the Infinite reader.
 */
abstract class CardTypeProcessor {

    protected boolean buildConfigDebug;

    public abstract TransactionDataResult process(ISwitchConnector switchConnector, AudioReader reader, TransactionDataRequest request, HALReaderCallback callback);
}
