/*
 * Robolectric tests for the opt-in flow: MainActivity launching OptinActivity, ticking both
 * consent boxes, moving on to the overlay step, and the preferences, stats, toggles and analytics
 * events left behind. Other tests reach the location screen through the stored OptinApi callback,
 * check that an updated install carries stored conditions into the opt-in preferences, inspect the
 * third-party provider list and drive OverlayGuideActivity through its strategies. Screens move
 * forward by idling the main looper, and by real sleeps where the code follows the system clock.
 */
package com.email.email;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.OverlayGuideActivity;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.ThirdPartyConstants;
import com.calldorado.optin.pages.OverlayPage;
import com.google.firebase.analytics.FirebaseAnalytics;
import android.content.ClipboardManager;
import android.widget.TextView;
import com.calldorado.optin.lists.ThirdPartyList;
import com.cellrebel.sdk.workers.TrackingManager;
import com.email.email.helper.ThirdPartyProviders;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Rule
    public final Fresh fresh = new Fresh();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Draws the screen frame by frame for a second: MotionLayout moves its transitions as it
     * draws, by the system clock.
     */
    private static void frames(android.view.View root) throws InterruptedException {
        // A 1x1 bitmap is enough: the drawing matters only because it makes MotionLayout step its
        // transitions.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // 60 rounds of 20 ms, about 1.2 s; the looper is idled for the posted work and the thread
        // sleeps so the system clock really moves too.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            root.draw(canvas);
        }
        // A final 3 s of looper time lets callbacks posted at the end of the transition run.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void mainActivityRunsTheCalldoradoOptinAndItsCallbacks() throws Exception {
        // Only READ_CONTACTS is granted; the toggle checks after the screen closes expect
        // CALLER_ID_FOR_CONTACTS on and no COMPLETED_CALL entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The intent MainActivity started is reused to build OptinActivity, so its extras carry
        // over.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(OptinActivity.class.getName(), intent.getComponent().getClassName());
        // No settings toggles exist before the opt-in has run.
        assertTrue(Calldorado.getSettingsToggles(context).isEmpty());

        ActivityController<OptinActivity> optin = Robolectric.buildActivity(OptinActivity.class, intent).setup();
        // OptinApi.c() is expected true while the opt-in screen is open and false once it is
        // destroyed.
        assertTrue(OptinApi.c());
        CheckBox pp = optin.get().findViewById(R.id.page_acceptance_pp_cb);
        CheckBox eula = optin.get().findViewById(R.id.page_acceptance_eula_cb);
        // The button stays disabled until both the privacy policy and EULA boxes are checked.
        assertFalse(optin.get().findViewById(R.id.page_acceptance_btn).isEnabled());
        pp.setChecked(true);
        eula.setChecked(true);
        optin.get().findViewById(R.id.page_acceptance_btn).performClick();
        // Lets the acceptance page animate out so the next page's fragment is in place before it
        // is looked up.
        frames(optin.get().getWindow().getDecorView());

        PreferencesManager prefs = PreferencesManager.getInstance(context);
        assertTrue(prefs.isOptinEulaAccepted() && prefs.isOptinPpAccepted());
        Map<Calldorado.Condition, Boolean> conditions = Calldorado.e(context);
        assertEquals(true, conditions.get(Calldorado.Condition.EULA));
        assertEquals(true, conditions.get(Calldorado.Condition.PRIVACY_POLICY));
        assertTrue(Calldorado.getSentStats().contains("dau_cellrebel_consent"));
        assertTrue(Calldorado.getSentStats().contains("optin_cta_consent"));

        android.view.ViewGroup page = (android.view.ViewGroup) optin.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getView();
        // Clears activities started so far, so the next two reads come only from the click below.
        shadowOf(optin.get()).clearNextStartedActivities();
        // The second child of the current page's view is clicked.
        page.getChildAt(1).performClick();
        // getNextStartedActivity removes what it returns, so the guide must be started before the
        // overlay settings screen.
        assertEquals(OverlayGuideActivity.class.getName(), shadowOf(optin.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(optin.get()).getNextStartedActivity().getAction());
        assertTrue(prefs.isOptinOverlayRequested());
        // Destroying the screen and idling lets the finish callbacks run before the toggles and
        // preferences are checked.
        optin.destroy();
        idle();

        assertFalse(OptinApi.c());
        Map<Calldorado.SettingsToggle, Boolean> toggles = Calldorado.getSettingsToggles(context);
        assertEquals(true, toggles.get(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS));
        assertFalse(toggles.containsKey(Calldorado.SettingsToggle.COMPLETED_CALL));
        // The re-opt-in interval is stored as the string "7", not as a number.
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(context).getString("reoptin_days", null));

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // A second MainActivity start launches nothing, since the opt-in has already run.
        assertEquals(null, shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void theLocationScreenRunsTheThirdPartiesOffTheMainThread() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        PreferencesManager.getInstance(context).setLocationConsentGiven(true);
        // Reflection reaches the private static callback that OptinApi holds.
        java.lang.reflect.Field field = OptinApi.class.getDeclaredField("callback");
        field.setAccessible(true);
        // Tracking is stopped first, so the loop below passes only if the overlay and location
        // screen callbacks start it again.
        TrackingManager.stopTracking(context);
        ((OptinCallback) field.get(null)).b(OptinCallback.Screens.OVERLAY_SCREEN);
        ((OptinCallback) field.get(null)).b(OptinCallback.Screens.LOCATION_SCREEN);
        // Polls for up to 100 rounds of 20 ms, about 2 s; the sleep gives the background thread
        // time and the looper idle runs what it posts back.
        for (int i = 0; i < 100 && !TrackingManager.isTracking(context); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(TrackingManager.isTracking(context));
    }

    @Test
    public void anUpdatedInstallSavesTheStoredConditionsIntoTheOptinPreferences() {
        // EULA alone is set to true in the stored conditions, so the check below can tell it apart
        // from the privacy policy.
        Map<Calldorado.Condition, Boolean> conditions = Calldorado.a(context);
        conditions.put(Calldorado.Condition.EULA, true);
        Calldorado.a(context, conditions);
        // A non-zero lastUpdateTime of 1000 makes the app look like an updated install when
        // MainActivity starts.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).lastUpdateTime = 1000;
        Robolectric.buildActivity(MainActivity.class).setup();
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        assertTrue(prefs.isOptinEulaAccepted());
        assertFalse(prefs.isOptinPpAccepted());
        // The updated install is also expected to schedule exactly one alarm.
        assertEquals(1, shadowOf(context.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void providerListAndSaveConsent() {
        ThirdPartyList list = ThirdPartyProviders.buildThirdPartyList(context);
        // The provider list has a fixed order: OPEN_SIGNAL first and TUTELA at index 3.
        assertEquals(ThirdPartyConstants.Providers.OPEN_SIGNAL.toString(), list.get(0).getName());
        assertEquals(ThirdPartyConstants.Providers.TUTELA.toString(), list.get(3).getName());
        // Providers are expected to start with their EULA not accepted.
        assertFalse(list.getThirdPartyByName("ELNEZO").getAcceptance().isEulaAccepted());
        // The flags go in EULA, privacy policy order: false then true gives EULA off and privacy
        // policy on.
        ThirdPartyProviders.saveConsent(context, false, true);
        assertFalse(PreferencesManager.getInstance(context).isOptinEulaAccepted());
        assertTrue(PreferencesManager.getInstance(context).isOptinPpAccepted());
    }

    @Test
    public void acceptedTermsSkipToTheOverlayPage() {
        // With both terms already accepted, OptinActivity opens straight on OverlayPage.
        PreferencesManager.getInstance(context).setOptinEulaAccepted(true);
        PreferencesManager.getInstance(context).setOptinPpAccepted(true);
        OptinActivity optin = Robolectric.buildActivity(OptinActivity.class).setup().get();
        assertEquals(OverlayPage.class, optin.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
    }

    @Test
    public void overlayGuideFollowsTheStrategyAndClosesOnTouch() {
        // With no stored strategy the guide logs its display stat and Firebase event and finishes
        // itself within 3 s.
        OverlayGuideActivity plain = Robolectric.buildActivity(OverlayGuideActivity.class).setup().get();
        assertTrue(Calldorado.getSentStats().contains("optin0_a11_displayed"));
        assertTrue(FirebaseAnalytics.getInstance(context).getLoggedEvents().contains("optin_a11_displayed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(plain.isFinishing());

        // commit writes synchronously, so the activity built next reads the new strategy.
        context.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE).edit().putLong("firebase_optin_overlay_a11_strategy", 3).commit();
        OverlayGuideActivity search = Robolectric.buildActivity(OverlayGuideActivity.class).setup().get();
        assertEquals(context.getString(R.string.overlay_guide_static_2),
                ((TextView) search.findViewById(R.id.overlay_guide_activity_top_tv)).getText().toString());
        assertEquals("Email", ((TextView) search.findViewById(R.id.overlay_guide_app_name_bottom)).getText().toString());
        // This strategy also copies the app name to the clipboard and keeps the guide open.
        assertEquals("Email", context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(search.isFinishing());

        context.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE).edit().putLong("firebase_optin_overlay_a11_strategy", 1).commit();
        OverlayGuideActivity finger = Robolectric.buildActivity(OverlayGuideActivity.class).setup().get();
        assertEquals("Find Email in the list and switch it on",
                ((TextView) finger.findViewById(R.id.overlay_guide_activity_top_tv)).getText().toString());
        long now = android.os.SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) is enough to close the guide under this strategy.
        finger.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(finger.isFinishing());
    }
}
