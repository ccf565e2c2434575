/*
 * Turns the shared list of news rows into list items: each row shows the date, headline and
 * subtitle, plus the picture when one is given. The list is held by reference, not copied, so the
 * owner refills it in place and calls notifyDataSetChanged to redraw.
 */
package com.galbevel.EMBAGOLF.Home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Adapter_Home_News_List extends BaseAdapter {
    Context mContext;
    ViewHolder viewHolder = null;
    ArrayList<NewsElements> newsElementAlnE;
    String imgUrl;
    public Adapter_Home_News_List(Context mContext, ArrayList<NewsElements> newsElementAlnE) {
        this.mContext = mContext;
        this.newsElementAlnE = newsElementAlnE;
    }

    @Override
    public int getCount() {
        // Reads the live list size, so every change to the list must be followed by
        // notifyDataSetChanged on the UI thread.
        return newsElementAlnE.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A fresh row view is inflated on every call and convertView is not reused, so the holder
        // is never attached to a view.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.home_news_item, null);
        viewHolder = new ViewHolder();
        viewHolder.textView3 = convertView.findViewById(R.id.textView3);
        viewHolder.textView36 = convertView.findViewById(R.id.textView36);
        viewHolder.textView37 = convertView.findViewById(R.id.textView37);

        viewHolder.textView3.setText(newsElementAlnE.get(position).getNDate());
        viewHolder.textView36.setText(newsElementAlnE.get(position).getSubject());
        viewHolder.textView37.setText(newsElementAlnE.get(position).getSubTitle());

        ImageView imageView = convertView.findViewById(R.id.imageView);
        // PicName must not be null; an empty string skips the image request and leaves the
        // ImageView as it was inflated.
        imgUrl = newsElementAlnE.get(position).getPicName();
        if(!imgUrl.equals("")){
            // The shared ImageLoader instance loads the image from its address into this row's
            // ImageView.
            ImageLoader.getInstance().displayImage(imgUrl,imageView);
        }
        return convertView;
    }

    class ViewHolder{
        TextView textView3;
        TextView textView36;
        TextView textView37;
    }
}
