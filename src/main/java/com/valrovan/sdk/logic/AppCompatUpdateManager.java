/*
 * Tracks an app update reported by the server. checkUpdate either reuses the check response cached
 * in FusionSdkContext or fetches a new one. parseUpdate builds a DownloadTask from that response,
 * reports the result through CallbackHandler and, for browser-type updates, shows a confirm
 * dialog. Every state code goes through changeState, which stores it in mUpdateState and notifies
 * the listener. checkState is the gate that callers ask before continuing. A single shared
 * instance holds both the state and the current DownloadTask.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrovan.activity.CompatUpdateDialogActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.oknet.OkHttpDownloader;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;

import org.json.JSONObject;

/**
 * Compatin Upgrade Management Class
 *
 */
public class AppCompatUpdateManager {

    private final static String TAG = "AppCompatUpdateManager";

    public final static int STATE_CHECKING = 1;
    public final static int STATE_CONFIRM = 2;
    public final static int STATE_INSTALL = 3;
    public final static int STATE_UPDATING = 4;
    public final static int STATE_PAUSE = 5;
    public final static int STATE_LOADING = 6;
    public final static int STATE_COMPLATE = 10;
    public final static int STATE_CHECK_FAIL = 101;
    public final static int STATE_DOWNLOAD_FAIL = 401;
    public final static int STATE_MD5_FAIL = 602;
    public final static int STATE_LOAD_FAIL = 603;
    public final static int STATE_ERROR = 999;

    private static final long BREAK_POINT_LAGS = 10 * 1024L;
    private static final int DIFF_CONFIRM = 3 * 1024 * 1024;

    /**
     * This update type value makes parseUpdate and checkState show the confirm dialog with
     * full_url instead of clearing the force flag.
     */
    public static final String BROWSER_UPDATE = "4";//Report to H5 Browser Download

    private CompatUpdateListener mUpdateListener;

    // 0 :not init
    // 1 :checking
    // 101 :checking failed
    // 2 :confirm
    // 3 :install
    // 4 :updating
    // 5 :pause
    // 6 :loading
    // 10 :complete
    // 401 : download failed
    // 602 : md5 failed
    // 603 : load failed
    // 999 : other error
    private volatile int mUpdateState = 0;// none update


    private AppCompatUpdateManager() {
    }

    public void setUpdateListener(CompatUpdateListener listener) {
        this.mUpdateListener = listener;
    }

    public int getState() {
        return mUpdateState;
    }

    /**
     * Each state change passes through here, so a listener that is set sees every code, on the
     * caller's thread.
     */
    public void changeState(int state) {
        this.mUpdateState = state;
        LogUtil.Info.i(TAG, "changeState=" + state);
        if (mUpdateListener != null) {
            mUpdateListener.onStateChanged(state);
        }
    }

    private DownloadTask mDownloader;

    public DownloadTask getDownloader() {
        return mDownloader;
    }

    private static AppCompatUpdateManager sInstance = null;

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static AppCompatUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppCompatUpdateManager();
        }
        return sInstance;
    }

    /**
     * Returns true when no check response is cached or its is_force is "0", and false for any
     * forced update. Because parseUpdate resets is_force to "0" for every non-browser type, only
     * forced browser updates reach the blocking branch.
     */
    public boolean checkState(Context activity) {

        boolean canDoNext = true;

        if (FusionSdkContext.checkCompatUpdateRsp == null || FusionSdkContext.checkCompatUpdateRsp.data.getIs_force().equals("0"))
            return true;

        // Forced update: block the next step


        String updateType = FusionSdkContext.checkCompatUpdateRsp.data.getUpdate_type();
        // Once a browser update has reached STATE_COMPLATE, the confirm dialog is shown again with
        // the force flag set to true.
        if (mUpdateState == STATE_COMPLATE && BROWSER_UPDATE.equals(updateType)) {
            CompatUpdateDialogActivity.showConfirmDialog(activity, BROWSER_UPDATE, mDownloader.title, mDownloader.remark, true, mDownloader.fullUrl);
        }

        canDoNext = false;

        return canDoNext;
    }


    /*----------------------downloader----------------------*/

    /**
     * App Compatin update service
     * Check for compatible updated information from this app, if any, pop up a dialog box to tell it and update
     */
    public void checkUpdate(final Context activity) {

        // Nothing happens until init has produced a result that flags an update.
        if (FusionSdkContext.initResult == null)
            return;
        if (!FusionSdkContext.initResult.isUpdate())
            return;

        // Skip while a check or update is already in progress or complete
        if (mUpdateState > 0 && mUpdateState <= STATE_COMPLATE)
            return;

        // A response cached by an earlier check is parsed again with no network request.
        if (FusionSdkContext.checkCompatUpdateRsp != null) {
            parseUpdate(activity, FusionSdkContext.checkCompatUpdateRsp);
        } else {

            // onStart sets STATE_CHECKING. On success, the response is cached globally before
            // parsing so that checkState can read it. On failure, STATE_CHECK_FAIL is 101, which
            // is above STATE_COMPLATE (10), so the next checkUpdate call passes the guard and
            // tries again.
            OkHttpAsyncTask<CheckCompatUpdateResponse> asyncTask = new OkHttpAsyncTask<CheckCompatUpdateResponse>(new IResponse<CheckCompatUpdateResponse>() {

                @Override
                public void onStart() {
                    changeState(STATE_CHECKING);
                }

                @Override
                public void onComplete(CheckCompatUpdateResponse rsp) {
                    FusionSdkContext.checkCompatUpdateRsp = rsp;
                    parseUpdate(activity, rsp);
                }

                @Override
                public void onError(ValroVanFusionException e) {
                    changeState(STATE_CHECK_FAIL);
                }

            }, CheckCompatUpdateResponse.class, activity);

            asyncTask.setCancelAble(false);
            asyncTask.execute(

                    NetMsgHandler.createAppCompatUpdateCheckRequest(activity, AndroidUtil.getNetWorkType(activity))

            );
        }

    }


    /**
     * Sets STATE_CONFIRM and replaces any earlier DownloadTask with one filled from the response,
     * so getDownloader returns the latest data.
     */
    private void parseUpdate(Context context, CheckCompatUpdateResponse rsp) {

        changeState(STATE_CONFIRM);
        mDownloader = new DownloadTask();
        mDownloader.context = context;
        mDownloader.md5 = rsp.data.getMd5();
        mDownloader.url = rsp.data.getUrl();
        mDownloader.length = rsp.data.getLength();
        mDownloader.title = rsp.data.getTitle();
        mDownloader.remark = rsp.data.getRemark();
        mDownloader.fullUrl = rsp.data.getFull_url();
        mDownloader.fullMd5 = rsp.data.getFull_md5();


        String updateType = rsp.data.getUpdate_type();
        boolean isForce = "1".equals(rsp.data.getIs_force());

        // is_update is always "1" here because a response exists. A JSON error is only printed,
        // and the dialog logic below still runs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_update", "1");
            jsonObject.put("is_force", rsp.data.getIs_force());
            LogUtil.i(TAG, "CheckUpdate=" + jsonObject.toString());
            CallbackHandler.compatCallback("valrovan", "CheckUpdate", "checkUpdate", jsonObject);//valrovan/CheckUpdate/checkUpdate
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For browser updates, the dialog uses the response's own force flag. For any other type,
        // the cached is_force is set to "0", so later checkState calls return true.
        if (BROWSER_UPDATE.equals(updateType)) {
            CompatUpdateDialogActivity.showConfirmDialog(context, BROWSER_UPDATE, mDownloader.title, mDownloader.remark, isForce, mDownloader.fullUrl);
        } else {
            FusionSdkContext.checkCompatUpdateRsp.data.setIs_force("0");
        }
    }


    /**
     * onStateChanged receives every code passed to changeState. onDownloadProgress takes a current
     * and a total count.
     */
    public interface CompatUpdateListener {

        void onStateChanged(int newState);

        void onDownloadProgress(long cur, long total);

    }


    /**
     * Non-static inner class, so pause can call the outer changeState. Its package-private fields
     * are filled by parseUpdate.
     */
    public class DownloadTask {

        String url;
        String md5;
        long length;
        String title;
        String remark;
        // Full package update
        String fullUrl;
        String fullMd5;
        // The Download
        Context context;
        OkHttpDownloader.ProgressDownloader downloader;

        // Browser update
        public void browserUpdate(String url) {
            // Opens the given url, not the stored fields, using the context captured in
            // parseUpdate.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }


        /**
         * downloader must be assigned before this runs, since parseUpdate does not set it. After
         * pausing, the state becomes STATE_PAUSE (5).
         */
        public void pause() {
            downloader.pause();
            changeState(STATE_PAUSE);
        }

    }

}
