/*
 * Shows a single floating view, built from a URL, an SDK API adapter and a file-chooser manager,
 * as a window anchored to the start edge and centred vertically. A process-wide singleton holds
 * the view and a red-dot flag. showOverseaFloatView detaches any earlier view and builds new
 * params and a new view. Then, on the UI thread, it adds the view, starts its auto-hide and
 * reapplies the saved red-dot state. showRedDot may be called before any view exists; the flag is
 * kept and applied when one is shown.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrovan.official.view.OverseaFloatView;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;

public class OverseaFloatManager {

    private static OverseaFloatManager sInstance;
    private OverseaFloatView mOverseaFloatView;
    /**
     * Last red-dot state requested; it outlives view replacement, so each new view starts with it.
     */
    private boolean mIsShowRedDot;

    private OverseaFloatManager() {
    }

    public static synchronized OverseaFloatManager getInstance() {
        if (sInstance == null) {
            sInstance = new OverseaFloatManager();
        }
        return sInstance;
    }

    public void showOverseaFloatView(final Activity activity, final String url,
                                     final BaseSdkApiAdapter sdkApiAdapter,
                                     final ChooseFileManager chooseFileManager) {
        try {
            // A removal failure for a view that is no longer attached is logged and ignored, so a
            // fresh view can still be shown.
            if(mOverseaFloatView != null){
                activity.getWindowManager().removeView(mOverseaFloatView);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Same flags as the login banner: touches and keys outside the view pass through to the
        // activity.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.gravity = Gravity.START| Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = 1;
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Assigned before the UI-thread post, so a showRedDot call in between reaches this new
        // view.
        mOverseaFloatView = new OverseaFloatView(activity, params, url, sdkApiAdapter, chooseFileManager);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindowManager().addView(mOverseaFloatView, params);
                mOverseaFloatView.autoHide();
                // Reapplies the stored flag, because this view is new and has not seen earlier
                // showRedDot calls.
                showRedDot(mIsShowRedDot);
            }
        });
    }

    public void showRedDot(boolean isShow) {
        mIsShowRedDot = isShow;
        if (mOverseaFloatView != null) {
            mOverseaFloatView.showOrHideRedDot(isShow);
        }
    }

    public void removeOverseaFloatView(final Activity activity){
        try {
            // If the view is already detached, IllegalArgumentException is logged and ignored; the
            // field keeps the view.
            activity.getWindowManager().removeView(mOverseaFloatView);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * The red-dot flag belongs to the dropped instance, so a later getInstance starts with it off.
     */
    public void destroy(){
        mOverseaFloatView = null;
        sInstance = null;
    }

    public OverseaFloatView getOverseaFloatView() {
        // Delegates to the view's own getOverseaFloatView, so a view must have been shown first.
        return mOverseaFloatView.getOverseaFloatView();
    }
}
