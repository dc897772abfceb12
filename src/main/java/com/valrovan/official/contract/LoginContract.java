/*
 * Login contract: the presenter logs in by password, by email code or by saved token and gives the
 * last user; the view hears of success, failure or email-login success.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

public interface LoginContract {

    interface View extends IBaseView {
        void onLoginSuccess(UserBean userBean);

        void onLoginFailure();

        void onEmailLoginSuccess(UserBean userBean);
    }

    interface Presenter extends IBasePresenter {
        void doLogin(UserBean userBean);

        void doEmailCodeLogin(String email, String code);

        void doTokenLogin(UserBean userBean);

        UserBean getLastUser();
    }
}
