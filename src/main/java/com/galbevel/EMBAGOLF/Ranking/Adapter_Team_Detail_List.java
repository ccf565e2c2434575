/*
 * Shows one row per RankTeamDetailListElements from ranking_team_detail_item, copying the
 * element's Rank, RankNO, Name and PlayHole strings unchanged into four text views.
 */
package com.galbevel.EMBAGOLF.Ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;

import java.util.ArrayList;

// 隊伍詳細列表
public class Adapter_Team_Detail_List extends BaseAdapter {
    ViewHolder viewHolder = null;
    Context mContext;
    /**
     * Held by reference; getCount returns its size, so an empty list yields no rows.
     */
    ArrayList<RankTeamDetailListElements> rankTeamDetailListElementAlnE;

    class ViewHolder {
        TextView textView138,textView139,textView140,textView141;
    }

    public Adapter_Team_Detail_List(Context mContext, ArrayList<RankTeamDetailListElements> rankTeamDetailListElementAlnE) {
        this.mContext = mContext;
        this.rankTeamDetailListElementAlnE = rankTeamDetailListElementAlnE;
    }

    @Override
    public int getCount() {
        return rankTeamDetailListElementAlnE.size();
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
        // Each call inflates a new row and builds a new holder, which is stored in the shared
        // viewHolder field.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ranking_team_detail_item, null);
        viewHolder = new ViewHolder();
        viewHolder.textView138 = view.findViewById(R.id.textView138);
        viewHolder.textView139 = view.findViewById(R.id.textView139);
        viewHolder.textView140 = view.findViewById(R.id.textView140);
        viewHolder.textView141 = view.findViewById(R.id.textView141);

        // Unlike the personal and team ranking adapters, this one shows the rank from the element
        // rather than position + 1. Reordering the list therefore does not change the rank each
        // row displays.
        viewHolder.textView138.setText(rankTeamDetailListElementAlnE.get(position).getRank());
        viewHolder.textView139.setText(rankTeamDetailListElementAlnE.get(position).getRankNO());
        viewHolder.textView140.setText(rankTeamDetailListElementAlnE.get(position).getName());
        viewHolder.textView141.setText(rankTeamDetailListElementAlnE.get(position).getPlayHole());

        return view;
    }
}
