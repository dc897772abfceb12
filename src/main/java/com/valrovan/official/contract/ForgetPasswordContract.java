/*
 * Contract for the older password-reset screen: the presenter sends email codes, resets the
 * password and resets the code timer, and the view hears of codes sent, the countdown and the new
 * credentials.
 */
package com.valrovan.official.contract;

public interface ForgetPasswordContract {

    interface View extends IBaseView {
        void sendSmsSucc();

        void resetSuccess(String user, String psw);

        void sendEmailSucc(boolean isNewSend);

        void refeshSmsCountDown(int sec);

        void smsCountDownFinish();
    }

    interface Presenter extends IBasePresenter {
        void sendEmailCode(String email, String type);

        void doEmailReset(String email, String code, String psw);

        void refreshCode();
    }
}
