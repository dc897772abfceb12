package com.valrovan.sdk.agent;

import com.valrovan.sdk.open.CallbackHandler;

import org.json.JSONObject;

/**
 * Holds the game's listeners, as CallbackHandler sets them, and calls them.
 */
public class CallbackAgent {
    private static CallbackHandler.OnUserListener sUserListener;
    private static CallbackHandler.ValroVanCompatListener sCompatListener;

    public static void setOnUserListener(CallbackHandler.OnUserListener listener) {
        sUserListener = listener;
    }

    public static void setCompatListener(CallbackHandler.ValroVanCompatListener listener) {
        sCompatListener = listener;
    }

    public static void onLoginSuccess(String account, String unionUid, String loginToken) {
        if (sUserListener != null) {
            sUserListener.onLoginSuccess(account, unionUid, loginToken);
        }
    }

    public static void onLoginFailure(int code, String message) {
        if (sUserListener != null) {
            sUserListener.onLoginFailure(code, message);
        }
    }

    public static void onLogoutSuccess() {
        if (sUserListener != null) {
            sUserListener.onLogout();
        }
    }

    /**
     * Hands the game one string, "key/code/message/params" (params as JSON text, "{}" when none),
     * and returns what the game's listener returns; null without a listener.
     */
    public static Object compatCallback(String key, String code, String message, JSONObject param) {
        if (sCompatListener == null) {
            return null;
        }
        return sCompatListener.callback(key + "/" + code + "/" + message + "/" + (param == null ? "{}" : param.toString()));
    }
}
