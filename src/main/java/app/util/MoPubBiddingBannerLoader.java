/*
 * Loads one fixed-size MoPub banner for an ad profile and reports its outcome to the inherited
 * adListener, the stats broadcaster, the analytics logger and AdEventTracker. loadAd checks the
 * profile's fill flag and the Android version, then initializes the MoPub SDK. The banner view is
 * only created in the SDK's completion callback, by requestAd, which registers this loader as the
 * view's listener so MoPub's load, fail, click and expand events come back through the callback
 * methods below. isReady and getView expose the created view until destroy is called.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.adaptor.BaseAdLoader;
import com.calldorado.data.AdProfileModel;
import com.calldorado.util.AppUtils;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public final class MoPubBiddingBannerLoader extends BaseAdLoader
implements MoPubView.BannerAdListener {
    /**
     * Created by requestAd inside the SDK initialization callback, so it stays null until that
     * callback has run; destroy does not clear it.
     */
    private MoPubView bannerView;
    /**
     * Set on the first click report so stats, analytics and tracking fire at most once per loader,
     * even when both an expand and a click are reported.
     */
    private boolean clicked;
    /**
     * Set by destroy and never reset, so isReady stays false for the rest of this loader's life.
     */
    private boolean destroyed;
    public MoPubBiddingBannerLoader(Context context, AdProfileModel model) {
        super(context, model);
    }

    @Override
    public final boolean isReady() {
        // Readiness depends only on the view having been created; requestAd assigns the view right
        // after starting its load, so this can be true before onBannerLoaded arrives.
        return bannerView != null && destroyed == false;
    }

    @Override
    public final void destroy(){
        DebugLog.d("MoPubBiddingBannerLoader", "destroy: Banner");
        MoPubView moPubView = bannerView;
        if (moPubView != null) {
            moPubView.destroy();
        }
        destroyed = true;
    }

    @Override
    public final void cancel(){

    }

    @Override
    public final ViewGroup getView() {
        return bannerView;
    }

    @Override
    public final void onBannerClicked(MoPubView moPubView) {
        // Later clicks and expansions return here without logging or tracking anything.
        if (clicked) return;
        clicked = true;
        DebugLog.d("MoPubBiddingBannerLoader", "onBannerClicked: ");
        StatsReceiver.broadcastClick(this.context, "mopub_open_bidding");
        AppUtils.logEvent(this.context, "ad_clicked",
                AppUtils.EventTarget.firebase, "clicked_" + "mopub_open_bidding");

        Context context = this.context;
        AdEventTracker.track(context, "onAdClicked");
    }


    @Override
    public final void onBannerCollapsed(MoPubView moPubView) {
        DebugLog.d("MoPubBiddingBannerLoader", "onBannerCollapsed: ");
    }

    @Override
    public final void onBannerExpanded(MoPubView moPubView) {
        // An expansion is counted as a click, and the clicked flag keeps a following
        // onBannerClicked from counting the same interaction again.
        onBannerClicked(moPubView);
        DebugLog.d("MoPubBiddingBannerLoader", "onBannerExpanded: ");
    }

    @Override
    public final void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        DebugLog.d("MoPubBiddingBannerLoader", "onBannerFailed: " + (moPubErrorCode == null ? null : moPubErrorCode.name()));
        StatsReceiver.broadcastStats(this.context, "ad_failed", "mopub_open_bidding");

        Context context = this.context;
        // A null error code produces the tracked string "onAdFailedToLoad#null#null"; otherwise it
        // holds the code's ordinal and its name.
        AdEventTracker.track(context, "onAdFailedToLoad#"
                + (moPubErrorCode == null ? null : Integer.valueOf(moPubErrorCode.ordinal())) +
                '#' + (moPubErrorCode == null ? null : moPubErrorCode.name()));

        // The listener is told last, after stats and tracking, and receives the error name or
        // null.
        adListener.onAdFailed(moPubErrorCode == null ? null : moPubErrorCode.name());
    }

    @Override
    public final void onBannerLoaded(MoPubView moPubView) {
        DebugLog.d("MoPubBiddingBannerLoader", "onBannerLoaded: ");
        StatsReceiver.broadcastStats(this.context, "ad_loaded", "mopub_open_bidding");

        Context context = this.context;
        AdEventTracker.track(context, "onAdLoaded");

        adListener.onAdLoaded();
    }

    @Override
    public final void loadAd(Context context) {
        try {
            // Only an explicit TRUE fill flag goes ahead; a null profile, or a null or false flag,
            // falls through to the "Force no fill" failure.
            Boolean bool = adProfileModel == null ? null : adProfileModel.isFill();
            if (Boolean.TRUE.equals(bool)) {
                // Below KitKat the loader fails at once and MoPub is never initialized.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                    adListener.onAdFailed("Unsupported Android version.");
                    return;
                }
                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adProfileModel.getAdunitID());
                // MoPub logs at DEBUG only when the app config has debug enabled; otherwise its
                // logging is off.
                MoPubLog.LogLevel logLevel = CalldoradoApplication.getInstance(context).getConfig().isDebugEnabled() ? MoPubLog.LogLevel.DEBUG: MoPubLog.LogLevel.NONE;

                MoPubBiddingBannerLoader loader = this;

                // The request runs only once initialization completes, so any view work depends on
                // this callback firing.
                MoPub.initializeSdk(context, builder.withLogLevel(logLevel).
                        withLegitimateInterestAllowed(true).build(), () -> {
                        MoPubBiddingBannerLoader.requestAd(loader);
                    return;
                });
                return;
            }
            adListener.onAdFailed("Force no fill");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestAd(MoPubBiddingBannerLoader loader) {
        DebugLog.d("MoPubBiddingBannerLoader", "requestAd: ");
        MoPubView moPubView = new MoPubView(loader.context);
        try {
            moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);
            // When the profile asks for a test unit, the view uses a placeholder id instead of the
            // profile's unit id, which is still used for SDK initialization.
            String adUnitId = loader.adProfileModel.isUseTestAdunit() ? "YOUR_TEST_AD_UNIT_ID" : loader.adProfileModel.getAdunitID();
            moPubView.setAdUnitId(adUnitId);
            moPubView.setBannerAdListener(loader);
            // Autorefresh is off, so each loader shows only the single response from this loadAd
            // call.
            moPubView.setAutorefreshEnabled(false);
            moPubView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is stored even if a setup step above threw, so getView and isReady can report a
        // view whose load never started.
        loader.bannerView = moPubView;
    }
}
