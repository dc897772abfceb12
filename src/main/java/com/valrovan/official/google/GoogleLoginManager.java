/*
 * Runs Google Sign-In through a lazily created singleton. init() builds sign-in options from the
 * app's manifest meta-data, and login() launches the sign-in Activity. The host Activity must pass
 * its results to activityForResult, which reports the account or an ApiException to the
 * GoogleLoginCallback stored by login(). init() has to run first, because login() builds its
 * client from the options init() sets.
 */
package com.valrovan.official.google;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * -----------------------------------------------------------------------------
 * <p>
 * Description: 实现第三方登录体系接入
 */
public class GoogleLoginManager {

    /**
     * Request code that activityForResult uses to pick out the sign-in result; results with any
     * other request code are ignored.
     */
    private static final int RC_SIGN_IN = 10010;
    private static final String TAG = GoogleLoginManager.class.getSimpleName();


    private GoogleSignInClient mGoogleSignInClient;

    private GoogleLoginCallback mGoogleLoginCallback;
    private GoogleSignInOptions mGoogleSignInOptions;


    private static GoogleLoginManager sInstance;

    public static synchronized GoogleLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleLoginManager();
        }
        return sInstance;
    }

    private GoogleLoginManager() {

    }

    /**
     * Reads google_server_client_id from the application meta-data and asks for an ID token for
     * that client plus the email. If the package lookup throws NameNotFoundException, the options
     * stay unset.
     */
    public void init(Activity activity) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            Log.d(TAG, "google_server_client_id:");
            String google_server_client_id = appInfo.metaData.getString("google_server_client_id");
            mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(google_server_client_id)
                    .requestEmail()
                    .build();
            Log.d(TAG, "GoogleSignIn init");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * google login
     */
    public void login(Activity activity,
                      GoogleLoginCallback googleLoginCallback) {

        // A new client is built on each call from the options set by init().
        mGoogleSignInClient = GoogleSignIn.getClient(activity, mGoogleSignInOptions);
        mGoogleLoginCallback = googleLoginCallback;
        Log.d(TAG, "GoogleSignIn.getLastSignedInAccount(mActivity):" + GoogleSignIn.getLastSignedInAccount(activity));
        // With no signed-in account, the sign-in screen is started for RC_SIGN_IN. Otherwise a
        // sign-out is requested and login runs again with the same Activity and callback.
        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            if (mGoogleSignInClient != null) {
                activity.startActivityForResult(
                        mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                Log.d(TAG, "startActivityForResult");
            }
        } else {
            Log.d(TAG, "mGoogleLoginCallback.loginFailure 存在已登录账号");
            //清除上一次的登录账号
            logout(activity);
            login(activity, googleLoginCallback);
        }

    }

    /**
     * google logout
     */
    public void logout(Activity activity) {
        // Does nothing until login() has created a client. The completion listener is empty, so no
        // caller is told when sign-out finishes.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
        }
    }


    public void activityForResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activityForResult:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == RC_SIGN_IN) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when sign-in failed or was cancelled, and that
                // exception is passed to loginFailure.
                GoogleSignInAccount result = task.getResult(ApiException.class);
                if (mGoogleLoginCallback != null) {
                    mGoogleLoginCallback.loginSuccess(result);
                }
            } catch (ApiException e) {
                if (e.getMessage() != null) {
                    Log.d(TAG, "activityForResult:" + e.getMessage());
                }

                if (mGoogleLoginCallback != null) {
                    mGoogleLoginCallback.loginFailure(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mGoogleLoginCallback != null) {
                    // Any other failure is wrapped in an ApiException with status code 0 and the
                    // message "login failed.", so callers only ever see one failure type.
                    mGoogleLoginCallback.loginFailure(new ApiException(new Status(0, "login failed.")));
                }
            }
        }
    }

    /**
     * google callback
     */
    public interface GoogleLoginCallback {

        void loginSuccess(GoogleSignInAccount googleSignInAccount);

        void loginFailure(ApiException apiException);

    }

}
