/*
 * Lists teams from TeamListElements, showing each team's name, HTML-rendered description and
 * picture, and wires two click paths per row. Tapping the row stores the team's ScID under
 * TEAM_DETAIL_SCID and opens Activity_Team_Detail. Tapping button3 stores the same ID under
 * PLAYER_DETAIL_SCID and opens Activity_Player_List. The ID is handed over through the shared
 * preferences file rather than through the Intent.
 */
package com.galbevel.EMBAGOLF.Ranking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// 隊伍列表
public class Adapter_Team_List extends BaseAdapter {
    ViewHolder viewHolder = null;
    Context mContext;
    ArrayList<TeamListElements> teamListElementAlnE;
    /**
     * Points to the "ProjectName" preferences file in private mode. It is opened once in the
     * constructor and used by both click listeners.
     */
    SharedPreferences settings;

    class ViewHolder {
        LinearLayout linearLayout18;
        Button button3;
        TextView textView66,textView94;
    }

    public Adapter_Team_List(Context mContext, ArrayList<TeamListElements> teamListElementAlnE) {
        this.mContext = mContext;
        this.teamListElementAlnE = teamListElementAlnE;
        settings = mContext.getSharedPreferences("ProjectName", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return teamListElementAlnE.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.team_list_item, null);
        viewHolder = new ViewHolder();
        viewHolder.linearLayout18 = view.findViewById(R.id.linearLayout18);
        // The listener captures position, so it reads whatever element sits at that index when
        // clicked. If the list changes in between, the click picks up the new element at that
        // index.
        viewHolder.linearLayout18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 記住選取的隊伍ID
                settings.edit().putString("TEAM_DETAIL_SCID", teamListElementAlnE.get(position).getScID()).commit();

                // 啟動活動
                Intent it = new Intent(mContext, Activity_Team_Detail.class);
                mContext.startActivity(it);
            }
        });

        viewHolder.button3 = view.findViewById(R.id.button3);
        // button3 has its own listener and key: it sends the same ScID to PLAYER_DETAIL_SCID and
        // opens the player list instead of the team detail.
        viewHolder.button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 記住選取的隊伍ID
                settings.edit().putString("PLAYER_DETAIL_SCID", teamListElementAlnE.get(position).getScID()).commit();

                // 啟動活動
                Intent it = new Intent(mContext, Activity_Player_List.class);
                mContext.startActivity(it);
            }
        });

        viewHolder.textView66 = view.findViewById(R.id.textView66);
        viewHolder.textView94 = view.findViewById(R.id.textView94);

        // 設定文字
        viewHolder.textView66.setText(teamListElementAlnE.get(position).getScName());
        viewHolder.textView94.setText(Html.fromHtml(teamListElementAlnE.get(position).getScContent()));

        // 設定圖片
        ImageView imageView39 = view.findViewById(R.id.imageView39);
        String imgUrl = teamListElementAlnE.get(position).getScPicsName();
        // An empty ScPicsName leaves the image as laid out; any other value is fetched by the
        // loader as a URL.
        if (!imgUrl.equals("")) {
            ImageLoader.getInstance().displayImage(imgUrl, imageView39);
        }

        return view;
    }
}
