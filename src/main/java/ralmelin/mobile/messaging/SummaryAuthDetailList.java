/*
 * Gathers SummaryAuthDetail items in a map keyed by a running count and sends them as one JSON
 * object. Its "ht" value is the items' JSON texts joined by "|". toJSON empties the map while
 * serializing, so the same list serializes its items only once. fromJSON replaces the map, splits
 * the joined text with splitItems and rebuilds each item through SummaryAuthDetail.fromJSON and
 * Add.
 */
package ralmelin.mobile.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class SummaryAuthDetailList extends Message implements JSONAble{
	private final String HASH_TABLE = "ht";
	private final String LIST_SEPARATOR = "|";
	/**
	 * Keys are "1", "2", ... from Add; HashMap iteration ignores them, so serialized order can
	 * differ from insertion order.
	 */
	private HashMap<String, SummaryAuthDetail> hm = null;

	public SummaryAuthDetailList() {
		hm = new HashMap<String, SummaryAuthDetail>();
	}

	public HashMap<String, SummaryAuthDetail> getList() {
		return hm;
	}

	public void Add(SummaryAuthDetail summaryAuthDetail) {
		// The key is size + 1, e.g. a third Add on a two-entry map uses "3".
		hm.put(String.valueOf(hm.size() + 1), summaryAuthDetail);
	}

	public String getSerializedHashMap() {
		  Iterator<Map.Entry<String, SummaryAuthDetail>> it = hm.entrySet().iterator();
		  String serializedHm = "";
		  while (it.hasNext()) {
			  SummaryAuthDetail summaryAuthDetail = null;
		      Map.Entry<String, SummaryAuthDetail> pairs = it.next();
		      try{
		    	  summaryAuthDetail = pairs.getValue();
		      }
		      catch(Exception e){
		    	  throw new RuntimeException("Couldn't be posible Cast SummaryAuthDetail");
		      }
		      // The bar goes in only when another entry follows, so three items give A|B|C with no
		      // trailing bar.
		      if(summaryAuthDetail != null )
		    	  serializedHm += summaryAuthDetail.toJSON() + (it.hasNext()?LIST_SEPARATOR:"");
		      // serializing empties the map
		      it.remove();
		  }
		  return serializedHm;
	}
	
	public String toJSON(){
		JSONObject jsonObject = new JSONObject();
		try{			
			jsonObject.put(HASH_TABLE, getSerializedHashMap());
		}
		catch(Exception e){
			System.out.println(e.getMessage());
		}
		return jsonObject.toString();

	}
	
	public void fromJSON(String strMessage){
		JSONObject jsonObject = null;
		try{			
			hm = new HashMap<String, SummaryAuthDetail>();
			jsonObject = new JSONObject(strMessage);
			if(jsonObject.has(HASH_TABLE))
				unserializedHashMap(jsonObject);
		}
		catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		catch(Exception e){
			// Any other failure, such as an item missing a required field, is wrapped with this
			// prefix. The map then keeps the items parsed before the failure.
			throw new RuntimeException("AuthDetailList.UnserializedException "+e.getMessage());
		}
		
	}
	
	private void unserializedHashMap(JSONObject jsonObjectList) throws JSONException {
		String jsonString = null;
		SummaryAuthDetail summaryAuthDetail  = null;
		
		String serializedHT = jsonObjectList.getString(HASH_TABLE);
		for(String item : splitItems(serializedHT)){
			jsonString = item;
			summaryAuthDetail = new SummaryAuthDetail();
			summaryAuthDetail.fromJSON(jsonString);
			Add(summaryAuthDetail);
		}
	}
	
	/**
	 * Items are split on "|" only outside JSON string values, so a detail's text may contain
	 * that character, e.g. in its status. Empty pieces are skipped.
	 */
	static List<String> splitItems(String serializedHT){
		List<String> items = new ArrayList<String>();
		boolean inString = false;
		int start = 0;
		// The loop runs one step past the end and treats it as a virtual "|", so the last piece is
		// flushed by the same branch.
		for(int i = 0; i <= serializedHT.length(); i++){
			char c = i < serializedHT.length() ? serializedHT.charAt(i) : '|';
			if(inString){
				// A backslash skips the next character, so an escaped quote does not close the
				// string. For example {"st":"a\"|b"} stays whole.
				if(c == '\\') i++;
				else if(c == '"') inString = false;
			}
			else if(c == '"') inString = true;
			else if(c == '|'){
				// Empty pieces, as from "A||B" or an empty "ht", add nothing.
				if(i > start) items.add(serializedHT.substring(start, i));
				start = i + 1;
			}
		}
		return items;
	}
	
	public String toString(){
		return "elements : "+String.valueOf(hm.size());
	}
}
