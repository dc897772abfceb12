/*
 * Keeps a process-wide record of open activities so that code without an Activity reference can
 * find the top one or finish groups of them. getInstance lazily builds one shared instance with
 * double-checked locking. Every method locks on that instance before touching the list, so adds,
 * removals and bulk closes from different threads are applied one at a time.
 */
package com.valrovan.official.common;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;

public class ActivitysHelper {
    /**
     * Newest first: addActivity pushes at the head, so index 0 is the top and index 1 the one
     * below it. Duplicates are not checked, so adding the same activity twice stores it twice.
     */
    private final LinkedList<Activity> mActs = new LinkedList<>();
    /**
     * volatile is what makes the unsynchronized first null check in getInstance safe, so another
     * thread never sees a half-built instance.
     */
    private volatile static ActivitysHelper INSTANCE;

    public static ActivitysHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (ActivitysHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ActivitysHelper();
                }
            }
        }

        return INSTANCE;
    }

    private ActivitysHelper() {

    }

    public void addActivity(Activity act) {
        synchronized (this) {
            mActs.addFirst(act);
        }
    }

    public void removeActivity(Activity act) {
        synchronized (this) {
            // LinkedList.remove(Object) drops only the first equal entry, so an activity added
            // twice stays listed once.
            mActs.remove(act);
        }

    }

    public Activity getTopActivity() {
        synchronized (this) {
            return mActs.isEmpty() ? null : mActs.get(0);
        }
    }

    public Activity getSecondActivity() {
        synchronized (this) {
            return mActs.size() <= 1 ? null : mActs.get(1);
        }
    }

    public void close() {
        synchronized (this) {
            while (!mActs.isEmpty()) {
                // poll takes from the head, so activities are finished newest first, and the list
                // ends up empty.
                Activity activity = mActs.poll();
                activity.finish();
            }
        }
    }

    public void closeExcept(Class<?> cls) {
        synchronized (this) {
            Iterator<Activity> it = mActs.iterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                // Matching is by exact class name, so a subclass of cls does not count as cls here
                // or in closeTarget and getTargetActivity.
                if (!activity.getClass().getName().equals(cls.getName())) {
                    activity.finish();
                    it.remove();

                }
            }
        }

    }

    public void closeTarget(Class<?> cls) {
        synchronized (this) {
            Iterator<Activity> it = mActs.iterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                if (activity.getClass().getName().equals(cls.getName())) {
                    activity.finish();
                    it.remove();

                }
            }
        }
    }

    public Activity getTargetActivity(Class<?> cls) {
        Activity targetActivity = null;
        synchronized (this) {
            int size = mActs.size();
            for (int i = 0; i < size; i++) {
                Activity activity = mActs.get(i);
                // The loop has no break, so with several matches the last one in the list wins,
                // which is the oldest matching instance.
                if (activity.getClass().getName().equals(cls.getName())) {
                    targetActivity = activity;
                }
            }
        }
        return targetActivity;
    }
}
