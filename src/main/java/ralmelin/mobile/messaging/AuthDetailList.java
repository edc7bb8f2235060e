/*
 * Holds AuthDetail records in two maps at once. A Hashtable indexed by "1", "2", … in insertion
 * order is used for serialization. A TreeMap keyed by the negated transaction time gives
 * newest-first order. Add fills both maps, and fromJSON rebuilds them through Add from a single
 * "ht" string of item JSON joined by "|".
 */
package ralmelin.mobile.messaging;

import java.util.Hashtable;
import java.util.TreeMap;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class AuthDetailList extends Message implements JSONAble{

	private final String HASH_TABLE = "ht";
	private final String LIST_SEPARATOR = "|";
    private  Hashtable ht = null;
	private TreeMap<Long,AuthDetail> orderedList = null;
	
	public AuthDetailList() {
		ht = new Hashtable();
		orderedList = new TreeMap<Long, AuthDetail>();
	}
    @Deprecated
    public  Hashtable getList() { return ht; }
	public TreeMap getOrderedList(){
		return orderedList;
	}
	
	/**
	 * The date must be set, or getTime throws. Two details with the same time share one TreeMap
	 * key, so the later one replaces the earlier there while the Hashtable keeps both; three adds
	 * at equal times give size 3 in ht but 1 in orderedList.
	 */
	public void Add(AuthDetail authDetail){
		ht.put(String.valueOf(ht.size() + 1),authDetail);
		// negated time as key so the newest transaction comes first
		orderedList.put(authDetail.getDateTransaction().getTime()*-1, authDetail);
	}
   
	/**
	 * Joins each detail's JSON with "|", in the order of the numeric keys, "1" first.
	 */
	private String getSerializedHashtable(){
		int size = ht.size();
		int i = 1;
		String serializedHT = "";
		
		while (i <= size) {
			
			AuthDetail authDetail; 
			
			try{
				authDetail = (AuthDetail) ht.get(String.valueOf(i));
			}catch (ClassCastException ex) {
				authDetail = null;
				System.out.println("error casting authDetail " + ex.toString());
			}
			i++;
			
			if(authDetail != null){
				// Parsing splits on "|" only outside JSON string values, so a field value of a
				// detail may contain "|".
				serializedHT += (authDetail.toJSON()) + (i <= size ? LIST_SEPARATOR : "");
				
			}
		}
		return serializedHT;
	}
    
    @Override
	public String toJSON() {
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(HASH_TABLE, getSerializedHashtable());
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return jsonObject.toString();
	}
	
	@Override		
	public void fromJSON(String jsonString) {
		try {
			// Both maps are replaced before parsing, so fromJSON discards earlier contents;
			// without an "ht" key the list ends empty.
			ht = new Hashtable();
			orderedList = new TreeMap<Long, AuthDetail>();
			JSONObject jsonObject = new JSONObject(jsonString);
			if(jsonObject.has(HASH_TABLE)) unserializedHashTable(jsonObject);
			
		}catch(JSONException e){
			throw new IllegalArgumentException(e.getMessage());
		}catch (Exception e) {
			 throw new RuntimeException("AuthDetailList.UnserializedException " + e.getMessage());
		}
	}
	
	private void unserializedHashTable(JSONObject jsonObjectList) throws JSONException{
		String serializedHT = jsonObjectList.getString(HASH_TABLE);
		
		for(String jsonString : SummaryAuthDetailList.splitItems(serializedHT)){
			
			AuthDetail authDetail = new AuthDetail();
			authDetail.fromJSON(jsonString);
			
			// Add renumbers the index keys from 1 in item order.
			Add(authDetail);
		}
	}
	
	/**
	 * Counts the Hashtable entries, which can exceed orderedList's size when times repeat.
	 */
	public String toString(){
		return "elements : "+String.valueOf(ht.size());
	}

}
