/*
 * Serves as the process Application and fans each lifecycle callback out to delegate Applications
 * built by reflection from manifest meta-data. There can be at most one each for the game, SDK and
 * official keys, plus any number from a comma-separated assist list. attachBaseContext installs
 * MultiDex, initialises shared config and tracing, creates the delegates, then attaches each to
 * the same base context. onCreate, onTerminate, onConfigurationChanged and onLowMemory call super
 * first, then the delegates in a fixed order: game, SDK, official, then assist apps in listed
 * order.
 */
package com.valrovan.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.logic.TraceCheckManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompatApplication extends Application{
	private static final String TAG = "ln-CompatApplication";

    private static final String META_GAMEAPP = "LN_GAME_APPLICATION";
    private static final String META_SDKAPP = "LN_SDK_APPLICATION";
    private static final String META_OFFICIALAPP = "LN_OFFICIAL_APPLICATION";
    private static final String META_ASSISTAPP = "LN_ASSIST_APPLICATION";
    
    /**
     * Each delegate field stays null when its key is missing or its class fails to load; every
     * callback skips null delegates.
     */
    private Application gameApp = null;
    private Application sdkApp = null;
    private Application officialApp = null;
    /**
     * Holds only the assist entries that loaded, so it may be shorter than the list of names;
     * order follows the meta-data string.
     */
    private List<Application> assistApps = new ArrayList<Application>();


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before setReferApplication so that classes named in meta-data can be found in
		// secondary dex files when Class.forName looks them up.
		MultiDex.install(this );
		ConfigWrapper.getInstance().init(base);
		TraceCheckManager.init(base);
		// 设置引用的应用
        setReferApplication();

		// Delegates exist only after setReferApplication, so attaching has to come after it.
		if (gameApp != null) {
	        invokeAttachBaseContext(gameApp, base);
	    }
	    if (sdkApp != null) {
	        invokeAttachBaseContext(sdkApp, base);
	    }
	    if (officialApp != null) {
	    	invokeAttachBaseContext(officialApp, base);
	    }
	    for (Application assist : assistApps) {
	    	invokeAttachBaseContext(assist, base);
	    }
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// LeakCanary, when present, is installed before any delegate's onCreate runs.
		installLeakCanary();

		LNDeviceInfoSDK.setLogOn(true);
        LNDeviceInfoSDK.onApplicationCreate(this);
	    if (gameApp != null) {
	        invokeOnCreate(gameApp);
	    }
	    if (sdkApp != null) {
	        invokeOnCreate(sdkApp);
	    }
	    if (officialApp != null) {
	    	invokeOnCreate(officialApp);
	    }
	    for (Application assist : assistApps) {
	    	invokeOnCreate(assist);
	    }
	}

	@Override
	public void onTerminate() {
	    super.onTerminate();
	    if (gameApp != null) {
	        invokeOnTerminate(gameApp);
	    }
	    if (sdkApp != null) {
	        invokeOnTerminate(sdkApp);
	    }
	    if (officialApp != null) {
	    	invokeOnTerminate(officialApp);
	    }
	    for (Application assist : assistApps) {
	    	invokeOnTerminate(assist);
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (gameApp != null) {
	        invokeOnConfigurationChanged(gameApp, newConfig);
	    }
	    if (sdkApp != null) {
	        invokeOnConfigurationChanged(sdkApp, newConfig);
	    }
	    if (officialApp != null) {
	    	invokeOnConfigurationChanged(officialApp, newConfig);
	    }
	    for (Application assist : assistApps) {
	    	invokeOnConfigurationChanged(assist, newConfig);
	    }
	}

	@Override
	public void onLowMemory() {
	    super.onLowMemory();

	    if (gameApp != null) {
	        invokeOnLowMemory(gameApp);
	    }
	    if (sdkApp != null) {
	        invokeOnLowMemory(sdkApp);
	    }
	    if (officialApp != null) {
	    	invokeOnLowMemory(officialApp);
	    }
	    for (Application assist : assistApps) {
	    	invokeOnLowMemory(assist);
	    }
	}

	 /**返回一个复制自父类主题的新主题*/
    @Override
    public Resources.Theme getTheme() {
        // Each call builds a new Theme copied from the inherited one, so a caller that changes it
        // leaves the Application's own theme untouched.
        Resources.Theme theme = getResources().newTheme();
        theme.setTo(super.getTheme());
        return theme;
    }

	/**
     * 获取引用的应用
     */
    private void setReferApplication(){
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle == null) {
                Log.i(TAG, "No meta data");
                return;
            }

            if (bundle.containsKey(META_GAMEAPP)) {
            	// Each key has its own try, so one bad class name doesn't stop the other delegates
            	// from loading.
            	try {
            		Class<?> clz = Class.forName(bundle.getString(META_GAMEAPP));
            		gameApp = (Application) clz.newInstance();
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            }

            if (bundle.containsKey(META_SDKAPP)) {
            	try {
            		Class<?> clz = Class.forName(bundle.getString(META_SDKAPP));
            		sdkApp = (Application) clz.newInstance();
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            }

            if (bundle.containsKey(META_OFFICIALAPP)) {
            	try {
            		Class<?> clz = Class.forName(bundle.getString(META_OFFICIALAPP));
            		officialApp = (Application) clz.newInstance();
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            }

            if (bundle.containsKey(META_ASSISTAPP)) {
            	// For example, "a.B, c.D" splits into "a.B" and " c.D", and trim turns the second
            	// into "c.D". A failing entry is skipped and the loop continues.
            	String[] assistStr = bundle.getString(META_ASSISTAPP).split(",");
            	for (String app : assistStr) {
            		try {
            			Class<?> clz = Class.forName(app.trim());
            			Application application = (Application) clz.newInstance();
            			assistApps.add(application);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            }
            
            // Logs the resolved simple names as one JSON line, with "null" for each missing
            // delegate.
            JSONObject logObj = new JSONObject();
            logObj.put("gameApp", gameApp == null ? "null" : gameApp.getClass().getSimpleName());
            logObj.put("sdkApp", sdkApp == null ? "null" : sdkApp.getClass().getSimpleName());
            logObj.put("officialApp", officialApp == null ? "null" : officialApp.getClass().getSimpleName());
            // Each name gets a leading comma and substring(1) removes the first one, so ",A,B"
            // becomes "A,B"; an empty list gives "".
            StringBuffer logs = new StringBuffer();
            for (Application app : assistApps) {
            	logs.append(",").append(app.getClass().getSimpleName());
            }
            logObj.put("assistApps", logs.length() == 0 ? "" : logs.substring(1));
            Log.i(TAG, "Application=" + logObj.toString());

        }catch(Exception e){
			e.printStackTrace();
        }
    }

    private void invokeAttachBaseContext(Application app, Context base) {
        try {
            // ContextWrapper.attachBaseContext is protected, so it is looked up on that class and
            // made accessible to invoke on the delegate.
            Method mth = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            mth.setAccessible(true);
            mth.invoke(app, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeOnCreate(Application app) {
        app.onCreate();
    }

    private void invokeOnTerminate(Application app) {
        app.onTerminate();
    }

    private void invokeOnConfigurationChanged(Application app, Configuration newConfig) {
        app.onConfigurationChanged(newConfig);
    }

    private void invokeOnLowMemory(Application app) {
        app.onLowMemory();
    }
    
    /**
     * 存在LeakCanary时安装
     */
    private void installLeakCanary() {
    	try {
			// When LeakCanary is absent, the ClassNotFoundException is swallowed and nothing else
			// happens. When present, its static install(Application) is called reflectively, and
			// any failure there is only printed.
			Class<?> cls = Class.forName("com.squareup.leakcanary.LeakCanary");
			if (cls != null) {
				try {
					cls.getDeclaredMethod("install", Application.class).invoke(null, this);
					Log.i(TAG, "LeakCanary installed");
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
		} catch (ClassNotFoundException e) {
		}
    }
    
}
