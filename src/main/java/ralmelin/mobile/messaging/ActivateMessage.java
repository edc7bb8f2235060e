/*
 * Carries an activation request's password, IMEI and carrier id as a JSON object under the keys
 * "pass", "imei" and "carr". fromJSON never throws: if reading fails it prints the error and
 * leaves password and IMEI null and the carrier id -1.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONObject;

public class ActivateMessage extends Message implements JSONAble{
    private String password;
    private String imei;
    private int idCarrier;
    private final String PASSWORD="pass";
    private final String IMEI="imei";
    private final String ID_CARRIER="carr";
        
    public ActivateMessage() {
        super();
    }
    
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getIdCarrier() {
        return idCarrier;
    }

    public void setIdCarrier(int idCarrier) {
        this.idCarrier = idCarrier;
    }

    
    /**
     * Joins password, IMEI and carrier id with "-", so password p, IMEI 123 and carrier 7 give
     * "p-123-7". A null string prints as "null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getPassword());
        sb.append("-");
        sb.append(getImei());
        sb.append("-");
        sb.append(getIdCarrier());
        return sb.toString();
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PASSWORD, getPassword());
            jsonObject.put(IMEI, getImei());
            jsonObject.put(ID_CARRIER,getIdCarrier());
        } catch (Exception e) {
            System.out.println("Error toJSON : "+e.getMessage());
        }
        return jsonObject.toString();
    }

    public void fromJSON(String Struct) {
        try {
            JSONObject jsonObject = new JSONObject(Struct);
            setPassword(jsonObject.getString(PASSWORD));
            setImei(jsonObject.getString(IMEI));
            setIdCarrier(jsonObject.getInt(ID_CARRIER));
        } catch (Exception e) {
            System.out.println("Error fromJSON : "+e.getMessage());
            // All three fields are reset, including any read before the failing key, so a carrier
            // id of -1 shows that parsing failed.
            this.password=null;
            this.imei=null;
            this.idCarrier=-1;
        }
    }
    
   
    
}
