package com.calldorado.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Stand-in for the Calldorado SDK's conditions: a notification is allowed while the user lets the
 * app post notifications.
 */
public class ConditionUtil {

    public static boolean isAllowed(Context context, String condition) {
        return !"notification".equals(condition) || NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
