// Stands in for Google Sign-In's GoogleSignIn: reads the stand-in SignInActivity's answer and keeps the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static GoogleSignInAccount sLastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /**
     * Kept only in memory here, so it is null after a restart; Google Sign-In keeps it across
     * restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ID);
        if (id == null) {
            return new Task<>(null, new ApiException(new Status(12501, "Sign in cancelled")));
        }
        sLastAccount = new GoogleSignInAccount(id, data.getStringExtra(SignInActivity.EXTRA_TOKEN));
        return new Task<>(sLastAccount, null);
    }
}
