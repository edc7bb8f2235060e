/*
 * Keeps a numbered collection of menu entries and serializes it as one JSON object whose single
 * value joins each entry's own JSON with a vertical bar. fromJSON discards the current entries,
 * then splits that string on the bar. Each piece is rebuilt through the entry's own fromJSON and
 * added back with Add.
 */
package ralmelin.mobile.messaging;

import java.util.StringTokenizer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MenuPOSList extends Message implements JSONAble {

    private final String HASH_TABLE = "ht";
    private final String LIST_SEPARATOR = "|";
    /**
     * Keys are the strings "1", "2" and so on, assigned by Add in insertion order; getList hands
     * out this live map, so changes made through it affect later numbering.
     */
    private HashMap<String, MenuPOS> hm;

    public MenuPOSList() {
        hm = new HashMap<String, MenuPOS>();
    }

    public HashMap<String, MenuPOS> getList() {
        return hm;
    }

    public void Add(MenuPOS menuPOS) {
        // Key is the entry count before insertion plus one, so the third entry added gets "3"; a
        // key that already exists at that number would be replaced.
        this.hm.put(String.valueOf(hm.size() + 1), menuPOS);
    }

    public String getSerializedHashMap() {
        String serializedHm = "";
        // Iteration follows the HashMap's own order rather than the numbered keys, so entries may
        // be serialized in a different order than they were added.
        for (Iterator<MenuPOS> it = hm.values().iterator(); it.hasNext();) {
            serializedHm += it.next().toJSON();
            if (it.hasNext()) {
                serializedHm += LIST_SEPARATOR;
            }
        }
        return serializedHm;
    }

    public String toJSON() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(HASH_TABLE, getSerializedHashMap());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            hm = new HashMap<String, MenuPOS>();
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has(HASH_TABLE)) {
                unserializedHashMap(jsonObject);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (Exception e) {
            // A failing entry throws a RuntimeException from MenuPOS.fromJSON, which is wrapped
            // here with a prefixed message; entries added before it stay in the new map.
            throw new RuntimeException("AuthDetailList.UnserializedException "
                    + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "elements : " + String.valueOf(hm.size());

    }

    private void unserializedHashMap(final JSONObject jsonObjectList)
            throws JSONException {

        String serializedHT = jsonObjectList.getString(HASH_TABLE);
        // Entry JSON such as {"id":3} contains no bar, so each token is one entry; StringTokenizer
        // skips empty tokens, so an empty value gives an empty list.
        StringTokenizer tk = new StringTokenizer(serializedHT, LIST_SEPARATOR);
        while (tk.hasMoreElements()) {
            String jsonString = tk.nextToken();
            MenuPOS menuPOS = new MenuPOS();
            menuPOS.fromJSON(jsonString);
            this.Add(menuPOS);
        }
    }
}
