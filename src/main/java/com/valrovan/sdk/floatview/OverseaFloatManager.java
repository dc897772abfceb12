/*
 * Drives the in-game floating button and the web panel it opens. getFloatLink asks the server for
 * a panel URL; only a non-empty URL leads to the button being added to the activity's window one
 * second later. Tapping the button opens OverseaWebViewDialog on that URL, with the JS bridge
 * registered to apiAdapter while the dialog exists. The singleton holds at most one
 * OverseaFloatView at a time, plus a red-dot flag so a button created later shows the last
 * requested state. destroy cancels any pending delayed show and detaches the view.
 */
package com.valrovan.sdk.floatview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.FloatLinkResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.filechoose.ReWebChromeClient;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.jsbridge.view.OverSeaWebView;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class OverseaFloatManager {

    private static final String TAG = "OverseaFloatManager";

    private static OverseaFloatManager INSTANCE;

    /**
     * The single current button; replaced on each showOverseaFloatView and set to null by destroy.
     */
    private OverseaFloatView mOverseaFloatView;
    /**
     * Kept apart from the view so showRedDot can be called before any button exists.
     */
    private boolean mIsShowRedDot;
    /**
     * Main-looper handler; its pending runnables are what destroy cancels.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private OverseaFloatManager() {
    }

    public static synchronized OverseaFloatManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OverseaFloatManager();
        }

        return INSTANCE;
    }


    public void getFloatLink(Activity activity,Object apiAdapter,ChooseFileManager chooseFileManager) {
        OkHttpAsyncTask<FloatLinkResponse> task = new OkHttpAsyncTask<FloatLinkResponse>(new IResponse<FloatLinkResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(final FloatLinkResponse response) {

                // A missing response, a missing data object or an empty uc_url means no button is
                // shown at all.
                if (response==null||response.data==null||response.data.getUc_url()==null||response.data.getUc_url().isEmpty())
                    return;
                // Shows the button 1000 ms after the response, on the main thread, unless the
                // activity is finishing or destroyed by then.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        showOverseaFloatView(activity);
                        if(mOverseaFloatView!=null){
                            mOverseaFloatView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // show_float_type is turned into text, e.g. 1 becomes "1",
                                    // which OverseaWebViewDialog treats as full height in
                                    // portrait.
                                    showOverseaWebView(activity,response.data.getUc_url(),String.valueOf(response.data.getShow_float_type()),apiAdapter,chooseFileManager);
                                }
                            });
                        }
                    }
                },1000);
            }

            @Override
            public void onError(ValroVanFusionException e) {

            }
        }, FloatLinkResponse.class,activity);

        task.setCancelAble(false);
        task.execute(NetMsgHandler.createFloatLinkRequest());
    }

    public void showOverseaFloatView(final Activity activity) {
        try {
            // Removing the previous button first keeps a single button on screen when this runs
            // again. WindowManager throws IllegalArgumentException if that view is no longer
            // attached, and that exception is ignored.
            if (mOverseaFloatView != null) {
                activity.getWindowManager().removeView(mOverseaFloatView);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION ties the button to this activity's window. NOT_FOCUSABLE keeps key
        // focus with the game, and NOT_TOUCH_MODAL passes touches outside the button to the
        // windows behind.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // With START|CENTER_VERTICAL gravity, x is measured from the left edge and y from the
        // vertical centre, which is why OverseaFloatView subtracts half the screen height when
        // dragging.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;

        // Also forces the activity itself into fullscreen, hiding its status bar.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mOverseaFloatView = new OverseaFloatView(activity, params);

        // addView runs on the UI thread, and the auto-hide timer and red-dot state are applied
        // only after the view is attached.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindowManager().addView(mOverseaFloatView, params);
                mOverseaFloatView.autoHide();
                showRedDot(mIsShowRedDot);
            }
        });
    }

    /**
     * Bridge registration happens in bindViewListener, which the dialog calls from onCreate before
     * the URL loads. It is undone on dismiss, so apiAdapter stays bound only for the dialog's
     * lifetime.
     */
    public void showOverseaWebView(Activity activity, final String url, String type, final Object apiAdapter, final ChooseFileManager chooseFileManager){
       OverseaWebViewDialog dialog = new OverseaWebViewDialog(activity, url, type).setCancel(true)
                .setWebChromeClient(new ReWebChromeClient(chooseFileManager))
                .setDialogViewListener(new OverseaWebViewDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(OverseaWebViewDialog overseaDialog, OverSeaWebView overSeaWebView) {
                        RxUtil.get().register(overSeaWebView,apiAdapter);
                        overSeaWebView.loadUrl(url);
                    }
                });
       dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
           @Override
           public void onDismiss(DialogInterface dialog) {
               RxUtil.get().unregister(apiAdapter);
           }
       });
       dialog.show();
    }

    /**
     * Can be called at any time: the state is applied now if a button exists, and otherwise when
     * the next one is shown.
     */
    public void showRedDot(boolean isShowRedDot) {
        mIsShowRedDot = isShowRedDot;

        if (mOverseaFloatView != null) {
            mOverseaFloatView.showOrHideRedDot(mIsShowRedDot);
        }
    }

    private void removeOverseaFloatView(Activity activity) {
        try {
            activity.getWindowManager().removeView(mOverseaFloatView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void destroy(Activity activity) {
        // Cancels a delayed show still pending from getFloatLink, so no button appears after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        removeOverseaFloatView(activity);

        if (mOverseaFloatView != null) {
            mOverseaFloatView.destroy();
        }
        mOverseaFloatView = null;
    }

    public OverseaFloatView getOverseaFloatView() {
        return mOverseaFloatView;
    }

}
