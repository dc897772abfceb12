/*
 * Shows a draggable floating button in a WindowManager window that opens a web page in a dialog
 * when tapped. A press restores the full icon, and a drag past a threshold moves the window with
 * the finger. On release the window snaps to the left or right screen edge and autoHide restarts.
 * autoHide waits two seconds and, unless a drag is in progress, swaps to a narrow edge icon;
 * mIsSlide and mIsSmallIcon carry this state between touch events and the timer. A tap reaches
 * onClick, which calls showWebView with the URL and adapters given to the constructor.
 */
package com.valrovan.official.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.filechoose.ReWebChromeClient;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.jsbridge.view.OverSeaWebView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 海外悬浮球View
 *
 */

public class OverseaFloatView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    /**
     * 返利悬浮按钮默认显示大小高度
     */
    public static final int REBATE_ICON_DEFAULT_HEIGHT = 176;
    /**
     * 返利悬浮按钮默认显示大小宽度
     */
    public static final int REBATE_ICON_DEFAULT_WIDTH = 165;
    /**
     * 返利按钮默认长时间无操作，变为小图标，小图标高度
     */
    public static final int REBATE_ICON_SMALL_HEIGHT = 135;
    /**
     * 返利按钮默认长时间无操作，变为小图标，小图标宽度
     */
    public static final int REBATE_ICON_SMALL_WIDTH = 85;

    private static final String TAG = "OverseaFloatView";
    private Context mContext;
    /**
     * 自带view拖动变量
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;
    /**
     * 自带view移动变量
     */
    private float downx = 0;
    private float downy = 0;
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Field initializers run after the LinearLayout constructor, so getContext is already
     * available here.
     */
    private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams mWmParams;
    private ImageView floatImg;
    private ImageView mRedDotImg;
    /**
     * H5返利URL
     */
    private String mUrl;
    /**
     * 屏幕状态栏高度
     */
    private int mStatusBarHeight;
    /**
     * 屏幕默认方向 1 竖屏 2 横屏
     */
    private int ori;
    /**
     * 是否是滑动
     */
    private boolean mIsSlide;
    /**
     * 是否是右边
     */
    private boolean mIsRight;
    /**
     * 返利界面是否全屏展示
     */
    private String mIsFullOpen;
    /**
     * 是否变为小图标
     */
    private boolean mIsSmallIcon;
    private BaseSdkApiAdapter mSdkAdapter;
    private ChooseFileManager mChooseFileManager;

    public OverseaFloatView(Context context, WindowManager.LayoutParams mWmParams, String url,
                            BaseSdkApiAdapter mSdkApiAdapter, ChooseFileManager chooseFileManager) {
        super(context, null);
        mUrl = url;
        mSdkAdapter = mSdkApiAdapter;
        mChooseFileManager = chooseFileManager;
        init(context, mWmParams);
    }

    /**
     * 显示webView
     *
     * @param context
     * @param rebateUrl
     */
    public static void showWebView(final Context context, final String rebateUrl, final BaseSdkApiAdapter mSdkAdapter, final ChooseFileManager chooseFileManager) {
        // A null or empty full-screen flag falls back to "0" before it is passed to the dialog.
        String isFullOpen = ValroVanContext.isFullOpen;
        if (isFullOpen == null || isFullOpen.isEmpty()) {
            isFullOpen = "0";
        }
        OverseaWebViewDialog mOverseaWebViewDialog = new OverseaWebViewDialog(context, isFullOpen)
                .setCancel(true).setDialogViewListener(new OverseaWebViewDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(final OverseaWebViewDialog dialog) {
                        OverSeaWebView mWebView = dialog.findViewById(ResourcesUtil.get().getId("ln_ovs_webview"));
                        ImageView imgClose = dialog.findViewById(ResourcesUtil.get().getId("ln_ovs_webview_img_close"));
                        imgClose.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        mWebView.setWebChromeClient(new ReWebChromeClient(chooseFileManager));
                        RxUtil.get().register(mWebView, mSdkAdapter);
                        mWebView.loadUrl(rebateUrl);
                    }
                });
        mOverseaWebViewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Dismissal, from the close icon or from a cancel, unregisters the adapter, so each
        // registration made in bindViewListener is paired with a removal.
        mOverseaWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RxUtil.get().unregister(mSdkAdapter);
            }
        });
        mOverseaWebViewDialog.show();
    }

    /**
     * 初始化悬浮球布局
     *
     * @param context
     * @param mWmParams
     */
    private void init(Context context, WindowManager.LayoutParams mWmParams) {
        // Sets the shared context before the first ResourcesUtil.get() below, so a singleton
        // created here resolves resources from this context.
        ValroVanContext.context = context;
        this.mWmParams = mWmParams;
        mContext = context;
        mStatusBarHeight = AndroidUtil.getStatusBarHeight(context);
        inflate(context, ResourcesUtil.get().getLayout("ln_ovs_float"), this);
        this.floatImg = findViewById(ResourcesUtil.get().getId("img_float"));
        this.mRedDotImg = findViewById(ResourcesUtil.get().getId("img_float_red_dot"));
        floatImg.setImageResource(ResourcesUtil.get().getDrawable("ln_ovs_float"));
        this.setOnTouchListener(this);
        this.setOnClickListener(this);
        ori = mContext.getResources().getConfiguration().orientation;
        // The red dot starts hidden; showOrHideRedDot toggles it with INVISIBLE, so the layout
        // keeps its space.
        mRedDotImg.setVisibility(INVISIBLE);
    }

    /**
     * 设置是否显示提示红点
     *
     * @param isShow 是否显示
     */
    public void showOrHideRedDot(boolean isShow) {
        if (isShow) {
            mRedDotImg.setVisibility(VISIBLE);
        } else {
            mRedDotImg.setVisibility(INVISIBLE);
        }
    }

    /**
     * 更新view移动位置
     *
     * @param event
     */
    private void updateViewPosition(MotionEvent event) {
        // Marks a drag in progress, so a pending autoHide task leaves the window alone until
        // release.
        mIsSlide = true;
        int currentOri = mContext.getResources().getConfiguration().orientation;
        if (currentOri == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, the status bar height is taken from x rather than y, and subtracting
            // half the view width centres the view under the finger.
            mWmParams.x = (int) (event.getRawX() - mStatusBarHeight - this.getWidth() / 2);
            mWmParams.y = (int) (event.getRawY() - AndroidUtil.getScreenPixHeight(mContext) / 2);
        } else if (currentOri == Configuration.ORIENTATION_PORTRAIT) {
            mWmParams.x = (int) (event.getRawX() - this.getWidth() / 2);
            // y is offset by half the screen height, so it is measured from the vertical middle:
            // with a 2000 px screen, a 60 px status bar and rawY 900, y = 900 - 1000 - 60 = -160.
            mWmParams.y = (int) (event.getRawY() - AndroidUtil.getScreenPixHeight(mContext) / 2 - mStatusBarHeight);
        }
        wm.updateViewLayout(OverseaFloatView.this, mWmParams);
    }

    /**
     * 更新view默认位置
     *
     * @param event
     */
    private void updateViewDefaultPosition(MotionEvent event) {
        // A release past the horizontal midpoint picks the right edge: on a 1080 px wide screen,
        // rawX 600 snaps right and 400 snaps left.
        mIsRight = event.getRawX() > AndroidUtil.getScreenPixWidth(mContext) / 2;
        setHidePosition(false);
        wm.updateViewLayout(OverseaFloatView.this, mWmParams);
        mIsSlide = false;
        autoHide();
    }

    /**
     * @param isChangePic 是否改变图标
     */
    private void setHidePosition(boolean isChangePic) {
        mWmParams.x = mIsRight ? AndroidUtil.getScreenPixWidth(mContext) : 0;
        // With isChangePic false only x changes, which is how a release, or a press on the small
        // icon, snaps to the edge while keeping the current image.
        if (isChangePic) {
            floatImg.setImageResource(mIsRight ? ResourcesUtil.get().getDrawable("ln_ovs_float_right") : ResourcesUtil.get().getDrawable("ln_ovs_float_left"));
            mIsSmallIcon = true;
        }
    }

    /**
     * 自动隐藏
     */
    public void autoHide() {
        // Every call cancels the previous Timer and starts a new one. After 2000 ms on the main
        // thread, an idle view moves to its edge and shows the small icon.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Handler timerHandler = new Handler(Looper.getMainLooper());
                timerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while a drag is under way. updateViewLayout failures, for
                        // example when the view is no longer attached, are only printed.
                        if (!mIsSlide) {
                            setHidePosition(true);
                            try {
                                wm.updateViewLayout(OverseaFloatView.this, mWmParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 2000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return false;
        }
        boolean isDrag = false;
        x = event.getRawX();
        y = event.getRawY() - mStatusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                downx = event.getRawX();
                downy = event.getRawY();
                // A press on the shrunken icon first brings back the full image at the same edge,
                // before any drag.
                if (mIsSmallIcon) {
                    setHidePosition(false);
                    floatImg.setImageResource(ResourcesUtil.get().getDrawable("ln_ovs_float"));
                    wm.updateViewLayout(OverseaFloatView.this, mWmParams);
                    mIsSmallIcon = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger travels more than a third of the view's width
                // or height (20 px for a 60 px wide view), so small jitters do not move it.
                if ((Math.abs(event.getRawX() - downx) > this.getWidth() / 3 || (
                        Math.abs(event.getRawY() - downy) > this.getHeight() / 3))) {
                    updateViewPosition(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Every release, drag or tap, snaps to an edge and restarts the two-second
                // autoHide timer.
                updateViewDefaultPosition(event);
                float upx = event.getRawX();
                float upy = event.getRawY();
                mTouchStartX = mTouchStartY = 0;
                // Returning true for a movement over 5 px consumes the release, so the view's own
                // click handling does not fire; a shorter movement returns false and the tap
                // reaches onClick.
                if (Math.abs(downx - upx) > 5 || Math.abs(downy - upy) > 5) {
                    isDrag = true;
                }
                break;
        }
        return isDrag;
    }


    @Override
    public void onClick(View v) {
        showWebView(mContext, mUrl, mSdkAdapter, mChooseFileManager);
    }

    public OverseaFloatView getOverseaFloatView() {
        return OverseaFloatView.this;
    }
}
