/*
 * Posts the typed mobile number to forgetPassword.asp under Tools.mailurl and shows the server's
 * reply. The send button calls forgetPassword, which shows progressBar, enqueues the request on
 * OkHttp and returns at once. Both callbacks post back to the UI thread to dismiss the progress
 * and show a toast, and the screen closes only when the reply reports success.
 */
package com.galbevel.EMBAGOLF.Login;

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
 * 忘記密碼：新密碼以簡訊傳送至手機
 */
public class Activity_ForgetPassword extends baseActivity {
    EditText forgetMobileEt;
    Button forgetSendBtn;
    ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        forgetMobileEt = findViewById(R.id.forgetMobileEt);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        forgetSendBtn = findViewById(R.id.forgetSendBtn);
        forgetSendBtn.setOnTouchListener(downtsp);
        forgetSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes as typed, so an empty field is sent as an empty Mobile value and
                // the server's reply decides the outcome.
                forgetPassword(forgetMobileEt.getText().toString());
            }
        });
    }

    private void forgetPassword(String mobile) {
        progressBar.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("Mobile", mobile);
        Request request = new Request.Builder()
                .url(Tools.mailurl + "/app/forgetPassword.asp")
                .post(formBuilder.build())
                .build();
        Log.e("123", "忘記密碼：" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();
                        // A connection failure or timeout ends here with a generic toast.
                        Toast.makeText(Activity_ForgetPassword.this, "網路錯誤", Toast.LENGTH_SHORT).show();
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
                            // The message begins with a two-digit code and a separator, and
                            // substring(3) drops both, so "00:sent" shows "sent".
                            Toast.makeText(Activity_ForgetPassword.this, jsonObject.getString("message").substring(3), Toast.LENGTH_SHORT).show();
                            // On failure the screen stays open so the number can be corrected and
                            // sent again.
                            if (jsonObject.getBoolean("success")) {
                                finish();
                            }
                        } catch (Exception e) {
                            // Also covers a reply that is not a JSON array, lacks success or
                            // message, or has a message shorter than 3 characters.
                            Toast.makeText(Activity_ForgetPassword.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
