/*
 * Checks that RefundNoticeDialogManger fetches the refund warning from StandinServer and shows it
 * in a dialog, and that it runs the given close callback only when the dialog's OK button is
 * pressed. The request count is taken before the call, so the later assertion holds however many
 * earlier tests used the same path.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class RefundNoticeDialogMangerTest {

    @Test
    public void showsTheServersWarningUntilItsButtonIsPressed() {
        Activity activity = FusionTests.initedActivity();
        int before = StandinServer.received("/sdk/popup/refundWarnPopup").size();
        // A one-element array lets the lambda set a flag that the test can read afterwards.
        final boolean[] closed = {false};
        RefundNoticeDialogManger.getInstance().refundWarnNotice(activity, () -> closed[0] = true);
        // The dialog appears only after the server replies, so the test polls ShadowDialog for a
        // dialog that is showing.
        FusionTests.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ResourcesUtil res = ResourcesUtil.get(activity);
        String content = ((TextView) dialog.findViewById(res.getId("ln_fusion_notice_content_txt"))).getText().toString();
        // The server's text names app 1001. Passing content as the message shows the actual text
        // if the check fails.
        assertTrue(content, content.contains("app 1001"));
        assertEquals(before + 1, StandinServer.received("/sdk/popup/refundWarnPopup").size());
        assertFalse(closed[0]);
        dialog.findViewById(res.getId("ln_fusion_notice_ok_btn")).performClick();
        // Pressing OK both dismisses the dialog and fires the callback.
        assertFalse(dialog.isShowing());
        assertTrue(closed[0]);
    }
}
