/*
 * Calls the notification receivers' onReceive directly and reads the shadow NotificationManager to
 * see what each one posts or removes. Posting is gated in three ways. The call reminder waits for
 * the NOTIFICATION_REMINDERS toggle. The re-optin notice needs notifications enabled and stops
 * once both terms are accepted. The update notice needs notifications enabled unless
 * skipConditions is set. Notifications are looked up by the notificationId extra, and the delete
 * intent a posted notification carries is fed back to check the DISMISS path.
 */
package com.email.email;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calldorado.Calldorado;
import com.calldorado.android.notifications.CallReminderNotificationReceiver;
import com.calldorado.android.notifications.OverlayNotificationDismissedReceiver;
import com.calldorado.android.notifications.ReoptinNotificationReceiver;
import com.calldorado.android.notifications.UpdateNotificationReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversTest {

    @Rule
    public final Fresh fresh = new Fresh();

    /**
     * Actions the receivers handle for posting and for removing a notification.
     */
    private static final String SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    private static final String DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's NotificationManager, used both to read posted notifications and
     * to switch notifications on or off.
     */
    private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

    private static Intent reminder(int id, String screenName) {
        // The search extra holds a JSON object with a name, an empty phone and a rawPhone. The
        // text asserted later joins the name and rawPhone with a space.
        return new Intent(SHOW).putExtra("notificationId", id).putExtra("screenName", screenName)
                .putExtra("search", "{\"name\":\"Ann\",\"phone\":\"\",\"rawPhone\":\"+4512345678\"}")
                .putExtra("phoneStateData", "{}").putExtra("screen_type", 2);
    }

    /**
     * Returns null for a missing extra instead of calling toString on null.
     */
    private static String text(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void callReminderIsShownWhenRemindersAreOnAndRemovedOnDismiss() {
        CallReminderNotificationReceiver receiver = new CallReminderNotificationReceiver();
        // With reminders at their default, nothing is posted for id 7. After Calldorado.m is
        // called with NOTIFICATION_REMINDERS mapped to true, the same intent posts it.
        receiver.onReceive(context, reminder(7, "Call reminder"));
        assertNull(notifications.getNotification(7));

        Calldorado.m(context, Collections.singletonMap(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS, true));
        receiver.onReceive(context, reminder(7, "Call reminder"));
        Notification shown = notifications.getNotification(7);
        assertNotNull(shown);
        assertEquals("Call reminder", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Ann +4512345678", text(shown, Notification.EXTRA_TEXT));
        // The delete intent is a DISMISS scoped to this package; sending it back later removes
        // notification 7.
        Intent dismiss = shadowOf(shown.deleteIntent).getSavedIntent();
        assertEquals(DISMISS, dismiss.getAction());
        assertEquals(context.getPackageName(), dismiss.getPackage());

        // A screenName other than Call reminder gets the title Reminder.
        receiver.onReceive(context, reminder(8, "Something else"));
        assertEquals("Reminder", text(notifications.getNotification(8), Notification.EXTRA_TITLE));

        receiver.onReceive(context, dismiss);
        assertNull(notifications.getNotification(7));
        // An id of -1 posts nothing, so only notification 8 remains.
        receiver.onReceive(context, reminder(-1, "Call reminder"));
        assertEquals(1, notifications.size());
    }

    @Test
    public void reoptinIsShownWhileTheTermsAreNotAcceptedAndNotificationsAllowed() {
        ReoptinNotificationReceiver receiver = new ReoptinNotificationReceiver();
        // With notifications disabled nothing is posted. Once enabled, the same intent posts the
        // re-optin notice with a Set up action, a content intent flagged reOptinFromNotification
        // and a DISMISS delete intent.
        notifications.setNotificationsEnabled(false);
        receiver.onReceive(context, new Intent(SHOW).putExtra("notificationId", 3));
        assertNull(notifications.getNotification(3));

        notifications.setNotificationsEnabled(true);
        receiver.onReceive(context, new Intent(SHOW).putExtra("notificationId", 3));
        Notification shown = notifications.getNotification(3);
        assertEquals("Email needs your attention", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Finish setting up Email to see who is calling you.", text(shown, Notification.EXTRA_TEXT));
        assertEquals("Set up", shown.actions[0].title.toString());
        assertTrue(shadowOf(shown.contentIntent).getSavedIntent().getBooleanExtra("reOptinFromNotification", false));
        assertEquals(DISMISS, shadowOf(shown.deleteIntent).getSavedIntent().getAction());

        Map<Calldorado.Condition, Boolean> accepted = new HashMap<>();
        accepted.put(Calldorado.Condition.EULA, true);
        accepted.put(Calldorado.Condition.PRIVACY_POLICY, true);
        // After Calldorado.a is given EULA and PRIVACY_POLICY both true, a further show intent
        // posts nothing.
        Calldorado.a(context, accepted);
        receiver.onReceive(context, new Intent(SHOW).putExtra("notificationId", 4));
        assertNull(notifications.getNotification(4));
    }

    @Test
    public void updateIsShownWhenAllowedOrConditionsAreSkipped() {
        UpdateNotificationReceiver receiver = new UpdateNotificationReceiver();
        notifications.setNotificationsEnabled(false);
        receiver.onReceive(context, new Intent(SHOW).putExtra("notificationId", 5));
        assertNull(notifications.getNotification(5));

        // skipConditions lets the update notice through even while notifications are disabled; its
        // content intent carries updateOptinFromNotification.
        receiver.onReceive(context, new Intent(SHOW).putExtra("notificationId", 5).putExtra("skipConditions", true));
        Notification shown = notifications.getNotification(5);
        assertEquals("Update", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Email was updated. Tap to see what is new.", text(shown, Notification.EXTRA_TEXT));
        assertTrue(shadowOf(shown.contentIntent).getSavedIntent().getBooleanExtra("updateOptinFromNotification", false));

        // After a DISMISS for id 5 and an empty intent to OverlayNotificationDismissedReceiver,
        // one notification is still posted.
        receiver.onReceive(context, new Intent(DISMISS).putExtra("notificationId", 5));
        new OverlayNotificationDismissedReceiver().onReceive(context, new Intent());
        assertEquals(1, notifications.size());
    }

    @Test
    public void theManifestRegistersTheFourReceivers() throws Exception {
        for (Class<?> receiver : new Class<?>[]{CallReminderNotificationReceiver.class, ReoptinNotificationReceiver.class,
                UpdateNotificationReceiver.class, OverlayNotificationDismissedReceiver.class}) {
            // getReceiverInfo throws NameNotFoundException for a component the manifest does not
            // declare, which fails the test.
            assertNotNull(context.getPackageManager().getReceiverInfo(new android.content.ComponentName(context, receiver), 0));
        }
    }
}
