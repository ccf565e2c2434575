package com.galbevel.EMBAGOLF.CheckIn;

public class Activity_Checkin_QR extends com.galbevel.EMBAGOLF.Tools.baseActivity {
}
