/*
 * Runs the customer-service chat against a local prosody server, which a shell script starts once
 * before the class and stops once after it. Before each test, the member from the seed file is
 * stored as logged in, the chat host is pointed at localhost, and ReConnectService is built and
 * started; the test then polls until XmppConnectionManager's shared connection is authenticated.
 * After each test, the second account's connection is dropped and the service destroyed, and the
 * test waits until the shared connection is down. Each test drives the app from outside by logging
 * seed member 1 in directly through Smack and sending messages as that user.
 */
package com.galbevel.EMBAGOLF.Chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.Chat.manager.XmppConnectionManager;
import com.galbevel.EMBAGOLF.Chat.service.IMChatService;
import com.galbevel.EMBAGOLF.Chat.service.ReConnectService;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.TestSupport;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service chat against the real prosody that stubs/xmpp/prosody.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * member is seed member 0, the account the app itself logs in as; other is seed member 1,
     * which the tests log in directly so it can send messages to the member.
     */
    JSONObject member, other;
    /**
     * Kept so logOut can destroy this service, which is what takes the shared connection down
     * between tests.
     */
    ServiceController<ReConnectService> reConnect;
    /**
     * Stays null in any test that never calls logOtherIn; logOut disconnects it only when it has
     * been set.
     */
    XMPPConnection otherConnection;

    @BeforeClass
    public static void startProsody() throws Exception {
        prosody("start");
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        prosody("stop");
    }

    /**
     * Runs the script with start or stop and fails unless it exits with 0; inheritIO sends the
     * script's output to the test log.
     */
    static void prosody(String command) throws Exception {
        assertEquals(0, new ProcessBuilder("bash", "stubs/xmpp/prosody.sh", command).inheritIO().start().waitFor());
    }

    /** A logged-in member, with the chat account kept as MainActivity keeps it; its services log it in. */
    @Before
    public void logChatAccountIn() throws Exception {
        // Both accounts come from the seed file the stub servers read, so their chat names and
        // passwords match what prosody holds.
        JSONArray members = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getJSONArray("members");
        member = members.getJSONObject(0);
        other = members.getJSONObject(1);
        // Sends the app's chat connection to the local server instead of its usual host.
        baseActivity.stesd = "localhost";
        Context app = RuntimeEnvironment.getApplication();
        // commit writes these entries synchronously, so they are in place before the service below
        // is created and reads them.
        app.getSharedPreferences("ProjectName", 0).edit().putBoolean("isLogin", true)
                .putString("ACCOUNT", member.getString("Mobile")).commit();
        app.getSharedPreferences("eim_login_set", 0).edit().putString("username", member.getString("Account_chat"))
                .putString("password", member.getString("UPD")).commit();
        // Creates the service and delivers one start command with flags 0 and start id 1; the
        // login finishes off the test thread, so the test polls the singleton connection.
        reConnect = Robolectric.buildService(ReConnectService.class).create().startCommand(0, 1);
        TestSupport.waitFor("the chat login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XmppConnectionManager.getInstance().getConnection().isAuthenticated();
            }
        });
    }

    @After
    public void logOut() throws Exception {
        if (otherConnection != null) {
            otherConnection.disconnect();
        }
        // The wait for isConnected to turn false keeps the next test's login from reusing a
        // session that is still open.
        reConnect.destroy();
        TestSupport.waitFor("the chat logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !XmppConnectionManager.getInstance().getConnection().isConnected();
            }
        });
    }

    XMPPConnection logOtherIn() throws Exception {
        // Connects straight to localhost on 5222 with security mode disabled, so no TLS is
        // negotiated with the local server.
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        otherConnection = new XMPPConnection(config);
        otherConnection.connect();
        otherConnection.login(other.getString("Account_chat"), other.getString("UPD"));
        return otherConnection;
    }

    @Test
    public void theServicesLogInAndNotifyAOneToOneMessage() throws Exception {
        // getUser returns the full JID with a resource, so splitting at "/" keeps only the bare
        // part; for example, name@localhost/res becomes name@localhost.
        assertEquals(member.getString("Account_chat") + "@localhost",
                XmppConnectionManager.getInstance().getConnection().getUser().split("/")[0]);
        // The service is only created, never started; the notification below depends on its
        // creation alone.
        ServiceController<IMChatService> chatService = Robolectric.buildService(IMChatService.class).create();
        // Opens a one-to-one chat to the member's bare JID with no listener and sends a single
        // message.
        logOtherIn().getChatManager().createChat(member.getString("Account_chat") + "@localhost", null).sendMessage("您好");
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for exactly one notification; if a second one were posted, the size would be 2 and
        // the wait would time out.
        TestSupport.waitFor("the notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).size() == 1;
            }
        });
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("您好", shadowOf(notification).getContentText());
        chatService.destroy();
    }

    @Test
    public void theChatScreenShowsHistoryNewAndOwnMessages() throws Exception {
        // The room "service" sits on the sb.localhost conference service; the other user joins it
        // as 客服.
        MultiUserChat otherRoom = new MultiUserChat(logOtherIn(), "service@sb.localhost");
        otherRoom.join("客服");
        otherRoom.sendMessage("歡迎光臨");
        // Messages without a body, such as the room subject, are skipped. The loop ends once the
        // room echoes the sent message, which shows the room stored it before the screen joins.
        while (otherRoom.nextMessage(5000).getBody() == null) {
            // the room's subject; then its echo of the message: the room keeps it as history
        }
        // The roomsName extra picks the room; setup runs the activity through create, start and
        // resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GroupChat.class);
        intent.putExtra("roomsName", "service");
        ActivityController<Activity_GroupChat> controller = Robolectric.buildActivity(Activity_GroupChat.class, intent).setup();
        final Activity_GroupChat activity = controller.get();
        // The first row is the stored history, the second is a live message from the other user,
        // and the third is the member's own message sent with the button.
        waitForRows(activity, 1);
        otherRoom.sendMessage("請問需要什麼協助？");
        waitForRows(activity, 2);
        ((EditText) activity.findViewById(R.id.messageEt)).setText("報名問題");
        activity.findViewById(R.id.sendBtn).performClick();
        waitForRows(activity, 3);
        // After sending, the input box must be empty again.
        assertEquals("", ((EditText) activity.findViewById(R.id.messageEt)).getText().toString());

        // Each row is built fresh through getView. A row from someone else shows the left bubble
        // and hides the right one; the member's own row does the reverse. The text is read from
        // row_msg or row_msg_right to match.
        ListView list = (ListView) activity.findViewById(R.id.chatListView);
        String[] bodies = {"歡迎光臨", "請問需要什麼協助？", "報名問題"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean own = i == 2;
            assertEquals(own ? View.GONE : View.VISIBLE, row.findViewById(R.id.left_content).getVisibility());
            assertEquals(own ? View.VISIBLE : View.GONE, row.findViewById(R.id.right_content).getVisibility());
            assertEquals(bodies[i], ((TextView) row.findViewById(own ? R.id.row_msg_right : R.id.row_msg)).getText().toString());
        }

        new MultiUserChat(otherConnection, "other@sb.localhost").join(member.getString("Mobile"));   // the nickname is taken there
        // The same intent now names the room "other"; that join fails, so the latest toast must be
        // 無法加入聊天室.
        intent.putExtra("roomsName", "other");
        Robolectric.buildActivity(Activity_GroupChat.class, intent).setup().destroy();
        assertEquals("無法加入聊天室", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    /**
     * Waits for at least the given number of rows, not exactly that number; the row checks below
     * therefore assume no stray message arrives.
     */
    static void waitForRows(final Activity_GroupChat activity, final int rows) throws Exception {
        TestSupport.waitFor(rows + " messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.chatListView)).getAdapter().getCount() >= rows;
            }
        });
    }
}
