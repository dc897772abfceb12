// Stands in for the Kakao SDK's KakaoSdk object: keeps the app's context once initialised.
package com.kakao.sdk.common;

import android.content.Context;

import com.kakao.sdk.common.util.Utility;

public final class KakaoSdk {
    public static ContextInfo applicationContextInfo;

    public static final class ContextInfo {
        private final Context mContext;

        ContextInfo(Context context) {
            mContext = context;
        }

        public String getSigningKeyHash() {
            return Utility.INSTANCE.getKeyHash(mContext);
        }
    }

    public static void init(Context context, String appKey) {
        applicationContextInfo = new ContextInfo(context.getApplicationContext());
    }
}
