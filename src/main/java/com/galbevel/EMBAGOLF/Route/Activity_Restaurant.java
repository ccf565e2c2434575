/*
 * Shows the restaurant's details fetched from the server and leads on to the route map. onCreate
 * binds the views and the back and GPS handlers, then getRestaurant posts an empty form to
 * getRestaurant.asp. The OkHttp callback parses the first JSON object into name, time, address,
 * content and banner images and updates the views through runOnUiThread. RtAddr and RtTel are kept
 * for the GPS icon, which stores them with a fixed title under ROUTE_ADDR, ROUTE_TEL and
 * ROUTE_TITLE, then opens Activity_RouteMap to read them.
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

public class Activity_Restaurant extends baseActivity {

    ImageView backImg;
    Banner banner;
    RelativeLayout addrClickRl;
    TextView textView,timeTv,addrTv,contentTv;
    ImageView gpsImg;

    /**
     * Empty until a successful response assigns them on the network thread; the GPS click handler
     * reads them on the UI thread, so an early tap passes empty strings.
     */
    String RtAddr="";
    String RtTel="";

    /**
     * Rebuilt from the result array on each successful response and passed to the banner once
     * filled.
     */
    List<String> bannerImg = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);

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
                // commit() is synchronous, so all three keys are saved before Activity_RouteMap
                // starts and reads them.
                settings.edit().putString("ROUTE_ADDR",RtAddr).commit();
                settings.edit().putString("ROUTE_TEL",RtTel).commit();
                settings.edit().putString("ROUTE_TITLE","晚宴交通指引").commit();
                Intent it = new Intent(Activity_Restaurant.this,Activity_RouteMap.class);
                startActivity(it);
            }
        });
        addrClickRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        getRestaurant();
    }
    private void getRestaurant(){
        progressBar = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the spinner; only the callbacks below close
        // it.
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url=Tools.mailurl+"/app/getRestaurant.asp";

        FormBody.Builder formBuilder = new FormBody.Builder();
        // An empty form: the request carries no parameters.
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure callback runs off the UI thread, so the toast and the dismiss are
                // posted to it.
                Activity_Restaurant.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Restaurant.this,"網路錯誤",Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String responseBody = response.body().string();
                    // The spinner is closed right after the body is read, before parsing begins.
                    Activity_Restaurant.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                        }
                    });
                    try {
                        JSONArray jsonArray = new JSONArray(responseBody);
                        // Only the first object of the returned array is used.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        boolean b_success = jsonObject1.getBoolean("success");
                        String mesage = jsonObject1.getString("message");
                        // The first two characters of message form returnCode and everything from
                        // index 3 forms mesageTitle; for "01:Done" that gives "01" and "Done". A
                        // message shorter than two characters throws and falls into the catch
                        // below.
                        final String returnCode = mesage.substring(0,2);
                        final String mesageTitle = mesage.substring(3);
                        if (b_success){
                            // Emptied before refilling so that reloading does not stack duplicate
                            // images.
                            bannerImg.clear();
                            // result is a string that itself holds a JSON array, so it is parsed a
                            // second time below.
                            String result = jsonObject1.getString("result");
                            String RtID = jsonObject1.getString("RtID");
                            final String RtName = jsonObject1.getString("RtName");
                            final String RtContent = jsonObject1.getString("RtContent");
                            RtAddr = jsonObject1.getString("RtAddr");
                            RtTel = jsonObject1.getString("RtTel");
                            String RtURL = jsonObject1.getString("RtURL");
                            String PicsName = jsonObject1.getString("PicsName");

                            final String RtTime = jsonObject1.getString("RtTime");
                            final JSONArray jsonArray01 = new JSONArray(result);
                            for (int i = 0; i < jsonArray01.length(); i++) {

                                JSONObject jsonObject = jsonArray01.getJSONObject(i);

                                // Each item's PicsName replaces the top-level value before being
                                // added, so the banner shows only the per-item images, or none if
                                // the array is empty.
                                PicsName = jsonObject.getString("PicsName");
                                bannerImg.add(PicsName);

                            }
                            Activity_Restaurant.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setText(RtName);
                                    // HTML parsing renders markup in the time and content fields;
                                    // the name and address are shown as plain text.
                                    timeTv.setText(Html.fromHtml(RtTime));
                                    addrTv.setText(RtAddr);
                                    contentTv.setText(Html.fromHtml(RtContent));
                                    // Banner images rotate every 4000 ms.
                                    banner.setImages(bannerImg).setImageLoader(new GlideImageLoader()).setDelayTime(4000).start();
                                }
                            });
                        }else{
                            // A false success flag shows the text portion of message as a toast.
                            Activity_Restaurant.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Restaurant.this, mesageTitle,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }catch (Exception e){
                        // Any JSON or string error while parsing is reported with the same generic
                        // toast as a network failure.
                        Log.e("AAA","E"+e.toString());
                        Activity_Restaurant.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Restaurant.this,"網路錯誤",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Only reached if reading the response body throws; parse errors are handled
                    // by the inner catch.
                    progressBar.dismiss();
                    Activity_Restaurant.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Restaurant.this,"網路錯誤",Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("999t", e.toString());
                } finally {
                    // Always runs, so the spinner is asked to close whichever path was taken.
                    progressBar.dismiss();


                }
            }
        });
    }
}
