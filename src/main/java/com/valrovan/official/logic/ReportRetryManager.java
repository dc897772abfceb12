/*
 * Runs repeated callbacks on the main thread, one schedule per string key, each with its own
 * Handler and Runnable kept in two maps under one lock. start cancels any schedule under the same
 * key, stores the new handler and task, and posts the first run either at once or after one
 * interval. The task reposts itself until its run count is reached, or forever when the count is
 * -1. cancel drops one key's pending run and map entries; destroy drops every pending run and
 * clears both maps.
 */
package com.valrovan.official.logic;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 重试管理
 * 1.不同的key可以同时启动，如果key相同，后续覆盖前者，并cancel已存在的key
 * 2.destroy统一销毁所有轮询
 */
public class ReportRetryManager {
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private volatile static ReportRetryManager INSTANCE;
    private static final String TAG = "ReportRetryManager";

    private final Map<String, Runnable> mTaskMap = new HashMap<>();
    private final Map<String, Handler> mHandlerMap = new HashMap<>();
    /**
     * Guards both maps together, so a task and its handler are always added and removed as a pair.
     */
    private final Object mLock = new Object();

    private ReportRetryManager() {
    }

    public static ReportRetryManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ReportRetryManager.class) {

                if (INSTANCE == null) {
                    INSTANCE = new ReportRetryManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 启动轮询
     *
     * @param key 唯一key
     * @param interval 间隔毫秒
     * @param runTimes 执行次数, -1为永远执行
     * @param isImmediately 是否立即开始
     * @param listener 轮询callback
     */
    public void start(final String key, final long interval,
                      final int runTimes, final boolean isImmediately, final ScheduleListener listener) {
        Log.d(TAG, "start:" + key);
        synchronized (mLock) {
            // cancel takes mLock again, which works because Java monitors are reentrant.
            cancel(key);
            // Bound to the main looper, so every listener.schedule call runs on the main thread,
            // whatever thread called start.
            final Handler handler = new Handler(Looper.getMainLooper());
            mHandlerMap.put(key, handler);
            final Runnable task = new Runnable() {
                // 首次执行计为一次
                int count = 1;

                @Override
                public void run() {
                    Log.d(TAG, "schedule");
                    listener.schedule();
                    // -1 reposts with no counter check. With runTimes 0 or 1, the first run finds
                    // 1 < runTimes false, so schedule runs exactly once.
                    if (runTimes == -1) {
                        handler.postDelayed(this, interval);
                        return;
                    }
                    // For example, with runTimes 3, schedule runs three times: the counter goes
                    // 1→2, then 2→3, and the third run stops because 3 < 3 is false.
                    if (count < runTimes) {
                        handler.postDelayed(this, interval);
                    }
                    count++;
                }
            };
            mTaskMap.put(key, task);
            // An immediate start still posts asynchronously, so schedule runs on a later turn of
            // the main loop.
            if (isImmediately) {
                handler.post(task);
            } else {
                // A delayed start runs schedule for the first time after interval milliseconds.
                handler.postDelayed(task, interval);
            }
        }
    }

    /**
     * 取消轮询
     *
     * @param key 唯一key
     */
    public void cancel(String key) {
        synchronized (mLock) {
            // Only pending posts are removed; for an unknown key this changes nothing except the
            // log line.
            final Runnable runnable = mTaskMap.get(key);
            final Handler handler = mHandlerMap.get(key);
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            mTaskMap.remove(key);
            mHandlerMap.remove(key);
            Log.d(TAG, "cancel:" + key);
        }
    }

    /**
     * 销毁所有
     */
    public void destroy() {
        synchronized (mLock) {
            Log.d(TAG, "destroy all:");
            // Each handler is paired with the task stored under the same key.
            for (Map.Entry<String, Handler> entry : mHandlerMap.entrySet()) {
                final Runnable runnable = mTaskMap.get(entry.getKey());
                if (runnable != null) {
                    entry.getValue().removeCallbacks(runnable);
                }
            }
            mTaskMap.clear();
            mHandlerMap.clear();
        }
    }

    public interface ScheduleListener {
        void schedule();
    }
}
