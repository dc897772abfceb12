package com.valrovan.sdk.vo;

import com.google.gson.JsonObject;

/**
 * The pay params that ThridPartyPlatform.orderAndPay builds from an order. No platform reads any
 * of them, so the order is not copied here.
 */
public class ValroVanPayParams {
    public ValroVanPayParams(JsonObject order) {
    }
}
