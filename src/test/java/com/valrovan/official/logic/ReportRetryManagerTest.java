/*
 * Checks ReportRetryManager's keyed repeating tasks on Robolectric's main looper, advancing fake
 * time with idle and idleFor instead of waiting. The singleton is destroyed after each test so
 * that no task carries over into the next.
 */
package com.valrovan.official.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportRetryManagerTest {

    @After
    public void tearDown() {
        ReportRetryManager.getInstance().destroy();
    }

    @Test
    public void immediateTaskRunsItsCountThenStops() {
        AtomicInteger runs = new AtomicInteger();
        // With count 3 and the flag true, idle() alone gives the first run. Ten more seconds give
        // only two more runs, so the count caps the total at 3.
        ReportRetryManager.getInstance().start("poll", 1000, 3, true, runs::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, runs.get());
    }

    @Test
    public void sameKeyReplacesTheRunningTaskAndCancelStopsIt() {
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        ReportRetryManager manager = ReportRetryManager.getInstance();
        // With the flag false and -1, 3500 ms give runs at 1000, 2000 and 3000 ms and no run at
        // time zero. The second start under "dot" replaces the first task, which never runs.
        manager.start("dot", 1000, -1, false, first::incrementAndGet);
        manager.start("dot", 1000, -1, false, second::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(0, first.get());
        assertEquals(3, second.get());
        // After cancel, five more seconds add no runs.
        manager.cancel("dot");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, second.get());
    }
}
