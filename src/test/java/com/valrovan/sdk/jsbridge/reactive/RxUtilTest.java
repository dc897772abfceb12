package com.valrovan.sdk.jsbridge.reactive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.jsbridge.view.OverSeaWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxUtilTest {

    static String got;

    public static class Adapter extends BaseSdkApiAdapter {
        Adapter(Activity a) { super(a); }

        @ValroVanJavascriptInterface
        public void share(String text, Answer answer) {
            got = text;
            answer.postCallback(1, "done:" + text);
        }

        @ValroVanJavascriptCallback
        public static class Answer extends CallJsHandler {
        }
    }

    @Test
    public void pageCallReachesTheAnnotatedMethodAndItsAnswerReachesThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OverSeaWebView web = new OverSeaWebView(activity, null);
        RxUtil.get().register(web, new Adapter(activity));
        new WebViewJavaScriptFunctionImpl().onNativeMethods("{\"funcName\":\"share\",\"params\":[\"hi\"],\"callbackFunc\":\"cb\"}");
        assertEquals("hi", got);
        assertEquals("javascript:shareCallBack({\"status\":1,\"funcName\":\"cb\",\"params\":[\"done:hi\"]});", shadowOf(web).getLastLoadedUrl());
    }
}
