/*
 * Shows the user guide in a WebView that is created in code and used as the whole content view.
 * The WebViewClient keeps followed links inside this view, and the back key walks the WebView's
 * history before it closes the screen.
 */
package com.garteno.barometerplus.view.impl;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.garteno.barometerplus.R;

import app.core.StringDecoder;

/** The user guide: a web page (its address from StringDecoder.getUserGuideUrl()) in a WebView. */
public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.nav_user_guide);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = StringDecoder.getUserGuideUrl();
        // An empty address leaves the view blank.
        if (!url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
