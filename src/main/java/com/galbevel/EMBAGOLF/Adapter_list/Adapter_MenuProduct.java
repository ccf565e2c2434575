/*
 * Shows each SkindElements of the caller's list as a row with its kind text and, when it has a
 * picture URL, an image loaded by the shared Universal Image Loader. The list is read directly, so
 * its contents at draw time decide the rows.
 */
package com.galbevel.EMBAGOLF.Adapter_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.Elements.SkindElements;
import com.galbevel.EMBAGOLF.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Adapter_MenuProduct extends BaseAdapter{

	Context mContext;
    ViewHolder viewHolder=null;
    ArrayList<SkindElements> alnE;
	
    public Adapter_MenuProduct(Context mContext ,ArrayList<SkindElements> alnE){
    	this.mContext = mContext;
    	this.alnE = alnE;
    }
    @Override
	public int getCount() {
		return alnE.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the element, and getItemId returns 0 for every row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nav_product_list, null);
        viewHolder=new ViewHolder();
        viewHolder.productTv = view.findViewById(R.id.textView22);
        viewHolder.productTv.setText(alnE.get(position).getfKind());
        
        viewHolder.sbimg01 = view.findViewById(R.id.imageView22);
		String imgUrl = alnE.get(position).getPicUrl();
		// An empty URL skips loading, so the row keeps the image its layout defines.
		if(!imgUrl.equals("")){
			ImageLoader.getInstance().displayImage(imgUrl, viewHolder.sbimg01);
		}
        return view;
	}

	class ViewHolder{
		 TextView productTv;
		 ImageView sbimg01;//商品圖片
	}
}
