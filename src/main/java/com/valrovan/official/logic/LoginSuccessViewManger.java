/*
 * Shows one login-success banner at a time as its own window, added through the activity's
 * WindowManager and held in a process-wide singleton. showLoginSuccessView first removes any
 * banner still held and builds top-centred, wrap-content layout params. It then picks the new or
 * old view class through UiRouteManager.shouldUseNewUI and adds the view on the UI thread.
 * removeLoginSuccessView detaches the held view and calls its destroyTask. destroy drops both the
 * view and the singleton, so the next getInstance builds a fresh manager.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.view.BaseLoginSuccessView;
import com.valrovan.official.view.LoginSuccessNewView;
import com.valrovan.official.view.LoginSuccessView;
import com.valrovan.official.vo.UserBean;

public class LoginSuccessViewManger {
    /**
     * Created lazily by getInstance and cleared by destroy.
     */
    private static LoginSuccessViewManger sInstance;

    /**
     * Not cleared by removeLoginSuccessView; only replaced in showLoginSuccessView or nulled by
     * destroy.
     */
    private BaseLoginSuccessView mLoginSuccessView;

    private LoginSuccessViewManger() {
    }

    public static synchronized LoginSuccessViewManger getInstance() {
        if (sInstance == null) {
            sInstance = new LoginSuccessViewManger();
        }
        return sInstance;
    }

    public void showLoginSuccessView(final Activity activity, final UserBean userBean,
                                     final boolean isBind, long waitTime, LoginSuccessView.Listener listener){
        // Replaces rather than stacks: the previous view is detached and its task destroyed before
        // the new one is built.
        if(mLoginSuccessView != null){
            removeLoginSuccessView(activity);
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // NOT_TOUCH_MODAL with NOT_FOCUSABLE lets outside touches and key input reach the activity
        // underneath, while WATCH_OUTSIDE_TOUCH still sends ACTION_OUTSIDE events to the banner.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = 1;
        params.windowAnimations = ResourcesUtil.get().getStyle("ln_ovs_style_window_login_success_top_dialog");
        // Also puts the host activity window into fullscreen, matching the banner's
        // FLAG_FULLSCREEN.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Computed once, so the view class chosen here and the vertical offset applied in the
        // runnable always agree.
        final boolean useNew = UiRouteManager.shouldUseNewUI(activity);
        if (useNew) {
            mLoginSuccessView = new LoginSuccessNewView(activity, userBean, isBind, waitTime, params, listener);
        } else {
            mLoginSuccessView = new LoginSuccessView(activity, userBean, isBind, waitTime, params, listener);
        }

        // The view and params are built on the calling thread; only the offset and addView run on
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (useNew) {
                    // Only the new view is pushed down from the top edge: 10% of screen height in
                    // landscape, 12% otherwise. For example, a 1080-pixel-high landscape screen
                    // gives y = 108, and a 2400-pixel-high portrait screen gives y = 288.
                    int currentOrientation = activity.getResources().getConfiguration().orientation;
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params.y = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.1);
                    } else {
                        params.y = (int) (activity.getResources().getDisplayMetrics()
                                .heightPixels * 0.12);
                    }
                }
                activity.getWindowManager().addView(mLoginSuccessView, params);
            }
        });
    }

    public void removeLoginSuccessView(final Activity activity) {
        try {
            // With nothing held there is nothing to remove.
            if (mLoginSuccessView == null) {
                return;
            }
            activity.getWindowManager().removeView(mLoginSuccessView);
            mLoginSuccessView.destroyTask();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not detach a view that is still attached; removeLoginSuccessView does that.
     */
    public void destroy() {
        mLoginSuccessView = null;
        sInstance = null;
    }
}
