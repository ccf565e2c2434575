/*
 * Holds one photo row parsed from the server's result array: an id, a name, the thumbnail URL in
 * apPicsName and the larger image URL in apPicsNameL. The grid adapter shows apPicsName, and the
 * fragment loads apPicsNameL into its enlarged overlay. The fields are package-visible and also
 * reachable through plain getters and setters.
 */
package com.galbevel.EMBAGOLF.DinnerPhotot;

public class DinnerPhotoElements {

    String apid;
    String apName;
    String apPicsName;
    String apPicsNameL;

    /**
     * All four values are taken as they appear in the JSON strings, with no check for empty text.
     */
    public DinnerPhotoElements(String apid, String apName, String apPicsName, String apPicsNameL) {
        this.apid = apid;
        this.apName = apName;
        this.apPicsName = apPicsName;
        this.apPicsNameL = apPicsNameL;
    }

    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public String getApName() {
        return apName;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }

    public String getApPicsName() {
        return apPicsName;
    }

    public void setApPicsName(String apPicsName) {
        this.apPicsName = apPicsName;
    }

    public String getApPicsNameL() {
        return apPicsNameL;
    }

    public void setApPicsNameL(String apPicsNameL) {
        this.apPicsNameL = apPicsNameL;
    }
}
