/*
 * Runs the app end to end under Robolectric. It starts the StubServer from TestSupport, points
 * baseActivity.stesd at localhost and builds MainActivity through its full setup, then polls until
 * the banner and news list have children and the first slide has a drawable. It then renders the
 * decor view into a bitmap, saves it as target/start-screen.png and prints each visible text by
 * walking the view tree with print. The server is stopped in finally, so a failure or timeout in
 * waitFor still stops it.
 */
package com.galbevel.EMBAGOLF;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (not a test: run it with the README's start command). It starts the stand-in
 * web back end, points the app's settings at this machine, launches MainActivity as the launcher
 * would, waits until the home tab has loaded, writes a PNG of the screen and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.startServer();
        // Set before MainActivity is built, because code that reads this field when it is created,
        // such as ReConnectService.onCreate, keeps whatever value it finds then.
        baseActivity.stesd = "localhost";
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final Banner banner = (Banner) activity.findViewById(R.id.banner);
            final ListView news = (ListView) activity.findViewById(R.id.newsListView);
            TestSupport.waitFor("the home tab and its first pictures", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // All three conditions must hold: the lists only get children once data has
                    // arrived, and the drawable check also waits for the first banner picture to
                    // finish loading.
                    return banner.getChildCount() > 0 && news.getChildCount() > 0
                            && ((ImageView) banner.getChildAt(0)).getDrawable() != null;
                }
            });

            View screen = activity.getWindow().getDecorView();
            // The qualifier's 360 by 640 dp at hdpi (1.5x) gives 540 by 960 pixels for a
            // full-screen window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            // The result of mkdirs is ignored, since it also returns false when the directory
            // already exists.
            png.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            System.out.println("Screen written to " + png.getAbsolutePath() + " (banner: " + banner.getChildCount() + " slides)");
            System.out.println("The screen shows:");
            print(screen);
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk in child order, so texts print in hierarchy order. An INVISIBLE or GONE
     * view is skipped together with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // A WebView has no TextView text, so the shadow's last loadDataWithBaseURL HTML is
            // printed with its tags stripped, for example "<p>Hi</p>" becomes "Hi".
            System.out.println("  " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", "").trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
