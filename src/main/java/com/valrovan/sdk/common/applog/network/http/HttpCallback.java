/*
 * Hands the Result of a finished call, data or error text, to whoever passed the callback.
 */
package com.valrovan.sdk.common.applog.network.http;

public interface HttpCallback<T> {
    void onResponse(Result<T> result);
}
