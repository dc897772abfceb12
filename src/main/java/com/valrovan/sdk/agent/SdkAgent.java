/*
 * Acts as the single entry point the game calls for init, login, role reporting, payment, logout
 * and named extension actions. It also forwards each activity lifecycle callback to the platform
 * objects, AssistSdkManager and the trace log. The constructor reads bundled property assets into
 * FusionSdkContext and instantiates the platform classes named in manifest meta-data. The static
 * isRepackage flag, true only when both property assets load, decides the route: repackaged builds
 * go through the server-driven init and the platform picked by FusionSdkContext.initResult, while
 * other builds go straight to the default platform. Login, role data and charge expect
 * valroVanInit to have finished, because they read initResult and the init flags that
 * OnInitResponseListener sets.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.utils.Base64CoderUtil;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.CheckReBateResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.firebase.FirebaseManager;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.CashierConfigManager;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.logic.LanguageManger;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.logic.PicPopupManger;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.logic.RebateManager;
import com.valrovan.sdk.logic.RefundNoticeDialogManger;
import com.valrovan.sdk.logic.TraceCheckManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.photo.PhotoManager;
import com.valrovan.sdk.share.ShareUtil;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.NicePermissionUtils;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.view.RedBateGetDialog;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity builds one instance, and the constructor keeps that activity in mActivity.
 * mActivity is used where a method has no activity of its own, such as the rebate removal in
 * logout, the role reports and photo picking. Most public methods act on the activity passed to
 * them.
 */
public class SdkAgent {
    private static final String TAG = "ValroVanSdk";
    /**
     * Last role passed to setRoleData. Charge and the cashier lookup read its role id, and use ""
     * while it is still null.
     */
    private GameRoleBean mGameRole;

    /**
     * Static, so every instance shares it and it holds the result of whichever constructor ran
     * last. It is true only if channel.properties and ln_version.properties both opened and loaded
     * without an IOException.
     */
    private static boolean isRepackage = false;

    /**
     * Manifest meta-data keys, matched case-insensitively in loadPlatformClass. Their string
     * values are the class names of ThridPartyPlatform implementations.
     */
    private static final String PLATFORM_CODE_DEFAULT = "ln_platform_sdk.default_platform";
    private static final String PLATFORM_CODE_THIRD = "ln_platform_sdk.thirdparty_platform";

    private Activity mActivity;
    /**
     * Merged key/value settings. channel.properties loads first and ln_version.properties second,
     * so a key present in both keeps the version file's value. The whole object is also passed to
     * the platform init calls and to AssistSdkManager, and valroVanInit and the getChannelParm
     * action write into it later.
     */
    Properties mParamProperties = new Properties();

    //默认平台对象
    private ThridPartyPlatform mDefaultPlatform;
    //聚合第三方平台对象
    private ThridPartyPlatform mThridPartyPlatform;

    /**
     * Read from the "sdk_report_online" property. Only the value "0" makes setRoleData send a
     * "startOnline" report, so the default "1" leaves that report off.
     */
    private String sdk_report_online = "1";

    /**
     * These four init flags are shared with OnInitResponseListener. The Succ flags record each
     * platform's init outcome, and a NeedInit flag is cleared when the server config means that
     * platform is not initialised in this run. valroVanLogin starts init again while any needed
     * platform has not succeeded.
     */
    private volatile boolean mValroVanInitSucc = false;

    private volatile boolean mThridPartInitSucc = false;

    private volatile boolean mValroVanNeedInit = true;
    private volatile boolean mThridPartyNeedInit = true;
    /**
     * Created afresh by each getPhotoUri action, and null until that action is first used.
     * Activity results and permission results reach only the most recent instance.
     */
    private PhotoManager mPhotoManager;

    /**
     * Server id from the last setRoleData. When it is not blank, charge places the order with it
     * instead of the serverNo the game passed in.
     */
    private String mServerId = "";
    /**
     * Registration state of the power-save receiver. The receiver and the activity it was
     * registered on are both kept, so onDestroy can unregister from that same activity and reset
     * the flag.
     */
    private boolean mIsRegBatteryReci = false;
    private BatteryModeReceiver mBatteryModeReceiver;
    private Activity mBatteryReciActivity;

    /**
     * Order matters here. The managers and FusionSdkContext.initContext are set first, then the
     * property assets are loaded, then the FusionSdkContext fields are filled from them, then
     * Constant.Message is prepared, and the platform classes are loaded last. Every later method
     * depends on what this sets, so the agent must exist before any other call.
     */
    public SdkAgent(Activity activity) {
        ConfigWrapper.getInstance().init(activity);
        TraceCheckManager.init(activity);
        AssistSdkManager.getInstance(activity);
        FusionSdkContext.initContext = activity;
        mActivity = activity;

        // Both assets load into one Properties object. If channel.properties is missing, nothing
        // loads and isRepackage stays false. If only ln_version.properties is missing, the channel
        // values stay loaded but the build still counts as not repackaged.
        try {
            InputStream channelStream = activity.getAssets().open("channel.properties");
            mParamProperties.load(channelStream);
            channelStream.close();
            InputStream versionStream = activity.getAssets().open("ln_version.properties");
            mParamProperties.load(versionStream);
            versionStream.close();
            isRepackage = true;

        } catch (IOException e) {
            e.printStackTrace();
            isRepackage = false;
        }

        // The stored ln_fusion_ver, or "" when absent, is the fallback passed to FusionVerReader.
        // Its result replaces the entry, so FusionSdkContext.fusionVer below reads the replaced
        // value.
        mParamProperties.put("ln_fusion_ver", FusionVerReader.getFusionVerFromComment(activity,
                mParamProperties.getProperty("ln_fusion_ver","")));

        // Each FusionSdkContext value falls back to a fixed default when its key is missing: "cn"
        // for the host and "" for most others. The language comes from LanguageManger, not from
        // the properties.
        FusionSdkContext.host = mParamProperties.getProperty("ln_host", "cn");
        FusionSdkContext.language = LanguageManger.getInstance().getLanguage(activity);
        // Without an ln_channel entry, the channel is a built-in value decoded by Base64CoderUtil.
        FusionSdkContext.channel = mParamProperties.getProperty("ln_channel",
                Base64CoderUtil.decodeString2("YkdWdWFYVT0="));
        FusionSdkContext.source = mParamProperties.getProperty("ln_source", "");
        FusionSdkContext.fusionAppKey = mParamProperties.getProperty("ln_fusion_appkey", "");
        FusionSdkContext.fusionAppId = mParamProperties.getProperty("ln_fusion_appid", "");
        FusionSdkContext.lnAppId = mParamProperties.getProperty("ln_appid", "");
        FusionSdkContext.fusionVer = mParamProperties.getProperty("ln_fusion_ver", "");
        FusionSdkContext.fusionAdVer = mParamProperties.getProperty("ln_fusion_ad_ver", "");
        FusionSdkContext.gameId = mParamProperties.getProperty("game_id", "");
        FusionSdkContext.serverId = mParamProperties.getProperty("serverId", "");

        FusionSdkContext.lnVerGame = mParamProperties.getProperty("ln_ver_game", "");
        FusionSdkContext.lnVerFusion = mParamProperties.getProperty("ln_ver_fusion", "");
        FusionSdkContext.lnVerOfficial = mParamProperties.getProperty("ln_ver_official", "");
        FusionSdkContext.lnVerPush = mParamProperties.getProperty("ln_ver_push", "");
        FusionSdkContext.lnVerChannel = mParamProperties.getProperty("ln_ver_channel", "");
        // The date and time entries are joined with no separator, so a date "D" and a time "T"
        // give "DT", and a missing half is simply left out.
        FusionSdkContext.lnVerPackageTime = String.format("%s%s",
                mParamProperties.getProperty("ln_ver_package_date", ""),
                mParamProperties.getProperty("ln_ver_package_time", ""));
        // Only this patch value is trimmed, so leading or trailing whitespace is removed here
        // while the package value above is kept as it is.
        FusionSdkContext.lnVerPatchTime = String.format("%s%s",
                mParamProperties.getProperty("ln_ver_patch_date", ""),
                mParamProperties.getProperty("ln_ver_patch_time", "")).trim();
        FusionSdkContext.lnSourceMd5 = (String)mParamProperties.getProperty("ln_source_md5", "");
        // clound_game defaults to "0" and sdk_report_online to "1" when the key is missing.
        FusionSdkContext.clound_game = (String)mParamProperties.getProperty("clound_game", "0");
        sdk_report_online = (String)mParamProperties.getProperty("sdk_report_online", "1");

        Constant.Message.init(activity);

        // Runs after the properties are read. Every later platform call needs mDefaultPlatform,
        // and in repackaged builds mThridPartyPlatform too, so the meta-data must name classes
        // that can be loaded and built.
        loadPlatformClass(activity);
    }

    /**
     * Lets other classes branch the same way this agent does. It reads false until a constructor
     * has run.
     */
    public static boolean isRepackage() {
        return isRepackage;
    }

    //初始化获取聚合或第三方平台类对象
    private void loadPlatformClass(Context context) {
        // Each matching meta-data value is loaded with Class.forName, built through its public
        // no-argument constructor, and cast to ThridPartyPlatform. A missing package, a missing
        // class or a failed instantiation is printed, and the fields keep whatever had been set
        // before the failure.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            for (String key : ai.metaData.keySet()) {
                if (key.equalsIgnoreCase(PLATFORM_CODE_DEFAULT)) {
                    mDefaultPlatform = (ThridPartyPlatform) Class.forName(ai.metaData.getString(key)).newInstance();
                }
                if (key.equalsIgnoreCase(PLATFORM_CODE_THIRD)) {
                    mThridPartyPlatform = (ThridPartyPlatform) Class.forName(ai.metaData.getString(key)).newInstance();
                }
            }

            // Without a third-party entry, both fields point at one object, so in repackaged
            // builds the paired lifecycle calls reach that object twice. This fallback is skipped
            // when an exception is thrown above, so a failed third-party class leaves the field
            // null.
            if (mThridPartyPlatform == null) {
                mThridPartyPlatform = mDefaultPlatform;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repackaged builds pass init to InitialManager along with the third-party advertising extra
     * and an OnInitResponseListener. That listener later initialises one or both platforms and
     * then calls onInitListener. Other builds copy appInfo into mParamProperties, blank
     * ln_fusion_ver and give the caller's listener directly to the default platform, so appInfo
     * must be non-null there. The trace, AssistSdkManager init, token fetch and first-open check
     * then run at once, without waiting for the init result.
     */
    public void valroVanInit(final Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener onInitListener) {
        LogUtil.Info.i(TAG, "valroVanInit");
        // Replaces the constructor's activity. onNewIntent, onActivityResult and the other
        // callbacks that take no activity then use the one passed here.
        FusionSdkContext.initContext = activity;

        if(isRepackage){
            Log.e("ValroVanSdk","非云机状态-valroVanInit");
            InitialManager.getInstance(activity).init(activity, mThridPartyPlatform.getAdverExt(), new OnInitResponseListener(activity, onInitListener));
        } else{
            // AssistSdkManager.init below receives this same properties object, so it sees these
            // entries too.
            mParamProperties.put("ln_appid", appInfo.getAppId());
            mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
            mParamProperties.put("ln_fusion_ver", "");
            mDefaultPlatform.init(activity, mParamProperties, onInitListener);
        }
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "init", "游戏初始化");
        AssistSdkManager.getInstance(activity).init(activity, mParamProperties);

        FirebaseManager.getInstance().getToken(activity);
        // The marker lives in its own preference store. The "activate" report goes out only while
        // the stored value is empty, and then "1" is written, so later starts that read "1" skip
        // the report. The report is sent whatever the init outcome turns out to be.
        PreferencesHelper helper = new PreferencesHelper(activity, "is_first_open");
        String is_first_open_str = helper.getString("is_first_open_key","");
        if (is_first_open_str.isEmpty()){
            Log.e("ValroVanSdk","首次启动，上报统计sdk激活接口");
            valroVanReportMethod(activity,"activate","");
            helper.setString("is_first_open_key","1");
        } else {
            Log.e("ValroVanSdk","非首次启动，不上报统计sdk激活接口");
        }
    }

    /**
     * Only valroVanLogin calls this method, and its listener starts the login again once this init
     * succeeds.
     */
    private void valroVanInitWithLoadingUi(final Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener onInitListener) {
        LogUtil.Info.i(TAG, "valroVanInitWithLoadingUi");

        // appInfo is read only in non-repackaged builds, and valroVanLogin calls this with null only
        // in repackaged ones. Unlike valroVanInit, this path adds no trace, token fetch or activation
        // report.
        if (isRepackage) {
            InitialManager.getInstance(activity).initWithLoadingUi(activity, mThridPartyPlatform.getAdverExt(), new OnInitResponseListener(activity, onInitListener));
        } else {
            mParamProperties.put("ln_appid", appInfo.getAppId());
            mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
            mParamProperties.put("ln_fusion_ver", "");
            mDefaultPlatform.init(activity, mParamProperties, onInitListener);
        }

        AssistSdkManager.getInstance(activity).init(activity, mParamProperties);
    }

    /**
     * 将扫码参数转交给 valroVanInvokeMethod 处理
     */
    public void scan(Activity activity, String params){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "scan", "游戏透传参数：" + params);
        // The "scan" branch of valroVanInvokeMethod parses params as JSON, sends a QR-code verify
        // request and answers through scanResult. That branch does not return, so the call also
        // reaches AssistSdkManager and the platform's invokeMethod.
        valroVanInvokeMethod(activity,"scan",params);
    }


    /**
     * Device-info logging and the permission helper are set up before the platforms' onCreate
     * runs. The picture popup manager is registered here and released in onDestroy and
     * valroVanLogout.
     */
    public void onCreate(Activity activity) {
        LNDeviceInfoSDK.setLogOn(true);
        LNDeviceInfoSDK.onActivityCreate(activity);
        NicePermissionUtils.getInstance().init(activity, false, true);
        LogUtil.Info.i(TAG, "onCreate");
        // Lifecycle pattern shared by the callbacks below. Repackaged builds notify the default
        // platform first and then the third-party one; other builds notify only the default
        // platform.
        if(isRepackage){
            mDefaultPlatform.onCreate(activity);
            mThridPartyPlatform.onCreate(activity);
        } else{
            mDefaultPlatform.onCreate(activity);
        }
        AssistSdkManager.getInstance(activity).onCreate(activity);
        FusionSdkContext.onCreate(activity);
        PicPopupManger.getInstance().register();

        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onCreate", "游戏调用onCreate方法");
        LNTraceCheckSDK.showFloatBallView(activity);
    }

    /**
     * Apart from the platforms, this stops the pending HTTP tasks through OkHttpAsyncTask and
     * pauses the online-time timer before AssistSdkManager is told.
     */
    public void onStop(Activity activity) {
        LogUtil.Info.i(TAG, "onStop");
        if(isRepackage){
            mDefaultPlatform.onStop(activity);
            mThridPartyPlatform.onStop(activity);
        } else{
            mDefaultPlatform.onStop(activity);
        }
        OkHttpAsyncTask.stopAllHttpTask();
        // Paired with OnlineTimeTask.resume in onStart, and ended by exit in onDestroy and
        // valroVanLogout.
        OnlineTimeTask.pause();
        AssistSdkManager.getInstance(activity).onStop(activity);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onStop", "游戏调用onStop方法");
    }

    /**
     * Tears down in a fixed order. The user id is cleared first and the platforms get onDestroy.
     * Then the online timer, AssistSdkManager (onDestroy, then onExit), the permission helper, the
     * shared context, the rebate view, the photo manager, the popups and the power-save receiver
     * are released. The trace entry is written just before LNTraceCheckSDK.destroy.
     */
    public void onDestroy(Activity activity) {
        LogUtil.Info.i(TAG, "onDestroy");
        FusionSdkContext.curUserId = null;

        if(isRepackage){
            mDefaultPlatform.onDestroy(activity);
            mThridPartyPlatform.onDestroy(activity);
        } else{
            mDefaultPlatform.onDestroy(activity);
        }
        OnlineTimeTask.exit();
        AssistSdkManager.getInstance(activity).onDestroy(activity);
        AssistSdkManager.getInstance(activity).onExit(activity);
        NicePermissionUtils.getInstance().destroy();
        FusionSdkContext.onDestroy(activity);
        RebateManager.getInstance().destroy(activity);
        if(mPhotoManager!=null) {
            mPhotoManager.onDestroy();
        }
        PicPopupManger.getInstance().unRegisterOrStop();
        // The receiver is unregistered from the activity it was registered on, which can differ
        // from the argument. A failed unregister is only printed, and the fields are reset either
        // way, so the next isPowerSaveMode call registers a new receiver.
        if (mBatteryModeReceiver != null) {
            try {
                mBatteryReciActivity.unregisterReceiver(mBatteryModeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBatteryModeReceiver = null;
            mBatteryReciActivity = null;
            mIsRegBatteryReci = false;
        }

        // Added while the trace SDK is still active, because destroy follows on the next line.
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onDestroy", "游戏调用onDestroy方法");
        LNTraceCheckSDK.destroy();
    }

    public void onResume(Activity activity) {
        LogUtil.Info.i(TAG, "onResume");
        if(isRepackage){
            mDefaultPlatform.onResume(activity);
            mThridPartyPlatform.onResume(activity);
        } else{
            mDefaultPlatform.onResume(activity);
        }
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onResume", "游戏调用onResume方法");
        AssistSdkManager.getInstance(activity).onResume(activity);
    }

    public void onPause(Activity activity) {
        LogUtil.Info.i(TAG, "onPause");
        if(isRepackage){
            mDefaultPlatform.onPause(activity);
            mThridPartyPlatform.onPause(activity);
        } else{
            mDefaultPlatform.onPause(activity);
        }

        AssistSdkManager.getInstance(activity).onPause(activity);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onPause", "游戏调用onPause方法");
    }

    /**
     * Resumes the online-time timer that onStop paused. The timer itself is first started by
     * setRoleData for role type "3".
     */
    public void onStart(Activity activity) {
        LogUtil.Info.i(TAG, "onStart");
        if(isRepackage){
            mDefaultPlatform.onStart(activity);
            mThridPartyPlatform.onStart(activity);
        } else{
            mDefaultPlatform.onStart(activity);
        }

        OnlineTimeTask.resume();
        AssistSdkManager.getInstance(activity).onStart(activity);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onStart", "游戏调用onStart方法");
    }

    public void onRestart(Activity activity) {
        LogUtil.Info.i(TAG, "onRestart");
        if(isRepackage){
            mDefaultPlatform.onRestart(activity);
            mThridPartyPlatform.onRestart(activity);
        } else{
            mDefaultPlatform.onRestart(activity);
        }

        AssistSdkManager.getInstance(activity).onRestart(activity);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onRestart", "游戏调用onRestart方法");
    }

    /**
     * There is no activity argument here, so FusionSdkContext.initContext is used, as set by the
     * constructor and by valroVanInit.
     */
    public void onNewIntent(Intent intent) {
        LogUtil.Info.i(TAG, "onNewIntent");
        if(isRepackage){
            mDefaultPlatform.onNewIntent(intent);
            mThridPartyPlatform.onNewIntent(intent);
        } else{
            mDefaultPlatform.onNewIntent(intent);
        }
        AssistSdkManager.getInstance(FusionSdkContext.initContext).onNewIntent(intent);
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onNewIntent", "游戏调用onNewIntent方法");
    }

    /**
     * Results go to the platforms, to AssistSdkManager and to the latest PhotoManager, if a
     * getPhotoUri action created one. That way a picker started by that action gets its result
     * here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.Info.i(TAG, "onActivityResult");
        if(isRepackage){
            mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
            mThridPartyPlatform.onActivityResult(requestCode, resultCode, data);
        } else{
            mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
        }
        AssistSdkManager.getInstance(FusionSdkContext.initContext).onActivityResult(requestCode, resultCode, data);
        if(mPhotoManager!=null) {
            mPhotoManager.onActivityResult(requestCode, resultCode, data);
        }
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onActivityResult", "游戏调用onActivityResult方法");
    }

    /**
     * NicePermissionUtils, which requested the default permissions after init, sees the results
     * before AssistSdkManager and the photo manager do.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.Info.i(TAG, "onRequestPermissionsResult");
        if(isRepackage){
            mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mThridPartyPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else{
            mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        NicePermissionUtils.getInstance().handleRequestPermissionsResult(requestCode, permissions, grantResults);
        AssistSdkManager.getInstance(FusionSdkContext.initContext).onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(mPhotoManager!=null) {
            mPhotoManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onRequestPermissionsResult", "游戏调用onRequestPermissionsResult方法");
    }

    /**
     * Only the third-party platform, and only in repackaged builds, is told about configuration
     * changes. The default platform is not notified, and non-repackaged builds just add a trace
     * entry.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if(isRepackage) {
            mThridPartyPlatform.onConfigurationChanged(newConfig);
        }
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onConfigurationChanged", "游戏调用onConfigurationChanged方法");
    }

    /**
     * Follows the same rule as onConfigurationChanged: only the third-party platform in repackaged
     * builds receives the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        if(isRepackage) {
            mThridPartyPlatform.onSaveInstanceState(outState);
        }
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onSaveInstanceState", "游戏调用onSaveInstanceState方法");
    }

    /**
     * A login already in progress (FusionSdkContext.isLoginning) makes this call return silently.
     * In repackaged builds, an unfinished init triggers a loading-UI init, and this method runs
     * again from its success callback, so the checks repeat. An init failure becomes login failure
     * -104 with NOT_INIT followed by the init message in brackets, for example "(timeout)".
     * Non-repackaged builds skip that branch and call the default platform's login directly.
     */
    public void valroVanLogin(final Activity activity) {
        LogUtil.Info.i(TAG, "valroVanLogin");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanLogin", "游戏调用leNiuLogin方法");

        if (FusionSdkContext.isLoginning) {
            return;
        }

        // Init counts as unfinished when the shared context reports no success, or when a platform
        // still marked as needed has not succeeded. If the server opens only login or only pay,
        // both platforms are needed, so a failure of either one brings the login back here.
        if (!FusionSdkContext.isInitSucc() 
            || (mThridPartyNeedInit && !mThridPartInitSucc)
            || (mValroVanNeedInit && !mValroVanInitSucc)) {
            if (isRepackage) {
                valroVanInitWithLoadingUi(activity, null, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        valroVanLogin(activity);
                    }

                    @Override
                    public void onFailure(int code, String msg)  {
                        CallbackHandler.onLoginFailure(-104, Constant.Message.NOT_INIT + "(" + msg + ")");
                    }
                });
                return;
            }
        }

        if(isRepackage){
            // When checkState returns false, this call does not start a login.
            if (AppCompatUpdateManager.getInstance().checkState(activity)) {
                doLoginInternal(activity);
            }
        }else{
            mDefaultPlatform.login(activity);
        }
    }

    /**
     * Relies on FusionSdkContext.initResult, which is set once init has succeeded. A non-empty
     * login notice is shown first, and the platform login starts only after the notice closes.
     * isOpenLogin selects the third-party platform; otherwise the default platform is used.
     */
    private void doLoginInternal(final Activity activity) {
        LogUtil.Info.i(TAG, "login");

        if (!StringUtils.isEmpty(FusionSdkContext.initResult.getLoginNotice())) {
            FusionNoticeDialogActivity.showNoticeDialog(activity, Constant.Message.GLOBAL_NOTICE, FusionSdkContext.initResult.getLoginNotice(), new FusionNoticeDialogActivity.OnNoticeListener() {
                @Override
                public void onClose() {
                    if(FusionSdkContext.initResult.isOpenLogin()) {
                        mThridPartyPlatform.login(activity);
                    }else{
                        mDefaultPlatform.login(activity);
                    }
                }
            });
        } else {
            if(FusionSdkContext.initResult.isOpenLogin()){
                mThridPartyPlatform.login(activity);
            }else{
                mDefaultPlatform.login(activity);
            }
        }
    }

    /**
     * In repackaged builds nothing past the trace entry runs until init has succeeded. Otherwise
     * the rebate view is removed from the constructor's activity, and the platform is chosen by
     * isOpenLogin as in doLoginInternal. After that the user id, the online timer and the picture
     * popups are cleared in every build.
     */
    public void valroVanLogout(Activity activity) {
        LogUtil.Info.i(TAG, "valroVanLogout");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanLogout", "游戏调用leNiuLogout方法");
        if (isRepackage && !FusionSdkContext.isInitSucc()) {
            return;
        }

        // Uses mActivity, the constructor's activity, rather than the activity passed in.
        RebateManager.getInstance().removeRebateView(mActivity);
        if(isRepackage){
            if(FusionSdkContext.initResult.isOpenLogin()){
                mThridPartyPlatform.logout(activity);
            }else{
                mDefaultPlatform.logout(activity);
            }
        }else{
            mDefaultPlatform.logout(activity);
        }
        FusionSdkContext.curUserId = null;
        OnlineTimeTask.exit();
        PicPopupManger.getInstance().unRegisterOrStop();

    }

    /**
     * Sends a first "setRoleData" report in every build, then stores the server id and the role.
     * In repackaged builds it fails with -104 when init has produced no initResult. Repackaged
     * builds then collect role info and call the third-party platform, and role type "3" also
     * fetches picture popups, sends a second report and starts the online timer. Unless the -104
     * return was taken, the role event goes to AssistSdkManager last. context must be an Activity,
     * because the timer start casts it.
     */
    public void setRoleData(final Context context, GameRoleBean gameRole) {
        LogUtil.Info.i(TAG, "setRoleData, type = " + gameRole.getType());
        LNTraceCheckSDK.addTraceInfo(context, TraceType.GAME_LOG, "setRoleData", "游戏调用setRoleData方法:" + gameRole.toString());
        try {
            JSONObject roleReport = new JSONObject();
            roleReport.put("time", AndroidUtil.getSecondTimestampTwo());
            roleReport.put("level", gameRole.getLevel());
            // power comes from the role's sword string: "" gives 0 and "12345" gives 12345. A
            // non-numeric value throws inside the try, so the whole report is skipped and the
            // method carries on.
            roleReport.put("power", gameRole.getSword().equals("") ? BigInteger.valueOf(0) : BigInteger.valueOf(Long.valueOf(gameRole.getSword())));
            roleReport.put("role_id", gameRole.getRoleid());
            roleReport.put("role_name", gameRole.getRolename());
            roleReport.put("server_id", gameRole.getServer_id());
            roleReport.put("server_name", gameRole.getServer_name());
            valroVanReportMethod(mActivity,"setRoleData",roleReport.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (gameRole != null) {
            // Kept for charge, which places the order with this server id instead of the game's
            // serverNo when the stored id is not blank.
            mServerId = gameRole.getServer_id();
        }

        mGameRole = gameRole;

        // The role is stored before this check, so a later charge still sees it even though this
        // call reports a login failure.
        if (FusionSdkContext.initResult == null && isRepackage) {
            CallbackHandler.onLoginFailure(-104, Constant.Message.NOT_INIT);
            return;
        }

        if (isRepackage) {
            CollectInfoManager.getInstance().collectGameRoleInfo(context, gameRole, mThridPartyPlatform.getAdverExt(), null);
            if ("3".equals(gameRole.getType())) {
                try {
                    // The popup callback's close does nothing here. A failure is printed, so the
                    // rest of the role handling still runs.
                    PicPopupManger.getInstance().getPicInfo(mActivity, gameRole.getRoleid(), gameRole.getServer_id(), new PicPopupManger.ShowCallback() {
                        @Override
                      public void close() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mThridPartyPlatform.setRoleData(context, gameRole);
            if ("3".equals(gameRole.getType())) {

                try {
                    JSONObject roleReport = new JSONObject();
                    roleReport.put("time", AndroidUtil.getSecondTimestampTwo());
                    roleReport.put("level", gameRole.getLevel());
                    roleReport.put("power", gameRole.getSword().isEmpty() ? BigInteger.valueOf(0) : BigInteger.valueOf(Long.parseLong(gameRole.getSword())));
                    roleReport.put("role_id", gameRole.getRoleid());
                    roleReport.put("role_name", gameRole.getRolename());
                    roleReport.put("server_id", gameRole.getServer_id());
                    roleReport.put("server_name", gameRole.getServer_name());
                    valroVanReportMethod(mActivity,"setRoleData",roleReport.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //开始在线时长统计
                if (sdk_report_online.equals("0")){
                    valroVanReportMethod(mActivity,"startOnline","");
                }
                // The tick interval is initResult.getAlive(). On each tick, the timer's current
                // time is uploaded with the role's id, server and channel. The response is only
                // logged, and upload errors are ignored.
                OnlineTimeTask.start((Activity) context, FusionSdkContext.initResult.getAlive(), new OnlineTimeManager.TimeoutListener() {
                    @Override
                    public void uploadTime(long currentTime) {
                        OnlineTimeManager.getInstance().upload(context, new IResponse<UploadOnlineResponse>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(UploadOnlineResponse t) {
                                Log.i(TAG, "t.data.current_time = " + t.data.current_time);
                                Log.i(TAG, "t.data.online_time = " + t.data.online_time);
                                Log.i(TAG, "t.data.limit_time = " + t.data.limit_time);
                                Log.i(TAG, "t.data.is_allow_online = " + t.data.is_allow_online);
                                Log.i(TAG, "t.data.cert_msg = " + t.data.cert_msg);
                                Log.i(TAG, "t.data.expire_time = " + t.data.expire_time);
                                Log.i(TAG, "t.data.type = " + t.data.type);
                                // The one field acted on: the value 1 opens the refund warning on
                                // the constructor's activity, and its close callback does nothing.
                                if(1 == t.data.is_refund_popup){
                                    Log.i(TAG, "is_refund_popup = " + t.data.is_refund_popup);
                                    RefundNoticeDialogManger.getInstance().refundWarnNotice(mActivity, new RefundNoticeDialogManger.ShowCallback() {
                                        @Override
                                        public void close() {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(ValroVanFusionException e) {

                            }
                        }, gameRole.getRoleid(), gameRole.getServer_id(), gameRole.getChannel(), currentTime);
                    }
                });
            }
        } else {
            // Non-repackaged builds skip collection, popups, the second report and the online
            // timer, and only hand the role to the default platform.
            mDefaultPlatform.setRoleData(context, gameRole);
        }
        try {
            // The assist payload uses the role type as "event". Any exception here, including a
            // failed Activity cast, is printed and dropped.
            JSONObject tmpObject = new JSONObject();
            tmpObject.put("event", gameRole.getType());
            tmpObject.put("roleid", gameRole.getRoleid());
            tmpObject.put("level", gameRole.getLevel());
            tmpObject.put("server_id", gameRole.getServer_id());
            tmpObject.put("roleCreateTime", gameRole.getRoleCreateTime());
            tmpObject.put("ext", gameRole.getExt());
            AssistSdkManager.getInstance(context).onCollectData((Activity) context, tmpObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal dialog on the constructor's activity that cannot be cancelled. Its only button
     * finishes that activity and ends the process with System.exit(0), so the dialog cannot be
     * dismissed any other way.
     */
    private void foreExit(String tip) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("防沉迷系统");
        builder.setMessage(tip);
        builder.setPositiveButton("下线", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                mActivity.finish();
                System.exit(0);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Repackaged builds always exit through the third-party platform, with none of the isOpenLogin
     * checks that login and logout apply. When no third-party class was configured, that field
     * holds the default platform object.
     */
    public void valroVanExit(Activity activity, CallbackHandler.OnExitListener onExitListener) {
        LogUtil.Info.i(TAG, "ValroVanExit");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "ValroVanExit", "游戏调用LeNiuExit方法");
        if(isRepackage){
            mThridPartyPlatform.exit(activity, onExitListener);
        }else{
            mDefaultPlatform.exit(activity, onExitListener);
        }
    }

    /**
     * Looks up the cashier configuration for the server, role and amount, then calls charge with a
     * pay-center mode: QUICK_PAY gives "0", THIRD_PAY gives "1", and onPay (no pay center) gives
     * "-1". CLOSE and any other type end the flow without calling onChargeListener. The params map
     * is used only for logging and the trace entry.
     */
    public void valroVanCharge(final Context context,  final String orderId, final String goodName, final long amount, final String serverNo,
                            final String roleName, final String rolelevel, final boolean isFixed,
                            final String extension, final String flag, String notifyUrl, final CallbackHandler.OnChargeListener onChargeListener) {
        LogUtil.Info.i(TAG, "valrovanCharge");

        final Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("goodName", goodName);
        params.put("amount", String.valueOf(amount));
        params.put("serverNo", serverNo);
        params.put("roleName", roleName);
        params.put("roleLevel", rolelevel);
        params.put("isFixed", String.valueOf(isFixed));
        params.put("extension", extension);
        params.put("notifyUrl", notifyUrl);
        params.put("flag",flag);

        LogUtil.Data.iMap(TAG, "charge", params);

        LogUtil.Info.i(TAG, params.toString());
        LogUtil.Info.i(TAG, ""+amount);
        LNTraceCheckSDK.addTraceInfo(context, TraceType.GAME_LOG, "valroVanCharge", "游戏调用leNiuCharge方法:" + params.toString());


        // With a listener, a repackaged build that has no initResult fails with -104 and returns.
        // Without a listener it only logs this and carries on to the cashier lookup.
        if (FusionSdkContext.initResult == null && isRepackage) {
            if (onChargeListener != null) {
                onChargeListener.onFailure(-104, Constant.Message.NOT_INIT);
                return;
            }
            LogUtil.Info.i(TAG, "FusionSdkContext.initResult == null && mIsRepackage");
        }

        // The role id comes from the last setRoleData, or is "" if none was set.
        CashierConfigManager.getInstance().getCashierConfig(context, serverNo, mGameRole == null ? "" : mGameRole.getRoleid() , rolelevel, amount, new CashierConfigManager.OnPayResultListener() {
            @Override
            public void onPayCenterPay(CashierConfigManager.PayType payType) {
                switch (payType) {
                    case QUICK_PAY: // 快充
                        charge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, flag, notifyUrl, PAY_CENTER_TYPE_QUICK, onChargeListener);
                        break;
                    case THIRD_PAY: // 三方
                        charge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, flag, notifyUrl, PAY_CENTER_TYPE_THIRD, onChargeListener);
                        break;
                    case CLOSE: // 支付中心关闭
                        LogUtil.Info.i(TAG, "Pay center is close.");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPay() {
                charge(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, flag, notifyUrl, PAY_CENTER_TYPE_NO, onChargeListener);
            }
        });
    }

    // 是否开启支付中心
    private static final String PAY_CENTER_TYPE_NO = "-1"; // 未开启
    private static final String PAY_CENTER_TYPE_QUICK = "0"; // 拉起快充
    private static final String PAY_CENTER_TYPE_THIRD = "1"; // 拉起三方

    /**
     * Repackaged builds place a server order through PayManager and continue in
     * OnOrderResponseListener. Other builds build the payment JSON here and call the default
     * platform's orderAndPay directly, with no server order.
     */
    private void charge(final Context context,  final String orderId, final String goodName,
                        final long amount, final String serverNo, final String roleName, final String rolelevel, final boolean isFixed,
                        final String extension, final String flag, String notifyUrl, final String isPayCenterPay, final CallbackHandler.OnChargeListener onChargeListener){
        if(isRepackage){
            try {
                String is_pay_center_pay = "0";
                if (PAY_CENTER_TYPE_QUICK.equals(isPayCenterPay)) {
                    is_pay_center_pay = "1";// 快充时传 1，其余情况传 0
                }

                // Only an Activity context places an order. Any other context ends the call with
                // no order and no listener callback.
                if (context instanceof Activity) {
                    String mServerNo = serverNo;
                    // Example: the game passes serverNo "s2" and setRoleData stored "s9", so the
                    // order goes to "s9". OnOrderResponseListener still receives "s2" and writes
                    // it into cp_serverNo.
                    if(mServerId != null && !"".equals(mServerId.trim())){
                        mServerNo = mServerId;
                    }
                    String roleId = mGameRole == null ? "" : mGameRole.getRoleid();
                    String mChannel = mThridPartyPlatform.getChannelAdver();
                    PayManager.getInstance(context).order(context, amount, extension, rolelevel,
                            orderId, goodName, roleId, roleName, mServerNo, notifyUrl, flag,
                            new OnOrderResponseListener(context, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, isPayCenterPay, onChargeListener), FusionSdkContext.forceDefaultPlatformPay,
                            mChannel, is_pay_center_pay);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception while ordering becomes error -106 with PAY_REQUEST_FAIL and the
                // full order fields. The listener receives that exception's code and message.
                ValroVanFusionException exception = new ValroVanFusionException(-106, Constant.Message.PAY_REQUEST_FAIL, "valroVanCharge, orderId = " + orderId + ", goodName = " + goodName + ", amount = " + amount + ", serverNo = " + serverNo + ", roleName = " + roleName + ", roleLevel = " + rolelevel + ", isFixed = " + isFixed + ", extendsion = " + extension + ", notifyUrl = " + notifyUrl, e);
                if (onChargeListener != null) {
                    onChargeListener.onFailure(exception.getErrorCode(), exception.getMessage());
                }
            }
        } else {
            // Null strings become "" here. amount is written both as cp_amount and as gold, and
            // orderId both as cp_orderId and as order_id.
            JsonObject tmpJson = new JsonObject();
            tmpJson.addProperty("cp_orderId", orderId == null ? "" : orderId);
            tmpJson.addProperty("cp_goodName", goodName == null ? "" : goodName);
            tmpJson.addProperty("cp_amount", amount);
            tmpJson.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            tmpJson.addProperty("cp_roleName", roleName == null ? "" : roleName);
            tmpJson.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
            tmpJson.addProperty("cp_isFixed", isFixed);
            tmpJson.addProperty("gold", amount);
            tmpJson.addProperty("ext", extension == null ? "" : extension);
            tmpJson.addProperty("order_id", orderId == null ? "" : orderId);

            mDefaultPlatform.orderAndPay(context, tmpJson, onChargeListener);
        }
    }

    /**
     * Carries the original charge arguments across the asynchronous order request. This lets the
     * server's order data be completed with the game's cp_ values and routed to a platform.
     * isPayCenterPay holds one of the PAY_CENTER_TYPE values.
     */
    private class OnOrderResponseListener implements IResponse<OrderResponse> {

        Context context;
        String orderId;
        String goodName;
        long amount;
        String serverNo;
        String roleName;
        String rolelevel;
        boolean isFixed;
        String extension;
        CallbackHandler.OnChargeListener onChargeListener;
        String isPayCenterPay;

        public OnOrderResponseListener(Context context, String orderId, String goodName, long amount, String serverNo, String roleName, String rolelevel, boolean isFixed, String extension, String isPayCenterPay, CallbackHandler.OnChargeListener onChargeListener) {
            this.context = context;
            this.orderId = orderId;
            this.goodName = goodName;
            this.amount = amount;
            this.serverNo = serverNo;
            this.roleName = roleName;
            this.rolelevel = rolelevel;
            this.isFixed = isFixed;
            this.extension = extension;
            this.onChargeListener = onChargeListener;
            this.isPayCenterPay = isPayCenterPay;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(OrderResponse response) {

            // The server's data object is extended in place with the cp_ fields and then passed
            // whole to the chosen platform.
            JsonObject tmpJson = response.getData();
            tmpJson.addProperty("cp_orderId", orderId == null ? "" : orderId);
            tmpJson.addProperty("cp_goodName", goodName == null ? "" : goodName);
            tmpJson.addProperty("cp_amount", amount);
            tmpJson.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            tmpJson.addProperty("cp_roleName", roleName == null ? "" : roleName);
            tmpJson.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
            tmpJson.addProperty("cp_isFixed", isFixed);
            tmpJson.addProperty("cp_extension", extension == null ? "" : extension);

            // checkPay 为 true 时走第三方平台支付
            boolean checkPay = false;
            // Example: with no pay center ("-1"), a check_pay of "1" selects the third-party route
            // and any other value selects the default route. The field must be present in the
            // order data.
            switch (isPayCenterPay) {
                case PAY_CENTER_TYPE_QUICK:
                    checkPay = false; // 拉起快充
                    break;
                case PAY_CENTER_TYPE_THIRD:
                    checkPay = true; // 拉起三方
                    break;
                default: // 未开启支付中心等情况由下单结果的 check_pay 决定
                    checkPay = "1".equals(tmpJson.get("check_pay").getAsString());
                    break;
            }

            // The game's listener is wrapped and the field is replaced, so every later callback on
            // this object, including onError, goes through the wrapper. On success the wrapper
            // calls the game first and then sends the server's order_id and cp_amount to
            // AssistSdkManager. A failure in that second step is printed and does not affect the
            // game's callback.
            CallbackHandler.OnChargeListener preLis = onChargeListener;
            onChargeListener = new CallbackHandler.OnChargeListener() {
                @Override
                public void onSuccess(PayResult result) {
                    /**
                     * 上传成功订单到assist，便于数据收集
                     */
                    if(preLis!=null) {
                        preLis.onSuccess(result);
                    }
                    try {
                       JSONObject jsonObject = new JSONObject();
                       jsonObject.put("order_id", tmpJson.get("order_id").getAsString());
                       jsonObject.put("amount", tmpJson.get("cp_amount").getAsString());
                       AssistSdkManager.getInstance(context).onPay((Activity) context,jsonObject);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if(preLis!=null) {
                        preLis.onFailure(code, msg);
                    }
                }
            };

            // A third-party check pays through that platform when login or pay is open, and
            // otherwise initialises it first, because initThirdOrLnSdk skipped it when both flags
            // were off. A default check pays at once unless both flags are on, because then the
            // default platform was skipped at init and must be initialised first. Example:
            // checkPay false, isOpenLogin true and isOpenPay false pays through the default
            // platform with no init.
            if (checkPay && (FusionSdkContext.initResult.isOpenLogin() || FusionSdkContext.initResult.isOpenPay())) {
                LogUtil.Info.i(TAG, "mThridPartyPlatform.charge");
                mThridPartyPlatform.orderAndPay(context, tmpJson, onChargeListener);
            } else if (checkPay && !FusionSdkContext.initResult.isOpenLogin() && !FusionSdkContext.initResult.isOpenPay()) {
                LogUtil.Info.i(TAG, "mThridPartyPlatform.init and charge");
                // mParamProperties is the same object given to the earlier inits. An init failure
                // goes to the wrapped listener, and no payment starts.
                mThridPartyPlatform.init((Activity) context, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mThridPartyPlatform.orderAndPay(context, tmpJson, onChargeListener);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(code, msg);
                        }
                    }
                });
            } else if (!checkPay && (!FusionSdkContext.initResult.isOpenLogin() || !FusionSdkContext.initResult.isOpenPay())) {
                LogUtil.Info.i(TAG, "mDefaultPlatform.charge");
                mDefaultPlatform.orderAndPay(context, tmpJson, onChargeListener);
            }else if(!checkPay && FusionSdkContext.initResult.isOpenLogin() && FusionSdkContext.initResult.isOpenPay()){
                LogUtil.Info.i(TAG, "mDefaultPlatform.init and charge");
                mDefaultPlatform.init((Activity) context, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mDefaultPlatform.orderAndPay(context, tmpJson, onChargeListener);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(code, msg);
                        }
                    }
                });

            }else {
                LogUtil.Info.i(TAG, Constant.Message.NO_PAYMENT);
                if (onChargeListener != null) {
                    onChargeListener.onFailure(-103, Constant.Message.NO_PAYMENT);
                }
            }
        }

        /**
         * Order request failures pass the exception's code and message to the game's listener, and
         * no platform is involved.
         */
        @Override
        public void onError(ValroVanFusionException e) {
            if (onChargeListener != null) {
                onChargeListener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }
    }


    /**
     * Receives the server init config in repackaged builds and decides which platforms to
     * initialise. The caller's listener is meant to get a single result: onError passes a request
     * failure straight through, and onComplete reports once every needed platform init has
     * finished.
     */
    private class OnInitResponseListener implements IResponse<InitResult> {

        CallbackHandler.OnInitListener initListener;
        Activity activity;
        /**
         * These completion flags belong to one init run. The success and need-init flags live on
         * SdkAgent so that valroVanLogin can check them afterwards.
         */
        private volatile boolean mValroVanInitFinish = false;
        private volatile boolean mThridPartInitFinish = false;

        private int mErrorCode;
        private String mErrorMsg;

        public OnInitResponseListener(Activity activity, CallbackHandler.OnInitListener initListener) {
            this.activity = activity;
            this.initListener = initListener;
        }

        /**
         * A failed init request reaches the caller directly, and no platform init is attempted.
         */
        @Override
        public void onError(ValroVanFusionException e) {
            if (initListener != null) {
                initListener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(InitResult t) {
            // isMail is stored on the callback's thread, before the UI work is posted.
            Log.e("lnsdk","is_mail_oc"+t.getIsMail());
            FusionSdkContext.isMail = t.getIsMail();
            final InitResult result = t;
            // The permission request and the platform init run on the UI thread. initThirdOrLnSdk
            // is called right after the permission request is issued, not from its empty
            // callbacks, so platform init does not wait for the user's answer.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProtocolManager.getInstance().saveRemoteVersion(activity, result.getProtocal_version(), result.getProtocal_url());
                    NicePermissionUtils.getInstance().requestDefaultPermissions(activity, new NicePermissionUtils.PermissionCallBack() {
                        @Override
                        public void granted(ArrayList<String> grantedList) {

                        }

                        @Override
                        public void success() {

                        }

                        @Override
                        public void denied(ArrayList<String> deniedList) {

                        }
                    });

                    initThirdOrLnSdk(result);
                    FirebaseManager.getInstance().getToken(activity);
                }
            });
        }

        /**
         * Reads isOpenLogin and isOpenPay from the server config. Neither open initialises only
         * the default platform, both open initialises only the third-party platform, and exactly
         * one open initialises both. Each callback sets its own finish and success flags and then
         * checks the other side's finish flag, so whichever side finishes second reports to
         * initListener, with success only if both succeeded. mErrorCode and mErrorMsg hold the
         * latest failure, which is what that report passes on.
         */
        private void initThirdOrLnSdk(InitResult result) {
            if(!(result.isOpenLogin() && result.isOpenPay())){
                if(!result.isOpenLogin() && !result.isOpenPay()){
                    // These are set before mDefaultPlatform.init runs, because that init may call
                    // back at once and must already find the third-party side complete. Clearing
                    // mThridPartyNeedInit also stops valroVanLogin from waiting on a third-party init
                    // that never happens.
                    mThridPartInitFinish = true;
                    mThridPartInitSucc = true;
                    mThridPartyNeedInit = false;
                }
                mDefaultPlatform.init(activity, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mValroVanInitFinish = true;

                        mValroVanInitSucc = true;

                        // When neither flag is open, the third-party side was marked finished in
                        // advance, so this success reports to the caller immediately.
                        if (mThridPartInitFinish && mThridPartInitSucc) {
                            initListener.onSuccess();
                        } else if (mThridPartInitFinish && !mThridPartInitSucc) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mErrorCode = code;
                        mErrorMsg = msg;

                        mValroVanInitSucc = false;
                        mValroVanInitFinish = true;
                        if(mThridPartInitFinish){
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }

                });
            }

            if(result.isOpenLogin() || result.isOpenPay()){
                if(result.isOpenLogin() && result.isOpenPay()){
                    // Set before mThridPartyPlatform.init for the same reason. Clearing
                    // mValroVanNeedInit lets valroVanLogin go ahead without a default-platform init. The
                    // payment path in OnOrderResponseListener initialises the default platform on
                    // demand when it is needed.
                    mValroVanInitFinish = true;
                    mValroVanInitSucc = true;
                    mValroVanNeedInit = false;
                }
                mThridPartyPlatform.init(activity, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mThridPartInitSucc = true;
                        mThridPartInitFinish = true;
                        if (mValroVanInitFinish && mValroVanInitSucc) {
                            initListener.onSuccess();
                        } else if (mValroVanInitFinish && !mValroVanInitSucc) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Example with only login open: the default init succeeds first and
                        // reports nothing. A later failure here with code 7 then finds the default
                        // side finished and reports 7 to the caller.
                        mErrorCode = code;
                        mErrorMsg = msg;

                        mThridPartInitSucc = false;
                        mThridPartInitFinish = true;

                        if(mValroVanInitFinish){
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the power-save broadcasts registered in valroVanInvokeMethod and forwards "saveMode"
     * as "1" or "0" through compatCallback. The two vendor broadcasts carry the state in extras;
     * the system broadcast is read back from PowerManager.
     */
    public class BatteryModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ValroVanSdk",intent.getAction());
            // Starts at "0" and is forwarded only when a broadcast carries its state. A vendor
            // broadcast without the expected extra is logged but sends no callback.
            String isPowerSaving = "0";
            if (intent.getAction().equals("huawei.intent.action.POWER_MODE_CHANGED_ACTION")) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("state")) {
                    if (intent.getExtras().getInt("state") == 1) { // 1 表示开启省电模式
                        isPowerSaving = "1";
                    } else {
                        isPowerSaving = "0";
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("saveMode", isPowerSaving);
                        // The receiver's callbacks always use the label "valrovan", while the
                        // isPowerSaveMode action uses getChannelLabel.
                        CallbackHandler.compatCallback("valrovan","SdkAgent","isPowerSaveMode", jsonObject);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Log.e("ValroVanSdk", "华为省电模式开启：" + intent.getIntExtra("state", 0));
            }else if(intent.getAction().equals("miui.intent.action.POWER_SAVE_MODE_CHANGED")){
                if (intent.getExtras() != null && intent.getExtras().containsKey("POWER_SAVE_MODE_OPEN")) {
                    if (intent.getExtras().getBoolean("POWER_SAVE_MODE_OPEN")) { // true 表示开启省电模式
                        isPowerSaving = "1";
                    } else {
                        isPowerSaving = "0";
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("saveMode", isPowerSaving);
                        CallbackHandler.compatCallback("valrovan","SdkAgent","isPowerSaveMode", jsonObject);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Log.e("ValroVanSdk","小米省电模式开启：" + intent.getBooleanExtra("POWER_SAVE_MODE_OPEN", false));
            }else{
                // Any other action lands here, including
                // ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS from the filter. Only
                // ACTION_POWER_SAVE_MODE_CHANGED is forwarded, and it reads the current
                // PowerManager state rather than an extra.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                String action = intent.getAction();
                Log.e("SdkAgent", "onReceive action : " + action);
                if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                    if (pm.isPowerSaveMode()) {
                        isPowerSaving = "1";
                    } else {
                        isPowerSaving = "0";
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("saveMode", isPowerSaving);
                        CallbackHandler.compatCallback("valrovan","SdkAgent","isPowerSaveMode", jsonObject);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            Log.e("ValroVanSdk","powersavechange:"+"isPowerSaveMode- " + isPowerSaving);
        }
    }


    /**
     * Answers the "scan" action through compatCallback as a JSON object with "ret" and "msg".
     * These hold the server's ret and msg on completion, or the exception's code and message on
     * error. A JSONException leaves the game without an answer.
     */
    private void scanResult(Activity activity, int ret, String msg) {
        try {
            CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", "scan", new JSONObject().put("ret", ret).put("msg", msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repackaged builds return the channel read in the constructor, and other builds return a
     * fixed value decoded by Base64CoderUtil. Each call adds a trace entry, and many invokeMethod
     * branches call this, so one action can log several entries.
     */
    public String getChannelLabel(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "getChannelLabel", "游戏调用getChannelLabel方法");
        if (isRepackage) {
            return FusionSdkContext.channel;
        } else {
            return Base64CoderUtil.decodeString2("YUhkc1pXNXBkUT09");
        }
    }

    /**
     * DisplayAdapter.hasNotch runs twice: once for the trace text and once for the result.
     */
    public boolean isNotchScreen(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "isNotchScreen", "游戏调用isNotchScreen方法-->是否刘海屏：" + DisplayAdapter.hasNotch(activity));
        return DisplayAdapter.hasNotch(activity);
    }

    /**
     * As in isNotchScreen, the check runs once for the trace and once for the return value.
     */
    public boolean isEmulator(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "isEmulator", "游戏调用isEmulator方法-->是否模拟器：" + AndroidUtil.isEmulator(activity));
        return AndroidUtil.isEmulator(activity);
    }

    /**
     * Until init has stored initResult, this getter and the two below return "" or false instead
     * of failing.
     */
    public String getVerifyKey() {
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "getVerifyKey", "游戏调用getVerifyKey方法-->verifyKey：" + (FusionSdkContext.initResult == null ? "" : FusionSdkContext.initResult.getVertifyKey()));
        return FusionSdkContext.initResult != null ? FusionSdkContext.initResult.getVertifyKey() : "";
    }

    public boolean isVerify() {
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "isVerify", "游戏调用isVerify方法-->是否应为审核状态：" + (FusionSdkContext.initResult != null && FusionSdkContext.initResult.isVertify()));
        return FusionSdkContext.initResult != null && FusionSdkContext.initResult.isVertify();
    }

    public String getH5Url() {
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "getH5Url", "游戏调用getH5Url方法-->h5页面地址：" + (FusionSdkContext.initResult == null ? "" : FusionSdkContext.initResult.getH5Url()));
        return FusionSdkContext.initResult != null ? FusionSdkContext.initResult.getH5Url() : "";
    }

    /**
     * Repackaged builds ask the third-party platform and other builds the default one. An
     * exception is printed, and the listener is not called.
     */
    public void valroVanVerifiMobile(Context context, CallbackHandler.OnVerifiMobileListener verifiLis){
        LNTraceCheckSDK.addTraceInfo(context, TraceType.GAME_LOG, "valroVanVerifiMobile", "游戏调用leNiuVerifiMobile方法");
        try {
            if(isRepackage) {
                mThridPartyPlatform.verifiMobile(context, verifiLis);
            } else{
                mDefaultPlatform.verifiMobile(context, verifiLis);
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    public void valroVanBindPhone(Activity activity){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanBindPhone", "游戏调用leNiuBindPhone方法");
        // Only repackaged builds with a logged-in user open the page; otherwise there is just a
        // log line. The lnSdkUrl address depends on the server redirect in valrovanOpenWeb.
        if (isRepackage) {

            if (FusionSdkContext.curUserId == null) {
                LogUtil.Info.i(TAG, "Invalid login token");
            }else{
                valrovanOpenWeb(activity,"lnSdkUrl://uc/user/bind");
            }
        }
    }

    public void valrovanOpenWeb(final Activity activity, final String url){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valrovanOpenWeb", "游戏调用leniuOpenWeb方法");
        if(isRepackage) {
            if(FusionSdkContext.isInitSucc()){
                OkHttpAsyncTask<RediretUrlResponse> redirectUrlTask = new OkHttpAsyncTask<>(new IResponse<RediretUrlResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(RediretUrlResponse t) {
                        FloatWebViewActivity.start(activity, t.data.getUrl());
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        Toast.makeText(activity, Constant.Message.HTTP_CONNECT_ERROR, Toast.LENGTH_SHORT).show();
                        FloatWebViewActivity.start(activity, url);
                    }
                }, RediretUrlResponse.class, activity);
                redirectUrlTask.execute(NetMsgHandler.createRedirectUrlRequest(url));
            }else{
                FloatWebViewActivity.start(activity, url);
            }
        } else{
            FloatWebViewActivity.start(activity,url);
        }
    }

    /**
     * Action names for valroVanInvokeMethod's method argument. Each is compared with equals, so
     * the names are case-sensitive.
     */
    private static final String ACTION_GET_VERIFY_KEY = "getVertifyKey";
    private static final String ACTION_GET_ISVERIFY = "isVertify";
    private static final String ACTION_GET_ADID = "getAdId";
    private static final String ACTION_SET_NOTIFICATION = "setNotification";
    private static final String ACTION_GET_PERMISSIONSTATE = "getPermissionState";
    private static final String ACTION_TO_SETTING = "toSetting";
    private static final String ACTION_IS_EMULATOR = "isEmulator";
    private static final String ACTION_GET_ANDROID_ID = "getAndroid_ID";
    private static final String ACTION_GET_CHANNEL_LABEL = "getChannelLabel";
    private static final String ACTION_GET_H5_URL = "getH5Url";
    private static final String ACTION_IS_NOTCH_SCREEN = "isNotchScreen";
    private static final String ACTION_BIND_PHONE = "bindPhone";
    private static final String ACTION_GET_CHANNEL_PARM = "getChannelParm";
    private static final String ACTION_GET_DEVICE_UUID = "getDeviceUUID";
    private static final String ACTION_GET_IS_ROOT = "isRoot";
    private static final String ACTION_GET_ACCESS_TOKEN = "getAccessToken";
    private static final String ACTION_SHOW_REDBATE = "show_redbate";
    private static final String ACTION_CHECK_REDBATE = "checkRebateFinish";
    private static final String ACTION_CHECK_POWERSAVEMOSE = "isPowerSaveMode";
    private static final String SEND_GAME_ZONE_ID= "sendGameZoneId";
    private static final String CLIENT_EVENT= "clientEvent";
    private static final String ROLE_CEATE_PAGE= "roleCeatePage";
    private static final String INITIALIZE= "initialize";
    private static final String SELECT_SERVER= "selectServer";
    private static final String FINISH_SERVER= "finishServer";
    private static final String GAME_CERT= "gameCert";
    private static final String ENTER_GAME= "enterGame";
    private static final String LN_ENTER_GAME= "enter_game";
    private static final String LN_SPLASH_SCREEN= "splash_screen";
    private static final String LN_VERSION_DETECTION= "version_detection";
    private static final String LN_LOGINPANEL= "LoginPanel";
    private static final String LN_CREATE_FINISH= "creat_finish";
    private static final String LN_SDK_LOGIN_SUCCESS= "sdkLoginSuccess";
    private static final String LN_GET_LOCATION= "getLocation";
    private static final String LN_GET_COUNTRY_CODE= "getCountryCode";
    private static final String  SDK_IS_ONETAP_SUPPORTED="isSupportOneTapPay";
    private static final String LN_GET_IP_INFO= "getIpInfo";


    /**
     * Photo and share action names. Each getPhotoUri call replaces mPhotoManager.
     */
    private static final String IS_SDK_PHOTO_TOOL= "is_sdk_photo_tool";
    private static final String GET_PHOTO_URI= "getPhotoUri";
    private static final String OPEN_SYSTEM_SHARE_VIEW= "openSystemShareView";



    /**
     * Branches are checked in order and matched exactly. Branches that return answer on their own
     * and never reach AssistSdkManager or the platform. Among them are the channel label, the
     * verify key, the review state, the H5 URL, the notch, emulator and root checks, the ad id,
     * the access token, power save, union uid, location, country code and the Spec variants. All
     * other names, unknown ones included, fall through to AssistSdkManager.invokeMethod and then
     * to the platform's invokeMethod, whose value is returned. An exception there returns null.
     */
    public Object valroVanInvokeMethod(final Activity activity, final String method, String param) {
        LogUtil.Info.i(TAG, "invokeMethod=" + method);
        LogUtil.Data.i(TAG, "invokeMethodParam=" + param);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanInvokeMethod", "游戏调用leNiuInvokeMethod方法-->methodName:" + method + ",params:" + param);

        // The label is sent as the callback's first argument with no data, and is also returned.
        if (ACTION_GET_CHANNEL_LABEL.equals(method)) {
            CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,null);
            return getChannelLabel(activity);
        }

        if (ACTION_GET_VERIFY_KEY.equals(method)) {
            LogUtil.Data.i(TAG, "getVertifyKey=" + getVerifyKey());
            return getVerifyKey();
        }

        if (ACTION_GET_ISVERIFY.equals(method)) {
            LogUtil.Data.i(TAG, "isVertify=" + isVerify());
            return isVerify();
        }

        if (ACTION_GET_H5_URL.equals(method)) {
            return getH5Url();
        }

        if (ACTION_BIND_PHONE.equals(method)) {
            valroVanBindPhone(activity);
        }

        if (ACTION_IS_NOTCH_SCREEN.equals(method)) {
            return isNotchScreen(activity);
        }
        // isEmulator answers both through compatCallback and as the return value. isEmulatorSpec
        // only returns the value.
        if(ACTION_IS_EMULATOR.equals(method)){
            JSONObject tmpObject = new JSONObject();
            try {
                tmpObject.put("isEmulator", isEmulator(activity));
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,tmpObject);
            }catch (Exception e){
                e.printStackTrace();
            }
            return isEmulator(activity);
        }
        if("isEmulatorSpec".equals(method)){
            return isEmulator(activity);
        }
        // The getAdId answer carries FusionSdkContext.fusionVer, the value set from ln_fusion_ver
        // in the constructor.
        if(ACTION_GET_ADID.equals(method)){
            JSONObject tmpObject = new JSONObject();
            try{
                tmpObject.put("getAdId",FusionSdkContext.fusionVer);
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,tmpObject);
            }catch (Exception e){
                e.printStackTrace();
            }
            return FusionSdkContext.fusionVer;
        }
        if (ACTION_SET_NOTIFICATION.equals(method)) {

        }

        // Sends an empty JSON object and then falls through to the platform.
        if (ACTION_GET_PERMISSIONSTATE.equals(method)) {
            JSONObject tmpObject2 = new JSONObject();
            try{
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,tmpObject2);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(ACTION_TO_SETTING.equals(method)) {
        }

        // The Android ID and the device UUID are sent only by callback before falling through.
        // getDeviceUUIDSpec returns the UUID directly instead.
        if (ACTION_GET_ANDROID_ID.equals(method)) {
            JSONObject tmpObject = new JSONObject();
            try{
                tmpObject.put("androidId", AndroidUtil.getAndroid_ID(activity));
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,tmpObject);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if("scan".equals(method)){
            try {
                // param must be a JSON object; invalid JSON prints the error and sends no scan
                // answer. optString turns missing tokens into "", and optJSONObject gives null for
                // a missing sdkExtension.
                JSONObject scan = new JSONObject(param);
                new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(BaseResponse t) {
                        scanResult(activity, t.ret, t.msg);
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        scanResult(activity, e.getErrorCode(), e.getMessage());
                    }
                }, BaseResponse.class, activity).execute(NetMsgHandler.createQrCodeVerifyRequest(scan.optString("qrCoreToken"), scan.optString("cpExtension"), scan.optJSONObject("sdkExtension")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Loads channel.properties into mParamProperties again, so its values overwrite any same
        // keys set since construction, such as ln_fusion_ver from FusionVerReader or ln_appid from
        // valroVanInit. Keys missing from the properties are left out of the answer, because
        // org.json drops a null value.
        if(ACTION_GET_CHANNEL_PARM.equals(method)){
            try{
                InputStream prop = activity.getAssets().open("channel.properties");
                mParamProperties.load(prop);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ln_fusion_ad_ver", mParamProperties.getProperty("ln_fusion_ad_ver"));
                    jsonObject.put("ln_appid", mParamProperties.getProperty("ln_appid"));
                    jsonObject.put("ln_fusion_ver",mParamProperties.getProperty("ln_fusion_ver"));
                    jsonObject.put("ln_fusion_appkey", mParamProperties.getProperty("ln_fusion_appkey"));
                    jsonObject.put("ln_appkey", mParamProperties.getProperty("ln_appkey"));
                    jsonObject.put("ln_fusion_appid",mParamProperties.getProperty("ln_fusion_appid"));
                    jsonObject.put("ln_channel",mParamProperties.getProperty("ln_channel"));
                    LogUtil.Info.i(TAG, "LogUtil.Info.i"+jsonObject.toString());
                    CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                prop.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        if(ACTION_GET_DEVICE_UUID.equals(method)){
            JSONObject tmpObject = new JSONObject();
            try{
                tmpObject.put("uuid", AndroidUtil.getUniqueID(activity));
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,tmpObject);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if ("getDeviceUUIDSpec".equals(method)) {
            return AndroidUtil.getUniqueID(activity);
        }
        // isRoot sends is_root by callback and also returns it.
        if(ACTION_GET_IS_ROOT.equals(method)){
            JSONObject tmpObject = new JSONObject();
            try{
                tmpObject.put("is_root", AndroidUtil.isDeviceRooted());
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,tmpObject);
            }catch (Exception e){
                e.printStackTrace();
            }
            return AndroidUtil.isDeviceRooted();
        }

        // Reads initResult directly, so a finished init must have stored it before this action is
        // used.
        if(ACTION_GET_ACCESS_TOKEN.equals(method)){
            JSONObject tmpObject = new JSONObject();
            try{
                tmpObject.put("access_token", FusionSdkContext.initResult.getAccessToken());
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,tmpObject);
            }catch (Exception e){
                e.printStackTrace();
            }
            return FusionSdkContext.initResult.getAccessToken();
        }

        // Two manufacturers are checked through vendor system settings. The first counts the mode
        // as on when its setting equals 1, the second when its setting equals 4, and a missing
        // setting leaves the mode off. Other devices ask PowerManager. The answer goes out as "1"
        // or "0", both by callback and as the return value.
        if(ACTION_CHECK_POWERSAVEMOSE.equals(method)){
            //省电模式判断
            String isPowerSaving = "0";
            Context mContext = activity;
            PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            boolean isPowerSavingMode = false;
            Log.e("ValroVanSdk","当前设备--" + Build.MANUFACTURER);
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                Log.e("ValroVanSdk","Xiaomi");
                try {
                    int value = Settings.System.getInt(mContext.getContentResolver(), "POWER_SAVE_MODE_OPEN");
                    isPowerSavingMode = value == 1;
                    Log.e("ValroVanSdk","Xiaomi-----" + isPowerSavingMode);
                } catch (Settings.SettingNotFoundException e) {
                    Log.e("ValroVanSdk","Error");
                }
            } else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                Log.e("ValroVanSdk","Huawei");
                try {
                    int value = Settings.System.getInt(mContext.getContentResolver(), "SmartModeStatus");
                    Log.e("ValroVanSdk","Huawei--value:" + value);
                    isPowerSavingMode = value == 4;
                    Log.e("ValroVanSdk","Huawei-----" + isPowerSavingMode);
                } catch (Settings.SettingNotFoundException e) {
                    Log.e("ValroVanSdk","Error");
                }

            } else {
                isPowerSavingMode = mPowerManager.isPowerSaveMode();// 获取省电模式
                Log.e("ValroVanSdk","isPowerSaving:" + isPowerSavingMode);
            }
            isPowerSaving = isPowerSavingMode ? "1" : "0";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("saveMode", isPowerSaving);
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,jsonObject);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The receiver is registered on the calling activity the first time, and again after
            // onDestroy has released it. Later calls only return the current state, and changes
            // arrive through BatteryModeReceiver.
            if(!mIsRegBatteryReci){
                Log.e("SdkAgent","register battery mode receiver");
                IntentFilter filter = new IntentFilter();
                filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                filter.addAction("huawei.intent.action.POWER_MODE_CHANGED_ACTION");//华为监听广播
                filter.addAction("miui.intent.action.POWER_SAVE_MODE_CHANGED");//小米监听广播
                filter.addAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                BatteryModeReceiver batteryModeReceiver = new BatteryModeReceiver();
                activity.registerReceiver(batteryModeReceiver, filter);
                mBatteryModeReceiver = batteryModeReceiver;
                mBatteryReciActivity = activity;
                mIsRegBatteryReci = true;
            }
            return isPowerSaving;
        }

        // Only posts the rebate view to the UI thread, then falls through to the platform.
        if (ACTION_SHOW_REDBATE.equals(method)) {
            Log.e("ValroVanSdk","研发调用-show_redbate-展开红包界面");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RebateManager.getInstance().showRedBate();
                }
            });

        }

        if(ACTION_CHECK_REDBATE.equals(method)){
            Log.e("ValroVanSdk","研发调用-checkRebateFinish-提供研发查询是否有可领取的奖励-"+param+"-"+System.currentTimeMillis());
            // Open rebate dialogs are dismissed before each query. param must be JSON with a
            // "type" key. "ext" is read only for type "1" or "2" and must be present then. Any
            // parse error skips the request.
            RedBateGetDialog.disRedBateDialogs();
            String type = "";
            String ext = "";
            try {
                JSONObject jsonObject = new JSONObject(param);
                type = String.valueOf(jsonObject.get("type"));
                if(type.equals("1")||type.equals("2")){
                    Log.e("ValroVanSdk","当前上报类型需获取透传参数，为等级或累充");
                    ext = String.valueOf(jsonObject.get("ext"));
                }else{
                    Log.e("ValroVanSdk","当前上报类型需获取透传参数，为非等级或累充");
                }
                OkHttpAsyncTask<CheckReBateResponse> CheckReBateTask = new OkHttpAsyncTask<>(new IResponse<CheckReBateResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(CheckReBateResponse t) {
                        // Dialogs appear only when the code is "0" and is_finish is "1".
                        if(!t.data.getCode().equals("0") && t.data.getCode() != "0"){
                            Log.e("lnsdk","判断是否可领取红包接口访问未成功");
                        }else{
                            Log.e("lnsdk","1getIs_finish-"+t.data.getIs_finish());
                            if(!t.data.getIs_finish().equals("1") && t.data.getIs_finish() != "1"){
                                Log.e("lnsdk","getIs_finish为0");
                            }else{
                                Log.e("lnsdk","2getIs_finish-"+t.data.getIs_finish());
                                List<CheckReBateResponse.RedContent> content = t.data.getContent();
                                // The list is reversed in place, so for [a, b, c] the dialogs are
                                // created in the order c, b, a, and the server's first entry is
                                // shown last. Each dialog cannot be cancelled and is registered
                                // with RedBateGetDialog.redBateGetDialogList.
                                Collections.reverse(content);
                                Log.e("lnsdk","红包数组长度-"+content.size());
                                int i;
                                for(i=0;i<content.size();i++){
                                    Log.e("lnsdk","当前数组下标-"+i+"红包数组id-"+content.get(i).getId()+"-红包数组内容-"+content.get(i).getDesc());
                                    RedBateGetDialog redbateget = new RedBateGetDialog(activity,content.get(i).getDesc(),RebateManager.getInstance().getReBateFloatView(),content.get(i).getTk(),t.data.getType(), ResourcesUtil.get().getStyle("MyDialogStyle"));
                                    redbateget.show();
                                    redbateget.setCancelable(false);
                                    RedBateGetDialog.redBateGetDialogList(redbateget);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        Log.e("lnsdk", String.valueOf(e.getMessage()));
                    }
                }, CheckReBateResponse.class, activity);
                CheckReBateTask.setCancelAble(false);
                CheckReBateTask.execute(NetMsgHandler.createCheckReBateRequest(FusionSdkContext.rebate_tk,type,ext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if ("getLnUnionUid".equals(method)) {
            Log.e("ValroVanSdk","研发调用-getLnUnionUid-小游戏相关接口");
            JSONObject jsonObject = new JSONObject();
            try {
                // A null curUserId, as after logout, drops the ln_union_uid key, since org.json
                // removes a key put with null. The JSON object itself is returned, and the
                // callback is tagged "HwValroVanPlatform".
                jsonObject.put("ln_union_uid", FusionSdkContext.curUserId);
                jsonObject.put("ln_fusion_appid", FusionSdkContext.fusionAppId);
                CallbackHandler.compatCallback("valrovan", "HwValroVanPlatform", "getLnUnionUid", jsonObject);
                return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (SDK_IS_ONETAP_SUPPORTED.equals(method)) {
            JSONObject jsonObject = new JSONObject();
            // Read from mParamProperties, with "false" when absent, and sent as a string. The call
            // then falls through.
            String isSupport = mParamProperties.getProperty("is_support_onetap_pay", "false");
            try {
                jsonObject.put("isSupportOneTapPay", isSupport);
                Log.d("pipa", "isSupportOneTapPay:" + isSupport);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // location and CountryCode both answer from the IP area values in FusionSdkContext, by
        // callback and as the return value.
        if(LN_GET_LOCATION.equals(method)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("location",FusionSdkContext.ip_area);
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Info.i(TAG,"location---"+FusionSdkContext.ip_area);
            return FusionSdkContext.ip_area;
        }

        if(LN_GET_COUNTRY_CODE.equals(method)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("CountryCode",FusionSdkContext.ip_area_new);
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent",method,jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.Info.i(TAG,"CountryCode---"+FusionSdkContext.ip_area_new);
            return FusionSdkContext.ip_area_new;
        }

        if (LN_GET_IP_INFO.equals(method)) { // 获取IP信息
            Log.i(TAG, "研发调用-getIpInfo");
            JSONObject jsonObject = new JSONObject();
            try {
                // A null ipInfo is sent as "". The value is not returned, so the call falls
                // through.
                jsonObject.put("ip_info", FusionSdkContext.ipInfo == null ? "" : FusionSdkContext.ipInfo);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

       // These names are only forwarded to valroVanReportMethod with param unchanged, and still reach
       // the platform afterwards.
       if(SEND_GAME_ZONE_ID.equals(method)){
           valroVanReportMethod(activity,"sendGameZoneId",param);
       }
       if(CLIENT_EVENT.equals(method)){
           valroVanReportMethod(activity,"clientEvent",param);
       }
       if(ROLE_CEATE_PAGE.equals(method)){
           valroVanReportMethod(activity,"roleCeatePage",param);
       }
       if(INITIALIZE.equals(method)){
           valroVanReportMethod(activity,"initialize",param);
       }
       if (SELECT_SERVER.equals(method)) {
           valroVanReportMethod(activity, "selectServer", param);
       }
       if (FINISH_SERVER.equals(method)) {
           valroVanReportMethod(activity, "finishServer", param);
       }
        if(GAME_CERT.equals(method)){
            valroVanReportMethod(activity,"gameCert",param);
        }
        if(ENTER_GAME.equals(method)){
            valroVanReportMethod(activity,"enterGame",param);
        }
        if(LN_ENTER_GAME.equals(method)){
            valroVanReportMethod(activity,"enter_game",param);
        }
        if(LN_SPLASH_SCREEN.equals(method)){
            valroVanReportMethod(activity,"splash_screen",param);
        }
        if(LN_VERSION_DETECTION.equals(method)){
            valroVanReportMethod(activity,"version_detection",param);
        }
        if(LN_LOGINPANEL.equals(method)){
            valroVanReportMethod(activity,"LoginPanel",param);
        }
        if(LN_CREATE_FINISH.equals(method)){
            valroVanReportMethod(activity,"creat_finish",param);
        }
        if(LN_SDK_LOGIN_SUCCESS.equals(method)){
            valroVanReportMethod(activity,"sdkLoginSuccess",param);
        }
        if (IS_SDK_PHOTO_TOOL.equals(method)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Always answers is_exist true.
                jsonObject.put("is_exist", true);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (GET_PHOTO_URI.equals(method)) {
            // Each call creates a new PhotoManager on the constructor's activity. The path and
            // file name come back later, tagged with this same method name.
            mPhotoManager = new PhotoManager(mActivity);
            mPhotoManager.getPhotoUris(new PhotoManager.PhotoCallback(){
                @Override
                public void result(String path, String file_name) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("path", path);
                        jsonObject.put("file_name", file_name);
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (OPEN_SYSTEM_SHARE_VIEW.equals(method)){
            LogUtil.Info.i(TAG,OPEN_SYSTEM_SHARE_VIEW+" called");
            try {
                // param must be JSON; a missing title or image_name becomes "". Any error is
                // printed and no answer is sent.
                JSONObject jsonObject = new JSONObject(param);
                String title = jsonObject.optString("title", "");
                String image_name = jsonObject.optString("image_name", "");
                ShareUtil.share(activity,title,image_name);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // AssistSdkManager sees the call first. If it throws, the platform is skipped and null is
        // returned.
        try {
            AssistSdkManager.getInstance(activity).invokeMethod(activity,method,param);
            if(isRepackage) {
                return mThridPartyPlatform.invokeMethod(activity, method, param);
            } else {
                return mDefaultPlatform.invokeMethod(activity, method, param);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reports go to AssistSdkManager first and then to the trace log. Any exception is printed, so
     * a report never fails its caller.
     */
    public void valroVanReportMethod(Activity activity,String method,String param){
        try{
            LogUtil.Info.i(TAG,"activity："+activity+",methodName:"+method+",params:"+param);
            AssistSdkManager.getInstance(activity).reportMethod(activity,method,param);
            LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanReportMethod", "游戏调用leNiuReportMethod方法-->methodName:" + method + ",params:" + param);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
