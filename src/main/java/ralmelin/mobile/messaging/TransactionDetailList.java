/*
 * Keeps TransactionDetail items in a Hashtable keyed by their 1-based position as a string, and
 * turns the list to and from JSON. Add hands out the next key. toJSON walks the keys in order and
 * joins each item's own JSON with "|" under the key "ht". fromJSON starts a fresh table and feeds
 * each parsed piece back through Add, so the numbering is rebuilt on every load.
 */
package ralmelin.mobile.messaging;

import java.util.Hashtable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class TransactionDetailList extends Message implements JSONAble{
    private final String HASH_TABLE = "ht";
    private final String LIST_SEPARATOR = "|";
    /**
     * Created on the first Add and null until then; toString reports that state as "not
     * instantiate".
     */
    private Hashtable ht = null;
    
    public TransactionDetailList(){
        
    }
    
    public void Add(TransactionDetail transactionDetail){
        if(this.ht == null)
            this.ht = new Hashtable();
        
        // The key is the current count plus one, so the first item gets "1" and the second "2";
        // keys stay contiguous while Add is the only writer.
        this.ht.put(String.valueOf(ht.size() + 1), transactionDetail);
    }
    
    /**
     * Returns the live table, not a copy, so changes made through it show up in the next toJSON.
     */
    public Hashtable getList(){
        return this.ht;
    }
    
    private String getSerializedHashtable(){
        // Items come out in the order of their numeric keys, "1" first.
        int size = ht.size();
        int i = 1;
        String serializedHT = "";
        
        while (i <= size) {
            TransactionDetail transactionDetail = null;
            try {
                // A value of another type is logged and skipped instead of stopping the whole
                // serialization.
                transactionDetail = (TransactionDetail)ht.get(String.valueOf(i));
            }catch (java.lang.ClassCastException ex){
                System.out.println("error casting transactionDetail " + ex.toString());                
            }
            i++;
            if(transactionDetail != null)
                serializedHT += transactionDetail.toJSON() + (i <= size ? LIST_SEPARATOR : "");
        }
        
        return serializedHT;
    }
    
    private void unserializedHashTable(JSONObject jsonObjectList) throws JSONException{             
                String serializedHT = jsonObjectList.getString(this.HASH_TABLE);
                // Each piece from SummaryAuthDetailList.splitItems is parsed into a new
                // TransactionDetail and renumbered by Add.
                for(String jsonString : SummaryAuthDetailList.splitItems(serializedHT)){
                    TransactionDetail transactionDetail = new TransactionDetail();
                    transactionDetail.fromJSON(jsonString);
                    this.Add(transactionDetail);
                }
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
    
        try {
                // With ht still null, ht.size() throws NullPointerException, which is caught here,
                // so the returned object lacks "ht".
                jsonObject.put(HASH_TABLE, getSerializedHashtable());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {    
        try {
            // Resetting first makes a load replace the earlier items rather than append to them.
            this.ht = new Hashtable();
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has(HASH_TABLE)) {
                unserializedHashTable(jsonObject);
            } else {
                this.ht = new Hashtable();
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (Exception e) {
            throw new java.lang.RuntimeException( "AuthDetailList.UnserializedException " + e.getMessage());
        }        
    }
    
    public String toString(){
        StringBuffer sb = new StringBuffer();
        
        if(this.ht == null)
            sb.append("not instantiate");
        else{
            sb.append("elements : ");
            sb.append(String.valueOf(this.ht.size()));
        }
        
        return sb.toString();
    }
    
   
}
