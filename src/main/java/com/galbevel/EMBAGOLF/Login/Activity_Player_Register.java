package com.galbevel.EMBAGOLF.Login;

public class Activity_Player_Register extends com.galbevel.EMBAGOLF.Tools.baseActivity {
    public static android.app.Activity Activity_Player_Register_2;
}
