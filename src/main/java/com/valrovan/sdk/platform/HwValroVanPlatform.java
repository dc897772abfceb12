/*
 * Connects the fusion SDK's platform calls to the Api login, payment and lifecycle layer, and to
 * the analytics, help desk, rebate and share tools that go with it. init builds an AppInfo from
 * the properties and FusionSdkContext, starts Api init, registers a user listener, and sets up the
 * loggers, the JS adapter and AIHelp through initThird. A login success either goes straight to
 * CallbackHandler or, on a repackaged build, runs the fusion login and then logs registration and
 * login events. Lifecycle, role and payment calls are passed to mApi after a null check, so they
 * do nothing before init. invokeMethod handles string-named game requests and sends most results
 * back through CallbackHandler.compatCallback. onCreate must run before onActivityResult and
 * onRequestPermissionsResult, because both use mChooseFileManager without a null check.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.share.Sharer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.valrovan.official.aihelp.AIHelpConfig;
import com.valrovan.official.aihelp.AiHelpManager;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.fb.open.FbCallbackHandler;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.jsbridge.logic.HwLnSdkJsApiAdapter;
import com.valrovan.official.logic.RedDotManger;
import com.valrovan.official.logic.ReportRetryManager;
import com.valrovan.official.naver.NaverManager;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.view.OverseaFloatView;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.firebase.FirebaseManager;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.logic.LanguageManger;
import com.valrovan.sdk.logic.RebateManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.tiktok.TikTokManager;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle hooks guard every call on mApi and do nothing until init has set it; exit is the one
 * exception and still answers its listener.
 */
public class HwValroVanPlatform extends ThridPartyPlatform {
    private static final String TAG = "HwValroVanPlatform";

    /**
     * The red-dot polling task is started under this key in the login runnable and cancelled under
     * it in onDestroy, so both places must use the same string.
     */
    private static final String RED_DOT_TASK = "red_dot_task";

    /**
     * Set in onCreate and used by setRoleData for the rebate lookup, so it stays null until
     * onCreate has run.
     */
    protected Activity mActivity;
    /**
     * Created in onCreate, handed to every web view this class opens, and given the activity and
     * permission results so file picking inside those views can finish.
     */
    protected ChooseFileManager mChooseFileManager;

    /**
     * Set at the start of init, before Api init reports back, so the lifecycle forwarding below is
     * active even when init later fails.
     */
    protected Api mApi;

    /**
     * This is a separate map from the properties passed to init: setAdjustList fills it with
     * key-to-code pairs and getAdjustEventCode reads from it.
     */
    protected Properties mProperties = new Properties();
    protected HwLnSdkJsApiAdapter mHwlnSdkJsApiAdapter;
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected AppEventsLogger appEventsLogger;

    /**
     * parseOrderAndPay stores its listener here, but the payment callbacks it builds call the
     * parameter, not this field.
     */
    protected CallbackHandler.OnChargeListener mOnChargeListener;


    private String mGameExt;
    private JSONObject mSdkExt;

    @Override
    public void init(final Activity activity, Properties properties,
                     final CallbackHandler.OnInitListener initListener) {
        // Copied before valroVanInit is called, so the value is already set when that call starts.
        ValroVanContext.is_mail = FusionSdkContext.isMail;
        // Assigned before valroVanInit, so login, logout and lifecycle calls reach Api as soon as
        // init returns, without waiting for its result.
        mApi = Api.getInstance();
        AppInfo appInfo = new AppInfo();

        // A missing ln_appid, ln_appkey or ln_fusion_ver key gives null here, because getProperty
        // is called without a default.
        appInfo.setAppId(properties.getProperty("ln_appid"));
        appInfo.setAppSeceret(properties.getProperty("ln_appkey"));
        appInfo.setAdVer(properties.getProperty("ln_fusion_ver"));
        appInfo.setHost(FusionSdkContext.host);
        appInfo.setLanguage(FusionSdkContext.language);

        // On success the anti-addiction flag and the login notice are copied into
        // ValroVanContext.initResultBean before the game's listener runs, so code reacting to
        // onSuccess already sees them.
        mApi.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                ValroVanContext.initResultBean.isAntiAddiction = FusionSdkContext.initResult.isAntiAddiction();
                ValroVanContext.initResultBean.fusion_login_notice = FusionSdkContext.initResult.getLoginNotice();
                if (null != initListener) {
                    initListener.onSuccess();
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (null != initListener) {
                    initListener.onFailure(errCode, errMsg);
                }
            }
        });

        // Login and logout results from Api arrive through this listener; it is installed right
        // after Api init starts, not in its success callback.
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {

            @Override
            public void onLogout() {
                CallbackHandler.onLogoutSuccess();
            }

            @Override
            public void onLoginSuccess(String account, String unionUid,
                                       String token) {
                // The help desk login gets unionUid, then account, then an empty string, before
                // any float or rebate work, so it happens on both the repackaged and the plain
                // login paths.
                AiHelpManager.getInstance().login(unionUid, account, "");
                // The float icon and red-dot polling are set up only when a float URL is known;
                // with a null or empty floatUrl they are skipped and the login result below is
                // still reported.
                if (ValroVanContext.floatUrl != null && !ValroVanContext.floatUrl.isEmpty()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The URL is read inside the runnable, so it uses the floatUrl value
                            // at the time the UI thread runs it, not at login time.
                            String rebateUrl = ValroVanContext.floatUrl;
                            String firebaseToken = FirebaseManager.getInstance().firebaseToken();
                            if (firebaseToken != null) {
                                // The push parameters are appended with '&', which assumes
                                // floatUrl already has a query part: U with token T becomes
                                // U&pushToken=T&pushPlatform=Firebase. Without a token the URL is
                                // used unchanged.
                                rebateUrl += "&pushToken=" + firebaseToken + "&pushPlatform=Firebase";
                            }
                            // A new, unfilled FloatIcon is passed on every login.
                            RebateActResponse.FloatIcon floatIcon = new RebateActResponse.FloatIcon();
                            // 显示福袋图标
                            RebateManager.getInstance().showRedbag(activity, mHwlnSdkJsApiAdapter, mChooseFileManager,
                                    rebateUrl, ValroVanContext.isFullOpen, floatIcon);

                            try {
                                // The poll runs every 5 * 60 * 1000 = 300000 ms, that is five
                                // minutes. The remaining arguments are passed exactly as written.
                                // Any exception from starting it is caught and printed, so the
                                // login flow goes on.
                                ReportRetryManager.getInstance().start(RED_DOT_TASK, 5 * 60 * 1000, -1, true,
                                        new ReportRetryManager.ScheduleListener() {
                                            @Override
                                            public void schedule() {
                                                RedDotManger.getInstance().getRedDot(activity, new RedDotManger.ShowCallback() {
                                                    @Override
                                                    public void callback(final boolean isShow) {
                                                        // The red tip is changed from a runnable posted to
                                                        // the UI thread, not directly from the red-dot
                                                        // callback.
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                RebateManager.getInstance().displayRedTips(isShow);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });

                }
                // 重打包时继续进行融合SDK登录，否则直接回调登录成功
                if (SdkAgent.isRepackage()) {
                    // The three values go on in the order account, unionUid, token, which
                    // getLoginParam reads back as indices 0, 1 and 2.
                    doFusionSdkLoginBy(activity, account, unionUid, token);
                } else {
                    // On this path CallbackHandler is told right away, and none of the
                    // registration or login analytics in doFusionSdkLoginBy are sent.
                    CallbackHandler.onLoginSuccess(account, unionUid, token);
                }

            }

            @Override
            public void onLoginFailure(int errCode, String errMsg) {
                // Login failures go straight to the game with the Api error code and message, on
                // both build kinds.
                CallbackHandler.onLoginFailure(errCode, errMsg);
            }
        });

        // This is called right after valroVanInit, without waiting for its result. The analytics
        // loggers and mHwlnSdkJsApiAdapter are therefore set even when init fails, and the login
        // runnable relies on the adapter.
        initThird(activity, properties);
    }

    /**
     * @param context
     * @param properties
     * @bref 初始化第三方SDK和工具
     */
    public void initThird(Activity context, Properties properties) {
        // These three fields are null until this method runs, which is why the event code
        // elsewhere checks the two loggers for null before using them.
        mHwlnSdkJsApiAdapter = HwLnSdkJsApiAdapter.getInstance(context);
        appEventsLogger = AppEventsLogger.newLogger(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Each AIHelp setting defaults to an empty string, so a missing key still builds a config
        // instead of passing null.
        String aHkey = properties.getProperty("aihelp_appkey", "");
        String aHdomain = properties.getProperty("aihelp_domain", "");
        String aHappID = properties.getProperty("aihelp_appid", "");
        String aHentryID = properties.getProperty("aihelp_entryid", "");
        AIHelpConfig config = new AIHelpConfig();
        config.setAppId(aHappID);
        config.setAppKey(aHkey);
        config.setAppDomain(aHdomain);
        config.setEntryId(aHentryID);
        config.setLanguage(FusionSdkContext.language);
        // All three AIHelp callbacks are empty, so init, login and unread-count results from the
        // help desk are ignored here.
        AiHelpManager.getInstance().init(context, config, new AiHelpManager.AiHelpCallback() {
            @Override
            public void initResult(boolean isSuccess, String message) {

            }

            @Override
            public void loginResult(boolean isSuccess, String message) {

            }

            @Override
            public void unreadCount(int count) {

            }
        });
        // The push token is given to AIHelp only if Firebase already has one when initThird runs;
        // the login runnable reads it again later for the float URL.
        String pushToken = FirebaseManager.getInstance().firebaseToken();
        if (pushToken != null) {
            AiHelpManager.getInstance().setPushToken(pushToken);
        }
        // The permission request runs after the token check, so a token that becomes available
        // later is not sent to AIHelp by this method.
        FirebaseManager.getInstance().requestPermission(context);
    }

    /**
     * 进行融合SDK登录，完成后上报注册和登录事件
     *
     * @param funsionParam
     */
    public void doFusionSdkLoginBy(final Activity activity, String... funsionParam) {
        // The varargs are passed on unchanged to doFusionSdkLogin with the flag true, and come
        // back as loginParams in getLoginParam.
        doFusionSdkLogin(activity, true,
                new IResponse<LoginResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(LoginResponse result) {
                        Bundle firebaseParams = new Bundle();
                        // An is_new_user of 1 sends the registration events first; the login
                        // events below are then sent for every completed login, so a new user gets
                        // both.
                        if (result.data.getIs_new_user() == 1) {
                            if (mFirebaseAnalytics != null) {
                                mFirebaseAnalytics.logEvent("registration", firebaseParams);
                                Log.e(TAG, "firebase-event-registration");
                            }
                            if (appEventsLogger != null) {
                                appEventsLogger.logEvent("registration");
                                Log.e(TAG, "fb-event-registration");
                            }

                            // AppsFlyer is reached through its singleton and is not null-checked
                            // like the Firebase and Facebook loggers.
                            AppsFlyerLib.getInstance().logEvent(activity,
                                    "registration", null, null);
                            Log.e(TAG, "appsflyer-event-registration");
                            // Each AppsFlyer event is also recorded with LNTraceCheckSDK under
                            // TraceType.AF_LOG, using the same event name.
                            LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG, "registration", "AppsFlyerLib 用户注册上报");

                            TikTokManager.getInstance().trackEvent(TikTokManager.Event.REGISTRATION, "");
                        }

                        if (mFirebaseAnalytics != null) {
                            // The same empty Bundle is used for registration and login; no
                            // parameters are attached to either event.
                            mFirebaseAnalytics.logEvent("login", firebaseParams);
                            Log.e(TAG, "firebase-event-login");

                        }

                        if (appEventsLogger != null) {
                            appEventsLogger.logEvent("login");
                            Log.e(TAG, "fb-event-login");

                        }


                        AppsFlyerLib.getInstance().logEvent(activity, "login",
                                null, null);
                        Log.e(TAG, "appsflyer-event-login");
                        LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG, "login", "AppsFlyerLib 登录上报");
                        TikTokManager.getInstance().trackEvent(TikTokManager.Event.LOGIN, "");

                    }

                    // Fusion login errors are not handled here, so no analytics events are sent
                    // when the login fails.
                    @Override
                    public void onError(ValroVanFusionException e) {
                    }
                }, funsionParam);
    }

    @Override
    protected JSONObject getLoginParam(String... loginParams)
            throws JSONException {

        // Reads the first three values of the array passed to doFusionSdkLoginBy: ("a", "u", "t")
        // becomes account a, union_uid u, login_token t. Fewer than three values throw
        // ArrayIndexOutOfBoundsException.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("account", loginParams[0]);
        jsonObject.put("union_uid", loginParams[1]);
        jsonObject.put("login_token", loginParams[2]);
        return jsonObject;
    }


    @Override
    public void login(Activity activity) {
        if (mApi != null) {
            // Whether the login is silent comes from the init result held in FusionSdkContext.
            mApi.valroVanLogin(activity, FusionSdkContext.initResult.getIsSilentLogin());
        }
    }

    @Override
    public void logout(Activity activity) {
        if (mApi != null) {
            mApi.valroVanLogout(activity);
        }
    }

    @Override
    public void exit(Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        if (mApi != null) {
            // Api decides whether the game or the channel handles exit, and each choice is passed
            // on to the game's listener when one is given.
            mApi.ValroVanExit(activity, new CallbackHelper.OnExitListener() {
                @Override
                public void onGameExit() {
                    if (onExitListener != null) {
                        onExitListener.onGameExit();
                    }
                }

                @Override
                public void onChannelExit() {
                    if (onExitListener != null) {
                        onExitListener.onChannelExit();
                    }
                }
            });
        } else {
            if (onExitListener != null) {
                // Without an Api there is no channel exit, so the game is told to run its own
                // exit.
                onExitListener.onGameExit();
            }
        }
    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        if (mApi != null) {
            // The fusion role is copied field by field into the Api's own GameRoleBean type; only
            // the twelve fields set below are carried over.
            com.valrovan.official.vo.GameRoleBean gameRoleBean1 = new com.valrovan.official.vo.GameRoleBean();
            gameRoleBean1.setBalance(gameRoleBean.getBalance());
            gameRoleBean1.setChannel(gameRoleBean.getChannel());
            gameRoleBean1.setLevel(gameRoleBean.getLevel());
            gameRoleBean1.setMount(gameRoleBean.getMount());
            gameRoleBean1.setPartyname(gameRoleBean.getPartyname());
            gameRoleBean1.setRoleid(gameRoleBean.getRoleid());
            gameRoleBean1.setRolename(gameRoleBean.getRolename());
            gameRoleBean1.setServer_id(gameRoleBean.getServer_id());
            gameRoleBean1.setSex(gameRoleBean.getSex());
            gameRoleBean1.setSword(gameRoleBean.getSword());
            gameRoleBean1.setType(gameRoleBean.getType());
            gameRoleBean1.setVip(gameRoleBean.getVip());

            // The role reaches Api only when init has run, but the event and rebate steps below
            // run either way.
            mApi.setRoleData(context, gameRoleBean1);
        }

        //创建角色
        if (gameRoleBean.getType().equals("1")) {

            // Type "1" is handled as role creation. A null type throws NullPointerException at
            // this check, before the null-safe check for "3" is reached.
            Bundle firebaseParams = new Bundle();
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("creat_role", firebaseParams);
                Log.e(TAG, "firebase-event-creat_role");
            }

            if (appEventsLogger != null) {
                appEventsLogger.logEvent("creat_role");
                Log.e(TAG, "fb-event-creat_role");
            }


            // AppsFlyer gets the event under the same "creat_role" name as Firebase and Facebook,
            // followed by the trace record and the TikTok role-creation event.
            AppsFlyerLib.getInstance().logEvent(context, "creat_role",
                    null, null);
            Log.e(TAG, "appsflyer-event-creat_role");
            LNTraceCheckSDK.addTraceInfo(context, TraceType.AF_LOG, "creat_role", "AppsFlyerLib 创角上报");
            TikTokManager.getInstance().trackEvent(TikTokManager.Event.CREATE_ROLE, "");
        }

        //获取返利活动
        if ("3".equals(gameRoleBean.getType())) {
            // Type "3" asks RebateManager for the rebate activity, using the activity stored by
            // onCreate and the current floatUrl.
            RebateManager.getInstance().getRebateAct(mActivity, mHwlnSdkJsApiAdapter, mChooseFileManager, ValroVanContext.floatUrl, gameRoleBean);
        }
    }

    @Override
    public void onCreate(final Activity activity) {
        // The activity and file chooser stored here are what setRoleData and the result callbacks
        // rely on later, so this must run before them.
        mActivity = activity;
        mChooseFileManager = new ChooseFileManager(activity);
        if (mApi != null) {
            mApi.onCreate(activity);
        }
    }


    @Override
    public void onStop(Activity activity) {
        if (mApi != null) {
            mApi.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mApi != null) {
            mApi.onDestroy(activity);
        }
        // The red-dot task is cancelled by key before the manager itself is destroyed.
        ReportRetryManager.getInstance().cancel(RED_DOT_TASK);
        ReportRetryManager.getInstance().destroy();
    }

    @Override
    public void onResume(Activity activity) {
        if (mApi != null) {
            mApi.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mApi != null) {
            mApi.onPause(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mApi != null) {
            mApi.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mApi != null) {
            mApi.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mApi != null) {
            mApi.onNewIntent(intent);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file chooser sees the result first, then Api. This needs onCreate to have run, since
        // mChooseFileManager is not null-checked.
        mChooseFileManager.onActivityResult(requestCode, resultCode, data);
        if (mApi != null) {
            mApi.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Permission results go only to the file chooser; Api does not receive them.
        mChooseFileManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void parseOrderAndPay(Context context, JsonObject jsonObj, final CallbackHandler.OnChargeListener onChargeListener) {
        // The listener is stored before the Api check, so it is kept even when the method returns
        // early without calling it.
        mOnChargeListener = onChargeListener;

        if (null == mApi) {
            return;
        }

        String sku = "";
        try {
            // sku is optional: a missing config object or sku key is logged, and the charge goes
            // on with an empty string.
            sku = jsonObj.get("config").getAsJsonObject().get("sku").getAsString();
        } catch (Exception e) {
            Log.d(TAG, "sku error.");
        }
        Log.d(TAG, "sku:" + sku);
        // These fields are required. Gson returns null for a missing key, and the following getAs
        // call then throws an exception that this method does not catch.
        String valrovanExt = jsonObj.get("ext").getAsString();

        long amount = jsonObj.get("gold").getAsLong();
        String merchantOrderId = jsonObj.get("order_id").getAsString();
        String productDesc = jsonObj.get("cp_goodName").getAsString();

        String serverId = jsonObj.get("cp_serverNo").getAsString();
        String roleName = jsonObj.get("cp_roleName").getAsString();
        String roleLevel = jsonObj.get("cp_rolelevel").getAsString();
        boolean cp_isFixed = jsonObj.get("cp_isFixed").getAsBoolean();

        // When pay_channel is missing or not a string, the charge goes on with "payermax".
        String pay_channel="payermax";
        try {
            pay_channel = jsonObj.get("pay_channel").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mApi.valroVanCharge(context, merchantOrderId, productDesc, amount, serverId, roleName, roleLevel, cp_isFixed, valrovanExt, sku,pay_channel,
                new CallbackHelper.OnChargeListener() {
                    @Override
                    public void onSuccess(PayResult payResult) {
                        if (onChargeListener != null) {
                            // The result is rebuilt as the fusion PayResult type, carrying only
                            // the amount and the pay identifier.
                            com.valrovan.sdk.vo.PayResult payRes = new com.valrovan.sdk.vo.PayResult();
                            payRes.setAmount(payResult.getAmount());
                            payRes.setPayIdentify(payResult.getPayIdentify());
                            onChargeListener.onSuccess(payRes);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(errCode, errMsg);
                        }
                    }
                });
    }

    @Override
    public Object invokeMethod(final Activity activity, final String funcName, final String jsonParam) {
        // Requests are matched by funcName in a series of separate if blocks; the return value is
        // null except for isBindEmail, jsBindCallback, and the early return on empty purchase
        // data.
        Log.e(TAG, "methodName-" + funcName + "-params-" + jsonParam);

        //------------------------上报firebase以及平台开始--------------------------
        if ("openAiHelp".equals(funcName)) {
            // Opens the help desk with an empty argument; nothing is sent back to the game.
            AiHelpManager.getInstance().show("");
        }
        if ("getLanguage".equals(funcName)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The current language is read from LanguageManger and sent back in a "language"
                // field.
                String language = LanguageManger.getInstance().getLanguage(activity);
                jsonObject.put("language", language);
                // This uses the fixed label "valrovan", whereas the other callbacks in this method
                // use getChannelLabel.
                CallbackHandler.compatCallback("valrovan", "HwValroVanPlatform",
                        funcName, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if ("setLanguage".equals(funcName)) {
            try {
                // The language is stored in ValroVanContext before it is applied. A missing
                // "language" key is caught, and the stored value stays unchanged.
                ValroVanContext.language = new JSONObject(jsonParam).getString("language");
                // LanguageManger receives the value just stored in ValroVanContext, so both hold
                // the same language afterwards.
                LanguageManger.getInstance().setLanguage(activity, ValroVanContext.language);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if ("gotoBindEmail".equals(funcName)) {
            // The float web view is used to bind an email, so nothing opens while floatUrl is null
            // or empty; that case is only logged.
            if (ValroVanContext.floatUrl != null && !ValroVanContext.floatUrl.isEmpty()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OverseaFloatView.showWebView(activity, ValroVanContext.floatUrl, mHwlnSdkJsApiAdapter, mChooseFileManager);
                    }
                });
            } else {
                LogUtil.Info.i(TAG, "gotoBindEmail.floatUrl is null or empty");
            }
        }

        //第三方裁剪库
        if ("doCrop".equals(funcName)) {
            Log.e(TAG, "第三方裁剪库-");

            // If jsonParam is bad or has no cropUriStr, the string stays empty and the crop is
            // still started with Uri.parse("").
            String cropUriStr = "";
            try {
                cropUriStr = new JSONObject(jsonParam).get("cropUriStr").toString();
                Log.e(TAG, "cropUriStr:" + cropUriStr);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The crop output goes to icon.jpg in the app's external files directory, the same
            // name on every call.
            File outputFile = new File(activity.getExternalFilesDir(null), "icon.jpg");
            Uri uri = Uri.parse(cropUriStr);
            Uri fromFile = Uri.fromFile(outputFile);
            Log.e(TAG, "cropUri:" + uri);

            UCrop.Options options = new UCrop.Options();
            //true隐藏下方的操作,编辑,裁剪
            options.setHideBottomControls(true);
            UCrop uCrop = UCrop.of(uri, fromFile);
            // The crop is fixed to a 1:1 square, and the result is limited to 100 by 100 pixels.
            uCrop.withAspectRatio(1f, 1f);
            uCrop.withMaxResultSize(100, 100);
            uCrop.withOptions(options);
            // UCrop sends its result back to the activity's onActivityResult, which this class
            // forwards to the file chooser and Api.
            uCrop.start(activity);
        }

        //上报firebase事件
        if ("reportEvent".equals(funcName)) {
            Bundle firebaseParams = new Bundle();
            try {
                JSONObject jsonObject = new JSONObject(jsonParam);
                Log.e(TAG, "params-" + jsonParam);

                Log.e(TAG, "get-" + jsonObject.getString("event_name"));
                // The name "value" switches to purchase reporting; any other name is logged under
                // that name to Firebase, Facebook, AppsFlyer and TikTok.
                if (!jsonObject.getString("event_name").equals("value")) {
                    if (mFirebaseAnalytics != null) {
                        mFirebaseAnalytics.logEvent(jsonObject.getString("event_name"), firebaseParams);
                        Log.e(TAG, "firebase-event-" + jsonObject.getString("event_name"));
                    }
                    if (appEventsLogger != null) {
                        appEventsLogger.logEvent(jsonObject.getString("event_name"));
                        Log.e(TAG, "facebook-event-" + jsonObject.getString("event_name"));
                    }


                    AppsFlyerLib.getInstance().logEvent(activity, jsonObject.getString("event_name"), null, null);
                    Log.e(TAG, "appsflyer-event-" + jsonObject.getString("event_name"));
                    LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG, jsonObject.getString("event_name"), "AppsFlyerLib 非充值埋点上报");

                    // A few names are mapped to TikTok's standard events; any other name is sent
                    // to TikTok as a custom event with the same name.
                    String eventName = jsonObject.getString("event_name");
                    if ("get_levelup_giftpack".equals(eventName)) {
                        //新手教学完成
                        TikTokManager.getInstance().trackEvent(TikTokManager.Event.COMPLETE_TUTORIAL, "");
                        Log.e(TAG, "TikTok-event-get_levelup_giftpack");
                    } else if ("level_achieved_30".equals(eventName)) {
                        //角色等级达到30级
                        TikTokManager.getInstance().trackEvent(TikTokManager.Event.ACHIEVE_LEVEL, "");
                        Log.e(TAG, "TikTok-event-level_achieved_30");
                    } else if ("first_worldboss_finish".equals(eventName)) {
                        //首次通关某副本
                        TikTokManager.getInstance().trackEvent(TikTokManager.Event.UNLOCK_ACHIEVEMENT, "");
                        Log.e(TAG, "TikTok-event-first_worldboss_finish");
                    } else if (eventName.equals("purchase_first")) {
                        //购物车结算
                        TikTokManager.getInstance().checkoutEvent();
                        Log.e(TAG, "TikTok-event-purchase_first");
                    } else {
                        TikTokManager.getInstance().customEvent(eventName, "");
                        Log.e(TAG, "TikTok-event-" + eventName);
                    }


                } else {
                    //上报价值事件
                    Bundle params = new Bundle();
                    Bundle paramsFb = new Bundle();
                    try {
                        // The "data" field holds JSON as a string, so it is parsed a second time.
                        // A missing or empty value leaves invokeMethod at once with null, and no
                        // events are sent.
                        String value = new JSONObject(jsonParam).optString("data", null);
                        if (value == null || value.isEmpty()) {
                            return null;
                        }
                        JSONObject valueJson = new JSONObject(value);

                        // All eight keys must be present. A missing key throws JSONException,
                        // caught below, and stops the later reports while the earlier ones stay
                        // sent.
                        String purchaseId = valueJson.get("purchaseId").toString();
                        String amount = valueJson.get("amount").toString();
                        String currency = valueJson.get("currency").toString();
                        String roleId = valueJson.get("roleId").toString();
                        String roleName = valueJson.get("roleName").toString();
                        String orderId = valueJson.get("orderId").toString();
                        String goodsName = valueJson.get("goodsName").toString();
                        String goodsId = valueJson.get("goodsId").toString();
                        Log.e(TAG, "purchaseId-" + purchaseId + "amount-" + amount + "-currency-" + currency + "-roleId" + roleId + "-roleName" + roleName + "-orderId" + orderId + "-goodsName" + goodsName + "-goodsId" + goodsId);
                        if (mFirebaseAnalytics != null) {
                            // The buyer-count event is sent with the still-empty bundle, before
                            // any value or currency is added to it.
                            mFirebaseAnalytics.logEvent("purchase_player_number", params);
                            Log.e(TAG, "firebase-purchase-purchase_player_number");
                        }
                        if (appEventsLogger != null) {
                            appEventsLogger.logEvent("purchase_player_number");
                            Log.e(TAG, "fb-purchase-purchase_player_number");
                        }


                        AppsFlyerLib.getInstance().logEvent(activity, "purchase_player_number", null, null);
                        Log.e(TAG, "appsflyer-purchase-purchase_player_number");
                        LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG, "purchase_player_number", "AppsFlyerLib 充值人数上报");

                        // Revenue goes to Firebase only when the init result's
                        // is_sdk_firebase_report is "0"; Facebook gets revenue below without any
                        // such flag.
                        if (mFirebaseAnalytics != null && "0".equals(FusionSdkContext.initResult.getIs_sdk_firebase_report())) {
                            // A non-numeric amount throws NumberFormatException, which the
                            // JSONException handlers here do not catch, so it leaves invokeMethod.
                            params.putDouble("value", Double.parseDouble(amount));
                            params.putString("currency", currency);
                            mFirebaseAnalytics.logEvent("purchase_revenue", params);
                            Log.e(TAG, "firebase-purchase-purchase_revenue");
                        }

                        if (appEventsLogger != null) {
                            paramsFb.putString("revenue", amount);
                            paramsFb.putString("fb_currency", currency);
                            appEventsLogger.logEvent("purchase_revenue", paramsFb);
                            Log.e(TAG, "fb-purchase-purchase_revenue");

                        }

                        // AppsFlyer revenue depends on is_sdk_afpay_report being "0"; with any
                        // other value only the buyer-count and per-item AppsFlyer events are sent.
                        if (FusionSdkContext.initResult.getIs_sdk_afpay_report().equals("0")) {
                            Log.e(TAG, "appsflyer-purchase-getIs_sdk_afpay_report-" + FusionSdkContext.initResult.getIs_sdk_afpay_report());
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("af_revenue", amount);
                            eventValue.put("af_currency", currency);
                            AppsFlyerLib.getInstance().logEvent(activity, "purchase_revenue", eventValue, null);
                            Log.e(TAG, "appsflyer-purchase-purchase_revenue");
                            LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG, "purchase_revenue", "AppsFlyerLib 充值金额上报");
                        }

                        // params is reused, so if purchase_revenue was sent it still holds value,
                        // and this per-item event goes out with value, currency and orderId.
                        if (mFirebaseAnalytics != null) {
                            params.putString("currency", currency);
                            params.putString("orderId", orderId);
                            // The per-item event is named by purchaseId itself, so each purchase
                            // id becomes its own Firebase event name.
                            mFirebaseAnalytics.logEvent(valueJson.getString("purchaseId"), params);
                            Log.e(TAG, "firebase-充值具体事项上报-" + valueJson.getString("purchaseId"));
                        }

                        if (appEventsLogger != null) {
                            // paramsFb is also reused: it already holds revenue and fb_currency
                            // from the revenue event, so the per-item event carries the revenue as
                            // well as fb_order_id.
                            paramsFb.putString("fb_currency", currency);
                            paramsFb.putString("fb_order_id", orderId);

                            appEventsLogger.logEvent(valueJson.getString("purchaseId"), paramsFb);

                            Log.e(TAG, "fb-purchase-" + valueJson.getString("purchaseId"));
                        }


                        // A new map is built for the AppsFlyer per-item event, so it carries only
                        // currency and order id, without af_revenue.
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("af_currency", currency);
                        eventValue.put("af_order_id", orderId);
                        AppsFlyerLib.getInstance().logEvent(activity, valueJson.getString("purchaseId"), eventValue, null);
                        Log.e(TAG, "appsflyer-purchase-" + valueJson.getString("purchaseId"));
                        LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG, valueJson.getString("purchaseId"), "AppsFlyerLib 充值具体事项上报");
                        //tiktok充值
                        TikTokManager.Currency currencyTi = TikTokManager.Currency.USD;
                        if (currency.equalsIgnoreCase("USD")) {
                            currencyTi = TikTokManager.Currency.USD;
                        } else if (currency.equalsIgnoreCase("CNY")) {
                            currencyTi = TikTokManager.Currency.CNY;
                        }
                        TikTokManager.getInstance().purchaseEvent(currencyTi, Double.parseDouble(amount));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //是否显示福利
        if ("is_show_redbate".equals(funcName)) {
            Log.e(TAG, "is_show_redbate-is_show_yf:" + ValroVanContext.is_show_yf);
            JSONObject jsonObject = new JSONObject();
            try {
                // The answer comes back through the callback only; invokeMethod itself returns
                // null for this request.
                jsonObject.put("is_show_redbate", ValroVanContext.is_show_yf);
                CallbackHandler.compatCallback(getChannelLabel(activity), "HwValroVanPlatform", funcName, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //绑定邮箱状态
        if ("isBindEmail".equals(funcName)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The binding state is both sent through the callback and returned directly, so
                // callers can use either.
                jsonObject.put("isBindEmail", ValroVanContext.is_bind_email);
                CallbackHandler.compatCallback(getChannelLabel(activity), "HwValroVanPlatform", funcName, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Info.i(TAG, "isBindEmail---" + ValroVanContext.is_bind_email);
            return ValroVanContext.is_bind_email;
        }
        //修改为已绑定
        if ("jsBindCallback".equals(funcName)) {
            // The shared flag is set to "1" before it is reported, so later isBindEmail requests
            // also return "1".
            ValroVanContext.is_bind_email = "1";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isBindEmail", ValroVanContext.is_bind_email);
                CallbackHandler.compatCallback(getChannelLabel(activity), "HwValroVanPlatform", funcName, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Info.i(TAG, "isBindEmail---" + ValroVanContext.is_bind_email);
            return ValroVanContext.is_bind_email;
        }
        //------------------------上报firebase以及平台结束---------------------------

        //------------------------fb分享开始--------------------------
        if ("fbShare".equals(funcName)) {
            LogUtil.Info.i(TAG, "fb分享-" + jsonParam);
            String url = "";
            try {
                // A missing url key throws JSONException; the url then stays empty.
                url = String.valueOf(new JSONObject(jsonParam).get("url"));
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.Info.i(TAG, "fb分享---json转化错误---" + e.toString());
            }
            // If the JSON is bad, url stays "" and sharing is still attempted. Callbacks report
            // "1" only on success, "0" otherwise, and are sent with the label "SdkAgent", not
            // "HwValroVanPlatform".
            FBTools.getInstance().shareContent(activity, url, new FbCallbackHandler.shareListener() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    JSONObject jsonOBJ = new JSONObject();
                    try {
                        jsonOBJ.put("fbShare", "1");
                        jsonOBJ.put("fbShareMsg", "onSuccess");
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",
                                funcName, jsonOBJ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.Info.i(TAG, "fb分享---onSuccess---" + result.getPostId());
                }

                @Override
                public void onCancel() {
                    JSONObject jsonOBJ = new JSONObject();
                    try {
                        jsonOBJ.put("fbShare", "0");
                        jsonOBJ.put("fbShareMsg", "onCancel");
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",
                                funcName, jsonOBJ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.Info.i(TAG, "fb分享---onCancel---");
                }

                @Override
                public void onError(FacebookException e) {
                    JSONObject jsonOBJ = new JSONObject();
                    try {
                        jsonOBJ.put("fbShare", "0");
                        jsonOBJ.put("fbShareMsg", "onError-" + e.getMessage());
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",
                                funcName, jsonOBJ);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    LogUtil.Info.i(TAG, "fb分享---onError---" + e.getMessage());
                }

                @Override
                public void onUrlNull(String msg) {
                    JSONObject jsonOBJ = new JSONObject();
                    try {
                        jsonOBJ.put("fbShare", "0");
                        jsonOBJ.put("fbShareMsg", "onUrlNull-url为空");
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",
                                funcName, jsonOBJ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.Info.i(TAG, "fb分享---onUrlNull---");
                }
            });
        }

        if ("fbInvitable".equals(funcName)) {
            LogUtil.Info.i(TAG, "fb邀请好友-" + jsonParam);
            String content = "";
            try {
                // A bad jsonParam or a missing content key leaves content empty, and the friend
                // dialog is still opened with it.
                content = String.valueOf(new JSONObject(jsonParam).get("content"));
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.Info.i(TAG, "fb邀请好友---json转化错误---" + e.toString());
            }

            // Results follow the fbShare pattern: "1" on success and "0" on cancel, error or empty
            // URL, sent with the "SdkAgent" label under the fbInvitable keys.
            FBTools.getInstance().openInvitableFriends(activity, content, new FbCallbackHandler.invitableListener() {
                @Override
                public void onSuccess(FriendFinderDialog.Result result) {
                    JSONObject jsonOBJ = new JSONObject();
                    try {
                        jsonOBJ.put("fbInvitable", "1");
                        jsonOBJ.put("fbInvitableMsg", "onSuccess");
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",
                                funcName, jsonOBJ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.Info.i(TAG, "fb邀请好友---onSuccess---" + result);
                }

                @Override
                public void onCannel() {
                    JSONObject jsonOBJ = new JSONObject();
                    try {
                        jsonOBJ.put("fbInvitable", "0");
                        jsonOBJ.put("fbInvitableMsg", "onCannel");
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",
                                funcName, jsonOBJ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.Info.i(TAG, "fb邀请好友---onCannel---");
                }

                @Override
                public void onError(FacebookException e) {
                    JSONObject jsonOBJ = new JSONObject();
                    try {
                        jsonOBJ.put("fbInvitable", "0");
                        jsonOBJ.put("fbInvitableMsg", "onError-" + e.getMessage());
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",
                                funcName, jsonOBJ);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    LogUtil.Info.i(TAG, "fb邀请好友---onError---" + e.getMessage());
                }

                @Override
                public void onUrlNull(String msg) {
                    JSONObject jsonOBJ = new JSONObject();
                    try {
                        jsonOBJ.put("fbInvitable", "0");
                        jsonOBJ.put("fbInvitableMsg", "onUrlNull-url为空");
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",
                                funcName, jsonOBJ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.Info.i(TAG, "fb邀请好友---onUrlNull---");
                }
            });
        }

        String SHOW_GAME = "show_game";
        if (SHOW_GAME.equals(funcName)) {
            // show_game opens the NaverManager home screen and sends nothing back.
            NaverManager.getInstance().startHome(activity);
        }
        //------------------------fb分享结束----------------------------
        return null;
    }

    /**
     * 获取渠道的名字
     *
     * @return
     */
    private String getChannelLabel(Activity mActivity) {
        // The label is looked up from ValroVanSdk for the given activity each time, not cached.
        return ValroVanSdk.getInstance(mActivity).getChannelLabel(mActivity);
    }

    private String getAdjustEventCode(String readPayId) {
        // Returns the code that setAdjustList stored for this pay id, or null when the id was
        // never stored.
        Log.e(TAG, "adjust-" + mProperties.getProperty(readPayId));
        return mProperties.getProperty(readPayId);
    }

    private void setAdjustList(JSONObject json) {
        // Copies every key of the object into mProperties as a string, replacing any earlier value
        // under the same key; a key whose value cannot be read is printed and skipped.
        Iterator<String> iterator = json.keys();
        String key = null;
        Object value = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                value = json.get(key);
                mProperties.setProperty(key, value.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
