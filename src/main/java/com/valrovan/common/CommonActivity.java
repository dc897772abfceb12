/*
 * Extends the Unity player activity with public device helpers: battery level, window and system
 * brightness, free storage, hardware name, clipboard copy, APK install, app restart, immersive
 * full-screen mode and foldable-device detection. A battery receiver registered in onCreate and
 * removed in onDestroy keeps BattteryValue current for GetBattteryValue. Photo capture starts in
 * TakePhoto, which either opens PhotoTools at once or waits for onRequestPermissionsResult;
 * takePothoType carries the requested mode between those calls. Screen-size changes are forwarded
 * to Unity together with the current window resolution.
 */
package com.valrovan.common;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valrovan.photo.PhotoTools;
import com.valrovan.unityplugins.ValroVanSdkUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CommonActivity extends ValroVanSdkUnityActivity {

    /**
     * Application context set in onCreate; the toast, clipboard and startActivity calls that use
     * it need onCreate to have run first.
     */
    private Context mContext = null;
    /**
     * Battery percentage written by the receiver. It reads 100 until the first broadcast, which
     * for this sticky action normally arrives right after registration.
     */
    private int BattteryValue = 100;
    private final BattteryReceiver mBattteryReceiver = new BattteryReceiver();


    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Unity", "CommonActivity onCreate");
        super.onCreate(savedInstanceState);
        // hide bar
        hideBarFunc();
        // 注册广播接收器，接收BATTERY_CHANGED的广播，当电量发生变化时，系统会发出这个广播
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver field is final, so both calls
        // use the same instance.
        registerReceiver(mBattteryReceiver, filter);
        mContext = getApplicationContext();
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(mBattteryReceiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the full-screen flags each time the window regains focus, for example after a
        // dialog or on return from another app.
        if (hasFocus) {
            hideBar();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * 屏幕发生旋转
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("JVM", "onConfigurationChanged:" + newConfig.screenWidthDp + "," + newConfig.screenHeightDp);
        // Sends "windowWidth,windowHeight,screenWidthDp,screenHeightDp" to the
        // OnConfigurationChanged method of the Unity object named "MainScritp". For example, a
        // landscape window might send "2400,1080,800,360". The first pair is in pixels and the
        // second in dp.
        UnityPlayer.UnitySendMessage("MainScritp", "OnConfigurationChanged", getCurrentWindowResolution() + ","
                + newConfig.screenWidthDp + "," + newConfig.screenHeightDp
        );
    }

    // 方法：实现当前 Android 设备上的应用窗口分辨率
    private String getCurrentWindowResolution() {
        try {
            int width = 0, height = 0;
            // API 30 and later report the current window bounds; older versions use the display's
            // real size, which includes the system bars. Any exception yields "0,0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
                width = bounds.width();
                height = bounds.height();
            } else {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);
                width = size.x;
                height = size.y;
            }
            return width + "," + height;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0,0";
    }

    //接收电量变化的广播
    class BattteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.endsWith(intent.getAction())) {
                int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Converts level to a percentage with integer division: level 45 of scale 50 gives
                // 45*100/50 = 90. Missing extras default to 100/100, which gives 100.
                int percent = current * 100 / total;
                BattteryValue = percent;
            }
        }

    }

    public int GetBattteryValue() {
        return BattteryValue;
    }

    public float GetScreenBrightness() {
        // screenBrightness lies between 0 and 1 when this window overrides it, and its default
        // negative value means no override. So -1 comes back both for that case and for an error.
        float brightness = -1;
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            brightness = lp.screenBrightness;
        } catch (Throwable exception) {

        }
        return brightness;
    }

    public int GetSystemScreenBrightness() {
        int brightness;
        try {
            // 读取亮度模式，设置项不存在时抛出异常
            Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            // The mode read above only checks that the setting exists. This is the system
            // brightness value, and -1 is returned when either setting is missing.
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            brightness = -1;
        }
        return brightness;
    }

    /**
     * Sets only this window's override (0 to 1, negative to follow the system), not the system
     * setting; window attributes are changed on the UI thread.
     */
    public void SetScreenBrightness(final float brightness) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
            }
        });
    }


    public String GetHardwareInfo() {
        String hardwareInfo = "";
        try {
            hardwareInfo = android.os.Build.HARDWARE;
        } catch (Throwable throwable) {
        }
        return hardwareInfo;
    }

    public int GetRomFreeDiskSpace() {
        //手机内存可用大小（MB）
        long sdFreeMB = 0;
        try {
            // Free bytes on the data partition in whole MiB: 5,368,709,120 / 1,048,576 = 5120. On
            // failure a toast is shown and 100000 is returned instead.
            sdFreeMB = ((Environment.getDataDirectory().getFreeSpace()) / (1024 * 1024));
        } catch (Throwable throwable) {
            Toast.makeText(mContext, "GetRomFreeDiskSpace Fail!", Toast.LENGTH_SHORT).show();
            return 100000;
        }
        return (int) sdFreeMB;
    }


    public int GetSDCardFreeDiskSpace() {
        //外部存储可用大小（MB）
        long sdFreeMB = 0;
        try {
            // Same calculation for the primary external storage directory, with the same toast and
            // 100000 on failure.
            sdFreeMB = ((Environment.getExternalStorageDirectory().getFreeSpace()) / (1024 * 1024));
        } catch (Throwable throwable) {
            Toast.makeText(mContext, "GetSDCardFreeDiskSpace Fail!", Toast.LENGTH_SHORT).show();
            return 100000;
        }
        return (int) sdFreeMB;
    }

    /**
     * url must be a local file path under the file provider's roots. It is handed to the package
     * installer as a content Uri that it may read.
     */
    public void InstallAPK(String url) {
        Log.d("Unity", "InstallAPK");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(url);
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared for this app. getUriForFile throws IllegalArgumentException for a path outside
        // that provider's roots.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the launch goes through the application context in mContext
        // rather than through this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }


    public void RestartAPK() {
        Log.d("Unity", "RestartAPK");
        final Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                getBaseContext().getPackageName());
        // The activity finishes first, the relaunch is issued next, and the process is killed
        // last, so the launch request is already with the system when this process ends.
        finish();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Process.killProcess(Process.myPid());
    }


    public void hideBar() {
        Log.d("Unity", "hideBar");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideBarFunc();
            }
        });
    }

    public void hideBarFunc() {
        Log.d("Unity", "hideBar5894");
        View decorView = getWindow().getDecorView();
        // Lays content out behind the status and navigation bars and hides both. IMMERSIVE_STICKY
        // lets a swipe show the bars briefly before they hide again, without clearing the flags.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
    }

    public void CopyTextToClipboard(final String str) {
        Log.d("Unity", "copyTextToClipboard");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it shows a Toast; the text is stored as plain clip
                // data labelled "data".
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("data", str);
                cmb.setPrimaryClip(data);
                Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();

            }
        });
    }


    private String takePothoType = "";
    /**
     * Shared by requestPermission and onRequestPermissionsResult; results with other codes are
     * ignored here and only passed to super.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS = 1;//定义权限请求状态常量,可以是任意整型值


    // 检查权限的方法
    public ArrayList<String> CheckPermission(Context context, String[] permissions) {
        ArrayList<String> mPermissionArray = new ArrayList<>();
        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            String p = permissions[i];
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                mPermissionArray.add(p);
            }
        }
        return mPermissionArray;
    }

    public void TakePhoto(String type) {
        Log.d("Unity", "takePhoto");
        this.takePothoType = type;
        String[] permissions;
        // Only the exact value "takePhoto" adds CAMERA; any other value requests just the two
        // storage permissions.
        if (type.equals("takePhoto")) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        ArrayList<String> mPermissionArray = CheckPermission(this, permissions);
        // 判断是否已经赋予权限
        if (mPermissionArray != null && mPermissionArray.size() > 0) {
            // Control returns here right after asking. The photo step then runs from
            // onRequestPermissionsResult, and only if every permission is granted.
            requestPermission(this, mPermissionArray);
        } else {
            // 执行拍照调取方法
            OnHandlerTakePhoto();
        }
    }

    //申请权限
    public void requestPermission(Context context, ArrayList<String> mPermissionArray) {
        if (mPermissionArray != null && mPermissionArray.size() > 0) {
            String[] permissionArray = new String[mPermissionArray.size()];
            for (int i = 0; i < mPermissionArray.size(); i++) {
                permissionArray[i] = mPermissionArray.get(i);
            }
            // The cast requires an Activity as context; TakePhoto passes this activity.
            ActivityCompat.requestPermissions((Activity) context, permissionArray, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    public void OnHandlerTakePhoto() {
        Intent inte = new Intent(this, PhotoTools.class);
        // Passes PhotoTools the mode saved by the latest TakePhoto call.
        inte.putExtra("type", takePothoType);
        inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(inte);
    }


    //接受权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults means the request was cancelled, so nothing happens.
        // anyDenied is set when any permission is denied, so the photo step runs only when
        // all are granted.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length > 0) {
            Boolean anyDenied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {// 判断请求的权限是否通过
                    anyDenied = true;
                }
            }
            if (!anyDenied) {
                OnHandlerTakePhoto();
            } else {
                Toast.makeText(CommonActivity.this, "权限不足", Toast.LENGTH_SHORT).show();
            }
        }
        // super is called for every result, including the ones handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }



    public boolean isFoldable(Activity activity) {
        // Checks run left to right and stop at the first true, so later reflection probes are
        // skipped once one vendor matches.
        return isHuaweiFold(activity) || isHonorFold(activity) || isOppoFold() || isVivoFold() || isXiaomiFold() || isSamsungFold(activity
        );
    }

    // 华为折叠屏检测：
    public boolean isHuaweiFold(Activity activity) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            // A false result means the feature is absent; an exception also gives false.
            return packageManager.hasSystemFeature("com.huawei.hardware.sensor.posture");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 荣耀折叠屏检测
    private boolean isHonorFold(Activity activity) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("HONOR")) {
            return false;
        }
        // This device name counts as foldable without the feature check; other HONOR devices
        // depend on the posture feature below.
        if (Build.DEVICE.equalsIgnoreCase("HNMGI")) {
            return true;
        }
        return activity.getPackageManager().hasSystemFeature("com.hihonor.hardware.sensor.posture");
    }

    // OPPO折叠屏的检测
    public boolean isOppoFold() {
        try {
            // Reflection reaches a vendor feature manager through getInstance, then calls
            // hasFeature with the fold feature name. Where the class is absent, forName throws and
            // the result is false; a non-Boolean reply also gives false.
            Class cls = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Log.d("JVM", "cls:" + cls);
            Method methodStatic = cls.getMethod("getInstance", new Class[]{});
            Object objectStatic = methodStatic.invoke(null, new Object[]{});
            Log.d("JVM", "configManager:" + objectStatic);

            // 调用动态方法
            // 方法的参数类型数组
            Class[] parameterTypes = {String.class};
            Method method = cls.getDeclaredMethod("hasFeature", parameterTypes);
            Object result = method.invoke(objectStatic, "oplus.hardware.type.fold");

            if (result instanceof Boolean) {
                boolean isTablet = (boolean) result;
                Log.d("JVM", "isTablet:" + isTablet);
                return isTablet;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 小米折叠屏检测
    public static boolean isXiaomiFold() {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getIntMethod = systemPropertiesClass.getMethod("getInt", String.class, int.class
            );
            // Reads a system property through the hidden SystemProperties.getInt with a default of
            // 0; only the value 2 counts as foldable.
            int value = (int) getIntMethod.invoke(null, "persist.sys.muiltdisplay_type", 0);
            return value == 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // vivo折叠屏的检测
    public boolean isVivoFold() {
        try {
            Class cls = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceType = cls.getMethod("getDeviceType");
            // getDeviceType is static, so the receiver argument is ignored. Only the exact string
            // "foldable" counts, and a missing class gives false.
            Object result = getDeviceType.invoke(cls);
            Log.d("JVM", "getDeviceType=" + result);
            return "foldable".equals(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 三星折叠屏检测:
     * <p>
     * MANUFACTURER 为 samsung 时：
     * <p>
     * API 30 及以上且存在铰链角度传感器特性（PackageManager.FEATURE_SENSOR_HINGE_ANGLE）即为折叠屏；
     * <p>
     * 否则 MODEL 以 SM-F 开头、DEVICE 以 F2 或 Q2 开头、或 PRODUCT 包含 FOLD 或 FLIP 时为折叠屏。
     */
    private boolean isSamsungFold(Activity activity) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            return false;
        }

        try {
            PackageManager packageManager = activity.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (packageManager.hasSystemFeature(
                        PackageManager.FEATURE_SENSOR_HINGE_ANGLE)) {
                    return true;
                }

            }
            // Null-safe upper-casing makes the prefix and contains checks case-insensitive, so a
            // model "sm-f7" becomes "SM-F7" and matches.
            String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase();
            String device = Build.DEVICE == null ? "" : Build.DEVICE.toUpperCase();
            String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toUpperCase();

            if (model.startsWith("SM-F") || device.startsWith("F2") || device.startsWith("Q2") || product.contains("FOLD") || product.contains("FLIP")) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
