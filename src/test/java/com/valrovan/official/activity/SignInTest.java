/*
 * Checks sign-in through the outside providers on the old and new login screens. Each test opens a
 * login screen from the game activity made by init, taps a provider, and lets answer play the
 * provider's screen or dialog. It then reads the login events collected in EVENTS. The @After hook
 * sets UserApiClient.talkInstalled back to false, because that flag is static and one test turns
 * it on.
 */
package com.valrovan.official.activity;

import static com.valrovan.official.AccountTestSupport.EVENTS;
import static com.valrovan.official.AccountTestSupport.init;
import static com.valrovan.official.AccountTestSupport.login;
import static com.valrovan.official.AccountTestSupport.next;
import static com.valrovan.official.AccountTestSupport.relogin;
import static com.valrovan.official.AccountTestSupport.tap;
import static com.valrovan.official.AccountTestSupport.tapIcon;
import static com.valrovan.official.AccountTestSupport.view;
import static com.valrovan.sdk.FusionTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kakao.sdk.user.UserApiClient;
import com.valrovan.official.common.ValroVanContext;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void noKakaoTalk() {
        UserApiClient.talkInstalled = false;
    }

    /** Answers the provider's stand-in (a screen whose result the login screen gets, or a dialog) with "Sign in" or "Cancel". */
    private static void answer(Activity screen, String button) throws Exception {
        // Idling first lets the tap's posted work start the provider screen or show its dialog
        // before either is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // With no started activity, the provider answered with an alert dialog. "Cancel" maps to
        // the negative button, and any other label maps to the positive one.
        if (started == null) {
            ShadowAlertDialog.getLatestAlertDialog().getButton("Cancel".equals(button)
                    ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            return;
        }
        // The provider screen is built with the very intent the login screen started, so it sees
        // the same extras.
        Activity provider = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        ArrayList<View> found = new ArrayList<>();
        provider.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        // When the label matches more than one view, the last match in view-tree order is clicked.
        found.get(found.size() - 1).performClick();
        // The provider's result code and data are handed back to the login screen, as the system
        // would do when that screen finishes.
        shadowOf(screen).receiveResult(started, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
    }

    @Test
    public void eachOfTheFourButtonsOnTheNewMainScreenLogsInAnAccountOfItsOwn() throws Exception {
        Activity game = init("en");
        // Each provider gets a fresh new main screen from relogin, and await holds until that
        // screen is finishing before the next provider starts.
        for (String type : new String[]{"google", "facebook", "kakao", "naver"}) {
            OverSeaLoginNewMainActivity main = relogin(game, OverSeaLoginNewMainActivity.class);
            tapIcon(main, type);
            answer(main, "Sign in");
            await(main::isFinishing);
        }
        // Fields 1 and 3 of each login event are kept, then "-digits" is stripped. For example,
        // "login kakao-17 905 true" becomes "kakao-17 true" and then "kakao true".
        String logins = EVENTS.stream().filter(e -> e.startsWith("login ")).map(e -> e.split(" ")[1] + " " + e.split(" ")[3])
                .collect(Collectors.joining(" ")).replaceAll("-\\d+", "");
        assertEquals("google true facebook true kakao true naver true", logins);
        // Field 2 of each login event must differ across all four logins, so no two providers
        // ended in the same account.
        assertEquals(4, EVENTS.stream().filter(e -> e.startsWith("login ")).map(e -> e.split(" ")[2]).distinct().count());
    }

    @Test
    public void kakaoTalkLoginOnTheOldMainScreenEnds() throws Exception {
        // With the Kakao Talk flag set, the regex below accepts exactly one kakao login event and
        // nothing else.
        UserApiClient.talkInstalled = true;
        Activity game = init("ko");
        OverSeaLoginMainActivity main = login(game, OverSeaLoginMainActivity.class);
        tap(main, "rly_other_login_items_kakao");
        answer(main, "Sign in");
        await(() -> !EVENTS.isEmpty());
        assertTrue(EVENTS.toString(), EVENTS.toString().matches("\\[login kakao-\\d+ \\d+ true]"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aCancelledSignInStaysOnTheScreenAndAClosedGateShowsTheNotice() throws Exception {
        Activity game = init("ko");
        OverSeaLoginMainActivity main = login(game, OverSeaLoginMainActivity.class);
        tap(main, "rly_login_main_google");
        answer(main, "Cancel");
        // A second idle lets the toast posted after the cancelled result appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12501: Sign in cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A cancel sends nothing to the game: no failure event and no login.
        assertTrue(EVENTS.isEmpty());

        // With Facebook switched off in the init result, the tap opens ProtocolActivity with
        // login_notice as its text. The null check then shows that no provider screen was started
        // after it.
        ValroVanContext.initResultBean.faceBookOnline = false;
        ValroVanContext.initResultBean.login_notice = "Facebook login is closed for now";
        tap(main, "rly_other_login_items_facebook");
        ProtocolActivity notice = next(ProtocolActivity.class);
        assertEquals("Facebook login is closed for now", ((TextView) view(notice, "ln_ovs_notice_content_txt")).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
