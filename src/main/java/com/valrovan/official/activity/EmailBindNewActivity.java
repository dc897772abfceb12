/*
 * Runs the same bind flow as EmailBindActivity, through the shared start helper, with only the
 * layout name and the save-account notice screen replaced.
 */
package com.valrovan.official.activity;

import android.app.Activity;

import com.valrovan.official.vo.UserBean;

/**
 * The bind screen of the new screens: its own layout and save-account notice.
 */
public class EmailBindNewActivity extends EmailBindActivity {

    /**
     * Hides the parent's startBind, so the intent targets this class.
     */
    public static void startBind(Activity activity, UserBean user, boolean fromAutoLogin, boolean isGuest) {
        start(activity, EmailBindNewActivity.class, user, fromAutoLogin, isGuest);
    }

    @Override
    protected String layoutName() {
        return "ln_ovs_bind_email_new";
    }

    @Override
    protected void showSaveNotice(UserBean user, boolean isAutoLogin) {
        OverSeaSaveNoticeNewActivity.showSaveAccountNotice(this, user.getAccount(), user.getPassword(),
                user.getUnion_uid(), user.getLogin_token(), isAutoLogin);
    }
}
