package com.valrovan.official.activity;

import android.content.Context;

import com.valrovan.activity.FusionNoticeDialogActivity;

/**
 * The account layer's notices: shown by FusionNoticeDialogActivity, which closes them the same way.
 */
public class NoticeDialogActivity extends FusionNoticeDialogActivity {

    public interface OnCloseListener {
        void onClose();
    }

    public static void showNoticeDialog(Context context, String title, String content, final OnCloseListener listener) {
        FusionNoticeDialogActivity.showNoticeDialog(context, title, content, listener == null ? null : listener::onClose);
    }
}
