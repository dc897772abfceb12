// Stands in for AIHelp's AIHelpSupport: customer support is not rebuilt; each call is logged, and init, login and the unread count answer through the registered listeners (no agent here, so no unread messages).
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import java.util.EnumMap;
import java.util.Map;

public final class AIHelpSupport {
    private static final String TAG = "AIHelpSupport";
    private static final Map<EventType, AsyncEventListener> sListeners = new EnumMap<>(EventType.class);

    public static void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        sListeners.put(type, listener);
    }

    public static void initialize(Context context, String domain, String appId, String language) {
        boolean ok = !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(appId);
        Log.i(TAG, "initialize " + appId + "@" + domain + " in " + language);
        // Any non-empty domain and appId count as success here, with no server check, whereas
        // AIHelp's initialization checks the app with its server and can report isSuccess false.
        send(EventType.INITIALIZATION, "{\"isSuccess\":" + ok + ",\"message\":\"" + (ok ? "initialized" : "domain or appId is empty") + "\"}");
    }

    public static void login(LoginConfig config) {
        Log.i(TAG, "login " + config);
        send(EventType.USER_LOGIN, "{\"code\":1,\"message\":\"logged in\"}");
    }

    public static void logout() {
        Log.i(TAG, "logout");
    }

    public static void fetchUnreadMessageCount() {
        send(EventType.MESSAGE_ARRIVAL, "{\"msgCount\":0}");
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        Log.i(TAG, "push token set for " + platform);
    }

    public static void show(ApiConfig config) {
        Log.i(TAG, "support shown: " + config);
    }

    public static void updateSDKLanguage(String language) {
        Log.i(TAG, "language " + language);
    }

    private static void send(EventType type, String json) {
        final AsyncEventListener listener = sListeners.get(type);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAsyncEventReceived(json, null));
        }
    }
}
