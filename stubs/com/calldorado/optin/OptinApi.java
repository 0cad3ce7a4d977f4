package com.calldorado.optin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calldorado.optin.lists.ThirdPartyList;

/**
 * Stand-in for the Calldorado opt-in library's entry points. The opt-in runs while the terms are
 * not both accepted, or while the overlay permission was never asked for; it shows AcceptancePage,
 * then the overlay page, and reports each step to the callback. The legal state is read from
 * PreferencesManager's stored flags.
 */
public class OptinApi {

    static ThirdPartyList thirdPartyList;
    static OptinCallback callback;
    static volatile boolean showing;

    /** Starts the opt-in when it is needed; else tells the callback at once that it ended. */
    public static void e(Activity activity, ThirdPartyList list, OptinCallback optinCallback) {
        thirdPartyList = list;
        callback = optinCallback;
        PreferencesManager prefs = PreferencesManager.getInstance(activity);
        if (Legality.a(activity) && prefs.isOptinOverlayRequested()) {
            optinCallback.c();
        } else {
            activity.startActivity(new Intent(activity, OptinActivity.class));
        }
    }

    /** Whether the opt-in is showing. */
    public static boolean c() {
        return showing;
    }

    /** The consent text of the expansion notice. */
    public static String a(Context context) {
        return "I agree that " + Utils.getAppName(context)
                + " and its partners may also use my location data as described in the privacy policy.";
    }

    /** The consent text of the consent notice. */
    public static String b(Context context) {
        return "I agree that " + Utils.getAppName(context)
                + " and its partners may collect and use my data as described in the privacy policy.";
    }

    /** The user's legal state, from the opt-in's stored flags. */
    public static class Legality {

        /** Both the EULA and the privacy policy are accepted. */
        public static boolean a(Context context) {
            PreferencesManager prefs = PreferencesManager.getInstance(context);
            return prefs.isOptinEulaAccepted() && prefs.isOptinPpAccepted();
        }

        /** The user asked that their data not be sold. */
        public static boolean b(Context context) {
            return PreferencesManager.getInstance(context).isSellMyInfoEnabled();
        }

        /** The user gave consent to use their location data. */
        public static boolean c(Context context) {
            return PreferencesManager.getInstance(context).isLocationConsentGiven();
        }
    }
}
