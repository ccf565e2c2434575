/*
 * Scans a QR code from the camera preview and submits it for check-in. The SurfaceView callback
 * opens the camera when the surface exists and releases it when the surface goes, and
 * previewCallback tries to decode each frame. The sending flag stops decoding from the first
 * successful read until setCheckIn's request ends in a way that allows a retry. setCheckIn posts
 * the code with the stored account and auth code. On success it saves the race details in settings
 * and opens Activity_CheckIn_End; codes 01, 05 and 08 log the member out to Activity_Login.
 */
package com.galbevel.EMBAGOLF.CheckIn;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.Login.Activity_Login;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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

/**
 * QR check-in: the camera preview runs on the SurfaceView and every preview frame (NV21) is
 * decoded until a QR code reads; its text is sent with the member's account and auth code.
 * Success stores the race values and opens Activity_CheckIn_End.
 */
public class Activity_Checkin_QR extends baseActivity {
    ImageView backImg;
    SurfaceView surfaceView;
    Camera camera;
    /**
     * Set when a code reads and cleared after a failure that allows a retry. While it is true,
     * each frame returns without decoding.
     */
    boolean sending = false;   //送出中不再解碼
    /**
     * One reader is reused for every frame and reset in finally after each attempt, so no state
     * carries over from one frame to the next.
     */
    QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_qr);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Opened only once the surface exists, because setPreviewDisplay needs a live
                    // holder.
                    camera = Camera.open();
                    // Only the displayed preview turns; the frame bytes passed to previewCallback
                    // keep the sensor's orientation.
                    camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(holder);
                    camera.setPreviewCallback(previewCallback);
                    camera.startPreview();
                } catch (Exception e) {
                    Log.e("123", e.toString());
                    Toast.makeText(Activity_Checkin_QR.this, "無法開啟相機", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (camera != null) {
                    // The callback is cleared before stopping so no frame arrives after release.
                    // camera is set to null so a second surfaceDestroyed does nothing.
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        });
    }

    /** Each preview frame: its luminance (the Y plane) is binarized and read as a QR code. */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Frames are skipped while a decoded code is being submitted, so one read leads to one
            // request.
            if (sending) {
                return;
            }
            Camera.Size size = cam.getParameters().getPreviewSize();
            // An NV21 frame begins with a full width-by-height Y plane, so the source reads only
            // that plane. For example, 640 by 480 uses the first 307200 bytes; the crop covers the
            // whole frame with no mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            try {
                // decode throws when no QR code is found; the empty catch swallows that and the
                // next frame is tried.
                String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                // Set before the request so frames that arrive while it runs are ignored.
                sending = true;
                setCheckIn(text);
            } catch (Exception e) {
                // 此畫面沒有 QR Code，繼續掃描
            } finally {
                reader.reset();
            }
        }
    };

    void setCheckIn(String qrCode) {
        progressBar.show();

        OkHttpClient client = new OkHttpClient();
        String url = Tools.mailurl + "/app/setCheckIn.asp";
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Empty strings are sent when the account or auth code is not stored.
        formBuilder.add("Mobile", settings.getString("ACCOUNT", ""));
        formBuilder.add("AuthCode", settings.getString("MEMBER_AUTHCODE", ""));
        formBuilder.add("QRCode", qrCode);
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Log.e("123", Tools.bodyToString(request));

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();
                        Toast.makeText(Activity_Checkin_QR.this, e.toString(), Toast.LENGTH_SHORT).show();
                        sending = false;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread; only the resulting string is
                // handed to the UI thread.
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();
                        try {
                            // Expects a JSON array whose first object holds success and a message
                            // made of a two-digit code, one separator character, then text. For
                            // example, "05:xxx" gives code "05" and title "xxx".
                            JSONArray jsonArray = new JSONArray(myResponse);
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            boolean b_success = jsonObject1.getBoolean("success");
                            String mesage = jsonObject1.getString("message");
                            String mesageNum = mesage.substring(0, 2);
                            String mesageTitle = mesage.substring(3);
                            if (b_success) {
                                // Race name, player, school and team are saved in settings before
                                // the next screen opens.
                                settings.edit().putString("RACE_RACENAME", jsonObject1.getString("RaceName")).commit();
                                settings.edit().putString("RACE_RACEPLAYER", jsonObject1.getString("Name")).commit();
                                settings.edit().putString("RACE_RACESCHOOL", jsonObject1.getString("ScName")).commit();
                                settings.edit().putString("RACE_RACETEAM", jsonObject1.getString("TeamName")).commit();
                                Intent it = new Intent(Activity_Checkin_QR.this, Activity_CheckIn_End.class);
                                startActivity(it);
                                finish();
                            } else if (mesageNum.equals("01") || mesageNum.equals("05") || mesageNum.equals("08")) {
                                settings.edit().putBoolean("isLogin", false).commit();
                                Toast.makeText(Activity_Checkin_QR.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                Intent it = new Intent(Activity_Checkin_QR.this, Activity_Login.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(it);
                                finish();
                            } else {
                                // Any other failure shows the text and clears sending so a code
                                // can be scanned again.
                                Toast.makeText(Activity_Checkin_QR.this, mesageTitle, Toast.LENGTH_SHORT).show();
                                sending = false;
                            }
                        } catch (Exception e) {
                            // A reply that does not parse, lacks a field or has a message shorter
                            // than 3 characters ends here, and scanning resumes.
                            Log.e("123", e.toString());
                            sending = false;
                        }
                    }
                });
            }
        });
    }
}
