/*
 * Runs the check-in tab of MainActivity against the stub server that each test starts and stops.
 * checkInTab opens tab 2 and waits until the fragment's progress dialog closes, which is when the
 * server's reply has been handled. The tests cover four things. A logged-in player sees their
 * race, and its values fit on a 360x640dp screen. A stale login makes the tab log out and go back
 * home. In the QR flow, made-up NV21 frames are fed through the shadow camera's preview callback
 * until the end screen opens.
 */
package com.galbevel.EMBAGOLF.CheckIn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.Login.Activity_Login;
import com.galbevel.EMBAGOLF.MainActivity;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives real text measurements, and assertReadable's width and visibility checks
 * depend on them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // text wraps as on a phone
public class CheckInTest {
    StubServer server;
    /**
     * The app's ProjectName preferences, where the login state lives; tests seed them and read
     * them back.
     */
    SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("ProjectName", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The fragment's request is asynchronous; waiting until progressBar is no longer showing means
     * the reply has been applied to the views.
     */
    private MainActivity checkInTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(2);
        TestSupport.waitFor("tab reply", () -> !fragment(main).progressBar.isShowing());
        return main;
    }

    /**
     * Finds the fragment by type rather than by list position, and throws AssertionError if the
     * tab was never added.
     */
    private static Fragment_CheckIn fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_CheckIn) {
                return (Fragment_CheckIn) f;
            }
        }
        throw new AssertionError("no check-in tab");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each value has a width beside its label, and the last view lies wholly on the screen. */
    private static void assertReadable(android.app.Activity a, int last, int... values) throws Exception {
        // Waits until no layout is pending so that sizes are final. Each value view must have a
        // width above zero; a value pushed out by its label would measure 0, and the resource
        // entry name is the failure message.
        TestSupport.waitFor("layout", () -> !a.getWindow().getDecorView().isLayoutRequested());
        for (int id : values) {
            assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).getWidth() > 0);
        }
        View v = a.findViewById(last);
        // getGlobalVisibleRect returns false when the view is wholly off screen, and a visible
        // height equal to the full height means no part of it is clipped.
        Rect shown = new Rect();
        assertTrue(v.getGlobalVisibleRect(shown));
        assertEquals(v.getHeight(), shown.height());
    }

    /** An NV21 preview frame of the given size showing a QR code of the text. */
    private static byte[] frame(String content, int width, int height) throws Exception {
        // The 300x300 matrix includes the code's quiet zone and is centred in the frame; for
        // example, a 640x480 preview gives ox 170 and oy 90.
        BitMatrix qr = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full-size luminance plane followed by a half-height interleaved chroma
        // plane, so it needs width*height*3/2 bytes. Filling with 128 makes the chroma neutral,
        // and the loop overwrites only luminance, with 0 for dark modules and 255 everywhere else.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        int ox = (width - qr.getWidth()) / 2, oy = (height - qr.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= ox && y >= oy && x < ox + qr.getWidth() && y < oy + qr.getHeight() && qr.get(x - ox, y - oy);
                nv21[y * width + x] = dark ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void tabShowsTheLoggedInPlayersRace() throws Exception {
        // The expected texts below are what the stub server returns for this account's race.
        TestSupport.logIn("0911111111", "123456");
        MainActivity main = checkInTab();
        assertEquals("A01", text(main, R.id.playerNoTv));
        assertEquals("2026 EMBA 校際高爾夫邀請賽", text(main, R.id.raceNameTv));
        assertEquals("2026/05/16 06:00", text(main, R.id.raceDateTv));
        assertEquals("揚昇高爾夫鄉村俱樂部", text(main, R.id.racePlaceTv));
        assertEquals("請於報到處掃描 QR Code 完成報到，領取球僮卡與紀念品。", text(main, R.id.raceContentTv));
        // The last argument must lie fully on a 360x640dp hdpi screen, and the date, place and
        // player number must each keep a width.
        assertReadable(main, R.id.sendBtn, R.id.raceDateTv, R.id.racePlaceTv, R.id.playerNoTv);
    }

    @Test
    public void tabCode01LogsOutOpensLoginAndGoesHome() throws Exception {
        // A logged-in state with a stale auth code. After the tab's reply, the app must clear
        // isLogin, show 請重新登入, start the login screen and hide the check-in fragment.
        settings.edit().putBoolean("isLogin", true).putString("ACCOUNT", "0911111111").putString("MEMBER_AUTHCODE", "stale").commit();
        MainActivity main = checkInTab();
        assertFalse(settings.getBoolean("isLogin", true));
        assertEquals("請重新登入", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fragment(main).isHidden());
    }

    /** A wrong code toasts the server's text and scanning goes on; the race's code checks in. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void qrCheckInReachesTheResultScreen() throws Exception {
        TestSupport.logIn("0911111111", "123456");
        MainActivity main = checkInTab();
        // The button starts the QR screen; its intent is taken from the shadow and used to build
        // that activity.
        main.findViewById(R.id.sendBtn).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        final Activity_Checkin_QR qr = Robolectric.buildActivity(Activity_Checkin_QR.class, it).setup().get();
        SurfaceView surface = (SurfaceView) qr.findViewById(R.id.surfaceView);
        // Robolectric never creates the surface by itself, so each registered callback is told
        // directly; after that the camera must be previewing.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        assertTrue(shadowOf(qr.camera).isPreviewing());
        // Frames are built at the camera's own preview size so the decoder reads the buffer with
        // matching dimensions.
        android.hardware.Camera.Size size = qr.camera.getParameters().getPreviewSize();

        // Clears earlier toasts so the wait below can only succeed on a toast from this scan.
        ShadowToast.reset();
        shadowOf(qr.camera).invokePreviewCallback(frame("WRONG-CODE", size.width, size.height));
        TestSupport.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("QR Code 錯誤，請掃描報到處的 QR Code", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the screen open, so scanning continues.
        assertFalse(qr.isFinishing());

        // The race's code is accepted; the screen finishes and starts the end screen, whose fields
        // are then checked and required to fit.
        shadowOf(qr.camera).invokePreviewCallback(frame("EMBAGOLF-CHECKIN-2026", size.width, size.height));
        TestSupport.waitFor("check-in", qr::isFinishing);
        Intent end = shadowOf(qr).getNextStartedActivity();
        Activity_CheckIn_End done = Robolectric.buildActivity(Activity_CheckIn_End.class, end).setup().get();
        assertEquals("2026 EMBA 校際高爾夫邀請賽", text(done, R.id.playerNameTv));
        assertEquals("王大明", text(done, R.id.playerTv));
        assertEquals("台灣大學 EMBA", text(done, R.id.playerSchoolTv));
        assertEquals("早場第1組", text(done, R.id.playerTeamTv));
        assertReadable(done, R.id.playerTeamTv, R.id.playerNameTv, R.id.playerTv, R.id.playerSchoolTv, R.id.playerTeamTv);
    }
}
