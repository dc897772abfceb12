/*
 * Serves as the process Application: attachBaseContext initialises shared configuration and
 * tracing, and onCreate starts the device-info, AppsFlyer, TikTok and Firebase helpers. A second
 * Application class may be named under the LN_THIRD_APPLICATION manifest meta-data key. That class
 * is built by reflection and receives the same base context and an onCreate call, each after this
 * object's own step.
 */
package com.valrovan.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.valrovan.sdk.appsflyer.AppsFlyerManger;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.firebase.FirebaseManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.TraceCheckManager;
import com.valrovan.sdk.tiktok.TikTokManager;
import com.valrovan.sdk.util.LogUtil;

import java.lang.reflect.Method;

public class AfApplication extends Application {
    private static final String TAG = "AfApplication";

    private static final String META_THIRD_SDK_APP = "LN_THIRD_APPLICATION";
    /**
     * Delegate built in setReferApplication; it stays null when the key is absent or loading
     * fails, and every forwarding step is then skipped.
     */
    private Application thirdSdkApp = null;

    @Override
    public void attachBaseContext(Context base) {
        // Must run first, since the steps below and setReferApplication use this object's context
        // and package manager.
        super.attachBaseContext(base);
        ConfigWrapper.getInstance().init(base);
        // 设置引用的应用
        setReferApplication();
        TraceCheckManager.init(base);
        if (thirdSdkApp != null) {
            invokeAttachBaseContext(thirdSdkApp, base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LNDeviceInfoSDK.setLogOn(true);
        LNDeviceInfoSDK.onApplicationCreate(this);

        // The delegate's onCreate runs after device-info setup but before the AppsFlyer, TikTok
        // and Firebase helpers start.
        if (thirdSdkApp!= null) {
            invokeOnCreate(thirdSdkApp);
        }

        // appsflyer
        AppsFlyerManger.getInstance().init(this);
        AppsFlyerManger.getInstance().start(this, true);
        // TikTok
        TikTokManager.getInstance().init(this);

        FirebaseManager.getInstance().setAppInstanceId(this);
    }


    /**
     * Forwards the event name and JSON text to AssistSdkManager; any exception there is logged and
     * swallowed, so the caller never sees a failure.
     */
    public void valroVanReportMethod(Context context,String name,String json){
        Log.e("AssistSdkManager","" + context);
        try {
            AssistSdkManager.getInstance(context).applicationReportMethod(context, name, json);
        } catch (Exception e) {
            Log.e("AssistSdkManager", "" + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * 获取引用的应用
     */
    private void setReferApplication(){
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle == null) {
                LogUtil.Info.i(TAG, "No meta data");
                return;
            }

            if (bundle.containsKey(META_THIRD_SDK_APP)) {
                try {
                    // A missing class, a class that is not an Application, or one without an
                    // accessible no-arg constructor throws here and leaves thirdSdkApp null.
                    Class<?> clz = Class.forName(bundle.getString(META_THIRD_SDK_APP));
                    thirdSdkApp = (Application) clz.newInstance();
                    LogUtil.Info.i(TAG, "third sdk app=" + thirdSdkApp.getClass().getSimpleName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeAttachBaseContext(Application app, Context context) {
        try {
            // attachBaseContext is protected on ContextWrapper, so it is fetched there and made
            // accessible in order to call it on another instance.
            Method mth = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            mth.setAccessible(true);
            mth.invoke(app, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeOnCreate(Application app) {
        app.onCreate();
    }
}
