package com.galbevel.EMBAGOLF.Login;

public class Activity_ForgetPassword extends com.galbevel.EMBAGOLF.Tools.baseActivity {
}
