/*
 * Tests MainActivity's ranking tab and the player, team and detail screens it opens, against a
 * stub server. The tests cover paging, search filters, retrying a page lost on the network, and
 * requests still pending when the screen is destroyed. Replies arrive on OkHttp's threads, and the
 * lists change only when the main looper runs. TestSupport.waitFor lets that happen, while
 * waitOffLooper does not, so the two together show on which thread rows are added. To force
 * failures, Tools.mailurl, the static base URL, is pointed at a closed or silent port and restored
 * afterwards.
 */
package com.galbevel.EMBAGOLF.Ranking;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galbevel.EMBAGOLF.MainActivity;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.TestSupport;
import com.galbevel.EMBAGOLF.Tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private StubServer server;
    /**
     * Rebuilt for each test; leavingBeforeTheRankingRepliesDoesNotCrash swaps in its own instance
     * so that rankingTab acts on that one.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // MainActivity also configures the image loader that every screen here uses.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Selects tab 1 and finds the ranking fragment by type, failing if there is none; calling it
     * again re-selects the tab, which the first test uses to reload the lists after changing
     * ISPLAYER_RANK.
     */
    private Fragment_Ranking rankingTab() {
        main.selectTab(1);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Ranking) {
                return (Fragment_Ranking) f;
            }
        }
        throw new AssertionError("no ranking tab");
    }

    /**
     * Waits for at least, not exactly, atLeast rows, since a later page may already have arrived
     * by the time the wait ends.
     */
    private static void waitCount(String what, final ListView list, final int atLeast) throws Exception {
        TestSupport.waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() >= atLeast;
            }
        });
    }

    /** The list at its end and the scroll settled, as AbsListView reports it to the app. */
    private static void scrollToEnd(ListView list) {
        // The listener the app set is read from AbsListView's private field, since the list has no
        // public getter for it.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        int n = list.getAdapter().getCount();
        // A first visible row of 0 and a visible count equal to the total n describe a list whose
        // last row is on screen; for 12 rows this is onScroll(list, 0, 12, 12).
        l.onScroll(list, 0, n, n);
        // Then reports the scroll as settled, in the order a real scroll ends.
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits for what OkHttp's thread does with a reply, without running the main looper. */
    private static void waitOffLooper(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 seconds on the test thread; the main looper is not run
        // here, so work posted to it stays pending.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A loopback address where nothing listens: every request there fails on the network. */
    private static String closedPort() throws Exception {
        // Port 0 lets the system choose a free port; closing the socket at once leaves nothing
        // listening there, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Scrolls to the end while nothing listens, waits for the error, then scrolls there again. */
    private static void failOnceAtTheEnd(ListView list) throws Exception {
        // Saved so the base URL can be restored once the failing request has been sent.
        String url = Tools.mailurl;
        Tools.mailurl = closedPort();
        // The toast to wait for is this failure's, not one that an earlier failure left.
        ShadowToast.reset();
        // This scroll sends the page request to the closed port; the URL is restored right after,
        // so the retry reaches the stub server.
        scrollToEnd(list);
        Tools.mailurl = url;
        TestSupport.waitFor("the network error", new Callable<Boolean>() {
            public Boolean call() {
                return "網路錯誤".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The second scroll to the end must ask for the same page again; callers then wait for its
        // rows.
        scrollToEnd(list);
    }

    /**
     * Pops the Intent that from started, checks its target class, and returns it for building that
     * screen.
     */
    private static Intent started(android.app.Activity from, Class<?> expected) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return it;
    }

    /**
     * Clicks a row of the latest AlertDialog's list, passing that row's view from the adapter as a
     * real tap would.
     */
    private static void pickInLatestDialog(int which) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    @Test
    public void rankingTabLoadsItsListsAndOpensTheDetails() throws Exception {
        final Fragment_Ranking tab = rankingTab();
        // By default the team list shows and the player list is hidden.
        assertEquals(View.VISIBLE, tab.teamListView.getVisibility());
        assertEquals(View.GONE, tab.playerListView.getVisibility());
        // All three lists and the race info load when the tab opens; each wait needs only the
        // first row.
        waitCount("players", tab.playerListView, 1);
        waitCount("teams", tab.teamListView, 1);
        waitCount("winners", tab.winnerListView, 1);
        TestSupport.waitFor("race info", new Callable<Boolean>() {
            public Boolean call() {
                return tab.textView70.getText().length() > 0;
            }
        });
        // Kept to compare with the player list after it reloads below.
        int players = tab.playerListView.getCount();

        tab.winnerBtn.performClick();
        assertEquals(View.VISIBLE, tab.winnerListView.getVisibility());
        assertEquals(View.GONE, tab.teamListView.getVisibility());
        // Winner row 0 opens the player details with its Midno stored; row 3 opens the team
        // details with its ScID stored.
        tab.winnerListView.performItemClick(null, 0, 0);
        started(main, Activity_Player_Detail.class);
        assertEquals(tab.rankWinnerListElementAlnE.get(0).getAtw_Midno(), main.settings.getString("PLAYER_DETAIL_ATJID", ""));
        tab.winnerListView.performItemClick(null, 3, 0);
        started(main, Activity_Team_Detail.class);
        assertEquals(tab.rankWinnerListElementAlnE.get(3).getAtw_ScID(), main.settings.getString("TEAM_DETAIL_SCID", ""));

        // ISPLAYER_RANK shows the players first; a second newRankIng starts the lists over.
        main.settings.edit().putBoolean("ISPLAYER_RANK", true).commit();
        rankingTab();
        assertEquals(View.VISIBLE, tab.playerListView.getVisibility());
        assertEquals(View.GONE, tab.winnerListView.getVisibility());
        // pageint is 2 once page 1 has been loaded again.
        TestSupport.waitFor("page 1 again", new Callable<Boolean>() {
            public Boolean call() {
                return tab.pageint == 2;
            }
        });
        // The same size as before shows the reload replaced the rows instead of adding to them.
        assertEquals(players, tab.rankPlayerListElementAlnE.size());

        RankPlayerListElements first = tab.rankPlayerListElementAlnE.get(0);
        tab.playerListView.performItemClick(null, 0, 0);
        final Activity_Player_Detail player = Robolectric.buildActivity(Activity_Player_Detail.class,
                started(main, Activity_Player_Detail.class)).setup().get();
        // The drawable held before loading is kept, so the wait can tell when the picture has been
        // replaced; the name shows a fixed heading until the reply arrives.
        final Drawable placeholder = player.picImg.getDrawable();
        TestSupport.waitFor("the player and picture", new Callable<Boolean>() {
            public Boolean call() {
                return !player.nameTv.getText().toString().equals("選手資料") && player.picImg.getDrawable() != placeholder;
            }
        });
        assertEquals(first.getName(), player.nameTv.getText().toString());
        assertEquals(first.getSumHole(), player.sumHoleTv.getText().toString());
        assertTrue(player.schoolTv.getText().length() > 0);
        assertTrue(player.introTv.getText().length() > 0);

        RankTeamListElements team = tab.rankTeamListElementAlnE.get(0);
        tab.teamListView.performItemClick(null, 0, 0);
        final Activity_Team_Detail detail = Robolectric.buildActivity(Activity_Team_Detail.class,
                started(main, Activity_Team_Detail.class)).setup().get();
        // The team details fill the title and the team's player list from the server.
        waitCount("the team's players", detail.myListView, 1);
        assertEquals(team.getScName(), detail.textView.getText().toString());
        assertTrue(detail.textView131.getText().length() > 0);

        // The two list buttons open the full player and team lists.
        tab.playerListBtn.performClick();
        started(main, Activity_Player_List.class);
        tab.teamListBtn.performClick();
        started(main, Activity_Team_List.class);
    }

    @Test
    public void aFullPageLoadsTheNextAndAShortPageEndsLoading() throws Exception {
        Fragment_Ranking tab = rankingTab();
        // A page holds 12 rows, and a full first page makes the scroll to the end ask for page 2.
        waitCount("page 1", tab.playerListView, 12);
        assertEquals(12, tab.playerListView.getCount());
        scrollToEnd(tab.playerListView);
        waitCount("page 2", tab.playerListView, 13);
        int all = tab.playerListView.getCount();
        // Fewer than 24 rows means page 2 was short, which marks it as the last page.
        assertTrue(all < 24);

        // A request would show its spinner at once.
        Dialog last = ShadowDialog.getLatestDialog();
        scrollToEnd(tab.playerListView);
        // The same latest dialog means no request was started after the short page.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void playerListFiltersByNameTeeTimeAndSchool() throws Exception {
        main.settings.edit().putString("PLAYER_DETAIL_SCID", "").commit();
        final Activity_Player_List list = Robolectric.buildActivity(Activity_Player_List.class).setup().get();
        waitCount("players", list.myListView, 12);
        scrollToEnd(list.myListView);
        waitCount("page 2", list.myListView, 13);
        // rightImg opens the search panel, and searching closes it again.
        list.rightImg.performClick();
        list.playerNameEdit.setText("王大明");
        list.searchClickRl.performClick();
        assertEquals(View.GONE, list.searchBgRl.getVisibility());
        // A name search replaces the paged rows with the single match.
        TestSupport.waitFor("one player", new Callable<Boolean>() {
            public Boolean call() {
                return list.myListView.getCount() == 1;
            }
        });
        assertEquals("王大明", list.playerListElementAlnE.get(0).getName());

        // Seed: 台灣大學 EMBA (S01) plays 王大明 and 林志豪 in the morning, two more in the afternoon.
        list.playerNameEdit.setText("");
        list.cgTimeRl.performClick();
        // Dialog item 1 sets the tee time; choosing it loads that session's schools into
        // ScNameArr, which the school dialog then lists.
        pickInLatestDialog(1);
        assertEquals("早場", list.textView135.getText().toString());
        TestSupport.waitFor("the morning schools", new Callable<Boolean>() {
            public Boolean call() {
                return list.ScNameArr != null;
            }
        });
        list.cgSchoolRl.performClick();
        // With the name cleared and both tee time and school set, the search returns that school's
        // two morning players, the second in row 1.
        pickInLatestDialog(0);
        assertEquals("台灣大學 EMBA", list.schoolNameTv.getText().toString());
        list.searchClickRl.performClick();
        TestSupport.waitFor("that school's morning players", new Callable<Boolean>() {
            public Boolean call() {
                return list.myListView.getCount() == 2;
            }
        });
        assertEquals("林志豪", list.playerListElementAlnE.get(1).getName());
    }

    @Test
    public void teamListOpensATeamAndItsPlayers() throws Exception {
        final Activity_Team_List list = Robolectric.buildActivity(Activity_Team_List.class).setup().get();
        waitCount("teams", list.myListView, 2);
        TeamListElements team = list.teamListElementAlnE.get(1);
        // A row view built straight from the adapter lets the test click its parts without laying
        // out the list.
        View row = list.adapter_team_list.getView(1, null, list.myListView);

        // The row body opens the team details and stores the team's ScID for that screen.
        row.findViewById(R.id.linearLayout18).performClick();
        started(list, Activity_Team_Detail.class);
        assertEquals(team.getScID(), list.settings.getString("TEAM_DETAIL_SCID", ""));

        // button3 opens the player list for this team.
        row.findViewById(R.id.button3).performClick();
        final Activity_Player_List players = Robolectric.buildActivity(Activity_Player_List.class,
                started(list, Activity_Player_List.class)).setup().get();
        // Seed: each team but the last has four players.
        waitCount("the team's players", players.myListView, 1);
        // Exactly four rows shows the list is limited to that team rather than showing the 12-row
        // page.
        assertEquals(4, players.myListView.getCount());

        TestSupport.waitFor("the schools", new Callable<Boolean>() {
            public Boolean call() {
                return list.ScNameArr != null;
            }
        });
        // School item 1 narrows the list to a single team, whose name must match that dialog
        // entry.
        list.cgSchoolRl.performClick();
        pickInLatestDialog(1);
        list.searchClickRl.performClick();
        TestSupport.waitFor("one team", new Callable<Boolean>() {
            public Boolean call() {
                return list.myListView.getCount() == 1;
            }
        });
        assertEquals(list.ScNameArr[1], list.teamListElementAlnE.get(0).getScName());
    }

    @Test
    public void unknownPlayerToastsTheServerMessage() throws Exception {
        // An id of 0 matches no player, so the details screen toasts the server's message.
        main.settings.edit().putString("PLAYER_DETAIL_ATJID", "0").commit();
        Robolectric.buildActivity(Activity_Player_Detail.class).setup();
        TestSupport.waitFor("the toast", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("查無此選手", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repliedRowsReachTheListsOnlyOnTheUiThread() throws Exception {
        final Fragment_Ranking tab = rankingTab();
        // Off the looper, all three page counters reach 2 while all three element lists stay
        // empty: the counters change on the reply thread, and the rows are added only by work
        // posted to the UI thread.
        waitOffLooper("the three rankings", new Callable<Boolean>() {
            public Boolean call() {
                return tab.pageint == 2 && tab.teamPageint == 2 && tab.winnerPageint == 2;
            }
        });
        assertEquals(0, tab.rankPlayerListElementAlnE.size() + tab.rankTeamListElementAlnE.size() + tab.rankWinnerListElementAlnE.size());
        // waitFor lets the posted work run, and then the rows appear.
        waitCount("players", tab.playerListView, 12);

        final Activity_Player_List players = Robolectric.buildActivity(Activity_Player_List.class).setup().get();
        waitCount("the player list", players.myListView, 12);
        // A search request in the player list, and then in the team list, follows the same rule.
        players.searchClickRl.performClick();
        waitOffLooper("the searched players", new Callable<Boolean>() {
            public Boolean call() {
                return players.pageint == 2;
            }
        });
        assertEquals(0, players.playerListElementAlnE.size());
        waitCount("the searched players", players.myListView, 12);

        final Activity_Team_List teams = Robolectric.buildActivity(Activity_Team_List.class).setup().get();
        waitCount("the team list", teams.myListView, 2);
        teams.searchClickRl.performClick();
        waitOffLooper("the searched teams", new Callable<Boolean>() {
            public Boolean call() {
                return teams.pageint == 2;
            }
        });
        assertEquals(0, teams.teamListElementAlnE.size());
        waitCount("the searched teams", teams.myListView, 2);
    }

    @Test
    public void aNextPageLostOnTheNetworkIsAskedForAgain() throws Exception {
        Fragment_Ranking tab = rankingTab();
        waitCount("players", tab.playerListView, 12);
        // After page 2 fails once, the next scroll to the end must still load it.
        failOnceAtTheEnd(tab.playerListView);
        waitCount("page 2 of the ranking", tab.playerListView, 13);

        Activity_Player_List players = Robolectric.buildActivity(Activity_Player_List.class).setup().get();
        waitCount("the player list", players.myListView, 12);
        failOnceAtTheEnd(players.myListView);
        waitCount("page 2 of the player list", players.myListView, 13);
    }

    @Test
    public void leavingBeforeTheRankingRepliesDoesNotCrash() throws Exception {
        // Synchronized because the handler runs on the OkHttp threads that die.
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Only exceptions whose stack trace mentions Fragment_Ranking are collected; the previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                if (Arrays.toString(e.getStackTrace()).contains("Fragment_Ranking")) {
                    crashes.add(e);
                }
            }
        });
        // The tab's four requests wait on a port that takes connections but never answers.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // OkHttp names the thread running a call after the request URL, so this prefix picks out
        // the calls to the silent port.
        final String calls = "OkHttp http://127.0.0.1:" + silent.getLocalPort() + "/";
        String url = Tools.mailurl;
        try {
            // The controller is kept, not just the activity, so the screen can be taken through
            // pause, stop and destroy.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            main = screen.get();
            // Switched only after setup, so just the ranking tab's requests go to the silent port.
            Tools.mailurl = "http://127.0.0.1:" + silent.getLocalPort();
            rankingTab();
            final List<Thread> waiting = new ArrayList<>();
            waitOffLooper("the four requests", new Callable<Boolean>() {
                public Boolean call() {
                    waiting.clear();
                    for (Thread t : Thread.getAllStackTraces().keySet()) {
                        if (t.getName().startsWith(calls)) {
                            waiting.add(t);
                        }
                    }
                    // Four threads named for the silent port means all four of the tab's requests
                    // are in flight.
                    return waiting.size() == 4;
                }
            });
            // The screen is destroyed while the requests still wait, and closing the socket then
            // makes them fail.
            screen.pause().stop().destroy();
            silent.close();
            // Each request then fails: its thread dies of an exception or goes back to its pool.
            TestSupport.waitFor("the failures", new Callable<Boolean>() {
                public Boolean call() {
                    for (Thread t : waiting) {
                        // A thread counts as done once it is dead, or once it no longer has the
                        // call's name and sits in TIMED_WAITING, idle in its pool.
                        if (t.isAlive() && (t.getName().startsWith(calls) || t.getState() != Thread.State.TIMED_WAITING)) {
                            return false;
                        }
                    }
                    return true;
                }
            });
            // No request that failed after the screen was destroyed crashed inside
            // Fragment_Ranking.
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Tools.mailurl = url;
            silent.close();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
