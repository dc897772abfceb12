/*
 * Runs the newer email registration screen, which is started for a result together with a
 * SourceType. A code presenter sends verification codes and drives the countdown on the get-code
 * button. A register presenter handles registration, the email login that follows it and guest
 * login. Opening the protocol screen (request 4099) or the account register screen (request 4098)
 * hides the root layout instead of finishing. onActivityResult shows the layout again when either
 * child returns RESULT_OK, and onNewIntent does the same for an ACCOUNT_REGISTER source. Both back
 * paths set RESULT_OK and finish, while successful logins finish without setting a result.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.common.SourceType;
import com.valrovan.official.contract.EmailCodeContract;
import com.valrovan.official.contract.EmailRegNewContract;
import com.valrovan.official.contract.impl.EmailCodePresenter;
import com.valrovan.official.contract.impl.EmailRegNewPresenter;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

/**
 * 邮箱注册界面
 */
public class OverSeaEmailRegisterNewActivity extends BaseActivity implements EmailRegNewContract.View,
        View.OnClickListener, EmailCodeContract.View {

    /**
     * Extra key holding the string produced by SourceType.toExtra, decoded with
     * SourceType.fromExtra in onCreate and onNewIntent.
     */
    private static final String EXTRA_SOURCE_TYPE = "source_type";

    //pre
    private EmailRegNewContract.Presenter emailPresenter;
    private EmailCodeContract.Presenter codePresenter;

    //子页面请求的 requestCode
    public static final int REQUEST_CODE_TO_SHOW_VIEW = 4099;


    //view
    private RelativeLayout rlEmailRegisterRoot;
    private RelativeLayout rlBack;
    private EditText etEmail;
    private EditText etCode;
    private Button btnGetCode;
    private EditText etPsw;
    private ImageView ivPswCanSee;
    private Button btnEmailRegister;
    private TextView tvAccountRegister;
    private TextView tvGuestLogin;
    private TextView tvAgreeProto;

    //data
    private SourceType sourceType;
    /**
     * Holds the password visibility state before a toggle; onClick passes the current value to
     * pswCanSeeOrNo and then flips it.
     */
    private boolean emailPswCanSee = false;


    /**
     * 启动
     * @param source 启动源
     */
    public static void startActivityForResult(Activity from, int requestCode, SourceType source) {
        Intent intent = new Intent(from, OverSeaEmailRegisterNewActivity.class);

        intent.putExtra(EXTRA_SOURCE_TYPE, SourceType.toExtra(source));

        // Starting for a result lets the caller receive RESULT_OK when this screen is left through
        // back().
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The source is only stored here; unlike onNewIntent, onCreate does not act on its value.
        sourceType = SourceType.fromExtra(getIntent().getStringExtra(EXTRA_SOURCE_TYPE));

        emailPresenter = new EmailRegNewPresenter(this, this);
        codePresenter = new EmailCodePresenter(this,this);


        setContentView(layout("ln_ovs_activity_email_register_new"));

        setView();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // When an existing instance receives a new intent, it replaces the stored source. Only
        // ACCOUNT_REGISTER re-shows the root layout that was hidden before the account register
        // screen opened.
        sourceType = SourceType.fromExtra(intent.getStringExtra(EXTRA_SOURCE_TYPE));
        if (sourceType == SourceType.ACCOUNT_REGISTER) {
            displayView(true);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4099 comes from toProtocolActivity and request 4098 from the account-register
        // click, and both paths hid the root before launching. Only a RESULT_OK return makes the
        // root visible again; any other result leaves it hidden.
        if ((requestCode == REQUEST_CODE_TO_SHOW_VIEW || requestCode == 4098) && resultCode == Activity.RESULT_OK) {
            displayView(true);

        }


        super.onActivityResult(requestCode, resultCode, data);


    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);

        // Each edit makes the eye icon visible, then afterTextChanged hides it again if the field
        // ended up empty. For example, deleting the last character briefly shows the icon and then
        // hides it.
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ivPswCanSee.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (etPsw.getText().toString().isEmpty()) {
                    ivPswCanSee.setVisibility(View.INVISIBLE);
                }
            }
        });
        ivPswCanSee.setOnClickListener(this);
        btnEmailRegister.setOnClickListener(this);
        tvAccountRegister.setOnClickListener(this);
        tvGuestLogin.setOnClickListener(this);


    }

    private void setView() {
        rlEmailRegisterRoot = (RelativeLayout) findViewById(id("ln_ovs_rl_email_register_root"));
        rlBack = (RelativeLayout) findViewById(id("ln_ovs_rl_back"));

        etEmail = (EditText) findViewById(id("ln_ovs_et_email"));
        etCode = (EditText) findViewById(id("ln_ovs_et_email_code"));
        btnGetCode = (Button) findViewById(id("ln_ovs_btn_get_code"));

        etPsw = (EditText) findViewById(id("ln_ovs_et_email_psw"));
        ivPswCanSee = (ImageView) findViewById(id("ln_ovs_iv_email_psw_see"));
        btnEmailRegister = (Button) findViewById(id("ln_ovs_btn_email_register"));
        tvAccountRegister = (TextView) findViewById(id("ln_ovs_tv_account_register"));
        tvGuestLogin = (TextView) findViewById(id("ln_ovs_tv_guest_login"));

        tvAgreeProto = (TextView) findViewById(id("ln_ovs_tv_protocol"));
        // Setting LinkMovementMethod is what lets the ClickableSpan inside this text receive taps.
        tvAgreeProto.setText(getProtocolText());
        tvAgreeProto.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private SpannableString getProtocolText() {
        String agreementTips = string("ln_ovs_agreement_protocol_tips_for_register");
        String protocolText = string("ln_ovs_user_agreement_text");
        final String protocolTitle = string("ln_ovs_notice_protocol");
        // The URL is read from the global init result once, when the text is built, so
        // initResultBean must already be set when this screen is created.
        final String protocolUrl = ValroVanContext.initResultBean.protocalUrl;

        String originText = agreementTips + " " + protocolText;
        SpannableString spannableString = new SpannableString(originText);

        int start = originText.indexOf(protocolText);

        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        toProtocolActivity(protocolTitle, protocolUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);

                        // Styles the link in a fixed blue, without an underline and with simulated
                        // bold.
                        ds.setColor(Color.parseColor("#4D81E7"));
                        ds.setUnderlineText(false);
                        ds.setFakeBoldText(true);
                    }
                },
                start, start + protocolText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    /**
     * Hides the form after launching the protocol screen; onActivityResult restores it when that
     * screen returns RESULT_OK with request 4099.
     */
    private void toProtocolActivity(String protocolTitle, String protocolUrl) {
        ProtocolNewActivity.startActivityForResult(this, protocolTitle, protocolUrl, REQUEST_CODE_TO_SHOW_VIEW);
        displayView(false);
    }

    private void displayView(boolean isDisplay) {
        if (isDisplay) {
            rlEmailRegisterRoot.setVisibility(View.VISIBLE);
        } else {
            rlEmailRegisterRoot.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so back() runs here; onBackPressed routes to the same back(), so
        // both paths give the same result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // The caller receives RESULT_OK on every back exit, including when nothing was registered.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == rlBack.getId()) {
            back();
        } else if (v.getId() == ivPswCanSee.getId()) {
            // pswCanSeeOrNo receives the state before the toggle, and the flip afterwards keeps
            // emailPswCanSee matching what the field now shows.
            pswCanSeeOrNo(etPsw, ivPswCanSee, emailPswCanSee);
            emailPswCanSee = !emailPswCanSee;
        } else if (v.getId() == btnGetCode.getId()) {
            String email = etEmail.getText().toString();
            // An empty email only shows a toast, and no code request is made.
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(OverSeaEmailRegisterNewActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else {

                codePresenter.sendEmailCode(email,EmailCodePresenter.TYPE_CODE_REGISTER);
            }
        } else if (v.getId() == btnEmailRegister.getId()) {
            // No checks happen here; the three raw field values go straight to the presenter, even
            // when empty.
            emailPresenter.register(etEmail.getText().toString(),
                    etCode.getText().toString(),
                    etPsw.getText().toString());
        } else if (v.getId() == tvGuestLogin.getId()) {
            emailPresenter.guestLogin();
        } else if (v.getId() == tvAccountRegister.getId()) {
            // Hides the form first, then opens the account register screen with request 4098 and
            // source EMAIL_REGISTER; a RESULT_OK return shows the form again.
            displayView(false);
            OverSeaAccountRegisterNewActivity.startActivityForResult(
                    this, 4098, SourceType.EMAIL_REGISTER);
        }
    }

    @Override
    public void sendCodeSuccess(String email, boolean isCodeFinish) {
        if (isCodeFinish) {
            Toast.makeText(this, string("ln_ovs_sms_send_success"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void sendCodeFailure(int code, String msg) {
        super.showError(msg);
    }

    @Override
    public void refreshCodeCountDown(int count) {
        // Each tick shows the remaining seconds and disables the button, for example 30 becomes
        // "30s". The button stays disabled until codeCountDownFinish re-enables it.
        btnGetCode.setText(count + "s");
        btnGetCode.setEnabled(false);

    }

    @Override
    public void codeCountDownFinish() {
        btnGetCode.setText(string("ln_ovs_get_code"));
        btnGetCode.setEnabled(true);

    }

    @Override
    public void registerSuccess(String email, String psw) {
        UserBean user = new UserBean();
        user.setAccount(email);
        user.setPassword(psw);

        // Logs in automatically with the credentials that were just registered; a successful login
        // arrives in loginSuccess, which closes the screen.
        emailPresenter.emailLogin(user);
    }

    @Override
    public void loginSuccess(UserBean userBean) {
        checkCert(userBean);
        // Finishes without calling setResult, so unless a result was set earlier the caller
        // receives the platform default, RESULT_CANCELED.
        finish();
    }

    @Override
    public void guestLoginSuccess(UserBean userBean) {

        // A successful guest login takes the same path as an email login: checkCert, then finish.
        loginSuccess(userBean);
    }
}
