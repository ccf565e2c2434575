/*
 * Builds prize-winner rows from RankWinnerListElements. Two text views get Atg_Name and
 * Atg_Product, two more get the winner's name and HTML-rendered content, and an image view gets
 * the picture at PicsName.
 */
package com.galbevel.EMBAGOLF.Ranking;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// 中獎排名列表
public class Adapter_Winner_Ranking extends BaseAdapter {
    ViewHolder viewHolder = null;
    Context mContext;
    /**
     * Held by reference; its size sets the row count, and each getView reads one element by
     * position.
     */
    ArrayList<RankWinnerListElements> rankWinnerListElementAlnE;

    class ViewHolder {
        TextView textView67,textView93,textView66,textView94;
    }

    public Adapter_Winner_Ranking(Context mContext, ArrayList<RankWinnerListElements> rankWinnerListElementAlnE) {
        this.mContext = mContext;
        this.rankWinnerListElementAlnE = rankWinnerListElementAlnE;
    }

    @Override
    public int getCount() {
        return rankWinnerListElementAlnE.size();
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.ranking_winner_item, null);
        viewHolder = new ViewHolder();
        viewHolder.textView67 = view.findViewById(R.id.textView67);
        viewHolder.textView93 = view.findViewById(R.id.textView93);
        viewHolder.textView66 = view.findViewById(R.id.textView66);
        viewHolder.textView94 = view.findViewById(R.id.textView94);

        // 設定文字
        viewHolder.textView67.setText(rankWinnerListElementAlnE.get(position).getAtg_Name());
        viewHolder.textView93.setText(rankWinnerListElementAlnE.get(position).getAtg_Product());
        viewHolder.textView66.setText(rankWinnerListElementAlnE.get(position).getWinnerName());
        // WinnerContent is parsed as HTML, so its markup appears as styled text rather than raw
        // tags.
        viewHolder.textView94.setText(Html.fromHtml(rankWinnerListElementAlnE.get(position).getWinnerContent()));

        // 設定圖片
        ImageView imageView39 = view.findViewById(R.id.imageView39);
        String imgUrl = rankWinnerListElementAlnE.get(position).getPicsName();
        // An empty PicsName skips the loader and leaves imageView39 as the layout defines it. A
        // non-empty value is loaded as an image URL.
        if (!imgUrl.equals("")) {
            ImageLoader.getInstance().displayImage(imgUrl, imageView39);
        }

        return view;
    }
}
