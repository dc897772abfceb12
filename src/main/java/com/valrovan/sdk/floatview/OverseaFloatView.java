/*
 * Draggable floating button hosted directly in a WindowManager window whose LayoutParams it edits
 * in place. As a touch listener, it moves the window with the finger once a drag exceeds a third
 * of the view's size, and snaps it to the left or right edge on release. After two idle seconds it
 * swaps in an edge-specific small icon, and a new touch restores the full icon. A red-dot image
 * overlays the button and is toggled through showOrHideRedDot.
 */
package com.valrovan.sdk.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class OverseaFloatView extends LinearLayout
        implements View.OnTouchListener {

    private static final String TAG = "OverseaFloatView";

    private Context mContext;
    /**
     * The same object the manager passed to addView, so edits here followed by updateViewLayout
     * move the live window.
     */
    private WindowManager.LayoutParams mWmParams;
    private final WindowManager wm = (WindowManager) getContext().getApplicationContext()
            .getSystemService(Context.WINDOW_SERVICE);
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public TimerTask timerTask;
    public Timer timer;
    /**
     * True when the button was last released on the right half of the screen; it picks both the
     * edge and the small-icon variant.
     */
    private boolean mIsRight;
    /**
     * Set while dragging so a pending auto-hide does not shrink the button under the finger.
     */
    private boolean mIsSlide;
    private int mStatusBarHeight;
    private ImageView floatImg;
    /**
     * Whether the edge-tucked small icon is showing; the next ACTION_DOWN restores the full icon.
     */
    private boolean mIsSmallIcon;
    private ImageView mRedDotImg;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used both for the drag threshold and for
     * telling a tap from a drag.
     */
    private float downx = 0;
    private float downy = 0;

    public OverseaFloatView(Context context, WindowManager.LayoutParams params) {
        super(context, null);
        init(context, params);
    }

    private void init(Context context, WindowManager.LayoutParams params) {
        mWmParams = params;
        mContext = context;

        mStatusBarHeight = AndroidUtil.getStatusBarHeight(context);

        inflate(context, ResourcesUtil.get().getLayout("ln_fusion_float"), this);

        floatImg = (ImageView) findViewById(ResourcesUtil.get().getId("img_fusion_float"));
        mRedDotImg = (ImageView) findViewById(ResourcesUtil.get().getId("img_fusion_float_red_dot"));
        floatImg.setImageResource(ResourcesUtil.get().getDrawable("ln_fusion_float"));
        mRedDotImg.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return false;
        }

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downx = event.getRawX();
                downy = event.getRawY();

                if (mIsSmallIcon) {
                    setHidePosition(false);
                    floatImg.setImageResource(ResourcesUtil.get().getDrawable("ln_fusion_float"));
                    wm.updateViewLayout(this, mWmParams);

                    mIsSmallIcon = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts only after a move of more than a third of the view's width or
                // height, e.g. 40 px for a 120 px wide button, so small jitters during a tap do
                // not move it.
                if (Math.abs(event.getRawX() - downx) > (getWidth() / 3.0f)
                        || Math.abs(event.getRawY() - downy) > (getHeight() / 3.0f)) {
                    updateViewPosition(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                updateViewDefaultPosition(event);

                float currentx = event.getRawX();
                float currenty = event.getRawY();
                // Returning true consumes the UP event, so a release after more than 5 px of
                // movement is not also delivered as a click. Smaller movements fall through as a
                // tap.
                if ((Math.abs(downx - currentx) > 5) || (Math.abs(downy - currenty) > 5)) {
                    return true;
                }
                break;
        }

        return false;
    }

    public void showOrHideRedDot(boolean isShow) {
        if (isShow) {
            mRedDotImg.setVisibility(VISIBLE);
        } else {
            mRedDotImg.setVisibility(INVISIBLE);
        }
    }

    private void updateViewPosition(MotionEvent event) {
        mIsSlide = true;

        // Centres the button horizontally on the finger; y is relative to the window's vertical
        // centre because of CENTER_VERTICAL gravity. Example in portrait: rawX 500, width 120,
        // rawY 800, screen height 2000 and status bar 60 give x = 440 and y = 800 − 1000 − 60 =
        // −260.
        float offsetLeft = getWidth() / 2.0f;
        float offsetTop = AndroidUtil.getScreenPixHeight(mContext) / 2.0f;

        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the status bar height is taken off x rather than y.
            mWmParams.x = (int) (event.getRawX() - mStatusBarHeight - offsetLeft);
            mWmParams.y = (int) (event.getRawY() - offsetTop);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWmParams.x = (int) (event.getRawX() - offsetLeft);
            mWmParams.y = (int) (event.getRawY() - offsetTop - mStatusBarHeight);
        }

        wm.updateViewLayout(this, mWmParams);
    }

    private void updateViewDefaultPosition(MotionEvent event) {
        // E.g. on a 1080 px wide screen, releasing at rawX 700 (more than 540) snaps to the right
        // edge.
        mIsRight = event.getRawX() > (AndroidUtil.getScreenPixWidth(mContext) / 2.0f);

        setHidePosition(false);

        wm.updateViewLayout(this, mWmParams);

        mIsSlide = false;

        // 两秒后自动隐藏
        autoHide();
    }

    private void setHidePosition(boolean isSmallIcon) {
        // The right side sets x to the full screen width and the left side to 0; y stays where the
        // drag left it.
        mWmParams.x = mIsRight ? AndroidUtil.getScreenPixWidth(mContext) : 0;

        if (isSmallIcon) {
            floatImg.setImageResource(ResourcesUtil.get().getDrawable(mIsRight ? "ln_fusion_float_right" : "ln_fusion_float_left"));
            mIsSmallIcon = true;
        }
    }

    public void autoHide() {
        // Cancelling the previous timer means only the latest countdown fires, so each release
        // restarts the two-second delay.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own background thread, so the layout change is posted to
                // the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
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

    /**
     * Stops any pending auto-hide; the view's window itself is removed by OverseaFloatManager.
     */
    public void destroy() {
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
