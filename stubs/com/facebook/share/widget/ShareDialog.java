// Stands in for the Facebook SDK's ShareDialog: opens the stand-in FacebookActivity; sharing there answers with a post id made at run time.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {
    private static final int REQUEST_CODE = 64207;
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        manager.register(REQUEST_CODE, callback, () -> new Sharer.Result(UUID.randomUUID().toString()));
    }

    public void show(ShareLinkContent content) {
        FacebookActivity.start(mActivity, REQUEST_CODE, "Share on Facebook (stand-in): " + content.getContentUrl(), "Share");
    }
}
