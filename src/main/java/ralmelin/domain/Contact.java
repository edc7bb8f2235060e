/*
 * Holds a contact's id, alias and cell number, and converts the alias and number to and from a
 * JSON object under the short keys "al" and "CN". The id is never written to or read from JSON, so
 * a round trip through toJSON and fromJSON leaves it unchanged.
 */
package ralmelin.domain;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ralmelin.mobile.messaging.JSONAble;

/**
 * Contacto con alias y numero de celular, serializable a JSON.
 * @see ralmelin.mobile.messaging.JSONAble 
 */
public class Contact  implements JSONAble {
    private int id;
    private String alias;
    private String cellNumber;
    /**
     * toString appends this after each field, so alias A and number 555 print as "A-555-", with a
     * trailing separator.
     */
    private final String SEPARATOR = "-";
    private final String ALIAS = "al";
    private final String CELL_NUMBER = "CN";
    
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }
    
    
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ALIAS, getAlias());
            jsonObject.put(CELL_NUMBER, getCellNumber());
        } catch (Exception e) {
          System.out.println(e.getMessage());
        }
        return jsonObject.toString();
    }
    
    
    /**
     * A key missing from the object sets its field to null instead of failing. Only text that does
     * not parse as a JSON object raises IllegalArgumentException, which carries the parser's
     * message.
     */
    public void fromJSON(String Struct) {
        try {            
            JSONObject jsonObject = new JSONObject(Struct);
            setAlias(jsonObject.has(ALIAS)?jsonObject.getString(ALIAS):null);
            setCellNumber(jsonObject.has(CELL_NUMBER)?jsonObject.getString(CELL_NUMBER):null);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
     
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getAlias());
        sb.append(SEPARATOR);
       sb.append(getCellNumber());
        sb.append(SEPARATOR);
        return sb.toString();
    }
}
