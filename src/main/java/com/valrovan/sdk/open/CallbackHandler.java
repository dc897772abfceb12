/*
 * Static entry points through which login, logout and compatibility events reach the app. The
 * static on* methods forward results to CallbackAgent, and onLoginFailure first shows a failure
 * dialog when the app's manifest meta-data turns on isShowToast. The setters register wrappers
 * with CallbackAgent: user events are posted to the UI thread of FusionSdkContext.initContext
 * before the app's listener runs, while compatibility queries run on the calling thread and return
 * the app's answer. The nested interfaces define the callbacks the SDK reports through.
 */
package com.valrovan.sdk.open;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

public class CallbackHandler {

    /**
     * 用户信息
     */
    public interface OnUserListener {
        void onLoginSuccess(String account,String unionUid, String loginToken);

        void onLoginFailure(int code, String message);

        void onLogout();
    }

    /**
     * 充值的回调
     */
    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int code, String message);
    }

    /**
     * 退出的回调
     */
    public interface OnExitListener {
        /**
         * 游戏退出
         */
        void onGameExit();

        /**
         * 切换账号
         */
        void onChannelExit();

    }

    /**
     * 初始化的回调
     */
    public interface OnInitListener {
        /**
         * 初始化成功
         */
        void onSuccess();

        /**
         * 初始化失败
         */
        void onFailure(int code, String message);

    }

    /**
     * 获取协议信息
     */
    public interface OnProtocolListener {
        /**
         * 家长模式是否打开
         */
        void onGetSuccess(boolean isParentalControl, String protocol);

        void onGetFailure(int code, String message);
    }

    /** 验证手机合规的回调  */
    public interface OnVerifiMobileListener {
        void onSuccess();
        void onFailure(int code, String message);
    }


    /**
     * 登录成功后的回调
     * @param account
     * @param unionUid
     * @param loginToken
     */
    public static void onLoginSuccess(String account, String unionUid, String loginToken) {
        CallbackAgent.onLoginSuccess(account, unionUid, loginToken);
    }

    /**
     * 登录失败后的回调
     * @param code
     * @param msg
     */
    public static void onLoginFailure(int code, String msg) {
        // isShowToast is read from the application's meta-data on every failure; any exception,
        // such as a missing package entry or a null meta-data bundle, leaves it false.
        boolean isShow = false;
        try {
            ApplicationInfo appInfo = FusionSdkContext.initContext.getPackageManager().getApplicationInfo(FusionSdkContext.initContext.getPackageName(),
                    PackageManager.GET_META_DATA);

            isShow = appInfo.metaData.getBoolean("isShowToast");

            Log.e("lnsdk","存在配置isShowToast: "+isShow);
        }catch(Exception ex){
            isShow = false; //默认不显示toast
            Log.e("lnsdk","isShowToast获取错误: "+isShow);
            ex.printStackTrace();
        }

        // The dialog uses a layout, style and view ids looked up by name, cannot be cancelled by
        // back press or outside touch, and closes only through its close button.
        if (isShow) {
            View view = View.inflate(FusionSdkContext.initContext, ResourcesUtil.get().getLayout("ln_fusion_login_failure_layout"), null);
            final AlertDialog dialog = new AlertDialog.Builder(FusionSdkContext.initContext, ResourcesUtil.get().getStyle("Theme_Transparent")).setView(view).setCancelable(false).create();
            view.findViewById(ResourcesUtil.get().getId("ln_fusion_login_failure_close_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView msgView = (TextView) view.findViewById(ResourcesUtil.get().getId("ln_fusion_login_failure_text"));
            // Dash-joined text, e.g. code 1001 and msg timeout read 登录失败-timeout-1001.
            msgView.setText("登录失败-" + msg + "-" + code);
            dialog.show();
        }
        // The agent is notified whether or not a dialog was shown.
        CallbackAgent.onLoginFailure(code, msg);
    }

    /**
     * 用户登出的回调
     */
    public static void onLogoutSuccess() {
        CallbackAgent.onLogoutSuccess();
    }


    /**
     * 兼容接口
     * @param key
     * @param code
     * @param message
     * @param param
     * @return
     */
    public static Object compatCallback(String key, String code, String message, JSONObject param){
        return CallbackAgent.compatCallback(key, code, message, param);
    }

    /**
     * 用户登录登出接口
     * @param onUserListener
     */
    public  static void setOnUserListener( final OnUserListener onUserListener) {

     // The wrapper is registered even for a null listener, and then drops every event. Each event
     // goes through runOnUiThread, so the app's listener always runs on the UI thread, immediately
     // when the agent already calls from it.
     CallbackAgent.setOnUserListener(  new OnUserListener() {
            @Override
            public void onLoginSuccess(final String account, final String unionUid, final String loginToken) {
                if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLoginSuccess( account, unionUid, loginToken);
                        }
                    });
                }
            }

            @Override
            public void onLoginFailure(final int code, final String message) {
                if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLoginFailure(code, message);
                        }
                    });
                }
            }

            @Override
            public void onLogout() {
                if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLogout();
                        }
                    });
                }
            }


        });


    }

    public static void setCompatListener(final ValroVanCompatListener compatListener) {

        // Unlike the user listener, queries are answered synchronously on the caller's thread
        // because a value must be returned; a null app listener makes every answer null.
        CallbackAgent.setCompatListener(new ValroVanCompatListener() {
            @Override
            public Object callback(String key) {
                if (compatListener != null) {
                    return compatListener.callback(key);
                }
                return null;
            }


        });

    }

    /**
     * Answers a keyed query from the SDK with any object, or null.
     */
    public  interface ValroVanCompatListener {
        Object callback(String key);
    }

}
