/*
 * Caches two Firebase identifiers for the rest of the SDK: the messaging registration token,
 * filled by getToken through MyFirebaseMessagingService.getToken's callback, and the Analytics app
 * instance id, filled by setAppInstanceId. Both lookups are asynchronous, so the getters return
 * null until the matching request has completed successfully. A failed or skipped request leaves
 * the previous value in place. requestPermission separately asks for the notification permission
 * on newer Android versions.
 */
package com.valrovan.sdk.firebase;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valrovan.sdk.util.LogUtil;

public class FirebaseManager {
    private static final String TAG = "FirebaseManager";
    private String mFirebaseId;
    private String mFirebaseToken;


    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile FirebaseManager instance;

    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }

    public void requestPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so no
            // request is made below that. The result comes back to the activity's
            // onRequestPermissionsResult with request code 111111.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 111111);
        }
    }

    public String firebaseToken() {
        // Logs only whether a token exists, masking its value.
        LogUtil.Info.i(TAG, "Firebase Token: " + (mFirebaseToken != null ? "***" : null));
        return mFirebaseToken;
    }


    public void getToken(final Context context) {
        // Without Google Play services no token request is made, so mFirebaseToken keeps whatever
        // it held before.
        if(isGoolgePlayServiceAvailable(context)) {
            MyFirebaseMessagingService.getToken(context, new MyFirebaseMessagingService.GetTokenCallback() {
                public void onGetToken(String token) {
                    mFirebaseToken = token;
                }
            });
        }
    }

    private boolean isGoolgePlayServiceAvailable(Context context) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            return true;
        } else {
            LogUtil.Info.e(TAG,"device is not support google play service");
            return false;
        }
    }





    public String appFirebaseId() {
        LogUtil.Info.i(TAG, "Firebase appFirebaseId: " + mFirebaseId);
        return mFirebaseId;
    }

    public void setAppInstanceId(Context context) {
        LogUtil.Info.i(TAG, "Firebase setAppInstanceId start");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure mFirebaseId keeps its previous value, which is null if no earlier
                // call succeeded.
                if (task.isSuccessful()) {
                    mFirebaseId = task.getResult();
                    LogUtil.Info.i(TAG, "Firebase setAppInstanceId: " + mFirebaseId);
                } else {
                    LogUtil.Info.e(TAG, "Failed to get FirebaseInstanceId:" + task.getException());
                }
            }
        });

    }
}
