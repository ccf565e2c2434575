/*
 * Loads the sponsor list from the stub server, taps its second entry and follows the started
 * intent into the sponsor detail screen. The test checks the detail screen's names, its HTML
 * description and the replacement of its placeholder picture. It then checks the intents its web,
 * phone, mail and map rows start, in that order.
 */
package com.galbevel.EMBAGOLF.Sponsor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SponsorTest {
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
    public void listTapOpensTheSponsorWhoseRowsStartIntents() throws Exception {
        final Activity_Sponsor_list list = Robolectric.buildActivity(Activity_Sponsor_list.class).setup().get();
        // The wait needs more than one item, and the next line then demands exactly three.
        TestSupport.waitFor("the sponsors", new Callable<Boolean>() {
            public Boolean call() {
                return list.myGridView.getCount() > 1;
            }
        });
        assertEquals(3, list.myGridView.getCount());
        // The adapter builds the row for position 1 so its name can be checked. The same row is
        // then passed to performItemClick with position 1 and id 0.
        View row = list.adapter_sponsor_list.getView(1, null, list.myGridView);
        assertEquals("青山建設", ((TextView) row.findViewById(R.id.textView55)).getText().toString());
        list.myGridView.performItemClick(row, 1, 0);
        Intent it = shadowOf(list).getNextStartedActivity();
        assertEquals(Activity_Sponsor.class.getName(), it.getComponent().getClassName());
        // The tap stores the chosen sponsor's id in the list's settings, and position 1 gives "2".
        assertEquals("2", list.settings.getString("SPONSOR_SIDNO", ""));

        final Activity_Sponsor sponsor = Robolectric.buildActivity(Activity_Sponsor.class, it).setup().get();
        // The drawable is captured before loading finishes, so the later wait can tell when the
        // image loader has replaced it.
        final Drawable placeholder = sponsor.picImg.getDrawable();
        TestSupport.waitFor("the sponsor", new Callable<Boolean>() {
            public Boolean call() {
                return sponsor.companyTv.getText().length() > 0;
            }
        });
        TestSupport.waitFor("its picture", new Callable<Boolean>() {
            public Boolean call() {
                return sponsor.picImg.getDrawable() != placeholder;
            }
        });
        assertEquals("青山建設", sponsor.companyTv.getText().toString());
        assertEquals("Green Hill Construction", sponsor.company_engTv.getText().toString());
        // ShadowWebView records the last loadDataWithBaseURL call, and data is the raw HTML the
        // screen passed.
        assertEquals("<p>青山建設，用心築家。</p>", shadowOf(sponsor.contextWebView).getLastLoadDataWithBaseURL().data);

        sponsor.relativeLayout27.performClick();
        Intent web = shadowOf(sponsor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/greenhill", web.getDataString());
        sponsor.relativeLayout28.performClick();
        assertEquals("tel:03-555-0002", shadowOf(sponsor).getNextStartedActivity().getDataString());
        sponsor.relativeLayout29.performClick();
        // The mail row starts a chooser, and the actual send intent sits in its EXTRA_INTENT
        // extra.
        Intent mail = shadowOf(sponsor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        sponsor.relativeLayout31.performClick();
        Intent map = shadowOf(sponsor).getNextStartedActivity();
        // The map row queries by the percent-encoded address with a 0,0 geo point.
        assertEquals("geo:0,0?q=" + Uri.encode("新竹市東區光復路二段 2 號"), map.getDataString());
    }
}
