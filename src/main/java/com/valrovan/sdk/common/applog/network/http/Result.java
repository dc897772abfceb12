/*
 * Carries either a value or an error message. The constructor is private, so success and failure
 * are the only ways to build one.
 */
package com.valrovan.sdk.common.applog.network.http;

public class Result<T> {
    private final T data;
    private final String error;

    private Result(T data, String error) {
        this.data = data;
        this.error = error;
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(data, null);
    }

    public static <T> Result<T> failure(String error) {
        return new Result<>(null, error);
    }

    /**
     * Decided by the error alone, so success(null) still counts as succeeded, with null data.
     */
    public boolean isSucceed() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public String error() {
        return error;
    }
}
