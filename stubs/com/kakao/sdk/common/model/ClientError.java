// Stands in for the Kakao SDK's ClientError.
package com.kakao.sdk.common.model;

public class ClientError extends RuntimeException {
    private final ClientErrorCause mReason;

    public ClientError(ClientErrorCause reason, String message) {
        super(message);
        mReason = reason;
    }

    public ClientErrorCause getReason() {
        return mReason;
    }
}
