/*
 * Email-bind screen after a login. The user, a guest flag and an auto-login flag travel in the
 * intent, the user as JSON from toJSONString. Two presenters split the work: one sends the code
 * and drives the countdown on the code button, the other binds the email with the typed code.
 * Subclasses change only the layout, through layoutName, and the notice, through showSaveNotice.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrovan.official.contract.EmailBindNewContract;
import com.valrovan.official.contract.EmailCodeContract;
import com.valrovan.official.contract.impl.EmailBindNewPresenter;
import com.valrovan.official.contract.impl.EmailCodePresenter;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

/**
 * Asks a user who just logged in to bind an email. Binding, closing or Back all end the login:
 * a guest first gets the save-account notice, then checkCert.
 */
public class EmailBindActivity extends BaseActivity implements EmailBindNewContract.View, EmailCodeContract.View {
    /**
     * Extra keys shared with subclasses, which build the intent through start.
     */
    protected static final String EXTRA_USER = "user";
    protected static final String EXTRA_FROM_AUTO_LOGIN = "from_auto_login";
    protected static final String EXTRA_IS_GUEST = "is_guest";
    private EmailBindNewContract.Presenter mBindPresenter;
    private EmailCodeContract.Presenter mCodePresenter;
    private EditText mEmailEdt;
    private EditText mCodeEdt;
    private Button mCodeBtn;
    private UserBean mUser;

    public static void startBind(Activity activity, UserBean user, boolean fromAutoLogin, boolean isGuest) {
        start(activity, EmailBindActivity.class, user, fromAutoLogin, isGuest);
    }

    /**
     * Takes the screen class, so subclasses reuse the same extras; the user is flattened to a JSON
     * string here and parsed back in onCreate.
     */
    protected static void start(Activity activity, Class<?> screen, UserBean user, boolean fromAutoLogin, boolean isGuest) {
        Intent intent = new Intent(activity, screen);
        intent.putExtra(EXTRA_USER, user.toJSONString());
        intent.putExtra(EXTRA_FROM_AUTO_LOGIN, fromAutoLogin);
        intent.putExtra(EXTRA_IS_GUEST, isGuest);
        activity.startActivity(intent);
    }

    /**
     * An override changes only the layout, which must still hold every view id looked up in
     * onCreate.
     */
    protected String layoutName() {
        return "ln_ovs_bind_email";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout(layoutName()));
        // mUser comes only from this extra; endLogin, checkCert and showSaveNotice all use it.
        mUser = UserBean.parseJSONString(getIntent().getStringExtra(EXTRA_USER));
        mBindPresenter = new EmailBindNewPresenter(this, this);
        mCodePresenter = new EmailCodePresenter(this, this);
        mEmailEdt = findViewById(id("ln_ovs_edt_bind_email"));
        mCodeEdt = findViewById(id("ln_ovs_edt_bind_email_code"));
        mCodeBtn = findViewById(id("ln_ovs_btn_bind_email_code"));
        mCodeBtn.setOnClickListener(v -> {
            // An empty email is caught here with a toast; the bind button sends both fields
            // without checks.
            if (TextUtils.isEmpty(mEmailEdt.getText())) {
                Toast.makeText(this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else {
                mCodePresenter.sendEmailCode(mEmailEdt.getText().toString(), EmailCodePresenter.TYPE_CODE_BIND_EMAIL);
            }
        });
        findViewById(id("ln_ovs_btn_bind_email")).setOnClickListener(v ->
                mBindPresenter.bindEmail(mEmailEdt.getText().toString(), mCodeEdt.getText().toString()));
        // The back row also ends the login, with no email bound.
        findViewById(id("ln_ovs_rl_back")).setOnClickListener(v -> endLogin());
    }

    @Override
    public void onBackPressed() {
        endLogin();
    }

    @Override
    public void bindSuccess(String email) {
        Toast.makeText(this, string("ln_ovs_bind_success"), Toast.LENGTH_SHORT).show();
        endLogin();
    }

    private void endLogin() {
        // Reset first, so the code countdown stops before the screen leaves.
        mCodePresenter.resetCodeTimer();
        // Only a guest gets the save-account notice; both flags read false when missing.
        if (getIntent().getBooleanExtra(EXTRA_IS_GUEST, false)) {
            showSaveNotice(mUser, getIntent().getBooleanExtra(EXTRA_FROM_AUTO_LOGIN, false));
        }
        // checkCert runs whether or not an email was bound, so every way out of this screen
        // finishes the login.
        checkCert(mUser);
        finish();
    }

    protected void showSaveNotice(UserBean user, boolean isAutoLogin) {
        OverSeaSaveNoticeActivity.showSaveAccountNotice(this, user.getAccount(), user.getPassword(),
                user.getUnion_uid(), user.getLogin_token(), isAutoLogin);
    }

    @Override
    public void sendCodeSuccess(String email, boolean isFirst) {
        Toast.makeText(this, string(isFirst ? "ln_ovs_sms_send_success" : "ln_ovs_sms_send_success_already"),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendCodeFailure(int code, String msg) {
        showError(msg);
    }

    @Override
    public void codeCountDownFinish() {
        mCodeBtn.setText(string("ln_ovs_get_code"));
        mCodeBtn.setEnabled(true);
    }

    @Override
    public void refreshCodeCountDown(int remaining) {
        // remaining is shown as seconds, e.g. 42 gives "42s", and the button stays disabled until
        // codeCountDownFinish.
        mCodeBtn.setText(remaining + "s");
        mCodeBtn.setEnabled(false);
    }
}
