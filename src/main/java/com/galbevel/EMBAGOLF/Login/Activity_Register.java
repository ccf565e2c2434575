/*
 * Runs a two-step phone-number sign-up: the form is filled in, the terms must be opened and then
 * accepted, and the details are posted to regedit.asp. A success reply shows an SMS-code panel,
 * whose code is posted to check_smsCode.asp; success there opens the registration-success screen
 * and closes this one. Fields carry state between steps: isChacked gates isRegedit, which gates
 * sending, and the account captured at send time is reused by the code check. Both requests run on
 * OkHttp background threads and reach views only through runOnUiThread, and both replies are read
 * as a JSON array whose first object holds success and message.
 */
package com.galbevel.EMBAGOLF.Login;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 註冊頁面
 */
public class Activity_Register extends baseActivity {

    EditText userAccountEt, userPasswordEt, userAgainPasswordEt, userNameEt;
    ImageView provisionOkImg, backImg;
    TextView provisionBtn, agreeBtn;
    RelativeLayout smsRL, smsMarkRL;
    EditText smsCodeEdit;
    /**
     * Becomes true when the terms screen is opened, so the agreement is accepted only after reading.
     */
    boolean isChacked = false;
    /**
     * isScanningCode is never read or written anywhere in this class.
     */
    boolean isScanningCode = false;
    /**
     * Set true only by accepting the terms after isChacked is true; the send button refuses to
     * register while it is false.
     */
    boolean isRegedit = false;
    Button registerSendBtn, smsOKBtn, smsCodeCencelBtn;
    /**
     * Snapshot of the form taken when send is pressed, so regedit posts the values as they were at
     * that moment; account is also refreshed whenever the account field loses focus, and
     * check_smsCode reuses it.
     */
    String account, pwd, realPwd, name, model, smsCodeNum, recMobile;
    /**
     * Reset to empty in onCreate and filled from the "result" extra of a request-code-1 result.
     */
    String codeNumber;
    /**
     * Physical diagonal estimated in onCreate.
     */
    double screenInches;

    /**
     * Shared by both requests: each call builds and shows a new dialog into this field, and that
     * request's callbacks dismiss whatever the field holds when they run.
     */
    ProgressDialog progressBar;

    LinearLayout linearLayout6, linearLayout7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The system-bar flag is added on every version, but the colour call exists only from
        // Lollipop, hence the version check.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.result_view));
        }

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixel width divided by horizontal dots per inch gives inches, and likewise for height.
        // Example: 1080 by 2340 px at 400 dpi each way gives 2.7 and 5.85, so sqrt(7.29 + 34.22)
        // is about 6.44.
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        screenInches = Math.sqrt(x + y);
        // A computed diagonal above 50 is divided by ten, so 64.4 becomes 6.44.
        if (screenInches > 50)
            screenInches = screenInches / 10;

        userAccountEt = findViewById(R.id.userAccountEt);
        userPasswordEt = findViewById(R.id.userPasswordEt);
        userAgainPasswordEt = findViewById(R.id.userAgainPasswordEt);
        userNameEt = findViewById(R.id.userNameEt);

        provisionOkImg = findViewById(R.id.provisionOkImg);
        agreeBtn = findViewById(R.id.agreeBtn);
        backImg = findViewById(R.id.backImg);

        smsRL = findViewById(R.id.smsRL);
        smsMarkRL = findViewById(R.id.smsMarkRL);
        // 攔截遮罩上的點擊，避免穿透到下層
        smsMarkRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        smsCodeEdit = findViewById(R.id.smsCodeEdit);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeNumber = "";
        provisionBtn = findViewById(R.id.provisionBtn);
        // The press-feedback listener returns false, so the click listener below still fires.
        provisionBtn.setOnTouchListener(downtsp);
        provisionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the terms screen opens, so the agree controls work once the user
                // comes back. SINGLE_TOP keeps repeated taps from stacking copies if the terms
                // screen is already on top.
                isChacked = true;
                Intent it = new Intent(Activity_Register.this, Activity_Provision.class);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Activity_Register.this.startActivity(it);
            }
        });

        // The agree text and the check image run the same logic: without isChacked only a toast
        // appears and isRegedit stays false.
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChacked) {
                    provisionOkImg.setImageResource(R.drawable.golf_22);
                    isRegedit = true;
                } else
                    Toast.makeText(Activity_Register.this, "請先閱讀條款", Toast.LENGTH_SHORT).show();
            }
        });

        provisionOkImg.setOnTouchListener(downtsp);
        provisionOkImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChacked) {
                    provisionOkImg.setImageResource(R.drawable.golf_22);
                    isRegedit = true;
                } else
                    Toast.makeText(Activity_Register.this, "請先閱讀條款", Toast.LENGTH_SHORT).show();
            }
        });

        registerSendBtn = findViewById(R.id.registerSendBtn);
        registerSendBtn.setOnTouchListener(downtsp);
        registerSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The digit check runs before the agreement check, so a non-numeric account
                // reports that error even when the terms are not yet accepted.
                if (isDigit(userAccountEt.getText().toString())) {
                    if (isRegedit) {
                        // Every form field is read here, not earlier, and regedit depends on these
                        // fields being set before it is called.
                        model = android.os.Build.MODEL;
                        account = userAccountEt.getText().toString();
                        pwd = userPasswordEt.getText().toString();
                        realPwd = userAgainPasswordEt.getText().toString();
                        name = userNameEt.getText().toString();
                        regedit();
                    } else {
                        Toast.makeText(Activity_Register.this, "請同意條款", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Activity_Register.this, "手機號碼只能是數字", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Keeps account current even if the user never presses send, for example after leaving the
        // field.
        userAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    account = userAccountEt.getText().toString();
            }
        });

        smsOKBtn = findViewById(R.id.smsOKBtn);
        smsOKBtn.setOnTouchListener(downtsp);
        smsOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read when OK is pressed and stored in a field that check_smsCode
                // posts together with account.
                smsCodeNum = smsCodeEdit.getText().toString();
                check_smsCode();
            }
        });

        smsCodeCencelBtn = findViewById(R.id.smsCodeCencelBtn);
        smsCodeCencelBtn.setOnTouchListener(downtsp);
        smsCodeCencelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling hides the code panel and its mask, then closes the screen, so the
                // sign-up flow has to be started again.
                smsMarkRL.setVisibility(View.GONE);
                smsRL.setVisibility(View.GONE);
                finish();
            }
        });

        // These two layouts are only looked up here.
        linearLayout6 = findViewById(R.id.linearLayout6);
        linearLayout7 = findViewById(R.id.linearLayout7);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One counter shared by every view using downtsp, reset on each down and up.
     */
    int downtspi = 0;
    // 按下時半透明，放開或移動過久後恢復
    View.OnTouchListener downtsp = new View.OnTouchListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downtspi = 0;
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                downtspi = 0;
                v.setAlpha(1.0f);
            } else {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; its "result" string extra replaces codeNumber.
        switch (requestCode) {
            case 1:
                codeNumber = data.getExtras().getString("result");
                break;
        }
    }

    /** Closes the spinner, for a reply that can't be used. */
    final Runnable dismissSpinner = new Runnable() {
        @Override
        public void run() {
            // Posted to the UI thread when a reply is not successful, because the dialog must be
            // dismissed on that thread.
            progressBar.dismiss();
        }
    };

    private void regedit() {
        // Non-cancelable, so the user cannot leave while the request runs; only a callback below
        // closes it.
        progressBar = new ProgressDialog(Activity_Register.this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        // A fresh client is built for each request; enqueue runs the callbacks on an OkHttp worker
        // thread, not the UI thread.
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/regedit.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("os", "Android");
        formBuilder.add("mpMobile", account);
        formBuilder.add("mpPhoneType", model);
        // Device ID is read from settings under mpDeviceID, posted as empty if absent; mpIMEI is
        // always sent empty.
        formBuilder.add("mpDeviceID", settings.getString("mpDeviceID", ""));
        formBuilder.add("mpIMEI", "");
        formBuilder.add("u_id", account);
        formBuilder.add("u_Name", name);
        // Both the password and its confirmation go to the server as separate fields.
        formBuilder.add("u_password", pwd);
        formBuilder.add("u_RealPassword", realPwd);

        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Log.e("123", "這是：" + url);
        // step 3：创建 Call 对象
        Call call = client.newCall(request);
        //step 4: 开始异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure only logs and closes the spinner, so the form stays as it was
                // for another attempt.
                Activity_Register.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("123", "這是：" + e.toString());
                        progressBar.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    // The body is read in full on the worker thread; the dismiss is queued before
                    // parsing, so a malformed reply still closes the spinner.
                    if (response.isSuccessful()) {
                        //回调的方法执行在子线程。
                        final String responseText = response.body().string();
                        Activity_Register.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.dismiss();
                            }
                        });
                        try {
                            JSONObject jsonObject = new JSONArray(responseText).getJSONObject(0);
                            final boolean b_success = jsonObject.getBoolean("success");
                            final String mesage = jsonObject.getString("message");
                            // Drops the first three characters of the message for the toast; a
                            // message shorter than three characters throws, is caught below and
                            // only logged, so nothing is shown.
                            final String mesageTitle = mesage.substring(3);
                            if (b_success) {
                                Activity_Register.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shows the dimming mask together with the code panel; the
                                        // mask's click listener swallows taps so the form
                                        // underneath cannot be used meanwhile.
                                        smsMarkRL.setVisibility(View.VISIBLE);
                                        smsRL.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                Activity_Register.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Activity_Register.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            Log.e("AAA", "E" + ex.toString());
                        }
                    } else {
                        // Unsuccessful statuses close the response without reading it and only
                        // dismiss the spinner, so no message reaches the user.
                        response.close();
                        Activity_Register.this.runOnUiThread(dismissSpinner);
                    }
                } catch (Exception e) {
                    Log.e("999t", e.toString());
                }
            }
        });
    }

    private void check_smsCode() {
        // Same spinner setup as regedit, replacing the dialog held in progressBar.
        progressBar = new ProgressDialog(Activity_Register.this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/check_smsCode.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Mobile is the account captured for registration, or the one saved when the account field
        // last lost focus.
        formBuilder.add("Mobile", account);
        formBuilder.add("SMScode", smsCodeNum);

        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // step 3：创建 Call 对象
        Call call = client.newCall(request);
        //step 4: 开始异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Activity_Register.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the code panel stays open, so the user can press OK again.
                        progressBar.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        //回调的方法执行在子线程。
                        final String responseText = response.body().string();
                        Activity_Register.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.dismiss();
                            }
                        });
                        JSONObject jsonObject = new JSONArray(responseText).getJSONObject(0);
                        final boolean b_success = jsonObject.getBoolean("success");
                        final String mesage = jsonObject.getString("message");
                        // As in regedit, the first three characters are dropped for display; here
                        // a parse or substring error is swallowed silently after the spinner is
                        // already gone.
                        final String mesageTitle = mesage.substring(3);

                        if (b_success) {
                            Activity_Register.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Success opens the success screen and finishes this activity,
                                    // so Back does not return to the filled form.
                                    Intent it = new Intent(Activity_Register.this, Activity_Register_Success.class);
                                    startActivity(it);
                                    finish();
                                }
                            });
                        } else {
                            Activity_Register.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Register.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        // A non-success status leaves the code panel open and only removes the
                        // spinner.
                        response.close();
                        Activity_Register.this.runOnUiThread(dismissSpinner);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 判斷字串是否為數字
     */
    public boolean isDigit(String strNum) {
        // matches() requires the whole string to be ASCII digits, at least one: "0912" passes,
        // "0912a" and "" fail. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(strNum);
        return matcher.matches();
    }
}
