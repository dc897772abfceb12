/*
 * Restores a remembered session. tryGetAutoLoginUser hands UserManager's stored auto-login user to
 * the view, and doAutoLogin logs that user in. tryGetAutoLoginUser also requires SDK
 * initialisation to have succeeded. On success the result goes to the view, unless the context is
 * an Activity and email binding is required but missing; in that case the binding screen opens
 * instead.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valrovan.official.activity.EmailBindActivity;
import com.valrovan.official.activity.EmailBindNewActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AutoLoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.UiRouteManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

public class AutoLoginPresenter implements AutoLoginContract.Presenter {

    private Context mContext;

    private AutoLoginContract.View mAutoLoginView;

    private UserManager mUserManager;

    public AutoLoginPresenter(Context mContext, AutoLoginContract.View mAutoLoginView) {
        this.mContext = mContext;
        this.mAutoLoginView = mAutoLoginView;
        this.mUserManager = UserManager.getInstance(mContext);
    }

    /**
     * Does nothing, with no callback at all, when init has not succeeded or auto-login is off.
     */
    @Override
    public void tryGetAutoLoginUser() {
        if (ValroVanContext.isInitSucc() && mUserManager.isAutoLogin(mContext)) {
            mAutoLoginView.onGetAutoLoginUser(mUserManager.getAutoLoginUser(mContext));
        }
    }

    @Override
    public void doAutoLogin() {
        ReportGameLogManager.getInstance().report(2, "sdk_game auto login");
        UserBean autoLoginUser = mUserManager.getAutoLoginUser(mContext);
        // The login proceeds only when a stored user exists. Otherwise the method returns after
        // the game-log report with no view callback.
        if (mUserManager.getAutoLoginUser(mContext) != null) {
            mUserManager.doAutoLogin(mContext, autoLoginUser, new IResponse<UserBean>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onError(ValroVanException e) {
                    ReportGameLogManager.getInstance().report(20, "sdk_game auto login failed, msg:" + e.getMessage());
                    mAutoLoginView.showError(e.getMessage());
                }

                @Override
                public void onComplete(UserBean result) {
                    ReportGameLogManager.getInstance().report(21, "sdk_game auto login success");
                    // Without an Activity the binding check is skipped and success is reported
                    // directly, since startBind takes an Activity.
                    if (mContext instanceof Activity) {
                        // 未绑定邮箱时跳转绑定页
                        if (ValroVanContext.initResultBean.isEmail && !result.isBindEmail()) {
                            try {
                                // UiRouteManager picks the new or old binding screen, and either
                                // is launched with the flags true and false. Any launch exception
                                // is logged and swallowed, which leaves the view without a success
                                // callback.
                                if (UiRouteManager.shouldUseNewUI(mContext)) {
                                    EmailBindNewActivity.startBind((Activity) mContext, result, true, false);
                                } else {
                                    EmailBindActivity.startBind((Activity) mContext, result, true, false);
                                }
                                Log.e("lnsdk", "跳转绑定邮箱没发现异常");
                            } catch (Exception e) {
                                Log.e("lnsdk", "跳转绑定邮箱发现异常-" + e.toString());
                                e.printStackTrace();
                            }
                        } else {
                            mAutoLoginView.onLoginSuccess(result);
                        }
                    } else {
                        mAutoLoginView.onLoginSuccess(result);
                    }

                }

            });
        }
    }

}
