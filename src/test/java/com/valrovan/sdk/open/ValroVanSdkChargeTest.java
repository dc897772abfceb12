/*
 * Drives the SDK's charge flow under Robolectric and checks two things: the callbacks the game's
 * listener receives and the requests StandinServer records. Each test starts a fresh game through
 * FusionTests.inited or loggedIn and calls valroVanCharge, mostly through charge(). It then waits
 * with await until the listener has added an event string. Request counts are taken before the
 * call and compared after it, so earlier traffic on the shared server does not affect the result.
 * Server answers are switched with StandinServer.set and the store's outcome with
 * BillingClient.setPaidForTests, and tearDown resets both so no test leaks into the next.
 */
package com.valrovan.sdk.open;

import static com.valrovan.official.AccountTestSupport.tap;
import static com.valrovan.official.AccountTestSupport.view;
import static com.valrovan.sdk.FusionTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.common.CommonActivity;
import com.valrovan.official.activity.PyWebViewActivity;
import com.valrovan.official.thirdpay.payermax.PayermaxWebViewClient;
import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.view.PayCenterDialog;
import com.valrovan.sdk.vo.PayResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandinServer;

/** The game's charges through ValroVanSdk after a login, against the stand-in server and store. */
@RunWith(RobolectricTestRunner.class)
public class ValroVanSdkChargeTest {
    private static final String ORDER = "/sdk/pay/request";
    private static final String NOTIFY = "/sdk/google/notify";
    /**
     * Every key a test here sets, either as "path:field" or as a bare path; tearDown clears each
     * one, so adding a new setting to a test means adding it here too.
     */
    private static final String[] SETTINGS = {"/sdk/app/initialize:pay_notice",
            "/sdk/app/initialize:is_sdk_log", "/sdk/pay/getCashierConfig:is_show_cashier", "/sdk/pay/request:check_pay", NOTIFY};
    /**
     * Each listener callback appends one string, and the tests compare the list's toString, for
     * example "[failed 1 CANCEL]".
     */
    private final List<String> events = new ArrayList<>();
    private CommonActivity game;
    private ValroVanSdk sdk;
    /**
     * Formats results as "paid <amount> <payIdentify>" or "failed <code> <message>", which is the
     * exact text the assertions match.
     */
    private final CallbackHandler.OnChargeListener listener = new CallbackHandler.OnChargeListener() {
        @Override
        public void onSuccess(PayResult result) {
            events.add("paid " + result.getAmount() + " " + result.getPayIdentify());
        }

        @Override
        public void onFailure(int code, String message) {
            events.add("failed " + code + " " + message);
        }
    };

    @After
    public void tearDown() {
        BillingClient.setPaidForTests(false);
        for (String setting : SETTINGS) {
            StandinServer.set(setting, null);
        }
    }

    /** A fresh start of the game, inited. */
    private void inited() throws Exception {
        // The sdk is fetched after game is set because getInstance takes the activity.
        game = FusionTests.inited(events).get();
        sdk = ValroVanSdk.getInstance(game);
    }

    /** A fresh game, inited and logged in as the device's guest (a first silent login). */
    private void loggedIn() throws Exception {
        game = FusionTests.loggedIn(events).get();
        sdk = ValroVanSdk.getInstance(game);
    }

    private void charge() {
        // One fixed order: game order id "cp-1", name "gem pack", amount 600, server "s1", role
        // "Hero", and ext JSON; the first test reads these same values back from the order
        // request.
        sdk.valroVanCharge(game, "cp-1", "gem pack", 600, "s1", "Hero", "10", true, "{\"gift\":1}", listener);
    }

    private static List<Map<String, String>> received(String path) {
        return StandinServer.received(path);
    }

    private static Map<String, String> last(String path) {
        // Returns the most recent body received on the path; with none received, get(-1) throws
        // IndexOutOfBoundsException.
        return received(path).get(received(path).size() - 1);
    }

    @Test
    public void anUnpaidGooglePlayChargeOrdersAtTheServerAndFailsWithTheStoresCode() throws Exception {
        loggedIn();
        // Counts are taken after loggedIn, because starting and logging in already send requests
        // that must not be counted.
        int orders = received(ORDER).size();
        int logs = received("/sdk/android/sdkLog").size();
        charge();
        await(() -> !events.isEmpty());
        // The store is unpaid by default, so the charge ends with code 1 and the store's CANCEL
        // message.
        assertEquals("[failed 1 CANCEL]", events.toString());
        assertEquals(orders + 1, received(ORDER).size());
        Map<String, String> order = last(ORDER);
        assertEquals(Arrays.asList("600", "gem pack", "cp-1", "s1", "Hero", "{\"gift\":1}"), Arrays.asList(order.get("amount"),
                order.get("order_name"), order.get("order_id"), order.get("server"), order.get("role"), order.get("ext")));
        assertEquals("600", last("/sdk/pay/getCashierConfig").get("amount"));
        // No sdkLog entry is sent because is_sdk_log is not switched on in this test.
        assertEquals(logs, received("/sdk/android/sdkLog").size());

        events.clear();
        // An amount of 0 fails at once with "bad amount".
        sdk.valroVanCharge(game, "cp-2", "gem pack", 0, "s1", "Hero", "10", true, "", listener);
        await(() -> !events.isEmpty());
        assertEquals("[failed 1 bad amount]", events.toString());
    }

    @Test
    public void aPayNoticeFromInitIsShownBeforeTheOrderIsSent() throws Exception {
        StandinServer.set("/sdk/app/initialize:pay_notice", "Double gems today");
        loggedIn();
        int orders = received(ORDER).size();
        // This overload adds a pay callback URL, which reaches the server as pay_callback.
        sdk.valroVanCharge(game, "cp-1", "gem pack", 600, "s1", "Hero", "10", true, "", "https://localhost:18443/game/paid", listener);
        FusionNoticeDialogActivity notice = FusionTests.next(FusionNoticeDialogActivity.class);
        assertEquals("Double gems today", ((TextView) view(notice, "ln_fusion_bulletin_content_txt")).getText().toString());
        // While the notice is open no order has been sent; the order only follows the tap on OK.
        assertEquals(orders, received(ORDER).size());
        tap(notice, "ln_fusion_notice_ok_btn");
        await(() -> !events.isEmpty());
        assertEquals(orders + 1, received(ORDER).size());
        assertEquals("https://localhost:18443/game/paid", last(ORDER).get("pay_callback"));
    }

    @Test
    public void aPaidGooglePlayPurchaseIsNotifiedConsumedAndPaysTheGameWithEachStepLogged() throws Exception {
        BillingClient.setPaidForTests(true);
        StandinServer.set("/sdk/app/initialize:is_sdk_log", "1");
        loggedIn();
        // In this overload the "1" argument is sent in the order request as its flag field.
        sdk.valroVanCharge(game, "cp-1", "gem pack", 600, "s1", "Hero", "10", true, "", "1", "", listener);
        await(() -> !events.isEmpty());
        assertEquals("[paid 0 googleplay]", events.toString());
        assertEquals("1", last(ORDER).get("flag"));
        Map<String, String> notify = last(NOTIFY);
        // The product id is built from the amount: 600 gives item_600.
        assertEquals("item_600", notify.get("product_id"));
        // The notify's ext carries the order id, which steps() uses to pick this order's log
        // entries.
        String order = notify.get("ext");
        // CONSUME is awaited on its own because it can be logged after the pay callback; the other
        // steps are then checked with containsAll, in any order.
        await(() -> steps(order).contains("CONSUME code=0,msg="));
        assertTrue(steps(order).toString(), steps(order).containsAll(Arrays.asList("QUERY code=0,msg=", "LAUNCH code=0,msg=",
                "PAY code=0,msg=Purchase Success: 1")));
    }

    /** The pay steps logged for an order. */
    private static List<String> steps(String order) {
        // Keeps only sdkLog bodies whose order_id matches and formats each as "TYPE msg", for
        // example "QUERY code=0,msg=".
        return received("/sdk/android/sdkLog").stream().filter(log -> order.equals(log.get("order_id")))
                .map(log -> log.get("type") + " " + log.get("msg")).collect(Collectors.toList());
    }

    @Test
    public void aNotifyAnsweredRetryLaterIsKeptAndReplayedAtTheNextStart() throws Exception {
        BillingClient.setPaidForTests(true);
        StandinServer.set(NOTIFY, "busy");
        loggedIn();
        int notifies = received(NOTIFY).size();
        charge();
        // Unconfirmed purchases are kept in the "google_order" preferences, keyed by order id.
        PreferencesHelper kept = new PreferencesHelper(game, "google_order");
        await(() -> !kept.getAll().isEmpty());
        // Only one order is kept here, so the first key is that order.
        String order = kept.getAll().keySet().iterator().next();
        assertEquals(order, last(NOTIFY).get("ext"));
        await(() -> !events.isEmpty());
        assertEquals("[failed 1 Pay failed :1]", events.toString());

        StandinServer.set(NOTIFY, null);
        // A fresh start replays the kept order; idleFor advances the main looper by five seconds
        // so that delayed work can run.
        inited();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> kept.getAll().isEmpty());
        // Two notifies in all: the first, answered "busy", and the replay at the next start.
        assertEquals(notifies + 2, received(NOTIFY).size());
        assertEquals(order, last(NOTIFY).get("ext"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void anUnreachableNotifyFailsTheChargeAndTheOwnedPurchaseIsRestoredAtTheNextStart() throws Exception {
        BillingClient.setPaidForTests(true);
        StandinServer.set(NOTIFY, "down");
        loggedIn();
        charge();
        await(() -> !events.isEmpty());
        // Only the -103 prefix is checked, because the message part is not fixed.
        assertTrue(events.toString(), events.get(0).startsWith("failed -103 "));
        String order = last(NOTIFY).get("ext");
        PreferencesHelper kept = new PreferencesHelper(game, "google_order");
        assertTrue(kept.getAll().containsKey(order));

        StandinServer.set(NOTIFY, null);
        // Counted after the failure, so the single extra notify below is the restore at the next
        // start.
        int notifies = received(NOTIFY).size();
        inited();
        await(() -> kept.getAll().isEmpty());
        assertEquals(notifies + 1, received(NOTIFY).size());
        assertEquals(order, last(NOTIFY).get("ext"));
        assertTrue(events.isEmpty());
    }

    private Dialog payCentre() {
        // Waits until the most recent dialog is a PayCenterDialog that is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof PayCenterDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void choose(Dialog centre, String choice) {
        // Ids are looked up by name at runtime. The option is clicked, then the pay button, and
        // the main looper is idled so that posted work runs before the caller checks results.
        centre.findViewById(game.getResources().getIdentifier(choice, "id", game.getPackageName())).performClick();
        centre.findViewById(game.getResources().getIdentifier("btn_pay_center", "id", game.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePayCentreLogsEachEventAndItsChoicePicksGooglePlayOrWebPay() throws Exception {
        StandinServer.set("/sdk/pay/getCashierConfig:is_show_cashier", "1");
        loggedIn();
        int logged = received("/sdk/switchPayment/eventLog").size();
        charge();
        Dialog centre = payCentre();
        // The button shows the amount 600 as "USD 6.0".
        assertEquals("USD 6.0", ((Button) centre.findViewById(game.getResources().getIdentifier("btn_pay_center", "id",
                game.getPackageName()))).getText().toString());
        // The third option takes the Google Play path: is_lnpay is "0", and the unpaid store
        // cancels.
        choose(centre, "rdb_pay_center_third");
        await(() -> !events.isEmpty());
        assertEquals("[failed 1 CANCEL]", events.toString());
        assertEquals("0", last(ORDER).get("is_lnpay"));
        await(() -> received("/sdk/switchPayment/eventLog").size() == logged + 3);
        // The three event logs are sorted because the order in which they arrive is not fixed.
        assertEquals(Arrays.asList("price_click", "sp_click", "sp_popup"), received("/sdk/switchPayment/eventLog")
                .subList(logged, logged + 3).stream().map(log -> log.get("event")).sorted().collect(Collectors.toList()));

        charge();
        Dialog again = payCentre();
        // The quick option opens the web pay page and sends the order with is_lnpay "1".
        choose(again, "rdb_pay_center_quick");
        FusionTests.next(PyWebViewActivity.class);
        assertEquals("1", last(ORDER).get("is_lnpay"));
    }

    @Test
    public void webPayOpensThePageOfItsChannelWithItsScriptAndACancelledPageFailsTheCharge() throws Exception {
        // With check_pay "0", the charge goes straight to web pay without the pay centre.
        StandinServer.set("/sdk/pay/request:check_pay", "0");
        loggedIn();
        charge();
        PyWebViewActivity page = FusionTests.next(PyWebViewActivity.class);
        Map<String, String> link = last("/v5/order/getNewPayLink");
        assertEquals("600", link.get("amount"));
        WebView web = view(page, "ln_ovs_webview_webview");
        // The page address ends with the order_id from the pay link request.
        assertEquals("https://localhost:18443/pay/" + link.get("order_id"), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client instanceof PayermaxWebViewClient);
        // onPageFinished is called by hand because Robolectric loads no pages; the client then
        // loads script text that references page.js.
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("script.src  = 'https://localhost:18443/pay/page.js'"));
        // A page result of -10 reaches the game as -102 "Payment cancelled".
        page.payCallback(-10);
        await(() -> !events.isEmpty());
        assertEquals("[failed -102 Payment cancelled]", events.toString());
    }
}
