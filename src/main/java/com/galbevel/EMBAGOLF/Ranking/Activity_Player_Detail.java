/*
 * Fetches one player's details and fills the screen's views from the reply. getPlayerDetail runs
 * once from onCreate. The reply is read and parsed on OkHttp's callback thread, and only view
 * updates, toasts and dismissing the inherited progress dialog are posted to the UI thread. A
 * failed call, an unsuccessful reply and a malformed reply each end in a toast with the dialog
 * dismissed.
 */
package com.galbevel.EMBAGOLF.Ranking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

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
 * Shows one player: name, picture, school, ranking, holes played and introduction. The player is
 * whichever atjid was last stored under PLAYER_DETAIL_ATJID in settings.
 */
public class Activity_Player_Detail extends baseActivity {

    ImageView backImg, picImg;
    TextView nameTv, schoolTv, rankingTv, sumHoleTv, introTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_detail);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        nameTv = findViewById(R.id.nameTv);
        picImg = findViewById(R.id.picImg);
        schoolTv = findViewById(R.id.schoolTv);
        rankingTv = findViewById(R.id.rankingTv);
        sumHoleTv = findViewById(R.id.sumHoleTv);
        introTv = findViewById(R.id.introTv);

        // The views must be found before this call, since the callbacks write to them.
        getPlayerDetail();
    }

    private void getPlayerDetail() {
        // progressBar and settings come from baseActivity. The dialog is not cancelable, so it
        // blocks until one of the callback paths dismisses it.
        progressBar = new ProgressDialog(Activity_Player_Detail.this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getPlayerDetail.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // An empty string is sent if no atjid has been stored.
        formBuilder.add("atjid", settings.getString("PLAYER_DETAIL_ATJID", ""));

        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Log.e("123", "網址：" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A transport failure never reaches onResponse, so this path dismisses the dialog
                // itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Player_Detail.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reading and parsing happen on the callback thread; views are touched only
                    // inside runOnUiThread.
                    final String responseText = response.body().string();
                    JSONObject resultObject = new JSONArray(responseText).getJSONObject(0);
                    // The message loses its first three characters. This runs before success is
                    // checked, so a message shorter than that throws into the catch below.
                    final String mesageTitle = resultObject.getString("message").substring(3);
                    if (resultObject.getBoolean("success")) {
                        // The fields are copied into final locals so the Runnable can use them.
                        // Any missing key throws JSONException and skips every view update.
                        final String Name = resultObject.getString("Name");
                        final String PicsName = resultObject.getString("PicsName");
                        final String ScName = resultObject.getString("ScName");
                        final String Ranking = resultObject.getString("Ranking");
                        final String SumHole = resultObject.getString("SumHole");
                        final String Intro = resultObject.getString("Intro");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nameTv.setText(Name);
                                // An empty PicsName leaves picImg with its layout image.
                                if (!PicsName.equals("")) {
                                    ImageLoader.getInstance().displayImage(PicsName, picImg);
                                }
                                schoolTv.setText(ScName);
                                rankingTv.setText(Ranking);
                                sumHoleTv.setText(SumHole);
                                // Intro is treated as HTML, so its tags are rendered as formatting
                                // rather than shown as text.
                                introTv.setText(Html.fromHtml(Intro));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Player_Detail.this, mesageTitle, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Logs the exception and shows the same toast as a transport failure.
                    Log.e("AAA", "E" + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Player_Detail.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs on every onResponse path. Because it is posted after the update or
                    // toast runnable, the dialog is dismissed only after those have run on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                        }
                    });
                }
            }
        });
    }
}
