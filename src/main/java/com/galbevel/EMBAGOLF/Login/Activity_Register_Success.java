package com.galbevel.EMBAGOLF.Login;

public class Activity_Register_Success extends com.galbevel.EMBAGOLF.Tools.baseActivity {
}
