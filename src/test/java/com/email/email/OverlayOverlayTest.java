/*
 * Checks the OverlayOverlay screen: it shows an icon and an animation, closes on a tap on its
 * root, an outside touch or back, and stops its background timer when closed. A separate test
 * inflates custom_email_layout twice to check that the title view gets a non-default typeface
 * shared between inflations.
 */
package com.email.email;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OverlayOverlayTest {

    @org.junit.Rule
    public final Fresh fresh = new Fresh();

    private static OverlayOverlay start() {
        return Robolectric.buildActivity(OverlayOverlay.class).setup().get();
    }

    @Test
    public void showsIconAndAnimationAndClosesOnTapOutsideTouchOrBack() {
        // Each close path gets its own activity, since a finishing activity cannot be reused for
        // the next check.
        OverlayOverlay tapped = start();
        assertNotNull(((ImageView) tapped.findViewById(R.id.overlay_app_icon)).getDrawable());
        assertNotNull(((ImageView) tapped.findViewById(R.id.cb_animation)).getDrawable());
        assertFalse(tapped.isFinishing());
        tapped.findViewById(R.id.overlay_root).performClick();
        assertTrue(tapped.isFinishing());

        OverlayOverlay touched = start();
        long now = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE event at 0,0, dispatched straight to the activity, is enough to finish
        // it.
        touched.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(touched.isFinishing());

        OverlayOverlay back = start();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    /**
     * True while any of the given threads has a frame from a nested or anonymous class of
     * OverlayOverlay. A thread that has ended reports an empty stack trace and so counts as
     * stopped.
     */
    private static boolean timerRuns(java.util.Set<Thread> threads) {
        for (Thread thread : threads) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(OverlayOverlay.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    @Test
    public void closingTheOverlayEndsItsAnimationTimer() throws InterruptedException {
        // The threads present before and after setup are compared so only those that setup started
        // are watched.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        org.robolectric.android.controller.ActivityController<OverlayOverlay> overlay =
                Robolectric.buildActivity(OverlayOverlay.class).setup();
        java.util.Set<Thread> started = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        overlay.get().findViewById(R.id.overlay_root).performClick();
        // Closes through the tap, then runs the lifecycle down to destroy.
        overlay.pause().stop().destroy();
        // Polls up to 150 times at 20 ms, about three seconds, before the final check.
        for (int i = 0; i < 150 && timerRuns(started); i++) Thread.sleep(20);
        assertFalse(timerRuns(started));
    }

    @Test
    public void typefaceTextViewTakesItsFontFromTheAssetPathInTheLayout() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        TextView first = inflater.inflate(R.layout.custom_email_layout, null).findViewById(R.id.tvEmailTitle);
        TextView second = inflater.inflate(R.layout.custom_email_layout, null).findViewById(R.id.tvEmailTitle);
        assertNotSame(Typeface.DEFAULT, first.getTypeface());
        // The same Typeface instance on both inflations shows the font is loaded once and reused.
        assertSame(first.getTypeface(), second.getTypeface());
    }
}
