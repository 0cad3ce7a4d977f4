/*
 * Receives the overlay notification's dismissal broadcast and only writes a debug log entry,
 * changing nothing else.
 */
package com.calldorado.android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.DebugLog;

public class OverlayNotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.debug("OverlayNotificationDism", "onReceive: DISMISSED");
    }
}
