/*
 * Holds a service address plus user, client and password strings for use with it, each with a
 * getter and setter; every field starts from a fixed default that a setter can replace on each
 * instance.
 */
package net.zaltatix.sox;

public class clsDatosAkii {
	private String url="http://203.0.113.10:20003/MTT/POSOnLineServices";
	private String sUser="USER_PLACEHOLDER";
	private String sClient="CLIENT_ID_PLACEHOLDER";
	private String sPsw="PASSWORD_PLACEHOLDER";
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getsUser() {
		return sUser;
	}
	public void setsUser(String sUser) {
		this.sUser = sUser;
	}
	public String getsClient() {
		return sClient;
	}
	public void setsClient(String sClient) {
		this.sClient = sClient;
	}
	public String getsPsw() {
		return sPsw;
	}
	public void setsPsw(String sPsw) {
		this.sPsw = sPsw;
	}
}
