/*
 * Holds one ranking-winner row as twelve strings, set together through the constructor and then
 * read or replaced one at a time through plain getters and setters. Every field is
 * package-private, so code in the same package can also read or write them directly without going
 * through the accessors. Nothing is checked or converted, so null or empty values are stored
 * exactly as given.
 */
package com.galbevel.EMBAGOLF.Ranking;

public class RankWinnerListElements {
    /**
     * The underscore in these names carries into the accessor names, for example getAtg_Kind and
     * getAtw_ScID, so callers must use that exact form.
     */
    String atgid;
    String atg_Kind;
    String atg_Name;
    String atg_Product;
    String atg_PicsName;
    String atg_Context;
    String atwid;
    String atw_Midno;
    String atw_ScID;
    String WinnerName;
    String WinnerContent;
    String PicsName;

    /**
     * All twelve parameters are Strings, so the compiler cannot catch two arguments passed in
     * swapped order; callers must follow the declared order exactly, from atgid through picsName.
     */
    public RankWinnerListElements(String atgid, String atg_Kind, String atg_Name, String atg_Product, String atg_PicsName, String atg_Context, String atwid, String atw_Midno, String atw_ScID, String winnerName, String winnerContent, String picsName) {
        this.atgid = atgid;
        this.atg_Kind = atg_Kind;
        this.atg_Name = atg_Name;
        this.atg_Product = atg_Product;
        this.atg_PicsName = atg_PicsName;
        this.atg_Context = atg_Context;
        this.atwid = atwid;
        this.atw_Midno = atw_Midno;
        this.atw_ScID = atw_ScID;
        // No this. prefix is needed here: the capitalized field WinnerName differs from the
        // lower-case parameter winnerName, so the bare name refers to the field.
        WinnerName = winnerName;
        WinnerContent = winnerContent;
        PicsName = picsName;
    }

    public String getAtgid() {
        return atgid;
    }

    public void setAtgid(String atgid) {
        this.atgid = atgid;
    }

    public String getAtg_Kind() {
        return atg_Kind;
    }

    public void setAtg_Kind(String atg_Kind) {
        this.atg_Kind = atg_Kind;
    }

    public String getAtg_Name() {
        return atg_Name;
    }

    public void setAtg_Name(String atg_Name) {
        this.atg_Name = atg_Name;
    }

    public String getAtg_Product() {
        return atg_Product;
    }

    public void setAtg_Product(String atg_Product) {
        this.atg_Product = atg_Product;
    }

    public String getAtg_PicsName() {
        return atg_PicsName;
    }

    public void setAtg_PicsName(String atg_PicsName) {
        this.atg_PicsName = atg_PicsName;
    }

    public String getAtg_Context() {
        return atg_Context;
    }

    public void setAtg_Context(String atg_Context) {
        this.atg_Context = atg_Context;
    }

    public String getAtwid() {
        return atwid;
    }

    public void setAtwid(String atwid) {
        this.atwid = atwid;
    }

    public String getAtw_Midno() {
        return atw_Midno;
    }

    public void setAtw_Midno(String atw_Midno) {
        this.atw_Midno = atw_Midno;
    }

    public String getAtw_ScID() {
        return atw_ScID;
    }

    public void setAtw_ScID(String atw_ScID) {
        this.atw_ScID = atw_ScID;
    }

    public String getWinnerName() {
        return WinnerName;
    }

    public void setWinnerName(String winnerName) {
        WinnerName = winnerName;
    }

    public String getWinnerContent() {
        return WinnerContent;
    }

    public void setWinnerContent(String winnerContent) {
        WinnerContent = winnerContent;
    }

    public String getPicsName() {
        return PicsName;
    }

    public void setPicsName(String picsName) {
        PicsName = picsName;
    }
}
