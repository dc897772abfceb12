/*
 * Checks FloatWebViewActivity from start helper to close. A plain activity set as
 * FusionSdkContext.initContext calls the start helper, the intent it starts is used to build the
 * page, and the page's WebView and close button are then driven through Robolectric shadows. The
 * test proves that the given address is loaded, that link handling depends on the host, and that
 * the close button finishes the page.
 */
package com.valrovan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatWebViewActivityTest {

    @Test
    public void showsTheGivenAddressAndClosesOnItsButton() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FusionSdkContext.initContext = game;
        FloatWebViewActivity.start(game, "https://localhost:18443/page?x=1");
        // The started intent is read from the game's shadow and reused, so the page sees the
        // address exactly as start put it in the extras.
        Intent intent = shadowOf(game).getNextStartedActivity();

        FloatWebViewActivity page = Robolectric.buildActivity(FloatWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(ResourcesUtil.get().getId("ln_fusion_webview"));
        assertEquals("https://localhost:18443/page?x=1", shadowOf(web).getLastLoadedUrl());
        // A link on the page's host loads in place, where the bridge answers; another host's opens in the browser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost:18443/next"));
        assertEquals("https://localhost:18443/next", shadowOf(web).getLastLoadedUrl());
        // Returning true for the other host too means the WebView does not load it; the unchanged
        // last URL below confirms that.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example.org/x"));
        assertEquals("https://localhost:18443/next", shadowOf(web).getLastLoadedUrl());
        // The browser intent is started from the page activity, so it is read from the page's
        // shadow rather than the game's.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example.org/x", browser.getDataString());
        page.findViewById(ResourcesUtil.get().getId("layout_fusion_webview_img_close")).performClick();
        assertTrue(page.isFinishing());
    }
}
