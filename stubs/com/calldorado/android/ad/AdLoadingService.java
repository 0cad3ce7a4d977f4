package com.calldorado.android.ad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Calldorado SDK's ad loading service (an ad service, not rebuilt): it counts the
 * loads asked for; no ad is loaded.
 */
public class AdLoadingService extends Service {

    public static void start(Context context, String from) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("calldorado_ads", Context.MODE_PRIVATE);
        prefs.edit().putInt("loads_asked", prefs.getInt("loads_asked", 0) + 1).putString("last_from", from).apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
