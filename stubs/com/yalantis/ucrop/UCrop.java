// Stands in for uCrop's UCrop: start opens UCropActivity, which crops the picture to the asked aspect ratio and maximum size.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    private final Intent mIntent = new Intent();

    public static class Options {
        /** The stand-in crop screen has no controls to hide. */
        public void setHideBottomControls(boolean hide) {
        }
    }

    public static UCrop of(Uri source, Uri destination) {
        UCrop crop = new UCrop();
        crop.mIntent.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
        return crop;
    }

    public UCrop withAspectRatio(float x, float y) {
        mIntent.putExtra("ratioX", x).putExtra("ratioY", y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        mIntent.putExtra("maxWidth", width).putExtra("maxHeight", height);
        return this;
    }

    public UCrop withOptions(Options options) {
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(mIntent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }
}
