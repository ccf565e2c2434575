/*
 * Shows the kind name of each SubMembeElements as a cell, drawing the cell at position slect01 in
 * black text and leaving every other cell in the layout's own color.
 */
package com.galbevel.EMBAGOLF.Adapter_list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.Elements.SubMembeElements;
import com.galbevel.EMBAGOLF.R;

import java.util.ArrayList;

public class gv01Adapter extends BaseAdapter {

	/**
	 * Public so callers can move the highlight; 0 highlights the first cell, and a value outside 0
	 * to getCount()-1 highlights none. A new value shows when cells are next drawn.
	 */
	public int slect01=0;
	ArrayList<SubMembeElements> alnE01 = new ArrayList<SubMembeElements>();
	Context context;

	public gv01Adapter(Context _context , ArrayList<SubMembeElements> _alnE01) {
		this.alnE01 = _alnE01;
		this.context = _context;
	}

	@Override
	public int getCount() {
		return alnE01.size();
	}

	@Override
	public Object getItem(int position) {
		return alnE01.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View view = LayoutInflater.from(context).inflate(R.layout.gv_item01, null);
		 TextView textView4 = view.findViewById(R.id.textView4);
		 textView4.setText(alnE01.get(position).getKindName());
		 
		 if (slect01== position) {
			 textView4.setTextColor(Color.BLACK);
		}
		return view;
	}

}
