/*
 * One CountDownTimer is held in mTimer, and mTimeLeft keeps its latest remaining time so a screen
 * opened later can read it. There is a single listener slot, so setting a listener replaces the
 * previous screen's listener.
 */
package com.valrovan.official.logic;

import android.os.CountDownTimer;

/**
 * The one 60 s countdown between two email codes, shared by every screen. reset ends it at once
 * and tells the listener that it finished.
 */
public class SmsCountdownManager {
    /**
     * Total length in milliseconds. The timer below ticks every 1000 ms.
     */
    private static final long TOTAL = 60000;
    private static SmsCountdownManager sInstance;
    private CountDownTimer mTimer;
    private CountdownListener mListener;
    private long mTimeLeft;

    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public static synchronized SmsCountdownManager getInstance() {
        if (sInstance == null) {
            sInstance = new SmsCountdownManager();
        }
        return sInstance;
    }

    public void setCountdownListener(CountdownListener listener) {
        mListener = listener;
    }

    public boolean isFinished() {
        // Before the first start, mTimeLeft is 0, so this already reports finished.
        return mTimeLeft <= 0;
    }

    public long getTimeLeft() {
        return mTimeLeft;
    }

    public void start() {
        // Cancelling first keeps two timers from feeding the same listener and mTimeLeft.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Set at once, so isFinished is false even before the first tick arrives.
        mTimeLeft = TOTAL;
        mTimer = new CountDownTimer(TOTAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Milliseconds left, for example about 59000 one second after start.
                mTimeLeft = millisUntilFinished;
                if (mListener != null) {
                    mListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                finished();
            }
        }.start();
    }

    public void reset() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // finished runs even if no timer was running, so the listener gets onFinish on every
        // reset.
        finished();
    }

    private void finished() {
        mTimer = null;
        mTimeLeft = 0;
        if (mListener != null) {
            mListener.onFinish();
        }
    }
}
