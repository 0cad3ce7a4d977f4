package com.calldorado.android;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's sync with its servers (not rebuilt): it records each sync asked
 * for and where it came from.
 */
public class SyncManager {

    public void sync(Context context, String from) {
        DebugLog.debug("SyncManager", "sync from " + from);
        context.getSharedPreferences("calldorado_sync", Context.MODE_PRIVATE).edit()
                .putString("last_sync_from", from).apply();
    }
}
