/*
 * Maps login-method keys to a Spec holding an icon resource name and a LoginMainPresenter login
 * type, in a static map filled with five entries when the class loads. Keys are trimmed and
 * lower-cased on both register and lookup, so " Google " finds the google entry. A null or unknown
 * key yields null, an empty icon name or -1, depending on the lookup; register adds or overwrites
 * an entry.
 */
package com.valrovan.official.logic;

import com.valrovan.official.contract.impl.LoginMainPresenter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 社交登录配置注册表
 * 统一管理：key -> icon资源名 + loginType
 */
public class SocialLoginRegistry {

    // 登录方式 key（小写）
    public static final String KEY_GOOGLE   = "google";
    public static final String KEY_FACEBOOK = "facebook";
    public static final String KEY_KAKAO    = "kakao";
    public static final String KEY_NAVER    = "naver";
    public static final String KEY_GUEST    = "guest";
    /**
     * Not put into the static block, so get returns null for this key unless register adds it.
     */
    public static final String KEY_OFFICIAL   = "valrovan"; // 官方登录

    /**
     * Immutable pair of an icon resource name and a login type.
     */
    public static class Spec {
        public final String iconName;
        public final int loginType;

        public Spec(String iconName, int loginType) {
            this.iconName = iconName;
            this.loginType = loginType;
        }
    }

    /**
     * The constant keys are already lower-case, so they match what normalize produces.
     */
    private static final Map<String, Spec> REGISTRY = new HashMap<>();

    static {
        REGISTRY.put(KEY_GOOGLE,   new Spec("ln_ovs_icon_other_login_items_google", LoginMainPresenter.LOGIN_TYPE_GOOGLE));
        REGISTRY.put(KEY_FACEBOOK, new Spec("ln_ovs_icon_other_login_items_facebook", LoginMainPresenter.LOGIN_TYPE_FACEBOOK));
        REGISTRY.put(KEY_KAKAO,    new Spec("ln_ovs_icon_other_login_items_kakao", LoginMainPresenter.LOGIN_TYPE_KAKAO));
        REGISTRY.put(KEY_NAVER,    new Spec("ln_ovs_icon_other_login_items_naver", LoginMainPresenter.LOGIN_TYPE_NAVER));
        // The guest key maps to the quick official login type.
        REGISTRY.put(KEY_GUEST,    new Spec("ln_ovs_icon_other_login_items_guest", LoginMainPresenter.LOGIN_TYPE_OFFICIAL_QUICK));
    }

    /**
     * 注册/覆盖一个社交配置
     */
    public static void register(String key, String iconName, int loginType) {
        // A null key or icon name is ignored silently; an existing key has its Spec replaced.
        if (key == null || iconName == null) return;
        REGISTRY.put(normalize(key), new Spec(iconName, loginType));
    }

    public static Spec get(String key) {
        if (key == null) return null;
        return REGISTRY.get(normalize(key));
    }

    public static String getIconOrDefault(String key) {
        Spec s = get(key);
        // A null or unknown key yields an empty icon name rather than null.
        return s != null ? s.iconName : "";
    }

    public static int getLoginTypeOrDefault(String key) {
        Spec s = get(key);
        // -1 for a null or unknown key.
        return s != null ? s.loginType : -1;
    }

    private static String normalize(String key) {
        // Locale.ROOT keeps lower-casing independent of the device locale.
        return key.trim().toLowerCase(Locale.ROOT);
    }
}
