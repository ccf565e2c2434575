/*
 * Checks MainActivity's tab switching, its side menu, and the chat start-up for a logged-in
 * member, with a stub server answering the tabs' requests. The tabs are fragments in the support
 * fragment manager, in the same order as the grid positions. The tests click grid and menu
 * positions and read back the adapter's selection, the fragments' hidden state, and the Intents
 * and services the activity starts.
 */
package com.galbevel.EMBAGOLF;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galbevel.EMBAGOLF.Chat.Activity_GroupChat;
import com.galbevel.EMBAGOLF.Chat.service.IMContactService;
import com.galbevel.EMBAGOLF.Login.Activity_Login;
import com.galbevel.EMBAGOLF.Route.Activity_Court;
import com.galbevel.EMBAGOLF.Route.Activity_Restaurant;
import com.galbevel.EMBAGOLF.Sponsor.Activity_Sponsor_list;
import com.galbevel.EMBAGOLF.Tools.Activity_SystemSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started before and stopped after each test.
     */
    StubServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void tabChangeShowsAndLoadsItsFragmentAndGoHomeReturns() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        GridView grid = (GridView) activity.findViewById(R.id.tabGridView);

        // Position 1 selects the second tab: its fragment shows, the home fragment at index 0 is
        // hidden, and slect01 holds the chosen position.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, activity.gv01adapter.slect01);
        assertFalse(tabs.get(1).isHidden());
        assertTrue(tabs.get(0).isHidden());
        // Showing the tab starts its load, so the list fills only after the reply; the test polls
        // the adapter count.
        TestSupport.waitFor("the player ranking", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) tabs.get(1).getView().findViewById(R.id.playerListView)).getAdapter().getCount() > 0;
            }
        });

        grid.performItemClick(null, 3, 3);
        TestSupport.waitFor("the photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((GridView) tabs.get(3).getView().findViewById(R.id.myGridView)).getAdapter().getCount() > 0;
            }
        });

        // goHome brings back tab 0 and hides the tab that was showing, here tab 3.
        activity.goHome();
        assertEquals(0, activity.gv01adapter.slect01);
        assertFalse(tabs.get(0).isHidden());
        assertTrue(tabs.get(3).isHidden());
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) activity.findViewById(R.id.menuListView);
        // menuImg opens the menu list.
        activity.findViewById(R.id.menuImg).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Expected screen for each menu position; with no member logged in, position 3 goes to
        // Activity_Login, while the last test shows it opens the chat after login.
        Class<?>[] screens = {Activity_Sponsor_list.class, Activity_Court.class, Activity_Restaurant.class,
                Activity_Login.class, Activity_SystemSettings.class, Activity_Login.class};
        // Each click's Intent is popped, so the next pass reads only the Intent that its own click
        // started.
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Choosing an item hides the menu again.
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void loggedInMemberKeepsTheChatAccountAndOpensTheChat() {
        // Writing to the shared preferences before the activity is built makes it start up as it
        // does for a logged-in member.
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("ProjectName", 0);
        settings.edit().putBoolean("isLogin", true).putString("MEMBER_Account_chat", "c0911111111")
                .putString("CHATROOM_PASSWORD", "chat1111").putString("CUSTOMER_SERVICE_CHATROOM", "service").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The chat account and password are copied into a separate preferences file,
        // eim_login_set, and IMContactService is started.
        SharedPreferences chat = activity.getSharedPreferences("eim_login_set", 0);
        assertEquals("c0911111111", chat.getString("username", null));
        assertEquals("chat1111", chat.getString("password", null));
        assertEquals(IMContactService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        ((ListView) activity.findViewById(R.id.menuListView)).performItemClick(null, 3, 3);
        // Once logged in, menu position 3 opens the group chat for the customer-service room
        // stored in the settings.
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_GroupChat.class.getName(), it.getComponent().getClassName());
        assertEquals("service", it.getStringExtra("roomsName"));
    }
}
