/*
 * Adds email-code, account/password and token login to the main login screen. The context, view,
 * user manager, switch flag and loginTypeReport all come from LoginMainPresenter. Each path first
 * reports a type code through loginTypeReport: "4" for email code, "2" for account and "0" for
 * token. It then calls the matching user manager method and forwards the result to the view, with
 * numbered game-log reports for success and failure. In switch-account mode, account login can
 * turn into a token login with the last stored user. If email binding is enabled, an account login
 * without a bound email opens the bind screen instead of reporting success.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.valrovan.official.activity.EmailBindNewActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginMainNewContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.core.utils.LogUtil;

public class LoginMainNewPresenter extends LoginMainPresenter implements LoginMainNewContract.Presenter {

    private static final String TAG = "LoginMainNewPresenter";

    public LoginMainNewPresenter(Context context, boolean isSwitch, final LoginMainNewContract.View loginMainView) {
        super(context, isSwitch, loginMainView);
    }

    @Override
    public void doEmailCodeLogin(String email, String captche) {
        // Type "4" marks email-code login in the reflective login-type report; account login uses
        // "2" and token login "0".
        loginTypeReport(context, "4");
        mUserManager.doEmailCodeLogin(context, email, captche, new IResponse<UserBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                ReportGameLogManager.getInstance().report(30, "sdk_game email login failed,msg:" + e.getMessage());
                mView.onLoginFailure(e.getMessage());
            }

            @Override
            public void onComplete(UserBean data) {
                ReportGameLogManager.getInstance().report(31, "sdk_game email login success");
                mView.onLoginSuccess(data);
            }
        });
    }

    @Override
    public void doAccountLogin(final String account, String password, boolean isRemember) {
        // 如果是切换账号, 满足条件时直接用上次登录的账号做 token 登录, 否则走正常登录
        LogUtil.i(TAG, "doLogin isSwitch:" + mIsSwitch);
        // In switch mode the typed account and password are ignored when the last user's account
        // type is 5 or 6 or isRemember is set. For example, switch mode with isRemember false and
        // type 5 still logs in by token.
        if (mIsSwitch) {
            UserBean user = getLastUser();
            if (user.getAccount_type() == 5 || user.getAccount_type() == 6 || isRemember) {
                ReportGameLogManager.getInstance().report(7, "sdk_game token login");
                doTokenLogin(user);
                return;
            }
        }

        // Checks run in order and stop at the first failure; each check reports its own message to
        // the view except for a null account.
        if (!checkAccount(account)) {
            return;
        }
        if (!checkPassword(password)) {
            return;
        }

        // This object carries the typed account so that it can be copied onto the returned user
        // below.
        final UserBean user = new UserBean();
        user.setAccount(account);
        user.setPassword(password);
        loginTypeReport(context, "2");
        ReportGameLogManager.getInstance().report(6, "sdk_game account login");
        mUserManager.doLogin(context, user, new IResponse<UserBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                if (mView != null) {
                    // Unlike the other paths, the message shown has the error code appended after
                    // a dash.
                    mView.onLoginFailure(e.getMessage() + "-" + e.getErrorCode());
                }
                ReportGameLogManager.getInstance().report(60, "sdk_game account login failed, msg:" + e.getMessage());
            }

            @Override
            public void onComplete(UserBean t) {
                if (mView != null) {
                    ReportGameLogManager.getInstance().report(61, "sdk_game account login success");

                    // 是否需要绑定
                    if (ValroVanContext.initResultBean.isEmail) {
                        if (t.isBindEmail()) {
                            t.setAccount(user.getAccount());
                            mView.onLoginSuccess(t);
                        } else {
                            EmailBindNewActivity.startBind((Activity) context, t, false, false);
                        }
                    } else {
                        t.setAccount(user.getAccount());
                        mView.onLoginSuccess(t);
                    }
                }
            }
        });
    }

    /**
     * 检查用户名
     *
     * @param userName 用户名
     * @return 返回判断状态
     */
    private boolean checkAccount(String userName) {
        // A null account is only logged, with no message for the view, while an empty one shows
        // the localized error.
        if (userName == null) {
            LogUtil.e(TAG, "account is null");
            return false;
        }
        if (userName.isEmpty()) {
            mView.onLoginFailure(ResourcesUtil.get().getResources()
                    .getString(ResourcesUtil.get().getString("ln_ovs_email_account_no_empty")));
            return false;
        }
        return true;
    }

    /**
     * 密码检查
     *
     * @param psw 密码
     * @return 返回false表示密码错误，否则返回密码的判断状态
     */
    private boolean checkPassword(String psw) {
        // The user manager returns a pair: first says whether the password is acceptable, and
        // second holds the message shown when it is not.
        Pair<Boolean, String> resultPair = mUserManager.checkPassword(psw);
        if (!resultPair.first) {
            mView.onLoginFailure(resultPair.second);
            return false;
        }
        return true;
    }


    @Override
    public void doTokenLogin(UserBean user) {
        // Used both from the view and from the switch-account path in doAccountLogin, which has
        // already logged code 7 before calling it.
        loginTypeReport(context, "0");
        mUserManager.doAutoLogin(context, user, new IResponse<UserBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                ReportGameLogManager.getInstance().report(70, "sdk_game token login failed, msg:" + e.getMessage());
                mView.onLoginFailure(e.getMessage());
            }

            @Override
            public void onComplete(UserBean t) {
                ReportGameLogManager.getInstance().report(71, "sdk_game token login success");
                mView.onLoginSuccess(t);
            }
        });
    }

    @Override
    public UserBean getLastUser() {
        // Returns whatever the user manager has stored as the last logged-in user for this
        // context.
        return mUserManager.getLastLoginUser(context);
    }
}
