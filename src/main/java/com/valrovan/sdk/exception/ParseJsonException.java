/*
 * Fusion exception that OkHttpAsyncTask builds for error code -101 instead of the general type;
 * both constructors pass straight to the parent.
 */
package com.valrovan.sdk.exception;

public class ParseJsonException extends ValroVanFusionException {
    public ParseJsonException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public ParseJsonException(int errorCode, String msg, String detail, Throwable cause) {
        super(errorCode, msg, detail, cause);
    }
}
