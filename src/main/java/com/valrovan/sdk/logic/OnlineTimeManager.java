/*
 * Singleton that posts one online-time report per upload call through the fusion OkHttpAsyncTask,
 * always with report type 1, and hands the result to the caller's IResponse. TimeoutListener is
 * the callback OnlineTimeTask calls with the seconds played each interval.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * Sends the online time that OnlineTimeTask counts to /sdk/user/online.
 */
public class OnlineTimeManager {
    /** Report type of a time played while online. */
    private static final int TYPE_ONLINE = 1;
    private static OnlineTimeManager sInstance;

    public static synchronized OnlineTimeManager getInstance() {
        if (sInstance == null) {
            sInstance = new OnlineTimeManager();
        }
        return sInstance;
    }

    public void upload(Context context, IResponse<UploadOnlineResponse> response, String roleId, String serverId, String channel, long currentTime) {
        OkHttpAsyncTask<UploadOnlineResponse> task = new OkHttpAsyncTask<>(response, UploadOnlineResponse.class, context, false);
        // Not cancellable and, by the false flag above, run without a loading dialog.
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createUploadOnlineRequest(roleId, serverId, channel, currentTime, TYPE_ONLINE));
    }

    public interface TimeoutListener {
        void uploadTime(long currentTime);
    }
}
