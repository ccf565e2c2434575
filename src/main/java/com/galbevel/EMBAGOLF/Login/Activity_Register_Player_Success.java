package com.galbevel.EMBAGOLF.Login;

public class Activity_Register_Player_Success extends com.galbevel.EMBAGOLF.Tools.baseActivity {
}
