/*
 * Shows a one-time notice with a new account name and password, and lets the user save a picture
 * of it. `showSaveAccountNotice` starts this screen only while the boolean
 * "ln_ovs_is_show_save_account" in the "ln_ovs_show_account" preferences is false. `onCreate` sets
 * that flag to true as soon as the screen opens, so later calls do nothing. One click listener
 * sends the close area to `skip` and the save button to analytics logging followed by
 * `skip_androidQ`, while back goes to `skip_without_save`. Every one of these exits ends in
 * `finish`.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

public class OverSeaSaveNoticeActivity extends BaseActivity {

    private static String TAG = OverSeaSaveNoticeActivity.class.getSimpleName();

    /**
     * Extra keys written by `showSaveAccountNotice` and read back by `initInfo` and the skip
     * methods; both sides must use the same constants.
     */
    public final static String IS_AUTO_LOGIN="is_auto_login";
    public final static String EXTRA_UNAME = "username";
    public final static String EXTRA_PSW = "psw";
    public final static String EXTRA_UID = "uid";
    public final static String EXTRA_TOKEN = "token";

    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};//读写权限
    /**
     * Request code checked in `onRequestPermissionsResult`; results for any other code get only
     * the super call.
     */
    private static int REQUEST_PERMISSION_CODE = 1;
    private Button mSaveAccountBtn;
    private TextView mPasswordTxt;

    /**
     * Filled from the `IS_AUTO_LOGIN` extra in `initInfo`; stays false when the extra is absent.
     */
    private Boolean is_auto_login = false;

    /**
     * 关闭界面
     */
    private LinearLayout mCloseLy;
    private TextView mAccountTxt;
    /**
     * One listener instance serves both clickable views and tells them apart by view id.
     */
    private OverSeaSaveAccountNoticeEvent mEvent = new OverSeaSaveAccountNoticeEvent();


    /**
     * Entry point for callers: reads the shown flag and, only when it is false, starts this screen
     * from the given activity with the credentials, uid, token and auto-login flag as extras.
     */
    public static void showSaveAccountNotice(Activity from, String uname, String psw, String uid,String loginToken ,Boolean isAutoLogin) {
        PreferencesHelper prefHelper = new PreferencesHelper(from, "ln_ovs_show_account");
        // The default of false means a fresh preferences file shows the notice on the first call.
        Boolean isShowSaveAccount = prefHelper.getBoolean("ln_ovs_is_show_save_account",false);

        if (isShowSaveAccount== false){
            Intent intent = new Intent(from,OverSeaSaveNoticeActivity.class);
            intent.putExtra(EXTRA_UNAME, uname);
            intent.putExtra(EXTRA_PSW, psw);
            intent.putExtra(EXTRA_UID, uid);
            intent.putExtra(EXTRA_TOKEN, loginToken);
            intent.putExtra(IS_AUTO_LOGIN,isAutoLogin);
            from.startActivity(intent);
            Log.e("isShowSaveAccount-","首次提示保存账密，后续不再提示");
        }
    }

    /**
     * Back closes the notice without calling `addPictureToAlbum`.
     */
    @Override
    public void onBackPressed() {
        skip_without_save();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_ovs_save_notice"));

        //确保只进行一次
        PreferencesHelper prefHelper = new PreferencesHelper(OverSeaSaveNoticeActivity.this, "ln_ovs_show_account");
        // The flag is set at creation rather than on save, so closing or backing out still counts
        // as shown and the notice does not reopen through `showSaveAccountNotice`.
        prefHelper.setBoolean("ln_ovs_is_show_save_account",true);


        // `setupViews` must run first, because `setListener` and `initInfo` dereference the view
        // fields it assigns.
        setupViews();

        setListener();

        initInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // An empty result array falls into the else branch; both branches close the screen,
            // and the denial only adds a toast first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                skip();
                Log.e(TAG,"授权成功");
            } else {
                Toast.makeText(OverSeaSaveNoticeActivity.this, "无法访问相册", Toast.LENGTH_SHORT).show();
                skip();
            }
        }
    }
    private void setupViews() {
        // Views are looked up through `id()`, which resolves the resource by its name at runtime.
        mCloseLy = (LinearLayout) findViewById(id("ly_ln_ovs_save_notice_close"));

        mAccountTxt = (TextView) findViewById(id("ln_ovs_save_notice_account_txt"));
        mPasswordTxt = (TextView) findViewById(id("ln_ovs_save_notice_password_txt"));
        mSaveAccountBtn = (Button) findViewById(id("ln_ovs_save_notice_btn"));
    }

    private void setListener() {
        mCloseLy.setOnClickListener(mEvent);
        mSaveAccountBtn.setOnClickListener(mEvent);
    }

    private void initInfo() {
        Intent intent = getIntent();
        mAccountTxt.setText(intent.getStringExtra(EXTRA_UNAME));
        mPasswordTxt.setText(intent.getStringExtra(EXTRA_PSW));
        // Only the auto-login flag is kept in a field; the other extras are read again from the
        // intent where needed.
        is_auto_login = intent.getBooleanExtra(IS_AUTO_LOGIN,false);
    }


    private class OverSeaSaveAccountNoticeEvent implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The two views must have distinct ids for this comparison to reach the right branch.
            if (view.getId() == mCloseLy.getId()) {
                skip();
            } else if (view.getId() == mSaveAccountBtn.getId()) {
                        // The event goes to AppsFlyer and to the trace log before the picture step
                        // runs, so it is recorded whatever that step does.
                        AppsFlyerLib.getInstance().logEvent(OverSeaSaveNoticeActivity.this, "Save screenshot", null, null);
                        Log.e(TAG, "appsflyer-保存截图-Save screenshot");
                        LNTraceCheckSDK.addTraceInfo(OverSeaSaveNoticeActivity.this, TraceType.AF_LOG, "Save screenshot", "AppsFlyerLib 保存截图-Save screenshot");
                        skip_androidQ();
            }
        }
    }

    private void skip_androidQ() {
        // Hands the displayed account text and the topmost view of this window to
        // `addPictureToAlbum`, using the application-wide context from `ValroVanContext` rather
        // than this activity.
        addPictureToAlbum(ValroVanContext.context, mAccountTxt.getText().toString(), mSaveAccountBtn.getRootView());

        Intent intent = getIntent();

        UserBean user = new UserBean();
        user.setAccount(intent.getStringExtra(EXTRA_UNAME));
        user.setUnion_uid(intent.getStringExtra(EXTRA_UID));
        user.setLogin_token(intent.getStringExtra(EXTRA_TOKEN));
        //确保只进行一次
        PreferencesHelper prefHelper = new PreferencesHelper(OverSeaSaveNoticeActivity.this, "ln_ovs_show_account");
        // Writes the shown flag again on the save path just before closing.
        prefHelper.setBoolean("ln_ovs_is_show_save_account",true);

        finish();
    }


    /**
     * Used by the close view and by both permission outcomes; builds a `UserBean` from the
     * account, uid and token extras (not the password), then closes.
     */
    private void skip() {
        Intent intent = getIntent();

        UserBean user = new UserBean();
        user.setAccount(intent.getStringExtra(EXTRA_UNAME));
        user.setUnion_uid(intent.getStringExtra(EXTRA_UID));
        user.setLogin_token(intent.getStringExtra(EXTRA_TOKEN));
        finish();
    }

    /**
     * Back-button exit, with the same steps as `skip`.
     */
    private void skip_without_save(){
        Intent intent = getIntent();

        UserBean user = new UserBean();
        user.setAccount(intent.getStringExtra(EXTRA_UNAME));
        user.setUnion_uid(intent.getStringExtra(EXTRA_UID));
        user.setLogin_token(intent.getStringExtra(EXTRA_TOKEN));


        finish();
    }

}
