package com.galbevel.EMBAGOLF.Login;

public class Activity_Provision extends com.galbevel.EMBAGOLF.Tools.baseActivity {
}
