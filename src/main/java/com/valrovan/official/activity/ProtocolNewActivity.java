package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * The user agreement of the new screens: every way out answers RESULT_OK, so that the caller shows
 * itself again.
 */
public class ProtocolNewActivity extends ProtocolActivity {

    public static void startActivityForResult(Activity activity, String title, String url, int requestCode) {
        Intent intent = new Intent(activity, ProtocolNewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, url);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
