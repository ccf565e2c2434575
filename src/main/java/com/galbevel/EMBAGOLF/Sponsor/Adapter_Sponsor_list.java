/*
 * Supplies one grid cell per SponsorElements in the list it was given. Each cell shows the company
 * name and, when PicName is not empty, the image ImageLoader loads from that URI. The list is
 * stored by reference, so the owning activity adds rows and then calls notifyDataSetChanged.
 */
package com.galbevel.EMBAGOLF.Sponsor;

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

public class Adapter_Sponsor_list extends BaseAdapter {

    ViewHolder viewHolder = null;
    Context mContext;

    ArrayList<SponsorElements> sponsorElementAlnE;

    public Adapter_Sponsor_list(Context context, ArrayList<SponsorElements> sponsorElements){
        mContext = context;
        sponsorElementAlnE = sponsorElements;
    }
    @Override
    public int getCount() {
        return sponsorElementAlnE.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row object; Activity_Sponsor_list indexes the list
        // directly instead of calling this.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A new cell is inflated on every call and convertView is not reused; viewHolder is
        // rebuilt each time.
        view = LayoutInflater.from(mContext).inflate(R.layout.sponsor_item, null);
        viewHolder = new ViewHolder();
        viewHolder.textView55 = view.findViewById(R.id.textView55);
        viewHolder.textView55.setText(sponsorElementAlnE.get(position).getCompany());
        ImageView imageView53 = view.findViewById(R.id.imageView53);
        String imgUrl = sponsorElementAlnE.get(position).getPicName();
        if (! imgUrl.equals("")) {
            ImageLoader.getInstance().displayImage(imgUrl, imageView53);
        }
        return view;
    }

    class ViewHolder {
        TextView textView55;
    }
}
