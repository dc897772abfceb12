/*
 * Drives ValroVanSdk.setRoleData through FusionTests.role after FusionTests.loggedIn has
 * initialised the game's CommonActivity and logged it in. It then checks what reaches
 * StandinServer, the analytics libraries' recorded events, the logs and the dialogs. Time moves
 * forward with play, which idles the main looper for the given seconds, while await polls for
 * background work. StandinServer settings turn on picture popups, the rebate activity, the red dot
 * and the refund notice per test. tearDown clears each setting and stops OnlineTimeTask so that
 * neither carries into the next test.
 */
package com.valrovan.sdk.open;

import static com.valrovan.sdk.FusionTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvivex.lnreportovs.common.ValroVanReportContext;
import com.tiktok.TikTokBusinessSdk;
import com.valrovan.common.CommonActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.RebateManager;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.view.RebateFloatView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.StandinServer;

/** ValroVanSdk.setRoleData from the game's activity after a login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RoleDataTest {
    /**
     * Server settings that a test may turn on; tearDown resets each one to null.
     */
    private static final String[] SETTINGS = {"pic_popup", "rebate_act", "red_dot", "refund_popup"};
    /**
     * Filled by FusionTests.loggedIn with text for each game callback; the logout test waits on
     * it.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<CommonActivity> controller;
    private CommonActivity game;
    private ValroVanSdk sdk;

    @After
    public void tearDown() {
        for (String setting : SETTINGS) {
            StandinServer.set(setting, null);
        }
        OnlineTimeTask.exit();
    }

    /** The game inits and logs in (a guest, silently); returns the account. */
    private String loggedIn() throws Exception {
        controller = FusionTests.loggedIn(events);
        game = controller.get();
        sdk = ValroVanSdk.getInstance(game);
        return ValroVanContext.currentUser.getAccount();
    }

    private static void play(long seconds) {
        // Idling the main looper for a duration runs the Handler tasks due within it, which is how
        // timed reports and popups are reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The forms posted to the path whose field has the value, oldest first. */
    private static List<Map<String, String>> sent(String path, String field, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> form : StandinServer.received(path)) {
            if (value.equals(form.get(field))) {
                found.add(form);
            }
        }
        return found;
    }

    private static int count(List<String> events, String name) {
        int n = 0;
        // Counts entries that contain name as a substring, scanning a snapshot array of the list.
        for (String event : events.toArray(new String[0])) {
            n += event.contains(name) ? 1 : 0;
        }
        return n;
    }

    private static int supplements() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingByV8")) {
            // Counts BillingByV8 log entries whose message is exactly supplement, to see whether
            // the billing supplement ran.
            n += "supplement".equals(item.msg) ? 1 : 0;
        }
        return n;
    }

    private static Dialog showing() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static <V extends View> V view(Dialog dialog, String id) {
        return dialog.findViewById(ResourcesUtil.get().getId(id));
    }

    @Test
    public void aCreatedThenEnteredRoleReachesBothServersAndTheReportsAndOnlyTheEnteredOneStartsItsJobs() throws Exception {
        loggedIn();
        // Counts are taken before the role call because these static event lists keep entries from
        // earlier tests.
        int[] created = {count(FirebaseAnalytics.events, "creat_role"), count(AppEventsLogger.events, "creat_role"), count(AppsFlyerLib.events, "creat_role"),
                count(TikTokBusinessSdk.events, "CREATE_ROLE")};
        int supplements = supplements();
        // Type 1 for r1 is expected to post to both role paths, log one creation event in each of
        // the four libraries, and not run the supplement.
        FusionTests.role(game, "1", "r1");
        await(() -> sent("/sdk/role/collect", "roleid", "r1").size() == 1 && sent("/V5/role/collect", "roleid", "r1").size() == 1);
        assertEquals(created[0] + 1, count(FirebaseAnalytics.events, "creat_role"));
        assertEquals(created[1] + 1, count(AppEventsLogger.events, "creat_role"));
        assertEquals(created[2] + 1, count(AppsFlyerLib.events, "creat_role"));
        assertEquals(created[3] + 1, count(TikTokBusinessSdk.events, "CREATE_ROLE"));
        assertEquals(supplements, supplements());

        // Type 3 for the same role posts to both paths again and fills the report context's role.
        // Creation counts stay the same, the supplement runs once, and the push popup and rebate
        // queries go out for r1.
        FusionTests.role(game, "3", "r1");
        await(() -> sent("/sdk/role/collect", "roleid", "r1").size() == 2 && sent("/V5/role/collect", "roleid", "r1").size() == 2);
        Map<String, String> fusion = sent("/sdk/role/collect", "roleid", "r1").get(1);
        // The expected values type 3, server s1, name Hero r1, level 12 and sword 1500 are what
        // FusionTests.role is expected to pass in.
        assertEquals("3 s1 Hero r1 12 1500", fusion.get("type") + " " + fusion.get("server_id") + " " + fusion.get("rolename") + " " + fusion.get("level") + " " + fusion.get("sword"));
        assertEquals(ValroVanContext.currentUser.getUnion_uid(), sent("/V5/role/collect", "roleid", "r1").get(1).get("union_uid"));
        assertEquals("r1 1500 " + FusionSdkContext.curUserId, ValroVanReportContext.roleInfoJSONObj.getString("role_id") + " "
                + ValroVanReportContext.roleInfoJSONObj.get("power") + " " + ValroVanReportContext.roleInfoJSONObj.getString("ln_uid"));
        assertEquals(created[0] + 1, count(FirebaseAnalytics.events, "creat_role"));
        assertEquals(supplements + 1, supplements());
        await(() -> sent("/sdk/popup/sdkPushPopup", "role_id", "r1").size() == 1 && sent("/sdk/app/getRebateActV2", "role_id", "r1").size() == 1);
        assertEquals("Hero r1", sent("/sdk/app/getRebateActV2", "role_id", "r1").get(0).get("role_name"));

        // The report module's online report, every two minutes, carries the entered role.
        play(120);
        // Scans every posted report form for an sdk_online event whose text names the role.
        await(() -> {
            for (Map<String, String> form : StandinServer.received("/sdk/event/report")) {
                if (form.get("events").contains("sdk_online") && form.get("events").contains("Hero r1")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theOnlineTimeIsReportedWhileTheGameIsInFrontUntilLogoutAndItsReplyCanAskForTheRefundNotice() throws Exception {
        String account = loggedIn();
        FusionTests.role(game, "3", "r2");
        await(() -> sent("/V5/role/collect", "roleid", "r2").size() == 1);
        // Setting refund_popup to this account makes the online reply ask for the refund notice.
        StandinServer.set("refund_popup", account);
        // Foreground time trace: 100 s, then 600 s paused and stopped, then 199 s resumed gives
        // 299 counted seconds and no report. One more second reaches 300, and a report with
        // seconds 300 is sent, so background time is not counted.
        play(100);
        controller.pause().stop();
        play(600);
        controller.start().resume();
        play(199);
        FusionTests.await(() -> true);
        assertEquals(0, sent("/sdk/user/online", "roleid", "r2").size());
        play(1);
        await(() -> sent("/sdk/user/online", "roleid", "r2").size() == 1);
        Map<String, String> online = sent("/sdk/user/online", "roleid", "r2").get(0);
        assertEquals("300 s1 valrovan", online.get("seconds") + " " + online.get("server_id") + " " + online.get("channel"));
        // The online reply's request shows the refund dialog, checked by its title.
        Dialog notice = showing();
        assertEquals("Refund notice", ((TextView) view(notice, "ln_fusion_notice_title_txt")).getText().toString());

        sdk.valroVanLogout(game);
        await(() -> events.contains("logout"));
        // After logout, 900 more seconds bring no second online report.
        play(900);
        FusionTests.await(() -> true);
        assertEquals(1, sent("/sdk/user/online", "roleid", "r2").size());
    }

    @Test
    public void thePicturePopupsShowOneByOneAtTheirTimesAndEachChoiceIsRecorded() throws Exception {
        // A nanoTime prefix makes the rule ids unique to this run, so records left by earlier
        // tests are filtered out by prefix.
        String rule = "rule-" + System.nanoTime() + "-";
        String pic = "\"pic_url_h\":\"https://localhost:18443/pic/a.png\",\"pic_url_v\":\"https://localhost:18443/pic/b.png\"";
        // Three popups: a and b at node 0 with close types 1 and 2, and c at node 30 with close
        // type 0, jumping enabled and a URL.
        StandinServer.set("pic_popup", "[{\"push_node\":\"0\"," + pic + ",\"push_close_type\":\"1\",\"rule_id\":\"" + rule + "a\",\"is_jump\":\"0\"},"
                + "{\"push_node\":\"0\"," + pic + ",\"push_close_type\":\"2\",\"rule_id\":\"" + rule + "b\",\"is_jump\":\"0\"},"
                + "{\"push_node\":\"30\"," + pic + ",\"push_close_type\":\"0\",\"rule_id\":\"" + rule + "c\",\"is_jump\":\"1\",\"url\":\"https://localhost:18443/event\"}]");
        loggedIn();
        FusionTests.role(game, "3", "r3");
        Dialog first = showing();
        // Waits until the picture has loaded into the image view and the dialog is still showing.
        await(() -> ((ImageView) view(first, "img_picpopup_pic")).getDrawable() instanceof BitmapDrawable && first.isShowing());
        CheckBox notToday = view(first, "checkbox_picpopup_pic");
        assertEquals("Don't show again today", notToday.getText().toString());
        notToday.setChecked(true);
        // Closing the first popup brings up the second at once.
        view(first, "img_picpopup_close").performClick();
        Dialog second = showing();
        assertFalse(first.isShowing());
        assertEquals("Don't show again for this event", ((CheckBox) view(second, "checkbox_picpopup_pic")).getText().toString());
        view(second, "img_picpopup_close").performClick();
        // Popup c, at push_node 30, has not appeared after 10 seconds but shows once 30 seconds
        // have passed in all.
        play(10);
        assertSame(second, ShadowDialog.getLatestDialog());
        play(20);
        Dialog third = showing();
        // Close type 0 hides the checkbox, while types 1 and 2 show their own texts.
        assertEquals(View.GONE, view(third, "checkbox_picpopup_pic").getVisibility());
        // Tapping a picture with is_jump 1 starts an activity that views its url.
        view(third, "img_picpopup_pic").performClick();
        assertEquals("https://localhost:18443/event", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        view(third, "img_picpopup_close").performClick();

        await(() -> StandinServer.received("/sdk/popup/recordBehavior").size() >= 6
                && sent("/sdk/popup/recordBehavior", "rule_id", rule + "c").size() == 2);
        List<String> recorded = new ArrayList<>();
        for (Map<String, String> form : StandinServer.received("/sdk/popup/recordBehavior")) {
            if (form.get("rule_id").startsWith(rule)) {
                recorded.add(form.get("rule_id").substring(rule.length()) + form.get("type"));
            }
        }
        recorded.sort(null);
        // Sorting makes the check about the set of suffix-and-type pairs, not the order in which
        // they were posted.
        assertEquals("[a1, a4, b3, b4, c0, c4]", recorded.toString());
    }

    @Test
    public void anOpenRebateActivityShowsItsBallWhichOpensItsPanelShowsTheRedDotAndSnapsToAnEdge() throws Exception {
        // A rebate activity with vertical opening, an automatic popup and three float icon URLs.
        StandinServer.set("rebate_act", "{\"is_vertical_open\":\"1\",\"auto_popup\":\"1\",\"floatIcon\":{\"full\":\"https://localhost:18443/pic/full.png\","
                + "\"leftSide\":\"https://localhost:18443/pic/left.png\",\"rightSide\":\"https://localhost:18443/pic/right.png\"}}");
        String account = loggedIn();
        FusionTests.role(game, "3", "r4");
        // rebate_tk is set once the rebate query has been answered.
        await(() -> FusionSdkContext.rebate_tk != null);
        play(5);
        RebateFloatView ball = RebateManager.getInstance().getReBateFloatView();
        assertTrue(ball.isAttachedToWindow());
        assertEquals(View.VISIBLE, ball.getVisibility());
        ImageView icon = ball.findViewById(ResourcesUtil.get().getId("img_float"));
        await(() -> icon.getDrawable() instanceof BitmapDrawable);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        // The ball starts at the left edge.
        assertEquals(0, at.x);

        // auto_popup opens the panel at once; a tap opens it again.
        Dialog panel = showing();
        String url = shadowOf((WebView) view(panel, "ln_webview_webview")).getLastLoadedUrl();
        // The panel URL begins with floatUrl and carries the init access token as fac and the
        // rebate token as tk.
        assertTrue(url, url.startsWith(ValroVanContext.floatUrl) && url.contains("&fac=" + FusionSdkContext.initResult.getAccessToken() + "&tk=" + FusionSdkContext.rebate_tk));
        panel.dismiss();
        ball.performClick();
        assertNotNull(view(showing(), "ln_webview_webview"));
        ShadowDialog.getLatestDialog().dismiss();

        TextView dot = ball.findViewById(ResourcesUtil.get().getId("redbate_red_tips"));
        assertEquals(View.GONE, dot.getVisibility());
        StandinServer.set("red_dot", account);
        // After 300 seconds the dot shows while red_dot names this account, and it hides 300
        // seconds after the setting is cleared.
        play(300);
        await(() -> dot.getVisibility() == View.VISIBLE);
        StandinServer.set("red_dot", null);
        play(300);
        await(() -> dot.getVisibility() == View.GONE);

        // Drag trace: touch down at x 10 on the ball's row, move to 70% of the screen width and 40
        // px lower, and lift there. The ball is expected to snap to the right edge at x = screen −
        // width and to keep the 40 px move in y.
        int screen = AndroidUtil.getScreenPixWidth(game);
        int y0 = at.y;
        int y = AndroidUtil.getStatusBarHeight(game) + y0 + 10;
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, screen * 0.7f, y + 40, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, screen * 0.7f, y + 40, 0));
        assertEquals(screen - ball.getWidth(), at.x);
        assertEquals(y0 + 40, at.y);
    }
}
