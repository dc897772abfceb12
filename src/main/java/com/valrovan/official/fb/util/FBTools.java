/*
 * Wraps the Facebook SDK behind one lazily created singleton for login, logout, link sharing, the
 * gaming friend finder and opening a page. Login, share and friend-finder results all come back
 * through one shared CallbackManager, so the host Activity must pass its results to
 * onActivityResult, which hands them to that manager. init() registers the LoginManager callback
 * that turns login results into FbLoginCallback calls. openInvitableFriends can register its own
 * login callback on the same manager and then calls init() again in each outcome. login() stores
 * the caller's FbLoginCallback before starting, and that callback receives the result.
 */
package com.valrovan.official.fb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valrovan.official.fb.open.FbCallbackHandler;

import java.util.Arrays;

/**
 * -----------------------------------------------------------------------------
 * <p>
 * Description: FaceBook工具类
 */
public class FBTools {
    private static final String TAG = "lnsdk-" + FBTools.class.getSimpleName();


    private Context mContext;
    /**
     * Single shared instance, created on the first getInstance() call, so the SDK initialization
     * in the constructor also runs on that first call.
     */
    private static FBTools fbTools;

    public static FBTools getInstance() {
        if (fbTools == null) {
            fbTools = new FBTools();
        }
        return fbTools;
    }

    /**
     * Receives results from the callback registered by init(). It is replaced on each login() call
     * and is null until the first one, so earlier results are dropped.
     */
    private FbLoginCallback mFbLoginCallback;
    /**
     * Shared by login, share dialogs and the friend finder. Whichever of init, shareContent,
     * openInvitableFriends or onActivityResult runs first creates it.
     */
    private  CallbackManager callbackManager; //facebook 统一回调

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private FBTools() {
        // Forces full SDK initialization only when the SDK reports it is not yet initialized, so
        // later LoginManager and dialog calls find it ready.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
        }
    }

    /**
     * Must run before login() for the login result to reach mFbLoginCallback. Calling it again
     * registers the same forwarding callback on the existing manager.
     */
    public void init() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                if (mFbLoginCallback != null) {
                    mFbLoginCallback.onSuccess(loginResult.getAccessToken().getToken());
                }
            }

            @Override
            public void onCancel() {
                if (mFbLoginCallback != null) {
                    mFbLoginCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                // An authorization error while a token is still cached is treated as a stale
                // session. The SDK is logged out and the caller gets isRetry true. Every other
                // error reports isRetry false.
                if (e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    if (mFbLoginCallback != null) {
                        mFbLoginCallback.onError(e.toString(), true);
                    }
                    return;
                }
                if (mFbLoginCallback != null) {
                    mFbLoginCallback.onError(e.toString(), false);
                }
            }
        });
    }


    /**
     * facebook login
     */
    public void login(Activity activity, FbLoginCallback fbLoginCallback) {
        // Stored before the login starts because the result comes back later, through
        // onActivityResult and the callback registered in init().
        mFbLoginCallback = fbLoginCallback;
        // Requests the same two read permissions as openInvitableFriends, which gives a token the
        // gaming friend finder can use.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "gaming_profile"));
    }

    /**
     * facebook logout
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }


    /**
     * @param activity
     * @param url 分享的 url
     * @param shareListener 分享回调监听
     */
    public void shareContent(Activity activity, String url, FbCallbackHandler.shareListener shareListener) {
        mContext = activity;
        // An empty url stops here: the listener gets onUrlNull and no dialog is shown.
        if (url.isEmpty()) {
            Log.e(TAG, "分享url为空");
            if (shareListener != null)
                shareListener.onUrlNull("分享url为空");
            return;
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // A new dialog is made per call and registered on the shared manager, so the share result
        // arrives once the Activity result is forwarded.
        ShareDialog shareDialog = new ShareDialog(activity);
        //注册分享监听器
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (shareListener != null)
                    shareListener.onSuccess(result);
            }

            @Override
            public void onCancel() {
                if (shareListener != null)
                    shareListener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                if (shareListener != null)
                    shareListener.onError(error);
            }
        });

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        shareDialog.show(content);

    }


    /**
     * @param activity
     * @param content 好友邀请内容
     * @param invitableListener 邀请回调监听
     */
    public void openInvitableFriends(final Activity activity, String content, FbCallbackHandler.invitableListener invitableListener) {
        mContext = activity;
        if (content.isEmpty()) {
            Log.e(TAG, "邀请内容为空");
            if (invitableListener != null)
                invitableListener.onUrlNull("邀请内容为空");
            return;
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        //判断当前 token 是否为 gaming 类型，否则需先登录
        if (accessToken != null && accessToken.getGraphDomain().equals("gaming")) {
            Log.e(TAG, "facebook token type gameing不为空");
            showInvita(activity, invitableListener);
        } else {
            Log.e(TAG, "facebook token type gameing为空，需登录facebook-sdk");
            //登录监听回调
            LoginManager loginManager = LoginManager.getInstance();
            // This login callback is registered on the shared manager for this login. Each branch
            // calls init() to register the FbLoginCallback forwarding again afterwards.
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    init();
                    //登录成功后展示好友列表
                    showInvita(activity, invitableListener);
                    Log.e(TAG, "fb-login-success");
                }

                @Override
                public void onCancel() {
                    init();
                    if (invitableListener != null) {
                        invitableListener.onCannel();
                    }

                    Log.e(TAG, "fb-login-cancel");

                }

                @Override
                public void onError(FacebookException error) {
                    init();
                    if (invitableListener != null)
                        invitableListener.onError(error);

                    Log.e(TAG, "fb-login-error" + error.toString());
                }
            });
            //登录获取public_profile、gaming_profile 权限
            loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "gaming_profile"));
        }
    }

    //ui 展示好友列表
    private void showInvita(Activity activity, FbCallbackHandler.invitableListener invitableListener) {
        // Reports the dialog outcome to the same listener used for login failures, so onCannel and
        // onError can come from either the login or the dialog.
        FriendFinderDialog friendFinderDialog = new FriendFinderDialog(activity);
        friendFinderDialog.registerCallback(callbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                if (invitableListener != null)
                    invitableListener.onSuccess(result);
            }

            @Override
            public void onCancel() {
                if (invitableListener != null)
                    invitableListener.onCannel();
            }

            @Override
            public void onError(FacebookException error) {
                if (invitableListener != null)
                    invitableListener.onError(error);
            }
        });
        friendFinderDialog.show();
    }


    /**
     * @param activity
     * @param id 点赞主页的id
     * @param likeListener 点赞回调
     */
    public void openLink(Activity activity, String id, FbCallbackHandler.likeListener likeListener) {
        // An empty id stops here: the listener gets onUrlNull and nothing is opened.
        if (id.isEmpty()) {
            Log.e(TAG, "点赞id为空");
            if (likeListener != null)
                likeListener.onUrlNull("点赞主页id为空");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 先尝试native app并判断活动是否存在
        try {
            intent.setData(Uri.parse("fb://page/" + id));
            activity.startActivity(intent);
            // onSuccess only means an activity was started, not that the page was liked, and both
            // paths report it.
            if (likeListener != null)
                likeListener.onSuccess();
        } catch (Exception e) {

            // 失败时打开网页
            intent.setData(Uri.parse("https://www.facebook.com/" + id + "/?ref=pages_you_manage"));
            // An exception thrown here is not caught and reaches the caller without any listener
            // call.
            activity.startActivity(intent);
            if (likeListener != null)
                likeListener.onSuccess();
        }
    }


    /**
     * facebook activity 回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Creating the manager here keeps forwarding from failing on null when no Facebook flow
        // has created it yet.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * facebook callback
     */
    public interface FbLoginCallback {
        void onSuccess(String token);

        void onCancel();

        /**
         * isRetry is true only for an authorization error with a cached token, after the SDK has
         * been logged out.
         */
        void onError(String error, boolean isRetry);
    }
}
