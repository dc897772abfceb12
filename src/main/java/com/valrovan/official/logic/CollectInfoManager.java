/*
 * A stateless lazy singleton. collectGameRoleInfo puts every GameRoleBean value into an
 * ApiRequest, posts it through OkHttpAsyncTask, reads the reply as a plain BaseResponse, and
 * passes the outcome to a listener that may be null.
 */
package com.valrovan.official.logic;

import android.content.Context;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.ApiRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.GameRoleBean;

/**
 * Sends the game's role data, with the current user, to the account server.
 */
public class CollectInfoManager {
    private static CollectInfoManager sInstance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CollectInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectInfoManager();
        }
        return sInstance;
    }

    public void collectGameRoleInfo(Context context, GameRoleBean role, final IResponse<BaseResponse> listener) {
        // With no logged-in user, union_uid is null and put drops it. The same holds for any role
        // getter that returns null.
        ApiRequest request = new ApiRequest(context, Constant.Api.COLLECT_ROLE)
                .put("union_uid", ValroVanContext.currentUser == null ? null : ValroVanContext.currentUser.getUnion_uid())
                .put("roleid", role.getRoleid()).put("rolename", role.getRolename()).put("level", role.getLevel())
                .put("server_id", role.getServer_id()).put("vip", role.getVip()).put("balance", role.getBalance())
                .put("partyname", role.getPartyname()).put("channel", role.getChannel()).put("mount", role.getMount())
                .put("sex", role.getSex()).put("sword", role.getSword()).put("type", role.getType());
        // onStart is not passed on, so the listener hears only the completion or the error.
        new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse response) {
                // A null listener makes the call fire-and-forget.
                if (listener != null) {
                    listener.onComplete(response);
                }
            }

            @Override
            public void onError(ValroVanException e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }, BaseResponse.class, context, false).execute(request);
    }
}
