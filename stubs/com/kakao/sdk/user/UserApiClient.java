// Stands in for the Kakao SDK's UserApiClient: login (by KakaoTalk, too, when a test says it is installed) shows a "Sign in" / "Cancel" dialog; signing in makes a local token at run time.
package com.kakao.sdk.user;

import android.app.AlertDialog;
import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class UserApiClient {
    private static final UserApiClient INSTANCE = new UserApiClient();

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    /** There is no KakaoTalk app here; a test may say there is. */
    public static boolean talkInstalled;

    public boolean isKakaoTalkLoginAvailable(Context context) {
        return talkInstalled;
    }

    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        loginWithKakaoAccount(context, callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        new AlertDialog.Builder(context)
                .setTitle("Kakao login (stand-in)")
                .setCancelable(false)
                .setPositiveButton("Sign in", (dialog, which) -> callback.invoke(new OAuthToken(UUID.randomUUID().toString()), null))
                .setNegativeButton("Cancel", (dialog, which) -> callback.invoke(null, new ClientError(ClientErrorCause.Cancelled, "user cancelled")))
                .show();
    }

    public void logout(Function1<Throwable, Unit> callback) {
        callback.invoke(null);
    }
}
