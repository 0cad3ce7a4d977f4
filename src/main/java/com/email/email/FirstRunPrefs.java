/*
 * Writes the first_time flag into the private CallEmail preferences file.
 */
package com.email.email;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstRunPrefs {

    public static void setFirstTime(Context context, boolean firstTime) {
        SharedPreferences prefs = context.getSharedPreferences(
                "CallEmail", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_time", firstTime);
        // apply() saves in the background, so this returns before the write reaches disk.
        editor.apply();
    }
}
