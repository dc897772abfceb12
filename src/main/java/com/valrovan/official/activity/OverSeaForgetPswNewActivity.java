/*
 * Newer reset-password screen: the user enters an email, requests a code, types the new password
 * twice and submits, after which the reset account is signed in. One activity-level click handler
 * dispatches by view id. Sending codes goes to the email-code presenter, while submitting and
 * logging in go to the forget-password presenter. Both presenters report back through this
 * activity's view callbacks. Each password field has its own visibility flag and eye icon. Leaving
 * through the back row, the back key or a back press goes through back(), which sets RESULT_OK for
 * the caller.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valrovan.official.contract.EmailCodeContract;
import com.valrovan.official.contract.ForgetPasswordNewContract;
import com.valrovan.official.contract.impl.EmailCodePresenter;
import com.valrovan.official.contract.impl.ForgetPasswordNewPresenter;
import com.valrovan.official.vo.UserBean;

public class OverSeaForgetPswNewActivity extends BaseActivity implements View.OnClickListener,
        EmailCodeContract.View,
        ForgetPasswordNewContract.View {

    private RelativeLayout rlBack;
    private EditText etEmail, etCode;
    private EditText etPsw, etPswConfirm;
    private Button btnSubmit;
    private Button btnGetCode;

    /**
     * Each flag records whether its field currently shows plain text; both start false.
     */
    private boolean pswCanSee = false, pswConfirmCanSee = false;
    private ImageView ivPswCanSee, ivPswConfirmCanSee;
    private EmailCodeContract.Presenter codePresenter;
    private ForgetPasswordNewContract.Presenter pwdPresenter;

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, OverSeaForgetPswNewActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codePresenter = new EmailCodePresenter(this, this);
        pwdPresenter = new ForgetPasswordNewPresenter(this, this);
        setContentView(layout("ln_ovs_activity_forget_psw_new"));
        setView();
        setListener();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        // Any edit shows the eye icon, and afterTextChanged hides it again once the field is
        // empty, so after an edit the icon is visible exactly while the field holds text.
        // INVISIBLE keeps the icon's space in the layout.
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ivPswCanSee.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (etPsw.getText().toString().isEmpty()) {
                    ivPswCanSee.setVisibility(View.INVISIBLE);
                }
            }
        });
        ivPswCanSee.setOnClickListener(this);
        // Same rule for the confirmation field: its icon shows only while that field is not empty.
        etPswConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ivPswConfirmCanSee.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (etPswConfirm.getText().toString().isEmpty()) {
                    ivPswConfirmCanSee.setVisibility(View.INVISIBLE);
                }
            }
        });
        ivPswConfirmCanSee.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void setView() {
        rlBack = findViewById(id("ln_ovs_rl_back"));
        etEmail = findViewById(id("ln_ovs_et_email"));
        etCode = findViewById(id("ln_ovs_et_code"));
        etPsw = findViewById(id("ln_ovs_et_psw"));
        etPswConfirm = findViewById(id("ln_ovs_et_psw_confirm"));
        btnSubmit = findViewById(id("ln_ovs_btn_submit"));
        btnGetCode = findViewById(id("ln_ovs_btn_get_code"));
        ivPswCanSee = findViewById(id("ln_ovs_iv_psw_can_see"));
        ivPswConfirmCanSee = findViewById(id("ln_ovs_iv_psw_confirm_can_see"));
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default handling does not run, and the key
        // takes the same back() route as the back row.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // Every exit through here reports RESULT_OK, whether or not a reset was submitted.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == rlBack.getId()) {
            back();
        } else if (view.getId() == btnSubmit.getId()) {
            // All four fields go to the presenter exactly as typed; this activity does no
            // emptiness or match checks of its own.
            pwdPresenter.submit(etEmail.getText().toString(),
                    etCode.getText().toString(),
                    etPsw.getText().toString(),
                    etPswConfirm.getText().toString());
        } else if (view.getId() == ivPswCanSee.getId()) {
            // The flag passed in is the state before this click and is flipped only after the
            // call. For example, the first click passes false and leaves pswCanSee true.
            pswCanSeeOrNo(etPsw, ivPswCanSee, pswCanSee);
            pswCanSee = !pswCanSee;
        } else if (view.getId() == ivPswConfirmCanSee.getId()) {
            pswCanSeeOrNo(etPswConfirm, ivPswConfirmCanSee, pswConfirmCanSee);
            pswConfirmCanSee = !pswConfirmCanSee;
        } else if (view.getId() == btnGetCode.getId()) {
            // The request uses the presenter's reset-password type constant, and the email is sent
            // as typed, even when empty.
            codePresenter.sendEmailCode(etEmail.getText().toString(), EmailCodePresenter.TYPE_CODE_RESET_PASSWORD);
        }
    }


    @Override
    public void sendCodeSuccess(String email, boolean isCodeFinish) {
        // The flag only selects which of the two toast texts appears.
        if (isCodeFinish) {
            Toast.makeText(OverSeaForgetPswNewActivity.this, string("ln_ovs_sms_send_success"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(OverSeaForgetPswNewActivity.this, string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void sendCodeFailure(int code, String message) {
        super.showError(message);
    }

    @Override
    public void refreshCodeCountDown(int seconds) {
        btnGetCode.setText(seconds + "s");
        // Each tick shows text such as "30s" and keeps the button disabled until
        // codeCountDownFinish restores the label and enables it again.
        btnGetCode.setEnabled(false);
    }

    @Override
    public void codeCountDownFinish() {
        btnGetCode.setText(string("ln_ovs_get_code"));
        btnGetCode.setEnabled(true);
    }

    @Override
    public void resetSuccess(String username, String password) {
        UserBean userBean = new UserBean();
        userBean.setAccount(username);
        userBean.setPassword(password);
        // The reset credentials go straight to pwdPresenter.login, whose success lands in
        // loginSuccess.
        pwdPresenter.login(userBean);
    }

    @Override
    public void loginSuccess(UserBean userBean) {
        // A successful login only runs checkCert here; unlike back(), this path neither finishes
        // the activity nor sets a result.
        checkCert(userBean);
    }

}
