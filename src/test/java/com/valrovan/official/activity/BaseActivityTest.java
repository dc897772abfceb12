/*
 * Checks BaseActivity.checkCert, the real-name prompt, after the account layer is started through
 * AccountTestSupport.init. A silent login records the first EVENTS entry; the test then turns
 * isAntiAddiction on and calls checkCert three times with the same user. Declining gives a login
 * failure, an invalid ID is refused with a toast before a valid one repeats the first login
 * success, and the third call shows no new dialog and repeats that success at once.
 */
package com.valrovan.official.activity;

import static com.valrovan.official.AccountTestSupport.EVENTS;
import static com.valrovan.official.AccountTestSupport.init;
import static com.valrovan.official.AccountTestSupport.toast;
import static com.valrovan.official.AccountTestSupport.waitForEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.Api;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void checkCertAsksForTheRealNameOnlyWhenInitSaysSo() throws Exception {
        Activity game = init("en");
        // true is the silent login, so no screen opens and the first event comes straight from the
        // account layer.
        Api.getInstance().valroVanLogin(game, true);
        waitForEvents(1);
        UserBean user = ValroVanContext.currentUser;

        // Turned on after login, so only the explicit checkCert calls below raise the dialog.
        ValroVanContext.initResultBean.isAntiAddiction = true;
        BaseActivity.checkCert(user);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForEvents(2);
        assertEquals("failure -102 The real-name check was not passed", EVENTS.get(1));

        BaseActivity.checkCert(user);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        fill(dialog, "Ann Lee", "12345");
        assertEquals("name or ID card number is not valid", toast());
        fill(dialog, "Ann Lee", "11010519491231002X");
        waitForEvents(3);
        // A valid name and ID end in the same login event as the first: same account, uid and
        // token length.
        assertEquals(EVENTS.get(0), EVENTS.get(2));

        BaseActivity.checkCert(user);
        // The latest dialog is unchanged, so after a passed check no new dialog is shown and
        // success is reported at once.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(EVENTS.get(0), EVENTS.get(3));
    }

    private static void fill(AlertDialog dialog, String name, String idCard) {
        ((EditText) dialog.findViewById(ResourcesUtil.get().getId("ln_ovs_cert_name_edt"))).setText(name);
        ((EditText) dialog.findViewById(ResourcesUtil.get().getId("ln_ovs_cert_idcard_edt"))).setText(idCard);
        // The positive button submits both fields; a short ID such as 12345 only shows a toast and
        // the dialog stays for the next attempt.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
