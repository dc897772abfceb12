/*
 * Stores error reports locally in the "fusion_error_log" preferences file, uploads them later, and
 * sends game role details to the server. saveBugInfo writes one JSON entry keyed by its time
 * string. uploadBugInfo reads every stored entry, sends one report request per entry, and removes
 * an entry only when its request completes. InitialManager calls uploadBugInfo after a successful
 * init. Both log methods do nothing unless the SDK is initialized and the init result enables all
 * logging.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectInfoManager
{
    private static final String KEY_MSG = "errorInfo";
    private static final String KEY_NETWORK = "networkType";
    private static final String KEY_TIME = "time";
    private static CollectInfoManager sInstance;

    private CollectInfoManager()
    {
    }

    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized CollectInfoManager getInstance() {
        if (sInstance == null)
            sInstance = new CollectInfoManager();

        return sInstance;
    }

    /**
     * The time string doubles as the preference key, so a second report saved with the same time
     * replaces the first. On a JSONException nothing is stored.
     */
    public void saveBugInfo(Context ctx, String bugInfo, String time, String networkType) {
        if (!FusionSdkContext.isInitSucc()) return;
        if (!FusionSdkContext.initResult.isAllLog()) return;
        PreferencesHelper pHelper = new PreferencesHelper(ctx, "fusion_error_log");
        JSONObject obj = new JSONObject();
        try
        {
            obj.put(KEY_MSG, bugInfo);
            obj.put(KEY_TIME, time);
            obj.put(KEY_NETWORK, networkType);
            pHelper.setString(time, obj.toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests run asynchronously, one per stored entry. An entry whose request fails stays stored
     * and is sent again on the next call. Any exception, such as a stored value that is not valid
     * JSON, ends the loop, so the remaining entries wait for the next call.
     */
    public void uploadBugInfo(final Context ctx) {
        try {
            if (!FusionSdkContext.isInitSucc()) return;
            if (!FusionSdkContext.initResult.isAllLog()) return;
            final PreferencesHelper pHelper = new PreferencesHelper(ctx, "fusion_error_log");
            // The values are copied to an array first, because completion callbacks remove keys
            // from the same preferences while the loop may still be running.
            Object[] values = pHelper.getAll().values().toArray();
            for (int i = 0; i < values.length; i++) {
                final JSONObject obj = new JSONObject((String)values[i]);
                OkHttpAsyncTask task = new OkHttpAsyncTask(new IResponse<BaseResponse>() {
                    public void onStart() {
                    }

                    public void onComplete(BaseResponse result) {
                        try {
                            // The entry's own time field is the key saveBugInfo stored it under,
                            // so this deletes exactly the uploaded entry.
                            pHelper.removeKey(obj.getString(CollectInfoManager.KEY_TIME));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onError(ValroVanFusionException error) {
                    }
                }, BaseResponse.class, ctx, false);

                task.setCancelAble(false);
                task.execute(
                        NetMsgHandler.createReportBugRequest(
                                ctx,
                                obj.getString(KEY_TIME),
                                obj.getString(KEY_NETWORK),
                                obj.getString(KEY_MSG)
                        )
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the log methods, this needs only initialization and not the all-log flag. Without
     * initialization the listener gets error -104 and no request is made. The wrapper forwards
     * start, completion and error, and tolerates a null listener.
     */
    public void collectGameRoleInfo(final Context ctx, GameRoleBean role, final String scene, final IResponse<BaseResponse> rspListener)
    {
        if (!FusionSdkContext.isInitSucc()) {
            if (rspListener != null)
                rspListener.onError(new ValroVanFusionException(-104, "sdk尚未初始化"));
            return;
        }
        OkHttpAsyncTask task = new OkHttpAsyncTask(new IResponse<BaseResponse>() {
            public void onStart() {
                if (rspListener != null) rspListener.onStart();
            }

            public void onComplete(BaseResponse result) {
                if (rspListener != null) rspListener.onComplete(result);
            }

            public void onError(ValroVanFusionException error) {
                if (rspListener != null) rspListener.onError(error);
            }
        }, BaseResponse.class, ctx, false);

        task.setCancelAble(false);
        task.execute(
                NetMsgHandler.createCollectRoleRequest(
                        ctx,
                        role.getBalance(),
                        role.getChannel(),
                        role.getLevel(),
                        role.getMount(),
                        role.getPartyname(),
                        role.getRoleid(),
                        role.getRolename(),
                        role.getServer_id(),
                        role.getSex(),
                        role.getSword(),
                        role.getType(),
                        role.getVip(),
                        scene
                )
        );
    }
}
