/*
 * Holds the target web view and a callback name so native code can answer a bridge call.
 * setupWebview must run before either postCallback, and the form without a name uses the one from
 * setCallbackFuncName.
 */
package com.valrovan.sdk.jsbridge.logic;

import com.valrovan.sdk.jsbridge.view.OverSeaWebView;

/**
 * Tool classes for simpler web calls to js
 */


public class CallJsHandler {
	
	private OverSeaWebView mWebView;
	private String mCallbackFuncName;
	
	public void setupWebview(OverSeaWebView webview) {
		mWebView = webview;
	}
	
	public void setCallbackFuncName(String funcName) {
		mCallbackFuncName = funcName;
	}
	
	public void postCallback(int state, String... strings) {
		mWebView.post(mCallbackFuncName, state, strings);
	}
	
	public void postCallback(String funcName, int state, String... strings) {
		mWebView.post(funcName, state, strings);
	}
}
