// Stands in for the Naver login and game home SDKs, which cannot be had here: login shows a
// "Sign in" / "Cancel" dialog; signing in makes local tokens at run time.
package com.valrovan.official.naver;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import java.util.UUID;

public class NaverManager {
    private static NaverManager sInstance;

    public interface NaverCallback {
        void loginSuccess(String accessToken, String refreshToken, String expiresAt, String tokenType, String state);

        void loginFailure(String errorCode, String errorMessage);

        void logoutSuccess(String accessToken, String refreshToken, String expiresAt, String tokenType, String state);
    }

    public static synchronized NaverManager getInstance() {
        if (sInstance == null) {
            sInstance = new NaverManager();
        }
        return sInstance;
    }

    public void login(Activity activity, final NaverCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("Naver login (stand-in)")
                .setCancelable(false)
                .setPositiveButton("Sign in", (dialog, which) -> callback.loginSuccess(UUID.randomUUID().toString(),
                        UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis() / 1000 + 3600), "bearer", "OK"))
                .setNegativeButton("Cancel", (dialog, which) -> callback.loginFailure("user_cancel", "user cancelled"))
                .show();
    }

    public void startHome(Activity activity) {
        Toast.makeText(activity, "Naver game home (stand-in)", Toast.LENGTH_SHORT).show();
    }
}
