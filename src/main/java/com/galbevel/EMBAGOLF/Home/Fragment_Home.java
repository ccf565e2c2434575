/*
 * Builds the home screen: an image banner, a tappable news list and a scrolling text ticker, each
 * filled from its own empty-form POST to a path under Tools.mailurl. Each reply is read on
 * OkHttp's background thread, then parsed into fields on the UI thread through runOnUiThread, and
 * any error is only logged. Parsed entries go into lists that the adapter and the banner click
 * handler share, so a list row or banner position is also an index into those lists. Taps hand
 * data to the next screen by committing shared-preference keys before starting it, not through
 * intent extras.
 */
package com.galbevel.EMBAGOLF.Home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Ranking.Activity_Player_Detail;
import com.galbevel.EMBAGOLF.Ranking.Activity_Team_Detail;
import com.galbevel.EMBAGOLF.Sponsor.Activity_Sponsor;
import com.galbevel.EMBAGOLF.Tools.GlideImageLoader;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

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

/**
 * Loads three feeds in a fixed chain, each started from the previous request's callback: banner,
 * then news list, then the scrolling ticker.
 */
public class Fragment_Home extends Fragment {
    /**
     * The "ProjectName" file where taps commit the keys that the opened screens read on start.
     */
    SharedPreferences settings;
    ListView newsListView;
    Adapter_Home_News_List adapter_home_news_list;
    /**
     * Both values are used only for the ticker page that getNewsList2 builds; UTF-8 keeps
     * non-ASCII headlines intact.
     */
    final String mimetype = "text/html"; // 资源的媒体类型
    final String encoding = "UTF-8";


    WebView tvwebview001;
    /**
     * Both lists are filled in the same loop, so index i of one matches index i of the other and
     * the position the banner reports on a tap.
     */
    ArrayList<BannerElements> bannerElementAlnE =  new ArrayList<>();
    List<String> bannerImg =  new ArrayList<>();
    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
     */
    ArrayList<NewsElements> newsElementAlnE =  new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fragment__home,container,false);
        newsListView = v.findViewById(R.id.newsListView);
        settings = getActivity().getSharedPreferences("ProjectName", Context.MODE_PRIVATE);
        // Bound while the list is still empty, so the list shows no rows until the news reply
        // arrives.
        adapter_home_news_list = new Adapter_Home_News_List(getActivity(),newsElementAlnE);
        newsListView.setAdapter(adapter_home_news_list);

        banner = v.findViewById(R.id.banner);
        tvwebview001 = v.findViewById(R.id.tvwebview001);



        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // commit() writes synchronously, so both keys are stored before startActivity
                // runs. Index i matches the row because the adapter shows this list in order and
                // no header is added here.
                settings.edit().putString("fcmtitle", newsElementAlnE.get(i).getSubject()).commit();
                settings.edit().putString("fcmmsg",  newsElementAlnE.get(i).getNewsURL()).commit();

                Intent it = new Intent(getActivity(), Activity_News_Web.class);
                startActivity(it);
            }
        });


        // Starts the chain. The news list and ticker load only after this request is answered or fails.
        getBannerList();
        return v;
    }


    /**
     * Assigned in onCreateView; images are set and rotation starts only after a successful banner
     * reply.
     */
    Banner banner;

    /**
     * position indexes bannerElementAlnE, which lines up with the images given to the banner. Each
     * branch stores one value under a key and then starts the screen that reads it.
     */
    OnBannerListener onBannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {

            if(bannerElementAlnE.get(position).getADtype().equals("1")){ // News
                settings.edit().putString("fcmtitle", bannerElementAlnE.get(position).getSubject()).commit();
                // The article address is built from NwID: NwID "12" gives Tools.mailurl +
                // "/mobile/getnewsdetail.asp?NwID=12".
                settings.edit().putString("fcmmsg",  Tools.mailurl+"/mobile/getnewsdetail.asp?NwID="+bannerElementAlnE.get(position).getNwID()).commit();

                Intent it = new Intent(getActivity(),Activity_News_Web.class);
                startActivity(it);

            }else if(bannerElementAlnE.get(position).getADtype().equals("2")){ // Team
                // Team, player and sponsor taps each commit one id under a key and start the
                // matching detail screen.
                settings.edit().putString("TEAM_DETAIL_SCID", bannerElementAlnE.get(position).getScID()).commit();
                Intent it = new Intent(getActivity(),Activity_Team_Detail.class);
                startActivity(it);

            }else if(bannerElementAlnE.get(position).getADtype().equals("3")){ // Player
                settings.edit().putString("PLAYER_DETAIL_ATJID", bannerElementAlnE.get(position).getMidno()).commit();
                Intent it = new Intent(getActivity(),Activity_Player_Detail.class);
                startActivity(it);

            }else if(bannerElementAlnE.get(position).getADtype().equals("4")){ // Sponsor
                settings.edit().putString("SPONSOR_SIDNO", bannerElementAlnE.get(position).getSidno()).commit();
                Intent it = new Intent(getActivity(),Activity_Sponsor.class);
                startActivity(it);

            }else if(bannerElementAlnE.get(position).getADtype().equals("5")){ // No Action Yet

            }else if(bannerElementAlnE.get(position).getADtype().equals("6")){ // Other Web - Redirect


                // Uri.parse accepts any text, so an address that no installed app handles makes
                // startActivity throw ActivityNotFoundException.
                Uri uri = Uri.parse(bannerElementAlnE.get(position).getURL());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);

            }else if(bannerElementAlnE.get(position).getADtype().equals("7")){ // Self Web - WebView

                // Same handoff as a tapped news row, but the address is taken from SelfURL instead
                // of being built.
                settings.edit().putString("fcmtitle", bannerElementAlnE.get(position).getSubject()).commit();
                settings.edit().putString("fcmmsg",  bannerElementAlnE.get(position).getSelfURL()).commit();

                Intent it = new Intent(getActivity(),Activity_News_Web.class);
                startActivity(it);


            }
        }
    };

    /**
     * Posts an empty form. The news list loads next whatever happens to this request, a network
     * failure included.
     */
    void getBannerList(){

        // Each load creates its own client; the form has no fields, so the POST body is empty.
        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl+"/app/getBannerList.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();


        // Debug log of the request as rendered by Tools.bodyToString.
        Log.e("123", ""+ Tools.bodyToString(request));
        // enqueue runs on OkHttp's background thread, which is why every view change below is
        // posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure still starts the next load, so the news list appears even
                // without banners.
                getNewsList();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    if (response.isSuccessful()) {
                        // The body can be read only once and the response is closed in finally, so
                        // it is copied to a string before the Runnable is posted.
                        final  String responseBody = response.body().string();
                        // getActivity() returns null once the fragment is detached; the exception
                        // is caught below, and finally still closes the response and starts the
                        // next load.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{

                                    // The reply is a JSON array whose first object holds success,
                                    // message and result. result is read as text and parsed again,
                                    // so it may arrive as a nested array or as a string holding
                                    // one.
                                    JSONArray jsonArray = new JSONArray(responseBody);
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    boolean b_success = jsonObject1.getBoolean("success");
                                    String mesage= jsonObject1.getString("message");
                                    // Replaces the third character with a space, so "OK:done"
                                    // becomes "OK done"; a message shorter than three characters
                                    // throws, and the catch below drops the whole reply.
                                    mesage = mesage.substring(0,2) +" "+ mesage.substring(3);
                                    if(b_success){
                                        // Both lists are cleared together only on success, so they
                                        // stay the same length and a failed reply keeps the old
                                        // banners.
                                        bannerImg.clear();
                                        bannerElementAlnE.clear();
                                        JSONArray jsonArray01 = new JSONArray(jsonObject1.getString("result"));
                                        for(int i = 0; i < jsonArray01.length() ; i++ ) {
                                            JSONObject jsonObject2 = jsonArray01.getJSONObject(i);
                                            // Every key must be present: getString throws on a
                                            // missing key, which skips start() below while the
                                            // entries already parsed stay in both lists.
                                            String           AdID = jsonObject2.getString("AdID");
                                            String           ADate = jsonObject2.getString("ADate");
                                            String           ADtype = jsonObject2.getString("ADtype");
                                            String           Sidno = jsonObject2.getString("Sidno");
                                            String           ScID = jsonObject2.getString("ScID");
                                            String           Midno = jsonObject2.getString("Midno");
                                            String           NwID = jsonObject2.getString("NwID");
                                            String           Subject = jsonObject2.getString("Subject");
                                            String           PicName = jsonObject2.getString("PicName");
                                            String           AdURL = jsonObject2.getString("URL");
                                            String           SelfURL = jsonObject2.getString("SelfURL");

                                            BannerElements bannerElements = new BannerElements(AdID,ADate,ADtype,Sidno,ScID,Midno,NwID,Subject,PicName,AdURL,SelfURL);
                                            bannerElementAlnE.add(bannerElements);
                                            bannerImg.add(PicName);

                                        }

                                        // Runs only after every entry has parsed; the images
                                        // rotate every 4000 ms, and taps go to onBannerListener.
                                        banner.setImages(bannerImg)
                                                .setImageLoader(new GlideImageLoader())
                                                .setOnBannerListener(onBannerListener)
                                                .setDelayTime(4000)
                                                .start();
                                    }

                                }catch (Exception e){
                                    Log.e("123", e.toString());
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    Log.e("123", e.toString());
                }finally {
                    response.close();
                    // Starts the news request without waiting for the posted Runnable, so the
                    // chain orders the requests but not the screen updates.
                    getNewsList();
                }
            }
        });
    }


    /**
     * Same request, threading and reply shape as getBannerList, against getNewsList.asp; every
     * outcome, failure included, goes on to getNewsList2.
     */
    void getNewsList(){

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl+"/app/getNewsList.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();


        Log.e("123", ""+ Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getNewsList2();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    if (response.isSuccessful()) {
                        final  String responseBody = response.body().string();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{

                                    JSONArray jsonArray = new JSONArray(responseBody);
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    boolean b_success = jsonObject1.getBoolean("success");
                                    String mesage= jsonObject1.getString("message");
                                    mesage = mesage.substring(0,2) +" "+ mesage.substring(3);
                                    if(b_success){
                                        // A new view loads the list again: the reply replaces
                                        // the rows shown before.
                                        newsElementAlnE.clear();
                                        JSONArray jsonArray01 = new JSONArray(jsonObject1.getString("result"));
                                        for(int i = 0; i < jsonArray01.length() ; i++ ) {
                                            JSONObject jsonObject2 = jsonArray01.getJSONObject(i);
                                            // A missing key throws and skips notifyDataSetChanged
                                            // below, though the rows parsed before it are already
                                            // in the shared list.
                                            String           NwID = jsonObject2.getString("NwID");
                                            String           NDate = jsonObject2.getString("NDate");
                                            String           Subject = jsonObject2.getString("Subject");
                                            String           SubTitle = jsonObject2.getString("SubTitle");
                                            String           PicName = jsonObject2.getString("PicName");
                                            String           NewsURL = jsonObject2.getString("NewsURL");

                                            NewsElements newsElements = new NewsElements(NwID,NDate,Subject,SubTitle,PicName,NewsURL);
                                            newsElementAlnE.add(newsElements);

                                        }
                                        // Needed because the adapter reads the list directly;
                                        // without it the ListView keeps drawing the old row count.
                                        adapter_home_news_list.notifyDataSetChanged();
                                    }
                                }catch (Exception e){
                                    Log.e("123", e.toString());
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    Log.e("123", e.toString());
                }finally {
                    response.close();
                    getNewsList2();
                }
            }
        });
    }

    /**
     * Last load in the chain: builds the ticker from the headlines in the reply and starts nothing
     * after it.
     */
    void getNewsList2(){

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl+"/app/getNewsList2.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();


        Log.e("123", ""+ Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            // No further load follows, so a network failure leaves the ticker as it was.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    if (response.isSuccessful()) {
                        final  String responseBody = response.body().string();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{

                                    JSONArray jsonArray = new JSONArray(responseBody);
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    boolean b_success = jsonObject1.getBoolean("success");
                                    String mesage= jsonObject1.getString("message");
                                    mesage = mesage.substring(0,2) +" "+ mesage.substring(3);
                                    if(b_success){

                                        String AllSubject = "";
                                        JSONArray jsonArray01 = new JSONArray(jsonObject1.getString("result"));
                                        for(int i = 0; i < jsonArray01.length() ; i++ ) {
                                            JSONObject jsonObject2 = jsonArray01.getJSONObject(i);
                                            String           NwID = jsonObject2.getString("NwID");
                                            String           NDate = jsonObject2.getString("NDate");
                                            String           Subject = jsonObject2.getString("Subject");

                                            // htmlEncode escapes characters such as < and &, so a
                                            // headline cannot break the markup built below.
                                            AllSubject = AllSubject + "　　　　　" + TextUtils.htmlEncode(Subject);
                                        }

                                        // A black page with yellow text, scrolled sideways by the
                                        // marquee element.
                                        final String infohtml = "<body  bgcolor=000000> <marquee  bgcolor=000000><font color=\"#FFFF00\">" + AllSubject + "</font></marquee></body>";
                                        // With a null base URL and history URL, the page is loaded
                                        // from the string alone, using the declared type and
                                        // encoding.
                                        tvwebview001.loadDataWithBaseURL(null,infohtml,   mimetype,encoding,   null);



                                    }
                                }catch (Exception e){
                                    Log.e("123", e.toString());
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    Log.e("123", e.toString());
                }finally {
                    // Closing the response ends the chain; nothing reloads these feeds unless the
                    // view is created again.
                    response.close();
                }
            }
        });
    }
}
