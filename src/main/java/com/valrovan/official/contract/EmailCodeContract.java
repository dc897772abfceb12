/*
 * Declares the email verification-code flow, in which the presenter sends a code and drives a
 * countdown that the view receives as remaining seconds and a finish signal.
 */
package com.valrovan.official.contract;

public interface EmailCodeContract {

    interface View {
        void sendCodeSuccess(String email, boolean isFirst);

        void sendCodeFailure(int code, String msg);

        void codeCountDownFinish();

        void refreshCodeCountDown(int remaining);
    }

    interface Presenter {

        void sendEmailCode(String email, String type);

        void resetCodeTimer();
    }
}
