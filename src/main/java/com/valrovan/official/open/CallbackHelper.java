/*
 * Keeps one static user listener and one static charge listener. Each setter replaces the earlier
 * listener, and passing null clears it. Each forwarding method checks for null, so a result
 * reported before a listener is set is dropped, not queued.
 */
package com.valrovan.official.open;

import com.valrovan.official.util.LogUtil;
import com.valrovan.official.vo.PayResult;

import org.json.JSONObject;

/**
 * The account layer's callbacks. The user and charge listeners are kept here; the on... calls hand
 * each result to the listener that is set, if any.
 */
public class CallbackHelper {
    private static final String TAG = "CallbackHelper";

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnUserListener {
        void onLogout();

        void onLoginSuccess(String account, String unionUid, String loginToken);

        void onLoginFailure(int code, String message);
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int code, String message);
    }

    /**
     * These are static, so a listener stays in place after its caller is gone, until it is
     * replaced or cleared.
     */
    private static OnUserListener sUserListener;
    private static OnChargeListener sChargeListener;

    /**
     * Replaces any earlier listener; null stops the user callbacks.
     */
    public static void setOnUserListener(OnUserListener listener) {
        sUserListener = listener;
    }

    public static void setOnChargeListener(OnChargeListener listener) {
        sChargeListener = listener;
    }

    /**
     * The listener runs on the caller's thread; nothing here switches to the main thread.
     */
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
     * A new account. The fusion login reports registrations to the game's trackers, so this only
     * logs it.
     */
    public static void onRegisterSuccess(String account, JSONObject extra) {
        LogUtil.Info.i(TAG, "onRegisterSuccess " + account + " " + extra);
    }

    /**
     * Without a charge listener, a success or failure report is lost.
     */
    public static void onChargeSuccess(PayResult payResult) {
        if (sChargeListener != null) {
            sChargeListener.onSuccess(payResult);
        }
    }

    public static void onChargeFailure(int code, String message) {
        if (sChargeListener != null) {
            sChargeListener.onFailure(code, message);
        }
    }
}
