/*
 * Carries the fields of a registration request and converts them to and from a compact JSON object
 * whose keys are the short codes held in the constants below. toJSON writes all six fields.
 * fromJSON reads them back and collects the name of every missing required field into one message
 * before failing, so a single error lists all the gaps at once. Getters and setters give plain
 * access to the state that both conversions share.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class RegisterMessage extends Message implements JSONAble {
    /**
     * Short wire keys; each value must match the key used by the other side of the exchange, or
     * the field will not be found when read back.
     */
    private final String INTERNAL_NATURE_KEY	= "ink";	
    private final String USER					= "us";
    private final String PASSWORD				= "ps";
    private final String NAME					= "nm";
    private final String E_MAIL					= "em";
    private final String AFFILIATION_ID			= "aff";
    
    private String affiliationID;
    private String internalNatureKey;
    private String user;
    private String password;
    private String name;
    private String email;
   
    
    /** Creates a new instance of RegisterMessage */
    public RegisterMessage()
    {
    }

    public String getAffiliationID() {
		return affiliationID;
	}

	public void setAffiliationID(String affiliationID) {
		this.affiliationID = affiliationID;
	}

	public String getInternalNatureKey()
    {
        return internalNatureKey;
    }
    
    public void setInternalNatureKey(String internalNatureKey)
    {
        this.internalNatureKey = internalNatureKey;
    }
    
    public String getUser()
    {
        return user;
    }
    
    public void setUser(String user)
    {
        this.user = user;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getEmail()
    {
        return email;
    }
    
    public void setEmail(String email)
    {
        this.email = email;
    }

	@Override
	public String toJSON() {
		JSONObject jsonObject = new JSONObject();
    	
    	// A failure while putting a value is only printed, so the returned text holds whatever
    	// fields were added before it.
    	try{
    		jsonObject.put(INTERNAL_NATURE_KEY, getInternalNatureKey());
    		jsonObject.put(USER, getUser());
    		jsonObject.put(PASSWORD, getPassword());
    		jsonObject.put(NAME, getName());
    		jsonObject.put(E_MAIL, getEmail());
    		jsonObject.put(AFFILIATION_ID, getAffiliationID());
    	}
    	catch(Exception e){
    		System.out.println(e.getMessage());
    	}
    	
    	return jsonObject.toString();
	}

	@Override
	public void fromJSON(String jsonString) {
		try{
    		JSONObject jsonObject = new JSONObject(jsonString);
    		
    		// Accumulates one label per failed required field; an empty string at the end means
    		// the input passed.
    		String errorRuntimeMessage = "";
    		String tempUser;
    		String tempINK;
    		
    		if(jsonObject.has(INTERNAL_NATURE_KEY)){
    			
    			tempINK = jsonObject.getString(INTERNAL_NATURE_KEY);
    			
    			// Internal nature key and user must be present and non-empty, while affiliation
    			// and password only need to be present, so an empty value for them is accepted.
    			if(tempINK.length() > 0)
    				setInternalNatureKey(tempINK);
    			else
    				errorRuntimeMessage += "INatureKey"+"(" + "iSEmpty = "+ true+")" + " ";
    			
    		}
    		else
    			errorRuntimeMessage += "INatureKey" + " ";
    		
    		if(jsonObject.has(AFFILIATION_ID)){
    			setAffiliationID(jsonObject.getString(AFFILIATION_ID));
    		}else{
    			errorRuntimeMessage += "affiliation" + " "; 
    		}
    		
    		if(jsonObject.has(USER)){
    			tempUser=jsonObject.getString(USER);
    			if(tempUser.length() > 0)
    				setUser(tempUser);
    			else
    				errorRuntimeMessage += "User"+"(" + "iSEmpty = "+ true+")" + " ";
    		}
    		else
    			errorRuntimeMessage += "User" + " ";
    		
    		if(jsonObject.has(PASSWORD))
    		    setPassword(jsonObject.getString(PASSWORD));
    		else
    		    errorRuntimeMessage += "password" + " ";
    		
    		// Email and name are optional and fall back to the empty string, so a parse that gets
    		// this far never leaves them null.
    		if(jsonObject.has(E_MAIL))
				setEmail(jsonObject.getString(E_MAIL));
			else
				setEmail("");
    		
    		if(jsonObject.has(NAME))
	    		setName(jsonObject.getString(NAME));
	    	else
	    		setName("");
    		
    		// Example: {"ink":"","us":"bob"} sets the user and the empty email and name, then
    		// fails with "INatureKey(iSEmpty = true) affiliation password is(are) required
    		// field(s).".
    		if(errorRuntimeMessage.length() > 0)
    		{
    			errorRuntimeMessage += "is(are) required field(s).";
    			throw new RuntimeException(errorRuntimeMessage);
    		}
    	}catch(JSONException e){
			System.out.println("RegisterMessage.fromJson (error) : "+e.getMessage());
			// This exception leaves the method directly; the RuntimeException handler below
			// belongs to the same try and does not catch it.
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		}catch (java.lang.RuntimeException rte) {
    		user = null;
    		internalNatureKey = null;
    		throw new RuntimeException(rte.getMessage());
    	}
	}
	
	/**
	 * Affiliation ID is not part of this text.
	 */
	public String toString(){
		return getInternalNatureKey()+"-"+getUser()+"-"+getPassword()+"-"+getName()+"-"+getEmail()+"-";    				
	}
}
