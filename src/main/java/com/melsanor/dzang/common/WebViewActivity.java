/*
 * Loads the URL from the "click_url" extra into a WebView that fills the screen. It sets a plain
 * WebViewClient, so links that are followed open inside this view rather than in another app.
 */
package com.melsanor.dzang.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the web page named by the "click_url" extra; "from" names the page that opened it. */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String from = getIntent().getStringExtra("from");
        // Without "from" the activity keeps its default title.
        if (from != null) {
            setTitle(from);
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("click_url"));
    }
}
