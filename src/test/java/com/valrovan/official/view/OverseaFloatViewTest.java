package com.valrovan.official.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valrovan.official.logic.OverseaFloatManager;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OverseaFloatViewTest {

    /** A finger put down at (fromX, y), moved to toX and lifted there. */
    public static void drag(View view, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y + 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y + 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBallDocksAtTheEdgeItIsDroppedNearTucksInAndATapOpensItsPage() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSdkApiAdapter adapter = new BaseSdkApiAdapter(game);
        OverseaFloatManager.getInstance().showOverseaFloatView(game, "https://localhost:18443/Web/FloatCenter/index", adapter, new ChooseFileManager(game));
        shadowOf(Looper.getMainLooper()).idle();
        OverseaFloatView ball = OverseaFloatManager.getInstance().getOverseaFloatView();
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) ball.getLayoutParams();
        int width = game.getResources().getDisplayMetrics().widthPixels;

        drag(ball, 20, width * 3 / 4f, 200);
        assertEquals(width, place.x);
        ImageView icon = ball.findViewById(ResourcesUtil.get().getId("img_float"));
        FusionTests.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == ResourcesUtil.get().getDrawable("ln_ovs_float_right"));
        drag(ball, width - 10, width / 4f, 300);
        assertEquals(0, place.x);
        assertEquals(ResourcesUtil.get().getDrawable("ln_ovs_float"), shadowOf(icon.getDrawable()).getCreatedFromResId());

        ball.performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.get().getId("ln_ovs_webview"));
        assertEquals("https://localhost:18443/Web/FloatCenter/index", shadowOf(page).getLastLoadedUrl());
        assertSame(page, RxUtil.get().getWebView());
    }
}
