/*
 * Drives the system settings screen through three paths. One is a real login followed by its rows:
 * version, SMS push switch, privacy, cache clearing and store rating. Another is a push switch
 * refused for an auth code the test treats as unrecognised. The last is logout. The prefs field
 * opens the same "ProjectName" preferences the app uses, so tests can seed state before building
 * the screen and inspect it afterwards.
 */
package com.galbevel.EMBAGOLF.Tools;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.galbevel.EMBAGOLF.Chat.service.IMChatService;
import com.galbevel.EMBAGOLF.Chat.service.IMContactService;
import com.galbevel.EMBAGOLF.Chat.service.IMSystemMsgService;
import com.galbevel.EMBAGOLF.Chat.service.ReConnectService;
import com.galbevel.EMBAGOLF.Login.Activity_Login;
import com.galbevel.EMBAGOLF.Login.Activity_Provision;
import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.TestSupport;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {
    private StubServer server;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ProjectName", 0);

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsScreenRows() throws Exception {
        // The login runs through the login screen and its page script, so the stored member,
        // including its SMS push flag, comes from the server.
        TestSupport.logIn("0911111111", "123456");
        final Activity_SystemSettings screen = Robolectric.buildActivity(Activity_SystemSettings.class).setup().get();
        assertEquals("1.0", screen.versionText.getText().toString());
        // The member's SMS push is on at the server, and the login keeps it for the switch.
        assertEquals("ON", screen.pushTv.getText().toString());
        screen.push01Img.performClick();
        // Switching sends a request, and the label flips only after the reply is handled on the
        // main looper.
        TestSupport.waitFor("switch off", new Callable<Boolean>() {
            public Boolean call() {
                return "OFF".equals(screen.pushTv.getText().toString());
            }
        });
        // The default is true, so the check passes only if false was actually written.
        assertFalse(prefs.getBoolean("SYSTEM_IsSMS", true));

        screen.privacyRl.performClick();
        assertEquals(Activity_Provision.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A 1×1 bitmap under key "k" makes the clearing observable.
        ImageLoader.getInstance().getMemoryCache().put("k", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        screen.cacheRl.performClick();
        // The cache row asks for confirmation first. The positive button clears, and the idle runs
        // any work posted to the main looper.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ImageLoader.getInstance().getMemoryCache().get("k"));

        screen.scoreAppRl.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.galbevel.EMBAGOLF",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void switchRefusedForAnUnknownAuthCodeStaysAndOpensLogin() throws Exception {
        // This seeds a logged-in member without logging in, using auth code "999", which the
        // test's name describes as unknown to the server.
        prefs.edit().putBoolean("isLogin", true).putString("ACCOUNT", "0911111111").putString("MEMBER_AUTHCODE", "999").commit();
        final Activity_SystemSettings screen = Robolectric.buildActivity(Activity_SystemSettings.class).setup().get();
        screen.push01Img.performClick();
        TestSupport.waitFor("login screen", new Callable<Boolean>() {
            public Boolean call() {
                // The default is true, so the wait ends only once logout has written false.
                return !prefs.getBoolean("isLogin", true);
            }
        });
        assertEquals(Activity_Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("請重新登入", ShadowToast.getTextOfLatestToast());
        assertEquals("OFF", screen.pushTv.getText().toString());
        // With default false, this passes whether the key is absent or false, so the refused
        // switch must not have stored true.
        assertFalse(prefs.getBoolean("SYSTEM_IsSMS", false));
    }

    @Test
    public void logoutStopsChatAndOpensLogin() throws Exception {
        // Only isLogin is seeded. The logout path checked here needs no server reply.
        prefs.edit().putBoolean("isLogin", true).commit();
        Activity_SystemSettings screen = Robolectric.buildActivity(Activity_SystemSettings.class).setup().get();
        screen.logoutRl.performClick();
        // The flag is checked without waitFor, so logout clears it during the click itself.
        assertFalse(prefs.getBoolean("isLogin", true));
        assertEquals(Activity_Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Each getNextStoppedService call returns the next stop in sequence, so the four chat
        // services must stop in exactly this order.
        for (Class<?> service : new Class<?>[]{IMContactService.class, IMChatService.class, ReConnectService.class, IMSystemMsgService.class}) {
            assertEquals(service.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        }
    }
}
