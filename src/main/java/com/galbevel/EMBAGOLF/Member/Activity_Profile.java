package com.galbevel.EMBAGOLF.Member;

public class Activity_Profile extends com.galbevel.EMBAGOLF.Tools.baseActivity {
}
