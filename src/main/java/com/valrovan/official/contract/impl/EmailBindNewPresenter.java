/*
 * Binds an email to the current account after a local check of the auth code. bindEmail validates
 * the code through UserManager and stops with the check's message if it fails. Otherwise it sends
 * the bind request, and success sets the global bind flag and notifies the view.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailBindNewContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;

public class EmailBindNewPresenter implements EmailBindNewContract.Presenter {

    private final Context context;
    private final EmailBindNewContract.View view;
    private final UserManager userManager;

    public EmailBindNewPresenter(Context context, EmailBindNewContract.View bindView) {
        this.context = context;
        this.view = bindView;
        this.userManager = UserManager.getInstance(context);
    }

    @Override
    public void bindEmail(final String email, String authCode) {
        // The Pair holds pass or fail in first and the error text in second; a failing code never
        // reaches the server.
        Pair<Boolean, String> pair = userManager.checkEmailAuthCode(authCode);
        if (!pair.first) {
            view.showError(pair.second);
            return;
        }
        userManager.bindEmail(context, email, authCode, new IResponse<BaseResponse>() {

            @Override
            public void onComplete(BaseResponse result) {
                // Set before the view is notified, so code reacting to bindSuccess already sees
                // the account as bound.
                ValroVanContext.is_bind_email = "1";
                view.bindSuccess(email);
            }

            @Override
            public void onError(ValroVanException e) {
                view.showError(e.getMessage());
            }

            @Override
            public void onStart() {

            }
        });
    }

}
