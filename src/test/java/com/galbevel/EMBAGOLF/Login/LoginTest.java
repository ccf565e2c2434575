/*
 * Drives the login, registration, forgotten-password and player-registration screens under
 * Robolectric against a stub server that is started before each test and stopped after it. Each
 * test fills in a screen's fields and clicks its buttons. It then waits with TestSupport.waitFor
 * for the asynchronous reply to show up in the views, the latest toast or the stored settings.
 * Where a screen starts another, next pops that Intent and builds the started activity from it.
 * assertLoggedIn is the shared end check for a successful login. Several tests point Tools.mailurl
 * at a path the screens treat as a network error, then expect the spinner hidden and the error
 * toasted.
 */
package com.galbevel.EMBAGOLF.Login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.galbevel.EMBAGOLF.MainActivity;
import com.galbevel.EMBAGOLF.TestSupport;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own server; lastSms
     * reads back the text it last recorded for a mobile number.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginStoresTheMemberAndReturnsToMain() throws Exception {
        // This account's reply carries the member's name and chat fields, which the screen must
        // store under these keys in its settings.
        Activity_Login login = TestSupport.startLogin("0911111111", "123456");
        assertLoggedIn(login);
        assertEquals("王大明", login.settings.getString("MEMBER_Name", ""));
        assertEquals("c0911111111", login.settings.getString("MEMBER_Account_chat", ""));
        assertEquals("service", login.settings.getString("CUSTOMER_SERVICE_CHATROOM", ""));
    }

    @Test
    public void wrongPasswordToastsTheServersText() throws Exception {
        Activity_Login login = TestSupport.startLogin("0911111111", "000000");
        // The toast only appears once the reply has arrived, so the test waits for any toast
        // before checking its text.
        TestSupport.waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The default of true makes this strict: the check passes only if isLogin was actually
        // stored as false.
        assertFalse(login.settings.getBoolean("isLogin", true));
    }

    @Test
    public void unverifiedMemberConfirmsTheSmsCodeAndLogsIn() throws Exception {
        // This account is not yet verified, so instead of finishing, the screen shows the SMS
        // panel verifyRl.
        Activity_Login login = TestSupport.startLogin("0933333333", "123456");
        TestSupport.waitFor("the SMS panel", () -> login.verifyRl.getVisibility() == View.VISIBLE);
        // Waiting for the progress dialog to close ensures the resend request is done before
        // lastSms is read for the new code.
        login.resendSMScodeBtn.performClick();
        TestSupport.waitFor("a new code", () -> !login.progressBar.isShowing());
        login.mobileVerifyEt.setText(server.lastSms("0933333333"));
        login.confirmBtn.performClick();
        // verifyRl going back to GONE marks the code as accepted; the login then goes on through
        // the page in web01, which runPageScript plays.
        TestSupport.waitFor("the code checked", () -> login.verifyRl.getVisibility() == View.GONE);
        TestSupport.runPageScript(login.web01);
        assertLoggedIn(login);
    }

    @Test
    public void registrationThroughSmsReachesSuccessAndTheAccountLogsIn() throws Exception {
        // Built without logging in, only as the starting point of the register flow.
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.registerBtn.performClick();
        Activity_Register register = next(login, Activity_Register.class);
        // Agreeing before the terms have been opened is refused with a toast; the second agree
        // click, after provisionBtn, lets the form go on.
        register.agreeBtn.performClick();
        assertEquals("請先閱讀條款", ShadowToast.getTextOfLatestToast());
        register.provisionBtn.performClick();
        Activity_Provision terms = next(register, Activity_Provision.class);
        // The terms page comes from the stub server because the base URL in Tools.mailurl is the
        // server's own URL.
        assertEquals(server.url() + "/mobile/provision.asp", shadowOf(terms.provisionWebView).getLastLoadedUrl());
        register.agreeBtn.performClick();
        // A dash fails the digits-only check, so the screen toasts and stays open.
        register.userAccountEt.setText("09-666");
        register.registerSendBtn.performClick();
        assertEquals("手機號碼只能是數字", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        register.userAccountEt.setText("0966666666");
        register.userNameEt.setText("林小華");
        register.userPasswordEt.setText("654321");
        register.userAgainPasswordEt.setText("654321");
        register.registerSendBtn.performClick();
        // A valid form sends the registration; smsRL appears once the server has sent a code to
        // this number.
        TestSupport.waitFor("the SMS panel", () -> register.smsRL.getVisibility() == View.VISIBLE);
        register.smsCodeEdit.setText(server.lastSms("0966666666"));
        register.smsOKBtn.performClick();
        // The register screen finishes only after the code is accepted, having started the success
        // screen.
        TestSupport.waitFor("the code checked", register::isFinishing);
        Activity_Register_Success success = next(register, Activity_Register_Success.class);
        success.backLoginBtn.performClick();
        next(success, Activity_Login.class);
        // Logging in with the new account proves the registration stored this password.
        assertLoggedIn(TestSupport.startLogin("0966666666", "654321"));
    }

    @Test
    public void forgottenPasswordTextsANewPasswordThatLogsIn() throws Exception {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.forgetPwdBtn.performClick();
        Activity_ForgetPassword forget = next(login, Activity_ForgetPassword.class);
        // An unknown number gets the server's not-found text as a toast, and the screen stays
        // open.
        forget.forgetMobileEt.setText("0900000000");
        forget.forgetSendBtn.performClick();
        TestSupport.waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("查無此手機號碼", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        forget.forgetMobileEt.setText("0922222222");
        forget.forgetSendBtn.performClick();
        // A known number makes the screen finish with a toast, and the server texts a new password
        // that is then used to log in.
        TestSupport.waitFor("the new password", forget::isFinishing);
        assertEquals("新密碼已傳送至您的手機", ShadowToast.getTextOfLatestToast());
        assertLoggedIn(TestSupport.startLogin("0922222222", server.lastSms("0922222222")));
    }

    @Test
    public void playerRegistrationReachesItsSuccessScreen() throws Exception {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.playerRegisterBtn.performClick();
        Activity_Player_Register player = next(login, Activity_Player_Register.class);
        // No name is typed here: the data screen later shows the player's name taken from the
        // server's reply for this number.
        player.userAccountEt.setText("0955555555");
        player.userPasswordEt.setText("654321");
        player.userAgainPasswordEt.setText("654321");
        player.registerSendBtn.performClick();
        // The lookup is asynchronous, so the test peeks for a started Intent rather than popping
        // one that may not exist yet.
        TestSupport.waitFor("the player found", () -> shadowOf(player).peekNextStartedActivity() != null);
        Activity_Player_Data_Register data = next(player, Activity_Player_Data_Register.class);
        assertEquals("黃志明", data.playerNameEdit.getText().toString());
        data.registerSendBtn.performClick();
        TestSupport.waitFor("a new code", () -> !data.progressBar.isShowing());
        data.smsCodeEdit.setText(server.lastSms("0955555555"));
        data.smsOKBtn.performClick();
        TestSupport.waitFor("the code checked", data::isFinishing);
        // Finishing the data screen also finishes the player-register screen before it.
        assertTrue(player.isFinishing());
        Activity_Register_Player_Success success = next(data, Activity_Register_Player_Success.class);
        success.backLoginBtn.performClick();
        next(success, Activity_Login.class);
    }

    @Test
    public void code08OpensPlayerDataWhichLogsInAndFillsItIn() throws Exception {
        // This account's reply is code 08, so the login screen opens the player-data screen
        // instead of MainActivity.
        Activity_Login login = TestSupport.startLogin("0944444444", "123456");
        TestSupport.waitFor("code 08", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity_Player_Data_Register data = next(login, Activity_Player_Data_Register.class);
        // The data screen logs in through its own page script and then fills its fields from the
        // reply; until then the name field is empty.
        TestSupport.runPageScript(data.web01);
        TestSupport.waitFor("the player's data", () -> data.playerNameEdit.getText().length() > 0);
        assertEquals("李建國", data.playerNameEdit.getText().toString());
        assertEquals("A03", data.playerNoEdit.getText().toString());
        assertEquals("早場第1組", data.playerGroupEdit.getText().toString());
        assertEquals("政治大學 EMBA", data.playerSchoolEdit.getText().toString());
        // The mobile number used to log in is kept as MEMBER_MOBILE.
        assertEquals("0944444444", data.settings.getString("MEMBER_MOBILE", ""));
    }

    @Test
    public void scriptBridgeOnItsOwnThreadLogsIn() throws Exception {
        // The login button is clicked by hand so that the page script can be played on a thread of
        // its own.
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.loginAccountEt.setText("0944444444");
        login.loginPwdEt.setText("123456");
        login.loginBtn.performClick();
        runPageScriptOnItsOwnThread(login.web01);
        TestSupport.waitFor("code 08", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity_Player_Data_Register data = next(login, Activity_Player_Data_Register.class);
        runPageScriptOnItsOwnThread(data.web01);
        TestSupport.waitFor("the player's data", () -> data.playerNameEdit.getText().length() > 0);
        assertEquals("李建國", data.playerNameEdit.getText().toString());
    }

    @Test
    public void loginErrorStatusesHideTheSpinnerAndToast() throws Exception {
        // The unverified account leads to the SMS panel, whose resend and confirm buttons are then
        // tried against a failing URL.
        Activity_Login login = TestSupport.startLogin("0933333333", "123456");
        TestSupport.waitFor("the SMS panel", () -> login.verifyRl.getVisibility() == View.VISIBLE);
        // From here on, each request goes to a path under the stub server that the screen is
        // expected to report as a network error.
        Tools.mailurl = server.url() + "/x";
        login.resendSMScodeBtn.performClick();
        assertNetworkError(login);
        login.mobileVerifyEt.setText(server.lastSms("0933333333"));
        login.confirmBtn.performClick();
        assertNetworkError(login);
        // The login request goes through the page script, so runPageScript has to play it before
        // the error can appear.
        login.loginBtn.performClick();
        TestSupport.runPageScript(login.web01);
        assertNetworkError(login);
        assertFalse(login.isFinishing());
    }

    @Test
    public void registrationErrorStatusesHideTheSpinner() throws Exception {
        // Clicking provisionBtn before agreeBtn lets the agreement be accepted without opening the
        // terms screen from a login.
        Activity_Register register = Robolectric.buildActivity(Activity_Register.class).setup().get();
        register.provisionBtn.performClick();
        register.agreeBtn.performClick();
        register.userAccountEt.setText("0966666666");
        register.userNameEt.setText("林小華");
        register.userPasswordEt.setText("654321");
        register.userAgainPasswordEt.setText("654321");
        Tools.mailurl = server.url() + "/x";
        register.registerSendBtn.performClick();
        // On the failing URL, the spinner closes and the SMS panel stays hidden.
        TestSupport.waitFor("the spinner hidden", () -> !register.progressBar.isShowing());
        assertEquals(View.GONE, register.smsRL.getVisibility());
        // Restoring the base URL lets the second send succeed and show the SMS panel, so that the
        // code check can then fail on its own.
        Tools.mailurl = server.url();
        register.registerSendBtn.performClick();
        TestSupport.waitFor("the SMS panel", () -> register.smsRL.getVisibility() == View.VISIBLE);
        Tools.mailurl = server.url() + "/x";
        register.smsCodeEdit.setText(server.lastSms("0966666666"));
        register.smsOKBtn.performClick();
        TestSupport.waitFor("the spinner hidden", () -> !register.progressBar.isShowing());
        // A failed code check leaves the register screen open.
        assertFalse(register.isFinishing());
    }

    @Test
    public void playerDataErrorStatusesHideTheSpinnerAndToast() throws Exception {
        Activity_Login login = TestSupport.startLogin("0944444444", "123456");
        TestSupport.waitFor("code 08", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity_Player_Data_Register data = next(login, Activity_Player_Data_Register.class);
        // Failing from the page script on, each of the data screen's three requests (the script's
        // login, the code send and the code check) must close the spinner and toast.
        Tools.mailurl = server.url() + "/x";
        TestSupport.runPageScript(data.web01);
        assertNetworkError(data);
        data.registerSendBtn.performClick();
        assertNetworkError(data);
        // The code's value does not matter, because the request goes to the failing path.
        data.smsCodeEdit.setText("1234");
        data.smsOKBtn.performClick();
        assertNetworkError(data);
        assertFalse(data.isFinishing());
    }

    /** Waits until the screen's spinner is gone and the network error is toasted. */
    private static void assertNetworkError(baseActivity screen) throws Exception {
        TestSupport.waitFor("the network error", () -> !screen.progressBar.isShowing() && "網路錯誤".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast makes the next call wait for a new one instead of passing on this
        // one.
        ShadowToast.reset();
    }

    /** Plays the page's script on a thread of its own, as a WebView calls its bridge. */
    private static void runPageScriptOnItsOwnThread(WebView web) throws Exception {
        // A one-slot array lets the lambda hand back a failure, since it cannot assign a local
        // variable.
        Throwable[] error = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                TestSupport.runPageScript(web);
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        bridge.start();
        // join makes the call synchronous, so the caller's next wait starts only after the script
        // has run.
        bridge.join();
        if (error[0] != null) {
            // Rethrowing on the test thread makes a failure on the bridge thread fail the test
            // instead of being lost.
            throw new AssertionError(error[0]);
        }
    }

    /**
     * Waits for the login screen to finish, then checks that it started MainActivity with exactly
     * FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP and that isLogin is true.
     */
    private static void assertLoggedIn(Activity_Login login) throws Exception {
        TestSupport.waitFor("the login", login::isFinishing);
        // getNextStartedActivity removes the Intent from the shadow's record, so a started screen
        // is checked once.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
        assertTrue(login.settings.getBoolean("isLogin", false));
    }

    /** Builds the screen that the given one started last, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consuming the Intent here means a later call to next sees only screens started after
        // this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are ready to be clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
