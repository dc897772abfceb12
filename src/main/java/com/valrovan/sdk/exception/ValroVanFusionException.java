/*
 * Base of the SDK's fusion exceptions over the official ValroVanException; the fusion
 * OkHttpAsyncTask hands its listeners errors of this type.
 */
package com.valrovan.sdk.exception;

import com.valrovan.official.exception.ValroVanException;

public class ValroVanFusionException extends ValroVanException {
    public ValroVanFusionException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public ValroVanFusionException(int errorCode, String msg, String detail, Throwable cause) {
        super(errorCode, msg, detail, cause);
    }
}
