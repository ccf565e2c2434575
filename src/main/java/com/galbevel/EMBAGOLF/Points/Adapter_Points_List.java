/*
 * A list adapter that fetches its own rows. Constructing it shows a non-cancelable progress dialog
 * and posts the member's account and auth code to the points endpoint. The reply is parsed on the
 * UI thread. On success each record becomes a PointsElements appended to the list and the adapter
 * notifies its view; otherwise a toast shows the server message. The activity passed in supplies
 * the context, the settings and the UI thread for these callbacks.
 */
package com.galbevel.EMBAGOLF.Points;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

// 我的積分：自行讀取登入會員的積分紀錄
public class Adapter_Points_List extends BaseAdapter {

    Activity mContext;
    SharedPreferences settings;
    ProgressDialog progressBar;
    /**
     * Starts empty, so the list shows nothing until the reply arrives. Within one adapter, rows
     * are only appended, never cleared.
     */
    ArrayList<PointsElements> pointsElementAlnE = new ArrayList<>();

    class ViewHolder {
        TextView ptDateTv, ptContentTv, pointsTv;
    }

    public Adapter_Points_List(Activity mContext) {
        this.mContext = mContext;
        settings = mContext.getSharedPreferences("ProjectName", Context.MODE_PRIVATE);
        // The request and its dialog start from inside the constructor, as soon as the adapter is
        // built.
        getPointsList();
    }

    @Override
    public int getCount() {
        return pointsElementAlnE.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.points_list_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ptDateTv = view.findViewById(R.id.ptDateTv);
        viewHolder.ptContentTv = view.findViewById(R.id.ptContentTv);
        viewHolder.pointsTv = view.findViewById(R.id.pointsTv);

        PointsElements pointsElements = pointsElementAlnE.get(position);
        viewHolder.ptDateTv.setText(pointsElements.getPtDate());
        viewHolder.ptContentTv.setText(pointsElements.getPtContent());
        viewHolder.pointsTv.setText(pointsElements.getPoints());
        return view;
    }

    // 讀取積分紀錄
    void getPointsList() {
        progressBar = new ProgressDialog(mContext);
        // Not cancelable, so the user waits until a reply or a failure dismisses it.
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getPointsList.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The account and auth code are read from settings; missing keys are sent as empty
        // strings.
        formBuilder.add("Mobile", settings.getString("ACCOUNT", ""));
        formBuilder.add("AuthCode", settings.getString("MEMBER_AUTHCODE", ""));

        RequestBody formBody = formBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        Log.e("123", "" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a background thread, so the dialog and toast are posted to
                // the UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();
                        Toast.makeText(mContext, "網路錯誤", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread; only parsing and view updates go
                // to the UI thread.
                final String responseBody = response.body().string();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();
                        try {
                            // Expects a JSON array whose first object carries success and message,
                            // plus, on success, a result array of objects with PtDate, PtContent
                            // and Points.
                            JSONObject jsonObject1 = new JSONArray(responseBody).getJSONObject(0);
                            boolean b_success = jsonObject1.getBoolean("success");
                            String mesage = jsonObject1.getString("message");
                            // Drops the first three characters of the message before showing it.
                            // This runs before success is checked, so a message shorter than three
                            // characters throws and ends in the network-error toast.
                            String mesageTitle = mesage.substring(3);

                            if (b_success) {
                                JSONArray jsonArray01 = jsonObject1.getJSONArray("result");
                                for (int i = 0; i < jsonArray01.length(); i++) {
                                    JSONObject jsonObject = jsonArray01.getJSONObject(i);
                                    pointsElementAlnE.add(new PointsElements(jsonObject.getString("PtDate"),
                                            jsonObject.getString("PtContent"), jsonObject.getString("Points")));
                                }
                                notifyDataSetChanged();
                            } else {
                                // 01 請重新登入等，清單保持空白
                                Toast.makeText(mContext, mesageTitle, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any parse failure, missing key or non-array reply lands here, with
                            // the dialog already dismissed.
                            Log.e("123", e.toString());
                            Toast.makeText(mContext, "網路錯誤", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
