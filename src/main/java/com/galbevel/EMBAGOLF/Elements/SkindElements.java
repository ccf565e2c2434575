/*
 * Holds five text values for one entry, all set by the constructor and changed only through the
 * plain getters and setters below. Nothing is parsed, checked or copied, so null or empty values
 * are kept exactly as given.
 */
package com.galbevel.EMBAGOLF.Elements;

public class SkindElements {


    String fkindNO;
    String fKind;
    /**
     * Kept as text rather than a number, so nothing here checks that it holds digits.
     */
    String levelNums;
    String Url;
    String PicUrl;

    public SkindElements(String fkindNO, String fKind, String levelNums, String url, String picUrl) {

        this.fkindNO = fkindNO;
        this.fKind = fKind;
        this.levelNums = levelNums;
        Url = url;
        PicUrl = picUrl;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

    public String getFkindNO() {
        return fkindNO;
    }

    public void setFkindNO(String fkindNO) {
        this.fkindNO = fkindNO;
    }

    public String getfKind() {
        return fKind;
    }

    public void setfKind(String fKind) {
        this.fKind = fKind;
    }

    public String getLevelNums() {
        return levelNums;
    }

    public void setLevelNums(String levelNums) {
        this.levelNums = levelNums;
    }
}
