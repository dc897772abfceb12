/*
 * Bridges web page calls to native sign-in and sharing. bindThirdChannel starts Facebook, Google,
 * Kakao or Naver sign-in and, on success, calls the page's loginCallBack function through the
 * WebView that RxUtil holds. shareFacebook and shareFacebookFd run Facebook share or friend-finder
 * flows and report back through a FaceBookShareListener. Every method uses the Activity kept by
 * the single shared instance from getInstance, so third-party sign-in screens are started from it
 * and their results return to it. bindEmail and openAiHelp are passed on to ValroVanSdk by method
 * name, and openUrl defers to the base adapter.
 */
package com.valrovan.official.jsbridge.logic;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.share.Sharer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.Gson;
import com.valrovan.official.fb.open.FbCallbackHandler;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.kakao.KaKaoLoginManager;
import com.valrovan.official.naver.NaverManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.open.ValroVanSdk;

public class HwLnSdkJsApiAdapter extends BaseSdkApiAdapter {
    private static final String TAG = "js.method";
    private static HwLnSdkJsApiAdapter sInstance;

    /**
     * Holds the first Activity it is given (the game's, from initThird) until that Activity is
     * finishing or destroyed; only then does a later call replace the instance. Pages opened over
     * the game share it, so sign-in results reach the game's onActivityResult.
     */
    public static HwLnSdkJsApiAdapter getInstance(Activity activity) {
        if (null == sInstance || sInstance.mActivity.isFinishing() || sInstance.mActivity.isDestroyed()) {
            sInstance = new HwLnSdkJsApiAdapter(activity);
        }
        return sInstance;
    }

    private HwLnSdkJsApiAdapter(Activity activity) {
        super(activity);
    }

    @ValroVanJavascriptInterface
    public void bindEmail(String bindInfo) {
        Log.d(TAG, "bindEmail:" + bindInfo);
        // The bindInfo string is only logged; ValroVanSdk receives just the method name
        // jsBindCallback and null arguments.
        ValroVanSdk.getInstance(mActivity).valroVanInvokeMethod(mActivity, "jsBindCallback", null);
    }

    @ValroVanJavascriptInterface
    public void openAiHelp() {
        Log.d(TAG, "openAiHelp");
        ValroVanSdk.getInstance(mActivity).valroVanInvokeMethod(mActivity, "openAiHelp", null);
    }

    @ValroVanJavascriptInterface
    public void bindThirdChannel(String channel) {
        Log.d(TAG, "bindThirdChannel");
        // Switching on a null channel throws NullPointerException, and an unrecognised channel
        // starts nothing, so the page gets no reply. In each branch failures and cancels are only
        // logged, so the page's loginCallBack is reached on success only.
        switch (channel) {
            case "facebook":
                FBTools.getInstance().login(mActivity, new FBTools.FbLoginCallback() {
                    @Override
                    public void onSuccess(String accessToken) {
                        Log.d(TAG, "facebook loginSuccess");
                        // The token is first built as JSON text and then passed through
                        // Gson.toJson, which turns it into a quoted, escaped JavaScript string
                        // literal. For accessToken abc the script becomes
                        // javascript:loginCallBack("{\"token\":\"abc\"}",3); so the page receives
                        // a string to parse. The trailing number marks the channel: 3 here, 4 for
                        // Google, 6 for Kakao and 7 for Naver.
                        String token = "{\"token\":\"" + accessToken + "\"}";
                        String tokenStr = new Gson().toJson(token);
                        //回调js
                        final String url = String.format("javascript:%s(%s,%s);", "loginCallBack", tokenStr, "3");
                        // WebView methods must be called on the UI thread, and the sign-in
                        // callback is not relied on to arrive there, so loading the script is
                        // posted to the Activity.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxUtil.get().getWebView().loadUrl(url);
                            }
                        });
                    }

                    @Override
                    public void onError(String error, boolean isRetry) {
                        Log.d(TAG, "bind fb failure");
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                break;
            case "google":

                GoogleLoginManager.getInstance().login(mActivity, new GoogleLoginManager.GoogleLoginCallback() {
                    @Override
                    public void loginSuccess(GoogleSignInAccount account) {
                        Log.d(TAG, "Google loginSuccess");

                        // Google is the only channel that also sends the account id, as uid next
                        // to the ID token, giving {"token":"<idToken>","uid":"<id>"} before Gson
                        // quotes it.
                        String token = "{\"token\":\"" + account.getIdToken() + "\",\"uid\":\"" + account.getId() + "\"}";
                        String tokenStr = new Gson().toJson(token);
                        //回调js
                        final String url = String.format("javascript:%s(%s,%s);", "loginCallBack", tokenStr, "4");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxUtil.get().getWebView().loadUrl(url);
                            }
                        });
                    }

                    @Override
                    public void loginFailure(ApiException e) {
                        Log.d(TAG, "bind google failure");
                    }
                });

                break;
            case "kakao":

                KaKaoLoginManager.getInstance().login(mActivity, new KaKaoLoginManager.KaKaoCallback() {
                    // Sign-in reports only through loginSuccess and loginFailure, so the logout
                    // methods of the shared callback interface are left empty here.
                    @Override
                    public void logoutSuccess() {

                    }

                    @Override
                    public void logoutFail(String errorMsg) {

                    }

                    @Override
                    public void loginSuccess(String token) {
                        Log.d(TAG, "kakao loginSuccess");

                        // Only the access token is forwarded; unlike Google, no uid is added.
                        String tempToken = "{\"token\":\"" + token + "\"}";
                        String tokenStr = new Gson().toJson(tempToken);
                        //回调js
                        final String url = String.format("javascript:%s(%s,%s);", "loginCallBack", tokenStr, "6");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxUtil.get().getWebView().loadUrl(url);
                            }
                        });
                    }

                    @Override
                    public void loginFailure(String errorMsg) {
                        Log.d(TAG, "bind kakao failure");
                    }
                });


                break;
            case "naver":

                NaverManager.getInstance().login(mActivity, new NaverManager.NaverCallback() {
                    @Override
                    public void loginSuccess(String token, String refreshToken, String expiresAt, String tokenType, String state) {
                        Log.d(TAG, "naver loginSuccess");

                        // Of the five Naver results only the access token is sent; the refresh
                        // token, expiry, token type and state are dropped.
                        String tempToken = "{\"token\":\"" + token + "\"}";
                        String tokenStr = new Gson().toJson(tempToken);
                        //回调js
                        final String url = String.format("javascript:%s(%s,%s);", "loginCallBack", tokenStr, "7");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxUtil.get().getWebView().loadUrl(url);
                            }
                        });
                    }

                    @Override
                    public void logoutSuccess(String token, String refreshToken, String expiresAt, String tokenType, String state) {

                    }

                    @Override
                    public void loginFailure(String httpStatus, String message) {
                        Log.d(TAG, "bind naver failure");
                    }
                });


                break;
        }
    }


    @Override
    @ValroVanJavascriptInterface
    public void openUrl(String url) {
        Log.d(TAG, "openUrl:" + url);
        // Overridden only to add a log line; opening the URL is done entirely by the base adapter.
        super.openUrl(url);
    }

    @ValroVanJavascriptInterface
    public void shareFacebookFd(String callbackId, FaceBookShareListener onShareListener) {
        Log.d(TAG, "shareFacebookFd:" + callbackId);

        // Opens the Facebook invitable-friends dialog with the page's callbackId and maps its four
        // outcomes to the listener: only onSuccess posts 1 to the page, while cancel, error and
        // onUrlNull all post 0.
        FBTools.getInstance().openInvitableFriends(mActivity, callbackId, new FbCallbackHandler.invitableListener() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                Log.d(TAG, "shareFacebookFd.onSuccess");
                onShareListener.onSuccess();
            }

            @Override
            public void onCannel() {
                Log.d(TAG, "shareFacebookFd.onCannel");
                onShareListener.onFailed();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "shareFacebookFd.onError");
                onShareListener.onFailed();
            }

            @Override
            public void onUrlNull(String message) {
                Log.d(TAG, "shareFacebookFd.onUrlNull");
                onShareListener.onFailed();
            }
        });
    }

    /**
     * facebook 分享
     * @param param
     * @param onShareListener
     */
    @ValroVanJavascriptInterface
    public void shareFacebook(String param, FaceBookShareListener onShareListener) {
        Log.d(TAG, "shareFacebook:" + param);

        // Uses the same mapping as shareFacebookFd: success posts 1, while cancel, error and a
        // null-URL report post 0. param is handed to FBTools.shareContent unchanged.
        FBTools.getInstance().shareContent(mActivity, param, new FbCallbackHandler.shareListener() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "shareFacebook.onSuccess");
                onShareListener.onSuccess();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "shareFacebook.onCancel");
                onShareListener.onFailed();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "shareFacebook.onError");
                onShareListener.onFailed();
            }

            @Override
            public void onUrlNull(String message) {
                Log.d(TAG, "shareFacebook.onUrlNull");
                onShareListener.onFailed();
            }
        });

    }

    /**
     * Carries the result back to the page through CallJsHandler.postCallback, sending 1 on success
     * and 0 on any failure. The page can therefore tell success from non-success but not the
     * reason.
     */
    @ValroVanJavascriptCallback
    public static class FaceBookShareListener extends CallJsHandler implements OnFaceBookShareListener {
        @Override
        public void onSuccess() {
            super.postCallback(1);
        }

        @Override
        public void onFailed() {
            super.postCallback(0);
        }
    }

    /**
     * Two-outcome contract implemented by FaceBookShareListener; the share methods above call one
     * of the two methods from each Facebook callback.
     */
    public interface OnFaceBookShareListener {
        void onSuccess();

        void onFailed();
    }
}
