/*
 * Declares the main login screen contract: the presenter fetches the available login types for an
 * activity and logs in by position, and the view gets a UserBean or a failure message.
 */
package com.valrovan.official.contract;

import android.app.Activity;

import com.valrovan.official.vo.UserBean;

import java.util.List;

public interface LoginMainContract {

    interface View {

        void showLoginTypes(List<String> loginTypes);

        void onLoginSuccess(UserBean mUserBean);

        void onLoginFailure(String msg);
    }

    interface Presenter {

        void getLoginTypes(Activity activity);

        void doLogin(Activity activity,final int position);
    }

}
