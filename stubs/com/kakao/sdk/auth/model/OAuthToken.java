// Stands in for the Kakao SDK's OAuthToken.
package com.kakao.sdk.auth.model;

public final class OAuthToken {
    private final String mAccessToken;

    public OAuthToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
