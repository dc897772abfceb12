/*
 * Static Android helpers for device and build identity, process control, package and APK
 * inspection, network type, screen and status-bar metrics, bitmap downsampling, the
 * Accept-Language value and emulator checks. Most methods stand alone: each takes a Context and
 * queries a system service, PackageManager or Build when called. Shared state is limited to two
 * things: a lazily started FutureTask that hashes the APK once, and the "deviceId" preferences
 * entry that caches getUniqueID's result. getNetWorkType and getNetWork apply the same
 * classification; the first returns text and the second returns the NETWORKTYPE_ codes. isEmulator
 * ORs three capability checks.
 */
package com.valrovan.official.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.valrovan.official.common.ValroVanContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

public class AndroidUtil {
    /**
     * Codes returned by getNetWork. 2G is 3 and WAP is 4, so the numbers do not follow speed
     * order.
     */
    public static final int NETWORKTYPE_INVALID = 0;
    public static final int NETWORKTYPE_WIFI = 1;
    public static final int NETWORKTYPE_3G = 2;
    public static final int NETWORKTYPE_WAP = 4;
    public static final int NETWORKTYPE_2G = 3;


    /**
     * Finds the running process whose name equals this package and reports whether its importance
     * is IMPORTANCE_FOREGROUND. It returns false when no process with that name is listed.
     */
    public static boolean isAppInForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info: infos) {
            if (info.processName.equals(ctx.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }

        return false;
    }

    public static String getDeviceId(Context context) {
        return "";
    }

    /**
     * Computes the ID once and stores it Base64-encoded under "ln4_uuid_key" in the "deviceId"
     * preferences. A later call that finds a non-blank stored value decodes and returns it without
     * recomputing.
     */
    public static String getUniqueID(Context context) {
        String uniqueId = "";
        PreferencesHelper config = new PreferencesHelper(context, "deviceId");
        String cachedUniqueId = config.getString("ln4_uuid_key", "");
        if (!StringUtils.isBlank(cachedUniqueId)) {
            return Base64Coder.decodeString(cachedUniqueId);
        }
        String imei = getDeviceId(context);
        // "99" followed by one digit per Build field, each digit being that field's length mod 10.
        // For example, a BOARD of length 12 adds "2". Thirteen fields give a 15-character string.
        String m_szDevIDShort = "99" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // Concatenates the three parts and hashes them with Md5Util. If hashing throws,
            // uniqueId stays "" and that value is stored and returned.
            String m_szLongID = imei + m_szDevIDShort + m_szAndroidID;
            uniqueId = Md5Util.getMd5(m_szLongID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        config.setString("ln4_uuid_key", Base64Coder.encodeString(uniqueId));
        return uniqueId;
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL;
    }

    public static String getDeviceProduct(Context context) {
        return Build.PRODUCT;
    }

    /**
     * If getSubscriberId throws (for example a SecurityException without phone-state permission)
     * or returns null, the result is "".
     */
    public static String getIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        try {
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi != null ? imsi : "";
    }

    public static String getIMEI(final Context ctx) {
        return "";
    }

    public static String getSysversion() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * True only for MEDIA_MOUNTED. A read-only mount reports a different state and so gives false.
     */
    public static boolean isExistSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Kills the current process at once, so no lifecycle callbacks run. The context argument is
     * not used.
     */
    public static void exitApp(Context context) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The RTC alarm must be registered before exitApp kills the process; otherwise nothing would
     * relaunch the app. The one-shot PendingIntent fires the launch intent about 200 ms later. RTC
     * does not wake a sleeping device.
     */
    public static void restartSelf(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent);
        exitApp(context);
    }

    /**
     * Resolves the APK path by reflection, trying in turn the sourceDir field, the publicSourceDir
     * field, then getPackageCodePath. Each inner failure is swallowed so the next source is tried,
     * and the result is null if all three give null. If the class lookup or getApplicationInfo
     * call itself fails, the method reads ctx.getApplicationInfo().sourceDir directly.
     */
    public static String getSourceDir(Context ctx) {
        String srcDir =null;
        try {
            Class<?> contextClass = Class.forName("android.content.Context");
            Class<?> appInfoClass = Class.forName("android.content.pm.ApplicationInfo");
            Method getAppInfo = contextClass.getMethod("getApplicationInfo");
            getAppInfo.setAccessible(true);
            Object appInfo = getAppInfo.invoke(ctx);
            try {
                Field innerField = appInfoClass.getField("sourceDir");
                innerField.setAccessible(true);
                srcDir = (String) innerField.get(appInfo);
            } catch (Exception ignored) {

            }

            if (srcDir==null){
                try{
                    Field innerField = appInfoClass.getField("publicSourceDir");
                    innerField.setAccessible(true);
                    srcDir = (String) innerField.get(appInfo);
                }catch (Exception ignored){

                }
            }

            if (srcDir==null){
                try{
                    Method getCodePath = contextClass.getMethod("getPackageCodePath");
                    getCodePath.setAccessible(true);
                    srcDir = (String)getCodePath.invoke(ctx);
                }catch (Exception ignored){

                }
            }
            return srcDir;
        } catch (Exception e) {
            return ctx.getApplicationInfo().sourceDir;
        }
    }

    /**
     * Created on the first getSourceMd5 call and never reset, so the APK is hashed at most once
     * per process, using the context passed on that first call.
     */
    private static FutureTask<String> sMd5Task;

    /**
     * The first call starts the hash on a new thread. With syn false the method returns ""
     * immediately, so such a call only starts the work. With syn true it blocks until the hash is
     * ready, and returns "" if the task failed or the wait was interrupted.
     */
    public static String getSourceMd5(final Context context, boolean syn) {
        if (sMd5Task == null) {
            sMd5Task = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return Md5Util.getMd5(new File(getSourceDir(context)));
                }
            });
            new Thread(sMd5Task).start();
        }
        String md5 = "";
        if (syn) {
            try {
                md5 = sMd5Task.get();
            } catch (Exception e) {
            }
        }
        return md5;
    }

    /**
     * Returns null for a null or empty name, or when no package by that name is installed.
     */
    public static String getApkSource(Context context, String packageName){
        if (TextUtils.isEmpty(packageName))
            return null;
        try{
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,0);
            return appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MD5 of the first signing certificate's bytes. Returns null if the own package cannot be
     * found.
     */
    public static String getSourceSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return Md5Util.getMd5(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * app是否已安装
     *
     * @param ctx
     * @param packageName
     */
    public static boolean isInstalled(final Context ctx, final String packageName) {
        // Installation is judged only by whether getPackageInfo throws; any exception, not just
        // NameNotFoundException, gives false.
        final PackageManager pm = ctx.getPackageManager();
        boolean isInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * 获取已安装APK的PackageInfo
     *
     * @param ctx
     * @param packageName
     */
    public static PackageInfo getInstalledApkPackageInfo(final Context ctx, final String packageName) {
        // Linear scan of every installed package, fetched with signatures. Returns null when
        // nothing matches, including when packageName is null.
        final PackageManager pm = ctx.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_SIGNATURES)) {
            if (info.packageName.equals(packageName))
                return info;
        }
        return null;
    }

    /**
     * Returns "wifi", "4g"/"2g" or "wap" for a connected network. With no active or connected
     * network it returns "NETWORKTYPE_INVALID", and a connected network of another type, such as
     * Ethernet, gives "". A mobile network with a default proxy host counts as "wap".
     * isFastMobileNetwork returns true, so a mobile network without a proxy gives "4g".
     */
    public static String getNetWorkType(Context cxt) {
        String NetType = "";
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            String type = info.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                NetType = "wifi";
            } else if (type.equalsIgnoreCase("MOBILE")) {
                if (TextUtils.isEmpty(Proxy.getDefaultHost())){
                    NetType = isFastMobileNetwork(cxt) ? "4g" : "2g";
                }else {
                    NetType = "wap";
                }
            }
        } else {
            NetType = "NETWORKTYPE_INVALID";
        }
        return NetType;
    }

    /**
     * Same rules as getNetWorkType but returns codes. Here other connection types and no
     * connection both give NETWORKTYPE_INVALID, and a mobile network without a proxy gives
     * NETWORKTYPE_3G.
     */
    public static int getNetWork(Context cxt) {
        int NetType = NETWORKTYPE_INVALID;
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            String type = info.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                NetType = NETWORKTYPE_WIFI;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                if (TextUtils.isEmpty(Proxy.getDefaultHost())){
                    if (isFastMobileNetwork(cxt)){
                        NetType = NETWORKTYPE_3G;
                    }else {
                        NetType = NETWORKTYPE_2G;
                    }
                }else {
                    NetType = NETWORKTYPE_WAP;
                }
            }
        }
        return NetType;
    }

    /**
     * 获取mac地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        // Reads the MAC address from the current Wi-Fi connection info.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * An Activity with a WindowManager is measured through its default display; any other context
     * uses the resources' display metrics.
     */
    public static int getScreenPixWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (context instanceof Activity) {
            WindowManager wm = ((Activity) context).getWindowManager();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
            } else {
                return context.getResources().getDisplayMetrics().widthPixels;
            }
        } else {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        return dm.widthPixels;
    }

    /**
     * Uses the same sources as getScreenPixWidth, but returns the height.
     */
    public static int getScreenPixHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (context instanceof Activity) {
            WindowManager wm = ((Activity) context).getWindowManager();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
            } else {
                return context.getResources().getDisplayMetrics().heightPixels;
            }
        } else {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

        return dm.heightPixels;
    }

    public static String getAndroidVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * 序列号
     *
     * @param context
     * @return
     */
    public static String getSerial(Context context) {
        return Build.SERIAL;
    }

    /**
     * For example, API level 30 gives "Android_30".
     */
    public static String getAndroidApiLevel(Context context) {
        return "Android_" + android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 判断字符串是否是中文
     *
     * @param str 汉字字符串
     *            例如:我是中文,输出 true,字母返回false
     */
    public static boolean isChinese(String str) {
        // Returns true as soon as any single character falls in U+4E00–U+9FA5, so "abc中" is true.
        // Null or blank input gives false.
        if (str == null || "".equals(str.trim())) {
            return false;
        }

        char[] bb = str.toCharArray();
        for (int i = 0; i < bb.length; i++) {
            if (Pattern.matches("[\u4e00-\u9fa5]", String.valueOf(bb[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 字符串转换为Unicode转义形式
     *
     * @param string
     * @return Unicode转义字符串
     */
    public static String string2Unicode(String string) {
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            // 取出每一个字符
            char c = string.charAt(i);
            // 转换为unicode
            unicode.append("\\u" + Integer.toHexString(c));
        }
        return unicode.toString();
    }

    /**
     * 通过系统资源获取状态栏高度
     *
     * @param ctx
     */
    public static int getStatusBarHeight2(Context ctx) {
        // Looks up the platform's status_bar_height dimen by name and returns 0 if it is not
        // found.
        int result = 0;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 反射方法
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // The initial 50 is replaced on every path: either by the size from the reflected internal
        // dimen, or, on any exception, by getStatusBarHeight2's result.
        int statusBarHeight = 50;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            statusBarHeight = getStatusBarHeight2(context);
        }
        return statusBarHeight;
    }

    /**
     * 换成位图
     *
     * @param imageFile
     * @param reqW      指定的宽
     * @param reqH      指定的高
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFile(File imageFile, int reqW, int reqH) {
        // 首先使用inJustDecodeBounds=true来获取宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. The sample
        // size is then computed from those, and the second pass decodes at that size. The result
        // is null if the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // 调用上面定义的方法计算inSampleSize的值
        options.inSampleSize = calculateInSampleSize(options, reqW, reqH);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap img = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (img == null) return null;

        return img;
    }

    /**
     * Re-encodes the bitmap as PNG, recycles the original, then decodes the bytes with the sample
     * size. When encoding succeeds, the caller's bitmap is recycled and must not be used again.
     * When encoding fails, the original bitmap is returned unchanged.
     */
    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap image, int reqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(image.getWidth(), image.getHeight(), reqW, reqH);
        options.inJustDecodeBounds = false;
        byte[] data = bitmap2Bytes(image);
        if (null != data) {
            image.recycle();
            image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return image;
    }


    /**
     * The quality value 100 is ignored for lossless PNG. Closing a ByteArrayOutputStream has no
     * effect.
     */
    private static byte[] bitmap2Bytes(Bitmap bm) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            baos.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for an empty array; otherwise decodes the bytes at full size.
     */
    private static Bitmap bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqW, int reqH) {
        int height = options.outHeight;
        int width = options.outWidth;
        return calculateInSampleSize(width, height, reqW, reqH);
    }

    /**
     * When either side exceeds its target, the ratio is taken on the shorter side against that
     * side's own target, rounded to the nearest integer. For example, 4000x3000 with a target of
     * 800x600: 3000/600 = 5. For 1000x2000 with a target of 400x800: 1000/400 = 2.5, which rounds
     * to 3. The decoder treats values below 1 as 1 and rounds others down to a power of two.
     */
    private static int calculateInSampleSize(int w, int h, int reqW, int reqH) {
        int inSampleSize = 1;
        if (h > reqH || w > reqW) {
            // 按宽高中较短的一边与目标值的比率作为inSampleSize的值
            inSampleSize = w > h ? Math.round((float) h / (float) reqH) : Math.round((float) w / (float) reqW);
        }
        return inSampleSize;
    }


    /**
     * 判断手机是否存在sim卡
     *
     * @param mContext
     * @return
     */
    public static boolean isHaveSim(Context mContext) {
        // A SIM counts as present only if its serial number is non-null and non-blank. If the
        // lookup throws, iccid stays "" and the result is false.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String iccid = "";
        try {
            iccid = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(iccid == null || iccid.trim().equals(""));
    }

    /**
     * note:  生成Accept-Language
     */
    public static String getHttpAcceptLanguage() {
        // Precedence: the default locale, then the resources' configured locale if resources
        // exist, then ValroVanContext.language if it is non-empty. Both the raw value and the
        // converted value are logged at error level.
        String result = Locale.getDefault().toString();
        if (ResourcesUtil.get().getResources() != null) {
            result = ResourcesUtil.get().getResources().getConfiguration().locale.toString();
        }

        if (!TextUtils.isEmpty(ValroVanContext.language)) {
            result = ValroVanContext.language;
        }
        Log.e("lnsdk", "getHttpAcceptLanguage original:" + result);
        result = convertLocaleToAcceptLanguage(result);
        Log.e("lnsdk", "set-head-language:" + result);
        return result;
    }

    /**
     * Empty input gives "en". Any "zh" value maps to "zh-HK" for Hant script or TW/HK/MO regions,
     * and to "zh-CN" otherwise. Other values are cut at the first "_", "-" or "#" found past index
     * 0 and then lowercased, so "pt_BR" gives "pt" and "EN-us" gives "en".
     */
    private static String convertLocaleToAcceptLanguage(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return "en";
        }
        String res;
        //中文特殊处理,它的语言编码和地区编码组合规则和其他的语言不同。
        if (lang.startsWith("zh")) {
            if (lang.contains("Hant") || lang.startsWith("zh_TW") || lang.startsWith("zh_HK") || lang.startsWith(
                    "zh_MO")) {
                // 繁体
                res = "zh-HK";
            } else {
                // 简体
                res = "zh-CN";
            }
            return res;
        }
        if ((lang.indexOf("_")) > 0) {
            lang = lang.substring(0, lang.indexOf("_"));
        }
        if ((lang.indexOf("-")) > 0) {
            lang = lang.substring(0, lang.indexOf("-"));
        }
        if ((lang.indexOf("#")) > 0) {
            lang = lang.substring(0, lang.indexOf("#"));
        }
        res =lang.toLowerCase();
        return res;
    }

    /**
     * 判断当前环境是否为模拟器
     * @return true 模拟器 或者 强刷系统  false 真机
     */
    public static boolean isEmulator(Context context){
        // Any one check returning true marks the device as an emulator. The checks short-circuit
        // left to right.
        return  isNotCall(context) || isNotCamera(context) || isNotBlueTooth();
    }

    /**
     * 判断是否缺少手机功能  缺少则判断为模拟器
     * @param context
     * @return true 模拟器 false 真机
     */
    public static Boolean isNotCall(Context context) {
        //判断手机的拨话功能
        PackageManager pm = context.getPackageManager();
        // True when no activity resolves ACTION_DIAL for a tel: URI.
        boolean flag = true;
        Intent dialIntent = new Intent();
        dialIntent.setData(Uri.parse("tel:123456"));
        dialIntent.setAction(Intent.ACTION_DIAL);
        if (dialIntent.resolveActivity(pm) == null){//没有包含这个意图的活动
            flag = true;
        }else{
            flag = false;
        }
        return flag;
    }

    /**
     * 判断是否缺少摄像头功能 缺少 则判断为模拟器
     * @param context
     * @return
     */
    public static Boolean isNotCamera(Context context){
        //判断摄像头
        PackageManager pm = context.getPackageManager();
        boolean flag = true;
        // True when no activity resolves ACTION_IMAGE_CAPTURE.
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (imageIntent.resolveActivity(pm) == null){
            flag = true;
        }else{
            flag = false;
        }
        return flag;
    }

    /**
     * 判断是否缺少蓝牙功能 或者 蓝牙名字为空，则返回
     */
    public static Boolean isNotBlueTooth(){
        // Returns true when there is no adapter or the adapter name is empty. An exception, such
        // as a missing Bluetooth permission, gives false.
        String blueName = "";
        try {
            //蓝牙检测(此方法需android.permission.BLUETOOTH权限)
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if(adapter == null){
                blueName = "None";
                return true;
            }
            blueName = adapter.getName();
            if (TextUtils.isEmpty(blueName)){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Returns true, so both network methods treat every mobile connection without a proxy as fast.
     */
    private static boolean isFastMobileNetwork(Context context) {
        return true;
    }
}
