/*
 * Shows a web page in a dialog whose size and position depend on the activity's current
 * orientation. The dialog has a close control, a progress bar, and an error layout whose
 * underlined retry text reloads the page. onCreate inflates the layout and lets an optional
 * DialogViewListener bind to the dialog; initDialog then sets the window attributes, finds the
 * views, installs the web clients and loads the URL. The inner view client routes links and shows
 * the error layout for failures of the starting URL, and the chrome client drives the progress
 * bar. Between onStart and onStop, a global-layout listener on the activity's content view turns
 * off outside-touch cancel while the soft keyboard looks open.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.jsbridge.filechoose.ReWebChromeClient;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.jsbridge.view.OverSeaWebView;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.util.ViewUtils;

public class LnWebViewDialog extends AlertDialog {
    private static final String TAG = "LnWebViewDialog";
    private String mUrl;
    private View mRootView;
    /**
     * Read only in portrait, where "1" gives a full-height panel and any other value gives a
     * half-height one.
     */
    private String mIs_vertical_open;

    private OverSeaWebView mJsWebview;

    private ProgressBar mProgressBar;
    private LinearLayout mErrorLayout;
    private TextView mRetryText;

    private DialogViewListener mDialogListener;

    private Activity mActivity;

    /**
     * Built in initDialog and registered only between onStart and onStop, so each start adds it
     * once and each stop removes it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;


    /**
     * Only stores the arguments and adjusts system UI here; nothing is loaded until onCreate runs
     * initDialog.
     */
    public LnWebViewDialog(Activity activity, String url,String is_vertical_open) {
        super(activity);
        mUrl = url;
        mActivity = activity;
        mIs_vertical_open = is_vertical_open;
        ViewUtils.HideSystemUi(getWindow());
    }

    @Override
    protected void onCreate(Bundle b) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            super.onCreate(b);
        }
        LayoutInflater inflate = LayoutInflater.from(mActivity);
        View contentView = inflate.inflate(ResourcesUtil.get().getLayout("lnfusion_webview"), null);
        setContentView(contentView);

        // The listener is read only here, so it must be set through setDialogViewListener before
        // the first show; it runs before initDialog, when getWebView still returns null.
        if (this.mDialogListener != null) {
            this.mDialogListener.bindViewListener(this);
        }
        initDialog();
        Log.i(TAG,mUrl);
    }

    public LnWebViewDialog setCancel(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public LnWebViewDialog setDialogViewListener(DialogViewListener dialogViewListener) {
        this.mDialogListener = dialogViewListener;
        return this;
    }

    /**
     * Must run after setContentView, because every findViewById below looks in the inflated
     * layout.
     */
    private void initDialog() {
        getWindow().setDimAmount(0.5f);
        setCanceledOnTouchOutside(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // 横屏样式
        Configuration cf = mActivity.getResources().getConfiguration();
        int ori = cf.orientation;
        if ( ori == Configuration.ORIENTATION_LANDSCAPE){
            attributes.gravity= Gravity.START | Gravity.TOP;
            // Example: on a screen 1920 pixels wide, the panel is (int)(1920 * 0.52) = 998 pixels
            // wide, pinned top-left and full height.
            attributes.width =(int) (AndroidUtil.getScreenPixWidth(mActivity) * 0.52);
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        // 竖屏样式
        else if(ori == Configuration.ORIENTATION_PORTRAIT){
            // Both portrait cases are 90% of the screen wide and sit bottom-left; only the height
            // differs.
            if (mIs_vertical_open.equals("1")){
                attributes.gravity = Gravity.BOTTOM | Gravity.START;
                attributes.width =(int) (AndroidUtil.getScreenPixWidth(mActivity) * 0.9);
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            }else {
                attributes.gravity = Gravity.BOTTOM | Gravity.START;
                attributes.width = (int) (AndroidUtil.getScreenPixWidth(mActivity) * 0.9);
                // Example: on a 1080 x 2340 screen, the panel is 972 x 1170 pixels.
                attributes.height = (int) (AndroidUtil.getScreenPixHeight(mActivity) * 0.5);
            }
        }

        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(attributes);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // IDs are looked up by name at runtime through ResourcesUtil, so the layout must define
        // every one of these names.
        mJsWebview = findViewById(ResourcesUtil.get().getId( "ln_webview_webview"));
        mProgressBar = findViewById(ResourcesUtil.get().getId("ln_webview_progress"));
        ImageView mImageClose = findViewById(ResourcesUtil.get().getId("ln_webview_img_close"));
        LinearLayout linearImageClose = findViewById(ResourcesUtil.get().getId("layout_webview_img_close"));
        mRetryText = findViewById(ResourcesUtil.get().getId("ln_webview_retry_connect_tv"));
        mErrorLayout = findViewById(ResourcesUtil.get().getId("ln_webview_error_ly"));
        mRetryText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        linearImageClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dismiss();
            }
        });

        // 重试
        mRetryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();
                mJsWebview.reload();
            }
        });

        // Both clients are set before loadUrl, so progress and errors from the first load already
        // reach them.
        mJsWebview.setWebChromeClient(new LnWebChromeClient(RxUtil.get().getChooseManager()));
        mJsWebview.setWebViewClient(new LnWebViewClient());
        mJsWebview.loadUrl(mUrl);

        // The keyboard check measures the activity's content view, not this dialog's own window.
        mRootView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Fires on every layout pass of that tree, so outside-touch cancel switches back on as
        // soon as the measured gap falls below the threshold.
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isKeyboardShown(mRootView)) {
                    setCanceledOnTouchOutside(false);
                } else {
                    setCanceledOnTouchOutside(true);
                }
            }
        };

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mRootView != null && mLayoutListener != null) {
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRootView != null && mLayoutListener != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
    }

    public OverSeaWebView getWebView() {
        return mJsWebview;
    }


    class LnWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG,url);
            // An exact match on this one fixed URL always opens an external ACTION_VIEW activity;
            // failures to start, such as no handler, are only printed.
            if ("https://tb.53kf.com/code/client/YOUR_53KF_CLIENT_ID/1?custom_channel=hongbao".equals(url)){
                Intent intent =new  Intent (Intent.ACTION_VIEW , Uri.parse (url));
                try {
                    mActivity.startActivity(intent);
                    Log.i(TAG,"客服-"+url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if ((url.startsWith("http") || url.startsWith("https")) && OverSeaWebView.isPageHost(view, url)) {
                view.loadUrl(url);
                Log.i(TAG,url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Log.i(TAG,"非http-"+url);
                try {
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true means WebView never navigates by itself; in-page loads happen only
            // through the explicit loadUrl above.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //服务器无法连接，显示错误页面
            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode==WebViewClient.ERROR_TIMEOUT || errorCode==WebViewClient.ERROR_HOST_LOOKUP) {
                if (view.getUrl().equals(mUrl)) {
                    String msg = "加载网页失败 " + errorCode + ",请重试";
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    showError();
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Any main-frame status of 400 or more shows the error layout without a toast, under
            // the same current-URL condition.
            int statusCode = errorResponse.getStatusCode();
            // isForMainFrame keeps failed images or scripts from covering the page with the error
            // layout.
            if (statusCode >= 400 && request.isForMainFrame()) {
                if (view.getUrl().equals(mUrl)) {
                    showError();
                }
            }
        }
    }

    class LnWebChromeClient extends ReWebChromeClient {

        public LnWebChromeClient(WebChromeClientCallBack webChromeClientCallBack) {
            super(webChromeClientCallBack);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                // Exactly 100 hides the bar, and any lower value shows it again, so a retry reload
                // brings it back.
                mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View rootView = getWindow().getDecorView();
        if (isShowing() && shouldCloseOnTouch(event, rootView)) {
            cancel();
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Example: with a 972 x 1170 decor view, a touch at (500, -20) returns true and a touch at
     * (500, 600) returns false; a coordinate of exactly 0 also counts as outside.
     */
    private boolean shouldCloseOnTouch(MotionEvent event, View rootView) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        if (x <= 0 || y <= 0 || x > rootView.getWidth() || y > rootView.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the view's bottom edge with the bottom of the visible display frame; at density
     * 2.75 the threshold is 275 pixels, so a gap of 800 counts as shown and a gap of 50 does not.
     */
    private static boolean isKeyboardShown(View rootView) {
        // 高度差超过100dp时认为键盘已展开
        final int softKeyboardHeight = 100;
        // 记录矩形的结构
        Rect r = new Rect();
        // 获得窗口的可视区域
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    @Override
    public void show() {
        // The flags change after super.show(), once the window is showing; asking for a visible
        // keyboard on every show can trigger the layout listener that blocks outside-touch cancel.
        super.show();
        // Set focusable to true to enable EditText to be editable.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Show the soft keyboard when the window gets focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public interface LnWebListener {
        void close();
    }

    /**
     * The null checks cover calls made before initDialog has found the layout; the retry handler
     * hides it again before reloading.
     */
    private void showError() {
        if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideError() {
        if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface DialogViewListener {
        /**
         * Called once per onCreate with the dialog itself, after the content view is set but
         * before the web view field is assigned.
         */
        void bindViewListener(LnWebViewDialog lnWebviewDialog);
    }

}
