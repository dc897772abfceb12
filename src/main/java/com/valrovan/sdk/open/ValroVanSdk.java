/*
 * Single entry object that games call for init, login, logout, role reports, payment, exit and
 * phone features, delegating all work to one SdkAgent. Most calls are posted to the UI thread of
 * FusionSdkContext.initContext, and each result the agent reports is posted there again, so the
 * game's listeners here run on the UI thread. Lifecycle hooks, channel label lookup, scan and
 * invokeMethod forward on the caller's thread instead. Initialization is guarded by the initing
 * and initSucc flags, and FusionSdkContext.initContext must be set before the first getInstance
 * call.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.open.CallbackHandler.OnChargeListener;
import com.valrovan.sdk.open.CallbackHandler.OnExitListener;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

public class ValroVanSdk {

    /**
     * Taken from FusionSdkContext.initContext at construction, not from the getInstance argument;
     * every runOnUiThread below goes through it, so a null context there makes those calls fail.
     */
    private Activity mMainActivity;
    /**
     * Both flags are read and written only inside runnables posted to the UI thread, so they need
     * no locking.
     */
    private boolean initing = false;
    private boolean initSucc = false;
    private SdkAgent mAgent;
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile ValroVanSdk sInstance;
    private ValroVanSdk(Activity mActivity) {
        mAgent = new SdkAgent(mActivity);
        mMainActivity = FusionSdkContext.initContext;
    }

    /**
     * Only the first call's activity is used to build the SdkAgent; later arguments are ignored.
     */
    public static ValroVanSdk getInstance(Activity mActivity) {
        if (sInstance == null) {
            synchronized (ValroVanSdk.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building two instances.
                if (sInstance == null) {
                    sInstance = new ValroVanSdk(mActivity);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取渠道标签
     *
     * @param activity
     * @return
     */
    public String getChannelLabel(Activity activity) {
        // Answered synchronously by the agent.
        return mAgent.getChannelLabel(activity);
    }

    /** 初始化资源*/
    public void valroVanInit(final Activity mActivity, final AppInfo appInfo, final CallbackHandler.OnInitListener initListener) {
        // Posting makes the flag checks and the agent call run on the UI thread; the method
        // returns before either happens.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A call arriving while another init is pending returns without invoking its
                // listener.
                if (initing) {
                    return;
                }
                // After a success, repeat calls report success at once without calling the agent
                // again; after a failure both flags are false, so the next call retries.
                if (initSucc) {
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                } else {
                    initing = true;
                    mAgent.valroVanInit(mActivity, appInfo, new CallbackHandler.OnInitListener() {
                        @Override
                        public void onSuccess() {
                            if (initListener != null) {
                                mMainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener runs before initSucc is set, so a nested
                                        // valroVanInit call from inside onSuccess still sees
                                        // initing and is ignored.
                                        initListener.onSuccess();
                                        initSucc = true;
                                        initing = false;
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailure(final int errorCode, final String errorMessage) {
                            if (initListener != null) {
                                mMainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initListener.onFailure(errorCode, errorMessage);
                                        initSucc = false;
                                        initing = false;
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Forwarded directly on the caller's thread.
     */
    public void scan(final Activity mActivity, String channelLabel) {
        mAgent.scan(mActivity,channelLabel);
    }

    /**
     * Lifecycle hooks forward synchronously on the caller's thread, unlike the posted calls below.
     */
    public void onCreate(final Activity activity) {
        mAgent.onCreate(activity);
    }
    public void onStop(final Activity activity) {
        mAgent.onStop(activity);
    }
    public void onDestroy(final Activity activity) {
        mAgent.onDestroy(activity);
    }
    public void onResume(final Activity activity) {
        mAgent.onResume(activity);
    }
    public void onPause(final Activity activity) {
        mAgent.onPause(activity);
    }
    public void onStart(final Activity activity) {
        mAgent.onStart(activity);
    }
    public void onRestart(final Activity activity) {
        mAgent.onRestart(activity);
    }
    public void onNewIntent(final Intent intent) {
        mAgent.onNewIntent(intent);
    }
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data) {
        mAgent.onActivityResult(requestCode,resultCode,data);
    }
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){
        mAgent.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    public void onConfigurationChanged(final Configuration newConfig) {
        mAgent.onConfigurationChanged(newConfig);
    }
    public void onSaveInstanceState(final Bundle output) {
        mAgent.onSaveInstanceState(output);
    }


    @Deprecated
    private String getVertifyKey(){
        return mAgent.getVerifyKey();
    }

    /**
     * Private accessors for the agent's verify state; the deprecated twins return the same values.
     */
    private String getVerifyKey(){
        return mAgent.getVerifyKey();
    }

    @Deprecated
    private boolean isVertify(){
        return mAgent.isVerify();
    }

    private boolean isVerify(){
        return mAgent.isVerify();
    }

    private String getH5Url(){
        return mAgent.getH5Url();
    }

    /**
     * 用户登陆
     * @param mActivity
     */
    public void valroVanLogin(final Activity mActivity) {
        // Posted to the UI thread, so this returns before the agent starts the login and gives the
        // caller no result.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanLogin(mActivity);
            }
        });
    }

    /** 登出*/
    public void valroVanLogout(final Activity mActivity) {
        // Logout is posted like login; nothing reports completion through this method.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanLogout(mActivity);
            }
        });
    }

    /**
     * 游戏上报角色数据
     * @param mContext
     * @param role
     */
    public void setRoleData(final Context mContext, final GameRoleBean role) {

        // Posting means the role data reaches the agent after this returns, so mContext and role
        // must stay valid until then.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.setRoleData(mContext,role);

            }
        });
    }

    /**
     * 退出方法
     * @param mActivity
     *
     * @deprecated
     * @param mExitListener
     */
    @Deprecated
    public void ValroVanExit(final Activity mActivity,  OnExitListener mExitListener) {
        // Delegates unchanged to valroVanExit.
        valroVanExit(mActivity, mExitListener);
    }
    /**
     * Both outcomes, game exit and channel exit, reach onExitListener on the UI thread.
     */
    public void valroVanExit(final Activity mActivity, final OnExitListener onExitListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The agent's exit callbacks are posted back to the UI thread; runOnUiThread runs
                // them at once when the agent already calls from that thread.
                mAgent.valroVanExit(mActivity,new OnExitListener() {

                    @Override
                    public void onGameExit() {
                        // A null onExitListener still lets the agent run its exit flow, but
                        // neither outcome is delivered.
                        if (onExitListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    onExitListener.onGameExit();
                                }
                            });
                        }
                    }

                    @Override
                    public void onChannelExit() {
                        if (onExitListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    onExitListener.onChannelExit();
                                }
                            });

                        }
                    }
                });

            }
        });
    }

    /**
     * 充值接口
     *
     * @param mContext
     * @param onChargeListener
     */
    public void valroVanCharge(Context mContext, String orderId, String goodName, long amount, String serverNo,
                            String roleName, String rolelevel, boolean isFixed, String extension, final OnChargeListener onChargeListener) {
        // Supplies empty strings for both flag and notifyUrl.
        valroVanCharge(mContext, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, "", "", onChargeListener);
    }

    public void valroVanCharge(Context mContext, String orderId, String goodName, long amount, String serverNo,
                            String roleName, String rolelevel, boolean isFixed, String extension, String notifyUrl, final OnChargeListener onChargeListener) {
        // Supplies an empty flag and passes notifyUrl through, matching the full overload's order
        // of flag before notifyUrl.
        valroVanCharge(mContext, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, "", notifyUrl, onChargeListener);
    }
    /**
     * All arguments are final so the posted runnable can capture them; the agent sees them only
     * after this method returns.
     */
    public void valroVanCharge(final Context mContext,final String orderId,final String goodName,final long amount,final String serverNo,
                            final String roleName,final String rolelevel,final boolean isFixed,final String extension, final String flag,final String notifyUrl, final OnChargeListener onChargeListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success and failure are each re-posted to the UI thread before reaching
                // onChargeListener; a null listener leaves the outcome unreported.
                mAgent.valroVanCharge(mContext, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, flag, notifyUrl,new OnChargeListener() {

                    @Override
                    public void onSuccess(final PayResult payResult) {
                        if (onChargeListener != null) {

                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onChargeListener.onSuccess(payResult);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int errorCode, final String errorMessage) {
                        if (onChargeListener != null) {

                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onChargeListener.onFailure(errorCode, errorMessage);
                                }
                            }); }
                    }
                });
            }
        });
    }

    /**
     *执行调用
     * @param activity
     * @param key
     * @param param
     * @return
     */
    public Object valroVanInvokeMethod(Activity activity, String key, String param) {
       // Runs on the caller's thread and returns the agent's result directly, unlike the posted
       // methods.
       return mAgent.valroVanInvokeMethod(activity,key,param);
    }

    /**
     * 验证用户手机
     * @param mContext
     * @param onVerifiMobileListener
     */
    public void valroVanVerifiMobile(final Context mContext, final CallbackHandler.OnVerifiMobileListener onVerifiMobileListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Same two-step posting as charge: the request goes to the agent on the UI thread,
                // and its result is posted again before the listener runs.
                mAgent.valroVanVerifiMobile(mContext, new CallbackHandler.OnVerifiMobileListener() {
                    @Override
                    public void onSuccess() {
                        if (onVerifiMobileListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String message) {
                        if (onVerifiMobileListener != null) {

                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onFailure(code, message);
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    /**
     * 绑定用户手机
     * @param mActivity
     */
    public void valroVanBindPhone(final Activity mActivity) {
        // Posted to the UI thread with no callback.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanBindPhone(mActivity);
            }
        });
    }

    /**
     * 打开网页
     * @param mActivity
     * @param url
     */
    public void valrovanOpenWeb(final Activity mActivity,final String url) {
        // Posted to the UI thread; url reaches the agent as given.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                mAgent.valrovanOpenWeb(mActivity,url);

            }
        });
    }

}
