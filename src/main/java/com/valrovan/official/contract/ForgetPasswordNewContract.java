/*
 * Declares password reset. submit takes the account, auth code and two password strings, and the
 * view gets resetSuccess and loginSuccess callbacks.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

public interface ForgetPasswordNewContract {

    interface View extends IBaseView{

        void resetSuccess(String account, String pwd);

        void loginSuccess(UserBean userBean);

    }

    interface Presenter extends IBasePresenter{


        void submit(String account, String authCode, String pwd, String resetPassword);

        void login(UserBean userBean);

    }

}
