/*
 * Loads Firebase Remote Config for the main activity in two asynchronous steps: initRemoteConfig
 * installs settings and the XML defaults, and its completion calls fetchRemoteConfig, which
 * fetches and activates remote values. On success the reopt-in values are copied into default
 * shared preferences and, unless OptinApi.c() is true, ThirdPartyManager.runThirdParties starts
 * the providers. The key constants are shared with ProviderConfig.
 */
package com.email.email.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calldorado.optin.OptinApi;
import com.email.email.MainActivity;
import com.email.email.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigFetcher {

    private static final String TAG = "RemoteConfigFetcher";


    /**
     * Null until initRemoteConfig runs; fetchRemoteConfig treats null as a sign that
     * initialisation must happen first.
     */
    private FirebaseRemoteConfig remoteConfig;
    FirebaseRemoteConfigSettings configSettings;



    /**
     * Reached from the defaults-loaded callback in initRemoteConfig. If called while the config is
     * still null, it calls initRemoteConfig, which comes back here with the config set.
     */
    private void fetchRemoteConfig(final MainActivity mainActivity) {

        if (remoteConfig != null) {
            // Passing the activity scopes the listener to it, so the callback is dropped if the
            // activity stops before the fetch completes.
            remoteConfig.fetchAndActivate().addOnCompleteListener(mainActivity, (task) -> {

                //After a successful fetch we get variables and check conditions. Finally take decisions if needed.
                if (task.isSuccessful()) {

                    Log.d(TAG, "fetchRemoteConfigData: OS_ENABLE = " + remoteConfig.getBoolean(OS_ENABLE));
                    Log.d(TAG, "fetchRemoteConfigData: OS_CONDITIONS = " + remoteConfig.getString(OS_CONDITIONS));
                    Log.d(TAG, "fetchRemoteConfigData: CU_CONDITIONS = " + remoteConfig.getString(CU_CONDITIONS));
                    Log.d(TAG, "fetchRemoteConfigData: CU_ENABLE = " + remoteConfig.getString("cu_enabled"));
                    Log.d(TAG, "fetchRemoteConfigData: REOPTIN_DAYS = " + remoteConfig.getString(REOPTIN_DAYS));
                    Log.d(TAG, "fetchRemoteConfigData: REOPTIN_HOURS_INTERVAL = " + remoteConfig.getString(REOPTIN_HOURS_INTERVAL));

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                    // Stored as strings, as getString returns them, under the same key names used
                    // in Remote Config.
                    prefs.edit().putString(REOPTIN_DAYS, remoteConfig.getString(REOPTIN_DAYS)).apply();
                    prefs.edit().putString(REOPTIN_HOURS_INTERVAL, remoteConfig.getString(REOPTIN_HOURS_INTERVAL)).apply();

                    if (mainActivity != null) {
                        if (!OptinApi.c()) {
                            // The "Firebase" label is only used in runThirdParties' log line.
                            ThirdPartyManager.runThirdParties(mainActivity, "Firebase");
                        }
                    }
                } else {
                    Log.d(TAG, "Firebase fetch failed");
                }
            });
        } else {
            initRemoteConfig(mainActivity);
        }
    }


    public void initRemoteConfig(final MainActivity mainActivity) {
        //Get firebase remote config instance
        remoteConfig = FirebaseRemoteConfig.getInstance();
        configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        //Apply settings to firebase
        remoteConfig.setConfigSettingsAsync(configSettings);

        //Apply config variables
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                .addOnCompleteListener((task) -> {
                    //When the defaults are loaded we fetch remote config
                    fetchRemoteConfig(mainActivity);
                });
    }

    public static final String OS_ENABLE = "os_enable";
    public static final String OS_CONDITIONS = "os_conditions";
    public static final String REOPTIN_DAYS = "reoptin_days";
    public static final String REOPTIN_HOURS_INTERVAL = "reoptin_hours_interval";
    public static final String CU_CONDITIONS = "cu_conditions";

}
