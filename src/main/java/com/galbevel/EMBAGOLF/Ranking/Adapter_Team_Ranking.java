/*
 * Renders team standings. Each row of ranking_team_item shows a rank number derived from list
 * position, plus the team name and score exactly as stored in RankTeamListElements.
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

// 隊伍排名
public class Adapter_Team_Ranking extends BaseAdapter {
    ViewHolder viewHolder = null;
    Context mContext;
    ArrayList<RankTeamListElements> rankTeamListElementAlnE;

    class ViewHolder {
        TextView rankingTv;
        TextView textView67,textView93;
    }

    public Adapter_Team_Ranking(Context mContext, ArrayList<RankTeamListElements> rankTeamListElementAlnE) {
        this.mContext = mContext;
        this.rankTeamListElementAlnE = rankTeamListElementAlnE;
    }

    @Override
    public int getCount() {
        return rankTeamListElementAlnE.size();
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.ranking_team_item, null);
        viewHolder = new ViewHolder();
        viewHolder.rankingTv = view.findViewById(R.id.rankingTv);
        // Position 0 shows "1", so the list must be ordered by standing before it reaches the
        // adapter. ScRank is not read.
        viewHolder.rankingTv.setText((position+1)+"");
        viewHolder.textView67 = view.findViewById(R.id.textView67);
        viewHolder.textView93 = view.findViewById(R.id.textView93);

        viewHolder.textView67.setText(rankTeamListElementAlnE.get(position).getScName());
        // ScScore is shown as text as-is, with no formatting or arithmetic applied.
        viewHolder.textView93.setText(rankTeamListElementAlnE.get(position).getScScore());

        return view;
    }
}
