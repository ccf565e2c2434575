/*
 * Shows a paged grid of event photos fetched from the server in three categories chosen by tab
 * buttons, with an overlay that enlarges a tapped photo and lets it be saved to the gallery or
 * shared. Selecting a tab, or calling dinnerPhotoInit, clears the shared list, resets the paging
 * state and calls getPhotoList. That method posts the page request with OkHttp and, on the UI
 * thread, appends the parsed rows and refreshes the adapter. Once a page has loaded, a scroll
 * listener calls getPhotoList again when the grid comes to rest at its end, gated by gvflag01 and
 * gvflag02.
 */
package com.galbevel.EMBAGOLF.DinnerPhotot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Dinner_Photo extends Fragment {
    GridView myGridView;
    SharedPreferences settings;
    ProgressDialog progressBar;
    /**
     * Page number sent as "page". It starts at 1 after each reset and goes up by one after each
     * reply that parses, whether or not the server reported success.
     */
    int pageint = 1;
    Adapter_DinnerPhoto_list adapter_dinnerPhoto_list;
    /**
     * isScrollFoot is true while the last grid item is visible. gvflag01 blocks a second scroll
     * load until the current request is answered or fails. gvflag02 turns false once a page comes
     * back short, meaning no more pages.
     */
    boolean isScrollFoot;
    boolean gvflag01 = true;
    boolean gvflag02 = true;
    /**
     * Rows requested per page as "pagerow", and also the last-page threshold: a reply with fewer
     * rows, say 7 of 12, ends paging.
     */
    int PdCount = 12;
    /**
     * The adapter holds this same list instance, so it is cleared and appended in place rather
     * than replaced.
     */
    ArrayList<DinnerPhotoElements> dinnerPhotoElementAlnE = new ArrayList<>();
    Button menu01Btn,menu02Btn,menu03Btn;
    /**
     * Category sent as "apkind": "A", "B" or "C", set by the three tab buttons.
     */
    String sApkind;
    ImageView downImg,shareImg;
    ImageView photoBigImg;
    RelativeLayout photoBigRl;

    public Fragment_Dinner_Photo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dinner_photo, container, false);
        settings = getActivity().getSharedPreferences("ProjectName", Context.MODE_PRIVATE);
        myGridView = v.findViewById(R.id.myGridView);
        adapter_dinnerPhoto_list = new Adapter_DinnerPhoto_list(getActivity(),dinnerPhotoElementAlnE);
        myGridView.setAdapter(adapter_dinnerPhoto_list);
        menu01Btn = v.findViewById(R.id.menu01Btn);
        menu02Btn = v.findViewById(R.id.menu02Btn);
        menu03Btn = v.findViewById(R.id.menu03Btn);
        downImg = v.findViewById(R.id.downImg);
        shareImg = v.findViewById(R.id.shareImg);



        // 下載照片
        downImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Saves the bitmap the enlarged overlay currently shows into the MediaStore images
                // collection, titled with a fixed prefix plus the current time.
                Drawable drawable = photoBigImg.getDrawable();
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Calendar mCal = Calendar.getInstance();
                // kk is the 1-24 hour of the day, so a save at 14:05:09 appends the eight-digit
                // date followed by 14:05:09 to the title.
                String dateformat = "yyyyMMddkk:mm:ss";
                SimpleDateFormat df = new SimpleDateFormat(dateformat);
                String today = df.format(mCal.getTime());

                String imgName = "全國EMBA高球賽" + today;
                String ImagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, imgName,"");
                // insertImage returns the new image's URI as a string, or null when the insert
                // fails; null is the only failure this handler checks for.
                if (ImagePath == null) {
                    Toast.makeText(getActivity(),"照片儲存失敗",Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(getActivity(),"照片儲存成功",Toast.LENGTH_LONG).show();



            }
        });

        // 分享照片
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SEND carries the image as a URI in EXTRA_STREAM, so the bitmap is first
                // written into MediaStore. Each share therefore adds a new gallery entry titled
                // "title".
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT,"照片分享");
                intent.putExtra(Intent.EXTRA_TITLE, "活動花絮");


                Drawable drawable = photoBigImg.getDrawable();
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                try {
                    String pathofBmp=MediaStore.Images.Media.insertImage(
                            getActivity().getContentResolver(),
                            bitmap,
                            "title",
                            null);

                    Uri bmpUri=Uri.parse(pathofBmp);

                    intent.putExtra(Intent.EXTRA_STREAM, bmpUri);

                    startActivity(Intent.createChooser(intent, "分享到"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"照片分享失敗",Toast.LENGTH_SHORT).show();
                }

            }
        });




        // Overlay holding the enlarged photo; tapping either its background or the photo hides it
        // again.
        photoBigRl = v.findViewById(R.id.photoBigRl);
        photoBigRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoBigRl.setVisibility(View.GONE);
            }
        });

        photoBigImg = v.findViewById(R.id.photoBigImg);
        photoBigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoBigRl.setVisibility(View.GONE);
            }
        });


        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the overlay and loads the large-image URL apPicsNameL, not the thumbnail
                // URL the grid uses. With an empty URL, the overlay keeps whatever image it showed
                // before.
                photoBigRl.setVisibility(View.VISIBLE);
                String PicsName = dinnerPhotoElementAlnE.get(position).getApPicsNameL();
                if (!PicsName.equals("")) {
                    ImageLoader.getInstance().displayImage(PicsName,photoBigImg);
                }
            }
        });




        // TabMenu 動作
        menu01Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab highlights itself with golf_btn04 and dims the other two with
                // golf_btn03. It then resets the same state as dinnerPhotoInit and loads page 1 of
                // its own category.
                menu01Btn.setBackgroundResource(R.drawable.golf_btn04);
                menu02Btn.setBackgroundResource(R.drawable.golf_btn03);
                menu03Btn.setBackgroundResource(R.drawable.golf_btn03);
                // The old category's rows are dropped first, so the refresh after the reply shows
                // only the new category.
                dinnerPhotoElementAlnE.clear();
                sApkind = "A";
                pageint = 1;
                gvflag01 = true;
                gvflag02 = true;
                PdCount = 12;
                isScrollFoot = false;
                getPhotoList();
            }
        });

        menu02Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu01Btn.setBackgroundResource(R.drawable.golf_btn03);
                menu02Btn.setBackgroundResource(R.drawable.golf_btn04);
                menu03Btn.setBackgroundResource(R.drawable.golf_btn03);

                dinnerPhotoElementAlnE.clear();
                sApkind = "B";
                pageint = 1;
                gvflag01 = true;
                gvflag02 = true;
                PdCount = 12;
                isScrollFoot = false;
                getPhotoList();
            }
        });

        menu03Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu01Btn.setBackgroundResource(R.drawable.golf_btn03);
                menu02Btn.setBackgroundResource(R.drawable.golf_btn03);
                menu03Btn.setBackgroundResource(R.drawable.golf_btn04);

                dinnerPhotoElementAlnE.clear();
                sApkind = "C";
                pageint = 1;
                gvflag01 = true;
                gvflag02 = true;
                PdCount = 12;
                isScrollFoot = false;
                getPhotoList();
            }
        });







        return v;
    }

    /**
     * Starts the screen on category A with fresh paging, matching the first tab's handler. It uses
     * the buttons created in onCreateView, so it has to run after that method.
     */
    public void dinnerPhotoInit(){
        menu01Btn.setBackgroundResource(R.drawable.golf_btn04);
        menu02Btn.setBackgroundResource(R.drawable.golf_btn03);
        menu03Btn.setBackgroundResource(R.drawable.golf_btn03);
        dinnerPhotoElementAlnE.clear();
        sApkind = "A";
        pageint = 1;
        gvflag01 = true;
        gvflag02 = true;
        PdCount = 12;
        isScrollFoot = false;
        getPhotoList();
    }

    void getPhotoList(){
        // Held for the reply, which may come after the fragment has left its activity.
        final Activity activity = getActivity();
        // This spinner cannot be cancelled, so the screen stays blocked until onFailure or the
        // response's finally block dismisses it.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl+"/app/getPhotoList.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Form fields are the page number, rows per page, the category and an empty keyword
        // filter.
        formBuilder.add("page",""+pageint);
        formBuilder.add("pagerow",""+PdCount);
        formBuilder.add("apkind",sApkind);
        formBuilder.add("keywords","");



        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        // Logs the request body as rendered by Tools.bodyToString.
        Log.e("123",""+Tools.bodyToString(request));
        // enqueue runs the callbacks on an OkHttp worker thread, which is why the list and view
        // changes below are posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On connection failure the spinner is closed and the next scroll may load again;
                // pageint and the list stay as they were.
                gvflag01 = true;
                progressBar.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    // A non-2xx response is not parsed. Only the finally block runs, which
                    // refreshes the grid and re-enables loading without advancing pageint.
                    if (response.isSuccessful()) {
                        // The body is read here on the worker thread because string() does
                        // blocking I/O, and the response is closed in finally before the posted
                        // runnable runs.
                        final String responseBody = response.body().string();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Expected shape: a JSON array whose first object carries
                                    // success, message and result.
                                    JSONArray jsonArray = new JSONArray(responseBody);
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                                    boolean b_success = jsonObject1.getBoolean("success");
                                    String mesage = jsonObject1.getString("message");
                                    // message is split into a two-character code and the text from
                                    // index 3 on; "01 Not found" gives code "01" and title "Not
                                    // found". A message shorter than three characters makes
                                    // substring throw, which lands in the catch below.
                                    String mesageCode = mesage.substring(0,2);
                                    String mesageTitle = mesage.substring(3);

                                    if (b_success) {
                                        // result is read as text and then parsed as its own array,
                                        // so it parses whether it arrives as an embedded array or
                                        // as a string holding one.
                                        String result = jsonObject1.getString("result");
                                        JSONArray jsonArray01 = new JSONArray(result);

                                        // With PdCount 12, a reply of 12 rows keeps paging on and
                                        // a reply of 5 stops it. A category whose total is an
                                        // exact multiple of 12 needs one more reply with zero rows
                                        // before paging stops.
                                        if (jsonArray01.length() < PdCount) {
                                            gvflag02 = false;
                                        }

                                        for (int i=0;i<jsonArray01.length();i++) {
                                            JSONObject jsonObject = jsonArray01.getJSONObject(i);
                                            String apid = jsonObject.getString("apid");
                                            String apName = jsonObject.getString("apName");
                                            String apPicsName = jsonObject.getString("apPicsName");
                                            String apPicsNameL = jsonObject.getString("apPicsNameL");

                                            DinnerPhotoElements dinnerPhotoElements = new DinnerPhotoElements(apid,apName,apPicsName,apPicsNameL);
                                            // Rows are appended, so page 2 lands after page 1; the
                                            // adapter is only told in the finally runnable.
                                            dinnerPhotoElementAlnE.add(dinnerPhotoElements);


                                        }


                                        // No scroll listener exists until a page has loaded
                                        // successfully. Each later successful page replaces it
                                        // with an equivalent one.
                                        myGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                            @Override
                                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                // The last item is on screen when the visible window
                                                // reaches the end: with 24 items and 9 visible from
                                                // index 15, 15+9 equals 24.
                                                if ((firstVisibleItem+visibleItemCount) == totalItemCount) {
                                                    isScrollFoot = true;
                                                }
                                                else {
                                                    isScrollFoot = false;
                                                }
                                            }

                                            @Override
                                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                if ((scrollState == SCROLL_STATE_IDLE) && (isScrollFoot) && (gvflag01) ) {
                                                    // Cleared before requesting so that repeated idle
                                                    // events cannot start duplicate loads. It is set
                                                    // back to true once the reply is handled or the
                                                    // request fails.
                                                    gvflag01 = false;

                                                    // When gvflag02 is false, no request is made and
                                                    // gvflag01 stays false. Later idle events at the
                                                    // foot then do nothing until a tab or
                                                    // dinnerPhotoInit resets both flags.
                                                    if (gvflag02) {
                                                        getPhotoList();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        // When success is false, the message text after the code
                                        // is shown and the list is left as it was.
                                        Toast.makeText(activity,mesageTitle,Toast.LENGTH_SHORT).show();
                                    }

                                    // These two lines run after any reply that parses, including
                                    // one with success false. A parse exception skips both,
                                    // leaving pageint where it was.
                                    gvflag01 = true;
                                    pageint++;
                                }
                                catch (Exception e) {
                                    // Malformed JSON, a missing key or a short message ends up
                                    // here. The finally runnable still refreshes the grid and
                                    // re-enables loading.
                                    Log.e("123",e.toString());
                                    Toast.makeText(activity,"網路錯誤",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                catch (Exception e){
                    // Errors thrown on the worker thread, such as while reading the body, get the
                    // same toast as parse errors.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"網路錯誤",Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("123",e.toString());
                }
                finally {
                    // Closing here does not affect the posted parser, which works on the text
                    // already copied into responseBody.
                    response.close();
                    // Runs for every response, including non-2xx ones. It is posted after the
                    // parsing runnable from the same thread, so the grid refresh sees the appended
                    // rows, and the next scroll may load again whatever this reply was.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gvflag01 = true;
                            adapter_dinnerPhoto_list.notifyDataSetChanged();
                            progressBar.dismiss();
                        }
                    });
                }
            }
        });
    }


}
