/*
 * Shows a read-only check-in result screen: after inflating its layout it fills four text views
 * from stored preference values, and it closes when the back image is clicked.
 */
package com.galbevel.EMBAGOLF.CheckIn;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

public class Activity_CheckIn_End extends baseActivity {
    ImageView backImg;
    TextView playerNameTv, playerTv, playerSchoolTv, playerTeamTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_end);
        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() pops this activity and sets no result, so the launching screen
                // reappears unchanged.
                finish();
            }
        });
        playerNameTv = findViewById(R.id.playerNameTv);
        playerTv = findViewById(R.id.playerTv);
        playerSchoolTv = findViewById(R.id.playerSchoolTv);
        playerTeamTv = findViewById(R.id.playerTeamTv);

        // Each missing key shows as empty text rather than failing, so a key renamed here or where
        // it is written just leaves a blank field.
        playerNameTv.setText(settings.getString("RACE_RACENAME", ""));
        playerTv.setText(settings.getString("RACE_RACEPLAYER", ""));
        playerSchoolTv.setText(settings.getString("RACE_RACESCHOOL", ""));
        playerTeamTv.setText(settings.getString("RACE_RACETEAM", ""));
    }
}
