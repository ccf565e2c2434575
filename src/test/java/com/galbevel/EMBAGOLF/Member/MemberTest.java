/*
 * Logs in through the real login screen against a stub server, builds MainActivity from the Intent
 * the login started, and opens its member tab. From there the tests check the points list and the
 * profile screen that the tab leads to. loggedInMemberTab keeps the login screen's settings in a
 * field. This lets a test change the stored session afterwards, as the points test does to get a
 * re-login reply.
 */
package com.galbevel.EMBAGOLF.Member;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.Login.Activity_Login;
import com.galbevel.EMBAGOLF.MainActivity;
import com.galbevel.EMBAGOLF.Points.Activity_Points_List;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The member tab of a logged-in member: points list and profile. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    StubServer server;
    /**
     * Set by loggedInMemberTab; null until a test has called it.
     */
    SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pointsListShowsTheMembersRecordsAndStaysEmptyWhenNotLoggedIn() throws Exception {
        MainActivity main = loggedInMemberTab();
        main.findViewById(R.id.pointsRl).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Points_List.class.getName(), it.getComponent().getClassName());
        Activity_Points_List points = Robolectric.buildActivity(Activity_Points_List.class, it).setup().get();
        final ListView list = (ListView) points.findViewById(R.id.myListView);
        TestSupport.waitFor("points", new Callable<Boolean>() {
            // The stub server's records for this member give three rows; the child count is
            // reached only once the list has laid them out.
            public Boolean call() { return list.getChildCount() == 3; }
        });
        View row = list.getChildAt(0);
        // The first row's date, content and points are joined with spaces, so one assertion checks
        // all three.
        assertEquals("2026/04/02 報名參賽 100", text(row, R.id.ptDateTv) + " " + text(row, R.id.ptContentTv) + " " + text(row, R.id.pointsTv));

        // Overwriting the stored auth code makes the next points request get a re-login reply;
        // reset drops earlier toasts so the wait below sees only the new one.
        settings.edit().putString("MEMBER_AUTHCODE", "0").commit();
        ShadowToast.reset();
        // A second points screen is built from the same Intent, so it sends the changed auth code.
        final ListView list2 = (ListView) Robolectric.buildActivity(Activity_Points_List.class, it).setup().get().findViewById(R.id.myListView);
        TestSupport.waitFor("01 toast", new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.getTextOfLatestToast() != null; }
        });
        assertEquals("請重新登入", ShadowToast.getTextOfLatestToast());
        // On that reply the list is left with no rows.
        assertEquals(0, list2.getAdapter().getCount());
    }

    @Test
    public void profileShowsTheStoredMember() throws Exception {
        MainActivity main = loggedInMemberTab();
        main.findViewById(R.id.profileRl).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        // The text fields are checked right after setup, since they come from what the login
        // stored rather than from a new request.
        final Activity_Profile profile = Robolectric.buildActivity(Activity_Profile.class, it).setup().get();
        View v = profile.getWindow().getDecorView();
        assertEquals("王大明 0911111111 daming@example.com 男 1970/01/15", text(v, R.id.nameTv) + " " + text(v, R.id.mobileTv)
                + " " + text(v, R.id.emailTv) + " " + text(v, R.id.sexTv) + " " + text(v, R.id.birthTv));
        assertEquals("106 台北市大安區羅斯福路四段 1 號 02-2363-0001 早場第1組 台灣大學 EMBA", text(v, R.id.addrTv) + " "
                + text(v, R.id.telTv) + " " + text(v, R.id.teamTv) + " " + text(v, R.id.schoolTv));
        // Only the picture is loaded asynchronously, so it alone needs a wait.
        TestSupport.waitFor("member picture", new Callable<Boolean>() {
            public Boolean call() {   // the server's 8x8 placeholder, not the layout's 64x64 image
                Drawable d = ((ImageView) profile.findViewById(R.id.userImg)).getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
            }
        });
    }

    /**
     * Reads the text of the TextView with the given id under view; an id that is not there throws
     * NullPointerException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Logs in as the app does and opens the member tab of the MainActivity that the login starts. */
    MainActivity loggedInMemberTab() throws Exception {
        final Activity_Login login = TestSupport.logIn("0911111111", "123456");
        settings = login.settings;
        // A one-slot array lets the anonymous Callable hand out the Intent it pops, since it may
        // only capture final locals.
        final Intent[] started = new Intent[1];
        TestSupport.waitFor("the main screen", new Callable<Boolean>() {
            public Boolean call() {
                // The Intent is popped inside the poll and kept, because the next call to
                // getNextStartedActivity would no longer return it.
                return (started[0] = shadowOf(login).getNextStartedActivity()) != null;
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // Index 4 is the member tab.
        main.selectTab(4);
        return main;
    }
}
