/*
 * Entry point exposed to page JavaScript: Gson turns each JSON string into a CallNativeRequest,
 * and the shared RxUtil dispatches it to the registered listeners.
 */
package com.valrovan.sdk.jsbridge.reactive;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.valrovan.sdk.jsbridge.dto.CallNativeRequest;

/**
 * JS Native Interface Implementation Class SDK Implemented JavascriptInterface Interface
 *
 */

public class WebViewJavaScriptFunctionImpl implements IWebViewJavaScriptFunction {

	@Override
	@JavascriptInterface
	public void onNativeMethods(String json) {
		
		CallNativeRequest entity = new Gson().fromJson(json, CallNativeRequest.class);
		
		RxUtil.get().post(entity);

	}

}
