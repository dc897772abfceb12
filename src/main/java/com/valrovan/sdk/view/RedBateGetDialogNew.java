package com.valrovan.sdk.view;

import android.app.Activity;

/**
 * The rebate ball's one-time intro: RedBateGetDialog with nothing to claim.
 */
public class RedBateGetDialogNew extends RedBateGetDialog {

    public RedBateGetDialogNew(Activity activity, int themeResId) {
        super(activity, null, null, null, null, themeResId);
    }
}
