/*
 * Reports clicks and impressions of a loaded MoPub native ad to stats, Firebase tracking and the
 * ad event log. It uses the owning MoPubNativeLoader to remember whether a click has already been
 * counted.
 */
package app.util;

import android.content.Context;
import android.view.View;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.DebugLog;
import com.calldorado.data.AdProfileModel;
import com.calldorado.util.SdkHelper;
import com.mopub.nativeads.NativeAd;

public final class NativeEventListener implements NativeAd.MoPubNativeEventListener
{
  final AdProfileModel adProfileModel;
  final Context context;
  final MoPubNativeLoader loader;

  NativeEventListener(AdProfileModel adProfileModel, Context context, MoPubNativeLoader loader)
  {
    this.adProfileModel = adProfileModel;
    this.context = context;
    this.loader = loader;
  }

  @Override
  public final void onClick(View view)
  {
    DebugLog.debug("MoPubBiddingNativeLoader", "onClick");
    // Only the first click is reported
    if (MoPubNativeLoader.isClicked(this.loader))
    {
      return;
    }
    // The flag is set before anything is sent and lives on the loader, so repeated clicks through
    // the same loader send nothing more.
    MoPubNativeLoader.setClicked(this.loader);
    StatsReceiver.sendAdClick(this.context, "mopub_open_bidding");
    SdkHelper.trackEvent(this.context, "ad_clicked", SdkHelper.TrackerType.firebase, "clicked_".concat("mopub_open_bidding"));
    AdEventLogger.log(this.context, "onAdClicked");
  }

  @Override
  public final void onImpression(View view)
  {
    // Impressions are not de-duplicated: every callback logs and sends an ad_impression event.
    DebugLog.debug("MoPubBiddingNativeLoader", "onAdImpression  " + Thread.currentThread() + (this.adProfileModel == null ? null : this.adProfileModel.getProvider()));
    AdEventLogger.log(this.context, "onAdImpression");
    StatsReceiver.sendAdEvent(this.context, "ad_impression", "mopub_open_bidding");
  }
}
