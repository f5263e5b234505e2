package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SessionTimer: one timeout per idle period, none while paused or after a forced unregister. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimerTest {
    private int timeouts;

    /** The Timer's tick at the end of a period, then its post on the main thread. */
    private static void tick(SessionTimer timer) {
        new SessionTimerTask(timer).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timesOutOncePerIdlePeriod() {
        SessionTimer timer = new SessionTimer(1);
        tick(timer);
        timer.register(() -> timeouts++);
        assertEquals(0, timeouts);                  // nothing registered at the first tick
        timer.pause();
        tick(timer);
        assertEquals(0, timeouts);
        timer.resume();
        tick(timer);
        assertEquals(1, timeouts);
        assertTrue(timer.hasFired());
        tick(timer);
        assertEquals(1, timeouts);
        timer.onUserActivity(RuntimeEnvironment.getApplication());
        assertFalse(timer.hasFired());
        tick(timer);
        assertEquals(2, timeouts);
        timer.onUserActivity(RuntimeEnvironment.getApplication());
        timer.unregister(true);
        tick(timer);
        assertEquals(2, timeouts);
        // Registered again, the next user activity starts a new period, which times out.
        timer.register(() -> timeouts++);
        timer.reschedule();
        tick(timer);
        assertEquals(3, timeouts);
        timer.unregister(true);
    }
}
