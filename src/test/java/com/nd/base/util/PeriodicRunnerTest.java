/*
 * Drives PeriodicRunner on Robolectric's paused main looper, moving time forward with idleFor and
 * recording every run and finish in a shared events list. A counted run must tick at once, then
 * once per interval, and call onFinish after its last tick. stop ends a run without calling
 * finish, and a new start replaces a run still pending.
 */
package com.nd.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeriodicRunnerTest {
    private final List<String> events = new ArrayList<>();

    private PeriodicRunner.FinishableRunnable recorder() {
        return new PeriodicRunner.FinishableRunnable() {
            @Override
            public void run() {
                events.add("tick");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countedRunTicksEachIntervalThenFinishes() {
        PeriodicRunner runner = new PeriodicRunner();
        runner.startRepeatingCount(recorder(), 1000, 3);

        // advance(0) runs only what is due now, so the first tick of a counted run must not wait
        // an interval.
        advance(0);
        assertEquals(List.of("tick"), events);
        advance(1000);
        assertEquals(2, events.size());
        // Ticks land at 0, 1000 and 2000 ms, followed by finish. The extra 5000 ms shows that no
        // fourth tick follows the count of 3.
        advance(5000);
        assertEquals(List.of("tick", "tick", "tick", "finish"), events);
    }

    @Test
    public void stopEndsTheRunWithoutFinishAndRestartReplacesIt() {
        PeriodicRunner runner = new PeriodicRunner();
        runner.startRepeating(recorder(), 1000);
        advance(1000);
        runner.stop();
        advance(5000);
        // Ticks land at 0 and 1000 ms. After stop nothing more runs, not even finish.
        assertEquals(List.of("tick", "tick"), events);

        events.clear();
        runner.startDelayedCount(recorder(), 500, 1000, 2);
        // startDelayed replaces the pending counted run, whose first tick would have come at 500
        // ms. After 1999 ms nothing has run. The replacement ticks once at 2000 ms and then
        // finishes.
        runner.startDelayed(recorder(), 2000);
        advance(1999);
        assertEquals(List.of(), events);
        advance(10000);
        assertEquals(List.of("tick", "finish"), events);
    }
}
