package com.valrovan.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.valrovan.official.view.OverseaFloatViewTest;
import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.util.ResourcesUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OverseaFloatManagerTest {

    @Test
    public void theFloatLinkGivesADraggableBallWhoseTapOpensTheUserCentre() {
        Activity game = FusionTests.initedActivity();
        OverseaFloatManager manager = OverseaFloatManager.getInstance();
        manager.getFloatLink(game, new BaseSdkApiAdapter(game), new ChooseFileManager(game));
        FusionTests.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return manager.getOverseaFloatView() != null;
        });
        OverseaFloatView ball = manager.getOverseaFloatView();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        OverseaFloatViewTest.drag(ball, 20, width - 30, 200);
        assertEquals(width, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);

        ball.performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.get().getId("ln_fusion_webview"));
        assertEquals("https://localhost:18443/uc/index?appid=1001", shadowOf(page).getLastLoadedUrl());
        assertSame(page, RxUtil.get().getWebView());
    }
}
