/*
 * Deprecated contract for guest and third-party provider sign-in, one presenter method per
 * provider taking an activity where needed; the View gets a UserBean on success and a bare failure
 * callback.
 */
package com.valrovan.official.contract;

import android.app.Activity;

import com.valrovan.official.vo.UserBean;

@Deprecated
public interface ThirdLoginContract {

    interface View extends IBaseView {

        void onLoginSuccess(UserBean userBean);

        void onLoginFailure();
    }

    interface Presenter extends IBasePresenter {

        void doGuestLogin();

        void doFaceBookLogin(Activity activity);

        void doGoogleLogin(Activity activity);

        void doKakaoLogin(Activity activity);

        UserBean getLastUser();

        void doNaverLogin(Activity activity);
    }

}
