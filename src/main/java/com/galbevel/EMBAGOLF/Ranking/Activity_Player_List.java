/*
 * Lists players from the server page by page and filters them by name, session time and school.
 * getPlayerList posts the filters plus a page number to getPlayerList.asp, appends the parsed rows
 * to the list the adapter shares, and installs a scroll listener that asks for the next page when
 * the list rests at its bottom. getSchool fills the school picker for the chosen session. The
 * paging fields are reset together before each fresh search, and the chosen school travels through
 * settings, not through the field.
 */
package com.galbevel.EMBAGOLF.Ranking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Player_List extends baseActivity {

    ImageView backImg, rightImg;
    RelativeLayout searchBgRl, searchClickRl, cgTimeRl;
    RelativeLayout cgSchoolRl;
    RelativeLayout searchView;
    EditText playerNameEdit;
    TextView schoolNameTv, textView135;

    ListView myListView;
    Adapter_Player_List adapter_player_list;
    /**
     * True while the last adapter row is on screen; onScroll keeps it up to date for the idle
     * check.
     */
    boolean isScrollFoot;
    /**
     * Page number, starting at 1 and sent as "page"; it advances only after a response has been
     * parsed.
     */
    int pageint = 1;
    /**
     * gvflag01 is cleared when a bottom-of-list load starts and set again when a response is
     * parsed or the request fails, so only one page request runs at a time; gvflag02 goes false
     * once a page comes back short, which stops all further paging.
     */
    boolean gvflag01 = true, gvflag02 = true;
    /**
     * Rows asked for per page, sent as "pagerow". Example: 12 asked and 7 returned means the last
     * page has been reached.
     */
    int PdCount = 12;

    /**
     * Same list instance the adapter renders; it is only appended to on the UI thread, in
     * getPlayerList's finally block.
     */
    ArrayList<PlayerListElements> playerListElementAlnE = new ArrayList<>();

    /**
     * Mirrors the chosen school ID, but requests read PLAYER_DETAIL_SCID from settings instead.
     */
    String sSchoolID = "";
    /**
     * Parallel arrays rebuilt by getSchool: index i in each refers to the same school, and the
     * picker's item index selects from them.
     */
    String[] ScIDArr, ScNameArr, ScSNameArr;
    ArrayList<String> ScIDArrL = new ArrayList<>(), ScNameArrL = new ArrayList<>(), ScSNameArrL = new ArrayList<>();

    /**
     * Parallel to cgTime: the title at index i is shown and the code at index i is sent, so "全部"
     * sends an empty atj_Time.
     */
    private String[] cgTimeTitle = {"全部", "早場", "午場"};
    private String[] cgTime = {"", "01", "02"};

    /**
     * Session code chosen in the picker, sent as atj_Time to both endpoints.
     */
    String sTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightImg = findViewById(R.id.rightImg);

        searchBgRl = findViewById(R.id.searchBgRl);
        searchClickRl = findViewById(R.id.searchClickRl);
        playerNameEdit = findViewById(R.id.playerNameEdit);
        cgSchoolRl = findViewById(R.id.cgSchoolRl);
        searchView = findViewById(R.id.searchView);
        schoolNameTv = findViewById(R.id.schoolNameTv);

        myListView = findViewById(R.id.myListView);
        adapter_player_list = new Adapter_Player_List(this, playerListElementAlnE);
        myListView.setAdapter(adapter_player_list);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hands the tapped row's atjid to the detail screen through shared preferences
                // rather than Intent extras; commit writes synchronously, so the value is stored
                // before the activity starts.
                settings.edit().putString("PLAYER_DETAIL_ATJID", playerListElementAlnE.get(i).getAtjid()).commit();
                Intent it = new Intent(Activity_Player_List.this, Activity_Player_Detail.class);
                startActivity(it);
            }
        });

        // Toggles the search panel between shown and gone.
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchBgRl.getVisibility() == View.VISIBLE) {
                    searchBgRl.setVisibility(View.GONE);
                } else {
                    searchBgRl.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the dimmed background outside the panel closes it.
        searchBgRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBgRl.setVisibility(View.GONE);
            }
        });
        // An empty click listener makes the panel clickable, so taps inside it are consumed and do
        // not fall through to searchBgRl, which would close it.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        searchClickRl.setOnTouchListener(downtsp);
        searchClickRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new search clears the rows and resets every paging field to its starting
                // value, so results restart at page 1 with the current name, time and school.
                searchBgRl.setVisibility(View.GONE);
                playerListElementAlnE.clear();
                pageint = 1;
                gvflag01 = true;
                gvflag02 = true;
                PdCount = 12;
                isScrollFoot = false;
                getPlayerList();
            }
        });

        cgSchoolRl.setOnTouchListener(downtsp);
        cgSchoolRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 創建AlertDialog
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Activity_Player_List.this);
                MyAlertDialog.setTitle("請選擇學校");

                //顯示ListView
                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in ScNameArr, and the same index picks the matching
                        // ID from ScIDArr.
                        sSchoolID = ScIDArr[which];
                        // Persisted because getPlayerList reads the school filter from settings,
                        // not from sSchoolID.
                        settings.edit().putString("PLAYER_DETAIL_SCID", sSchoolID).commit();
                        schoolNameTv.setText(ScNameArr[which]);
                    }
                };
                DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button clears the school filter rather than just closing the
                        // dialog.
                        sSchoolID = "";
                        settings.edit().putString("PLAYER_DETAIL_SCID", sSchoolID).commit();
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
                // 創建AlertDialog
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Activity_Player_List.this);
                MyAlertDialog.setTitle("選擇場次");

                //顯示ListView
                DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The picker index selects both the code that is sent and the title that
                        // is shown.
                        sTime = cgTime[which];
                        textView135.setText(cgTimeTitle[which]);

                        // The school list depends on the session, so the old school choice is
                        // cleared and the list is fetched again; the player list is not reloaded
                        // until the next search.
                        sSchoolID = "";
                        settings.edit().putString("PLAYER_DETAIL_SCID", sSchoolID).commit();
                        schoolNameTv.setText("學校名稱");
                        getSchool();
                    }
                };
                DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };

                MyAlertDialog.setItems(cgTimeTitle, ListClick);
                MyAlertDialog.setNeutralButton("取消", CancelClick);
                MyAlertDialog.show();
            }
        });


        // Same reset as a search, done once on creation; the player and school requests are both
        // asynchronous, so either may finish first.
        playerListElementAlnE.clear();
        pageint = 1;
        gvflag01 = true;
        gvflag02 = true;
        PdCount = 12;
        isScrollFoot = false;
        getPlayerList();
        getSchool();
    }

    /**
     * Posts the current filters and page, then on the UI thread dismisses the spinner, appends the
     * parsed rows and notifies the adapter. A successful page also (re)installs the scroll
     * listener that calls this method again for the next page.
     */
    private void getPlayerList() {
        // A new non-cancelable spinner replaces the progressBar field on every call and blocks
        // input until the response is handled.
        progressBar = new ProgressDialog(Activity_Player_List.this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getPlayerList.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("Midno", "");
        formBuilder.add("atj_Time", sTime);
        formBuilder.add("Name", playerNameEdit.getText().toString());
        // The school filter comes from the stored preference, which the school dialog keeps in
        // step with sSchoolID.
        formBuilder.add("ScID", settings.getString("PLAYER_DETAIL_SCID", ""));
        // page and pagerow go out as decimal strings, e.g. page "2" with pagerow "12".
        formBuilder.add("page", pageint + "");
        formBuilder.add("pagerow", PdCount + "");
        formBuilder.add("keywords", "");

        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        Log.e("123", "網址：" + Tools.bodyToString(request));
        // OkHttp runs these callbacks off the main thread, so each UI change below is posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Activity_Player_List.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                        // On a network failure pageint is left as it was, so the next bottom
                        // scroll asks for the same page again.
                        gvflag01 = true;
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Rows are gathered on the background thread and only merged into the shared list
                // in finally, on the UI thread, so the adapter's data changes only on the main
                // thread.
                final ArrayList<PlayerListElements> rows = new ArrayList<>();
                try {
                    final String responseBody = response.body().string();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                        }
                    });
                    try {

                        // Expected shape: a JSON array whose first object holds success, message
                        // and result, where result is itself a JSON array encoded as a string and
                        // parsed a second time.
                        JSONArray jsonArray = new JSONArray(responseBody);
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                        boolean b_success = jsonObject1.getBoolean("success");

                        final String mesage = jsonObject1.getString("message");

                        // Drops the first three characters of the message; the rest becomes the
                        // toast shown when success is false. A message shorter than three
                        // characters throws, and the inner catch shows the network-error toast.
                        final String mesageTitle = mesage.substring(3);

                        if (b_success) {

                            String result = jsonObject1.getString("result");
                            JSONArray jsonArray01 = new JSONArray(result);

                            // Example: with PdCount 12, a page of 7 rows marks the end, so no
                            // further pages are requested.
                            if (jsonArray01.length() < PdCount) {
                                gvflag02 = false;
                            }
                            // Each row must have all five keys; a missing one throws into the
                            // inner catch, and rows parsed before it still reach the list through
                            // finally.
                            for (int i = 0; i < jsonArray01.length(); i++) {
                                JSONObject jsonObject = jsonArray01.getJSONObject(i);
                                String atjid = jsonObject.getString("atjid");
                                String Midno = jsonObject.getString("Midno");
                                String Name = jsonObject.getString("Name");
                                String Intro = jsonObject.getString("Intro");
                                String PicsName = jsonObject.getString("PicsSmallName");

                                PlayerListElements playerListElements = new PlayerListElements(atjid, Midno, Name, Intro, PicsName);
                                rows.add(playerListElements);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaced after every successful page; it only checks the
                                    // flags and state that exist when it fires.
                                    myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                        @Override
                                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                            // Example: first visible 20 plus 4 visible equals 24
                                            // total, so the list is at its foot.
                                            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                                                isScrollFoot = true;
                                            } else {
                                                isScrollFoot = false;
                                            }
                                        }

                                        @Override
                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                            // Acts only when scrolling stops, not on every scroll
                                            // frame.
                                            if (scrollState == SCROLL_STATE_IDLE) {
                                                if (isScrollFoot && gvflag01) {//slide to Buttom
                                                    // Cleared before the check on gvflag02, so once the
                                                    // last page is reached the gate stays closed and no
                                                    // more loads are tried.
                                                    gvflag01 = false;
                                                    if (gvflag02) {
                                                        getPlayerList();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Player_List.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Runs after any parsed response, whether or not success was true: the
                        // gate reopens and the next call asks for the following page.
                        gvflag01 = true;
                        pageint++;
                    } catch (Exception e) {
                        Log.e("AAA", "E" + e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Player_List.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                            Toast.makeText(Activity_Player_List.this, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("999t", e.toString());
                } finally {
                    // Runs on every path through onResponse: the spinner is dismissed, and the
                    // rows, which are empty if nothing was parsed, are appended before the adapter
                    // is notified.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                            playerListElementAlnE.addAll(rows);
                            adapter_player_list.notifyDataSetChanged();
                        }
                    });
                }

            }
        });
    }

    /**
     * Fetches the schools for the current session and rebuilds the three parallel ID, name and
     * short-name arrays used by the school picker. Failures and unsuccessful responses leave the
     * previous arrays unchanged and show nothing.
     */
    private void getSchool() {
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getSchool.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Only the session code is sent, so the school list changes with sTime alone.
        formBuilder.add("atj_Time", sTime);

        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        Log.e("123", "網址：" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                try {
                    final String responseBody = response.body().string();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    try {
                        JSONArray jsonArray = new JSONArray(responseBody);
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                        boolean b_success = jsonObject1.getBoolean("success");

                        final String mesage = jsonObject1.getString("message");

                        // a message shorter than the status prefix aborts the parsing
                        mesage.substring(3);

                        if (b_success) {

                            // The lists are cleared only once success is true, so a failed or
                            // unsuccessful response keeps the previous schools.
                            ScIDArrL.clear();
                            ScNameArrL.clear();
                            ScSNameArrL.clear();

                            String result = jsonObject1.getString("result");
                            JSONArray jsonArray01 = new JSONArray(result);
                            for (int i = 0; i < jsonArray01.length(); i++) {
                                JSONObject jsonObject = jsonArray01.getJSONObject(i);
                                String ScID = jsonObject.getString("ScID");
                                String ScName = jsonObject.getString("ScName");
                                String ScSName = jsonObject.getString("ScSName");

                                ScIDArrL.add(ScID);
                                ScNameArrL.add(ScName);
                                ScSNameArrL.add(ScSName);
                            }
                            // The arrays are rebuilt only after the whole loop finishes and are
                            // assigned on the background thread; the picker reads them on the UI
                            // thread.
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
                    // Errors while reading the body are only logged, and the picker keeps its
                    // previous contents.
                    Log.e("999t", e.toString());
                }

            }
        });
    }
}
