package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimeTaskTest {
    private final List<String> totals = new ArrayList<>();

    @After
    public void tearDown() {
        OnlineTimeTask.exit();
    }

    private static void play(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<Map<String, String>> uploads(String roleId) {
        List<Map<String, String>> forms = new ArrayList<>();
        for (Map<String, String> form : StandinServer.received("/sdk/user/online")) {
            if (roleId.equals(form.get("roleid"))) {
                forms.add(form);
            }
        }
        return forms;
    }

    @Test
    public void uploadsPlayedTimeAtTheAliveIntervalAndNotWhilePaused() {
        final Activity activity = FusionTests.initedActivity();
        final String roleId = "role-" + System.nanoTime();
        // As SdkAgent.setRoleData starts it for an entered game.
        OnlineTimeTask.start(activity, FusionSdkContext.initResult.getAlive(), new OnlineTimeManager.TimeoutListener() {
            @Override
            public void uploadTime(long currentTime) {
                OnlineTimeManager.getInstance().upload(activity, new IResponse<UploadOnlineResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(UploadOnlineResponse t) {
                        totals.add(t.data.online_time);
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        totals.add("error " + e.getMessage());
                    }
                }, roleId, "s1", "valrovan", currentTime);
            }
        });
        assertEquals(300, FusionSdkContext.initResult.getAlive());

        play(299);
        FusionTests.await(() -> true);
        assertEquals(0, uploads(roleId).size());
        play(1);
        FusionTests.await(() -> totals.size() == 1);
        assertEquals("300", uploads(roleId).get(0).get("seconds"));
        assertEquals("s1", uploads(roleId).get(0).get("server_id"));

        // 100 s played, then the game goes to the background for an hour.
        play(100);
        OnlineTimeTask.pause();
        play(3600);
        OnlineTimeTask.resume();
        play(199);
        FusionTests.await(() -> true);
        assertEquals(1, uploads(roleId).size());
        play(1);
        FusionTests.await(() -> totals.size() == 2);
        assertEquals("300", uploads(roleId).get(1).get("seconds"));
        assertEquals("[300, 600]", totals.toString());

        OnlineTimeTask.exit();
        play(900);
        FusionTests.await(() -> true);
        assertEquals(2, uploads(roleId).size());
    }
}
