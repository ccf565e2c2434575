/*
 * Shows one venue's details fetched from the server and leads on to the route map. onCreate binds
 * the views and click handlers, then getCourt posts an empty form to getCourt.asp, and OkHttp
 * handles the reply on a worker thread. The reply fills CtAddr, CtTel and bannerImg, and every
 * view change is posted back through runOnUiThread. Tapping the GPS icon or the address row writes
 * the address, phone and a fixed title to the shared settings under ROUTE_ADDR, ROUTE_TEL and
 * ROUTE_TITLE, then starts Activity_RouteMap, which reads those keys.
 */
package com.galbevel.EMBAGOLF.Route;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.GlideImageLoader;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Court extends baseActivity {
    ImageView backImg;
    Banner banner;
    RelativeLayout addrClickRl;
    TextView textView,timeTv,addrTv,contentTv;
    ImageView gpsImg;

    /**
     * Start empty and are overwritten from the response on the OkHttp thread; a tap before the
     * response arrives stores empty strings for the route screen.
     */
    String CtAddr="";
    String CtTel="";

    /**
     * Image names for the banner, filled on the network thread and handed to the banner on the UI
     * thread only after the loop has finished.
     */
    List<String> bannerImg = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_court);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        banner = findViewById(R.id.banner);

        addrClickRl = findViewById(R.id.addrClickRl);
        textView = findViewById(R.id.textView);
        timeTv = findViewById(R.id.timeTv);
        addrTv = findViewById(R.id.addrTv);
        contentTv = findViewById(R.id.contentTv);
        gpsImg = findViewById(R.id.gpsImg);
        gpsImg.setOnTouchListener(downtsp);
        gpsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each commit() writes synchronously, so all three keys are stored before
                // startActivity runs and the route screen reads this venue's values rather than
                // ones left from an earlier visit.
                settings.edit().putString("ROUTE_ADDR",CtAddr).commit();
                settings.edit().putString("ROUTE_TEL",CtTel).commit();
                settings.edit().putString("ROUTE_TITLE","比賽交通指引").commit();
                Intent it = new Intent(Activity_Court.this,Activity_RouteMap.class);
                startActivity(it);
            }
        });
        addrClickRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.edit().putString("ROUTE_ADDR",CtAddr).commit();
                settings.edit().putString("ROUTE_TEL",CtTel).commit();
                settings.edit().putString("ROUTE_TITLE","比賽交通指引").commit();
                Intent it = new Intent(Activity_Court.this,Activity_RouteMap.class);
                startActivity(it);
            }
        });

        getCourt();
    }
    private void getCourt(){
        progressBar = new ProgressDialog(Activity_Court.this);
        // Not cancelable, so the spinner blocks the screen until the failure path or the response
        // path dismisses it.
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url=Tools.mailurl+"/app/getCourt.asp";

        FormBody.Builder formBuilder = new FormBody.Builder();
        // The form has no fields, so the POST sends no parameters.
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run on a worker thread, so the toast and the dismiss are posted
                // to the UI thread.
                Activity_Court.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Court.this,"網路錯誤",Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String responseBody = response.body().string();
                    // The spinner is dismissed as soon as the body has been read, before any
                    // parsing starts.
                    Activity_Court.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                        }
                    });
                    try {
                        JSONArray jsonArray = new JSONArray(responseBody);
                        // Only the first element of the top-level array is read; any further
                        // elements are ignored.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        boolean b_success = jsonObject1.getBoolean("success");
                        String mesage = jsonObject1.getString("message");
                        // message is split by position: for "01:Done", returnCode is "01" and
                        // mesageTitle is "Done", with index 2 skipped. A message shorter than two
                        // characters makes these calls throw, which lands in the catch below and
                        // shows the network-error toast.
                        final String returnCode = mesage.substring(0,2);
                        final String mesageTitle = mesage.substring(3);
                        if (b_success){
                            // Cleared first so a repeated load does not append duplicate names to
                            // the banner list.
                            bannerImg.clear();
                            // result holds a JSON array encoded as a string; it is parsed again
                            // below, and each of its objects supplies one PicsName.
                            String result = jsonObject1.getString("result");
                            String CtID = jsonObject1.getString("CtID");
                            final String CtName = jsonObject1.getString("CtName");
                            final String CtContent = jsonObject1.getString("CtContent");
                            CtAddr = jsonObject1.getString("CtAddr");
                            CtTel = jsonObject1.getString("CtTel");
                            String CtURL = jsonObject1.getString("CtURL");
                            String PicsName = jsonObject1.getString("PicsName");

                            final String CtTime = jsonObject1.getString("CtTime");
                            final JSONArray jsonArray01 = new JSONArray(result);
                            for (int i = 0; i < jsonArray01.length(); i++) {

                                JSONObject jsonObject = jsonArray01.getJSONObject(i);

                                // The top-level PicsName is overwritten on each pass, so only the
                                // per-item names reach bannerImg; with an empty result array the
                                // banner starts with no images.
                                PicsName = jsonObject.getString("PicsName");
                                bannerImg.add(PicsName);

                            }
                            Activity_Court.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setText(CtName);
                                    // Time and content are parsed as HTML, so markup in those
                                    // fields is rendered rather than shown literally; name and
                                    // address are set as plain text.
                                    timeTv.setText(Html.fromHtml(CtTime));
                                    addrTv.setText(CtAddr);
                                    contentTv.setText(Html.fromHtml(CtContent));
                                    // Each banner image stays on screen for 4000 ms before the
                                    // next one is shown.
                                    banner.setImages(bannerImg).setImageLoader(new GlideImageLoader()).setDelayTime(4000).start();
                                }
                            });
                        }else{
                            // When success is false, the text after the code in message is shown
                            // to the user as-is.
                            Activity_Court.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Court.this, mesageTitle,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }catch (Exception e){
                        // Parse errors, missing keys and a too-short message all end here and get
                        // the same generic network-error toast as a failed request.
                        Log.e("AAA","E"+e.toString());
                        Activity_Court.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Court.this,"網路錯誤",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Reached when reading the body itself throws, since parse errors are caught
                    // by the inner block.
                    progressBar.dismiss();
                    Activity_Court.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Court.this,"網路錯誤",Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("999t", e.toString());
                } finally {
                    // Runs on every exit path of onResponse, so the spinner is told to close even
                    // after an exception.
                    progressBar.dismiss();


                }
            }
        });
    }
}
