/*
 * A WebChromeClient that logs page progress and JavaScript dialogs and passes file-chooser
 * requests and alert messages to a WebChromeClientCallBack, such as ChooseFileManager. Older
 * WebView versions call the openFileChooser overloads with a single-Uri callback, while newer ones
 * call onShowFileChooser with a Uri-array callback. The callback decides what to show and must
 * later answer the ValueCallback it receives.
 */
package com.valrovan.sdk.jsbridge.filechoose;

import android.net.Uri;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ReWebChromeClient extends WebChromeClient {

    private static final String TAG = "ReWebChromeClient";

    /**
     * Must be non-null, because every forwarding method calls it without a check.
     */
    private final WebChromeClientCallBack mWebChromeClientCallBack;

    public interface WebChromeClientCallBack {

        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);

        void onJsAlert(String message);
    }

    public ReWebChromeClient(WebChromeClientCallBack callBack) {
        mWebChromeClientCallBack = callBack;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Log.i(TAG, "newProgress: " + newProgress);
        super.onProgressChanged(view, newProgress);
    }

    // Legacy WebView file chooser hooks
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // These overloads carry no @Override because they are not part of the public
        // WebChromeClient API; older WebView versions find them by name.
        mWebChromeClientCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    /**
     * The one-argument form passes an empty accept type, and the three-argument form below drops
     * capture.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mWebChromeClientCallBack.openFileChooserCallBack(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mWebChromeClientCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.i(TAG, "onShowFileChooser");
        // Accept types are only logged here; the callback still receives the full
        // FileChooserParams.
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        Log.i(TAG, "size: " + acceptTypes.length);
        for (String type : acceptTypes) {
            Log.i(TAG, "type: " + type);
        }
        // The callback's return value goes back to WebView, where true means filePathCallback will
        // be answered later.
        return mWebChromeClientCallBack.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsAlert");
        // Cancelling the JsResult first lets the page's alert() return at once. Returning true
        // keeps WebView from showing its default dialog.
        result.cancel();
        mWebChromeClientCallBack.onJsAlert(message);
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsConfirm");
        // Confirm dialogs keep WebView's default handling and are only logged.
        return super.onJsConfirm(view, url, message, result);
    }
}
