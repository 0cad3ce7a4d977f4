/*
 * Shows a consent step where the user must tick both a privacy-policy box and a EULA box before
 * the action button is enabled. When the layout is ready, it restores both boxes from
 * PreferencesManager, turns markers in the body text into links from the third-party config, runs
 * an entry transition and sends usage stats. Pressing the button stores both acceptances, may play
 * an exit transition, and goes on only after that transition completes. It moves to OverlayPage
 * when overlay permission is still missing on Android M and later, and otherwise finishes the
 * page. A result with request code 59731 closes the whole opt-in activity.
 */
package com.calldorado.optin.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.model.LinkifyModel;
import com.calldorado.optin.model.ThirdParty;

public class AcceptancePage extends BasePage {

  public static final String TAG = AcceptancePage.class.getSimpleName();

  private TextView headerText;
  private CheckBox privacyCheckBox;
  private CheckBox eulaCheckBox;
  private TextView contentText;

  /**
   * Each box calls this on every toggle, so the button always follows both boxes. It is enabled
   * only when both are ticked; for example, privacy ticked with EULA unticked gives a disabled
   * button.
   */
  private void checkAcceptanceState() {
    if (privacyCheckBox.isChecked() && eulaCheckBox.isChecked()) {
      setActionEnabled(true);
    } else {
      setActionEnabled(false);
    }
    Log.d(TAG, "checkAcceptanceState: privacyCbState = " + privacyCheckBox.isChecked()
        + ", eulaCbState =  " + eulaCheckBox.isChecked());
  }

  /**
   * Guarded by ranAnimationIn, so the first scene plays at most once per page instance and never
   * without a MotionLayout. The button state is synced first because the boxes may have been
   * restored as checked without firing their listeners.
   */
  private void playAnimationIn() {
    if (motionLayout != null && !ranAnimationIn) {
      checkAcceptanceState();
      ranAnimationIn = true;
      motionLayout.setTransition(R.id.acceptance_scene_start_1, R.id.acceptance_scene_end_1);
      motionLayout.transitionToEnd();
    }
  }


  /**
   * The arguments bundle is left empty; the page reads no arguments here.
   */
  public static AcceptancePage newInstance() {

    Bundle bundle = new Bundle();
    AcceptancePage page = new AcceptancePage();
    page.setArguments(bundle);
    return page;
  }

  /**
   * hasProceeded is set before branching, on both paths. Overlay permission needs a runtime check
   * only from API 23; below that it is treated as granted and the page finishes.
   */
  private void nextOrFinish() {
    hasProceeded = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      if (Settings.canDrawOverlays(getOptinActivity())) {
        Log.d(TAG, "verifyAcceptance: Overlay already granted (Over M). Finishing");
        finishPage(TAG);
      } else {
        Log.d(TAG, "nextOrFinish: Next!");
        getOptinActivity().goToNextPage(TAG, OverlayPage.TAG);
      }
    } else {
      Log.d(TAG, "verifyAcceptance: Overlay already granted. Finishing");
      finishPage(TAG);
    }
  }

  /**
   * Does nothing unless both boxes are ticked. Otherwise it persists both acceptance flags and
   * then proceeds, either directly or after the exit transition.
   */
  private void verifyAcceptance() {
    Log.d(TAG, "verifyAcceptance: privacy=" + privacyCheckBox.isChecked()
        + ", eulaCb=" + eulaCheckBox.isChecked()
        + ", ranAnimationIn=" + ranAnimationIn
        + ", motionLayout=" + motionLayout);
    if (privacyCheckBox.isChecked() && eulaCheckBox.isChecked()) {
      // The page is marked inactive before the exit transition starts, since navigation may only
      // happen later in the listener callback.
      setPageActive(false);
      PreferencesManager preferencesManager = PreferencesManager.getInstance(getOptinActivity());
      preferencesManager.setOptinPpAccepted(true);
      preferencesManager.setOptinEulaAccepted(true);
      Log.d(TAG, "verifyAcceptance: StatConstants.optin_web_eula_accepted");

      // Play the exit animation first when possible, then move on once it completes
      if (motionLayout != null
          && ranAnimationIn
          && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
        // This listener replaces any earlier one on the MotionLayout. Because nextOrFinish is
        // called from onTransitionCompleted, navigation waits until the exit scene has finished.
        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
          @Override
          public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
          }

          @Override
          public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
            Log.d(TAG, "onTransitionStarted: ");
          }

          @Override
          public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
            Log.d(TAG, "onTransitionCompleted: ");
            nextOrFinish();
          }

          @Override
          public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
            Log.d(TAG, "onTransitionTrigger: ");
          }
        });
        motionLayout.setTransition(R.id.acceptance_scene_start_2, R.id.acceptance_scene_end_2);
        motionLayout.transitionToEnd();
      } else {
        nextOrFinish();
      }

      // This stat is sent at once, before the exit transition completes and before navigation.
      Calldorado.sendStat(getOptinActivity(), "optin_cta_consent");

    }

  }


  /**
   * When isReopened is true, the page is set up even if both flags are already stored. Otherwise
   * stored consent sends the user straight on without any listeners or stats.
   */
  @Override
  protected void onLayoutReady(View aV) {
    Log.d(TAG, "layoutReady: ");
    headerText = aV.findViewById(R.id.inc_header_tv);
    privacyCheckBox = aV.findViewById(R.id.page_acceptance_pp_cb);
    eulaCheckBox = aV.findViewById(R.id.page_acceptance_eula_cb);
    actionButton = aV.findViewById(R.id.page_acceptance_btn);
    contentText = aV.findViewById(R.id.page_acceptance_content_1_tv);
    motionLayout = aV.findViewById(R.id.page_acceptance_ml);


    headerText.setText(getHeaderText());
    PreferencesManager preferencesManager = PreferencesManager.getInstance(getOptinActivity());

    // Both terms already accepted: skip straight to the overlay page
    if (preferencesManager.isOptinPpAccepted() && preferencesManager.isOptinEulaAccepted() && !isReopened) {
      getOptinActivity().goToNextPage(TAG, OverlayPage.TAG);
    } else {
      // The checked states are restored before the listeners are attached, so these calls do not
      // run checkAcceptanceState; playAnimationIn syncs the button afterwards.
      privacyCheckBox.setChecked(preferencesManager.isOptinPpAccepted());
      eulaCheckBox.setChecked(preferencesManager.isOptinEulaAccepted());

      privacyCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> checkAcceptanceState());
      eulaCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> checkAcceptanceState());

      // verifyAcceptance runs first, so the first-run stat is sent on every click during the first
      // run, even when a box is unticked.
      actionButton.setOnClickListener(view -> {
        verifyAcceptance();
        if (isFirstRun()) {
          Calldorado.sendStat(getOptinActivity(), "optin_cta_consent_first");

        }
      });

      // Both links use the "###" marker with URLs from the first third party that has valid URLs.
      // If the config or such a party is missing, the body text stays plain.
      if (getOptinActivity().getThirdPartyConfig() != null) {
        ThirdParty defaultThirdParty =
            getOptinActivity().getThirdPartyConfig().getThirdPartyWithFirstValidUrls();
        if (defaultThirdParty != null) {

          LinkifyModel ppLinkifyModel = new LinkifyModel(
              "###",
              defaultThirdParty.getUrls().getPrivacyPolicy(),
              "optin_more_info_privacy");

          LinkifyModel eulaLinkifyModel = new LinkifyModel(
              "###",
              defaultThirdParty.getUrls().getEula(),
              "optin_more_info_eula");

          String nativeText = contentText.getText().toString();
          CharSequence spannableText = Utils
              .linkify(getOptinActivity(), nativeText, ppLinkifyModel, eulaLinkifyModel);
          contentText.setText(spannableText);
          // Without LinkMovementMethod, the spans set above would be shown but would not respond
          // to taps.
          contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
      }
      playAnimationIn();
      Calldorado.sendStat(getOptinActivity(), "optin_screen_consent_shown");
      if (isFirstRun()) {
        Calldorado.sendStat(getOptinActivity(), "optin_screen_consent_shown_first");
      }
      // This stat is sent each time the page is set up on devices below API 23.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        Calldorado.sendStat(getOptinActivity(), "optin_permission_granted_by_default");
      }

    }

  }

  @Override
  public String getPageName() {
    return TAG;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.page_acceptance;
  }

  @Override
  protected View decorateView(View aView) {
    return aView;
  }

  @Override
  public void onPageCleanup() {
  }

  @Override
  public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
    super.onActivityResult(aRequestCode, aResultCode, aData);
    Log.d(TAG, "onActivityResult: ");
    // Returning from the autostart settings screen
    if (aRequestCode == 59731) {
      Log.d(TAG, "requestCode for Autostart = " + 59731);
      getOptinActivity().finishActivity(OptinActivity.ActivityFinishingSource.BY_PAGE, Activity.RESULT_OK, TAG);
    }
  }
}
