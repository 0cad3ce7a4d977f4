package com.calldorado.util;

import android.content.Context;

import com.calldorado.android.DebugLog;

/**
 * Stand-in for the Calldorado SDK's work after the app was updated (not rebuilt): it records when
 * and from where the upgrade was started.
 */
public class UpgradeStarter {

    public static void start(Context context, String from) {
        DebugLog.debug("UpgradeStarter", "upgrade started from " + from);
        context.getSharedPreferences("calldorado_upgrade", Context.MODE_PRIVATE).edit()
                .putString("started_from", from)
                .putLong("started_at", System.currentTimeMillis())
                .apply();
    }
}
