/*
 * Opens the debug screens inside DebugActivity and checks that their controls change ClientConfig
 * and stored preferences, then tests the app bar scroll behavior on its own. The find helper
 * locates controls by their exact label, since CheckBox and Button are both TextViews, so the
 * tests depend on label text rather than view ids. Each screen test idles the main looper after
 * setup so content the host posts is in place before the search. Each change is read back through
 * the ClientConfig that CalldoradoApplication returns.
 */
package com.email.email;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.ViewCompat;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.CardList.FixAppBarLayoutBehavior;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    @Rule
    public final Fresh fresh = new Fresh();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search over children in index order. It returns the first view of the given type
     * whose text equals the label exactly, or null when nothing matches; a null result then fails
     * at the click with a NullPointerException.
     */
    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void serverFragmentShowsInItsHostAndChangesTheSettings() {
        DebugActivity host = Robolectric.buildActivity(DebugActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = host.findViewById(android.R.id.content);
        ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();

        // The label includes a trailing space and must match it. Ticking demo mode also leaves
        // loads_asked at 20 in the calldorado_ads preferences.
        find(root, CheckBox.class, "Demo mode ").performClick();
        assertTrue(config.isDemoMode());
        assertEquals(20, context.getSharedPreferences("calldorado_ads", Context.MODE_PRIVATE).getInt("loads_asked", 0));

        // Choosing fan layout button 3 stores layout 3 and colours that button's text green.
        Button three = find(root, Button.class, "3");
        three.performClick();
        assertEquals(3, config.getFanLayout());
        assertEquals(Color.GREEN, three.getCurrentTextColor());

        Button send = find(root, Button.class, "Send config");
        // Send config disables itself until the main looper runs the posted work, after which it
        // is enabled again.
        send.performClick();
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());

        find(root, CheckBox.class, "Support Email enabled").performClick();
        assertTrue(config.isSupportEmailEnabled());
    }

    @Test
    public void switchingServersNeedsThePasswordOfTheDay() {
        DebugActivity host = Robolectric.buildActivity(DebugActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Ticking staging opens a dialog whose view is a single EditText. A non-matching entry
        // shows the toast and leaves both the box and the staging flag off.
        CheckBox staging = find(host.findViewById(android.R.id.content), CheckBox.class, "Switch to staging");
        staging.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong no match", ShadowToast.getTextOfLatestToast());
        assertFalse(staging.isChecked());
        assertFalse(CalldoradoApplication.getInstance(context).getClientConfig().isStaging());
    }

    /** A scrolling view that records the nested scrolls it is told to stop. */
    static class Target extends View implements NestedScrollingChild2 {
        /**
         * Holds -1 until stopNestedScroll stores the type it was called with, so the tests can
         * tell no stop from a touch or non-touch stop.
         */
        int stopped = -1;

        Target(Context context) {
            super(context);
        }

        /**
         * Claims a nested scrolling parent and accepts every start, while the dispatch methods
         * report nothing consumed.
         */
        @Override public boolean startNestedScroll(int axes, int type) { return true; }
        @Override public void stopNestedScroll(int type) { stopped = type; }
        @Override public boolean hasNestedScrollingParent(int type) { return true; }
        @Override public boolean dispatchNestedScroll(int a, int b, int c, int d, int[] e, int type) { return false; }
        @Override public boolean dispatchNestedPreScroll(int a, int b, int[] c, int[] d, int type) { return false; }
    }

    @Test
    public void appBarBehaviorStopsAFlingAtTheTopEdge() {
        DebugActivity host = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The coordinator and app bar are built in code; the host only supplies the context.
        CoordinatorLayout coordinator = new CoordinatorLayout(host);
        AppBarLayout appBar = new AppBarLayout(host);
        coordinator.addView(appBar);
        FixAppBarLayoutBehavior behavior = new FixAppBarLayoutBehavior();
        Target target = new Target(host);

        // An upward pre-scroll of 10 pixels from a touch does not stop the target, while the same
        // pre-scroll as a non-touch fling stops it with TYPE_NON_TOUCH.
        behavior.onNestedPreScroll(coordinator, appBar, target, 0, -10, new int[2], ViewCompat.TYPE_TOUCH);
        assertEquals(-1, target.stopped);
        behavior.onNestedPreScroll(coordinator, appBar, target, 0, -10, new int[2], ViewCompat.TYPE_NON_TOUCH);
        assertEquals(ViewCompat.TYPE_NON_TOUCH, target.stopped);

        // Reset so the next check only sees what onNestedScroll does: an unconsumed 10 in a
        // non-touch scroll also stops the target.
        target.stopped = -1;
        behavior.onNestedScroll(coordinator, appBar, target, 0, 0, 0, 10, ViewCompat.TYPE_NON_TOUCH);
        assertEquals(ViewCompat.TYPE_NON_TOUCH, target.stopped);
    }
}
