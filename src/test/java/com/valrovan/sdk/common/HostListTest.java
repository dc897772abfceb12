/*
 * Checks that host lists and config lookups come from the app settings that ConfigWrapper.init
 * loads, so init runs before any HostList call. Both the sdk and the official HostList classes
 * give the same local URL. A key from a second asset file can be read, and a missing key gives
 * back the caller's default.
 */
package com.valrovan.sdk.common;

import static org.junit.Assert.assertEquals;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostListTest {

    @Test
    public void hostsComeFromTheAppSettings() {
        ConfigWrapper.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("https://localhost:18443", HostList.getDefault().get(0).url);
        assertEquals("https://localhost:18443", HostList.getProtocolHost().get(0).url);
        assertEquals("https://localhost:18443", com.valrovan.official.common.HostList.getDefault().get(0).url);
        // the second asset file is loaded too
        assertEquals("20261216", ConfigWrapper.getInstance().get("ln_ver_package_date", ""));
        // A missing key returns the supplied default, not null or an empty string.
        assertEquals("none", ConfigWrapper.getInstance().get("no_such_key", "none"));
    }
}
