/*
 * Handles the daily alarm broadcast by sending daily-activity events through Calldorado.k. Two
 * events go out unconditionally, then partner events that depend on provider enablement, location
 * permission and an OptinApi check. Finally the run time is stored in default shared preferences,
 * where DauAlarmScheduler reads it to decide whether a new registration first fires in two minutes
 * or a day later.
 */
package com.email.email.helper;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.ThirdPartyConstants;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

public class DAUAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = DAUAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "DAUAlarm broadcast received, starting alarm");
        // Sent on every broadcast, whatever the consent or permission state.
        Calldorado.k(context, "daily_init_app_data");

        //cellRebel - All devices
        Calldorado.k(context, "daily_init_data_partner_cellrebel");

        //Elnezo - Only on consent accepted
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                && ThirdPartyManager.isProviderEnabled(context, ThirdPartyConstants.Providers.ELNEZO)) {
            // Reached only on API 17 or later, with Elnezo passing
            // ThirdPartyManager.isProviderEnabled.
            Log.d(TAG, "Sending Elnezo DAU");
            Calldorado.k(context, "daily_init_data_partner_cu");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Calldorado.k(context, "dau_cu_location");
            }
            if (OptinApi.Legality.a(context)) {
                Calldorado.k(context, "dau_cu_consent");
            }
        }

        //RaltaTia - Only on consent accepted
        if (ThirdPartyManager.isProviderEnabled(context, ThirdPartyConstants.Providers.OPEN_SIGNAL)) {
            Log.d(TAG, "onReceive: os dau");
            Calldorado.k(context, "daily_init_data_partner_os");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Calldorado.k(context, "dau_os_location");
            }
            if (OptinApi.Legality.a(context)) {
                Calldorado.k(context, "dau_os_consent");
            }
        }

        //CellRebel
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // Unlike the partner blocks above, this event needs fine rather than coarse location
            // and has no provider check.
            Calldorado.k(context, "dau_cellrebel_location");
        }
        // Written on every broadcast, after all events, under the key that
        // DauAlarmScheduler.wasRunToday reads; there a missing value reads as 0 and counts as
        // never run.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong
                ("dau_timestamp_of_last_run",
                        Calendar.getInstance().getTimeInMillis()).apply();

        Log.d(TAG, "onReceive: ");
    }

}
