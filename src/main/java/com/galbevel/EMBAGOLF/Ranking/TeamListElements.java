/*
 * Holds one team row as four strings, ScID, ScName, ScContent and ScPicsName, with a four-argument
 * constructor and a getter and setter for each; values are stored as given, and the
 * package-private fields can also be reached directly from the same package.
 */
package com.galbevel.EMBAGOLF.Ranking;

public class TeamListElements {
    String ScID;
    String ScName;
    String ScContent;
    String ScPicsName;

    public TeamListElements(String scID, String scName, String scContent, String scPicsName) {
        ScID = scID;
        ScName = scName;
        ScContent = scContent;
        ScPicsName = scPicsName;
    }

    public String getScID() {
        return ScID;
    }

    public void setScID(String scID) {
        ScID = scID;
    }

    public String getScName() {
        return ScName;
    }

    public void setScName(String scName) {
        ScName = scName;
    }

    public String getScContent() {
        return ScContent;
    }

    public void setScContent(String scContent) {
        ScContent = scContent;
    }

    public String getScPicsName() {
        return ScPicsName;
    }

    public void setScPicsName(String scPicsName) {
        ScPicsName = scPicsName;
    }
}
