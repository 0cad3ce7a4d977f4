/*
 * Remembers in a private preference file which permissions were asked for and combines that with
 * Android's rationale check.
 */
package com.fenrenia.optin.cdooptinlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.ActivityCompat;

/**
 * Tells whether a permission can no longer be asked for: it was asked before and Android shows no
 * rationale for it any more ("never ask again"). Every call records the permission as asked.
 */
public class PermissionUtil {

    public static boolean shouldShowRationale(Activity activity, String permission) {
        SharedPreferences prefs = activity.getSharedPreferences("optin_permissions_asked", Context.MODE_PRIVATE);
        // The asked flag is read before it is written, so the first call for a permission always
        // returns false; later calls return true only when Android shows no rationale.
        boolean blocked = prefs.getBoolean(permission, false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        prefs.edit().putBoolean(permission, true).apply();
        return blocked;
    }
}
