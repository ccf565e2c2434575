/*
 * Binds a list of RankPlayerListElements to rows of a personal ranking list. Each row is inflated
 * from personal_ranking_item and shows a rank number taken from the row's list position. It also
 * shows the player's name, HC, net and hole values exactly as stored, plus eighteen per-hole
 * stroke cells read from the player's PSList JSON text. The list is held by reference, so any
 * change to it appears the next time the list redraws. getItem returns the position and getItemId
 * returns 0, so callers get neither an element nor a stable ID from them.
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

import org.json.JSONArray;
import org.json.JSONException;

// 個人排名
public class Adapter_Personal_Ranking extends BaseAdapter {
    /**
     * Shared across calls: each getView replaces it with a new holder for the row being built, so
     * it only refers to the last row created.
     */
    ViewHolder viewHolder = null;
    Context mContext;
    /**
     * Held by reference, not copied. getCount and getView both read it, so its size sets how many
     * rows exist and its order decides which rank each row shows.
     */
    ArrayList<RankPlayerListElements> rankPlayerListElementAlnE;

    class ViewHolder {
        TextView rankingTv;
        TextView textView67,textView79,textView77,textView801,textView101,textView102,textView103,textView104,textView105,textView106,textView107,textView108,textView109,
                textView121,textView122,textView123,textView124,textView125,textView126,textView127,textView128,textView129;
    }

    public Adapter_Personal_Ranking(Context mContext, ArrayList<RankPlayerListElements> rankPlayerListElementAlnE) {
        this.mContext = mContext;
        this.rankPlayerListElementAlnE = rankPlayerListElementAlnE;
    }

    @Override
    public int getCount() {
        return rankPlayerListElementAlnE.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the element; callers that need the data must
        // index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and convertView is not read, so every row gets its
        // own view tree.
        View view = LayoutInflater.from(mContext).inflate(R.layout.personal_ranking_item, null);
        viewHolder = new ViewHolder();

        // 排名
        viewHolder.rankingTv = view.findViewById(R.id.rankingTv);
        // The rank comes from list order, not from the element's Ranking field: position 0 shows
        // "1" and position 4 shows "5". The list must already be sorted for this to match the
        // standings.
        viewHolder.rankingTv.setText((position+1)+"");

        // 名字
        viewHolder.textView67 = view.findViewById(R.id.textView67);

        // HC
        viewHolder.textView79 = view.findViewById(R.id.textView79);

        // 淨桿
        viewHolder.textView77 = view.findViewById(R.id.textView77);

        // 球洞
        viewHolder.textView801 = view.findViewById(R.id.textView801);

        // 01(分桿)
        viewHolder.textView101 = view.findViewById(R.id.textView101);

        // 02(分桿)
        viewHolder.textView102 = view.findViewById(R.id.textView102);

        // 03(分桿)
        viewHolder.textView103 = view.findViewById(R.id.textView103);

        // 04(分桿)
        viewHolder.textView104 = view.findViewById(R.id.textView104);

        // 05(分桿)
        viewHolder.textView105 = view.findViewById(R.id.textView105);

        // 06(分桿)
        viewHolder.textView106 = view.findViewById(R.id.textView106);

        // 07(分桿)
        viewHolder.textView107 = view.findViewById(R.id.textView107);

        // 08(分桿)
        viewHolder.textView108 = view.findViewById(R.id.textView108);

        // 09(分桿)
        viewHolder.textView109 = view.findViewById(R.id.textView109);

        // 01F(分桿)
        viewHolder.textView121 = view.findViewById(R.id.textView121);

        // 02F(分桿)
        viewHolder.textView122 = view.findViewById(R.id.textView122);

        // 03F(分桿)
        viewHolder.textView123 = view.findViewById(R.id.textView123);

        // 04F(分桿)
        viewHolder.textView124 = view.findViewById(R.id.textView124);

        // 05F(分桿)
        viewHolder.textView125 = view.findViewById(R.id.textView125);

        // 06F(分桿)
        viewHolder.textView126 = view.findViewById(R.id.textView126);

        // 07F(分桿)
        viewHolder.textView127 = view.findViewById(R.id.textView127);

        // 08F(分桿)
        viewHolder.textView128 = view.findViewById(R.id.textView128);

        // 09F(分桿)
        viewHolder.textView129 = view.findViewById(R.id.textView129);

        // 設定名字
        viewHolder.textView67.setText(rankPlayerListElementAlnE.get(position).getName());

        // 設定hc
        viewHolder.textView79.setText(rankPlayerListElementAlnE.get(position).getHcNums());

        // 設定杆
        viewHolder.textView77.setText(rankPlayerListElementAlnE.get(position).getNetNums());

        // 設定球洞
        viewHolder.textView801.setText(rankPlayerListElementAlnE.get(position).getSumHole());

        // 處理PSList
        try {
            // PSList must be JSON array text whose entries are objects with an "atsPlay" string.
            // The first nine entries fill textView101 to textView109 and the next nine fill
            // textView121 to textView129.
            JSONArray jsonArray01 = new JSONArray(rankPlayerListElementAlnE.get(position).getPSList());
            viewHolder.textView101.setText(jsonArray01.getJSONObject(0).getString("atsPlay"));
            viewHolder.textView102.setText(jsonArray01.getJSONObject(1).getString("atsPlay"));
            viewHolder.textView103.setText(jsonArray01.getJSONObject(2).getString("atsPlay"));
            viewHolder.textView104.setText(jsonArray01.getJSONObject(3).getString("atsPlay"));
            viewHolder.textView105.setText(jsonArray01.getJSONObject(4).getString("atsPlay"));
            viewHolder.textView106.setText(jsonArray01.getJSONObject(5).getString("atsPlay"));
            viewHolder.textView107.setText(jsonArray01.getJSONObject(6).getString("atsPlay"));
            viewHolder.textView108.setText(jsonArray01.getJSONObject(7).getString("atsPlay"));
            viewHolder.textView109.setText(jsonArray01.getJSONObject(8).getString("atsPlay"));
            // Index 9 starts the second group of nine holes, the cells labelled 01F to 09F.
            viewHolder.textView121.setText(jsonArray01.getJSONObject(9).getString("atsPlay"));
            viewHolder.textView122.setText(jsonArray01.getJSONObject(10).getString("atsPlay"));
            viewHolder.textView123.setText(jsonArray01.getJSONObject(11).getString("atsPlay"));
            viewHolder.textView124.setText(jsonArray01.getJSONObject(12).getString("atsPlay"));
            viewHolder.textView125.setText(jsonArray01.getJSONObject(13).getString("atsPlay"));
            viewHolder.textView126.setText(jsonArray01.getJSONObject(14).getString("atsPlay"));
            viewHolder.textView127.setText(jsonArray01.getJSONObject(15).getString("atsPlay"));
            viewHolder.textView128.setText(jsonArray01.getJSONObject(16).getString("atsPlay"));
            viewHolder.textView129.setText(jsonArray01.getJSONObject(17).getString("atsPlay"));
        } catch (JSONException e) {
            // A parse error or a missing index stops the block at that point. With a nine-entry
            // array, cells 101 to 109 are filled, getJSONObject(9) throws, and 121 to 129 keep
            // their layout text. The row is still returned.
            e.printStackTrace();
        }

        return view;
    }
}
