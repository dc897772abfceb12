package com.valrovan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.FileUtils;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for the SDK's screens. It gives them an untitled fullscreen window and takes resources and
 * locale from ResourcesUtil rather than from the activity itself.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set. Subclasses call
        // super.onCreate first, so this runs before their setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainHandler = new Handler(Looper.getMainLooper());
        // Only the first BaseActivity created becomes the SDK's init context. Later activities
        // leave it as it is.
        if (null == FusionSdkContext.initContext){
            FusionSdkContext.initContext = this;
        }
        ResourcesUtil.get().setupLocale(this);
        if (LogUtil.Data.DEBUG) {
            Map<String, String> map = new HashMap<>();
            Intent intent = getIntent();
            // These early returns end onCreate itself. They are harmless only because the extras
            // dump is the last step.
            if (null == intent) return;
            Bundle data = intent.getExtras();
            if (null == data) return;
            for (String key : data.keySet()) {
                Object o = data.get(key);
                // Extras that are null are logged as an empty string.
                map.put(key, null != o ? o.toString() : "");
            }
            LogUtil.Data.iMap(getClass().getSimpleName(), "Extras", map);
        }
    }

    /**
     * Reassigned on every onCreate and null until the first BaseActivity is created.
     */
    public static Handler mainHandler;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ResourcesUtil.get().setupLocale(this);
    }

    @Override
    public Resources getResources() {
        return ResourcesUtil.get().getResources();
    }

    /**
     * Bypasses the getResources override to reach the activity's own resources.
     */
    public Resources getOriginResources() {
        return super.getResources();
    }

    /**
     * Assets still come from the activity's own resources, not from ResourcesUtil.
     */
    @Override
    public AssetManager getAssets() {
        return super.getResources().getAssets();
    }

    /**
     * Parent directories are made first. Nothing is written when the view yields no drawing cache.
     */
    protected static void systemScreenshot(File file, View view) {
        FileUtils.makeDirs(file.getAbsolutePath());
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bm = view.getDrawingCache();
        if (bm != null) {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected int id(String str) {
        return ResourcesUtil.get().getId(str);
    }

    protected String string(String str) {
        // ResourcesUtil gives a resource id. getString then resolves it through the overridden
        // getResources.
        return getString(ResourcesUtil.get().getString(str));
    }

    protected int layout(String str) {
        return ResourcesUtil.get().getLayout(str);
    }

    protected int style(String str) {
        return ResourcesUtil.get().getStyle(str);
    }

    protected int anim(String str) {
        return ResourcesUtil.get().getAnim(str);
    }

    public Context getContext() {
        return this;
    }
}
