/*
 * Runs a payment page inside the WebView from `BaseWebViewActivity` and turns the page's outcome
 * into a `CallbackHelper` result. `startPay` packs the URL, script URL, amount and channel into
 * extras; `onCreate` reads them, picks a WebViewClient by channel and loads the page. Each client
 * sends non-web URLs to other apps, and after each finished page appends a script tag pointing at
 * the script URL. Page script reports through the `JavascriptInterface` methods, which set
 * `payState`. The overridden `finish` maps `payState` to a success or failure callback before
 * closing, and `KeyBoardListener` resizes the content as the soft keyboard appears.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valrovan.official.common.WebViewJS;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.thirdpay.enjoypay.EnjoyPayViewConfiguration;
import com.valrovan.official.thirdpay.payermax.PayermaxWebViewClient;
import com.valrovan.official.vo.PayResult;

import java.util.List;

public class PyWebViewActivity extends BaseWebViewActivity implements WebViewJS.Pay {
    /**
     * 支付URL
     */
    public static final String EXTRA_URL = "url";

    /**
     * 注入的js
     */
    public static final String EXTRA_HACK_JS = "hackjs";

    /**
     * 支付金额
     */
    public static final String EXTRA_PAY_MONEY = "pay_money";

    /**
     * Private key, so the channel extra is set only through `startPay`.
     */
    private static final String EXTRA_PAY_CHANNEL = "pay_channel";

    private String mUrl;
    /**
     * Read as a long extra with default 0; reported as the amount on success.
     */
    private long mAmount;
    private String mHackJs;
    private String mPayChannel;
    /**
     * 支付成功
     */
    private static final int STATE_OK = 0;
    /**
     * 支付失败
     */
    private static final int STATE_FAIL = 1;
    /**
     * 取消支付
     */
    private static final int STATE_CANCEL = -10;

    private static final int STATE_WX_NOT_INSTALL = -11;

    /**
     * Starts as cancel, so closing before the page reports anything produces the cancel failure.
     */
    private int payState = STATE_CANCEL;


    /**
     * The channel must be non-null, because `onCreate` switches on it and a Java switch on a null
     * String throws NullPointerException.
     */
    public static void startPay(Context context, String url, String hackJs, long amount,
                                String payChannel) {
        Intent intent = new Intent(context, PyWebViewActivity.class);
        intent.putExtra(PyWebViewActivity.EXTRA_URL, url);
        intent.putExtra(PyWebViewActivity.EXTRA_HACK_JS, hackJs);
        intent.putExtra(PyWebViewActivity.EXTRA_PAY_MONEY, amount);
        intent.putExtra(EXTRA_PAY_CHANNEL, payChannel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after `super.onCreate`, because `init` reads the first child of
        // `android.R.id.content`, which only exists once a content view is set.
        KeyBoardListener.getInstance(this).init();

        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mHackJs = getIntent().getStringExtra(EXTRA_HACK_JS);
        Log.i("PyWebViewActivity", mHackJs);
        mAmount = getIntent().getLongExtra(EXTRA_PAY_MONEY, 0);
        mPayChannel = getIntent().getStringExtra(EXTRA_PAY_CHANNEL);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Made visible again in case `onCloseWindow` hid it earlier.
                mWebView.setVisibility(View.VISIBLE);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(mWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (window != null) {
                    // Only hides the view; `payState` and the activity are left as they are.
                    window.setVisibility(View.GONE);
                }
            }
        });
        // "payermax" and "enjoypay" get their provider clients, and any other value gets
        // `PayBaseWebViewClient`; all three add the script after each finished page.
        switch (mPayChannel) {
            case "payermax":
                PayermaxPayWebViewClient mWebViewClient = new PayermaxPayWebViewClient(this, mWebView);
                mWebView.setWebViewClient(mWebViewClient);
                break;
            case "enjoypay":
                // For enjoypay the client is installed through `EnjoyPayViewConfiguration.init`
                // rather than `setWebViewClient`.
                EnjoyPayViewConfiguration.init(mWebView, true, new EnjoypayWebViewClient());
                break;
            default:
                mWebView.setWebViewClient(new PayBaseWebViewClient());
        }

        // Loaded only after both clients are in place, so the first page already passes through
        // them.
        mWebView.loadUrl(mUrl);
        setProgressEnable(false);
        setTitle(string("ln_ovs_py_title"));
    }

    @Override
    public void finish() {
        // Each call reports a result before `super.finish`. State 0 gives success with `mAmount`;
        // -10 gives failure -102 with the cancel text; -11 shows a toast and gives failure -106;
        // anything else is passed on as the code, so `payCallback(1)` ends in `onChargeFailure(1,
        // fail text)`.
        switch (payState) {
            case STATE_OK:
                PayResult payResult = new PayResult();
                payResult.setAmount(mAmount);
                CallbackHelper.onChargeSuccess(payResult);
                break;
            case STATE_CANCEL:
                CallbackHelper.onChargeFailure(-102, string("ln_ovs_py_cancel"));
                break;
            case STATE_WX_NOT_INSTALL:
                Toast.makeText(this, string("ln_ovs_py_wx_not_install"), Toast.LENGTH_SHORT).show();
                CallbackHelper.onChargeFailure(-106, string("ln_ovs_py_wx_not_install"));
                break;
            default:
                CallbackHelper.onChargeFailure(payState, string("ln_ovs_py_fail"));


        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back turns any state except success into cancel, so an earlier failure code is replaced
        // by -10.
        if (payState != STATE_OK) {
            payState = STATE_CANCEL;
        }
        finish();
    }

    @JavascriptInterface
    @Override
    public void payCallback(final int state) {
        // JavaScript bridge calls arrive on a WebView background thread, so the state change and
        // `finish` are posted to `mainHandler` to run on the main thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                payState = state;
                finish();
            }
        });


    }

    @JavascriptInterface
    @Override
    public void payStatus(int code) {
        // Only stores the code; nothing is reported until `finish` runs, which then uses the
        // latest stored code.
        this.payState = code;
    }

    @JavascriptInterface
    @Override
    public void openUrl(String url) {
        // Lets page script hand a URL to whatever app handles `ACTION_VIEW` for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Keeps the page usable with the soft keyboard open by setting the content child's height to
     * the visible window height. `getInstance` makes a new object on every call, which the layout
     * listener registered in `init` keeps reachable.
     */
    public static class KeyBoardListener {

        private View mChildOfContent;
        private int usableHeightPrevious;
        private Activity activity;

        private FrameLayout.LayoutParams frameLayoutParams;

        public static KeyBoardListener getInstance(Activity activity) {
            return new KeyBoardListener(activity);
        }

        public KeyBoardListener(Activity activity) {
            this.activity = activity;
        }

        /**
         * 监听内容布局变化，随软键盘显示/隐藏调整高度
         */
        public void init() {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

        }

        /**
         * Runs on every global layout but resizes only when the visible height changed. With a
         * root height of 2000 and 1200 visible, the difference of 800 exceeds 2000/4 = 500, so the
         * child gets 1200. With 1900 visible, the difference of 100 stays under 500 and the child
         * gets the full 2000.
         */
        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
                mChildOfContent.requestLayout();
                // Stored after the request, so the layout pass that `requestLayout` triggers sees
                // no change and does not resize again.
                usableHeightPrevious = usableHeightNow;
            }
        }

        //获取当前屏幕的可见高度
        private int computeUsableHeight() {
            // The visible display frame leaves out the area covered by the keyboard and system
            // bars, so its height drops when the keyboard opens.
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            return (r.bottom - r.top);
        }

    }

    /**
     * Client for every channel other than payermax and enjoypay.
     */
    class PayBaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("PyWebViewActivity", url);
            if (!url.startsWith("http:") && !url.startsWith("https")) {
                Log.i("PyWebViewActivity", "Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                if (isIntentExisting(PyWebViewActivity.this, intent)) {
                    startActivity(intent);
                } else if (url.startsWith("weixin://")) {
                    payState = STATE_WX_NOT_INSTALL;
                    finish();
                }
                return true;
            } else {
                Log.i("PyWebViewActivity", "view.loadUrl(url);");
                // Web URLs are left to default handling, which loads them in this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, including redirects, so each new document gets the
            // script again. The script URL sits inside single quotes in the generated JavaScript,
            // so it must not contain a single quote.
            String str = "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.src  = '" + mHackJs + "';"
                    + "document.getElementsByTagName('head')[0].appendChild(script);";
            mWebView.loadUrl("javascript:" + str);
            Log.i("PyWebViewActivity", "javascript:" + str);
        }
    }

    class EnjoypayWebViewClient extends EnjoyPayViewConfiguration.EnjoyWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith("http:") && !url.startsWith("https")) {
                Log.i("PyWebViewActivity", "Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                if (isIntentExisting(PyWebViewActivity.this, intent)) {
                    startActivity(intent);
                } else if (url.startsWith("weixin://")) {
                    payState = STATE_WX_NOT_INSTALL;
                    finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                Log.i("PyWebViewActivity", "view.loadUrl(url);");
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void handleStartActivity(Intent intent) {
            startActivity(intent);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String str = "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.src  = '" + mHackJs + "';"
                    + "document.getElementsByTagName('head')[0].appendChild(script);";
            mWebView.loadUrl("javascript:" + str);
            Log.i("PyWebViewActivity", "javascript:" + str);
        }

    }

    class PayermaxPayWebViewClient extends PayermaxWebViewClient {

        public PayermaxPayWebViewClient(Activity context, WebView webView) {
            super(context, webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (!url.startsWith("http:") && !url.startsWith("https")) {
                Log.i("PyWebViewActivity", "Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                if (isIntentExisting(PyWebViewActivity.this, intent)) {
                    startActivity(intent);
                } else if (url.startsWith("weixin://")) {
                    payState = STATE_WX_NOT_INSTALL;
                    finish();
                }
            } else {
                Log.i("PyWebViewActivity", "view.loadUrl(url);");
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String str = "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.src  = '" + mHackJs + "';"
                    + "document.getElementsByTagName('head')[0].appendChild(script);";
            mWebView.loadUrl("javascript:" + str);
            Log.i("PyWebViewActivity", "javascript:" + str);
        }
    }

    /**
     * True when at least one activity matches the intent; `queryIntentActivities` is called with
     * no extra flags.
     */
    private boolean isIntentExisting(Context context, Intent intent) {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
