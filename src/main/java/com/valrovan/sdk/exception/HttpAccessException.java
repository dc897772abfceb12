/*
 * A ValroVanFusionException subtype with the same two constructors, passing code, message, detail
 * and cause straight to the parent.
 */
package com.valrovan.sdk.exception;

public class HttpAccessException extends ValroVanFusionException {
    public HttpAccessException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public HttpAccessException(int errorCode, String msg, String detail, Throwable cause) {
        super(errorCode, msg, detail, cause);
    }
}
