/*
 * Runs the overseas login screen, which offers account-and-password login, email-plus-code login
 * and a scrollable row of social login icons. onCreate builds two presenters, looks up the views
 * in setViews, attaches listeners in setListener and then asks the login presenter for the
 * available login types. The presenter calls back into showLoginTypes, onLoginSuccess or
 * onLoginFailure, and the email-code presenter drives the code button's countdown. Clicks go
 * through one shared OvsLoginActivityEvent. Each sub-screen opened from here uses the same request
 * code, so that its OK result restores the hidden root layout.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.common.SourceType;
import com.valrovan.official.contract.EmailCodeContract;
import com.valrovan.official.contract.LoginMainNewContract;
import com.valrovan.official.contract.impl.EmailCodePresenter;
import com.valrovan.official.contract.impl.LoginMainNewPresenter;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.SocialLoginRegistry;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.util.List;

public class OverSeaLoginNewMainActivity extends BaseActivity implements LoginMainNewContract.View, EmailCodeContract.View {
    private static final String TAG = "OverSeaLoginMainActivityNew";

    /**
     * One shared click handler for every button and text link; it tells the source apart by
     * comparing view identity.
     */
    private final OvsLoginActivityEvent event = new OvsLoginActivityEvent();
    /**
     * 请求传值显示View的标记
     */
    private static final int REQUEST_CODE_TO_SHOW_VIEW = 0x1001;
    /**
     * Placeholder shown in the password field when a password is remembered; the field never holds
     * the real password. A login whose password equals it is treated as a switch login.
     */
    private static final String LOGIN_PSW_DEFAULT = "······";
    private FrameLayout flRoot;
    // 1.root 切换 切换账号登录/邮箱登录
    private TextView tvChangeAccountLogin, tvChangeEmailLogin;
    // 2.input 登录
    private View viewAccountLoginInput, viewEmailLoginInput;

    // 2.1.1 输入 用户名 密码 记住密码
    private EditText etAccount, etAccountPsw;
    private ImageView ivAccountPswSee;
    private CheckBox cbRememberPsw;
    private TextView tvAccountRegister;
    private TextView tvAccountLoginForgetPsw;
    private Button btnAccountLogin;
    /*邮箱登录 验证码登录*/
    // 2.1.2 输入邮箱 验证码
    private EditText etEmail, etEmailCode;
    // 2.2.3 登录 获取验证码 去注册
    private Button btnGetEmailCode, btnEmailLogin;
    private TextView tvEmailLoginForgetPsw;
    private TextView tvEmailRegister;
    //3.other login 其他登录，超过三个时显示箭头
    private View viewOtherLogin;
    // 其他登录类型滚动，箭头可滑动
    private HorizontalScrollView hsvOtherLoginType;
    private LinearLayout lnOvsLlOtherLoginItems;
    // 左右移动
    private ImageView btnOtherLoginTypesSlideLeft, btnOtherLoginTypesSlideRight;
    //4. user agreement 用户协议
    private TextView tvAgreeProto;

    //other setting
    private boolean isSwitch;
    /**
     * Flipped after each tap on the eye icon and passed to pswCanSeeOrNo as the state before the
     * tap.
     */
    private boolean accountPswCanSee = false;// 是否可见密码，默认不可见
    /**
     * Backed by the "other_data" preferences and holds the "check_remember_password" flag that the
     * checkbox writes and updateRememberPasswordView reads.
     */
    private PreferencesHelper helper;

    //本类逻辑处理
    private LoginMainNewContract.Presenter loginPresenter = null;
    private EmailCodeContract.Presenter emailCodePresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.i("current language: " + getResources().getConfiguration().locale.getLanguage());

        isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        // The preferences and the login presenter must exist before setViews, because it reads the
        // remember flag and the last user from them.
        helper = new PreferencesHelper(this, "other_data");
        loginPresenter = new LoginMainNewPresenter(this, isSwitch, this);
        emailCodePresenter = new EmailCodePresenter(this, this);

        int layoutId = layout("ln_ovs_activity_login_main_new");
        setContentView(layoutId);

        // Views are filled before the listeners are attached, so pre-filling the last account does
        // not fire the text watchers, which would clear isSwitch and the password field.
        setViews();
        setListener();

        // The result arrives in showLoginTypes, which builds the social login row.
        loginPresenter.getLoginTypes(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first forwarded to the Facebook and Google login helpers so that their
        // sign-in flows can complete, and only then is the sub-screen request code checked.
        FBTools.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginManager.getInstance().activityForResult(requestCode, resultCode, data);
        if (REQUEST_CODE_TO_SHOW_VIEW == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Only an OK result makes the root visible again and re-reads the
                // remember-password flag.
                displayView(true);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void setListener() {
        tvChangeAccountLogin.setOnClickListener(event);
        tvChangeEmailLogin.setOnClickListener(event);

        etAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables focus and cursor on tap, since setViews may have hidden the cursor
                // while showing the remembered password.
                etAccount.setFocusable(true);
                etAccount.setCursorVisible(true);
            }
        });

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isSwitch = false;// 一旦用户编辑，则isSwitch一定是false
                String psw = etAccountPsw.getText().toString();
                // A changed account no longer matches a remembered password, so the placeholder or
                // typed password is wiped. That setText also fires the password watcher, which
                // hides the eye icon.
                if (!psw.isEmpty()) etAccountPsw.setText("");
            }
        });
        etAccountPsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etAccountPsw.setCursorVisible(true);
                    String text = etAccountPsw.getText().toString();
                    // Only the placeholder is cleared on focus, so the user types a fresh
                    // password; a password the user has typed themselves is kept.
                    if (LOGIN_PSW_DEFAULT.equals(text)) {
                        // 密码是默认自动填充显示的，点击获得焦点，将文本置空
                        LogUtil.i(TAG, "etAccountPsw onFocusChange");
                        etAccountPsw.setText("");
                    }
                }
            }
        });
        etAccountPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the eye icon on any change; afterTextChanged hides it again when the
                // change leaves the field empty.
                ivAccountPswSee.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                isSwitch = false;// 一旦用户编辑，则isSwitch一定是false
                String psw = etAccountPsw.getText().toString();
                if (psw.isEmpty()) {
                    //ET 文字 消失后，密码是否可见icon不可见
                    ivAccountPswSee.setVisibility(View.INVISIBLE);
                }
            }
        });

        cbRememberPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved at once, so the choice persists even if no login happens.
                helper.setBoolean("check_remember_password", isChecked);
            }
        });

        ivAccountPswSee.setOnClickListener(event);
        tvAccountRegister.setOnClickListener(event);
        tvAccountLoginForgetPsw.setOnClickListener(event);
        btnAccountLogin.setOnClickListener(event);

        btnGetEmailCode.setOnClickListener(event);
        btnEmailLogin.setOnClickListener(event);

        tvEmailRegister.setOnClickListener(event);
        tvEmailLoginForgetPsw.setOnClickListener(event);

        btnOtherLoginTypesSlideRight.setOnClickListener(event);
        btnOtherLoginTypesSlideLeft.setOnClickListener(event);

    }


    private void setViews() {
        flRoot = findViewById(id("ln_ovs_login_layout"));
        tvChangeAccountLogin = findViewById(id("ln_ovs_tv_change_account_login"));
        tvChangeEmailLogin = findViewById(id("ln_ovs_tv_change_email_login"));

        viewAccountLoginInput = findViewById(id("ln_ovs_view_account_login_input"));
        etAccount = viewAccountLoginInput.findViewById(id("ln_ovs_et_account"));
        etAccountPsw = viewAccountLoginInput.findViewById(id("ln_ovs_et_account_psw"));
        ivAccountPswSee = viewAccountLoginInput.findViewById(id("ln_ovs_iv_account_psw_see"));
        cbRememberPsw = viewAccountLoginInput.findViewById(id("ln_ovs_cb_remember_psw"));
        // Runs before the last user is filled in, because that step reads the checkbox to decide
        // whether to show the password placeholder.
        updateRememberPasswordView();
        tvAccountRegister = viewAccountLoginInput.findViewById(id("ln_ovs_tv_account_register"));
        tvAccountLoginForgetPsw = viewAccountLoginInput.findViewById(id("ln_ovs_tv_account_login_forget_psw"));
        btnAccountLogin = viewAccountLoginInput.findViewById(id("ln_ovs_btn_account_login"));

        viewEmailLoginInput = findViewById(id("ln_ovs_view_email_login_input"));
        etEmail = viewEmailLoginInput.findViewById(id("ln_ovs_et_email"));
        etEmailCode = viewEmailLoginInput.findViewById(id("ln_ovs_et_email_code"));

        btnGetEmailCode = viewEmailLoginInput.findViewById(id("ln_ovs_btn_get_code"));

        btnEmailLogin = viewEmailLoginInput.findViewById(id("ln_ovs_btn_email_login"));
        tvEmailLoginForgetPsw = viewEmailLoginInput.findViewById(id("ln_ovs_tv_email_login_forget_psw"));
        tvEmailRegister = viewEmailLoginInput.findViewById(id("ln_ovs_tv_email_register"));

        viewOtherLogin = findViewById(id("ln_ovs_layout_other_login_items"));
        hsvOtherLoginType = viewOtherLogin.findViewById(id("ln_ovs_hsv_other_login_type"));
        lnOvsLlOtherLoginItems = viewOtherLogin.findViewById(id("ln_ovs_ll_other_login_items"));

        btnOtherLoginTypesSlideLeft = viewOtherLogin.findViewById(id("ln_ovs_btn_other_login_slide_left"));
        btnOtherLoginTypesSlideRight = viewOtherLogin.findViewById(id("ln_ovs_btn_other_login_slide_right"));

        tvAgreeProto = findViewById(id("ln_ovs_tv_protocol"));

        updateProtocolView();

        LogUtil.i(TAG,"isSwitch = "+isSwitch);
        // 默认显示账号登录页面，输入焦点在账号栏
        changeAccountLogin();

        UserBean user = loginPresenter.getLastUser();
        // 填充 上次登录记录
        if (user != null) {
            LogUtil.i(TAG,"user.getAccount_type() = "+user.getAccount_type());

            // For account types 4, 5 or 6 the method returns without filling either field; the
            // tab, protocol text and checkbox have already been set up above.
            boolean isFastUser = user.getAccount_type() == 5
                    || user.getAccount_type() == 6
                    || user.getAccount_type() == 4;
            if (isFastUser)
                return;
            boolean isPswRemember = cbRememberPsw.isChecked();
            etAccount.setText(user.getAccount());
            etAccount.setSelection(user.getAccount().length());
            // With remember on, only the placeholder is shown, with its cursor hidden; the focus
            // listener clears it when the user enters the field.
            if (isPswRemember){
                etAccountPsw.setCursorVisible(false);
                etAccountPsw.setText(LOGIN_PSW_DEFAULT);
            }
        } else {
            LogUtil.i(TAG,"user == null");
        }
    }


    @Override
    public void onLoginSuccess(UserBean userBean) {
        // The email code timer is reset before the screen closes, so a later instance does not
        // inherit a running countdown.
        checkCert(userBean);
        emailCodePresenter.resetCodeTimer();
        finish();
    }

    @Override
    public void onLoginFailure(String errorMsg) {
        super.showError(errorMsg);
    }

    /**
     * 展示登录方式
     *
     * @param loginTypes 登录方式
     */
    @Override
    public void showLoginTypes(List<String> loginTypes) {
        // Guards against a callback arriving before setViews has found the container.
        if (lnOvsLlOtherLoginItems == null) {
            return;
        }
        // Old icons are removed first, so repeated calls replace the row instead of appending to
        // it.
        lnOvsLlOtherLoginItems.removeAllViews();

        if (loginTypes == null || loginTypes.isEmpty()) {
            viewOtherLogin.setVisibility(View.GONE);
            return;
        }
        // 有leniu登录方式时，用游客登录替换它的位置
        if (loginTypes.contains("valrovan")) {
            loginTypes.remove("guest");
            loginTypes.set(loginTypes.indexOf("valrovan"), "guest");
        }

        for (int i = 0; i < loginTypes.size(); i++) {
            LinearLayout llLoginItem = createLoginItem(loginTypes.get(i));
            if (llLoginItem != null){
                lnOvsLlOtherLoginItems.addView(llLoginItem);
            }
        }
        // The arrows depend on the list size, not on how many items were added, so a type with no
        // icon still counts toward the threshold of three.
        boolean show = loginTypes.size() > 3;//显示箭头
        btnOtherLoginTypesSlideLeft.setVisibility(show ? View.VISIBLE : View.GONE);
        btnOtherLoginTypesSlideRight.setVisibility(show ? View.VISIBLE : View.GONE);

        if (hsvOtherLoginType != null){
            // Posted so that the scroll runs after layout, when the scroll view and its content
            // have real widths to clamp against.
            hsvOtherLoginType.post((new Runnable() {
                @Override
                public void run() {
                    // 从右向左布局时向左滚动，否则向右滚动
                    if (getResources()
                            .getConfiguration()
                            .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        scrollLoginView(-1);
                    } else {
                        scrollLoginView(1);
                    }
                }
            }));
        }
    }

    /**
     * 创建一个登录方式显示模块
     *
     * @param socialType :登录方式唯一ID
     */
    private LinearLayout createLoginItem(String socialType) {
        //外壳布局
        LinearLayout llLoginType = new LinearLayout(this);
        // Wrap width and full height; the horizontal margins set below give the icons their
        // spacing.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llLoginType.setLayoutParams(lp);
        llLoginType.setOrientation(LinearLayout.VERTICAL);
        llLoginType.setGravity(Gravity.CENTER);

        int marginPx = ResourcesUtil.get().getResources().getDimensionPixelSize(ResourcesUtil.get().getDimen("ln_px_50"));
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) llLoginType.getLayoutParams();
        linearLayoutParams.setMargins(marginPx, 0, marginPx, 0);

        //登录图标
        ImageView ivLoginIcon = new ImageView(this);
        // Icons are drawn smaller in landscape than in portrait.
        int iconSizeResId = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ResourcesUtil.get().getDimen("ln_px_76") : ResourcesUtil.get().getDimen("ln_px_88");
        int loginIconSize = ResourcesUtil.get().getResources().getDimensionPixelSize(iconSizeResId);
        ivLoginIcon.setLayoutParams(new LinearLayout.LayoutParams(loginIconSize, loginIconSize));
        int iconResId = this.drawable(SocialLoginRegistry.getIconOrDefault(socialType));
        // A type with no drawable yields null, and showLoginTypes skips it, so unknown types get
        // no icon.
        if (iconResId == 0) return null;
        ivLoginIcon.setImageResource(iconResId);
        llLoginType.addView(ivLoginIcon);
        // The tag carries the type string to the click handler, which maps it to a numeric login
        // type and ignores the value -1.
        llLoginType.setTag(socialType);
        llLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String socialType = (String) v.getTag();
                int loginType = SocialLoginRegistry.getLoginTypeOrDefault(socialType);
                if (loginType != -1) {
                    loginPresenter.doLogin(OverSeaLoginNewMainActivity.this, loginType);
                }
            }
        });
        return llLoginType;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after the activity has finished its default back handling, with code -102, so
        // the caller learns that login was cancelled.
        CallbackHelper.onLoginFailure(-102, "login cancel.");
    }


    private void changeAccountLogin() {
        tvChangeAccountLogin.setSelected(true);
        // Always takes focus, unlike the email tab, which takes focus only when its field is
        // empty.
        etAccount.requestFocus();
        viewAccountLoginInput.setVisibility(View.VISIBLE);

        viewEmailLoginInput.setVisibility(View.GONE);
        tvChangeEmailLogin.setSelected(false);
    }

    private void changeEmailLogin() {
        tvChangeEmailLogin.setSelected(true);
        // 如果 邮箱输入框中没有内容，邮箱输入框获得焦点
        if (etEmail.getText().toString().isEmpty()) {
            etEmail.requestFocus();
        }
        viewEmailLoginInput.setVisibility(View.VISIBLE);

        tvChangeAccountLogin.setSelected(false);
        viewAccountLoginInput.setVisibility(View.GONE);
    }


    /**
     * 更新用户协议View
     */
    private void updateProtocolView() {
        // 用户协议文案
        tvAgreeProto.setText(getProtocolText());
        // Without a link movement method the clickable span would not receive taps.
        tvAgreeProto.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * 获取用户协议的文字
     *
     * @return SpannableString
     */
    private SpannableString getProtocolText() {
        String accountTips = string("ln_ovs_agreement_protocol_tips_for_login");
        String notice = string("ln_ovs_user_agreement_text");
        String title = string("ln_ovs_notice_protocol");
        // Read once when the text is built; the click handler captures this value and the title.
        String url = ValroVanContext.initResultBean.protocalUrl;
        // For example, the tips "By logging in you agree to" and the notice "User Agreement" give
        // "By logging in you agree to User Agreement", with the span over the last two words.
        String content = accountTips + " " + notice;
        SpannableString ss = new SpannableString(content);

        // 找到关键词的开始和结束index
        int indexStart = content.indexOf(notice);
        // 开始创建 ClickableSpan
        ClickableSpan fontClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //跳转到协议Activity
                OverSeaLoginNewMainActivity.this.toProtocolActivity(title, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 设置文字的颜色
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4D81E7"));
                //去除连接下划线
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        };
        ss.setSpan(fontClickableSpan, indexStart, indexStart + notice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 跳转到协议Activity
     *
     * @param title
     * @param url
     */
    private void toProtocolActivity(String title, String url) {
        ProtocolNewActivity.startActivityForResult(this, title, url, REQUEST_CODE_TO_SHOW_VIEW);
        // The root is hidden while the sub-screen is open, and onActivityResult shows it again on
        // an OK result.
        displayView(false);
    }

    /**
     * 跳转到其他界面时隐藏相关view，返回时重新展示
     *
     * @param display 是否展示
     */
    private void displayView(boolean display) {
        if (display) {
            // Re-reads the stored flag so the checkbox matches preferences when the screen
            // returns.
            updateRememberPasswordView();
        }
        if (flRoot != null) {
            flRoot.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    private void updateRememberPasswordView() {
        if (cbRememberPsw != null) {
            boolean isPswRemember = helper.getBoolean("check_remember_password", false);
            cbRememberPsw.setChecked(isPswRemember);
        }
    }

    @Override
    public void sendCodeFailure(int code, String error) {
        super.showError(error);
    }

    @Override
    public void sendCodeSuccess(String email, boolean isCodeFinish) {
        // The flag picks between the "sent" message and the "already sent" message.
        String result = isCodeFinish ? string("ln_ovs_sms_send_success") : string("ln_ovs_sms_send_success_already");
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshCodeCountDown(int countdown) {
        // For example, 42 shows "42s" and keeps the button disabled until codeCountDownFinish
        // re-enables it.
        btnGetEmailCode.setText(countdown + "s");
        btnGetEmailCode.setEnabled(false);
    }

    @Override
    public void codeCountDownFinish() {
        btnGetEmailCode.setText(string("ln_ovs_get_code"));
        btnGetEmailCode.setEnabled(true);
    }

    /**
     * 跳转到 忘記密碼
     */
    private void jumpForgetPsw() {
        OverSeaForgetPswNewActivity.startActivityForResult(OverSeaLoginNewMainActivity.this, REQUEST_CODE_TO_SHOW_VIEW);
        displayView(false);
    }

    /**
     * 跳转到 邮箱注册
     */
    private void jumpEmailRegister() {
        OverSeaEmailRegisterNewActivity.startActivityForResult(this, REQUEST_CODE_TO_SHOW_VIEW, SourceType.LOGIN_MAIN_NEW);
        displayView(false);
    }

    /**
     * 跳转到 账户注册
     */
    private void jumpAccountRegister() {
        OverSeaAccountRegisterNewActivity.startActivityForResult(this, REQUEST_CODE_TO_SHOW_VIEW, SourceType.LOGIN_MAIN_NEW);
        displayView(false);
    }


    /**
     * @param direction direction 到 <0 向左滚动，
     *                  direction > 0向右滚动
     */
    private void scrollLoginView(int direction) {
        int scrollX = hsvOtherLoginType.getScrollX();
        int width = hsvOtherLoginType.getWidth();
        // The target is the current offset plus or minus one viewport width.
        int willScrollDistance = scrollX + direction * width;
        // 能滑动的最大距离  == 除去一屏的裁边
        int maxDistance = lnOvsLlOtherLoginItems.getWidth() - width;
        // 得到有效距离 [0,max]
        willScrollDistance = Math.max(0, Math.min(willScrollDistance, maxDistance));
        hsvOtherLoginType.smoothScrollTo(willScrollDistance, 0);
    }


    private class OvsLoginActivityEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each tab switch is logged to AppsFlyer and to the trace SDK under the same event
            // name.
            if (v == tvChangeAccountLogin) {
                // 切换成账号登录页面
                LogUtil.i(TAG,"click account login");
                changeAccountLogin();

                AppsFlyerLib.getInstance().logEvent(OverSeaLoginNewMainActivity.this, "login method account", null, null);
                Log.e(TAG, "appsflyer-跳转账号登录-login method account");
                LNTraceCheckSDK.addTraceInfo(OverSeaLoginNewMainActivity.this,TraceType.AF_LOG,"login method account","AppsFlyerLib 跳转账号登录");
            } else if (v == tvChangeEmailLogin) {
                //切换成邮箱登录页面
                LogUtil.i(TAG,"click email login");
                changeEmailLogin();
                AppsFlyerLib.getInstance().logEvent(OverSeaLoginNewMainActivity.this, "login method email", null, null);
                Log.e(TAG, "appsflyer-跳转邮箱登录-login method email");
                LNTraceCheckSDK.addTraceInfo(OverSeaLoginNewMainActivity.this,TraceType.AF_LOG,"login method email","AppsFlyerLib 跳转邮箱登录");
            } else if (v == tvAccountLoginForgetPsw || v == tvEmailLoginForgetPsw) {
                jumpForgetPsw();
            } else if (v == ivAccountPswSee) {
                OverSeaLoginNewMainActivity.this.pswCanSeeOrNo(etAccountPsw, ivAccountPswSee, OverSeaLoginNewMainActivity.this.accountPswCanSee);
                // Toggles after the call, so pswCanSeeOrNo always receives the state from before
                // this tap.
                OverSeaLoginNewMainActivity.this.accountPswCanSee =! OverSeaLoginNewMainActivity.this.accountPswCanSee;
            } else if (v == btnAccountLogin) {

                String account = etAccount.getText().toString();
                String psw = etAccountPsw.getText().toString();
                boolean isRemember = cbRememberPsw.isChecked();
                // The presenter reads the switch flag as it is now (cleared by any edit); the
                // remembered-password placeholder also means the last user's token.
                loginPresenter = new LoginMainNewPresenter(OverSeaLoginNewMainActivity.this, isSwitch || LOGIN_PSW_DEFAULT.equals(psw), OverSeaLoginNewMainActivity.this);

                loginPresenter.doAccountLogin(account, psw, isRemember);
            } else if (v == btnEmailLogin) {
                // Reported before validation, so taps that fail the empty-field checks are
                // reported too.
                ReportGameLogManager.getInstance().report(3, "sdk_game email login");

                if (TextUtils.isEmpty(etEmail.getText().toString())) {
                    Toast.makeText(OverSeaLoginNewMainActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etEmailCode.getText().toString())) {
                    Toast.makeText(OverSeaLoginNewMainActivity.this, ResourcesUtil.get().getString("ln_ovs_code_no_empty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                loginPresenter.doEmailCodeLogin(etEmail.getText().toString(), etEmailCode.getText().toString());
            } else if (v == btnGetEmailCode) {
                // Only the email is needed to request a code; the code field is checked only at
                // login.
                if (TextUtils.isEmpty(etEmail.getText().toString())) {
                    Toast.makeText(OverSeaLoginNewMainActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The send result comes back through sendCodeSuccess or sendCodeFailure, and the
                // countdown through refreshCodeCountDown.
                emailCodePresenter.sendEmailCode(etEmail.getText().toString(), EmailCodePresenter.TYPE_CODE_LOGIN);
            } else if (btnOtherLoginTypesSlideLeft != null && v == btnOtherLoginTypesSlideLeft) {
                scrollLoginView(-1);
            } else if (btnOtherLoginTypesSlideRight != null && v == btnOtherLoginTypesSlideRight) {
                scrollLoginView(1);
            } else if (tvAccountRegister != null && v == tvAccountRegister) {
                jumpAccountRegister();
            } else if (v.getId() == tvEmailRegister.getId()){
                jumpEmailRegister();
            }
        }
    }

}
