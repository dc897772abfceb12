/*
 * Fetches a rebate activity for a game role and, when the server marks it open, shows a floating
 * entry view in the calling activity's window at the left edge, roughly vertically centred. Data
 * flows from getRebateAct through the network callback and a 5-second main-thread delay into
 * showRebateViewByResponse, which builds the page URL and hands off to showRedbag. showRedbag
 * attaches the view invisibly, positions it after layout and only then makes it visible. One
 * process-wide instance holds the current float view and a main-looper handler. release and
 * destroy cancel pending posts and detach the view, and destroy also drops the singleton so the
 * next getInstance builds a fresh manager.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.NetworkImageLoader;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.vo.GameRoleBean;

import java.lang.ref.WeakReference;

public class RebateManager {

    private static final String TAG = "RebateManager";
    /**
     * The only float view this manager owns; showRedbag replaces it and release or destroy clear
     * it, and it is touched both from the caller's thread and from UI-thread runnables.
     */
    private RebateFloatView mRebateFloatView;
    /**
     * Set by getRebateAct and cleared by release and destroy.
     */
    private GameRoleBean mGameRoleBean;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile RebateManager sInstance;

    // 使用弱引用的静态Handler防止内存泄漏
    private SafeHandler mHandler = new SafeHandler(this);

    /**
     * Bound to the main looper, so delayed actions run on the UI thread whichever thread posted
     * them; the manager is held weakly so a queued message alone does not keep it reachable.
     */
    private static class SafeHandler extends Handler {
        private final WeakReference<RebateManager> managerRef;

        SafeHandler(RebateManager manager) {
            super(Looper.getMainLooper());
            managerRef = new WeakReference<>(manager);
        }

        RebateManager getManager() {
            return managerRef.get();
        }
    }

    private static final long WENJUAN_DELAY = 1 * 1000L;
    /**
     * Wait, in milliseconds, between a successful response and showing the float view.
     */
    private static final long REBATE_DELAY = 5 * 1000L;
    private static final long RAFFLE_DELAY = 3 * 1000L;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once created, and the second
     * check inside the lock stops two threads from each creating an instance.
     */
    public static RebateManager getInstance() {
        if (sInstance == null) {
            synchronized (RebateManager.class) {
                if (sInstance == null) {
                    sInstance = new RebateManager();
                }
            }
        }
        return sInstance;
    }

    private RebateManager() {
        // 私有构造函数确保单例
    }

    /**
     * The url is expected to already carry a query string, because showRebateViewByResponse
     * appends its parameters with "&" rather than "?".
     */
    public void getRebateAct(final Activity activity, final BaseSdkApiAdapter apiAdapter, final ChooseFileManager chooseFileManager,
                              final String url, GameRoleBean gameRoleBean) {
        // 1. 参数校验
        if (activity == null || gameRoleBean == null) {
            LogUtil.Info.e(TAG, "Activity或GameRoleBean为空，无法获取红包活动");
            return;
        }
        
        // 2. 保存角色数据
        this.mGameRoleBean = gameRoleBean;
        
        // 3. 设置回调并发起网络请求
        OkHttpAsyncTask<RebateActResponse> okHttpAsyncTask = new OkHttpAsyncTask<>(new IResponse<RebateActResponse>() {
            @Override
            public void onStart() {
                LogUtil.Info.i(TAG, "开始获取红包活动信息");
            }

            @Override
            public void onComplete(RebateActResponse response) {
                // A missing body aborts before rebate_tk is touched, so the previous token stays
                // in place.
                if (response == null || response.data == null) {
                    LogUtil.Info.e(TAG, "红包活动响应数据为空");
                    return;
                }
                
                // 4. 是否显示红包界面
                if ("1".equals(response.data.getOpen())) {
                    // Posted through the main-thread handler, so the view is built on the UI
                    // thread five seconds later unless release or destroy clears the queue first.
                    postSafeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRebateViewByResponse(activity, apiAdapter, chooseFileManager, url, response);
                        }
                    }, REBATE_DELAY);
                }
                
                // 5. 更新tk
                FusionSdkContext.rebate_tk = response.data.getTk();
            }

            @Override
            public void onError(ValroVanFusionException valroVanException) {
                LogUtil.Info.e(TAG, "获取红包活动失败: " + 
                    (valroVanException != null ? valroVanException.getMessage() : "未知错误"));
            }
        }, RebateActResponse.class, activity, false);
        
        okHttpAsyncTask.setCancelAble(false);
        okHttpAsyncTask.execute(NetMsgHandler.createRebateActRequest(gameRoleBean));
    }

    /**
     * If destroy has nulled the handler, the action is silently dropped; otherwise it runs only
     * while the weakly held manager is still reachable.
     */
    private void postSafeDelayed(final Runnable action, long delay) {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHandler.getManager() != null && action != null) {
                        action.run();
                    }
                }
            }, delay);
        }
    }

    /**
     * Pending posts are cancelled first so a delayed show cannot re-attach a view after it has
     * been removed here; every step catches its own failures so later steps still run.
     */
    public void release(Activity activity) {
        try {
            // 1. 清理Handler
            if (mHandler != null) {
                // A null token removes every pending callback and message on this handler.
                mHandler.removeCallbacksAndMessages(null);
                LogUtil.Info.i(TAG, "Handler消息已清理");
            }

            // 2. 移除并销毁悬浮窗
            if (mRebateFloatView != null && activity != null) {
                try {
                    WindowManager windowManager = activity.getWindowManager();
                    windowManager.removeView(mRebateFloatView);
                    LogUtil.Info.i(TAG, "悬浮窗已移除");
                } catch (IllegalArgumentException e) {
                    LogUtil.Info.w(TAG, "悬浮窗未添加到窗口管理器，无需移除");
                } catch (Exception e) {
                    LogUtil.Info.e(TAG, "移除悬浮窗失败: " + e.getMessage());
                }
                
                if (mRebateFloatView != null) {
                    mRebateFloatView.destroy();
                }
                mRebateFloatView = null;
            }

            // 3. 清理游戏角色数据
            mGameRoleBean = null;

            // 4. 释放图片加载资源
            try {
                NetworkImageLoader imageLoader = NetworkImageLoader.getInstance(activity);
                if (imageLoader != null) {
                    imageLoader.release();
                    LogUtil.Info.i(TAG, "NetworkImageLoader已释放");
                }
                ImageCacheManager.release();
                LogUtil.Info.i(TAG, "ImageCacheManager已释放");
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "释放相关单例时发生异常: " + e.getMessage());
            }

            LogUtil.Info.i(TAG, "RebateManger资源已释放");
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "释放资源时发生异常: " + e.getMessage());
        }
    }

    /**
     * 隐藏悬浮窗（不移除）
     */
    public void hideFloatView(Activity activity) {
        // Only visibility changes, so the window stays attached and showFloatView can bring it
        // back without re-adding it.
        if (mRebateFloatView != null && activity != null) {
            try {
                mRebateFloatView.setVisibility(View.GONE);
                LogUtil.Info.i(TAG, "悬浮窗已隐藏");
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "隐藏悬浮窗失败: " + e.getMessage());
            }
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatView(Activity activity) {
        if (mRebateFloatView != null && activity != null) {
            try {
                mRebateFloatView.setVisibility(View.VISIBLE);
                LogUtil.Info.i(TAG, "悬浮窗已显示");
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "显示悬浮窗失败: " + e.getMessage());
            }
        }
    }

    /**
     * 显示红包界面的核心功能: 构建URL显示红包
     */
    private void showRebateViewByResponse(Activity activity, BaseSdkApiAdapter apiAdapter, ChooseFileManager chooseFileManager,
                                         String url, RebateActResponse response) {
        if (activity == null || response == null || response.data == null) {
            LogUtil.Info.e(TAG, "显示红包悬浮窗-参数为空");
            return;
        }
        // 添加accessToken和tk等参数到URL
        url += "&fac=" + FusionSdkContext.initResult.getAccessToken() + "&tk=" + response.data.getTk()
                + "&time=" + System.currentTimeMillis() + "&is_vertical_open=" + response.data.getIs_vertical_open();

        showRedbag(activity, apiAdapter, chooseFileManager, url, response.data.getIs_vertical_open(), response.data.getFloatIcon());
        // This runs on the main thread (via the handler), so runOnUiThread inside showRedbag
        // executes immediately and the view is already added when auto-popup is checked here.
        handleAutoPopup(response);
    }

    /**
     * 显示红包悬浮窗
     */
    public void showRedbag(final Activity activity, BaseSdkApiAdapter apiAdapter, ChooseFileManager cfm,
                           final String url, String is_vertical_open, RebateActResponse.FloatIcon floatIcon) {
        // 1. 移除已有悬浮窗
        removeExistingFloatView(activity);

        // 2. 创建窗口参数
        final WindowManager.LayoutParams params = createFloatWindowParams();

        // 3. 创建新悬浮窗
        mRebateFloatView = new RebateFloatView(activity, apiAdapter, cfm, params, url, is_vertical_open, floatIcon);

        try {
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // posts it, so WindowManager is always called from the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 4. 将悬浮窗添加到窗口管理器
                    try{
                        WindowManager windowManager = activity.getWindowManager();
                        windowManager.addView(mRebateFloatView, params);
                        // INVISIBLE rather than GONE keeps the view in layout so it gets a real
                        // height for positioning, while hiding it at its initial top-left spot.
                        mRebateFloatView.setVisibility(View.INVISIBLE);
                        // 5. 计算并设置位置
                        mRebateFloatView.post(new Runnable() {
                            @Override
                            public void run() {
                                positionFloatView(activity, params);
                            }
                        });

                        // 6. 处理自动弹出
                        handleAutoPopup(null);
                    }catch (Exception e){
                        LogUtil.Info.e(TAG, "添加悬浮窗到窗口管理器失败: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "显示红包悬浮窗失败: " + e.getMessage());
        }
    }

    /**
     * 移除已有的悬浮窗
     */
    private void removeExistingFloatView(Activity activity) {
        if (mRebateFloatView != null && activity != null) {
            try {
                WindowManager windowManager = activity.getWindowManager();
                windowManager.removeView(mRebateFloatView);
                LogUtil.Info.i(TAG, "成功移除已存在的悬浮窗");
            } catch (IllegalArgumentException e) {
                // View未添加到窗口管理器，无需移除
                LogUtil.Info.w(TAG, "悬浮窗未添加到窗口管理器，无需移除");
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "移除悬浮窗失败: " + e.getMessage());
            }
        }
    }

    /**
     * 创建悬浮窗LayoutParams
     */
    private WindowManager.LayoutParams createFloatWindowParams() {
        // TYPE_APPLICATION ties the window to the activity's own token. NOT_FOCUSABLE keeps key
        // input with the activity, and NOT_TOUCH_MODAL lets touches outside the view reach the
        // windows behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        return params;
    }

    /**
     * 计算并设置悬浮窗位置（在屏幕垂直中间，左侧边缘）
     */
    private void positionFloatView(Activity activity, WindowManager.LayoutParams params) {
        try {
            // 1. 获取屏幕尺寸和状态栏高度
            int screenHeight = AndroidUtil.getScreenPixHeight(activity);
            int statusBarHeight = AndroidUtil.getStatusBarHeight(activity);
            
            // 2. 计算垂直位置（屏幕垂直中间）
            int floatViewHeight = mRebateFloatView.getHeight();
            // Example: screen 2400, status bar 100, view 200 gives centerY 1150 and initialY 1050;
            // a view taller than the screen makes initialY negative, which the clamp below turns
            // into 0.
            int centerY = (screenHeight - statusBarHeight) / 2;
            int initialY = centerY - (floatViewHeight / 2);
            
            // 确保Y坐标不会小于0
            initialY = Math.max(0, initialY);
            
            // 3. 设置位置和重力
            params.x = 0;
            params.y = initialY;
            params.gravity = Gravity.START | Gravity.TOP;
            
            // 4. 更新悬浮窗位置
            WindowManager windowManager = activity.getWindowManager();
            // Re-applies the params so the new x and y take effect on the attached window.
            windowManager.updateViewLayout(mRebateFloatView, params);
            
            // 5. 显示悬浮窗
            mRebateFloatView.setVisibility(View.VISIBLE);
            
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "定位悬浮球位置失败: " + e.getMessage());
        }
    }

    /**
     * 处理自动弹出逻辑
     */
    private void handleAutoPopup(RebateActResponse response) {
        try {
            // Only an auto_popup of exactly "1" opens the web page without a tap, and only if a
            // float view exists.
            if (response != null && response.data != null && "1".equals(response.data.getAuto_popup())) {
                if (mRebateFloatView != null) {
                    LogUtil.Info.i(TAG, "自动弹出红包界面");
                    mRebateFloatView.showWebView();
                }
            }
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "处理自动弹出失败: " + e.getMessage());
        }
    }

    /**
     * No null checks: any failure, including a missing activity or view, is caught and its stack
     * trace printed.
     */
    public void removeRebateView(Activity activity) {
        try {
            WindowManager windowManager = activity.getWindowManager();
            windowManager.removeView(mRebateFloatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁管理器和所有资源
     */
    public void destroy(Activity activity) {
        // 1. 清理Handler
        if (mHandler != null) {
            // Nulling the handler makes later postSafeDelayed calls no-ops on this instance and
            // lets release skip its handler step.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        
        // 2. 销毁悬浮窗并彻底销毁WebView
        if (mRebateFloatView != null) {
            removeRebateView(activity);
            try {
                mRebateFloatView.destroy();
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "销毁悬浮窗失败: " + e.getMessage());
            }
            mRebateFloatView = null;
        }
        // 清理游戏角色数据
        mGameRoleBean = null;
        // 清理单例
        sInstance = null;
        // By this point the view is already null, so release only releases the image loaders and
        // logs.
        release(activity);
        LogUtil.Info.w(TAG, "RebateManager资源已清理");
    }

    /***
     * 显示红包
     */
    public void showRedBate() {
        // Opens the web page immediately, regardless of the server's auto_popup flag.
        if (mRebateFloatView != null) {
            mRebateFloatView.showWebView();
        }
    }

    /**
     * 获取悬浮窗
     * @return RebateFloatView
     */
    public  RebateFloatView getReBateFloatView() {
        // Returns whatever the float view's own getRebateFloatView yields, or null when no float
        // view has been created.
        if (mRebateFloatView != null) {
            return mRebateFloatView.getRebateFloatView();
        }
        return null;
    }

    /**
     * 显示红点
     */
    public void displayRedTips(boolean isDisplay) {
        // Both the check and the call go through the getter, so each resolves the view afresh.
        if (getReBateFloatView() == null) {
            return;
        }
        getReBateFloatView().displayRedTips(isDisplay);
    }

    /**
     * 旋转屏幕，重新设置悬浮窗位置
     */
    public void onConfigurationChanged() {
        // Delegates re-layout after rotation to the view itself; nothing here recomputes the
        // position.
        if(getReBateFloatView() != null){
            getReBateFloatView().onConfigurationChanged();
        }
    }
}
