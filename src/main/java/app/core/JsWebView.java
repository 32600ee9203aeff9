package app.core;

import android.webkit.WebView;

/** Wraps a web view and makes sure JavaScript is enabled on it. */
public final class JsWebView extends WebViewBase {

  public JsWebView(String tag, WebView webView) {
    super(tag);
    // Enables JavaScript only when it is off, before setupWebView receives the view.
    if (!webView.getSettings().getJavaScriptEnabled()) {
      webView.getSettings().setJavaScriptEnabled(true);
    }
    setupWebView(webView);
  }
}
