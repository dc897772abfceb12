/*
 * OkHttpAsyncTask's main-thread listener: onStart, then onComplete or onError.
 */
package com.valrovan.official.rx;

import com.valrovan.official.exception.ValroVanException;

public interface IResponse<T> {
    void onStart();

    void onComplete(T t);

    void onError(ValroVanException e);
}
