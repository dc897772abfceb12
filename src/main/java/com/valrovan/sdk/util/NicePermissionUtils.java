/*
 * A process-wide singleton tracks one pending request. init stores the activity and the two tip
 * flags. requestDefaultPermissions picks the manifest's dangerous permissions that are not yet
 * granted and asks for them. handleRequestPermissionsResult, fed from the activity's result
 * callback, sorts the answers and reports them through the saved callback. destroy drops the
 * activity, the callback and any open tip dialog.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks at init for the runtime permissions that the app's manifest declares and that are not
 * granted yet, and hands the answers to the caller. When some are refused it can explain them in
 * ln_fusion_permission_view, with a way to the app's settings.
 */
public class NicePermissionUtils {
    private static final String TAG = "NicePermissionUtils";
    /**
     * Lets handleRequestPermissionsResult skip results that belong to other requests made by the
     * same activity.
     */
    private static final int REQUEST_CODE = 20481;
    private static NicePermissionUtils sInstance;

    private Activity mActivity;
    private boolean mMustGrant;
    private boolean mShowTip;
    private PermissionCallBack mCallBack;
    private Dialog mTipDialog;
    /**
     * The permissions last asked for; used as the names when a result arrives with an empty
     * permissions array.
     */
    private String[] mRequested;

    public static synchronized NicePermissionUtils getInstance() {
        if (sInstance == null) {
            sInstance = new NicePermissionUtils();
        }
        return sInstance;
    }

    /**
     * mustGrant: the tip cannot be dismissed, and leaving it closes the game; showTip: refused
     * permissions are explained.
     */
    public void init(Activity activity, boolean mustGrant, boolean showTip) {
        mActivity = activity;
        mMustGrant = mustGrant;
        mShowTip = showTip;
    }

    public void requestDefaultPermissions(Activity activity, PermissionCallBack callBack) {
        mActivity = activity;
        ArrayList<String> missing = new ArrayList<>();
        // Only dangerous permissions are granted at runtime; the manifest's other permissions come
        // with the install and are left out.
        for (String permission : runtimePermissions(activity)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing to ask, success is called at once and no callback is kept, so a late result
        // from an earlier request is ignored.
        if (missing.isEmpty()) {
            mCallBack = null;
            callBack.success();
            return;
        }
        mCallBack = callBack;
        mRequested = missing.toArray(new String[0]);
        LogUtil.Info.i(TAG, "request " + missing);
        ActivityCompat.requestPermissions(activity, mRequested, REQUEST_CODE);
    }

    private static ArrayList<String> runtimePermissions(Context context) {
        ArrayList<String> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try {
            String[] requested = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest declares none, which gives an empty
            // list.
            for (String permission : requested == null ? new String[0] : requested) {
                try {
                    PermissionInfo info = pm.getPermissionInfo(permission, 0);
                    // Only the base level is compared, so extra flag bits in protectionLevel do
                    // not hide a dangerous permission.
                    if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                        list.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A permission no one defines on this system cannot be asked for.
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the list stays empty and
            // requestDefaultPermissions reports success.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A permission with no answer (the request was cancelled) counts as refused.
     */
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for another request code, or results arriving with no pending callback, are
        // dropped.
        if (requestCode != REQUEST_CODE || mCallBack == null) {
            return;
        }
        PermissionCallBack callBack = mCallBack;
        // Cleared before any callback runs: a repeated result is then ignored, and a callback that
        // starts a new request keeps the new callback it sets.
        mCallBack = null;
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // A cancelled request delivers empty arrays, so the names fall back to mRequested, and
        // with no grant results every one lands in denied. For example, a cancelled request for
        // CAMERA and RECORD_AUDIO reports both as denied.
        String[] asked = permissions.length == 0 ? mRequested : permissions;
        for (int i = 0; i < asked.length; i++) {
            boolean ok = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(asked[i]);
        }
        // granted is reported first. Then either success, when nothing was refused, or denied
        // follows, so a mixed answer calls both granted and denied but never success.
        if (!granted.isEmpty()) {
            callBack.granted(granted);
        }
        if (denied.isEmpty()) {
            callBack.success();
            return;
        }
        callBack.denied(denied);
        // The tip is skipped when init asked for none, when destroy has cleared the activity, or
        // when the activity is finishing and can no longer show a dialog.
        if (mShowTip && mActivity != null && !mActivity.isFinishing()) {
            showTip(denied);
        }
    }

    private void showTip(ArrayList<String> denied) {
        final Activity activity = mActivity;
        StringBuilder names = new StringBuilder();
        for (String permission : denied) {
            // Each permission is shown by the part after its last dot, and the separator goes only
            // before the second and later names. For example, android.permission.CAMERA and
            // android.permission.RECORD_AUDIO give "CAMERA, RECORD_AUDIO".
            names.append(names.length() > 0 ? ", " : "").append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        ResourcesUtil res = ResourcesUtil.get(activity);
        // A tip still open from an earlier result is closed first, so mTipDialog refers to the
        // only tip on screen.
        if (mTipDialog != null) {
            mTipDialog.dismiss();
        }
        final Dialog dialog = new Dialog(activity, res.getStyle("MyDialogStyle"));
        dialog.setContentView(res.getLayout("ln_fusion_permission_view"));
        // With mustGrant, the back key and outside touches cannot close the tip; only its two
        // buttons do.
        dialog.setCancelable(!mMustGrant);
        ((TextView) dialog.findViewById(res.getId("tv_per_content"))).setText(activity.getString(res.getString("ln_fusion_permission_tips"), names));
        dialog.findViewById(res.getId("btn_per_setting")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens this app's details page in the system settings, where the user can grant
                // the permissions by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        dialog.findViewById(res.getId("btn_per_quit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Quitting ends the activity only when permissions are mandatory; otherwise it
                // just closes the tip.
                if (mMustGrant) {
                    activity.finish();
                }
            }
        });
        mTipDialog = dialog;
        dialog.show();
    }

    public void destroy() {
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
        mTipDialog = null;
        mActivity = null;
        mCallBack = null;
    }

    public interface PermissionCallBack {
        void granted(ArrayList<String> grantedList);

        void success();

        void denied(ArrayList<String> deniedList);
    }
}
