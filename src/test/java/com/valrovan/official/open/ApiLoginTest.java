/*
 * Runs Api's login, logout, role and exit entry points end to end through the old and new login
 * screens. The tests show that init("en") leads to the new main screen and init("ko") to the old
 * one. The login and relogin helpers call into Api and hand back the screen that opens, while tap,
 * type and view reach views by resource name. Outcomes land in EVENTS as strings of the form
 * "login <account> <uid> <flag>", "logout" or "failure <code> <message>". Requests are read back
 * from StandinServer.received by path.
 */
package com.valrovan.official.open;

import static com.valrovan.official.AccountTestSupport.EVENTS;
import static com.valrovan.official.AccountTestSupport.init;
import static com.valrovan.official.AccountTestSupport.login;
import static com.valrovan.official.AccountTestSupport.next;
import static com.valrovan.official.AccountTestSupport.register;
import static com.valrovan.official.AccountTestSupport.relogin;
import static com.valrovan.official.AccountTestSupport.tap;
import static com.valrovan.official.AccountTestSupport.tapIcon;
import static com.valrovan.official.AccountTestSupport.toast;
import static com.valrovan.official.AccountTestSupport.type;
import static com.valrovan.official.AccountTestSupport.view;
import static com.valrovan.official.AccountTestSupport.waitForEvents;
import static com.valrovan.sdk.FusionTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.EmailBindNewActivity;
import com.valrovan.official.activity.OverSeaAccountRegisterActivity;
import com.valrovan.official.activity.OverSeaAccountRegisterNewActivity;
import com.valrovan.official.activity.OverSeaLoginMainActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeActivity;
import com.valrovan.official.activity.OverSeaValrovanLoginActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.GameRoleBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.valrovan.official.activity.OverSeaLoginNewMainActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class ApiLoginTest {

    @Test
    public void loginWithNoUserOpensTheMainScreenAndBackCancels() throws Exception {
        Activity game = init("en");
        OverSeaLoginNewMainActivity main = login(game, OverSeaLoginNewMainActivity.class);
        // Pressing back on the main screen with no user ends the login as a single failure with
        // -102.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals("[failure -102 login cancel.]", EVENTS.toString());
    }

    @Test
    public void registerThenWrongAndRightPasswordThenLogoutAndGuest() throws Exception {
        Activity game = init("en");
        OverSeaLoginNewMainActivity main = login(game, OverSeaLoginNewMainActivity.class);
        // The first event is the login of the new account, and both the register and main screens
        // finish.
        OverSeaAccountRegisterNewActivity register = register(main, "player1", "secret1");
        waitForEvents(1);
        assertTrue(EVENTS.get(0).matches("login player1 \\d+ true"));
        assertTrue(register.isFinishing() && main.isFinishing());

        main = relogin(game, OverSeaLoginNewMainActivity.class);
        assertEquals("player1", ((TextView) view(main, "ln_ovs_et_account")).getText().toString());
        // A wrong password toasts the server message with its code appended.
        type(main, "ln_ovs_et_account_psw", "secret2");
        tap(main, "ln_ovs_btn_account_login");
        assertEquals("wrong password-1002", toast());
        type(main, "ln_ovs_et_account_psw", "secret1");
        tap(main, "ln_ovs_btn_account_login");
        // Three events are needed because relogin logs out first, putting "logout" at index 1. The
        // second login, at index 2, is identical to the first, with the same uid.
        waitForEvents(3);
        assertEquals(EVENTS.get(0), EVENTS.get(2));

        main = relogin(game, OverSeaLoginNewMainActivity.class);
        // The guest icon logs in a new guest account, after which the new save notice screen
        // opens.
        tapIcon(main, "guest");
        waitForEvents(5);
        assertTrue(EVENTS.get(4).matches("login guest\\d+ \\d+ true"));
        next(OverSeaSaveNoticeNewActivity.class);
        // Index 3 is the logout that relogin added before the guest login.
        assertEquals("logout", EVENTS.get(3));
    }

    @Test
    public void oldScreensRegisterAfterAFailedLoginThenLogInAgain() throws Exception {
        Activity game = init("ko");
        OverSeaLoginMainActivity main = login(game, OverSeaLoginMainActivity.class);
        tap(main, "rly_other_login_items_valrovan");
        OverSeaValrovanLoginActivity login = next(OverSeaValrovanLoginActivity.class);
        type(login, "ln_ovs_login_account_edt", "player2");
        type(login, "ln_ovs_login_account_psw_edt", "secret2");
        tap(login, "ln_ovs_account_login_submit_btn");
        // On the old screens, an unknown account toasts the message with no code appended.
        assertEquals("account does not exist", toast());
        tap(login, "ln_ovs_go_to_register");
        OverSeaAccountRegisterActivity register = next(OverSeaAccountRegisterActivity.class);
        type(register, "ln_ovs_account_register_edt", "player2");
        type(register, "ln_ovs_account_register_psw_edt", "secret2");
        tap(register, "ln_ovs_account_register_submit_btn");
        // The first submit is refused until the agreement box is ticked.
        assertEquals("Please agree to the user agreement first", ShadowToast.getTextOfLatestToast());
        tap(register, "ln_ovs_account_register_protocal_chk");
        tap(register, "ln_ovs_account_register_submit_btn");
        waitForEvents(1);
        assertTrue(EVENTS.get(0).matches("login player2 \\d+ true"));
        // A successful registration finishes all three old screens at once.
        assertTrue(main.isFinishing() && login.isFinishing() && register.isFinishing());

        tap(relogin(game, OverSeaLoginMainActivity.class), "rly_other_login_items_valrovan");
        login = next(OverSeaValrovanLoginActivity.class);
        assertEquals("player2", ((TextView) view(login, "ln_ovs_login_account_edt")).getText().toString());
        type(login, "ln_ovs_login_account_psw_edt", "secret2");
        tap(login, "ln_ovs_account_login_submit_btn");
        waitForEvents(3);
        // Only the uid field is compared across the first and second login of player2.
        assertEquals(EVENTS.get(0).split(" ")[2], EVENTS.get(2).split(" ")[2]);
    }

    @Test
    public void guestLoginsShowTheSaveNoticeOnce() throws Exception {
        Activity game = init("ko");
        // With no user yet, this call logs a guest straight in and opens no activity at all.
        Api.getInstance().valroVanLogin(game, true);
        waitForEvents(1);
        assertTrue(EVENTS.get(0).matches("login guest\\d+ \\d+ true"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // After logout, login opens the old main screen, and its quick button logs the same guest
        // back in; only this second login shows the save notice.
        Api.getInstance().valroVanLogout(game);
        Api.getInstance().valroVanLogin(game, true);
        tap(next(OverSeaLoginMainActivity.class), "rly_login_main_quick");
        waitForEvents(3);
        assertEquals(EVENTS.get(0), EVENTS.get(2));
        OverSeaSaveNoticeActivity notice = next(OverSeaSaveNoticeActivity.class);
        // The notice shows the guest's account name, which is field 1 of the login event.
        assertEquals(EVENTS.get(0).split(" ")[1], ((TextView) view(notice, "ln_ovs_save_notice_account_txt")).getText().toString());
        tap(notice, "ln_ovs_save_notice_btn");
        assertTrue(notice.isFinishing());
        // The save button finishes the notice and toasts "Saved to the album".
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());

        tap(relogin(game, OverSeaLoginMainActivity.class), "rly_login_main_quick");
        waitForEvents(5);
        // The third login opens nothing, so the notice appears only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailedFirstGuestLoginReachesTheGameAsAFailure() throws Exception {
        Activity game = init("en");
        // An invalid access token makes the first guest login fail, and the game gets failure 2
        // with the server's message.
        ValroVanContext.initResultBean.access_token = "expired";
        Api.getInstance().valroVanLogin(game, true);
        waitForEvents(1);
        assertEquals("[failure 2 invalid access token]", EVENTS.toString());
    }

    @Test
    public void whenInitAsksForAnEmailTheBindScreenEndsTheLogin() throws Exception {
        Activity game = init("en");
        // With isEmail set, the guest login opens the bind screen before any event is sent.
        ValroVanContext.initResultBean.isEmail = true;
        OverSeaLoginNewMainActivity main = login(game, OverSeaLoginNewMainActivity.class);
        tapIcon(main, "guest");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        EmailBindNewActivity bind = next(EmailBindNewActivity.class);
        assertTrue(EVENTS.isEmpty());
        // Backing out of the bind screen still completes the login: the guest event arrives, both
        // screens finish, and the save notice follows.
        tap(bind, "ln_ovs_rl_back");
        assertTrue(EVENTS.get(0).matches("login guest\\d+ \\d+ true"));
        assertTrue(bind.isFinishing() && main.isFinishing());
        next(OverSeaSaveNoticeNewActivity.class);
    }

    @Test
    public void theLastUserLogsInByItselfOrThroughTheAutoLoginScreen() throws Exception {
        Activity game = init("en");
        Api.getInstance().valroVanLogin(game, true);
        waitForEvents(1);
        // With login_sec 0, valroVanLogin(game, false) logs the last user straight back in, giving
        // the same event.
        ValroVanContext.initResultBean.login_sec = 0;
        Api.getInstance().valroVanLogin(game, false);
        waitForEvents(2);
        assertEquals(EVENTS.get(0), EVENTS.get(1));

        // With login_sec 3, the auto-login screen shows the account first. Four seconds of looper
        // time later it logs that user in and finishes.
        ValroVanContext.initResultBean.login_sec = 3;
        AutoLoginActivity auto = login(game, AutoLoginActivity.class);
        assertEquals("Account: " + EVENTS.get(0).split(" ")[1], ((TextView) view(auto, "ln_ovs_auto_login_account_txt")).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitForEvents(3);
        assertEquals(EVENTS.get(0), EVENTS.get(2));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void afterLogoutARememberedUserLogsInByTokenUnlessAnotherIsTyped() throws Exception {
        Activity game = init("en");
        OverSeaLoginNewMainActivity main = login(game, OverSeaLoginNewMainActivity.class);
        // Ticking remember password before the guest login makes relogin fill the account field
        // and a six-dot mask.
        tap(main, "ln_ovs_cb_remember_psw");
        tapIcon(main, "guest");
        waitForEvents(1);
        next(OverSeaSaveNoticeNewActivity.class);
        String guest = EVENTS.get(0).split(" ")[1];
        main = relogin(game, OverSeaLoginNewMainActivity.class);
        assertEquals(guest + " ······", ((TextView) view(main, "ln_ovs_et_account")).getText() + " "
                + ((TextView) view(main, "ln_ovs_et_account_psw")).getText());
        tap(main, "ln_ovs_btn_account_login");
        waitForEvents(3);
        assertEquals(EVENTS.get(0), EVENTS.get(2));
        // Exactly one autologin request carried this guest's account, so the masked login went by
        // the stored token.
        assertEquals(1, StandinServer.received("/v5/user/autologin").stream().filter(f -> guest.equals(f.get("account"))).count());

        main = relogin(game, OverSeaLoginNewMainActivity.class);
        // Typing a different account switches back to a password login, which the server refuses
        // with code 1001.
        type(main, "ln_ovs_et_account", "nobody1");
        type(main, "ln_ovs_et_account_psw", "secret1");
        tap(main, "ln_ovs_btn_account_login");
        assertEquals("account does not exist-1001", toast());
    }

    @Test
    public void initNoticesComeBeforeLogin() throws Exception {
        Activity game = init("en");
        // With is_login false, login first shows the notice dialog with login_notice. OK then ends
        // the login with -102 and a fixed message rather than the notice text.
        ValroVanContext.initResultBean.is_login = false;
        ValroVanContext.initResultBean.login_notice = "Closed for maintenance";
        FusionNoticeDialogActivity notice = login(game, FusionNoticeDialogActivity.class);
        assertEquals("Closed for maintenance", ((TextView) view(notice, "ln_fusion_bulletin_content_txt")).getText().toString());
        tap(notice, "ln_fusion_notice_ok_btn");
        assertEquals("[failure -102 Login is closed for now]", EVENTS.toString());

        ValroVanContext.initResultBean.is_login = true;
        // With is_login true, closing the same dialog goes on to the new main screen.
        tap(login(game, FusionNoticeDialogActivity.class), "ln_fusion_bulletin_ibtn_close");
        next(OverSeaLoginNewMainActivity.class);
    }

    @Test
    public void exitRoleDataAndLifecycle() throws Exception {
        Activity game = init("en");
        Api.getInstance().valroVanLogin(game, true);
        waitForEvents(1);
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("r42");
        role.setRolename("Hero");
        role.setServer_id("s1");
        // The role is posted to /V5/role/collect with a capital V, unlike the /v5 paths. Its
        // union_uid must equal field 2 of the guest's login event.
        Api.getInstance().setRoleData(game, role);
        await(() -> StandinServer.received("/V5/role/collect").stream().anyMatch(f -> "r42".equals(f.get("roleid"))));
        Map<String, String> sent = StandinServer.received("/V5/role/collect").stream().filter(f -> "r42".equals(f.get("roleid"))).findFirst().get();
        assertEquals(EVENTS.get(0).split(" ")[2] + " Hero s1", sent.get("union_uid") + " " + sent.get("rolename") + " " + sent.get("server_id"));

        // These lifecycle calls are only required to run through without throwing.
        Api api = Api.getInstance();
        api.onCreate(game);
        api.onStart(game);
        api.onResume(game);
        api.onPause(game);
        api.onStop(game);
        api.onRestart(game);
        api.onNewIntent(new Intent());
        api.onActivityResult(1, Activity.RESULT_CANCELED, null);
        api.onDestroy(game);
        final List<String> exits = new ArrayList<>();
        // Only onGameExit is expected; onChannelExit must not be called.
        api.ValroVanExit(game, new CallbackHelper.OnExitListener() {
            @Override
            public void onGameExit() {
                exits.add("game");
            }

            @Override
            public void onChannelExit() {
                exits.add("channel");
            }
        });
        assertEquals("[game]", exits.toString());
    }
}
