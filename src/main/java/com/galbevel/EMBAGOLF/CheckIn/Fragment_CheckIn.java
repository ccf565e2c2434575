/*
 * Shows the signed-in member's race check-in details and offers a button that opens the QR
 * check-in screen. onCreateView inflates the layout, opens the "ProjectName" preferences and binds
 * the views. checkInInit must be called after that, because it clears the five text views and then
 * calls getmemdata. getmemdata shows a blocking spinner and posts the stored account and auth code
 * to the server. A successful reply is parsed on the UI thread and either fills the views or
 * routes the user by a two-digit message code.
 */
package com.galbevel.EMBAGOLF.CheckIn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.Login.Activity_Login;
import com.galbevel.EMBAGOLF.MainActivity;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_CheckIn extends Fragment{
    SharedPreferences settings;
    Button sendBtn;
    TextView playerNoTv, raceNameTv, raceDateTv, racePlaceTv, raceContentTv;

    /**
     * Replaced on each getmemdata call; the network callbacks dismiss whichever dialog this field
     * holds when they finish.
     */
    public ProgressDialog progressBar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_check_in, container, false);
        // ACCOUNT and MEMBER_AUTHCODE are read from these preferences for the request, and isLogin
        // is cleared here on session error codes.
        settings = getActivity().getSharedPreferences("ProjectName", Context.MODE_PRIVATE);
        sendBtn = v.findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), Activity_Checkin_QR.class);
                startActivity(it);
            }
        });

        playerNoTv = v.findViewById(R.id.playerNoTv);
        raceNameTv = v.findViewById(R.id.raceNameTv);
        raceDateTv = v.findViewById(R.id.raceDateTv);
        racePlaceTv = v.findViewById(R.id.racePlaceTv);
        raceContentTv = v.findViewById(R.id.raceContentTv);
        return v;
    }

    /**
     * Clearing first keeps data from an earlier load off screen while the request runs or if it
     * fails; the views are bound in onCreateView, so calling this earlier throws
     * NullPointerException.
     */
    public void checkInInit(){
        playerNoTv.setText("");
        raceNameTv.setText("");
        raceDateTv.setText("");
        racePlaceTv.setText("");
        raceContentTv.setText("");
        getmemdata();
    }

    void getmemdata() {
        progressBar = new ProgressDialog(getActivity());                                 //實體化
        progressBar.setCancelable(false);                                                   //點擊旁邊框不會消失
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);                       //設定圈圈樣式還是點點點的那種
        progressBar.setMessage("讀取中....");
        // The dialog is not cancelable, so it stays up until onFailure or the finally block in
        // onResponse dismisses it.
        progressBar.show();

        final OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getCheckIn.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Missing preference values are sent as empty strings.
        formBuilder.add("Mobile", settings.getString("ACCOUNT", ""));
        formBuilder.add("AuthCode", settings.getString("MEMBER_AUTHCODE", ""));

        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // enqueue runs the call on an OkHttp background thread, so both callbacks run off the UI
        // thread and view updates have to be posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            // On a network failure only the spinner is dismissed, and the fields stay blank.
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                progressBar.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    // A non-2xx status skips parsing entirely, leaving the cleared fields empty
                    // with no message to the user.
                    if (response.isSuccessful()) {
                        // The body is read here on the background thread because the response is
                        // closed in the finally block, possibly before the posted Runnable runs.
                        final String myResponse = response.body().string();
                        // getActivity() returns null if the fragment was detached before the reply
                        // arrived; the resulting NullPointerException is caught by the outer
                        // handler.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run(){
                                try{
                                    // Only the first array element is used; an empty array or a
                                    // missing key throws JSONException, which is caught below and
                                    // logged, leaving the views blank.
                                    JSONArray jsonArray = new JSONArray(myResponse);
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                                    boolean b_success = jsonObject1.getBoolean("success");
                                    String mesage = jsonObject1.getString("message");
                                    // The message is read as a two-character code, one separator
                                    // character, then text: "01 Expired" gives code "01" and title
                                    // "Expired". A message shorter than three characters throws
                                    // StringIndexOutOfBoundsException, also caught below.
                                    String mesageNum = mesage.substring(0,2);
                                    String mesageTitle = mesage.substring(3);
                                    if(b_success){
                                        String RaceName = jsonObject1.getString("RaceName");
                                        String RaceCheckInTime = jsonObject1.getString("RaceCheckInTime");
                                        String RacePlace = jsonObject1.getString("RacePlace");
                                        String RaceNO = jsonObject1.getString("RaceNO");
                                        String RaceContent = jsonObject1.getString("RaceContent");

                                        playerNoTv.setText(RaceNO);
                                        raceNameTv.setText(RaceName);
                                        raceDateTv.setText(RaceCheckInTime);
                                        racePlaceTv.setText(RacePlace);
                                        raceContentTv.setText(RaceContent);
                                    }else{
                                        // Codes 01, 05 and 08 clear isLogin, show the text, open
                                        // the login screen and send the main activity home. Codes
                                        // 02, 03 and 04 only show the text and go home, and any
                                        // other code only shows the text.
                                        if(mesageNum.equals("01")){
                                            // commit() writes synchronously, so the cleared flag
                                            // is stored before the login screen starts.
                                            settings.edit().putBoolean("isLogin", false).commit();
                                            Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                            Intent it = new Intent(getActivity(), Activity_Login.class);
                                            // SINGLE_TOP reuses the login activity if it is
                                            // already on top instead of stacking a second copy.
                                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            // The host must be a MainActivity. Otherwise the cast
                                            // after this call throws ClassCastException, which is
                                            // caught and logged, and the login screen has already
                                            // been started.
                                            startActivity(it);
                                            ((MainActivity) getActivity()).goHome();
                                        }else if(mesageNum.equals("02")){
                                            Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                            ((MainActivity) getActivity()).goHome();
                                        }else if(mesageNum.equals("03")){
                                            Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                            ((MainActivity) getActivity()).goHome();
                                        }else if(mesageNum.equals("04")){
                                            Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                            ((MainActivity) getActivity()).goHome();
                                        }else if(mesageNum.equals("05")){
                                            settings.edit().putBoolean("isLogin", false).commit();
                                            Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                            Intent it = new Intent(getActivity(), Activity_Login.class);
                                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(it);
                                            ((MainActivity) getActivity()).goHome();
                                        }else if(mesageNum.equals("08")){
                                            settings.edit().putBoolean("isLogin", false).commit();
                                            Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                            Intent it = new Intent(getActivity(), Activity_Login.class);
                                            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(it);
                                            ((MainActivity) getActivity()).goHome();
                                        } else {
                                            // Unknown codes leave the user on this screen with
                                            // blank fields.
                                            Toast.makeText(getActivity(), mesageTitle, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }catch(Exception e){
                                    // Parse and UI errors are only logged under tag "123", so the
                                    // user sees no message.
                                    Log.e("123",e.toString());
                                }
                            }
                        });
                    }
                }catch(Exception e){
                    Log.e("123",e.toString());
                }finally{
                    // This runs for successful and failed statuses alike, releasing the
                    // connection. The spinner can be dismissed here before the posted Runnable has
                    // filled the views.
                    response.close();
                    progressBar.dismiss();
                }
            }
        });
    }
}
