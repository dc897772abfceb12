package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.util.StringUtils;

import java.io.File;

/**
 * Shows either a web page from a URL or an HTML title and content. The close button, OK and Back
 * each finish the screen and notify the listener.
 */
public class FusionNoticeDialogActivity extends BaseActivity {
	private static final String EXTRA_URL = "extra_url";
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_CONTENT = "extra_content";

	/**
	 * Static and shared: each show call replaces the listener from the previous one, so only the
	 * most recently passed listener is notified.
	 */
	private static OnNoticeListener mOnNoticeListener;
	private TextView mTitleTxt;
	private WebView mWebView;
	private TextView mContentTxt;
	private ImageButton mCloseIBtn;
	private Button mOkBtn;
	private Button mScreenShotBtn;

	public static void showWebDialog(Context context, String url,
			OnNoticeListener onNoticeListener) {
		mOnNoticeListener = onNoticeListener;
		Intent intent = new Intent(context, FusionNoticeDialogActivity.class);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	public static void showNoticeDialog(Context context, String title,
			String content, OnNoticeListener onNoticeListener) {
		mOnNoticeListener = onNoticeListener;
		Intent intent = new Intent(context, FusionNoticeDialogActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first, then the listener is told.
		super.onBackPressed();
		notifyClose();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln_fusion_bulletin_layout"));
		mWebView = (WebView) findViewById(id("ln_fusion_bulletin_content_web"));
		mTitleTxt = (TextView) findViewById(id("ln_fusion_bulletin_title_txt"));
		mContentTxt = (TextView) findViewById(id("ln_fusion_bulletin_content_txt"));
		mCloseIBtn = (ImageButton) findViewById(id("ln_fusion_bulletin_ibtn_close"));
		mOkBtn = (Button) findViewById(id("ln_fusion_notice_ok_btn"));
		mScreenShotBtn = (Button) findViewById(id("ln_fusion_notice_screenshot_btn"));
		// 初始化界面
		mWebView.setVisibility(View.GONE);
		mContentTxt.setVisibility(View.GONE);
		// 初始化属性
		String url = getIntent().getStringExtra(EXTRA_URL);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		// A non-empty URL wins. The title and content extras are then ignored and the title is
		// fixed to the protocol string.
		if (!StringUtils.isEmpty(url)) {
			mTitleTxt
					.setText(string("ln_fusion_fusionnotice_protocol"));
			mWebView.setVisibility(View.VISIBLE);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			// The page gets JavaScript and DOM storage, and zoom is turned off.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setSupportZoom(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setBuiltInZoomControls(false);
			mWebView.requestFocus();
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView webview, int newProgress) {
					super.onProgressChanged(webview, newProgress);
				}
			});
			// Returning the default (false) keeps link navigation inside this WebView instead of
			// handing it to another app.
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			mWebView.setDrawingCacheEnabled(false);
			mWebView.loadUrl(url);
		} else {
			// Without a URL, empty content stays hidden and an empty title keeps the layout's
			// text.
			if (!StringUtils.isEmpty(content)) {
				mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
				mContentTxt.setVisibility(View.VISIBLE);
				mContentTxt.setText(Html.fromHtml(content));
			}
			if (!StringUtils.isEmpty(title)) {
				mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
				mTitleTxt.setText(Html.fromHtml(title));
			}
		}

		mCloseIBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FusionNoticeDialogActivity.this.finish();
				notifyClose();
			}
		});
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FusionNoticeDialogActivity.this.finish();
				notifyClose();
			}
		});
		mScreenShotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				screenshot();
			}
		});
	}

	/**
	 * Saves the whole window as external storage/gameoversea/save/<current millis>.png. If a file
	 * with that name already exists, nothing is saved and no toast appears.
	 */
	void screenshot() {
		File f = new File(Environment.getExternalStorageDirectory(),
				"gameoversea");
		f = new File(f, "save" + File.separator + System.currentTimeMillis()
				+ ".png");
		if (!f.exists()) {
			systemScreenshot(f, mScreenShotBtn.getRootView());
			Toast.makeText(FusionNoticeDialogActivity.this,
					string("ln_fusion_fusionnotice_screen_done"),
					Toast.LENGTH_SHORT).show();
		}
	}

	private static void notifyClose() {
		if (null != mOnNoticeListener) {
			OnNoticeListener listener = mOnNoticeListener;
			mOnNoticeListener = null;
			listener.onClose();
		}
	}

	/**
	 * Called once per show, on the first close action (close button, OK or Back); the listener
	 * is then dropped.
	 */
	public interface OnNoticeListener {
		public void onClose();
	}
}
