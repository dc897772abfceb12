/*
 * Drives the payment web page activity under Robolectric and checks how page outcomes reach the
 * game's charge listener. Each round starts the page with the same addresses and amount and picks
 * up the started activity. It confirms that the page's web view uses the enjoypay client, then
 * either reports a state or presses back, and idles the main looper so posted callbacks land
 * before the next round. A final round hands the web view's download listener a data address and
 * reads the saved file back.
 */
package com.valrovan.official.activity;

import static com.valrovan.official.AccountTestSupport.next;
import static com.valrovan.official.AccountTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.valrovan.official.AccountTestSupport;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.thirdpay.enjoypay.EnjoyPayViewConfiguration;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.common.FusionSdkContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PyWebViewActivityTest {

    @Test
    public void eachStateThePageReportsReachesTheChargeListenerAsItsCode() throws Exception {
        AccountTestSupport.reset();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is started from this game activity, and the static initContext is pointed at it
        // as well.
        FusionSdkContext.initContext = game;
        List<String> results = new ArrayList<>();
        // Both outcomes are recorded as strings in call order, so the single assertion below
        // checks the text and the order together.
        CallbackHelper.setOnChargeListener(new CallbackHelper.OnChargeListener() {
            @Override
            public void onSuccess(PayResult payResult) {
                results.add("paid " + payResult.getAmount());
            }

            @Override
            public void onFailure(int code, String message) {
                results.add(code + " " + message);
            }
        });
        // -10 is never passed on as a state; it marks the round that presses back instead. Per the
        // expected list, 0 arrives as success with the amount 600, -11 becomes code -106, and 7
        // comes through unchanged as code 7.
        for (int state : new int[]{0, -11, 7, -10}) {
            PyWebViewActivity.startPay(game, "https://localhost:18443/pay/VV1", "https://localhost:18443/pay/page.js", 600, "enjoypay");
            PyWebViewActivity page = next(PyWebViewActivity.class);
            assertTrue(shadowOf((WebView) view(page, "ln_ovs_webview_webview")).getWebViewClient() instanceof EnjoyPayViewConfiguration.EnjoyWebViewClient);
            if (state == -10) {
                page.onBackPressed();
            } else {
                page.payCallback(state);
            }
            // Without this idle the round's callback could still be queued when the next page
            // starts, and the results would arrive out of order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The back press is the round that ends as -102 with "Payment cancelled".
        assertEquals("[paid 600, -106 WeChat is not installed, 7 Payment failed, -102 Payment cancelled]", results.toString());

        // A text the cashier page hands over as a data address is saved as it reads.
        PyWebViewActivity.startPay(game, "https://localhost:18443/pay/VV1", "https://localhost:18443/pay/page.js", 600, "enjoypay");
        WebView web = view(next(PyWebViewActivity.class), "ln_ovs_webview_webview");
        // The data address is percent-decoded: %3D becomes "=", %20 a space and %25 "%". The "+"
        // stays a plus rather than turning into a space, which the expected text "1+1=2 at 100%"
        // checks.
        shadowOf(web).getDownloadListener().onDownloadStart("data:text/plain,1+1%3D2%20at%20100%25", "", "", "text/plain", 0);
        // The text is saved under the app's external Downloads directory, and saved[0] relies on
        // this being the only file there.
        File[] saved = game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals("1+1=2 at 100%", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
    }
}
