/*
 * Reads every value from settings once, in onCreate, and fetches nothing. Values saved after the
 * screen opens appear only when it is opened again.
 */
package com.galbevel.EMBAGOLF.Member;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 個人資料：只顯示登入時存下的會員資料（MEMBER_ 開頭），不可修改。
 */
public class Activity_Profile extends baseActivity {

    ImageView backImg, userImg;
    TextView nameTv, mobileTv, emailTv, sexTv, birthTv, addrTv, telTv, teamTv, schoolTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userImg = findViewById(R.id.userImg);
        nameTv = findViewById(R.id.nameTv);
        mobileTv = findViewById(R.id.mobileTv);
        emailTv = findViewById(R.id.emailTv);
        sexTv = findViewById(R.id.sexTv);
        birthTv = findViewById(R.id.birthTv);
        addrTv = findViewById(R.id.addrTv);
        telTv = findViewById(R.id.telTv);
        teamTv = findViewById(R.id.teamTv);
        schoolTv = findViewById(R.id.schoolTv);

        // An empty MEMBER_URL skips the load and leaves userImg with whatever image the layout
        // gives it.
        String imgUrl = settings.getString("MEMBER_URL", "");
        if (!imgUrl.equals("")) {
            ImageLoader.getInstance().displayImage(imgUrl, userImg);
        }
        // Missing keys show as empty text rather than failing.
        nameTv.setText(settings.getString("MEMBER_Name", ""));
        mobileTv.setText(settings.getString("MEMBER_MOBILE", ""));
        emailTv.setText(settings.getString("MEMBER_Email", ""));
        sexTv.setText(settings.getString("MEMBER_Sex", ""));
        birthTv.setText(settings.getString("MEMBER_Birth", ""));
        // The address is the zip, a space, then county, town and street with no separators. For
        // example, zip Z, county C, town T and address A give "Z CTA". With every key empty, the
        // field shows a single space.
        addrTv.setText(settings.getString("MEMBER_Zip", "") + " " + settings.getString("MEMBER_County", "")
                + settings.getString("MEMBER_Town", "") + settings.getString("MEMBER_Addr", ""));
        telTv.setText(settings.getString("MEMBER_Tel", ""));
        teamTv.setText(settings.getString("MEMBER_TeamName", ""));
        schoolTv.setText(settings.getString("MEMBER_Schools", ""));
    }
}
