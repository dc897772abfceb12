/*
 * Exercises OkHttpAsyncTask against StandinServer. Each task is built with a Recorder as its
 * IResponse, a response class and a cancelable flag, then executed with a BaseRequest; by default
 * this is NetMsgHandler's init request. Recorder lists each callback, and await waits for two
 * entries: onStart, then onComplete or onError. The tests cover a parsed reply, a signature check
 * whose outcome depends on the response type, a refused connection, and stopAllHttpTask.
 */
package com.valrovan.sdk.oknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.vo.InitResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpAsyncTaskTest {
    private Activity activity;

    /** Records each callback as text; the reply or error of the last one is kept. */
    static class Recorder<T> implements IResponse<T> {
        final List<String> calls = new ArrayList<>();
        T reply;
        ValroVanFusionException error;

        public void onStart() { calls.add("start"); }
        public void onComplete(T t) { reply = t; calls.add("complete"); }
        /**
         * The code and the message go into one string, so a test can compare the whole call
         * sequence as text.
         */
        public void onError(ValroVanFusionException e) { error = e; calls.add("error " + e.getErrorCode() + " " + e.getMessage()); }

        Recorder<T> await() {
            // Two entries mean the start plus one ending callback; a later third entry would not
            // be waited for.
            FusionTests.await(() -> calls.size() >= 2);
            return this;
        }
    }

    @Before
    public void setUp() {
        activity = FusionTests.activity();
    }

    /** Robolectric's default network has no type name, which no device reports: Wi-Fi here. */
    public static void onWifi(Activity activity) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Setting it on the activity's ConnectivityManager makes it the active network seen
        // through that service.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    private <T extends BaseResponse> Recorder<T> post(Class<T> cls, boolean cancelAble) {
        // The oaid and ext values are sent as the form fields oaid and adver_ext, which the first
        // test checks.
        return post(cls, cancelAble, NetMsgHandler.createInitRequest(activity, "oaid-1", "ext-1"));
    }

    private <T extends BaseResponse> Recorder<T> post(Class<T> cls, boolean cancelAble, BaseRequest request) {
        Recorder<T> recorder = new Recorder<>();
        OkHttpAsyncTask<T> task = new OkHttpAsyncTask<>(recorder, cls, activity);
        task.setCancelAble(cancelAble);
        task.execute(request);
        return recorder;
    }

    @Test
    public void initRequestReachesTheServerAndComesBackParsed() throws Exception {
        Recorder<InitResponse> init = post(InitResponse.class, false).await();
        assertEquals("[start, complete]", init.calls.toString());
        InitResult result = InitResult.parse(init.reply);
        List<Map<String, String>> sent = StandinServer.received("/sdk/app/initialize");
        // The last form is taken because earlier tests may have posted to the same path.
        Map<String, String> form = sent.get(sent.size() - 1);
        assertEquals("1001", form.get("appid"));
        assertEquals("oaid-1", form.get("oaid"));
        assertEquals("ext-1", form.get("adver_ext"));
        // The access token parsed from the reply is 32 characters long.
        assertEquals(32, result.getAccessToken().length());
        assertTrue(result.isOpenLogin() && result.isOpenPay());
    }

    @Test
    public void unsignedReplyFailsADataReplyButReachesABareOneWithItsRet() throws Exception {
        BaseRequest first = NetMsgHandler.createInitRequest(activity, "", "");
        BaseRequest second = NetMsgHandler.createInitRequest(activity, "", "");
        // Both requests are built before the app key is replaced, so their replies are checked
        // with a different key. InitResponse then ends in error code 1, while a bare BaseResponse
        // still completes and exposes ret 1.
        FusionSdkContext.fusionAppKey = "another-key";
        Recorder<InitResponse> init = post(InitResponse.class, false, first);
        Recorder<BaseResponse> bare = post(BaseResponse.class, false, second);
        assertEquals("[start, error 1 \u9a8c\u7b7e\u5931\u8d25]", init.await().calls.toString());
        assertEquals("[start, complete]", bare.await().calls.toString());
        assertEquals(1, bare.reply.ret);
    }

    @Test
    public void serverThatDoesNotAnswerGivesTheConnectError() throws Exception {
        // The static message is overwritten so that the expected error text is known.
        Constant.Message.HTTP_CONNECT_ERROR = "no connection";
        HostList.Host host = HostList.getDefault().get(0);
        String url = host.url;
        // Port 1 on localhost is expected to refuse the connection. The finally block puts the
        // Host's URL back because HostList entries are shared with later tests.
        host.url = "https://localhost:1";
        try {
            Recorder<InitResponse> init = post(InitResponse.class, false).await();
            // -103 is the code the connect failure reports, raised as an HttpAccessException.
            assertEquals("[start, error -103 no connection]", init.calls.toString());
            assertTrue(init.error instanceof HttpAccessException);
        } finally {
            host.url = url;
        }
    }

    @Test
    public void stopAllHttpTaskEndsOnlyTheCancelableTasks() throws Exception {
        Constant.Message.HTTP_CANCEL = "cancelled";
        Recorder<InitResponse> kept = post(InitResponse.class, false);
        Recorder<InitResponse> stopped = post(InitResponse.class, true);
        // Both tasks have only just started, so the cancelable one ends with -102 and the message
        // set above, while the non-cancelable one still completes.
        OkHttpAsyncTask.stopAllHttpTask();
        assertEquals("[start, error -102 cancelled]", stopped.await().calls.toString());
        assertEquals("[start, complete]", kept.await().calls.toString());
    }
}
