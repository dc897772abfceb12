package com.valrovan.sdk.jsbridge.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrovan.sdk.jsbridge.dto.CallJsRequest;
import com.valrovan.sdk.jsbridge.reactive.WebViewJavaScriptFunctionImpl;
import com.valrovan.sdk.util.LogUtil;

/**
 * Custom WebView
 */

public class OverSeaWebView extends WebView {

	private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        	
        	Log.d("onJsConfirm", "arg1:" + url + "arg2:" + message);
        	
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
    };
	
	public OverSeaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
        
		/**
		 * Rewrite WebViewClient
		 */
        WebViewClient client = new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                
                return super.shouldInterceptRequest(view, request);
            }

            /**
             * 有些请求需要导向另外一个app
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

             // Log output to facilitate locating web APP questions during debugging
                LogUtil.Info.i("shouldOverrideUrlLoading", "url:" + url);
                if (url.startsWith("intent://")) { // Calling external apps
                    try {
                        Intent intent;
                        // Intent starts with the intent scheme protocol parsing method
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // Launch the intent
                        if (isIntentAvailable(context, intent)) {
                            // When the app exists, jump to the app
                            context.startActivity(intent);
                        } else {
                            // No app, jump app store - > download app
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            LogUtil.Info.w("OverSeaWebView", "应用不存在，跳转商店下载:" + fallbackUrl);
                            if (fallbackUrl != null) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.Info.e("OverSeaWebView", " Failed to parse intent URL:" + e.getMessage());
                        Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                    }

                    // Intercept webview to handle it
                    return true;
                } else if (url.startsWith("https") || url.startsWith("http")) {
                    if (isPageHost(webView, url)) {
                        webView.loadUrl(url);
                    } else {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
        };
    
        this.setWebViewClient(client);
        this.setWebChromeClient(chromeClient);
        
        initWebViewSettings();
        
        this.addJavascriptInterface(new WebViewJavaScriptFunctionImpl(), "valrovanJS");
	}
	
	/**
     * Initialize WebView Setting Parameters
     */
    private void initWebViewSettings() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    
    /**
     * Invoking webview's js callback should use the following method
     * 
     * @param funcName
     * @param status
     * @param params
     */
    public void post(String funcName, int status, String... params) {
    	CallJsRequest entity = new CallJsRequest();
    	entity.setStatus(status);
    	entity.setFuncName(funcName);
    	entity.setParams(params);
    	post(entity);
    }
    
    public void post(CallJsRequest request) {
    	// Requires a unified call to js callback function name, name may be sl_01, also may be sl_02 無法預估，所以要用統一名稱去做 callback
    	String url = String.format("javascript:%s(%s);", "shareCallBack", new Gson().toJson(request));
    	// The bridge may call this on its own thread; WebView methods must run on the UI thread
    	this.post(() -> this.loadUrl(url));
    }
    
    
    /**
     * Whether a link goes to the current page's host: only such links load in place, where the
     * bridge answers them; links to other hosts open in the browser.
     */
    public static boolean isPageHost(WebView view, String url) {
        return TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost());
    }

    /**
     * Judge whether APP exists
     *
     * @param context context
     * @param intent  Jump Intent
     * @return App is present
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
    
}
