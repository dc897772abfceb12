package com.valrovan.sdk.dto;

import com.google.gson.JsonObject;

/**
 * The order as the server made it: check_pay, order_id, gold, ext, config and the pay keys.
 */
public class OrderResponse extends BaseResponse {
    private JsonObject data;

    public JsonObject getData() { return data; }
}
