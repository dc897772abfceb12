package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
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
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.StandinServer;

/**
 * Test help for the fusion layer: the stand-in server, the app's settings and the init reply
 * that the fusion requests need, a fresh game from init to login, its screens, and waiting for replies.
 */
public final class FusionTests {
    private FusionTests() {
    }

    /** An activity on Wi-Fi, with the stand-in server, the app's settings and the fusion app's keys. */
    public static Activity activity() {
        StandinServer.start();
        ConfigWrapper config = ConfigWrapper.getInstance();
        config.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OkHttpAsyncTaskTest.onWifi(activity);
        FusionSdkContext.fusionAppId = config.get("ln_fusion_appid", "");
        FusionSdkContext.fusionAppKey = config.get("ln_fusion_appkey", "");
        FusionSdkContext.fusionVer = config.get("ln_fusion_ver", "");
        return activity;
    }

    /** An activity of a game whose init has reached /sdk/app/initialize, as SdkAgent's init does. */
    public static Activity initedActivity() {
        Activity activity = activity();
        FusionSdkContext.initContext = activity;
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
        }, InitResponse.class, activity).execute(NetMsgHandler.createInitRequest(activity, "", ConfigWrapper.getInstance().get("ln_fusion_ad_ver", "")));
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
                "com.valrovan.official.jsbridge.logic.HwLnSdkJsApiAdapter:sInstance", "com.valrovan.sdk.logic.RebateManager:sInstance",
                "com.valrovan.sdk.logic.PicPopupManger:mInstance", "com.valrovan.sdk.logic.LnWebViewDialogManger:INSTANCE"}) {
            ReflectionHelpers.setStaticField(Class.forName(holder.split(":")[0]), holder.split(":")[1], null);
        }
        FusionSdkContext.initResult = null;
        FusionSdkContext.checkCompatUpdateRsp = null;
        FusionSdkContext.isLoginning = false;
        FusionSdkContext.rebate_tk = null;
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

    /** game(), with the game's login, logout and compat callbacks written to events. */
    public static ActivityController<CommonActivity> game(List<String> events) throws Exception {
        ActivityController<CommonActivity> game = game();
        listen(events);
        CallbackHandler.setCompatListener(key -> events.add(key) ? null : null);
        return game;
    }

    /** Sets the game's user listener, which writes each login, failure and logout to events. */
    public static void listen(List<String> events) {
        CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                events.add("login " + account + " " + unionUid + " " + loginToken);
            }

            @Override
            public void onLoginFailure(int code, String message) {
                events.add("failure " + code + " " + message);
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
    }

    /** The game calls valroVanInit; its answer goes to events as "init" or "init CODE MESSAGE". */
    public static void init(CommonActivity game, List<String> events) {
        ValroVanSdk.getInstance(game).valroVanInit(game, new AppInfo(), new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailure(int code, String message) {
                events.add("init " + code + " " + message);
            }
        });
    }

    /** game(events), inited; events cleared. */
    public static ActivityController<CommonActivity> inited(List<String> events) throws Exception {
        ActivityController<CommonActivity> game = game(events);
        init(game.get(), events);
        await(() -> events.contains("init"));
        events.clear();
        return game;
    }

    /** inited(events), then logged in as the device's guest by a first, silent login; events cleared. */
    public static ActivityController<CommonActivity> loggedIn(List<String> events) throws Exception {
        StandinServer.set("/sdk/app/initialize:is_silent_login", "1");
        ActivityController<CommonActivity> game;
        try {
            game = inited(events);
        } finally {
            StandinServer.set("/sdk/app/initialize:is_silent_login", null);
        }
        ValroVanSdk.getInstance(game.get()).valroVanLogin(game.get());
        await(() -> events.stream().anyMatch(e -> e.startsWith("login ")));
        events.clear();
        return game;
    }

    /** The game sets the data of its role. */
    public static void role(CommonActivity game, String type, String roleId) {
        GameRoleBean role = new GameRoleBean();
        role.setType(type);
        role.setRoleid(roleId);
        role.setRolename("Hero " + roleId);
        role.setLevel("12");
        role.setServer_id("s1");
        role.setServer_name("Server 1");
        role.setSword("1500");
        role.setChannel("valrovan");
        ValroVanSdk.getInstance(game).setRoleData(game, role);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen or page the app starts, past the permission requests. */
    public static Intent started() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Opens the next screen that the app starts (waiting for it), which must be of the given class. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent[] intent = new Intent[1];
        await(() -> intent[0] != null || (intent[0] = started()) != null);
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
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
