/*
 * init posts an InitializeRequest. On success it stores the parsed settings in
 * ValroVanContext.initResultBean, which UserManager.isAutoLogin, ApiRequest's access_token and
 * LoginPresenter's email-bind check all read. Each successful init replaces the previous settings.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeRequest;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.InitialResult;

/**
 * Initialises the account layer against the account server; the reply's settings become
 * ValroVanContext.initResultBean before the listener hears of it.
 */
public class InitialManager {
    private static InitialManager sInstance;

    public static synchronized InitialManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InitialManager();
        }
        return sInstance;
    }

    public void init(Activity activity, final IResponse<InitializeResponse> listener) {
        OkHttpAsyncTask<InitializeResponse> task = new OkHttpAsyncTask<>(new IResponse<InitializeResponse>() {
            @Override
            public void onStart() {
                // Unlike CollectInfoManager, this passes onStart on, and every callback checks the
                // listener for null.
                if (listener != null) listener.onStart();
            }

            @Override
            public void onComplete(InitializeResponse response) {
                ValroVanContext.initResultBean = InitialResult.parse(response);
                if (listener != null) listener.onComplete(response);
            }

            @Override
            public void onError(ValroVanException e) {
                if (listener != null) listener.onError(e);
            }
        }, InitializeResponse.class, activity, false);
        task.setCancelAble(false);
        // InitializeRequest reads ValroVanContext.appInfo without a null check, so appInfo must be
        // set before init is called.
        task.execute(new InitializeRequest(activity));
    }
}
