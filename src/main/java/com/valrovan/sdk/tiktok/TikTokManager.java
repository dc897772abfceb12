/*
 * Wraps the TikTok Business SDK behind a lazily created singleton that forwards game and purchase
 * events. init reads two app ids and a debug flag from ConfigWrapper and sets mIsSupport, which
 * every tracking method checks first. Until init succeeds in finding both ids, each tracking call
 * returns without doing anything. Every SDK call is wrapped in a try block that prints the
 * exception and returns, so tracking failures never reach the caller.
 */
package com.valrovan.sdk.tiktok;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;
import com.tiktok.appevents.contents.TTCheckoutEvent;
import com.tiktok.appevents.contents.TTContentsEvent;
import com.tiktok.appevents.contents.TTContentsEventConstants;
import com.tiktok.appevents.contents.TTPurchaseEvent;

public class TikTokManager {
    private static final String TAG = "TikTokManager";
    /**
     * volatile is required for the double-checked locking in getInstance, so that other threads
     * never see a partly constructed instance.
     */
    private volatile static TikTokManager INSTANCE = null;
    // 是否支持
    private boolean mIsSupport;

    // 配置项键名
    private static final String TIKTOK_APPID = "tiktok_appId";
    private static final String TIKTOK_TTAPPID = "tiktok_ttAppId";
    private static final String TIKTOK_DEBUG = "tiktok_debug";

    /**
     * trackEvent maps each constant one-to-one to the TikTok EventName of the same name.
     */
    public enum Event {
        // 教程完成（新手指引完成）
        COMPLETE_TUTORIAL,
        // 注册账号
        REGISTRATION,
        // 登陆
        LOGIN,
        // 达到特定等级
        ACHIEVE_LEVEL,
        // 创建角色
        CREATE_ROLE,
        // 成就完成
        UNLOCK_ACHIEVEMENT
    }

    /**
     * Only these two currencies are mapped to TikTok currency constants in purchaseEvent and
     * checkoutEventValue.
     */
    public enum Currency {
        // 人民币
        CNY,
        // 美元
        USD
    }

    /**
     * 获取单例
     *
     * @return TikTokManager 的实例
     */
    public static TikTokManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating an instance.
        if (INSTANCE == null) {
            synchronized (TikTokManager.class) {
                if (INSTANCE == null) {
                    TikTokManager tiktokManager = new TikTokManager();
                    INSTANCE = tiktokManager;
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 构造函数
     */
    private TikTokManager() {

    }

    public void init(Context context) {
        String appId = ConfigWrapper.getInstance().get(TIKTOK_APPID, "");
        String ttAppId = ConfigWrapper.getInstance().get(TIKTOK_TTAPPID, "");
        // Debug mode is on only when the value equals "true" ignoring case, so "TRUE" enables it
        // and "1" does not.
        boolean debug = "true".equalsIgnoreCase(ConfigWrapper.getInstance().get(TIKTOK_DEBUG, "false"));
        // mIsSupport is set before the try block, so if SDK initialization throws, it stays true
        // and later calls still reach the SDK, each inside its own try.
        mIsSupport = !"".equals(appId) && !"".equals(ttAppId);
        if (!mIsSupport) {
            Log.d(TAG, "mIsSupport == false");
            return;
        }
        try {
            Log.d(TAG, "init");
            TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(context.getApplicationContext())
                    .setAppId(appId)
                    .setTTAppId(ttAppId)
                    .enableAutoIapTrack()
                    ;
            // The debug settings are applied to the config before it is passed to initializeSdk.
            if (debug) {
                Log.d(TAG, "is debug");
                ttConfig.openDebugMode();
                ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.INFO);
            }
            TikTokBusinessSdk.initializeSdk(ttConfig);
            // Tracking is started only after the SDK has been initialized with the config.
            TikTokBusinessSdk.startTrack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void customEvent(String event,String params){
        if (!mIsSupport) {
            return;
        }
        try {
            TTBaseEvent baseEvent;
            // A non-empty params is passed as the builder's second argument. Null or empty params
            // builds the event from its name alone.
            if (!TextUtils.isEmpty(params)) {
                baseEvent = TTBaseEvent.newBuilder(event, params).build();
            }else {
                baseEvent = TTBaseEvent.newBuilder(event).build();
            }
            TikTokBusinessSdk.trackTTEvent(baseEvent);
            Log.d(TAG, "customEvent:" + event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件统计
     */
    public void trackEvent(Event event, String params) {
        if (!mIsSupport) {
            return;
        }
        try {
            // params is ignored here. The default branch does nothing, and the "trackEvent" log
            // line is written whatever the event is.
            switch (event) {
                case LOGIN:
                    TikTokBusinessSdk.trackTTEvent(EventName.LOGIN);
                    break;
                case REGISTRATION:
                    TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION);
                    break;
                case COMPLETE_TUTORIAL:
                    TikTokBusinessSdk.trackTTEvent(EventName.COMPLETE_TUTORIAL);
                    break;
                case ACHIEVE_LEVEL:
                    TikTokBusinessSdk.trackTTEvent(EventName.ACHIEVE_LEVEL);
                    break;
                case CREATE_ROLE:
                    TikTokBusinessSdk.trackTTEvent(EventName.CREATE_ROLE);
                    break;
                case UNLOCK_ACHIEVEMENT:
                    TikTokBusinessSdk.trackTTEvent(EventName.UNLOCK_ACHIEVEMENT);
                    break;
                default:
            }
            Log.d(TAG, "trackEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 内购情况收集
     * @param currency 币种
     * @param price 内购金额
     */
    public void purchaseEvent(Currency currency, double price) {
        if (!mIsSupport) {
            return;
        }
        try {
            TTContentsEvent.Builder builder = TTPurchaseEvent.newBuilder();
            // A null currency leaves the currency unset, but the value is still sent. For example,
            // purchaseEvent(USD, 6.99) sends a purchase event with currency USD and value 6.99.
            if (currency == Currency.CNY) {
                builder.setCurrency(TTContentsEventConstants.Currency.CNY);
            } else if (currency == Currency.USD) {
                builder.setCurrency(TTContentsEventConstants.Currency.USD);
            }
            builder.setValue(price);
            TikTokBusinessSdk.trackTTEvent(builder.build());
            Log.d(TAG, "purchaseEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击购买按钮
     */
    public void checkoutEvent() {
        if (!mIsSupport) {
            return;
        }
        try {
            // Sends a checkout event with no currency or value; checkoutEventValue is the variant
            // that carries an amount.
            TTBaseEvent checkoutEvent = TTCheckoutEvent.newBuilder().build();
            TikTokBusinessSdk.trackTTEvent(checkoutEvent);
            Log.d(TAG, "checkoutEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as purchaseEvent, including the currency mapping and the null case, but
     * builds a checkout event instead of a purchase event.
     */
    public void checkoutEventValue(Currency currency, double price) {
        if (!mIsSupport) {
            return;
        }
        try {
            TTContentsEvent.Builder builder = TTCheckoutEvent.newBuilder();
            if (currency == Currency.CNY) {
                builder.setCurrency(TTContentsEventConstants.Currency.CNY);
            } else if (currency == Currency.USD) {
                builder.setCurrency(TTContentsEventConstants.Currency.USD);
            }
            builder.setValue(price);
            TikTokBusinessSdk.trackTTEvent(builder.build());
            Log.d(TAG, "checkoutEventValue");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
