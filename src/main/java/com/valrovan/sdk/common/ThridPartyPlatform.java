/*
 * Abstract base that each channel integration extends. Subclasses supply init, login, exit,
 * logout, lifecycle forwarding, payment parsing and login parameters, while this class holds the
 * shared plumbing. Payment enters through orderAndPay, which builds ValroVanPayParams from the
 * order JSON, keeps it in a public field and delegates to parseOrderAndPay. Login goes through
 * doFusionSdkLogin, which builds a LoginRequest from the subclass's getLoginParam plus global
 * FusionSdkContext values and sends it asynchronously. On success it writes the user identity back
 * into FusionSdkContext, notifies CallbackHandler and reports to AssistSdkManager, so
 * FusionSdkContext.initResult must already be set before any login.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.dto.LoginRequest;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.firebase.FirebaseManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.RefundNoticeDialogManger;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.ValroVanPayParams;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道基类（抽象类）；
 * 渠道可以继承此类实现各自的渠道逻辑;
 */
public abstract class ThridPartyPlatform {

    /**
     * String keys shared with subclasses for reading order, payment and config JSON.
     */
    public static final String ORDER_NAME = "order_name";
    public static final String ORDER_ID = "order_id";
    public static final String GOLD = "gold";
    public static final String UNIT = "unit";
    public static final String RATIO = "ratio";
    public static final String NOTIFY_URL = "notify_url";
    public static final String CP_ORDER_ID = "cp_orderId";
    public static final String CP_GOOD_NAME = "cp_goodName";
    public static final String CP_AMOUNT = "cp_amount";
    public static final String CP_EXT = "cp_extension";
    public static final String CP_ROLE_LEVEL = "cp_rolelevel";
    public static final String CP_ROLE_NAME = "cp_roleName";
    public static final String CP_SERVER_NO = "cp_serverNo";
    public static final String CP_NOTIFY_URL = "cp_notify_url";
    public static final String TOKEN = "token";
    public static final String CP_IS_FIXED = "cp_isFixed";//是否定额（1定额 0不定额）
    public static final String CONFIG = "config";
    public static final String EXT = "ext";
    public static final String PAY_NOTICE = "pay_notice";
    public static final String UID = "uid";
    public static final String ACCOUNT = "account";
    /**
     * Only orderAndPay writes this, and only for a non-null order, so a call with a null order
     * leaves the previous order's params in place.
     */
    public ValroVanPayParams valroVanPayParams;

    /**
     * 渠道初始化,所有渠道的调用入口
     *
     */
    public abstract void init(Activity activity,Properties config, CallbackHandler.OnInitListener initListener);

    public abstract void login(Activity activity);

    /**
     * Empty default hooks such as this one, onRequestPermissionsResult and onSaveInstanceState are
     * optional for subclasses, unlike the abstract lifecycle methods.
     */
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * 渠道退出
     */
    public abstract void  exit(Activity activity,CallbackHandler.OnExitListener onExitListener);

    //切换账号
    public abstract void logout(Activity activity);


    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onCreate(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode,Intent data);

    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {

    }

    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * 对cp需要支付的数据进行配对构建支付参数，然后由不同的渠道执行各自的支付方式；
     * 如果抛出异常，orderAndPay会调用onFailure接口
     */
    protected abstract void parseOrderAndPay(Context context,JsonObject orderObj, CallbackHandler.OnChargeListener onChargeListener);

    /**
     * Entry point for payment: wraps parsing and the subclass's pay flow in one try block so any
     * exception becomes a listener failure rather than escaping to the caller.
     */
    public void orderAndPay(Context context,JsonObject orderObj, CallbackHandler.OnChargeListener onChargeListener) {
        try {
            // A null order skips building params, but parseOrderAndPay is still called with null,
            // so subclasses must handle that case.
            if(orderObj!=null){
                valroVanPayParams=new ValroVanPayParams(orderObj);
            }
            parseOrderAndPay(context,orderObj,onChargeListener);
        } catch(Exception e) {
            // Errors from both the ValroVanPayParams constructor and the subclass end here and
            // report code -203 with the ORDER_FAIL message.
            if(onChargeListener!=null){
                onChargeListener.onFailure(-203, Constant.Message.ORDER_FAIL);
                e.printStackTrace();
            }

        }
    }
    public abstract void setRoleData(Context context,GameRoleBean gameRoleBean);

    /**
     * On any encoding error the input is returned unchanged; for example "a b" becomes "a+b",
     * while a null input makes encode throw and null comes back.
     */
    protected String urlencode(String str){
        String encodeStr=str;
        try{
            encodeStr=URLEncoder.encode(str,"UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return encodeStr;
    }
    /**
     * Unlike urlencode, failure returns the caller's fallback dStr, not the input; for example a
     * malformed "%zz" makes decode throw and dStr is returned.
     */
    protected String urldecode(String str,String dStr){
        String decodeStr=dStr;
        try{
            decodeStr= URLDecoder.decode(str,"UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return  decodeStr;
    }
    public String getChannelAdver(){
        return "";
    };

    /**
     * Reads the label of the app's own package, falling back to DEFAULT_APPNAME if the package
     * manager cannot find it.
     */
    protected String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                                      context.getPackageName(), 0);
         } catch (PackageManager.NameNotFoundException e) {
             return Constant.Message.DEFAULT_APPNAME;
         }
         // getApplicationLabel returns a CharSequence, which is cast to String here.
         String applicationName =(String) packageManager.getApplicationLabel( applicationInfo);
         return applicationName;
    }

    /**
     * 验证手机号
     * @param context
     * @param verifiMobileListener
     */
    public void verifiMobile(Context context,CallbackHandler.OnVerifiMobileListener verifiMobileListener) {
    }

    protected abstract JSONObject getLoginParam(String... loginParams) throws JSONException;

    /**
     * Sets the global isLoginning flag before sending and clears it in both onComplete and
     * onError. The show flag is passed to the task and also decides whether the user can cancel
     * it.
     */
    protected void doFusionSdkLogin(final Activity activity,boolean show, IResponse<LoginResponse> iResponse,  String... loginParams) {
        FusionSdkContext.isLoginning = true;
        OkHttpAsyncTask okHttpAsyncTask = new OkHttpAsyncTask(new IResponse<LoginResponse>() {
            @Override
            public void onStart() {
                if (iResponse != null) {
                    iResponse.onStart();
                }
            }

            @Override
            public void onComplete(LoginResponse data) {
                FusionSdkContext.isLoginning = false;
                if (iResponse != null) {
                    iResponse.onComplete(data);
                }
                // These globals are written after the caller's onComplete has run, so that
                // callback still sees the previous user's id, token and IP values in
                // FusionSdkContext; data.data is assumed non-null.
                FusionSdkContext.curUserId = data.data.getUnion_uid();
                FusionSdkContext.curToken = data.data.getLogin_token();
                FusionSdkContext.ip_area = data.data.getIp_area();
                FusionSdkContext.ipInfo = data.data.getIp_info();
                FusionSdkContext.ip_area_new = data.data.getIp_iso();
                // The game-facing login callback fires only after the session globals are updated.
                CallbackHandler.onLoginSuccess(data.data.getAccount(), data.data.getUnion_uid(), data.data.getLogin_token());
                // The refund warning is shown only when the server sets the flag to exactly 1; its
                // close callback does nothing.
                if (1 == data.data.getIs_refund_popup()) {
                    //是否显示退款提示
                    RefundNoticeDialogManger.getInstance().refundWarnNotice(activity, new RefundNoticeDialogManger.ShowCallback() {
                        @Override
                        public void close() {

                        }
                    });
                }

                // The three ids are sent as the "setUid" call, separately from the "fusionLogin"
                // event below.
                JSONObject afParams = new JSONObject();
                try {
                    afParams.put("fu_uid", data.data.getFu_uid());
                    afParams.put("ln_uid", data.data.getUnion_uid());
                    afParams.put("ouid", data.data.getOuid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reporting failures are caught so that an analytics error cannot interrupt a
                // login that has already succeeded.
                try {
                    AssistSdkManager.getInstance(activity).reportMethod(activity, "setUid", afParams.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject param = new JSONObject();
                try {
                    param.put("fu_uid", data.data.getFu_uid());
                    param.put("ln_uid", data.data.getUnion_uid());
                    param.put("ouid", data.data.getOuid());
                    // These fields are put through Integer.valueOf so they go into the JSON as
                    // numbers.
                    param.put("platform", Integer.valueOf(data.data.getApp_type()));
                    param.put("is_reg", Integer.valueOf(data.data.getIs_new_user()));//是否新用户
                    param.put("reg_time", Integer.valueOf(data.data.getReg_time()));//用户注册时间
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    AssistSdkManager.getInstance(activity).reportMethod(activity, "fusionLogin", param.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ValroVanFusionException exception) {
                // Failure also clears the flag, forwards to the optional caller first, then
                // reports the code and message to the game through CallbackHandler.
                FusionSdkContext.isLoginning = false;
                if (iResponse != null) {
                    iResponse.onError(exception);
                }
                CallbackHandler.onLoginFailure(exception.getErrorCode(), exception.getMessage());
            }
        }, LoginResponse.class, activity,show);
        // The task is cancelable only when it is shown.
        okHttpAsyncTask.setCancelAble(show);
        okHttpAsyncTask.execute(getLoginRequest(activity, loginParams));
    }


    /**
     * Convenience overloads that default show to true and/or iResponse to null.
     */
    @Deprecated
    protected void doFusionSdkLogin(Activity activity,boolean show,String... loginParams) {
        doFusionSdkLogin(activity,show,null, loginParams);
    }

    protected void doFusionSdkLogin(Activity activity,String... loginParams) {
        doFusionSdkLogin(activity,true,null, loginParams);
    }
    @Deprecated
    protected void doFusionSdkLogin(Activity activity, IResponse<LoginResponse> iResponse, String... loginParams) {
        doFusionSdkLogin(activity,true,iResponse,loginParams);
    }

    /**
     * If the subclass's getLoginParam throws JSONException, an empty object is used, so the
     * request is still sent with info "{}".
     */
    protected LoginRequest getLoginRequest(Context context, String... loginParams) {
        JSONObject loginParam;
        try {
            loginParam = getLoginParam(loginParams);
        } catch (JSONException e) {
            e.printStackTrace();
            loginParam = new JSONObject();
        }
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        loginRequest.setApiUrl("/sdk/user/login");
        loginRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        loginRequest.setInfo(loginParam.toString());
        loginRequest.setLogin_channel(getLoginChannal());
        loginRequest.setNetwork(AndroidUtil.getNetWorkType(context));
        // Epoch milliseconds as a decimal string.
        loginRequest.setTime(String.valueOf(System.currentTimeMillis()));
        loginRequest.setVersion(Constant.SDK_VERSION);
        loginRequest.setVer(FusionSdkContext.fusionVer);
        loginRequest.setAdverExt(getAdverExt());
        loginRequest.setOther(NetMsgHandler.getDeviceOtherInfo(context));
        loginRequest.setAppsFlyerId(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        loginRequest.setFirebaseId(FirebaseManager.getInstance().appFirebaseId());
        loginRequest.setDevice_lang(AndroidUtil.getDeviceLanguage(context));
        return loginRequest;
    }

    /**
     * Default login channel and advertising extension are empty strings; channels override them to
     * identify themselves in the login request.
     */
    protected String getLoginChannal() {
        return "";
    }

    public String getAdverExt(){return "";}


    /**
     * Recognises only "hasUserCenter"; any other method name returns null.
     */
    public Object invokeMethod(Activity activity,String methodName, String params) {
        Object socialvalue = null;
        if ("hasUserCenter".equals(methodName)) {
            socialvalue = hasUserCenter(methodName);
        }
        return  socialvalue;
    }

    //直接返回 是 否

    public String hasUserCenter(String methodName) {
        // Always reports "0" to CallbackAgent under "valrovan"/"SdkAgent" with the given method
        // name, and returns the same "0" to the caller.
        String result = "0";
        JSONObject json = new JSONObject();
        try {
            json.put("isHasUserCenter", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallbackAgent.compatCallback("valrovan", "SdkAgent",methodName, json);
        return result;
    }
}
