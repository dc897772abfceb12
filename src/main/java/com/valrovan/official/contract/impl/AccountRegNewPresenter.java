/*
 * Runs account-name login and registration for the newer UI, and inherits guest login from
 * GuestLoginPresenter through the super constructor. Both methods hand the request to the shared
 * UserManager and turn its asynchronous IResponse callbacks into game-log reports and View calls.
 * A successful login can instead open the email-binding screen when the init configuration asks
 * for email and the account has none.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.activity.EmailBindNewActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AccountRegNewContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

public class AccountRegNewPresenter extends GuestLoginPresenter implements AccountRegNewContract.Presenter {

    private final Context context;
    private final AccountRegNewContract.View view;
    private final UserManager userManager;

    public AccountRegNewPresenter(Context context, AccountRegNewContract.View view) {
        super(context, view);
        this.context = context;
        this.view = view;
        userManager = UserManager.getInstance(context);
    }

    /**
     * When email binding is required and the returned user has none, only EmailBindNewActivity is
     * started and the View hears nothing. In that case context must be an Activity, or the cast
     * throws.
     */
    @Override
    public void doLogin(final UserBean userBean) {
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
                        // Copies the account from the request onto the server result before it
                        // reaches the View, so onLoginSuccess sees the account the caller
                        // supplied.
                        result.setAccount(userBean.getAccount());
                        view.onLoginSuccess(result);
                    }
                }
            }

        });
    }

    /**
     * Unlike doLogin, these callbacks do not check view for null. On success the View gets back
     * the account and password passed in, not anything from the response.
     */
    @Override
    public void doRegister(final String account, final String pwd) {
        userManager.doAccountReg(context, account, pwd, new IResponse<BaseResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                ReportGameLogManager.getInstance().report(80, "sdk_game account register failed,msg:" + e.getMessage());
                view.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse result) {
                ReportGameLogManager.getInstance().report(81, "sdk_game account register success");
                view.registerSuccess(account, pwd);
            }

        });
    }

}
