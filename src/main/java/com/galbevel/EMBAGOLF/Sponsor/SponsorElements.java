/*
 * Holds the four strings of one sponsor row parsed from the list response: Sidno, which is passed
 * on to the detail screen; SDate; Company, shown as the cell text; and PicName, the image URI. The
 * fields are package-visible and also have getters and setters.
 */
package com.galbevel.EMBAGOLF.Sponsor;

public class SponsorElements {

    String Sidno;
    String SDate;
    String Company;
    String PicName;

    public SponsorElements(String sidno, String SDate, String company, String picName) {
        Sidno = sidno;
        this.SDate = SDate;
        Company = company;
        PicName = picName;
    }

    public String getSidno() {
        return Sidno;
    }

    public void setSidno(String sidno) {
        Sidno = sidno;
    }

    public String getSDate() {
        return SDate;
    }

    public void setSDate(String SDate) {
        this.SDate = SDate;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public String getPicName() {
        return PicName;
    }

    public void setPicName(String picName) {
        PicName = picName;
    }
}
