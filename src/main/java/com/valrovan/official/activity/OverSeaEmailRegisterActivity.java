/*
 * Runs the email registration screen. The user enters an email and requests a verification code,
 * then submits the email, code and password to the email-register presenter. On its regEmailSucc
 * callback, the activity wraps the submitted email and password in a UserBean and passes it to the
 * login presenter. On onLoginSuccess, the activity calls checkCert, has the email presenter
 * refresh the code and then closes. One inner listener handles every clickable view, and the extra
 * passed to startEmailRegister decides whether the account-register button closes this screen or
 * opens the account register screen.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailRegistContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.EmailRegistPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

public class OverSeaEmailRegisterActivity extends BaseActivity implements EmailRegistContract.View, LoginContract.View {

    /**
     * Intent extra key written by startEmailRegister and read back in onCreate into
     * mIsAccountJump.
     */
    private static final String IS_ACCOUNT_JUMP = "is_account_jump";

    private EditText mEmailEdit, mCodeEdit, mUpassEdit;
    private Button mSendCodeBtn, mSumitBtn, mGuestBtn;
    private LinearLayout mCloseLy, mPswSeeBtn;
    private Button mAccountRegisterBtn;
    private CheckBox mUserAgreement;
    private TextView protocol;
    private ImageView mPswSeeView;
    /**
     * Holds whether psw_can_see_or_no last made the password readable; it starts false, so the
     * first tap on the eye area switches the password to plain text.
     */
    private Boolean isPswCanSee = false;

    private LoginContract.Presenter mLoginPres;
    private EmailRegistContract.Presenter mEmailPres;
    /**
     * A single listener instance is attached to all seven clickable views in setListener and tells
     * them apart by view id.
     */
    private OvsAccountRegisterActivityEvent mEvent = new OvsAccountRegisterActivityEvent();

    /**
     * When true, the account-register button only finishes this screen, returning to the activity
     * below it instead of stacking another account register screen.
     */
    private boolean mIsAccountJump= false;



    /**
     * The flag travels as a boolean extra, so the started instance can read it from its own intent
     * in onCreate.
     */
    public static void startEmailRegister(Activity activity, boolean isAccountJump) {

        Intent intent = new Intent(activity, OverSeaEmailRegisterActivity.class);
        intent.putExtra(IS_ACCOUNT_JUMP, isAccountJump);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The content view must be set before setupView, or every findViewById lookup there would
        // return null.
        setContentView(layout("ln_ovs_email_register"));

        // Both presenters exist before any listener is attached, so a click can never reach a null
        // presenter.
        mLoginPres = new LoginPresenter(this, this);
        mEmailPres = new EmailRegistPresenter(this, this);

        setupView();
        setListener();

        mIsAccountJump = getIntent().getBooleanExtra(IS_ACCOUNT_JUMP,false);
    }

    private void setupView() {
        mCloseLy = findViewById(id("ly_ln_ovs_email_register_back"));
        mAccountRegisterBtn = findViewById(id("ln_ovs_email_to_account_register_btn"));
        mEmailEdit = findViewById(id("ln_ovs_email_register_edt"));
        mCodeEdit = findViewById(id("ln_ovs_login_email_register_code_edt"));
        mUpassEdit = findViewById(id("ln_ovs_email_register_psw_edt"));
        mSendCodeBtn = findViewById(id("ln_ovs_send_email_register_code_btn"));
        //印尼文和越南文，缩小验证码按钮字体
        if("vi".equals(AndroidUtil.getHttpAcceptLanguage()) || "in".equals(AndroidUtil.getHttpAcceptLanguage())) {
            // The single-argument setTextSize interprets 8 as scaled pixels (sp).
            mSendCodeBtn.setTextSize(8);
        }
        mUserAgreement = findViewById(id("ln_ovs_email_register_protocal_chk"));
        mSumitBtn = findViewById(id("ln_ovs_email_register_submit_btn"));
        mGuestBtn = findViewById(id("ln_ovs_email_to_guest_login_btn"));

        mPswSeeView = findViewById(id("ln_ovs_email_register_password_see_btn"));
        mPswSeeBtn = findViewById(id("ly_ln_ovs_email_register_password_see"));

        protocol = findViewById(id("ln_ovs_email_protocol"));
        // Resets the password field to the default typeface so it renders in the same font as the
        // other inputs.
        mUpassEdit.setTypeface(Typeface.DEFAULT);
    }

    private void setListener() {
        mCloseLy.setOnClickListener(mEvent);
        mAccountRegisterBtn.setOnClickListener(mEvent);
        protocol.setOnClickListener(mEvent);
        mSendCodeBtn.setOnClickListener(mEvent);
        mSumitBtn.setOnClickListener(mEvent);
        mPswSeeBtn.setOnClickListener(mEvent);
        mGuestBtn.setOnClickListener(mEvent);
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {

        // Runs checkCert on the logged-in user before the code refresh and finish, so the check
        // happens while the screen still exists.
        checkCert(userBean);
        // 刷新验证码
        mEmailPres.refreshCode();

        finish();
    }

    @Override
    public void onLoginFailure() {

    }

    @Override
    public void onEmailLoginSuccess(UserBean userBean) {

    }

    /**
     * isCodeFinish only chooses between two toast strings: true shows the send-success text and
     * false shows the already-sent text.
     */
    @Override
    public void sendCodeSucc(String email, boolean isCodeFinish) {
        if(isCodeFinish){
            Toast.makeText(this, string("ln_ovs_sms_send_success"), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void refeshCodeCountDown(int count) {
        // Shows the remaining seconds on the button, for example 42 becomes "42s".
        mSendCodeBtn.setText(count + "s");
    }

    @Override
    public void codeCountDownFinish() {
        // Restores the original label and re-enables the button so another code can be requested.
        mSendCodeBtn.setText(string("ln_ovs_email_register_send_code_btn"));
        mSendCodeBtn.setEnabled(true);
    }

    @Override
    public boolean isAgreeProto() {

        // Read at the moment the presenter asks, so it reflects the checkbox state at that time.
        return mUserAgreement.isChecked();
    }

    /**
     * After registration, the same credentials the user just submitted log them in automatically,
     * so they never retype them; onLoginSuccess then closes the screen.
     */
    @Override
    public void regEmailSucc(String email, String upass) {
        UserBean user = new UserBean();
        user.setAccount(email);
        user.setPassword(upass);

        mLoginPres.doLogin(user);
    }

    @Override
    public void guestLoginSuccess(UserBean userBean) {

        checkCert(userBean);
        finish();
    }

    @Override
    public void guestLoginFailure(String msg) {
        super.showError(msg);
    }

    /**
     * Compares the clicked view's id against each field in turn and acts on the first match; an id
     * that matches none does nothing.
     */
    private class OvsAccountRegisterActivityEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 点击关闭按钮
            if (v.getId() == mCloseLy.getId()) {
                finish();
                // 点击账号注册按钮
            } else if (v.getId() == mAccountRegisterBtn.getId()) {

                if (mIsAccountJump) {
                    finish();
                }else{
                    // 跳转到账号注册界面
                    OverSeaAccountRegisterActivity.startAccountRegister(OverSeaEmailRegisterActivity.this, true);

                }
            } else if (v.getId() == protocol.getId()) {
                // Reads protocalUrl from ValroVanContext.initResultBean, which must already be set.
                ProtocolActivity.showProtocolDialog(OverSeaEmailRegisterActivity.this, string("ln_ovs_notice_protocol"), ValroVanContext.initResultBean.protocalUrl);
            } else if (v.getId() == mSendCodeBtn.getId()) {
                sendCode();
            } else if (v.getId() == mSumitBtn.getId()) {
                register_login();
            } else if (v.getId() == mPswSeeBtn.getId()) {

                psw_can_see_or_no();
            } else if (v.getId() == mGuestBtn.getId()) {

                mEmailPres.guestLogin(OverSeaEmailRegisterActivity.this);
            }

        }

        /**
         * With an empty email, only a toast appears and no request is made. Otherwise the email
         * goes to the presenter with the fixed type string "2".
         */
        void sendCode() {
            String email = mEmailEdit.getText().toString();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(OverSeaEmailRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else {

                mEmailPres.sendCodeCode(email,"2");
            }
        }


        /**
         * Checks the fields in the order email, code, password and reports only the first empty
         * one. For example, a filled email with an empty code shows only the code toast.
         * Whitespace-only text has non-zero length, so it passes these checks.
         */
        void register_login() {
            String email = mEmailEdit.getText().toString();
            String ucode = mCodeEdit.getText().toString();
            String upass = mUpassEdit.getText().toString();

            if (TextUtils.isEmpty(email)) {
                Toast.makeText(OverSeaEmailRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(ucode)) {
                Toast.makeText(OverSeaEmailRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_code_no_empty"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(upass)) {
                Toast.makeText(OverSeaEmailRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_upass_no_empty"), Toast.LENGTH_SHORT).show();
            } else {

                mEmailPres.regEmail(email, ucode, upass);
            }
        }


        /**
         * The flag, the transformation method and the icon always change together. Readable
         * switches to PasswordTransformationMethod with the no-see icon, and masked switches to
         * HideReturnsTransformationMethod with the can-see icon.
         */
        void psw_can_see_or_no() {


            if (isPswCanSee) {
                isPswCanSee = false;
                mUpassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_no_see"));
            } else {
                isPswCanSee = true;
                mUpassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 密码可见

                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_can_see"));
            }

        }

    }
}
