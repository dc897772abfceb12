/*
 * Robolectric tests that drive the trace-check SDK in a real Activity. Entries added with
 * addTraceInfo are kept per TraceType. A floating ball appended to the content view opens a dialog
 * that lists one type's entries, with tabs indexed by TraceType ordinal, and the tapped entry can
 * be copied to the clipboard. Each test calls init first, because the Config decides whether
 * entries are kept and the ball appears. tearDown then resets the static state.
 */
package com.valrovan.sdk.tracecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrovan.sdk.tracecheck.bean.Config;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LNTraceCheckSDKTest {

    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        // destroy and clearing sEntries reset the SDK's static state. Without the clear, the
        // second test would find the first test's entries in its list.
        LNTraceCheckSDK.destroy();
        LNTraceCheckSDK.sEntries.clear();
    }

    private void init(boolean collect) {
        LNTraceCheckSDK.init(new Config.Builder().with(activity).isOversea(true)
                .isCollectionEnabled(collect).logDebug(true).build());
    }

    private int id(String name) {
        return TraceResultDialog.res(activity, name, "id");
    }

    /**
     * The ball is the newest child of the content view. Idling the main looper runs the work
     * posted by the click before the latest dialog is read.
     */
    private ListView openList() {
        LNTraceCheckSDK.showFloatBallView(activity);
        content.getChildAt(content.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(id("ln_tracecheck_lv"));
    }

    @Test
    public void ballListsEachTypesEntriesAndCopiesTheTappedOne() {
        init(true);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "init", "game init");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG, "login", "af login");
        ListView list = openList();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("init"));

        ((ViewGroup) dialog.findViewById(id("ln_tracecheck_tab_layout"))).getChildAt(TraceType.AF_LOG.ordinal()).performClick();
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG, "purchase", "af purchase");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the purchase entry, the second AF_LOG one, so the copy button puts its
        // text on the clipboard.
        list.performItemClick(null, 1, 1);
        dialog.findViewById(id("ln_tracecheck_ll_copy")).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("af purchase"));

        int withBall = content.getChildCount();
        // destroy both dismisses the open dialog and takes the ball out, leaving the content view
        // one child short.
        LNTraceCheckSDK.destroy();
        assertFalse(dialog.isShowing());
        assertEquals(withBall - 1, content.getChildCount());
    }

    @Test
    public void nothingIsKeptOrShownWhileCollectionIsOff() {
        init(false);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "init", "game init");
        int before = content.getChildCount();
        LNTraceCheckSDK.showFloatBallView(activity);
        assertEquals(before, content.getChildCount());

        // Turning collection on afterwards still lists nothing: the entry added while it was off
        // was dropped, not held back.
        init(true);
        assertEquals(0, openList().getAdapter().getCount());
    }
}
