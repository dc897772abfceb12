/*
 * Entry point a game calls for SDK setup, login, payment, logout, role reporting and activity
 * lifecycle events. valroVanInit copies AppInfo into the static ValroVanContext and starts server
 * initialization. Login and both charge methods first check ValroVanContext.isInitSucc() and the
 * server's init result, and show a notice dialog when that result disables the feature or carries
 * a notice. Results reach the game through static CallbackHelper methods, not return values.
 * Instance state links calls: valroVanLogout sets a flag read by the next doLogin, and setRoleData
 * stores the role whose id showPay sends with web orders.
 */
package com.valrovan.official.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.BaseActivity;
import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.activity.OverSeaLoginMainActivity;
import com.valrovan.official.activity.PyWebViewActivity;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.dto.WebOrderResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.kakao.KaKaoLoginManager;
import com.valrovan.official.logic.CollectInfoManager;
import com.valrovan.official.logic.InitialManager;
import com.valrovan.official.logic.PayManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *游戏外调用类
 */
public class ApiAgent {

    private static final String TAG = "ApiAgent";
    /**
     * Static, so shared by every instance; each valroVanInit and valroVanLogin call overwrites it,
     * so it holds the activity from the most recent of those calls, which may be null.
     */
    public static Activity curActivity;
    /**
     * True from a valroVanLogout call until the next doLogin call reads and clears it.
     */
    private boolean isLogout = false;
    /**
     * Records the isSilentLogin argument of the last valroVanLogin call; doLogin gets the flag as
     * a parameter and does not read this field.
     */
    public boolean mIsSilentLogin = false;
    /**
     * Last role passed to setRoleData; while it is null, showPay sends an empty role id.
     */
    private GameRoleBean mGameRole;
    /**
     * PayManager singleton, fetched once when this object is built.
     */
    private PayManager mPayManager = PayManager.getInstance();
    /**
     * 初始化SDK
     */
    public void valroVanInit(final Activity activity , AppInfo appInfo,final CallbackHelper.OnInitListener listener){

        // A null activity skips the context setup, but curActivity is still set to null below.
        if(activity != null){
            ValroVanContext.context = activity;
            ValroVanContext.applicationContext = activity.getApplicationContext();
        }
        curActivity = activity;
        // Kept so valroVanLogin can run init again with the same AppInfo when init has not
        // succeeded.
        ValroVanContext.appInfo = appInfo;

        // These getters dereference appInfo, so a null appInfo throws here, after the context
        // fields are already set.
        ValroVanContext.host = appInfo.getHost();
        ValroVanContext.language = appInfo.getLanguage();
        ValroVanContext.source_language = appInfo.getSource_language();
        // doLogin calls equalsIgnoreCase on this value, so it must be non-null before any login.
        ValroVanContext.clound_game = appInfo.getClound_game();

        //初始化消息体
        Constant.Message.init();

        // The listener is told about the result only through this callback; the FB, Google and
        // Kakao setup calls below run after this call returns, whatever the initialization
        // outcome.
        InitialManager.getInstance(activity).init(activity, new IResponse<InitializeResponse>() {
            @Override
            public void onError(ValroVanException e) {

                // A null listener is allowed; the exception's own error code and message are
                // passed on.
                if(listener != null){
                    listener.onFailure(e.getErrorCode() , e.getMessage());
                }

            }

            @Override
            public void onComplete(InitializeResponse initializeResponse) {

                if(listener != null){
                    listener.onSuccess();
                }

            }

            // Nothing is done when the request starts.
            @Override
            public void onStart() {

            }
        });
        /**
         * 初始化FbSDK
         */
        FBTools.getInstance().init();
        // google登录初始化
        GoogleLoginManager.getInstance().init(activity);
        // kakao登录初始化
        KaKaoLoginManager.getInstance().init(activity);

    }

    /**
     * 登陆SDK
     * @param activity
     */
    public void valroVanLogin(final Activity activity, final boolean isSilentLogin) {

        mIsSilentLogin = isSilentLogin;
        curActivity = activity;

        // Three cases: init succeeded and login is disabled, so the notice is shown and the close
        // reports failure -102; login is enabled, so any login notice is shown first and doLogin
        // runs when it closes; init has not succeeded, so init is retried.
        if (ValroVanContext.isInitSucc()) {
            if(!ValroVanContext.initResultBean.is_login){
                NoticeDialogActivity.showNoticeDialog(activity, Constant.Message.LOGIN_DISABLE_TITLE,
                        ValroVanContext.initResultBean.login_notice, new NoticeDialogActivity.OnCloseListener() {
                    @Override
                    public void onClose() {
                        // -102 is the code this class uses whenever the server has disabled a
                        // feature; the charge methods use it too.
                        CallbackHelper.onLoginFailure(-102 , Constant.Message.LOGIN_DISABLE_MESSAGE);
                    }
                });
            }
            else {
                if (!StringUtils.isEmpty(ValroVanContext.initResultBean.login_notice)) {
                    NoticeDialogActivity.showNoticeDialog(activity, Constant.Message.BULLETIN,
                            ValroVanContext.initResultBean.login_notice, new NoticeDialogActivity.OnCloseListener() {
                        @Override
                        public void onClose() {
                            doLogin(activity, isSilentLogin);
                        }
                    });
                } else {
                    doLogin(activity, isSilentLogin);
                }
            }
        }
        else if(!ValroVanContext.isInitSucc()){
            // A null appInfo means valroVanInit never ran, so there is nothing to retry with and
            // login fails with -104.
            if (ValroVanContext.appInfo == null){
                CallbackHelper.onLoginFailure(-104 , Constant.Message.INIT_NULL);
                return;
            }

            // On success this goes straight to doLogin, without the is_login check and login
            // notice that the first branch applies.
            valroVanInit(activity, ValroVanContext.appInfo, new CallbackHelper.OnInitListener() {
                @Override
                public void onSuccess() {
                    doLogin(activity , isSilentLogin);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // The init error code and message are replaced by -104 and LOGIN_INIT_FAIL.
                    CallbackHelper.onLoginFailure(-104 , Constant.Message.LOGIN_INIT_FAIL);
                }
            });
        }
    }

    private void doLogin(final Activity activity , boolean isSilentLogin) {

        // Set by valroVanLogout. The first login after a logout skips guest and auto login and opens
        // the main login screen. The flag is then cleared, so later logins follow the normal rules
        // again.
        if(isLogout){
            OverSeaLoginMainActivity.startMainLogin(activity, true);
            isLogout = false;
        } else {

            //判断是否是第一次调用登录接口
            boolean isFirstLogin = false;

            // The "is_first_login" preference in "other_data" defaults to true and is written
            // false on the first silent login, so only that first silent login sees true.
            // Non-silent logins neither read nor change it.
            if(isSilentLogin) {
                PreferencesHelper preferencesHelper = new PreferencesHelper(activity, "other_data");
                isFirstLogin = preferencesHelper.getBoolean("is_first_login", true);
                preferencesHelper.setBoolean("is_first_login", false);
            }

            // Guest login runs whenever clound_game equals "2", ignoring case, or on the first
            // silent login; otherwise the saved-account path below is used.
            if( ValroVanContext.clound_game.equalsIgnoreCase("2") || isFirstLogin){
                UserManager.getInstance(activity).doGuestLogin(activity, new IResponse<UserBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(UserBean userBean) {
                        // The game is notified with the account, union uid and login token, and
                        // isLogin is set after that callback returns.
                        CallbackHelper.onLoginSuccess( userBean.getAccount(), userBean.getUnion_uid() , userBean.getLogin_token());
                        ValroVanContext.isLogin = true;
                    }

                    @Override
                    public void onError(ValroVanException e) {
                        // The error is shown as a toast and also reported through the login
                        // failure callback with the exception's own code.
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        CallbackHelper.onLoginFailure(e.getErrorCode(), e.getMessage());
                    }
                });
            }
            else {
                //判断是否自动登录
                if (UserManager.getInstance(activity).isAutoLogin(activity)) {
                    // With a saved account and login_sec equal to 0, the saved user is logged in
                    // here without any screen; any other login_sec value opens AutoLoginActivity
                    // instead.
                    if (ValroVanContext.isInitSucc() && ValroVanContext.initResultBean.login_sec == 0){
                        UserBean userBean = UserManager.getInstance(activity).getAutoLoginUser(activity);
                        UserManager.getInstance(activity).doAutoLogin(activity, userBean, new IResponse<UserBean>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(UserBean userBean) {
                                // After the cert check, an opt-in report of type "0" is sent
                                // through ReflexUtil. The two steps sit in separate try blocks, so
                                // if building the JSON fails, the report is still sent with
                                // whatever the object holds.
                                BaseActivity.checkCert(userBean);
                                JSONObject jsonObject = new JSONObject();
                                try{
                                    jsonObject.put("type", "0");
                                }catch (JSONException e) {

                                    e.printStackTrace();
                                }
                                try{
                                    ReflexUtil.getInstance(activity).reportMethod("registerOptIn", jsonObject.toString());
                                }catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ValroVanException e) {
                                // The error is shown as a toast and the user falls back to the
                                // manual login screen with false, unlike the true that follows a
                                // logout.
                                Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                //跳转手动登录界面
                                OverSeaLoginMainActivity.startMainLogin(activity, false);
                            }
                        });
                    } else {
                        AutoLoginActivity.startAutoLogin(activity);
                    }

                } else {
                    //跳转手动登录界面
                    OverSeaLoginMainActivity.startMainLogin(activity, false);
                }

            }

        }
    }

    /**
     * 发起支付
     * @param context
     * @param orderId
     * @param amount
     * @param onChargeListener
     */
    public void valroVanCharge(final Context context,
                            final String orderId,
                            final String goodName,
                            final long amount,
                            final String serverNo,
                            final String roleName,
                            final String rolelevel,
                            final boolean isFixed,
                            final String extension,
                            final String sku,
                            String payChannel,
                            CallbackHelper.OnChargeListener onChargeListener) {

        // The listener is registered before any check, so failures raised from the notice dialogs
        // reach it through CallbackHelper.
        CallbackHelper.setOnChargeListener(onChargeListener);

        // If init has not succeeded, nothing further happens and no charge callback fires.
        if (ValroVanContext.isInitSucc()){

            // Payment disabled: the notice is shown and closing it reports -102 with
            // PAY_DISABLE_MESSAGE.
            if(!ValroVanContext.initResultBean.is_pay){
                NoticeDialogActivity.showNoticeDialog(context, Constant.Message.PAY_DISABLE_TITLE,
                        ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                    @Override
                    public void onClose() {
                        CallbackHelper.onChargeFailure(-102 , Constant.Message.PAY_DISABLE_MESSAGE);
                    }
                });
            }
            else {
                // A non-empty pay notice is shown as a bulletin first, and the order starts only
                // when the dialog closes.
                if (!StringUtils.isEmpty(ValroVanContext.initResultBean.pay_notice)) {
                    NoticeDialogActivity.showNoticeDialog(context, Constant.Message.BULLETIN,
                            ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                        @Override
                        public void onClose() {
                            showPay(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, sku, payChannel, onChargeListener);
                        }
                    });
                } else {
                    showPay(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, sku, payChannel, onChargeListener);
                }
            }
        }

    }

    /**
     * 以支付地址发起支付
     * @param context
     * @param url
     * @param js
     * @param amount
     * @param payChannel
     * @param onChargeListener
     */
    public void valroVanCharge(final Context context,
                            final String url,
                            final String js,
                            final long amount,
                            String payChannel,
                            CallbackHelper.OnChargeListener onChargeListener){
        // Same gating as the order-based overload, but the given url and js go straight to the
        // payment web view, with no server order and no check for a logged-in user.
        CallbackHelper.setOnChargeListener(onChargeListener);

        if (ValroVanContext.isInitSucc()){
            if(!ValroVanContext.initResultBean.is_pay) {
                NoticeDialogActivity.showNoticeDialog(context, Constant.Message.PAY_DISABLE_TITLE,
                        ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                    @Override
                    public void onClose() {
                        CallbackHelper.onChargeFailure(-102, Constant.Message.PAY_DISABLE_MESSAGE);
                    }
                });
            }
            else {
                if (!StringUtils.isEmpty(ValroVanContext.initResultBean.pay_notice)) {
                    NoticeDialogActivity.showNoticeDialog(context, Constant.Message.BULLETIN,
                            ValroVanContext.initResultBean.pay_notice, new NoticeDialogActivity.OnCloseListener() {
                        @Override
                        public void onClose() {
                            PyWebViewActivity.startPay(context, url, js, amount, payChannel);
                        }
                    });
                } else {
                    PyWebViewActivity.startPay(context, url, js, amount, payChannel);
                }
            }
        }
    }

    private void showPay(final Context context,
                         final String orderId,
                         final String goodName,
                         final long amount,
                         final String serverNo,
                         final String roleName,
                         final String rolelevel,
                         final boolean isFixed,
                         final String extension,
                         final String sku,
                         final String payChannel,
                         CallbackHelper.OnChargeListener onChargeListener){

            // With no logged-in user, this returns without starting payment and without any charge
            // callback.
            if (ValroVanContext.currentUser == null)
                return;

            // The role id comes from the last setRoleData call, or is empty if none was made.
            String roleId = mGameRole == null ? "" : mGameRole.getRoleid();
            // The server creates the web order; on completion the returned URL and script, with
            // the amount and channel, open the payment web view.
            mPayManager.doWebOrderRequest(context, orderId, goodName, amount, serverNo, roleId,roleName, rolelevel, extension, sku,
                    new IResponse<WebOrderResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(WebOrderResponse webOrderResponse) {
                    PyWebViewActivity.startPay(context, webOrderResponse.data.getUrl(), webOrderResponse.data.getHackjs(), amount, payChannel);
                }

                @Override
                public void onError(ValroVanException e) {
                    // Any order error is reported as -102 with the exception's message, and its
                    // own error code is dropped.
                    CallbackHelper.onChargeFailure(-102 , e.getMessage());
                }
            });

    }

    /**
     * 退出登录
     */
    public void valroVanLogout(Activity activity) {

        // Makes the next doLogin open the main login screen instead of guest or auto login.
        isLogout = true;
        // Logs out the user held in ValroVanContext.currentUser.
        UserManager.getInstance(activity).logoutUser(activity,ValroVanContext.currentUser);
        // Success is reported as soon as logoutUser returns.
        CallbackHelper.onLogoutSuccess();
    }

    /**
     * 退出游戏
     * @param activity
     * @param onExitListener
     */
    public void ValroVanExit(Activity activity, CallbackHelper.OnExitListener onExitListener) {

        // Only the game's exit callback runs; a null listener makes this a no-op.
        if (onExitListener != null){

            onExitListener.onGameExit();
        }

    }

    /**
     * 数据上报
     * @param context
     */
    public void setRoleData(Context context, GameRoleBean gameRole) {

        // Stored so later charges can send this role's id with the web order.
        mGameRole = gameRole;
        // Passes a null callback, so the result of the role report is not observed here.
        CollectInfoManager.getInstance().collectGameRoleInfo(context,gameRole,null);
    }

    public void onStop(Activity activity) {

        // Runs on each host onStop and stops all HTTP tasks started through OkHttpAsyncTask.
        OkHttpAsyncTask.stopAllHttpTask();
    }

    public void onDestroy(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStart(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    /**
     * Every activity result is passed to both managers, Google first and then Facebook.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //回调处理
        GoogleLoginManager.getInstance().activityForResult(requestCode, resultCode, data);

        // 回调处理
        FBTools.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Activity activity){

    }

    public void onNewIntent(Intent intent){

    }

}
