package com.elnezo.cuebiqsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Elnezo location SDK (not served by the package registries). It keeps whether
 * it was initialised, whether data collection is on and the last consent reported to it, with its
 * flow and text, and reports them; nothing is collected or sent.
 */
public class ElnezoSDK {

    /** Where a consent answer was given. */
    public enum RegulationConsentFlow {
        CONSENT_NOTICE, EXPANSION_NOTICE, SETTINGS
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("elnezo_sdk", Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        prefs(context).edit().putBoolean("initialized", true).apply();
    }

    public static boolean isInitialized(Context context) {
        return prefs(context).getBoolean("initialized", false);
    }

    public static void setDataCollectionEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("collection_enabled", enabled).apply();
    }

    public static boolean isDataCollectionEnabled(Context context) {
        return prefs(context).getBoolean("collection_enabled", false);
    }

    public static void userUpdatedConsentGranting(Context context, boolean granted, RegulationConsentFlow flow, String consentText) {
        prefs(context).edit()
                .putBoolean("consent_granted", granted)
                .putString("consent_flow", flow.name())
                .putString("consent_text", consentText)
                .apply();
    }

    /** The last consent reported: null when none was, else "GRANTED" or "WITHDRAWN", its flow and text. */
    public static String getLastConsent(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("consent_granted")) return null;
        return (prefs.getBoolean("consent_granted", false) ? "GRANTED" : "WITHDRAWN")
                + " " + prefs.getString("consent_flow", "") + " " + prefs.getString("consent_text", "");
    }
}
