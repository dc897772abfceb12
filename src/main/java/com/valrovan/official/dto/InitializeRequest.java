/*
 * Gathers the app settings and device facts once, at construction. BaseRequest's reflection sends
 * them under the field names, so renaming a field changes the key the server receives. Every field
 * is final and non-transient, so each one is sent unless it is null.
 */
package com.valrovan.official.dto;

import android.content.Context;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.AndroidUtil;

/**
 * The account server's init request: the game's app settings and the device facts.
 */
public class InitializeRequest extends BaseRequest {
    private final String appid;
    private final String appsecret;
    private final String adver;
    /**
     * Always sent as the fixed string "1".
     */
    private final String device = "1";
    private final String device_id;
    private final String model;
    private final String network;
    private final String screen;
    private final String sdkver;
    private final String sysname;
    private final String package_name;
    private final String time;

    public InitializeRequest(Context context) {
        setApiUrl(Constant.Api.INIT);
        // Unlike ApiRequest, this does not check appInfo for null, so appInfo must be set before
        // the request is built.
        appid = ValroVanContext.appInfo.getAppId();
        appsecret = ValroVanContext.appInfo.getAppSeceret();
        adver = ValroVanContext.appInfo.getAdVer();
        device_id = AndroidUtil.getUniqueID(context);
        model = AndroidUtil.getDeviceName(context);
        network = AndroidUtil.getNetWorkType(context);
        // Width first, for example "1080*1920".
        screen = AndroidUtil.getScreenPixWidth(context) + "*" + AndroidUtil.getScreenPixHeight(context);
        sdkver = Constant.SDK_VERSION;
        sysname = AndroidUtil.getAndroidApiLevel(context);
        package_name = context.getPackageName();
        // Whole seconds. For example, 1700000000123 ms becomes "1700000000", because integer
        // division drops the remainder.
        time = String.valueOf(System.currentTimeMillis() / 1000);
    }
}
