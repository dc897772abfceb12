package com.valrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.activity.SplashActivity;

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
        StandinServer.start();
        say("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ln-CompatApplication")) {
            say("  " + item.msg);
        }
        say("  AppsFlyer events: " + AppsFlyerLib.events);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Dialog protocol = ShadowDialog.getLatestDialog();
        if (protocol != null && protocol.isShowing()) {
            show("Protocol screen", protocol.getWindow().getDecorView());
            click(protocol.getWindow().getDecorView(), "Agree");
        }
        show("Launch screen", splash.getWindow().getDecorView());
        Intent game = null;
        for (int i = 0; i < 50 && game == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
            game = shadowOf(splash).getNextStartedActivity();
        }
        if (game == null) {
            say("Launch screen answers: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            return;
        }
        say("Launch screen opens " + game.getComponent().getClassName() + (splash.isFinishing() ? " and finishes" : ""));
        Activity gameActivity = Robolectric.buildActivity(
                Class.forName(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup().get();
        show("Game activity", gameActivity.getWindow().getDecorView());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void say(String line) {
        System.out.println(line);
    }

    /** Prints what a screen shows: texts, buttons, images and web pages that are visible. */
    static void show(String title, View root) {
        say("== " + title);
        print(root, "  ");
    }

    static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            say(indent + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            say(indent + "[image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]");
        } else if (view instanceof WebView) {
            say(indent + "[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Clicks the visible button showing the given text. */
    static void click(View root, String text) {
        View button = find(root, text);
        say("-> tap \"" + text + "\"");
        button.performClick();
        idle();
    }

    static View find(View view, String text) {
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
