/*
 * Wraps Kakao sign-in: init configures KakaoSdk with the key from ConfigWrapper, login tries the
 * KakaoTalk app first and drops back to account login through webLogin, and logout ends the
 * session. Each outcome is passed to the caller's KaKaoCallback, while showError writes a log line
 * chosen by the error's type and cause. A single instance is shared through getInstance and holds
 * no state of its own. The order that matters is that init runs before the UserApiClient calls.
 */
package com.valrovan.official.kakao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.model.AuthError;
import com.kakao.sdk.common.model.AuthErrorCause;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.common.util.Utility;
import com.kakao.sdk.user.UserApiClient;
import com.valrovan.official.util.LogUtil;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class KaKaoLoginManager {
    private static final String TAG = "KaKaoLoginManager";
    private static final String KAKAO_KEY = "kakao_key";

    private static volatile KaKaoLoginManager sInstance;

    /**
     * Because this is a synchronized method, only one thread at a time can test and create
     * sInstance, so a single instance is shared.
     */
    public static synchronized KaKaoLoginManager getInstance() {
        if (null == sInstance) {
            synchronized (KaKaoLoginManager.class) {
                sInstance = new KaKaoLoginManager();
            }
        }
        return sInstance;
    }

    private KaKaoLoginManager() {

    }

    public void init(Context context) {
        // A missing kakao_key yields an empty key, which KakaoSdk.init still receives. The logged
        // key hash is the app signing hash that the Misconfigured case in showError also reports.
        String key =  ConfigWrapper.getInstance().get(KAKAO_KEY, "");
        KakaoSdk.init(context, key);
        LogUtil.Info.i(TAG,"kakao init=" + key + " keyhash=" + Utility.INSTANCE.getKeyHash(context));
    }

    public void login(Activity activity, KaKaoCallback callback) {
        Log.d(TAG,"kakao-是否有kakao app环境：" +  UserApiClient.getInstance().isKakaoTalkLoginAvailable(activity));
        // The availability check is evaluated again here after being logged; when KakaoTalk login
        // is not available, the flow goes straight to webLogin.
        if(UserApiClient.getInstance().isKakaoTalkLoginAvailable(activity)){
            // Kotlin's Function2 here returns Unit, so every path of the Java lambda returns null
            // to satisfy that return type.
            UserApiClient.getInstance().loginWithKakaoTalk(activity, (Function2<OAuthToken, Throwable, Unit>) (token, error) -> {
                if (error != null) {
                    showError(error);
                    // Falls back to account login only on a Cancelled ClientError or on any error
                    // that is not a ClientError. Other ClientError causes are reported through
                    // loginFailure.
                    if(error instanceof ClientError) {
                        if (((ClientError) error).getReason() == ClientErrorCause.Cancelled){
                            webLogin(activity, callback);
                        } else {
                            callback.loginFailure(error.getMessage());
                        }
                    }else{
                        Log.d(TAG,"throwable not instanceof ClientError");
                        webLogin(activity, callback);
                        return null;
                    }
                } else if (token != null) {
                    String accessToken = token.getAccessToken();
                    if (!TextUtils.isEmpty(accessToken)) {
                        callback.loginSuccess(accessToken);
                        Log.d(TAG, "loginWithKakaoTalk accessToken received");
                        return null;
                    }
                }
                Log.e(TAG,"kakao-loginWithKakaoTalk end");
                return null;
            });
        }else{
            webLogin(activity, callback);
        }
    }

    public void webLogin(Activity activity, KaKaoCallback callback){
        // Unlike login, this lambda checks the token before the error, so a usable access token
        // wins. On failure, loginFailure is called before showError logs the cause.
        UserApiClient.getInstance().loginWithKakaoAccount(activity, (Function2<OAuthToken, Throwable, Unit>) (token, error) -> {
            if (token != null) {
                String accessToken = token.getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    callback.loginSuccess(accessToken);
                    Log.d(TAG,"loginWithKakaoAccount accessToken received");
                    return null;
                }
            }
            if (error != null) {
                callback.loginFailure(error.getMessage());
                showError(error);
            }
            Log.e(TAG,"kakao-loginWithKakaoAccount end");
            return null;
        });
    }

    public void logout(KaKaoCallback callback){
         // The SDK's single result decides the outcome: logoutFail with the message when an error
         // is passed, otherwise logoutSuccess.
         UserApiClient.getInstance().logout((Function1<Throwable, Unit>) error -> {
             if (error != null) {
                 callback.logoutFail(error.getMessage());
                 Log.e(TAG, "kakao-Logout fail. Tokens are deleted from SDK-" + error.getMessage());
             }
             else {
                 callback.logoutSuccess();
                 Log.i(TAG, "kakao-Logout success. Tokens are deleted from SDK");
             }
             return null;
         });
    }

    /**
     * Loads channel.properties and then ln_version.properties into one Properties, so a kakaoKey
     * in the second file overrides the first. If either file fails to open or read, the lookup is
     * skipped and an empty string is returned. For example, channel.properties present but
     * ln_version.properties missing still gives an empty key.
     */
    private String getKaKaoKey(Activity activity){
        String key = "";
        Properties props = new Properties();
        try {
            InputStream is = activity.getAssets().open("channel.properties");
            props.load(is);
            is.close();

            is = activity.getAssets().open("ln_version.properties");
            props.load(is);
            is.close();

            key = props.getProperty("kakaoKey", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return key;
    }


    /**
     * Only logs and reports nothing to callers. Cancellations (ClientError Cancelled, AuthError
     * AccessDenied) go out at debug level. Every other cause, including errors that are neither
     * ClientError nor AuthError, is logged as an error with the throwable attached.
     */
    private static void showError(Throwable error) {
        if(error == null) return;
        if (error instanceof ClientError) {
            ClientError clientError = (ClientError)error;
            if (clientError != null) {
                ClientErrorCause reason = clientError.getReason();
                if (reason == ClientErrorCause.Cancelled) {
                    // 시나리오 : 취소됨 (back button)
                    Log.d(TAG,"取消 취소됨 (back button)", clientError);
                } else {
                    if (reason == ClientErrorCause.NotSupported) {
                        // 지원되지 않음 (미설치)
                        Log.e(TAG,"不支持(条目未安装) 지원되지 않음 (카톡 미설치)", clientError);
                    } else {
                        // 기타 클라이언트 에러
                        Log.e(TAG,"其他客户错误 기타 클라이언트 에러", clientError);
                    }
                }
            }
        } else if (error instanceof AuthError) {
            AuthError authError = (AuthError)error;
            if (authError != null) {
                AuthErrorCause reason = authError.getReason();
                if (reason == AuthErrorCause.AccessDenied) {
                    // 시나리오 : 취소(취소 동의)
                    Log.d(TAG,"取消(取消同意) 취소됨 (동의 취소)", authError);
                } else {
                    if (reason == AuthErrorCause.Misconfigured) {
                        // 개발자사이트 앱 설정에 키해시를 등록하세요. 현재 값:
                        Log.e(TAG,"请在开发者网站app设置中注册kishash。目前价格： 개발자사이트 앱 설정에 키해시를 등록하세요. 현재 값:"
                                + KakaoSdk.applicationContextInfo.getSigningKeyHash(), authError);
                    } else {
                        // 其他认证错误 기타 인증 에러,
                        Log.e(TAG,"其他认证错误 기타 인증 에러,", authError);
                    }
                }
            }
        } else {
            // 其他错误(网络障碍等..) 기타 에러 (네트워크 장애 등..)
            Log.e(TAG,"其他错误(网络障碍等..) 기타 에러 (네트워크 장애 등..)", error);
        }
    }


    /**
     * login and webLogin call only loginSuccess and loginFailure, and logout calls only
     * logoutSuccess and logoutFail, one method per SDK result.
     */
    public interface KaKaoCallback {
        void loginSuccess(String token);

        void loginFailure(String errorMsg);

        void logoutSuccess();
        void logoutFail(String errorMsg);
    }
}
