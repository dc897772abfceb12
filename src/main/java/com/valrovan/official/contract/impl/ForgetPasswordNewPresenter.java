/*
 * Backs the new forgot-password screen. submit asks the user manager to reset the password using
 * the email and verification code, and hands the email and new password back to the view on
 * success. The view can then call login with a user built from them. pswConfirm is neither sent
 * nor compared here. Failures from either call reach the view as the exception message.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.ForgetPasswordNewContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

public class ForgetPasswordNewPresenter implements ForgetPasswordNewContract.Presenter {

    private final ForgetPasswordNewContract.View view;
    private final Context context;
    private final UserManager userManager;

    public ForgetPasswordNewPresenter(Context context, ForgetPasswordNewContract.View view) {
        this.view = view;
        this.context = context;
        this.userManager = UserManager.getInstance(context);
    }

    @Override
    public void submit(final String email, final String code, final String psw, String pswConfirm) {
        // Only email, code and new password are sent; any checks on the confirmation field must
        // happen before this call.
        userManager.doEmailFindPsw(context, email, code, psw, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                view.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                // Passes back the caller's own email and password, not values read from the
                // response.
                view.resetSuccess(email, psw);
            }
        });
    }

    @Override
    public void login(UserBean user) {
        userManager.doLogin(context, user, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                view.showError(e.getMessage());
            }

            @Override
            public void onComplete(UserBean userBean) {
                // The view receives the user object the server returned, not the one passed in.
                view.loginSuccess(userBean);
            }
        });
    }
}
