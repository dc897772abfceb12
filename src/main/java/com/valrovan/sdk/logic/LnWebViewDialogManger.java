/*
 * Keeps at most one web view dialog open at a time and ties a bridge adapter to its web view
 * through RxUtil. showLnWebView tears down any earlier dialog and then creates a new one. The new
 * dialog's show listener installs the file-choosing chrome client and registers the adapter, and
 * its dismiss listener unregisters the adapter. reRegister swaps the adapter on a dialog that is
 * showing, and dismissLnWebView closes the current dialog.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.DialogInterface;

import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.filechoose.ReWebChromeClient;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.view.LnWebViewDialog;

public class LnWebViewDialogManger {

    /**
     * The dialog this manager currently owns; null when none has been opened or after
     * dismissLnWebView.
     */
    private LnWebViewDialog mLnWebViewDialog;
    /**
     * Adapter last registered for the current dialog's web view; the dismiss listener sets it back
     * to null.
     */
    private BaseSdkApiAdapter mBaseSdkApiAdapter;

    private static LnWebViewDialogManger INSTANCE;

    /**
     * 获取单例引用
     */
    public synchronized static LnWebViewDialogManger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LnWebViewDialogManger();
        }
        return INSTANCE;
    }


    public void showLnWebView(Activity activity, final BaseSdkApiAdapter baseSdkApiAdapter, final ChooseFileManager chooseFileManager,
                              String url, String isVerticalOpen) {
        if (mLnWebViewDialog != null) {
            // The listener is removed first so that closing the old dialog does not run its
            // onDismiss, which would clear mBaseSdkApiAdapter; the unregister is done directly on
            // the next line instead.
            mLnWebViewDialog.setOnDismissListener(null);
            if (mBaseSdkApiAdapter != null) {
                RxUtil.get().unregister(mBaseSdkApiAdapter);
            }
            mLnWebViewDialog.cancel();
            mLnWebViewDialog.dismiss();
            mLnWebViewDialog = null;
        }

        mBaseSdkApiAdapter = baseSdkApiAdapter;
        mLnWebViewDialog = new LnWebViewDialog(activity, url, isVerticalOpen);
        mLnWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RxUtil.get().unregister(mBaseSdkApiAdapter);
                mBaseSdkApiAdapter = null;

            }
        });
        mLnWebViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mLnWebViewDialog.getWebView().setWebChromeClient(new ReWebChromeClient(chooseFileManager));
                // Registration happens in onShow, so the adapter is bound to the web view only
                // once the dialog has been shown.
                RxUtil.get().register(mLnWebViewDialog.getWebView(), baseSdkApiAdapter);
            }
        });
        mLnWebViewDialog.show();
    }

    public LnWebViewDialog getmLnWebViewDialog(){
        return mLnWebViewDialog;
    }

    public void dismissLnWebView() {

        // The dismiss listener stays attached here, so dismissing runs onDismiss, which
        // unregisters the adapter and clears mBaseSdkApiAdapter.
        if (mLnWebViewDialog != null) {
            mLnWebViewDialog.cancel();
            mLnWebViewDialog.dismiss();
            mLnWebViewDialog = null;
        }

    }

    public void reRegister(Activity activity, BaseSdkApiAdapter baseSdkApiAdapter) {
        if (mLnWebViewDialog != null && mLnWebViewDialog.isShowing()) {
            // Every registration is dropped, not only the stored adapter, before the new adapter
            // is bound to the same web view; nothing happens when no dialog is showing.
            RxUtil.get().unregisterAll();
            mBaseSdkApiAdapter = baseSdkApiAdapter;
            RxUtil.get().register(mLnWebViewDialog.getWebView(), baseSdkApiAdapter);
        }
    }
}
