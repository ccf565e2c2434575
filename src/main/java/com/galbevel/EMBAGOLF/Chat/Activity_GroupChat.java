package com.galbevel.EMBAGOLF.Chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.EMBAGOLF.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The customer-service group chat: the room named by the "roomsName" extra, joined by AGroupChat.
 * Shows the room's history and new messages (own ones on the right) and sends the typed text.
 */
public class Activity_GroupChat extends AGroupChat {
    ImageView backImg;
    TextView textView;
    ListView chatListView;
    EditText messageEt;
    Button sendBtn;
    ArrayList<GroupChatElements> groupChatElementAlnE = new ArrayList<>();
    GroupChatMessageListAdapter groupChatMessageListAdapter;
    volatile boolean listening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_GroupChat.this.finish();
            }
        });
        textView = findViewById(R.id.textView);
        textView.setText(groupName);
        chatListView = findViewById(R.id.chatListView);
        groupChatMessageListAdapter = new GroupChatMessageListAdapter(this, groupChatElementAlnE);
        chatListView.setAdapter(groupChatMessageListAdapter);
        messageEt = findViewById(R.id.messageEt);
        sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnTouchListener(downtsp);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendMessage(messageEt.getText().toString());
                    messageEt.setText("");
                } catch (Exception e) {
                    Toast.makeText(Activity_GroupChat.this, "訊息傳送失敗", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (multiUserChat == null || !multiUserChat.isJoined()) {
            Toast.makeText(this, "無法加入聊天室", Toast.LENGTH_SHORT).show();
            return;
        }
        // The join put the room's history in the room's message queue (Smack 3), and each new
        // message goes there too: taking them all from that one queue misses none and shows none
        // twice.
        final MultiUserChat room = multiUserChat;
        listening = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (listening) {
                    Message message = room.nextMessage(1000);
                    // The room's subject also comes this way, without a body.
                    if (message != null && message.getBody() != null) {
                        show(message);
                    }
                }
            }
        }).start();
    }

    /** Adds the message with its sent time: the delay stamp of history, else now. */
    void show(Message message) {
        DelayInformation delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
        Date time = delay != null ? delay.getStamp() : new Date();
        final GroupChatElements element = new GroupChatElements(message.getFrom(), message.getBody(),
                new SimpleDateFormat("yyyy/MM/dd HH:mm").format(time));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupChatElementAlnE.add(element);
                groupChatMessageListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        listening = false;
        super.onDestroy();
    }
}
