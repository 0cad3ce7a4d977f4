package com.cellrebel.sdk.workers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the CellRebel SDK's tracking manager (a network measurement service, not served by
 * the package registries). It keeps the client key, whether tracking runs and the user data it
 * would have gathered, and reports them; no measurement is taken.
 */
public class TrackingManager {

    /** Told whether the user's data was cleared. */
    public interface ClearUserDataListener {
        void onClear(boolean isClear);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("cellrebel_sdk", Context.MODE_PRIVATE);
    }

    public static void init(Context context, String clientKey) {
        prefs(context).edit().putString("client_key", clientKey).apply();
    }

    public static void startTracking(Context context) {
        prefs(context).edit().putBoolean("tracking", true).putLong("tracking_since", System.currentTimeMillis()).apply();
    }

    public static void stopTracking(Context context) {
        prefs(context).edit().putBoolean("tracking", false).apply();
    }

    public static boolean isTracking(Context context) {
        return prefs(context).getBoolean("tracking", false);
    }

    /** Forgets the user's data (when tracking started) and stops tracking. */
    public static void clearUserData(Context context, ClearUserDataListener listener) {
        boolean cleared = prefs(context).edit().remove("tracking_since").putBoolean("tracking", false).commit();
        listener.onClear(cleared);
    }
}
