/*
 * Robolectric tests for the app's third-party helpers against the SDK classes on the test
 * classpath. Each test sets consent through the opt-in PreferencesManager, calls a helper or its
 * receiver, then reads the SDKs' state, the sent stats list or the captured log. Setting the
 * process name to the package plus ":raltatia_sdk" makes the code act as the SDK's own process,
 * which several helpers treat differently. Remote config defaults are loaded before every test,
 * and the Fresh rule wraps each one.
 */
package com.email.email;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.optin.PreferencesManager;
import com.cellrebel.sdk.workers.TrackingManager;
import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.email.email.helper.DAUAlarmReceiver;
import com.email.email.helper.DauAlarmScheduler;
import com.email.email.helper.ElnezoConsentHelper;
import com.email.email.helper.RemoteConfigFetcher;
import com.email.email.helper.ThirdPartyManager;
import com.raltatia.sdk.domain.RaltaTiaSdkKt;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartiesTest {

    @Rule
    public final Fresh fresh = new Fresh();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadRemoteDefaults() {
        // RemoteConfigFetcher reads its values from these XML defaults. The reoptin test below
        // expects "24" from them.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * EULA and privacy policy are always accepted, so only location consent and the doNotSell
     * value vary. The doNotSell value is passed straight to setSellMyInfoEnabled.
     */
    private void consent(boolean location, boolean doNotSell) {
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        prefs.setOptinEulaAccepted(true);
        prefs.setOptinPpAccepted(true);
        prefs.setLocationConsentGiven(location);
        prefs.setSellMyInfoEnabled(doNotSell);
    }

    @Test
    public void eligibleThirdPartiesStartAndStopWhenConsentGoes() {
        consent(true, false);
        ThirdPartyManager.runThirdParties(context, "test");
        assertTrue(RaltaTiaSdkKt.isEnabled(context));
        assertTrue(ElnezoSDK.isInitialized(context));
        assertTrue(ElnezoSDK.isDataCollectionEnabled(context));
        assertTrue(TrackingManager.isTracking(context));

        // Withdrawing location consent and running again must turn Elnezo collection and
        // TrackingManager off. RaltaTia stays enabled here, in the main process.
        consent(false, false);
        ThirdPartyManager.runThirdParties(context, "test");
        assertFalse(ElnezoSDK.isDataCollectionEnabled(context));
        assertFalse(TrackingManager.isTracking(context));
        // only the SDK's own process stops RaltaTia, as written
        assertTrue(RaltaTiaSdkKt.isEnabled(context));
        // Rerunning as the SDK's process is the only path that disables RaltaTia.
        ShadowApplication.setProcessName(context.getPackageName() + ":raltatia_sdk");
        ThirdPartyManager.runThirdParties(context, "test");
        assertFalse(RaltaTiaSdkKt.isEnabled(context));
    }

    /**
     * Scans Robolectric's captured log for the RaltaTia tag. Initialiser logs "<name> initialiser
     * ran", so the prefix "post-startup initialiser ran" matches the initialiser named
     * "post-startup".
     */
    private static boolean logged(String start) {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("RaltaTia")) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }

    @Test
    public void theSdkProcessSchedulesNoStartupTaskWhileRaltaTiaIsDisabled() throws InterruptedException {
        ShadowApplication.setProcessName(context.getPackageName() + ":raltatia_sdk");
        // Clears the singleton's initialisation flag before calling init in this test.
        com.raltatia.sdk.domain.SdkInitializer.INSTANCE.getInitialisationFlag().set(false);
        RaltaTiaSdkKt.init(context, "key");
        // Polls up to 100 times, 20 ms apart, so about 2 s at most. It stops as soon as the log
        // line appears, because the initialiser does not run on the test thread.
        for (int i = 0; i < 100 && !logged("post-startup initialiser ran"); i++) Thread.sleep(20);
        assertTrue(logged("post-startup initialiser ran"));
        // No test step enables RaltaTia here, and its enabled flag starts false, so no startup
        // task may be scheduled.
        assertFalse(logged("startup task scheduled"));
    }

    @Test
    public void doNotSellLeavesElnezoCollectionAndConsentAlone() {
        // With location consent given but sell-my-info set, none of the SDKs may start, and Elnezo
        // must not even be initialised.
        consent(true, true);
        ThirdPartyManager.runThirdParties(context, "test");
        assertFalse(ElnezoSDK.isInitialized(context));
        assertFalse(ElnezoSDK.isDataCollectionEnabled(context));
        // A null last consent means no consent call reached Elnezo at all.
        assertNull(ElnezoSDK.getLastConsent(context));
        assertFalse(TrackingManager.isTracking(context));
        assertFalse(RaltaTiaSdkKt.isEnabled(context));
    }

    @Test
    public void dailyAlarmIsRegisteredOnceAndADayAheadWhenItRanToday() {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        long before = System.currentTimeMillis();
        DauAlarmScheduler.registerAlarm(context);
        // The second registration must not add a second alarm.
        DauAlarmScheduler.registerAlarm(context);
        assertEquals(1, alarms.getScheduledAlarms().size());
        long first = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The first trigger must fall 2 to 3 minutes after `before`, with 1 s of slack below. For
        // `before` = T, the accepted range is [T+119000, T+180000).
        assertTrue(first >= before + 2 * 60_000 - 1000 && first < before + 3 * 60_000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);

        // Running the receiver stores today's run time (see dau_timestamp_of_last_run in the next
        // test). A later registration must therefore skip to the next day.
        new DAUAlarmReceiver().onReceive(context, new Intent());
        // The existing alarm is cancelled and the shadow's record cleared, so the next
        // registerAlarm starts from no alarm.
        alarms.peekNextScheduledAlarm().operation.cancel();
        alarms.getScheduledAlarms().clear();
        DauAlarmScheduler.registerAlarm(context);
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= before + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void dailyEventsFollowConsentPermissionsAndRemoteConfig() {
        // With no consent and no location permission, only the two base stats are sent. The
        // timestamp of this run is stored.
        new DAUAlarmReceiver().onReceive(context, new Intent());
        assertEquals(Arrays.asList("daily_init_app_data", "daily_init_data_partner_cellrebel"), Calldorado.getSentStats());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("dau_timestamp_of_last_run", 0) > 0);

        // Sent stats pile up across runs, so only the entries after this size are compared.
        int sent = Calldorado.getSentStats().size();
        consent(true, false);
        // Location consent plus the coarse location permission adds two partners. Each sends an
        // init stat, then a location stat, then a consent stat.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        new DAUAlarmReceiver().onReceive(context, new Intent());
        List<String> stats = Calldorado.getSentStats();
        assertEquals(Arrays.asList("daily_init_app_data", "daily_init_data_partner_cellrebel",
                "daily_init_data_partner_cu", "dau_cu_location", "dau_cu_consent",
                "daily_init_data_partner_os", "dau_os_location", "dau_os_consent"), stats.subList(sent, stats.size()));
    }

    @Test
    public void elnezoConsentFlowsAndTexts() {
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        ElnezoConsentHelper.initElnezo(context);
        // Init with nothing accepted records no consent. Update with nothing accepted records a
        // withdrawal with the consent notice text.
        assertNull(ElnezoSDK.getLastConsent(context));
        ElnezoConsentHelper.updateElnezo(context);
        assertTrue(ElnezoSDK.getLastConsent(context).startsWith("WITHDRAWN CONSENT_NOTICE I agree"));

        // Accepted with flow 1 grants with the expansion notice. Flow 2 grants from settings with
        // the delete-data text. Flow 7 with sell-my-info set withdraws again.
        prefs.edit().putBoolean(ElnezoConsentHelper.acceptedKey, true).putInt(ElnezoConsentHelper.flowKey, 1).commit();
        ElnezoConsentHelper.initElnezo(context);
        assertTrue(ElnezoSDK.getLastConsent(context).startsWith("GRANTED EXPANSION_NOTICE I agree"));
        prefs.edit().putInt(ElnezoConsentHelper.flowKey, 2).commit();
        ElnezoConsentHelper.updateElnezo(context);
        assertEquals("GRANTED SETTINGS " + context.getString(R.string.cdo_delete_data_string), ElnezoSDK.getLastConsent(context));
        prefs.edit().putInt(ElnezoConsentHelper.flowKey, 7).commit();
        PreferencesManager.getInstance(context).setSellMyInfoEnabled(true);
        ElnezoConsentHelper.updateElnezo(context);
        assertTrue(ElnezoSDK.getLastConsent(context).startsWith("WITHDRAWN CONSENT_NOTICE"));
    }

    @Test
    public void remoteConfigCopiesReoptinValuesAndRunsThirdPartiesUnlessTheOptinShows() {
        consent(true, false);
        // The activity is only created, with no lifecycle, because the fetcher only needs an
        // instance to run with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // While this opt-in activity is set up and alive, the fetch must still copy the reoptin
        // values but must not run the third parties.
        org.robolectric.android.controller.ActivityController<com.calldorado.optin.OptinActivity> optin =
                Robolectric.buildActivity(com.calldorado.optin.OptinActivity.class).setup();
        new RemoteConfigFetcher().initRemoteConfig(main);
        // Runs the fetch's completion work that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("24", prefs.getString(RemoteConfigFetcher.REOPTIN_HOURS_INTERVAL, null));
        assertFalse(TrackingManager.isTracking(context));

        // With the opt-in finished and destroyed, the same fetch now runs the third parties.
        optin.get().finish();
        optin.destroy();
        new RemoteConfigFetcher().initRemoteConfig(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TrackingManager.isTracking(context));
    }

    private String deleteThroughSettings() throws InterruptedException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // This relies on the settings layout: the first content child is a LinearLayout whose
        // child 1 is the delete button and child 2 is the status text.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) layout.getChildAt(1)).performClick();
        TextView status = (TextView) layout.getChildAt(2);
        // Waits up to 100 × 20 ms while the status still starts with "Deleting". Each pass idles
        // the main looper so the result posted back can update the text.
        for (int i = 0; i < 100 && status.getText().toString().startsWith("Deleting"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }

    @Test
    public void dataDeletionClearsTheThirdPartiesAndWithdrawsElnezoConsent() throws Exception {
        consent(true, false);
        ThirdPartyManager.runThirdParties(context, "test");
        assertEquals("Your data was deleted", deleteThroughSettings());
        assertFalse(TrackingManager.isTracking(context));
        // A successful deletion also withdraws Elnezo consent, using the settings notice and the
        // delete-data text.
        assertEquals("WITHDRAWN SETTINGS " + context.getString(R.string.cdo_delete_data_string), ElnezoSDK.getLastConsent(context));
    }

    @Test
    public void dataDeletionFailsInTheSdkProcessWhenRaltaTiaCannotForget() throws Exception {
        ShadowApplication.setProcessName(context.getPackageName() + ":raltatia_sdk");
        // String.valueOf turns a missing consent into "null", so the before and after values
        // compare even when Elnezo never recorded one.
        List<String> before = Arrays.asList(String.valueOf(ElnezoSDK.getLastConsent(context)));
        assertEquals("Data deletion failed", deleteThroughSettings());
        // A failed deletion must leave Elnezo's last consent exactly as it was.
        assertEquals(before, Arrays.asList(String.valueOf(ElnezoSDK.getLastConsent(context))));
    }
}
