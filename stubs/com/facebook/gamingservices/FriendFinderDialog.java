// Stands in for the Facebook SDK's FriendFinderDialog: opens the stand-in FacebookActivity, whose answer is the dialog's result.
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

public class FriendFinderDialog {
    private static final int REQUEST_CODE = 64208;
    private final Activity mActivity;

    public static final class Result {
    }

    public FriendFinderDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {
        manager.register(REQUEST_CODE, callback, Result::new);
    }

    public void show() {
        FacebookActivity.start(mActivity, REQUEST_CODE, "Facebook friend finder (stand-in)", "Invite");
    }
}
