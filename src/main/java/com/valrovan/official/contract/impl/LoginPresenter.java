/*
 * Sends the old login screens' logins down two paths. Account and password login calls UserManager
 * directly. Email code and token logins go to an inner LoginMainNewPresenter, whose view callbacks
 * pass the results on to this presenter's view. mIsEmailLogin is set just before each handed-off
 * call and read when the inner presenter reports success. It is one shared flag, so a second
 * handed-off login started before the first one answers changes how the first one's success is
 * reported.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.activity.EmailBindActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.LoginMainNewContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * The old screens' login presenter. Email code login, token login and the last user go through
 * LoginMainNewPresenter; the account login here ends in the old bind screen when one is needed.
 */
public class LoginPresenter implements LoginContract.Presenter {
    private final Context mContext;
    private final LoginContract.View mView;
    private final LoginMainNewPresenter mMainPresenter;
    private boolean mIsEmailLogin;

    public LoginPresenter(Context context, final LoginContract.View view) {
        mContext = context;
        mView = view;
        // Adapts the inner presenter's callbacks to this presenter's view. The login types it
        // offers are not shown on the old screens, so that callback does nothing.
        mMainPresenter = new LoginMainNewPresenter(context, false, new LoginMainNewContract.View() {
            @Override
            public void showLoginTypes(List<String> loginTypes) {
            }

            @Override
            public void onLoginSuccess(UserBean userBean) {
                // The flag set by the last handed-off call decides which success callback the view
                // gets.
                if (mIsEmailLogin) {
                    view.onEmailLoginSuccess(userBean);
                } else {
                    view.onLoginSuccess(userBean);
                }
            }

            @Override
            public void onLoginFailure(String msg) {
                // The message is shown before the view is told of the failure, the same order
                // doLogin uses in its own error path.
                view.showError(msg);
                view.onLoginFailure();
            }
        });
    }

    @Override
    public void doLogin(final UserBean userBean) {
        UserManager.getInstance(mContext).doLogin(mContext, userBean, new IResponse<UserBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(UserBean result) {
                // When init says email binding applies and the returned user has none, the bind
                // screen opens and the view gets neither success nor failure. mContext must be an
                // Activity here, or the cast throws ClassCastException.
                if (ValroVanContext.initResultBean.isEmail && !result.isBindEmail()) {
                    EmailBindActivity.startBind((Activity) mContext, result, false, false);
                } else {
                    // Copies the account the user typed onto the returned bean before the view
                    // gets it.
                    result.setAccount(userBean.getAccount());
                    mView.onLoginSuccess(result);
                }
            }

            @Override
            public void onError(ValroVanException e) {
                mView.showError(e.getMessage());
                mView.onLoginFailure();
            }
        });
    }

    @Override
    public void doEmailCodeLogin(String email, String code) {
        // Set before handing off, because the inner presenter's success callback reads it.
        mIsEmailLogin = true;
        mMainPresenter.doEmailCodeLogin(email, code);
    }

    @Override
    public void doTokenLogin(UserBean userBean) {
        // Cleared so that a token login's success reaches onLoginSuccess.
        mIsEmailLogin = false;
        mMainPresenter.doTokenLogin(userBean);
    }

    @Override
    public UserBean getLastUser() {
        return mMainPresenter.getLastUser();
    }
}
