/*
 * Loads the URL passed in the starting intent into an OverSeaWebView shown over the game, with the
 * JS bridge adapter registered on it for as long as the screen lives. onCreate wires the close
 * button, the bridge and the progress bar, then loads the page. onDestroy unregisters the adapter
 * before destroying the view, and Back walks the page history before it closes the screen.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valrovan.official.jsbridge.logic.HwLnSdkJsApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.jsbridge.view.OverSeaWebView;

/**
 * A web page over the game, with its loading bar and a close button.
 */
public class FloatWebViewActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    private OverSeaWebView mWebView;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, FloatWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_fusion_float_webview"));
        final ProgressBar progressBar = (ProgressBar) findViewById(id("ln_fusion_webview_progress"));
        findViewById(id("layout_fusion_webview_img_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (OverSeaWebView) findViewById(id("ln_fusion_webview"));
        // Registered before loadUrl, so the bridge is already in place when the page starts
        // loading.
        RxUtil.get().register(mWebView, HwLnSdkJsApiAdapter.getInstance(this));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100 and comes back when a later load reports less.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while there is history; only on the first page does it
        // close the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same getInstance(this) call as onCreate, so the adapter that was registered is
        // the one removed.
        RxUtil.get().unregister(HwLnSdkJsApiAdapter.getInstance(this));
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
