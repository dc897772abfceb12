/*
 * Robolectric test of NicePermissionUtils against a manifest that declares four permissions. It
 * checks that only those registered as dangerous and not yet granted are requested. The system
 * answer is fed back through handleRequestPermissionsResult, which reports granted and denied
 * lists to the PermissionCallBack, or success alone when nothing needed asking. A refusal also
 * opens a tip dialog whose settings button leads to the app's details screen. One singleton runs
 * three request rounds in order, and destroy is called last.
 */
package com.valrovan.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.valrovan.sdk.common.FusionSdkContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NicePermissionUtilsTest {

    /**
     * Registers the permission in the shadow package manager with a dangerous protection level, so
     * it counts as a runtime permission. INTERNET gets no such entry.
     */
    private static void runtimePermission(ShadowPackageManager pm, String name) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        pm.addPermissionInfo(info);
    }

    @Test
    public void asksForTheManifestsMissingRuntimePermissionsAndExplainsTheRefusedOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FusionSdkContext.initContext = activity;
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo app = pm.getInternalMutablePackageInfo(activity.getPackageName());
        app.requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS};
        runtimePermission(pm, Manifest.permission.CAMERA);
        runtimePermission(pm, Manifest.permission.READ_MEDIA_IMAGES);
        runtimePermission(pm, Manifest.permission.POST_NOTIFICATIONS);
        // Granting POST_NOTIFICATIONS up front leaves 4 declared, minus INTERNET (not runtime),
        // minus POST_NOTIFICATIONS (already held). That gives the two permissions asserted in the
        // request below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        final List<String> got = new ArrayList<>();
        NicePermissionUtils.PermissionCallBack callBack = new NicePermissionUtils.PermissionCallBack() {
            @Override
            public void granted(ArrayList<String> grantedList) {
                got.add("granted " + grantedList);
            }

            @Override
            public void success() {
                got.add("success");
            }

            @Override
            public void denied(ArrayList<String> deniedList) {
                got.add("denied " + deniedList);
            }
        };

        NicePermissionUtils.getInstance().init(activity, false, true);
        NicePermissionUtils.getInstance().requestDefaultPermissions(activity, callBack);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);

        // Results pair with the request by position: CAMERA granted, READ_MEDIA_IMAGES refused.
        // The callback then gets granted before denied, and no success.
        NicePermissionUtils.getInstance().handleRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("[granted [android.permission.CAMERA], denied [android.permission.READ_MEDIA_IMAGES]]", got.toString());
        Dialog tip = ShadowDialog.getLatestDialog();
        ResourcesUtil res = ResourcesUtil.get(activity);
        String text = ((TextView) tip.findViewById(res.getId("tv_per_content"))).getText().toString();
        assertTrue(text, text.contains("READ_MEDIA_IMAGES"));
        // The tip names the refused permission, and its settings button starts
        // ACTION_APPLICATION_DETAILS_SETTINGS for this app.
        tip.findViewById(res.getId("btn_per_setting")).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A cancelled request answers with empty arrays: what was asked counts as refused.
        got.clear();
        // Both permissions are asked again, because the grant reported above was never applied to
        // the shadow application. The first round's requestCode is reused for the answer.
        NicePermissionUtils.getInstance().requestDefaultPermissions(activity, callBack);
        NicePermissionUtils.getInstance().handleRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals("[denied [android.permission.CAMERA, android.permission.READ_MEDIA_IMAGES]]", got.toString());

        // Everything granted now: nothing is asked and the answer is at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        got.clear();
        NicePermissionUtils.getInstance().requestDefaultPermissions(activity, callBack);
        // With every runtime permission held, success is the only call, with no granted or denied
        // list.
        assertEquals("[success]", got.toString());
        NicePermissionUtils.getInstance().destroy();
    }
}
