/*
 * Drives the PhotoTools activity in album mode from start to finish. Opening it starts a pick
 * intent, the test answers with a file from the cache directory, and it then waits until the
 * activity has messaged the Unity player. The assertions pin the message's receiver and method
 * names, that the path it sends holds the picked bytes, and that the activity finishes itself.
 */
package com.valrovan.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.FusionTests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {

    @Test
    public void thePickedPictureIsSavedAndItsPathSentToTheGame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        // UnityPlayer.messages is static and outlives a test, so it is emptied first; otherwise
        // get(0) could read an earlier test's message.
        UnityPlayer.messages.clear();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoTools.class).putExtra("type", "album");
        PhotoTools tools = Robolectric.buildActivity(PhotoTools.class, open).setup().get();
        Intent pick = shadowOf(tools).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(tools).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Saving and sending happen after receiveResult returns, so the test polls, idling the
        // main looper, until a message arrives.
        FusionTests.await(() -> !UnityPlayer.messages.isEmpty());

        String[] sent = UnityPlayer.messages.get(0);
        assertArrayEquals(new String[]{"MainScritp", "OnTakePhoto"}, new String[]{sent[0], sent[1]});
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(sent[2]).toPath()), StandardCharsets.UTF_8));
        assertTrue(tools.isFinishing());
    }
}
