package com.calldorado.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.DebugLog;

/**
 * Stand-in for the Calldorado SDK's service that talks to its servers (not rebuilt): it keeps the
 * last request it was given, with its action and where it came from; nothing is sent.
 */
public class CalldoradoCommunicationService {

    public static void start(Context context, Intent intent, String from) {
        Bundle bundle = intent.getBundleExtra("bundle") != null ? intent.getBundleExtra("bundle") : intent.getExtras();
        String action = bundle == null ? null : bundle.getString("action");
        DebugLog.debug("CalldoradoCommunicationService", "request " + action + " from " + from);
        context.getSharedPreferences("calldorado_communication", Context.MODE_PRIVATE).edit()
                .putString("last_action", action)
                .putString("last_from", from)
                .apply();
    }
}
