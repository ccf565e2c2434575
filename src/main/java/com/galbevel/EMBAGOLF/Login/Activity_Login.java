/*
 * Handles sign-in: a hidden WebView builds a token from the entered credentials, the activity
 * posts it with device details to the login endpoint, then either stores the member profile and
 * opens MainActivity, asks for an SMS code, or sends the user to a profile page. Sign-in starts
 * with the login button or fbLogin, which load test.html into web01 and run the page's
 * JSFunction1. The page returns through the ExtObj bridge to JsCallBack, which starts
 * LoginInBackground on the UI thread. check_smsCode reruns the same WebView step after a good
 * code. The shared fields account, pwd, authcodeNum and shareURL carry state between these steps,
 * so each step depends on the one before it having set them.
 */
package com.galbevel.EMBAGOLF.Login;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.galbevel.EMBAGOLF.MainActivity;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the inherited settings store and progressBar, which every network method here reads or
 * replaces.
 */
public class Activity_Login extends baseActivity {
    /**
     * Receives results of Facebook SDK screens through onActivityResult; it must exist before any
     * such result arrives.
     */
    CallbackManager callbackManager;

    EditText loginAccountEt;
    EditText loginPwdEt;
    Button loginBtn;
    Button registerBtn;
    ImageView backImg;
    Button forgetPwdBtn;
    Button cancelBtn;
    EditText mobileVerifyEt;
    Button resendSMScodeBtn;
    Button confirmBtn;
    Button playerRegisterBtn;
    RelativeLayout verifyRl;
    RelativeLayout verifyMarkRl;   //遮手機認證碼警告單
    WebView web01;


    String model;
    String account;
    String pwd;
    String loginMode="";  //送服器驗證用 ，EMBA FB

    /**
     * Holds whatever JSFunction1 returned through the bridge, and is posted as the RA field of the
     * login form.
     */
    String shareURL; //APP分享碼
    /**
     * Ten characters, each a digit from 1 to 9, so it never contains 0; for example 4718293561. It
     * is stored as MEMBER_AUTHCODE after a successful login.
     */
    String authcodeNum; //分享認證碼
    int randomNum;
    /**
     * Diagonal screen size in inches, worked out in onCreate and sent as mpPhoneSize.
     */
    double screenInches;
    String smsNum; //簡訊驗證碼

    // 產生認證碼用
    SecureRandom secureRandom = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Built in code and never added to the layout, so it only runs the asset script and is not
        // shown to the user.
        web01 = new WebView(this);

        //沉浸式狀態列，根據apk版本決定是否要使用沉浸式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.result_view));
        }

        // Opening this screen clears any stored session, so a later screen sees isLogin false and
        // ACCOUNT nologin until a login succeeds.
        settings.edit().putBoolean("isLogin", false).commit();
        settings.edit().putString("PASSWORD", "").commit();
        settings.edit().putString("ACCOUNT", "nologin").commit();

        // 螢幕尺寸判斷
        Point point = new Point();
        // getRealSize includes the system bars, so the size is for the whole panel and not just
        // the app window.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The pixel counts are ints but xdpi and ydpi are floats, so the division keeps fractions.
        // For example, 1080 px at 420 dpi gives 2.571 in and 2340 px gives 5.571 in; the squares
        // are 6.61 and 31.04, and the square root of their sum is about 6.14 in.
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        screenInches = Math.sqrt(x + y);
        // A result above 50 is divided by ten, so 61.4 becomes 6.14; values of 50 or less are kept
        // as they are.
        if (screenInches > 50) {
            screenInches = screenInches / 10;
        }

        loginAccountEt = findViewById(R.id.loginAccountEt);
        // IME_ACTION_DONE makes the keyboard action key close the keyboard instead of moving to
        // the next field.
        loginAccountEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        loginPwdEt = findViewById(R.id.loginPwdEt);
        loginPwdEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mobileVerifyEt = findViewById(R.id.mobileVerifyEt);
        playerRegisterBtn = findViewById(R.id.playerRegisterBtn);

        verifyMarkRl = findViewById(R.id.verifyMarkRl);
        verifyRl = findViewById(R.id.verifyRl);


        loginBtn = findViewById(R.id.loginBtn);
        // Shares the downtsp press effect with the other buttons; it returns false, so the click
        // listener still fires.
        loginBtn.setOnTouchListener(downtsp);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new auth code is drawn on each press, so a retried login sends a different
                // code from the one before.
                model = android.os.Build.MODEL;
                authcodeNum = "";

                // Ten draws of nextInt(9) + 1 append one digit each, which gives a 10-character
                // string.
                for (int i = 0; i < 10; i++) {
                    randomNum = secureRandom.nextInt(9) + 1;   // range 1~9
                    authcodeNum = String.format("%s%d", authcodeNum, randomNum);
                }

                account = loginAccountEt.getText().toString();
                pwd = loginPwdEt.getText().toString();
                Date cDate = new Date();
                // The date is formatted as yyyyMMdd in the device's default time zone, e.g.
                // 20240105, and becomes the fourth part of the script input.
                final String fDate = new SimpleDateFormat("yyyyMMdd").format(cDate);
                // Loading is asynchronous, so the client set just below is already in place when
                // onPageFinished fires for this load.
                web01.loadUrl("file:///android_asset/test.html");

                web01.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        // Passes "EmbaGolf;;password;;authcode;;date" as one quoted JavaScript
                        // string to JSFunction1, then hands its result to ExtObj.responseResult.
                        // That call is what starts LoginInBackground.
                        view.loadUrl("javascript:window.ExtObj.responseResult(JSFunction1(" + jsString("EmbaGolf" + ";;" + pwd + ";;" + authcodeNum + ";;" + fDate) + "))");
                    }
                });
            }

        });

        registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnTouchListener(downtsp);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Activity_Login.this, Activity_Register.class);
                // SINGLE_TOP reuses the register screen if it is already on top instead of
                // stacking a second copy.
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(it);

                // Turns off the transition for this screen change; NO_ANIMATION on the intent only
                // covers the incoming activity.
                overridePendingTransition(0, 0);
            }
        });

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Login.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes every
                // screen above it, including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                finish();
            }
        });

        forgetPwdBtn = findViewById(R.id.forgetPwdBtn);
        forgetPwdBtn.setOnTouchListener(downtsp);
        forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Activity_Login.this, Activity_ForgetPassword.class);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            }
        });
        cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnTouchListener(downtsp);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both the warning mask and the SMS form, so the user is back at the plain
                // login fields.
                verifyMarkRl.setVisibility(View.GONE);
                verifyRl.setVisibility(View.GONE);
            }
        });
        // The mask takes clicks without acting on them, so while it is visible the controls
        // beneath it cannot be pressed.
        verifyMarkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //遮住不讓點到底層
            }
        });

        resendSMScodeBtn = findViewById(R.id.resendSMScodeBtn);
        resendSMScodeBtn.setOnTouchListener(downtsp);
        resendSMScodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends the code to the account field's value from the last login attempt, not
                // to whatever is in the edit text now.
                getResms();
            }
        });
        confirmBtn = findViewById(R.id.confirmBtn);
        confirmBtn.setOnTouchListener(downtsp);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at press time; an empty field is still posted as an empty
                // SMScode.
                smsNum = mobileVerifyEt.getText().toString();
                check_smsCode();
            }
        });

        playerRegisterBtn.setOnTouchListener(downtsp);
        playerRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(Activity_Login.this, Activity_Player_Register.class);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            }
        });


        // JavaScript must be on for both JSFunction1 and the javascript: URLs used in
        // onPageFinished.
        web01.getSettings().setJavaScriptEnabled(true);
        // Clears the WebView resource cache, including disk files, so test.html is read afresh.
        web01.clearCache(true);

        // An interface added here is only visible to pages loaded afterwards; every loadUrl of
        // test.html happens after onCreate, so the page always sees ExtObj.
        web01.addJavascriptInterface(new Activity_Login.JsCallBack(), "ExtObj");


        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the Facebook callback manager before the normal handling, so
        // SDK login results reach their registered callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    //region //進行登入
    private void LoginInBackground() {
        // Shows whichever dialog progressBar currently holds; check_smsCode and getResms replace
        // it with a new ProgressDialog.
        progressBar.show();

        Log.e("123", "有無來");
        //取得版本
        String version = "";
        try {
            // If the package lookup fails, version stays empty and AppVers is posted as an empty
            // string.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        // Each login builds a new OkHttpClient and posts to the login page under Tools.mailurl.
        String url = Tools.mailurl + "/app/login.asp";

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("os", "Android");
        formBuilder.add("mpMobile", account);
        formBuilder.add("mpPhoneType", model);
        formBuilder.add("vers", "" + Build.VERSION.SDK_INT);
        // An empty string is sent when no mpDeviceID has been stored.
        formBuilder.add("mpDeviceID", settings.getString("mpDeviceID", ""));
        formBuilder.add("mpIMEI", "");
        formBuilder.add("AppVers", version);
        formBuilder.add("u_id", account);
        // Carries the bridge result saved by JsCallBack, which is why the WebView step must finish
        // before this method runs.
        formBuilder.add("RA", "" + shareURL);
        formBuilder.add("mpPhoneSize", ""+screenInches);
        // Created here on the UI thread, because JsCallBack runs this method through
        // runOnUiThread. The handler is therefore bound to the main looper and can hide the
        // spinner when messages come from the OkHttp thread.
        mh = new MyHandler();
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // enqueue runs the call on an OkHttp worker thread; every UI change in these callbacks
        // goes through runOnUiThread or mh.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Login.this, e.toString(), Toast.LENGTH_SHORT).show();
                        progressBar.hide();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    if (response.isSuccessful()) {
                        // string() reads and closes the body, so it can only be called once per
                        // response.
                        final String responseBody = response.body().string();
                        try {
                            JSONArray result = new JSONArray(responseBody);
                            // Only the first object of the reply array is read; an empty array
                            // throws, which lands in the inner catch.
                            JSONObject jsonObject1 = result.getJSONObject(0);
                            final boolean b_success = jsonObject1.getBoolean("success");
                            final String mesage = jsonObject1.getString("message");
                            // The message is split by position: "01:Need code" gives the code "01"
                            // and the title "Need code". The character at index 2 is skipped. A
                            // message shorter than three characters throws, and the inner catch
                            // handles it.
                            final String mesageNum = mesage.substring(0,2);
                            final String mesageTitle=mesage.substring(3);
                            // Any reply with success false falls to the else branch; only codes 01
                            // and 08 get special handling there, and every other code just shows
                            // its title.
                            if (b_success) {
                                // The message only triggers MyHandler to hide the spinner;
                                // handleMessage never reads the URL entry in the bundle.
                                Message msg = new Message();
                                // 取得Handler物件的Message
                                Bundle b = new Bundle();
                                b.putString("URL", "XXX");
                                // 紀錄Bundle資料
                                msg.setData(b);
                                // 透過Handler傳遞訊息
                                mh.sendMessage(msg);

                                // These writes run on the OkHttp thread. If a later getString
                                // finds no such key, it throws JSONException. The writes already
                                // committed stay, and the catch sets isLogin back to false.
                                settings.edit().putBoolean("isLogin", true).commit();
                                settings.edit().putString("PASSWORD", pwd).commit();
                                settings.edit().putString("ACCOUNT", account).commit();
                                settings.edit().putString("MEMBER_AUTHCODE", authcodeNum).commit();

                                settings.edit().putString("MEMBER_MOBILE", jsonObject1.getString("Mobile")).commit();
                                settings.edit().putString("MEMBER_Email", jsonObject1.getString("Email")).commit();
                                settings.edit().putString("MEMBER_Name", jsonObject1.getString("Name")).commit();
                                settings.edit().putString("MEMBER_Sex", jsonObject1.getString("Sex")).commit();
                                settings.edit().putString("MEMBER_Birth", jsonObject1.getString("Birth")).commit();
                                settings.edit().putString("MEMBER_Zip", jsonObject1.getString("Zip")).commit();
                                settings.edit().putString("MEMBER_County", jsonObject1.getString("County")).commit();
                                settings.edit().putString("MEMBER_Town", jsonObject1.getString("Town")).commit();
                                settings.edit().putString("MEMBER_Addr", jsonObject1.getString("Addr")).commit();
                                settings.edit().putString("MEMBER_Tel", jsonObject1.getString("Tel")).commit();
                                settings.edit().putString("MEMBER_URL", jsonObject1.getString("URL")).commit();
                                settings.edit().putString("MEMBER_Account_chat", jsonObject1.getString("Account_chat")).commit();
                                settings.edit().putString("MEMBER_Kind", jsonObject1.getString("Kind")).commit();
                                settings.edit().putString("MEMBER_MKind", jsonObject1.getString("MKind")).commit();
                                settings.edit().putString("MEMBER_TeamID", jsonObject1.getString("TeamID")).commit();
                                settings.edit().putString("MEMBER_TeamName", jsonObject1.getString("TeamName")).commit();
                                settings.edit().putString("MEMBER_CrNO", jsonObject1.getString("CrNO")).commit();
                                settings.edit().putString("MEMBER_Schools", jsonObject1.getString("Schools")).commit();
                                settings.edit().putString("MEMBER_IsSMS", jsonObject1.getString("IsSMS")).commit();
                                // SYSTEM_IsSMS is true only when IsSMS is exactly "1"; any other
                                // value, "0" included, stores false.
                                settings.edit().putBoolean("SYSTEM_IsSMS", jsonObject1.getString("IsSMS").equals("1")).commit();
                                settings.edit().putString("CUSTOMER_SERVICE_CHATROOM",jsonObject1.getString("JID")).commit();
                                settings.edit().putString("CHATROOM_MIDNO",jsonObject1.getString("MID")).commit();
                                settings.edit().putString("CHATROOM_PASSWORD",jsonObject1.getString("UPD")).commit();


                                // The toast, the navigation and finish run on the UI thread after
                                // the profile has been saved, so MainActivity sees the stored
                                // values.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Activity_Login.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(Activity_Login.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } else {
                                // Code 01 means the server wants an SMS code: the overlay opens
                                // and confirmBtn later runs check_smsCode with the same account.
                                if (mesageNum.equals("01")) {  //顯示輸入認證碼
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            verifyMarkRl.setVisibility(View.VISIBLE);
                                            verifyRl.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }else if (mesageNum.equals("08")){ //導到會員個人資料修改
                                    settings.edit().putString("PASSWORD", pwd).commit();
                                    settings.edit().putString("ACCOUNT", account).commit();
                                    settings.edit().putBoolean("ISPLAYER_REGISTER", true).commit(); //由登入導去更新個人資料頁面
                                    Intent it = new Intent(Activity_Login.this, Activity_Player_Data_Register.class);
                                    startActivity(it);
                                }

                                // On every failed login, successful or not in the HTTP sense, the
                                // spinner is closed and the server's title is shown.
                                Message msg = new Message();
                                // 取得Handler物件的Message
                                Bundle b = new Bundle();
                                b.putString("URL", "XXX");
                                // 紀錄Bundle資料
                                msg.setData(b);
                                // 透過Handler傳遞訊息
                                mh.sendMessage(msg);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Activity_Login.this, mesageTitle, Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }


                        } catch (final Exception e) {
                            // Covers bad JSON, missing keys and messages too short to split; all
                            // of them reset isLogin and show a generic network error.
                            Log.e("AAA", "E" + e.toString());
                            settings.edit().putBoolean("isLogin", false).commit();

                            Message msg = new Message();
                            // 取得Handler物件的Message
                            Bundle b = new Bundle();
                            b.putString("URL", "XXX");
                            // 紀錄Bundle資料
                            msg.setData(b);
                            // 透過Handler傳遞訊息
                            mh.sendMessage(msg);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Login.this, "網路錯誤", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    } else {
                        // Closes a response whose body is not read, which releases its connection.
                        response.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Login.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                                progressBar.hide();
                            }
                        });
                    }

                } catch (Exception e2) {
                    // Reached for errors outside the inner try, such as a failure while reading
                    // the body.
                    Log.e("999t", e2.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Login.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                            progressBar.hide();
                        }
                    });
                }
            }
        });
    }
    //handler
    MyHandler mh = null;

    /**
     * Declared as an inner class, so it can reach progressBar; its one job is to hide that dialog
     * on the thread that created the handler.
     */
    class MyHandler extends Handler {
        // 當有訊息的時候就處理
        public void handleMessage(Message msg) {
            progressBar.hide();
        }
    }
    //endregion

    //region FB Login
    private void fbLogin(final String fbu_id, final String fbtoken) {
        // Posts the Facebook user id and token to the FB login page; its callbacks never touch
        // progressBar.
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/FBlogin.asp";

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("u_id", fbu_id);
        formBuilder.add("token", fbtoken);


        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // A reply that is not HTTP success has no else branch, so the response is left unread and
        // nothing is shown.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Login.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        final String responseBody = response.body().string();
                        try {

                            JSONArray result = new JSONArray(responseBody);

                            JSONObject jsonObject1 = result.getJSONObject(0);
                            final boolean b_success = jsonObject1.getBoolean("success");
                            final String mesage = jsonObject1.getString("message");
                            final String mesageNum = mesage.substring(0,2);
                            final String mesageTitle = mesage.substring(3);

                            if (b_success) {
                                // The mobile number returned for a success replaces the typed
                                // account, so the later form posts it as both mpMobile and u_id.
                                final String FBMobile = jsonObject1.getString("mobile");

                                // Runs on the UI thread because it touches web01, which must be
                                // used from the thread that created it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        //改變值
                                        model = android.os.Build.MODEL;
                                        authcodeNum = "";

                                        // Same 10-digit, 1 to 9 code as the button path; this is a
                                        // new code drawn for the Facebook login.
                                        for (int i = 0; i < 10; i++) {
                                            randomNum = secureRandom.nextInt(9) + 1;   // range 1~9
                                            authcodeNum = String.format("%s%d", authcodeNum, randomNum);
                                        }
                                        loginMode="FB";
                                        account = FBMobile;

                                        Date cDate = new Date();
                                        final String fDate = new SimpleDateFormat("yyyyMMdd").format(cDate);
                                        web01.loadUrl("file:///android_asset/test.html");

                                        web01.setWebViewClient(new WebViewClient() {
                                            public void onPageFinished(WebView view, String url) {
                                                // The input uses "idodo" and the Facebook token
                                                // instead of "EmbaGolf" and the password. The bridge
                                                // result still goes through JsCallBack into
                                                // LoginInBackground.
                                                view.loadUrl("javascript:window.ExtObj.responseResult(JSFunction1(" + jsString("idodo" + ";;" + fbtoken + ";;" + authcodeNum + ";;" + fDate) + "))");
                                            }
                                        });
                                    }
                                });

                            } else {
                                // Code 03 saves the Facebook id and token with ISLOGIN_FB true,
                                // then opens registration. Any other failure code is ignored
                                // without a message.
                                if(mesageNum.equals("03")){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            settings.edit().putBoolean("ISLOGIN_FB", true).commit();
                                            settings.edit().putString("FB_UID", fbu_id).commit();
                                            settings.edit().putString("FB_TOKEN", fbtoken).commit();
                                            Toast.makeText(Activity_Login.this, "驗證成功，請先註冊帳號", Toast.LENGTH_SHORT).show();

                                            Intent it = new Intent(Activity_Login.this, Activity_Register.class);
                                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(it);

                                            overridePendingTransition(0, 0);
                                            // finish removes this screen, so going back from
                                            // registration does not return here.
                                            finish();
                                        }
                                    });

                                }
                            }


                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Login.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }

                } catch (final Exception e2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Login.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }
    //endregion

    // 將字串轉為 JavaScript 字串常值（% 另行跳脫，避免被當成 URL 編碼）
    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Exposed to the page as window.ExtObj; only methods marked with JavascriptInterface can be
     * called from JavaScript.
     */
    private class JsCallBack {

        @JavascriptInterface
        public void responseResult(String result) {
            // Bridge calls arrive on a WebView background thread, not the UI thread. The field is
            // written there, and LoginInBackground is posted to the UI thread because it shows a
            // dialog and creates a Handler.
            shareURL = result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginInBackground();
                }
            });
        }

    }

    private void check_smsCode() {
        // Replaces the shared progressBar with a non-cancelable spinner, so the user cannot
        // dismiss it until a callback closes it.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();
        OkHttpClient client = new OkHttpClient();

        String url = Tools.mailurl + "/app/check_smsCode.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // account comes from the login attempt that returned code 01, so this check must follow
        // that attempt.
        formBuilder.add("Mobile", account);
        formBuilder.add("SMScode", smsNum);

        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure only closes the spinner and shows no message.
                        progressBar.dismiss();

                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        final String responseBody = response.body().string();
                        // The spinner is closed before parsing; if parsing then fails,
                        // networkError dismisses it again and shows the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.dismiss();
                            }
                        });

                        // Uses the same reply shape as login: the first array element, with a
                        // two-character code before the title.
                        JSONArray result = new JSONArray(responseBody);
                        JSONObject jsonObject1 = result.getJSONObject(0);
                        final boolean b_success = jsonObject1.getBoolean("success");
                        final String mesage = jsonObject1.getString("message");
                        final String mesageNum = mesage.substring(0,2);
                        final String mesageTitle = mesage.substring(3);
                        if (b_success) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A correct code closes the SMS form and reruns the WebView
                                    // step with the stored pwd and the same authcodeNum. That
                                    // leads back into LoginInBackground, so the user does not have
                                    // to press login again.
                                    verifyMarkRl.setVisibility(View.GONE);
                                    verifyRl.setVisibility(View.GONE);


                                    Date cDate = new Date();
                                    final String fDate = new SimpleDateFormat("yyyyMMdd").format(cDate);
                                    web01.loadUrl("file:///android_asset/test.html");

                                    web01.setWebViewClient(new WebViewClient() {
                                        public void onPageFinished(WebView view, String url) {
                                            view.loadUrl("javascript:window.ExtObj.responseResult(JSFunction1(" + jsString("EmbaGolf" + ";;" + pwd + ";;" + authcodeNum + ";;" + fDate) + "))");
                                        }
                                    });

                                }
                            });


                        }//success Code
                        else {
                            // On a rejected code the overlay stays open, so the user can edit the
                            // code and confirm again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Login.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } else {
                        // HTTP failure and any exception both use the shared networkError
                        // runnable.
                        response.close();
                        runOnUiThread(networkError);
                    }
                } catch (Exception e2) {
                    runOnUiThread(networkError);
                }
            }

        });
    }

    /** Closes the spinner and shows the network error, for a reply that can't be used. */
    final Runnable networkError = new Runnable() {
        @Override
        public void run() {
            progressBar.dismiss();
            Toast.makeText(Activity_Login.this, "網路錯誤", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends a new SMS code to the last login account; it shares the spinner setup and reply format
     * with check_smsCode.
     */
    private void getResms() {
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();
        OkHttpClient client = new OkHttpClient();

        String url = Tools.mailurl + "/app/resms.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Only the mobile number is posted; the server is left to generate and send the code.
        formBuilder.add("Mobile", account);
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        final String responseBody = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.dismiss();
                            }
                        });

                        JSONArray result = new JSONArray(responseBody);
                        JSONObject jsonObject1 = result.getJSONObject(0);
                        final boolean b_success = jsonObject1.getBoolean("success");
                        final String mesage = jsonObject1.getString("message");
                        final String mesageNum = mesage.substring(0,2);
                        final String mesageTitle = mesage.substring(3);

                        // A success only closes the spinner, which was done above; no message is
                        // shown.
                        if (b_success) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }//success Code
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Login.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } else {
                        response.close();
                        runOnUiThread(networkError);
                    }
                } catch (Exception e2) {
                    runOnUiThread(networkError);
                }
            }

        });
    }

    //觸控事件
    int downtspi = 0;
    /**
     * One listener is shared by all the buttons, and so is the downtspi counter, which is reset on
     * each press and release.
     */
    View.OnTouchListener downtsp = new View.OnTouchListener() {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing dims the view to half opacity and releasing restores it, which acts as
            // press feedback.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downtspi = 0;
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                downtspi = 0;
                v.setAlpha(1.0f);
            } else {
                // Other events, mostly moves, are counted. After the sixth one the view turns
                // opaque again even though the finger is still down, so a drag drops the pressed
                // look.
                downtspi++;
                if (downtspi > 5) {
                    v.setAlpha(1.0f);
                }
            }


            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }

    };

    @Override
    protected void onResume() {
        // Adds nothing to the base behaviour; a return to this screen does not reset any of the
        // fields above.
        super.onResume();
    }
}
