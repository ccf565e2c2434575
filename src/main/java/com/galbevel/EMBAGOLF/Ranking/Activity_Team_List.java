/*
 * Lists schools page by page, filtered by session and school. onCreate wires a toggled search
 * panel, two choice dialogs and the list adapter, then starts getSchoolList for page 1 and
 * getSchool for the school choices; both are asynchronous and may finish in either order.
 * getSchoolList posts the filters with pageint and PdCount, appends each page's rows to
 * teamListElementAlnE, and installs a scroll listener that requests the next page when the list
 * stops at its end. gvflag01, gvflag02, pageint and isScrollFoot carry the paging state between
 * these calls, and the search button resets all of them before loading a fresh first page.
 * getSchool fills three parallel arrays that the school dialog reads by index.
 */
package com.galbevel.EMBAGOLF.Ranking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class Activity_Team_List extends baseActivity {
    ImageView backImg,rightImg;
    /**
     * Page number sent as page, starting at 1. It advances after each reply that parses, whether
     * or not the server reports success.
     */
    int pageint = 1;
    /**
     * gvflag01 is cleared when a scroll-triggered load starts and set again once a response
     * parses or the request fails on the network, which blocks overlapping loads. gvflag02 turns
     * false after a short page, which stops further loads until a new search.
     */
    boolean gvflag01 = true,gvflag02 = true;
    /**
     * Page size sent as pagerow, and also the threshold for spotting the last page: with 12, a
     * reply of fewer than 12 rows ends paging.
     */
    int PdCount = 12;
    /**
     * Written by onScroll and read by onScrollStateChanged; it is true while the last item is on
     * screen. With an empty list, 0 + 0 == 0, so it is true as well.
     */
    boolean isScrollFoot;

    RelativeLayout searchBgRl,searchClickRl,cgSchoolRl;
    RelativeLayout searchView;
    TextView schoolNameTv;

    /**
     * sSchoolID is posted as ScID. It is empty until a school is picked, and cancel or a session
     * change resets it to empty.
     */
    String sSchoolID="",sSchoolName = "";
    /**
     * Parallel arrays built by getSchool: index i in each refers to the same school, which the
     * school dialog relies on. They stay null until a getSchool reply succeeds.
     */
    String[] ScIDArr,ScNameArr,ScSNameArr;
    /**
     * Working lists that getSchool clears and refills before copying them into the arrays above.
     */
    ArrayList<String> ScIDArrL = new ArrayList<String>();
    ArrayList<String> ScNameArrL = new ArrayList<String>();
    ArrayList<String> ScSNameArrL = new ArrayList<String>();

    ListView myListView;
    /**
     * Holds every loaded page. Only the search button empties it, and rows are added only in
     * getSchoolList's finally block on the UI thread.
     */
    ArrayList<TeamListElements> teamListElementAlnE = new ArrayList<TeamListElements>();
    Adapter_Team_List adapter_team_list;

    TextView textView135;
    RelativeLayout cgTimeRl;
    /**
     * Parallel to cgTime: picking the label at index i sends the code at index i as atj_Time. For
     * example, index 1 sends "01" and index 0 sends an empty code.
     */
    private String[] cgTimeTitle = {"全部", "早場", "午場"};
    private String[] cgTime = {"","01","02"};
    String sTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_list);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        rightImg = findViewById(R.id.rightImg);
        searchBgRl = findViewById(R.id.searchBgRl);
        searchClickRl = findViewById(R.id.searchClickRl);
        cgSchoolRl = findViewById(R.id.cgSchoolRl);
        searchView = findViewById(R.id.searchView);
        schoolNameTv = findViewById(R.id.schoolNameTv);


        myListView = findViewById(R.id.myListView);
        adapter_team_list = new Adapter_Team_List(this, teamListElementAlnE);
        myListView.setAdapter(adapter_team_list);

        // Toggles the search panel. Tapping the panel's background hides it again.
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchBgRl.getVisibility()==View.VISIBLE){
                    searchBgRl.setVisibility(View.GONE);
                }else{
                    searchBgRl.setVisibility(View.VISIBLE);
                }

            }
        });

        searchBgRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBgRl.setVisibility(View.GONE);
            }
        });

        searchClickRl.setOnTouchListener(downtsp);
        searchClickRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Restarts paging from scratch. The old rows are dropped here, and the adapter
                // sees the change when the first page's finally block appends new rows and
                // notifies it. Resetting both flags re-enables scroll loading even after an
                // earlier last page.
                searchBgRl.setVisibility(View.GONE);
                teamListElementAlnE.clear();
                pageint = 1;
                gvflag01=true;
                gvflag02 = true;
                PdCount = 12;
                isScrollFoot = false;
                getSchoolList();
            }
        });

        cgSchoolRl.setOnTouchListener(downtsp);
        cgSchoolRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder MyAlertDialog = new android.support.v7.app.AlertDialog.Builder(Activity_Team_List.this);
                MyAlertDialog.setTitle("請選擇學校");
                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes all three parallel arrays: the ID is used in the request,
                        // the short name goes to sSchoolName and the full name is displayed.
                        sSchoolID = ScIDArr[which];
                        sSchoolName = ScSNameArr[which];
                        schoolNameTv.setText(ScNameArr[which]);
                    }
                };


                DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears the school filter and restores the placeholder label.
                        sSchoolID = "";
                        sSchoolName = "";
                        schoolNameTv.setText("學校名稱");
                    }
                };

                MyAlertDialog.setItems(ScNameArr, ListClick);
                MyAlertDialog.setNeutralButton("取消", CancelClick);
                MyAlertDialog.show();
            }
        });

        textView135 = findViewById(R.id.textView135);
        cgTimeRl = findViewById(R.id.cgTimeRl);
        cgTimeRl.setOnTouchListener(downtsp);
        cgTimeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder MyAlertDialog = new android.support.v7.app.AlertDialog.Builder(Activity_Team_List.this);
                MyAlertDialog.setTitle("選擇場次");
                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Changing the session clears the chosen school and the PLAYER_DETAIL_SCID
                        // setting, and getSchool reloads the choices for the new session. The list
                        // itself is not reloaded here; the new sTime takes effect on the next
                        // getSchoolList call, such as from the search button.
                        sTime = cgTime[which];
                        textView135.setText(cgTimeTitle[which]);
                        sSchoolID="";
                        settings.edit().putString("PLAYER_DETAIL_SCID",sSchoolID).commit();
                        schoolNameTv.setText("學校名稱");
                        getSchool();
                    }
                };


                DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };

                MyAlertDialog.setItems(cgTimeTitle, ListClick);
                MyAlertDialog.setNeutralButton("取消", CancelClick);
                MyAlertDialog.show();
            }
        });

        // Initial load of page 1 with empty filters. getSchool runs alongside it, so the school
        // arrays are filled only when that reply arrives.
        getSchoolList();
        getSchool();

    }

    /**
     * Fetches page pageint with the current filters and appends it. It is called on start, by the
     * search button and by the scroll listener.
     */
    private void getSchoolList(){
        progressBar = new ProgressDialog(Activity_Team_List.this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getSchoolList.asp";
        FormBody.Builder formBuilder=new FormBody.Builder();
        // Only session, school, page and page size vary; area, name and keywords are always sent
        // empty.
        formBuilder.add("atj_Time",sTime);
        formBuilder.add("ScArea","");
        formBuilder.add("ScName","");
        formBuilder.add("ScID",sSchoolID);
        formBuilder.add("Keywords","");
        formBuilder.add("page",pageint+"");
        formBuilder.add("pagerow",PdCount+"");


        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Log.e("123","網址："+ Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Team_List.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                        gvflag01 = true;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Holds this page's rows only. They are appended in finally, so rows parsed before
                // an exception are still shown.
                final ArrayList<TeamListElements> rows = new ArrayList<>();

                try {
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
                        // Same split as the detail screen: for "AB:xyz" the toast text is "xyz". A
                        // message shorter than 3 characters throws and ends in the generic error
                        // toast.
                        final String mesageTitle = mesage.substring(0, 2);
                        final String mesageTitle2 = mesage.substring(3);
                        if (b_success) {
                            String result = resultObject.getString("result");
                            final JSONArray resultArray = new  JSONArray(result);
                            // A short page means there are no further pages to load
                            if(resultArray.length()<PdCount){
                                gvflag02 = false;
                            }
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                String ScID = jsonObject.getString("ScID");
                                String ScName = jsonObject.getString("ScName");
                                String ScContent = jsonObject.getString("ScContent");
                                String ScPicsName = jsonObject.getString("ScPicsName");
                                TeamListElements teamListElements = new TeamListElements(ScID,ScName,ScContent,ScPicsName);
                                rows.add(teamListElements);
                            }


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A new listener is installed after each successful page,
                                    // replacing the previous one. Until the first successful page
                                    // there is none, so scroll loading starts only after a
                                    // success.
                                    myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                        @Override
                                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                            if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
                                                isScrollFoot = true;
                                            } else {
                                                isScrollFoot = false;
                                            }
                                        }

                                        // Load the next page once scrolling stops at the end of the list
                                        @Override
                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                            if(scrollState ==SCROLL_STATE_IDLE){
                                                if(isScrollFoot){
                                                    if (gvflag01) {
                                                        // gvflag01 is cleared before gvflag02 is checked.
                                                        // Once the last page has arrived it stays false, and
                                                        // scroll loading stays off until the search button
                                                        // resets both flags.
                                                        gvflag01 = false;
                                                        if (gvflag02){
                                                            getSchoolList();
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Team_List.this, mesageTitle2,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Reached after both success and a server-reported failure, so the page
                        // advances either way. An exception skips these lines, leaving pageint
                        // unchanged and, for a scroll-triggered load, gvflag01 false. Example with
                        // PdCount 12: page 1 returns 12 rows, so pageint becomes 2 and gvflag02
                        // stays true; page 2 returns 5 rows, so gvflag02 turns false and pageint
                        // becomes 3.
                        gvflag01 = true;
                        pageint++;
                    } catch (Exception e) {

                        Log.e("AAA","E"+e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Team_List.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                            Toast.makeText(Activity_Team_List.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("999t",e.toString());
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appends instead of replacing, so pages accumulate; clearing is done
                            // by the search button.
                            teamListElementAlnE.addAll(rows);
                            adapter_team_list.notifyDataSetChanged();
                        }
                    });
                    progressBar.dismiss();
                }
            }
        });

    }

    /**
     * Reloads the school choices for the current sTime. It shows no spinner and no error, so any
     * failure leaves the previous arrays in place.
     */
    private void getSchool() {

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getSchool.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("atj_Time",sTime);

        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Log.e("123", "網址：" + Tools.bodyToString(request));

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    final String responseText = response.body().string();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    try {
                        JSONArray responseArray = new JSONArray(responseText);
                        JSONObject resultObject = responseArray.getJSONObject(0);
                        boolean b_success = resultObject.getBoolean("success");
                        String mesage = resultObject.getString("message");
                        final String mesageTitle = mesage.substring(0, 2);
                        final String mesageTitle2 = mesage.substring(3);
                        if (b_success) {
                            // Cleared only after a success reply parses, so a failed request keeps
                            // the old choices.
                            ScIDArrL.clear();
                            ScNameArrL.clear();
                            ScSNameArrL.clear();
                            String result = resultObject.getString("result");
                            final JSONArray resultArray = new JSONArray(result);
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                String ScID = jsonObject.getString("ScID");
                                String ScName = jsonObject.getString("ScName");
                                String ScSName = jsonObject.getString("ScSName");
                                ScIDArrL.add(ScID);
                                ScNameArrL.add(ScName);
                                ScSNameArrL.add(ScSName);
                            }

                            // An exception in the loop above skips these assignments, so the
                            // dialog keeps the previous arrays. They are assigned on the callback
                            // thread and read by the dialog on the UI thread.
                            ScIDArr = ScIDArrL.toArray(new String[ScIDArrL.size()]);
                            ScNameArr = ScNameArrL.toArray(new String[ScNameArrL.size()]);
                            ScSNameArr = ScSNameArrL.toArray(new String[ScSNameArrL.size()]);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("999t", e.toString());
                }
            }
        });
    }
}
