/*
 * Part of the backend stand-in (see StandinServer): the charge paths. The cashier config shows the
 * pay centre when the setting "/sdk/pay/getCashierConfig:is_show_cashier" is "1". An order is kept
 * in memory with the Play product of its amount ("item_" + amount); it pays through Google Play
 * (check_pay "1") or the web page of its channel ("payermax"), unless the settings
 * "/sdk/pay/request:check_pay" or ":pay_channel" say otherwise. The web pay link is given to the
 * logged-in user of an order. A Google Play notify pays its order once, by one purchase token;
 * the setting "/sdk/google/notify" = "busy" answers ret 1 (retry later), "down" answers nothing.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class PayPaths {
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    private static final class Order {
        long amount;
        String sku;
        String token;
    }

    private PayPaths() {
    }

    static void register() {
        StandinServer.add("/sdk/pay/getCashierConfig", form -> AccountPaths.call(form, () -> {
            JsonObject data = new JsonObject();
            data.addProperty("is_show_cashier", "1".equals(StandinServer.setting("/sdk/pay/getCashierConfig:is_show_cashier")) ? 1 : 0);
            data.addProperty("currency", "USD");
            return StandinServer.ok(data);
        }, "amount"));
        StandinServer.add("/sdk/switchPayment/eventLog", form -> AccountPaths.call(form,
                () -> Arrays.asList("sp_popup", "sp_click", "price_click").contains(form.get("event"))
                        ? StandinServer.ok(new JsonObject()) : StandinServer.refuse(1, "unknown event"), "event"));
        StandinServer.add("/sdk/pay/request", form -> AccountPaths.call(form, () -> order(form), "amount", "order_id", "order_name"));
        StandinServer.add("/v5/order/getNewPayLink", form -> AccountPaths.call(form, () -> payLink(form),
                "union_uid", "login_token", "order_id", "amount"));
        StandinServer.add("/sdk/google/notify", form -> AccountPaths.call(form, () -> notify(form), "pay_token", "product_id", "ext"));
        StandinServer.add("/sdk/android/sdkLog", form -> AccountPaths.call(form, () -> StandinServer.ok(new JsonObject()), "app_id", "type", "msg"));
    }

    private static JsonObject order(Map<String, String> form) {
        Order order = new Order();
        try {
            order.amount = Long.parseLong(form.get("amount"));
        } catch (NumberFormatException e) {
            return StandinServer.refuse(1, "bad amount");
        }
        if (order.amount <= 0) {
            return StandinServer.refuse(1, "bad amount");
        }
        order.sku = "item_" + order.amount;
        String id = "VV" + NEXT.incrementAndGet();
        ORDERS.put(id, order);
        JsonObject config = new JsonObject();
        config.addProperty("sku", order.sku);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", id);
        data.addProperty("order_name", form.get("order_name"));
        data.addProperty("gold", order.amount);
        data.addProperty("ext", form.containsKey("ext") ? form.get("ext") : "");
        data.add("config", config);
        String checkPay = StandinServer.setting("/sdk/pay/request:check_pay");
        String channel = StandinServer.setting("/sdk/pay/request:pay_channel");
        data.addProperty("check_pay", checkPay != null ? checkPay : "1");
        data.addProperty("pay_channel", channel != null ? channel : "payermax");
        return StandinServer.ok(data);
    }

    private static JsonObject payLink(Map<String, String> form) {
        Order order = ORDERS.get(form.get("order_id"));
        if (AccountPaths.byToken(form) == null) {
            return AccountPaths.expired();
        }
        if (order == null || !String.valueOf(order.amount).equals(form.get("amount"))) {
            return StandinServer.refuse(1, "no such order");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", StandinServer.BASE_URL + "/pay/" + form.get("order_id"));
        data.addProperty("hackjs", StandinServer.BASE_URL + "/pay/page.js");
        return StandinServer.ok(data);
    }

    private static JsonObject notify(Map<String, String> form) {
        String state = StandinServer.setting("/sdk/google/notify");
        if ("down".equals(state)) {
            return null;
        }
        if ("busy".equals(state)) {
            return StandinServer.refuse(1, "busy, retry later");
        }
        Order order = ORDERS.get(form.get("ext"));
        if (order == null || !order.sku.equals(form.get("product_id"))) {
            return StandinServer.refuse(2, "no such order");
        }
        if (order.token != null && !order.token.equals(form.get("pay_token"))) {
            return StandinServer.refuse(3, "order already paid");
        }
        order.token = form.get("pay_token");
        JsonObject data = new JsonObject();
        data.addProperty("order_id", form.get("ext"));
        data.addProperty("amount", order.amount);
        return StandinServer.ok(data);
    }
}
