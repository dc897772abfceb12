/*
 * Runs email registration and email-account login for the newer UI, and inherits guest login from
 * GuestLoginPresenter through the super constructor. register sends the email, code and password
 * through UserManager, and emailLogin logs in an existing user. The callbacks report outcomes to
 * the game log and the View. A login can instead open the email-binding screen when the init
 * configuration requires email and the account has none.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.activity.EmailBindNewActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailRegNewContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

public class EmailRegNewPresenter extends GuestLoginPresenter implements EmailRegNewContract.Presenter {

    private final Context context;
    private final EmailRegNewContract.View view;
    private final UserManager userManager;

    public EmailRegNewPresenter(Context context, EmailRegNewContract.View view) {
        super(context, view);
        this.context = context;
        this.view = view;
        userManager = UserManager.getInstance(context);
    }

    /**
     * On the binding path only EmailBindNewActivity starts and loginSuccess is not called; the
     * context must be an Activity for that cast.
     */
    @Override
    public void emailLogin(final UserBean userBean) {
        userManager.doLogin(context, userBean, new IResponse<UserBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                if (view != null) {
                    view.showError(e.getMessage());
                }
                ReportGameLogManager.getInstance().report(60, "sdk_game account login failed, msg:" + e.getMessage());
            }

            @Override
            public void onComplete(UserBean result) {
                if (view != null) {
                    ReportGameLogManager.getInstance().report(61, "sdk_game account login success");
                    if (ValroVanContext.initResultBean.isEmail && !result.isBindEmail()) {
                        EmailBindNewActivity.startBind((Activity) context, result, false, false);
                    } else {
                        // Restores the account from the request onto the server result before the
                        // view sees it.
                        result.setAccount(userBean.getAccount());
                        view.loginSuccess(result);
                    }
                }
            }

        });
    }

    /**
     * The code is only forwarded to the server. On success the view receives the original email
     * and password, not the code or the response, and these callbacks do not null-check view.
     */
    @Override
    public void register(final String email, String code, final String pwd) {
        userManager.doEmailRegister(context, email, code, pwd, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                ReportGameLogManager.getInstance().report(90, "sdk_game email register failed,msg:" + e.getMessage());
                view.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse result) {
                ReportGameLogManager.getInstance().report(91, "sdk_game email register success");
                view.registerSuccess(email, pwd);
            }

        });
    }

}
