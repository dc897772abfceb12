/*
 * Extends the guest-login pair with account login and registration; AccountRegNewPresenter
 * implements the Presenter and answers through onLoginSuccess or registerSuccess.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

public interface AccountRegNewContract {

    interface View extends GuestLoginContract.View{

        void onLoginSuccess(UserBean userBean);

        void registerSuccess(String account, String pwd);

    }

    interface Presenter extends GuestLoginContract.Presenter{

        void doLogin(UserBean userBean);

        void doRegister(String account, String pwd);

    }

}
