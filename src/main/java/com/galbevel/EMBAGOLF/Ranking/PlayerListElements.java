/*
 * Holds one player's data as five strings, set by the constructor and readable or replaceable
 * through getters and setters. Adapter_Player_List reads Name, Intro and PicsName.
 */
package com.galbevel.EMBAGOLF.Ranking;

/**
 * 製作選手列表的資料結構
 */

public class PlayerListElements {
    String atjid,Midno,Name,Intro,PicsName;

    /**
     * All parameters are strings, so passing them in the wrong order still compiles. The order is
     * atjid, midno, name, intro, picsName.
     */
    public PlayerListElements(String atjid, String midno, String name, String intro, String picsName) {
        this.atjid = atjid;
        this.Midno = midno;
        this.Name = name;
        this.Intro = intro;
        this.PicsName = picsName;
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

    public String getIntro() {
        return Intro;
    }

    public void setIntro(String intro) {
        Intro = intro;
    }

    public String getPicsName() {
        return PicsName;
    }

    public void setPicsName(String picsName) {
        PicsName = picsName;
    }
}
