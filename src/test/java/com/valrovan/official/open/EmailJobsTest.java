/*
 * Covers the email flows, namely registering, logging in by code, resetting a forgotten password
 * and binding a guest, on both the old and new screens. sendCode taps a send button, expects the
 * sent toast, and reads the code that EmailPaths holds for the email and type. The flows here use
 * type "1" for code login, "2" for register, "3" for reset and "4" for bind. Login results come
 * through EVENTS as in the other account tests, and relogin adds a logout between logins.
 */
package com.valrovan.official.open;

import static com.valrovan.official.AccountTestSupport.EVENTS;
import static com.valrovan.official.AccountTestSupport.init;
import static com.valrovan.official.AccountTestSupport.login;
import static com.valrovan.official.AccountTestSupport.next;
import static com.valrovan.official.AccountTestSupport.relogin;
import static com.valrovan.official.AccountTestSupport.tap;
import static com.valrovan.official.AccountTestSupport.tapIcon;
import static com.valrovan.official.AccountTestSupport.toast;
import static com.valrovan.official.AccountTestSupport.type;
import static com.valrovan.official.AccountTestSupport.view;
import static com.valrovan.official.AccountTestSupport.waitForEvents;
import static com.valrovan.sdk.FusionTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.EmailBindActivity;
import com.valrovan.official.activity.EmailBindNewActivity;
import com.valrovan.official.activity.OverSeaEmailRegisterActivity;
import com.valrovan.official.activity.OverSeaEmailRegisterNewActivity;
import com.valrovan.official.activity.OverSeaForgetPswActivity;
import com.valrovan.official.activity.OverSeaForgetPswNewActivity;
import com.valrovan.official.activity.OverSeaLoginMainActivity;
import com.valrovan.official.activity.OverSeaLoginNewMainActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeNewActivity;
import com.valrovan.official.activity.OverSeaValrovanLoginActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.platform.HwValroVanPlatform;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.EmailPaths;
import server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class EmailJobsTest {

    /** Taps the screen's send button and returns the code that the stand-in then holds for the email and type. */
    private static String sendCode(Activity screen, String button, String email, String type) throws Exception {
        // Clearing toasts first makes toast() read the one this tap shows, not an older one.
        ShadowToast.reset();
        tap(screen, button);
        assertEquals("The code has been sent", toast());
        return EmailPaths.code(email, type);
    }

    /** A device of its own (the app keeps the id it made at start), so that its guest account is new. */
    private static void onDevice(String androidId) {
        // Changing ANDROID_ID alone is not enough: clearing the "deviceId" preferences makes the
        // app build its id again from the new value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        RuntimeEnvironment.getApplication().getSharedPreferences("deviceId", 0).edit().clear().commit();
    }

    @Test
    public void newScreensRegisterByEmailThenResetTheForgottenPasswordAndLogInWithIt() throws Exception {
        Activity game = init("en");
        OverSeaLoginNewMainActivity main = login(game, OverSeaLoginNewMainActivity.class);
        // The first tap switches the main screen to email mode, and the second opens email
        // registration.
        tap(main, "ln_ovs_tv_change_email_login");
        tap(main, "ln_ovs_tv_email_register");
        OverSeaEmailRegisterNewActivity register = next(OverSeaEmailRegisterNewActivity.class);
        type(register, "ln_ovs_et_email", "a@b.co");
        // The email is typed before sendCode, because the code is looked up per email.
        type(register, "ln_ovs_et_email_code", sendCode(register, "ln_ovs_btn_get_code", "a@b.co", "2"));
        type(register, "ln_ovs_et_email_psw", "first1");
        tap(register, "ln_ovs_btn_email_register");
        waitForEvents(1);
        assertTrue(EVENTS.get(0).matches("login a@b.co \\d+ true"));
        assertTrue(register.isFinishing() && main.isFinishing());

        main = relogin(game, OverSeaLoginNewMainActivity.class);
        tap(main, "ln_ovs_tv_email_login_forget_psw");
        OverSeaForgetPswNewActivity forget = next(OverSeaForgetPswNewActivity.class);
        // With the email empty, the send tap is refused locally with a toast.
        tap(forget, "ln_ovs_btn_get_code");
        assertEquals("Please enter an email", toast());
        type(forget, "ln_ovs_et_email", "a@b.co");
        type(forget, "ln_ovs_et_code", sendCode(forget, "ln_ovs_btn_get_code", "a@b.co", "3"));
        type(forget, "ln_ovs_et_psw", "second2");
        type(forget, "ln_ovs_et_psw_confirm", "second2");
        tap(forget, "ln_ovs_btn_submit");
        // The reset logs the same account in; event 2 is identical to event 0.
        waitForEvents(3);
        assertEquals(EVENTS.get(0), EVENTS.get(2));
        assertTrue(forget.isFinishing() && main.isFinishing());

        main = relogin(game, OverSeaLoginNewMainActivity.class);
        type(main, "ln_ovs_et_account", "a@b.co");
        type(main, "ln_ovs_et_account_psw", "first1");
        tap(main, "ln_ovs_btn_account_login");
        // After the reset, the old password is refused with code 1002.
        assertEquals("wrong password-1002", toast());
        type(main, "ln_ovs_et_account_psw", "second2");
        tap(main, "ln_ovs_btn_account_login");
        waitForEvents(5);
        assertEquals(EVENTS.get(0), EVENTS.get(4));
    }

    @Test
    public void newMainScreenSendsOneCodeAMinuteAndLogsInWithTheLiveOne() throws Exception {
        Activity game = init("en");
        OverSeaLoginNewMainActivity main = login(game, OverSeaLoginNewMainActivity.class);
        tap(main, "ln_ovs_tv_change_email_login");
        type(main, "ln_ovs_et_email", "c@d.co");
        String stale = sendCode(main, "ln_ovs_btn_get_code", "c@d.co", "1");
        Button button = view(main, "ln_ovs_btn_get_code");
        // await holds until the countdown has disabled the button, which then reads "60s".
        await(() -> !button.isEnabled());
        assertEquals("60s", button.getText().toString());
        tap(main, "ln_ovs_btn_get_code");
        assertEquals("A code was sent already, please check your mail", toast());
        // The second tap during the countdown is refused locally, so the server saw one send for
        // this email.
        assertEquals(1, StandinServer.received("/V5/email/send").stream().filter(f -> "c@d.co".equals(f.get("email"))).count());
        // Sixty seconds of looper time end the countdown and restore the "Get code" label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled() && "Get code".contentEquals(button.getText()));

        String live = sendCode(main, "ln_ovs_btn_get_code", "c@d.co", "1");
        // Once a newer code is sent, the older one is refused and only the latest works.
        type(main, "ln_ovs_et_email_code", stale);
        tap(main, "ln_ovs_btn_email_login");
        assertEquals("the verification code is wrong or has expired", toast());
        type(main, "ln_ovs_et_email_code", live);
        tap(main, "ln_ovs_btn_email_login");
        waitForEvents(1);
        assertTrue(EVENTS.get(0).matches("login c@d.co \\d+ true"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void oldAccountScreenLogsInByEmailCode() throws Exception {
        Activity game = init("ko");
        // is_mail is set to "1" before the old login screen opens, and this test then taps its
        // email buttons.
        ValroVanContext.is_mail = "1";
        tap(login(game, OverSeaLoginMainActivity.class), "rly_other_login_items_valrovan");
        OverSeaValrovanLoginActivity login = next(OverSeaValrovanLoginActivity.class);
        tap(login, "ln_ovs_email_login_btn");
        type(login, "ln_ovs_login_email_edt", "e@f.co");
        type(login, "ln_ovs_login_email_code_edt", sendCode(login, "ln_ovs_send_email_code_btn", "e@f.co", "1"));
        tap(login, "ln_ovs_email_login_submit_btn");
        waitForEvents(1);
        assertTrue(EVENTS.get(0).matches("login e@f.co \\d+ true"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void oldScreensRegisterByEmailThenResetTheForgottenPassword() throws Exception {
        Activity game = init("ko");
        ValroVanContext.is_mail = "1";
        tap(login(game, OverSeaLoginMainActivity.class), "rly_other_login_items_valrovan");
        tap(next(OverSeaValrovanLoginActivity.class), "ln_ovs_email_register_btn");
        OverSeaEmailRegisterActivity register = next(OverSeaEmailRegisterActivity.class);
        type(register, "ln_ovs_email_register_edt", "g@h.co");
        type(register, "ln_ovs_login_email_register_code_edt", sendCode(register, "ln_ovs_send_email_register_code_btn", "g@h.co", "2"));
        type(register, "ln_ovs_email_register_psw_edt", "first1");
        // As with account registration, the agreement box must be ticked before submitting.
        tap(register, "ln_ovs_email_register_protocal_chk");
        tap(register, "ln_ovs_email_register_submit_btn");
        waitForEvents(1);
        assertTrue(EVENTS.get(0).matches("login g@h.co \\d+ true"));
        assertTrue(register.isFinishing());

        tap(relogin(game, OverSeaLoginMainActivity.class), "rly_other_login_items_valrovan");
        OverSeaValrovanLoginActivity login = next(OverSeaValrovanLoginActivity.class);
        tap(login, "ln_ovs_email_forget_psw_btn");
        OverSeaForgetPswActivity forget = next(OverSeaForgetPswActivity.class);
        type(forget, "ln_ovs_forget_psw_edt", "g@h.co");
        type(forget, "ln_ovs_forget_psw_code_edt", sendCode(forget, "ln_ovs_forget_psw_code_btn", "g@h.co", "3"));
        type(forget, "ln_ovs_forget_new_psw_edt", "second2");
        tap(forget, "ln_ovs_forget_psw_submit_btn");
        waitForEvents(3);
        assertEquals(EVENTS.get(0), EVENTS.get(2));
        // A successful reset finishes both the reset screen and the old login screen.
        assertTrue(forget.isFinishing() && login.isFinishing());
    }

    @Test
    public void aGuestBindsAnEmailOnTheNewScreenAndTheGameSeesItBound() throws Exception {
        // A device id of its own gives this test a guest with no email bound yet.
        onDevice("email-bind-new");
        Activity game = init("en");
        ValroVanContext.initResultBean.isEmail = true;
        OverSeaLoginNewMainActivity main = login(game, OverSeaLoginNewMainActivity.class);
        tapIcon(main, "guest");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        EmailBindNewActivity bind = next(EmailBindNewActivity.class);
        HwValroVanPlatform platform = new HwValroVanPlatform();
        // isBindEmail reports "0" before binding and "1" afterwards.
        assertEquals("0", platform.invokeMethod(game, "isBindEmail", ""));
        type(bind, "ln_ovs_edt_bind_email", "k@l.co");
        type(bind, "ln_ovs_edt_bind_email_code", sendCode(bind, "ln_ovs_btn_bind_email_code", "k@l.co", "4"));
        // Binding completes the guest's login and then opens the save notice.
        tap(bind, "ln_ovs_btn_bind_email");
        waitForEvents(1);
        assertTrue(EVENTS.get(0).matches("login guest\\d+ \\d+ true"));
        next(OverSeaSaveNoticeNewActivity.class);
        assertEquals("1", platform.invokeMethod(game, "isBindEmail", ""));

        // The next auto-login, after four seconds, logs the same user in and opens no bind screen,
        // because the email is now bound.
        login(game, AutoLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitForEvents(2);
        assertEquals(EVENTS.get(0), EVENTS.get(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1", platform.invokeMethod(game, "isBindEmail", ""));
    }

    @Test
    public void anOldAutoLoginOfAnUnboundUserAsksForAnEmailFirst() throws Exception {
        onDevice("email-bind-old");
        Activity game = init("ko");
        // The first guest login goes through directly, and isEmail is switched on only afterwards.
        Api.getInstance().valroVanLogin(game, true);
        waitForEvents(1);
        ValroVanContext.initResultBean.isEmail = true;
        login(game, AutoLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The bind screen is started from the application after the auto-login delay, so the test
        // waits until a start appears.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        EmailBindActivity bind = next(EmailBindActivity.class);
        type(bind, "ln_ovs_edt_bind_email", "m@n.co");
        type(bind, "ln_ovs_edt_bind_email_code", sendCode(bind, "ln_ovs_btn_bind_email_code", "m@n.co", "4"));
        tap(bind, "ln_ovs_btn_bind_email");
        waitForEvents(2);
        assertEquals(EVENTS.get(0), EVENTS.get(1));
        assertTrue(bind.isFinishing());
        // Binding ends the pending login with the same event and sets is_bind_email to "1".
        assertEquals("1", ValroVanContext.is_bind_email);
    }
}
