/*
 * Runs GoogleBillingManager under Robolectric with a callback that records each success, failure
 * and consume step as a string in events, in arrival order. connect inits the manager on a fresh
 * activity and drains the main looper so the connection work finishes. The test turns on paid
 * purchases, pays, consumes and supplements, draining the looper after each step. The expected
 * list has the purchase delivered once, not from supplement, then consumed under its order id with
 * code 0, with no second delivery from supplement.
 */
package com.ln.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingManagerTest {
    private final List<String> events = new ArrayList<>();
    private final BillingCallback callback = new BillingCallback() {
        @Override
        public void paySuccess(String productId, String productForeignlyId, String purchaseToken, String orderId, boolean isFromSupplement) {
            // productId carries the order id and productForeignlyId the store product, as the
            // expected "success order-2 gem_60 false" shows.
            events.add("success " + productId + " " + productForeignlyId + " " + isFromSupplement);
        }

        @Override
        public void payFailure(BillingStep step, int code, String msg) {
            events.add("failure " + step + " " + code + " " + msg);
        }

        @Override
        public void billingStep(BillingStep step, String id, int code, String msg) {
            // Only consume steps are recorded, so other billing steps leave the expected list
            // unchanged.
            if (step == BillingStep.CONSUME) {
                events.add("consume " + id + " " + code);
            }
        }
    };

    @After
    public void tearDown() {
        // The paid switch is set through a static call, so it is reset after each test to keep it
        // out of later ones.
        BillingClient.setPaidForTests(false);
    }

    private Activity connect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleBillingManager.getInstance().init(activity, callback);
        // Idling runs every task posted to the main thread, so init's callbacks have finished
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void paidPurchaseIsDeliveredWithItsOrderThenConsumedByOrderAlone() {
        BillingClient.setPaidForTests(true);
        Activity activity = connect();
        GoogleBillingManager.getInstance().pay(activity, "gem_60", "order-2");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the order id and an empty second argument are passed, which is what "consumed by
        // order alone" in the test name refers to.
        GoogleBillingManager.getInstance().handleConsume("order-2", "");
        shadowOf(Looper.getMainLooper()).idle();
        GoogleBillingManager.getInstance().supplement();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success order-2 gem_60 false", "consume order-2 0"), events);
    }
}
