/*
 * Runs an account-registration screen. It binds its views by resource name and routes every click
 * through one inner listener. Registration and guest login go to AccountRegPresenter, which
 * reports back through the View methods of this activity. After a successful registration, the new
 * user is reported to CallbackHelper and logged in at once with the same credentials through
 * LoginPresenter. Either successful login path runs checkCert and closes the screen. The
 * email-register button either opens the email screen or, if this screen was opened from there,
 * simply finishes.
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
import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.AccountRegPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外Leniu账号注册界面
 */
public class OverSeaAccountRegisterActivity extends BaseActivity implements AccountRegContract.View, LoginContract.View {
	private LinearLayout mCloseLy;
	private TextView protocol;
	private Button mEmailRegisterBtn;
	private CheckBox mUserAgreement;
	
	private EditText mAccountEdit;
	private EditText mPswEdit; 
	private ImageView mPswSeeView;
	private LinearLayout mPswSeeLy;
	/**
	 * Visibility toggle state: false means the next tap on the eye area shows the password as
	 * plain text, true means it masks it again.
	 */
	private Boolean isPswCanSee = false;
	
	private Button mSubmitBtn;
	private Button mGuestBtn;
	
	private AccountRegContract.Presenter mPresenter;
	private LoginContract.Presenter mLoginPresenter;
	
	/**
	 * One listener instance serves every clickable view; setListener attaches it after setupView
	 * has bound the fields it compares ids against.
	 */
	private OvsAccountRegisterActivityEvent mEvent = new OvsAccountRegisterActivityEvent();

	/**
	 * Intent extra key shared by startAccountRegister, which writes it, and onCreate, which reads
	 * it back with a default of false.
	 */
	private static final String IS_EMAIL_JUMP = "is_email_jump";
	/** 是否是邮箱注册跳转过来的 */
	private boolean mIsEmailJump = false;

	/**
	 * Pass true when launching from the email-register screen, so the email button later returns
	 * there by finishing instead of opening another copy.
	 */
	public static void startAccountRegister(Activity activity, boolean isEmailJump) {
		Intent intent = new Intent(activity, OverSeaAccountRegisterActivity.class);
		intent.putExtra(IS_EMAIL_JUMP, isEmailJump);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln_ovs_account_register"));
		// Both presenters receive this activity as context and as view, so their results arrive in
		// regAccountSucc, the login callbacks and isAgreeProto below.
		mPresenter = new AccountRegPresenter(this, this);
		mLoginPresenter = new LoginPresenter(this, this);
		setupView();
		setListener();
		// Read after the listeners are attached; no click can reach the listener before onCreate
		// returns, so the flag is set by then.
		mIsEmailJump = getIntent().getBooleanExtra(IS_EMAIL_JUMP, false);
	}
	
	private void setupView() {
		mCloseLy = (LinearLayout) findViewById(id("ly_ovs_account_register_close"));
		protocol = (TextView) findViewById(id("ln_ovs_account_ovs_protocol"));
		mEmailRegisterBtn = (Button) findViewById(id("ln_ovs_account_to_account_register_btn"));
		mUserAgreement = (CheckBox) findViewById(id("ln_ovs_account_register_protocal_chk"));
		
		mAccountEdit = (EditText) findViewById(id("ln_ovs_account_register_edt"));
		mPswEdit = (EditText) findViewById(id("ln_ovs_account_register_psw_edt"));
		mPswSeeView = (ImageView) findViewById(id("ln_ovs_account_register_password_see_btn"));
		mPswSeeLy = (LinearLayout) findViewById(id("ly_ln_ovs_account_register_password_see"));
		mSubmitBtn = (Button) findViewById(id("ln_ovs_account_register_submit_btn"));
		mGuestBtn = (Button) findViewById(id("ln_ovs_account_register_guest_login_btn"));
		// Resets the password field to the default typeface so it renders in the same font as the
		// account field.
		mPswEdit.setTypeface(Typeface.DEFAULT);

		// The email button appears only when the global flag is exactly the string "1"; any other
		// value, including null, hides it.
		if(("1").equals(ValroVanContext.is_mail)) {
			mEmailRegisterBtn.setVisibility(View.VISIBLE);
		} else {
			mEmailRegisterBtn.setVisibility(View.GONE);
		}
	}
	
	private void setListener() {
		mCloseLy.setOnClickListener(mEvent);
		mEmailRegisterBtn.setOnClickListener(mEvent);
		protocol.setOnClickListener(mEvent);
		mPswSeeLy.setOnClickListener(mEvent);
		mSubmitBtn.setOnClickListener(mEvent);
		mGuestBtn.setOnClickListener(mEvent);
	}
	
	private class OvsAccountRegisterActivityEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId() == mCloseLy.getId()) {
				finish();
			} else if (v.getId() == mEmailRegisterBtn.getId()) {
				// Finishing here pops back to the email screen that launched this one, instead of
				// stacking a new email screen on top.
				if (mIsEmailJump) {
					finish();
				} else {
					OverSeaEmailRegisterActivity.startEmailRegister(OverSeaAccountRegisterActivity.this, true);
				}
			} else if (v.getId() == protocol.getId()) {
				ProtocolActivity.showProtocolDialog(OverSeaAccountRegisterActivity.this,
						string("ln_ovs_notice_protocol"), ValroVanContext.initResultBean.protocalUrl);
			} else if (v.getId() == mPswSeeLy.getId()) {
				psw_can_see_or_no();
			} else if(v.getId() == mSubmitBtn.getId()) {
				submit();
			} else if (v.getId() == mGuestBtn.getId()) {
				mPresenter.guestLogin(OverSeaAccountRegisterActivity.this);
			}
		}

		/**
		 * Checks only that the account and the password are non-empty, stopping at the first empty
		 * field with a toast. Nothing else is checked here before the presenter is called.
		 */
		void submit() {
			if(TextUtils.isEmpty(mAccountEdit.getText().toString())) {
				Toast.makeText(OverSeaAccountRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_account_no_empty"), Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(mPswEdit.getText().toString())) {
				Toast.makeText(OverSeaAccountRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_upass_no_empty"), Toast.LENGTH_SHORT).show();
				return;
			}
			mPresenter.regAccount(mAccountEdit.getText().toString(), mPswEdit.getText().toString());
		}
		
		/**
		 * Flips the flag and swaps the field's transformation. PasswordTransformationMethod masks
		 * the characters, and HideReturnsTransformationMethod shows them. The eye icon is changed
		 * to match the new state.
		 */
		void psw_can_see_or_no() {
			if(isPswCanSee) {
				isPswCanSee = false;
				mPswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_no_see"));
			} else {
				isPswCanSee = true;
				mPswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_can_see"));
			}
		}
		
	}

	/**
	 * Lets the presenter query the agreement checkbox through the contract instead of reading the
	 * view itself.
	 */
	@Override
	public boolean isAgreeProto() {
		return mUserAgreement.isChecked();
	}

	@Override
	public void regAccountSucc(String userName, String password) {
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
		// The registration callback fires before the login request starts, so listeners see the
		// register event first.
		CallbackHelper.onRegisterSuccess(userName, data);
		mLoginPresenter.doLogin(bean);
	}

	@Override
	public void onLoginSuccess(UserBean userBean) {
		// Runs the certificate check for the logged-in user before this screen closes.
		checkCert(userBean);
		finish();
	}

	@Override
	public void guestLoginSuccess(UserBean userBean) {
		checkCert(userBean);
		finish();
	}

	@Override
	public void guestLoginFailure(String errorMsg) {
		super.showError(errorMsg);
	}

	@Override
	public void onEmailLoginSuccess(UserBean userBean) {
	}

	@Override
	public void onLoginFailure() {
		
	}

}
