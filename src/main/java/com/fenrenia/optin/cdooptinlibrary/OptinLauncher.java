/*
 * Replaces the shared OptinConsent instance before the screen starts, so its answers reach this
 * callback and no earlier one; both flags travel as intent extras.
 */
package com.fenrenia.optin.cdooptinlibrary;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point of the opt-in screen: hands the callback to OptinConsent and starts Optin.
 */
public class OptinLauncher {

    public static void start(Activity activity, boolean isEEA, boolean isCallLog, OptinListener callback) {
        OptinConsent.instance = new OptinConsent(callback);
        activity.startActivity(new Intent(activity, Optin.class)
                .putExtra("isEEA", isEEA)
                .putExtra("isCallLog", isCallLog));
    }
}
