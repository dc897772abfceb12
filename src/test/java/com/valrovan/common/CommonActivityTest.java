/*
 * Exercises the public methods of CommonActivity that the game's scripts call, each test starting
 * from an activity built by FusionTests.game(). The tests cover device readings, clipboard copy,
 * APK install and restart, the photo permission flow, and foldable detection with the resolution
 * message sent on a configuration change. Results are read back through Robolectric: a sticky
 * broadcast, Settings, the started-intent queue, the last permission request, toasts and the
 * messages UnityPlayer records. Several tests idle the main looper before checking, so that work
 * the activity posts to the main thread has run.
 */
package com.valrovan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.valrovan.photo.PhotoTools;
import com.valrovan.sdk.FusionTests;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The calls that the game's scripts make on the game activity itself. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    @Test
    public void readsTheBatteryBrightnessHardwareAndFreeSpace() throws Exception {
        CommonActivity game = FusionTests.game().get();
        // A level of 150 on a scale of 200 must read as 75, so the value is a percentage, 150 *
        // 100 / 200.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 150).putExtra("scale", 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, game.GetBattteryValue());
        game.SetScreenBrightness(0.4f);
        // Idled before reading, so a brightness change posted to the main thread has been applied;
        // 0.4 must come back exactly.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.4f, game.GetScreenBrightness(), 0f);
        // Manual mode is stored before the value, and the system brightness must read back the
        // stored 120 unchanged.
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        assertEquals(120, game.GetSystemScreenBrightness());
        assertEquals(Build.HARDWARE, game.GetHardwareInfo());
        // Free space is reported in whole mebibytes, integer division by 1024 * 1024, for the data
        // and the external storage directory alike.
        assertEquals(Environment.getDataDirectory().getFreeSpace() / (1024 * 1024), game.GetRomFreeDiskSpace());
        assertEquals(Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024), game.GetSDCardFreeDiskSpace());
    }

    @Test
    public void copiesInstallsAndRestarts() throws Exception {
        CommonActivity game = FusionTests.game().get();
        game.CopyTextToClipboard("GIFT-2024");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // As a device does for an app that targets API 24 or later, a file Uri leaving the app is fatal.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        // The method is hidden, so it is called by reflection; the earlier policy is restored in
        // finally so later tests are unaffected whatever InstallAPK does.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            game.InstallAPK(game.getCacheDir() + "/game-2.0.0.apk");
        } finally {
            StrictMode.setVmPolicy(policy);
        }
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK must be offered as a content Uri from the app's FileProvider under the cache
        // path, with read permission granted so the installer can open it.
        assertEquals("content://com.valrovan.game.fileprovider/cache/game-2.0.0.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        game.RestartAPK();
        // Restart finishes the game activity, starts the app's own package again and kills this
        // process, which Robolectric only records.
        assertTrue(game.isFinishing());
        assertEquals(game.getPackageName(), shadowOf(game).getNextStartedActivity().getPackage());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void takingAPhotoAsksForTheMissingPermissionsThenOpensThePhotoScreen() throws Exception {
        CommonActivity game = FusionTests.game().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] missing = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Only READ is granted, so CheckPermission must return the other two, in the order they
        // were asked.
        assertEquals(Arrays.asList(missing), game.CheckPermission(game, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}));
        game.TakePhoto("takePhoto");
        assertEquals(Arrays.asList(missing), Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));
        // Request code 1 with CAMERA denied shows a toast and starts no photo screen.
        game.onRequestPermissionsResult(1, missing, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限不足", ShadowToast.getTextOfLatestToast());
        game.onRequestPermissionsResult(1, missing, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent photo;
        // Started intents without a component, such as the permission request, are skipped until
        // the photo screen's intent is reached.
        while ((photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getComponent() == null) {
        }
        assertEquals(PhotoTools.class.getName(), photo.getComponent().getClassName());
        // The type passed to TakePhoto is forwarded as the type extra.
        assertEquals("takePhoto", photo.getStringExtra("type"));
    }

    @Test
    public void aFoldableIsToldByItsMakersSignsAndARotationSendsTheResolutionToTheGame() throws Exception {
        ActivityController<CommonActivity> controller = FusionTests.game();
        // The default emulated device is not foldable; setting just the manufacturer and model to
        // a foldable's values changes the answer.
        assertFalse(controller.get().isFoldable(controller.get()));
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-F9560");
        assertTrue(controller.get().isFoldable(controller.get()));

        // Cleared first, so the last entry is the one sent by this configuration change; each
        // entry is object, method, argument.
        UnityPlayer.messages.clear();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = 800;
        landscape.screenHeightDp = 360;
        controller.configurationChange(landscape);
        String[] sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("MainScritp.OnConfigurationChanged", sent[0] + "." + sent[1]);
        // The argument is four comma-separated numbers: two positive values the test does not fix,
        // then the configuration's width 800 and height 360.
        assertTrue(sent[2], sent[2].matches("[1-9]\\d*,[1-9]\\d*,800,360"));
    }
}
