/*
 * Verifies that LNDeviceInfoSDK writes its device and screen lines to the log only while logging
 * is switched on. ShadowLog is cleared first, so the count and the positions checked below see
 * only this test's entries. The same two lifecycle calls then run twice, once with logging off and
 * once with it on.
 */
package com.valrovan.sdk.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LNDeviceInfoSDKTest {

    @Test
    public void logsDeviceAndScreenFactsOnlyWhileLogIsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
        LNDeviceInfoSDK.setLogOn(false);
        LNDeviceInfoSDK.onApplicationCreate(RuntimeEnvironment.getApplication());
        LNDeviceInfoSDK.onActivityCreate(activity);
        // With logging off, neither lifecycle call leaves any entry under the SDK's tag.
        assertEquals(0, ShadowLog.getLogsForTag("LNDeviceInfoSDK").size());

        LNDeviceInfoSDK.setLogOn(true);
        LNDeviceInfoSDK.onApplicationCreate(RuntimeEnvironment.getApplication());
        LNDeviceInfoSDK.onActivityCreate(activity);
        // Entries are read by position: the first holds the device model and the second holds the
        // screen text.
        assertTrue(ShadowLog.getLogsForTag("LNDeviceInfoSDK").get(0).msg.contains(Build.MODEL));
        assertTrue(ShadowLog.getLogsForTag("LNDeviceInfoSDK").get(1).msg.contains("screen: "));
    }
}
