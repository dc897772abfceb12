// Stands in for the Kakao SDK's AuthError.
package com.kakao.sdk.common.model;

public class AuthError extends RuntimeException {
    private final AuthErrorCause mReason;

    public AuthError(AuthErrorCause reason, String message) {
        super(message);
        mReason = reason;
    }

    public AuthErrorCause getReason() {
        return mReason;
    }
}
