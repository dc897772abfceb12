package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.StringUtils;

/**
 * Update prompt screen. Only the "confirm" type wires the buttons. Any other type shows just the
 * title and content.
 */
public class CompatUpdateDialogActivity extends BaseActivity {
	private static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_FORCE_UPDATE = "force_update";
    private static final String EXTRA_URL = "extra_url";
	private static final String EXTRA_UPDATE_TYPE = "extra_update_type";

	/**
	 * Identical to showConfirmDialog except for the dialog type "update", for which onCreate
	 * attaches no button handlers.
	 */
	public static void showUpdateDialog(Context context, String updateType, String title,
										String content, boolean forceUpdate, String zipUrl) {
		Intent intent = new Intent(context, CompatUpdateDialogActivity.class);
		intent.putExtra(EXTRA_DIALOG_TYPE, "update");
		intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
		intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        intent.putExtra(EXTRA_URL, zipUrl);
        context.startActivity(intent);
    }

	public static void showConfirmDialog(Context context, String updateType, String title,
										 String content, boolean forceUpdate, String zipUrl) {
		Intent intent = new Intent(context, CompatUpdateDialogActivity.class);
		intent.putExtra(EXTRA_DIALOG_TYPE, "confirm");
		intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
		intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        intent.putExtra(EXTRA_URL, zipUrl);
        context.startActivity(intent);
    }


	private String mDialogType;
	private String mUpdateType;
	private String mTitle;
    private String mContent;
    private boolean mForceUpdate;
    private String mBrowserUrl;
	private String mPath;
	private TextView mTitleTxt;
	private WebView mContentWeb;
    private TextView mContentTxt;
	private ProgressBar mProgressBar;
	private TextView mProgressTxt;
    private LinearLayout mControlLayout;
    private TextView mNoticeTxt;
    private Button mNoBtn;
    private Button mYesBtn;

    private AppCompatUpdateManager mManager;

    @Override
	public void onBackPressed() {
        // During a forced update Back is ignored, so the No button is the only way out.
        if (mForceUpdate) return;
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln_fusion_compatupdate_layout"));
		mTitleTxt = (TextView) findViewById(id("ln_fusion_update_title_txt"));
        mContentWeb = (WebView) findViewById(id("ln_fusion_update_content_web"));
		mContentTxt = (TextView) findViewById(id("ln_fusion_update_content_txt"));
		mProgressBar = (ProgressBar) findViewById(id("ln_fusion_update_progressbar"));
		mProgressTxt = (TextView) findViewById(id("ln_fusion_update_progress_txt"));
		mControlLayout = (LinearLayout) findViewById(id("ln_fusion_update_control_layout"));
		mNoBtn = (Button) findViewById(id("ln_fusion_update_no_btn"));
		mYesBtn = (Button) findViewById(id("ln_fusion_update_yes_btn"));
		mNoticeTxt = (TextView) findViewById(id("ln_fusion_update_notice_txt"));

		// 初始化界面
		mContentWeb.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mProgressTxt.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.VISIBLE);
		mNoticeTxt.setVisibility(View.GONE);

		// 初始化属性
        mDialogType = getIntent().getStringExtra(EXTRA_DIALOG_TYPE);
        mUpdateType = getIntent().getStringExtra(EXTRA_UPDATE_TYPE);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mContent = getIntent().getStringExtra(EXTRA_CONTENT);
        // A missing extra means a non-forced update.
        mForceUpdate = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);
        mBrowserUrl = getIntent().getStringExtra(EXTRA_URL);
		mPath = getIntent().getStringExtra(EXTRA_PATH);
        mManager = AppCompatUpdateManager.getInstance();
        // 初始化内容
        if (!StringUtils.isEmpty(mTitle)) {
            mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mTitleTxt.setText(Html.fromHtml(mTitle));
        } else {
            mTitleTxt.setText(string("ln_fusion_update_title"));
        }

		if (!StringUtils.isEmpty(mContent)) {
			mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
			mContentTxt.setText(Html.fromHtml(mContent));
		}

		// Comparing from the constant means a missing dialog type simply skips this branch.
		if("confirm".equals(mDialogType)){
			showConfirm();
		}
    }

	private void showConfirm() {
		mProgressBar.setVisibility(View.GONE);
		mProgressTxt.setVisibility(View.GONE);
		mNoticeTxt.setVisibility(View.GONE);
		mYesBtn.setVisibility(View.VISIBLE);
		mNoBtn.setVisibility(View.VISIBLE);
		mYesBtn.setText(string("ln_fusion_update_submit"));
		// cancel
		mNoBtn.setText(string(mForceUpdate ? "ln_fusion_update_exit" : "ln_fusion_update_cancel"));
		mNoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// force update
				if (mForceUpdate) {
					AndroidUtil.exitApp(getApplicationContext());
				} else {
					mManager.changeState(AppCompatUpdateManager.STATE_COMPLATE);
					finish();
				}
			}
		});
		mYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Only update type "4" reacts, opening mBrowserUrl through the downloader's
				// browser update. For other types Yes does nothing and the dialog stays open.
				if(mUpdateType.equals(AppCompatUpdateManager.BROWSER_UPDATE)){
					mManager.getDownloader().browserUpdate(mBrowserUrl);
				}
			}
		});
	}
}
