/*
 * A lazy singleton that adds the current user's union_uid and login_token to the order details. It
 * hands the caller's IResponse straight to OkHttpAsyncTask, so the caller gets onStart, the parsed
 * WebOrderResponse and errors without any change.
 */
package com.valrovan.official.logic;

import android.content.Context;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.ApiRequest;
import com.valrovan.official.dto.WebOrderResponse;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;

/**
 * Asks the account server for the web pay page of an order of the current user.
 */
public class PayManager {
    private static PayManager sInstance;

    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public void doWebOrderRequest(Context context, String orderId, String goodName, long amount, String serverNo,
                                  String roleId, String roleName, String roleLevel, String extension, String sku,
                                  IResponse<WebOrderResponse> response) {
        // currentUser is used without a check, so this must run after a login; otherwise it throws
        // NullPointerException. The long amount is sent as decimal text, for example 499 becomes
        // "499". Null arguments such as extension or sku are left out.
        ApiRequest request = new ApiRequest(context, Constant.Api.NEW_SDK_PAY)
                .put("union_uid", ValroVanContext.currentUser.getUnion_uid())
                .put("login_token", ValroVanContext.currentUser.getLogin_token())
                .put("order_id", orderId).put("good_name", goodName).put("amount", amount).put("server_no", serverNo)
                .put("roleid", roleId).put("rolename", roleName).put("rolelevel", roleLevel)
                .put("extension", extension).put("sku", sku);
        new OkHttpAsyncTask<>(response, WebOrderResponse.class, context, true).execute(request);
    }
}
