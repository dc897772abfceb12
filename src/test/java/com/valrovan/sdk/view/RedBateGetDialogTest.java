/*
 * Robolectric test of claiming a rebate through RedBateGetDialog against StandinServer. The get
 * button posts tk and type to /sdk/app/getRebateV2. When that succeeds, the dialog hides the get
 * button, shows the know button and replaces the content with the "got" text. A second dialog
 * claiming the same tk is refused with a toast. disRedBateDialogs dismisses the dialogs registered
 * through redBateGetDialogList.
 */
package com.valrovan.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class RedBateGetDialogTest {

    @Test
    public void claimPostsItsTkOnceAndASecondClaimIsRefused() {
        Activity activity = FusionTests.initedActivity();
        ResourcesUtil res = ResourcesUtil.get(activity);
        // nanoTime keeps tk unique per run, so the server has not seen it before. A reused tk
        // would make even the first claim fail.
        String tk = "tk-" + System.nanoTime();
        int style = res.getStyle("MyDialogStyle");
        assertTrue(style != 0);
        RedBateGetDialog first = new RedBateGetDialog(activity, "Level 10 reward", null, tk, "1", style);
        first.show();
        RedBateGetDialog.redBateGetDialogList(first);
        TextView content = (TextView) first.findViewById(res.getId("dialog_content"));
        View get = first.findViewById(res.getId("get_redBate_btn"));
        View know = first.findViewById(res.getId("get_redBate_know_btn"));
        assertEquals("Level 10 reward", content.getText().toString());
        assertEquals(View.GONE, know.getVisibility());

        get.performClick();
        // The claim finishes asynchronously, so the test polls until the know button appears.
        FusionTests.await(() -> know.getVisibility() == View.VISIBLE);
        List<Map<String, String>> claims = StandinServer.received("/sdk/app/getRebateV2");
        assertEquals(tk, claims.get(claims.size() - 1).get("tk"));
        assertEquals("1", claims.get(claims.size() - 1).get("type"));
        assertEquals(activity.getString(res.getString("ln_fusion_redbate_got")), content.getText().toString());
        assertEquals(View.GONE, get.getVisibility());

        RedBateGetDialog again = new RedBateGetDialog(activity, "Level 10 reward", null, tk, "1", style);
        again.show();
        View againGet = again.findViewById(res.getId("get_redBate_btn"));
        againGet.performClick();
        // The button is disabled as soon as it is tapped and enabled again once the refusal
        // arrives.
        assertFalse(againGet.isEnabled());
        FusionTests.await(() -> againGet.isEnabled());
        assertEquals("already claimed", ShadowToast.getTextOfLatestToast());

        // Only first was registered through redBateGetDialogList, so it is the dialog checked
        // after the dismissal.
        RedBateGetDialog.disRedBateDialogs();
        assertFalse(first.isShowing());
    }
}
