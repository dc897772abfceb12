package com.valrovan.sdk.vo;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class ValroVanPayParamsTest {

    @Test
    public void readsTheOrderJson() {
        JsonObject order = JsonParser.parseString("{\"order_id\":\"O1\",\"gold\":600,\"ext\":\"e\","
                + "\"config\":{\"sku\":\"gem.60\"},\"check_pay\":\"0\",\"token\":null}").getAsJsonObject();
        order.addProperty("cp_orderId", "CP1");
        order.addProperty("cp_amount", 6);
        order.addProperty("cp_isFixed", true);
        ValroVanPayParams p = new ValroVanPayParams(order);
        assertEquals("O1", p.orderId);
        assertEquals("600", p.gold);
        assertEquals("{\"sku\":\"gem.60\"}", p.config);
        assertEquals("CP1", p.cpOrderId);
        assertEquals("6", p.cpAmount);
        assertEquals("true", p.cpIsFixed);
        assertEquals("", p.token);
        assertEquals("", p.unit);
    }
}
