/*
 * Extracts card fields from raw magnetic stripe track bytes into the public string fields, which
 * callers read after a parse method returns true. Each parse method decodes the bytes with the
 * platform default charset. It then tries a pattern that needs the closing '?' sentinel, falls
 * back to a looser one without it, and rejects account numbers outside 12 to 19 characters. Track
 * 1 passes the cardholder name to nameParse, which picks a slash or space layout and fills
 * surname, first name, middle initial, suffix and title. Fields persist between calls, and several
 * name fields are built by appending to their current value, so a reused instance carries earlier
 * text into them.
 */
package com.zallatia.unipay.usb.sdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostCardDataParse {

	public String title = "";
	public String surname = "";
	public String suffix = "";
	public String middleInitial = "";
	public String firstName = "";
	public String serviceCode = "";
	public String accountNumber = "";
	public String expirationDate = "";
	public String cardHolderName = "";
	public String firstCardNum = "";
	public String lastCardNum = "";
	public String redactedNum = "";
	public String track2DiscretionaryData = "";
	public String track1DiscretionaryData = "";
	public boolean parseTrack1(byte[] data){
		if(data == null){
			return false;
		}
		String srtData = new String(data);
		// Groups map in order to the account number, the name (2 to 26 characters), a
		// four-character expiry, a three-character service code, and the rest as discretionary
		// data.
		Pattern p = Pattern.compile("%?[B\\*]([0-9\\*]{1,19})\\^(.{2,26})\\^([0-9\\*]{4})(.{3})(.*)\\?");//Default
		Pattern pp = Pattern.compile("[B\\*]([0-9\\*]{1,19})\\^(.{2,26})\\^([0-9\\*]{4})(.{3})(.*)");//exclude ? and %
		Matcher m = p.matcher(srtData);
		Matcher mm = pp.matcher(srtData);
		if(m.find()){
			// find() may match anywhere, so this pins the format code to index 0 or 1, after at
			// most one leading character.
			if(srtData.charAt(1)!='*'&&srtData.charAt(1)!='B'&&srtData.charAt(0)!='*'&&srtData.charAt(0)!='B'){
				return false;
			}
			String[] out=new String[m.groupCount()];
			for(int i=1;i<=m.groupCount();i++){
				out[i-1] =m.group(i);
			}
			// Because the length is at least 12, the first-six and last-four substrings below
			// always exist. redactedNum gets the full account number here, not a masked one.
			if(out[0].length() < 12 || out[0].length() > 19){
				return false;
			}else{
				accountNumber = out[0];
				cardHolderName = out[1];
				nameParse(cardHolderName);
				expirationDate = out[2];
				serviceCode = out[3];
				String temp = accountNumber;
				firstCardNum = temp.substring(0,6);
				int len = temp.length();
				lastCardNum = temp.substring(len-4,len);
				track1DiscretionaryData = out[4];
				redactedNum = accountNumber;
				return true;
			}
		}else if(mm.find()){
			// Without the sentinel pattern, the format character must be the very first character;
			// no leading character is allowed.
			if(srtData.charAt(0)=='*'||srtData.charAt(0)=='B'){
				String[] out=new String[mm.groupCount()];
				for(int i=1;i<=mm.groupCount();i++){
					out[i-1] =mm.group(i);
				}
				if(out[0].length() < 12 || out[0].length() > 19){
					return false;
				}
				accountNumber = out[0];
				cardHolderName = out[1];
				nameParse(cardHolderName);
				expirationDate = out[2];
				serviceCode = out[3];
				String temp = accountNumber;
				firstCardNum = temp.substring(0,6);
				int len = temp.length();
				lastCardNum = temp.substring(len-4,len);
				track1DiscretionaryData = out[4];
				redactedNum = accountNumber;
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Inputs shorter than 20 characters are rejected before matching. Groups after the account
	 * number are the expiry, the service code and the discretionary data following '='.
	 * cardHolderName is left untouched.
	 */
	public boolean parseTrack2(byte[] data){
		if(data == null){
			return false;
		}
		String srtData = new String(data);
		if(srtData.length() < 20){
			return false;
		}

		Pattern p = Pattern.compile(";?([0-9\\*]{1,19})=([0-9\\*]{4})(.{3})(.*)\\?"); 
		Pattern pp = Pattern.compile("([0-9\\*]{1,19})=([0-9\\*]{4})(.{3})(.*)"); 
		Matcher m = p.matcher(srtData);
		Matcher mm = pp.matcher(srtData);
		if(m.find()){
			String[] out=new String[m.groupCount()];
			for(int i=1;i<=m.groupCount();i++){
				out[i-1] =m.group(i);
			}
			if(out[0].length() < 12 || out[0].length() > 19){
				return false;
			}else{
				accountNumber = out[0];
				String temp = accountNumber;
				firstCardNum = temp.substring(0,6);
				int len = temp.length();
				lastCardNum = temp.substring(len-4,len);
				expirationDate = out[1];
				serviceCode = out[2];
				track2DiscretionaryData = out[3];
				redactedNum = accountNumber;
				return true;
			}
		}else if(mm.find()){
			String[] out=new String[mm.groupCount()];
			for(int i=1;i<=mm.groupCount();i++){
				out[i-1] =mm.group(i);
			}
			if(out[0].length() < 12 || out[0].length() > 19){
				return false;
			}
			accountNumber = out[0];
			String temp = accountNumber;
			firstCardNum = temp.substring(0,6);
			int len = temp.length();
			lastCardNum = temp.substring(len-4,len);
			expirationDate = out[1];
			serviceCode = out[2];
			track2DiscretionaryData = out[3];
			redactedNum = accountNumber;
			return true;
		}else{
			return false;
		}
	}

	public boolean parseAAMVATrack1(byte[] data){
		if(data == null){
			return false;
		}
		String srtData = new String(data);
		if(srtData.length() < 20 ){
			return false;
		}
	    String temp = new String("");
	    // Inside a character class '^' and '$' are literal. Data with no '/' or '^' yields one
	    // piece and is rejected.
	    Pattern p = Pattern.compile("[/^]+");
	    // The first piece is discarded and only the second piece, between the first and second run
	    // of '/' or '^', is used as the name.
	    String[] t = p.split(srtData);
	    if(t.length < 2){
	    	return false;
	    }
	    // The pieces are joined with a space after each. For example, "LAST$FIRST$M" becomes "LAST
	    // FIRST M ", keeping the trailing space.
	    Pattern pp = Pattern.compile("[/$]+");
	    String[] tt = pp.split(t[1]);
	    for(String s: tt){
			temp = temp + s;
			temp = temp + " ";
	    }
	    cardHolderName = temp;
	    return true;
	}

	public boolean parseAAMVATrack2(byte[] data){
		if(data == null){
			return false;
		}
		String srtData = new String(data);
		if(srtData.length() < 20){
			return false;
		}
		// The layout is the same as track 2, but the field after the expiry is eight characters.
		// The account number feeds only redactedNum and never the accountNumber field.
		Pattern p = Pattern.compile(";?([0-9\\*]{1,19})=([0-9\\*]{4})(.{8})(.*)\\?"); 
		Pattern pp = Pattern.compile("([0-9\\*]{1,19})=([0-9\\*]{4})(.{8})(.*)"); 
		Matcher m = p.matcher(srtData);
		Matcher mm = pp.matcher(srtData);
		if(m.find()){
			String[] out=new String[m.groupCount()];
			for(int i=1;i<=m.groupCount();i++){
				out[i-1] =m.group(i);
			}
			if(out[0].length() < 12 || out[0].length() > 19){
				return false;
			}else{
				String accountnumber = out[0];
				expirationDate = out[1];
				String temp = accountnumber;
				int len = temp.length();
				// Drops the first six characters, and only the remainder is masked.
				temp = temp.substring(6,len);
				String tt = out[3];
				int lll = tt.length();
				len = temp.length();
				// Discretionary data is appended before masking only when the account number has
				// 19 characters (remainder over 12) and that data is non-empty. For example, a
				// remainder of 13 plus 5 discretionary characters gives 14 asterisks followed by
				// the last four discretionary characters.
				if(lll > 0 && len > 12){
					temp = temp + tt;
					lll = lll + len;
					byte[] asteriskNum = new byte[lll-4];
					int x=0;
					for(x=0;x<lll-4;x++){
						asteriskNum[x] = 0x2a;
					}
					String firstrNum = new String(asteriskNum);
					String lastrNum = temp.substring(lll-4,lll);
					redactedNum = firstrNum + lastrNum;
					return true;
				}
				// For example, a 16-character number leaves 10 characters, giving six asterisks
				// (0x2a) followed by the account's last four characters.
				byte[] asteriskNum = new byte[len-4];
				int x=0;
				for(x=0;x<len-4;x++){
					asteriskNum[x] = 0x2a;
				}
				String firstrNum = new String(asteriskNum);
				String lastrNum = temp.substring(len-4,len);
				redactedNum = firstrNum + lastrNum;
				return true;
			}
		}else if(mm.find()){
			String[] out=new String[mm.groupCount()];
			for(int i=1;i<=mm.groupCount();i++){
				out[i-1] =mm.group(i);
			}
			if(out[0].length() < 12 || out[0].length() > 19){
				return false;
			}
			String accountnumber = out[0];
			expirationDate = out[1];
			String temp = accountnumber;
			int len = temp.length();
			temp = temp.substring(6,len);
			String tt = out[3];
			int lll = tt.length();
			len = temp.length();
			if(lll > 0 && len > 12){
				temp = temp + tt;
				lll = lll + len;
				byte[] asteriskNum = new byte[lll-4];
				int x=0;
				for(x=0;x<lll-4;x++){
					asteriskNum[x] = 0x2a;
				}
				String firstrNum = new String(asteriskNum);
				String lastrNum = temp.substring(lll-4,lll);
				redactedNum = firstrNum + lastrNum;
				return true;
			}
			byte[] asteriskNum = new byte[len-4];
			int x=0;
			for(x=0;x<len-4;x++){
				asteriskNum[x] = 0x2a;
			}
			String firstrNum = new String(asteriskNum);
			String lastrNum = temp.substring(len-4,len);
			redactedNum = firstrNum + lastrNum;
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Any '/' selects the surname-first slash layout; otherwise the space layout is used. An
	 * IndexOutOfBoundsException from either is only logged, and fields set before it keep their
	 * values.
	 */
	private void nameParse(String name){
		if(name == null || name.length()==0){
			return;
		}
		char type = ' ';
		for(int i=0;i<name.length();i++){
			if(name.charAt(i) == '/'){
				type = '/';
				break;
			}
		}
		try{
			switch(type){
			case '/':
				nameParseSlash(name);
				break;
			case ' ':
				nameParseSpace(name);
				break;
			}
		}catch(IndexOutOfBoundsException e){
			System.err.println("warning: name parse get fail");
		}
	}

	/**
	 * Works right to left on the trimmed name. A last word of at most two characters becomes the
	 * suffix, the word before it the surname, and a one-character word before that the middle
	 * initial. For example, "JOHN A DOE JR" gives suffix "JR", surname "DOE", middleInitial "A"
	 * and firstName "JOHN".
	 */
	private void nameParseSpace(String name) throws IndexOutOfBoundsException{
		int end = 0;
		name=name.trim();
		int len = name.length();
		for(end=len-1;end>=0;end--){
			if(name.charAt(end)==' '){
				end++;
				break;
			}
		}
		// When no space exists, the loop leaves end at -1, so end>0 means a space was found.
		if(end>0 && len-end<=2){
			for(int i=end;i<len;i++){
				suffix += name.charAt(i);
			}
			end--;
			len = end;
		}else{
			len = name.length();
		}
		name = name.substring(0,len);
		for(end=len-1;end>=0;end--){
			if(name.charAt(end)==' '){
				end++;
				break;
			}
		}
		if(end>0){
			surname = name.substring(end);
			surname = surname.trim();
			name = name.substring(0,end);
		}
		name=name.trim();
		for(end=name.length()-1;end>0;end--){
			if(name.charAt(end)==' '){
				end++;
				break;
			}
		}
		// This loop stops at 0 when there is no space, so a one-character name such as "A" becomes
		// the middle initial and firstName ends empty.
		if(name.length()-end==1){
			middleInitial += name.charAt(end);
			name = name.substring(0,end);
			name=name.trim();
		}
		firstName = name.trim();
	}

	/**
	 * Text before the first '/' is the surname, with an optional trailing suffix, and text after
	 * it holds the given names. For example, "DOE/JOHN A.MR" gives surname "DOE", title "MR",
	 * middleInitial "A" and firstName "JOHN".
	 */
	private void nameParseSlash(String name) throws IndexOutOfBoundsException{
		String fpart="";
		String bpart="";
		int mystart = 0,myend=0;
		for(myend=mystart;myend<name.length();myend++){
			if(name.charAt(myend)=='/'){
				myend++;
				break;
			}else{
				fpart += name.charAt(myend);
			}
		}
		for(mystart = myend;mystart < name.length();mystart++){
			bpart += name.charAt(mystart);
		}
		fpart = fpart.trim();
		myend = fpart.length()-1;
		for(mystart=myend;mystart>=0;mystart--){
			if(fpart.charAt(mystart)==' '){
				mystart++;
				break;
			}
		}
		if(mystart>0){
			// The last word becomes the suffix when it has at most three characters. For example,
			// "DOE JR" gives suffix "JR" and surname "DOE".
			if((myend-mystart)<=2){
				for(int i = mystart;i<fpart.length();i++){
					suffix += fpart.charAt(i);
				}
				myend = mystart;
			}else{
				myend = fpart.length();
			}
		}else{
			myend = fpart.length();
		}
		for(int i=0;i<myend;i++){
			surname += fpart.charAt(i);
		}
		surname = surname.trim();

		// The body runs once and leaves myend at the last '.' or at -1.
		while(true){
			for(myend=bpart.length()-1;myend>=0;myend--){
				if(bpart.charAt(myend)=='.'){
					break;
				}
			}
			break;
		}
		// A '.' at index 0 does not split off a title.
		if(myend>0){
			int end = bpart.length();
			for(int i=myend+1;i<end;i++){
				title += bpart.charAt(i);
			}
			bpart = bpart.substring(0, myend);
		}

		for(myend=bpart.length()-1;myend>=0;myend--){
			if(bpart.charAt(myend)==' '){
				break;
			}
		}
		// Only the first character after the last space is kept as the middle initial, and only
		// when a character follows that space. For example, "JOHN ANN" keeps 'A' and drops "NN".
		if(myend>0 && bpart.length()-1-myend>0){
			middleInitial += bpart.charAt(myend+1);
			bpart = bpart.substring(0, myend);
		}
		firstName = bpart.trim();
	}
}
