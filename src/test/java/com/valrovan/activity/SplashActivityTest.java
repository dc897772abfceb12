/*
 * Drives SplashActivity, launched from a launcher intent, through its protocol dialog. Agreeing
 * leads to the image splash and then to CommonActivity, the dialog returns only when a newer
 * protocol version is saved, and declining ends the process. Helpers find views by resource name,
 * in the latest dialog or in the activity, and tap them followed by a looper idle. Agreement is
 * remembered between launches within a test, so each test's assertions depend on the order of its
 * own launches.
 */
package com.valrovan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valrovan.common.CommonActivity;
import com.valrovan.sdk.logic.ProtocolManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.management.ManagementFactory;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Ids are resolved by name against the app's package at run time; given a dialog, the view is
     * looked up only in that dialog.
     */
    static View view(Activity activity, Dialog dialog, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return dialog != null ? dialog.findViewById(id) : activity.findViewById(id);
    }

    static void click(Activity activity, String name) {
        // The latest dialog is used whether or not it is still showing, so once a dialog has been
        // seen, taps go to it rather than the activity.
        view(activity, ShadowDialog.getLatestDialog(), name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the splash ends in: the game activity it starts, or the toast it shows instead. */
    static String awaitJump(Activity splash) throws InterruptedException {
        // Up to 50 rounds of 100 ms; a started activity wins over a toast found in the same round,
        // and null means neither came in about 5 s.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            if (ShadowToast.getLatestToast() != null) {
                return ShadowToast.getTextOfLatestToast();
            }
        }
        return null;
    }

    @Test
    public void agreeingShowsTheImageSplashThenJumpsToTheGameActivity() throws Exception {
        SplashActivity splash = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(splash, "ln_fusion_protocal_agree");
        ImageView image = (ImageView) view(splash, null, "ln_fusion_splash_img");
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(image.getDrawable() != null);
        // Right after agreeing nothing has been started yet: the image splash comes first and the
        // jump only later.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(CommonActivity.class.getName(), awaitJump(splash));
    }

    @Test
    public void protocolIsShownAgainOnlyForAVersionNotYetAgreedTo() throws Exception {
        SplashActivity splash = launch();
        click(splash, "ln_fusion_protocal_agree");
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        // After one agreement a relaunch shows no new dialog, so the count of shown dialogs stays
        // the same.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        String url = "https://localhost:18443/protocol?v=2";
        // Saving remote version 2 with its own URL puts the agreed version behind, so the next
        // launch must show the protocol again, loading that URL.
        ProtocolManager.getInstance().saveRemoteVersion(splash, "2", url);
        splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(url, shadowOf((WebView) view(splash, dialog, "ln_fusion_webview")).getLastLoadedUrl());
        click(splash, "ln_fusion_protocal_agree");
        launch();
        // No new dialog shows, so the latest dialog is still the one just agreed to, now
        // dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Declining calls System.exit(0), which would end this JVM, so that path runs in a child JVM
     * (the nested class below, which surefire itself skips) and the child's end is checked here.
     */
    @Test
    public void decliningEndsTheApp() throws Exception {
        List<String> cmd = new ArrayList<>();
        // Same java binary, JVM flags and class path as this JVM, so the child runs Robolectric as
        // here, with JUnitCore running only Decline.
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"),
                JUnitCore.class.getName(), Decline.class.getName()));
        Process child = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // stderr is merged in and readAllBytes reads until the child closes its output, so this
        // returns only once the child is ending.
        String out = new String(child.getInputStream().readAllBytes());
        // The output is the failure message, and it is checked too: the child must print declining
        // and must never reach the failing line.
        assertEquals(out, 0, child.waitFor());
        assertTrue(out, out.contains("declining") && !out.contains("still running"));
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Decline {
        @Test
        public void decline() {
            SplashActivity splash = launch();
            System.out.println("declining");
            click(splash, "ln_fusion_protocal_cancel");
            // Reached only if the cancel tap did not end the process; the failure makes the
            // child's JUnitCore exit non-zero.
            fail("still running");
        }
    }
}
