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

    /** Whether the condition is one of the accepted ones, given separated by commas. */
    public static boolean isAccepted(String acceptedConditions, String condition) {
        return java.util.Arrays.asList(acceptedConditions.split(",")).contains(condition);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
