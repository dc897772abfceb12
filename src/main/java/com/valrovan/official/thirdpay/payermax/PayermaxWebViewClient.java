package com.valrovan.official.thirdpay.payermax;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The PayerMax pay page's client: web links stay in the page, any other scheme (a wallet or bank
 * app) is handed to the app that takes it.
 */
public class PayermaxWebViewClient extends WebViewClient {
    protected final Activity mActivity;
    protected final WebView mWebView;

    public PayermaxWebViewClient(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        }
        return true;
    }
}
