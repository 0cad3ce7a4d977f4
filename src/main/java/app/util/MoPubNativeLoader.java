/*
 * Loads one MoPub native ad through the MoPub SDK, renders it into a LinearLayout, and reports
 * load, fail, click and impression events to stats and the ad event log. The caller invokes
 * initialize, which starts the SDK; once the SDK finishes, requestAd builds a MoPubNative with two
 * renderers and posts the request to the main thread. The network listener stores the loaded
 * NativeAd and calls buildNativeAd to inflate and colour the view, then notifies the
 * AdLoadListener inherited from AdLoader. NativeEventListener shares the clicked flag through
 * static accessors, and destroy together with isAvailable track whether the ad is still usable.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.R;
import com.calldorado.android.ad.adaptor.AdLoader;
import com.calldorado.android.ad.adaptor.listener.AdLoadListener;
import com.calldorado.data.AdProfileModel;
import com.calldorado.data.ColorCustomization;
import com.calldorado.util.SdkHelper;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.mopub.volley.VolleyLog;

import androidx.core.graphics.ColorUtils;

import java.util.EnumSet;

public final class MoPubNativeLoader extends AdLoader
{
  /**
   * Holds the rendered ad view and is returned by getContainer from construction on, so it stays
   * empty until buildNativeAd adds a view.
   */
  private final LinearLayout container;
  private MoPubNative moPubNative;
  private NativeAd nativeAd;
  /**
   * Set by NativeEventListener on the first click and never cleared, so later clicks through the
   * same loader go unreported.
   */
  private boolean clicked;
  /**
   * Set by destroy. After that, isAvailable reports false even if the NativeAd itself was never
   * marked destroyed.
   */
  private boolean destroyed;
  private final MoPubNative.MoPubNativeNetworkListener networkListener;
  private final NativeEventListener eventListener;
  
  public MoPubNativeLoader(Context context, AdProfileModel adProfileModel)
  {
    super(context, adProfileModel);
    this.container = new LinearLayout(context);
    // Callbacks for makeRequest. Each one reports to StatsReceiver and AdEventLogger before
    // forwarding the outcome to the AdLoadListener.
    this.networkListener = new MoPubNative.MoPubNativeNetworkListener()
    {
      @Override
      public final void onNativeFail(NativeErrorCode errorCode)
      {
        // errorCode is guarded at every use, so a null code logs the text "null" and passes a null
        // reason to onAdFailed instead of throwing.
        DebugLog.debug("MoPubBiddingNativeLoader", "onNativeFail: " + (errorCode == null ? null : errorCode.name()) + " Object = " + this);
        StatsReceiver.sendAdEvent(context, "ad_failed", "mopub_open_bidding");
        AdEventLogger.log(context, "onAdFailedToLoad#" + (errorCode == null ? null : Integer.valueOf(errorCode.ordinal())) + '#' + (errorCode == null ? null : errorCode.name()));
        MoPubNativeLoader.getAdListener(MoPubNativeLoader.this).onAdFailed(errorCode != null ? errorCode.name() : null);
      }

      @Override
      public final void onNativeLoad(NativeAd nativeAd)
      {
        DebugLog.debug("MoPubBiddingNativeLoader", "onNativeLoad: ");
        // The ad is stored first because buildNativeAd reads this.nativeAd. onAdLoaded is still
        // sent if building fails, since buildNativeAd catches its own exceptions.
        MoPubNativeLoader.setNativeAd(MoPubNativeLoader.this, nativeAd);
        StatsReceiver.sendAdEvent(context, "ad_loaded", "mopub_open_bidding");
        AdEventLogger.log(context, "onAdLoaded");
        buildNativeAd();
        MoPubNativeLoader.getAdListener(MoPubNativeLoader.this).onAdLoaded();
      }
    };
    // Created once per loader and attached to the NativeAd in buildNativeAd, so the click flag it
    // checks belongs to the loader.
    this.eventListener = new NativeEventListener(adProfileModel, context, this);
  }

  /**
   * These static accessors let NativeEventListener and the network listener reach private state.
   * setClicked can only set the flag to true.
   */
  public static final boolean isClicked(MoPubNativeLoader loader)
  {
    return loader.clicked;
  }

  public static final void setClicked(MoPubNativeLoader loader)
  {
    loader.clicked = true;
  }

  public static final void setNativeAd(MoPubNativeLoader loader, NativeAd nativeAd)
  {
    loader.nativeAd = nativeAd;
  }

  public static final AdLoadListener getAdListener(MoPubNativeLoader loader)
  {
    return loader.adListener;
  }

  @Override
  public final void release() {}

  @Override
  public final void destroy()
  {
    DebugLog.debug("MoPubBiddingNativeLoader", "destroy: Destroying MoPub native view.");
    // The null checks cover a destroy that happens before requestAd has built moPubNative or
    // before any ad has loaded. The flag is set regardless, so an ad that arrives later still
    // reads as unavailable.
    if (this.moPubNative != null)
    {
      this.moPubNative.destroy();
    }
    if (this.nativeAd != null)
    {
      this.nativeAd.destroy();
    }
    this.destroyed = true;
  }

  public final void buildNativeAd()
  {
    try
    {
      DebugLog.debug("MoPubBiddingNativeLoader", "buildNativeAd: start");
      // Passing null as the first argument to getAdView offers no view to reuse. If any step in
      // this block throws, the rest is skipped and the exception is only logged.
      AdapterHelper adapterHelper = new AdapterHelper(this.context, 0, 3);
      ViewBinder viewBinder = new ViewBinder.Builder(0).build();
      View adView = adapterHelper.getAdView(null, this.container, this.nativeAd, viewBinder);
      if (this.nativeAd != null)
      {
        // Routes clicks and impressions of this ad to NativeEventListener.
        this.nativeAd.setMoPubNativeEventListener(this.eventListener);
      }
      // The view is added before styling, so if a later findViewById or cast throws, the ad still
      // shows with the layout's default colours.
      this.container.addView(adView);
      CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(this.context);
      // When there is no CalldoradoApplication instance or no colour customization, the primary
      // colour falls back to black.
      ColorCustomization colorCustomization = calldoradoApplication == null ? null : calldoradoApplication.getColorCustomization();
      int primaryColor;
      if (colorCustomization == null)
      {
        primaryColor = Color.BLACK;
      }
      else
      {
        primaryColor = colorCustomization.getPrimaryColor(false);
      }
      // White text when it contrasts enough with the button colour, black otherwise
      int textColor;
      // Example: a black primary has a contrast of 21 against white, which is above 1.5, so the
      // text is white. A white primary gives a contrast of 1.0, so the text is black.
      if (ColorUtils.calculateContrast(Color.WHITE, primaryColor) > 1.5D)
      {
        textColor = Color.WHITE;
      }
      else
      {
        textColor = Color.BLACK;
      }
      ((Button)adView.findViewById(R.id.native_template_1_cta_btn)).setTextColor(textColor);
      ((Button)adView.findViewById(R.id.native_template_1_cta_btn)).setBackground(createButtonBackground(primaryColor, SdkHelper.darkenColor(primaryColor)));
      // The attribution label's background is tinted to the primary colour, and the label gets the
      // same text colour as the button.
      SdkHelper.tintDrawable(((TextView)adView.findViewById(R.id.native_template_dfp_attribution_tv)).getBackground(), primaryColor);
      ((TextView)adView.findViewById(R.id.native_template_dfp_attribution_tv)).setTextColor(textColor);
    }
    catch (Exception t)
    {
      DebugLog.debug("MoPubBiddingNativeLoader", "buildNativeAd: " + t.getMessage());
      t.printStackTrace();
    }
  }

  /**
   * Despite the parameter names, the first argument is drawn in the default state and the second
   * while pressed. Pressed is added first because StateListDrawable uses the first matching entry,
   * and an empty state set matches every state.
   */
  private static StateListDrawable createButtonBackground(int colorIdlePressed, int colorIdleNormal)
  {
    StateListDrawable res = new StateListDrawable();

    try
    {
      res.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorIdleNormal));
      res.addState(new int[0], new ColorDrawable(colorIdlePressed));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return res;
  }

  @Override
  public final ViewGroup getContainer()
  {
    return this.container;
  }

  @Override
  public final void initialize(Context context)
  {
    // Volley and MoPub logging both follow the app's debug setting. The SDK is configured with the
    // profile's ad unit id and with legitimate interest allowed.
    VolleyLog.DEBUG = CalldoradoApplication.getInstance(context).getConfig().isDebugEnabled();
    MoPub.initializeSdk(context, new SdkConfiguration.Builder(this.adProfileModel.getAdUnitId()).withLogLevel(CalldoradoApplication.getInstance(context).getConfig().isDebugEnabled() ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE).withLegitimateInterestAllowed(true).build(), new SdkInitializationListener()
    {
      @Override
      public final void onInitializationFinished()
      {
        // The ad is requested only after the SDK reports that initialization has finished.
        requestAd(MoPubNativeLoader.this);
      }
    });
  }

  private static final void performRequest(MoPubNativeLoader loader, RequestParameters requestParameters)
  {
    // When moPubNative is missing, the load is reported as failed with an empty reason, so the
    // listener still gets a callback.
    if (loader.moPubNative != null)
    {
      loader.moPubNative.makeRequest(requestParameters);
    }
    else
    {
      loader.adListener.onAdFailed("");
    }
  }

  private static final void requestAd(MoPubNativeLoader loader)
  {
    DebugLog.debug("MoPubBiddingNativeLoader", "requestAd: ");
    try
    {
      AdProfileModel adProfileModel = loader.adProfileModel;
      // A missing profile, or one with fill disabled, fails at once with "Force no fill" and makes
      // no request.
      if (adProfileModel == null || !adProfileModel.isFillEnabled())
      {
        loader.adListener.onAdFailed("Force no fill");
        return;
      }
      // Devices below KitKat (API 19) are refused before any MoPub object is created.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
      {
        loader.adListener.onAdFailed("Unsupported Android version.");
        return;
      }
      // In test mode, a fixed test ad unit id replaces the profile's own id.
      loader.moPubNative = new MoPubNative(loader.context, loader.adProfileModel.isTestMode() ? "11a17b188668469fb0412708c3d16813" : loader.adProfileModel.getAdUnitId(), loader.networkListener);
      MoPubStaticNativeAdRenderer staticNativeAdRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.cdo_mopub_native_layout).mainImageId(R.id.native_template_1_media).titleId(R.id.native_template_1_title_tv).textId(R.id.native_template_1_body_tv).privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image).callToActionId(R.id.native_template_1_cta_btn).sponsoredTextId(R.id.native_template_1_sponsored_tv).build());
      FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.cdo_mopub_native_layout).titleId(R.id.native_template_1_title_tv).textId(R.id.native_template_1_body_tv).mediaViewId(R.id.native_template_1_media).callToActionId(R.id.native_template_1_cta_btn).adChoicesRelativeLayoutId(R.id.native_template_ad_choices_rl).advertiserNameId(R.id.native_template_1_sponsored_tv).build());
      // The Facebook renderer is registered before the static one. MoPub uses the first registered
      // renderer that supports a loaded ad, so other ads fall through to the static renderer.
      if (loader.moPubNative != null)
      {
        loader.moPubNative.registerAdRenderer(facebookAdRenderer);
      }
      if (loader.moPubNative != null)
      {
        loader.moPubNative.registerAdRenderer(staticNativeAdRenderer);
      }
      // Both renderers bind the same layout, and these four assets are the ones requested to fill
      // it.
      EnumSet desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT, RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.SPONSORED);

      final RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();

      // Posting to the main looper makes makeRequest run on the main thread, whichever thread
      // delivered the SDK initialization callback.
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        public final void run()
        {
          performRequest(loader, requestParameters);
        }
      });
      return;
    }
    catch (Exception t)
    {
      // An exception while building the request is only printed, so adListener receives no
      // callback in that case.
      t.printStackTrace();
    }
  }

  @Override
  public final boolean isAvailable()
  {
    // Boolean.valueOf returns the cached Boolean.FALSE, so this identity check holds only when
    // nativeAd exists and is not destroyed. A null nativeAd yields null, and the method returns
    // false.
    if ((this.nativeAd == null ? null : Boolean.valueOf(this.nativeAd.isDestroyed())) == Boolean.FALSE)
    {
      if (this.destroyed)
      {
        return false;
      }
      return true;
    }
    return false;
  }
}
