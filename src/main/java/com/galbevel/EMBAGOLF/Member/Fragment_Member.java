/*
 * Builds the member tab from the fragment_member layout and turns two of its rows into launchers.
 * Tapping the points row opens Activity_Points_List and tapping the profile row opens
 * Activity_Profile, each through a plain Intent with no extras.
 */
package com.galbevel.EMBAGOLF.Member;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galbevel.EMBAGOLF.Points.Activity_Points_List;
import com.galbevel.EMBAGOLF.R;

public class Fragment_Member extends Fragment{

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_member, container, false);

        pointsRl = v.findViewById(R.id.pointsRl);
        pointsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), Activity_Points_List.class);
                startActivity(it);
            }
        });

        profileRl = v.findViewById(R.id.profileRl);
        profileRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), Activity_Profile.class);
                startActivity(it);
            }
        });

        return v;
    }


    /**
     * Both rows are looked up and wired only in onCreateView, so they stay null until the view has
     * been inflated.
     */
    RelativeLayout pointsRl, profileRl;

}
