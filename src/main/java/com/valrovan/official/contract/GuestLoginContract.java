/*
 * Base view and presenter pair for guest login, extended by the newer account and email
 * registration contracts.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

public interface GuestLoginContract {

    interface View extends IBaseView{

        void guestLoginSuccess(UserBean userBean);
    }

    interface Presenter extends IBasePresenter{

        void guestLogin();
    }

}
