package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrovan.official.activity.OverSeaAccountRegisterNewActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.logic.LanguageManger;
import com.valrovan.sdk.oknet.OkHttpAsyncTaskTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandinServer;

/** Starts the account layer as the platform does (Api init on a game activity) and drives its screens. */
public final class AccountTestSupport {
    public static final List<String> EVENTS = new ArrayList<>();

    private AccountTestSupport() {
    }

    /** A fresh process state (the account layer's singletons and context) and the stand-in server. */
    public static void reset() throws Exception {
        for (String holder : new String[]{"com.valrovan.official.open.Api:sInstance",
                "com.valrovan.official.logic.UserManager:sInstance", "com.valrovan.official.dao.UserDaoPrefImpl:sInstance",
                "com.valrovan.official.util.ResourcesUtil:resourcesUtil", "com.valrovan.sdk.util.ResourcesUtil:resourcesUtil",
                "com.valrovan.official.util.ReflexUtil:sInstance", "com.valrovan.official.common.ValroVanContext:context",
                "com.valrovan.official.common.ValroVanContext:initResultBean", "com.valrovan.official.common.ValroVanContext:currentUser",
                "com.valrovan.official.logic.SmsCountdownManager:sInstance"}) {
            Field field = Class.forName(holder.split(":")[0]).getDeclaredField(holder.split(":")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        EVENTS.clear();
        ConfigWrapper.getInstance().init(RuntimeEnvironment.getApplication());
        StandinServer.start();
    }

    /** reset, then Api init in the given language on a game activity. */
    public static Activity init(String language) throws Exception {
        reset();
        LanguageManger.getInstance().setLanguage(RuntimeEnvironment.getApplication(), language);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FusionSdkContext.initContext = game;
        OkHttpAsyncTaskTest.onWifi(game);
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
            @Override
            public void onLogout() {
                EVENTS.add("logout");
            }

            @Override
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                EVENTS.add("login " + account + " " + unionUid + " " + (loginToken.length() == 32));
            }

            @Override
            public void onLoginFailure(int code, String message) {
                EVENTS.add("failure " + code + " " + message);
            }
        });
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("2001");
        appInfo.setAppSeceret("official-demo-key");
        appInfo.setLanguage(language);
        final List<String> result = new ArrayList<>();
        Api.getInstance().valroVanInit(game, appInfo, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                result.add("ok");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                result.add(errorCode + " " + errorMsg);
            }
        });
        FusionTests.await(() -> !result.isEmpty());
        assertEquals("[ok]", result.toString());
        ValroVanContext.initResultBean.isEmail = false;
        return game;
    }

    public static void waitForEvents(int count) {
        FusionTests.await(() -> EVENTS.size() >= count);
    }

    /** Opens the screen that was started last, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The game logs in, not silently; returns the screen that opens, which must be of the given class. */
    public static <T extends Activity> T login(Activity game, Class<T> screen) {
        Api.getInstance().valroVanLogin(game, false);
        return next(screen);
    }

    /** The game logs out, then login(game, screen). */
    public static <T extends Activity> T relogin(Activity game, Class<T> screen) {
        Api.getInstance().valroVanLogout(game);
        return login(game, screen);
    }

    /** Registers the account with the password from the new main screen; returns the register screen. */
    public static OverSeaAccountRegisterNewActivity register(Activity main, String account, String password) {
        tap(main, "ln_ovs_tv_account_register");
        OverSeaAccountRegisterNewActivity register = next(OverSeaAccountRegisterNewActivity.class);
        type(register, "ln_ovs_et_account", account);
        type(register, "ln_ovs_et_account_psw", password);
        tap(register, "ln_ovs_btn_account_register");
        return register;
    }

    /** Waits for a toast and returns its text; the next call waits for a newer one. */
    public static String toast() {
        FusionTests.await(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Taps the sign-in icon of the given type (guest, google, ...) on the new main screen. */
    public static void tapIcon(Activity main, String type) {
        ((ViewGroup) view(main, "ln_ovs_ll_other_login_items")).findViewWithTag(type).performClick();
    }

    public static <V extends android.view.View> V view(Activity screen, String id) {
        return screen.findViewById(ResourcesUtil.get().getId(id));
    }

    public static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    public static void tap(Activity screen, String id) {
        view(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
