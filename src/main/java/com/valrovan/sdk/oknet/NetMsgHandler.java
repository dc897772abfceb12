/*
 * Builds the request objects the SDK sends to its server, one static factory per endpoint, each
 * setting an API path, the game's app key and per-call fields on a request subclass and returning
 * it to the caller. Shared values come from static fields of FusionSdkContext (app id and key,
 * version strings, user id and token, the init result), so whatever is stored there when a factory
 * runs is what the request carries. The activate and initialize requests gather a full device
 * profile through AndroidUtil, AppsFlyer and Firebase and never read FusionSdkContext.initResult.
 * Every other factory reads the access token from initResult, so those calls assume initialization
 * has already set it. The online-time request is the one factory that does not build a new object
 * each time: it keeps a single static instance and overwrites it on every call.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.CheckCompatUpdateRequest;
import com.valrovan.sdk.dto.CheckDiffUpdateRequest;
import com.valrovan.sdk.dto.CheckOpenRequest;
import com.valrovan.sdk.dto.CheckReBateRequest;
import com.valrovan.sdk.dto.CheckUpdateRequest;
import com.valrovan.sdk.dto.CollectRoleRequest;
import com.valrovan.sdk.dto.FireBaseReportRequest;
import com.valrovan.sdk.dto.FloatLinkRequest;
import com.valrovan.sdk.dto.GetCashierConfigRequest;
import com.valrovan.sdk.dto.InitRequest;
import com.valrovan.sdk.dto.OrderRequest;
import com.valrovan.sdk.dto.PicPopupBehaviorRequest;
import com.valrovan.sdk.dto.PicPopupRequest;
import com.valrovan.sdk.dto.RebateActRequest;
import com.valrovan.sdk.dto.RedBateGetRequest;
import com.valrovan.sdk.dto.RediretUrlRequest;
import com.valrovan.sdk.dto.RefundWarnRequest;
import com.valrovan.sdk.dto.ReportBugRequest;
import com.valrovan.sdk.dto.SwitchPayEventLogRequest;
import com.valrovan.sdk.dto.UploadOnlineRequest;
import com.valrovan.sdk.dto.VerifyQrCodeRequest;
import com.valrovan.sdk.firebase.FirebaseManager;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.ScreenUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数的封装
 */
public class NetMsgHandler {
    private static final String TAG = "NetMsgHandler";
    /**
     * Sent as the device field by createActivateRequest, createInitRequest and
     * createReportBugRequest; no other factory here sets a device type.
     */
    private static final String ANDROID_DEVICE = "1";  //设备类型（1：安卓）
    /**
     * Created lazily by the first createUploadOnlineRequest call and never reassigned or cleared
     * afterwards. Every later call overwrites and returns this same object, so a request returned
     * earlier changes under whoever still holds it when the method runs again.
     */
    private static UploadOnlineRequest uploadOnlineRequest = null;

    /**
     * 创建启动请求参数对象
     *
     * @param context   上下文
     * @param paramOaid oaid
     * @return BaseRequset
     */
    public static BaseRequest createActivateRequest(Context context, String paramOaid) {
        // Builds the activation request for /sdk/app/logo with the same device profile as
        // createInitRequest, minus the sub-package name and the ad-channel extension. It does not
        // touch FusionSdkContext.initResult, so it can run before initialization has produced an
        // access token.
        InitRequest initRequest = new InitRequest();
        //请求url
        initRequest.setApiUrl("/sdk/app/logo");
        //游戏appid、appkey
        initRequest.setAppid(FusionSdkContext.fusionAppId);
        // The app key goes out in the appsecret field; every factory in this class sets it the
        // same way.
        initRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        //设备类型（1：安卓）
        initRequest.setDevice(ANDROID_DEVICE);
        //IOS唯一设备号
        initRequest.setIdfa("");
        //IOS idfv
        initRequest.setIdfv("");
        //国际移动设备标识
        initRequest.setImei(AndroidUtil.getIMEI(context));
        //国际移动用户识别码
        initRequest.setImsi(AndroidUtil.getIMSI(context));
        //手机MAC地址
        initRequest.setMac(AndroidUtil.getMacAddress(context));
        //手机型号名称
        initRequest.setModel(AndroidUtil.getDeviceName(context));
        //网络模式
        initRequest.setNetwork(AndroidUtil.getNetWorkType(context));
        //其他设备信息
        initRequest.setOther(getDeviceOtherInfo(context));
        //屏幕长*屏幕高(像素)
        initRequest.setScreen(AndroidUtil.getScreenPixWidth(context) + "*" + AndroidUtil.getScreenPixHeight(context));
        //当前SDK版本号
        initRequest.setSdkver(Constant.SDK_VERSION);
        //序列号
        initRequest.setSerial(AndroidUtil.getSerial(context));
        //系统的API等级,Android
        initRequest.setSysname(AndroidUtil.getAndroidApiLevel(context));
        //Appsflyer的uid
        initRequest.setAppsFlyerId(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        //收集firebaseId
        initRequest.setFirebaseId(FirebaseManager.getInstance().appFirebaseId());
        //设备类型及root信息
        JSONObject jsonObject = new JSONObject();
        // device_type and root go into one small JSON string; for example an unrooted phone gives
        // {"device_type":"mobile","root":"false"}. Both values are strings, not JSON booleans.
        try {
            // isEmulator is called again further down for is_emulator, so device_type
            // ("emulator"/"mobile") and is_emulator ("1"/"0") come from two separate checks.
            if (AndroidUtil.isEmulator(context)) {
                //emulator、mobile
                jsonObject.put("device_type", "emulator");
            } else {
                jsonObject.put("device_type", "mobile");
            }
            if (AndroidUtil.isDeviceRooted()) {
                jsonObject.put("root", "true");
            } else {
                jsonObject.put("root", "false");
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the keys added before it are still serialized on
            // the next step, so the method still returns a request with a partial systeminfo.
            e.printStackTrace();
        }
        initRequest.setSysteminfo(jsonObject.toString());
        //当前时间戳
        initRequest.setTime(String.valueOf(System.currentTimeMillis()));
        //UDID
        initRequest.setUdid("");
        //设备uuid
        initRequest.setUuid(AndroidUtil.getUniqueID(context));
        //海外唯一标识
        initRequest.setForeign_uuid(AndroidUtil.getOverSeaUniqueID(context));
        //是否模拟器，0:手机 1 模拟器
        initRequest.setIs_emulator(AndroidUtil.isEmulator(context) ? "1" : "0");
        //操作系统版本号
        initRequest.setVersion(AndroidUtil.getAndroidVersion(context));
        //唯一设备号
        initRequest.setUnique_device(AndroidUtil.getAndroid_ID(context));
        //SDK版本号
        initRequest.setVer(FusionSdkContext.fusionVer);
        //广告渠道版本号
        initRequest.setAdver(FusionSdkContext.fusionAdVer);
        // The official version replaces the channel version when StringUtils.isEmpty reports
        // lnVerChannel empty or when it begins with the text "null". For example "null_3.2" sends
        // lnVerOfficial, while "3.2.1" is sent unchanged. Because of the short-circuit ||,
        // startsWith runs only after isEmpty returned false.
        initRequest.setChannel_version(
                StringUtils.isEmpty(FusionSdkContext.lnVerChannel) || FusionSdkContext.lnVerChannel.startsWith("null") ? FusionSdkContext.lnVerOfficial : FusionSdkContext.lnVerChannel);
        //应用包名
        initRequest.setPackage_name(context.getPackageName());
        //OAID补充设备信息
        initRequest.setOaid(paramOaid);
        //语言
        initRequest.setDevice_lang(AndroidUtil.getDeviceLanguage(context));
        return initRequest;
    }

    /**
     * 创建 初始化 请求参数对象
     *
     * @param context    上下文
     * @param paramOaid  oaid
     * @param advertExt 广告渠道 扩展参数
     * @return BaseRequest
     */
    public static BaseRequest createInitRequest(Context context, String paramOaid, String advertExt) {
        // Builds the initialize request for /sdk/app/initialize. Its fields match
        // createActivateRequest, except that it also sends the APK sub-package name and the
        // caller's ad-channel extension string, so a device field added to one of the two has to
        // be added to the other to keep them in step.
        InitRequest initRequest = new InitRequest();
        //请求url
        initRequest.setApiUrl("/sdk/app/initialize");
        //游戏appid、appkey
        initRequest.setAppid(FusionSdkContext.fusionAppId);
        initRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        //设备类型（1：安卓）
        initRequest.setDevice(ANDROID_DEVICE);
        //IOS唯一设备号
        initRequest.setIdfa("");
        //IOS idfv
        initRequest.setIdfv("");
        //国际移动设备标识
        initRequest.setImei(AndroidUtil.getIMEI(context));
        //国际移动用户识别码
        initRequest.setImsi(AndroidUtil.getIMSI(context));
        //手机MAC地址
        initRequest.setMac(AndroidUtil.getMacAddress(context));
        //手机型号名称
        initRequest.setModel(AndroidUtil.getDeviceName(context));
        //网络模式
        initRequest.setNetwork(AndroidUtil.getNetWorkType(context));
        //其他设备信息
        String other = getDeviceOtherInfo(context);
        // The same JSON as in the activate request: charge state, SIM presence, battery percent
        // and screen density, or an empty string when building it failed.
        initRequest.setOther(other);
        //屏幕长*屏幕高(像素)
        initRequest.setScreen(AndroidUtil.getScreenPixWidth(context) + "*" + AndroidUtil.getScreenPixHeight(context));
        //当前SDK版本号
        initRequest.setSdkver(Constant.SDK_VERSION);
        //序列号
        initRequest.setSerial(AndroidUtil.getSerial(context));
        //系统的API等级,Android
        initRequest.setSysname(AndroidUtil.getAndroidApiLevel(context));
        //Appsflyer的uid
        initRequest.setAppsFlyerId(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        //收集firebaseId
        initRequest.setFirebaseId(FirebaseManager.getInstance().appFirebaseId());
        //用于记录手机信息
        JSONObject jsonObject = new JSONObject();
        // The same device_type/root block as in createActivateRequest; for example a rooted
        // emulator gives {"device_type":"emulator","root":"true"}.
        try {
            if (AndroidUtil.isEmulator(context)) {
                //emulator、mobile
                jsonObject.put("device_type", "emulator");
            } else {
                jsonObject.put("device_type", "mobile");
            }
            if (AndroidUtil.isDeviceRooted()) {
                jsonObject.put("root", "true");
            } else {
                jsonObject.put("root", "false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initRequest.setSysteminfo(jsonObject.toString());
        //当前时间戳
        initRequest.setTime(String.valueOf(System.currentTimeMillis()));
        //UDID
        initRequest.setUdid("");
        //设备uuid
        initRequest.setUuid(AndroidUtil.getUniqueID(context));
        //海外唯一标识
        initRequest.setForeign_uuid(AndroidUtil.getOverSeaUniqueID(context));
        //是否模拟器，0:手机 1 模拟器
        initRequest.setIs_emulator(AndroidUtil.isEmulator(context) ? "1" : "0");
        //唯一设备号
        initRequest.setUnique_device(AndroidUtil.getAndroid_ID(context));
        //操作系统版本号
        initRequest.setVersion(AndroidUtil.getAndroidVersion(context));
        //SDK版本号
        initRequest.setVer(FusionSdkContext.fusionVer);
        //广告渠道版本号
        initRequest.setAdver(FusionSdkContext.fusionAdVer);
        // The same fallback rule as in the activate request: an empty or "null"-prefixed channel
        // version is replaced by lnVerOfficial. createAppCompatUpdateCheckRequest, by contrast,
        // sends lnVerChannel without this fallback.
        initRequest.setChannel_version(
                StringUtils.isEmpty(FusionSdkContext.lnVerChannel) || FusionSdkContext.lnVerChannel.startsWith("null") ? FusionSdkContext.lnVerOfficial : FusionSdkContext.lnVerChannel);
        //应用包名
        initRequest.setPackage_name(context.getPackageName());
        //OAID补充设备信息
        initRequest.setOaid(paramOaid);
        //分包名
        initRequest.setSubpackage_name(AndroidUtil.getApkName(context));
        //广告渠道 扩展参数
        initRequest.setAdver_ext(advertExt);
        //语言
        initRequest.setDevice_lang((AndroidUtil.getDeviceLanguage(context)));

        return initRequest;
    }

    /**
     * 获取账号验证所需的参数并封装
     *
     * @return BaseRequest
     */
    public static BaseRequest createLoginCheckRequest() {
        // Account check for /sdk/user/check. FusionSdkContext.initResult must be non-null here and
        // in every later factory, because the access token is read from it; a null there throws
        // NullPointerException before the request is returned.
        CheckOpenRequest checkOpenRequest = new CheckOpenRequest();
        //请求url
        checkOpenRequest.setApiUrl("/sdk/user/check");
        //游戏Appsecret
        checkOpenRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        checkOpenRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        //时间戳(毫秒)
        checkOpenRequest.setTime(String.valueOf(System.currentTimeMillis()));
        return checkOpenRequest;
    }

    /**
     * 图文弹窗请求信息
     *
     * @param roleId   roleId
     * @param serverId serverId
     * @return BaseRequest
     */
    public static BaseRequest createPicPopupRequest(String roleId, String serverId) {
        // Asks /sdk/popup/sdkPushPopup for picture pop-ups for one role on one server. The role
        // and server ids are passed through unchanged, and no timestamp is set.
        PicPopupRequest picPopupRequest = new PicPopupRequest();
        picPopupRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        picPopupRequest.setRole_id(roleId);
        picPopupRequest.setServer_id(serverId);
        picPopupRequest.setApiUrl("/sdk/popup/sdkPushPopup");
        picPopupRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        return picPopupRequest;
    }

    /**
     * 此方法用于检测充值情况对应的参数对象
     *
     * @return BaseRequest
     */
    public static BaseRequest createPayCheckRequest() {
        // Uses the same CheckOpenRequest type as createLoginCheckRequest and differs only in the
        // path, so both carry the same four fields: path, app key, access token and millisecond
        // time.
        CheckOpenRequest checkOpenRequest = new CheckOpenRequest();
        checkOpenRequest.setApiUrl("/sdk/pay/check");
        checkOpenRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        checkOpenRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        checkOpenRequest.setTime(String.valueOf(System.currentTimeMillis()));
        return checkOpenRequest;
    }

    /**
     * 退款预警 图文弹窗信息
     */
    public static BaseRequest createRefundWarnRequest() {
        // Refund-warning pop-up query that carries only the token, path and app key, with no role,
        // server or timestamp.
        RefundWarnRequest refundWarnRequest = new RefundWarnRequest();
        refundWarnRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        refundWarnRequest.setApiUrl("/sdk/popup/refundWarnPopup");
        refundWarnRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        return refundWarnRequest;
    }

    /**
     * 图文弹窗---记录行为信息
     *
     * @param type   类型
     * @param rule_id 规则id
     */
    public static BaseRequest createPicPopupBehaviorRequest(String type, String rule_id) {
        // Records a pop-up interaction. type and rule_id are forwarded as given, so their allowed
        // values are whatever the caller and the /sdk/popup/recordBehavior endpoint agree on.
        PicPopupBehaviorRequest picPopupBehaviorRequest = new PicPopupBehaviorRequest();
        picPopupBehaviorRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        picPopupBehaviorRequest.setApiUrl("/sdk/popup/recordBehavior");
        picPopupBehaviorRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        picPopupBehaviorRequest.setType(type);
        picPopupBehaviorRequest.setRule_id(rule_id);
        return picPopupBehaviorRequest;
    }

    /**
     * 创建请求返利活动对象
     *
     * @param role_datas bean
     * @return BaseRequest
     */
    public static BaseRequest createRebateActRequest(GameRoleBean role_datas) {
        // role_datas is dereferenced for five fields, so a null bean throws NullPointerException.
        // The user id comes from FusionSdkContext.curUserId, not from the bean, and the bean's
        // server id is sent in the server_no field.
        RebateActRequest requebateActRequest = new RebateActRequest();
        //请求url
        requebateActRequest.setApiUrl("/sdk/app/getRebateActV2");
        //游戏Appsecret
        requebateActRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        requebateActRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        //角色等级
        requebateActRequest.setLevel(role_datas.getLevel());
        //用户ID
        requebateActRequest.setLn_uid(FusionSdkContext.curUserId);
        //区服名称
        requebateActRequest.setServer_name(role_datas.getServer_name());
        //角色名称
        requebateActRequest.setRole_name(role_datas.getRolename());
        //角色ID
        requebateActRequest.setRole_id(role_datas.getRoleid());
        //区服id
        requebateActRequest.setServer_no(role_datas.getServer_id());
        //时间戳（毫秒）
        requebateActRequest.setTime(String.valueOf(System.currentTimeMillis()));
        return requebateActRequest;
    }

    /**
     * 创建检查返利状态对象
     *
     * @param tk tk
     * @return BaseRequest
     */
    public static BaseRequest createCheckReBateRequest(String tk, String type, String ext) {
        // Checks whether the rebate identified by tk is finished. tk, type and ext are copied as
        // given, and unlike createRebateActRequest no timestamp is added.
        CheckReBateRequest checkReBateRequest = new CheckReBateRequest();
        //请求url
        checkReBateRequest.setApiUrl("/sdk/app/checkRebateFinish");
        //游戏Appsecret
        checkReBateRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        checkReBateRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        //返利标识
        checkReBateRequest.setTk(tk);
        //返利类型
        checkReBateRequest.setType(type);
        //返利上报 数据
        checkReBateRequest.setExt(ext);
        return checkReBateRequest;
    }

    /**
     * 创建返利集合对象
     *
     * @param tk tk
     * @return BaseRequest
     */
    public static BaseRequest createRedBateGetRequest(String tk, String type) {
        // Fetches rebate entries for tk and type from /sdk/app/getRebateV2; like
        // createCheckReBateRequest, it sets no timestamp.
        RedBateGetRequest redBateReqRequest = new RedBateGetRequest();
        //请求url
        redBateReqRequest.setApiUrl("/sdk/app/getRebateV2");
        //游戏Appsecret
        redBateReqRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        //返利标识
        redBateReqRequest.setTk(tk);
        //返利类型
        redBateReqRequest.setType(type);
        //access_token
        redBateReqRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        return redBateReqRequest;
    }

    /**
     * 上报在线时长，复用同一个请求对象
     *
     * @param roleId     角色id
     * @param serverId   区服id
     * @param channel    渠道
     * @param onlineTime 在线时长（秒）
     * @param type       上报类型
     * @return BaseRequest
     */
    public static BaseRequest createUploadOnlineRequest(String roleId, String serverId, String channel, long onlineTime, int type) {
        // The shared instance is created only on the first call. Both branches log at error level
        // just to record which path ran, so each online-time report writes one such line.
        if (uploadOnlineRequest == null) {
            uploadOnlineRequest = new UploadOnlineRequest();
            Log.e("lnsdk", "uploadOnlineRequest为空，新建uploadOnlineRequest对象");
        }else {
            Log.e("lnsdk", "uploadOnlineRequest已存在，不新建对象");
        }
        //请求地址
        uploadOnlineRequest.setApiUrl("/sdk/user/online");
        //游戏Appsecret
        uploadOnlineRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        // Every field is reassigned on each call, so no value from an earlier report carries into
        // the next one even though the object is reused.
        uploadOnlineRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        //时间戳(毫秒)
        uploadOnlineRequest.setTime(String.valueOf(System.currentTimeMillis()));
        //SDK版本号
        uploadOnlineRequest.setVer(FusionSdkContext.fusionVer);
        uploadOnlineRequest.setRoleid(roleId);
        uploadOnlineRequest.setServer_id(serverId);
        // onlineTime (seconds, a long) and type (an int) are both turned into decimal strings; for
        // example 125 and 2 become "125" and "2".
        uploadOnlineRequest.setSeconds(String.valueOf(onlineTime));
        uploadOnlineRequest.setType(String.valueOf(type));
        uploadOnlineRequest.setChannel(channel);
        return uploadOnlineRequest;
    }

    /**
     * 创建扫码登录校验的对象
     *
     * @param qrCoreToken   qrCoreToken
     * @param cExtension    cExtension
     * @param sdkExtension sdkExtension
     * @return BaseRequest
     */
    public static BaseRequest createQrCodeVerifyRequest(String qrCoreToken, String cExtension, JSONObject sdkExtension) {
        // QR-code login check for /pc/user/checkQrcode. It uses camel-case setters and sends
        // FusionSdkContext.curToken as the SDK login token alongside the access token read from
        // initResult.
        VerifyQrCodeRequest verifyQrCodeRequest = new VerifyQrCodeRequest();
        //请求url
        verifyQrCodeRequest.setApiUrl("/pc/user/checkQrcode");
        //游戏Appsecret
        verifyQrCodeRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        verifyQrCodeRequest.setAccessToken(FusionSdkContext.initResult.getAccessToken());
        //CP扩展信息
        verifyQrCodeRequest.setCpExtension(cExtension);
        verifyQrCodeRequest.setQrCoreToken(qrCoreToken);
        //Sdk登录token
        verifyQrCodeRequest.setSdkLoginToken(FusionSdkContext.curToken);
        //扫码所需要上报的信息
        if (sdkExtension != null) {
            // Set only when the caller passes extension data, and sent as the JSON's serialized
            // text. With null, the field keeps whatever a new VerifyQrCodeRequest starts with.
            verifyQrCodeRequest.setSdkExtension(sdkExtension.toString());
        }
        return verifyQrCodeRequest;
    }

    /**
     * 记录切换支付的事件日志
     *
     * @param event  当前事件
     * @param roleId 角色id
     * @param serverId 区服id
     * @return BaseRequest
     */
    public static BaseRequest createSwitchPayEventLogRequest(String event, String roleId, String serverId) {
        // Logs a payment-switch event for one role and server. The event string is forwarded
        // unchanged, and no timestamp is attached.
        SwitchPayEventLogRequest switchPayEventLogRequest = new SwitchPayEventLogRequest();
        switchPayEventLogRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        switchPayEventLogRequest.setApiUrl("/sdk/switchPayment/eventLog");
        switchPayEventLogRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        switchPayEventLogRequest.setEvent(event);
        switchPayEventLogRequest.setRoleId(roleId);
        switchPayEventLogRequest.setServerId(serverId);
        return switchPayEventLogRequest;
    }

    /**
     * 将游戏角色信息上传到服务器
     *
     * @param context      上下文
     * @param money        余额
     * @param channel      渠道
     * @param level        角色等级
     * @param mount        角色坐骑
     * @param partyname    角色所在公会
     * @param roleid       角色ID
     * @param rolename     角色名
     * @param server_id    服务器ID
     * @param sex          角色性别
     * @param sword        角色武器
     * @param type         角色数据上报的类型
     * @param vip          角色 VIP 等级
     * @param paramAdverExt 广告渠道扩展字段
     * @return BaseRequest
     */
    public static BaseRequest createCollectRoleRequest(Context context, String money, String channel, String level, String mount,
                                                       String partyname, String roleid, String rolename, String server_id,
                                                       String sex, String sword, String type, String vip, String paramAdverExt) {
        // Role-report request for /sdk/role/collect. money is sent as the balance field, and
        // context is used only to read the device language.
        CollectRoleRequest collectRoleRequest = new CollectRoleRequest();
        collectRoleRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        collectRoleRequest.setApiUrl("/sdk/role/collect");
        collectRoleRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        collectRoleRequest.setBalance(money);
        collectRoleRequest.setChannel(channel);
        collectRoleRequest.setLevel(level);
        collectRoleRequest.setMount(mount);
        collectRoleRequest.setPartyname(partyname);
        collectRoleRequest.setRoleid(roleid);
        collectRoleRequest.setRolename(rolename);
        collectRoleRequest.setServer_id(server_id);
        collectRoleRequest.setSex(sex);
        collectRoleRequest.setSword(sword);
        // The time is taken when the request is built, not when the reported role event happened.
        collectRoleRequest.setTime(String.valueOf(System.currentTimeMillis()));
        collectRoleRequest.setType(type);
        collectRoleRequest.setVip(vip);
        //广告渠道扩展字段
        collectRoleRequest.setAdver_ext(paramAdverExt);
        collectRoleRequest.setDevice_lang(AndroidUtil.getDeviceLanguage(context));
        return collectRoleRequest;
    }

    /**
     * 创建跳转链接请求
     *
     * @param url url
     * @return BaseRequest
     */
    public static BaseRequest createRedirectUrlRequest(String url) {
        // Redirect request: url is forwarded unchanged, together with a millisecond timestamp
        // taken at build time.
        RediretUrlRequest getUrlRequest = new RediretUrlRequest();
        getUrlRequest.setApiUrl("/sdk/user/redirect");
        getUrlRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        getUrlRequest.setTime(String.valueOf(System.currentTimeMillis()));
        getUrlRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        getUrlRequest.setUrl(url);
        return getUrlRequest;
    }

    /**
     * 创建 FireBase 上报消息的对象
     *
     * @param token token
     * @return BaseRequest
     */
    public static BaseRequest createFireBaseReportRequest(String token) {
        // Reports a Firebase push token to /sdk/push/recordPushLog. The token argument is sent as
        // is, with no timestamp.
        FireBaseReportRequest fireBaseReportRequest = new FireBaseReportRequest();
        //请求url
        fireBaseReportRequest.setApiUrl("/sdk/push/recordPushLog");
        //游戏Appsecret
        fireBaseReportRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        fireBaseReportRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        //firebase上报的token
        fireBaseReportRequest.setToken(token);
        return fireBaseReportRequest;
    }

    /**
     * 创建 悬浮链接 的对象
     *
     * @return BaseRequest
     */
    public static BaseRequest createFloatLinkRequest() {
        // Float-link query that carries only the path, app key, access token and build time.
        FloatLinkRequest floatLinkRequest = new FloatLinkRequest();
        //请求url
        floatLinkRequest.setApiUrl("/sdk/app/getFloatLink");
        //游戏Appsecret
        floatLinkRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        floatLinkRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        floatLinkRequest.setTime(String.valueOf(System.currentTimeMillis()));
        return floatLinkRequest;
    }

    /**
     * 用户使用过程中需上传问题反馈信息
     *
     * @param context       上下文
     * @param accidentTime 问题反馈发生的时间戳
     * @param network      网络模式
     * @param content      问题反馈内容
     * @return BaseRequest
     */
    public static BaseRequest createReportBugRequest(Context context, String accidentTime, String network, String content) {
        // Bug report. accidentTime and network are taken from the caller rather than measured
        // here, while time is the build moment, so the two timestamps can differ. sdkver comes
        // from Constant.SDK_VERSION.
        ReportBugRequest reportBugRequest = new ReportBugRequest();
        reportBugRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        reportBugRequest.setApiUrl("/sdk/report/bug");
        reportBugRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        reportBugRequest.setAccident_time(accidentTime);
        reportBugRequest.setDevice(ANDROID_DEVICE);
        reportBugRequest.setContent(content);
        reportBugRequest.setNetwork(network);
        reportBugRequest.setSdkver(Constant.SDK_VERSION);
        reportBugRequest.setTime(String.valueOf(System.currentTimeMillis()));
        return reportBugRequest;
    }


    /**
     * 游戏新版本更新检测
     *
     * @param context   上下文
     * @param networkType 当前网络模式
     * @return BaseRequest
     */
    @Deprecated
    public static BaseRequest createAppUpdateCheckRequest(Context context, String networkType) {
        // Deprecated full-update check. Its version field carries FusionSdkContext.fusionAdVer,
        // whereas the diff and compat checks below send the installed package's versionCode.
        CheckUpdateRequest checkUpdateRequest = new CheckUpdateRequest();
        checkUpdateRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        checkUpdateRequest.setApiUrl("/sdk/check/update");
        checkUpdateRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        checkUpdateRequest.setNetwork(networkType);
        checkUpdateRequest.setTime(String.valueOf(System.currentTimeMillis()));
        checkUpdateRequest.setVersion(FusionSdkContext.fusionAdVer);
        return checkUpdateRequest;
    }

    /**
     * 版本号(的对应的增量包)
     *
     * @param context 上下文
     * @return BaseRequest
     */
    @Deprecated
    public static BaseRequest createAppDiffUpdateCheckRequest(Context context) {
        // Deprecated incremental-update check, keyed on the installed package's versionCode.
        CheckDiffUpdateRequest checkDiffUpdateRequest = new CheckDiffUpdateRequest();
        checkDiffUpdateRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        checkDiffUpdateRequest.setApiUrl("/sdk/check/diff");
        checkDiffUpdateRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        checkDiffUpdateRequest.setTime(String.valueOf(System.currentTimeMillis()));
        try {
            // GET_CONFIGURATIONS is passed, but only versionCode is read. If the package name is
            // not found, the stack trace is printed and version_code stays unset, yet the request
            // is still returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            checkDiffUpdateRequest.setVersion_code(String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return checkDiffUpdateRequest;
    }

    /**
     * 创建 获取 最新整包的对象
     *
     * @param context     上下文
     * @param networkType 网络模式
     * @return BaseRequest
     */
    public static BaseRequest createAppCompatUpdateCheckRequest(Context context, String networkType) {
        // Full-package update check that sends every version string held in FusionSdkContext, the
        // APK MD5 and the installed versionCode. patch_version is always sent as an empty string.
        CheckCompatUpdateRequest checkCompatUpdateRequest = new CheckCompatUpdateRequest();
        checkCompatUpdateRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        checkCompatUpdateRequest.setApiUrl("/sdk/check/compatupdate");
        checkCompatUpdateRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        checkCompatUpdateRequest.setTime(String.valueOf(System.currentTimeMillis()));
        //游戏版本
        checkCompatUpdateRequest.setGame_version(FusionSdkContext.lnVerGame);
        //融合SDK版本
        checkCompatUpdateRequest.setFusion_version(FusionSdkContext.lnVerFusion);
        //官方版本
        checkCompatUpdateRequest.setOfficial_version(FusionSdkContext.lnVerOfficial);
        //推送版本
        checkCompatUpdateRequest.setPush_version(FusionSdkContext.lnVerPush);
        //渠道版本
        checkCompatUpdateRequest.setChannel_version(FusionSdkContext.lnVerChannel);
        //补丁版本
        checkCompatUpdateRequest.setPatch_version("");
        //打包记录的版本时间
        checkCompatUpdateRequest.setPackage_time(FusionSdkContext.lnVerPackageTime);
        //补丁版本时间
        checkCompatUpdateRequest.setPatch_time(FusionSdkContext.lnVerPatchTime);
        // The value from getSourceMd5(context, true) is lower-cased with the default locale before
        // it is stored.
        checkCompatUpdateRequest.setMd5(AndroidUtil.getSourceMd5(context, true).toLowerCase(Locale.getDefault()));
        checkCompatUpdateRequest.setNetwork(networkType);
        try {
            // The same lookup as in the diff check: on NameNotFoundException, version is left
            // unset and the request is still returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            checkCompatUpdateRequest.setVersion(String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return checkCompatUpdateRequest;
    }

    /**
     * 获取收银台配置参数上报
     *
     * @param server 区服ID
     * @param level  角色等级
     * @param amount 需要支付的总金额
     * @return BaseRequest
     */
    public static GetCashierConfigRequest createGetCashierConfigRequest(String server, String level, String amount) {
        // Cashier configuration query. It returns the concrete GetCashierConfigRequest type rather
        // than BaseRequest and forwards server, level and amount unchanged.
        GetCashierConfigRequest getCashierConfigRequest = new GetCashierConfigRequest();
        getCashierConfigRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        getCashierConfigRequest.setApiUrl("/sdk/pay/getCashierConfig");
        getCashierConfigRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        //区服id
        getCashierConfigRequest.setServer(server);
        //角色等级
        getCashierConfigRequest.setLevel(level);
        //需要支付的总金额
        getCashierConfigRequest.setAmount(amount);
        //当前时间戳(毫秒)
        getCashierConfigRequest.setTime(String.valueOf(System.currentTimeMillis()));
        return getCashierConfigRequest;
    }

    /**
     * 创建一个订单请求
     *
     * @param context        上下文
     * @param amount         支付金额
     * @param extra          透传参数
     * @param serverLevel    角色等级
     * @param partner_flag   游戏订单号
     * @param partner_name   商品名称
     * @param roleId         角色id
     * @param roleName       游戏角色名称
     * @param serverId       区服id
     * @param channelAdver   广告渠道 ID
     * @param payCallback    支付回调类型
     * @param flag           是否加密传输参数
     * @param paramIsLnPay   是否ln支付
     * @return OrderRequest
     */
    public static OrderRequest createOrderRequest(Context context, String amount, String extra, String serverLevel,
                                                  String partner_flag, String partner_name, String roleId,
                                                  String roleName, String serverId, String channelAdver,
                                                  String payCallback, String flag, String paramIsLnPay) {
        // split_order is pulled out of the extra JSON before the request is built; if extraction
        // does not succeed, it stays an empty string.
        String split_order = "";
        try {
            JSONObject payInfo = new JSONObject(extra);
            // Newline characters and spaces are stripped from the value; for example "SO-1 2\n"
            // becomes "SO-12". Because the catch takes any Exception, malformed JSON, a missing
            // split_order key or any other failure here leaves split_order empty and the order is
            // still built.
            split_order = payInfo.getString("split_order").replaceAll("\\n", "").replaceAll(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        OrderRequest payFusionRequest = new OrderRequest();
        payFusionRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        payFusionRequest.setApiUrl("/sdk/pay/request");
        //游戏Appsecret
        payFusionRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        payFusionRequest.setAmount(amount);
        payFusionRequest.setExt(extra);
        // is_lnpay comes from the caller here. createValroVanOrderRequest fixes it to "1" and
        // createAutoValrovanOrderRequest fixes it to "0".
        payFusionRequest.setIs_lnpay(paramIsLnPay);
        payFusionRequest.setLevel(serverLevel);
        //游戏订单号
        payFusionRequest.setOrder_id(partner_flag);
        //商品名称
        payFusionRequest.setOrder_name(partner_name);
        //角色游戏名称
        payFusionRequest.setRole(roleName);
        //服务器id
        payFusionRequest.setServer(serverId);
        payFusionRequest.setTime(String.valueOf(System.currentTimeMillis()));
        // The total fee repeats amount, so the two fields always carry the same string.
        payFusionRequest.setTotal_fee(amount);
        payFusionRequest.setVer(FusionSdkContext.fusionVer);
        payFusionRequest.setRoleid(roleId);
        //广告渠道 ID
        payFusionRequest.setChannel_adver(channelAdver);
        payFusionRequest.setPay_callback(payCallback);
        //设备语言
        payFusionRequest.setDevice_lang((AndroidUtil.getDeviceLanguage((context))));
        payFusionRequest.setFlag(flag);
        // ln_pay_req is "0" here and in createValroVanOrderRequest; only createAutoValrovanOrderRequest
        // sends "1".
        payFusionRequest.setLn_pay_req("0");
        // 给上报子单号
        payFusionRequest.setSplit_order(split_order);
        // The AppsFlyer UID is read with FusionSdkContext.initContext, not the context argument,
        // which is used only for the device language. This variant sets no Firebase id.
        payFusionRequest.setAppsFlyerId(AppsFlyerLib.getInstance().getAppsFlyerUID(FusionSdkContext.initContext));
        return payFusionRequest;
    }

    /**
     * 创建一个ln支付订单请求
     *
     * @param amount       支付金额
     * @param extra       透传参数
     * @param serverLevel 角色等级
     * @param partnerFlag    游戏订单号
     * @param partnerName 商品名称
     * @param roleId         角色id
     * @param roleName       角色名称
     * @param serverId       区服id
     * @param payCallback    支付回调类型
     * @param flag           是否加密传输
     * @return OrderRequest
     */
    public static OrderRequest createValroVanOrderRequest(String amount, String extra, String serverLevel,
                                                       String partnerFlag, String partnerName, String roleId,
                                                       String roleName, String serverId, String payCallback, String flag) {
        // Order request with is_lnpay fixed to "1". split_order is parsed as in
        // createOrderRequest, but only JSONException is caught here, so any other exception thrown
        // while parsing reaches the caller.
        String split_order = "";
        try {
            JSONObject payInfo = new JSONObject(extra);
            split_order = payInfo.getString("split_order").replaceAll("\\n", "").replaceAll(" ", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Debug log of the extracted sub-order value, which is empty when extraction failed.
        Log.d("pipa", "splitOrder:" + split_order);
        OrderRequest payFusionRequest = new OrderRequest();
        payFusionRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        payFusionRequest.setApiUrl("/sdk/pay/request");
        //游戏Appsecret
        payFusionRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        payFusionRequest.setAmount(amount);
        payFusionRequest.setExt(extra);
        payFusionRequest.setIs_lnpay("1");
        payFusionRequest.setLevel(serverLevel);
        payFusionRequest.setOrder_id(partnerFlag);
        payFusionRequest.setOrder_name(partnerName);
        payFusionRequest.setRole(roleName);
        payFusionRequest.setServer(serverId);
        payFusionRequest.setTime(String.valueOf(System.currentTimeMillis()));
        payFusionRequest.setTotal_fee(amount);
        payFusionRequest.setVer(FusionSdkContext.fusionVer);
        payFusionRequest.setRoleid(roleId);
        payFusionRequest.setPay_callback(payCallback);
        payFusionRequest.setFlag(flag);
        payFusionRequest.setLn_pay_req("0");
        payFusionRequest.setSplit_order(split_order);
        payFusionRequest.setAppsFlyerId(AppsFlyerLib.getInstance().getAppsFlyerUID(FusionSdkContext.initContext));
        // Adds the Firebase id, which createOrderRequest omits. This variant sets neither
        // channel_adver nor device_lang.
        payFusionRequest.setFirebaseId(FirebaseManager.getInstance().appFirebaseId());
        return payFusionRequest;
    }

    /**
     * 创建一个订单
     *
     * @param amount       支付金额
     * @param extra         透传参数
     * @param serverLevel 角色等级
     * @param partnerFlag 游戏订单号
     * @param partnerName 商品名称
     * @param roleId         角色id
     * @param roleName       角色名称
     * @param serverId       区服id
     * @param channelAdver   广告渠道 ID
     * @param payCallback    支付回调类型
     * @param flag            是否加密传输
     * @return OrderRequest
     */
    public static OrderRequest createAutoValrovanOrderRequest(String amount, String extra, String serverLevel,
                                                           String partnerFlag, String partnerName, String roleId,
                                                           String roleName, String serverId, String channelAdver,
                                                           String payCallback, String flag) {
        // Same split_order extraction and exception handling as createValroVanOrderRequest.
        String split_order = "";
        try {
            JSONObject payInfo = new JSONObject(extra);
            split_order = payInfo.getString("split_order").replaceAll("\\n", "").replaceAll(" ", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("pipa", "splitOrder:" + split_order);
        // Unlike createValroVanOrderRequest, this request includes channel_adver. Like it, it adds
        // the Firebase id and sets no device_lang.
        OrderRequest payFusionRequest = new OrderRequest();
        payFusionRequest.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        payFusionRequest.setApiUrl("/sdk/pay/request");
        //游戏Appsecret
        payFusionRequest.setAppsecret(FusionSdkContext.fusionAppKey);
        payFusionRequest.setAmount(amount);
        payFusionRequest.setExt(extra);
        payFusionRequest.setIs_lnpay("0");
        payFusionRequest.setLevel(serverLevel);
        payFusionRequest.setOrder_id(partnerFlag);
        payFusionRequest.setOrder_name(partnerName);
        payFusionRequest.setRole(roleName);
        payFusionRequest.setServer(serverId);
        payFusionRequest.setTime(String.valueOf(System.currentTimeMillis()));
        payFusionRequest.setTotal_fee(amount);
        payFusionRequest.setVer(FusionSdkContext.fusionVer);
        payFusionRequest.setRoleid(roleId);
        payFusionRequest.setChannel_adver(channelAdver);
        payFusionRequest.setPay_callback(payCallback);
        payFusionRequest.setFlag(flag);
        payFusionRequest.setLn_pay_req("1");
        payFusionRequest.setSplit_order(split_order);
        payFusionRequest.setAppsFlyerId(AppsFlyerLib.getInstance().getAppsFlyerUID(FusionSdkContext.initContext));
        payFusionRequest.setFirebaseId(FirebaseManager.getInstance().appFirebaseId());
        return payFusionRequest;
    }

    /**
     * Builds the "other" device JSON used by both the activate and initialize requests. The
     * charging state and battery percent are read from FusionSdkContext, while SIM presence (via
     * AndroidUtil) and screen density (via ScreenUtil) are read from the device through the
     * context.
     */
    public static String getDeviceOtherInfo(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isCharge", FusionSdkContext.isCharge);
            jsonObject.put("haveSim", AndroidUtil.isHaveSim(context));
            jsonObject.put("batteryPercent", FusionSdkContext.batteryPercent);
            jsonObject.put("density", ScreenUtil.getScreenDensityDpi(context));
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On JSONException the caller gets an empty string instead of JSON, so the request's
            // other field is then sent empty.
            return "";
        }
    }
}
