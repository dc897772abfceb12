/*
 * Sets up a WebView to show a payment cashier page and routes any navigation it cannot load itself
 * to external apps through a caller-supplied launch hook. init turns on JavaScript, storage and
 * caching, can trim the user agent, then installs a download listener and an EnjoyWebViewClient
 * that share that hook. Web schemes load normally. intent:, market: and other schemes become
 * Intents, with fallbacks to an https fallback URL, the Play Store, a web store page in Chrome, or
 * a url parameter loaded back into the view. Downloads of data: URLs are decoded and saved to the
 * app's external Downloads folder, and other downloads are handed to Chrome through the same
 * browser helper.
 */
package com.valrovan.official.thirdpay.enjoypay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * EnjoyPay收银台WebView配置
 *
 */
public class EnjoyPayViewConfiguration {

    /**
     * Log tag for the client and helper; the download listener shadows it with its own tag.
     */
    private static final String WEB_VIEW_TAG = "EnjoyPayView";

    /**
     * 配置WebView用于收银台网页加载。
     *
     * @param webView        WebView组件
     * @param emulateBrowser 是否模拟浏览器，改写User Agent
     * @param webViewClient  控件回调注册
     */
    public static void init(WebView webView, boolean emulateBrowser, EnjoyWebViewClient webViewClient) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cached resources are used when present even if expired, and the network is used only
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //启用图片显示支持
        settings.setLoadsImagesAutomatically(true);

        //启用WebView支持
        settings.setDefaultTextEncodingName(StandardCharsets.UTF_8.name());
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);

        //启用WebView本地存储
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setSaveFormData(true);

        // 模拟浏览器应用
        if (emulateBrowser) {
            // The regex keeps the Build/ token and drops what follows it up to the closing
            // bracket, e.g. "Pixel 3 Build/QQ1A.200105.002; wv)" becomes "Pixel 3
            // Build/QQ1A.200105.002)"; only the first match changes, and a UA without Build/ is
            // left as is.
            settings.setUserAgentString(settings.getUserAgentString()
                    .replaceFirst("(\\s*)Build/([^;)]*)(;\\s*[^)]*)?", "$1Build/$2"));
        }

        //禁用WebView缩放支持
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        // The listener forwards launches to the client, so downloads and page navigation start
        // activities through one hook.
        webView.setDownloadListener(new EnjoyDownloadListener(webView.getContext()) {
            @Override
            public void handleStartActivity(Intent intent) {
                webViewClient.handleStartActivity(intent);
            }
        });

        webView.setWebViewClient(webViewClient);
    }

    /**
     * 配置WebView用于收银台网页加载。
     *
     * @param webView          WebView组件
     * @param outJumpOperation 处理外调Activity
     */
    public static void init(WebView webView, EnjoyOutJumpHandler outJumpOperation) {
        // Keeps the WebView's default user agent.
        init(webView, false, outJumpOperation);
    }

    /**
     * 配置WebView用于收银台网页加载。
     *
     * @param webView          WebView组件
     * @param emulateBrowser   是否模拟浏览器，改写User Agent
     * @param outJumpOperation 处理外调Activity
     */
    public static void init(WebView webView, boolean emulateBrowser, EnjoyOutJumpHandler outJumpOperation) {
        // Wraps the handler in a client; any ActivityNotFoundException thrown by apply reaches the
        // client's catch blocks, which is how the fallbacks are triggered.
        init(webView, emulateBrowser, new EnjoyWebViewClient() {
            @Override
            public void handleStartActivity(Intent intent) {
                outJumpOperation.apply(intent);
            }
        });
    }

    /**
     * 操作外调Activity
     *
     */
    public interface EnjoyOutJumpHandler {

        /**
         * 启动外部Activity
         *
         * @param intent 目标intent
         */
        void apply(Intent intent);
    }

    /**
     * Opens uri with ACTION_VIEW, first limited to specifiedPackage if it is non-blank, then
     * retried with no package. Returns true once a launch does not throw
     * ActivityNotFoundException; other exceptions propagate to the caller.
     */
    private static boolean browser(Uri uri, String specifiedPackage, EnjoyOutJumpHandler outJumpOperation) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        boolean hasSpecifiedPkg = specifiedPackage != null && specifiedPackage.trim().length() > 0;
        if (hasSpecifiedPkg) {
            intent.setPackage(specifiedPackage);
        }
        try {
            outJumpOperation.apply(intent);
            return true;
        } catch (ActivityNotFoundException e1) {
            Log.w(WEB_VIEW_TAG, e1);
            // A retry only makes sense when the first try was limited to a package; with no
            // package the first failure is final.
            if (hasSpecifiedPkg) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    outJumpOperation.apply(intent);
                    return true;
                } catch (ActivityNotFoundException e2) {
                    Log.w(WEB_VIEW_TAG, e2);
                }
            }
        }
        return false;
    }

    /**
     * Base client whose subclasses supply only the launch step; every external navigation goes
     * through handleStartActivity.
     */
    @SuppressWarnings("Convert2MethodRef")
    public static abstract class EnjoyWebViewClient extends WebViewClient {

        /**
         * The catch blocks below recover only when this throws ActivityNotFoundException, so an
         * implementation should let that exception escape when nothing handles the intent.
         */
        public abstract void handleStartActivity(Intent intent);

        /**
         * A true return stops the WebView from loading the URL itself; only the web schemes listed
         * below are given to super.
         */
        @SuppressWarnings({"ConstantConditions", "deprecation"})
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            /*
             * Catch WebView intent URI
             * eg: intent://<specified-uri>#Intent;scheme=tel;package=com.android.dialer;end
             * */
            Uri uri = request.getUrl();

            List<String> schemes = Arrays.asList("http", "https", "ws", "wss", "file");
            if (schemes.contains(uri.getScheme())) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            try {
                // A URI with no scheme throws a RuntimeException on this path, which the outer
                // catch logs before the request is swallowed at the end.
                Log.i(WEB_VIEW_TAG, uri.getScheme());
                if (uri.getScheme().equals("intent")) {
                    Intent intent = null;
                    try {
                        // The explicit component and selector are cleared, so the intent resolves
                        // only by its action, data and package.
                        intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        handleStartActivity(intent);
                        Log.i(WEB_VIEW_TAG, "start intent:" + uri);
                    } catch (ActivityNotFoundException | URISyntaxException e) {
                        Log.w(WEB_VIEW_TAG, e);
                        Log.i(WEB_VIEW_TAG, "can not open intent:" + uri);
                        if (intent != null) {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (fallbackUrl != null && fallbackUrl.startsWith("https")) {
                                Log.i(WEB_VIEW_TAG, "backup url:" + fallbackUrl);
                                view.loadUrl(fallbackUrl);
                                return true;
                            }
                            if (intent.getPackage() != null && intent.getPackage().trim().length() > 0) {
                                return openMarket(Uri.parse("market://details?id=" + intent.getPackage()));
                            }
                        }
                    }
                    // Returning true here means an intent: URL is never handed to the WebView,
                    // even if every fallback failed.
                    return true;
                } else if (uri.getScheme().equals("market")) {
                    return openMarket(uri);
                } else {
                    // Any other scheme, such as tel: or a custom app scheme, is offered to the
                    // system as a plain VIEW intent.
                    try {
                        Log.i(WEB_VIEW_TAG, uri.toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        handleStartActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Log.w(WEB_VIEW_TAG, e);
                        // On failure, a packageId query value first sends the url or navigate_url
                        // target to that package. If that does not launch, the target is loaded in
                        // this view.
                        String packageId = uri.getQueryParameter("packageId");

                        Uri next = loadParamUrl(uri);
                        if (packageId != null && packageId.trim().length() > 0 && browser(next, packageId, this::handleStartActivity)) {
                            return true;
                        }
                        if (next != null) {
                            view.loadUrl(next.toString());
                            return true;
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.w(WEB_VIEW_TAG, e);
            }

            // Reached when nothing could be opened; true keeps the WebView from trying to load the
            // unsupported URL.
            Log.w(WEB_VIEW_TAG, "Scheme '" + uri.getScheme() + "' had not been support.");
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.i(WEB_VIEW_TAG, "onReceivedError:" + request.getUrl() + " error:" + error);
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.i(WEB_VIEW_TAG, "onReceivedHttpError:" + request.getUrl() + " error:" + errorResponse);
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.i(WEB_VIEW_TAG, "onReceivedSslError:" + error);
            // The default WebViewClient behaviour cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Prefers the url parameter and uses navigate_url only when url is missing or blank;
         * returns null when both are blank.
         */
        private Uri loadParamUrl(Uri uri) {
            String next = uri.getQueryParameter("url");
            if (next == null || next.trim().length() == 0) {
                next = uri.getQueryParameter("navigate_url");
            }
            if (next != null && next.trim().length() > 0) {
                return Uri.parse(next);
            }
            return null;
        }

        private boolean openMarket(Uri marketUri) {
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                handleStartActivity(intent);
                Log.i(WEB_VIEW_TAG, "google play start");
                return true;
            } catch (ActivityNotFoundException e) {
                Log.w(WEB_VIEW_TAG, e);
                return browser(Uri.parse("https://play.google.com/store/apps/details?" + marketUri.getEncodedQuery()), "com.android.chrome", this::handleStartActivity);
            }
        }
    }

    /**
     * Handles WebView downloads. data: URLs are written to disk here, and anything else is sent to
     * an external app through handleStartActivity.
     */
    private static abstract class EnjoyDownloadListener implements DownloadListener {

        private static final String WEB_VIEW_TAG = "WebView";
        /**
         * Only the application context is kept, and it is used both for the save directory and for
         * the toast.
         */
        private final Context applicationContext;

        public abstract void handleStartActivity(Intent intent);

        public EnjoyDownloadListener(Context context) {
            this.applicationContext = context.getApplicationContext();
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Log.i(WEB_VIEW_TAG, "DOWNLOAD url:" + url);
            Log.i(WEB_VIEW_TAG, "DOWNLOAD mimetype:" + mimeType);
            Uri uri = Uri.parse(url);
            Log.i(WEB_VIEW_TAG, "DOWNLOAD Scheme:" + uri.getScheme());
            if ("data".equalsIgnoreCase(uri.getScheme())) {
                Log.i(WEB_VIEW_TAG, "DOWNLOAD SchemeSpecificPart:" + uri.getSchemeSpecificPart());
                String schemeSpecificPart = uri.getSchemeSpecificPart();
                // Without a comma there is no header/payload split, so the download is ignored.
                int splitIndex = schemeSpecificPart.indexOf(',');
                if (splitIndex < 0) {
                    return;
                }
                // A comma as the last character yields an empty payload rather than an
                // out-of-range substring.
                String data = splitIndex + 1 < schemeSpecificPart.length() ? schemeSpecificPart.substring(splitIndex + 1) : "";
                String next = schemeSpecificPart.substring(0, splitIndex);
                boolean base64 = false;

                // data URL header: <mime>[;base64]
                String _mimeType;
                // Header parse examples: "image/png;base64" gives mime image/png with base64 on;
                // "text/plain" gives text/plain with base64 off; "text/plain;charset=utf-8" gives
                // text/plain, and base64 stays off because the text after the semicolon is not
                // "base64".
                int semicolonIndex = next.indexOf(';');
                if (semicolonIndex < 0) {
                    _mimeType = next;
                } else {
                    String _mt = next.substring(0, semicolonIndex);
                    String encoding = semicolonIndex + 1 < next.length() ? next.substring(semicolonIndex + 1) : "";
                    if ("base64".equalsIgnoreCase(encoding)) {
                        base64 = true;
                    }
                    _mimeType = _mt;
                }

                byte[] bytes;
                if (base64) {
                    bytes = Base64.decode(data, Base64.DEFAULT);
                } else {
                    // getSchemeSpecificPart() has already decoded the %XX escapes.
                    bytes = data.getBytes(StandardCharsets.UTF_8);
                }

                try {
                    File file = saveFile(bytes, _mimeType, applicationContext);
                    Toast.makeText(applicationContext, "File save:" + file, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Log.w(WEB_VIEW_TAG, e);
                }
            } else {
                // The launch result is not used; if neither Chrome nor any other viewer opens the
                // URL, the download does nothing.
                EnjoyPayViewConfiguration.browser(uri, "com.android.chrome", this::handleStartActivity);
            }
        }

        /**
         * Writes into the app's external Downloads folder and returns null if that folder is
         * unavailable, cannot be created, is not a directory, or the file already exists.
         */
        public File saveFile(byte[] bytes, String mimeType, Context applicationContext) throws IOException {
            File file_path = applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (file_path == null) {
                return null;
            }
            if (!file_path.exists() && !file_path.mkdirs()) {
                return null;
            }
            if (!file_path.isDirectory()) {
                return null;
            }
            // The name is 32 lowercase hex characters; for "image/png" MimeTypeMap adds ".png",
            // and an unknown mime type leaves the name with no extension.
            String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();

            String extension = null;
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }
            if (extension != null) {
                uuid += "." + extension;
            }
            File saveFile = new File(file_path, uuid);
            if (!saveFile.createNewFile()) {
                return null;
            }
            // try-with-resources closes the stream on both paths; the IOException is logged and
            // rethrown, so the caller logs it a second time.
            try (FileOutputStream out = new FileOutputStream(saveFile)) {
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                Log.w(WEB_VIEW_TAG, e);
                throw e;
            }
            return saveFile;
        }
    }
}
