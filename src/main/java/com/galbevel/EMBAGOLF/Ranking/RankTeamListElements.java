/*
 * Holds one team's standing as seven strings set in the constructor. Adapter_Team_Ranking reads
 * only ScName and ScScore, and it shows the rank from list position rather than ScRank.
 */
package com.galbevel.EMBAGOLF.Ranking;

/**
 * 製作隊伍列表的資料結構
 */
public class RankTeamListElements {
    String ScID,ScName,ScContent,ScPicsName,ScRank,ScScore,ScDiffScore;

    /**
     * Takes seven string parameters in the order ID, name, content, picture, rank, score, diff
     * score. The compiler cannot catch a swapped pair.
     */
    public RankTeamListElements(String scID, String scName, String scContent, String scPicsName, String scRank, String scScore, String scDiffScore) {
        ScID = scID;
        ScName = scName;
        ScContent = scContent;
        ScPicsName = scPicsName;
        ScRank = scRank;
        ScScore = scScore;
        ScDiffScore = scDiffScore;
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

    public String getScRank() {
        return ScRank;
    }

    public void setScRank(String scRank) {
        ScRank = scRank;
    }

    public String getScScore() {
        return ScScore;
    }

    public void setScScore(String scScore) {
        ScScore = scScore;
    }

    public String getScDiffScore() {
        return ScDiffScore;
    }

    public void setScDiffScore(String scDiffScore) {
        ScDiffScore = scDiffScore;
    }
}
