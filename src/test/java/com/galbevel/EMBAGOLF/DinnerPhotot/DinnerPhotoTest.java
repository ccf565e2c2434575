/*
 * Runs the photos tab against the stub server. setUp builds MainActivity, finds
 * Fragment_Dinner_Photo among its fragments and selects tab 3, which starts the first page load.
 * The tests cover paging by scroll until a short page arrives, switching between the two kinds,
 * and recovery from a refused connection and from a reply that breaks off. They also cover the
 * large picture being saved to MediaStore and shared, and a save that fails when the gallery
 * refuses it. scrollToEnd reaches the grid's private scroll listener by reflection to stand in for
 * a user's scroll.
 */
package com.galbevel.EMBAGOLF.DinnerPhotot;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The photos tab: kinds, paging, the large picture, save and share. */
@RunWith(RobolectricTestRunner.class)
public class DinnerPhotoTest {
    StubServer server;
    MainActivity main;
    /**
     * Stays null if no fragment of that type is found, and every test then fails on its first use.
     */
    Fragment_Dinner_Photo photos;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checks every fragment; if there were several matches, the last one would be kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Dinner_Photo) {
                photos = (Fragment_Dinner_Photo) f;
            }
        }
        main.selectTab(3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsKindAPagesOnScrollUntilAShortPageAndSwitchesKind() throws Exception {
        // The first page holds 12 photos, and a cell is 110dp tall; at density 1.5, for example,
        // that rounds to 165 pixels.
        waitForCount(12);
        TestSupport.waitFor("grid cells", () -> photos.myGridView.getChildCount() > 0);
        assertEquals(Math.round(110 * main.getResources().getDisplayMetrics().density), photos.myGridView.getChildAt(0).getHeight());
        assertEquals("1", photos.dinnerPhotoElementAlnE.get(0).getApid());
        // The second page adds only 2 photos, 14 in all; because it is shorter than a full page,
        // the next scroll must open no new loading dialog, which is checked by comparing dialog
        // identity.
        scrollToEnd();
        waitForCount(14);
        Dialog lastLoad = ShadowDialog.getLatestDialog();
        scrollToEnd();
        assertSame(lastLoad, ShadowDialog.getLatestDialog());   // a short page ends the paging

        // Kind B's page holds 3 photos, and the first one's apid is 15.
        photos.menu02Btn.performClick();
        waitForCount(3);
        assertEquals("15", photos.dinnerPhotoElementAlnE.get(0).getApid());

        main.selectTab(3);   // back on the tab: kind A again, with its button marked
        waitForCount(12);
        // The selected kind's button uses golf_btn04 and the other uses golf_btn03.
        assertEquals(R.drawable.golf_btn04, shadowOf(photos.menu01Btn.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.golf_btn03, shadowOf(photos.menu02Btn.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aFailedPageLoadLetsTheNextScrollTryAgainAndALeftTabStillClosesItsSpinner() throws Exception {
        waitForCount(12);
        // Tools.mailurl is a static field shared by every screen and test, so it is restored
        // before the successful load below.
        String url = Tools.mailurl;
        // Binding port 0 picks a free port, and closing the socket right away leaves nothing
        // there, so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        Tools.mailurl = "http://127.0.0.1:" + closed.getLocalPort();   // nothing listens there
        scrollToEnd();
        // Once the spinner is closed, the next scroll must still start a load; a failure must not
        // end the paging.
        TestSupport.waitFor("the failed load", () -> !photos.progressBar.isShowing());
        // The second failure is a reply that breaks off mid-body, which must show 網路錯誤.
        Tools.mailurl = replyCutShort();
        scrollToEnd();
        TestSupport.waitFor("the error", () -> "網路錯誤".equals(ShadowToast.getTextOfLatestToast()));
        Tools.mailurl = url;
        // With the real server back, the same scroll loads page 2 and reaches 14 photos, proving
        // neither failure stopped paging.
        scrollToEnd();
        waitForCount(14);

        synchronized (server) {   // the server answers once the tab has left the activity
            photos.getPhotoList();
            main.getSupportFragmentManager().beginTransaction().remove(photos).commitNow();
        }
        // The reply arrives after the fragment has been removed, and its progress dialog must
        // still close.
        TestSupport.waitFor("the spinner closed", () -> !photos.progressBar.isShowing());
    }

    /** A server whose reply breaks off inside its body. */
    static String replyCutShort() throws IOException {
        // Listens on loopback with a backlog of 1, accepts one connection, then closes the
        // listening socket, so it serves a single request.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = socket.accept()) {
                // The header promises 100 body bytes but only "[" is sent before output is shut,
                // so the client reaches end of stream 99 bytes short.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n[".getBytes(StandardCharsets.US_ASCII));
                s.shutdownOutput();
                while (s.getInputStream().read(new byte[4096]) >= 0) {
                    // until the app closes the connection
                }
                socket.close();
            } catch (IOException e) {
                // This runs on the background thread, so the exception ends that thread and does
                // not fail the test by itself.
                throw new RuntimeException(e);
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    @Test
    public void largePictureSavesToTheGalleryAndShares() throws Exception {
        waitForCount(12);
        // Opens the second photo; the overlay shows at once, while the picture loads
        // asynchronously.
        photos.myGridView.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, photos.photoBigRl.getVisibility());
        TestSupport.waitFor("large picture", new Callable<Boolean>() {
            public Boolean call() {   // the server's 8x8 placeholder, not the layout's 64x64 image
                Drawable d = photos.photoBigImg.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
            }
        });

        photos.downImg.performClick();
        assertEquals("照片儲存成功", ShadowToast.getTextOfLatestToast());
        // The saved picture must add exactly one row to the external images table.
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));

        // Sharing wraps an ACTION_SEND in a chooser, and its EXTRA_STREAM Uri must resolve to a
        // single row.
        photos.shareImg.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(1, count(stream));

        // Registering FullGallery under MediaStore.AUTHORITY replaces the gallery for the rest of
        // the test; its insert returns null, so saving must report failure.
        Robolectric.buildContentProvider(FullGallery.class).create(MediaStore.AUTHORITY);
        photos.downImg.performClick();
        assertEquals("照片儲存失敗", ShadowToast.getTextOfLatestToast());
    }

    /** A gallery that takes no picture, as when the app may not write to it. */
    public static class FullGallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Counts the rows the resolver returns for the Uri and closes the cursor; a null cursor would
     * throw here.
     */
    int count(Uri uri) {
        Cursor c = main.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Waits for an exact count, so overshooting the expected number also ends in a timeout.
     */
    void waitForCount(final int n) throws Exception {
        TestSupport.waitFor(n + " photos", new Callable<Boolean>() {
            public Boolean call() { return photos.myGridView.getAdapter().getCount() == n; }
        });
    }

    /** What the grid reports when the user scrolls to its last item and lets go. */
    void scrollToEnd() throws Exception {
        // The grid's listener sits in AbsListView's private mOnScrollListener field, which has no
        // public getter, so reflection reads it.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(photos.myGridView);
        int count = photos.myGridView.getAdapter().getCount();
        // Reports 6 visible items ending at the last one; for example, a count of 12 gives first 6
        // and shows items 6 to 11. An idle state follows, as when a fling stops.
        listener.onScroll(photos.myGridView, count - 6, 6, count);
        listener.onScrollStateChanged(photos.myGridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
