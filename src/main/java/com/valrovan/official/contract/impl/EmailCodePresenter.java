/*
 * Sends email verification codes and drives a shared resend countdown. The last successfully sent
 * email and code type are static and the countdown manager comes from getInstance, so all
 * presenters share one cooldown. A repeat request for the same email and type while the cooldown
 * runs is answered without a network call. The listener converts countdown ticks into whole
 * seconds for the view.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.EmailCodeContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;

public class EmailCodePresenter implements EmailCodeContract.Presenter {

    public static final String TYPE_CODE_OTHER = "0";
    public static final String TYPE_CODE_LOGIN = "1";
    public static final String TYPE_CODE_REGISTER = "2";
    public static final String TYPE_CODE_RESET_PASSWORD = "3";
    public static final String TYPE_CODE_BIND_EMAIL = "4";
    /**
     * Static, so every presenter instance sees the same pending cooldown; these are set only after
     * a successful send.
     */
    private static String email;
    private static String codeType;

    private final EmailCodeContract.View view;
    private final Context context;
    private final SmsCountdownManager smsManager;
    private final UserManager userManager;

    private SmsCountdownManager.CountdownListener countDownListener = new SmsCountdownManager.CountdownListener() {
        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies before the division, so 59999 ms becomes 59 seconds.
            view.refreshCodeCountDown((int) millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            view.codeCountDownFinish();
        }
    };

    public EmailCodePresenter(Context context, EmailCodeContract.View mView) {
        this.view = mView;
        this.context = context;
        this.smsManager = SmsCountdownManager.getInstance();
        this.userManager = UserManager.getInstance(context);
    }

    /**
     * Repeat path: isFinished is false here, so the view receives isFirst as false, while a fresh
     * send passes true.
     */
    @Override
    public void sendEmailCode(final String email, String type) {
        // 同一邮箱倒计时未结束时直接返回
        if (!smsManager.isFinished() && email.equals(EmailCodePresenter.email) && type.equals(codeType)) {
            view.sendCodeSuccess(email, smsManager.isFinished());
        } else {
            userManager.sendEmailCode(context, email, type, new IResponse<BaseResponse>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onError(ValroVanException e) {
                    // Signals the countdown as finished before the failure. The static email and
                    // type stay unchanged, so the next request goes to the server again.
                    view.codeCountDownFinish();
                    view.sendCodeFailure(e.getErrorCode(), e.getMessage());
                }

                @Override
                public void onComplete(BaseResponse result) {
                    EmailCodePresenter.email = email;
                    codeType = type;
                    view.sendCodeSuccess(email, true);
                    // The listener is attached before start, so the first tick reaches this
                    // presenter's view.
                    smsManager.setCountdownListener(countDownListener);
                    smsManager.start();
                }

            });
        }
    }

    @Override
    public void resetCodeTimer() {
        if (smsManager.isFinished()) {
            view.codeCountDownFinish();
        } else {
            smsManager.reset();
        }
    }

}
