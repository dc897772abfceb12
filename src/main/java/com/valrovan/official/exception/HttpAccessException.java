/*
 * Subtype of ValroVanException that callers can tell apart by type. Both constructors pass the
 * code, message, detail and cause to the parent unchanged.
 */
package com.valrovan.official.exception;

public class HttpAccessException extends ValroVanException {
    public HttpAccessException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public HttpAccessException(int errorCode, String msg, String detail, Throwable cause) {
        super(errorCode, msg, detail, cause);
    }
}
