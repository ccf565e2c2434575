/*
 * Shows the member terms page from the server in a WebView, with a back image that closes the
 * screen.
 */
package com.galbevel.EMBAGOLF.Login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.Tools;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

/**
 * 會員條款：由註冊頁及系統設定的隱私條款開啟
 */
public class Activity_Provision extends baseActivity {
    ImageView backImg;
    WebView provisionWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provision);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        provisionWebView = findViewById(R.id.provisionWebView);
        provisionWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // A plain WebViewClient keeps pages the WebView navigates to inside this view instead of
        // handing them to an external browser; the UTF-8 default above only applies to pages that
        // declare no encoding of their own.
        provisionWebView.setWebViewClient(new WebViewClient());
        provisionWebView.loadUrl(Tools.mailurl + "/mobile/provision.asp");
    }
}
