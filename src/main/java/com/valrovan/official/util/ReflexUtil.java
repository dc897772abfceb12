/*
 * Forwards report calls to com.valrovan.sdk.logic.AssistSdkManager by reflection, so that class
 * only needs to be present at run time. A process-wide instance holds the most recent Activity it
 * was given. reportMethod calls the class's static getInstance(Context) with that Activity, then
 * calls reportMethod(Activity, String, String) on the returned object. Any failure, such as a
 * missing class or method or an invocation error, is printed and ignored.
 */
package com.valrovan.official.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class ReflexUtil {

    /**
     * 当前类的实例
     */
    private static ReflexUtil sInstance = null;

    private static final String TAG = "AssistSdkManager";

    private static final String ASSIST_PACKAGE = "com.valrovan.sdk.logic.AssistSdkManager";

    private Activity activity;

    /**
     * The context must be an Activity; otherwise this cast throws ClassCastException.
     */
    public ReflexUtil(Context context) {
        this.activity = (Activity) context;
    }


    /**
     * The first call's context must be an Activity because the constructor casts it. A later
     * non-Activity context leaves the held Activity unchanged.
     */
    public static ReflexUtil getInstance(Context context) {
        if (sInstance == null) {
            // The first context creates the instance; an Activity passed later replaces the kept one.
            sInstance = new ReflexUtil(context);
        } else if (context instanceof Activity) {
            sInstance.activity = (Activity) context;
        }
        return sInstance;
    }


    public  void  reportMethod(String methodName,String parms){
        try {
            Class<?> clazz = Class.forName(ASSIST_PACKAGE);
            Log.e(TAG,"reportMethod-"+clazz.getSimpleName());
            Method getInstance = clazz.getMethod("getInstance",Context.class);
            // getInstance is static, so the receiver argument to invoke is ignored.
            Object object = getInstance.invoke(clazz,activity);
            Method reportMethod = clazz.getMethod("reportMethod",Activity.class,String.class,String.class);
            reportMethod.setAccessible(true);
            if (reportMethod!=null){
                reportMethod.invoke(object,activity,methodName,parms);
                Log.e(TAG,"reportMethod-"+reportMethod.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


}
