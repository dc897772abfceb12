/*
 * Runs a newer registration screen, started for a result with a SourceType extra that says which
 * screen it came from. The activity handles its own clicks and sends register and guest-login
 * requests to AccountRegNewPresenter. Results come back through registerSuccess, guestLoginSuccess
 * and onLoginSuccess. Opening the protocol or email-register screen hides this screen's root
 * layout. The root is shown again when those screens return RESULT_OK, or when a redelivered
 * intent carries the EMAIL_REGISTER source. The remember-password checkbox is saved in
 * "other_data" preferences, and leaving by back always returns RESULT_OK.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.common.SourceType;
import com.valrovan.official.contract.AccountRegNewContract;
import com.valrovan.official.contract.impl.AccountRegNewPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：海外注册新版界面
 */
public class OverSeaAccountRegisterNewActivity extends BaseActivity
        implements AccountRegNewContract.View, android.view.View.OnClickListener {

    // 跳转标识, 请求码
    public static final int REQUEST_CODE_TO_SHOW_VIEW = 0x1002;

    /**
     * Extra key whose value is the string from SourceType.toExtra; onCreate and onNewIntent both
     * turn it back with SourceType.fromExtra.
     */
    private static final String EXTRA_SOURCE_TYPE = "source_type";
    // 表面跳转视角, 账号注册还是邮箱注册, 或者登录界面跳转过来
    private SourceType sourceType;
    // 协议提示
    private TextView tvAgreeProto;
    private RelativeLayout rlAccountRegisterRoot;
    private RelativeLayout rlBack;
    private EditText etAccount;
    private EditText etAccountPsw;
    private ImageView ivAccountPswSee;
    private CheckBox cbRememberPsw;
    private Button btnAccountRegister;
    private TextView tvEmailRegister;
    private TextView tvGuestLogin;
    // 用于存储记住密码设置
    private PreferencesHelper helper;
    // 选择记住密码 key值
    private static final String KEY_SWITCH_REMEMBER_PASSWORD = "check_remember_password";
    // 记住密码标识
    private boolean checkRememberPsw = false;
    /**
     * Flag for the password eye button; its current value is passed to pswCanSeeOrNo before it is
     * flipped.
     */
    private boolean accountPswCanSee = false;
    private AccountRegNewPresenter presenter;

    /**
     * The caller chooses the request code and receives RESULT_OK whenever this screen is left
     * through back().
     */
    public static void startActivityForResult(Activity activity, int requestCode, SourceType sourceType) {
        Intent intent = new Intent(activity, OverSeaAccountRegisterNewActivity.class);
        intent.putExtra(EXTRA_SOURCE_TYPE, SourceType.toExtra(sourceType));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String extra = intent.getStringExtra(EXTRA_SOURCE_TYPE);
        sourceType = SourceType.fromExtra(extra);
        helper = new PreferencesHelper(this, "other_data");
        // The saved checkbox state is loaded before the views exist, so setView can apply it when
        // it binds the checkbox.
        checkRememberPsw = helper.getBoolean(KEY_SWITCH_REMEMBER_PASSWORD, false);
        presenter = new AccountRegNewPresenter(this, this);
        setContentView(layout("ln_ovs_activity_account_register_new"));
        setView();
        setListener();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A redelivered intent replaces sourceType. Only the email-register source makes the
        // hidden root visible again; any other source leaves the visibility unchanged.
        sourceType = SourceType.fromExtra(intent.getStringExtra(EXTRA_SOURCE_TYPE));
        if (sourceType == SourceType.EMAIL_REGISTER) {
            // 从邮箱注册界面回来, 重新显示本界面
            displayView(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Covers both child screens this activity opens: REQUEST_CODE_TO_SHOW_VIEW for the
        // protocol screen and 4099 for email registration. Any other code, or a result other than
        // RESULT_OK, leaves the root hidden.
        if ((requestCode == OverSeaAccountRegisterNewActivity.REQUEST_CODE_TO_SHOW_VIEW
                || requestCode == 4099)
                && resultCode == Activity.RESULT_OK) {
            displayView(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        etAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the account field turns its focus and cursor on again.
                etAccount.setFocusable(true);
                etAccount.setCursorVisible(true);
            }
        });
        etAccountPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye icon appears on any text change, and afterTextChanged hides it again
                // once the field is empty. So it is visible only while the password has text,
                // including after deleting back to empty.
                ivAccountPswSee.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(etAccountPsw.getText().toString().isEmpty()) {
                    ivAccountPswSee.setVisibility(View.INVISIBLE);
                }
            }
        });
        cbRememberPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written at once, so the stored preference follows the checkbox
                // even if registration never happens.
                helper.setBoolean(KEY_SWITCH_REMEMBER_PASSWORD, isChecked);
            }
        });
        ivAccountPswSee.setOnClickListener(this);
        btnAccountRegister.setOnClickListener(this);
        tvGuestLogin.setOnClickListener(this);
        tvEmailRegister.setOnClickListener(this);
    }

    private void setView() {
        rlAccountRegisterRoot= (RelativeLayout) findViewById(id("ln_ovs_rl_account_register_root"));
        rlBack = (RelativeLayout) findViewById(id("ln_ovs_rl_back"));
        etAccount = (EditText) findViewById(id("ln_ovs_et_account"));
        etAccountPsw = (EditText) findViewById(id("ln_ovs_et_account_psw"));
        ivAccountPswSee = (ImageView) findViewById(id("ln_ovs_iv_account_psw_see"));
        cbRememberPsw = (CheckBox) findViewById(id("ln_ovs_cb_remember_psw"));
        // The saved state is applied before setListener attaches the change listener, so restoring
        // it does not write the preference back.
        cbRememberPsw.setChecked(checkRememberPsw);
        btnAccountRegister = (Button) findViewById(id("ln_ovs_btn_account_register"));
        tvEmailRegister = (TextView) findViewById(id("ln_ovs_tv_email_register"));
        tvGuestLogin = (TextView) findViewById(id("ln_ovs_tv_guest_login"));
        tvAgreeProto = (TextView) findViewById(id("ln_ovs_tv_protocol"));

        tvAgreeProto.setText(getProtocolText());
        // Without LinkMovementMethod, the ClickableSpan inside the text would not receive taps.
        tvAgreeProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 协议文字
     */
    private SpannableString getProtocolText() {
        String tips = string("ln_ovs_agreement_protocol_tips_for_register");
        String userAgreement = string("ln_ovs_user_agreement_text");
        String title = string("ln_ovs_notice_protocol");
        // The URL is read when the text is built, and the span keeps that value for later taps.
        String url = ValroVanContext.initResultBean.protocalUrl;
        tips = tips + " " + userAgreement;
        SpannableString spannableString = new SpannableString(tips);
        int index = tips.indexOf(userAgreement);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toProtocolActivity(title, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in a fixed blue, with no underline and fake bold.
                ds.setColor(Color.parseColor("#4D81E7"));
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        }, index, index + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void toProtocolActivity(String title, String url) {
        ProtocolNewActivity.startActivityForResult(this, title, url, OverSeaAccountRegisterNewActivity.REQUEST_CODE_TO_SHOW_VIEW);
        // The root is hidden once the protocol screen has been launched; onActivityResult shows it
        // again on a RESULT_OK return.
        displayView(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == rlBack.getId()) {
            back();
        } else if (id == ivAccountPswSee.getId()) {
            pswCanSeeOrNo(etAccountPsw, ivAccountPswSee, accountPswCanSee);
            accountPswCanSee = !accountPswCanSee;
        } else if (id == btnAccountRegister.getId()) {
            // Both fields are passed exactly as typed; this screen does no emptiness check of its
            // own.
            presenter.doRegister(etAccount.getText().toString(), etAccountPsw.getText().toString());
        } else if (id == tvEmailRegister.getId()) {
            jumpEmailRegister();
        } else if (id ==  tvGuestLogin.getId()) {
            presenter.guestLogin();
        }
    }

    private void jumpEmailRegister() {
        displayView(false);
        // The request code 4099 is the same value onActivityResult accepts for making the root
        // visible again.
        OverSeaEmailRegisterNewActivity.startActivityForResult(this, 4099, SourceType.ACCOUNT_REGISTER);
    }

    @Override
    public void onBackPressed() {
        // Both back paths go through back(), so the caller always receives RESULT_OK.
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // The result carries an empty intent; only the OK code tells the caller that this screen
        // closed.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void registerSuccess(String userName, String password) {
        UserBean bean = new UserBean();
        bean.setAccount(userName);
        bean.setPassword(password);
        bean.setType(11);
        JSONObject data = new JSONObject();
        try {
            data.put("type", "account");
            data.put("is_update", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallbackHelper.onRegisterSuccess(userName, data);
        presenter.doLogin(bean);
    }

    @Override
    public void guestLoginSuccess(UserBean userBean) {
        // Guest login reuses the normal success path, so both run checkCert and then finish.
        onLoginSuccess(userBean);
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        checkCert(userBean);
        finish();
    }

    private void displayView(boolean state) {
        // Guards against the root view being absent, for example if the layout has no view with
        // that id.
        if (rlAccountRegisterRoot != null) {
            rlAccountRegisterRoot.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }
}
