/*
 * Runs SDK initialization against the server and, for repackaged builds, sends an activation
 * request. Both init variants check that the app key, app id, version and ad version are set in
 * FusionSdkContext. They then wait for the OAID lookup and send the init request with that OAID.
 * On success the parsed result goes into FusionSdkContext.initResult, the caller is notified, and
 * stored error reports are uploaded. A background thread then recomputes the source MD5 and
 * triggers the update check on the main thread. init runs quietly and cannot be cancelled;
 * initWithLoadingUi shows toasts for missing config and creates its task with the extra flag set
 * and cancellation allowed.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oaid.MiitHelper;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.InitResult;

/// <summary> 初始化接口相关逻辑
/// </summary>
public class InitialManager
{
    private static InitialManager sInstance;

    private InitialManager()
    {

    }

    /**
     * The context parameter is not used; synchronized lazy creation gives one shared instance.
     */
    public static synchronized InitialManager getInstance(Context ctx)
    {
        if (sInstance == null)
            sInstance = new InitialManager();

        return sInstance;
    }

    /**
     * Does nothing unless SdkAgent.isRepackage() is true. The task has no listener, so the caller
     * hears nothing about the result or any error.
     */
    public void activate(final Context ctx) {
        if (SdkAgent.isRepackage()) {
            final OkHttpAsyncTask activateTask = new OkHttpAsyncTask(null, BaseResponse.class, ctx, false);
            activateTask.setCancelAble(false);
            AndroidUtil.getOaid(ctx, new MiitHelper.AppIdsUpdater()
            {
                @Override
                public void onIdsAvalid(boolean supported, String oaid, String vaid) {
                    // The request is built only when the OAID callback fires, and it sends
                    // whatever oaid value the callback passes.
                    activateTask.execute(
                            NetMsgHandler.createActivateRequest(ctx, oaid)
                    );
                }
            });
        }
    }

    /**
     * Config checks run in a fixed order and stop at the first empty value, each with code -109
     * and its own message. For example, with both app key and app id empty, only INIT_NO_APPSECRET
     * is reported.
     */
    public void init(final Context ctx, final String adverExt, final IResponse<InitResult> responseListener)
    {
        LogUtil.i("InitialManager", "start getSourceMd5(context, false)");
        // The false variant runs synchronously before validation; the true variant runs only after
        // a successful response, on a worker thread.
        AndroidUtil.getSourceMd5(ctx, false);
        LogUtil.i("InitialManager", "getSourceMd5(context, false) end");
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppKey))
        {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
            return;
        }

        if (StringUtils.isEmpty(FusionSdkContext.fusionAppId))
        {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
            return;
        }

        if (StringUtils.isEmpty(FusionSdkContext.fusionVer))
        {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
            return;
        }

        if (StringUtils.isEmpty(FusionSdkContext.fusionAdVer))
        {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
            return;
        }

        final OkHttpAsyncTask initTask = new OkHttpAsyncTask(new IResponse<InitResponse>()
        {
            @Override
            public void onStart()
            {
                if (responseListener != null) responseListener.onStart();
            }

            @Override
            public void onComplete(InitResponse result)
            {
                // Assigned before the listener and uploadBugInfo run; uploadBugInfo reads
                // initResult.isAllLog(), and the listener receives this same object.
                FusionSdkContext.initResult = InitResult.parse(result);

                if (responseListener != null)
                {
                    responseListener.onComplete(FusionSdkContext.initResult);
                }

                CollectInfoManager.getInstance().uploadBugInfo(ctx);

                // The handler is bound to the main looper, so checkUpdate runs on the main thread
                // and always after getSourceMd5(ctx, true) finishes on the worker thread.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AndroidUtil.getSourceMd5(ctx, true);
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 检查应用自更新
                                AppCompatUpdateManager.getInstance().checkUpdate(ctx);
                            }
                        });

                    }
                }).start();


            }

            @Override
            public void onError(ValroVanFusionException error)
            {
                if (responseListener != null) responseListener.onError(error);
            }
        }, InitResponse.class, ctx, false);

        initTask.setCancelAble(false);
        // The init request is sent only from inside the OAID callback, so init waits on that
        // lookup before any network call.
        AndroidUtil.getOaid(ctx, new MiitHelper.AppIdsUpdater()
        {
            @Override
            public void onIdsAvalid(boolean supported, String oaid, String vaid) {
                initTask.execute(
                        NetMsgHandler.createInitRequest(
                                ctx,
                                oaid,
                                adverExt
                        )
                );
            }
        });
    }

    /**
     * Same flow as init, but without the initial getSourceMd5(ctx, false). Each missing config
     * value also shows a short toast, so this must be called on a thread with a Looper.
     */
    public void initWithLoadingUi(final Context ctx, final String adverExt, final IResponse<InitResult> responseListener)
    {
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppKey))
        {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
            Toast.makeText(ctx, Constant.Message.INIT_NO_APPSECRET_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(FusionSdkContext.fusionAppId))
        {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
            Toast.makeText(ctx, Constant.Message.INIT_NO_APPID_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(FusionSdkContext.fusionVer))
        {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
            Toast.makeText(ctx, Constant.Message.INIT_NO_AD_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(FusionSdkContext.fusionAdVer))
        {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
            Toast.makeText(ctx, Constant.Message.INIT_NO_ADVERSION_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        final OkHttpAsyncTask initTask = new OkHttpAsyncTask(new IResponse<InitResponse>()
        {
            @Override
            public void onStart()
            {
                if (responseListener != null) responseListener.onStart();
            }

            @Override
            public void onComplete(InitResponse result)
            {
                // As in init, the result is stored before the listener and uploadBugInfo run, and
                // the MD5 recomputation precedes the update check.
                FusionSdkContext.initResult = InitResult.parse(result);

                if (responseListener != null)
                {
                    responseListener.onComplete(FusionSdkContext.initResult);
                }

                CollectInfoManager.getInstance().uploadBugInfo(ctx);

                final Handler mainHandler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AndroidUtil.getSourceMd5(ctx, true);
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 检查应用自更新
                                AppCompatUpdateManager.getInstance().checkUpdate(ctx);
                            }
                        });

                    }
                }).start();


            }

            @Override
            public void onError(ValroVanFusionException error)
            {
                if (responseListener != null) responseListener.onError(error);
            }
        }, InitResponse.class, ctx, true);

        // The true flag passed to the OkHttpAsyncTask constructor and this setting are the task's
        // only differences from init.
        initTask.setCancelAble(true);
        AndroidUtil.getOaid(ctx, new MiitHelper.AppIdsUpdater()
        {
            @Override
            public void onIdsAvalid(boolean supported, String oaid, String vaid) {
                initTask.execute(
                        NetMsgHandler.createInitRequest(
                                ctx,
                                oaid,
                                adverExt
                        )
                );
            }
        });
    }
}
