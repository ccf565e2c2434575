/*
 * Shows one team's detail screen. onCreate binds the header views and a list adapter over
 * rankTeamDetailListElementAlnE, then getSchoolDetail posts the ScID stored under TEAM_DETAIL_SCID
 * to the getSchoolDetail endpoint with OkHttp. The reply is handled on a background thread: it
 * parses a JSON array whose first object holds a success flag, a message, the header fields and a
 * nested result string of ranked rows. Every view change is posted back with runOnUiThread. The
 * header is filled only on success, while the list is replaced after every reply that reaches
 * onResponse, so a failed or unparsable reply leaves it empty.
 */
package com.galbevel.EMBAGOLF.Ranking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Team_Detail extends baseActivity {

    ImageView backImg,imageView41;
    TextView textView,textView130,textView131,textView132;

    /**
     * Backing list for the adapter. After creation, only the UI-thread runnable in the finally
     * block changes it, so it is never modified from the OkHttp thread.
     */
    ArrayList<RankTeamDetailListElements> rankTeamDetailListElementAlnE = new ArrayList<RankTeamDetailListElements>();
    ListView myListView;
    Adapter_Team_Detail_List adapter_team_detail_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        textView = findViewById(R.id.textView);
        imageView41 = findViewById(R.id.imageView41);
        textView130 = findViewById(R.id.textView130);
        textView131 = findViewById(R.id.textView131);
        textView132 = findViewById(R.id.textView132);

        myListView = findViewById(R.id.myListView);
        // The adapter is built before any data arrives, so the list shows nothing until the
        // request completes.
        adapter_team_detail_list = new Adapter_Team_Detail_List(this,rankTeamDetailListElementAlnE);
        myListView.setAdapter(adapter_team_detail_list);

        // The request is asynchronous, so onCreate returns while the spinner is still showing.
        getSchoolDetail();

    }

    private void getSchoolDetail() {
        // Stored in the inherited progressBar field so each callback below can dismiss it. Because
        // it is not cancelable, the user waits until a callback dismisses it.
        progressBar = new ProgressDialog(Activity_Team_Detail.this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getSchoolDetail.asp";
        FormBody.Builder formBuilder=new FormBody.Builder();
        // When the TEAM_DETAIL_SCID key is absent, an empty ScID is posted and the server's reply
        // decides the outcome.
        formBuilder.add("ScID",settings.getString("TEAM_DETAIL_SCID",""));

        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Log.e("123","網址："+ Tools.bodyToString(request));
        // enqueue returns at once. onFailure or onResponse later runs on an OkHttp worker thread,
        // not the UI thread, which is why every view change is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Team_Detail.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Filled on this worker thread and handed over whole in finally, so a parse error
                // partway through still delivers the rows read before it.
                final ArrayList<RankTeamDetailListElements> rows = new ArrayList<RankTeamDetailListElements>();

                try {
                    // An error reading the body goes to the outer catch, which toasts and
                    // dismisses. The inner try covers only the JSON handling.
                    final String responseText = response.body().string();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                        }
                    });

                    try {
                        JSONArray responseArray = new JSONArray(responseText);
                        JSONObject resultObject = responseArray.getJSONObject(0);
                        boolean b_success = resultObject.getBoolean("success");
                        String mesage = resultObject.getString("message");
                        // The message is split around index 2: for "AB:xyz", mesageNum is "AB" and
                        // mesageTitle is "xyz". A message shorter than 3 characters throws here
                        // and ends in the inner catch's generic error toast.
                        final String mesageNum = mesage.substring(0, 2);
                        final String mesageTitle = mesage.substring(3);
                        if (b_success) {
                            final String ScID = resultObject.getString("ScID");
                            final String ScName = resultObject.getString("ScName");
                            final String ScContent = resultObject.getString("ScContent");
                            final String SumHole = resultObject.getString("SumHole");
                            final String Ranking = resultObject.getString("Ranking");
                            final String ScPicsName = resultObject.getString("ScPicsName");
                            // result is read as a string and then parsed, so the row array arrives
                            // as JSON text inside that field.
                            final JSONArray resultArray = new  JSONArray(resultObject.getString("result"));
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                // Each row needs all four keys. A missing key throws and ends the
                                // loop, keeping the rows added so far.
                                RankTeamDetailListElements rankTeamDetailListElements = new RankTeamDetailListElements(jsonObject.getString("Rank"),jsonObject.getString("RankNO"),jsonObject.getString("Name"),jsonObject.getString("PlayHole"));
                                rows.add(rankTeamDetailListElements);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setText(ScName);
                                    // An empty picture name skips the image load, leaving the
                                    // image view unchanged.
                                    if(!ScPicsName.equals("")){
                                        ImageLoader.getInstance().displayImage(ScPicsName,imageView41);
                                    }
                                    textView131.setText(Ranking);
                                    textView130.setText(SumHole);
                                    // ScContent is rendered as HTML, so tags in it format the text
                                    // instead of showing literally.
                                    textView132.setText(Html.fromHtml(ScContent));
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Team_Detail.this, mesageTitle,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("AAA","E"+e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Team_Detail.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                            Toast.makeText(Activity_Team_Detail.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("999t",e.toString());
                } finally {

                    // This runs after every outcome, including server failure and parse errors. The
                    // list is cleared and refilled with the rows read here on the UI thread, just
                    // before the adapter is notified.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                            rankTeamDetailListElementAlnE.clear();
                            rankTeamDetailListElementAlnE.addAll(rows);
                            adapter_team_detail_list.notifyDataSetChanged();
                        }
                    });

                }
            }
        });

    }
}
