/*
 * Shows in a WebView the page whose address comes in the "url" extra. Links inside the page open
 * in the same view. Each page title the WebView reports is copied into the action bar title.
 */
package com.sydelix.yilai.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sydelix.yilai.R;

/**
 * 显示网页（extra "url"）
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Declared final so the anonymous WebChromeClient below can update it whenever a page
        // reports its title.
        final TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        WebView web_view = (WebView) findViewById(R.id.web_view);
        // 页面内的链接仍在本页面打开
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                action_bar_title.setText(title);
            }
        });
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }
}
