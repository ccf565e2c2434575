package com.galbevel.EMBAGOLF.Points;

public class Adapter_Points_List extends android.widget.BaseAdapter {
    public Adapter_Points_List(android.content.Context context) {
    }
    public int getCount() { return 0; }
    public Object getItem(int position) { return position; }
    public long getItemId(int position) { return 0; }
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) { return null; }
}
