/*
 * Holds one banner entry exactly as the banner feed returns it, as eleven strings set by the
 * constructor. The home screen's click handler reads ADtype to choose what a tap does, then uses
 * only the id or address field that this type needs.
 */
package com.galbevel.EMBAGOLF.Home;

public class BannerElements {

    String AdID;
    String ADate;
    /**
     * Compared as exact text: "1" uses NwID, "2" ScID, "3" Midno, "4" Sidno, "6" URL and "7"
     * SelfURL with Subject. "5" and any other value do nothing.
     */
    String ADtype;
    String Sidno;
    String ScID;
    String Midno;
    String NwID;
    String Subject;
    /**
     * Passed unchanged to the banner as the image source, so it must be a full, loadable address.
     */
    String PicName;
    /**
     * Opened outside the app by an ACTION_VIEW intent, so it must parse as a URI some installed
     * app can handle.
     */
    String URL;
    /**
     * Shown inside the app's own web page screen, unlike URL.
     */
    String SelfURL;

    /**
     * The parameters follow the order of the field declarations, and the feed parser passes them
     * in this same order.
     */
    public BannerElements(String adID, String ADate, String ADtype, String sidno, String scID, String midno, String nwID, String subject, String picName, String URL, String SelfURL) {
        AdID = adID;
        this.ADate = ADate;
        this.ADtype = ADtype;
        Sidno = sidno;
        ScID = scID;
        Midno = midno;
        NwID = nwID;
        Subject = subject;
        PicName = picName;
        this.URL = URL;
        this.SelfURL=SelfURL;
    }

    public String getAdID() {
        return AdID;
    }

    public void setAdID(String adID) {
        AdID = adID;
    }

    public String getADate() {
        return ADate;
    }

    public void setADate(String ADate) {
        this.ADate = ADate;
    }

    public String getADtype() {
        return ADtype;
    }

    public void setADtype(String ADtype) {
        this.ADtype = ADtype;
    }

    public String getSidno() {
        return Sidno;
    }

    public void setSidno(String sidno) {
        Sidno = sidno;
    }

    public String getScID() {
        return ScID;
    }

    public void setScID(String scID) {
        ScID = scID;
    }

    public String getMidno() {
        return Midno;
    }

    public void setMidno(String midno) {
        Midno = midno;
    }

    public String getNwID() {
        return NwID;
    }

    public void setNwID(String nwID) {
        NwID = nwID;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getPicName() {
        return PicName;
    }

    public void setPicName(String picName) {
        PicName = picName;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getSelfURL() {
        return SelfURL;
    }

    public void setSelfURL(String selfURL) {
        SelfURL = selfURL;
    }
}
