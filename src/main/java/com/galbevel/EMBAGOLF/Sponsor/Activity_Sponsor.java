/*
 * Shows one sponsor's details, loaded for the Sidno stored under SPONSOR_SIDNO in the inherited
 * settings. onCreate binds the views and wires four tappable rows that pass the shown website,
 * phone number, email address and street address to other apps, then calls getSupplierDetail. That
 * method posts the Sidno, and its OkHttp callback runs on a background thread, so every view
 * change and toast is posted back through runOnUiThread. The tap handlers read the text views, not
 * the response, so each row does nothing until the response has filled its field.
 */
package com.galbevel.EMBAGOLF.Sponsor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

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

public class Activity_Sponsor extends baseActivity {

    ImageView backImg;
    ImageView picImg;
    TextView companyTv;
    TextView company_engTv;
    TextView urlTv;
    TextView telTv;
    TextView emailTv;
    TextView addrTv;
    WebView contextWebView;
    RelativeLayout relativeLayout27;
    RelativeLayout relativeLayout28;
    RelativeLayout relativeLayout29;
    RelativeLayout relativeLayout31;

    /**
     * The phone row uses ACTION_CALL, which places the call directly instead of only opening the
     * dialer.
     */
    private String CALL = Intent.ACTION_CALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Sponsor.this.finish();
            }
        });

        picImg = findViewById(R.id.picImg);
        companyTv = findViewById(R.id.companyTv);
        company_engTv = findViewById(R.id.company_engTv);

        urlTv = findViewById(R.id.urlTv);
        telTv = findViewById(R.id.telTv);
        emailTv = findViewById(R.id.emailTv);
        addrTv = findViewById(R.id.addrTv);
        contextWebView = findViewById(R.id.contextWebView);
        relativeLayout27 = findViewById(R.id.relativeLayout27);
        relativeLayout28 = findViewById(R.id.relativeLayout28);
        relativeLayout29 = findViewById(R.id.relativeLayout29);
        relativeLayout31 = findViewById(R.id.relativeLayout31);

        relativeLayout27.setOnTouchListener(downtsp);
        relativeLayout27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty text view means no data has arrived or the server sent an empty field,
                // so the tap is ignored. Any exception from parsing or starting the activity, such
                // as no app being able to open the URI, is caught and the tap does nothing.
                if (! urlTv.getText().toString().equals("")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlTv.getText().toString()));
                        startActivity(intent);
                    }
                    catch (Exception e) {

                    }
                }
            }
        });

        relativeLayout28.setOnTouchListener(downtsp);
        relativeLayout28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! telTv.getText().toString().equals("")) {
                    try {
                        // The number is appended without encoding, e.g. 02-1234 becomes
                        // tel:02-1234. ACTION_CALL needs the phone-call permission; if starting it
                        // throws, the catch leaves the tap without effect.
                        Intent call = new Intent(CALL, Uri.parse("tel:" + telTv.getText().toString()));
                        startActivity(call);
                    }
                    catch (Exception e) {

                    }
                }
            }
        });

        relativeLayout29.setOnTouchListener(downtsp);
        relativeLayout29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! emailTv.getText().toString().equals("")) {
                    try {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        // message/rfc822 narrows the chooser to apps that handle mail. EXTRA_EMAIL
                        // must be a String array, hence the one-element array, and the subject and
                        // body start empty.
                        email.setType("message/rfc822");
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTv.getText().toString()});
                        email.putExtra(Intent.EXTRA_SUBJECT, "");
                        email.putExtra(Intent.EXTRA_TEXT, "");
                        // createChooser shows an app picker with the given title on every tap
                        // instead of using a default app.
                        startActivity(Intent.createChooser(email, "請選擇發送郵件軟體"));
                    }
                    catch (Exception e) {

                    }
                }
            }
        });

        relativeLayout31.setOnTouchListener(downtsp);
        relativeLayout31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! addrTv.getText().toString().equals("")) {
                    try {
                        // The address is percent-encoded so spaces and other characters survive in
                        // the query, e.g. "1 Main St" becomes geo:0,0?q=1%20Main%20St; 0,0
                        // together with q asks the map app to search for the text rather than show
                        // a coordinate.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(addrTv.getText().toString()));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Limiting the intent to one package means that if that app is not
                        // installed, startActivity throws and the catch ignores the tap.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                    catch (Exception e) {

                    }
                }
            }
        });


        getSupplierDetail();
    }

    /**
     * Shows a blocking spinner, posts the stored Sidno to getSupplierDetail.asp and fills the
     * views from the first object of the returned JSON array. If no Sidno was stored, an empty
     * form field is sent.
     */
    private void getSupplierDetail() {

        // The dialog cannot be cancelled, so the screen stays blocked until one of the callback
        // paths dismisses it.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中....");
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/getSupplierDetail.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("Sidno", settings.getString("SPONSOR_SIDNO", ""));
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Log.e("123", "網址：" + Tools.bodyToString(request));
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reading the body can throw IOException, which goes to the outer catch rather
                    // than the parsing catch.
                    final String responseBody = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner is dismissed as soon as the body is read, before
                            // parsing; the finally block dismisses it again on the callback
                            // thread.
                            progressBar.dismiss();
                        }

                    });
                    try {
                        JSONArray jsonArray = new JSONArray(responseBody);
                        // Only element 0 is read. An empty array, a missing key or a non-boolean
                        // success throws into the inner catch and shows the generic error toast.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        boolean b_success = jsonObject1.getBoolean("success");
                        String mesage = jsonObject1.getString("message");
                        // message is read as a two-character code, one separator and then text,
                        // e.g. "01:Not found" gives mesageTitle "Not found". A message shorter
                        // than three characters throws here and is reported as the generic error.
                        String mesageID = mesage.substring(0, 2);
                        final String mesageTitle = mesage.substring(3);
                        if (b_success) {
                            String Sidno = jsonObject1.getString("Sidno");
                            String SDate = jsonObject1.getString("SDate");
                            final String Company = jsonObject1.getString("Company");
                            final String Company_eng = jsonObject1.getString("Company_eng");
                            final String URL = jsonObject1.getString("URL");
                            final String Email = jsonObject1.getString("Email");
                            final String Tel = jsonObject1.getString("Tel");
                            final String Addr = jsonObject1.getString("Addr");
                            final String Contents = jsonObject1.getString("Contents");
                            final String PicName = jsonObject1.getString("PicName");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    companyTv.setText(Company);
                                    company_engTv.setText(Company_eng);
                                    urlTv.setText(URL);
                                    telTv.setText(Tel);
                                    emailTv.setText(Email);
                                    addrTv.setText(Addr);
                                    // Contents is rendered as an HTML string with no base URL, so
                                    // relative links and image paths in it have nothing to resolve
                                    // against.
                                    contextWebView.loadDataWithBaseURL(null, Contents, "text/html", "utf-8", null);
                                    if (! PicName.equals("")) {
                                        // PicName is passed straight to ImageLoader as the image
                                        // URI; when it is empty, the layout's own image stays.
                                        ImageLoader.getInstance().displayImage(PicName, picImg);
                                    }
                                }
                            });
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On an unsuccessful response, the toast shows the server's
                                    // text after the code.
                                    Toast.makeText(Activity_Sponsor.this, mesageTitle , Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    catch (Exception ee) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Sponsor.this, "網路錯誤" , Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                catch (Exception w) {
                    // Reached when reading the body fails. This path runs off the UI thread and
                    // dismisses the spinner before the toast is posted; the exception is also
                    // logged.
                    progressBar.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Activity_Sponsor.this, "網路錯誤" , Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(Activity_Sponsor.this, "網路錯誤" , Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                    }

                });
            }
        });
    }
}
