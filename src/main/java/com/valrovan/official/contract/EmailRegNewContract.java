/*
 * Adds email registration and a login after registration to the guest-login pair;
 * EmailRegNewPresenter registers with email, code and password and answers through registerSuccess
 * or loginSuccess.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

public interface EmailRegNewContract {

    interface View extends GuestLoginContract.View{

        void registerSuccess(String email, String pwd);

        void loginSuccess(UserBean userBean);

    }

    interface Presenter extends GuestLoginContract.Presenter{

        void register(String email, String code, String pwd);

        void emailLogin(UserBean userBean);

    }

}
