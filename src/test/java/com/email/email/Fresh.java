/*
 * Resets static fields by reflection before every test, then registers a FirebaseApp for the new
 * application. The fields are cleared before initializeApp runs, so resetting the FirebaseApp
 * instance field cannot undo the new registration. The sentStats list is emptied in place rather
 * than replaced. set and get go through field, which opens a private declared field and uses a
 * null receiver, so every name must be a static field declared on that exact class.
 */
package com.email.email;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.PreferencesManager;
import com.fenrenia.optin.cdooptinlibrary.OptinConsent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric makes a new application for each test but keeps the classes: this rule forgets the
 * process-wide singletons that hold the previous test's application or state.
 */
public class Fresh extends ExternalResource {

    @Override
    protected void before() throws Exception {
        set(PreferencesManager.class, "instance", null);
        set(FirebaseApp.class, "instance", null);
        set(FirebaseRemoteConfig.class, "instance", null);
        set(FirebaseAnalytics.class, "instance", null);
        set(Calldorado.class, "cleaner", null);
        set(Calldorado.class, "aftercallView", null);
        ((List<?>) get(Calldorado.class, "sentStats")).clear();
        // This field is reachable from another package, so it is assigned without reflection.
        OptinConsent.instance = null;
        set(OptinApi.class, "callback", null);
        set(OptinApi.class, "thirdPartyList", null);
        set(OptinApi.class, "showing", false);
        FirebaseApp.initializeApp(org.robolectric.RuntimeEnvironment.getApplication());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        return field(type, name).get(null);
    }
}
