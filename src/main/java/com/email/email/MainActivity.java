/*
 * Shows a WebView email launcher after setting up analytics, ads, remote config and the Calldorado
 * library, and hands a third-party provider list to OptinApi.e with a callback. Permission and
 * consent flags captured in onCreate are read later by enableCalldoradoSettings, which the
 * callback's c() runs, so toggles follow from what changed since launch. The WebView loads an http
 * or https URL from the AC_EMAIL_SELECTED extra or else the bundled index page, and its client
 * shows or hides the ad placeholder by whether the URL is a packaged asset. Menu items open the
 * settings screen, the terms page, the custom email list, or reload the index page.
 */
package com.email.email;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calldorado.Calldorado;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.ThirdPartyConstants;
import com.calldorado.optin.lists.ThirdPartyList;
import com.email.email.helper.DauAlarmScheduler;
import com.email.email.helper.RemoteConfigFetcher;
import com.email.email.helper.ThirdPartyManager;
import com.email.email.helper.ThirdPartyProviders;
import com.email.email.webview.AcCustomView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {


    private WebView webView;
    private boolean backToIndex = false;
    private boolean settingsPending = false;
    /**
     * Permission state captured in onCreate; enableCalldoradoSettings adds toggles for a
     * permission only if it was false here and is granted by the time that method runs.
     */
    private boolean phonePermissionGranted = false;
    private boolean contactsPermissionGranted = false;
    private boolean locationPermissionGranted = false;
    /**
     * True only when the stored conditions had both EULA and PRIVACY_POLICY set to true during
     * onCreate.
     */
    private boolean legalAccepted = false;

    /**
     * Collects settings toggles to turn on and passes them to Calldorado.m only if at least one
     * was added. Repeated puts for the same toggle overwrite with the same true value, so the map
     * holds at most nine keys. Example: phone granted at launch, contacts granted during opt-in,
     * legal already accepted: only CALLER_ID_FOR_CONTACTS is added.
     */
    private void enableCalldoradoSettings() {
        Log.d("MainActivity", "enableCalldoradoSettingsIfPermissionsAreThere: permissionPhoneOldGranted = " + phonePermissionGranted + ", permissionContactsOldGranted = " + contactsPermissionGranted + ", permissionLocationOldGranted = " + locationPermissionGranted);

        Map<Calldorado.SettingsToggle, Boolean> setToDefaultsMap = new HashMap<>();
        if (!phonePermissionGranted && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            setToDefaultsMap.put(Calldorado.SettingsToggle.COMPLETED_CALL, true);
            setToDefaultsMap.put(Calldorado.SettingsToggle.MISSED_CALL, true);
            setToDefaultsMap.put(Calldorado.SettingsToggle.NO_ANSWER_CALL, true);
            setToDefaultsMap.put(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS, true);
            setToDefaultsMap.put(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID, true);
            setToDefaultsMap.put(Calldorado.SettingsToggle.TUTORIALS_ENABLED, true);
            setToDefaultsMap.put(Calldorado.SettingsToggle.UNKNOWN_CALL, true);
        }
        if (!contactsPermissionGranted && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            setToDefaultsMap.put(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS, true);
        }
        if (!locationPermissionGranted && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setToDefaultsMap.put(Calldorado.SettingsToggle.LOCATION_ENABLED, true);
        }
        // This block ignores the launch snapshot: when legality was not accepted at launch and
        // OptinApi.Legality.a returns true, every currently granted permission adds its toggles
        // again.
        if (!legalAccepted && OptinApi.Legality.a(this)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                setToDefaultsMap.put(Calldorado.SettingsToggle.COMPLETED_CALL, true);
                setToDefaultsMap.put(Calldorado.SettingsToggle.MISSED_CALL, true);
                setToDefaultsMap.put(Calldorado.SettingsToggle.NO_ANSWER_CALL, true);
                setToDefaultsMap.put(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS, true);
                setToDefaultsMap.put(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID, true);
                setToDefaultsMap.put(Calldorado.SettingsToggle.TUTORIALS_ENABLED, true);
                setToDefaultsMap.put(Calldorado.SettingsToggle.UNKNOWN_CALL, true);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                setToDefaultsMap.put(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS, true);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                setToDefaultsMap.put(Calldorado.SettingsToggle.LOCATION_ENABLED, true);
            }
        }

        if (!setToDefaultsMap.isEmpty()) {
            Calldorado.m(this, setToDefaultsMap);
        }
    }

    /**
     * Both flags go into one map so EULA and PRIVACY_POLICY reach Calldorado.a together; the
     * opt-in callback's a() passes true for both.
     */
    private void saveConditions(boolean eula, boolean privacyPolicy) {
        Map<Calldorado.Condition, Boolean> conditionsMap = new HashMap<>();
        conditionsMap.put(Calldorado.Condition.EULA, eula);
        conditionsMap.put(Calldorado.Condition.PRIVACY_POLICY, privacyPolicy);

        Calldorado.a(this, conditionsMap);
    }


    /**
     * Registers a new AcCustomView as the after-call view and sends a bundle holding
     * logLevelString to Calldorado.n after calling Calldorado.q; onCreate runs this both before
     * and after OptinApi.e.
     */
    private void initializeCalldorado() {
        // Initialize calldorado
        Calldorado.q(this);
        Calldorado.setAftercallCustomView(this, new AcCustomView(this));

        // Start logging
        Bundle logTransferBundle = new Bundle();
        logTransferBundle.putString("logLevelString", "phonestate,waterfall,adservice,uitest,inapp");
        Calldorado.n(this, logTransferBundle);
    }

    /**
     * Accepts only the http or https scheme, in any letter case. A string without a scheme parses
     * to a null scheme and returns false, as does a file scheme.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Finishes this activity after starting CustomEmails, so Back from that screen does not return
     * to this instance.
     */
    public void customEmails(View view){
        Intent i = new Intent(this, CustomEmails.class);
        startActivity(i);
        finish();
    }

    /**
     * Treats the app as updated when firstInstallTime and lastUpdateTime differ; on a fresh
     * install they are equal and the result is false, and a missing package info also yields
     * false.
     */
    public boolean isAppUpdated() {
        boolean result = false;
        try {
            if (getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime
                    != getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    @Override
    public void onBackPressed() {

        // Back steps through the WebView's page history first and only leaves the activity when
        // there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Shown while a packaged asset page loads and hidden for any other URL by the page listeners
     * set in onCreate.
     */
    FrameLayout adPlaceholder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The returned instance is discarded; the call is made for its setup effect.
        FirebaseAnalytics.getInstance(this);

        AudienceNetworkAds.initialize(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A non-root instance is finished at once when it came from an after-call icon click
            // or is a second launcher start; the early return skips every setup step below,
            // including setContentView, so webView stays null.
            if (!isTaskRoot()) {
                if (getIntent().getBooleanExtra("onAppIconClick", false)) {
                    Log.d("MainActivity", "finishing activity onCreate() for aftercall launch");
                    finish();
                    return;
                } else if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                        && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                    Log.d("MainActivity", "finishing activity onCreate() for double launch");
                    finish();
                    return;
                }
            }
        }

        // Written true on every start that gets past the duplicate-launch checks.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("dau_3rd_party_user_reloaded", true).apply();

        new RemoteConfigFetcher().initRemoteConfig(this);

        phonePermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        contactsPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        locationPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // legalAccepted becomes true only when both keys exist and both values are true; EULA true
        // with PRIVACY_POLICY false gives false, and a missing key leaves it false.
        Map<Calldorado.Condition, Boolean> initialConditionsMap = Calldorado.e(this);
        if (!initialConditionsMap.isEmpty() && initialConditionsMap.containsKey(Calldorado.Condition.EULA) && initialConditionsMap.containsKey(Calldorado.Condition.PRIVACY_POLICY)) {
            legalAccepted = initialConditionsMap.get(Calldorado.Condition.EULA) && initialConditionsMap.get(Calldorado.Condition.PRIVACY_POLICY);
        }


        ThirdPartyList thirdPartyList = ThirdPartyProviders.buildThirdPartyList(this);

        // Only after an app update: register the alarm and, if both conditions are stored, mark
        // EULA and privacy accepted for each of three named providers present in the list, then
        // save the stored condition values through ThirdPartyProviders.saveConsent.
        if (isAppUpdated()) {
            DauAlarmScheduler.registerAlarm(this);

            Map<Calldorado.Condition, Boolean> conditionsMap = Calldorado.e(this);
            if (conditionsMap.containsKey(Calldorado.Condition.EULA) && conditionsMap.containsKey(Calldorado.Condition.PRIVACY_POLICY)) {

                if (thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.ELNEZO.toString()) != null) {
                    thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.ELNEZO.toString()).getAcceptance().setEulaAccepted(true);
                    thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.ELNEZO.toString()).getAcceptance().setPrivacyPolicyAccepted(true);
                }
                if (thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.P3.toString()) != null) {
                    thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.P3.toString()).getAcceptance().setEulaAccepted(true);
                    thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.P3.toString()).getAcceptance().setPrivacyPolicyAccepted(true);
                }
                if (thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.TUTELA.toString()) != null) {
                    thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.TUTELA.toString()).getAcceptance().setEulaAccepted(true);
                    thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.TUTELA.toString()).getAcceptance().setPrivacyPolicyAccepted(true);
                }

                ThirdPartyProviders.saveConsent(this, conditionsMap.get(Calldorado.Condition.EULA), conditionsMap.get(Calldorado.Condition.PRIVACY_POLICY));
            }
        }

        Log.d("MainActivity", "initializeCalldorado: " + thirdPartyList.toString());


        initializeCalldorado();
        // The list built above, including any acceptance set after an update, goes to OptinApi.e;
        // each override below calls super first and then adds its own work.
        OptinApi.e(this, thirdPartyList, new OptinCallback() {
            @Override
            public void a() {
                super.a();
                // Stores both conditions as accepted, then passes a consent key string to
                // Calldorado.k.
                saveConditions(true,true);
                Calldorado.k(MainActivity.this, "dau_cellrebel_consent");
            }

            @Override
            public void b(Screens screens) {
                super.b(screens);

                // When the LOCATION_SCREEN value arrives, third parties are run with the tag optin
                // through AsyncTask, keeping that work off the main thread.
                if (screens.equals(Screens.LOCATION_SCREEN)) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            ThirdPartyManager.runThirdParties(getApplicationContext(), "optin");
                            return null;
                        }
                    }.execute();
                }
            }

            @Override
            public void c() {
                super.c();

                // The lambda logs the returned flag and arrays and fetches remote config again;
                // enableCalldoradoSettings runs right after registering it, not inside it.
                Calldorado.r(MainActivity.this, (enabled, strings, ints) -> {
                    Log.d("MainActivity", "onInitDone: enabled = " + enabled + ", strings=" + Arrays.toString(strings) + ", ints = " + Arrays.toString(ints));
                    new RemoteConfigFetcher().initRemoteConfig(MainActivity.this);
                });

                enableCalldoradoSettings();
            }

            @Override
            public void d(String providerName, Status status) {
                super.d(providerName, status);
            }
        });

        // Third parties are run twice here, once with the application context and once with the
        // activity, under tags that differ only in letter case.
        initializeCalldorado();
        ThirdPartyManager.runThirdParties(getApplicationContext(),"oncreate");
        FirebaseAnalytics.getInstance(this);

        ThirdPartyManager.runThirdParties(this, "OnCreate");

        // The layout must be set before any findViewById call below; the bar starts hidden and the
        // ad placeholder stays hidden until an asset page starts loading.
        setContentView(R.layout.activity_main);
        LinearLayout bar = findViewById(R.id.bar);
        bar.setVisibility(View.GONE);


        adPlaceholder = findViewById(R.id.adPlaceholder);
        adPlaceholder.setVisibility(View.GONE);

        webView = findViewById(R.id.activity_main_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // This client is replaced by the one set further down; a WebView keeps only the last
        // client set.
        webView.setWebViewClient(new WebViewClient());
        String selectedEmailUrl = getIntent().getStringExtra("AC_EMAIL_SELECTED");
        // Only an http or https extra is loaded; a null extra or any other scheme falls back to
        // the bundled index page.
        if(selectedEmailUrl!=null && isWebUrl(selectedEmailUrl)){
            webView.loadUrl(selectedEmailUrl);
        } else{
            webView.loadUrl("file:///android_asset/www/index.htm");
        }
        final LinearLayout call_log = findViewById(R.id.call_log);
        final LinearLayout last_aftercall = findViewById(R.id.show_last_aftercall);
        final LinearLayout contact_list = findViewById(R.id.contact_list);

        call_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the call log can fail when no app handles the view intent; the exception
                // is logged and the click does nothing more.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.d("Exception", String.valueOf(e));
                }

            }
        });
        last_aftercall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from Calldorado.p is logged rather than crashing the click.
                    Calldorado.p(MainActivity.this);
                } catch (Exception e) {
                    Log.d("Exception", String.valueOf(e));
                }
            }
        });
        contact_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
                startActivity(intent);
            }
        });

        // Asset URLs show the ad placeholder when they start loading; any other URL hides the
        // placeholder and the bar on start, and the bar again on finish, so a web mailbox page
        // never shows either.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("OnPage1", "onPageFinished: " + url);
                if (!url.contains("file:///android_asset")) {
                    LinearLayout bar = findViewById(R.id.bar);
                    bar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("OnPage2", "onPageStarted: " + url);
                if (url.contains("file:///android_asset")) {
                    adPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    adPlaceholder.setVisibility(View.GONE);
                    LinearLayout bar = findViewById(R.id.bar);
                    bar.setVisibility(View.GONE);
                }
            }
        });

        // Crash collection is turned on only by starts that reach the end of onCreate.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true except geri, which falls out of the switch to
        // super.onOptionsItemSelected.
        switch (item.getItemId()) {
            case R.id.action_settings1:
                Log.d("MainActivity", "onOptionsItemSelected()    settings");

                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                // The flags start the settings screen in a new task, clear any activities above an
                // existing instance of it, and keep it out of the recents list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                Log.d("MainActivity", "Null activity is starting");

                startActivity(intent);
                return true;

            case R.id.action_settings2:
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Opens the terms page in any app that handles browsable view intents for that
                // address.
                browserIntent.setData(Uri.parse("http://legal.example/terms-conditions/"));
                startActivity(browserIntent);

                return true;

            case R.id.foldericon:

                Intent intent2 = new Intent(this, CustomEmails.class);
                startActivity(intent2);
                // As in customEmails, the list opens and this instance finishes.
                finish();
                return true;
            case R.id.geri:
                // Reloads the bundled index page in the same WebView and installs a new client
                // like the onCreate one, except that onPageFinished leaves the bar alone for an
                // asset page while backToIndex is true.
                adPlaceholder.setVisibility(View.VISIBLE);

                webView = findViewById(R.id.activity_main_webview);
                WebSettings webSettings2 = webView.getSettings();
                webView.loadUrl("file:///android_asset/www/index.htm");
                webSettings2.setJavaScriptEnabled(true);
                webSettings2.setDomStorageEnabled(true);

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.d("OnPage", "onPageFinished: " + url);
                        if (url.contains("file:///android_asset") && backToIndex) {
                        } else {
                            LinearLayout bar = findViewById(R.id.bar);
                            bar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.d("OnPage", "onPageStarted: " + url);

                        if (url.contains("file:///android_asset")) {
                            adPlaceholder.setVisibility(View.VISIBLE);
                        } else {
                            adPlaceholder.setVisibility(View.GONE);
                            LinearLayout bar = findViewById(R.id.bar);
                            bar.setVisibility(View.GONE);
                        }
                    }
                });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending settings request is consumed once and opens the settings screen; any other
        // resume records first_time as false through FirstRunPrefs.
        if (settingsPending) {
            settingsPending = false;
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            startActivity(intent);
        } else {
            FirstRunPrefs.setFirstTime(this, false);
        }
    }

}
