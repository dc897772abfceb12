/*
 * Drives guest and third-party (Google, Facebook, Naver, Kakao) sign-in for a login view. Each
 * flow follows the same path: a provider manager gets a token or account from the user,
 * UserManager exchanges it for a UserBean, and the result reaches the view through onLoginSuccess
 * or showError. Along the way, numbered events are sent through ReportGameLogManager. The guest
 * flow also records a one-time registration callback in the "other_data" preferences, and it may
 * send the user to email binding or an account-save notice before finishing. Results arrive in
 * asynchronous callbacks, and most of them check the view against null before using it.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.valrovan.official.activity.EmailBindActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.ThirdLoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.kakao.KaKaoLoginManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.naver.NaverManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ThirdLoginPresenter implements ThirdLoginContract.Presenter {
    /**
     * Receives login outcomes. Most callbacks null-check it, and reporting often happens even when
     * it is null.
     */
    private ThirdLoginContract.View mLoginView;
    /**
     * Context given to UserManager and preferences; the guest flow also starts activities from it.
     */
    private Context mContext;
    /**
     * Shared UserManager fetched once here; every server-side login exchange goes through it.
     */
    private UserManager mUserManager;


    public ThirdLoginPresenter(Context context, ThirdLoginContract.View loginView) {
        mContext = context;
        mLoginView = loginView;
        mUserManager = UserManager.getInstance(context);
    }

    @Override
    public UserBean getLastUser() {
        // Returns whatever UserManager holds as the last login user for the stored context.
        return mUserManager.getLastLoginUser(mContext);
    }

    @Override
    public void doGuestLogin() {
        // UserManager performs the guest login; the outcome comes back through the callbacks
        // below.
        mUserManager.doGuestLogin(mContext, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException le) {
                if (mLoginView != null){
                    mLoginView.showError(le.getMessage());
                }
                // Reported whether or not a view exists, so failures are logged even when nothing
                // is shown.
                ReportGameLogManager.getInstance().report(10,"sdk_game guest login failed, msg:" + le.getMessage());

            }

            @Override
            public void onComplete(UserBean userBean) {
                Log.d("guest", "onComplete");
                if (mLoginView != null) {
                    // Success is reported only while a view exists; without one, the whole
                    // completion path is skipped.
                    ReportGameLogManager.getInstance().report(11,"sdk_game guest login success");
                    PreferencesHelper preferencesHelper = new PreferencesHelper(mContext, "other_data");
                    // An empty "guest" entry means the guest registration callback has not fired
                    // yet. After the first success it holds a non-empty marker, so the callback
                    // fires once for as long as these preferences persist.
                    String isGuest = preferencesHelper.getString("guest", "");
                    if ("".equals(isGuest)) {
                        // The extra JSON tells the register callback that this was a guest
                        // account.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", "guest");
                            jsonObject.put("is_update", "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CallbackHelper.onRegisterSuccess(userBean.getAccount(), jsonObject);

                        // Written after the callback, so if onRegisterSuccess throws, the entry
                        // stays empty and the callback runs again on the next guest login.
                        preferencesHelper.setString("guest", "not guest");
                    }
                    // Email binding is offered only when the context is an Activity, the init
                    // config enables email and the account has no bound email. In that case the
                    // method returns early, so neither the save notice nor onLoginSuccess runs
                    // here.
                    if (mContext instanceof Activity) {
                        Log.d("guest", "onComplete1");
                        if (ValroVanContext.initResultBean.isEmail) {
                            Log.d("guest", "onComplete2");
                            if (!userBean.isBindEmail()) {
                                Log.d("guest", "onComplete3");
                                EmailBindActivity.startBind((Activity) mContext, userBean, false, true);
                                return;
                            }
                        }
                    }
                    //注册提示
                    OverSeaSaveNoticeActivity.showSaveAccountNotice((Activity) mContext, userBean.getAccount(), userBean.getPassword(),
                            userBean.getUnion_uid(), userBean.getLogin_token(), false);
                    // Reached when binding was not required: the save-account notice has been
                    // started with the account's credentials, and the view is now told of success.
                    mLoginView.onLoginSuccess(userBean);

                }
            }
        });
    }

    @Override
    public void doGoogleLogin(Activity activity) {
        // Only the Google account id and ID token are passed on to UserManager for the server
        // login.
        GoogleLoginManager.getInstance().login(activity, new GoogleLoginManager.GoogleLoginCallback() {
            @Override
            public void loginSuccess(GoogleSignInAccount googleSignInAccount) {
                mUserManager.doGoogleLogin(mContext, googleSignInAccount.getId(), googleSignInAccount.getIdToken(), new IResponse<UserBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ValroVanException le) {
                        if (mLoginView != null){
                            mLoginView.showError(le.getMessage());
                        }
                        ReportGameLogManager.getInstance().report(40,"sdk_game google login failed, msg:" + le.getMessage());

                    }

                    @Override
                    public void onComplete(UserBean userBean) {
                        if (mLoginView != null) {
                            ReportGameLogManager.getInstance().report(41,"sdk_game google login success");
                            userBean.setAccount(userBean.getAccount());
                            mLoginView.onLoginSuccess(userBean);

                        }

                    }
                });
            }

            @Override
            public void loginFailure(ApiException e) {
                if (mLoginView != null){
                    mLoginView.showError(e.getMessage());
                }
                ReportGameLogManager.getInstance().report(40,"sdk_game google login failed, msg:" + e.getMessage());
            }
        });

    }

    @Override
    public void doFaceBookLogin(final Activity activity) {
        // Reported before the Facebook helper is called, so every attempt is counted whatever its
        // outcome.
        ReportGameLogManager.getInstance().report(15,"sdk_game facebook login");
        FBTools.getInstance().login(activity, new FBTools.FbLoginCallback() {
            @Override
            public void onSuccess(String token) {
                ReportGameLogManager.getInstance().report(51,"sdk_game facebook login success");

                // This exchange uses the activity passed in, while the other providers use the
                // stored context.
                mUserManager.doFaceBookLogin(activity, token, new IResponse<UserBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ValroVanException le) {
                        ReportGameLogManager.getInstance().report(150,"sdk_game facebook login failed, msg:" + le.getMessage());

                        mLoginView.showError(le.getMessage());
                    }

                    @Override
                    public void onComplete(UserBean userBean) {
                        ReportGameLogManager.getInstance().report(151,"sdk_game facebook login success");

                        mLoginView.onLoginSuccess(userBean);
                    }
                });

            }

            @Override
            public void onCancel() {
                // Cancellation is only reported; the view is not notified, so the screen stays as
                // it was.
                ReportGameLogManager.getInstance().report(50,"sdk_game facebook login failed,msg: fb-login-cancel");

            }

            @Override
            public void onError(String errorMsg, boolean isRetry) {
                ReportGameLogManager.getInstance().report(50,"sdk_game facebook login failed,msg:" + errorMsg);

                // When the helper sets isRetry, the whole Facebook login restarts with the same
                // activity. Each further error carrying isRetry starts yet another attempt.
                if (isRetry) {
                    doFaceBookLogin(activity);
                }
            }
        });
    }

    @Override
    public void doNaverLogin(Activity activity) {
        NaverManager.getInstance().login(activity, new NaverManager.NaverCallback() {

            @Override
            public void loginSuccess(String accessToken, String refreshToken, String expiresAt, String tokenType, String state) {
                // Only the access and refresh tokens are forwarded; expiry, token type and state
                // from Naver are not used.
                mUserManager.doNaverLogin(mContext, accessToken, refreshToken, new IResponse<UserBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ValroVanException le) {
                        if (mLoginView != null){
                            mLoginView.showError(le.getMessage());
                        }
                        ReportGameLogManager.getInstance().report(40,"sdk_game naver login failed, msg:" + le.getMessage());

                    }

                    @Override
                    public void onComplete(UserBean userBean) {
                        if (mLoginView != null) {
                            ReportGameLogManager.getInstance().report(41,"sdk_game naver login success");
                            userBean.setAccount(userBean.getAccount());
                            mLoginView.onLoginSuccess(userBean);

                        }
                    }
                });
            }

            @Override
            public void logoutSuccess(String accessToken, String refreshToken, String expiresAt, String tokenType, String state) {

            }

            @Override
            public void loginFailure(String httpStatus, String message) {
                ReportGameLogManager.getInstance().report(150,"sdk_game naver login failed, msg:" + message);

                // Status and message are joined for display. For example, status "401" with
                // message "denied" shows as "code:401, msg:denied".
                mLoginView.showError("code:" + httpStatus + ", msg:" + message);
            }
        });
    }

    @Override
    public void doKakaoLogin(Activity activity) {
        KaKaoLoginManager.getInstance().login(activity, new KaKaoLoginManager.KaKaoCallback() {

            @Override
            public void loginSuccess(String accessToken) {
                // Kakao supplies a single access token, which UserManager exchanges for the
                // account.
                mUserManager.doKaKaoLogin(mContext, accessToken, new IResponse<UserBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ValroVanException le) {
                        if (mLoginView != null){
                            mLoginView.showError(le.getMessage());
                        }
                        ReportGameLogManager.getInstance().report(40,"sdk_game kakao login failed, msg:" + le.getMessage());

                    }

                    @Override
                    public void onComplete(UserBean userBean) {
                        if (mLoginView != null) {
                            ReportGameLogManager.getInstance().report(41,"sdk_game kakao login success");

                            userBean.setAccount(userBean.getAccount());
                            mLoginView.onLoginSuccess(userBean);
                        }
                    }
                });

            }

            @Override
            public void logoutSuccess() {

            }

            @Override
            public void logoutFail(String message) {

            }

            @Override
            public void loginFailure(String message) {
                ReportGameLogManager.getInstance().report(150,"sdk_game kakao login failed, msg:" + message);

                // The view shows "msg:" followed by the Kakao failure message.
                mLoginView.showError("msg:" + message);
            }
        });
    }
}
