/*
 * Keeps a fixed registry of card-reader implementations keyed by the HW_ names, filled once in the
 * static initializer, which also gives each reader its switch connector. Callers fetch a reader by
 * name through getReader or let identifyConnectedReader probe each one with test.
 * setBuildConfigDebug spreads the debug flag to every reader and its connector, and the flag also
 * gates this class's logging.
 */
package com.sf.upos.reader;

import android.app.Activity;
import android.util.Log;

import com.sf.connectors.ConnectorMngr;
import com.sf.upos.reader.idtech.IDTechHALReaderImpl;
import com.sf.upos.reader.infinite.InfiniteReaderImpl;
import com.sf.upos.reader.walker.WalkerHALReaderImpl;

import java.util.HashMap;
import java.util.Iterator;

public class ReaderMngr {
	
	public final static String DEFAULT_READER = "DefaultReader";
	
	public final static String HW_INFINITE = "infinite";
	public final static String HW_IDTECH = "idtech";
	public final static String HW_WALKER = "walker";
	public final static String HW_IDTECH_USB = "idtech_usb";
	
	private static final String TAG = ReaderMngr.class.getSimpleName();
	
	private static boolean buildConfigDebug;
	
	/**
	 * Written only by the static initializer, so every caller gets the same shared reader
	 * instances.
	 */
	private static final HashMap<String,IHALReader> hmReader = new HashMap<String,IHALReader>();
	
	static{
		hmReader.put(HW_INFINITE, new InfiniteReaderImpl());
		hmReader.put(HW_IDTECH, new IDTechHALReaderImpl(IDTechHALReaderImpl.ConnectionType.AUDIO));
		hmReader.put(HW_IDTECH_USB, new IDTechHALReaderImpl(IDTechHALReaderImpl.ConnectionType.USB));
		hmReader.put(HW_WALKER, new WalkerHALReaderImpl());
		
		// set individual switchConnector to each reader implementation
		((GenericReader)hmReader.get(HW_INFINITE)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt"));
		((GenericReader)hmReader.get(HW_IDTECH)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt"));
		((GenericReader)hmReader.get(HW_IDTECH_USB)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt"));
		((GenericReader)hmReader.get(HW_WALKER)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt_tlv"));
	};
	
	/**
	 * Every registered reader must extend GenericReader and already hold a connector, or the casts
	 * and calls here throw.
	 */
	public static void setBuildConfigDebug(boolean _b) {
		buildConfigDebug = _b;
		for(IHALReader rh:hmReader.values()) {
			rh.setBuildConfigDebug(_b);
			((GenericReader)rh).setBuildConfigDebug(_b);
			((GenericReader)rh).getSwitchConnector().setBuildConfigDebug(_b);
		}
			
	}

	/**
	 * Readers are probed in HashMap order, not insertion order, with a null callback; the first
	 * whose test returns true wins, and null means none answered.
	 */
	public static IHALReader identifyConnectedReader(Activity thisActivity,int rawXmlID){
		
		if(buildConfigDebug)	Log.d(TAG,"== identifyConnectedReader() ==");
		
		IHALReader selectedReader = null;
		Iterator<IHALReader> iReader = hmReader.values().iterator();
		IHALReader currentReader;
		while(iReader.hasNext()){
			currentReader = iReader.next();
			if(currentReader.test(thisActivity,rawXmlID, null)){
				
				selectedReader = currentReader;
				break;
			}
		}
		
		return selectedReader;
	}
	
	/*
	 * retrieves the instance of the reader implementation associated with the
	 * specified reader name
	 */
	public static IHALReader getReader(String readerName){
		
		// Unknown or null names give null.
		if(hmReader.containsKey(readerName))
			return hmReader.get(readerName);
		else
			return null;

	}
}
