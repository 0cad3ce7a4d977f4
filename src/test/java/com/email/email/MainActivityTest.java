/*
 * Starts MainActivity under Robolectric and checks which page its WebView loads, how back, the
 * menu and the action buttons behave, and how the aftercall view hands links on. Without a usable
 * AC_EMAIL_SELECTED extra the bundled asset page loads. An http or https URL in that extra is
 * loaded as given, with the scheme matched regardless of case. loadedUrl reads the WebView
 * shadow's last loaded URL, and started activities are read from the activity's or the
 * application's queue of started intents.
 */
package com.email.email;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.calldorado.android.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @org.junit.Rule
    public final Fresh fresh = new Fresh();

    private static MainActivity start(Intent intent) {
        // setup() drives the activity to resumed, so the initial page load has already happened.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static String loadedUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.activity_main_webview)).getLastLoadedUrl();
    }

    @Test
    public void showsTheBundledPageOrAWebUrlGivenInTheIntent() {
        assertEquals("file:///android_asset/www/index.htm", loadedUrl(start(new Intent())));
        Intent https = new Intent().putExtra("AC_EMAIL_SELECTED", "HTTPS://mail.example.org/inbox");
        // An upper-case scheme is accepted and the URL is loaded unchanged.
        assertEquals("HTTPS://mail.example.org/inbox", loadedUrl(start(https)));
    }

    @Test
    public void urlsThatAreNotHttpFallBackToTheBundledPage() {
        // A javascript URL, a file URL outside the bundled assets and a bare host without a scheme
        // all fall back. The URL is the assertion message, so a failure names the case.
        for (String url : new String[]{"javascript:alert(1)", "file:///sdcard/x.htm", "mail.example.org"}) {
            Intent intent = new Intent().putExtra("AC_EMAIL_SELECTED", url);
            assertEquals(url, "file:///android_asset/www/index.htm", loadedUrl(start(intent)));
        }
    }

    @Test
    public void backWalksTheWebViewHistoryBeforeLeaving() {
        MainActivity activity = start(new Intent());
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        // While the WebView can go back, back calls goBack once and keeps the activity; once it
        // cannot, back finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(!activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensSettingsTermsMyEmailsAndReloadsTheIndex() {
        MainActivity activity = start(new Intent().putExtra("AC_EMAIL_SELECTED", "https://mail.example.org/"));
        // action_settings1 opens SettingsActivity, and action_settings2 sends an ACTION_VIEW
        // intent with http data.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings1));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings2));
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http", terms.getData().getScheme());

        // geri reloads the bundled page even though the activity started on a web URL.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.geri));
        assertEquals("file:///android_asset/www/index.htm", loadedUrl(activity));

        // foldericon opens CustomEmails and finishes this activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.foldericon));
        assertEquals(CustomEmails.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionsOpenCallLogContactsMyEmailsAndTheLastAftercall() {
        MainActivity activity = start(new Intent());
        // call_log and contact_list start intents whose data is the call log and contacts content
        // URIs.
        activity.findViewById(R.id.call_log).performClick();
        assertEquals(CallLog.Calls.CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.contact_list).performClick();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());

        // show_last_aftercall shows a dialog that contains ac_webView.
        activity.findViewById(R.id.show_last_aftercall).performClick();
        Dialog aftercall = ShadowDialog.getLatestDialog();
        assertNotNull(aftercall.findViewById(R.id.ac_webView));

        activity.findViewById(R.id.customEmails).performClick();
        assertEquals(CustomEmails.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aftercallViewShowsTheBundledPageAndHandsHttpsLinksToMainActivity() {
        MainActivity activity = start(new Intent());
        // Earlier starts are cleared from the application's queue so the later read sees only what
        // the aftercall view starts.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        LinearLayout root = (LinearLayout) new com.email.email.webview.AcCustomView(activity).getRootView();
        WebView webView = root.findViewById(R.id.ac_webView);
        assertEquals("file:///android_asset/www/index.htm", shadowOf(webView).getLastLoadedUrl());

        // The WebViewClient is called directly: an http link starts nothing, while an https link
        // starts MainActivity with the URL under AC_EMAIL_SELECTED.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://mail.example.org/", null);
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://mail.example.org/", null);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://mail.example.org/", opened.getStringExtra("AC_EMAIL_SELECTED"));
    }
}
