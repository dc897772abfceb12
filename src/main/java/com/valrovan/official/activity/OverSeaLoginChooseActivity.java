/*
 * Presents a login-method chooser with two panels: a primary panel of provider buttons and a
 * secondary "other" panel. onCreate builds a ThirdLoginPresenter with this activity as its
 * ThirdLoginContract.View, reads the "isSwitch" extra, finds and wires the buttons, then reports
 * "setSdk" through ReflexUtil. setupViews shows or hides each provider button from a JSON
 * "login_type" list read from asset property files. One shared click listener either logs
 * analytics and hands the login to the presenter, or swaps the panels, with mIsShowOtherLogin
 * recording which panel is showing so back presses can undo the swap. Activity results go to both
 * FBTools and GoogleLoginManager, and a successful login runs checkCert and then finishes.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.ThirdLoginContract;
import com.valrovan.official.contract.impl.ThirdLoginPresenter;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外登录选择界面
 * 
 */
@Deprecated
public class OverSeaLoginChooseActivity extends BaseActivity implements ThirdLoginContract.View {
	
	/**
	 * Tag for the Log.e lines written on each analytics event in the click handler.
	 */
	private static final String TAG = OverSeaLoginChooseActivity.class.getSimpleName();
	
	private Button mFacebookLoginBtn;
	private Button mGoogleLoginBtn;
	private Button mGuestLoginBtn;
	private Button mOtherLoginBtn;
	private Button mBackThirdLoginBtn;
	private Button mKakaoLoginBtn;
	private Button mNaverLoginBtn;
	private LinearLayout mThirdLoginLayout;
	private LinearLayout mOtherLoginLayout;
	
	private Button mValrovanLoginBtn;
	private Button mCloseLoginButton;
	/**
	 * One listener instance serves every button and tells them apart by view id; it must be
	 * created before setListener runs, or every button would be given a null listener.
	 */
	private OvsChooseLoginActivityEvent mEvent;
	//主要的登录逻辑处理Presenter
	private ThirdLoginContract.Presenter mLoginPresenter = null;
	
	/**
	 * True only while the secondary panel is visible: the "other" button sets it, the back button
	 * clears it, and onBackPressed reads it to decide between swapping panels and closing.
	 */
	private boolean mIsShowOtherLogin;

	/**
	 * 是否是切换账号进入登录
	 */
	private Boolean mIsSwitch;
	
	/**
	 * The flag is stored under "isSwitch", which onCreate reads with a default of false and later
	 * forwards to OverSeaValrovanLoginActivity.
	 */
	public static void startChooseLogin(Activity activity, boolean isSwitch){
		Intent intent = new Intent(activity, OverSeaLoginChooseActivity.class);
		intent.putExtra("isSwitch", isSwitch);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln_ovs_login_choose"));
		
		// The presenter is built before the views so that any click handled later already has a
		// non-null presenter to call.
		mLoginPresenter = new ThirdLoginPresenter(this, this);
		mEvent = new OvsChooseLoginActivityEvent();
		// Read before setupViews and before any click, since both the close-button branch and the
		// account-login launch use it.
		mIsSwitch = getIntent().getBooleanExtra("isSwitch", false);
		// setupViews must come first: setListener dereferences the button fields it fills.
		setupViews();
		setListener();
		// A failure of the reflective report is only printed, so the screen still opens.
		try{
			ReflexUtil.getInstance(this).reportMethod("setSdk", "");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// With the secondary panel open, back acts like the panel's back button and returns to the
		// primary panel instead of closing.
		if(mIsShowOtherLogin){
			mBackThirdLoginBtn.performClick();
		}else{
			super.onBackPressed();
			// Closing by back reports a cancelled login with code -102 to the caller's callback.
			CallbackHelper.onLoginFailure(-102, "login cancel.");
		}
	}

	private void setupViews(){
		mFacebookLoginBtn = (Button) findViewById(id("btn_ovs_login_facebook"));
		mGoogleLoginBtn = (Button) findViewById(id("btn_ovs_login_google"));
		mGuestLoginBtn = (Button) findViewById(id("btn_ovs_login_guest"));
		mOtherLoginBtn = (Button) findViewById(id("btn_ovs_login_other"));
		mKakaoLoginBtn = (Button) findViewById(id("btn_ovs_login_kakao"));
		mValrovanLoginBtn = (Button) findViewById(id("btn_ovs_login_valrovan"));
		mNaverLoginBtn = (Button) findViewById(id("btn_ovs_login_naver"));
		mBackThirdLoginBtn = (Button) findViewById(id("btn_back_third_login_choose"));
		mThirdLoginLayout = (LinearLayout) findViewById(id("layout_third_login_choose"));
		mOtherLoginLayout = (LinearLayout) findViewById(id("layout_other_login_choose"));
		mCloseLoginButton = (Button) findViewById(id("btn_close_third_login_choose"));
		
		// The screen always starts on the primary panel, matching mIsShowOtherLogin's default of
		// false.
		mThirdLoginLayout.setVisibility(View.VISIBLE);
		mOtherLoginLayout.setVisibility(View.GONE);
		if (mIsSwitch) {
			mCloseLoginButton.setVisibility(View.GONE);
		} else {
			mCloseLoginButton.setVisibility(View.GONE);
		}

		// Both files load into one Properties object, so a key present in both takes the value
		// from ln_version.properties; if the first open fails, the IOException also skips the
		// second file.
		Properties prop = new Properties();
		try {
			InputStream in = getAssets().open("channel.properties");
			prop.load(in);
			in.close();
			in = getAssets().open("ln_version.properties");
			prop.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// For example ["google","kakao"] shows the Google and Kakao buttons and hides Facebook
			// and Naver. A missing key yields "", which Gson parses to null, so the empty list
			// hides all four. Malformed JSON throws, is caught, and leaves the layout's own
			// visibility. Guest, account and "other" buttons are never affected.
			List<String> loginTypes = new Gson().fromJson(prop.getProperty("login_type", ""), new TypeToken<List<String>>() { }.getType());
			if(loginTypes == null) {
				loginTypes = new ArrayList<>();
			}
			if(loginTypes.contains("google")) {
				mGoogleLoginBtn.setVisibility(View.VISIBLE);
			} else {
				mGoogleLoginBtn.setVisibility(View.GONE);
			}
			if(loginTypes.contains("facebook")) {
				mFacebookLoginBtn.setVisibility(View.VISIBLE);
			} else {
				mFacebookLoginBtn.setVisibility(View.GONE);
			}
			if(loginTypes.contains("kakao")) {
				mKakaoLoginBtn.setVisibility(View.VISIBLE);
			} else {
				mKakaoLoginBtn.setVisibility(View.GONE);
			}
			if(loginTypes.contains("naver")) {
				mNaverLoginBtn.setVisibility(View.VISIBLE);
			} else {
				mNaverLoginBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setListener(){
		mFacebookLoginBtn.setOnClickListener(mEvent);
		mGoogleLoginBtn.setOnClickListener(mEvent);
		mGuestLoginBtn.setOnClickListener(mEvent);
		mOtherLoginBtn.setOnClickListener(mEvent);
		mKakaoLoginBtn.setOnClickListener(mEvent);
		mValrovanLoginBtn.setOnClickListener(mEvent);
		mNaverLoginBtn.setOnClickListener(mEvent);
		mBackThirdLoginBtn.setOnClickListener(mEvent);
		mCloseLoginButton.setOnClickListener(mEvent);
	}
	
	/**
	 * 内部事件类，用于处理点击事件
	 *
	 */
	private class OvsChooseLoginActivityEvent implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if(view.getId() == mFacebookLoginBtn.getId()){
				ReportGameLogManager.getInstance().report(5, "sdk_game facebook login");
				// When this provider is offline, the login_notice text is shown in a dialog and no
				// login is started. This reads ValroVanContext.initResultBean, so that result must
				// already be set.
				if(!ValroVanContext.initResultBean.faceBookOnline){
					String title = string("ln_ovs_other_login");
					String msg = ValroVanContext.initResultBean.login_notice;

					ProtocolActivity.showProtocolDialog(OverSeaLoginChooseActivity.this,title, msg);
				}else{
					loginTypeReport("5");
					AppsFlyerLib.getInstance().logEvent(OverSeaLoginChooseActivity.this, "login method facebook", null, null);
					Log.e(TAG,"appsflyer-facebook登录-login method facebook");
					LNTraceCheckSDK.addTraceInfo(OverSeaLoginChooseActivity.this, TraceType.AF_LOG, "login method facebook", "AppsFlyerLib facebook登录-login method facebook");
					mLoginPresenter.doFaceBookLogin(OverSeaLoginChooseActivity.this);
				}
			}else if(view.getId() == mGoogleLoginBtn.getId()){
				ReportGameLogManager.getInstance().report(4, "sdk_game google login");
				// Same offline check as the Facebook branch, driven by googleOnline; the dialog
				// replaces the login attempt.
				if(!ValroVanContext.initResultBean.googleOnline){
					String title = string("ln_ovs_other_login");
					String msg = ValroVanContext.initResultBean.login_notice;
					ProtocolActivity.showProtocolDialog(OverSeaLoginChooseActivity.this,title, msg);
				}else{
					// Each provider has a fixed registerOptIn code: guest "1", Facebook "5",
					// Google "6", Kakao "8", Naver "9".
					loginTypeReport("6");
					AppsFlyerLib.getInstance().logEvent(OverSeaLoginChooseActivity.this, "login method google", null, null);
					Log.e(TAG,"appsflyer-谷歌登录-login method google");
					LNTraceCheckSDK.addTraceInfo(OverSeaLoginChooseActivity.this, TraceType.AF_LOG, "login method google", "AppsFlyerLib 谷歌登录-login method google");
					mLoginPresenter.doGoogleLogin(OverSeaLoginChooseActivity.this);
				}
			}else if(view.getId() == mGuestLoginBtn.getId()){
				ReportGameLogManager.getInstance().report(1, "sdk_game guest login");
				// Guest login has no online check and starts the presenter call before any
				// reporting.
				mLoginPresenter.doGuestLogin();
				loginTypeReport("1");
				AppsFlyerLib.getInstance().logEvent(OverSeaLoginChooseActivity.this, "login method guest", null, null);
				Log.e(TAG,"appsflyer-游客登录-login method guest");
				LNTraceCheckSDK.addTraceInfo(OverSeaLoginChooseActivity.this, TraceType.AF_LOG, "login method guest", "AppsFlyerLib 游客登录-login method guest");
			}else if(view.getId() == mValrovanLoginBtn.getId()){
				// Opens the account-login screen, forwarding the switch flag; this chooser is not
				// finished here.
				OverSeaValrovanLoginActivity.startOvsLogin(OverSeaLoginChooseActivity.this, false, mIsSwitch);
			}else if(view.getId() == mOtherLoginBtn.getId()){
				// Switches to the secondary panel; the flag lets onBackPressed come back here
				// instead of closing.
				mIsShowOtherLogin = true;
				mThirdLoginLayout.setVisibility(View.GONE);
				mOtherLoginLayout.setVisibility(View.VISIBLE);
				AppsFlyerLib.getInstance().logEvent(OverSeaLoginChooseActivity.this, "Login method selection-Other", null, null);
				Log.e(TAG,"appsflyer-其他登录-Login method selection-Other");
				LNTraceCheckSDK.addTraceInfo(OverSeaLoginChooseActivity.this, TraceType.AF_LOG, "login method selection-Other", "AppsFlyerLib 其他登录-Login method selection-Other");
			}else if(view.getId() == mBackThirdLoginBtn.getId()){
				mIsShowOtherLogin = false;
				mThirdLoginLayout.setVisibility(View.VISIBLE);
				mOtherLoginLayout.setVisibility(View.GONE);
			}else if(view.getId() == mCloseLoginButton.getId()){
				// Unlike a back press, closing here finishes without reporting a login failure.
				finish();
			} else if (view.getId() == mNaverLoginBtn.getId()) {
				// Naver and Kakao have no online check and log to ReportGameLogManager with code
				// 1, the same code the guest branch uses.
				ReportGameLogManager.getInstance().report(1, "sdk_game naver login");
				loginTypeReport("9");
				AppsFlyerLib.getInstance().logEvent(OverSeaLoginChooseActivity.this, "Login method selection-Naver", null, null);
				Log.e(TAG,"appsflyer-naver登录-Login method selection-Naver");
				LNTraceCheckSDK.addTraceInfo(OverSeaLoginChooseActivity.this, TraceType.AF_LOG, "login method selection-Naver", "AppsFlyerLib naver登录-Login method selection-Naver");
				mLoginPresenter.doNaverLogin(OverSeaLoginChooseActivity.this);
			} else if (view.getId() == mKakaoLoginBtn.getId()) {
				ReportGameLogManager.getInstance().report(1, "sdk_game kakao login");
				loginTypeReport("8");
				AppsFlyerLib.getInstance().logEvent(OverSeaLoginChooseActivity.this, "Login method selection-Kakao", null, null);
				Log.e(TAG,"appsflyer-kakao登录-Login method selection-Kakao");
				LNTraceCheckSDK.addTraceInfo(OverSeaLoginChooseActivity.this, TraceType.AF_LOG, "login method selection-Kakao", "AppsFlyerLib kakao登录-Login method selection-Kakao");
				mLoginPresenter.doKakaoLogin(OverSeaLoginChooseActivity.this);
			}
		}
	}

	@Override
	public void onLoginSuccess(UserBean user) {
		//检测实名认证
		checkCert(user);
		
		finish();
	}	
	
	@Override
	public void onLoginFailure() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both FBTools and GoogleLoginManager before the base class sees it.
		FBTools.getInstance().onActivityResult(requestCode, resultCode, data);
		
		//用于获取Google Login
		GoogleLoginManager.getInstance().activityForResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds {"type": code} and sends it as "registerOptIn" through ReflexUtil; for example "5"
	 * sends {"type":"5"}. If put fails, the empty object is still sent, and a failure of the
	 * reflective call is only printed.
	 */
	private void loginTypeReport(String loginMethod) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", loginMethod);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try{
			ReflexUtil.getInstance(this).reportMethod("registerOptIn", json.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
