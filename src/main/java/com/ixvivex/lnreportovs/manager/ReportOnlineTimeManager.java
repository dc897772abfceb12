package com.ixvivex.lnreportovs.manager;

import android.app.Activity;

import com.valrovan.official.logic.ReportRetryManager;

/**
 * Runs the online report once per interval, on the main thread, until stopped; a new start
 * replaces the running one.
 */
public class ReportOnlineTimeManager {
    private static final String KEY = "report_online_time";
    private static final ReportOnlineTimeManager sInstance = new ReportOnlineTimeManager();

    public static ReportOnlineTimeManager getInstance() {
        return sInstance;
    }

    public void start(Activity activity, long interval, final ScheduleListener listener) {
        ReportRetryManager.getInstance().start(KEY, interval, -1, false, new ReportRetryManager.ScheduleListener() {
            @Override
            public void schedule() {
                listener.schedule();
            }
        });
    }

    public void stop() {
        ReportRetryManager.getInstance().cancel(KEY);
    }

    public interface ScheduleListener {
        void schedule();
    }
}
