/*
 * Shows a payment-choice dialog with two radio options, a pay button whose text is the given
 * message, and a close button; outside touches never close it. Clicking an option keeps the two
 * options mutually exclusive and reports the choice to OnCheckListener. The pay button dismisses
 * the dialog and reports the checked option through OnClickListener, and does nothing when neither
 * option is checked. Either listener may be null, and its calls are then skipped.
 */
package com.valrovan.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.valrovan.sdk.util.ResourcesUtil;

public class PayCenterDialog extends AlertDialog {

    private Button mPayBtn;
    private RadioButton mQuickBtn;
    private RadioButton mThirdBtn;
    private ImageButton mCloseImgBtn;
    private OnClickListener mClickListener;
    private OnCheckListener mCheckListener;
    private String mPayMessage;

    /**
     * String.valueOf turns a null payMessage into the button text "null".
     */
    public PayCenterDialog(Context context, String payMessage, OnClickListener listener, OnCheckListener onCheckListener) {
        super(context);
        mPayMessage = payMessage;
        mClickListener = listener;
        mCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        /**
         * 选中快捷支付
         */
        void onQuickPayCheck();

        /**
         * 选中第三方支付
         */
        void onThirdPayCheck();

    }

    /**
     * Every method here is called right after dismiss(), so implementations see a dialog that is
     * already closing.
     */
    public interface OnClickListener {
        /**
         * 快捷支付
         */
        void onQuickPay();

        /**
         * 第三方支付
         */
        void onThirdPay();

        void onClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With outside touches disabled, the close button is the only path that reports onClose; a
        // back-key cancel closes the dialog without any callback.
        setCanceledOnTouchOutside(false);
        setContentView(ResourcesUtil.get(getContext()).getLayout("ln_fusion_pay_center"));

        initListener();
    }

    private void initListener() {
        mQuickBtn = findViewById(ResourcesUtil.get(getContext()).getId("rdb_pay_center_quick"));
        mThirdBtn = findViewById(ResourcesUtil.get(getContext()).getId("rdb_pay_center_third"));
        mCloseImgBtn = findViewById(ResourcesUtil.get(getContext()).getId("btn_pay_center_close"));
        mPayBtn = findViewById(ResourcesUtil.get(getOwnerActivity()).getId("btn_pay_center"));
        mPayBtn.setText(String.valueOf(mPayMessage));
        mCloseImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mClickListener != null) {
                    mClickListener.onClose();
                }
            }
        });

        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick payment is tested first, so if both options were checked, only onQuickPay
                // would fire.
                if (mQuickBtn.isChecked()) {
                    dismiss();
                    if (mClickListener != null) {
                        mClickListener.onQuickPay();
                    }
                } else if (mThirdBtn.isChecked()) {
                    dismiss();
                    if (mClickListener != null) {
                        mClickListener.onThirdPay();
                    }
                }


            }
        });
        mThirdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only when the clicked option ends up checked, and unchecks the other
                // option so the pay button sees a single choice.
                if (mThirdBtn.isChecked()) {
                    mThirdBtn.setChecked(true);
                    mQuickBtn.setChecked(false);
                    if (mCheckListener != null) {
                        mCheckListener.onThirdPayCheck();
                    }
                }
            }
        });
        mQuickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the third-party handler: it unchecks the third-party option and reports
                // onQuickPayCheck only when this option is checked.
                if (mQuickBtn.isChecked()) {
                    mQuickBtn.setChecked(true);
                    mThirdBtn.setChecked(false);
                    if (mCheckListener != null) {
                        mCheckListener.onQuickPayCheck();
                    }
                }

            }
        });
    }

}
