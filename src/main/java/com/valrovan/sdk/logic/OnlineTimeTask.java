package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The one online-time timer: every alive seconds of play it hands the listener the seconds played
 * since its last tick. Time while paused (the game in the background) is not counted.
 */
public class OnlineTimeTask {
    private static OnlineTimeTask sTask;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mIntervalMs;
    private final OnlineTimeManager.TimeoutListener mListener;
    // Played time of the current interval before the last pause, and when play last resumed
    // (-1 while paused).
    private long mPlayedMs;
    private long mResumedAt = -1;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long seconds;
            synchronized (OnlineTimeTask.class) {
                long now = SystemClock.uptimeMillis();
                seconds = (mPlayedMs + now - mResumedAt) / 1000;
                mPlayedMs = 0;
                mResumedAt = now;
                mHandler.postDelayed(this, mIntervalMs);
            }
            mListener.uploadTime(seconds);
        }
    };

    private OnlineTimeTask(long intervalMs, OnlineTimeManager.TimeoutListener listener) {
        mIntervalMs = intervalMs;
        mListener = listener;
    }

    /**
     * Replaces any running timer. An interval of 0 or less starts none.
     */
    public static synchronized void start(Activity activity, int aliveSeconds, OnlineTimeManager.TimeoutListener listener) {
        exit();
        if (aliveSeconds <= 0 || listener == null) {
            return;
        }
        sTask = new OnlineTimeTask(aliveSeconds * 1000L, listener);
        resume();
    }

    public static synchronized void pause() {
        if (sTask != null && sTask.mResumedAt >= 0) {
            sTask.mHandler.removeCallbacks(sTask.mTick);
            sTask.mPlayedMs += SystemClock.uptimeMillis() - sTask.mResumedAt;
            sTask.mResumedAt = -1;
        }
    }

    public static synchronized void resume() {
        if (sTask != null && sTask.mResumedAt < 0) {
            sTask.mResumedAt = SystemClock.uptimeMillis();
            sTask.mHandler.postDelayed(sTask.mTick, Math.max(0, sTask.mIntervalMs - sTask.mPlayedMs));
        }
    }

    public static synchronized void exit() {
        if (sTask != null) {
            sTask.mHandler.removeCallbacks(sTask.mTick);
            sTask = null;
        }
    }
}
