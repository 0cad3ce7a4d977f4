package com.calldorado;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Calldorado SDK (an ad and caller-id service, not rebuilt). The app calls it by
 * its obfuscated names, the SDK's own pieces by readable ones. The conditions and settings toggles
 * it is given are stored and handed back; stats are logged and kept; the cleaner and the aftercall
 * view are held for the settings screen and the aftercall screen. No call is watched, no ad shown.
 */
public class Calldorado {

    private static final String TAG = "Calldorado";

    /** Legal conditions the user accepts. */
    public enum Condition {
        EULA, PRIVACY_POLICY
    }

    /** The SDK's settings toggles. */
    public enum SettingsToggle {
        COMPLETED_CALL, MISSED_CALL, NO_ANSWER_CALL, NOTIFICATION_REMINDERS, REAL_TIME_CALLER_ID,
        TUTORIALS_ENABLED, UNKNOWN_CALL, CALLER_ID_FOR_CONTACTS, LOCATION_ENABLED
    }

    /** Told when the SDK's start or its permission requests are done. */
    public interface CalldoradoFullCallback {
        void a(boolean enabled, String[] permissions, int[] grantResults);
    }

    /** Countries of the European Economic Area, where the opt-in asks for explicit consent. */
    private static final Set<String> EEA = new HashSet<>(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB"));

    private static final List<String> sentStats = new ArrayList<>();
    private static CalldoradoThirdPartyCleaner cleaner;
    private static CalldoradoCustomView aftercallView;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("calldorado_sdk", Context.MODE_PRIVATE);
    }

    /** Stores the start options the app hands over. */
    public static void a(Context context, Bundle options) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : options.keySet()) {
            editor.putString("option_" + key, String.valueOf(options.get(key)));
        }
        editor.apply();
    }

    /** Starts the SDK from an activity; the callback is told at once, with no permission asked. */
    public static void a(Activity activity, CalldoradoFullCallback callback) {
        callback.a(true, new String[0], new int[0]);
    }

    /** Every legal condition with its stored answer; one never answered is not accepted. */
    public static Map<Condition, Boolean> a(Context context) {
        Map<Condition, Boolean> conditions = new EnumMap<>(Condition.class);
        SharedPreferences prefs = prefs(context);
        for (Condition condition : Condition.values()) {
            conditions.put(condition, prefs.getBoolean("condition_" + condition, false));
        }
        return conditions;
    }

    public static Map<Condition, Boolean> e(Context context) {
        return a(context);
    }

    /** Stores the legal conditions given. */
    public static void a(Context context, Map<Condition, Boolean> conditions) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<Condition, Boolean> entry : conditions.entrySet()) {
            editor.putBoolean("condition_" + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /** Whether the device's country is in the European Economic Area. */
    public static boolean b(Context context) {
        return EEA.contains(Locale.getDefault().getCountry());
    }

    public static void a(Context context, String stat) {
        sendStat(context, stat);
    }

    public static void k(Context context, String stat) {
        sendStat(context, stat);
    }

    public static synchronized void sendStat(Context context, String stat) {
        Log.d(TAG, "stat " + stat);
        sentStats.add(stat);
    }

    /** The stats sent in this process, oldest first. */
    public static synchronized List<String> getSentStats() {
        return new ArrayList<>(sentStats);
    }

    /** Stores the settings toggles given. */
    public static void m(Context context, Map<SettingsToggle, Boolean> toggles) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<SettingsToggle, Boolean> entry : toggles.entrySet()) {
            editor.putBoolean("toggle_" + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /** The stored settings toggles. */
    public static Map<SettingsToggle, Boolean> getSettingsToggles(Context context) {
        Map<SettingsToggle, Boolean> toggles = new EnumMap<>(SettingsToggle.class);
        SharedPreferences prefs = prefs(context);
        for (SettingsToggle toggle : SettingsToggle.values()) {
            if (prefs.contains("toggle_" + toggle)) {
                toggles.put(toggle, prefs.getBoolean("toggle_" + toggle, false));
            }
        }
        return toggles;
    }

    /** The SDK's settings as the user left them. */
    public static class Settings {
        private final Context context;

        Settings(Context context) {
            this.context = context;
        }

        /** Call reminders follow the notification reminders toggle, off until it is set. */
        public boolean isCallReminderEnabled() {
            return Boolean.TRUE.equals(getSettingsToggles(context).get(SettingsToggle.NOTIFICATION_REMINDERS));
        }

        /** A re-opt-in notification is allowed while the user lets the app post notifications. */
        public boolean isReoptinNotificationAllowed() {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    public static Settings getSettings(Context context) {
        return new Settings(context.getApplicationContext());
    }

    /** Turns the support email on or off, with its address. */
    public static void setSupportEmail(Context context, boolean enabled, String email) {
        com.calldorado.android.CalldoradoApplication.getInstance(context).getClientConfig().setSupportEmail(enabled, email);
    }

    /** Starts the SDK. */
    public static void q(Context context) {
        prefs(context).edit().putBoolean("started", true).apply();
    }

    /** Stores the log categories asked for. */
    public static void n(Context context, Bundle logOptions) {
        prefs(context).edit().putString("log_level", logOptions.getString("logLevelString")).apply();
    }

    /** Registers the cleaner that deletes the user's data in the app's third parties. */
    public static synchronized void o(Context context, CalldoradoThirdPartyCleaner thirdPartyCleaner) {
        cleaner = thirdPartyCleaner;
    }

    public static synchronized CalldoradoThirdPartyCleaner getThirdPartyCleaner() {
        return cleaner;
    }

    public static synchronized void setAftercallCustomView(Context context, CalldoradoCustomView view) {
        aftercallView = view;
    }

    /** Shows the last aftercall screen: the app's custom view in a dialog over the activity. */
    public static void p(Activity activity) {
        Dialog dialog = new Dialog(activity);
        CalldoradoCustomView view;
        synchronized (Calldorado.class) {
            view = aftercallView;
        }
        if (view != null) {
            View root = view.getRootView();
            if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
            dialog.setContentView(root);
        }
        dialog.show();
    }

    /** Finishes starting the SDK and tells the callback. */
    public static void r(Context context, CalldoradoFullCallback callback) {
        q(context);
        callback.a(true, new String[0], new int[0]);
    }
}
