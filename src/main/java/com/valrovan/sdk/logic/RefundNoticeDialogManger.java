/*
 * Singleton that requests the refund warning without a loading dialog and, when the reply carries
 * text and the activity is still live, shows it in a non-cancellable dialog. mDialog tracks the
 * one warning on screen, so a newer warning replaces it, and the button's listener only clears it
 * if it is still that dialog.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.RefundWarnResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * Fetches the refund warning of the logged-in user and shows it in a dialog that only its button
 * closes. A reply with no content shows nothing.
 */
public class RefundNoticeDialogManger {
    private static final String TAG = "RefundNoticeDialogManger";
    private static RefundNoticeDialogManger sInstance;
    /**
     * The warning dialog last shown and not yet closed by its button, or null.
     */
    private Dialog mDialog;

    public static synchronized RefundNoticeDialogManger getInstance() {
        if (sInstance == null) {
            sInstance = new RefundNoticeDialogManger();
        }
        return sInstance;
    }

    public void refundWarnNotice(final Activity activity, final ShowCallback showCallback) {
        OkHttpAsyncTask<RefundWarnResponse> task = new OkHttpAsyncTask<>(new IResponse<RefundWarnResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(RefundWarnResponse response) {
                // The reply arrives later, so the activity may be finishing by then; showing a
                // dialog on it could throw.
                if (response.data != null && !TextUtils.isEmpty(response.data.content) && !activity.isFinishing()) {
                    show(activity, response.data, showCallback);
                }
            }

            @Override
            public void onError(ValroVanFusionException error) {
                // Errors are only logged; showCallback is not called, so close never fires for a
                // failed request.
                LogUtil.Info.e(TAG, "refundWarnNotice: " + error.getMessage());
            }
        }, RefundWarnResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createRefundWarnRequest());
    }

    private void show(Activity activity, RefundWarnResponse.Data data, final ShowCallback showCallback) {
        // One warning at a time: a newer one replaces the one still shown.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                // Dismissing a dialog whose window is no longer attached can throw
                // IllegalArgumentException; it is logged and the new dialog still shows.
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                LogUtil.Info.e(TAG, "show: " + e.getMessage());
            }
        }
        mDialog = null;
        ResourcesUtil res = ResourcesUtil.get(activity);
        final Dialog dialog = new Dialog(activity, res.getStyle("MyDialogStyle"));
        dialog.setContentView(res.getLayout("ln_fusion_notice_layout"));
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(res.getId("ln_fusion_notice_title_txt"))).setText(data.title);
        ((TextView) dialog.findViewById(res.getId("ln_fusion_notice_content_txt"))).setText(data.content);
        dialog.findViewById(res.getId("ln_fusion_notice_ok_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A newer warning may have replaced this one in mDialog; only a reference to this
                // dialog is cleared.
                if (mDialog == dialog) {
                    mDialog = null;
                }
                if (showCallback != null) {
                    // close is called only after the button press, never when a newer warning
                    // replaces this one.
                    showCallback.close();
                }
            }
        });
        mDialog = dialog;
        dialog.show();
    }

    public interface ShowCallback {
        void close();
    }
}
