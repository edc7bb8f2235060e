package com.sf.upos.reader;

import com.sf.connectors.ISwitchConnector;

/**
 * ReaderMngr casts every registered reader to this class, so each implementation must extend it.
 */
public class GenericReader {
	
	public static final String TERMINAL_COUNTRY_CODE = "0484";
	public static final String CURRENCY_CODE_SUPPORTED = "0484";
	public static final String TERMINAL_TYPE = "21";
	
	/**
	 * getVersion is final, so every reader reports this same value.
	 */
	private static final String version = "1.0";
	
	protected boolean buildConfigDebug;
	
	// connector module for logical operations associated with the switch (EMV Tags and cryptogram for Chip Interface)
	protected ISwitchConnector switchConnector; 
	
	public ISwitchConnector getSwitchConnector() {
		return switchConnector;
	}

	public void setSwitchConnector(ISwitchConnector _switchConnector) {
		switchConnector = _switchConnector;
	}
	
	// must be implemented by child class
	public boolean register() { return false; }
	
	public final String getVersion() {
		return version;
	}

	public void setBuildConfigDebug(boolean _b) {
		buildConfigDebug = _b;
	}
}
