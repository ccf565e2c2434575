/*
 * Shows three paged ranking lists (players, teams and winners) plus a race date, place and time.
 * Each list is a ListView whose adapter wraps a list field. onCreateView wires the views, the tab
 * buttons and the item clicks; newRankIng then resets every list's paging state and sends four
 * asynchronous OkHttp POST requests. Each list loader parses a JSON reply into a page of rows,
 * appends them on the UI thread, and installs a scroll listener that calls the same loader for the
 * next page once the list rests at its bottom. Two flags per list gate that paging, and one
 * progressBar field is shared by all three loaders.
 */
package com.galbevel.EMBAGOLF.Ranking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;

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

/**
 * newRankIng reads settings and the views that onCreateView assigns, so it must run only after
 * onCreateView; called earlier, the first settings.getBoolean call throws a NullPointerException.
 */
public class Fragment_Ranking extends Fragment{

    /**
     * Race date, place and time, written by getRace only when its reply has success true and all
     * three fields present.
     */
    TextView textView70, textView71, textView137;
    /**
     * The first two buttons open the full list screens; the other three act as tabs that show one
     * ListView at a time and mark the chosen tab with golf_btn04 and the others with golf_btn03.
     */
    Button playerListBtn, teamListBtn, personalBtn, teamBtn, winnerBtn;

    /**
     * Player list state: the view, its adapter, and the paging fields that getRankPlayerList and
     * its scroll listener read and update.
     */
    ListView playerListView;
    Adapter_Personal_Ranking adapter_personal_ranking;
    /**
     * Single dialog shared by all three loaders; each loader dismisses whatever dialog this field
     * holds at the moment its callback runs.
     */
    ProgressDialog progressBar;
    SharedPreferences settings;
    /**
     * True while the last row of playerListView is on screen; set in onScroll and read when
     * scrolling comes to rest.
     */
    boolean isScrollFoot;
    /**
     * 1-based page number sent as page; it grows by one after each parsed reply, so the first load
     * asks for page 1, the next scroll for page 2, and so on.
     */
    int pageint = 1;
    /**
     * gvflag01 is true when the player list may start a request and false while one is pending;
     * gvflag02 stays true until a page comes back shorter than PdCount, which marks the last page.
     */
    boolean gvflag01 = true, gvflag02 = true;
    /**
     * Page size sent as pagerow; a reply with fewer rows than this value is treated as the final
     * page.
     */
    int PdCount = 12;


    /**
     * The team list keeps the same paging state as the player list, under team-prefixed names, and
     * getRankSchoolList loads it.
     */
    ListView teamListView;
    Adapter_Team_Ranking adapter_team_ranking;
    boolean teamIsScrollFoot;
    int teamPageint = 1;
    boolean teamGvflag01 = true, teamGvflag02 = true;
    int teamPdCount = 12;

    /*頒獎*/
    ListView winnerListView;
    /**
     * The winner list repeats the same paging scheme, loaded by getWinner, with winnerCount as its
     * page size.
     */
    Adapter_Winner_Ranking adapter_winner_ranking;
    boolean winnerIsScrollFoot;
    int winnerPageint = 1;
    boolean winnerGvflag01 = true, winnerGvflag02 = true;
    int winnerCount = 12;

    /**
     * The adapters are built on these exact list objects, so the lists are cleared and appended in
     * place and never replaced. Each page's rows are appended on the UI thread, in the same
     * runnable that calls notifyDataSetChanged.
     */
    ArrayList<RankPlayerListElements> rankPlayerListElementAlnE = new ArrayList<>();
    ArrayList<RankTeamListElements> rankTeamListElementAlnE = new ArrayList<>();
    ArrayList<RankWinnerListElements> rankWinnerListElementAlnE = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fragment__ranking,container,false);

        // Private preferences that hold the IDs the click handlers write before opening detail
        // screens, and the ISPLAYER_RANK flag that newRankIng reads.
        settings = getActivity().getSharedPreferences("ProjectName",Context.MODE_PRIVATE);

        playerListView = v.findViewById(R.id.playerListView);
        teamListView = v.findViewById(R.id.teamListView);
        winnerListView = v.findViewById(R.id.winnerListView);

        // getActivity() is non-null here because onCreateView runs while the fragment is attached
        // to its activity.
        adapter_personal_ranking = new Adapter_Personal_Ranking(getActivity(), rankPlayerListElementAlnE);
        adapter_team_ranking = new Adapter_Team_Ranking(getActivity(), rankTeamListElementAlnE);
        adapter_winner_ranking = new Adapter_Winner_Ranking(getActivity(), rankWinnerListElementAlnE);

        playerListView.setAdapter(adapter_personal_ranking);
        teamListView.setAdapter(adapter_team_ranking);
        winnerListView.setAdapter(adapter_winner_ranking);

        // Position i maps straight to an index in rankPlayerListElementAlnE, as no header views
        // are added to this ListView.
        playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // commit writes synchronously, so the ID is stored before the detail activity is
                // started on the next line.
                settings.edit().putString("PLAYER_DETAIL_ATJID", rankPlayerListElementAlnE.get(i).getAtjid()).commit();
                Intent it = new Intent(getActivity(), Activity_Player_Detail.class);
                startActivity(it);
            }
        });

        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The team's ScID goes under TEAM_DETAIL_SCID in the same way before
                // Activity_Team_Detail starts.
                settings.edit().putString("TEAM_DETAIL_SCID", rankTeamListElementAlnE.get(i).getScID()).commit();
                Intent it = new Intent(getActivity(), Activity_Team_Detail.class);
                startActivity(it);
            }
        });

        winnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // An atg_Kind of "1" opens the player detail with atw_Midno as the ID; any other
                // kind opens the team detail with atw_ScID. An empty ID in the chosen field makes
                // the click do nothing; for example, kind "1" with an empty atw_Midno starts no
                // activity.
                if (rankWinnerListElementAlnE.get(i).getAtg_Kind().equals("1")){
                    if (!rankWinnerListElementAlnE.get(i).getAtw_Midno().equals("")){
                        // The winner's atw_Midno goes under the same PLAYER_DETAIL_ATJID key that
                        // the player list fills from atjid.
                        settings.edit().putString("PLAYER_DETAIL_ATJID", rankWinnerListElementAlnE.get(i).getAtw_Midno()).commit();
                        Intent it = new Intent(getActivity(), Activity_Player_Detail.class);
                        startActivity(it);
                    }
                }else {
                    if (!rankWinnerListElementAlnE.get(i).getAtw_ScID().equals("")) {
                        settings.edit().putString("TEAM_DETAIL_SCID", rankWinnerListElementAlnE.get(i).getAtw_ScID()).commit();
                        Intent it = new Intent(getActivity(), Activity_Team_Detail.class);
                        startActivity(it);
                    }
                }
            }
        });

        personalBtn = v.findViewById(R.id.personalBtn);
        teamBtn = v.findViewById(R.id.teamBtn);
        winnerBtn = v.findViewById(R.id.winnerBtn);

        playerListBtn = v.findViewById(R.id.playerListBtn);
        teamListBtn = v.findViewById(R.id.teamListBtn);

        textView70 = v.findViewById(R.id.textView70);
        textView71 = v.findViewById(R.id.textView71);
        textView137 = v.findViewById(R.id.textView137);

        // downtsp only changes alpha and returns false, so the click listener set on the next line
        // still fires.
        personalBtn.setOnTouchListener(downtsp);
        personalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab shows exactly one of the three ListViews and gives only its own button
                // the golf_btn04 background; the team and winner tabs mirror this pattern.
                playerListView.setVisibility(View.VISIBLE);
                teamListView.setVisibility(View.GONE);
                winnerListView.setVisibility(View.GONE);

                personalBtn.setBackgroundResource(R.drawable.golf_btn04);
                teamBtn.setBackgroundResource(R.drawable.golf_btn03);
                winnerBtn.setBackgroundResource(R.drawable.golf_btn03);
            }
        });

        teamBtn.setOnTouchListener(downtsp);
        teamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerListView.setVisibility(View.GONE);
                teamListView.setVisibility(View.VISIBLE);
                winnerListView.setVisibility(View.GONE);

                personalBtn.setBackgroundResource(R.drawable.golf_btn03);
                teamBtn.setBackgroundResource(R.drawable.golf_btn04);
                winnerBtn.setBackgroundResource(R.drawable.golf_btn03);
            }
        });

        winnerBtn.setOnTouchListener(downtsp);
        winnerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerListView.setVisibility(View.GONE);
                teamListView.setVisibility(View.GONE);
                winnerListView.setVisibility(View.VISIBLE);

                personalBtn.setBackgroundResource(R.drawable.golf_btn03);
                teamBtn.setBackgroundResource(R.drawable.golf_btn03);
                winnerBtn.setBackgroundResource(R.drawable.golf_btn04);
            }
        });

        playerListBtn.setOnTouchListener(downtsp);
        playerListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PLAYER_DETAIL_SCID is cleared before the full player list opens.
                settings.edit().putString("PLAYER_DETAIL_SCID","").commit();
                Intent it = new Intent(getActivity(), Activity_Player_List.class);
                startActivity(it);
            }
        });

        teamListBtn.setOnTouchListener(downtsp);
        teamListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), Activity_Team_List.class);
                startActivity(it);
            }
        });

        return v;
    }

    /**
     * Resets and reloads all three lists and the race info. The starting tab comes from
     * ISPLAYER_RANK and can only be the player or the team list; the winner list always starts
     * hidden.
     */
    public void newRankIng(){

        // The default is false, so with no stored value the team tab is shown first.
        if (settings.getBoolean("ISPLAYER_RANK", false)){
            playerListView.setVisibility(View.VISIBLE);
            teamListView.setVisibility(View.GONE);

            personalBtn.setBackgroundResource(R.drawable.golf_btn04);
            teamBtn.setBackgroundResource(R.drawable.golf_btn03);

            winnerListView.setVisibility(View.GONE);
            winnerBtn.setBackgroundResource(R.drawable.golf_btn03);
        }else {
            playerListView.setVisibility(View.GONE);
            teamListView.setVisibility(View.VISIBLE);
            personalBtn.setBackgroundResource(R.drawable.golf_btn03);
            teamBtn.setBackgroundResource(R.drawable.golf_btn04);

            winnerListView.setVisibility(View.GONE);
            winnerBtn.setBackgroundResource(R.drawable.golf_btn03);
        }


        // One spinner covers the first load of all three lists and cannot be cancelled by the
        // user; the first of the three list replies to arrive dismisses it, since each one calls
        // progressBar.dismiss().
        progressBar = new ProgressDialog(getActivity());
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        // Each list is reset to page 1 with both flags true and a page size of 12 before its
        // request is built, so every first request asks for page=1 and pagerow=12.
        rankPlayerListElementAlnE.clear();
        pageint = 1;
        gvflag01 = true;
        gvflag02 = true;
        PdCount = 12;
        isScrollFoot = false;
        // The four requests are sent without waiting for one another, and their replies may arrive
        // in any order.
        getRankPlayerList();

        rankTeamListElementAlnE.clear();
        teamPageint = 1;
        teamGvflag01 = true;
        teamGvflag02 = true;
        teamPdCount = 12;
        teamIsScrollFoot = false;
        getRankSchoolList();

        rankWinnerListElementAlnE.clear();
        winnerPageint = 1;
        winnerGvflag01 = true;
        winnerGvflag02 = true;
        winnerCount = 12;
        winnerIsScrollFoot = false;
        getWinner();

        // getRace uses no paging state and never touches progressBar.
        getRace();
    }

    /**
     * Requests one page of player rankings and appends its rows to rankPlayerListElementAlnE. The
     * request is asynchronous, and every callback reaches the UI through
     * getActivity().runOnUiThread. A reply that comes after the fragment has left its activity is
     * dropped.
     */
    private void getRankPlayerList(){
        // Creates a new OkHttpClient for each page. The form carries page and pagerow from the
        // current fields, with atid and keywords left empty.
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getRankPlayerList.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("atid","");
        // page and pagerow are copied when the request is built, so a request for page 3 still
        // asks for page 3 even if pageint changes before the reply.
        formBuilder.add("page", "" + pageint);
        formBuilder.add("pagerow", "" + PdCount);
        formBuilder.add("keywords","");
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // Logs the request as rendered by Tools.bodyToString, at error level under tag 123.
        Log.e("123","網址：" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "網路錯誤", Toast.LENGTH_SHORT).show();
                        // This closes whatever dialog progressBar holds at that moment, which may
                        // be one that a scroll in another list created.
                        progressBar.dismiss();
                        gvflag01 = true;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null) return;
                // Rows collect in this local list on the OkHttp callback thread, so the parsing
                // steps never modify the adapter's list.
                final ArrayList<RankPlayerListElements> rows = new ArrayList<>();

                try {
                    // Reading the body can throw an IOException. The outer catch turns it into the
                    // network-error toast, and rows stay empty.
                    final String responseBody = response.body().string();

                    // The dialog is closed as soon as the body is read, before parsing; the
                    // finally block dismisses it again.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.dismiss();
                        }
                    });

                    try {
                        // The reply must be a JSON array whose first object holds success, message
                        // and, on success, result. A non-array body or a missing key throws into
                        // the catch below, which shows the network-error toast.
                        JSONArray jsonArray = new JSONArray(responseBody);
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        boolean b_success = jsonObject1.getBoolean("success");

                        String mesage = jsonObject1.getString("message");
                        // message must have at least three characters. substring(0, 2) takes the
                        // first two, and substring(3) takes everything from index 3, skipping
                        // index 2; for example, "AB-Text" gives "AB" and "Text". A shorter message
                        // throws before any row is read, even when success is true.
                        String mesageNum = mesage.substring(0, 2);
                        String mesageTitle = mesage.substring(3);

                        if (b_success) {
                            // getString yields result as text, which is then parsed into this
                            // page's array of rows.
                            String result = jsonObject1.getString("result");
                            JSONArray jsonArray01 = new JSONArray(result);
                            // A short page counts as the last one. With PdCount 12, a page of 7
                            // rows clears gvflag02 so no further request is sent. A full last page
                            // of 12 keeps the flag set, and the next request returns 0 rows, which
                            // then ends paging.
                            if (jsonArray01.length() < PdCount){
                                gvflag02 = false;
                            }
                            for (int i = 0; i < jsonArray01.length(); i++) {
                                JSONObject jsonObject = jsonArray01.getJSONObject(i);

                                // A row that lacks any of these keys makes getString throw. That
                                // abandons the rest of the page, though rows already read are still
                                // added to the list.
                                String atjid = jsonObject.getString("atjid");
                                String Midno = jsonObject.getString("Midno");
                                String Name = jsonObject.getString("Name");
                                String PicsName = jsonObject.getString("PicsSmallName");
                                String SumHole = jsonObject.getString("SumHole");
                                String Ranking = jsonObject.getString("Ranking");
                                String DiffNums = jsonObject.getString("DiffNums");
                                String PSList = jsonObject.getString("PSList");
                                String hcNums = jsonObject.getString("hcNums");
                                String netNums = jsonObject.getString("netNums");

                                RankPlayerListElements rankPlayerListElements = new RankPlayerListElements(atjid, Midno, Name, PicsName, SumHole, Ranking, DiffNums, PSList, hcNums, netNums);
                                rows.add(rankPlayerListElements);
                            }

                            // A new scroll listener is installed after each successful page.
                            // setOnScrollListener replaces the earlier one, so only one is active
                            // per list.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                        public void onScroll(AbsListView view, final int firstVisibleItem,
                                                             final int visibleItemCount, final int totalItemCount) {

                                            // True when the last item is on screen; for example,
                                            // first 5 plus visible 7 equals total 12. An empty
                                            // list gives 0 + 0 == 0, which also counts as the
                                            // foot.
                                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                                //讓他知道滑到最後了
                                                isScrollFoot = true;
                                            } else {
                                                isScrollFoot = false;
                                            }
                                        }

                                        public void onScrollStateChanged(AbsListView view, final int scrollState) {

                                            // Loading starts only when the list goes idle, so a
                                            // fling past the end triggers one request when it
                                            // stops, not one per scroll frame.
                                            if (scrollState == SCROLL_STATE_IDLE && isScrollFoot && gvflag01) {
                                                // The flag is cleared before anything else, so
                                                // further idle events at the bottom cannot queue
                                                // duplicate requests. Only a parsed response or a
                                                // network failure sets it back to true.
                                                gvflag01 = false;

                                                // When gvflag02 is false, no request is made and
                                                // gvflag01 stays false, so paging for this list
                                                // stays stopped until newRankIng resets both flags.
                                                if (gvflag02) {

                                                    // A new dialog replaces the shared progressBar
                                                    // field; the reply to this request dismisses
                                                    // whatever dialog the field holds then.
                                                    progressBar = new ProgressDialog(getActivity());
                                                    progressBar.setCancelable(false);
                                                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                    progressBar.setMessage("讀取中....");
                                                    progressBar.show();
                                                    // The recursive call reads the pageint that the
                                                    // previous reply already advanced, so it asks for
                                                    // the next page.
                                                    getRankPlayerList();
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When success is false, the text after the message prefix is
                                    // shown as a toast and the page adds no rows.
                                    Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // This runs for a parsed response whether success was true or false, so
                        // the page number advances either way. onFailure sets only gvflag01 back,
                        // so the next scroll asks for the same page. Parse exceptions skip both,
                        // which leaves paging stopped until newRankIng.
                        gvflag01 = true;
                        // These two assignments run on the OkHttp callback thread, while the
                        // scroll listener reads the same fields on the UI thread.
                        pageint = pageint+1;

                    } catch (Exception e){
                        // Parse failures are logged under tag AAA and shown with the same
                        // network-error toast as a failed body read.
                        Log.e("AAA", "E" + e.toString());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "網路錯誤", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("999t",e.toString());

                }finally {
                    // Always runs after onResponse, even after an exception. This closes the
                    // dialog and appends and shows whatever rows were read before any failure.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.dismiss();
                            rankPlayerListElementAlnE.addAll(rows);
                            adapter_personal_ranking.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same request, parse and paging flow as getRankPlayerList, for the team list. It posts to
     * getRankSchoolList.asp with teamPageint and teamPdCount and drives teamGvflag01, teamGvflag02
     * and teamIsScrollFoot.
     */
    private void getRankSchoolList(){
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getRankSchoolList.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("atid","");
        formBuilder.add("page", "" + teamPageint);
        formBuilder.add("pagerow", "" + teamPdCount);
        formBuilder.add("keywords","");
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Log.e("123","網址：" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Without an activity there is nothing to run the toast on, so a late failure is
                // dropped and teamGvflag01 stays as it was.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "網路錯誤", Toast.LENGTH_SHORT).show();
                        // Dismisses whatever dialog the shared field holds, whichever list created
                        // it.
                        progressBar.dismiss();
                        teamGvflag01 = true;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null) return;
                final ArrayList<RankTeamListElements> rows = new ArrayList<>();

                try {
                    // A failure while reading the body lands in the outer catch and leaves the
                    // team rows empty for this page.
                    final String responseBody = response.body().string();

                    getActivity().runOnUiThread(new Runnable() {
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
                        String mesageNum = mesage.substring(0, 2);
                        // The same three-character minimum on message applies here; a shorter
                        // message loses the whole team page.
                        String mesageTitle = mesage.substring(3);

                        if (b_success) {
                            String result = jsonObject1.getString("result");
                            JSONArray jsonArray01 = new JSONArray(result);
                            // With teamPdCount 12, a page of fewer than 12 teams is treated as the
                            // last one and stops further team requests.
                            if (jsonArray01.length() < teamPdCount){
                                teamGvflag02 = false;
                            }
                            for (int i = 0; i < jsonArray01.length(); i++) {
                                JSONObject jsonObject = jsonArray01.getJSONObject(i);

                                // Each team row needs all seven keys; a missing key throws and
                                // abandons the rest of that page, but rows already read are kept.
                                String ScID = jsonObject.getString("ScID");
                                String ScName = jsonObject.getString("ScName");
                                String ScContent = jsonObject.getString("ScContent");
                                String ScPicsName = jsonObject.getString("ScPicsName");
                                String ScRank = jsonObject.getString("ScRank");
                                String ScScore = jsonObject.getString("ScScore");
                                String ScDiffScore = jsonObject.getString("ScDiffScore");

                                RankTeamListElements rankTeamListElements = new RankTeamListElements(ScID, ScName, ScContent, ScPicsName, ScRank, ScScore, ScDiffScore);
                                rows.add(rankTeamListElements);
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reinstalled after each successful team page, replacing the
                                    // earlier team listener.
                                    teamListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                        public void onScroll(AbsListView view, final int firstVisibleItem,
                                                             final int visibleItemCount, final int totalItemCount) {

                                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                                //讓他知道滑到最後了
                                                teamIsScrollFoot = true;
                                            } else {
                                                teamIsScrollFoot = false;
                                            }
                                        }

                                        public void onScrollStateChanged(AbsListView view, final int scrollState) {

                                            // teamGvflag01 is cleared first, so repeated idle
                                            // events at the bottom cannot queue a second team
                                            // request before a reply or failure restores it.
                                            if (scrollState == SCROLL_STATE_IDLE && teamIsScrollFoot && teamGvflag01) {
                                                teamGvflag01 = false;

                                                if (teamGvflag02) {

                                                    // Overwrites the same progressBar field that the
                                                    // other two lists use.
                                                    progressBar = new ProgressDialog(getActivity());
                                                    progressBar.setCancelable(false);
                                                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                    progressBar.setMessage("讀取中....");
                                                    progressBar.show();
                                                    getRankSchoolList();
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Runs on the callback thread for any parsed reply, so a reply with
                        // success false still moves teamPageint forward by one.
                        teamGvflag01 = true;
                        teamPageint = teamPageint+1;

                    } catch (Exception e){
                        Log.e("AAA", "E" + e.toString());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "網路錯誤", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("999t",e.toString());

                }finally {
                    // Runs after the try blocks even when they threw, so team rows read before a
                    // failure still reach the adapter and the dialog is closed.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.dismiss();
                            rankTeamListElementAlnE.addAll(rows);
                            adapter_team_ranking.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads one page of winners like the other two loaders, but posts a fixed atid of 1000 and
     * reads twelve fields per row, including atg_Kind, atw_Midno and atw_ScID, which the winner
     * click handler relies on.
     */
    private void getWinner(){

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getWinner.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("atid","1000");
        formBuilder.add("page", "" + winnerPageint);
        formBuilder.add("pagerow", "" + winnerCount);
        formBuilder.add("keywords","");
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Log.e("123","網址：" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure with no activity is dropped; otherwise winnerGvflag01 is restored and
                // winnerPageint is unchanged.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "網路錯誤", Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                        winnerGvflag01 = true;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null) return;
                final ArrayList<RankWinnerListElements> rows = new ArrayList<>();

                try {
                    // A failed body read goes to the outer catch and leaves this page's winner
                    // rows empty.
                    final String responseBody = response.body().string();

                    getActivity().runOnUiThread(new Runnable() {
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
                        String mesageNum = mesage.substring(0, 2);
                        // message still needs at least three characters; a shorter one throws
                        // before any winner row is read.
                        String mesageTitle = mesage.substring(3);

                        if (b_success) {
                            String result = jsonObject1.getString("result");
                            JSONArray jsonArray01 = new JSONArray(result);
                            // winnerCount is the page size here; a page with fewer rows than it
                            // clears winnerGvflag02 and ends winner paging.
                            if (jsonArray01.length() < winnerCount){
                                winnerGvflag02 = false;
                            }
                            for (int i = 0; i < jsonArray01.length(); i++) {
                                JSONObject jsonObject = jsonArray01.getJSONObject(i);

                                // All twelve keys must be present in each row; a missing key ends
                                // the page early, and rows read before it are kept.
                                String atgid = jsonObject.getString("atgid");
                                String atg_Kind = jsonObject.getString("atg_Kind");
                                String atg_Name = jsonObject.getString("atg_Name");
                                String atg_Product = jsonObject.getString("atg_Product");
                                String atg_PicsName = jsonObject.getString("atg_PicsName");
                                String atg_Context = jsonObject.getString("atg_Context");
                                String atwid = jsonObject.getString("atwid");
                                // An empty atw_Midno or atw_ScID is stored as is; the click
                                // handler checks for it and then opens nothing.
                                String atw_Midno = jsonObject.getString("atw_Midno");
                                String atw_ScID = jsonObject.getString("atw_ScID");
                                String WinnerName = jsonObject.getString("WinnerName");
                                String WinnerContent = jsonObject.getString("WinnerContent");
                                String PicsName = jsonObject.getString("PicsName");

                                RankWinnerListElements rankWinnerListElements = new RankWinnerListElements(atgid, atg_Kind, atg_Name, atg_Product,
                                        atg_PicsName, atg_Context, atwid, atw_Midno, atw_ScID, WinnerName, WinnerContent, PicsName);
                                rows.add(rankWinnerListElements);
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaces any earlier winner scroll listener with one bound
                                    // to the current winner flags.
                                    winnerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                        public void onScroll(AbsListView view, final int firstVisibleItem,
                                                             final int visibleItemCount, final int totalItemCount) {

                                            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                                //讓他知道滑到最後了
                                                winnerIsScrollFoot = true;
                                            } else {
                                                winnerIsScrollFoot = false;
                                            }
                                        }

                                        public void onScrollStateChanged(AbsListView view, final int scrollState) {

                                            // winnerGvflag01 is cleared before the page check, so
                                            // idle events at the bottom cannot start duplicate
                                            // winner requests.
                                            if (scrollState == SCROLL_STATE_IDLE && winnerIsScrollFoot && winnerGvflag01) {
                                                winnerGvflag01 = false;

                                                if (winnerGvflag02) {

                                                    // Reuses the shared progressBar field, replacing any
                                                    // dialog another list stored there.
                                                    progressBar = new ProgressDialog(getActivity());
                                                    progressBar.setCancelable(false);
                                                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                    progressBar.setMessage("讀取中....");
                                                    progressBar.show();
                                                    getWinner();
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Advances winnerPageint after any parsed reply, success or not, on the
                        // callback thread.
                        winnerGvflag01 = true;
                        winnerPageint = winnerPageint+1;

                    } catch (Exception e){
                        Log.e("AAA", "E" + e.toString());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "網路錯誤", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("999t",e.toString());

                }finally {
                    // Appends whatever winner rows were read and refreshes the winner adapter on
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.dismiss();
                            rankWinnerListElementAlnE.addAll(rows);
                            adapter_winner_ranking.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the race date, place and time with an empty form and writes them to textView70,
     * textView71 and textView137. It has no paging, shows no dialog and shows no toast.
     */
    private void getRace(){
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getRace.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();

        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Log.e("123","網址：" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Like the list loaders, it ignores a reply that arrives once the fragment has no
                // activity.
                if (getActivity() == null) return;

                try {
                    final String responseBody = response.body().string();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                    try {
                        JSONArray jsonArray = new JSONArray(responseBody);
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        boolean b_success = jsonObject1.getBoolean("success");

                        // The message prefix split still runs, so a message shorter than three
                        // characters throws and the text views keep their old values.
                        String mesage = jsonObject1.getString("message");
                        String mesageNum = mesage.substring(0, 2);
                        String mesageTitle = mesage.substring(3);

                        if (b_success) {

                            // Unlike the list loaders, these fields are read directly from the
                            // first object rather than from a result array; a missing one throws
                            // and nothing is updated.
                            String RaceDate = jsonObject1.getString("RaceDate");
                            String RacePlace = jsonObject1.getString("RacePlace");
                            String RaceTime = jsonObject1.getString("RaceTime");

                            // The three strings are captured by the runnable, so the text views
                            // are set on the UI thread; this works because the locals are
                            // effectively final.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textView70.setText(RaceDate);
                                    textView71.setText(RacePlace);
                                    textView137.setText(RaceTime);
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }

                    } catch (Exception e){

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                } catch (Exception e){

                    // Body-read and other outer failures are only logged under tag 999t, with
                    // nothing shown to the user.
                    Log.e("999t",e.toString());

                }
            }
        });
    }

    /**
     * Counts the touch events after a press that are neither down, up nor cancel. All buttons using
     * downtsp share this counter.
     */
    int downtspi = 0;
    /**
     * Dims a button to half alpha while it is pressed and restores it when the press is released or
     * cancelled.
     */
    public View.OnTouchListener downtsp = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // A new press resets the shared counter, so moves left over from an earlier gesture on
            // any button do not count toward the limit.
            if(event.getAction()== MotionEvent.ACTION_DOWN) {
                downtspi = 0;
                v.setAlpha(0.5f);
            }else if(event.getAction()== MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL) {
                downtspi = 0;
                v.setAlpha(1);
            }else {
                // Moves do not produce an up event. After more than 5 of them, the alpha is
                // restored anyway. For example, the sixth move event brings the button
                // back to full alpha.
                downtspi++;
                if (downtspi > 5) {
                    v.setAlpha(1);
                }
            }
            // Returning false leaves the event unconsumed, so the button still handles the press
            // and its OnClickListener fires.
            return false;
        }
    };

}
