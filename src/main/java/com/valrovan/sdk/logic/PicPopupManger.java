/*
 * Fetches a list of picture popups for a role and server, then shows them one after another
 * through a Handler. Each popup waits for its push_node seconds, counted from when the list began
 * showing. Each exposure and each user choice on a popup is reported back to the server as a
 * behavior code. register must be called first to create the Handler, and unRegisterOrStop drops
 * any popup still waiting to be posted. ShowCallback.close fires when the list runs out or when no
 * Handler exists.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.PicPopupBehaviorResponse;
import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.view.PicPopupDialog;

import java.util.List;

public class PicPopupManger {
    private static final String TAG;
    /**
     * Behavior codes sent as the behavior value of a report request.
     */
    public static final String BEHAVIOR_JUMP = "0";
    public static final String BEHAVIOR_NOT_TODAY = "1";
    public static final String BEHAVIOR_NOT_THIS_EVENT = "2";
    public static final String BEHAVIOR_CLOSE = "3";
    public static final String BEHAVIOR_EXPOSURE = "4";
    private static PicPopupManger mInstance;
    /**
     * Created by register on the calling thread's Looper; while it is null, showPopupList shows
     * nothing and ends the sequence.
     */
    private Handler mHandler;
    /**
     * Set when the user jumps from a popup and reset at the next close, so that close does not add
     * a separate BEHAVIOR_CLOSE report.
     */
    private boolean mJumped;

    static {
        TAG = "PicPopupManger";
    }

    public static PicPopupManger getInstance() {
        if (mInstance == null) {
            mInstance = new PicPopupManger();
        }
        return mInstance;
    }

    public void register() {
        mHandler = new Handler();
    }

    public void getPicInfo(Activity activity, String roleId, String serId, final ShowCallback showCallback) {
        final OkHttpAsyncTask<PicPopupResponse> task = new OkHttpAsyncTask<>(new IResponse<PicPopupResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(PicPopupResponse response) {
                Log.d(TAG, "getPicInfo.onComplete");
                // Popups are shown only when is_popup equals 1 and the list is non-empty; in every
                // other case, including onError, showCallback is never called.
                if (response.data.getIs_popup() == 1) {
                    List<PicPopupResponse.PopupItem> list = response.data.getList();
                    if (list != null && !list.isEmpty()) {
                        showPopupList(activity, list, 0, showCallback);
                    }
                }
            }

            @Override
            public void onError(ValroVanFusionException error) {
                Log.d(TAG, "getPicInfo.onError");

            }
        }, PicPopupResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createPicPopupRequest(roleId, serId));

    }

    private void showPopupList(Activity activity, List<PicPopupResponse.PopupItem> list, int index, ShowCallback showCallback) {
        // The start time is fixed here at the first item and passed unchanged to every later item,
        // so all delays are measured from the start of the sequence.
        showPopupList(activity, list, index, showCallback, System.currentTimeMillis());
    }

    private void showPopupList(final Activity activity, final List<PicPopupResponse.PopupItem> list, final int index, final ShowCallback showCallback, final long showTime) {
        // Ends the sequence after the last item, or at once when register was never called.
        if (mHandler == null || index >= list.size()) {
            if (showCallback != null) {
                showCallback.close();
            }
            return;
        }
        final PicPopupResponse.PopupItem item = list.get(index);
        int pushNode;
        try {
            // push_node is read as a delay in seconds; a value that does not parse as an integer
            // counts as 0.
            pushNode = Integer.parseInt(item.getPush_node());
        } catch (NumberFormatException e) {
            pushNode = 0;
        }
        // Example: push_node "5" with 2000 ms already elapsed since showTime gives 5000 - 2000 =
        // 3000 ms; an item whose time has already passed gets a negative value, which is clamped
        // to 0 below.
        long delay = pushNode * 1000L - (System.currentTimeMillis() - showTime);
        if (delay < 0) {
            delay = 0;
        }
        boolean hasH = item.getPic_url_h() != null && !item.getPic_url_h().isEmpty();
        boolean hasV = item.getPic_url_v() != null && !item.getPic_url_v().isEmpty();
        // An item with neither a horizontal nor a vertical image ends the chain here: nothing is
        // posted, later items are not shown and showCallback is not called.
        if (!hasH && !hasV) {
            return;
        }
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Exposure is reported when the posted task runs, just before the dialog is
                    // created and shown.
                    reportBehavior(activity, BEHAVIOR_EXPOSURE, item.getRule_id());
                    new PicPopupDialog(activity, item, new PicPopupDialog.BehaviorCallback() {
                        @Override
                        public void jump(String behavior, String ruleId) {
                            mJumped = true;
                            reportBehavior(activity, BEHAVIOR_JUMP, ruleId);
                        }

                        @Override
                        public void close(String behavior, String ruleId, boolean neeReport) {
                            // After a jump, a close sends a report only when the dialog asks for
                            // one; without a jump, a close that needs no report of its own is
                            // still sent as BEHAVIOR_CLOSE.
                            if (mJumped) {
                                if (neeReport) {
                                    reportBehavior(activity, behavior, ruleId);
                                }
                                mJumped = false;
                            } else {
                                if (neeReport) {
                                    reportBehavior(activity, behavior, ruleId);
                                } else {
                                    reportBehavior(activity, BEHAVIOR_CLOSE, ruleId);
                                }
                            }
                            // The next item is scheduled only after this popup closes, using the
                            // same showTime, so popups never overlap.
                            showPopupList(activity, list, index + 1, showCallback, showTime);
                        }
                    }).show();
                }
            }, delay);
        }
    }

    /**
     * Fire-and-forget report: the response body is ignored and failures are only logged.
     */
    public void reportBehavior(Activity activity, String behavior, String ruleId) {
        final OkHttpAsyncTask<PicPopupBehaviorResponse> task = new OkHttpAsyncTask<>(new IResponse<PicPopupBehaviorResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(PicPopupBehaviorResponse response) {

            }

            @Override
            public void onError(ValroVanFusionException error) {
                Log.d(TAG, "reportBehavior.onError");
            }
        }, PicPopupBehaviorResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createPicPopupBehaviorRequest(behavior, ruleId));
    }

    public void unRegisterOrStop() {
        if (mHandler != null) {
            // Removes every pending popup post; mHandler stays set, so a later list can still be
            // shown without calling register again.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Notified when the popup sequence ends, either after the last item or when no Handler exists.
     */
    public interface ShowCallback {
        void close();
    }
}
