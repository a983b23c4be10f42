/*
 * Polls a condition, advancing the main looper's clock 20 ms and sleeping 20 ms of real time
 * between checks, so both looper-scheduled work and real network threads move on; finally drains
 * what is left on the looper.
 */
package mymap.ge.mymap.services;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper (frames and network answers) until a condition holds, at most 15 s. */
final class Idle {
    private Idle() {
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Idling alone would not give background threads time, and sleeping alone would not
            // run main-thread callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
