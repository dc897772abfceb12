/*
 * Checks that AndroidUtil.getUniqueID makes a 32-character id and stores it Base64-encoded under
 * ln4_uuid_key in the deviceId preferences, and that it returns an id already stored there instead
 * of making a new one.
 */
package com.valrovan.official.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

    @Test
    public void uniqueIdIsKeptInPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        String id = AndroidUtil.getUniqueID(context);
        assertEquals(32, id.length());
        assertEquals(Base64Coder.encodeString(id), new PreferencesHelper(context, "deviceId").getString("ln4_uuid_key", ""));

        // Overwriting the stored value shows that the next call reads the preferences first and
        // decodes what it finds.
        new PreferencesHelper(context, "deviceId").setString("ln4_uuid_key", Base64Coder.encodeString("stored-id"));
        assertEquals("stored-id", AndroidUtil.getUniqueID(context));
    }
}
