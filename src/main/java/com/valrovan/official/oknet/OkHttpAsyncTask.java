/*
 * Runs one JSON POST per execute call: a pooled worker thread calls post, parses the text with
 * Gson into the reply class, and hands the outcome to finish. finish moves to the main thread,
 * dismisses the optional loading dialog and delivers once through deliverComplete or deliverError.
 * A static registry holds each task from execute until its finish runs, so stopAllHttpTask can
 * reach every pending task. Subclasses swap the transport, messages, dialog, error types and
 * delivery through the protected hooks.
 */
package com.valrovan.official.oknet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valrovan.official.common.Constant;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.view.ProgressDialogUI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Posts a request on a worker thread and hands the parsed reply to the listener on the main
 * thread: onStart, then onComplete or onError. A reply with ret != 0 is an error carrying its ret
 * and msg. The sdk side's task extends this one.
 */
public class OkHttpAsyncTask<T extends BaseResponse> {
    /**
     * Tasks between execute and their first finish; its monitor also guards each task's done flag,
     * because both cancel and the worker can reach finish.
     */
    private static final Set<OkHttpAsyncTask<?>> RUNNING = new HashSet<>();
    /**
     * A cached pool gives each request its own thread, so one slow reply does not hold up the
     * others.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Dialog work and every listener call run through this main-looper handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final IResponse<T> listener;
    private final Class<T> cls;
    protected final Context context;
    private final boolean showLoading;
    /**
     * Decides both whether the user can cancel the loading dialog and whether stopAllHttpTask
     * cancels this task.
     */
    private boolean cancelAble = true;
    /**
     * Set by the first finish to run; any later finish, such as a cancel after the reply, is
     * dropped.
     */
    private boolean done;
    private Dialog loading;
    private Future<?> future;

    public OkHttpAsyncTask(IResponse<T> listener, Class<T> cls, Context context) {
        this(listener, cls, context, false);
    }

    public OkHttpAsyncTask(IResponse<T> listener, Class<T> cls, Context context, boolean showLoading) {
        this.listener = listener;
        this.cls = cls;
        this.context = context;
        this.showLoading = showLoading;
    }

    public void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
    }

    /**
     * The task is registered before anything is posted, so stopAllHttpTask can reach it even
     * before onStart.
     */
    public void execute(final BaseRequest request) {
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        // This is posted before the worker is submitted, so a result from the worker is queued
        // behind it and reaches the listener after onStart.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The dialog needs a live Activity window; with an application context or a
                // finishing Activity, the request runs with no dialog.
                if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
                    loading = loadingDialog();
                    loading.setCancelable(cancelAble);
                    loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // A user cancel of the dialog ends the task with the -102 error.
                            cancel();
                        }
                    });
                    loading.show();
                }
                deliverStart();
            }
        });
        future = POOL.submit(new Runnable() {
            @Override
            public void run() {
                String data = null;
                try {
                    data = post(request);
                    // Gson gives null for null or empty text, and the next check turns that into
                    // the -101 parse error.
                    T reply = new Gson().fromJson(data, cls);
                    if (reply == null) {
                        throw new IllegalStateException("empty data");
                    }
                    // A nonzero ret, for example 1001, becomes an error that carries that ret and
                    // the server's msg, unless completesOnRet lets the reply through to
                    // onComplete.
                    if (reply.ret != 0 && !completesOnRet()) {
                        finish(null, error(reply.ret, reply.msg, request.getApiUrl(), null));
                    } else {
                        finish(reply, null);
                    }
                } catch (ValroVanException e) {
                    finish(null, e);
                } catch (RuntimeException e) {
                    // Parse failures, including the null reply above, become -101 with the detail
                    // "url, raw text"; when post threw a runtime exception before returning, data
                    // is still null, giving "url, null".
                    finish(null, error(-101, parseMessage(), request.getApiUrl() + ", " + data, e));
                }
            }
        });
    }

    /** Tasks left cancelable end with onError(-102, cancel message); the others run on. */
    public static void stopAllHttpTask() {
        // The copy lets the cancels run without holding the lock while finish runnables on the
        // main thread remove tasks from the set.
        ArrayList<OkHttpAsyncTask<?>> tasks;
        synchronized (RUNNING) {
            tasks = new ArrayList<OkHttpAsyncTask<?>>(RUNNING);
        }
        for (OkHttpAsyncTask<?> task : tasks) {
            if (task.cancelAble) {
                task.cancel();
            }
        }
    }

    private void cancel() {
        if (future != null) {
            // The -102 error is posted whether or not a reply is already on its way; whichever
            // finish runs first on the main thread wins.
            future.cancel(true);
        }
        finish(null, error(-102, cancelMessage(), null, null));
    }

    private void finish(final T reply, final ValroVanException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (RUNNING) {
                    // First caller wins: a reply that arrives after a cancel, or a second cancel,
                    // is dropped here with no further callback.
                    if (done) {
                        return;
                    }
                    done = true;
                    RUNNING.remove(OkHttpAsyncTask.this);
                }
                // The dialog may already be closed if the user cancelled it.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                if (e == null) {
                    deliverComplete(reply);
                } else {
                    deliverError(e);
                }
            }
        });
    }

    /**
     * Transport hook called on the worker thread, so overrides may block.
     */
    protected String post(BaseRequest request) throws ValroVanException {
        return OkHttpUtil.getInstance(context).doPost(request);
    }

    /**
     * Return true to pass replies with a nonzero ret to onComplete instead of onError.
     */
    protected boolean completesOnRet() {
        return false;
    }

    protected Dialog loadingDialog() {
        return new ProgressDialogUI(context);
    }

    protected String parseMessage() {
        return Constant.Message.HTTP_PARSE_ERROR;
    }

    protected String cancelMessage() {
        return Constant.Message.HTTP_CANCEL;
    }

    /**
     * Only -101 maps to ParseJsonException; -102 and server ret codes map to ValroVanException.
     */
    protected ValroVanException error(int code, String msg, String detail, Throwable cause) {
        return code == -101 ? new ParseJsonException(code, msg, detail, cause) : new ValroVanException(code, msg, detail, cause);
    }

    /**
     * These delivery hooks run on the main thread, and a null listener makes them do nothing.
     */
    protected void deliverStart() {
        if (listener != null) listener.onStart();
    }

    protected void deliverComplete(T reply) {
        if (listener != null) listener.onComplete(reply);
    }

    protected void deliverError(ValroVanException e) {
        if (listener != null) listener.onError(e);
    }
}
