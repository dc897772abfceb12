/*
 * getRedDot posts the current user's union_uid and folds every outcome into one boolean for the
 * callback. It is true only when the reply's data is exactly 1, and false for any other value or
 * any error.
 */
package com.valrovan.official.logic;

import android.app.Activity;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.ApiRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;

/**
 * Asks whether the float ball has news for the current user: data 1 shows the red dot.
 */
public class RedDotManger {
    private static RedDotManger sInstance;

    public interface ShowCallback {
        void callback(boolean isShow);
    }

    public static class RedDotResponse extends BaseResponse {
        public int data;
    }

    public static synchronized RedDotManger getInstance() {
        if (sInstance == null) {
            sInstance = new RedDotManger();
        }
        return sInstance;
    }

    public void getRedDot(Activity activity, final ShowCallback callback) {
        ApiRequest request = new ApiRequest(activity, Constant.Api.RED_DOT)
                .put("union_uid", ValroVanContext.currentUser == null ? null : ValroVanContext.currentUser.getUnion_uid());
        new OkHttpAsyncTask<>(new IResponse<RedDotResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(RedDotResponse response) {
                // For example, data 0 or 2 gives false. The callback is called without a null
                // check, so it must be non-null.
                callback.callback(response.data == 1);
            }

            @Override
            public void onError(ValroVanException e) {
                // Errors are not passed on; they just hide the dot.
                callback.callback(false);
            }
        }, RedDotResponse.class, activity, false).execute(request);
    }
}
