// Stands in for Play in-app review's ReviewManager: there is no store to rate in, so a flow is logged and completes, as Play's does, without telling whether a review was left.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i("ReviewManager", "In-app review flow shown over " + activity.getClass().getSimpleName());
        return new Task<>(null, null);
    }
}
