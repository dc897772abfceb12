/*
 * Runs InitialManager.init against StandinServer and checks both the form it sent and what it left
 * in ValroVanContext. The test sets appInfo and clears initResultBean first. It then waits with
 * FusionTests.await until the callback has stored the reply, and only after that reads the
 * server's recorded requests.
 */
package com.valrovan.official.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.sdk.FusionTests;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class InitialManagerTest {

    @Test
    public void initReachesTheAccountServerAndKeepsItsSettings() {
        Activity activity = FusionTests.activity();
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("2001");
        appInfo.setAppSeceret("official-demo-key");
        appInfo.setAdVer("ad2001");
        ValroVanContext.appInfo = appInfo;
        // Clearing initResultBean means the non-null check in onComplete proves that this init
        // call filled it.
        ValroVanContext.initResultBean = null;
        // The one-element array lets the anonymous callback pass the reply out, since it can only
        // capture final locals.
        final InitializeResponse[] reply = new InitializeResponse[1];
        InitialManager.getInstance(activity).init(activity, new IResponse<InitializeResponse>() {
            public void onStart() {
            }

            public void onComplete(InitializeResponse response) {
                assertNotNull(ValroVanContext.initResultBean);
                reply[0] = response;
            }

            public void onError(ValroVanException e) {
                // Any error becomes a test failure instead of leaving reply[0] null until await
                // gives up.
                throw new AssertionError(e);
            }
        });
        FusionTests.await(() -> reply[0] != null);
        List<Map<String, String>> sent = StandinServer.received("/v5/app/initialize");
        // The newest recorded form is taken, because other requests to this path may already be in
        // the list.
        Map<String, String> form = sent.get(sent.size() - 1);
        assertEquals("ad2001", form.get("adver"));
        // The stored token equals the one in the reply, so initResultBean was filled from this
        // response.
        assertEquals(reply[0].data.access_token, ValroVanContext.initResultBean.access_token);
        assertTrue(ValroVanContext.initResultBean.isGuest);
        assertEquals(activity.getPackageName(), ValroVanContext.initResultBean.appName);
    }
}
