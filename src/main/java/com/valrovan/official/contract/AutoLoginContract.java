/*
 * Auto-login contract: the presenter finds the last user, then logs in as that user when asked,
 * answering through the view.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

public interface AutoLoginContract {

    interface View extends IBaseView {
        void onGetAutoLoginUser(UserBean userBean);

        void onLoginSuccess(UserBean userBean);
    }

    interface Presenter extends IBasePresenter {
        void tryGetAutoLoginUser();

        void doAutoLogin();
    }
}
