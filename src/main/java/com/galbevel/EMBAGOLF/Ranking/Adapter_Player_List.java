/*
 * Turns a list of PlayerListElements into rows of a player list. Each row shows the name, the
 * intro rendered from HTML, and a picture loaded by Universal Image Loader from the element's
 * PicsName.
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

// 選手列表
public class Adapter_Player_List extends BaseAdapter {
    ViewHolder viewHolder = null;
    Context mContext;
    ArrayList<PlayerListElements> playerListElementAlnE;

    class ViewHolder {
        TextView textView66,textView94;
    }

    public Adapter_Player_List(Context mContext, ArrayList<PlayerListElements> playerListElementAlnE) {
        this.mContext = mContext;
        this.playerListElementAlnE = playerListElementAlnE;
    }

    @Override
    public int getCount() {
        return playerListElementAlnE.size();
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.player_list_item, null);
        viewHolder = new ViewHolder();
        viewHolder.textView66 = view.findViewById(R.id.textView66);
        viewHolder.textView94 = view.findViewById(R.id.textView94);

        // 設定文字
        viewHolder.textView66.setText(playerListElementAlnE.get(position).getName());
        // Intro is parsed as HTML, so its tags are rendered as styling rather than shown as text.
        viewHolder.textView94.setText(Html.fromHtml(playerListElementAlnE.get(position).getIntro()));

        // 設定圖片
        ImageView imageView39 = view.findViewById(R.id.imageView39);
        String imgUrl = playerListElementAlnE.get(position).getPicsName();
        // An empty PicsName skips loading and leaves imageView39 as the layout sets it. Any other
        // value is passed to the loader as a URL, and the loader fetches it asynchronously.
        if (!imgUrl.equals("")) {
            ImageLoader.getInstance().displayImage(imgUrl, imageView39);
        }

        return view;
    }
}
