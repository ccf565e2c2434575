/*
 * Runs the home tab of MainActivity against the stub server. startHome waits until the banner, the
 * news list and the ticker WebView have each received content from the server. The tests check
 * counts and text from the seed data, and check that a view rebuilt after detach and attach loads
 * the feeds again. They also check that each of the seven banner types opens its target with
 * values stored in the ProjectName preferences, and that a news tap opens its page.
 */
package com.galbevel.EMBAGOLF.Home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.MainActivity;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Ranking.Activity_Player_Detail;
import com.galbevel.EMBAGOLF.Ranking.Activity_Team_Detail;
import com.galbevel.EMBAGOLF.Sponsor.Activity_Sponsor;
import com.galbevel.EMBAGOLF.TestSupport;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    StubServer server;
    MainActivity activity;
    SharedPreferences settings;
    Banner banner;
    ListView newsListView;
    WebView ticker;

    @Before
    public void startHome() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same preferences the app writes when a banner is tapped; the tests read those values
        // back.
        settings = activity.getSharedPreferences("ProjectName", 0);
        banner = (Banner) activity.findViewById(R.id.banner);
        newsListView = (ListView) activity.findViewById(R.id.newsListView);
        ticker = (WebView) activity.findViewById(R.id.tvwebview001);
        // All three feeds load asynchronously, so the wait ends only when each one has content;
        // the ticker counts as loaded once HTML has been given to loadDataWithBaseURL.
        TestSupport.waitFor("banner, news and ticker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getChildCount() > 0 && newsListView.getAdapter().getCount() > 0
                        && shadowOf(ticker).getLastLoadDataWithBaseURL() != null;
            }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void homeShowsTheServersBannersNewsAndTicker() throws Exception {
        // Seven banners, one for each type, and four news items come from the seed data.
        assertEquals(7, banner.getChildCount());
        assertEquals(4, newsListView.getAdapter().getCount());
        TextView subject = (TextView) newsListView.getAdapter().getView(0, null, newsListView).findViewById(R.id.textView36);
        assertEquals("成績與得獎名單出爐", subject.getText().toString());
        // The ticker's HTML holds a marquee made from the news subjects.
        String marquee = shadowOf(ticker).getLastLoadDataWithBaseURL().data;
        assertTrue(marquee, marquee.contains("<marquee") && marquee.contains("報到須知") && marquee.contains("校際高爾夫邀請賽開始報名"));

        FragmentManager manager = activity.getSupportFragmentManager();   // the home view made anew
        // Assumes the home fragment is the first one added; detach destroys its view and attach
        // builds a new one.
        Fragment home = (Fragment_Home) manager.getFragments().get(0);
        manager.beginTransaction().detach(home).commitNow();
        manager.beginTransaction().attach(home).commitNow();
        // The ticker is taken from the new view, because the old field still points at the
        // destroyed one.
        final WebView newTicker = (WebView) home.getView().findViewById(R.id.tvwebview001);
        TestSupport.waitFor("the feeds again", () -> shadowOf(newTicker).getLastLoadDataWithBaseURL() != null);
        assertEquals(4, ((ListView) home.getView().findViewById(R.id.newsListView)).getAdapter().getCount());
    }

    @Test
    public void eachBannerTypeOpensWhatItNames() {
        // Seed banners: one per ADtype 1..7, in that order.
        Intent it = tapSlide(0);
        assertEquals(Activity_News_Web.class.getName(), it.getComponent().getClassName());
        // A type 1 banner passes the page URL in the fcmmsg preference, not in the intent.
        assertEquals(Tools.mailurl + "/mobile/getnewsdetail.asp?NwID=3", settings.getString("fcmmsg", ""));
        assertEquals(Activity_Team_Detail.class.getName(), tapSlide(1).getComponent().getClassName());
        // Type 2 stores the school id, type 3 the player id and type 4 the sponsor number, each
        // before opening its screen.
        assertEquals("S01", settings.getString("TEAM_DETAIL_SCID", ""));
        assertEquals(Activity_Player_Detail.class.getName(), tapSlide(2).getComponent().getClassName());
        assertEquals("102", settings.getString("PLAYER_DETAIL_ATJID", ""));
        assertEquals(Activity_Sponsor.class.getName(), tapSlide(3).getComponent().getClassName());
        assertEquals("1", settings.getString("SPONSOR_SIDNO", ""));
        // A type 5 banner starts no activity, so tapSlide returns null.
        assertNull(tapSlide(4));
        it = tapSlide(5);
        // Type 6 opens its link outside the app with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("https://www.example.com/", it.getDataString());
        // Type 7 reuses the news page with the title 會員條款 and the provision URL.
        assertEquals(Activity_News_Web.class.getName(), tapSlide(6).getComponent().getClassName());
        assertEquals("會員條款", settings.getString("fcmtitle", ""));
        assertTrue(settings.getString("fcmmsg", "").endsWith("/mobile/provision.asp"));
    }

    private Intent tapSlide(int position) {
        banner.getChildAt(position).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only its own
        // intent, and null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newsTapOpensItsPageWithItsTitle() {
        // The second news item, 報到須知, has NwID 3; its page must show that title and load the
        // matching detail URL.
        newsListView.performItemClick(null, 1, 0);
        Intent it = shadowOf(activity).getNextStartedActivity();
        Activity_News_Web page = Robolectric.buildActivity(Activity_News_Web.class, it).setup().get();
        assertEquals("報到須知", ((TextView) page.findViewById(R.id.textView)).getText().toString());
        assertEquals(Tools.mailurl + "/mobile/getnewsdetail.asp?NwID=3",
                shadowOf((WebView) page.findViewById(R.id.newsWebView)).getLastLoadedUrl());
    }
}
