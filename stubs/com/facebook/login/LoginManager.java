// Stands in for the Facebook SDK's LoginManager: login opens the stand-in FacebookActivity; signing in there makes a local token at run time.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean mGaming;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        manager.register(REQUEST_CODE, callback, () -> {
            AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), mGaming ? "gaming" : "facebook"));
            return new LoginResult(AccessToken.getCurrentAccessToken());
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Decides the graph domain of the next token.
        mGaming = permissions.contains("gaming_profile");
        FacebookActivity.start(activity, REQUEST_CODE, "Facebook login (stand-in): " + permissions, "Sign in");
    }

    /**
     * Clears only the token here; the Facebook SDK also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
