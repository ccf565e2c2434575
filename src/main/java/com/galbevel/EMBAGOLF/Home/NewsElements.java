/*
 * Holds one news row as the news feed returns it, as six strings set by the constructor. The home
 * list adapter shows NDate, Subject, SubTitle and PicName, and a tap on the row sends Subject and
 * NewsURL to the web page screen.
 */
package com.galbevel.EMBAGOLF.Home;

public class NewsElements {
    String NwID;
    String NDate;
    String Subject;
    String SubTitle;
    /**
     * Must not be null; an empty string means the row shows no picture.
     */
    String PicName;
    String NewsURL;

    public NewsElements(String nwID, String NDate, String subject, String subTitle, String picName, String newsURL) {
        NwID = nwID;
        this.NDate = NDate;
        Subject = subject;
        SubTitle = subTitle;
        PicName = picName;
        NewsURL = newsURL;
    }

    public String getNwID() {
        return NwID;
    }

    public void setNwID(String nwID) {
        NwID = nwID;
    }

    public String getNDate() {
        return NDate;
    }

    public void setNDate(String NDate) {
        this.NDate = NDate;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    public String getPicName() {
        return PicName;
    }

    public void setPicName(String picName) {
        PicName = picName;
    }

    public String getNewsURL() {
        return NewsURL;
    }

    public void setNewsURL(String newsURL) {
        NewsURL = newsURL;
    }
}
