/*
 * Shows one web page full screen under a title. Both come from preference keys that the opening
 * screen commits just before it starts this activity: "fcmtitle" for the title and "fcmmsg" for
 * the address.
 */
package com.galbevel.EMBAGOLF.Home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

public class Activity_News_Web extends baseActivity {
    WebView newsWebView;
    TextView textView;
    ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_web);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        // The back image only closes this screen, returning to whichever screen started it.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_News_Web.this.finish();
            }
        });

        textView = findViewById(R.id.textView);
        newsWebView = findViewById(R.id.newsWebView);
        // Script and DOM storage are enabled for pages that build their content with JavaScript.
        newsWebView.getSettings().setJavaScriptEnabled(true);
        newsWebView.getSettings().setDomStorageEnabled(true);
        newsWebView.getSettings().setDatabaseEnabled(true);
        newsWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Together with overview mode, lays the page out at its own declared width and zooms it
        // out to fit the screen.
        newsWebView.getSettings().setUseWideViewPort(true);
        newsWebView.getSettings().setLoadWithOverviewMode(true);

        textView.setText(settings.getString("fcmtitle",""));
        // Loads whatever address is stored, so the caller must commit it before starting this
        // activity.
        newsWebView.loadUrl(settings.getString("fcmmsg",""));

    }
}
