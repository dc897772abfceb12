/*
 * Adapts two newer presenters to the old reset view. The constructor builds both, each with an
 * inner view that passes its answers on to the old one, and each public method hands its call to
 * one of them; nothing else is stored. Errors from either presenter reach the same view.showError.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.EmailCodeContract;
import com.valrovan.official.contract.ForgetPasswordContract;
import com.valrovan.official.contract.ForgetPasswordNewContract;
import com.valrovan.official.vo.UserBean;

/**
 * The old reset screen's presenter: the code goes through EmailCodePresenter and the reset through
 * ForgetPasswordNewPresenter, their answers handed on to the old view.
 */
public class ForgetPasswordPresenter implements ForgetPasswordContract.Presenter {
    private final EmailCodePresenter mCodePresenter;
    private final ForgetPasswordNewPresenter mResetPresenter;

    public ForgetPasswordPresenter(Context context, final ForgetPasswordContract.View view) {
        mCodePresenter = new EmailCodePresenter(context, new EmailCodeContract.View() {
            @Override
            public void sendCodeSuccess(String email, boolean isFirst) {
                // isFirst is passed on as the old view's isNewSend.
                view.sendEmailSucc(isFirst);
            }

            @Override
            public void sendCodeFailure(int code, String msg) {
                view.showError(msg);
            }

            @Override
            public void codeCountDownFinish() {
                view.smsCountDownFinish();
            }

            @Override
            public void refreshCodeCountDown(int remaining) {
                view.refeshSmsCountDown(remaining);
            }
        });
        mResetPresenter = new ForgetPasswordNewPresenter(context, new ForgetPasswordNewContract.View() {
            @Override
            public void resetSuccess(String account, String pwd) {
                view.resetSuccess(account, pwd);
            }

            // A login reported by the reset presenter is dropped; the old view learns only of
            // resetSuccess.
            @Override
            public void loginSuccess(UserBean userBean) {
            }

            @Override
            public void showError(String msg) {
                view.showError(msg);
            }
        });
    }

    @Override
    public void sendEmailCode(String email, String type) {
        mCodePresenter.sendEmailCode(email, type);
    }

    @Override
    public void doEmailReset(String email, String code, String psw) {
        // The old screen has one password field, so that value fills both the password and its
        // confirmation.
        mResetPresenter.submit(email, code, psw, psw);
    }

    @Override
    public void refreshCode() {
        // refreshCode resets the code timer; it does not send a new code.
        mCodePresenter.resetCodeTimer();
    }
}
