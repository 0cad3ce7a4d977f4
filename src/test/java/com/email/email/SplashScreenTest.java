/*
 * Checks how SplashScreen routes a launch and how the Optin pages it opens report back. A fresh
 * install goes to Optin and the splash stays open. Three other cases go straight to MainActivity:
 * ISOPTINDONE stored in the NEWOPTIN preferences, both terms accepted, or the declined-privacy
 * state with lastUpdateTime set. The Optin tests build Optin from the intent the splash started,
 * click through its pages and feed permission results in by hand. They then check the sent stats,
 * stored conditions and preferences, a Firebase Analytics event, and that the splash opens
 * MainActivity and finishes.
 */
package com.email.email;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.calldorado.Calldorado;
import com.fenrenia.optin.cdooptinlibrary.Optin;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public final Fresh fresh = new Fresh();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the next intent the splash activity started, or null if it started none.
     */
    private static Intent startedBy(ActivityController<SplashScreen> splash) {
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensTheOptinScreenFirst() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // isCallLog defaults to true in the lookup, so reading false proves the extra was set.
        Intent optin = startedBy(splash);
        assertEquals(Optin.class.getName(), optin.getComponent().getClassName());
        assertFalse(optin.getBooleanExtra("isCallLog", true));
        // The splash stays open so it can open MainActivity once Optin is done.
        assertFalse(splash.get().isFinishing());
    }

    @Test
    public void theAppStartsWhenAndroidListsNoRunningProcess() {
        // The process list is emptied and GlobalApplication.onCreate is run again. The splash
        // still reaches Optin, so the start does not depend on finding its own process in that
        // list.
        shadowOf(context.getSystemService(android.app.ActivityManager.class)).setProcesses(java.util.Collections.emptyList());
        ((GlobalApplication) context).onCreate();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(Optin.class.getName(), startedBy(splash).getComponent().getClassName());
    }

    @Test
    public void optedInAcceptedOrUpdatedInstallsGoStraightToMainActivity() throws Exception {
        context.getSharedPreferences("NEWOPTIN", 0).edit().putBoolean("ISOPTINDONE", true).commit();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(MainActivity.class.getName(), startedBy(splash).getComponent().getClassName());
        // ISOPTINDONE alone sends the splash to MainActivity and finishes it.
        assertTrue(splash.get().isFinishing());

        // With the flag cleared, both conditions accepted through Calldorado.a also lead to
        // MainActivity.
        context.getSharedPreferences("NEWOPTIN", 0).edit().clear().commit();
        Map<Calldorado.Condition, Boolean> accepted = new HashMap<>();
        accepted.put(Calldorado.Condition.EULA, true);
        accepted.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.a(context, accepted);
        splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(MainActivity.class.getName(), startedBy(splash).getComponent().getClassName());

        // With PRIVACY_POLICY now false, setting lastUpdateTime to 1000 still leads to
        // MainActivity.
        accepted.put(Calldorado.Condition.PRIVACY_POLICY, false);
        Calldorado.a(context, accepted);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).lastUpdateTime = 1000;
        splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(MainActivity.class.getName(), startedBy(splash).getComponent().getClassName());
    }

    @Test
    public void eachOptinAnswerReachesTheSplashCallbackAndFinishingOpensMainActivity() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Built from the splash's intent so Optin gets the extras the splash set.
        ActivityController<Optin> optin = Robolectric.buildActivity(Optin.class, startedBy(splash)).setup();
        Button next = optin.get().findViewById(R.id.btn_next);
        assertTrue(Calldorado.getSentStats().contains("first_optin_shown"));

        // Each click on next moves one page, in the order consent, phone state, contacts,
        // location. The permission results are then fed in by hand with request codes 1, 3 and 4.
        next.performClick();                                     // consent
        assertEquals(true, Calldorado.a(context).get(Calldorado.Condition.EULA));
        assertEquals(true, Calldorado.a(context).get(Calldorado.Condition.PRIVACY_POLICY));

        next.performClick();                                     // phone state: asked, then granted
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(optin.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made in the shadow application first so a later permission check agrees
        // with the granted result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        optin.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});

        next.performClick();                                     // contacts: asked, then denied
        optin.get().onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});

        next.performClick();                                     // location: asked, then denied
        optin.get().onRequestPermissionsResult(4, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // Optin finishes after the last page; destroying it and idling the looper lets its
        // completion reach the splash.
        assertTrue(optin.get().isFinishing());
        optin.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> stats = Calldorado.getSentStats();
        assertTrue(stats.containsAll(Arrays.asList("optin_web_eula_accepted", "first_phone_accept",
                "optin_web_phone_accept", "optin_web_contacts_deny", "optin_web_location_deny")));
        // first_contacts_accept is absent because contacts were denied, while the phone grant
        // produced both phone stats and the cdo_phone_accepted event.
        assertFalse(stats.contains("first_contacts_accept"));
        assertTrue(FirebaseAnalytics.getInstance(context).getLoggedEvents().contains("cdo_phone_accepted"));
        assertTrue(context.getSharedPreferences("NEWOPTIN", 0).getBoolean("ISOPTINDONE", false));
        assertEquals(MainActivity.class.getName(), startedBy(splash).getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void permissionsAlreadyHeldAreRecordedAsTheirPagesArePassed() {
        // With all three permissions held before the start, one click on next finishes Optin and
        // records a first accept for each. The pages for held permissions are passed without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        ActivityController<Optin> optin = Robolectric.buildActivity(Optin.class, startedBy(splash)).setup();
        optin.get().findViewById(R.id.btn_next).performClick();
        assertTrue(optin.get().isFinishing());
        assertTrue(Calldorado.getSentStats().containsAll(Arrays.asList("first_phone_accept",
                "first_contacts_accept", "first_location_accept")));
    }

    @Test
    public void skippingRecordsDeclinedTermsAndStillEndsTheOptin() {
        // The default locale is switched to Germany, which makes the splash set isEEA. The finally
        // block restores US because the default locale is JVM-wide and would leak into later
        // tests.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
            Intent intent = startedBy(splash);
            assertTrue(intent.getBooleanExtra("isEEA", false));
            ActivityController<Optin> optin = Robolectric.buildActivity(Optin.class, intent).setup();
            // Next starts disabled here, so skip is the only way on. Skipping records EULA as
            // false, sends no EULA stat and still marks ISOPTINDONE.
            assertFalse(optin.get().findViewById(R.id.btn_next).isEnabled());
            optin.get().findViewById(R.id.btn_skip).performClick();
            optin.destroy();
            assertEquals(false, Calldorado.a(context).get(Calldorado.Condition.EULA));
            assertFalse(Calldorado.getSentStats().contains("optin_web_eula_accepted"));
            assertTrue(context.getSharedPreferences("NEWOPTIN", 0).getBoolean("ISOPTINDONE", false));
        } finally {
            java.util.Locale.setDefault(java.util.Locale.US);
        }
    }
}
