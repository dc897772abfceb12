/*
 * Keeps process-wide mutable state in static fields: the init result, the current login and token,
 * app and version identifiers, device readings and the host key used by Constant.Api. onCreate
 * registers a receiver for battery broadcasts that keeps batteryPercent and isCharge up to date,
 * and onDestroy unregisters it, so the two should be called as a pair. isInitSucc treats
 * initialization as done once initResult is non-null.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.dto.CheckDiffUpdateResponse;
import com.valrovan.sdk.dto.CheckUpdateResponse;
import com.valrovan.sdk.vo.InitResult;

public class FusionSdkContext {

    @Deprecated
    public static CheckUpdateResponse checkUpdateRsp;
    @Deprecated
    public static CheckDiffUpdateResponse checkDiffUpdateRsp;
    public static CheckCompatUpdateResponse checkCompatUpdateRsp;
    public static Activity initContext;
    public static InitResult initResult;
    public static boolean isLoginning;
    public static boolean isNotAutoLogin;
    public static boolean isCharge;
    public static long expireTime;
    public static String curToken;
    public static String curUserId;
    public static int batteryPercent;
    public static float magneticX;
    public static float magneticY;
    public static float magneticZ;
    public static String ip_area;
    public static String ip_area_new;
    public static String language;
    public static String gameId;
    public static String serverId;
    public static String rebate_tk;
    public static String source;

    /**
     * Key that Constant.Api.getHosts looks up in HostList.HOSTS; null or unknown values select the
     * "en_us" list.
     */
    public static String host;
    /**
     * 上报渠道标识
     */
    public static String channel;

    /**
     * 是否开启邮箱绑定方式 0：关闭  1:开启(默认)
     */
    public static String isMail = "1";

    public static String fusionVer;

    public static String lnAppId;

    public static String fusionAdVer;

    public static String fusionAppId;
    public static String fusionAppKey;
    public static String certMsg;
    public static String lnVerOfficial;
    public static String lnVerChannel;
    public static String lnVerFusion;
    public static String lnVerGame;
    public static String lnVerPush;
    public static String lnVerPackageTime;
    public static String lnVerPatchTime;
    public static String lnSourceMd5;

    public static String clound_game = "0";

    /**
     * Each onCreate overwrites this reference with a new receiver, so onDestroy unregisters only
     * the latest one.
     */
    private static BatteryReceiver mReceiver;

    public static boolean forceDefaultPlatformPay;

    public static String ipInfo;


    /**
     * Only checks that a result object was stored; its contents are not inspected.
     */
    public static boolean isInitSucc() {
        return initResult != null;
    }

    public static void onCreate(Context context){
        // The battery broadcast is sticky, so registering delivers the current state at once and
        // the fields fill in without waiting for a change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mReceiver = new BatteryReceiver();
        context.registerReceiver(mReceiver, filter);
    }

    public static void onDestroy(Context context){
        // Unregistering a receiver that is not registered throws, for example after onDestroy is
        // called twice or without onCreate; this is caught and printed.
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static class BatteryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //获取当前电量
            int level = intent.getExtras().getInt("level");
            // 获得手机总电量
            int scale = intent.getExtras().getInt("scale");
            //获取手机是否在充电状态
            int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Integer math truncates: level 45 with scale 50 gives 90, and level 1 with scale 3
            // gives 33. A scale of 0 would throw ArithmeticException inside onReceive.
            int percent = level * 100 / scale;
            batteryPercent = percent;
            // Only the charging status counts, so a full battery still on the charger reports
            // isCharge false.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                isCharge = true;
            } else {
                isCharge = false;
            }
        }

    }
}
