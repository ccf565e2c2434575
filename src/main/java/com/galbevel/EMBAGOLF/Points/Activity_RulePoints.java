/*
 * Shows the points rules page from activity_rule_points, whose only behavior is a back image that
 * finishes the activity and returns to the screen that started it.
 */
package com.galbevel.EMBAGOLF.Points;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

public class Activity_RulePoints extends baseActivity {

    ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_points);

        backImg = findViewById(R.id.backImg);
        // downtsp is the same touch listener that the other baseActivity screens attach to their
        // back images.
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
