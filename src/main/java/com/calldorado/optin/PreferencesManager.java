/*
 * Keeps the opt-in flow's state in the "optin_prefs" SharedPreferences file: consent and
 * permission flags, timestamps, counters, and themed texts and colors whose defaults come from app
 * resources. A single instance is created lazily and reused. Its constructor starts a Firebase
 * Remote Config fetch when a FirebaseApp exists. When the fetch succeeds, nine tuning keys are
 * copied into the same preferences, but only for values the server actually supplied, and then the
 * optional listener is told the fetch is finished. Readers such as getScreensOrder and
 * getOptinOverlayA11Strategy therefore return built-in defaults until a fetch has stored server
 * values.
 */
package com.calldorado.optin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;


import java.util.ArrayList;

public class PreferencesManager {
    private static final String TAG = PreferencesManager.class.getSimpleName();
    private static PreferencesManager instance;
    private final SharedPreferences prefs;
    /**
     * Type tags that saveFirebasePreference compares to decide which typed put method stores a
     * remote value.
     */
    String typeBoolean = "boolean", typeLong = "long", typeString = "string";
    private FirebaseRemoteConfigListener remoteConfigListener = null;
    private FirebaseRemoteConfig remoteConfig = null;
    /**
     * This is the context passed to the first getInstance call. It is kept for the life of the
     * singleton and used for resource defaults and the separate preferences file.
     */
    private Context context;

    /**
     * Remote config is started only when FirebaseApp.getApps(context) is non-empty. Otherwise remoteConfig stays
     * null, and the fetch and save methods return early.
     */
    private PreferencesManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE);

        if (!FirebaseApp.getApps(context).isEmpty()){
            remoteConfig = FirebaseRemoteConfig.getInstance();
            fetchRemoteConfig();
        } else {
            Log.e(TAG, "CdoRemoteConfig not starting because Firebase has not been initialized in the app");
        }
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. Any context passed after
     * the first call is ignored.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    private long getReoptinIntervalHours() {
        Log.d(TAG, "getReoptinIntervalHours: " + prefs.getLong("firebase_reoptin_interval_hours", 0));
        return prefs.getLong("firebase_reoptin_interval_hours", 0);
    }

    public void setRemoteConfigListener(FirebaseRemoteConfigListener listener) {
        remoteConfigListener = listener;
    }

    /**
     * This setter uses commit, which writes synchronously, while most setters use apply, which
     * writes in the background. The EULA and privacy-policy flags have both kinds of setter.
     */
    public void setUserUpgradedFirstTime(boolean userUpgraded) {
        prefs.edit().putBoolean("user_upgraded_first_time", userUpgraded).commit();
    }

    public void setUserUpgraded(boolean userUpgraded) {
        prefs.edit().putBoolean("user_upgraded", userUpgraded).commit();
    }


    public void setNewConsentTimestamp(long timestamp) {
        prefs.edit().putLong("new_consent_timestamp", timestamp).apply();
    }

    public void setOptinEulaAccepted(boolean accepted) {
        prefs.edit().putBoolean("optin_eula_accepted", accepted).apply();
    }

    public void commitOptinEulaAccepted(boolean accepted) {
        prefs.edit().putBoolean("optin_eula_accepted", accepted).commit();
    }

    public void setOptinPpAccepted(boolean accepted) {
        prefs.edit().putBoolean("optin_pp_accepted", accepted).apply();
    }

    public void commitOptinPpAccepted(boolean accepted) {
        prefs.edit().putBoolean("optin_pp_accepted", accepted).commit();
    }

    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the manifest label is a literal string, so nonLocalizedLabel is
        // used instead of a resource lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public boolean isOptinOverlayRequested() {
        return prefs.getBoolean("optin_overlay_requested", false);
    }

    public void setOptinOverlayRequested(boolean requested) {
        prefs.edit().putBoolean("optin_overlay_requested", requested).apply();
    }

    public boolean isOptinWelcomeRequested() {
        return prefs.getBoolean("optin_welcome_requested", false);
    }

    public void setOptinWelcomeRequested(boolean requested) {
        prefs.edit().putBoolean("optin_welcome_requested", requested).apply();
    }

    public boolean isOptinLocationRequested() {
        // Unlike the other request flags, this one defaults to true when it has never been stored.
        return prefs.getBoolean("optin_location_requested", true);
    }

    public void setOptinLocationRequested(boolean requested) {
        prefs.edit().putBoolean("optin_location_requested", requested).apply();
    }

    public void setOptinLocationScreenShown(boolean shown) {
        prefs.edit().putBoolean("optin_location_screen_shown", shown).apply();
    }

    public boolean isOptinEulaAccepted() {
        return prefs.getBoolean("optin_eula_accepted", false);
    }

    public boolean isUserUpgraded() {
        return prefs.getBoolean("user_upgraded", false);
    }

    public boolean isUserUpgradedFirstTime() {
        return prefs.getBoolean("user_upgraded_first_time", false);
    }

    public boolean isOptinPpAccepted() {
        return prefs.getBoolean("optin_pp_accepted", false);
    }

    public boolean isLocationPermissionGiven() {
        return prefs.getBoolean("location_permission_given", false);
    }

    public boolean isLocationConsentGiven() {
        return prefs.getBoolean("location_consent_given", false);
    }

    public boolean isOverlayForced() {
        Log.d(TAG, "Forced Overlay" + prefs.getBoolean("optin_overlay_forced", false));
        return prefs.getBoolean("optin_overlay_forced", false);
    }

    public boolean isSellMyInfoEnabled() {
        return prefs.getBoolean("sell_my_info_enabled", false);
    }

    public void setLocationPermissionGiven(boolean locationPermissionGiven) {
        prefs.edit().putBoolean("location_permission_given", locationPermissionGiven).apply();
    }

    public void setLocationConsentGiven(boolean locationConsentGiven) {
        prefs.edit().putBoolean("location_consent_given", locationConsentGiven).apply();
    }

    public long getNotificationIntervalHours() {
        return prefs.getLong("firebase_notification_interval_hours", 0);
    }

    public boolean shouldSendNotification() {
        return prefs.getBoolean("firebase_should_send_notification", true);
    }

    public void setNotificationSentTimestamp(long timestamp) {
        prefs.edit().putLong("notification_sent_timestamp", timestamp).apply();
    }

    public long getNotificationSentTimestamp() {
        return prefs.getLong("notification_sent_timestamp", 0);
    }

    public boolean isNotificationIntervalPast() {
        // Elapsed time is whole hours, computed by integer division by 3,600,000 ms. A
        // notification sent 5.9 hours ago counts as 5 hours, which fails an interval of 6. A
        // timestamp never stored reads as 0, so the elapsed time is huge and the check passes.
        // With the default interval of 0, any non-negative elapsed time passes.
        Log.d(TAG, "timeIntervalPast: hours past = " + ((System.currentTimeMillis() - getNotificationSentTimestamp()) / 3600000));
        return (System.currentTimeMillis() - getNotificationSentTimestamp()) / 3600000 >= getNotificationIntervalHours();
    }

    public boolean isOptinOverlayIntervalPast() {
        // Uses the same whole-hour arithmetic with the opt-in shown timestamp and the remote
        // re-opt-in interval, both defaulting to 0.
        Log.d(TAG, "timeIntervalPast: hours past = " + ((System.currentTimeMillis() - getOptinShownTimestamp()) / 3600000));
        return (System.currentTimeMillis() - getOptinShownTimestamp()) / 3600000 >= getReoptinIntervalHours();
    }

    /**
     * Returns null when nothing is stored, whereas getThirdPartyPartnersList returns an empty
     * string.
     */
    public String getThirdPartyList() {
        return prefs.getString("third_party_list", null);
    }

    public String getThirdPartyPartnersList() {
        return prefs.getString("third_party_partners_list", "");
    }

    public boolean isDataSellEnabledFirst() {
        return prefs.getBoolean("data_sell_enabled_first", false);
    }

    public boolean isOptinConsentDialogUpdateAcceptedFirst() {
        return prefs.getBoolean("optin_consent_dialog_update_accepted_first", false);
    }

    public boolean isOptinConsentDialogUpdateShownFirst() {
        return prefs.getBoolean("optin_consent_dialog_update_shown_first", true);
    }

    public void setOptinConsentDialogUpdateShownFirst(boolean optinConsentDialogUpdateShownFirst) {
        prefs.edit().putBoolean("optin_consent_dialog_update_shown_first", optinConsentDialogUpdateShownFirst).apply();
    }

    public void setOptinConsentDialogUpdateAcceptedFirst(boolean optinConsentDialogUpdateAcceptedFirst) {
        prefs.edit().putBoolean("optin_consent_dialog_update_accepted_first", optinConsentDialogUpdateAcceptedFirst).apply();
    }

    public void setDataSellEnabledFirst() {
        prefs.edit().putBoolean("data_sell_enabled_first", true).apply();
    }

    public void setSellMyInfoEnabled(boolean sellMyInfoEnabled) {
        prefs.edit().putBoolean("sell_my_info_enabled", sellMyInfoEnabled).apply();
    }

    public void setThirdPartyList(String list) {
        Log.d(TAG, "list = " + list);
        prefs.edit().putString("third_party_list", list).apply();
    }

    public void setThirdPartyPartnersList(String list) {
        prefs.edit().putString("third_party_partners_list", list).apply();
    }

    public String getChinesePermissionTitleText() {
        return prefs.getString("chinesePermissionTitleText", context.getString(R.string.optin_theme_title_chinese));
    }

    public void setFromNotification(boolean fromNotification) {
        prefs.edit().putBoolean("fromNotification", fromNotification).apply();
    }

    public String getChinesePermissionBodyText() {
        return prefs.getString("chinesePermissionBodyText", context.getString(R.string.optin_theme_body_chinese));
    }

    public long getOptinTransitionAnimation() {
        return prefs.getLong("firebase_optin_transition_animation", 2);
    }

    public String getHeaderTextChinese() {
        // A stored value wins. Otherwise the resource header is used, unless it still equals
        // "Optin Test", in which case the app label takes its place. The other getHeaderText
        // methods follow the same rule.
        return prefs.getString("headerTextChinese", context.getString(R.string.optin_theme_header_chinese).equals("Optin Test") ?
                getAppLabel(context) : context.getString(R.string.optin_theme_header_chinese));
    }

    public int getPrimaryColor() {
        // The stored hex string, or else the color resource read as a string, goes through
        // Color.parseColor, which throws IllegalArgumentException for text it cannot parse. Every
        // int color getter here works this way.
        return Color.parseColor(prefs.getString("primaryColorHex", context.getResources().getString(R.color.optin_theme_accent_color)));
    }

    public String getCtaButtonPhoneText() {
        return prefs.getString("ctaButtonPhoneText", context.getString(R.string.optin_theme_cta_phone));
    }

    public String getCtaButtonContactsText() {
        return prefs.getString("ctaButtonContactsText", context.getString(R.string.optin_theme_cta_contacts));
    }

    public String getCtaButtonLocationText() {
        return prefs.getString("ctaButtonLocationText", context.getString(R.string.optin_theme_cta_location));
    }

    public String getCtaButtonChineseText() {
        return prefs.getString("ctaButtonChineseText", context.getString(R.string.optin_theme_cta_chinese));
    }

    public String getCtaButtonOverlayText() {
        return prefs.getString("ctaButtonOverlayText", context.getString(R.string.optin_theme_cta_overlay));
    }

    public String getContactsPermissionTitleText() {
        return prefs.getString("contactsPermissionTitleText", context.getString(R.string.optin_theme_title_contacts));
    }

    public String getIntroText() {
        return prefs.getString("introText", context.getString(R.string.optin_theme_intro));
    }

    public String getOverlayPermissionTitleText() {
        return prefs.getString("overlayPermissionTitleText", context.getString(R.string.optin_theme_title_overlay));
    }

    public String getNotificationBodyText() {
        return prefs.getString("notificationBodyText", context.getString(R.string.reoptin_notification_body));
    }

    public String getNotificationTitleText() {
        return prefs.getString("notificationTitleText", context.getString(R.string.reoptin_notification_title));
    }

    public String getLocationPermissionTitleText() {
        return prefs.getString("locationPermissionTitleText", context.getString(R.string.optin_theme_title_location));
    }

    public String getPhonePermissionBodyText() {
        return prefs.getString("phonePermissionBodyText", context.getString(R.string.optin_theme_body_phone));
    }

    public String getProgressBarForegroundColor() {
        return prefs.getString("progressBarForegroundColor", context.getString(R.color.optin_theme_pb_foreground));
    }

    public String getProgressBarBackgroundColor() {
        return prefs.getString("progressBarBackgroundColor", context.getString(R.color.optin_theme_pb_background));
    }

    public String getPhonePermissionTitleText() {
        return prefs.getString("phonePermissionTitleText", context.getString(R.string.optin_theme_title_phone));
    }

    public String getContactsPermissionBodyText() {
        return prefs.getString("contactsPermissionBodyText", context.getString(R.string.optin_theme_body_contacts));
    }

    public ImageView.ScaleType getOptinImageScaleType() {
        // The stored text must exactly match an ImageView.ScaleType constant name, otherwise
        // valueOf throws IllegalArgumentException.
        return ImageView.ScaleType.valueOf(prefs.getString("optinImageScaleType", "FIT_CENTER"));
    }

    public int getBodyTextColorMain() {
        return Color.parseColor(prefs.getString("bodyTextColorMain", context.getResources().getString(R.color.optin_theme_body_text_color_1)));
    }

    public int getBodyTextColorSecond() {
        return Color.parseColor(prefs.getString("bodyTextColorSecond", context.getResources().getString(R.color.optin_theme_body_text_color_2)));
    }

    public int getCtaTextColor() {
        return Color.parseColor(prefs.getString("CTATextColor", context.getResources().getString(R.color.optin_theme_cta_text_color)));
    }

    public String getProgressBarTextColor() {
        return prefs.getString("progressBarTextColor", context.getString(R.color.optin_theme_cta_text_color));
    }

    public String getHeaderTextLocation() {
        return prefs.getString("headerTextLocation", context.getString(R.string.optin_theme_header_location).equals("Optin Test") ?
                getAppLabel(context) : context.getString(R.string.optin_theme_header_location));
    }

    public String getHeaderTextContacts() {
        return prefs.getString("headerTextContacts", context.getString(R.string.optin_theme_header_contacts).equals("Optin Test") ?
                getAppLabel(context) : context.getString(R.string.optin_theme_header_contacts));
    }

    public String getHeaderTextOverlay() {
        return prefs.getString("headerTextOverlay", context.getString(R.string.optin_theme_header_overlay).equals("Optin Test") ?
                getAppLabel(context) : context.getString(R.string.optin_theme_header_overlay));
    }

    public String getHeaderTextPhone() {
        return prefs.getString("headerTextPhone", context.getString(R.string.optin_theme_header_phone).equals("Optin Test") ?
                getAppLabel(context) : context.getString(R.string.optin_theme_header_phone));
    }

    public String getHeaderTextWelcome() {
        return prefs.getString("headerTextWelcome", getAppLabel(context));
    }

    public ArrayList<Integer> getHeaderTextColors() {
        // The order of the list matters to callers: index 0 holds the header text color and index
        // 1 the header background color.
        ArrayList<Integer> headerTextColors = new ArrayList<>();

        headerTextColors.add(Color.parseColor(prefs.getString("textHeaderColorHex", context.getResources().getString(R.color.optin_theme_header_text_color))));
        headerTextColors.add(Color.parseColor(prefs.getString("headerBackgroundColorHex", context.getResources().getString(R.color.optin_theme_header_bkgnd_color_1))));

        return headerTextColors;
    }

    public ArrayList<String> getScreensOrder() {
        // The comma-separated list, from remote config or the default, becomes page tags in the
        // same order. The value "overlay,welcome,foo" yields the OverlayPage and WelcomePage tags.
        // Names are not trimmed, so " welcome" matches nothing and is dropped, while duplicates
        // are kept.
        final String values = prefs.getString("firebase_screens_order", "welcome,location,chinese,overlay");
        final String[] split = values.split(",");
        final ArrayList<String> list = new ArrayList<>();

        // unknown screen names are skipped
        for (String screens : split) {
            switch (screens) {
                case "welcome":
                    list.add(WelcomePage.TAG);
                    break;

                case "location":
                    list.add(LocationPage.TAG);
                    break;

                case "chinese":
                    list.add(ChinesePage.TAG);
                    break;

                case "overlay":
                    list.add(OverlayPage.TAG);
                    break;

                default:
                    break;
            }
        }

        return list;
    }

    public ArrayList<String> getScreensOrderQ() {
        // Works like getScreensOrder but reads its own key, and its default puts the overlay page
        // second.
        final String values = prefs.getString("firebase_screens_order_q", "welcome,overlay,location,chinese");
        final String[] split = values.split(",");
        final ArrayList<String> list = new ArrayList<>();

        // unknown screen names are skipped
        for (String screens : split) {
            switch (screens) {
                case "welcome":
                    list.add(WelcomePage.TAG);
                    break;

                case "location":
                    list.add(LocationPage.TAG);
                    break;

                case "chinese":
                    list.add(ChinesePage.TAG);
                    break;

                case "overlay":
                    list.add(OverlayPage.TAG);
                    break;

                default:
                    break;
            }
        }

        return list;
    }

    public void enableCcpaTest() {
        prefs.edit().putBoolean("ccpa_test_enabled", true).apply();
    }

    public boolean isCcpaTestEnabled() {
        return prefs.getBoolean("ccpa_test_enabled", false);
    }

    public boolean getFromNotification(Context context) {
        return prefs.getBoolean("fromNotification", false);
    }

    public boolean isCcpaDontSaleConsidered() {
        return prefs.getBoolean("ccpa_dontsale_considered", false);
    }

    public void setCcpaDontSaleConsidered() {
        prefs.edit().putBoolean("ccpa_dontsale_considered", true).apply();
    }

    public boolean isCcpaActivityShown() {
        return prefs.getBoolean("ccpa_activity_shown", false);
    }

    public boolean isOptinCtaChineseFirst() {
        // This flag lives in its own preferences file rather than "optin_prefs", with a default of
        // true.
        return context.getSharedPreferences("optin_cta_chinese_first", Context.MODE_PRIVATE)
                .getBoolean("optin_cta_chinese_first", true);
    }

    public void setOptinCtaChineseFirst(final boolean optinCtaChineseFirst) {
        context.getSharedPreferences("optin_cta_chinese_first", Context.MODE_PRIVATE)
                .edit().putBoolean("optin_cta_chinese_first", optinCtaChineseFirst).apply();
    }

    public void setCcpaActivityShown() {
        prefs.edit().putBoolean("ccpa_activity_shown", true).apply();
    }

    public void setPermissionCallLogAsked(boolean permissionCallLogAsked) {
        prefs.edit().putBoolean("permission_call_log_asked", permissionCallLogAsked).apply();
    }

    public int getOptinCount() {
        return prefs.getInt("optin_count", 0);
    }

    public void incrementOptinCount() {
        // Reads the current count, 0 when absent, and stores one more, so the first call stores 1.
        int count = prefs.getInt("optin_count", 0);

        prefs.edit().putInt("optin_count", ++count).apply();
    }

    /**
     * Returns whether the flag was already set and marks it set in all cases. The first call for a
     * key returns false and every later call returns true, so a caller can act only once per key.
     */
    public boolean testAndSetFlag(final String key)
    {
        boolean wasSet = prefs.getBoolean(key, false);
        prefs.edit().putBoolean(key, true).apply();
        return wasSet;
    }

    public long getOptinShownTimestamp() {
        Log.d(TAG, "getOptinShownTimestamp: " + prefs.getLong("optin_shown_timestamp", 0));
        return prefs.getLong("optin_shown_timestamp", 0);
    }

    public void setOptinShownTimestamp(long timestamp) {
        prefs.edit().putLong("optin_shown_timestamp", timestamp).apply();
    }

    public long getOverlayTutorialDelayMs() {
        return prefs.getLong("firebase_overlay_tutorial_delay_ms", 700);
    }

    public long getOptinOverlayA11Strategy() {
        // A default of 0 makes OverlayGuideActivity use its older layout; values 1 to 3 select the
        // Android 11 variants.
        return prefs.getLong("firebase_optin_overlay_a11_strategy", 0);
    }

    public String getOverlayA11StrategyName() { // name of the Android 11 overlay guide strategy
        // Maps the same stored number to the name sent with the analytics event. Any value outside
        // 0 to 3 is reported as "unknown".
        long strategyNumber = prefs.getLong("firebase_optin_overlay_a11_strategy", 0);

        if (strategyNumber == 0) {
            return "previous_version";
        } else if (strategyNumber == 1) {
            return "finger_constant";
        } else if (strategyNumber == 2) {
            return "animated";
        } else if (strategyNumber == 3) {
            return "search_constant";
        } else {
            return "unknown";
        }
    }

    public void setOptinDropOut(boolean optinDropOut) {
        this.prefs.edit().putBoolean("optin_drop_out", optinDropOut).apply();
    }

    private void fetchRemoteConfig() {
        // Nothing is fetched when the constructor found no initialized FirebaseApp.
        if (this.remoteConfig == null) {
            return;
        }

        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();

        // A minimum fetch interval of zero lets every fetch go to the server instead of reusing a
        // cached result.
        settingsBuilder.setMinimumFetchIntervalInSeconds(0);

        FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();

        this.remoteConfig.setConfigSettingsAsync(configSettings);
        // fetchAndActivate fetches and then activates, so the getValue calls in the callback see
        // the new values.
        final Task<Boolean> toFetch = this.remoteConfig.fetchAndActivate();
        toFetch.addOnCompleteListener(new OnCompleteListener<Boolean>() {

            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "onComplete: SUCEESS");

                    // Only these nine keys are mirrored into preferences. A key the server did not
                    // send keeps whatever value was stored before.
                    saveFirebasePreference("firebase_should_send_notification", typeBoolean);
                    saveFirebasePreference("firebase_screens_order", typeString);
                    saveFirebasePreference("firebase_screens_order_q", typeString);
                    saveFirebasePreference("firebase_overlay_tutorial_delay_ms", typeLong);
                    saveFirebasePreference("firebase_reoptin_interval_hours", typeLong);
                    saveFirebasePreference("firebase_optin_transition_animation", typeLong);
                    saveFirebasePreference("firebase_notification_interval_hours", typeLong);
                    saveFirebasePreference("optin_overlay_forced", typeBoolean);
                    saveFirebasePreference("firebase_optin_overlay_a11_strategy", typeLong);
                } else {
                    Log.d(TAG, "onComplete: Not successful " + task.getException());
                }

                // The listener is called after both successful and failed fetches, so it signals
                // completion, not success.
                if (remoteConfigListener != null) {
                    remoteConfigListener.onFetchComplete();
                }
            }
        });
    }

    private void saveFirebasePreference(String key, String type) {
        if (remoteConfig == null) {
            return;
        }

        // The activated remote config value is read with getValue.
        final FirebaseRemoteConfigValue firebaseValue = remoteConfig.getValue(key);

        // only values that came from the server are stored
        if (firebaseValue.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            Log.d(TAG, "setFirebasePreference: key does NOT exist in firebase: " + key);
            return;
        } else {
            Log.d(TAG, "setFirebasePreference: key exists in firebase: " + key + " = " + firebaseValue.asString());
        }

        if (type.equals(typeBoolean)) {
            // asBoolean and asLong throw IllegalArgumentException when the server text cannot be
            // converted to that type.
            prefs.edit().putBoolean(key, firebaseValue.asBoolean()).apply();
        } else if (type.equals(typeString)) {
            prefs.edit().putString(key, firebaseValue.asString()).apply();
            Log.d(TAG, "saveConfigFromFirebase: " + key + " " + firebaseValue.asString());
        } else if (type.equals(typeLong)) {
            prefs.edit().putLong(key, firebaseValue.asLong()).apply();
        }
    }


    /**
     * Callback that PreferencesManager invokes once its Remote Config fetch finishes, whether it
     * succeeded or failed.
     */
    interface FirebaseRemoteConfigListener {
        void onFetchComplete();
    }
}
