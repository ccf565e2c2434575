/*
 * Carries one ranked player's values as strings for Adapter_Personal_Ranking. That adapter shows
 * Name, hcNums, netNums and SumHole and parses PSList as JSON. No value is validated or converted
 * here.
 */
package com.galbevel.EMBAGOLF.Ranking;

/**
 * 製作排名選手列表的資料結構
 */

public class RankPlayerListElements {
    /**
     * PSList holds raw JSON array text, not a parsed list. Adapter_Personal_Ranking needs at least
     * eighteen objects, each with an "atsPlay" field, to fill every hole cell.
     */
    String atjid,Midno,Name,PicsName,SumHole,Ranking,DiffNums,PSList,hcNums,netNums;


    public String getHcNums() {
        return hcNums;
    }

    public void setHcNums(String hcNums) {
        this.hcNums = hcNums;
    }

    public String getNetNums() {
        return netNums;
    }

    public void setNetNums(String netNums) {
        this.netNums = netNums;
    }

    /**
     * Takes ten string parameters in a fixed order. Swapping two of them, such as hcNums and
     * netNums, still compiles and silently shows the wrong values.
     */
    public RankPlayerListElements(String atjid, String midno, String name, String picsName, String sumHole, String ranking, String diffNums, String PSList, String hcNums, String netNums) {
        this.atjid = atjid;
        this.Midno = midno;
        this.Name = name;
        this.PicsName = picsName;
        this.SumHole = sumHole;
        this.Ranking = ranking;
        this.DiffNums = diffNums;
        this.PSList = PSList;
        this.hcNums = hcNums;
        this.netNums = netNums;
    }

    public String getAtjid() {
        return atjid;
    }

    public void setAtjid(String atjid) {
        this.atjid = atjid;
    }

    public String getMidno() {
        return Midno;
    }

    public void setMidno(String midno) {
        Midno = midno;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPicsName() {
        return PicsName;
    }

    public void setPicsName(String picsName) {
        PicsName = picsName;
    }

    public String getSumHole() {
        return SumHole;
    }

    public void setSumHole(String sumHole) {
        SumHole = sumHole;
    }

    public String getRanking() {
        return Ranking;
    }

    public void setRanking(String ranking) {
        Ranking = ranking;
    }

    public String getDiffNums() {
        return DiffNums;
    }

    public void setDiffNums(String diffNums) {
        DiffNums = diffNums;
    }

    public String getPSList() {
        return PSList;
    }

    public void setPSList(String PSList) {
        this.PSList = PSList;
    }
}
