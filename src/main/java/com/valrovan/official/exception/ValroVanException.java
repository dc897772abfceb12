/*
 * A checked exception that carries an int code and an optional detail beside the message and
 * cause. The two-argument constructor leaves detail and cause null.
 */
package com.valrovan.official.exception;

/**
 * An error code with its message; detail tells where it happened.
 */
public class ValroVanException extends Exception {
    private final int errorCode;
    private final String detail;

    public ValroVanException(int errorCode, String msg) {
        this(errorCode, msg, null, null);
    }

    public ValroVanException(int errorCode, String msg, String detail, Throwable cause) {
        super(msg, cause);
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // For example, code -1 with message "bad" gives "ValroVanException(-1, bad)", and adding
        // detail "x" gives "ValroVanException(-1, bad, x)". Subclasses print their own simple
        // name.
        return getClass().getSimpleName() + "(" + errorCode + ", " + getMessage() + (detail == null ? "" : ", " + detail) + ")";
    }
}
