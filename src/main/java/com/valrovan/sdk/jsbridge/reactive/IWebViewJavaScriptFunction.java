package com.valrovan.sdk.jsbridge.reactive;

/**
 * What a page calls on the object the WebView exposes as "valrovanJS".
 */
public interface IWebViewJavaScriptFunction {

    void onNativeMethods(String json);
}
