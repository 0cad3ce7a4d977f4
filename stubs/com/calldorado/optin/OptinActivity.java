package com.calldorado.optin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.pages.AcceptancePage;
import com.calldorado.optin.pages.OverlayPage;

/**
 * Stand-in for the Calldorado opt-in library's host of its pages: it shows AcceptancePage, then
 * the overlay page, and reports consent, each screen and the end to the callback given to
 * OptinApi.e.
 */
public class OptinActivity extends AppCompatActivity {

    public enum ActivityFinishingSource {
        BY_PAGE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OptinApi.showing = true;
        if (savedInstanceState == null) {
            show(AcceptancePage.newInstance(), OptinCallback.Screens.WELCOME_SCREEN);
        }
    }

    private void show(Fragment page, OptinCallback.Screens screen) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
        if (OptinApi.callback != null) OptinApi.callback.b(screen);
    }

    public ThirdPartyList getThirdPartyConfig() {
        return OptinApi.thirdPartyList;
    }

    /** Leaves the page fromTag for the page toTag; leaving the accepted terms gives consent. */
    public void goToNextPage(String fromTag, String toTag) {
        if (AcceptancePage.TAG.equals(fromTag) && OptinApi.Legality.a(this)) {
            onConsentGiven();
        }
        if (OverlayPage.TAG.equals(toTag)) {
            show(new OverlayPage(), OptinCallback.Screens.OVERLAY_SCREEN);
        } else {
            finishActivity(ActivityFinishingSource.BY_PAGE, RESULT_OK, fromTag);
        }
    }

    private void onConsentGiven() {
        OptinCallback callback = OptinApi.callback;
        if (getThirdPartyConfig() != null) {
            for (ThirdParty thirdParty : getThirdPartyConfig()) {
                thirdParty.getAcceptance().setEulaAccepted(true);
                thirdParty.getAcceptance().setPrivacyPolicyAccepted(true);
                if (callback != null) callback.d(thirdParty.getName(), OptinCallback.Status.ACCEPTED);
            }
        }
        if (callback != null) callback.a();
    }

    /** The page with this tag is done; a finished terms page gives consent too. */
    public void finishPage(String tag) {
        if (AcceptancePage.TAG.equals(tag) && OptinApi.Legality.a(this)) {
            onConsentGiven();
        }
        finishActivity(ActivityFinishingSource.BY_PAGE, RESULT_OK, tag);
    }

    public void finishActivity(ActivityFinishingSource source, int resultCode, String tag) {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            OptinApi.showing = false;
            PreferencesManager.getInstance(this).incrementOptinCount();
            if (OptinApi.callback != null) OptinApi.callback.c();
        }
    }
}
