package com.valrovan.official.common;

import android.content.Context;

import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.InitialResult;
import com.valrovan.official.vo.UserBean;

/**
 * The account layer's shared state: init settings, the init reply, the logged-in user and the
 * flags the fusion layer reads.
 */
public class ValroVanContext {
    public static Context context;
    public static Context applicationContext;
    public static AppInfo appInfo;
    public static String host;
    public static String language;
    public static String source_language;
    public static String clound_game;
    public static InitialResult initResultBean;
    public static UserBean currentUser;
    public static boolean isLogin;
    public static String is_mail;
    public static String floatUrl;
    public static String isFullOpen;
    public static String is_bind_email;
    public static String is_show_yf;

    public static boolean isInitSucc() {
        return initResultBean != null;
    }
}
