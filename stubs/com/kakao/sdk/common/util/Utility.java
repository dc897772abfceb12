// Stands in for the Kakao SDK's Utility object: the key hash is the Base64 SHA-1 of the app's first signing certificate.
package com.kakao.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public final class Utility {
    public static final Utility INSTANCE = new Utility();

    public String getKeyHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
