/*
 * Stores one row of a team's detail list as four strings that Adapter_Team_Detail_List shows
 * unchanged.
 */
package com.galbevel.EMBAGOLF.Ranking;

/**
 * 製作隊伍詳細列表的資料結構
 */
public class RankTeamDetailListElements {
    String Rank,RankNO,Name,PlayHole;

    /**
     * The order is rank, rankNO, name, playHole; all are strings, so a swapped pair still
     * compiles.
     */
    public RankTeamDetailListElements(String rank, String rankNO, String name, String playHole) {
        Rank = rank;
        RankNO = rankNO;
        Name = name;
        PlayHole = playHole;
    }

    public String getRank() {
        return Rank;
    }

    public void setRank(String rank) {
        Rank = rank;
    }

    public String getRankNO() {
        return RankNO;
    }

    public void setRankNO(String rankNO) {
        RankNO = rankNO;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPlayHole() {
        return PlayHole;
    }

    public void setPlayHole(String playHole) {
        PlayHole = playHole;
    }
}
