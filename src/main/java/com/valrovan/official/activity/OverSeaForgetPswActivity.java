/*
 * Screen for resetting a forgotten password with an email verification code, then signing the user
 * in with the new password. One shared listener takes clicks from four views, checks the inputs
 * and calls the forget-password presenter to send a code or submit the reset. That presenter calls
 * back into this activity as its view: on a successful reset, the returned credentials go to the
 * login presenter. A successful login runs checkCert, calls refreshCode and closes the screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrovan.official.contract.ForgetPasswordContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.ForgetPasswordPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

//邮箱->忘记密码
public class OverSeaForgetPswActivity extends BaseActivity implements ForgetPasswordContract.View, LoginContract.View {

    private LinearLayout mCloseLy;
    private EditText mEmialEdit;
    private EditText mCodeEdit;
    private EditText mUpassEdit;
    private Button mSendCodeBtn;
    private LinearLayout mPswSeeLy;
    private ImageView mPswSeeView;
    private Boolean isPswCanSee = false;
    private Button mSubmitBtn;

    /**
     * One listener instance serves the close, send-code, submit and visibility views and tells
     * them apart by view id.
     */
    private OvsSeaForgetPswActivityEvent mEvent = new OvsSeaForgetPswActivityEvent();
    private ForgetPasswordContract.Presenter mForgetPres;
    private LoginContract.Presenter mLoginPres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_ovs_forget_psw"));
        mLoginPres = new LoginPresenter(this, this);
        mForgetPres = new ForgetPasswordPresenter(this, this);
        // setupView must run before setListener, because the listener setup dereferences the views
        // it looks up; in the other order it would hit null fields.
        setupView();
        setListener();
    }

    public static void startForgetPsw(Activity activity) {
        activity.startActivity(new Intent(activity, OverSeaForgetPswActivity.class));
    }

    private void setupView() {
        mCloseLy = (LinearLayout) findViewById(id("ly_ovs_forget_psw_back"));
        mEmialEdit = (EditText) findViewById(id("ln_ovs_forget_psw_edt"));
        mCodeEdit = (EditText) findViewById(id("ln_ovs_forget_psw_code_edt"));
        mUpassEdit = (EditText) findViewById(id("ln_ovs_forget_new_psw_edt"));
        mSendCodeBtn = (Button) findViewById(id("ln_ovs_forget_psw_code_btn"));
        mPswSeeLy = (LinearLayout) findViewById(id("ln_ovs_email_register_password_see"));
        mPswSeeView = (ImageView) findViewById(id("ln_ovs_forget_new_password_see_btn"));
        mSubmitBtn = (Button) findViewById(id("ln_ovs_forget_psw_submit_btn"));

        mUpassEdit.setTypeface(Typeface.DEFAULT);

        // 越南语、印尼语
        if ("vi".equals(AndroidUtil.getHttpAcceptLanguage()) || "in".equals(AndroidUtil.getHttpAcceptLanguage())) {
            mSendCodeBtn.setTextSize(8f);  // 按钮字体缩小
        }


    }

    private void setListener() {
        mCloseLy.setOnClickListener(mEvent);
        mPswSeeLy.setOnClickListener(mEvent);
        mSendCodeBtn.setOnClickListener(mEvent);
        mSubmitBtn.setOnClickListener(mEvent);
    }

    // 点击事件
    private class OvsSeaForgetPswActivityEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Branches are tried in order and the first matching view id wins; a click from any
            // other view does nothing.
            if (v.getId() == mCloseLy.getId()) {
                finish();
            } else if (v.getId() == mSendCodeBtn.getId()) {
                sendCode();
            } else if (v.getId() == mSubmitBtn.getId()) {
                submit();
            } else if (v.getId() == mPswSeeLy.getId()) {
                psw_can_see_or_no();
            }
        }

        void sendCode() {
            // TextUtils.isEmpty only tests for zero length, so an address made only of spaces
            // passes and is sent as typed.
            if (TextUtils.isEmpty(mEmialEdit.getText().toString())) {
                Toast.makeText(OverSeaForgetPswActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else {
                mForgetPres.sendEmailCode(mEmialEdit.getText().toString(), "3");
            }
        }

        void submit() {
            // Fields are checked in the order email, code, new password, and only the first empty
            // one is reported. For example, with the email filled and both other fields empty,
            // only the code message shows and nothing is submitted.
            if (TextUtils.isEmpty(mEmialEdit.getText().toString())) {
                Toast.makeText(OverSeaForgetPswActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mCodeEdit.getText().toString())) {
                Toast.makeText(OverSeaForgetPswActivity.this, ResourcesUtil.get().getString("ln_ovs_code_no_empty"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mUpassEdit.getText().toString())) {
                Toast.makeText(OverSeaForgetPswActivity.this, ResourcesUtil.get().getString("ln_ovs_upass_no_empty"), Toast.LENGTH_SHORT).show();
            } else {
                mForgetPres.doEmailReset(mEmialEdit.getText().toString(), mCodeEdit.getText().toString(), mUpassEdit.getText().toString());
            }
        }

        // 密码可见按钮
        void psw_can_see_or_no() {
            // Each click flips the state: from masked (false) it switches to plain text and the
            // can-see icon, and the next click restores masking and the no-see icon.
            if (isPswCanSee) {
                isPswCanSee = false;
                mUpassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_no_see"));
            } else {
                isPswCanSee = true;
                mUpassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_can_see"));
            }
        }
    }

    @Override
    public void sendSmsSucc() {

    }

    @Override
    public void resetSuccess(String username, String password) {
        UserBean userBean = new UserBean();
        // The username and password come back from the forget-password presenter and are passed
        // unchanged to the login presenter, whose result arrives in onLoginSuccess or
        // onLoginFailure.
        userBean.setAccount(username);
        userBean.setPassword(password);
        mLoginPres.doLogin(userBean);
    }

    @Override
    public void sendEmailSucc(boolean isCodeFinish) {
        // The flag only picks which of the two toast texts appears; no view state changes here.
        if (isCodeFinish) {
            Toast.makeText(OverSeaForgetPswActivity.this, string("ln_ovs_sms_send_success"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(OverSeaForgetPswActivity.this, string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void refeshSmsCountDown(int seconds) {
        // Shows the remaining seconds with an s suffix, so 42 becomes "42s".
        mSendCodeBtn.setText(seconds + "s");
    }

    @Override
    public void smsCountDownFinish() {
        // Restores the button label and enables the button so another code can be requested.
        mSendCodeBtn.setText(string("ln_ovs_email_register_send_code_btn"));
        mSendCodeBtn.setEnabled(true);
    }

    @Override
    public void onLoginSuccess(final UserBean userBean) {
        // checkCert receives the logged-in user first, then the presenter's refreshCode runs, and
        // finish closes the screen last.
        checkCert(userBean);
        mForgetPres.refreshCode();
        finish();
    }

    @Override
    public void onLoginFailure() {

    }

    @Override
    public void onEmailLoginSuccess(UserBean user) {

    }
}
