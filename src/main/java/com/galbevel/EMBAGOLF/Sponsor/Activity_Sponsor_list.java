/*
 * Lists all sponsors in a grid and opens the detail screen for the tapped one. onCreate passes
 * sponsorElementAlnE to the adapter by reference, so rows later added to that list appear once
 * notifyDataSetChanged runs. getSupplierList posts an empty form, parses the nested result array
 * on OkHttp's background thread and moves the parsed rows into the list on the UI thread. A tap
 * stores the row's Sidno under SPONSOR_SIDNO in settings, which Activity_Sponsor reads to choose
 * what to load.
 */
package com.galbevel.EMBAGOLF.Sponsor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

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

public class Activity_Sponsor_list extends baseActivity {

    ImageView backImg;
    GridView myGridView;

    /**
     * Shared with the adapter and changed only on the UI thread. It is only appended to, so each
     * getSupplierList call adds rows after any that are already there.
     */
    ArrayList<SponsorElements> sponsorElementAlnE = new ArrayList<>();
    Adapter_Sponsor_list adapter_sponsor_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_list);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Sponsor_list.this.finish();
            }
        });
        myGridView = findViewById(R.id.myGridView);
        adapter_sponsor_list = new Adapter_Sponsor_list(this, sponsorElementAlnE);
        myGridView.setAdapter(adapter_sponsor_list);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // commit writes synchronously, so the Sidno is saved before Activity_Sponsor
                // starts and reads it in onCreate. Position i indexes the same list the adapter
                // shows.
                settings.edit().putString("SPONSOR_SIDNO", sponsorElementAlnE.get(i).getSidno()).commit();
                Intent it = new Intent(Activity_Sponsor_list.this, Activity_Sponsor.class);
                startActivity(it);
            }
        });
        getSupplierList();
    }

    /**
     * Uses the same spinner and callback structure as the detail screen's request, but sends no
     * form fields and receives a list of rows.
     */
    private void getSupplierList() {

        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getSupplierList.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // An empty form body still makes this a POST request.
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String responseBody = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                        }

                    });
                    try {
                        JSONArray jsonArray = new JSONArray(responseBody);
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        boolean b_success = jsonObject1.getBoolean("success");
                        String mesage = jsonObject1.getString("message");
                        String mesageID = mesage.substring(0, 2);
                        // The text after the first three characters becomes the toast message,
                        // e.g. "00:OK" gives "OK". A message with fewer than three characters
                        // throws into the generic-error catch.
                        final String mesageTitle = mesage.substring(3);
                        if (b_success) {
                            final String result = jsonObject1.getString("result");
                            // result holds the rows as JSON array text, which is parsed a second
                            // time here; a missing field or invalid text throws into the inner
                            // catch.
                            JSONArray resultArray = new JSONArray(result);
                            // Rows are collected here and handed to the adapter's list on the UI
                            // thread, where the grid reads it.
                            final ArrayList<SponsorElements> rows = new ArrayList<>();
                            // If any row lacks one of the four keys, getString throws before rows
                            // reaches the UI, so no row from this response is shown, only the
                            // error toast. An empty array adds nothing and leaves the grid empty.
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                String Sidno = jsonObject.getString("Sidno");
                                String SDate = jsonObject.getString("SDate");
                                String Company = jsonObject.getString("Company");
                                String PicName = jsonObject.getString("PicName");

                                SponsorElements sponsorElements = new SponsorElements(Sidno, SDate, Company,PicName);
                                rows.add(sponsorElements);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sponsorElementAlnE.addAll(rows);
                                    adapter_sponsor_list.notifyDataSetChanged();
                                }
                            });
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Sponsor_list.this, mesageTitle , Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    catch (Exception ee) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Sponsor_list.this, "網路錯誤" , Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                catch (Exception w) {
                    // Reached when reading the body fails: the spinner is dismissed, the generic
                    // toast is shown and the exception is logged.
                    progressBar.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Sponsor_list.this, "網路錯誤" , Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("999t", w.toString());
                }
                finally {
                    progressBar.dismiss();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Sponsor_list.this, "網路錯誤" , Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                    }

                });
            }
        });
    }
}
