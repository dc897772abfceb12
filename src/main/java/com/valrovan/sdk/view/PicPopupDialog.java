/*
 * Shows a picture popup in a dialog and reports the user's jump or close choice through
 * BehaviorCallback. Data comes from either a single popup item or a whole response, picked by
 * which constructor ran. onCreate builds the views, starts a background download of the picture
 * URL that suits the activity's current orientation, then watches the sensor so that a
 * landscape/portrait flip downloads the other picture. A load sequence number lets only the newest
 * download set the image, and any missing URL, failed download or undecodable image dismisses the
 * dialog.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.util.ResourcesUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicPopupDialog extends AlertDialog {

    /**
     * Only one of mPopupItem and mPicPopupResponse is set, by the constructor used; every getter
     * checks mPopupItem first and otherwise reads mPicPopupResponse.data.
     */
    private PicPopupResponse.PopupItem mPopupItem;
    private PicPopupResponse mPicPopupResponse;

    private BehaviorCallback mBehaviorCallback;
    private Activity mActivity;

    private ImageView mImgPic;
    private ImageView mImgClose;
    private CheckBox mCheckBox;

    private OrientationEventListener mOrientationListener;
    /**
     * Orientation used for the last picture choice; sensor events reload only when the activity's
     * orientation differs from this.
     */
    private boolean mLastLandscape = false;
    /**
     * Raised for each download started; a finished download sets its bitmap only if its number is
     * still the latest, so a slow earlier download for the old orientation cannot replace the
     * newer picture.
     */
    private int mLoadSeq = 0;


    public interface BehaviorCallback{
        public void jump(String ptype,String rule_id);
        public void close(String ptype,String rule_id,boolean checked);
    }

    public PicPopupDialog(Activity activity, PicPopupResponse.PopupItem popupItem, BehaviorCallback behaviorCallback) {
        super(activity);
        this.mPopupItem = popupItem;
        this.mActivity = activity;
        this.mBehaviorCallback = behaviorCallback;
    }

    public PicPopupDialog(Activity activity, PicPopupResponse picPopupResponse, BehaviorCallback behaviorCallback) {
        super(activity);
        this.mPicPopupResponse = picPopupResponse;
        this.mActivity = activity;
        this.mBehaviorCallback = behaviorCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both flags off, neither the back key nor an outside touch closes the dialog, so the
        // close image and its callback are the way out.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        this.setContentView(ResourcesUtil.get(mActivity).getLayout("ln_fusion_picpopup_dialog_layout"));

        if (getWindow()!=null){
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        initListener();

        // Runs after initListener has already loaded the picture for the current orientation,
        // which startOrientationMonitor records as its starting point.
        startOrientationMonitor();
    }

    private void initListener(){
        mImgPic = (ImageView)findViewById(ResourcesUtil.get(mActivity).getId("img_picpopup_pic"));
        mImgClose = (ImageView)findViewById(ResourcesUtil.get(mActivity).getId("img_picpopup_close"));
        mCheckBox = (CheckBox)findViewById(ResourcesUtil.get(mActivity).getId("checkbox_picpopup_pic"));

        // "1" shows the "not today" checkbox, "2" the "not this time" one; any other value, null
        // included, hides it.
        String push_close_type = getPushCloseType();
        if("1".equals(push_close_type)){
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setText(ResourcesUtil.get(mActivity).getString("ln_fusion_not_popup_today"));
        }else if("2".equals(push_close_type)){
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setText(ResourcesUtil.get(mActivity).getString("ln_fusion_not_popup_this_time"));
        }else{
            mCheckBox.setVisibility(View.GONE);
        }

        showPic();

        // The jump flag and URL are read once here and captured by both click handlers.
        final int isJump = getIsJump();
        final String jumpUrl = getJumpUrl();
        mImgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the picture do nothing unless jumping is on; if starting the activity
                // throws, the jump callback is skipped because it comes after startActivity.
                if (isJump == 1){
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(jumpUrl));
                        mActivity.startActivity(intent);

                        mBehaviorCallback.jump(getPushCloseType(),getRuleId());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With jumping on and close type "0", false is reported; in every other case the
                // checkbox's current state is passed, even when the checkbox is hidden.
                if(isJump == 1 && "0".equals(getPushCloseType())){
                    mBehaviorCallback.close(getPushCloseType(),getRuleId(),false);
                }else{
                    mBehaviorCallback.close(getPushCloseType(),getRuleId(),mCheckBox.isChecked());
                }

                // The callback runs before the dialog is dismissed.
                safeDismiss();
            }
        });
    }

    private void showPic(){
        String url = selectPicUrlByOrientation();
        // No usable URL means nothing to show, so the dialog closes rather than appearing empty.
        if (url == null || url.isEmpty()) {
            safeDismiss();
            return;
        }
        showPicWithUrl(url);
    }
    private void showPicWithUrl(final String selectedUrl) {

        final int seq = ++mLoadSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    connection = (HttpURLConnection) new URL(selectedUrl).openConnection();
                    // Connect waits up to 6 s and reads up to 8 s; a timeout throws into the catch
                    // below, which dismisses the dialog.
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(8000);
                    connection.setDoInput(true);
                    connection.connect();

                    in = connection.getInputStream();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha; with
                    // inSampleSize 1 the full size is decoded, so a 1000x1000 image needs about 2
                    // MB rather than 4 MB.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;

                    final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    // Data that does not decode closes the dialog; the finally block still closes
                    // the stream and connection.
                    if (bitmap == null) {
                        safeDismiss();
                        return;
                    }

                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // An older download finishing after a newer one has started is dropped
                            // here.
                            if (seq == mLoadSeq) {
                                mImgPic.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (OutOfMemoryError err) {
                    safeDismiss();
                } catch (Exception e) {
                    safeDismiss();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    private String selectPicUrlByOrientation() {
        // Landscape prefers pic_url_h and portrait pic_url_v, each only if non-empty; otherwise
        // pic_url is returned even if empty. For example, landscape with an empty pic_url_h
        // returns pic_url, never pic_url_v.
        boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (mPopupItem != null) {
            if (isLandscape && !TextUtils.isEmpty(mPopupItem.getPic_url_h())) {
                return mPopupItem.getPic_url_h();
            }
            if (!isLandscape && !TextUtils.isEmpty(mPopupItem.getPic_url_v())) {
                return mPopupItem.getPic_url_v();
            }
            return mPopupItem.getPic_url();
        }

        // Reached only through the response constructor, so mPicPopupResponse and its data must be
        // non-null.
        if (isLandscape && !TextUtils.isEmpty(mPicPopupResponse.data.getPic_url_h())) {
            return mPicPopupResponse.data.getPic_url_h();
        }
        if (!isLandscape && !TextUtils.isEmpty(mPicPopupResponse.data.getPic_url_v())) {
            return mPicPopupResponse.data.getPic_url_v();
        }
        return mPicPopupResponse.data.getPic_url();
    }

    private void startOrientationMonitor() {
        mLastLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mOrientationListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor reports ORIENTATION_UNKNOWN when the device lies flat, which says
                // nothing about a rotation.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                // The sensor only prompts a check; the picture follows the activity's orientation,
                // which changes after the sensor and not at all when rotation is locked.
                boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // Only a change of orientation reloads.
                if (isLandscape != mLastLandscape) {
                    // Updated before loading so further sensor events in the same orientation do
                    // not start more downloads.
                    mLastLandscape = isLandscape;
                    String url = selectPicUrlByOrientation();
                    if (url == null || url.isEmpty()) {
                        safeDismiss();
                        return;
                    }
                    showPicWithUrl(url);
                }
            }
        };
        try {
            // If enabling throws, rotation no longer reloads and the first picture stays.
            mOrientationListener.enable();
        } catch (Throwable ignored) {
        }
    }

    private void safeDismiss() {
        // Posting to the UI thread lets the download thread call this; isShowing skips a dialog
        // that is already closed, as when both a failure and a close click occur.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        try {
            // The listener is disabled and cleared even if super.dismiss throws, so no later
            // sensor event starts a download.
            if (mOrientationListener != null) {
                try {
                    mOrientationListener.disable();
                } catch (Throwable ignored) {
                }
            }
            super.dismiss();
        } finally {
            if (mOrientationListener != null) {
                try {
                    mOrientationListener.disable();
                } catch (Throwable ignored) {
                }
                mOrientationListener = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the dialog also ends sensor monitoring.
        if (mOrientationListener != null){
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    private String getPushCloseType(){
        if(mPopupItem!=null){
            return mPopupItem.getPush_close_type();
        }
        return mPicPopupResponse.data.getPush_close_type();
    }

    private String getRuleId(){
        if(mPopupItem!=null){
            return mPopupItem.getRule_id();
        }
        return mPicPopupResponse.data.getRule_id();
    }

    private int getIsJump(){
        if(mPopupItem!=null){
            // A popup item holds is_jump as text, and only "1" turns jumping on; the response data
            // already gives an int.
            return "1".equals(mPopupItem.getIs_jump()) ? 1 : 0;
        }
        return mPicPopupResponse.data.getIs_jump();
    }

    private String getJumpUrl(){
        if(mPopupItem!=null){
            return mPopupItem.getUrl();
        }
        return mPicPopupResponse.data.getUrl();
    }
}
