// Stands in for the Facebook SDK's AccessToken: the current token of the stand-in login, made at run time.
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;
    private final String mGraphDomain;

    public AccessToken(String token, String graphDomain) {
        mToken = token;
        mGraphDomain = graphDomain;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getGraphDomain() {
        return mGraphDomain;
    }
}
