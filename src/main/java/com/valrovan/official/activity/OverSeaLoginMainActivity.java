/*
 * Shows the main login screen: a Google entry, a quick-login entry, and a horizontally scrolling
 * strip of other providers. startMainLogin chooses this activity or OverSeaLoginNewMainActivity
 * through UiRouteManager.shouldUseNewUI. onCreate builds a LoginMainPresenter with the "isSwitch"
 * extra, finds the views, and setListener wires one shared ClickEvent and then asks the presenter
 * for login types, which come back through showLoginTypes to set visibility. Clicks map each entry
 * to a LoginMainPresenter.LOGIN_TYPE_* constant passed to doLogin, while the arrow buttons page
 * the strip by one viewport width. The presenter reports back through onLoginSuccess, which runs
 * checkCert and finishes, or onLoginFailure, which shows the message.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrovan.official.contract.LoginMainContract;
import com.valrovan.official.contract.impl.LoginMainPresenter;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.logic.UiRouteManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.official.vo.UserBean;

import java.util.List;

public class OverSeaLoginMainActivity extends BaseActivity implements LoginMainContract.View {

    private static final String TAG = OverSeaLoginMainActivity.class.getSimpleName();
    private RelativeLayout mFacebookLoginRly;
    private RelativeLayout mKakaoLoginRly;
    private RelativeLayout mValrovanLoginRly;
    private RelativeLayout mNaverLoginRly;
    private RelativeLayout mGoogleLoginLy;
    private RelativeLayout mQuickLoginLy;
    private ImageButton mLeftSlideLoginBtn;
    private ImageButton mRightSlideLoginBtn;

    private LinearLayout mLoginOthersLy;
    private HorizontalScrollView mLoginScrollView;

    private LoginMainContract.Presenter mLoginPresenter = null;
    /**
     * Created when the activity object is constructed, so it exists before setListener registers
     * it on every view.
     */
    private ClickEvent mClickEvent = new ClickEvent();

    public static void startMainLogin(Activity activity, boolean isSwitch) {
        // Both target activities get the same "isSwitch" extra, so either one can read it.
        Intent intent = new Intent(activity, UiRouteManager.shouldUseNewUI(activity) ? OverSeaLoginNewMainActivity.class : OverSeaLoginMainActivity.class);
        intent.putExtra("isSwitch", isSwitch);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_ovs_login_main"));
        boolean isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        // The switch flag is fixed when the presenter is built; it is not read again later.
        mLoginPresenter = new LoginMainPresenter(this, isSwitch, this);
        setupViews();
        setListener();
        try {
            ReflexUtil.getInstance(this).reportMethod("setSdk", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // This screen has no second panel, so back always closes and reports a -102 cancellation.
        super.onBackPressed();
        CallbackHelper.onLoginFailure(-102, "login cancel.");
    }

    private void setupViews() {
        mFacebookLoginRly = (RelativeLayout) findViewById(id("rly_other_login_items_facebook"));
        mKakaoLoginRly = (RelativeLayout) findViewById(id("rly_other_login_items_kakao"));
        mValrovanLoginRly = (RelativeLayout) findViewById(id("rly_other_login_items_valrovan"));
        mNaverLoginRly = (RelativeLayout) findViewById(id("rly_other_login_items_naver"));
        mGoogleLoginLy = (RelativeLayout) findViewById(id("rly_login_main_google"));
        mQuickLoginLy = (RelativeLayout) findViewById(id("rly_login_main_quick"));
        mLeftSlideLoginBtn = (ImageButton) findViewById(id("ibtn_other_login_slide_left"));
        mRightSlideLoginBtn = (ImageButton) findViewById(id("ibtn_other_login_slide_right"));
        mLoginScrollView = (HorizontalScrollView) findViewById(id("hscroll_login_main_others"));
        mLoginOthersLy = (LinearLayout) findViewById(id("ly_login_main_others"));
    }

    @Override
    public void showLoginTypes(List<String> loginTypes) {
        // A null or empty list returns early and leaves every entry with its layout-defined
        // visibility.
        if (loginTypes == null || loginTypes.isEmpty()) {
            return;
        }
        mGoogleLoginLy.setVisibility(loginTypes.contains("google") ? View.VISIBLE : View.GONE);
        mFacebookLoginRly.setVisibility(loginTypes.contains("facebook") ? View.VISIBLE : View.GONE);
        mKakaoLoginRly.setVisibility(loginTypes.contains("kakao") ? View.VISIBLE : View.GONE);
        mNaverLoginRly.setVisibility(loginTypes.contains("naver") ? View.VISIBLE : View.GONE);
        // Only these five entries are toggled; the quick-login entry stays as the layout defines
        // it.
        mValrovanLoginRly.setVisibility(loginTypes.contains("valrovan") ? View.VISIBLE : View.GONE);

        // Counts every entry in the list, e.g. five types show the arrows and four hide them.
        // INVISIBLE keeps the arrows' space, so the layout does not shift.
        boolean needSlideBtn = loginTypes.size() > 4;
        mLeftSlideLoginBtn.setVisibility(needSlideBtn ? View.VISIBLE : View.INVISIBLE);
        mRightSlideLoginBtn.setVisibility(needSlideBtn ? View.VISIBLE : View.INVISIBLE);
    }

    private void setListener() {
        mGoogleLoginLy.setOnClickListener(mClickEvent);
        mQuickLoginLy.setOnClickListener(mClickEvent);
        mFacebookLoginRly.setOnClickListener(mClickEvent);
        mKakaoLoginRly.setOnClickListener(mClickEvent);
        mValrovanLoginRly.setOnClickListener(mClickEvent);
        mNaverLoginRly.setOnClickListener(mClickEvent);
        mLeftSlideLoginBtn.setOnClickListener(mClickEvent);
        mRightSlideLoginBtn.setOnClickListener(mClickEvent);
        // Called last, after the views are found and the listeners set, so showLoginTypes can
        // safely touch the fields.
        mLoginPresenter.getLoginTypes(this);
    }

    /**
     * 内部事件类，用于处理点击事件
     */
    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == mFacebookLoginRly.getId()) {
                mLoginPresenter.doLogin(OverSeaLoginMainActivity.this, LoginMainPresenter.LOGIN_TYPE_FACEBOOK);
            } else if (view.getId() == mGoogleLoginLy.getId()) {
                mLoginPresenter.doLogin(OverSeaLoginMainActivity.this, LoginMainPresenter.LOGIN_TYPE_GOOGLE);
            } else if (view.getId() == mQuickLoginLy.getId()) {
                mLoginPresenter.doLogin(OverSeaLoginMainActivity.this, LoginMainPresenter.LOGIN_TYPE_OFFICIAL_QUICK);
            } else if (view.getId() == mValrovanLoginRly.getId()) {
                mLoginPresenter.doLogin(OverSeaLoginMainActivity.this, LoginMainPresenter.LOGIN_TYPE_OFFICIAL);
            } else if (view.getId() == mNaverLoginRly.getId()) {
                mLoginPresenter.doLogin(OverSeaLoginMainActivity.this, LoginMainPresenter.LOGIN_TYPE_NAVER);
            } else if (view.getId() == mKakaoLoginRly.getId()) {
                mLoginPresenter.doLogin(OverSeaLoginMainActivity.this, LoginMainPresenter.LOGIN_TYPE_KAKAO);
            } else if (view.getId() == mLeftSlideLoginBtn.getId()) {
                scrollLoginView(-1);
            } else if (view.getId() == mRightSlideLoginBtn.getId()) {
                scrollLoginView(1);
            }
        }
    }

    /** 横向平移登录方式 */
    private void scrollLoginView(int direction) {
        // Pages by one viewport width, clamped to [0, strip width - viewport width]. With a 300 px
        // viewport and an 800 px strip, right from 0 goes to 300, then to min(600, 500) = 500, and
        // left from 500 goes back to 200. A strip narrower than the viewport gives a negative
        // upper bound, so max(0, ...) pins the position at 0.
        int curPos = mLoginScrollView.getScrollX();
        int offset = mLoginScrollView.getWidth();
        int targetPos = curPos + offset * direction;
        targetPos = Math.max(0, Math.min(targetPos, mLoginOthersLy.getWidth() - offset));
        mLoginScrollView.smoothScrollTo(targetPos, 0);
    }

    @Override
    public void onLoginSuccess(UserBean user) {
        //检测实名认证
        checkCert(user);
        finish();
    }

    @Override
    public void onLoginFailure(String errorMessage) {
        // On failure the message is shown and the activity stays open so another method can be
        // tried.
        super.showError(errorMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is passed to both the Facebook and Google helpers before the base class, as
        // in the chooser screen.
        FBTools.getInstance().onActivityResult(requestCode, resultCode, data);
        //用于获取Google Login
        GoogleLoginManager.getInstance().activityForResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
