package com.valrovan.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valrovan.common.CommonActivity;
import com.valrovan.official.AccountTestSupport;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.oknet.OkHttpAsyncTaskTest;
import com.valrovan.sdk.vo.InitResult;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StandinServer;

/**
 * Test help for the fusion layer: the stand-in server, the app's settings and the init reply
 * that the fusion requests need, and waiting for replies.
 */
public final class FusionTests {
    private FusionTests() {
    }

    /** An activity of a game whose init has reached /sdk/app/initialize, as SdkAgent's init does. */
    public static Activity initedActivity() {
        StandinServer.start();
        ConfigWrapper config = ConfigWrapper.getInstance();
        config.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's default network has no type name, which no device reports: Wi-Fi here.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        FusionSdkContext.initContext = activity;
        FusionSdkContext.fusionAppId = config.get("ln_fusion_appid", "");
        FusionSdkContext.fusionAppKey = config.get("ln_fusion_appkey", "");
        FusionSdkContext.fusionVer = config.get("ln_fusion_ver", "");
        final InitResponse[] reply = new InitResponse[1];
        final ValroVanFusionException[] error = new ValroVanFusionException[1];
        new OkHttpAsyncTask<>(new IResponse<InitResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(InitResponse t) {
                reply[0] = t;
            }

            @Override
            public void onError(ValroVanFusionException e) {
                error[0] = e;
            }
        }, InitResponse.class, activity).execute(NetMsgHandler.createInitRequest(activity, "", config.get("ln_fusion_ad_ver", "")));
        await(() -> reply[0] != null || error[0] != null);
        assertNull(error[0]);
        FusionSdkContext.initResult = InitResult.parse(reply[0]);
        return activity;
    }

    /**
     * A fresh game as the launcher opens it: the SDK's singletons of an earlier test cleared, the
     * game activity created on Wi-Fi (its onCreate makes ValroVanSdk and hands it the lifecycle).
     */
    public static ActivityController<CommonActivity> game() throws Exception {
        AccountTestSupport.reset();
        for (String holder : new String[]{"com.valrovan.sdk.open.ValroVanSdk:sInstance",
                "com.valrovan.sdk.logic.AppCompatUpdateManager:sInstance", "com.ln.google.GoogleBillingManager:INSTANCE",
                "com.valrovan.official.aihelp.AiHelpManager:INSTANCE", "com.valrovan.sdk.util.NicePermissionUtils:sInstance",
                "com.valrovan.official.jsbridge.logic.HwLnSdkJsApiAdapter:sInstance"}) {
            ReflectionHelpers.setStaticField(Class.forName(holder.split(":")[0]), holder.split(":")[1], null);
        }
        FusionSdkContext.initResult = null;
        FusionSdkContext.checkCompatUpdateRsp = null;
        FusionSdkContext.isLoginning = false;
        // As on a device, the manifest's camera, storage and notification permissions are runtime ones.
        for (String name : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
        ActivityController<CommonActivity> game = Robolectric.buildActivity(CommonActivity.class);
        OkHttpAsyncTaskTest.onWifi(game.get());
        return game.setup();
    }

    /** Runs the main looper's due work until the condition holds, for up to ten seconds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
