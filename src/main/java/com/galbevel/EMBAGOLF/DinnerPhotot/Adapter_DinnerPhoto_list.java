/*
 * Supplies the photo grid with one thumbnail cell per entry in a list it shares by reference with
 * the fragment that owns it. The fragment clears or appends to that list and then calls
 * notifyDataSetChanged, and getCount reads the list size at that moment.
 */
package com.galbevel.EMBAGOLF.DinnerPhotot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galbevel.EMBAGOLF.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Adapter_DinnerPhoto_list extends BaseAdapter {

    Context mContext;
    ArrayList<DinnerPhotoElements> dinnerPhotoElementAlnE;
    ViewHolder viewHolder=null;

    public Adapter_DinnerPhoto_list(Context mContext, ArrayList<DinnerPhotoElements> dinnerPhotoElementAlnE) {
        this.mContext = mContext;
        this.dinnerPhotoElementAlnE = dinnerPhotoElementAlnE;
    }

    @Override
    public int getCount() {
        return dinnerPhotoElementAlnE.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated for each position, so an entry with an empty URL shows the
        // layout's default image rather than a previous photo.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.dinner_photo_item, null);
        viewHolder = new ViewHolder();

        ImageView imageView53 = convertView.findViewById(R.id.imageView53);

        // Thumbnails use apPicsName; the shared ImageLoader instance fetches the URL and places it
        // into the cell asynchronously.
        String imgUrl = dinnerPhotoElementAlnE.get(position).getApPicsName();
        if (!imgUrl.equals("")) {
            ImageLoader.getInstance().displayImage(imgUrl, imageView53);
        }
        return convertView;


    }

    class ViewHolder{

    }
}
