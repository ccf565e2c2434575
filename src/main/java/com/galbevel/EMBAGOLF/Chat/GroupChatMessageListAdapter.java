/*
 * Renders group chat messages as rows that show a left bubble for other senders or a right bubble
 * for the current user. The user is identified by the ACCOUNT value in the ProjectName
 * preferences, which is compared with the account part of each message's sender. Each row gets the
 * message body and time on whichever side it is shown.
 */
package com.galbevel.EMBAGOLF.Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;

import java.util.ArrayList;

public class GroupChatMessageListAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<GroupChatElements> groupChatElementAlnE = null;
	SharedPreferences settings;

	public GroupChatMessageListAdapter(Context mContext, ArrayList<GroupChatElements> groupChatElementAlnE) {
		this.mContext = mContext;
		this.groupChatElementAlnE = groupChatElementAlnE;
		// The preferences object is fetched once, but getString runs for every row, so a changed
		// ACCOUNT shows on the next redraw.
		settings = mContext.getSharedPreferences("ProjectName", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return groupChatElementAlnE.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the element, and getItemId returns 0 for every row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// holder was just set to null, so this branch runs on every call: a new row is inflated
		// and its holder is stored as the tag.
		if (holder == null) {
			holder = new ViewHolder();
			View vi = LayoutInflater.from(mContext).inflate(R.layout.adapter_groupmessagelist, null);
			holder.left_content = vi.findViewById(R.id.left_content);
			holder.row_msg = vi.findViewById(R.id.row_msg);
			holder.voice_time = vi.findViewById(R.id.voice_time);
			holder.iv_picture = vi.findViewById(R.id.iv_picture);

			holder.right_content = vi.findViewById(R.id.right_content);
			holder.row_msg_right = vi.findViewById(R.id.row_msg_right);
			holder.voice_time_right = vi.findViewById(R.id.voice_time_right);
			holder.iv_picture_right = vi.findViewById(R.id.iv_picture_right);

			holder.otherNameTv = vi.findViewById(R.id.otherNameTv);
			holder.myNameTv = vi.findViewById(R.id.myNameTv);

			holder.left_timeTv = vi.findViewById(R.id.left_timeTv);
			holder.right_timeTv = vi.findViewById(R.id.right_timeTv);

			vi.setTag(holder);
			convertView = vi;

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 發送者格式為 群組/帳號，非本人帳號的訊息顯示在左側
		String groupName = groupChatElementAlnE.get(position).getGroupFrom();
		// The sender must contain a '/' followed by the account: "golf/user1" splits to ["golf",
		// "user1"], and only "user1" is compared.
		String[] nameOrGroup = groupName.split("/");
		Log.e("groupName", groupName);
		Log.e("123" , "數量：" + groupChatElementAlnE.size());

		// With ACCOUNT set to user1, that message goes right with its time in right_timeTv; a
		// sender with any other account goes left.
		if (!nameOrGroup[1].equals(settings.getString("ACCOUNT", ""))) {
			holder.left_timeTv.setText(groupChatElementAlnE.get(position).getTime());
			// Both bubbles are set on each row, so exactly one of them is visible.
			holder.right_content.setVisibility(View.GONE);
			holder.left_content.setVisibility(View.VISIBLE);
			holder.row_msg.setText(groupChatElementAlnE.get(position).getGroupBody());

		} else {
			holder.right_timeTv.setText(groupChatElementAlnE.get(position).getTime());
			holder.right_content.setVisibility(View.VISIBLE);
			holder.left_content.setVisibility(View.GONE);
			holder.row_msg_right.setText(groupChatElementAlnE.get(position).getGroupBody());
		}

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout left_content, right_content;
		TextView row_msg, voice_time, row_msg_right, voice_time_right, otherNameTv, myNameTv, left_timeTv,
				right_timeTv;
		ImageView iv_picture, iv_picture_right;

	}
}
