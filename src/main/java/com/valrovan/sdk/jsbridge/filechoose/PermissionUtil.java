/*
 * Static helpers that check and request Android runtime permissions for an Activity.
 * ChooseFileManager calls isPermissionValid before launching a picker. When it returns false,
 * requestPermissions narrows the list through findDeniedPermissions and asks the system only for
 * those still denied. The answer reaches the Activity's onRequestPermissionsResult with the
 * request code given here.
 */
package com.valrovan.sdk.jsbridge.filechoose;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    /**
     * 判断指定权限是否已授予
     *
     * @param activity   Activity
     * @param permission Android权限
     */
    public static boolean isPermissionValid(Activity activity, String permission) {
        try {
            // A call with exactly one String binds to this overload and not to the varargs one.
            // Any exception during the check counts as not granted.
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
            return false;
        }
    }

    /**
     * 判断指定权限是否已授予
     *
     * @param activity    Activity
     * @param permissions Android权限
     */
    public static boolean isPermissionValid(Activity activity, String... permissions) {
        try {
            // Every listed permission must be granted, and the first missing one returns false. An
            // empty array skips the loop and returns true; an exception returns false.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
            return false;
        }
        return true;
    }

    /**
     * 请求权限申请
     *
     * @param activity    Activity
     * @param requestCode 请求码
     * @param permissions Android权限
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Null or empty input returns without showing a prompt.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Only still-denied permissions are requested. For example, with WRITE_EXTERNAL_STORAGE
        // and CAMERA where CAMERA is already granted, the prompt asks for WRITE_EXTERNAL_STORAGE
        // alone under the same code. If all are granted, no prompt is shown and no result callback
        // follows.
        List<String> missingPermissions = findDeniedPermissions(activity, Arrays.asList(permissions));
        if (missingPermissions != null && missingPermissions.size() > 0) {
            activity.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
        }
    }

    /**
     * 寻找缺失权限
     *
     * @param activity    Activity
     * @param permissions Android权限
     */
    public static List<String> findDeniedPermissions(Activity activity, List<String> permissions) {
        // Null or empty input returns null, which requestPermissions checks for. Otherwise a new
        // list is returned, which may be empty.
        if (permissions == null || permissions.size() == 0) {
            return null;
        }

        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // A permission whose check throws is logged and left out of the list, so it is not
            // requested.
            try {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissionList.add(permission);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
            }
        }
        return needRequestPermissionList;
    }
}
