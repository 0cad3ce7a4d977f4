/*
 * Decides where the app goes on launch. Every path ends in MainActivity, or in finish() alone for
 * a copy that is not the task root. An opt-in screen runs first only when four things hold: the
 * device is API 17 or later, isFreshInstall is true, the NEWOPTIN preferences lack ISOPTINDONE,
 * and the condition map from Calldorado.a does not report both EULA and PRIVACY_POLICY as true.
 * The opt-in listener reports each first answer once, guarded by a boolean in the same
 * preferences. onOptinFinished marks the flow done so later launches skip it.
 */
package com.email.email;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.calldorado.Calldorado;
import com.fenrenia.optin.cdooptinlibrary.OptinLauncher;
import com.fenrenia.optin.cdooptinlibrary.OptinListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashScreen extends Activity {

    /**
     * Assigned only on the fresh-install path. The opt-in listener that reads it is created after
     * that assignment.
     */
    SharedPreferences prefs;
    List<String> requiredPermissions = Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION
    );

    /**
     * Starts empty and is replaced by Calldorado.a's result on the fresh-install path. onEula
     * writes into it and passes it back.
     */
    Map<Calldorado.Condition, Boolean> conditionStates = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured by the opt-in listener, which logs a phone-accept event with it.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putBoolean("first_time_dialog_shown", true);
        Calldorado.a(this, bundle);

        // A splash that is not the root of its task was started into an existing task. It closes
        // at once so that task is shown as it was.
        if (!isTaskRoot()
         ) {
            Log.d("SplashScreen", "onCreate: ISTASKROOT");
            finish();
        } else {
            // This callback only logs the saving flag.
            Calldorado.a(this, new Calldorado.CalldoradoFullCallback(){
                @Override
                public void a(boolean saving, String[] permissions, int[] grantResults) {
                    Log.d("SplashScreen", "saving: "+saving);
                }
            });

            // Below API 17 no opt-in is shown and the app goes straight to MainActivity (log "4").
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Log.d("SplashScreen", "onCreate: " +isFreshInstall());
                if (isFreshInstall()) {
                    // This file holds the once-only flags used below.
                    prefs = getSharedPreferences("NEWOPTIN", MODE_PRIVATE);
                    conditionStates = Calldorado.a(SplashScreen.this);
                    Log.d("SplashScreen", "onCreate: " +conditionStates);
                    if (!prefs.getBoolean("ISOPTINDONE", false)) {
                        // Both entries are unboxed from Boolean, so the returned map must hold
                        // both keys. If both are true, the opt-in is skipped (log "1").
                        if (conditionStates.get(Calldorado.Condition.EULA) && conditionStates.get(Calldorado.Condition.PRIVACY_POLICY)) {
                            Log.d("SplashScreen", "onCreate: 1");
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Log.d("SplashScreen", "onCreate: optin");

                            //** Shows the opt-in
                            OptinLauncher.start(SplashScreen.this, Calldorado.b(SplashScreen.this), false, new OptinListener() {
                                @Override
                                public void onOptinShown() {
                                    // Each callback follows the same pattern: report once, then
                                    // set a flag so later calls do nothing.
                                    if (!prefs.getBoolean("first_optin_shown", false)) {
                                        Calldorado.a(SplashScreen.this, "first_optin_shown");
                                        prefs.edit().putBoolean("first_optin_shown", true).apply();
                                    }
                                }

                                @Override
                                public void onPhoneState(boolean accepted) {
                                    Log.d("SplashScreen", "OnPhoneState: " + accepted);
                                    // The flag is set whether the answer was accept or deny, so
                                    // only the first phone answer is ever reported. The analytics
                                    // event fires only on that first accept.
                                    if (!prefs.getBoolean("first_phone_accept", false)) {
                                        if (accepted) {
                                            Calldorado.a(SplashScreen.this, "first_phone_accept");
                                            Calldorado.a(SplashScreen.this, "optin_web_phone_accept");
                                            mFirebaseAnalytics.logEvent("cdo_phone_accepted", null);
                                        }else{
                                            Calldorado.a(SplashScreen.this, "optin_web_phone_deny");
                                        }
                                        prefs.edit().putBoolean("first_phone_accept", true).apply();
                                    }
                                }

                                @Override
                                public void onContacts(boolean accepted) {
                                    Log.d("SplashScreen", "OnContacts: " + accepted);
                                    // Same once-only reporting as the phone answer, for contacts.
                                    if (!prefs.getBoolean("first_contacts_accept", false)) {
                                        if (accepted) {
                                            Calldorado.a(SplashScreen.this, "first_contacts_accept");
                                            Calldorado.a(SplashScreen.this, "optin_web_contacts_accept");
                                        }else{
                                            Calldorado.a(SplashScreen.this, "optin_web_contacts_deny");
                                        }
                                        prefs.edit().putBoolean("first_contacts_accept", true).apply();
                                    }
                                }

                                @Override
                                public void onLocation(boolean accepted) {
                                    Log.d("SplashScreen", "OnLocation: " + accepted);
                                    // Same once-only reporting again, for location.
                                    if (!prefs.getBoolean("first_location_accept", false)) {
                                        if (accepted) {
                                            Calldorado.a(SplashScreen.this, "first_location_accept");
                                            Calldorado.a(SplashScreen.this, "optin_web_location_accept");
                                        }else{
                                            Calldorado.a(SplashScreen.this, "optin_web_location_deny");
                                        }
                                        prefs.edit().putBoolean("first_location_accept", true).apply();
                                    }
                                }

                                // Call-log answers are neither reported nor stored.
                                @Override
                                public void onCallLog(boolean accepted) {

                                }

                                @Override
                                public void onEula(boolean accepted) {
                                    Log.d("SplashScreen", "OnEula: " + accepted);
                                    // The one EULA answer sets both conditions, and the map is
                                    // sent back on every call. The accepted event, though, is
                                    // reported only the first time.
                                    conditionStates.put(Calldorado.Condition.EULA, accepted);
                                    conditionStates.put(Calldorado.Condition.PRIVACY_POLICY, accepted);
                                    Calldorado.a(SplashScreen.this, conditionStates);
                                    if (accepted && !prefs.getBoolean("optin_web_eula_accepted", false)) {
                                        Calldorado.a(SplashScreen.this, "optin_web_eula_accepted");
                                        prefs.edit().putBoolean("optin_web_eula_accepted", true).apply();
                                    }
                                }

                                @Override
                                public void onOptinFinished(boolean didFinishOptin) {
                                    Log.d("SplashScreen", "OnOptinFinished: " + didFinishOptin);
                                    // ISOPTINDONE is set even when didFinishOptin is false, so
                                    // later launches take the "2" path and skip the opt-in.
                                    prefs.edit().putBoolean("ISOPTINDONE", true).apply();
                                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                                    finish();
                                }
                            });

                        }
                    } else {
                        // Opt-in already completed on an earlier launch.
                        Log.d("SplashScreen", "onCreate: 2");
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // The app has been updated since install, so it is not a fresh install and no
                    // opt-in is shown.
                    Log.d("SplashScreen", "onCreate: 3");
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Log.d("SplashScreen", "onCreate: 4");
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    public boolean isFreshInstall(){
        try {
            // Compares the install and update timestamps. For an app never updated they are equal
            // and this returns true; after an update lastUpdateTime is later and it returns false.
            if (getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime
                    == getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime) {
                return true;
            }
            else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the install is treated as fresh.
            return true;
        }
    }

    /**
     * Adds nothing to the default resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
