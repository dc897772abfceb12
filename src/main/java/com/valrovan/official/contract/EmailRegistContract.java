/*
 * Declares a combined email-registration contract. Its View handles registration results, code
 * sending with a countdown, and guest login outcomes. Its Presenter covers registering, sending
 * and refreshing codes, checking code state by type, and guest login from an activity.
 */
package com.valrovan.official.contract;

import android.app.Activity;

import com.valrovan.official.vo.UserBean;

public interface EmailRegistContract {

    interface View extends IBaseView {

        boolean isAgreeProto();

        void regEmailSucc(String email, String psw);

        void sendCodeSucc(String email, boolean isFirst);

        void codeCountDownFinish();

        void refeshCodeCountDown(int remaining);

        void guestLoginSuccess(UserBean userBean);

        void guestLoginFailure(String msg);
    }

    interface Presenter extends IBasePresenter {

        void regEmail(String email, String code, String psw);

        void sendCodeCode(String email, String type);

        void refreshCode();

        void checkCodeState(int codeType);

        void refreshRegView(View regEmailView);

        void guestLogin(Activity activity);

    }
}
