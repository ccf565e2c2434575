/*
 * Shows a player's stored profile (photo, team ID, team name, school, name) and completes player
 * registration through an SMS code. When the ISPLAYER_REGISTER flag is set, a hidden WebView loads
 * a local page and runs its JSFunction1 on the password, a random 10-digit code and the date. The
 * page hands the result back through JsCallBack, which starts LoginInBackground; that call stores
 * the returned member fields in settings and refreshes the views. The send button opens the SMS
 * overlay and calls getResms, and the OK button posts the typed code through check_smsCode, which
 * opens the success screen when the server accepts it. Each request replaces the shared
 * progressBar field with a new spinner, and onDestroy clears the flag.
 */
package com.galbevel.EMBAGOLF.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Player_Data_Register extends baseActivity {
    /**
     * Filled from settings only in the ISPLAYER_REGISTER branch of onCreate; LoginInBackground
     * sends account and writes both values back to settings on success.
     */
    String account, pwd;
    ImageView backImg, userImg;
    EditText playerNoEdit, playerGroupEdit, playerSchoolEdit, playerNameEdit, smsCodeEdit;
    Button registerSendBtn, smsOKBtn;
    RelativeLayout smsRL, smsMarkRL;
    /**
     * Holds the text in smsCodeEdit at the moment OK is pressed; check_smsCode posts it as
     * SMScode.
     */
    String smsCodeNum;

    /**
     * model is set only in the register branch. shareURL holds whatever JSFunction1 returned, and
     * LoginInBackground sends it as RA.
     */
    String model, shareURL;
    WebView web01;
    /**
     * Ten digits, each from 1 to 9, built in onCreate and saved as MEMBER_AUTHCODE after a
     * successful login.
     */
    String authcodeNum;
    /**
     * LoginInBackground creates a new handler before enqueuing its request, so the callback's
     * sendMessage calls always have one.
     */
    MyHandler mh = null;
    /**
     * Only the last digit drawn stays here after the loop.
     */
    int randomNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_data_register);

        // The WebView is never added to the layout. It only runs the script of the local asset
        // page.
        web01 = new WebView(this);
        web01.getSettings().setJavaScriptEnabled(true);
        web01.clearCache(true);
        // The page reaches this object as window.ExtObj, the name the javascript: URL in
        // onPageFinished calls.
        web01.addJavascriptInterface(new JsCallBack(), "ExtObj");
        // Without the flag no login runs, and the fields show only what settings already hold.
        if (settings.getBoolean("ISPLAYER_REGISTER", false)) {
            model = android.os.Build.MODEL;
            authcodeNum="";
            SecureRandom random = new SecureRandom();
            for (int i=0; i<10; i++) {
                // nextInt(9) gives 0 to 8, so adding 1 gives 1 to 9 and a zero never appears;
                // draws 3, 0, 8 give the digits 4, 1, 9.
                randomNum = random.nextInt(9) + 1;
                // Each pass appends one digit, so after ten passes the code is ten characters
                // long.
                authcodeNum = String.format("%s%d", authcodeNum, randomNum);
            }
            account=settings.getString("ACCOUNT","");
            pwd = settings.getString("PASSWORD","");

            final Date cDate = new Date();
            // The pattern yields eight digits: four for the year, then two each for month and day.
            final String fDate = new SimpleDateFormat("yyyyMMdd").format(cDate);

            web01.loadUrl("file:///android_asset/test.html");
            web01.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Escape the password so it stays inside the single-quoted JS string, and its %
                    // so that the javascript: URL's decoding leaves it as typed
                    String safePwd = pwd.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\u0025");
                    // The single argument joins four fields with ";;": the literal tag, the
                    // escaped password, authcodeNum and fDate. Whatever JSFunction1 returns goes
                    // to JsCallBack.responseResult, which stores it and starts LoginInBackground.
                    view.loadUrl("javascript:window.ExtObj.responseResult(JSFunction1('EmbaGolf;;" + safePwd + ";;" + authcodeNum + ";;" + fDate + "'))");
                }
            });

        }
        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        playerNoEdit = findViewById(R.id.playerNoEdit);
        playerGroupEdit = findViewById(R.id.playerGroupEdit);
        playerSchoolEdit = findViewById(R.id.playerSchoolEdit);
        playerNameEdit = findViewById(R.id.playerNameEdit);
        userImg = findViewById(R.id.userImg);

        registerSendBtn = findViewById(R.id.registerSendBtn);
        registerSendBtn.setOnTouchListener(downtsp);
        registerSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The overlay is shown before the request starts, so the user can type the code
                // while the resend is running.
                smsRL.setVisibility(View.VISIBLE);
                smsMarkRL.setVisibility(View.VISIBLE);
                // Asks the server to send a code to the mobile number stored as ACCOUNT.
                getResms();
            }
        });

        // These keys are the same ones LoginInBackground rewrites, and it refreshes the views with
        // the same five calls.
        ImageLoader.getInstance().displayImage(settings.getString("MEMBER_URL", ""), userImg);
        playerNoEdit.setText(settings.getString("MEMBER_TeamID", ""));
        playerGroupEdit.setText(settings.getString("MEMBER_TeamName", ""));
        playerSchoolEdit.setText(settings.getString("MEMBER_Schools", ""));
        playerNameEdit.setText(settings.getString("MEMBER_Name", ""));

        // These views are looked up after the send button's listener is set, which works because a
        // click can only arrive after onCreate returns.
        smsRL = findViewById(R.id.smsRL);
        smsMarkRL = findViewById(R.id.smsMarkRL);
        // Swallow clicks so the views beneath the overlay stay inactive
        smsMarkRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        smsCodeEdit = findViewById(R.id.smsCodeEdit);
        smsOKBtn = findViewById(R.id.smsOKBtn);
        smsOKBtn.setOnTouchListener(downtsp);
        smsOKBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The text is sent as typed, so an empty field sends an empty SMScode.
                smsCodeNum = smsCodeEdit.getText().toString();
                check_smsCode();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared only here. check_smsCode reads it before calling finish, so that
        // check still sees the value the screen was opened with.
        settings.edit().putBoolean("ISPLAYER_REGISTER", false).commit();
    }

    /** Closes the spinner and shows the network error, for a reply that can't be used. */
    final Runnable networkError = new Runnable() {
        @Override
        public void run() {
            progressBar.dismiss();//提示訊息關掉
            Toast.makeText(Activity_Player_Data_Register.this, "網路錯誤", Toast.LENGTH_SHORT).show();
        }
    };

    private void getResms() {
        // The spinner cannot be cancelled by the user. It is dismissed in onFailure and
        // onResponse.
        progressBar = new ProgressDialog(this);//提示框提示讀取資料中
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/resms.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The same ACCOUNT value that LoginInBackground sends as mpMobile and u_id.
        formBuilder.add("Mobile", settings.getString("ACCOUNT",""));

        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();//提示訊息關掉
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body, so it is read here, before any UI work is
                        // posted.
                        final String resultBody = response.body().string();
                        // The spinner closes as soon as a successful reply arrives, before
                        // parsing. A parse failure then reaches networkError through the catch.
                        runOnUiThread(new Runnable() {//因為會產生兩個執行緒 這行程式碼表格此執行緒交給UI執行緒來處理。
                            @Override
                            public void run() {
                                progressBar.dismiss();//提示訊息關掉
                            }
                        });
                        //-----------解析回應
                        JSONArray jsonArray = new JSONArray(resultBody);
                        // The server replies with a JSON array whose first element carries
                        // "success" and "message". Any parse error is caught below, which shows the
                        // network-error toast.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        boolean success = jsonObject.getBoolean("success");
                        String mesage = jsonObject.getString("message");
                        // The message is read as a 2-character code, one separator character, then
                        // the text shown to the user. For "AB:done", mesageTitle is "done". A
                        // message shorter than 3 characters throws and lands in the catch.
                        String mesageNum = mesage.substring(0, 2);//取得字串的值
                        final String mesageTitle = mesage.substring(3);
                        // On success nothing changes on screen, and the SMS overlay stays open for
                        // the code.
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } else {
                            //伺服器回傳失敗訊息
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Player_Data_Register.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        // For a non-2xx status the body is never read, so the response is closed
                        // here.
                        response.close();
                        runOnUiThread(networkError);
                    }
                } catch (Exception e) {
                    runOnUiThread(networkError);
                }

            }
        });

    }

    private void check_smsCode() {
        progressBar = new ProgressDialog(this);//提示框提示讀取資料中
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/check_smsCode.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("Mobile", settings.getString("ACCOUNT",""));
        // smsCodeNum is set by the OK button just before this method runs.
        formBuilder.add("SMScode", smsCodeNum);

        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();//提示訊息關掉
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        final String resultBody = response.body().string();
                        runOnUiThread(new Runnable() {//因為會產生兩個執行緒 這行程式碼表格此執行緒交給UI執行緒來處理。
                            @Override
                            public void run() {
                                progressBar.dismiss();//提示訊息關掉
                            }
                        });
                        //-----------解析回應
                        JSONArray jsonArray = new JSONArray(resultBody);
                        // The reply has the same shape as in getResms: success and message come
                        // from the first array element, and the text shown is the message from its
                        // fourth character on.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        boolean success = jsonObject.getBoolean("success");
                        String mesage = jsonObject.getString("message");
                        String mesageNum = mesage.substring(0, 2);//取得字串的值
                        final String mesageTitle = mesage.substring(3);
                        // On success the success screen starts before this activity finishes.
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //會員簡訊認證成功
                                    Intent it = new Intent(Activity_Player_Data_Register.this, Activity_Register_Player_Success.class);
                                    startActivity(it);
                                    // When this screen was not opened through the
                                    // ISPLAYER_REGISTER flow, the activity held in
                                    // Activity_Player_Register.instance is
                                    // closed as well, before this one finishes.
                                    if (!settings.getBoolean("ISPLAYER_REGISTER", false)){
                                        Activity_Player_Register.instance.finish();
                                    }
                                    finish();
                                }
                            });
                        } else {
                            //伺服器回傳失敗訊息
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Player_Data_Register.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        response.close();
                        runOnUiThread(networkError);
                    }
                } catch (Exception e) {
                    runOnUiThread(networkError);
                }

            }
        });

    }

    /**
     * The page calls responseResult on a thread other than the UI thread, so it moves the work
     * onto the UI thread with runOnUiThread.
     */
    private class JsCallBack {

        @JavascriptInterface
        public void responseResult(String result) {
            // Stored before LoginInBackground runs, because that method reads shareURL for RA.
            shareURL = result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginInBackground();
                }
            });

        }
    }

    /**
     * Hides the spinner for any message it receives. The bundle each sender attaches is not read.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            progressBar.hide();
        }
    }

    /**
     * Must run on the UI thread, because it shows a dialog and creates MyHandler with the current
     * thread's looper; JsCallBack makes sure of this.
     */
    private void LoginInBackground() {
        progressBar = new ProgressDialog(this);//提示框提示讀取資料中
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();
        Log.e("123", "有無來");
        String version = "";
        try {
            // version stays an empty string if the package lookup fails.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/login_player.asp";

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("os", "Android");
        formBuilder.add("mpMobile", account);
        formBuilder.add("mpPhoneType", model);
        // The SDK level is sent as decimal text, so level 30 is sent as "30".
        formBuilder.add("vers", Build.VERSION.SDK_INT + "");
        formBuilder.add("mpDeviceID", settings.getString("mpDeviceID", ""));
        // The IMEI field is always sent empty.
        formBuilder.add("mpIMEI", "");
        formBuilder.add("AppVers", version);
        formBuilder.add("u_id", account);
        // Appending "" turns a null shareURL into the text "null" rather than failing.
        formBuilder.add("RA", shareURL+"");
        formBuilder.add("mpPhoneSize", screenInches + "");
        // Created on the UI thread, so handleMessage hides the spinner there even though the
        // OkHttp callback sends the message from its own thread.
        mh = new MyHandler();
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure shows the exception's text, then hides the spinner.
                        Toast.makeText(Activity_Player_Data_Register.this, e.toString(), Toast.LENGTH_SHORT).show();
                        //D 會員資料認證失敗
                        progressBar.hide();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        final String resultBody = response.body().string();
                        try {
                            Log.e("result0Q", resultBody);
                            JSONArray jsonArray = new JSONArray(resultBody);

                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            boolean success = jsonObject.getBoolean("success");
                            String mesage = jsonObject.getString("message");
                            String mesageNum = mesage.substring(0, 2);//取得字串的值
                            // A message shorter than three characters, or a missing field, throws
                            // into the inner catch below.
                            final String mesageTitle = mesage.substring(3);
                            if (success) {
                                //用Handler來更新UI
                                Message msg = new Message();
                                Bundle b = new Bundle();// 存放数据
                                b.putString("URL", "XXX");
                                msg.setData(b);
                                mh.sendMessage(msg);
                                // Each key is committed on its own, so if a later field such as
                                // TeamID is missing, getString throws after the earlier keys are
                                // already saved, and control goes to the inner catch.
                                settings.edit().putBoolean("isLogin", false).commit();
                                settings.edit().putString("PASSWORD", pwd).commit();
                                settings.edit().putString("ACCOUNT", account).commit();
                                settings.edit().putString("MEMBER_AUTHCODE", authcodeNum).commit();

                                settings.edit().putString("MEMBER_MOBILE", jsonObject.getString("Mobile")).commit();
                                settings.edit().putString("MEMBER_Email", jsonObject.getString("Email")).commit();
                                settings.edit().putString("MEMBER_Name", jsonObject.getString("Name")).commit();
                                settings.edit().putString("MEMBER_Sex", jsonObject.getString("Sex")).commit();
                                settings.edit().putString("MEMBER_Birth", jsonObject.getString("Birth")).commit();
                                settings.edit().putString("MEMBER_Zip", jsonObject.getString("Zip")).commit();
                                settings.edit().putString("MEMBER_County", jsonObject.getString("County")).commit();
                                settings.edit().putString("MEMBER_Town", jsonObject.getString("Town")).commit();
                                settings.edit().putString("MEMBER_Addr", jsonObject.getString("Addr")).commit();
                                settings.edit().putString("MEMBER_Tel", jsonObject.getString("Tel")).commit();
                                settings.edit().putString("MEMBER_URL", jsonObject.getString("URL")).commit();
                                settings.edit().putString("MEMBER_Account_chat", jsonObject.getString("Account_chat")).commit();
                                settings.edit().putString("MEMBER_Kind", jsonObject.getString("Kind")).commit();
                                settings.edit().putString("MEMBER_MKind", jsonObject.getString("MKind")).commit();
                                settings.edit().putString("MEMBER_TeamID", jsonObject.getString("TeamID")).commit();
                                settings.edit().putString("MEMBER_TeamName", jsonObject.getString("TeamName")).commit();
                                settings.edit().putString("MEMBER_CrNO", jsonObject.getString("CrNO")).commit();
                                settings.edit().putString("MEMBER_Schools", jsonObject.getString("Schools")).commit();
                                settings.edit().putString("MEMBER_IsSMS", jsonObject.getString("IsSMS")).commit();


                                    // The views are refreshed from the keys just written. The
                                    // posting to the UI thread is needed because this code runs on
                                    // the OkHttp thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImageLoader.getInstance().displayImage(settings.getString("MEMBER_URL", ""), userImg);
                                            playerNoEdit.setText(settings.getString("MEMBER_TeamID", ""));
                                            playerGroupEdit.setText(settings.getString("MEMBER_TeamName", ""));
                                            playerSchoolEdit.setText(settings.getString("MEMBER_Schools", ""));
                                            playerNameEdit.setText(settings.getString("MEMBER_Name", ""));
                                        }
                                    });

                            } else {
                                //D 會員資料認證失敗
//toast
                                Message msg = new Message();
                                Bundle b = new Bundle();// 存放数据
                                b.putString("URL", "XXX");
                                msg.setData(b);
                                mh.sendMessage(msg);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Activity_Player_Data_Register.this, mesageTitle, Toast.LENGTH_SHORT).show();

                                    }
                                });


                            }
                        } catch (Exception e) {
                            // Catches JSON errors and missing fields. It sets isLogin to false,
                            // hides the spinner through mh and shows the network error.
                            Log.e("AAA", "E" + e.toString());
                            //E 會員資料認證失敗
                            settings.edit().putBoolean("isLogin", false).commit();
                            //用Handler來更新UI
                            Message msg = new Message();
                            Bundle b = new Bundle();// 存放数据
                            b.putString("URL", "XXX");
                            msg.setData(b);
                            mh.sendMessage(msg);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Player_Data_Register.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } else {
                        // For a non-2xx status, this path hides the spinner directly on the UI
                        // thread instead of through mh.
                        response.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Player_Data_Register.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                                progressBar.hide();
                            }
                        });
                    }
                } catch (Exception e) {

                    // This outer catch covers failures reading the response body.
                    Log.e("999t", e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Player_Data_Register.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                            progressBar.hide();
                        }
                    });
                }
            }
        });
    }
}
