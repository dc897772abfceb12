package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.logic.TraceCheckManager;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.view.FullScreenVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Launch screen. It shows the protocol, then an image or video splash, then starts the game
 * activity named in meta-data. It extends Activity directly, so resources are the app's own.
 */
public class SplashActivity extends Activity {
    private static final String KEY_SPLASH_IMAGE_NAME = "splash.png";
    private static final String KEY_SPLASH_VIDEO_NAME = "ln_fusion_splash_video";
    private static final String META_KEY = "mainActivity";
    private static final String TAG = "SplashActivity";
    /**
     * 闪屏显示类别
     */
    public enum ShowType {
        IMG,
        VIDEO
    }

    private ImageView mSplashImg;
    private FullScreenVideoView mVideoView;
    private String value;
    private int mTargetSdkVersion = Build.VERSION_CODES.M;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A launcher intent arriving when this is not the task root finishes the duplicate so the
        // existing task carries on. finish() does not return early, so the rest of onCreate still
        // runs.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
        // Layout and view ids are looked up by name at runtime.
        setContentView(getResources().getIdentifier("ln_fusion_splash_activity", "layout", this.getPackageName()));
        //加载配置文件
        ResourcesUtil.get(this);
        mSplashImg = (ImageView) findViewById(getResources().getIdentifier("ln_fusion_splash_img", "id", this.getPackageName()));
        mVideoView = (FullScreenVideoView) findViewById(getResources().getIdentifier("ln_fusion_splash_video", "id", this.getPackageName()));
        //初始化 配置类，存储启动页参数
        ConfigWrapper.getInstance().init(this);
        LNDeviceInfoSDK.setLogOn(true);
        LNDeviceInfoSDK.onActivityCreate(this);

        TraceCheckManager.init(this);

        showProtocol();

    }

    private void showProtocol() {

        // Both files load into one Properties object, and keys in ln_version.properties override
        // the same keys from channel.properties. If channel.properties fails to open, the second
        // file is not read and every value falls back to its default; the channel default is
        // "google".
        Properties properties = new Properties();
        try {
            InputStream is = getAssets().open("channel.properties");
            properties.load(is);
            is.close();
            InputStream versionStream = getAssets().open("ln_version.properties");
            properties.load(versionStream);
            versionStream.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        FusionSdkContext.fusionAppId = properties.getProperty("ln_fusion_appid", "");
        FusionSdkContext.fusionVer =  properties.getProperty("ln_fusion_ver", "");
        FusionSdkContext.fusionAdVer = properties.getProperty("ln_fusion_ad_ver", "");
        FusionSdkContext.gameId = properties.getProperty("game_id", "");
        FusionSdkContext.channel = properties.getProperty("ln_channel", "google");
        FusionSdkContext.serverId = properties.getProperty("serverId", "");
        // Declining finishes and ends the process with System.exit(0). Agreeing starts the splash.
        ProtocolManager.getInstance().showProtocol(this, FusionSdkContext.fusionAppId, FusionSdkContext.fusionVer,  new ProtocolManager.OnCloseListener() {
            @Override
            public void onClose() {
                SplashActivity.this.finish();
                System.exit(0);
            }

            @Override
            public void onAgree() {
                // A raw resource named ln_fusion_splash_video selects the video splash. Otherwise
                // splash.png from assets is used.
                if (ShowType.VIDEO == getShowType()) {
                    Log.e(TAG, "视频闪屏");
                    mSplashImg.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    showSplashWithVideo();
                } else {
                    Log.e(TAG, "图片闪屏");
                    mSplashImg.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.GONE);
                    showSplashWithImage();
                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 默认空实现
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.start();
        }
    }

    /**
     * The game class comes from this activity's "mainActivity" meta-data, and the launch extras
     * are forwarded to it. Missing meta-data or an unknown class ends in a toast, and the splash
     * stays open.
     */
    public void jumpToGame() {
        try {
            String mainActivity = getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA).metaData.getString(META_KEY);

            Intent intentBefore = getIntent();
            Intent intent = new Intent();
            Bundle bundle = intentBefore.getExtras();
            Log.d(TAG, "intent:" + intentBefore + ",bundle:" + bundle);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            Class<?> cls = Class.forName(mainActivity);
            intent.setClass(this, cls);
            // Once finish() has run, isFinishing() is true, so a later call starts nothing.
            if (!isFinishing()) {
                this.startActivity(intent);
                this.finish();
            }
        } catch (Exception e) {
            Toast.makeText(this, "No entry for game", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * 显示图片闪屏
     */
    private void showSplashWithImage() {
        // The image is shown for 2000 ms before the jump. A missing or unreadable image jumps at
        // once and skips the report. A failed report does not stop the jump.
        try {
            InputStream is = getAssets().open(KEY_SPLASH_IMAGE_NAME);
            Bitmap bm = BitmapFactory.decodeStream(is);

            mSplashImg.setImageBitmap(bm);
            try {
                Log.e(TAG, "获取到闪屏，进行上报");
                AssistSdkManager.getInstance(this).reportMethod(this, "splash_screen", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            is.close();
            delayJump(2000);
        } catch (Exception e) {
            Log.e(TAG, "没获取到闪屏，不进行上报");
            e.printStackTrace();
            jumpToGame();
        }
    }

    /**
     * The task runs once, after delayTime ms, on the Timer's own daemon thread, which hands the
     * jump to the UI thread.
     */
    public void delayJump(long delayTime) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> jumpToGame());
            }
        };

        Timer timer = new Timer(true);
        timer.schedule(task, delayTime);
    }

    private ShowType getShowType() {
        if (getVideoUriFromRaw(KEY_SPLASH_VIDEO_NAME) != null) {
            return ShowType.VIDEO;
        }

        return ShowType.IMG;
    }

    /**
     * 显示视频闪屏
     */
    public void showSplashWithVideo() {
        Uri videoUri = getVideoUriFromRaw(KEY_SPLASH_VIDEO_NAME);
        Log.e(TAG, "videoUri:" + videoUri);
        if (videoUri != null) {
            mVideoView.setVideoURI(videoUri);
            mVideoView.start();
            try {
                Log.e(TAG, "获取到视频闪屏，进行上报");
                AssistSdkManager.getInstance(this).reportMethod(this, "splash_screen", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The game starts only when playback completes.
            mVideoView.setOnCompletionListener(mediaPlayer -> {// 视屏展示结束，跳转游戏页面
                Log.e(TAG, "视频展示完毕，跳转游戏页面");
                jumpToGame();
            });
        } else {
            jumpToGame();
        }
    }

    private Uri getVideoUriFromRaw(String videoName) {
        int id = getResources().getIdentifier(videoName, "raw", this.getPackageName());
        if (id != 0) {
            String path = "android.resource://" + this.getPackageName() + "/" + id;
            return Uri.parse(path);
        }

        return null;

    }
}
