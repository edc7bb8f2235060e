/*
 * Holds an id and an ordered list of APDU strings; the list starts empty, and setApdus stores the
 * caller's list itself rather than a copy.
 */
package com.sf.upos.reader.idtech.kernel;

import java.util.ArrayList;
import java.util.List;

public class IScript {
    private List<String> apdus = new ArrayList<>();
    private String id = "";

    public void setApdus(List<String> apdus) {
        this.apdus = apdus;
    }

    public List<String> getApdus() {
        return apdus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
