package com.calldorado.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's record of its notifications: a dismissed one is removed from
 * the status bar and its state is kept.
 */
public class NotificationUtil {

    public static void removeNotificationId(Context context, int notificationId) {
        context.getSystemService(NotificationManager.class).cancel(notificationId);
    }

    public static void setNotificationState(Context context, String state, int notificationId) {
        context.getSharedPreferences("calldorado_notifications", Context.MODE_PRIVATE).edit()
                .putString("state_" + notificationId, state).apply();
    }
}
