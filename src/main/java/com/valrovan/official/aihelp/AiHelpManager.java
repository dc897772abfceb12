package com.valrovan.official.aihelp;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapper around AIHelpSupport. Every public method except init returns silently until
 * init has run AIHelpSupport.initialize without an exception.
 */
public class AiHelpManager {
    private static final String TAG = "AiHelpManager";
    private static AiHelpManager INSTANCE;
    /**
     * Handler() binds to the Looper of the thread that first calls getInstance. That thread must
     * have a Looper, or construction throws.
     */
    private final Handler mHandler = new Handler();
    private String mPushToken;
    private boolean mTokenIsPushed;
    private AIHelpConfig mAIHelpConfig;
    private boolean mIsInit;
    private AiHelpCallback mAiHelpCallback;
    /**
     * Polls the unread count every 300000 ms (5 minutes). It reposts itself even while mIsInit is
     * false, so once posted the chain runs until stopFetchingUnreadMessages removes it.
     */
    private final Runnable mFetchUnreadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsInit) {
                Log.d(TAG, "fetchUnreadMessageCount");
                AIHelpSupport.fetchUnreadMessageCount();
            }
            mHandler.postDelayed(this, 300000);
        }
    };

    public static synchronized AiHelpManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AiHelpManager();
        }

        return INSTANCE;
    }

    private AiHelpManager() {

    }

    /**
     * Any pending copy is removed first so only one polling chain exists. Posting twice would
     * double the polling rate.
     */
    private void startFetchingUnreadMessages() {
        stopFetchingUnreadMessages();

        // 启动新的计时任务
        mHandler.post(mFetchUnreadRunnable);
    }

    private void stopFetchingUnreadMessages() {
        mHandler.removeCallbacks(mFetchUnreadRunnable);
    }

    /**
     * Before init the token is dropped, not stored. After init it is sent at most once. It is only
     * kept in mPushToken when no callback is set or a token was already pushed.
     */
    public void setPushToken(String token) {
        if (!mIsInit) {
            return;
        }
        try {
            if (mAiHelpCallback != null && !mTokenIsPushed) {
                Log.d(TAG, "setPushTokenAndPlatform");
                AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE);
                mTokenIsPushed = true;
            } else {
                //postponed push token
                mPushToken = token;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback and config are stored before validation, then listeners are registered, then the
     * SDK is initialized. A null callback, null config or empty app id returns before initialize,
     * so mIsInit is not set.
     */
    public void init(Context context, AIHelpConfig config, final AiHelpCallback callback) {
        mAiHelpCallback = callback;
        mAIHelpConfig = config;
        if (callback == null) {
            return;
        }

        if (config == null) {
            callback.initResult(false, "AIHelpConfig is null");
            return;
        }

        if (TextUtils.isEmpty(config.getAppId())) {
            mAiHelpCallback.initResult(false, "AppId is null");
            return;
        }

        // Listeners are registered before initialize so the INITIALIZATION listener is already in
        // place when initialization runs.
        AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                Log.d(TAG,"INITIALIZATION.onAsyncEventReceived-jsonData："+jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData); // Parse the original string into a JSONObject instance
                    boolean isSuccess = jsonObject.getBoolean("isSuccess");
                    String message = jsonObject.getString("message");

                    callback.initResult(isSuccess, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.initResult(false, e.getMessage());
                }
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.USER_LOGIN, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                try {
                    Log.d(TAG,"USER_LOGIN.onAsyncEventReceived-jsonData："+jsonData);
                    JSONObject jsonObject = new JSONObject(jsonData); // Parse the original string into a JSONObject instance
                    // Only code 1 counts as a successful login. Any other value is reported as a
                    // failure, with the server message.
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");

                    if (code != 1) {
                        callback.loginResult(false, message);
                    } else {
                        callback.loginResult(true, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.initResult(false, e.getMessage());
                }

            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.MESSAGE_ARRIVAL, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                Log.d(TAG,"MESSAGE_ARRIVAL.onAsyncEventReceived-jsonData："+jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData); // Parse the original string into a JSONObject instance
                    int msgCount = jsonObject.getInt("msgCount");

                    callback.unreadCount(msgCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A payload without an integer msgCount is reported as zero unread messages.
                    callback.unreadCount(0);
                }
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.UNREAD_TASK_COUNT, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                Log.d(TAG,"UNREAD_TASK_COUNT.onAsyncEventReceived-jsonData："+jsonData);
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.URL_CLICK, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                Log.d(TAG,"URL_CLICK.onAsyncEventReceived-jsonData："+jsonData);
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.CONVERSATION_START, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                Log.d(TAG,"CONVERSATION_START.onAsyncEventReceived-jsonData："+jsonData);
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.LOG_UPLOAD, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                Log.d(TAG,"LOG_UPLOAD.onAsyncEventReceived-jsonData："+jsonData);
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.SESSION_OPEN, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                Log.d(TAG,"SESSION_OPEN.onAsyncEventReceived-jsonData："+jsonData);
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.SESSION_CLOSE, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                Log.d(TAG,"SESSION_CLOSE.onAsyncEventReceived-jsonData："+jsonData);
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.ENTERPRISE_AUTH, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment) {
                Log.d(TAG,"ENTERPRISE_AUTH.onAsyncEventReceived-jsonData："+jsonData);
            }
        });
        try {
            Log.d(TAG, "aihelp init");
            AIHelpSupport.initialize(context, config.getAppDomain(), config.getAppId(), config.getLanguage());
            // mIsInit only means initialize did not throw. The real success or failure arrives
            // later through callback.initResult from the INITIALIZATION event.
            mIsInit = true;
        } catch (Exception e) {
            mIsInit = false;
            e.printStackTrace();
        }
        if (!mIsInit) {
            return;
        }
        // A token kept in mPushToken before this call is sent here, once.
        if (!mTokenIsPushed && mPushToken != null) {
            Log.d(TAG, "setPushTokenAndPlatform");
            AIHelpSupport.setPushTokenAndPlatform(mPushToken, PushPlatform.FIREBASE);
            mTokenIsPushed = true;

        }
    }

    /**
     * vipTag is passed as the user tags. Calls made before a successful init are ignored.
     */
    public void login(String id, String displayName, String vipTag) {
        if (!mIsInit) {
            return;
        }
        UserConfig userConfig = new UserConfig.Builder()
                .setUserName(displayName)
                .setUserTags(vipTag)
                .build();

        LoginConfig loginConfig = new LoginConfig.Builder()
                .setUserId(id)
                .setUserConfig(userConfig)
                .build();
        Log.d(TAG, "login:" + id + "," + displayName + "," + vipTag);
        AIHelpSupport.login(loginConfig);
    }

    public void logout() {
        if (!mIsInit) {
            return;
        }
        Log.d(TAG, "logout");

        AIHelpSupport.logout();
    }

    public void destroy() {
        if (!mIsInit) {
            return;
        }
        Log.d(TAG, "destroy");

    }

    /**
     * mAIHelpConfig is non-null here because init stores it before mIsInit can become true. tag
     * becomes the welcome message for the entrance given by getEntryId.
     */
    public void show(String tag) {
        if (!mIsInit) {
            return;
        }
        Log.d(TAG, "show welcomeMsg:" + tag + "," + mAIHelpConfig.getEntryId());
        try {
            AIHelpSupport.show(
                    new ApiConfig.Builder()
                            .setEntranceId(mAIHelpConfig.getEntryId())
                            .setWelcomeMessage(tag)
                            .build()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLanguage(String language) {
        if (!mIsInit) {
            return;
        }
        Log.d(TAG, "setLanguage:" + language);
        AIHelpSupport.updateSDKLanguage(language);
    }

    public interface AiHelpCallback {
        void initResult(boolean success, String msg);

        void loginResult(boolean success, String msg);

        void unreadCount(int count);
    }
}
