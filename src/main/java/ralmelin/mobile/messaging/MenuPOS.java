/*
 * Wraps a single menu identifier that is normalized through a fixed translation table whenever it
 * is set, and serializes it as a one-key JSON object. Because several identifiers map onto the
 * same base value, equals compares the normalized values. A failed fromJSON leaves the identifier
 * at -1.
 */
package ralmelin.mobile.messaging;

import java.util.HashMap;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MenuPOS extends Message implements JSONAble {

    private final String MENU_POS_ID = "id";
    private int menuPOSId;
    /**
     * Keys 1, 2, 3, 8 and 11 map to themselves and every other key maps onto one of those five, so
     * translating an id that is already translated changes nothing and a toJSON/fromJSON round
     * trip keeps the value.
     */
    private static final HashMap<Integer, Integer> hmTranslate = new HashMap<Integer, Integer>();

    static {
        hmTranslate.put(1, 1);
        hmTranslate.put(2, 2);
        hmTranslate.put(3, 3);
        hmTranslate.put(8, 8);
        hmTranslate.put(11, 11);
        hmTranslate.put(19, 1);
        hmTranslate.put(20, 2);
        hmTranslate.put(21, 3);
        hmTranslate.put(22, 11);
        hmTranslate.put(23, 1);
        hmTranslate.put(24, 2);
        hmTranslate.put(25, 11);
        hmTranslate.put(26, 3);
        hmTranslate.put(27, 8);
    }

    public MenuPOS() {
    }

    public int getMenuPOSId() {
        return menuPOSId;
    }

    /**
     * Example: 22 is stored as 11 and 27 as 8, while an id absent from the table, such as 5, is
     * stored unchanged; both paths print trace lines.
     */
    public void setMenuPOSId(int menuPOSId) {
        System.out.println("== setMenuPOSId() ==");
        int newValue = menuPOSId;
        if (hmTranslate.containsKey(menuPOSId)) {
            newValue = hmTranslate.get(menuPOSId);
            System.out.println("changing " + menuPOSId + " by " + newValue);
        }
        this.menuPOSId = newValue;
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(MENU_POS_ID, getMenuPOSId());
        } catch (Exception e) {
            System.out.println("MenuPOS.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            String errorRuntimeMessage = "";
            if (jsonObject.has(MENU_POS_ID)) {
                setMenuPOSId(jsonObject.getInt(MENU_POS_ID));
            } else {
                errorRuntimeMessage += "menuPOSId ";
            }

            if (errorRuntimeMessage.length() > 0) {
                errorRuntimeMessage += "is(are) required field(s).";
                throw new RuntimeException(errorRuntimeMessage);
            }

        } catch (JSONException e) {
            System.out.println("MenuPOS.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException rte) {
            // Marks the object with -1, which the table does not contain, then rethrows carrying
            // only the original message.
            this.menuPOSId = -1;
            throw new RuntimeException(rte.getMessage());
        }
    }

    @Override
    public String toString() {
        return "" + getMenuPOSId();

    }

    @Override
    public boolean equals(Object obj) {
        // Two instances set from 19 and 23 compare equal because both store 1.
        return obj instanceof MenuPOS
                && this.getMenuPOSId() == ((MenuPOS) obj).getMenuPOSId();
    }
}
