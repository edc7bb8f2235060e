/*
 * Groups IScript objects into two lists, issuers71 and issuers72, both starting empty, plus an ok
 * flag that starts true; the setters store the caller's list objects directly.
 */
package com.sf.upos.reader.idtech.kernel;

import java.util.ArrayList;
import java.util.List;

public class IssuerScripts {
    private List<IScript> issuers71 = new ArrayList<>();
    private List<IScript> issuers72 = new ArrayList<>();
    /**
     * ok is a boxed Boolean, so setOk(null) makes getOk return null.
     */
    private Boolean ok = true;

    public Boolean getOk() {
        return ok;
    }

    public void setOk(Boolean ok) {
        this.ok = ok;
    }

    public void setIssuers71(List<IScript> issuers71) {
        this.issuers71 = issuers71;
    }

    public List<IScript> getIssuers71() {
        return issuers71;
    }

    public void setIssuers72(List<IScript> issuers72) {
        this.issuers72 = issuers72;
    }

    public List<IScript> getIssuers72() {
        return issuers72;
    }
}
