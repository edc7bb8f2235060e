package com.sf.connectors;

import android.util.Log;

import java.util.HashMap;

public class ConnectorMngr {
	//Constants
	public final static String CONNECTOR_ID_MTT = "mtt";
	public final static String CONNECTOR_ID_MTT_TLV = "mtt_tlv";
	
	private static boolean buildConfigDebug;
	private final static String TAG = ConnectorMngr.class.getSimpleName();
	private final static HashMap<String, ISwitchConnector> connectorsById;
	
	static{
		connectorsById = new HashMap<String, ISwitchConnector>();
		connectorsById.put(CONNECTOR_ID_MTT, new MTTConnector());
		connectorsById.put(CONNECTOR_ID_MTT_TLV, new MTTConnectorTLV());
	}
	
	/**
	 * Use to enable or disable logs
	 * @param buildConfigDebug
	 */
	public static void setBuildConfigDebug(boolean buildConfigDebug) {
		ConnectorMngr.buildConfigDebug = buildConfigDebug;
		for (ISwitchConnector connector : connectorsById.values()){
			connector.setBuildConfigDebug(buildConfigDebug);
		}
	}

	/**
	 * Return connector by its ID
	 * @param connectorID
	 * @return the connector, or null if none is registered for the ID
	 */
	public static ISwitchConnector getConnectorByID(String connectorID){
		if (buildConfigDebug){
			Log.d(TAG, "== getConnectorByID() ==");
			Log.d(TAG, "<-- connectorID "+connectorID);
			Log.d(TAG, "--- exists ? "+connectorsById.containsKey(connectorID));
		}
		return connectorsById.get(connectorID);
	}
}
