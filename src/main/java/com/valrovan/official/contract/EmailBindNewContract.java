/*
 * Pairs an email-binding request with its success callback; EmailBindNewPresenter reports failures
 * through the inherited showError.
 */
package com.valrovan.official.contract;

public interface EmailBindNewContract {

    interface View extends IBaseView {
        void bindSuccess(String email);
    }

    interface Presenter extends IBasePresenter {
        void bindEmail(String email, String authCode);
    }
}
