/*
 * Registers a player account. The send button stores the typed account and password in fields and
 * passes the repeated password to regeditPlayer, which posts all three to regedit_player.asp. On
 * success, the account, the password and the returned member details go into settings and
 * Activity_Player_Data_Register opens on top of this screen. The static instance lets other code
 * reach the newest register screen. A failure shows the server's message text or a network error
 * toast.
 */
package com.galbevel.EMBAGOLF.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 選手註冊：以選手手機與密碼註冊，成功後到選手資料確認頁（Activity_Player_Data_Register）以簡訊驗證碼完成
 */
public class Activity_Player_Register extends baseActivity {
    /** 選手資料確認頁簡訊驗證成功後關閉此頁 */
    public static Activity instance;

    EditText userAccountEt, userPasswordEt, userAgainPasswordEt;
    Button registerSendBtn;
    ImageView backImg;
    /**
     * Captured on click and read again in onResponse, so the stored values are the ones that were
     * sent, even if the fields are edited while the request runs.
     */
    String account, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_register);
        // Each onCreate overwrites instance, so it refers to the newest register screen.
        instance = this;

        userAccountEt = findViewById(R.id.userAccountEt);
        userPasswordEt = findViewById(R.id.userPasswordEt);
        userAgainPasswordEt = findViewById(R.id.userAgainPasswordEt);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        registerSendBtn = findViewById(R.id.registerSendBtn);
        registerSendBtn.setOnTouchListener(downtsp);
        registerSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account = userAccountEt.getText().toString();
                pwd = userPasswordEt.getText().toString();
                // The repeated password goes as u_RealPassword; the two entries are not compared
                // here, and the server's reply decides.
                regeditPlayer(userAgainPasswordEt.getText().toString());
            }
        });
    }

    private void regeditPlayer(String realPwd) {
        progressBar.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("u_id", account);
        formBuilder.add("u_password", pwd);
        formBuilder.add("u_RealPassword", realPwd);
        Request request = new Request.Builder()
                .url(Tools.mailurl + "/app/regedit_player.asp")
                .post(formBuilder.build())
                .build();
        Log.e("123", "選手註冊：" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();
                        // A connection failure or timeout ends here; the typed fields stay as they
                        // were for another try.
                        Toast.makeText(Activity_Player_Register.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on OkHttp's callback thread; only the resulting string crosses to the UI
                // thread.
                final String responseText = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();
                        try {
                            JSONObject jsonObject = new JSONArray(responseText).getJSONObject(0);
                            // On failure the message loses its first three characters (a two-digit
                            // code and a separator), so "03:taken" shows "taken".
                            if (jsonObject.getBoolean("success")) {
                                // One editor and one commit write all seven keys. The getString
                                // calls run before commit, so a field missing from the reply
                                // throws and nothing is stored.
                                settings.edit().putString("ACCOUNT", account)
                                        .putString("PASSWORD", pwd)
                                        .putString("MEMBER_Name", jsonObject.getString("Name"))
                                        .putString("MEMBER_TeamID", jsonObject.getString("TeamID"))
                                        .putString("MEMBER_TeamName", jsonObject.getString("TeamName"))
                                        .putString("MEMBER_Schools", jsonObject.getString("Schools"))
                                        .putString("MEMBER_URL", jsonObject.getString("URL")).commit();
                                // This screen is not finished here and stays below the data
                                // screen.
                                startActivity(new Intent(Activity_Player_Register.this, Activity_Player_Data_Register.class));
                            } else {
                                Toast.makeText(Activity_Player_Register.this, jsonObject.getString("message").substring(3), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Also covers a reply that is not a JSON array, lacks a field or has a
                            // message shorter than 3 characters.
                            Toast.makeText(Activity_Player_Register.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
