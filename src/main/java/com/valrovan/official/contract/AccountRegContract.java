/*
 * Declares the view and presenter pair for account-name registration with a guest-login shortcut;
 * AccountRegPresenter checks isAgreeProto before registering and reports results through these
 * View callbacks.
 */
package com.valrovan.official.contract;

import android.app.Activity;

import com.valrovan.official.vo.UserBean;

public interface AccountRegContract {

    interface View extends IBaseView {

        boolean isAgreeProto();

        void regAccountSucc(String uname, String upsw);

        void guestLoginSuccess(UserBean userBean);

        void guestLoginFailure(String msg);
    }

    interface Presenter extends IBasePresenter {

        void regAccount(String uname, String upsw);

        void guestLogin(Activity activity);
    }

}
