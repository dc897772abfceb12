/*
 * Exposes the SDK's public entry points through one lazily created shared instance, and each
 * method passes its arguments unchanged to a single ApiAgent made in the private constructor.
 * Callers reach it only through getInstance, so init, login, charge, logout, exit, role upload and
 * the Activity lifecycle callbacks all act on the same agent. The class holds no logic of its own,
 * so any ordering between calls, such as initialising before login, is up to the agent.
 */
package com.valrovan.official.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;

/**
 * API公开类
 *
 */
public class Api {

    /**
     * The one agent every public method forwards to; it is set only in the constructor and never
     * replaced.
     */
    private ApiAgent mAgent;

    private static Api sInstance;

    /**
     * The class-level lock means two threads calling this for the first time at once cannot each
     * build their own Api and agent.
     */
    public static synchronized Api getInstance() {

        if (sInstance == null) {

            sInstance = new Api();
        }

        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to get an instance, and exactly one ApiAgent is ever
     * created per process.
     */
    private Api() {

        mAgent = new ApiAgent();
    }

    /**
     * 快速初始化
     *
     * @param activity
     * @param appInfo
     * @param initListener
     */
    public void valroVanInit(Activity activity, AppInfo appInfo,CallbackHelper.OnInitListener initListener) {

        // Hands the activity, app info and listener straight to the agent; any result comes back
        // through initListener, not a return value.
        mAgent.valroVanInit(activity,appInfo,initListener);
    }

    /**
     * 基本登录功能
     *
     * @param activity
     * @param isSilentLogin
     */
    public void valroVanLogin(Activity activity, boolean isSilentLogin) {

        mAgent.valroVanLogin(activity, isSilentLogin);
    }

    /**
     * 基本支付功能
     *
     * @param context
     * @param orderId
     * @param goodName
     * @param amount
     * @param serverNo
     * @param roleName
     * @param rolelevel
     * @param isFixed
     * @param extension
     * @param sku
     * @param payChannel
     * @param onChargeListener
     */
    public void valroVanCharge(Context context, String orderId, String goodName, long amount,
                            String serverNo, String roleName, String rolelevel, boolean isFixed,
                            String extension,String sku,String payChannel,
                            CallbackHelper.OnChargeListener onChargeListener) {

        // Order-based charge: all order fields and the listener pass through positionally, so
        // callers must keep the argument order exactly as declared.
        mAgent.valroVanCharge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, sku, payChannel, onChargeListener);
    }

    /**
     * 基本支付功能(指定收银台地址)
     *
     * @param context
     * @param url
     * @param js
     * @param amount
     * @param payChannel
     * @param onChargeListener
     */
    public void valroVanCharge(Context context, String url, String js, long amount, String payChannel,
                            CallbackHelper.OnChargeListener onChargeListener) {

        // Overload for a cashier page given by url and js instead of order fields; amount and
        // payChannel still pass through to the agent.
        mAgent.valroVanCharge(context, url, js, amount, payChannel, onChargeListener);
    }

    /**
     * 注销登录
     *
     * @param activity
     */
    public void valroVanLogout(Activity activity) {

        mAgent.valroVanLogout(activity);
    }

    /**
     * 退出SDK
     *
     * @param activity
     * @param onExitListener
     */
    public void ValroVanExit(Activity activity,CallbackHelper.OnExitListener onExitListener) {

        // The capitalised method name is mirrored on the agent, so renaming it here alone would
        // not compile.
        mAgent.ValroVanExit(activity,onExitListener);
    }

    /**
     * 上传游戏角色信息
     */
    public void setRoleData(Context context, GameRoleBean gameRole) {
        mAgent.setRoleData(context, gameRole);
    }

    /**
     * 生命周期回调
     *
     * @param activity
     */
    public void onCreate(Activity activity) {

        // The lifecycle methods below only relay each Activity callback of the host activity to
        // the agent.
        mAgent.onCreate(activity);
    }

    public void onStop(Activity activity) {

        mAgent.onStop(activity);
    }

    public void onDestroy(Activity activity) {

        mAgent.onDestroy(activity);
    }

    public void onResume(Activity activity) {

        mAgent.onResume(activity);
    }

    public void onPause(Activity activity) {

        mAgent.onPause(activity);
    }

    public void onStart(Activity activity) {

        mAgent.onStart(activity);
    }

    public void onRestart(Activity activity) {

        mAgent.onRestart(activity);
    }

    public void onNewIntent(Intent intent) {

        mAgent.onNewIntent(intent);
    }

    /**
     * The request code, result code and data pass through unchanged, so the agent must recognise
     * its own request codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        mAgent.onActivityResult(requestCode, resultCode, data);
    }
}
