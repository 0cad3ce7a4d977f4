package com.calldorado.util;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's host helper. The SDK runs inside this app, so it is always in
 * SDK mode.
 */
public class SdkHelper {

    public static boolean isSdkMode(Context context) {
        return true;
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
