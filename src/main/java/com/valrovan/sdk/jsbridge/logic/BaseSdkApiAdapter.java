/*
 * Base for bridge adapters: it keeps the hosting Activity, and it exposes an annotated openUrl
 * that the JavaScript bridge can reach by method name.
 */
package com.valrovan.sdk.jsbridge.logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;

/**
 * ValroVan SDK Bridge Basics
 */
public class BaseSdkApiAdapter {
	protected static final String TAG = "js.method";
	protected Activity mActivity;
	
	  public BaseSdkApiAdapter(Activity activity) {
	        mActivity = activity;

	    }
	  
	  /**
	     * Open your browser
	     * @param url Browser open link
	     */
	    @ValroVanJavascriptInterface
	    public void openUrl(String url) {
	        // With ACTION_VIEW, the system picks the app that handles the parsed URI, and the
	        // stored Activity launches it.
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        mActivity.startActivity(intent);

	    }
}
