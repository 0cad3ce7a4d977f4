package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook's Audience Network (an ad service, not rebuilt): it only records that it
 * was initialised; no ads are loaded.
 */
public class AudienceNetworkAds {

    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
