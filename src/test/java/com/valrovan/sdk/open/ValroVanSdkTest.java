/*
 * Checks the SDK's entry points other than charging: init, update checks, login, logout and exit,
 * QR scan, step logging, and the activity lifecycle. Each test builds the game activity through
 * FusionTests (game for a bare start, inited for one whose init has already been answered). It
 * switches StandinServer answers by key and then waits for event strings or recorded requests.
 * Private fields of the SDK's singletons are read with ReflectionHelpers. tearDown clears every
 * key in SETTINGS, so a setting made in one test does not reach the next.
 */
package com.valrovan.sdk.open;

import static com.valrovan.official.AccountTestSupport.tap;
import static com.valrovan.official.AccountTestSupport.view;
import static com.valrovan.sdk.FusionTests.await;
import static com.valrovan.sdk.FusionTests.next;
import static com.valrovan.sdk.FusionTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivex.lnreportovs.common.ValroVanReportContext;
import com.ln.google.GoogleBillingManager;
import com.valrovan.activity.CompatUpdateDialogActivity;
import com.valrovan.common.CommonActivity;
import com.valrovan.official.activity.EmailBindNewActivity;
import com.valrovan.official.AccountTestSupport;
import com.valrovan.official.activity.OverSeaLoginNewMainActivity;
import com.valrovan.official.aihelp.AiHelpManager;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.firebase.FirebaseManager;
import com.valrovan.sdk.util.NicePermissionUtils;
import com.valrovan.sdk.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StandinServer;

/** The game's calls to ValroVanSdk from its activity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ValroVanSdkTest {
    /**
     * The keys the tests set; each must appear here so tearDown can clear it.
     */
    private static final String[] SETTINGS = {"/sdk/app/initialize:is_open_login", "/sdk/app/initialize:is_open_pay",
            "/sdk/app/initialize:is_all_log", "compatupdate", "refund_popup"};
    private final List<String> events = new ArrayList<>();
    /**
     * The controller is kept so the lifecycle test can pause, stop and destroy the activity.
     */
    private ActivityController<CommonActivity> controller;
    private CommonActivity game;

    @After
    public void tearDown() {
        for (String setting : SETTINGS) {
            StandinServer.set(setting, null);
        }
    }

    private void start() throws Exception {
        controller = FusionTests.game(events);
        game = controller.get();
    }

    private ValroVanSdk inited() throws Exception {
        controller = FusionTests.inited(events);
        game = controller.get();
        return ValroVanSdk.getInstance(game);
    }

    private boolean billingConnected() {
        // Reads GoogleBillingManager's current billing object and its client. The method is true
        // only when a client exists and reports isReady, which is how the tests tell whether the
        // Google Play platform started.
        Object billing = ReflectionHelpers.getField(GoogleBillingManager.getInstance(), "mCurrentBilling");
        Object client = ReflectionHelpers.getField(billing, "mBillingClient");
        return client != null && (boolean) ReflectionHelpers.callInstanceMethod(client, "isReady");
    }

    /** Registers an account on the login screens and closes the bind-email screen; returns the account. */
    private String register(ValroVanSdk sdk, String account) {
        sdk.valroVanLogin(game);
        AccountTestSupport.register(next(OverSeaLoginNewMainActivity.class), account, "secret1");
        // Closing the bind-email screen ends the login flow. The first event is then the login
        // answer, and callers split it into "login", account, user id and token.
        tap(next(EmailBindNewActivity.class), "ln_ovs_rl_back");
        await(() -> !events.isEmpty());
        return account;
    }

    @Test
    public void initStartsThePlatformsAndAnswersTheGameThenASecondInitAnswersAtOnce() throws Exception {
        // Counts are taken before init, so each assertion checks for exactly one new request.
        int inits = StandinServer.received("/sdk/app/initialize").size();
        int accountInits = StandinServer.received("/v5/app/initialize").size();
        inited();
        // Billing and the update check complete asynchronously, so the test waits for both before
        // checking the server.
        await(() -> billingConnected() && StandinServer.received("/sdk/check/compatupdate").size() > 0);
        assertEquals(inits + 1, StandinServer.received("/sdk/app/initialize").size());
        assertEquals(accountInits + 1, StandinServer.received("/v5/app/initialize").size());
        assertTrue((boolean) ReflectionHelpers.getField(AiHelpManager.getInstance(), "mIsInit"));
        assertEquals("1", new PreferencesHelper(game, "protocol").getString("remote_version", ""));
        assertEquals("1", new PreferencesHelper(game, "is_first_open").getString("is_first_open_key", ""));
        await(() -> !StandinServer.received("/sdk/push/recordPushLog").isEmpty());
        List<Map<String, String>> pushed = StandinServer.received("/sdk/push/recordPushLog");
        // The token sent in the push log equals the token the FirebaseManager holds.
        assertEquals(FirebaseManager.getInstance().firebaseToken(), pushed.get(pushed.size() - 1).get("token"));
        // The next started activity is the permission request, and it must include CAMERA; no
        // other activity follows it.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.CAMERA));
        assertNull(started());

        // A second init answers "[init]" at once and sends no new initialize request.
        FusionTests.init(game, events);
        assertEquals("[init]", events.toString());
        assertEquals(inits + 1, StandinServer.received("/sdk/app/initialize").size());
    }

    @Test
    public void withLoginAndPayClosedOnlyTheDefaultPlatformStartsAndStoredBugReportsAreSent() throws Exception {
        StandinServer.set("/sdk/app/initialize:is_open_login", "0");
        StandinServer.set("/sdk/app/initialize:is_open_pay", "0");
        StandinServer.set("/sdk/app/initialize:is_all_log", "1");
        start();
        PreferencesHelper bugs = new PreferencesHelper(game, "fusion_error_log");
        // The stored bug report is keyed by its time; the preferences empty once it is sent.
        bugs.setString("1700000000", "{\"errorInfo\":\"NullPointerException in battle\",\"time\":\"1700000000\",\"networkType\":\"WIFI\"}");
        int accountInits = StandinServer.received("/v5/app/initialize").size();
        FusionTests.init(game, events);
        await(() -> events.contains("init") && bugs.getAll().isEmpty());
        assertEquals(accountInits + 1, StandinServer.received("/v5/app/initialize").size());
        // Pay is closed, so Google billing is never connected, although the account platform still
        // initializes.
        assertFalse(billingConnected());
        List<Map<String, String>> sent = StandinServer.received("/sdk/report/bug");
        assertEquals("NullPointerException in battle", sent.get(sent.size() - 1).get("content"));
    }

    @Test
    public void aFailedInitIsReportedWithItsCodeAndCanBeTriedAgain() throws Exception {
        start();
        String adVer = FusionSdkContext.fusionAdVer;
        // Clearing fusionAdVer makes init fail with code -109. Restoring it before the second init
        // lets the retry succeed.
        FusionSdkContext.fusionAdVer = "";
        FusionTests.init(game, events);
        await(() -> !events.isEmpty());
        assertEquals("[init -109 Init failed: no ad version]", events.toString());
        FusionSdkContext.fusionAdVer = adVer;
        FusionTests.init(game, events);
        await(() -> events.contains("init"));
    }

    @Test
    public void aForcedUpdateShowsItsScreenAndBlocksLogin() throws Exception {
        // A forced update: is_force is "1" and full_url is where the yes button leads.
        StandinServer.set("compatupdate", "{\"version\":\"2.0.0\",\"is_force\":\"1\",\"update_type\":\"4\","
                + "\"title\":\"Version 2.0.0\",\"remark\":\"New maps\",\"full_url\":\"https://localhost:18443/game-2.0.0.apk\"}");
        start();
        FusionTests.init(game, events);
        await(() -> events.contains("init"));
        CompatUpdateDialogActivity update = next(CompatUpdateDialogActivity.class);
        // For a forced update the no button reads "Exit", and a back press leaves the screen open.
        assertEquals("Exit", ((Button) view(update, "ln_fusion_update_no_btn")).getText().toString());
        update.onBackPressed();
        assertFalse(update.isFinishing());
        tap(update, "ln_fusion_update_yes_btn");
        Intent browser = started();
        assertEquals("https://localhost:18443/game-2.0.0.apk", browser.getDataString());

        // Login after a forced update starts no screen. After idling, started() is still null.
        ValroVanSdk.getInstance(game).valroVanLogin(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
        // The game is told of the update (its reply may come before or after the init's answer), and of no login.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("valrovan/CheckUpdate/checkUpdate/"))
                && events.stream().noneMatch(e -> e.startsWith("login") || e.startsWith("failure")));
    }

    @Test
    public void anOptionalUpdateCanBeDismissedAndLoginGoesOn() throws Exception {
        // The same update with is_force "0", so it can be dismissed.
        StandinServer.set("compatupdate", "{\"version\":\"2.0.0\",\"is_force\":\"0\",\"update_type\":\"4\","
                + "\"title\":\"Version 2.0.0\",\"remark\":\"New maps\",\"full_url\":\"https://localhost:18443/game-2.0.0.apk\"}");
        ValroVanSdk sdk = inited();
        CompatUpdateDialogActivity update = next(CompatUpdateDialogActivity.class);
        tap(update, "ln_fusion_update_no_btn");
        assertTrue(update.isFinishing());
        sdk.valroVanLogin(game);
        next(OverSeaLoginNewMainActivity.class);
    }

    @Test
    public void aRegisteredAccountLogsInAsTheFusionUserThenLogsOutAndExits() throws Exception {
        ValroVanSdk sdk = inited();
        StandinServer.set("refund_popup", "fusion1");
        register(sdk, "fusion1");
        // The login event has the form "login <account> <userId> <token>".
        String[] login = events.get(0).split(" ");
        assertEquals("login fusion1", login[0] + " " + login[1]);
        Map<String, String> sent = StandinServer.received("/sdk/user/login").get(StandinServer.received("/sdk/user/login").size() - 1);
        assertTrue(sent.get("info"), sent.get("info").contains("\"account\":\"fusion1\""));
        assertEquals(login[2], FusionSdkContext.curUserId);
        assertEquals(login[3], FusionSdkContext.curToken);
        // The token returned to the game does not appear in the login request's info.
        assertFalse(sent.get("info").contains(login[3]));
        assertEquals(login[2], ValroVanReportContext.ln_uid);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // With refund_popup set to this account, a "Refund notice" dialog is shown after login.
        assertEquals("Refund notice", ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.get().getId("ln_fusion_notice_title_txt"))).getText().toString());

        sdk.valroVanLogout(game);
        await(() -> events.contains("logout"));
        assertNull(FusionSdkContext.curUserId);
        sdk.valroVanExit(game, new CallbackHandler.OnExitListener() {
            @Override
            public void onGameExit() {
                events.add("game exit");
            }

            @Override
            public void onChannelExit() {
                events.add("channel exit");
            }
        });
        await(() -> events.contains("game exit"));
        // The channel label this SDK reports is "valrovan".
        assertEquals("valrovan", sdk.getChannelLabel(game));
    }

    @Test
    public void afterTheGameSendsItsDeviceUuidTheLoginStepsReachTheStepLog() throws Exception {
        ValroVanSdk sdk = inited();
        // A device uuid sent through valroVanInvokeMethod is later carried as rd_device_id on the
        // step log.
        sdk.valroVanInvokeMethod(game, "sendGameDeviceUuid", "{\"uuid\":\"device-7\"}");
        register(sdk, "stepper1");
        await(() -> StandinServer.received("/game/steplog").stream().anyMatch(f -> "device-7".equals(f.get("rd_device_id"))
                && "61 sdk_game account login success".equals(f.get("step") + " " + f.get("step_name"))));
    }

    @Test
    public void aScanSendsItsCodeToTheQrCheckOfTheLoggedInUser() throws Exception {
        ValroVanSdk sdk = inited();
        register(sdk, "scanner1");
        events.clear();
        // scan sends cpExtension and the logged-in user's token to the QR check and answers ret 0.
        sdk.scan(game, "{\"qrCoreToken\":\"qr-7\",\"cpExtension\":\"pc-login\"}");
        await(() -> !events.isEmpty());
        assertEquals("valrovan/SdkAgent/scan/{\"ret\":0,\"msg\":\"success\"}", events.get(0));
        Map<String, String> sent = StandinServer.received("/pc/user/checkQrcode").get(StandinServer.received("/pc/user/checkQrcode").size() - 1);
        assertEquals("pc-login", sent.get("cpExtension"));
        assertEquals(FusionSdkContext.curToken, sent.get("sdkLoginToken"));
        // The same qrCoreToken sent again, through valroVanInvokeMethod, is refused with ret 1.
        sdk.valroVanInvokeMethod(game, "scan", "{\"qrCoreToken\":\"qr-7\"}");
        await(() -> events.size() == 2);
        assertEquals("valrovan/SdkAgent/scan/{\"ret\":1,\"msg\":\"QR code already used\"}", events.get(1));
    }

    @Test
    public void theGameActivitysLifecycleAndAnswersReachTheSdk() throws Exception {
        inited();
        // Level 150 on a scale of 200 gives batteryPercent 75.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 150).putExtra("scale", 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, FusionSdkContext.batteryPercent);
        // REQUEST_CODE is private, so it is read with reflection to pass the SDK's own code back.
        int code = ReflectionHelpers.getStaticField(NicePermissionUtils.class, "REQUEST_CODE");
        // A denied CAMERA permission opens a tip dialog whose text names CAMERA.
        game.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView tip = ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.get().getId("tv_per_content"));
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("CAMERA"));

        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast of 50 out of 100 would give 50, yet the value stays 75, so the destroyed
        // activity's battery updates no longer reach the SDK.
        assertEquals(75, FusionSdkContext.batteryPercent);
    }
}
