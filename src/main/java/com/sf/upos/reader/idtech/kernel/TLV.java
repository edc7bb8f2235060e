/*
 * Parses EMV issuer script templates from a hex string into an IssuerScripts result, with scripts
 * from templates 71 and 72 kept in two separate lists. Each template yields one IScript holding an
 * optional 9F18 script id and the 86 command APDUs it contains. A template that breaks the
 * expected layout is still recorded, with a marker APDU of its tag followed by XXXXXXXX, and the
 * result's ok flag is cleared.
 */
package com.sf.upos.reader.idtech.kernel;

import java.util.ArrayList;
import java.util.List;

public class TLV {

	/**
	 * Input of two characters or fewer gives empty lists with ok false. Longer input not starting
	 * with 71 or 72 gives empty lists with ok true. Any exception, such as a length running past
	 * the string or non-hex digits, returns the lists built so far with ok false.
	 */
	public static IssuerScripts TLV_IS(String trama) {
		IssuerScripts issuerScripts = new IssuerScripts();
		List<IScript> items71 = new ArrayList<IScript>();
		List<IScript> items72 = new ArrayList<IScript>();

		Boolean endScripts = false;
		Boolean errorScripts = false;
		Boolean error = false;
		Boolean st9F18 = false;
		IScript iScript = new IScript();
		
		if (trama.length() > 2) {
			try {
				if (trama.subSequence(0, 2).equals("71")
						|| trama.subSequence(0, 2).equals("72")) {
					while (!endScripts && !errorScripts) {
						String base = trama.subSequence(0, 2).toString();
						// Only the one-byte length form is read, and iLenBase becomes the end
						// index of this template. E.g. for 710A9F180400000001860100, length 0A
						// gives 4+10*2=24, the whole string.
						Integer iLenBase = (int) Long.parseLong(trama
								.subSequence(2, 4).toString(), 16);
						iLenBase = 4 + iLenBase * 2;
						String tailIssuer = trama
								.substring(4, iLenBase);
						String tag9F18 = "00000000";
						iScript = new IScript();
						
						if (tailIssuer.subSequence(0, 4).equals("9F18")
								|| tailIssuer.subSequence(0, 2).equals("86")) {
							// If 9F18 has length 4, the next 8 hex digits become the id; length 0
							// just skips the tag. Any other length leaves 9F18 at the front, so
							// the 86 check below fails and the template is marked as an error.
							// Without 9F18 the id stays 00000000.
							if (tailIssuer.subSequence(0, 4).equals("9F18")) {
								Integer iLen = (int) Long.parseLong(tailIssuer
										.subSequence(4, 6).toString(), 16);
								if (iLen == 0) {
									iLen = 1;
									tailIssuer = tailIssuer
											.substring(6, tailIssuer.length());
								}
								if (iLen == 4) {
									tag9F18 = tailIssuer.substring(6, 14);
									tailIssuer = tailIssuer.substring(14,
											tailIssuer.length());
								}
							}

							iScript.setId(tag9F18);
							if (tailIssuer.subSequence(0, 2).equals("86")) {
								Boolean prevError = error;
								error = false;
								Boolean end = false;
								// Reads one length-prefixed command per 86 until the body is used
								// up. In the example above this stores id 00000001 with the single
								// APDU 00. If anything other than 86 follows, the marker is added,
								// the script is stored inside the loop, and the checks after the
								// loop skip it.
								while (!error && !end) {
									Integer iLen = (int) Long.parseLong(tailIssuer
											.subSequence(2, 4).toString(), 16);
									String command = tailIssuer.substring(4,
											4 + iLen * 2);
									tailIssuer = tailIssuer.substring(4 + iLen * 2,
											tailIssuer.length());

									if (tailIssuer.equals("")) {
										end = true;
										System.out.println("Entrando al vacio");
										iScript.getApdus().add(command);

										continue;
									} else if (tailIssuer.subSequence(0, 2).equals("86")) {
										System.out.println("Entrando al 86");
										iScript.getApdus().add(command);
										continue;
									} else if ((!tailIssuer.subSequence(0, 2).equals(
											"86"))
											&& !tailIssuer.equals("")) {
										error = true;
										System.out.println("Entrando al no 86 y no vacio");
										iScript.getApdus().add(base + "XXXXXXXX");
										if (base.equals("71")) {
											items71.add(iScript);
										}
										if (base.equals("72")) {
											items72.add(iScript);
										}
									}
								}
								if (base.equals("71") && !error) {
									items71.add(iScript);
								}
								if (base.equals("72") && !error) {
									items72.add(iScript);
								}
								// error is reset for each template's loop, but prevError carries
								// an earlier failure forward, so one bad template clears ok for
								// the whole result.
								error = error || prevError;

							} else {
								error = true;
								iScript.getApdus().add(base + "XXXXXXXX");
								if (base.equals("71")) {
									items71.add(iScript);
								}
								if (base.equals("72")) {
									items72.add(iScript);
								}

							}
						} else {
							error = true;
							iScript.getApdus().add(base + "XXXXXXXX");
							if (base.equals("71")) {
								items71.add(iScript);
							}
							if (base.equals("72")) {
								items72.add(iScript);
							}
						}

						// Templates must follow one another directly; any other text after a
						// template stops the loop with errorScripts set.
						trama = trama.substring(iLenBase,
								trama.length());
						if (trama.equals("")) {
							endScripts = true;
						} else if (!trama.subSequence(0, 2).equals("71")
								&& !trama.subSequence(0, 2).equals("72")) {
							errorScripts = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				issuerScripts.setIssuers71(items71);
				issuerScripts.setIssuers72(items72);
				issuerScripts.setOk(false);
				return issuerScripts;
			}
			issuerScripts.setIssuers71(items71);
			issuerScripts.setIssuers72(items72);
			issuerScripts.setOk(!errorScripts && !error);
		} else {
			issuerScripts.setIssuers71(items71);
			issuerScripts.setIssuers72(items72);
			issuerScripts.setOk(false);
		}

		return issuerScripts;
	}

	
}
