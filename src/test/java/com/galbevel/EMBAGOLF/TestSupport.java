package com.galbevel.EMBAGOLF;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galbevel.EMBAGOLF.Login.Activity_Login;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: the stand-in server, waiting on replies, and the WebView's script host. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts a stand-in server with fresh seed data and points the app at it; configures the image
     * loader as MainActivity does before any screen opens.
     */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        Tools.mailurl = server.url();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        return server;
    }

    /** Types the account and password on a new login screen, taps login and plays test.html's script. */
    public static Activity_Login startLogin(String mobile, String password) throws Exception {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.loginAccountEt)).setText(mobile);
        ((EditText) login.findViewById(R.id.loginPwdEt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        Field web01 = Activity_Login.class.getDeclaredField("web01");
        web01.setAccessible(true);
        runPageScript((WebView) web01.get(login));
        return login;
    }

    /**
     * Logs a member in as the app does and waits until the screen closes, which it does once the
     * whole member is stored.
     */
    public static Activity_Login logIn(String mobile, String password) throws Exception {
        final Activity_Login login = startLogin(mobile, password);
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() && login.settings.getBoolean("isLogin", false);
            }
        });
        return login;
    }

    /** Runs the paused main looper until the condition holds; replies come on OkHttp's threads. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Plays the WebView's part that Robolectric lacks: finishes the page that the screen loaded
     * (test.html), then runs the javascript: URL that its WebViewClient loads, with test.html's
     * script, in Rhino, calling the interface object that the screen registered as ExtObj.
     */
    public static void runPageScript(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        // As in a WebView, the javascript: URL is percent-decoded before it runs.
        String js = Uri.decode(shadow.getLastLoadedUrl().substring("javascript:".length()));
        String html = new String(Files.readAllBytes(Paths.get("src/main/assets/test.html")), StandardCharsets.UTF_8);
        String script = html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>"));
        final Object bridge = shadow.getJavascriptInterface("ExtObj");
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "window", scope);
            ScriptableObject.putProperty(scope, "btoa", new BaseFunction() {
                @Override
                public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
                    return Base64.getEncoder().encodeToString(Context.toString(args[0]).getBytes(StandardCharsets.ISO_8859_1));
                }
            });
            Scriptable extObj = cx.newObject(scope);
            for (final Method method : bridge.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    ScriptableObject.putProperty(extObj, method.getName(), new BaseFunction() {
                        @Override
                        public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
                            try {
                                return method.invoke(bridge, Context.toString(args[0]));
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
            ScriptableObject.putProperty(scope, "ExtObj", extObj);
            cx.evaluateString(scope, script, "test.html", 1, null);
            cx.evaluateString(scope, js, "javascript", 1, null);
        } finally {
            Context.exit();
        }
    }
}
