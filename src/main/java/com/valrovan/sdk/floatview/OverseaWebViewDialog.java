/*
 * Dialog hosting an OverSeaWebView for the floating button's web panel. Callers configure it
 * through the chained setters before show(). onCreate then inflates the layout and sizes the
 * window from the screen orientation and the full-open flag. It wraps the WebView's chrome client
 * so the progress bar updates while events are forwarded to the caller's client. Finally it hands
 * the dialog and WebView to the DialogViewListener, which loads the page. show() is overridden so
 * the window can take keyboard input.
 */
package com.valrovan.sdk.floatview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valrovan.sdk.jsbridge.view.OverSeaWebView;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.ResourcesUtil;

public class OverseaWebViewDialog extends AlertDialog {

    private static final String TAG = "OverseaWebViewDialog";
    /**
     * Only "1" opens at full height in portrait; any other value, including "0" or null, gives
     * half height.
     */
    private static final String TYPE_FULL_OPEN = "1";
    private static final String TYPE_NOT_FULL_OPEN = "0";

    /**
     * Must be set before show(), because initListener calls it unconditionally during onCreate.
     */
    private DialogViewListener mDialogListener;
    private ProgressBar mProgressBar;

    private final String mIsFullOpen;
    private String mUrl;
    /**
     * Optional; when null the wrapper falls back to default WebChromeClient behaviour.
     */
    private WebChromeClient mWebChromeClient;

    public OverseaWebViewDialog(Context context, String url, String isFullOpen) {
        super(context);
        this.mIsFullOpen = isFullOpen;
        this.mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext().getApplicationContext())
                .inflate(ResourcesUtil.get().getLayout("ln_fusion_float_webview"), null));

        initDialogView(getContext().getApplicationContext());
        initListener(getContext().getApplicationContext());
    }

    public OverseaWebViewDialog setCancel(boolean isCancel) {
        setCanceledOnTouchOutside(isCancel);
        return this;
    }

    public OverseaWebViewDialog setDialogViewListener(DialogViewListener listener) {
        this.mDialogListener = listener;
        return this;
    }

    public OverseaWebViewDialog setWebChromeClient(WebChromeClient webChromeClient) {
        this.mWebChromeClient = webChromeClient;
        return this;
    }

    private void initDialogView(Context context) {
        // Touch-outside cancelling is turned on here regardless of setCancel, and the keyboard
        // listener may change it later.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();

        if (window != null) {
            window.setDimAmount(0.5f);
            // A dim amount is set, but FLAG_DIM_BEHIND is cleared, so the game behind the panel is
            // not darkened.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            int orientation = context.getResources().getConfiguration().orientation;
            // Landscape: a panel pinned to the top-left at 52% of the screen width and full
            // height, e.g. 1248 px wide on a 2400 px screen.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                layoutParams.width = (int) (AndroidUtil.getScreenPixWidth(context) * 0.52);
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait: pinned to the bottom-left at 90% of the width, e.g. 972 of 1080 px,
                // and either full height or half the screen height (1200 of 2400). Any other
                // orientation keeps the window's default size and gravity.
                layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                layoutParams.width = (int) (AndroidUtil.getScreenPixWidth(context) * 0.90);

                if (TYPE_FULL_OPEN.equals(mIsFullOpen)) {
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams.height = (int) (AndroidUtil.getScreenPixHeight(context) * 0.5);
                }
            }

            // Requests low-profile system bars on API 26 and above only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }

            window.setAttributes(layoutParams);
            // Transparent window background, so only the inflated layout's own shape shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private void initListener(Context context) {
        mProgressBar = (ProgressBar) findViewById(ResourcesUtil.get().getId("ln_fusion_webview_progress"));

        // The keyboard watcher is attached only when the context is an Activity. On each layout
        // pass it enables touch-outside cancelling while the keyboard is up and disables it
        // otherwise.
        if (context instanceof Activity) {
            final View rootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            boolean isKeyboardShown = isKeyboardShown(rootView);
                            setCanceledOnTouchOutside(isKeyboardShown);
                        }
                    });
        }

        LinearLayout closeImg = (LinearLayout) findViewById(ResourcesUtil.get().getId("layout_fusion_webview_img_close"));
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        OverSeaWebView webView = (OverSeaWebView) findViewById(ResourcesUtil.get().getId("ln_fusion_webview"));
        // Wrapper chrome client: the progress and title callbacks always run their own logic and
        // then notify mWebChromeClient. The boolean callbacks return the caller's answer when
        // mWebChromeClient is set and the default otherwise.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                    // The bar hides at 100 and reappears for any lower value, e.g. when a new page
                    // starts loading.
                    mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
                if (mWebChromeClient != null) {
                    mWebChromeClient.onProgressChanged(view,newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mWebChromeClient != null) {
                    mWebChromeClient.onReceivedTitle(view,title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback,FileChooserParams fileChooserParams) {
                if (mWebChromeClient != null) {
                   return mWebChromeClient.onShowFileChooser(webView,filePathCallback,fileChooserParams);
                }else {
                   return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (mWebChromeClient != null) {
                    return mWebChromeClient.onJsAlert(view,url,message,result);
                }else {
                    return super.onJsAlert(view, url, message, result);
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                if (mWebChromeClient != null) {
                    return mWebChromeClient.onJsConfirm(view,url,message,result);
                }else {
                  return  super.onJsConfirm(view, url, message, result);
                }
            }
        });

        // This is the last step of onCreate, so the WebView already has the wrapper client when
        // the listener loads its URL.
        mDialogListener.bindViewListener(OverseaWebViewDialog.this, webView);
    }

    /**
     * Check if android keyboard is shown on the screen
     */
    private static boolean isKeyboardShown(View rootView) {

        // The threshold is in dp: the keyboard counts as shown when the gap between the root
        // view's bottom and the visible frame exceeds 100 dp. E.g. density 2.75 gives 275 px, and
        // a bottom of 2400 with a visible bottom of 1500 gives 900 > 275, so true.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;

        return heightDiff > softKeyboardHeight * dm.density;
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show() has created the dialog, so the flag changes below override
        // those in place at creation.
        Window window = getWindow();
        if (window != null) {
            // 清除不可获取焦点的标志，使弹窗内的输入框可以接收输入
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            // 窗口显示时弹出软键盘
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public interface DialogViewListener {
        void bindViewListener(OverseaWebViewDialog dialog, OverSeaWebView webView);
    }

}
