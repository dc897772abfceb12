/*
 * onCreate sets up one of two modes of the same layout. With no tk it shows the intro text and
 * only the closing buttons; otherwise it shows the rebate text and a claim button. claim disables
 * that button and sends the request through OkHttpAsyncTask. On ret 0 it swaps the claim button
 * for the acknowledge button; on any other ret, or on an error, it re-enables the button and shows
 * the message in a toast. A static list holds dialogs that callers register, so disRedBateDialogs
 * can close them all at once.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One claimable rebate: its text and a claim button that posts its tk to /sdk/app/getRebateV2.
 * After the claim the dialog says so and only closes. Without a tk it is the intro of the rebate
 * ball (RedBateGetDialogNew) and has nothing to claim.
 */
public class RedBateGetDialog extends Dialog {
    /**
     * Shared by every instance and emptied only by disRedBateDialogs, so registered dialogs stay
     * referenced until that runs.
     */
    private static final List<RedBateGetDialog> sDialogs = new ArrayList<>();

    private final Activity mActivity;
    private final String mDesc;
    private final String mTk;
    private final String mType;
    private TextView mContent;
    private View mGetBtn;
    private View mKnowBtn;

    public RedBateGetDialog(Activity activity, String desc, RebateFloatView floatView, String tk, String type, int themeResId) {
        super(activity, themeResId);
        mActivity = activity;
        mDesc = desc;
        mTk = tk;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get(mActivity);
        setContentView(res.getLayout("ln_fusion_rebate_get_dialog"));
        mContent = (TextView) findViewById(res.getId("dialog_content"));
        mGetBtn = findViewById(res.getId("get_redBate_btn"));
        mKnowBtn = findViewById(res.getId("get_redBate_know_btn"));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        findViewById(res.getId("redBate_get_close")).setOnClickListener(close);
        mKnowBtn.setOnClickListener(close);
        // tk decides the mode: RedBateGetDialogNew passes null, so it ends here and never reaches
        // claim.
        if (mTk == null) {
            mContent.setText(res.getString("ln_fusion_redbate_intro"));
            mGetBtn.setVisibility(View.GONE);
            return;
        }
        mContent.setText(mDesc);
        // In claim mode the acknowledge button stays hidden until a claim succeeds, while the
        // close button is always there.
        mKnowBtn.setVisibility(View.GONE);
        mGetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claim();
            }
        });
    }

    private void claim() {
        // The button stays disabled until the reply arrives, so a second tap cannot send the same
        // tk again meanwhile.
        mGetBtn.setEnabled(false);
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse response) {
                // A bare BaseResponse reaches here whatever its ret.
                if (response.ret != 0) {
                    // A refused claim gives the button back so the user can try again, and shows
                    // the server's msg.
                    mGetBtn.setEnabled(true);
                    Toast.makeText(mActivity, response.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // After a successful claim, only the acknowledge and close buttons remain, and
                // both just dismiss.
                mContent.setText(ResourcesUtil.get(mActivity).getString("ln_fusion_redbate_got"));
                mGetBtn.setVisibility(View.GONE);
                mKnowBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                mGetBtn.setEnabled(true);
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, BaseResponse.class, mActivity);
        task.setCancelAble(false);
        // The request carries this dialog's tk and type as given to the constructor.
        task.execute(NetMsgHandler.createRedBateGetRequest(mTk, mType));
    }

    /**
     * Keeps a shown dialog, so that the next check can close it.
     */
    public static void redBateGetDialogList(RedBateGetDialog dialog) {
        sDialogs.add(dialog);
    }

    public static void disRedBateDialogs() {
        // Only dialogs still showing are dismissed, then the whole list is emptied, so a dialog
        // shown again must be registered again.
        for (RedBateGetDialog dialog : sDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        sDialogs.clear();
    }
}
