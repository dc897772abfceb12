/*
 * Base of the page screens: onCreate inflates the layout, turns on JavaScript and DOM storage,
 * drives the progress bar and wires the back and close buttons. A subclass that implements
 * WebViewJS.Pay has itself exposed to page scripts. setProgressEnable lets a subclass keep the bar
 * hidden, and setTitle also fills the title bar.
 */
package com.valrovan.official.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrovan.official.common.WebViewJS;

/**
 * A page screen: title bar with back and close, a progress bar and the web view. A screen that
 * takes the pay page's calls gets them under the name valrovanPay.
 */
public class BaseWebViewActivity extends BaseActivity {
    protected WebView mWebView;
    private ProgressBar mProgressBar;
    private boolean mProgressEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_ovs_webview"));
        mWebView = findViewById(id("ln_ovs_webview_webview"));
        mProgressBar = findViewById(id("ln_ovs_webview_progress"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar shows only while progress is below 100 and the screen has not turned it
                // off; once it is off, progress events keep it hidden.
                mProgressBar.setVisibility(mProgressEnable && newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // The check is on this, so only a subclass that implements Pay is added as the interface.
        if (this instanceof WebViewJS.Pay) {
            mWebView.addJavascriptInterface(this, "valrovanPay");
        }
        // The back button steps through page history first; the close button always leaves through
        // onBackPressed.
        findViewById(id("ln_ovs_webview_back_ibtn")).setOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                onBackPressed();
            }
        });
        findViewById(id("ln_ovs_webview_close_ibtn")).setOnClickListener(v -> onBackPressed());
    }

    protected void setProgressEnable(boolean enable) {
        mProgressEnable = enable;
        // Turning it on shows the bar at once, even on a finished page; the next progress event
        // decides again.
        mProgressBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ((TextView) findViewById(id("ln_ovs_webview_title_txt"))).setText(title);
    }
}
