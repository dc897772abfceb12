/*
 * Static trace collector: addTraceInfo stores entries only after init has enabled collection,
 * showFloatBallView adds a draggable ball to the activity's content view that opens one
 * TraceResultDialog, and destroy removes both. The entry list and the dialog reference are
 * package-visible because the dialog reads and clears the list and clears the reference itself
 * when dismissed.
 */
package com.valrovan.sdk.tracecheck;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrovan.sdk.tracecheck.bean.Config;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.tracecheck.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Debug trace tool: while collection is enabled it keeps each traced call in memory and shows a
 * float ball on the game activity that opens the list of entries.
 */
public class LNTraceCheckSDK {

    /**
     * Shared with TraceResultDialog; iterating it needs its own lock, which refresh takes, while
     * add and removeAll lock inside the wrapper.
     */
    static final List<Entry> sEntries = Collections.synchronizedList(new ArrayList<Entry>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Null until init, and while null nothing is collected and no ball is shown.
     */
    private static Config sConfig;
    private static View sBall;
    static TraceResultDialog sDialog;

    static class Entry {
        /**
         * Stamped when the entry is created, which is when addTraceInfo records the call.
         */
        final long time = System.currentTimeMillis();
        final TraceType type;
        final String method;
        final String desc;

        Entry(TraceType type, String method, String desc) {
            this.type = type;
            this.method = method;
            this.desc = desc;
        }
    }

    public static void init(Config config) {
        sConfig = config;
        LogUtils.setDebug(config.logDebug);
        LogUtils.i("init oversea=" + config.oversea + " collection=" + config.collectionEnabled);
    }

    private static boolean isCollecting() {
        return sConfig != null && sConfig.collectionEnabled;
    }

    public static void addTraceInfo(Context context, TraceType type, String method, String desc) {
        if (!isCollecting()) {
            return;
        }
        sEntries.add(new Entry(type, method, desc));
        LogUtils.i(type + " " + method + ": " + desc);
        // Entries may come from any thread; the refresh that touches the dialog's views is posted
        // to the main thread, and sDialog is checked when it runs since it may be closed by then.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (sDialog != null) {
                    sDialog.refresh();
                }
            }
        });
    }

    public static void showFloatBallView(final Activity activity) {
        if (!isCollecting() || activity == null) {
            return;
        }
        // Removes any earlier ball and dialog first, so at most one ball is attached.
        destroy();
        TextView ball = new TextView(activity);
        ball.setText(TraceResultDialog.res(activity, "ln_trackcheck_string_floatball_text", "string"));
        ball.setBackgroundResource(TraceResultDialog.res(activity, "ln_tracecheck_floatball_background", "drawable"));
        ball.setTextColor(activity.getResources().getColor(TraceResultDialog.res(activity, "ln_tracecheck_color_black", "color")));
        ball.setGravity(Gravity.CENTER);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a dialog is open further taps do nothing; its dismiss clears sDialog so
                // the next tap opens a new one.
                if (sDialog == null) {
                    sDialog = new TraceResultDialog(activity);
                    sDialog.show();
                }
            }
        });
        ball.setOnTouchListener(new DragListener(ViewConfiguration.get(activity).getScaledTouchSlop()));
        // 48 dp in pixels, e.g. 96 px at density 2.0; the ball sits at the left edge, centred
        // vertically.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ball,
                new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        sBall = ball;
    }

    public static void destroy() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
        if (sBall != null && sBall.getParent() != null) {
            ((ViewGroup) sBall.getParent()).removeView(sBall);
        }
        sBall = null;
    }

    private static class DragListener implements View.OnTouchListener {
        private final int mSlop;
        private float mDownX, mDownY, mStartX, mStartY;
        private boolean mMoved;

        DragListener(int slop) {
            mSlop = slop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Computed on every event but only used for moves, where mDownX and mDownY hold the
            // last down position.
            float dx = e.getRawX() - mDownX, dy = e.getRawY() - mDownY;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = e.getRawX();
                    mDownY = e.getRawY();
                    mStartX = v.getTranslationX();
                    mStartY = v.getTranslationY();
                    mMoved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Once the Manhattan distance passes the slop the drag stays on for the rest
                    // of the gesture: with slop 8, dx 5 and dy 4 give 9, so it moves.
                    mMoved |= Math.abs(dx) + Math.abs(dy) > mSlop;
                    if (mMoved) {
                        v.setTranslationX(mStartX + dx);
                        v.setTranslationY(mStartY + dy);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // This listener consumes every event, so the click listener only runs through
                    // this call on a release without a drag.
                    if (!mMoved) {
                        v.performClick();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
