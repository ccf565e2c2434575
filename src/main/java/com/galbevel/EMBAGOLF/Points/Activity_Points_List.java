/*
 * Shows the points screen: a back button that closes it, a right button that opens
 * Activity_RulePoints, and a list whose rows come entirely from Adapter_Points_List. The adapter
 * is built only from this activity, with no data passed in, and onCreate does all of the wiring.
 */
package com.galbevel.EMBAGOLF.Points;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

public class Activity_Points_List extends baseActivity {

    ImageView backImg, rightImg;
    ListView myListView;
    Adapter_Points_List adapter_points_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points__list);

        backImg = findViewById(R.id.backImg);
        // downtsp is shared with the other screens that extend baseActivity and is set on each
        // tappable image before its click listener.
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightImg = findViewById(R.id.rightImg);
        rightImg.setOnTouchListener(downtsp);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(Activity_Points_List.this, Activity_RulePoints.class);
                startActivity(it);
            }
        });

        myListView = findViewById(R.id.myListView);
        // The adapter gets only the activity as its context, so whatever rows it shows it supplies
        // itself.
        adapter_points_list = new Adapter_Points_List(this);
        myListView.setAdapter(adapter_points_list);
    }
}
