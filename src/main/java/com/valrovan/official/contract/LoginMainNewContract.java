/*
 * Extends the main login contract with token, account-password and email-code login and access to
 * the last user; the View adds nothing to the inherited callbacks.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

public interface LoginMainNewContract extends LoginMainContract {

    interface View extends LoginMainContract.View{

    }

    interface Presenter extends LoginMainContract.Presenter{
        void doTokenLogin(UserBean userBean);
        void doAccountLogin(String account, String pwd, boolean isRememberPwd);
        void doEmailCodeLogin(String email, String emailCode);
        UserBean getLastUser();
    }

}
