/*
 * Joins a multi-user chat room over the shared XMPP connection when a chat screen opens, and keeps
 * the room in a static field that sendMessage uses. The room name comes from the launching
 * Intent's roomsName extra, the user from the stored ACCOUNT, and the room is left in onDestroy.
 */
package com.galbevel.EMBAGOLF.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galbevel.EMBAGOLF.Chat.manager.XmppConnectionManager;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

public abstract class AGroupChat extends baseActivity {

	/**
	 * Static, so one joined room is shared by all instances, and a later join replaces it.
	 */
	protected static MultiUserChat multiUserChat;
	protected String groupName;

	protected void sendMessage(String messageContent) throws Exception {
		multiUserChat.sendMessage(messageContent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 从Intent中获得群名
		Intent intent = getIntent();
		groupName = intent.getStringExtra("roomsName");
		Log.e("E5E5", groupName);
		// 加入群聊
		joinMultiUserChat(settings.getString("ACCOUNT", ""), "", groupName);
	}

	/**
	 * 加入聊天室，获取最近30分钟内最多100条历史消息；失败时清空聊天室并记录日志
	 *
	 * @param user
	 * @param password
	 * @param roomsName
	 */
	public static void joinMultiUserChat(String user, String password,
			String roomsName) {
		Log.e("aaddd", "user:" + user);
		try {
			// 使用XMPPConnection创建一个MultiUserChat窗口
			MultiUserChat muc = new MultiUserChat(XmppConnectionManager
					.getInstance().getConnection(),
					roomsName
							+ "@sb."
							+ XmppConnectionManager.getInstance()
									.getConnection().getServiceName());
			DiscussionHistory history = new DiscussionHistory();
			history.setMaxStanzas(100);
			Calendar calendar = Calendar.getInstance();
			int minutes = -30;
			// Joining at 10:30 asks the server for history sent since 10:00.
			calendar.add(Calendar.MINUTE, minutes);
			Date tdt = calendar.getTime();

			history.setSince(tdt);

			// 用户加入聊天室
			muc.join(user, null, history, SmackConfiguration
					.getPacketReplyTimeout());
			// Set only after join succeeds; on failure it is cleared, so that nothing is sent to
			// an earlier room.
			multiUserChat = muc;
			System.out.println("会议室加入成功........");

		} catch (Exception e) {
			multiUserChat = null;
			e.printStackTrace();
			System.out.println("会议室加入失败........");
			Log.e("AS8", "" + e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions are swallowed here, including the one raised when an earlier join failed
			// and left the field null.
			multiUserChat.leave();
		} catch (Exception e) {
		}
	}

	public static void leave() {
		multiUserChat.leave();
	}
}
