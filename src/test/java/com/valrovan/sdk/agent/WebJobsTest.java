/*
 * Exercises the SDK's web pages, its JavaScript bridge and valroVanInvokeMethod keys against
 * StandinServer after FusionTests has inited the game and logged in a guest. Each test calls keys
 * through call, which idles the main looper so that posted answers land in events, and then reads
 * the game's replies from the newest event or from screens the app started. The server settings in
 * SETTINGS and FusionSdkContext's language and rebate_tk are static, so tearDown resets them after
 * each test. Pictures are written as real PNG files in the cache directory for the pick and crop
 * paths.
 */
package com.valrovan.sdk.agent;

import static com.valrovan.sdk.FusionTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvivex.lnreportovs.common.ValroVanReportContext;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.common.CommonActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.jsbridge.reactive.IWebViewJavaScriptFunction;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.util.ResourcesUtil;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StandinServer;

/** The web pages, the JS bridge and the invokeMethod keys, from the game's side after a login. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Server settings that some tests override; tearDown sets each back to null so that a later
     * test's init does not see them.
     */
    private static final String[] SETTINGS = {"/sdk/app/initialize:vertify_key",
            "/sdk/app/initialize:is_vertify", "/sdk/app/initialize:h5_url", "rebate_act"};
    /**
     * Collects the game's callbacks as strings: game(events) feeds login, logout and compat keys
     * into it, and loggedIn clears it before returning.
     */
    private final List<String> events = new ArrayList<>();
    private CommonActivity game;
    private ValroVanSdk sdk;
    /**
     * Read when the test instance is built, before any test calls setLanguage, so tearDown can
     * restore the static language that setLanguage changes.
     */
    private final String language = FusionSdkContext.language;

    @After
    public void tearDown() {
        FusionSdkContext.language = language;
        FusionSdkContext.rebate_tk = null;
        for (String setting : SETTINGS) {
            StandinServer.set(setting, null);
        }
    }

    /** The game inits and logs in (the first, silent login is a guest's). */
    private void loggedIn() throws Exception {
        // Silent login is switched on only for init, so the first login is the device's guest; the
        // call returns once the login event has arrived.
        game = FusionTests.loggedIn(events).get();
        sdk = ValroVanSdk.getInstance(game);
    }

    /**
     * Calls an invokeMethod key and then idles the main looper, so any answer the SDK posts there
     * has reached events before the caller asserts; the direct return value is passed back
     * unchanged and is null for some keys.
     */
    private Object call(String key, String param) {
        Object answer = sdk.valroVanInvokeMethod(game, key, param);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /**
     * The newest event; get(-1) throws when nothing arrived, so a missing callback fails the test.
     */
    private String last() {
        return events.get(events.size() - 1);
    }

    /** The screen of the given class that the app started last, past any other. */
    private Intent started(Class<?> screen) {
        // Drains the app's started intents until one of the wanted class appears, or await gives
        // up after ten seconds; intents drained before the match are consumed, so a later lookup
        // cannot see them.
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Intents with no component, such as implicit ones, are skipped rather than
                // dereferenced.
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Compresses a blank ARGB_8888 bitmap of the given size to PNG, so decoders and the cropper
     * get a real image with known dimensions.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Acts as the page calling the valrovanJS interface: it builds the bridge's JSON with
     * funcName, params spliced in unquoted as a raw JSON array, and callbackFunc, then idles the
     * looper so work the bridge posted there runs.
     */
    private static void page(WebView web, String funcName, String params, String callback) {
        ((IWebViewJavaScriptFunction) shadowOf(web).getJavascriptInterface("valrovanJS")).onNativeMethods(
                "{\"funcName\":\"" + funcName + "\",\"params\":" + params + ",\"callbackFunc\":\"" + callback + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openWebOpensTheAddressTheServerResolvedWhosePageReachesTheBridgeAndBindPhoneOnlyForALoggedInUser() throws Exception {
        loggedIn();
        // The address handed to valrovanOpenWeb arrives unchanged as FloatWebViewActivity's url
        // extra.
        sdk.valrovanOpenWeb(game, "https://localhost:18443/notice?id=3");
        Intent opened = started(FloatWebViewActivity.class);
        assertEquals("https://localhost:18443/notice?id=3", opened.getStringExtra("url"));
        WebView web = Robolectric.buildActivity(FloatWebViewActivity.class, opened).setup().get()
                .findViewById(ResourcesUtil.get().getId("ln_fusion_webview"));
        // bindThirdChannel from the floating page starts Google sign-in; the returned id and token
        // reach the page as a loginCallBack whose escaped JSON is followed by 4.
        page(web, "bindThirdChannel", "[\"google\"]", "");
        shadowOf(game).receiveResult(started(SignInActivity.class), Activity.RESULT_OK, new Intent().putExtra("id", "g-8").putExtra("idToken", "tok-8"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:loginCallBack(\"{\\\"token\\\":\\\"tok-8\\\",\\\"uid\\\":\\\"g-8\\\"}\",4);", shadowOf(web).getLastLoadedUrl());
        // A market: address goes to FloatWebViewActivity as well, not to an outside app.
        sdk.valrovanOpenWeb(game, "market://details?id=com.valrovan.game");
        assertEquals("market://details?id=com.valrovan.game", started(FloatWebViewActivity.class).getStringExtra("url"));

        sdk.valroVanBindPhone(game);
        assertEquals("https://localhost:18443/uc/user/bind?appid=1001", started(FloatWebViewActivity.class).getStringExtra("url"));
        // Counts redirect requests before logout; once logged out, bind-phone must send none, so
        // the count must stay the same.
        int redirects = StandinServer.received("/sdk/user/redirect").size();
        sdk.valroVanLogout(game);
        await(() -> events.contains("logout"));
        sdk.valroVanBindPhone(game);
        // The sleep gives any background request time to reach the server before the looper is
        // idled and the counts are compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(redirects, StandinServer.received("/sdk/user/redirect").size());
    }

    @Test
    public void deviceAndSessionKeysAnswerByReturnAndCallback() throws Exception {
        // These init values come back through getVertifyKey, isVertify and getH5Url; they are set
        // before loggedIn because the values are served with /sdk/app/initialize.
        StandinServer.set("/sdk/app/initialize:vertify_key", "vk-9");
        StandinServer.set("/sdk/app/initialize:is_vertify", "1");
        StandinServer.set("/sdk/app/initialize:h5_url", "https://localhost:18443/h5");
        loggedIn();
        // Set after login and before the calls, since getAndroid_ID and isPowerSaveMode report
        // what the device holds when they are asked.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf((PowerManager) game.getSystemService(Activity.POWER_SERVICE)).setIsPowerSaveMode(true);
        String token = FusionSdkContext.initResult.getAccessToken();
        // Its returned value becomes the expected uuid in getDeviceUUID's callback row.
        String uuid = (String) call("getDeviceUUIDSpec", null);
        // Each row holds a key, the expected String.valueOf of its return and the one expected
        // callback event, or null for none; a row expecting "null" marks a key that answers only
        // through the callback.
        String[][] answers = {
                {"getChannelLabel", "valrovan", "valrovan/SdkAgent/getChannelLabel/{}"},
                {"getVertifyKey", "vk-9", null},
                {"isVertify", "true", null},
                {"getH5Url", "https://localhost:18443/h5", null},
                {"isNotchScreen", "false", null},
                {"isEmulator", "true", "valrovan/SdkAgent/isEmulator/{\"isEmulator\":true}"},
                {"isEmulatorSpec", "true", null},
                {"getAdId", "1.0.0", "valrovan/SdkAgent/getAdId/{\"getAdId\":\"1.0.0\"}"},
                {"getAndroid_ID", "null", "valrovan/SdkAgent/getAndroid_ID/{\"androidId\":\"a1b2c3\"}"},
                {"getDeviceUUID", "null", "valrovan/SdkAgent/getDeviceUUID/{\"uuid\":\"" + uuid + "\"}"},
                {"isRoot", "false", "valrovan/SdkAgent/isRoot/{\"is_root\":false}"},
                {"getAccessToken", token, "valrovan/SdkAgent/getAccessToken/{\"access_token\":\"" + token + "\"}"},
                {"isPowerSaveMode", "1", "valrovan/SdkAgent/isPowerSaveMode/{\"saveMode\":\"1\"}"},
                {"getLnUnionUid", "{\"ln_union_uid\":\"" + FusionSdkContext.curUserId + "\",\"ln_fusion_appid\":\"1001\"}",
                        "valrovan/HwValroVanPlatform/getLnUnionUid/{\"ln_union_uid\":\"" + FusionSdkContext.curUserId + "\",\"ln_fusion_appid\":\"1001\"}"},
                {"isSupportOneTapPay", "null", "valrovan/SdkAgent/isSupportOneTapPay/{\"isSupportOneTapPay\":\"0\"}"},
                {"getLocation", "US", "valrovan/SdkAgent/getLocation/{\"location\":\"US\"}"},
                {"getCountryCode", "US", "valrovan/SdkAgent/getCountryCode/{\"CountryCode\":\"US\"}"},
                {"getIpInfo", "null", "valrovan/SdkAgent/getIpInfo/{\"ip_info\":\"127.0.0.1\"}"},
                {"is_sdk_photo_tool", "null", "valrovan/SdkAgent/is_sdk_photo_tool/{\"is_exist\":true}"}};
        // events is cleared for each key so a call is checked against exactly its own events, and
        // the key serves as the assertion message that names the failing row.
        for (String[] answer : answers) {
            events.clear();
            assertEquals(answer[0], answer[1], String.valueOf(call(answer[0], null)));
            assertEquals(answer[0], answer[2] == null ? "[]" : "[" + answer[2] + "]", events.toString());
        }
        call("getChannelParm", null);
        // The callback's JSON is parsed rather than compared whole, so only the app id, ad version
        // and channel are pinned.
        JSONObject parm = new JSONObject(last().substring("valrovan/SdkAgent/getChannelParm/".length()));
        assertEquals("1001", parm.getString("ln_fusion_appid"));
        assertEquals("ad1001", parm.getString("ln_fusion_ad_ver"));
        assertEquals("valrovan", parm.getString("ln_channel"));
        // No assertion follows the broadcast; handling it must simply not throw.
        game.sendBroadcast(new Intent("huawei.intent.action.POWER_MODE_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPageInTheBindEmailPanelCallsTheAdapterAndGetsItsAnswer() throws Exception {
        loggedIn();
        // isBindEmail answers by return value: "0" here, and "1" once the page has called
        // bindEmail.
        assertEquals("0", call("isBindEmail", null));
        call("gotoBindEmail", null);
        Dialog panel = ShadowDialog.getLatestDialog();
        WebView web = panel.findViewById(ResourcesUtil.get().getId("ln_ovs_webview"));
        // gotoBindEmail shows a dialog whose ln_ovs_webview has loaded ValroVanContext.floatUrl.
        assertEquals(ValroVanContext.floatUrl, shadowOf(web).getLastLoadedUrl());

        // With an empty callback name, the result reaches the game as a jsBindCallback compat
        // event.
        page(web, "bindEmail", "[\"player@example.com\"]", "");
        assertEquals("valrovan/HwValroVanPlatform/jsBindCallback/{\"isBindEmail\":\"1\"}", last());
        assertEquals("1", call("isBindEmail", null));

        page(web, "shareFacebook", "[\"https://localhost:18443/share/1\"]", "onShared");
        Intent share = started(FacebookActivity.class);
        // A RESULT_OK from FacebookActivity makes shareCallBack report status 1 and echo
        // callbackFunc as funcName.
        shadowOf(game).receiveResult(share, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:shareCallBack({\"status\":1,\"funcName\":\"onShared\",\"params\":[]});", shadowOf(web).getLastLoadedUrl());
        // The bridge calls on its own thread; an empty share fails at once and its answer waits for the UI thread.
        Thread bridge = new Thread(() -> ((IWebViewJavaScriptFunction) shadowOf(web).getJavascriptInterface("valrovanJS"))
                .onNativeMethods("{\"funcName\":\"shareFacebook\",\"params\":[\"\"],\"callbackFunc\":\"onShared\"}"));
        bridge.start();
        bridge.join();
        // Checked before idling: the posted failure has not run yet, so the page still shows the
        // earlier status 1.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"status\":1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:shareCallBack({\"status\":0,\"funcName\":\"onShared\",\"params\":[]});", shadowOf(web).getLastLoadedUrl());

        page(web, "bindThirdChannel", "[\"google\"]", "");
        shadowOf(game).receiveResult(started(SignInActivity.class), Activity.RESULT_OK, new Intent().putExtra("id", "g-7").putExtra("idToken", "tok-7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:loginCallBack(\"{\\\"token\\\":\\\"tok-7\\\",\\\"uid\\\":\\\"g-7\\\"}\",4);", shadowOf(web).getLastLoadedUrl());

        // openUrl starts an activity whose data is the given address; it is read straight from the
        // queue, so it must be the next one started.
        page(web, "openUrl", "[\"https://localhost:18443/help\"]", "");
        assertEquals("https://localhost:18443/help", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // The log is cleared so that index 0 is the first AIHelpSupport line that openAiHelp
        // writes.
        ShadowLog.clear();
        page(web, "openAiHelp", "[]", "");
        assertTrue(ShadowLog.getLogsForTag("AIHelpSupport").get(0).msg.startsWith("support shown"));
    }

    @Test
    public void aFileInputInAPageGetsThePickedPicture() throws Exception {
        loggedIn();
        // Granted first so that picking is not held up by a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        call("gotoBindEmail", null);
        WebView web = ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.get().getId("ln_ovs_webview"));
        // A one-element array lets the lambda record what the page's file input receives.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> input = value -> chosen[0] = value;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        // The SDK answers the file input with a list dialog; its first item makes the game start
        // ACTION_PICK for a result.
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options).clickOnItem(0);
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.fromFile(picture("page.png", 8, 8));
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked Uri reaches the page's ValueCallback as the first element.
        assertEquals(picked, chosen[0][0]);
    }

    @Test
    public void getPhotoUriHandsTheGameTheSavedCopyOfThePickedPicture() throws Exception {
        loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        File picked = new File(game.getCacheDir(), "album.jpg");
        // Known bytes let the saved copy be checked by content.
        Files.write(picked.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        call("getPhotoUri", null);
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The answer arrives only as an event after the copy is written, so the test waits for it.
        await(() -> !events.isEmpty());
        JSONObject answer = new JSONObject(last().substring("valrovan/SdkAgent/getPhotoUri/".length()));
        // The copy's name differs from the source's album.jpg, while its bytes match the source.
        assertEquals("photo_util.jpg", answer.getString("file_name"));
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(answer.getString("path")).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void doCropMakesOneSquarePictureOfAtMost100By100() throws Exception {
        loggedIn();
        // A 300 by 200 picture must come out as 100 by 100, so both the square aspect and the size
        // limit are tested.
        call("doCrop", "{\"cropUriStr\":\"" + Uri.fromFile(picture("avatar.png", 300, 200)) + "\"}");
        List<Intent> crops = new ArrayList<>();
        // Every started intent is drained and the UCropActivity ones are counted, proving that
        // doCrop starts the cropper exactly once.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(UCropActivity.class.getName())) {
                crops.add(i);
            }
        }
        assertEquals(1, crops.size());
        Intent crop = crops.get(0);
        Robolectric.buildActivity(UCropActivity.class, crop).setup();
        // After the cropper activity has run, its result is read back from icon.jpg in the
        // external files directory.
        Bitmap icon = BitmapFactory.decodeFile(new File(game.getExternalFilesDir(null), "icon.jpg").getPath());
        assertEquals(100, icon.getWidth());
        assertEquals(100, icon.getHeight());
    }

    @Test
    public void openSystemShareViewSharesTheFileThroughTheFileProvider() throws Exception {
        loggedIn();
        File image = new File(game.getExternalCacheDir(), "shot.png");
        Files.write(image.toPath(), "png bytes".getBytes(StandardCharsets.UTF_8));
        // image_name carries a full path in the external cache directory, which the share has to
        // turn into a content Uri.
        call("openSystemShareView", "{\"title\":\"My castle\",\"image_name\":\"" + image.getPath() + "\"}");
        // The started intent wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My castle", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading through the content resolver proves that the provider serves the file's bytes.
        try (InputStream in = game.getContentResolver().openInputStream(stream)) {
            assertEquals("png bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void checkRebateFinishShowsOneClaimDialogPerRewardAndAClaimedOneIsNotOfferedAgain() throws Exception {
        loggedIn();
        // The tk of the rebate activity, as getRebateActV2 gives it after an entered game.
        FusionSdkContext.rebate_tk = "act-" + System.nanoTime();
        // Dialogs are counted from here so that ones shown earlier do not matter.
        int before = ShadowDialog.getShownDialogs().size();
        call("checkRebateFinish", "{\"type\":\"1\",\"ext\":\"25\"}");
        await(() -> ShadowDialog.getShownDialogs().size() == before + 2);
        Dialog top = ShadowDialog.getLatestDialog();
        assertEquals("Level 10 reward", ((TextView) top.findViewById(ResourcesUtil.get().getId("dialog_content"))).getText().toString());
        // Clicking get_redBate_btn claims the shown reward through getRebateV2; the test waits for
        // that request to reach the server.
        top.findViewById(ResourcesUtil.get().getId("get_redBate_btn")).performClick();
        await(() -> StandinServer.received("/sdk/app/getRebateV2").size() > 0);

        // The same check again adds only one dialog, Level 20, so the claimed Level 10 is not
        // offered again.
        call("checkRebateFinish", "{\"type\":\"1\",\"ext\":\"25\"}");
        await(() -> ShadowDialog.getShownDialogs().size() == before + 3);
        assertEquals("Level 20 reward", ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.get().getId("dialog_content"))).getText().toString());
        // The newest checkRebateFinish request must carry the current rebate_tk as tk.
        Map<String, String> check = StandinServer.received("/sdk/app/checkRebateFinish").get(StandinServer.received("/sdk/app/checkRebateFinish").size() - 1);
        assertEquals(FusionSdkContext.rebate_tk, check.get("tk"));
    }

    @Test
    public void showRedbateOpensThePanelOfTheRebateActivity() throws Exception {
        // Set before loggedIn so that the session the game opens already carries this rebate
        // activity setting.
        StandinServer.set("rebate_act", "{\"is_vertical_open\":\"1\",\"auto_popup\":\"0\"}");
        loggedIn();
        // After the role is set, the test waits until the SDK has filled rebate_tk.
        FusionTests.role(game, "3", "r9");
        await(() -> FusionSdkContext.rebate_tk != null);
        // Five seconds of looper time run delayed work from the role step before counting, so only
        // show_redbate's dialog adds to the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int before = ShadowDialog.getShownDialogs().size();
        call("show_redbate", null);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        WebView web = ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.get().getId("ln_webview_webview"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&tk=" + FusionSdkContext.rebate_tk));
        String panel = shadowOf(web).getLastLoadedUrl();
        // A link to another host is not loaded in the panel: its URL stays the same, and the game
        // starts an intent with the link as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example.org/x");
        assertEquals(panel, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://elsewhere.example.org/x", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void platformKeysAnswerTheGame() throws Exception {
        loggedIn();
        // setLanguage changes the static FusionSdkContext.language, which tearDown restores;
        // getLanguage then reports ko.
        call("setLanguage", "{\"language\":\"ko\"}");
        call("getLanguage", null);
        assertEquals("valrovan/HwValroVanPlatform/getLanguage/{\"language\":\"ko\"}", last());
        call("is_show_redbate", null);
        assertEquals("valrovan/HwValroVanPlatform/is_show_redbate/{\"is_show_redbate\":\"0\"}", last());
        call("reportEvent", "{\"event_name\":\"level_achieved_30\"}");
        // The event name is looked up in FirebaseAnalytics.events, and the list is printed if the
        // check fails.
        assertTrue(FirebaseAnalytics.events.toString(), FirebaseAnalytics.events.toString().contains("level_achieved_30"));

        // FacebookActivity's result decides the answer: RESULT_OK gives fbShare 1 with onSuccess,
        // and RESULT_CANCELED below gives fbInvitable 0.
        call("fbShare", "{\"url\":\"https://localhost:18443/share/2\"}");
        shadowOf(game).receiveResult(started(FacebookActivity.class), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("valrovan/SdkAgent/fbShare/{\"fbShare\":\"1\",\"fbShareMsg\":\"onSuccess\"}", last());
        call("fbInvitable", "{\"content\":\"Join my guild\"}");
        shadowOf(game).receiveResult(started(FacebookActivity.class), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("valrovan/SdkAgent/fbInvitable/{\"fbInvitable\":\"0\",\"fbInvitableMsg\":\"onCannel\"}", last());
        String[] fbLogin = new String[1];
        // FBTools login is called directly; a RESULT_OK from FacebookActivity must hand a non-null
        // token to onSuccess.
        FBTools.getInstance().login(game, new FBTools.FbLoginCallback() {
            public void onSuccess(String token) { fbLogin[0] = token; }
            public void onCancel() { }
            public void onError(String error, boolean isRetry) { }
        });
        shadowOf(game).receiveResult(started(FacebookActivity.class), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fbLogin[0] != null);

        call("openGoogleGrade", null);
        // openGoogleGrade answers under a different prefix, so only the start of its event is
        // checked.
        assertTrue(last(), last().startsWith("valrovanOversea/GooglePlatform/openGoogleGrade/"));
        call("show_game", null);
        // show_game only has to show some toast; its text is not checked.
        assertTrue(ShadowToast.getLatestToast() != null);
        call("sendGameZoneId", "{\"game_zone_id\":\"12\"}");
        // sendGameZoneId stores the zone in the static ValroVanReportContext.game_zone_id.
        assertEquals("12", ValroVanReportContext.game_zone_id);
    }
}
