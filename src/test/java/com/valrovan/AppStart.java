/*
 * Walks the app through its start as one Robolectric test that prints rather than asserts. It
 * starts StandinServer, prints what the application logged at creation, launches SplashActivity
 * from a launcher intent, agrees to the protocol dialog if one shows, and waits for the splash to
 * either start another activity or show a toast. A started activity is built from its intent and
 * passed to game, which registers listeners, calls init and then login on ValroVanSdk, and prints
 * the recorded callbacks and any screens started in between. Each wait pairs Thread.sleep with
 * idling the main looper, so work posted to the main thread from elsewhere gets run.
 */
package com.valrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.activity.SplashActivity;
import com.valrovan.sdk.oknet.OkHttpAsyncTaskTest;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StandinServer;

/**
 * The start (README, "Start"): runs the app in Robolectric as a user would, printing each screen.
 * Selected by name; surefire's default patterns leave it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started first so the server is up before any activity below is launched.
        StandinServer.start();
        say("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Robolectric creates the application before the test method runs, so whatever it logged
        // under this tag is already here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ln-CompatApplication")) {
            say("  " + item.msg);
        }
        say("  AppsFlyer events: " + AppsFlyerLib.events);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, post-create, resume and visible, so the splash's first
        // screen and any dialog exist by the time get() returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // getLatestDialog is null if no dialog was ever shown, and it still returns a dialog that
        // was dismissed, hence both checks.
        Dialog protocol = ShadowDialog.getLatestDialog();
        if (protocol != null && protocol.isShowing()) {
            show("Protocol screen", protocol.getWindow().getDecorView());
            // click idles the looper after the tap, so what the tap posts has run before the
            // launch screen is printed.
            click(protocol.getWindow().getDecorView(), "Agree");
        }
        show("Launch screen", splash.getWindow().getDecorView());
        Intent game = null;
        // Polls up to 50 times, 100 ms apart (about 5 s), and stops as soon as the splash has
        // started an activity or any toast has appeared.
        for (int i = 0; i < 50 && game == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
            game = shadowOf(splash).getNextStartedActivity();
        }
        // game is still null either because a toast appeared or because the wait ran out.
        if (game == null) {
            say("Launch screen answers: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            return;
        }
        say("Launch screen opens " + game.getComponent().getClassName() + (splash.isFinishing() ? " and finishes" : ""));
        // The intent names its target only by class name, so the class is loaded by name and built
        // with that same intent, extras included.
        Activity gameActivity = Robolectric.buildActivity(
                Class.forName(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup().get();
        show("Game activity", gameActivity.getWindow().getDecorView());
        game(gameActivity);
    }

    /** What a game's scripts do first: the listeners, init, then login, printing each callback and screen. */
    static void game(Activity activity) throws Exception {
        // Called before any SDK call, so whatever it sets up on the activity is in place for init
        // and login.
        OkHttpAsyncTaskTest.onWifi(activity);
        // Every listener below only appends a line here; printCallbacks prints and then clears it,
        // so each print shows just what arrived since the previous one.
        final List<String> callbacks = new ArrayList<>();
        CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                callbacks.add("onLoginSuccess(" + account + ", " + unionUid + ", " + loginToken + ")");
            }

            @Override
            public void onLoginFailure(int code, String message) {
                callbacks.add("onLoginFailure(" + code + ", " + message + ")");
            }

            @Override
            public void onLogout() {
                callbacks.add("onLogout()");
            }
        });
        // Records each key the compat listener receives; ArrayList.add returns true, so the
        // conditional yields null either way and the lambda returns null.
        CallbackHandler.setCompatListener(key -> callbacks.add("compat " + key) ? null : null);
        ValroVanSdk sdk = ValroVanSdk.getInstance(activity);
        say("-> valroVanInit");
        sdk.valroVanInit(activity, new AppInfo(), new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                callbacks.add("onInit: onSuccess()");
            }

            @Override
            public void onFailure(int code, String message) {
                callbacks.add("onInit: onFailure(" + code + ", " + message + ")");
            }
        });
        // Waits up to 100 rounds of 100 ms for an init callback; success and failure both start
        // with onInit, so either one ends the wait.
        for (int i = 0; i < 100 && callbacks.stream().noneMatch(c -> c.startsWith("onInit")); i++) {
            Thread.sleep(100);
            idle();
        }
        // Half a second more and one more idle let anything posted right after the init callback
        // be recorded too.
        Thread.sleep(500);
        idle();
        printCallbacks(callbacks);
        showStarted(activity);
        say("-> valroVanLogin");
        sdk.valroVanLogin(activity);
        // Login gets one idle and no sleep, so only what login has done on the main thread by then
        // is printed next.
        idle();
        printCallbacks(callbacks);
        showStarted(activity);
    }

    static void printCallbacks(List<String> callbacks) {
        for (String callback : callbacks) {
            say("Game callback: " + callback);
        }
        callbacks.clear();
    }

    /** Opens and prints each screen that the SDK has started since the last call. */
    static void showStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each is handled once and the
        // loop ends when none remain.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // An intent without a component is printed as a permission request when it carries the
            // platform's requested-names extra, otherwise as is.
            if (next.getComponent() == null) {
                String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                say(asked != null ? "Permission request: " + String.join(", ", asked) : "Started " + next);
                continue;
            }
            try {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            } catch (ClassNotFoundException e) {
                say("Started " + next);
            }
        }
    }

    static void idle() {
        // Robolectric's main looper does not run posted work until it is idled; this runs
        // everything queued so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void say(String line) {
        System.out.println(line);
    }

    /** Prints what a screen shows: texts, fields, buttons, images and web pages that are visible. */
    static void show(String title, View root) {
        say("== " + title);
        print(root, "  ");
    }

    static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // EditText extends TextView, so it must be tested first; a field prints its hint and, if
        // any, the typed text.
        if (view instanceof EditText) {
            CharSequence typed = ((EditText) view).getText();
            say(indent + "[field " + ((EditText) view).getHint() + "]" + (typed.length() > 0 ? " " + typed : ""));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            say(indent + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // An ImageView prints its drawable's intrinsic size, e.g. [image 96x96]; one without a
            // drawable prints nothing.
            say(indent + "[image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]");
        } else if (view instanceof WebView) {
            // Robolectric does not render page content, so only the last URL loaded is printed.
            say(indent + "[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof ViewGroup) {
            // Only containers recurse, and children keep the same indent, so the output is one
            // flat list in depth-first order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Clicks the visible button showing the given text. */
    static void click(View root, String text) {
        // If no visible TextView shows exactly this text, find returns null and performClick
        // throws.
        View button = find(root, text);
        say("-> tap \"" + text + "\"");
        button.performClick();
        idle();
    }

    static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches as well as a plain String; the
        // first match in depth-first order wins.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
