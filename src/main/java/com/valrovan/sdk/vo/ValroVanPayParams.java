package com.valrovan.sdk.vo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.valrovan.sdk.common.ThridPartyPlatform.*;

/**
 * An order as the server and the game's charge call give it, read from the order JSON under the
 * keys ThridPartyPlatform names. A missing key reads as "".
 */
public class ValroVanPayParams {
    public final String orderName;
    public final String orderId;
    public final String gold;
    public final String unit;
    public final String ratio;
    public final String notifyUrl;
    public final String cpOrderId;
    public final String cpGoodName;
    public final String cpAmount;
    public final String cpExt;
    public final String cpRoleLevel;
    public final String cpRoleName;
    public final String cpServerNo;
    public final String cpNotifyUrl;
    public final String token;
    public final String cpIsFixed;
    /** The JSON text of the order's config object, such as {"sku":"..."}. */
    public final String config;
    public final String ext;
    public final String payNotice;
    public final String uid;
    public final String account;

    public ValroVanPayParams(JsonObject order) {
        orderName = get(order, ORDER_NAME);
        orderId = get(order, ORDER_ID);
        gold = get(order, GOLD);
        unit = get(order, UNIT);
        ratio = get(order, RATIO);
        notifyUrl = get(order, NOTIFY_URL);
        cpOrderId = get(order, CP_ORDER_ID);
        cpGoodName = get(order, CP_GOOD_NAME);
        cpAmount = get(order, CP_AMOUNT);
        cpExt = get(order, CP_EXT);
        cpRoleLevel = get(order, CP_ROLE_LEVEL);
        cpRoleName = get(order, CP_ROLE_NAME);
        cpServerNo = get(order, CP_SERVER_NO);
        cpNotifyUrl = get(order, CP_NOTIFY_URL);
        token = get(order, TOKEN);
        cpIsFixed = get(order, CP_IS_FIXED);
        config = get(order, CONFIG);
        ext = get(order, EXT);
        payNotice = get(order, PAY_NOTICE);
        uid = get(order, UID);
        account = get(order, ACCOUNT);
    }

    private static String get(JsonObject order, String key) {
        JsonElement value = order.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
