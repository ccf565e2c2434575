/*
 * Pairs a kind name with a URL as two strings, set by the constructor and read or replaced through
 * plain accessors with no checks.
 */
package com.galbevel.EMBAGOLF.Elements;

public class SubMembeElements {

    String KindName;
    String Url;

    public SubMembeElements(String kindName, String url) {
        KindName = kindName;
        Url = url;
    }

    public String getKindName() {
        return KindName;
    }

    public void setKindName(String kindName) {
        KindName = kindName;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
