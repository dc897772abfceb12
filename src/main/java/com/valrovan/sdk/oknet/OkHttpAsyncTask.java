/*
 * Adapts the official task to the fusion side: requests go through the fusion OkHttpUtil, errors
 * are built as fusion exceptions, and start, completion and error are delivered to an IResponse
 * held here, since the parent is given a null listener. The loading dialog and the parse and
 * cancel messages come from the SDK's own UI and constants.
 */
package com.valrovan.sdk.oknet;

import android.app.Dialog;
import android.content.Context;

import com.valrovan.official.exception.ValroVanException;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.view.ProgressDialogUI;

/**
 * The official task, posting through the fusion OkHttpUtil to the fusion listener. A reply read
 * as a bare BaseResponse reaches onComplete whatever its ret, since its callers switch on ret.
 */
public class OkHttpAsyncTask<T extends BaseResponse> extends com.valrovan.official.oknet.OkHttpAsyncTask<T> {
    private final IResponse<T> listener;
    private final Class<T> cls;

    public OkHttpAsyncTask(IResponse<T> listener, Class<T> cls, Context context) {
        this(listener, cls, context, false);
    }

    public OkHttpAsyncTask(IResponse<T> listener, Class<T> cls, Context context, boolean showLoading) {
        super(null, cls, context, showLoading);
        this.listener = listener;
        this.cls = cls;
    }

    @Override
    protected String post(com.valrovan.official.dto.BaseRequest request) throws ValroVanException {
        // The request must be a fusion BaseRequest; any other subtype makes this cast throw.
        return OkHttpUtil.getInstance(context).doPost((BaseRequest) request);
    }

    @Override
    protected boolean completesOnRet() {
        // Example: a task made with BaseResponse.class returns true, one made with
        // RefundWarnResponse.class returns false.
        return cls == BaseResponse.class;
    }

    @Override
    protected Dialog loadingDialog() {
        return new ProgressDialogUI(context);
    }

    @Override
    protected String parseMessage() {
        return Constant.Message.HTTP_JSON_ERROR;
    }

    @Override
    protected String cancelMessage() {
        return Constant.Message.HTTP_CANCEL;
    }

    @Override
    protected ValroVanException error(int code, String msg, String detail, Throwable cause) {
        // Code -101 gives ParseJsonException, every other code the general fusion exception.
        return code == -101 ? new ParseJsonException(code, msg, detail, cause) : new ValroVanFusionException(code, msg, detail, cause);
    }

    @Override
    protected void deliverStart() {
        if (listener != null) listener.onStart();
    }

    @Override
    protected void deliverComplete(T reply) {
        if (listener != null) listener.onComplete(reply);
    }

    @Override
    protected void deliverError(ValroVanException e) {
        // error() above only builds fusion exceptions, which this cast expects; with a null
        // listener the event is dropped.
        if (listener != null) listener.onError((ValroVanFusionException) e);
    }
}
