/*
 * Checks under Robolectric that the ForegroundTracker singleton follows MainActivity's lifecycle.
 * A start makes the app foreground, a pause turns it to background only after a delay, and a stop
 * does so at once. A listener records each switch as one letter.
 */
package com.calsarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrerio.ForegroundTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackerTest {

    @Test
    public void foregroundOnStartBackgroundOnStopOrAfterAPause() {
        // Clears the singleton so that a tracker or listeners left by other tests cannot add
        // letters here.
        ReflectionHelpers.setStaticField(ForegroundTracker.class, "instance", null);
        final StringBuilder told = new StringBuilder();
        ForegroundTracker.Listener listener = new ForegroundTracker.Listener() {
            public void onForeground() {
                told.append("F");
            }

            public void onBackground() {
                told.append("B");
            }
        };
        ActivityController<MainActivity> controller = MainActivityTest.create(null);
        ForegroundTracker tracker = ForegroundTracker.getInstance();
        tracker.addListener(listener);

        controller.start().resume().pause();
        assertTrue(tracker.isForeground());
        // Two seconds of main-looper time let the tracker's delayed background switch run, so the
        // test expects that delay to be under two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(tracker.isForeground());
        controller.stop().restart();
        assertTrue(tracker.isForeground());
        controller.stop();
        assertFalse(tracker.isForeground());
        // Each letter appears twice: F on start, B after the pause delay, F on restart and B on
        // the final stop.
        assertEquals("FBFB", told.toString());
    }
}
