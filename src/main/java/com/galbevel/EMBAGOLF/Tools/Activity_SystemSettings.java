/*
 * Builds a settings screen whose rows show the app version, open the privacy page, clear caches,
 * open the store listing or log out. It also has a push switch backed by the stored flag
 * SYSTEM_IsSMS. The switch is drawn from that flag at start, and each tap calls changeOption.
 * changeOption posts the inverse value to the server on a background thread, then on the UI thread
 * stores it only if the server reports success and redraws the switch from the stored flag. Server
 * codes 01, 05 and 08 clear isLogin and open the login screen, as the logout row does after
 * stopping the chat services.
 */
package com.galbevel.EMBAGOLF.Tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.Login.Activity_Login;
import com.galbevel.EMBAGOLF.Login.Activity_Provision;
import com.galbevel.EMBAGOLF.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_SystemSettings extends baseActivity{
    ImageView backImg,push01Img;
    TextView versionText,pushTv;
    WebView webViewClear;
    RelativeLayout privacyRl,cacheRl,scoreAppRl,logoutRl;
    boolean isPush01,isPush02,isPush03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it opens settings in baseActivity, which the
        // switch setup below reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_settings);
        push01Img=findViewById(R.id.push01Img);
        versionText=findViewById(R.id.versionText);
        privacyRl=findViewById(R.id.privacyRl);
        cacheRl=findViewById(R.id.cacheRl);
        backImg=findViewById(R.id.backImg);
        scoreAppRl=findViewById(R.id.scoreAppRl);
        webViewClear=findViewById(R.id.webViewClear);
        logoutRl=findViewById(R.id.logoutRl);
        pushTv=findViewById(R.id.pushTv);

        try {
            // Reads versionName of this app's own package; if the lookup throws, the version text
            // keeps whatever the layout gave it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String version = pInfo.versionName;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The touch listener only gives the pressed look; closing the screen is left to the click
        // listener.
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The initial switch state comes from the stored flag, with a missing key read as off;
        // changeOption repaints it with the same two branches.
        if(settings.getBoolean("SYSTEM_IsSMS",false)){
            push01Img.setImageResource(R.drawable.golf_s05);
            pushTv.setText("ON");
        }else{
            push01Img.setImageResource(R.drawable.golf_s06);
            pushTv.setText("OFF");
        }

        push01Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Q99",""+settings.getBoolean("SYSTEM_IsSMS", false));
                // The switch is not flipped here; the icon changes only when the server reply is
                // handled.
                changeOption();
            }
        });

        privacyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it =new Intent(Activity_SystemSettings.this, Activity_Provision.class);
                // SINGLE_TOP reuses the target if it is already on top of the task instead of
                // stacking a second copy.
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            }
        });

        cacheRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_SystemSettings.this);
                builder.setMessage("確定清除快取?")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears the WebView cache, including its disk files because of
                                // true, then the shared image loader's memory and disk caches; the
                                // cancel button does nothing.
                                webViewClear.clearCache(true);
                                ImageLoader.getInstance().clearMemoryCache();
                                ImageLoader.getInstance().clearDiskCache();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog cacheDialog = builder.create();
                cacheDialog.show();
            }
        });

        scoreAppRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store URL is built from the package name, and the view intent lets the
                // system pick an app to open it.
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        logoutRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLogin is committed synchronously before the services stop and the login screen
                // opens; this activity is not finished here, so it stays in the back stack.
                settings.edit().putBoolean("isLogin",false).commit();
                stopService();
                Intent it =new Intent(Activity_SystemSettings.this, Activity_Login.class);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            }
        });
    }

    void changeOption(){
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getSysSet.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The account and auth code come from settings, and missing keys are sent as empty
        // strings.
        formBuilder.add("Mobile", settings.getString("ACCOUNT", ""));
        formBuilder.add("AuthCode", settings.getString("MEMBER_AUTHCODE", ""));
        // The server gets the inverse of the stored flag: a stored true sends "0" and a stored
        // false sends "1". The local flag takes the sent value only after the server reports
        // success, so taps made before a reply arrives all send and store the same value.
        final boolean sentIsSMS = !settings.getBoolean("SYSTEM_IsSMS",false);
        if(settings.getBoolean("SYSTEM_IsSMS",false)){
            formBuilder.add("IsSMS", "0");
        }else{
            formBuilder.add("IsSMS", "1");
        }

        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread; a network
        // failure only logs, so the flag and icon stay unchanged.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("999t", "ERROR");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    // A non-success HTTP status is ignored apart from closing the response. The
                    // body is read here, off the UI thread, because string() does blocking I/O;
                    // only parsing and view updates are posted to the UI thread.
                    if (response.isSuccessful()) {
                        final String responseBody = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Expects a JSON array whose first object has a boolean
                                    // success and a string message; any parse error falls into the
                                    // empty catch below and skips the redraw.
                                    JSONObject jsonObject1 = new JSONArray(responseBody).getJSONObject(0);
                                    boolean b_success = jsonObject1.getBoolean("success");
                                    String mesage = jsonObject1.getString("message");
                                    // The message starts with a two-character code and its text
                                    // begins at index 3, so "05 abc" gives code "05" and title
                                    // "abc". A message shorter than three characters makes
                                    // substring throw, which the catch absorbs.
                                    final String mesageNum=mesage.substring(0,2);
                                    final String mesageTitle=mesage.substring( 3  ) ;

                                    // Store the sent value only on success. On failure the flag stays
                                    // as it was, so the icon redrawn below matches the last accepted
                                    // state.
                                    if(b_success){
                                            // sentIsSMS was captured when the request was built,
                                            // so this stores exactly what was sent even if the
                                            // flag changed meanwhile.
                                            if(!sentIsSMS){
                                                settings.edit().putBoolean("SYSTEM_IsSMS",false).commit();
                                            }else{
                                                settings.edit().putBoolean("SYSTEM_IsSMS",true).commit();
                                            }
                                    }else{
                                        // Codes 01, 05 and 08 take the same path: clear isLogin,
                                        // show the title text and open the login screen. Any other
                                        // failure code leaves the login state alone and only
                                        // redraws.
                                        if (mesageNum.equals("01")) {
                                            settings.edit().putBoolean("isLogin",false).commit();
                                            Toast.makeText(Activity_SystemSettings.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                            Intent it =new Intent(Activity_SystemSettings.this, Activity_Login.class);
                                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(it);

                                        }else if (mesageNum.equals("05")){
                                            settings.edit().putBoolean("isLogin",false).commit();
                                            Toast.makeText(Activity_SystemSettings.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                            Intent it =new Intent(Activity_SystemSettings.this, Activity_Login.class);
                                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(it);
                                        }else if (mesageNum.equals("08")){
                                            settings.edit().putBoolean("isLogin",false).commit();
                                            Toast.makeText(Activity_SystemSettings.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                            Intent it =new Intent(Activity_SystemSettings.this, Activity_Login.class);
                                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(it);
                                        }
                                    }
                                    // This runs for both success and failure replies, after any
                                    // login screen has been started.
                                    if(settings.getBoolean("SYSTEM_IsSMS",false)){
                                        push01Img.setImageResource(R.drawable.golf_s05);
                                        pushTv.setText("ON");
                                    }else{
                                        push01Img.setImageResource(R.drawable.golf_s06);
                                        pushTv.setText("OFF");
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                } catch (Exception e) {

                } finally {
                    // Closing in finally releases the response whether or not the body was read or
                    // an exception was thrown.
                    response.close();
                }
            }
        });
    }

}
