/*
 * The layout is inflated only in onCreate, so callers set the listener and touch-outside behaviour
 * with the chained setters before show. The listener is then called after the content view and
 * window size are set, which is the first point where its views can be found.
 */
package com.valrovan.official.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;

/**
 * The float ball's page, docked at the bottom: full height when isFullOpen is "1", else half the
 * screen. The listener binds the page's views once they exist.
 */
public class OverseaWebViewDialog extends AlertDialog {
    private final String mIsFullOpen;
    private DialogViewListener mListener;

    public interface DialogViewListener {
        void bindViewListener(OverseaWebViewDialog dialog);
    }

    public OverseaWebViewDialog(Context context, String isFullOpen) {
        super(context);
        mIsFullOpen = isFullOpen;
    }

    /**
     * Only controls touches outside the window; back-key cancel keeps the dialog's default.
     */
    public OverseaWebViewDialog setCancel(boolean isCancel) {
        setCanceledOnTouchOutside(isCancel);
        return this;
    }

    public OverseaWebViewDialog setDialogViewListener(DialogViewListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.get().getLayout("ln_ovs_float_webview"));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Any value other than "1", null included, gives half height; for example, a
            // 1920-pixel screen gives a dialog 960 pixels tall.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, "1".equals(mIsFullOpen)
                    ? WindowManager.LayoutParams.MATCH_PARENT : AndroidUtil.getScreenPixHeight(getContext()) / 2);
        }
        // Called on each onCreate, after the views are inflated.
        if (mListener != null) {
            mListener.bindViewListener(this);
        }
    }
}
