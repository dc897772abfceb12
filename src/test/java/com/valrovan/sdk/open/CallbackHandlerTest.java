/*
 * Checks that CallbackHandler forwards login success, login failure and logout to the game's
 * listeners, and that it hands compat calls to the listener set with setCompatListener.
 * FusionTests.listen appends each delivered event to got as text, and the compat listener appends
 * its key to the same list, so one string shows the order of all deliveries.
 */
package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.common.FusionSdkContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackHandlerTest {

    @Test
    public void gameListenersGetLoginResultsAndCompatCallbacks() throws Exception {
        FusionSdkContext.initContext = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<>();
        FusionTests.listen(got);
        // Before any compat listener is set, compatCallback returns null.
        assertNull(CallbackHandler.compatCallback("valrovan", "SdkAgent", "isRoot", null));
        CallbackHandler.setCompatListener(new CallbackHandler.ValroVanCompatListener() {
            @Override
            public Object callback(String key) {
                got.add(key);
                return "ok";
            }
        });

        CallbackHandler.onLoginSuccess("acc1", "uid1", "tok1");
        CallbackHandler.onLoginFailure(-104, "init failed");
        CallbackHandler.onLogoutSuccess();
        // Idling the main looper delivers the login and logout results before the compat call,
        // which is why they come first in got.
        shadowOf(Looper.getMainLooper()).idle();
        Object ret = CallbackHandler.compatCallback("valrovan", "SdkAgent", "getAndroid_ID", new JSONObject().put("androidId", "a1"));

        assertEquals("ok", ret);
        // The key given to the compat listener joins the three names and the JSON argument with
        // slashes.
        assertEquals("[login acc1 uid1 tok1, failure -104 init failed, logout, valrovan/SdkAgent/getAndroid_ID/{\"androidId\":\"a1\"}]", got.toString());
    }
}
