/*
 * Runs the login screen's logic: doLogin maps the tag the screen passes in to one login path, and
 * every outcome is handed back to the shared view through onLoginSuccess or onLoginFailure. The
 * official path only opens another login screen. The guest path and the Facebook, Google, Naver
 * and Kakao paths first report the selection through reportLoginTypeReport. For Facebook, Google,
 * Naver and Kakao, the provider's SDK then yields a token, and the shared UserManager exchanges
 * that token for a UserBean. getLoginTypes builds the list of login types to display by merging
 * two asset property files. The state shared by all paths is the view, the context, the switch
 * flag and the user manager, all set once in the constructor.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.official.activity.EmailBindActivity;
import com.valrovan.official.activity.EmailBindNewActivity;
import com.valrovan.official.activity.OverSeaValrovanLoginActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeNewActivity;
import com.valrovan.official.activity.ProtocolActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginMainContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.kakao.KaKaoLoginManager;
import com.valrovan.official.logic.UiRouteManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.naver.NaverManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.official.util.ResourceUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainPresenter implements LoginMainContract.Presenter {
    private static final String TAG = "LoginMainPresenter";
    /**
     * Tag values for doLogin; the switch below handles 0, 2, 4, 5, 6 and 7.
     */
    public static final int LOGIN_TYPE_OFFICIAL = 0;
    public static final int LOGIN_TYPE_OFFICIAL_QUICK = 2;
    public static final int LOGIN_TYPE_FACEBOOK = 4;
    public static final int LOGIN_TYPE_GOOGLE = 5;
    public static final int LOGIN_TYPE_NAVER = 6;
    public static final int LOGIN_TYPE_KAKAO = 7;

    /**
     * doLogin has no case for these two values, so passing either of them here starts no login and
     * sends nothing back to the view.
     */
    public static final int LOGIN_TYPE_OFFICIAL_ACCOUNT = 1;
    public static final int LOGIN_TYPE_OFFICIAL_EMAIL = 3;

    /**
     * Every callback checks this for null before use, so a presenter built with a null view still
     * runs the reports but delivers no result.
     */
    protected final LoginMainContract.View mView;
    /**
     * Read by the guest success path when choosing between the new and old UI screens.
     */
    protected Context context;
    /**
     * Only forwarded to the official login screen; the other paths ignore it.
     */
    protected boolean mIsSwitch;
    /**
     * Fetched once with the application context; each login path returns early when this is null,
     * after its selection report has already been sent.
     */
    protected final UserManager mUserManager;

    public LoginMainPresenter(Context context, boolean isSwitch, LoginMainContract.View mView) {
        this.context = context;
        this.mView = mView;
        this.mIsSwitch = isSwitch;
        mUserManager = UserManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void doLogin(Activity activity, int tag) {
        // A tag with no matching case falls out of the switch silently, so the view gets neither a
        // success nor a failure call.
        switch (tag) {
            case LOGIN_TYPE_OFFICIAL: // 官方登录
                doValrovanLogin(activity, mIsSwitch);
                break;
                case LOGIN_TYPE_OFFICIAL_QUICK: // 快速登录
                doQuickLogin(activity);
                break;
                case LOGIN_TYPE_GOOGLE: // 谷歌登录
                doGoogleLogin(activity);
                break;
                case LOGIN_TYPE_FACEBOOK: // facebook
                doFaceBookLogin(activity);
                break;
            case LOGIN_TYPE_NAVER: // naver
                doNaverLogin(activity);
                break;
            case LOGIN_TYPE_KAKAO: // kakao
                doKakaoLogin(activity);
                break;

        }
    }

    private void doValrovanLogin(Activity mActivity, boolean mIsSwitch) {
        // Unlike every other path, no selection report is sent here; the opened screen owns the
        // rest of the official login.
        OverSeaValrovanLoginActivity.startOvsLogin(mActivity, false, mIsSwitch);
    }

    private void doQuickLogin(final Activity activity) {
        // Reporting happens before the manager null check, so a guest selection is counted even
        // when no request follows.
        reportLoginTypeReport(activity,"guest", "1", "sdk_game guest login");

        if (mUserManager == null) {
            return ;
        }
        mUserManager.doGuestLogin(activity, new IResponse<UserBean>() {
            @Override
            public void onComplete(UserBean userBean) {
                // With a null view the whole success handling is skipped, including registerGuest
                // and the success log.
                if (mView != null) {
                    ReportGameLogManager.getInstance().report(11, "sdk_game guest login success");
                    // Runs before routing, so the one-time registration callback fires on the
                    // first guest login whichever screen is opened next.
                    registerGuest(activity, userBean);
                    boolean isShowNewUI = UiRouteManager.shouldUseNewUI(context);
                    // When init requires email and the account has none bound, the bind screen
                    // opens and onLoginSuccess is not called from here; for example, isEmail true
                    // with isBindEmail false goes to bind, and any other combination shows the
                    // save-account notice and then reports success.
                    if (ValroVanContext.initResultBean.isEmail && !userBean.isBindEmail()) {
                        if(isShowNewUI){
                            EmailBindNewActivity.startBind(activity, userBean, false, true);
                        }else{
                            EmailBindActivity.startBind(activity, userBean, false, true);
                        }
                    } else {
                        if(isShowNewUI){
                            // Hands the notice screen the account, password, union uid and login
                            // token so the guest can keep the credentials.
                            OverSeaSaveNoticeNewActivity.showSaveAccountNotice(activity, userBean.getAccount(), userBean.getPassword(), userBean.getUnion_uid(), userBean.getLogin_token(), false);

                        }else{
                            OverSeaSaveNoticeActivity.showSaveAccountNotice(activity, userBean.getAccount(), userBean.getPassword(), userBean.getUnion_uid(), userBean.getLogin_token(), false);
                        }
                        // Called after the notice screen is started, so the caller learns of
                        // success while the notice is showing.
                        mView.onLoginSuccess(userBean);
                    }
                }
            }

            @Override
            public void onError(ValroVanException e) {
                if (mView != null) {
                    mView.onLoginFailure(e.getMessage());
                }
                // Game log codes 11 and 10 mark guest success and failure.
                ReportGameLogManager.getInstance().report(10, "sdk_game guest login failed, msg:" + e.getMessage());

            }

            @Override
            public void onStart() {
            }
        });
    }

    private void registerGuest(Activity activity, UserBean userBean) {
        // Stores a per-device marker in the "other_data" preferences; the key is read with an
        // empty default when it has never been written.
        PreferencesHelper helper = new PreferencesHelper(activity, "other_data");
        String isGuest = helper.getString("guest", "");
        // Only the first guest login on this install reaches the registration callback; later ones
        // find the marker and skip it.
        if ("".equals(isGuest)){
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "guest");
                obj.put("is_update", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Tells the host about the new registration with a payload of type "guest" and
            // is_update "true".
            CallbackHelper.onRegisterSuccess(userBean.getAccount(), obj);
            // Written after the callback, so a crash inside the callback leaves the marker unset
            // and the registration is sent again next time.
            helper.setString("guest","not guest");
        }

    }

    private void doGoogleLogin(final Activity activity) {
        reportLoginTypeReport(activity,"google", "6", "sdk_game google login");
        // The online check runs after the selection report, so a disabled provider is still
        // counted as chosen; instead of logging in, a dialog shows the init login_notice text.
        if (!ValroVanContext.initResultBean.googleOnline) {
            ProtocolActivity.showProtocolDialog(activity, ResourceUtil.getStringByName(activity, "ln_ovs_other_login"),
                    ValroVanContext.initResultBean.login_notice);
            return;
        }

        GoogleLoginManager.getInstance().login(activity, new GoogleLoginManager.GoogleLoginCallback() {

            @Override
            public void loginSuccess(GoogleSignInAccount account) {
                    if (mUserManager == null) {
                        return ;
                    }
                    // The backend gets the Google account id and its ID token; the UserBean it
                    // returns is the signed-in user.
                    mUserManager.doGoogleLogin(activity, account.getId(), account.getIdToken(), new IResponse<UserBean>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(UserBean userBean) {
                            if (mView != null) {
                                mView.onLoginSuccess(userBean);
                            }
                            // Codes 41 and 40 are shared by the Google, Naver and Kakao backend
                            // results, so the message text is what tells them apart.
                            ReportGameLogManager.getInstance().report(41,"sdk_game google login success");

                        }

                        @Override
                        public void onError(ValroVanException e) {
                            if (mView != null) {
                                mView.onLoginFailure(e.getMessage());
                            }
                            ReportGameLogManager.getInstance().report(40,"sdk_game google login failed, msg:" + e.getMessage());

                        }
                    });
            }

            @Override
            public void loginFailure(ApiException e) {
                // A Google SDK failure reaches the view but writes no game log, unlike the backend
                // failure above.
                if (mView != null) {
                    mView.onLoginFailure(e.getMessage());
                }
            }
        });

    }

    private void doFaceBookLogin(final Activity activity) {
        reportLoginTypeReport(activity,"facebook", "5", "sdk_game facebook login");
        // Same gate as Google, using the Facebook online flag.
        if (!ValroVanContext.initResultBean.faceBookOnline) {
            ProtocolActivity.showProtocolDialog(activity,ResourceUtil.getStringByName(activity,"ln_ovs_other_login"),ValroVanContext.initResultBean.login_notice);
            return;
        }
        // An extra event 15 is logged only on this path, after the gate passes and before the SDK
        // starts.
        ReportGameLogManager.getInstance().report(15,"sdk_game facebook login");
        FBTools.getInstance().login(activity, new FBTools.FbLoginCallback() {
            @Override
            public void onSuccess(String accessToken) {
                // Code 51 marks the SDK token arriving, and codes 151 and 150 mark the later
                // backend outcome, so one successful login logs both 51 and 151.
                ReportGameLogManager.getInstance().report(51,"sdk_game facebook login success");
                if (mUserManager == null) {
                    return ;
                }
                mUserManager.doFaceBookLogin(activity, accessToken, new IResponse<UserBean>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(UserBean userBean) {
                        ReportGameLogManager.getInstance().report(151,"sdk_game facebook login success");
                        if (mView != null) {
                            mView.onLoginSuccess(userBean);
                        }
                    }

                    @Override
                    public void onError(ValroVanException e) {
                        ReportGameLogManager.getInstance().report(150,"sdk_game facebook login failed, msg:" + e.getMessage());
                        if (mView != null) {
                            mView.onLoginFailure(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                // A cancel is logged under the same code as an SDK error, and the view is not
                // told, so the screen stays as it was.
                ReportGameLogManager.getInstance().report(50,"sdk_game facebook login failed,msg: fb-login-cancel");
            }

            @Override
            public void onError(String msg, boolean isRetry) {
                ReportGameLogManager.getInstance().report(50,"sdk_game facebook login failed,msg:" + msg);
                // With isRetry the whole flow restarts, including the online check and every
                // selection report, once per error.
                if (isRetry) {
                    doFaceBookLogin(activity);
                }
            }
        });
    }

    /**
     * 快速登录 中的登录汇报 和 第三方登录汇报
     * afloginType:af汇报的登录类型
     * valrovanReportType：易牛登录接口汇报的type
     * gameReportType：游戏日志汇报的type
     */
    private void reportLoginTypeReport(Activity activity,String afloginType, String valrovanReportType, String gameReportType) {
        // Event 1 marks any login method selection; the specific method is carried only in the
        // message text.
        ReportGameLogManager.getInstance().report(1, gameReportType);
        // The numeric type string becomes the payload of the registerOptIn report, for example "6"
        // for Google.
        loginTypeReport(activity, valrovanReportType);
        //汇报到 appsflyer
        AppsFlyerLib.getInstance().logEvent(activity, "login method selection-"+afloginType, null, null);

        // Logged at error level only so it shows in logcat; nothing here failed.
        Log.e(TAG,"appsflyer-登录-login method selection-"+afloginType);
        //汇报到追踪
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG,"login method selection-"+afloginType, "AppsFlyerLib "+"登录-login method selection-"+afloginType);


    }

    private void doNaverLogin(final Activity activity) {
        // Naver and Kakao have no online flag check and go straight to their SDKs.
        reportLoginTypeReport(activity,"Naver", "9", "sdk_game naver login");
        NaverManager.getInstance().login(activity, new NaverManager.NaverCallback() {
            @Override
            public void loginSuccess(String accessToken, String refreshToken, String expiresAt, String tokenType, String state) {
                if (mUserManager == null) {
                    return ;
                }
                // Only the access and refresh tokens go to the backend; expiresAt, tokenType and
                // state are dropped.
                mUserManager.doNaverLogin(activity, accessToken, refreshToken, new IResponse<UserBean>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(UserBean userBean) {
                        // Success is only logged when a view exists, unlike the Kakao path, which
                        // logs first.
                        if (mView != null) {
                            ReportGameLogManager.getInstance().report(41,"sdk_game naver login success");
                            if (mView != null) {
                                mView.onLoginSuccess(userBean);
                            }
                        }
                    }

                    @Override
                    public void onError(ValroVanException e) {
                        if (mView != null) {
                            mView.onLoginFailure(e.getMessage());
                        }
                        ReportGameLogManager.getInstance().report(40,"sdk_game naver login failed, msg:" + e.getMessage());
                    }

                });
            }

            @Override
            public void loginFailure(String errorCode, String errorMessage) {
                // Logged under 150, the same code the Facebook backend failure uses.
                ReportGameLogManager.getInstance().report(150,"sdk_game naver login failed, msg:" + errorMessage);
                if (mView != null) {
                    // The view receives both parts; for example errorCode "E1" with errorMessage
                    // "denied" gives "code:E1, msg:denied".
                    mView.onLoginFailure("code:" + errorCode + ", msg:" + errorMessage);
                }
            }

            // Logout results are ignored because this presenter only starts logins.
            @Override
            public void logoutSuccess(String accessToken, String refreshToken, String expiresAt, String tokenType, String state) {

            }

        });
    }

    private void doKakaoLogin(final Activity activity) {
        reportLoginTypeReport(activity,"Kakao", "8", "sdk_game kakao login");
        KaKaoLoginManager.getInstance().login(activity, new KaKaoLoginManager.KaKaoCallback() {
            @Override
            public void loginSuccess(String accessToken) {
                if (mUserManager == null) {
                    return ;
                }
                // The backend receives only the Kakao access token.
                mUserManager.doKaKaoLogin(activity, accessToken, new IResponse<UserBean>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(UserBean userBean) {
                        // Logged before the view check, so success is recorded even with no view.
                        ReportGameLogManager.getInstance().report(41,"sdk_game kakao login success");

                        if (mView != null) {
                            mView.onLoginSuccess(userBean);
                        }

                    }

                    @Override
                    public void onError(ValroVanException e) {
                        if (mView != null) {
                            mView.onLoginFailure(e.getMessage());
                        }
                        ReportGameLogManager.getInstance().report(40,"sdk_game kakao login failed, msg:" + e.getMessage());

                    }

                });
            }

            @Override
            public void loginFailure(String errorMessage) {
                // A Kakao SDK failure is also logged under 150.
                ReportGameLogManager.getInstance().report(150,"sdk_game kakao login failed, msg:" + errorMessage);
                if (mView != null) {
                    mView.onLoginFailure(errorMessage);
                }

            }

            @Override
            public void logoutSuccess() {

            }

            // Logout callbacks are left empty, as on the Naver path.
            @Override
            public void logoutFail(String errorMessage) {
            }

        });
    }

    /**
     * 易牛登录接口统计
     */
    protected void loginTypeReport(Context context, String type) {
        // Builds a one-field payload, for example type "8" gives {"type":"8"}.
        JSONObject object = new JSONObject();
        try {
            object.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ReflexUtil reflexUtil = null;
        // Any exception from the lookup or the reflective call is caught and printed, so a failed
        // statistics report never interrupts the login it accompanies.
        try {
            reflexUtil = ReflexUtil.getInstance(context);
            reflexUtil.reportMethod("registerOptIn",object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getLoginTypes(Activity activity) {
        // Both files load into this one Properties object, so a key present in both takes its
        // value from the file loaded second.
        Properties properties = new Properties();
        // Stays as this empty list when either file is missing or parsing throws, so the view is
        // still called with a list in those cases.
        List<String> types = new ArrayList<>();
        try {
            //1，渠道配置
            InputStream inputStream = activity.getAssets().open("channel.properties");
            properties.load(inputStream);
            inputStream.close();
            // 2，ln_version 配置
            InputStream inputStreamName = activity.getAssets().open("ln_version.properties");
            // Loaded after channel.properties, so a login_type defined here replaces the channel
            // one.
            properties.load(inputStreamName);
            inputStreamName.close();

            Gson gson = new Gson();
            String strobj = properties.getProperty("login_type", "");

            // Expects login_type to hold a JSON array of strings; for example ["a","b"] yields a
            // two-element list in that order.
            types = gson.fromJson(strobj, new TypeToken<List<String>>() {}.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mView != null) {
            // Each entry is passed to the view unchanged; this presenter does not check it against
            // its LOGIN_TYPE constants.
            mView.showLoginTypes(types);
        }
    }
}
