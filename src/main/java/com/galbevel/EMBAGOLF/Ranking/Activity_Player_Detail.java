package com.galbevel.EMBAGOLF.Ranking;

public class Activity_Player_Detail extends com.galbevel.EMBAGOLF.Tools.baseActivity {
}
