/*
 * Fetches the Google advertising ID either from preferences or through a background task, and
 * reports the outcome to a repository callback. retrieveGoogleAIDFromCacheIfExist reads the stored
 * ID first and starts a fetch only when none is stored. On a fresh fetch the result goes to
 * GDPRManager before the caller hears of it.
 */
package com.elnezo.cuebiqsdk.task;

import android.content.Context;

import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.gdpr.GDPRManager;
import com.elnezo.cuebiqsdk.gdpr.GDPRSharedPref;
import com.elnezo.cuebiqsdk.model.wrapper.GoogleAIDInfo;

public class GoogleAIDRepository {
  private final GDPRManager gdprManager;
  private final Context context;
  private final GDPRSharedPref preferences;

  public GoogleAIDRepository(GDPRManager gdprManager, Context context, GDPRSharedPref preferences) {
    this.gdprManager = gdprManager;
    this.context = context;
    this.preferences = preferences;
  }

  /**
   * Runs GoogleAIDAsyncTask with the context as its argument. The callback may be null; then
   * results are only logged and, on success, still passed to the GDPR manager.
   */
  public void retrieveAndSaveGoogleAID(final GoogleAIDRepositoryCallback repositoryCallback) {
    GoogleAIDAsyncTask task = new GoogleAIDAsyncTask(
        new GoogleAIDCallback() {
          @Override
          public void onSuccess(GoogleAIDInfo googleAdIdInfo) {
            ElnezoSDKImpl.log("google AID call success: " + googleAdIdInfo.getId());
            gdprManager.handleGoogleAIDInfo(googleAdIdInfo);
            if (repositoryCallback != null) {
              repositoryCallback.onSuccess(googleAdIdInfo);
            }
          }

          @Override
          public void onError() {
            ElnezoSDKImpl.log("google AID call error");
            if (repositoryCallback != null) {
              repositoryCallback.onError();
            }
          }
        }
    );

    task.execute(context);
  }

  public void retrieveGoogleAIDFromCacheIfExist(GoogleAIDRepositoryCallback
      googleAIDRegisterCallback) {
    // A null or empty stored ID counts as missing and triggers a fresh fetch. The stored value is
    // read again on each use rather than held in a local.
    if (preferences.retrieveGoogleAdvID() == null ||
        "".equals(preferences.retrieveGoogleAdvID())) {
      retrieveAndSaveGoogleAID(googleAIDRegisterCallback);
    } else {
      ElnezoSDKImpl.log("google AID already saved: " +
          preferences.retrieveGoogleAdvID());
      // On this path the callback must be non-null. The cached ID and disabled flag are returned
      // directly, without going through the GDPR manager.
      googleAIDRegisterCallback.onSuccess(
          new GoogleAIDInfo(
              preferences.retrieveGoogleAdvID(),
              preferences.isGAIDDisabled()));
    }
  }
}
