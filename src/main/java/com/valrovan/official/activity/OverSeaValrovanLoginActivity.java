/*
 * Runs an overseas login screen with two tabs: one logs in with an email and a verification code,
 * the other with an account and a password. Both submits are handed to presenters. onCreate builds
 * the login and email presenters before setupViews and setListener run, because setupViews can
 * read the last user from the login presenter. Every click goes through one shared
 * OvsLoginActivityEvent, which switches tabs, checks the fields, records analytics and calls the
 * presenters. Presenter results come back through the View callbacks, which update the code
 * button, show toasts or close the screen. The mIsSwitch flag picks the first tab shown and
 * whether account login reuses the last user's token.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailRegistContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.EmailRegistPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OverSeaValrovanLoginActivity extends BaseActivity implements EmailRegistContract.View, LoginContract.View {
    private final static String TAG = "OverSeaLoginActivity";
    private EditText email_edit;
    private EditText code_edit;
    private EditText account_edit;
    private EditText psw_edit;
    private Button code_btn;
    private Button email_register_btn;
    private ImageView mPswSeeView;
    private RelativeLayout mPswSeeBtn;
    /**
     * Starts false, which matches the masked password field; psw_can_see_or_no flips it together
     * with the transformation method and the eye icon.
     */
    private Boolean isPswCanSee = false;
    private RelativeLayout ln_ovs_go_to_register;
    private Locale locale;
    private String localeLanguage;
    private LinearLayout mCloseLogin;
    /**
     * Only the "isSwitch" extra is read back, in onCreate.
     */
    public static void startOvsLogin(Activity a, Boolean showbtn, boolean isSwitch) {
        Intent intent = new Intent(a, OverSeaValrovanLoginActivity.class);
        intent.putExtra("showbtn", showbtn);
        intent.putExtra("isSwitch", isSwitch);
        a.startActivity(intent);
    }

    private Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        locale = this.getResources().getConfiguration().locale;
        localeLanguage = locale.getLanguage();
        Log.e("lnsdk", "获取语言" + localeLanguage);
        // Both presenters must exist before setupViews, which calls mLoginPresenter.getLastUser()
        // when mIsSwitch is true.
        mLoginPresenter = new LoginPresenter( this,OverSeaValrovanLoginActivity.this);
        mEmailPres = new EmailRegistPresenter(this,this);
        // When the extra is absent this is false, so a plain start keeps the layout's default tab
        // visibility.
        mIsSwitch = getIntent().getBooleanExtra("isSwitch",false);
        // The layout must be set before setupViews, since findViewById finds nothing earlier.
        // setListener must follow setupViews because it dereferences the views found there.
        setContentView(layout("ln_ovs_login"));
        setupViews();
        setListener();
    }

    private RelativeLayout email_login;
    private RelativeLayout email_login_layout;
    private RelativeLayout account_login;
    private RelativeLayout account_login_layout;
    private View email_select;
    private View account_select;
    private Button email_forget_psw_btn;
    private Button account_forget_psw_btn;
    private Button account_register_btn;
    private Button email_login_btn;
    private Button account_login_btn;
    private Boolean mIsSwitch;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    private void setupViews(){
        email_login = findViewById(id("ln_ovs_email_login_btn"));
        email_select = findViewById(id("ln_ovs_email_select"));
        email_login_layout = findViewById(id("ln_ovs_email_login_layout"));

        account_login = findViewById(id("ln_ovs_account_login_btn"));
        account_select = findViewById(id("ln_ovs_account_select"));
        account_login_layout = findViewById(id("ln_ovs_account_login_layout"));

        email_edit = findViewById(id("ln_ovs_login_email_edt"));
        code_edit = findViewById(id("ln_ovs_login_email_code_edt"));
        code_btn = findViewById(id("ln_ovs_send_email_code_btn"));
        // For the Accept-Language values "vi" and "in", the send-code button text drops to 8 sp;
        // every other language keeps the layout's size.
        if ("vi".equals(AndroidUtil.getHttpAcceptLanguage()) || "in".equals(AndroidUtil.getHttpAcceptLanguage())){
            code_btn.setTextSize(8f);
        }

        account_edit = findViewById(id("ln_ovs_login_account_edt"));
        psw_edit = findViewById(id("ln_ovs_login_account_psw_edt"));
        mPswSeeView = findViewById(id("ln_ovs_login_account_password_see_btn"));
        mPswSeeBtn = findViewById(id("ln_ovs_login_account_password_see"));
        email_register_btn = findViewById(id("ln_ovs_email_register_btn"));
        email_forget_psw_btn = findViewById(id("ln_ovs_email_forget_psw_btn"));
        account_register_btn = findViewById(id("ln_ovs_account_register_btn"));
        account_forget_psw_btn = findViewById(id("ln_ovs_account_forget_psw_btn"));
        ln_ovs_go_to_register = findViewById(id("ln_ovs_go_to_register"));
        email_login_btn = findViewById(id("ln_ovs_email_login_submit_btn"));
        account_login_btn = findViewById(id("ln_ovs_account_login_submit_btn"));
        mCloseLogin = findViewById(id("ly_close_valrovan_login"));
        psw_edit.setTypeface(Typeface.DEFAULT);

        // The email tab and the account forget-password button show only when is_mail equals the
        // string "1". Calling equals on the literal means a null is_mail just hides both.
        if ("1".equals(ValroVanContext.is_mail)) {
            email_login.setVisibility(View.VISIBLE);
            account_forget_psw_btn.setVisibility(View.VISIBLE);
        }else {
            email_login.setVisibility(View.GONE);
            account_forget_psw_btn.setVisibility(View.GONE);
        }
        // In switch mode the account tab is forced open whatever the layout defaults are.
        if (mIsSwitch) {
            email_select.setVisibility(View.GONE);
            email_login_layout.setVisibility(View.GONE);
            account_select.setVisibility(View.VISIBLE);
            account_login_layout.setVisibility(View.VISIBLE);
            UserBean lastUser = mLoginPresenter.getLastUser();
            // The last account is filled in unless its type is 4, 5 or 6, and those users get an
            // empty field. The eye toggle is hidden either way until a password is typed.
            if (lastUser.getAccount_type() != 5 && lastUser.getAccount_type() != 6
                    && lastUser.getAccount_type() != 4) {
                // The watcher that clears mIsSwitch is added later, in setListener, so this
                // prefill does not leave switch mode.
                account_edit.setText(lastUser.getAccount());
                mPswSeeBtn.setVisibility(View.INVISIBLE);

            }
        }

        // The register shortcut starts hidden and is shown only by onLoginFailure.
        ln_ovs_go_to_register.setVisibility(View.GONE);
    }

    private void setListener() {
        email_login.setOnClickListener(mEvent);
        account_login.setOnClickListener(mEvent);
        code_btn.setOnClickListener(mEvent);
        mPswSeeBtn.setOnClickListener(mEvent);
        email_register_btn.setOnClickListener(mEvent);
        email_forget_psw_btn.setOnClickListener(mEvent);
        account_register_btn.setOnClickListener(mEvent);
        account_forget_psw_btn.setOnClickListener(mEvent);
        ln_ovs_go_to_register.setOnClickListener(mEvent);
        email_login_btn.setOnClickListener(mEvent);
        account_login_btn.setOnClickListener(mEvent);
        mCloseLogin.setOnClickListener(mEvent);

        // The eye toggle starts invisible; the password watcher's onTextChanged reveals it on the
        // first edit.
        mPswSeeBtn.setVisibility(View.INVISIBLE);

        account_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the account field ends switch mode, so doAccountLogin then sends the
                // typed credentials instead of the last user's token. A password already entered
                // is cleared so it is not carried over to a different account, and the register
                // shortcut is hidden again.
                mIsSwitch=false;
                if (!psw_edit.getText().toString().isEmpty()) {
                    psw_edit.setText("");
                    ln_ovs_go_to_register.setVisibility(View.GONE);
                }
            }
        });
        psw_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This also fires when the account watcher clears the password with setText(""),
                // so the toggle becomes visible even though the field is now empty.
                mPswSeeBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private LoginContract.Presenter mLoginPresenter = null;
    private EmailRegistContract.Presenter mEmailPres = null;

    @Override
    public boolean isAgreeProto() {
        return true;
    }

    @Override
    public void onLoginSuccess(UserBean user) {
        checkCert(user);
        finish();
    }

    @Override
    public void onLoginFailure() {
        // A failed account or email login reveals the shortcut, which the click handler sends to
        // account registration.
        ln_ovs_go_to_register.setVisibility(View.VISIBLE);

    }

    @Override
    public void guestLoginFailure(String errorMsg) {
    }

    @Override
    public void onEmailLoginSuccess(UserBean user) {
        checkCert(user);
        mEmailPres.refreshCode();
        finish();
    }

    @Override
    public void guestLoginSuccess(UserBean user) {
    }




    @Override
    public void regEmailSucc(String userName, String password) {

    }

    @Override
    public void sendCodeSucc(String email, boolean isFirst) {
        // isFirst chooses between the "sent" message and the "already sent" message.
        if (isFirst){
            Toast.makeText(this, string("ln_ovs_sms_send_success"), Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void refeshCodeCountDown(int seconds) {
        // Each tick shows the seconds left; for example, 42 shows as "42s". The original label and
        // the enabled state come back only in codeCountDownFinish.
        code_btn.setText(seconds+"s");


    }

    @Override
    public void codeCountDownFinish() {
        code_btn.setText(string("ln_ovs_email_register_send_code_btn"));
        code_btn.setEnabled(true);

    }


    /**
     * One listener instance serves every clickable view. It reads the activity's view fields, so
     * it is attached only after setupViews has filled them.
     */
    private OvsLoginActivityEvent mEvent = new OvsLoginActivityEvent();



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    private class OvsLoginActivityEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Views are told apart by comparing ids in one else-if chain, and the first match
            // wins; close is checked first and simply finishes the screen.
            if(v.getId() == mCloseLogin.getId()){
                finish();
            }
            else if (v.getId() == email_login.getId()) {
                email_select.setVisibility(View.VISIBLE);
                email_login_layout.setVisibility(View.VISIBLE);
                account_select.setVisibility(View.GONE);
                account_login_layout.setVisibility(View.GONE);
                // Switching tabs logs an analytics event and a trace entry but starts no login.
                AppsFlyerLib.getInstance().logEvent(OverSeaValrovanLoginActivity.this, "login method email", null, null);
                Log.e(TAG, "appsflyer-跳转邮登录-login method email");
                LNTraceCheckSDK.addTraceInfo(OverSeaValrovanLoginActivity.this, TraceType.AF_LOG, "login method email", "AppsFlyerLib 跳转邮箱登录");
            } else if (v.getId() == account_login.getId()) {
                email_select.setVisibility(View.GONE);
                email_login_layout.setVisibility(View.GONE);
                account_select.setVisibility(View.VISIBLE);
                account_login_layout.setVisibility(View.VISIBLE);

                AppsFlyerLib.getInstance().logEvent(OverSeaValrovanLoginActivity.this, "login method account", null, null);
                Log.e(TAG, "appsflyer-跳转账号登录-login method account");
                LNTraceCheckSDK.addTraceInfo(OverSeaValrovanLoginActivity.this, TraceType.AF_LOG, "login method account", "AppsFlyerLib 跳转账号登录");


            } else if (v.getId() == code_btn.getId()) {
                sendCode();
            } else if (v.getId() == email_login_btn.getId()) {
                doEmailCodeLogin();
            } else if (v.getId() == email_forget_psw_btn.getId() || v.getId() == account_forget_psw_btn.getId()) {
                OverSeaForgetPswActivity.startForgetPsw(OverSeaValrovanLoginActivity.this);
            } else if (v.getId() == email_register_btn.getId()) {
                OverSeaEmailRegisterActivity.startEmailRegister(OverSeaValrovanLoginActivity.this,false);
            } else if (v.getId() == account_register_btn.getId() || v.getId() == ln_ovs_go_to_register.getId()) {
                OverSeaAccountRegisterActivity.startAccountRegister(OverSeaValrovanLoginActivity.this,false);
            }
            else if (v.getId() == mPswSeeBtn.getId()) {
                psw_can_see_or_no();
            } else if (v.getId() == account_login_btn.getId()) {
                doAccountLogin();
            }

        }

        void sendCode() {
            // Only emptiness is checked here; any other check on the address is left to the email
            // presenter. The second argument is passed as the string "1".
            if (TextUtils.isEmpty(email_edit.getText().toString()))
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            else {
                mEmailPres.sendCodeCode(email_edit.getText().toString(), "1");
            }

        }

        void doEmailCodeLogin() {
            // This report is sent before validation, so it is recorded even when a field is empty
            // and no login is attempted.
            ReportGameLogManager.getInstance().report(3, "sdk_game email login");

            if (TextUtils.isEmpty(email_edit.getText().toString())) {
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(code_edit.getText().toString())) {
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_code_no_empty"), Toast.LENGTH_SHORT).show();
            } else {
                // The login type is reported as "4" for email code login and "2" for account
                // login.
                loginTypeReport("4");
                mLoginPresenter.doEmailCodeLogin(email_edit.getText().toString(), code_edit.getText().toString());
            }
        }

        void doAccountLogin() {
            // Switching from a token-based last user logs in again with its token
            if (mIsSwitch) {
                UserBean lastUser = mLoginPresenter.getLastUser();
                // Only types 5 and 6 take the token path, and they return before the fields are
                // read. Any other type, including 4, falls through to the typed account and
                // password, which must not be empty.
                if (lastUser.getAccount_type() == 5 || lastUser.getAccount_type() == 6) {
                    ReportGameLogManager.getInstance().report(7, "sdk_game token login");
                    mLoginPresenter.doTokenLogin(lastUser);
                    return;
                }
            }

            if (TextUtils.isEmpty(account_edit.getText().toString())) {
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_email_account_no_empty"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(psw_edit.getText().toString())) {
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_upass_no_empty"), Toast.LENGTH_SHORT).show();
            } else {
                // A fresh bean carries only the typed account and password into doLogin.
                UserBean bean = new UserBean();
                bean.setAccount(account_edit.getText().toString());
                bean.setPassword(psw_edit.getText().toString());
                loginTypeReport("2");
                ReportGameLogManager.getInstance().report(6, "sdk_game account login");
                mLoginPresenter.doLogin(bean);
            }
        }

        void psw_can_see_or_no() {
            // Switching to HideReturnsTransformationMethod shows the password characters, while
            // PasswordTransformationMethod masks them again; the icon is swapped to match the new
            // state.
            if (isPswCanSee) {
                isPswCanSee = false;
                psw_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_no_see"));
            } else {
                isPswCanSee = true;
                psw_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_can_see"));
            }
        }


    }

    /**
     * Builds {"type": type} and passes its string form to "registerOptIn" through ReflexUtil. Each
     * step catches and prints its own exception, so a failed report does not stop the login call
     * that follows it.
     */
    private void loginTypeReport(String type) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            ReflexUtil.getInstance(this).reportMethod("registerOptIn", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
